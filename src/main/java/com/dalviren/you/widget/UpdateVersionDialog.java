/*
 * A ConfirmCancelDialog preset with the new-version tip and the later and update-now labels. It
 * relays cancel and confirm to the caller's own two-method listener and drops the base class's
 * single-button callback.
 */
package com.dalviren.you.widget;

import android.content.Context;

import com.dalviren.you.R;

/**
 * 新版本提示：更新说明，"以后再说"与"立即更新"
 */
public class UpdateVersionDialog extends ConfirmCancelDialog {

    public interface IOnCancelConfirmListener {
        void onCancel();

        void onConfirm();
    }

    public UpdateVersionDialog(Context context, final IOnCancelConfirmListener listener, int theme) {
        super(context, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onCancel() {
                // The listener is dereferenced on every tap, so it must not be null.
                listener.onCancel();
            }

            @Override
            public void onConfirm() {
                listener.onConfirm();
            }

            @Override
            public void onSingle() {
            }
        }, theme);
        setTips(R.string.find_new_version);
        setCancelText(R.string.update_later);
        setConfirmText(R.string.update_now);
    }
}
