/*
 * Shows the tags available for one store as a checkable list and returns the tags the user picked
 * to the calling screen. The starting selection and the store id arrive as intent extras. getTag
 * posts the store id to the server and puts the parsed tags into TagListAdapter. Each row toggles
 * membership in the shared tag_list and refreshes the confirm label's count. Confirming, or a
 * RESULT_OK reply for SELECT_TAG_REQUEST_CODE, writes tag_list back onto the launching intent and
 * finishes with RESULT_OK.
 */
package com.dalviren.you.ui.materiel;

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
import com.dalviren.you.model.CheckTagByMaterial;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AssessTagStoreActivity extends BaseActivity {
    /**
     * Only checked in onActivityResult, where a RESULT_OK reply carrying it finishes this screen
     * with the current selection.
     */
    private static final int        SELECT_TAG_REQUEST_CODE     = 0x11;
    /**
     * A reply shorter than this many rows turns off pull-to-load on the list.
     */
    private static final int        DEFAULT_PAGE_SIZE           = 10;
    private SwipeRefreshLayout      vSwipeRefreshLayout;
    private StatusSwitchLayout      vStatusSwitchLayout;
    private XListView               vListView;
    /**
     * Tags selected so far, shared by the row click handlers and the confirm button; it is never
     * null after initView.
     */
    private List<CheckTagByMaterial> tag_list;
    private TextView                vConfirmText;
    private TagListAdapter        mTagListAdapter;
    /**
     * Sent as the only request parameter of getTag; it is overwritten from the intent in initView.
     */
    private String storeId="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_upload_product_list);
        initToolBar(R.string.str_assess_tag, 0, R.color.white);
        initView();
        setListener();
        // First load; a swipe refresh later calls the same request again.
        getTag();
    }

    @Override
    protected void initView() {
        // The caller may pass its earlier selection, so rows for tags already chosen open checked.
        tag_list=getIntent().getParcelableArrayListExtra("tag_list");
        if (tag_list == null) {
            tag_list = new ArrayList<>();
        }
        storeId=getIntent().getStringExtra("storeId");
        search_relativelayout = findViewById(R.id.search_relativelayout);
        search_relativelayout.setVisibility(View.GONE);
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);

        vConfirmText = (TextView) findViewById(R.id.tv_confirm);
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_client_list);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_data_tag);
        // The confirm button is usable only when at least one tag is picked, and it shows the
        // count, e.g. three tags give the OK label followed by "(3)".
        if (tag_list.size() > 0) {
            vConfirmText.setEnabled(true);
            vConfirmText.setText(getString(R.string.ok_label) + "(" + tag_list.size() + ")");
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
                // The launching intent is reused so any extras it carried, such as storeId, go
                // back with the result next to the updated list.
                Intent i = getIntent();
                // The cast holds because tag_list is either the ArrayList read from the intent or
                // a new ArrayList.
                i.putParcelableArrayListExtra("tag_list", (ArrayList<? extends Parcelable>) tag_list);
                setResult(RESULT_OK, i);
                goBack();
            }
        });
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTag();
            }
        });
    }

    /**
     * Posts storeId with the session cookie header; the reply is parsed into CheckTagByMaterial
     * rows and then shown.
     */
    private void getTag() {
        String url =HttpHelper.HTTP_URL+"/inter/advertiseMaterialInter/getTagComboDataByStoreId";
        Map<String,String> map=new ArrayMap<>();
        map.put("storeId",storeId);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("res:"+response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String res) {
                        BaseResponseData result = JsonUtil.toObject(res, BaseResponseData.class);
                        // The tag list is parsed only for a success code; otherwise the result
                        // carries just the code for onResult to report.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<CheckTagByMaterial> list = JsonUtil.parseAssessTagByStore(res);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        dimissProgressDialog();
                        // Stops the swipe spinner, whether this load started from a refresh or
                        // from onCreate.
                        vSwipeRefreshLayout.setRefreshing(false);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<CheckTagByMaterial> list = (List<CheckTagByMaterial>) result.getResponseObject();
                            // The first reply creates and attaches the adapter; later refreshes
                            // swap in the new list on the same adapter.
                            if (mTagListAdapter == null) {
                                mTagListAdapter = new TagListAdapter(list);
                                vListView.setAdapter(mTagListAdapter);
                            } else {
                                mTagListAdapter.notifyDataSetChanged(list);
                            }
                            // For example, 7 tags leave pull-to-load off, while 10 or more turn it
                            // on.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                            // An empty reply shows the no-data page in place of the list.
                            if (list.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            handlerException(result);
                            // A server error replaces the screen with the failure page only when
                            // no list was ever shown; otherwise the old rows stay.
                            if (mTagListAdapter == null) {
                                vStatusSwitchLayout.showFailureLayout();
                            }
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                vSwipeRefreshLayout.setRefreshing(false);
                showNetErrorInfo();
                // A network error keeps rows already listed and shows the failure page only when
                // none are listed.
                if (mTagListAdapter == null || mTagListAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        stringRequest.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        stringRequest.setParams(Utils.getParams(map));
        stringRequest.setTag(TAG);
        queue.add(stringRequest);

    }
    private View search_relativelayout;

    /**
     * Binds each tag to a row with a checkbox; the checked state is read from the activity's
     * tag_list, not stored per row.
     */
    private class TagListAdapter extends BaseAdapter {
        private List<CheckTagByMaterial> list;

        public TagListAdapter(List<CheckTagByMaterial> list) {
            this.list = list;
        }

        /**
         * Replaces the backing list instead of merging, which is how a refresh shows only the
         * newest reply.
         */
        private void notifyDataSetChanged(List<CheckTagByMaterial> data) {
            list = data;
            notifyDataSetChanged();
        }

        private void addMoreData(List<CheckTagByMaterial> data) {
            list.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (list == null) ? 0 : list.size();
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
            final CheckTagByMaterial tag = list.get(position);
            ViewHolder holder;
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
            holder.vProductName.setText(tag.getTagName());
            // The check mark comes from tag_list.contains, so it depends on CheckTagByMaterial's
            // equals; a recycled row is reset on every bind.
            holder.vCheckBox.setChecked(tag_list.contains(tag));
            holder.vCheckBoxView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle selection of this tag
                    if (tag_list.contains(tag)) {
                        tag_list.remove(tag);
                    } else {
                        // A newly picked tag gets a number of 1 before it joins the selection.
                        tag.setNumber(1);
                        tag_list.add(tag);
                    }
                    // Keeps the confirm button in step with the selection, the same way initView
                    // sets it up.
                    if (tag_list.size() > 0) {
                        vConfirmText.setEnabled(true);
                        vConfirmText.setText(getString(R.string.ok_label) + "(" + tag_list.size() + ")");
                    } else {
                        vConfirmText.setEnabled(false);
                        vConfirmText.setText(getString(R.string.ok_label));
                    }
                    // Redraws every row so the checkbox matches tag_list after the toggle.
                    TagListAdapter.this.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            View vCheckBoxView;
            CheckBox vCheckBox;
            TextView vProductName;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, or another request code, leaves this screen open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_TAG_REQUEST_CODE:
                    Intent i = getIntent();
                    i.putParcelableArrayListExtra("tag_list", (ArrayList<? extends Parcelable>) tag_list);
                    System.out.println("AssessTagListActivity------"+tag_list.size());
                    setResult(RESULT_OK, i);
                    goBack();
                    break;
            }
        }
    }

}
