/*
 * A bottom-anchored, full-width dialog that lists strings as single-choice rows under a title.
 * setDataToView fills the title, installs a new adapter and checks the starting row. The confirm
 * button reads the checked position back from the ListView, dismisses the dialog, then hands that
 * position and its text to the listener. The list's own check state is the only selection state
 * kept.
 */
package com.dalviren.you.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviren.you.R;

import java.util.List;

/**
 * 底部弹出的选项对话框：标题与一列选项（单选），点确定回调选中项的位置与文字并关闭
 */
public class MultipleChoiceDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm(int pos, String message);
    }

    private final TextView vTitle;
    private final ListView vListView;
    private OnConfirmListener mOnConfirmListener;

    public MultipleChoiceDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_multiple_choice);
        // Bottom gravity with a match-parent width and wrap-content height docks the dialog as a
        // strip along the bottom of the screen.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vTitle = (TextView) findViewById(R.id.tv_title);
        vListView = (ListView) findViewById(R.id.listView);
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = vListView.getCheckedItemPosition();
                // With no row checked, the tap is ignored and the dialog stays open.
                if (position == ListView.INVALID_POSITION) {
                    return;
                }
                // Dismissal comes before the callback, so the listener runs with this dialog
                // already closing.
                dismiss();
                if (mOnConfirmListener != null) {
                    // The adapter holds Strings, so this is the same text the checked row shows.
                    mOnConfirmListener.onConfirm(position, (String) vListView.getItemAtPosition(position));
                }
            }
        });
    }

    /**
     * @param selected 初始选中的位置
     */
    public void setDataToView(String title, List<String> list, int selected) {
        vTitle.setText(title);
        vListView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, list));
        // Checks the starting row, so confirming without touching the list reports this position
        // and its text.
        vListView.setItemChecked(selected, true);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        // Replaces any earlier listener; with null, confirm only dismisses.
        mOnConfirmListener = listener;
    }
}
