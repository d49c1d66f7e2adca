/*
 * Shows the complete-info layout with a white toolbar; initView and setListener are empty, so the
 * screen does nothing beyond showing that layout.
 */
package com.dalviren.you.ui.client;

import android.os.Bundle;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;

public class CompleteInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_info);

        initToolBar(R.string.complete_info, 0, R.color.white);
        initView();
        setListener();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {

    }
}
