/*
 * Loads one visit plan from the server by the "planId" extra and shows it as header text fields
 * plus a list of the plan's stores. onCreate builds the views, wires the listeners and sends the
 * first POST. The reply goes to ParseDataHandler: executeParseData builds a BaseResponseData, and
 * onResult stores it in the planDetail field, then calls setDataToView. The audit status string in
 * planDetail drives colours, summary text, edit-menu visibility, row icons and where a row tap
 * leads. StoreAdapter reads that same shared field on every row. A refresh comes from a swipe, a
 * tap on the failure layout, or an EditPlanEvent.
 */
package com.dalviren.you.ui.visit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.EditPlanEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.Store;
import com.dalviren.you.model.VisitPlanDetail;
import com.dalviren.you.ui.client.ClientDetailsActivity2;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 拜访计划详情
 */
public class VisitPlanDetailActivity extends BaseActivity {

    private StatusSwitchLayout  vStatusSwitchLayout;
    private SwipeRefreshLayout  vSwipeRefreshLayout;
    private XListView           vListView;
    private View                vHeaderStickyView;
    private ImageView           vMapImageView;
    private TextView            vPlanVisitNum;

    private TextView            vVisitTime;
    private TextView            vPlanName;
    private TextView            vRemark;
    private TextView            vVisitStatus;

