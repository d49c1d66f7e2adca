/*
 * Shows a paged list of visit plans for one status, fetched from getVisitPlanList in pages of
 * DEFAULT_PAGE_SIZE. The first page loads when the view is first inflated. It loads again on a
 * swipe refresh, on a tap on the failure layout, or when an AddPlanEvent arrives. Further pages
 * load through the list's auto load-more. A first-page result replaces the adapter's list and a
 * further page is appended to it; in both cases a page shorter than the page size turns load-more
 * off. StatusSwitchLayout switches among the request, content, no-data and failure views, and the
 * failure view appears only while no rows are held.
 */
package com.dalviren.you.ui.visit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseFragment;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.AddPlanEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.Plan;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlanManagementFragment extends BaseFragment{
    /**
     * This is both the pageNumber sent with each request and the threshold that ends paging. Fewer
     * than 10 rows back means there are no more pages.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Audit status that colours a plan's status text red in tabs other than status "1".
     */
    private static final String STATUS_REJECTED = "2";
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private StatusSwitchLayout vStatusSwitchLayout;
    private XListView vListView;
    private PlanAdapter adapter;
    private String status;

    /**
     * The status goes into the arguments Bundle. Fragment arguments survive re-creation, so
     * initView can always read it back.
     */
    public static Fragment newInstance(String status) {
        Fragment fragment = new PlanManagementFragment();
        Bundle bundle = new Bundle();
        bundle.putString("status",status);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // mContentView is kept across calls, so the view, the listeners and the first request are
        // set up once. Later calls reuse the same view and its loaded rows.
        if(mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_plan_management, container, false);
            initView();
            setListener();
            getVisitPlanListRequest();
        }
        // A kept view may still be attached to its old container, and a view can have only one
        // parent, so it is detached before being returned.
        ViewGroup mViewGroup = (ViewGroup) mContentView.getParent();
        if(mViewGroup != null) {
            mViewGroup.removeView(mContentView);
        }
        // EventBus rejects a second registration of the same subscriber, and onCreateView can run
        // again for this instance, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return mContentView;
    }

    @Override
    protected void initView() {
        status = getArguments().getString("status");
        // Both tabs are this class: each tab's requests carry its own tag, so one tab's reload
        // does not cancel the other's.
        TAG = TAG + status;
        vStatusSwitchLayout = (StatusSwitchLayout) mContentView.findViewById(R.id.status_layout);
        vSwipeRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.swipe);
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        vListView = (XListView) mContentView.findViewById(R.id.listView);
        // Pull-to-refresh is handled by the SwipeRefreshLayout, so XListView's own refresh is off
        // and its onRefresh below stays empty. Only its load-more is used.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_client_visit);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_plan);
    }

    @Override
    protected void setListener() {
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe always reloads from page 1 and replaces the rows already shown.
                getVisitPlanListRequest();
            }
        });
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Fetches the page that follows the rows already shown.
                getMoreVisitPlanListRequest();
            }
        });
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request layout replaces the failure view while the retry is in flight.
                vStatusSwitchLayout.showRequestLayout();
                getVisitPlanListRequest();
            }
        });
    }

    /**
     * POSTING delivers the event on the thread that posted it. With rows showing, the reload is
     * signalled by the swipe spinner; with no rows, by the request layout.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAddPlanSuccees(AddPlanEvent event){
        if(adapter != null && adapter.getCount() != 0) {
            vSwipeRefreshLayout.setRefreshing(true);
        }else {
            vStatusSwitchLayout.showRequestLayout();
        }
        // Cancelling by this tab's tag drops pending list and load-more requests, so an older
        // response cannot arrive after the reload.
        queue.cancelAll(TAG);
        getVisitPlanListRequest();
    }

    private void getVisitPlanListRequest(){
        String url = HttpHelper.HTTP_URL+ "/inter/visitPlan/getVisitPlanList";
        Map<String,String> map = new ArrayMap<String, String>();
        map.put("isValid",status);
        // pageOffset is a 1-based page number, so "1" is the first page. Load-more counts on from
        // here.
        map.put("pageOffset","1");
        map.put("pageNumber",DEFAULT_PAGE_SIZE+"");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response",response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler,response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData responseData = JsonUtil.toObject(response,BaseResponseData.class);
                        if(HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())){
                            // The plan list is parsed only for a success code, and only then does
                            // onResult cast the response object to List<Plan>.
                            List<Plan> planList = JsonUtil.parseVisitPlanList(response);
                            responseData.setResponseObject(planList);
                        }
                        return responseData;
                    }

                    @Override
                    public void onResult(BaseResponseData responseData) {
                        // The swipe spinner is stopped on every outcome, including the
                        // server-error branch.
                        vSwipeRefreshLayout.setRefreshing(false);

                        if(HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())){
                            List<Plan> mPlans = (List<Plan>) responseData.getResponseObject();
                            // The first success creates the adapter and attaches it to the list.
                            // Later successes swap in the new first page, which drops any pages
                            // appended by load-more.
                            if(adapter == null) {
                                adapter = new PlanAdapter(mPlans);
                                vListView.setAdapter(adapter);
                            }else {
                                adapter.notifyDataSetChanged(mPlans);
                            }
                            // A short page means the end of the data. For example, 7 rows turns
                            // load-more off, while 10 rows leaves it on because a full page may
                            // have more behind it.
                            if (mPlans.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false,0);
                            } else {
                                vListView.setPullLoadEnable(true,0);
                            }
                            // An empty first page shows the no-data layout, whose button text was
                            // set in initView.
                            if (mPlans.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        }else {
                            handlerException(responseData);
                            // A server error shows the failure layout when there are no rows;
                            // otherwise the current rows stay visible.
                            if(adapter == null || adapter.getCount() == 0) {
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
                // A network failure mirrors the server-error branch: the spinner stops, a message
                // is shown, and the failure layout appears only when no rows are held.
                vSwipeRefreshLayout.setRefreshing(false);
                showNetErrorInfo();
                if(adapter == null || adapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext,mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Requests the next page and appends it to the adapter. The page number is derived from the
     * rows the adapter already holds, so it reads adapter.getCount().
     */
    private void getMoreVisitPlanListRequest(){
        String url = HttpHelper.HTTP_URL+ "/inter/visitPlan/getVisitPlanList";
        Map<String,String> map = new ArrayMap<String, String>();
        map.put("isValid",status);
        // The next page comes from the current row count: 20 rows gives 20/10 + 1 = 3.
        map.put("pageOffset",(adapter.getCount()/DEFAULT_PAGE_SIZE + 1) +"");
        map.put("pageNumber",DEFAULT_PAGE_SIZE+"");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler,response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData responseData = JsonUtil.toObject(response,BaseResponseData.class);
                        if(HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())){
                            List<Plan> planList = JsonUtil.parseVisitPlanList(response);
                            responseData.setResponseObject(planList);
                        }
                        return responseData;
                    }

                    @Override
                    public void onResult(BaseResponseData responseData) {
                        // Load-more is stopped on every outcome, so the list's loading state ends
                        // whether the page arrives or not.
                        vListView.stopLoadMore();
                        if(HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())){
                            List<Plan> mPlans = (List<Plan>) responseData.getResponseObject();
                            if(adapter != null) {
                                // New rows go into the same list object the adapter already holds,
                                // after the rows already shown.
                                adapter.addMoreData(mPlans);
                            }
                            // The end-of-data rule is the same as for the first page. For example,
                            // 3 rows on page 3 means 23 rows in total and load-more is then turned
                            // off.
                            if (mPlans.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false,0);
                            } else {
                                vListView.setPullLoadEnable(true,0);
                            }
                        }else {
                            handlerException(responseData);
                        }
                    }

                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load-more keeps the rows already shown and does not switch to the
                // failure layout.
                vListView.stopLoadMore();
                showNetErrorInfo();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext,mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView, so no events reach the fragment after it is
        // destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Holds a reference to the plan list it is given. notifyDataSetChanged(List) replaces that
     * reference, while addMoreData appends into it.
     */
    private class PlanAdapter extends BaseAdapter {
        private List<Plan> list;

        private PlanAdapter(List<Plan> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows. The refresh and error handlers use that count to
            // choose between the failure layout and keeping the current rows.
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
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are recycled: a new row inflates the layout and stores a ViewHolder in its tag,
            // and a reused row reads the holder back.
            final Plan plan = list.get(position);
            ViewHolder mViewHolder;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan_management, parent, false);
                mViewHolder = new ViewHolder(view);
                view.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) view.getTag();
            }

            mViewHolder.vPlanName.setText(plan.getPlanName());
            mViewHolder.vPlanStatus.setText(plan.getAuditStatusName());
            mViewHolder.vPlanDate.setText(plan.getVisitTime());

            // In the tab with status "1" the status text is hidden. In any other tab both branches
            // set a colour, so a recycled row never keeps the previous plan's colour.
            if(TextUtils.equals("1",status)){
                mViewHolder.vPlanStatus.setVisibility(View.GONE);
            }else if(TextUtils.equals(STATUS_REJECTED,plan.getAuditStatus())){
                mViewHolder.vPlanStatus.setTextColor(getResources().getColor(R.color.red));
            }else {
                mViewHolder.vPlanStatus.setTextColor(getResources().getColor(R.color.yellow_light));
            }

            // The listener is set again on every bind, so a recycled row opens the detail screen
            // for the plan it shows now.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, VisitPlanDetailActivity.class);
                    intent.putExtra("planId",plan.getPlanId());
                    startActivity(intent);
                }

            });
            return view;
        }

        public void notifyDataSetChanged(List<Plan> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public void addMoreData(List<Plan> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Caches the three TextViews of a row, so binding does not repeat findViewById.
         */
        class ViewHolder {
            private TextView vPlanName;
            private TextView vPlanStatus;
            private TextView vPlanDate;

            public ViewHolder(View view) {
                vPlanName = (TextView) view.findViewById(R.id.tv_plan_name);
                vPlanStatus = (TextView) view.findViewById(R.id.tv_plan_status);
                vPlanDate = (TextView) view.findViewById(R.id.tv_plan_date);
            }
        }
    }





}
