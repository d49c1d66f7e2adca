/*
 * Shows a paged list of road lines fetched by POST from the plan-road endpoint. Tapping a line
 * merges that line's visit clients into the clients passed in by the intent, saves them all, then
 * leaves the screen. getLineListRequest loads page 1 on start, on swipe refresh and on a tap of
 * the failure view, while getMoreLineListRequest loads the next page when the list auto-loads
 * more, working out the page from the adapter's count. Both hand the raw response to a
 * ParseDataHandler: its executeParseData parses the response, and its onResult updates the
 * adapter, the load-more switch and the status layout. visitClients is shared state, filled from
 * the intent in initView and extended in addVisitClientToDB.
 */
package com.dalviren.you.ui.visit;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.RoadLine;
import com.dalviren.you.model.VisitClient;
import com.dalviren.you.model.VisitClientDao;
import com.dalviren.you.util.DBUtil;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 拜访路线界面
 */

public class VisitRoadLineActivity extends BaseActivity {
    /**
     * Clients handed in under the "visitClients" extra. initView ensures it is never null, and
     * each tapped road line's clients are appended to it before everything is saved.
     */
    private List<VisitClient> visitClients;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private StatusSwitchLayout vStatusSwitchLayout;
    private XListView vListView;
    private SelectRoadLineAdapter selectRoadLineAdapter;
    /**
     * Sent as pageNumber on every request and also used to tell a full page from the last, short
     * one.
     */
    private final static int DEFAULT_PAGE_SIZE = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_road_line);
        initToolBar(R.string.road_line_select, 0, R.color.white);
        initView();
        setListener();
        getLineListRequest();
    }

    @Override
    protected void initView() {
        // The extra may be absent, so an empty list stands in to keep the contains/add calls in
        // addVisitClientToDB working.
        visitClients = getIntent().getParcelableArrayListExtra("visitClients");
        if (visitClients == null) {
            visitClients = new ArrayList<>();
        }

        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        // The status layout switches between this swipe layout as content and its own request,
        // no-data and failure views.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        vListView = (XListView) findViewById(R.id.listView);
        // Refresh comes from the SwipeRefreshLayout listener instead, so XListView's own onRefresh
        // callback below is left empty. Only automatic load-more is used from the list view.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_road_line_select);
    }

    @Override
    protected void setListener() {
        //StatusSwitchLayout 刷新
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the loading view first, then re-requests page 1. onResult later picks
                // content, no-data or failure.
                vStatusSwitchLayout.showRequestLayout();
                getLineListRequest();
            }
        });
        //SwipeRefreshLayout 刷新
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads page 1, and on success onResult replaces the adapter's whole list rather
                // than appending.
                getLineListRequest();
            }
        });

        //加载更多
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                getMoreLineListRequest();
            }
        });


    }

    /**
     * Merges the given road line's clients into visitClients, saves every merged client through
     * the VisitClientDao, then calls goBack from onResult. The empty string passed to the handler
     * is ignored by the callback below.
     */
    private void addVisitClientToDB(final List<VisitClient> list) {
        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, "");
        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
            @Override
            public BaseResponseData executeParseData(String result) {
                BaseResponseData responseData = new BaseResponseData();
                //将拜访路线中的数据去除重复项
                for (VisitClient vClient : list) {
                    // Duplicates are detected with contains, so they depend on VisitClient.equals.
                    // For example, intent clients A,B plus line clients B,C give A,B,C.
                    if (!visitClients.contains(vClient)) {
                        visitClients.add(vClient);
                    }
                }
                VisitClientDao visitClientDao =
                        DBUtil.getDaoSession(mContext).getVisitClientDao();
                // Every entry is saved, including the ones that came from the intent, not just the
                // newly added ones.
                for (VisitClient valueCleint : visitClients) {
                    visitClientDao.save(valueCleint);
                }
                return responseData;
            }

            @Override
            public void onResult(BaseResponseData result) {
                // The screen closes only after the save loop has returned.
                goBack();
            }
        });
        parseDataHandler.start();
    }

    private void getLineListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/planRoad/getPlanRoadTem";
        final ArrayMap<String, String> map = new ArrayMap<>();
        // Page offsets start at 1, so a refresh always asks for the first page of
        // DEFAULT_PAGE_SIZE lines.
        map.put("pageOffset", "1");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("response:" + response);
                // The refresh spinner stops as soon as any response arrives, before parsing.
                vSwipeRefreshLayout.setRefreshing(false);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData responseData = JsonUtil.toObject(response, BaseResponseData.class);
                        // The road line list is parsed and attached only for a success code.
                        // Otherwise responseObject is left unset, and onResult takes the
                        // handlerException branch without reading it.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            List<RoadLine> list = JsonUtil.parseRoadLineList(response);
                            responseData.setResponseObject(list);
                        }
                        return responseData;
                    }

                    @Override
                    public void onResult(BaseResponseData responseData) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            //noinspection unchecked
                            List<RoadLine> list = (List<RoadLine>) responseData.getResponseObject();
                            // The first successful load creates and attaches the adapter. Later
                            // loads swap its list in place, so scroll state and listeners stay
                            // attached.
                            if (selectRoadLineAdapter == null) {
                                selectRoadLineAdapter = new SelectRoadLineAdapter(list);
                                vListView.setAdapter(selectRoadLineAdapter);
                            } else {
                                selectRoadLineAdapter.notifySetDataListChanged(list);
                            }

                            // A page shorter than the page size is treated as the last one. For
                            // example, 7 lines turn load-more off, while exactly 10 keep it on, so
                            // the next load may come back empty.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }

                            // An empty first page shows the no-data view, whose button text was
                            // set in initView.
                            if (list.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            handlerException(responseData);
                            // The failure view replaces content only if no list was ever shown.
                            // Otherwise the previous lines stay visible after the error message.
                            if (selectRoadLineAdapter == null) {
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
                // On a network error the failure view also appears when the adapter exists but
                // holds no rows.
                if (selectRoadLineAdapter == null || selectRoadLineAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // Headers are built from the session cookie, and the page map becomes the POST parameters.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    private void getMoreLineListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/planRoad/getPlanRoadTem";
        final ArrayMap<String, String> map = new ArrayMap<>();
        // Asks for the page after the rows already held. For example, 10 rows give 10/10+1 = 2,
        // and 20 rows give 3. Integer division assumes every earlier page was full.
        map.put("pageOffset", (selectRoadLineAdapter.getCount() / DEFAULT_PAGE_SIZE + 1) + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String response) {
                        BaseResponseData responseData = JsonUtil.toObject(response, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            List<RoadLine> list = JsonUtil.parseRoadLineList(response);
                            responseData.setResponseObject(list);
                        }
                        return responseData;
                    }

                    @Override
                    public void onResult(BaseResponseData responseData) {
                        // The load-more indicator is stopped for both success and failure before
                        // the result is handled.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            //noinspection unchecked
                            List<RoadLine> list = (List<RoadLine>) responseData.getResponseObject();
                            if (selectRoadLineAdapter != null) {
                                // New lines are appended, unlike the first-page path, which
                                // replaces the list.
                                selectRoadLineAdapter.addMoreData(list);
                            }

                            // The same short-page rule as the first page decides whether more can
                            // be loaded.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                        } else {
                            handlerException(responseData);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load-more leaves the existing rows and load-more setting unchanged, and
                // only reports the error.
                vListView.stopLoadMore();
                showNetErrorInfo();
            }
        });

        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Lists road lines by name and remark. A tap on a row hands that line's visit clients to
     * addVisitClientToDB.
     */
    private class SelectRoadLineAdapter extends BaseAdapter {
        private List<RoadLine> list;

        private SelectRoadLineAdapter(List<RoadLine> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // Reports 0 while no list has been set.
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
            // Final so the click listener below captures this row's line rather than a later one.
            final RoadLine roadLine = list.get(position);
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder from the view tag, and only new rows inflate
            // and find their views.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xl_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vPlanRoadLineName.setText(roadLine.getPlanRoadLineName());
            holder.vPlanRemark.setText(roadLine.getPlanRemark());
            // The listener is reset on every bind, so a recycled row always acts on the line it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<VisitClient> list = roadLine.getList();
                    addVisitClientToDB(list);
                }
            });
            return convertView;
        }

        /**
         * Replaces the list reference wholesale. Later addMoreData calls append to this new list.
         */
        private void notifySetDataListChanged(List<RoadLine> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        private void addMoreData(List<RoadLine> list) {
            // Appends into the list object from the last replace or construction, which is the
            // parsed response list itself.
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Caches the name and remark text views so getView skips findViewById on recycled rows.
         */
        class ViewHolder {
            private TextView vPlanRoadLineName;
            private TextView vPlanRemark;

            public ViewHolder(View view) {
                vPlanRoadLineName = (TextView) view.findViewById(R.id.tv_xl_name);
                vPlanRemark = (TextView) view.findViewById(R.id.tv_xl_reamrk);
            }
        }

    }
}
