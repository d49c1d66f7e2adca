/*
 * Menu screen for personal data. Each row opens its own screen with a plain startActivity:
 * PersonalInfoActivity, IdentityCardActivity, ServiceAreaActivity, CompanyInfoActivity or
 * PayInfoActivity. No data is loaded here and no results come back.
 */
package com.dalviren.you.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;

/**
 * 个人资料
 */
public class PersonalDataActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data);
        initToolBar(R.string.personal_data, 0, R.color.white);
        initView();
        setListener();
    }

    /**
     * Nothing to bind: each row is looked up by id and wired in setListener, and none is changed
     * after creation.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {
        findViewById(R.id.layout_personal_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PersonalInfoActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.layout_real_name_authentication).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, IdentityCardActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.layout_service_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ServiceAreaActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.layout_corporate_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CompanyInfoActivity.class);
                startActivity(intent);
            }
        });
        // The payment row leads to PayInfoActivity, which loads its own data from the server when
        // it is created.
        findViewById(R.id.layout_pay_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PayInfoActivity.class);
                startActivity(intent);
            }
        });
    }
}
