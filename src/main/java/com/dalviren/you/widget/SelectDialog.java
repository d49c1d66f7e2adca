/*
 * A list dialog over plain strings that reports the tapped row's position, together with the
 * dialog, to an optional callback. Without a callback, taps do nothing.
 */
package com.dalviren.you.widget;

import android.content.Context;

import java.util.List;

/**
 * 单选对话框：点一行回调它的位置，由调用者关闭
 */
public class SelectDialog extends SelectListDialog {

    public interface DialogClickCallBack {
        void onSelectPosition(SelectDialog dialog, int position);
    }

    private DialogClickCallBack mDialogClickCallBack;

    public SelectDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setListData(List<String> list) {
        setNames(list);
    }

    public void setDialogClickCallBack(DialogClickCallBack callBack) {
        mDialogClickCallBack = callBack;
    }

    @Override
    void onSelect(int position) {
        // The position is the row index in the list last passed to setListData.
        if (mDialogClickCallBack != null) {
            mDialogClickCallBack.onSelectPosition(this, position);
        }
    }
}
