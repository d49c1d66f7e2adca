/*
 * Shows today's visit plans as an always-expanded two-level list, with plans as groups and their
 * stores as rows. A header line counts planned, finished and temporary stores. Every onResume
 * posts a request for today's plans. A success response is parsed into a VisitPlan list and handed
 * to setDataToView, which builds a new adapter and switches the StatusSwitchLayout to content or
 * no-data. Failures switch it to the failure layout, and tapping that layout retries. Tapping a
 * store row opens the visit task or the client details, depending on the store's visit status.
 */
package com.dalviren.you.ui.visit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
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
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.Store;
import com.dalviren.you.model.VisitPlan;
import com.dalviren.you.ui.client.ClientDetailsActivity2;
import com.dalviren.you.ui.client.SelectClientActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.util.List;

public class ClientVisitActivity extends BaseActivity {

    /**
     * Compared with Store.getIsPlan(), not the visit status: "0" marks a store visited outside any
     * plan. It shares the value "0" with VISIT_STATUS_NOT, but the two are checked against
     * different fields.
     */
    private static final String STATUS_TEMP = "0";
    /**
     * Values of Store.getVisitStatus(); they drive the row icon, the finished count and where a
     * row tap leads.
     */
    private static final String VISIT_STATUS_NOT = "0";
    private static final String VISIT_STATUS_ING = "1";
    private static final String VISIT_STATUS_OFF = "2";
    /**
     * Wraps the list and switches between the request, content, no-data and failure layouts used
     * below.
     */
    private StatusSwitchLayout vStatusSwitchLayout;
    private ExpandableListView vListView;
    /**
     * Filled by setDataToView with the planned/finished/temporary store counts.
     */
    private TextView vHeaderText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_visit);
        initToolBar(R.string.client_visit, R.string.temporary_visit, R.color.white);
        initView();
        setListener();

    }

    @Override
    protected void initView() {
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (ExpandableListView) findViewById(R.id.listView);
        // Registers the list as the content view, so showContentLayout() reveals it and the other
        // states cover it.
        vStatusSwitchLayout.setContentView(vListView);
        // With no indicator, groups act as plain section titles; the group click listener and
        // expandGroup keep them open.
        vListView.setGroupIndicator(null);
        vListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Inflated against the list for layout params but not attached; addHeaderView attaches it
        // before any setAdapter call, which older platform versions require.
        View vHeaderView = getLayoutInflater().inflate(R.layout.header_client_visit, vListView, false);
        vHeaderText = (TextView) vHeaderView.findViewById(R.id.tv_header);
        vListView.addHeaderView(vHeaderView);

        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_client_visit);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_client_visit);
        // The extra no-data button is relabelled as "add plan" and leads to AddPlanActivity in
        // setListener.
        vStatusSwitchLayout.getNoDataSkip().setVisibility(View.VISIBLE);
        vStatusSwitchLayout.getNoDataSkip().setText(R.string.add_plan2);
    }

    @Override
    protected void setListener() {
        // The toolbar menu text starts a visit outside any plan by first picking a client;
        // page_type "1" tells SelectClientActivity which mode to use.
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelectClientActivity.class);
                intent.putExtra("page_type", "1");
                startActivity(intent);
            }
        });

        findViewById(R.id.layout_plan_management).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PlanManagementActivity.class);
                startActivity(intent);
            }
        });

        // Retry: show the loading state first, then repeat the same request; its callbacks switch
        // the layout again.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getTodayVisitPlanListRequest();
            }
        });

        // Returning true consumes group taps, so groups can never collapse and every store row
        // stays visible.
        vListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        vStatusSwitchLayout.getNoDataSkip().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddPlanActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a fresh adapter on each load. A null or empty list gives zero groups and the no-data
     * layout, so the counting loop only runs when there is at least one plan.
     */
    private void setDataToView(List<VisitPlan> list) {
        ClientVisitAdapter adapter = new ClientVisitAdapter(list);
        vListView.setAdapter(adapter);
        if (adapter.getGroupCount() == 0) {
            vStatusSwitchLayout.showNoDataLayout();
        } else {
            // Groups start collapsed in an ExpandableListView, so each one is expanded after every
            // setAdapter.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                vListView.expandGroup(i);
            }
            vStatusSwitchLayout.showContentLayout();

            // Every store counts toward planNum, including temporary ones. Plans with a null store
            // list are skipped. Example: two plans, one with three stores (one with visit status
            // "2", one with isPlan "0") and one with a null list, give planNum 3, finishNum 1 and
            // tempNum 1.
            int planNum = 0;
            int finishNum = 0;
            int tempNum = 0;
            for (int i = 0; i < list.size(); i++) {
                List<Store> storeList = list.get(i).getStoreList();
                if (storeList == null) {
                    continue;
                }
                for (int j = 0; j < storeList.size(); j++) {
                    Store store = storeList.get(j);
                    if (TextUtils.equals(VISIT_STATUS_OFF, store.getVisitStatus())) {
                        finishNum += 1;
                    }
                    if (TextUtils.equals(STATUS_TEMP, store.getIsPlan())) {
                        tempNum += 1;
                    }
                    planNum += 1;
                }
            }
            StringBuilder sb = new StringBuilder();
            sb.append("今日计划数").append(planNum).append("家")
                    .append("/").append("已完成").append(finishNum).append("家");
            // The temporary part is appended only when tempNum > 0. The example above yields
            // "今日计划数3家/已完成1家，临时1家".
            if (tempNum > 0) {
                sb.append("，临时").append(tempNum).append("家");
            }

            vHeaderText.setText(sb.toString());
        }

    }

    /**
     *  获取 今日计划 列表
     */
    public void getTodayVisitPlanListRequest() {
        // Called from onResume and from the failure-layout retry, so the list reloads every time
        // the screen returns to the foreground.
        String url = HttpHelper.HTTP_URL + "/inter/visitPlan/getTodayVisitPlanList";
        ArrayMap<String, String> map = new ArrayMap<>();
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);

                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                // The body is parsed twice: first as BaseResponseData to read the
                                // code, then, only on success, into the plan list, which is
                                // carried in the response object.
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    List<VisitPlan> list = JsonUtil.parseTodayVisitPlanList(data);
                                    result.setResponseObject(list);
                                }
                                return result;
                            }

                            @SuppressWarnings("unchecked")
                            @Override
                            public void onResult(BaseResponseData t) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    // Safe only because executeParseData stored a List<VisitPlan>
                                    // whenever the code is SUCCESS_CODE; the same check guards
                                    // both sides.
                                    List<VisitPlan> list = (List<VisitPlan>) t.getResponseObject();
                                    setDataToView(list);
                                } else {
                                    // A non-success code shows the failure layout, so tapping it
                                    // retries.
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
                // Network or HTTP errors never reach the parser; the failure layout is shown so a
                // tap can retry.
                showNetErrorInfo();
                vStatusSwitchLayout.showFailureLayout();
            }
        });

        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        // The tag lets the queue cancel this screen's requests as a group, for example through
        // queue.cancelAll(TAG).
        request.setTag(TAG);
        queue.add(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getTodayVisitPlanListRequest();
    }

    /**
     * Reads the plan list directly by position instead of through getGroup/getChild, which return
     * null. The list is held as given and never copied or modified.
     */
    private class ClientVisitAdapter extends BaseExpandableListAdapter {
        private List<VisitPlan> list;

        private ClientVisitAdapter(List<VisitPlan> list) {
            this.list = list;
        }

        @Override
        public int getGroupCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null store list counts as zero rows, matching the skip in the header count.
            return list.get(groupPosition).getStoreList() == null ? 0 : list.get(groupPosition).getStoreList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_client_visit_title, parent, false);
                holder = new GroupViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            holder.vTitle.setText(list.get(groupPosition).getPlanName());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Rows are only requested for positions below getChildrenCount, so the store list is
            // non-null here.
            final VisitPlan visitPlan = list.get(groupPosition);
            final Store store = visitPlan.getStoreList().get(childPosition);
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_client_visit, parent, false);
                holder = new ChildViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            // The image path is appended to OSSConfig.IMAGE_URL_PRE. The default product image
            // shows while loading and on failure.
            Glide.with(mContext)
                    .load(OSSConfig.IMAGE_URL_PRE + store.getStoreImage())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_product_default)
                    .error(R.mipmap.image_product_default)
                    .into(holder.vClientImage);
            // Visibility is set in both cases because convertView may be a recycled row that still
            // shows the flag.
            holder.vTempFlag.setVisibility(TextUtils.equals(STATUS_TEMP, store.getIsPlan()) ? View.VISIBLE : View.GONE);
            holder.vClientName.setText(store.getStoreName());
            holder.vClientAddress.setText(store.getStoreAddr());
            holder.vContact.setText(getString(R.string.contacts,store.getBossName(), store.getMobile()));
            // A switch on a null String throws NullPointerException, so a missing status becomes
            // "" and falls to default.
            String visitStatus = store.getVisitStatus() == null ? "" : store.getVisitStatus();
            switch (visitStatus) {
                case VISIT_STATUS_NOT:  //未开始
                    holder.vVisitFlagImage.setImageResource(R.mipmap.ic_not_visit);
                    break;
                case VISIT_STATUS_ING:  //进行中
                    holder.vVisitFlagImage.setImageResource(R.mipmap.ic_visitting);
                    break;
                case VISIT_STATUS_OFF:  //已完成
                    holder.vVisitFlagImage.setImageResource(R.mipmap.ic_visited);
                    break;
                default:
                    break;
            }

            // The listener is set again on every bind so it captures this row's store and plan,
            // not those of the row the view was recycled from.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (store.getVisitStatus() == null ? "" : store.getVisitStatus()) {
                        case VISIT_STATUS_NOT:  //未开始
                        case VISIT_STATUS_ING:  //进行中
                            Intent intent = new Intent(mContext, VisitTaskActivity.class);
                            intent.putExtra("store_id", store.getStoreId());
                            // Temporary stores (isPlan "0") send an empty plan_id, so the visit is
                            // not tied to the plan they are listed under.
                            intent.putExtra("plan_id", TextUtils.equals("0", store.getIsPlan()) ? "" : visitPlan.getPlanId());
                            startActivity(intent);
                            break;
                        case VISIT_STATUS_OFF:  //已完成
                            Intent clientDetailsIntent = new Intent(mContext, ClientDetailsActivity2.class);
                            clientDetailsIntent.putExtra("store_id", store.getStoreId());
                            startActivity(clientDetailsIntent);
                            break;
                        default:
                            break;
                    }
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning false keeps the list from treating rows as selectable; taps are handled by
            // the listener set on each row view.
            return false;
        }

        class GroupViewHolder {
            private TextView vTitle;

            GroupViewHolder(View v) {
                vTitle = (TextView) v.findViewById(R.id.tv_title);
            }
        }

        class ChildViewHolder {
            private ImageView vClientImage;
            private View vTempFlag;
            private TextView vClientName;
            private TextView vClientAddress;
            private TextView vContact;
            private ImageView vVisitFlagImage;

            ChildViewHolder(View v) {
                vClientImage = (ImageView) v.findViewById(R.id.iv_client_image);
                vTempFlag = v.findViewById(R.id.temp_flag);
                vClientName = (TextView) v.findViewById(R.id.tv_client_name);
                vClientAddress = (TextView) v.findViewById(R.id.tv_client_address);
                vContact = (TextView) v.findViewById(R.id.tv_contact);
                vVisitFlagImage = (ImageView) v.findViewById(R.id.iv_visit_flag);
            }
        }
    }
}
