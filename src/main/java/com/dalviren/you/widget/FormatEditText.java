/*
 * An EditText that shows a clear icon as its right compound drawable only while it has focus and
 * holds text. Tapping that icon empties the field. Focus changes and text changes both recompute
 * the icon's visibility.
 */
package com.dalviren.you.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dalviren.you.R;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除按钮，点它清空内容
 */
public class FormatEditText extends EditText implements View.OnFocusChangeListener {

    private final Drawable mClearDrawable;
    private boolean mHasFocus;

    public FormatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClearDrawable = getResources().getDrawable(R.drawable.edit_clear);
        // setCompoundDrawables needs explicit bounds, so the icon gets its intrinsic size here.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        // The view is its own focus listener; setting another one from outside would stop the icon
        // reacting to focus.
        setOnFocusChangeListener(this);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The stored focus flag is needed because a text watcher receives no focus state.
                setClearIconVisible(mHasFocus && s.length() > 0);
            }
        });
        setClearIconVisible(false);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        mHasFocus = hasFocus;
        setClearIconVisible(hasFocus && length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot changes, so the left, top and bottom drawables are kept.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is the rightmost strip as wide as the icon. With width 300, right padding
        // 10 and icon width 40, a tap needs x > 250. Clearing the text fires afterTextChanged,
        // which hides the icon.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - mClearDrawable.getIntrinsicWidth()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
