/*
 * Opens the client detail screen with its layout and toolbar title; initView and setListener are
 * empty, so no data is loaded and no listeners are attached.
 */
package com.dalviren.you.ui.client;

import android.os.Bundle;
import android.view.Menu;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;

public class ClientDetailsActivity extends BaseActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_detail);
        initToolBar(R.string.client_detail, Menu.NONE, R.color.white);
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
