/*
 * A dialog with a fixed progress layout and a settable message that cannot be closed by touching
 * outside it. A back press is reported to an optional listener before the normal dialog handling
 * runs.
 */
package com.dalviren.you.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dalviren.you.R;

/**
 * 进度对话框：转圈与提示文字，返回键可交给调用者处理（如取消请求）
 */
public class MyProgressDialog extends Dialog {

    public interface OnBackPressedListener {
        void onBackPressed();
    }

    private final TextView vMessage;
    private OnBackPressedListener mOnBackPressedListener;

    public MyProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_progress);
        setCanceledOnTouchOutside(false);
        vMessage = (TextView) findViewById(R.id.tv_message);
    }

    public void setMessage(String message) {
        vMessage.setText(message);
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        mOnBackPressedListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (mOnBackPressedListener != null) {
            mOnBackPressedListener.onBackPressed();
        }
        // The listener runs first. The default handling then cancels the dialog if it is
        // cancelable.
        super.onBackPressed();
    }
}
