/*
 * Confirmation screen shown after a door-header application is submitted, keeping the application
 * id from the "id" extra. The detail button opens the detail screen with that id. The toolbar menu
 * text and the home button both start HomeActivity with module "WorkbenchFragment" and then close
 * this screen.
 */
package com.dalviren.you.ui.terminator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.ui.main.HomeActivity;

/**
 * 终端门头审核提交成功
 */
public class TerminatorDoorHeaderApplySuccessActivity extends BaseActivity {
    /**
     * Read from the launching intent's "id" extra and passed to the detail screen as is; null if
     * the extra was not set.
     */
    private String id;
    private Button vDetailButton;
    private Button vGoHomeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_header_apply_success);
        initToolBar(R.string.commit_success, R.string.finish, R.color.white);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        id = getIntent().getStringExtra("id");
        vDetailButton = (Button) findViewById(R.id.button_report_detail);
        vGoHomeButton = (Button) findViewById(R.id.button_go_home);
    }

    @Override
    protected void setListener() {
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HomeActivity.class);
                // CLEAR_TOP clears the activities above an existing HomeActivity in its task;
                // goBack then closes this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("module", "WorkbenchFragment");
                startActivityNoAnim(intent);
                goBack();
            }
        });

        vDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TerminatorDoorHeaderDetailActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });
        vGoHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("module", "WorkbenchFragment");
                startActivityNoAnim(intent);
                goBack();
            }
        });
    }
}
