/*
 * Inflates dialog_confirm_cancel and wires the cancel, confirm and single buttons directly to the
 * listener given to the constructor. That listener must not be null, and no button dismisses the
 * dialog on its own. All setters act on the views found once in the constructor.
 */
package com.dalviren.you.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalviren.you.R;

/**
 * 确认对话框：标题（setTips）与内容（setMessage / setMessageText），取消与确定两个按钮，
 * 或 setSingleChoose(true) 时只有一个按钮；点按钮回调监听，由调用者关闭
 */
public class ConfirmCancelDialog extends Dialog {

    public interface IOnCancelConfirmListener {
        void onCancel();

        void onConfirm();

        void onSingle();
    }

    private final TextView vTips;
    private final TextView vMessage;
    private final TextView vCancel;
    private final TextView vConfirm;

    public ConfirmCancelDialog(Context context, final IOnCancelConfirmListener listener, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_confirm_cancel);
        vTips = (TextView) findViewById(R.id.tv_tips);
        vMessage = (TextView) findViewById(R.id.tv_message);
        vCancel = (TextView) findViewById(R.id.tv_cancel);
        vConfirm = (TextView) findViewById(R.id.tv_confirm);
        vCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });
        vConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });
        // tv_single is wired even while hidden; it only becomes visible through
        // setSingleChoose(true).
        findViewById(R.id.tv_single).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSingle();
            }
        });
    }

    public void setTips(int resId) {
        vTips.setText(resId);
    }

    public void setMessage(int resId) {
        // Resolves the string through the dialog's context and passes it on, so both message
        // setters share the visibility step below.
        setMessageText(getContext().getString(resId));
    }

    public void setMessageText(String message) {
        vMessage.setText(message);
        // The message line is forced visible whenever text is set, even if it was hidden before.
        vMessage.setVisibility(View.VISIBLE);
    }

    public TextView getMessageText() {
        // Exposes the message view itself for callers that need more than plain text on it.
        return vMessage;
    }

    public void setConfirmText(int resId) {
        vConfirm.setText(resId);
    }

    public void setCancelText(int resId) {
        vCancel.setText(resId);
    }

    public void setConfirmTextColorDark() {
        // Colours come from the dialog's context resources, so they follow the theme passed to the
        // constructor.
        vConfirm.setTextColor(getContext().getResources().getColor(R.color.text_dark));
    }

    public void setCancelTextColorDark() {
        vCancel.setTextColor(getContext().getResources().getColor(R.color.text_dark));
    }

    /**
     * 只留一个按钮（回调 onSingle）
     */
    public void setSingleChoose(boolean single) {
        // true hides layout_buttons and shows tv_single; false reverses both. This swaps which
        // listener callback the user can reach.
        findViewById(R.id.layout_buttons).setVisibility(single ? View.GONE : View.VISIBLE);
        findViewById(R.id.tv_single).setVisibility(single ? View.VISIBLE : View.GONE);
    }
}
