/*
 * Confirmation screen started with a displayId extra. One button opens DisplayDetailActivity for
 * that id. The toolbar menu text and the go-home button both return to HomeActivity, asking for
 * the WorkbenchFragment module, and then leave this screen.
 */
package com.dalviren.you.ui.display;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.ui.main.HomeActivity;

public class DisplaySuccessActivity extends BaseActivity {

    private Button vDetailButton;
    private Button vGoHomeButton;
    private String displayId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_success);
        initToolBar(R.string.commit_success, R.string.finish, R.color.white);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        // Read once here. A missing extra leaves it null, and the detail button forwards that
        // null.
        displayId = getIntent().getStringExtra("displayId");
        vDetailButton = (Button) findViewById(R.id.button_report_detail);
        vGoHomeButton = (Button) findViewById(R.id.button_go_home);
    }

    @Override
    protected void setListener() {
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HomeActivity.class);
                // CLEAR_TOP finishes any activities above an existing HomeActivity in the task, so
                // the user lands back on it; goBack() then ends this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("module", "WorkbenchFragment");
                startActivityNoAnim(intent);
                goBack();
            }
        });

        vDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DisplayDetailActivity.class);
                intent.putExtra("displayId", displayId);
                startActivity(intent);
            }
        });

        vGoHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("module", "WorkbenchFragment");
                startActivityNoAnim(intent);
                goBack();
            }
        });
    }
}