    /**
     * Id of the plan being shown; read once in initView and reused by every request and by the map
     * and visit-task intents.
     */
    private String              planId;
    private View                vContentView;
    /**
     * Last successfully parsed plan, replaced on each successful refresh; null until the first
     * success, yet the click handlers and the adapter read it.
     */
    private VisitPlanDetail     planDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_plan_detail);
        initToolBar(R.string.plan_detail, R.string.edit, R.color.white);
        initView();
        setListener();
        // The first load runs straight after the listeners are wired, so the swipe and failure
        // handlers exist before any response arrives.
        getVisitPlanDetailRequest();
    }

    @Override
    protected void initView() {
        planId = getIntent().getStringExtra("planId");

        vContentView = findViewById(R.id.layout_content);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);

        vListView = (XListView) findViewById(R.id.listView);
        vHeaderStickyView = findViewById(R.id.header_sticky);

        vMapImageView = (ImageView) findViewById(R.id.iv_map);
        vPlanVisitNum = (TextView) findViewById(R.id.tv_plan_visit_num);

        // Inflated with no parent because it becomes a list header rather than part of the layout
        // tree; its text views are kept as fields so setDataToView can fill them later.
        View vHeaderView = getLayoutInflater().inflate(R.layout.header_visit_plan_detail, null, false);
        vVisitTime = (TextView) vHeaderView.findViewById(R.id.tv_visit_time);
        vPlanName = (TextView) vHeaderView.findViewById(R.id.tv_plan_name);
        vRemark = (TextView) vHeaderView.findViewById(R.id.tv_remark);
        vVisitStatus = (TextView) vHeaderView.findViewById(R.id.tv_visit_status);

        vListView.addHeaderView(vHeaderView);
        vStatusSwitchLayout.setContentView(vContentView);
        // The edit action starts hidden; setDataToView shows it only for audit status "2".
        vMenuText.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddPlanActivity.class);
                // The whole current plan goes to the edit screen, so this depends on planDetail
                // having been loaded.
                intent.putExtra("planDetail", planDetail);
                startActivity(intent);
            }
        });

        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getVisitPlanDetailRequest();
            }
        });

        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
            }
        });

        vListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The sticky header is hidden while the first visible list position is 0 or 1 and
                // shown from 2 upward (for example 2 or 3).
                if (firstVisibleItem >= 2) {
                    vHeaderStickyView.setVisibility(View.VISIBLE);
                } else {
                    vHeaderStickyView.setVisibility(View.GONE);
                }
            }
        });

        vMapImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VisitTaskListMapActivity.class);
                // The cast requires the store list to be an ArrayList at runtime; any other List
                // type throws ClassCastException here.
                intent.putParcelableArrayListExtra("storeList", (ArrayList<? extends Parcelable>) planDetail.getStoreList());
                intent.putExtra("auditStatus", planDetail.getAuditStatus());
                intent.putExtra("plan_id", planId);
                startActivity(intent);
            }
        });

        // Tapping the failure view switches to the request layout and sends the request again. The
        // later setOnClickListener call replaces the one set above for the same view.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getVisitPlanDetailRequest();
            }
        });
    }

    private void getVisitPlanDetailRequest() {
        String httpUrl = HttpHelper.HTTP_URL + "/inter/visitPlan/getVisitPlanDetail";
        // The only body parameter is the plan id; Utils.getParams turns this map into the request
        // parameters further down.
        Map<String, String> params = new ArrayMap<>();
        params.put("planId", planId);

        StringRequest request = new StringRequest(Request.Method.POST, httpUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String json) {
                        BaseResponseData responseData = JsonUtil.toObject(json, BaseResponseData.class);
                        // The plan body is parsed into a VisitPlanDetail only when the envelope
                        // code equals SUCCESS_CODE; on any other code the envelope is returned
                        // without a response object.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            VisitPlanDetail planDetail = JsonUtil.parseVisitPlanDetail(json);
                            responseData.setResponseObject(planDetail);
                        }
                        return responseData;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // The refresh spinner is stopped on both outcomes, so a swipe refresh
                        // never stays spinning after a reply.
                        vSwipeRefreshLayout.setRefreshing(false);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            // This cast relies on executeParseData having set a VisitPlanDetail
                            // for the success code; the code check guards that pairing.
                            planDetail = (VisitPlanDetail) t.getResponseObject();
                            setDataToView();
                            vStatusSwitchLayout.showContentLayout();
                        } else {
                            // On a server-side error the previous planDetail is kept, but the
                            // failure layout covers the content.
                            handlerException(t);
                            vStatusSwitchLayout.showFailureLayout();
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures (no reply, timeouts, HTTP errors reported by Volley) show the
                // generic network message and the failure layout instead of parsing anything.
                vSwipeRefreshLayout.setRefreshing(false);
                showNetErrorInfo();
                vStatusSwitchLayout.showFailureLayout();
            }
        });
        // The header is built from the session cookie held by the application object, so requests
        // carry the logged-in session.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(params));
        // Tagging with TAG lets the Volley queue cancel this screen's requests as a group.
        request.setTag(TAG);
        queue.add(request);
    }

    private void setDataToView() {
        vVisitTime.setText(getString(R.string.visit_time_args, planDetail.getVisitTime()));
        vPlanName.setText(getString(R.string.plan_name_args, planDetail.getPlanName()));
        vRemark.setText(getString(R.string.visit_remark_args, planDetail.getRemark()));
        vVisitStatus.setText(planDetail.getAuditStatusName());
        // A new adapter is built on each call, so every refresh replaces the whole store list
        // instead of changing rows in place.
        vListView.setAdapter(new StoreAdapter(planDetail.getStoreList()));
        vListView.setPullLoadEnable(false, 0);

        // Switching on a String throws NullPointerException if the audit status is null, so the
        // parsed plan must always carry one.
        switch (planDetail.getAuditStatus()) {
            // Status "0" uses the yellow colour, a plain heading and no edit action; the default
            // branch treats unknown values the same way.
            case "0": {
                vVisitStatus.setTextColor(getResources().getColor(R.color.yellow_light));
                vPlanVisitNum.setText("客户信息");
                vMenuText.setVisibility(View.GONE);
                break;
            }
            case "1": {
                vVisitStatus.setTextColor(getResources().getColor(R.color.green));
                // Example: planStoreNum 5 and visitStoreNum 3 render as "计划5家/已完成3家", with only
                // the 3 in green through Html.fromHtml.
                vPlanVisitNum.setText(Html.fromHtml("计划" + planDetail.getPlanStoreNum() + "家/已完成<font color='#339900'>" + planDetail.getVisitStoreNum() + "</font>家"));
                vMenuText.setVisibility(View.GONE);
                break;
            }
            case "2": {
                vVisitStatus.setTextColor(getResources().getColor(R.color.red));
                vPlanVisitNum.setText("客户信息");
                // Status "2" is the only case in which the edit action is shown.
                vMenuText.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                vVisitStatus.setTextColor(getResources().getColor(R.color.yellow_light));
                vPlanVisitNum.setText("客户信息");
                vMenuText.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * POSTING delivers on the thread that posted the event. The handler touches views, so the
     * event must be posted from the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEditPlanSuccees(EditPlanEvent event) {

        // The spinner is turned on by hand because this refresh does not come from a swipe;
        // onResult or the error listener turns it off again.
        vSwipeRefreshLayout.setRefreshing(true);
        getVisitPlanDetailRequest();
    }

    /**
     * Row adapter over the plan's store list. It keeps the given list reference, and each row also
     * reads the outer planDetail for status-dependent parts.
     */
    private class StoreAdapter extends BaseAdapter {

        private List<Store> list;

        private StoreAdapter(List<Store> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null store list gives an empty list instead of a crash.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from the list in getView, so no item object or id is exposed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Position is the adapter position, so store 0 is the first store regardless of the
            // header added to the list view.
            final Store store = list.get(position);

            ViewHolder holder;
            // Rows are recycled: a new row is inflated and its ViewHolder stored as the tag only
            // when no old view is passed in; otherwise the cached holder is reused.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_visit_plan_detail_store, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The in-row map header belongs to the first store only; the GONE branch is needed
            // because a recycled view may have been row 0 before.
            if (position == 0) {
                holder.vHeaderView.setVisibility(View.VISIBLE);
            } else {
                holder.vHeaderView.setVisibility(View.GONE);
            }

            holder.vStoreName.setText(store.getStoreName());
            holder.vStoreAddr.setText(store.getStoreAddr());
            holder.vContactName.setText(getString(R.string.contacts, store.getBossName(), store.getMobile()));
            // Unknown visit status values fall back to the not-visited icon, the same as "0".
            switch (store.getVisitStatus()) {
                case "0": {
                    holder.vVisitStatusImage.setImageResource(R.mipmap.ic_not_visit);
                    break;
                }
                case "1": {
                    holder.vVisitStatusImage.setImageResource(R.mipmap.ic_visitting);
                    break;
                }
                case "2": {
                    holder.vVisitStatusImage.setImageResource(R.mipmap.ic_visited);
                    break;
                }
                default: {
                    holder.vVisitStatusImage.setImageResource(R.mipmap.ic_not_visit);
                    break;
                }
            }

            // The visit-status icon is shown only when the plan's audit status is "1", matching
            // the status whose taps open the visit task screen.
            if ("1".equals(planDetail.getAuditStatus())) {
                holder.vVisitStatusImage.setVisibility(View.VISIBLE);
            } else {
                holder.vVisitStatusImage.setVisibility(View.GONE);
            }

            holder.vStoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Statuses "0" and "2" open client details for the store. "1" opens the visit
                    // task with both store and plan ids. Any other status does nothing.
                    switch (planDetail.getAuditStatus()) {
                        case "0": {
                            Intent intent = new Intent(mContext, ClientDetailsActivity2.class);
                            intent.putExtra("store_id", store.getStoreId());
                            startActivity(intent);
                            break;
                        }
                        case "1": {
                            Intent intent = new Intent(mContext, VisitTaskActivity.class);
                            intent.putExtra("store_id", store.getStoreId());
                            intent.putExtra("plan_id", planId);
                            startActivity(intent);
                            break;
                        }
                        case "2": {
                            Intent intent = new Intent(mContext, ClientDetailsActivity2.class);
                            intent.putExtra("store_id", store.getStoreId());
                            startActivity(intent);
                            break;
                        }

                    }
                }
            });

            // The image URL is the configured prefix joined to the store's image path; the default
            // product image covers both loading and failure, and the source image is kept in the
            // disk cache.
            Glide.with(mContext)
                    .load(OSSConfig.IMAGE_URL_PRE + store.getStoreImage())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_product_default)
                    .error(R.mipmap.image_product_default)
                    .into(holder.vStoreImage);

            // The first row's heading repeats the logic of setDataToView, so it matches the
            // activity's own vPlanVisitNum for each audit status.
            switch (planDetail.getAuditStatus()) {
                case "0": {
                    holder.vPlanVisitNum.setText("客户信息");
                    break;
                }
                case "1": {
                    holder.vPlanVisitNum.setText(Html.fromHtml("计划" + planDetail.getPlanStoreNum() + "家/已完成<font color='#339900'>" + planDetail.getVisitStoreNum() + "</font>家"));
                    break;
                }
                case "2": {
                    holder.vPlanVisitNum.setText("客户信息");
                    break;
                }
                default: {
                    holder.vPlanVisitNum.setText("客户信息");
                    break;
                }
            }

            // The in-row map button sends the same extras as the activity's map image, so both
            // open the map with the same store list, status and plan id.
            holder.vMapImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, VisitTaskListMapActivity.class);
                    intent.putParcelableArrayListExtra("storeList", (ArrayList<? extends Parcelable>) planDetail.getStoreList());
                    intent.putExtra("auditStatus", planDetail.getAuditStatus());
                    intent.putExtra("plan_id", planId);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Holds the row's child views so recycled rows skip repeated findViewById lookups.
         */
        class ViewHolder {

            View                        vHeaderView;
            View                        vStoreView;

            TextView                    vPlanVisitNum;
            ImageView                   vMapImageView;
            ImageView                   vStoreImage;
            TextView                    vStoreName;
            TextView                    vStoreAddr;
            TextView                    vContactName;
            ImageView                   vVisitStatusImage;

            ViewHolder(View view) {
                vHeaderView = view.findViewById(R.id.layout_header_map);
                vStoreView = view.findViewById(R.id.layout_store_info);

                vPlanVisitNum = (TextView) view.findViewById(R.id.tv_plan_visit_num);
                vMapImageView = (ImageView) view.findViewById(R.id.iv_map);
                vStoreImage = (ImageView) view.findViewById(R.id.image_store);
                vStoreName = (TextView) view.findViewById(R.id.tv_store_name);
                vStoreAddr = (TextView) view.findViewById(R.id.tv_store_address);
                vContactName = (TextView) view.findViewById(R.id.tv_contact_name);
                vVisitStatusImage = (ImageView) view.findViewById(R.id.image_visit_status);
            }
        }
    }

}
