/*
 * Shows a paged list of notices, fetched ten at a time by POST from the message-list endpoint with
 * messageType 1. onCreate builds the views, wires the listeners and then requests page 1.
 * Swipe-to-refresh and a tap on the failure view both re-request page 1, while the list's
 * load-more asks for the next page, worked out from the adapter's current row count. Each response
 * goes to a ParseDataHandler: executeParseData turns the JSON into a BaseResponseData carrying a
 * Message list, and onResult updates the adapter, the load-more switch and the status layout. The
 * adapter is created by the first successful load, then replaced or extended, and a
 * MessageReadEvent flips a row's read flag in place.
 */
package com.dalviren.you.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.MessageReadEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.Message;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoticeListActivity extends BaseActivity {




    private static final String UN_READ = "1";
    /**
     * Only this value hides the unread dot in getView; any other getIsRead() value, null included,
     * leaves the dot visible.
     */
    private static final String IS_READ = "2";
    /**
     * Compared with Message.getTopFlag(); a match shows the top-flag view, and any other value
     * removes it from the layout with GONE.
     */
    private static final String TOP_FLAG = "1";
    private StatusSwitchLayout vStatusSwitchLayout;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private XListView vListView;

    /**
     * Stays null until the first successful page-1 response. The null checks below use this to
     * tell whether anything has ever been shown.
     */
    private NoticeListAdapter mNoticeListAdapter;
    /**
     * Serves three roles: the pageNumber sent with each request, the threshold that decides
     * whether load-more stays on, and the divisor used to work out the next page offset.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;//默认每页请求数据默认

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        initToolBar(R.string.notice, 0, R.color.white);
        initView();
        setListener();
        getMessageListRequest();
    }


    @Override
    protected void initView() {
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vListView = (XListView) findViewById(R.id.listView);
        // The swipe container becomes the status layout's content view. showContentLayout is
        // called after a non-empty first page, and the other show*Layout calls switch away from
        // it.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        // The list's own pull-to-refresh is turned off, since refreshing comes from the
        // surrounding SwipeRefreshLayout; the list listener's onRefresh below is left empty to
        // match.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_message_list);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_notice_list);
    }

    @Override
    protected void setListener() {
        // A swipe reloads page 1, and a successful result replaces the adapter's whole list rather
        // than merging with it.
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMessageListRequest();
            }
        });
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // getMoreMessageListRequest reads the adapter's count, so it depends on a first
                // page having already created the adapter.
                getMoreMessageListRequest();
            }
        });
        //显示加载失败界面的重新连接
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request view is shown before retrying, so the failure view does not stay on
                // screen while the new request is in flight.
                vStatusSwitchLayout.showRequestLayout();
                getMessageListRequest();
            }
        });
    }

    /**
     * EventBus calls this on the thread that posts the event. Every loaded message whose id equals
     * event.id is marked read and the list is redrawn. Before the first successful load there is
     * no adapter, so the event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageRead(MessageReadEvent event){
        if(mNoticeListAdapter != null){
            mNoticeListAdapter.notifyDataSetChanged(event.id);
        }
    }


    /**
     * Always asks for page 1 (pageOffset 1). On success the result replaces whatever the adapter
     * holds, so the same method serves the first load, swipe refresh and retry from the failure
     * view.
     */
    public void getMessageListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/message/getMessageList.do";

        ArrayMap<String, String> map = new ArrayMap<>();
        //消息类型:1:通知，2:系统消息
        map.put("messageType", "1");
        map.put("pageOffset", 1 + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");

        StringRequest request = new StringRequest(StringRequest.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        // The spinner stops as soon as any response arrives, before parsing, so a
                        // server-side error code also ends the refresh.
                        vSwipeRefreshLayout.setRefreshing(false);
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String responseStr) {
                                // The Message list is parsed and attached only when the code is
                                // the success code; otherwise this method sets no responseObject,
                                // and onResult reads only the code.
                                BaseResponseData responseData = JsonUtil.toObject(responseStr, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    List<Message> list = JsonUtil.parseMessageList(responseStr);
                                    responseData.setResponseObject(list);
                                }
                                return responseData;
                            }

                            @Override
                            public void onResult(BaseResponseData responseData) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    List<Message> list = (List<Message>) responseData.getResponseObject();
                                    // The first success creates the adapter and attaches it to the
                                    // list. Later successes hand it the new list, which drops any
                                    // pages appended by load-more.
                                    if (mNoticeListAdapter == null) {
                                        mNoticeListAdapter = new NoticeListAdapter(list);
                                        vListView.setAdapter(mNoticeListAdapter);
                                    } else {
                                        mNoticeListAdapter.notifyDataSetChanged(list);
                                    }
                                    // A short page means there is nothing more to fetch. For
                                    // example, 7 items turns load-more off, while exactly 10 keeps
                                    // it on, so the next load-more may return an empty page, which
                                    // then turns it off.
                                    if (list.size() < DEFAULT_PAGE_SIZE) {
                                        vListView.setPullLoadEnable(false, 0);
                                    } else {
                                        vListView.setPullLoadEnable(true, 0);
                                    }
                                    // An empty first page shows the no-data view. This also
                                    // happens on refresh, even if rows were shown before.
                                    if (list.size() > 0) {
                                        vStatusSwitchLayout.showContentLayout();
                                    } else {
                                        vStatusSwitchLayout.showNoDataLayout();
                                    }
                                } else {
                                    // On an error code the failure view takes over only when
                                    // nothing was ever loaded; a failed refresh leaves the old
                                    // rows on screen.
                                    handlerException(responseData);
                                    if (mNoticeListAdapter == null) {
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
                // A network error shows the failure view when there is no adapter, or when the
                // adapter holds zero rows, so an empty list is replaced as well.
                if (mNoticeListAdapter == null || mNoticeListAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // Every request carries headers built from the application's cookie. Tagging with TAG
        // groups this activity's requests in the Volley queue, where they can be cancelled
        // together by tag.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }


    /**
     * Fetches the page after the rows already shown and appends it. This requires
     * mNoticeListAdapter to be non-null, because its count is read here without a check.
     */
    public void getMoreMessageListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/message/getMessageList.do";

        ArrayMap<String, String> map = new ArrayMap<>();
        //消息类型:1:通知，2:系统消息
        map.put("messageType", "1");
        // The next page is the count divided by the page size, plus one. For example, 10 rows
        // gives page 2 and 20 gives page 3; because of integer division, 15 rows also gives page
        // 2.
        map.put("pageOffset", +(mNoticeListAdapter.getCount() / DEFAULT_PAGE_SIZE + 1) + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");

        StringRequest request = new StringRequest(StringRequest.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String responseStr) {
                                BaseResponseData responseData = JsonUtil.toObject(responseStr, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    List<Message> list = JsonUtil.parseMessageList(responseStr);
                                    responseData.setResponseObject(list);
                                }
                                return responseData;
                            }

                            @Override
                            public void onResult(BaseResponseData responseData) {
                                // The load-more indicator is stopped first, so it ends on both
                                // success and error codes.
                                vListView.stopLoadMore();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    List<Message> list = (List<Message>) responseData.getResponseObject();
                                    if (mNoticeListAdapter != null) {
                                        // New rows are appended to the list the adapter already
                                        // holds; nothing is replaced.
                                        mNoticeListAdapter.addMoreData(list);
                                    }
                                    if (list.size() < DEFAULT_PAGE_SIZE) {
                                        vListView.setPullLoadEnable(false, 0);
                                    } else {
                                        vListView.setPullLoadEnable(true, 0);
                                    }
                                } else {
                                    // On an error code the existing rows stay and the load-more
                                    // switch keeps its previous state.
                                    handlerException(responseData);
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure only the indicator stops and the error is shown; the rows
                // and the load-more switch are left as they were.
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
     * Keeps a reference to the list it is given, not a copy, so appends and read-flag changes
     * alter the same list object that came from the response.
     */
    private class NoticeListAdapter extends BaseAdapter {
        private List<Message> list;

        private NoticeListAdapter(List<Message> list) {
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
            ViewHolder viewholder;
            final Message message = list.get(position);
            // The row layout is inflated once per new view, and its ViewHolder is stored in the
            // view's tag; a recycled view gets its holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice, parent, false);
                viewholder = new ViewHolder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            // INVISIBLE hides the dot but keeps its space, so the title does not shift when a row
            // turns read.
            viewholder.vPointIsRead.setVisibility(TextUtils.equals(IS_READ, message.getIsRead()) ? View.INVISIBLE : View.VISIBLE);
            viewholder.vTopFlag.setVisibility(TextUtils.equals(TOP_FLAG, message.getTopFlag()) ? View.VISIBLE : View.GONE);
            viewholder.vNoticeTitle.setText(message.getTitle());
            viewholder.vSendTime.setText(message.getSendTime());
            viewholder.vSender.setText(message.getSender());
            // A new listener is set on each bind and captures this position's message, so a
            // recycled row opens the message it currently shows. The detail screen receives the id
            // and the title as extras.
            viewholder.vContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, NoticeDetailActivity.class);
                    intent.putExtra("message_id", message.getId());
                    intent.putExtra("message_title", message.getTitle());
                    NoticeListActivity.this.startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Replaces the held list reference and redraws every row.
         */
        public void notifyDataSetChanged(List<Message> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Marks every entry with a matching id, not just the first one. TextUtils.equals treats
         * two nulls as equal, so a null messageId matches messages whose id is null. The list is
         * redrawn even when the list is null or nothing matched.
         */
        public void notifyDataSetChanged(String messageId) {
            if(list != null){
                for (Message msg:
                        list) {
                    if(TextUtils.equals(msg.getId(),messageId)){
                        msg.setIsRead(IS_READ);
                    }
                }
            }
            notifyDataSetChanged();
        }

        private void addMoreData(List<Message> list) {
            // Adds into the list object currently held, which is the one handed over by the last
            // page-1 success.
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Caches the item_notice child views, so findViewById runs only once per inflated row.
         */
        class ViewHolder {
            private View vContent;
            private View vPointIsRead;
            private View vTopFlag;
            private TextView vNoticeTitle;
            private TextView vSender;
            private TextView vSendTime;

            public ViewHolder(View view) {
                vContent = view.findViewById(R.id.layout_content);
                vPointIsRead = view.findViewById(R.id.point_is_read);
                vTopFlag = view.findViewById(R.id.top_flag);
                vNoticeTitle = (TextView) view.findViewById(R.id.notice_title);
                vSendTime = (TextView) view.findViewById(R.id.tv_send_time);
                vSender = (TextView) view.findViewById(R.id.tv_sender);
            }
        }
    }


}
