/*
 * Shows a success screen after an event marketing entry is committed, reading the registId extra
 * in initView and offering three ways out. The detail button opens EventMarketingDetailActivity
 * with that id. The toolbar menu text and the go-home button both return to HomeActivity with the
 * workbench module and close this screen.
 */
package com.dalviren.you.ui.event_marketing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.ui.main.HomeActivity;

public class AddEventMarketingSuccessActivity extends BaseActivity {
	private String registId;
	private Button vDetailButton;// 查看详情
	private Button vGoHomeButton;// 返回首页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_event_marketing_success);
		initToolBar(R.string.commit_success, R.string.finish, R.color.white);
		// initView must run before setListener, because the listeners are attached to the buttons
		// that initView looks up.
		initView();
		setListener();
	}

	@Override
	protected void initView() {
		// registId is null when the launching intent lacks the extra, and it is passed on to the
		// detail screen unchanged.
		registId = getIntent().getStringExtra("registId");
		vDetailButton = (Button) findViewById(R.id.button_detail);
		vGoHomeButton = (Button) findViewById(R.id.button_go_home);
	}

	@Override
	protected void setListener() {
		vMenuText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, HomeActivity.class);
				// CLEAR_TOP removes any activities stacked above an existing HomeActivity in the
				// task, so this flow is not left on the back stack. The module extra carries the
				// value WorkbenchFragment.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("module", "WorkbenchFragment");
				startActivityNoAnim(intent);
				goBack();

			}
		});

		vDetailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext,
						EventMarketingDetailActivity.class);
				mIntent.putExtra("registId", registId);
				startActivity(mIntent);

			}
		});

		vGoHomeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This does the same navigation as the toolbar menu text handler, so a change to
				// one exit should be mirrored in the other.
				Intent n = new Intent(mContext, HomeActivity.class);
				n.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				n.putExtra("module", "WorkbenchFragment");
				startActivityNoAnim(n);
				goBack();

			}
		});

	}
}
