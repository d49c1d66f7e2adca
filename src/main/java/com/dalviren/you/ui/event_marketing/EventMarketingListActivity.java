/*
 * Lists promotion-cost registrations ten at a time and opens the detail screen for a tapped row.
 * getEventMarketingListRequest loads page 1 on start, on swipe refresh, on a failure-view tap and
 * when an AddEventMarketingSucceesEvent arrives; it creates the adapter on its first success and
 * replaces the adapter's list afterwards. getMoreEvnetMarketingListRequest runs when XListView
 * asks for more, derives the next page number from the adapter's row count and appends the rows.
 * Both requests use the returned row count to decide whether further loading stays enabled.
 */
package com.dalviren.you.ui.event_marketing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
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
import com.dalviren.you.event.AddEventMarketingSucceesEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.EventMarketing;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 促销费登记，促销费申请
 */
public class EventMarketingListActivity extends BaseActivity {


    private SwipeRefreshLayout vSwipeRefreshLayout;
    private StatusSwitchLayout vStatusSwitchLayout;
    private XListView vListView;
    /**
     * Rows per page. It is sent as pageNumber and is also the threshold: a page shorter than this
     * means there are no more pages.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * Null until the first successful page-1 load. Several branches use that null to tell a screen
     * that has never shown data from one that has.
     */
    private EventMarketingListAdapter mEventMarketingListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_marketing);
        initToolBar(R.string.event_marketing, 0, R.color.white);
        initView();
        setListener();
        // Called after initView and setListener because its callbacks use the swipe layout, list
        // and status layout set up there.
        getEventMarketingListRequest();
    }

    @Override
    protected void initView() {
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        // The swipe layout, with the list inside it, is the content that StatusSwitchLayout swaps
        // against its no-data, request and failure views.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        vListView = (XListView) findViewById(R.id.listView);
        // Pull-to-refresh on XListView is off because SwipeRefreshLayout handles refresh. Only
        // XListView's bottom load-more is used, and it triggers onLoadMore.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_client_list);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_event_marketing);

    }

    @Override
    protected void setListener() {

        // Opens the apply list. This list is reloaded by onAddEventMarketingSuccess, not on return
        // from that screen.
        findViewById(R.id.layout_add_evnet_marketing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EventMarketingApplyListActivity.class);
                startActivity(intent);
            }
        });

        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getEventMarketingListRequest();
            }
        });

        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getEventMarketingListRequest();
            }
        });

        vListView.setXListViewListener(new XListView.IXListViewListener() {
            // Left empty because pull refresh is disabled in initView.
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The only caller of the load-more request. XListView load-more is enabled only in
                // the success branches after a full page arrives.
                getMoreEvnetMarketingListRequest();
            }
        });


    }


    private void getEventMarketingListRequest() {

        String url = HttpHelper.HTTP_URL + "/inter/activeApply/listActiveRegist";
        ArrayMap<String, String> map = new ArrayMap<>();
        // Pages start at 1. This request always fetches the first page, so any refresh discards
        // rows loaded by earlier load-more calls. costType is sent unchanged by both requests.
        map.put("pageOffset", "1");
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);
        map.put("costType", "10");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("res:" + response);
                // The swipe spinner is stopped as soon as a reply arrives, before parsing; the
                // error listener stops it too, so neither outcome leaves it spinning.
                vSwipeRefreshLayout.setRefreshing(false);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {

                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<EventMarketing> list = JsonUtil.parseEventMarketingList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<EventMarketing> list = (List<EventMarketing>) t.getResponseObject();
                            // The first success creates and attaches the adapter; later successes
                            // swap in the new list, replacing rows loaded by earlier load-more
                            // calls.
                            if (mEventMarketingListAdapter == null) {
                                mEventMarketingListAdapter = new EventMarketingListAdapter(list);
                                vListView.setAdapter(mEventMarketingListAdapter);
                            } else {
                                mEventMarketingListAdapter.notifySetDataListChanged(list);
                            }
                            //判断是否可以加载更多
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                // Example: 7 rows means the last page was reached, so load-more is
                                // turned off. Exactly 10 keeps it on; the next request may then
                                // come back empty, which turns it off.
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                            // Zero rows on page 1 shows the no-data view with the image and text
                            // set in initView.
                            if (list.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            handlerException(t);
                            // An error code keeps whatever rows are on screen. The failure view,
                            // where a tap retries, is shown only when nothing has ever loaded.
                            if (mEventMarketingListAdapter == null) {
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
                // Network errors follow the same rule: once an adapter exists, only the message is
                // shown and the old rows stay.
                if (mEventMarketingListAdapter == null) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // The same cookie header and TAG are used as in the load-more request.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    private void getMoreEvnetMarketingListRequest() {

        String url = HttpHelper.HTTP_URL + "/inter/activeApply/listActiveRegist";
        ArrayMap<String, String> map = new ArrayMap<>();
        // Computes the next 1-based page from the rows held. Example: 20 rows gives 20/10 + 1 = 3.
        // This holds because load-more stays enabled only after full pages. It also needs the
        // adapter, which the first successful page-1 load creates before load-more is turned on.
        int offset = mEventMarketingListAdapter.getCount() / DEFAULT_PAGE_SIZE + 1;
        map.put("pageOffset", "" + offset);
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);
        map.put("costType", "10");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<EventMarketing> list = JsonUtil.parseEventMarketingList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // Clears XListView's loading footer on any parsed reply, success or not;
                        // the error listener does the same.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<EventMarketing> list = (List<EventMarketing>) t.getResponseObject();
                            if (mEventMarketingListAdapter != null) {
                                // Appends in place to the adapter's current list.
                                mEventMarketingListAdapter.addMoreData(list);
                            }
                            //判断是否可以加载更多
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                // Applies the same page-length rule as page 1: a short page turns
                                // load-more off.
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                        } else {
                            // A failed load-more leaves the rows and the load-more setting
                            // unchanged.
                            handlerException(t);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
     * POSTING delivers on the thread that posted the event. The handler reloads page 1 so the list
     * reflects the added registration.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAddEventMarketingSuccess(AddEventMarketingSucceesEvent event) {
        getEventMarketingListRequest();
    }


    /**
     * Backed by the list from the latest page-1 response plus any appended pages; getView reads
     * rows from that list by position.
     */
    private class EventMarketingListAdapter extends BaseAdapter {

        private List<EventMarketing> list;

        private EventMarketingListAdapter(List<EventMarketing> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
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
            final EventMarketing evnetMarketing = list.get(position);
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_marketing, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.vStoreName.setText(evnetMarketing.getDealerName());
            holder.vRegistTitle.setText(evnetMarketing.getRegistTitle());
            holder.vRegistTime.setText(evnetMarketing.getCreateTime());
            // Money is split into three styles: the "￥" sign, the whole part up to ".", and the
            // rest from "." on. Example: "￥12.50" gives [0,1), [1,3), [3,6). A value with no "."
            // gets the whole-part style up to its end.
            String moneyText = "￥" + evnetMarketing.getRegistMoney();
            int dotIndex = moneyText.indexOf(".");
            if (dotIndex < 0) {
                dotIndex = moneyText.length();
            }
            SpannableString styledText = new SpannableString(moneyText);
            styledText.setSpan(new TextAppearanceSpan(mContext, R.style.black_money_text_style1), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new TextAppearanceSpan(mContext, R.style.black_money_text_style2), 1, dotIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // This guard skips the fraction span when the text has no ".", where that span would
            // cover an empty range.
            if (dotIndex < moneyText.length()) {
                styledText.setSpan(new TextAppearanceSpan(mContext, R.style.black_money_text_style1), dotIndex, moneyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.vRegistMoney.setText(styledText, TextView.BufferType.SPANNABLE);

            // The listener is reset on each bind because the row may be recycled. It captures this
            // row's record, so the tapped row's registId is the one passed to the detail screen.
            holder.vItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, EventMarketingDetailActivity.class);
                    intent.putExtra("registId", evnetMarketing.getRegistId());
                    startActivity(intent);
                }
            });

            return convertView;
        }

        private void notifySetDataListChanged(List<EventMarketing> list) {
            // Replaces the reference rather than copying, so a later addMoreData appends to the
            // list the parser returned.
            this.list = list;
            notifyDataSetChanged();
        }

        private void addMoreData(List<EventMarketing> list) {
            // Appends to the current list in place, so that list must be non-null and modifiable.
            this.list.addAll(list);
            notifyDataSetChanged();
        }


        /**
         * Caches a row's child views; it is created once per inflated row and kept in that row's
         * tag.
         */
        class ViewHolder {

            private View vItemView;
            private TextView vStoreName;
            private TextView vRegistTitle;
            private TextView vRegistTime;
            private TextView vRegistMoney;

            public ViewHolder(View view) {
                vItemView = view.findViewById(R.id.layout_item);
                vStoreName = (TextView) view.findViewById(R.id.tv_store_name);
                vRegistTitle = (TextView) view.findViewById(R.id.tv_title);
                vRegistTime = (TextView) view.findViewById(R.id.tv_time);
                vRegistMoney = (TextView) view.findViewById(R.id.tv_money);

            }
        }

    }


}
