/*
 * A list dialog that shows the names of ClientMessage items and hands the tapped item, together
 * with the dialog, to the callback. Row positions match list indices because the names are built
 * from the list in order.
 */
package com.dalviren.you.widget;

import android.content.Context;

import com.dalviren.you.model.ClientMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择经销商等：列出各项名称，点一行回调该项，由调用者关闭
 */
public class SelectClientMessageDialog extends SelectListDialog {

    public interface DialogClickCallBack {
        void onSelectPosition(SelectClientMessageDialog dialog, ClientMessage clientMessage);
    }

    private List<ClientMessage> mList = new ArrayList<>();
    private DialogClickCallBack mDialogClickCallBack;

    public SelectClientMessageDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setListData(List<ClientMessage> list) {
        // null becomes an empty list, so the dialog shows no rows.
        mList = list == null ? new ArrayList<ClientMessage>() : list;
        List<String> names = new ArrayList<>();
        for (ClientMessage message : mList) {
            names.add(message.getMessgaeName());
        }
        setNames(names);
    }

    public void setDialogClickCallBack(DialogClickCallBack callBack) {
        mDialogClickCallBack = callBack;
    }

    @Override
    void onSelect(int position) {
        // Without a callback, taps are ignored and the dialog stays open.
        if (mDialogClickCallBack != null) {
            mDialogClickCallBack.onSelectPosition(this, mList.get(position));
        }
    }
}
