/*
 * Inflates a minus button, a count and a plus button from view_add_number into this horizontal
 * row. mNum, mMin and mMax are the only state. refresh redraws the count and enables minus only
 * above mMin and plus only below mMax. Every setter calls refresh, so the buttons always match the
 * last values given.
 */
package com.dalviren.you.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalviren.you.R;

/**
 * 数量加减：点减、加时把加减一后的数量（限在最小、最大值之间，默认最小 1）交给监听，
 * 由调用者保存后再 setNum 显示
 */
public class AddNumberView extends LinearLayout {

    public interface AddReduceListener {
        void onNumberChanged(int num);
    }

    private final TextView vReduce;
    private final TextView vNum;
    private final TextView vAdd;
    private AddReduceListener mAddReduceListener;
    private int mNum = 1;
    private int mMin = 1;
    private int mMax = Integer.MAX_VALUE;

    public AddNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_add_number, this);
        vReduce = (TextView) findViewById(R.id.tv_reduce);
        vNum = (TextView) findViewById(R.id.tv_num);
        vAdd = (TextView) findViewById(R.id.tv_add);
        vReduce.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same bound as refresh, so a click at a limit, or with no listener set, offers
                // nothing. For example, with min 1 and num 1 the minus button is disabled and
                // ignored. With num 3, plus offers 4, but the display stays at 3 until setNum(4).
                if (mNum > mMin && mAddReduceListener != null) {
                    mAddReduceListener.onNumberChanged(mNum - 1);
                }
            }
        });
        vAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNum < mMax && mAddReduceListener != null) {
                    mAddReduceListener.onNumberChanged(mNum + 1);
                }
            }
        });
        // Draws the initial count 1 with minus disabled, since mNum starts equal to mMin.
        refresh();
    }

    public void setAddReduceListener(AddReduceListener listener) {
        mAddReduceListener = listener;
    }

    public int getNum() {
        return mNum;
    }

    public void setNum(int num) {
        // setNum, setMin and setMax do not clamp. For example, setNum(0) with min 1 shows 0,
        // disables minus and leaves plus enabled.
        mNum = num;
        refresh();
    }

    public void setMin(int min) {
        mMin = min;
        refresh();
    }

    public void setMax(int max) {
        mMax = max;
        refresh();
    }

    private void refresh() {
        vNum.setText(String.valueOf(mNum));
        vReduce.setEnabled(mNum > mMin);
        vAdd.setEnabled(mNum < mMax);
    }
}
