/*
 * Shows a promotion's type and name, passed as Intent extras, in a window stretched to the full
 * display width. The progress bar is hidden and the promotion layout shown only when both extras
 * are non-empty, so a missing or empty extra leaves the layout as inflated. Tapping the blank area
 * or the confirm view, or pressing back, finishes the screen with no transition animation.
 */
package com.dalviren.you.ui.product;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;

/**
 * 促销详情
 */
public class PromotionInfoActivity extends BaseActivity {
    private View vPromotionLayout;
    private TextView vPromotionName;
    private TextView vPromotionType;
    private View vBlankView;
    private View vConfirmView;
    private ProgressBar vProgressBar;
    private String promotionType;
    private String promotionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_info_dialog);
        initView();
        setListener();
        // Runs after setContentView so the window attributes apply to the inflated layout; the
        // window width is set to the display width.
        setLayoutparams();
        setPromotionInfo();
    }

    @Override
    protected void initView() {
        promotionType = getIntent().getStringExtra("promotion_type");
        promotionName = getIntent().getStringExtra("promotion_name");
        vBlankView = findViewById(R.id.close_view);
        vConfirmView = findViewById(R.id.confirm_tv);
        vPromotionLayout = findViewById(R.id.layout_promotion);
        vPromotionName = (TextView) findViewById(R.id.promotion_name);
        vPromotionType = (TextView) findViewById(R.id.promotion_type);
        vProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        setTitle("");
    }

    @Override
    protected void setListener() {

        vBlankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setPromotionInfo(){
        // Both values must be non-empty; otherwise the views stay as inflated, progress bar
        // included.
        if(!TextUtils.isEmpty(promotionName) && !TextUtils.isEmpty(promotionType)){
            vProgressBar.setVisibility(View.GONE);
            vPromotionLayout.setVisibility(View.VISIBLE);
            vPromotionType.setText(promotionType);
            vPromotionName.setText(promotionName);
        }
    }
    private void setLayoutparams(){
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() so that slide_null replaces the default exit animation
        // for both screens.
        overridePendingTransition(R.anim.slide_null, R.anim.slide_null);
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish() so it gets the same animation as the tap handlers.
        finish();
    }
}
