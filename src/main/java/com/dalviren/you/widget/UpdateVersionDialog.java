package com.dalviren.you.widget;

import android.content.Context;

import com.dalviren.you.R;

/**
 * 新版本提示：更新说明，"以后再说"与"立即更新"
 */
public class UpdateVersionDialog extends ConfirmCancelDialog {

    public interface IOnCancelConfirmListener {
        void setOnCancelListener();

        void setOnConfirmListener();
    }

    public UpdateVersionDialog(Context context, final IOnCancelConfirmListener listener, int theme) {
        // Adapts this dialog's two-callback listener to the parent's three-callback one; the
        // single-button callback does nothing. The listener must not be null, since it is called
        // without a check.
        super(context, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void setOnCancelListener() {
                listener.setOnCancelListener();
            }

            @Override
            public void setOnConfirmListener() {
                listener.setOnConfirmListener();
            }

            @Override
            public void setOnSingleListener() {
            }
        }, theme);
        // The texts are set once the parent constructor has built the dialog.
        setTips(R.string.find_new_version);
        setCancelText(R.string.update_later);
        setConfirmText(R.string.update_now);
    }
}
