/*
 * Lets the user pick assessment tags for one dealer and hands the picks back to the calling
 * screen. The selection arrives and leaves as the "tag_list" parcelable extra. That same list
 * instance is shared by the confirm button, the adapter's checkbox handler and the result intents.
 * onCreate builds the views and wires the listeners, then calls getTag, which posts the dealer id
 * and, once the reply is parsed, fills or refreshes the adapter and picks the status layout;
 * pull-to-refresh repeats that request. Each row's checkbox state is recomputed on every bind from
 * membership in the selection, not stored on the rows.
 */
package com.dalviren.you.ui.team_report;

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
import com.dalviren.you.model.CheckTag;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Screen that loads a dealer's check tags into a checkbox list; tag_list is the running selection,
 * and DEFAULT_PAGE_SIZE only decides whether load-more is offered.
 */
public class AssessTagListActivity extends BaseActivity { private static final int SELECT_TAG_REQUEST_CODE = 0x11;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private View search_relativelayout;
    private StatusSwitchLayout vStatusSwitchLayout;
    private XListView vListView;
    private TextView vConfirmText;
    private TagListAdapter mTagListAdapter;
    private static final int DEFAULT_PAGE_SIZE = 10;
    private List<CheckTag> tag_list;
    /**
     * Sent as the request's dealerId parameter; overwritten in initView with the intent extra,
     * which is null if the caller did not supply one.
     */
    private String dealerId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_upload_product_list);
        initToolBar(R.string.str_assess_tag, 0, R.color.white);
        initView();
        setListener();

        // Runs after initView so dealerId has been read from the intent before the request is
        // built.
        getTag();
    }

    @Override
    protected void initView() {
        // Previous selection from the caller; an absent extra becomes an empty list so later size
        // and contains calls need no null checks.
        tag_list = getIntent().getParcelableArrayListExtra("tag_list");
        if (tag_list == null) {
            tag_list = new ArrayList<CheckTag>();
        }
        dealerId=getIntent().getStringExtra("dealerId");
        search_relativelayout = findViewById(R.id.search_relativelayout);
        search_relativelayout.setVisibility(View.GONE);
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        vConfirmText = (TextView) findViewById(R.id.tv_confirm);

        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_client_list);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_data_tag);
        // The label shows the count, e.g. two preselected tags give the OK text followed by "(2)";
        // with none the button is disabled so an empty selection cannot be confirmed from the
        // initial state.
        if(tag_list.size()>0){
            vConfirmText.setEnabled(true);
            vConfirmText.setText(getString(R.string.ok_label) + "(" + tag_list.size() + ")");
        }else{
            vConfirmText.setEnabled(false);
            vConfirmText.setText(getString(R.string.ok_label));
        }
    }

    @Override
    protected void setListener() {
        vConfirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the launching intent, so extras it came with, such as dealerId, are
                // returned alongside the updated tag_list.
                Intent intent = getIntent();
                intent.putParcelableArrayListExtra("tag_list", (ArrayList<? extends Parcelable>) tag_list);
                setResult(RESULT_OK, intent);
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
     * Fetches all tags for dealerId in one POST; no page or offset is sent, so a refresh replaces
     * the list rather than appending to it.
     */
    private void getTag() {
        String url = HttpHelper.HTTP_URL + "/inter/groupMember/getCheckTagByDealerId";
        Map<String, String> map = new ArrayMap<>();
        map.put("dealerId", dealerId);

        System.out.println("查询经销商标签---url--"+url);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("res:"+response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData res = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(res.getCode())) {
                            List<CheckTag> list = JsonUtil.parseAssessTag(data);
                            res.setResponseObject(list);
                        }
                        return res;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        dimissProgressDialog();
                        vSwipeRefreshLayout.setRefreshing(false);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<CheckTag> list = (List<CheckTag>) result.getResponseObject();

                            // The first success creates the adapter; later refreshes swap its
                            // backing list and leave the shared selection untouched.
                            if (mTagListAdapter == null) {
                                mTagListAdapter = new TagListAdapter(list);
                                vListView.setAdapter(mTagListAdapter);
                            } else {
                                mTagListAdapter.notifyDataSetChanged(list);
                            }
                            // A reply shorter than ten rows, e.g. seven, disables pull-to-load;
                            // ten or more enables it.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }

                            if (list.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }

                        } else {
                            // On a non-success code the current rows stay visible if the adapter
                            // exists; only before the first success does the failure layout
                            // replace them.
                            handlerException(result);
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
            public void onErrorResponse(VolleyError error) {
                vSwipeRefreshLayout.setRefreshing(false);
                showNetErrorInfo();
                // A network failure shows the failure layout when nothing has been shown yet or
                // the last list was empty; otherwise the old rows stay.
                if (mTagListAdapter == null || mTagListAdapter.getCount() == 0) {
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
        // Returns the selection the same way the confirm button does when a request tagged
        // SELECT_TAG_REQUEST_CODE comes back with RESULT_OK; other codes and results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_TAG_REQUEST_CODE:
                    Intent intent = getIntent();
                    intent.putParcelableArrayListExtra("tag_list", (ArrayList<? extends Parcelable>) tag_list);
                    System.out.println("AssessTagListActivity------"+tag_list.size());
                    setResult(RESULT_OK, intent);
                    goBack();
                    break;
                default:
                    break;
            }
        }
    }

    private class TagListAdapter extends BaseAdapter {
        private List<CheckTag> list;

        public TagListAdapter(List<CheckTag> list) {
            this.list = list;
        }

        /**
         * Replaces the row source by reference and redraws, so the caller's list becomes the
         * adapter's backing list.
         */
        private void notifyDataSetChanged(List<CheckTag> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        private void addMoreData(List<CheckTag> list) {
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
            // getView reads the backing list directly; getItem and getItemId are not used by this
            // screen.
            final CheckTag tag= list.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_brand, parent, false);
                viewHolder.vCheckBoxView = convertView.findViewById(R.id.check_box_layout);
                viewHolder.vCheckBox = (CheckBox) convertView.findViewById(R.id.check_box);
                viewHolder.vProductName = (TextView) convertView.findViewById(R.id.product_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            viewHolder.vProductName.setText(tag.getCheckTag());
            // Selected tags from the intent are unparceled objects distinct from the parsed ones,
            // so a row appears checked only if CheckTag's equals treats them as matching.
            viewHolder.vCheckBox.setChecked(tag_list.contains(tag));

            viewHolder.vCheckBoxView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles membership; a newly added tag gets number set to 1 before joining
                    // the selection.
                    if (tag_list.contains(tag)) {
                        tag_list.remove(tag);
                    } else {
                        tag.setNumber(1);
                        tag_list.add(tag);
                    }
                    // Keeps the confirm label and its enabled state in step with the selection,
                    // e.g. removing the last tag disables the button.
                    if (tag_list.size() > 0) {
                        vConfirmText.setEnabled(true);
                        vConfirmText.setText(getString(R.string.ok_label) + "(" + tag_list.size() + ")");
                    } else {
                        vConfirmText.setEnabled(false);
                        vConfirmText.setText(getString(R.string.ok_label));
                    }
                    // Redraws so every visible row re-evaluates its checkbox from tag_list.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Holds a row's views so recycled convertViews skip findViewById.
         */
        class ViewHolder {
            View vCheckBoxView;
            CheckBox vCheckBox;
            TextView vProductName;
        }


    }
}
