/*
 * Draws a pill-shaped switch and keeps its state in mOn. A click flips mOn, redraws and reports to
 * the listener. toggleOn and toggleOff set mOn and redraw without reporting, so restoring a saved
 * state does not trigger the listener.
 */
package com.dalviren.you.widget.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalviren.you.R;

/**
 * 开关：点一下切换并回调 onToggle；toggleOn / toggleOff 只改状态不回调
 */
public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mOn;
    private OnToggleChanged mOnToggleChanged;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping before notifying means the listener receives the new state.
                mOn = !mOn;
                invalidate();
                if (mOnToggleChanged != null) {
                    mOnToggleChanged.onToggle(mOn);
                }
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        mOnToggleChanged = listener;
    }

    public boolean getButtonState() {
        return mOn;
    }

    public void toggleOn() {
        mOn = true;
        invalidate();
    }

    public void toggleOff() {
        mOn = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        // Both ends are full semicircles: a 30 px height gives a corner radius of 15.
        float radius = height / 2;
        mRect.set(0, 0, getWidth(), height);
        mPaint.setColor(getResources().getColor(mOn ? R.color.main_color : R.color.line));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(getResources().getColor(R.color.white));
        // The knob is centred one radius in from the left or right edge, with a radius 2 px
        // smaller than the track's half-height. For a 60x30 view it sits at x 15 when off and x 45
        // when on, with radius 13.
        canvas.drawCircle(mOn ? getWidth() - radius : radius, radius, radius - 2, mPaint);
    }
}
