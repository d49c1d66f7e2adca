/*
 * Lists a dealer's contract brands with a check box per row and returns the checked ones to the
 * screen that started it. The starting selection comes from the intent extra "list" and the dealer
 * from "dealerId"; getSignBrand posts dealerId on create and on every swipe refresh, then creates
 * the adapter or replaces its list. Tapping a row's check area adds or removes that brand in
 * brand_list, the same list the adapter reads for check state, and relabels the confirm button
 * with the count. Confirming writes brand_list back onto the launching intent as "brand_list" with
 * RESULT_OK and closes, while a RESULT_OK reply for SELECT_BRAND_REQUEST_CODE returns one brand
 * instead.
 */
package com.dalviren.you.ui.display;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.DisplayBrandInfo;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SignBrandListActivity extends BaseActivity {
    /**
     * Matched in onActivityResult.
     */
    private static final int SELECT_BRAND_REQUEST_CODE = 34;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private XListView vListView;
    private BrandListAdapter mBrandListAdapter;
    private StatusSwitchLayout vStatusSwitchLayout;
    private static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * The current selection, shared by the adapter's check boxes, the confirm label and the result
     * intent; contains and remove match entries through DisplayBrandInfo.equals.
     */
    private List<DisplayBrandInfo> brand_list;
    private View search_relativelayout;
    /**
     * Overwritten in initView from the "dealerId" extra, which gives null if the extra is absent.
     */
    private String dealerId = "";

    private TextView vConfirmText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_upload_product_list);
        initToolBar(R.string.brand, 0, R.color.white);
        initView();
        setListener();
        getSignBrand();
    }

    @Override
    protected void initView() {
        // With no "list" extra the selection starts as an empty ArrayList, so the size and
        // contains calls below always have a list to work on.
        brand_list = getIntent().getParcelableArrayListExtra("list");
        if (brand_list == null) {
            brand_list = new ArrayList<>();
        }
        dealerId = getIntent().getStringExtra("dealerId");
        search_relativelayout = findViewById(R.id.search_relativelayout);
        // The search bar belongs to the shared layout and is hidden on this screen.
        search_relativelayout.setVisibility(View.GONE);
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);
        // The swipe layout, not the bare list, is the content, so refresh and list appear and
        // disappear together.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);

        vConfirmText = (TextView) findViewById(R.id.tv_confirm);

        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_client_list);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_data_brand);
        // The button label carries the count, for example three chosen brands give the OK label
        // plus "(3)"; with none selected the button is disabled.
        if (brand_list.size() > 0) {
            vConfirmText.setEnabled(true);
            vConfirmText.setText(getString(R.string.ok_label) + "(" + brand_list.size() + ")");
        } else {
            vConfirmText.setEnabled(false);
            vConfirmText.setText(getString(R.string.ok_label));
        }
    }

    @Override
    protected void setListener() {
        vConfirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is built on the launching intent, so it also carries that intent's
                // own extras such as "list" and "dealerId".
                Intent intent = getIntent();
                // The cast holds because brand_list is only ever assigned an ArrayList, either
                // from the extra or a new one.
                intent.putParcelableArrayListExtra("brand_list", (ArrayList<? extends Parcelable>) brand_list);
                setResult(RESULT_OK, intent);
                goBack();
            }
        });
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSignBrand();
            }
        });
    }


    /**
     * Fetches the dealer's contract brands and fills or refreshes the list; run on create and on
     * every swipe refresh.
     */
    private void getSignBrand() {
        String url = HttpHelper.HTTP_URL + "/inter/visitDisplay/listDealerContractBrand";
        Map<String, String> map = new ArrayMap<>();
        map.put("dealerId", dealerId);
        System.out.println("查询经销商签约品牌" + "---url--" + url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                System.out.println("res:" + res);
                ParseDataHandler<BaseResponseData> dataHandler = new ParseDataHandler<>(mHandler, res);
                dataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                    @Override
                    public BaseResponseData executeParseData(String res) {
                        BaseResponseData responseData = JsonUtil.toObject(res, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            List<DisplayBrandInfo> member_list = JsonUtil.parseContractBrandList(res);
                            responseData.setResponseObject(member_list);
                        }
                        return responseData;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        // Both indicators are cleared before the code check, so a server failure
                        // code also ends the progress dialog and the refresh spinner.
                        dimissProgressDialog();
                        vSwipeRefreshLayout.setRefreshing(false);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<DisplayBrandInfo> member_list = (List<DisplayBrandInfo>) result.getResponseObject();
                            if (mBrandListAdapter == null) {
                                mBrandListAdapter = new BrandListAdapter(member_list);
                                vListView.setAdapter(mBrandListAdapter);
                            } else {
                                mBrandListAdapter.notifyDataSetChanged(member_list);
                            }

                            // Load-more is switched on only for 10 or more brands and off for
                            // fewer.
                            if (member_list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                            // An empty brand list shows the no-data view with the brand hint set
                            // in initView.
                            if (member_list.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            handlerException(result);
                            //未初始化过才切换FailureLayout
                            if (mBrandListAdapter == null) {
                                vStatusSwitchLayout.showFailureLayout();
                            }
                        }
                    }
                });
                dataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The swipe indicator is stopped here on a network error, as it is on a reply.
                vSwipeRefreshLayout.setRefreshing(false);
                showNetErrorInfo();
                if (mBrandListAdapter == null || mBrandListAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code is ignored, as is any request code other than
        // SELECT_BRAND_REQUEST_CODE.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_BRAND_REQUEST_CODE:
                    // a single chosen brand replaces the whole selection and is returned at once
                    DisplayBrandInfo brand_item = data.getParcelableExtra("brand");
                    brand_list.clear();
                    brand_list.add(brand_item);

                    // The same result shape as the confirm button: the launching intent, the
                    // "brand_list" key and RESULT_OK.
                    Intent intent = getIntent();
                    intent.putParcelableArrayListExtra("brand_list", (ArrayList<? extends Parcelable>) brand_list);
                    setResult(RESULT_OK, intent);
                    goBack();
                    break;
            }
        }
    }

    /**
     * Binds one checkable row per DisplayBrandInfo and edits the activity's brand_list directly
     * when a row is tapped.
     */
    private class BrandListAdapter extends BaseAdapter {
        private List<DisplayBrandInfo> list;

        public BrandListAdapter(List<DisplayBrandInfo> list) {
            this.list = list;
        }

        /**
         * Keeps the new list object itself in place of the old one and redraws.
         */
        private void notifyDataSetChanged(List<DisplayBrandInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        private void addMoreData(List<DisplayBrandInfo> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The brand is declared final so the click listener below toggles the item this row is
            // currently bound to.
            final DisplayBrandInfo brand = list.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_brand, parent, false);
                holder.vCheckBoxView = convertView.findViewById(R.id.check_box_layout);
                holder.vCheckBox = (CheckBox) convertView.findViewById(R.id.check_box);
                holder.vProductName = (TextView) convertView.findViewById(R.id.product_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vProductName.setText(brand.getBrandName());
            // The check mark is derived from brand_list membership on every bind, so recycled rows
            // never carry over an earlier row's state.
            holder.vCheckBox.setChecked(brand_list.contains(brand));
            // Taps are taken on the surrounding check area rather than on the CheckBox itself, and
            // the selection is changed in code.
            holder.vCheckBoxView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (brand_list.contains(brand)) {
                        brand_list.remove(brand);
                    } else {
                        // brandNum is set to 1 only when a brand is added; removing it leaves the
                        // value as it is.
                        brand.setBrandNum(1);
                        brand_list.add(brand);
                    }
                    if (brand_list.size() > 0) {
                        vConfirmText.setEnabled(true);
                        vConfirmText.setText(getString(R.string.ok_label) + "(" + brand_list.size() + ")");
                    } else {
                        vConfirmText.setEnabled(false);
                        vConfirmText.setText(getString(R.string.ok_label));
                    }
                    // The redraw rebinds every row, so each check box follows the updated
                    // brand_list.
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        class ViewHolder {
            CheckBox vCheckBox;
            TextView vProductName;
            View vCheckBoxView;
        }
    }
}
