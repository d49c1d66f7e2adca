/*
 * Hosts two tab fragments in one container and switches between them through a RadioGroup.
 * Checking a button hides the other fragment and shows the chosen one, adding it on first use.
 * Fragments are tagged with their simple class names so a recreated activity finds and reuses
 * them. The module extra, read on creation and on each new intent, becomes a button check, which
 * drives the switch.
 */
package com.dalviren.you.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：工作台与“我的”两个页签。extra "module" 为页签 Fragment 的类名（如 "WorkbenchFragment"），
 * 打开时（onCreate、onNewIntent）切到该页签，没有时为工作台
 */
public class HomeActivity extends BaseActivity {

    private RadioGroup vTabRadioGroup;
    private RadioButton vWorkbenchRadioButton;
    private RadioButton vMyRadioButton;
    private List<Fragment> mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //沉侵状态栏，两个页签各自留出状态栏高度
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The translucent status flag above is set before this inflation, so the layout draws
        // beneath the status bar.
        setContentView(R.layout.activity_home);
        initView();
        setListener();
        // Runs after setListener so the check fires the listener and actually shows a fragment; a
        // button that is already checked fires no change.
        selectModule(getIntent().getStringExtra("module"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras instead of the ones from
        // creation.
        setIntent(intent);
        selectModule(intent.getStringExtra("module"));
    }

    @Override
    protected void initView() {
        vTabRadioGroup = (RadioGroup) findViewById(R.id.rg_home);
        vWorkbenchRadioButton = (RadioButton) findViewById(R.id.rb_workbench);
        vMyRadioButton = (RadioButton) findViewById(R.id.rb_my);
        // 页面重建时沿用 FragmentManager 恢复的 Fragment
        FragmentManager fm = getSupportFragmentManager();
        Fragment workbench = fm.findFragmentByTag(WorkbenchFragment.class.getSimpleName());
        Fragment my = fm.findFragmentByTag(MyFragment.class.getSimpleName());
        mFragments = new ArrayList<>();
        mFragments.add(workbench == null ? new WorkbenchFragment() : workbench);
        mFragments.add(my == null ? new MyFragment() : my);
    }

    @Override
    protected void setListener() {
        vTabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_workbench:
                        showFragment(WorkbenchFragment.class.getSimpleName());
                        break;
                    case R.id.rb_my:
                        showFragment(MyFragment.class.getSimpleName());
                        break;
                }
            }
        });
    }

    private void selectModule(String module) {
        // Any other value, including null, selects the workbench tab.
        if (TextUtils.equals(module, MyFragment.class.getSimpleName())) {
            vMyRadioButton.setChecked(true);
        } else {
            vWorkbenchRadioButton.setChecked(true);
        }
    }

    /**
     * 显示类名为 name 的页签，隐藏其余的；Fragment 第一次显示时才加入
     */
    private void showFragment(String name) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : mFragments) {
            String tag = fragment.getClass().getSimpleName();
            if (TextUtils.equals(tag, name)) {
                if (!fragment.isAdded()) {
                    // The tag is the class's simple name, the same key initView looks up after
                    // recreation.
                    transaction.add(R.id.layout_fragment, fragment, tag);
                }
                transaction.show(fragment);
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        // Lets the switch commit even after state has been saved, at the cost that such a change
        // may not be restored.
        transaction.commitAllowingStateLoss();
    }
}
