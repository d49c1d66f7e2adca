/*
 * Shows the success screen after a submission and routes the user onward. The "from" extra picks
 * the mode: "0" shows the report code and keeps the detail button, which opens the report detail
 * for the passed id; any other value hides both. The toolbar's finish text and the home button
 * both return to the home screen with the "WorkbenchFragment" module extra and then close this
 * screen.
 */
package com.dalviren.you.ui.stock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.ui.main.HomeActivity;
import com.dalviren.you.ui.purchase.PurchaseDetailActivity;

/**
 * 商品库存上报提交成功界面
 */
public class StockUploadSuccessActivity extends BaseActivity {
    private TextView vReportCode;
    private Button vDetailButton;
    private Button vGoHomeButton;
    private String id;
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_upload_success);

        initToolBar(R.string.commit_success, R.string.finish, R.color.white);

        initView();
        setListener();
    }

    @Override
    protected void initView() {
        vReportCode = (TextView) findViewById(R.id.tv_report_stock_code);
        vDetailButton = (Button) findViewById(R.id.button_report_detail);
        vGoHomeButton = (Button) findViewById(R.id.button_go_home);
        from = getIntent().getStringExtra("from");
        // Only the "0" mode reads id and reportCode; the code is formatted into the
        // report_stock_code string.
        if(from.equals("0")) {
            id = getIntent().getStringExtra("id");
            String reportCode = getIntent().getStringExtra("reportCode");
            vReportCode.setText(getString(R.string.report_stock_code, reportCode));
        }else{
            vDetailButton.setVisibility(View.GONE);
            vReportCode.setVisibility(View.GONE);
        }

    }

    @Override
    protected void setListener() {
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, HomeActivity.class);
                // CLEAR_TOP closes any activities stacked above an existing home screen in the
                // task, so the submission screens do not remain on the back stack.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("module", "WorkbenchFragment");
                startActivityNoAnim(i);
                goBack();
            }
        });

        vDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The "0" mode opens the report detail with the stored id.
                if(from.equals("0")){
                    intent = new Intent(mContext, StockUploadDetailActivity.class);
                    intent.putExtra("id", id);
                }else {
                     intent = new Intent(mContext, PurchaseDetailActivity.class);
                }
                startActivity(intent);
            }
        });

        vGoHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same return path as the toolbar finish text.
                Intent i = new Intent(mContext, HomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("module", "WorkbenchFragment");
                startActivityNoAnim(i);
                goBack();
            }
        });
    }
}
