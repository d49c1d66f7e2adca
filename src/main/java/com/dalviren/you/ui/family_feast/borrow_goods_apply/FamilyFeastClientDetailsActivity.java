/*
 * Edits the one family-feast customer record kept in the local FeastClient table. The first stored
 * row, if any, prefills the form; otherwise a new record is started. The area arrives from
 * SelectAreaActivity as a SelectAreaEvent copied into the record, and the party date comes from a
 * picker. On submit the form is validated, copied into the same record and written with
 * insertOrReplace.
 */
package com.dalviren.you.ui.family_feast.borrow_goods_apply;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.event.SelectAreaEvent;
import com.dalviren.you.model.FeastClient;
import com.dalviren.you.model.FeastClientDao;
import com.dalviren.you.model.SelectArea;
import com.dalviren.you.ui.address.SelectAreaActivity;
import com.dalviren.you.util.CheckUtil;
import com.dalviren.you.util.CustomDatePicker;
import com.dalviren.you.util.DBUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 家宴借货申请的客户资料：本地只保存一条，借货申请页提交时读取
 */
public class FamilyFeastClientDetailsActivity extends BaseActivity {

    private EditText vNameEdit, vPhoneEdit, vAddressEdit, vIntroEdit;
    private TextView vAreaText, vPartyTimeText;

    private FeastClientDao mFeastClientDao;
    private FeastClient mFeastClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_feast_client_details);
        initToolBar(R.string.feast_client_details, 0, R.color.white);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        vNameEdit = (EditText) findViewById(R.id.et_customer_name);
        vPhoneEdit = (EditText) findViewById(R.id.et_phone);
        vAreaText = (TextView) findViewById(R.id.tv_area);
        vAddressEdit = (EditText) findViewById(R.id.et_address);
        vPartyTimeText = (TextView) findViewById(R.id.tv_party_time);
        vIntroEdit = (EditText) findViewById(R.id.et_intro);

        // 已填写过的客户资料带出来继续修改
        mFeastClientDao = DBUtil.getDaoSession(mContext).getFeastClientDao();
        // Only the first row is used. With no rows a fresh FeastClient is created, so the area
        // handler and the save step always have a record to fill.
        List<FeastClient> list = mFeastClientDao.loadAll();
        if (list.size() > 0) {
            mFeastClient = list.get(0);
            vNameEdit.setText(mFeastClient.getCustomerName());
            vPhoneEdit.setText(mFeastClient.getPhone());
            vAddressEdit.setText(mFeastClient.getAddress());
            vPartyTimeText.setText(mFeastClient.getPartyTime());
            vIntroEdit.setText(mFeastClient.getIntro());
            setAreaText();
        } else {
            mFeastClient = new FeastClient();
        }
    }

    @Override
    protected void setListener() {
        findViewById(R.id.layout_select_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, SelectAreaActivity.class));
            }
        });
        findViewById(R.id.layout_party_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPartyTimePicker();
            }
        });
        findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveClientDetails();
            }
        });
    }

    /**
     * 宴席日期从今天起一年内选择
     */
    private void showPartyTimePicker() {
        // The picker's range runs from now to one year later, both formatted as yyyy-MM-dd HH:mm.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        String start = format.format(calendar.getTime());
        calendar.add(Calendar.YEAR, 1);
        CustomDatePicker datePicker = new CustomDatePicker(mContext, "", new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // Keeps only the text before the first space, which is the date part of the picked
                // value.
                vPartyTimeText.setText(time.split(" ")[0]);
            }
        }, start, format.format(calendar.getTime()));
        datePicker.showSpecificTime(false);
        String partyTime = vPartyTimeText.getText().toString();
        // The picker opens on the date already chosen, or on now if none has been chosen.
        datePicker.show(TextUtils.isEmpty(partyTime) ? start : partyTime);
    }

    /**
     * Runs on the main thread when the area screen posts its choice; the district goes into the
     * area_code and area_name fields.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectArea(SelectAreaEvent event) {
        SelectArea area = event.selectArea;
        mFeastClient.setProvince_code(area.getProvince_code());
        mFeastClient.setProvince_name(area.getProvince());
        mFeastClient.setCity_code(area.getCity_code());
        mFeastClient.setCity_name(area.getCity());
        mFeastClient.setArea_code(area.getDistrict_code());
        mFeastClient.setArea_name(area.getDistrict());
        mFeastClient.setStreet_code(area.getStreet_code());
        mFeastClient.setStreet_name(area.getStreet());
        setAreaText();
    }

    private void setAreaText() {
        // Nothing is shown until a province code exists. The label joins the four names with no
        // separator, province first and street last.
        if (!TextUtils.isEmpty(mFeastClient.getProvince_code())) {
            vAreaText.setText(mFeastClient.getProvince_name() + mFeastClient.getCity_name()
                    + mFeastClient.getArea_name() + mFeastClient.getStreet_name());
        }
    }

    /**
     * 除备注外都必填；保存后表里只有这一条
     */
    private void saveClientDetails() {
        String name = vNameEdit.getText().toString().trim();
        String phone = vPhoneEdit.getText().toString().trim();
        String address = vAddressEdit.getText().toString().trim();
        String partyTime = vPartyTimeText.getText().toString();
        // Name, phone and address are trimmed, so whitespace-only input counts as missing, and the
        // area is checked through its province code. Any gap shows one generic toast and saves
        // nothing.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(mFeastClient.getProvince_code())
                || TextUtils.isEmpty(address) || TextUtils.isEmpty(partyTime)) {
            showToast(R.string.please_complete_submit_info);
            return;
        }
        // The format is checked only once every required field is present, so an empty phone
        // reports the missing-info toast instead.
        if (!CheckUtil.checkMOBILE(phone)) {
            showToast(R.string.phone_illegal);
            return;
        }
        mFeastClient.setCustomerName(name);
        mFeastClient.setPhone(phone);
        mFeastClient.setAddress(address);
        mFeastClient.setPartyTime(partyTime);
        // The note is optional and may be saved empty.
        mFeastClient.setIntro(vIntroEdit.getText().toString().trim());
        // The replace works by the row's key, so a record loaded in initView keeps its key and is
        // overwritten rather than duplicated.
        mFeastClientDao.insertOrReplace(mFeastClient);
        goBack();
    }
}
