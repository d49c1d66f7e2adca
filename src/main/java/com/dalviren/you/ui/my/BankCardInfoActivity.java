/*
 * Lets the user edit a bank name and account number that arrive as the intent extras "open_bank"
 * and "open_acount", and returns the edited values. Both fields start filled with those extras.
 * The submit button is enabled only while both fields hold non-blank text after trimming. On
 * submit, the trimmed values are written back under the same extra keys into the launching intent,
 * which is returned with RESULT_OK before the screen closes.
 */
package com.dalviren.you.ui.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;

public class BankCardInfoActivity extends BaseActivity{
    private EditText vOpenBankEdit;
    private EditText vOpenAcountEdit;
    private Button vSubmitButton;

    /**
     * Values passed in by the caller; either is null when its extra is absent.
     */
    private String mOpenBank;
    private String mOpenAcount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_info);
        initToolBar(R.string.bank_card_info, 0, R.color.white);

        initView();
        setListener();
    }

    @Override
    protected void initView() {
        mOpenBank = getIntent().getStringExtra("open_bank");
        mOpenAcount = getIntent().getStringExtra("open_acount");
        vOpenBankEdit = (EditText) findViewById(R.id.et_open_bank);
        vOpenBankEdit.setText(mOpenBank);

        vOpenAcountEdit = (EditText) findViewById(R.id.et_open_account);
        vOpenAcountEdit.setText(mOpenAcount);
        vSubmitButton = (Button) findViewById(R.id.submit_button);

        // The prefilled text is set before setListener attaches the text watchers, so those
        // watchers never see it. This delayed check sets the button's starting state from the
        // prefilled values instead.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkData();
                // Runs only when an account number was passed in. The cursor goes to the end of
                // the text, so for "6222" the selection is 4, and the soft keyboard opens on that
                // field.
                if(!TextUtils.isEmpty(mOpenAcount)){
                    vOpenAcountEdit.setSelection(mOpenAcount.length());
                    vOpenAcountEdit.requestFocus();
                    InputMethodManager inputManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(vOpenAcountEdit, 0);
                }
            }
        }, 50);
    }

    @Override
    protected void setListener() {
        vOpenBankEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkData();
            }
        });
        vOpenAcountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkData();
            }
        });
        vSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launching intent itself is reused as the result, so any other extras it
                // carried also go back to the caller alongside the two edited values.
                Intent intent = getIntent();
                intent.putExtra("open_bank", vOpenBankEdit.getText().toString().trim());
                intent.putExtra("open_acount", vOpenAcountEdit.getText().toString().trim());
                setResult(RESULT_OK, intent);
                goBack();
            }
        });
    }

    /**
     * Trimming makes a field holding only spaces, such as "  ", count as empty, which keeps submit
     * disabled. Both the delayed startup check and each field's afterTextChanged call this method.
     */
    private void checkData() {
        String openBank = vOpenBankEdit.getText().toString().trim();
        String openAcount = vOpenAcountEdit.getText().toString().trim();
        if(TextUtils.isEmpty(openBank)||TextUtils.isEmpty(openAcount)){
            vSubmitButton.setEnabled(false);
        }else{
            vSubmitButton.setEnabled(true);
        }
    }
}
