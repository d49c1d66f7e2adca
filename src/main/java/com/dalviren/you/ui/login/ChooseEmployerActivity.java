/*
 * Shows two choices, with and without a dealer, and each one leads to registration. Tapping either
 * layout flips the enabled state of the four icon and label views, then opens RegisterActivity and
 * finishes this screen. Only the has-dealer path passes an extra to RegisterActivity.
 */
package com.dalviren.you.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;

/**
 * 描 述 ：选择是否有经销商，然后进入注册页面
 */
public class ChooseEmployerActivity extends BaseActivity {

	private View vHasDealerLayout;
	private View vNoDealerLayout;
	
	private ImageView vHasDealerImage;
	private TextView vHasDealerText;
	
	private ImageView vNoDealerImage;
	private TextView vNoDealerText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_employer);
		initToolBar(R.string.choose, 0, R.color.white);
		initView();
		setListener();
	}

	@Override
	protected void initView() {
		vHasDealerLayout = findViewById(R.id.layout_has_dealer);
		vNoDealerLayout = findViewById(R.id.layout_no_dealer);
		
		vHasDealerImage = (ImageView) findViewById(R.id.iv_has_dealer);
		vHasDealerText = (TextView) findViewById(R.id.tv_has_dealer);
		
		vNoDealerImage = (ImageView) findViewById(R.id.iv_no_dealer);
		vNoDealerText = (TextView) findViewById(R.id.tv_no_dealer);
	}

	@Override
	protected void setListener() {
		vHasDealerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tapped option's image and text are disabled and the other option's are
				// re-enabled, so the two choices always show opposite states.
				vHasDealerImage.setEnabled(false);
				vHasDealerText.setEnabled(false);
				vNoDealerImage.setEnabled(true);
				vNoDealerText.setEnabled(true);
				Intent intent = new Intent(mContext, RegisterActivity.class);
				// Only this branch adds the "has_dealer" extra with value "1". The no-dealer
				// branch starts RegisterActivity with no extra at all, so the receiving screen
				// sees it as absent rather than "0".
				intent.putExtra("has_dealer", "1");
				startActivity(intent);
				// Finishing removes the chooser from the back stack, so pressing back in
				// RegisterActivity does not return here.
				finish();
			}
		});
		
		vNoDealerLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vHasDealerImage.setEnabled(true);
				vHasDealerText.setEnabled(true);
				vNoDealerImage.setEnabled(false);
				vNoDealerText.setEnabled(false);
				Intent intent = new Intent(mContext, RegisterActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

}
