/*
 * Shows a paged list of comment messages fetched from the server and opens a comment's details
 * when a row is tapped. getMessageListRequest loads page 1 on start, on swipe-to-refresh and on
 * retry, and replaces the adapter's data. getMoreMessageListRequest is driven by the list's auto
 * load-more and appends the next page. Both share the same parse-then-result flow through
 * ParseDataHandler and switch load-more on or off by comparing the page size with
 * DEFAULT_PAGE_SIZE. Rows are marked read in place when a MessageReadEvent names their id.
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

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.MessageReadEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.Message;
import com.dalviren.you.ui.comment.CommentDetailsActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description: 评论消息页面
 */
public class CommentMessageActivity extends BaseActivity {

    private static final String TOP_FLAG = "1";
    private static final String UN_READ = "1";
    /**
     * Read-state value stored in Message.isRead; any other value, including null, shows the unread
     * dot.
     */
    private static final String IS_READ = "2";


    /**
     * Number of items requested per page; also used to compute the next page number and to decide
     * whether more pages exist.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    private StatusSwitchLayout vStatusSwitchLayout;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private XListView vListView;

    /**
     * Created lazily by the first successful page-1 response; stays null until then, which the
     * error paths use to decide whether to show the failure layout.
     */
    private NoticeListAdapter mNoticeListAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        initToolBar(R.string.comment_message, 0, R.color.white);
        initView();
        setListener();
        getMessageListRequest();
    }

    @Override
    protected void initView() {
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vListView = (XListView) findViewById(R.id.listView);

        // Lets the status layout swap the swipe container with its loading, no-data and failure
        // views.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);

        // Pull-to-refresh is handled by the SwipeRefreshLayout, so the list's own pull refresh is
        // turned off and only its bottom load-more is used.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);

        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_message_list);
    }


    @Override
    protected void setListener() {
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMessageListRequest();
            }
        });

        // Only onLoadMore matters; onRefresh is empty because list pull refresh is disabled in
        // initView.
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                getMoreMessageListRequest();
            }
        });
        // Tapping the failure view shows the loading state and retries the first page.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getMessageListRequest();
            }
        });
    }

    /**
     * POSTING runs this on the thread that posted the event; NoticeDetailActivity posts it from
     * its result callback after a detail loads.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageRead(MessageReadEvent event) {
        if (mNoticeListAdapter != null) {
            mNoticeListAdapter.notifyDataSetChanged(event.id);
        }
    }

    /**
     * Requests page 1 and replaces whatever the adapter holds, so refresh and retry both reset the
     * list to the first page.
     */
    public void getMessageListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/message/listVistContentMsg";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("pageOffset", "1");
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        // Stops the swipe spinner as soon as any reply arrives, before parsing.
                        vSwipeRefreshLayout.setRefreshing(false);
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                // Message items are parsed only when the server code is success;
                                // otherwise the response object is left unset and onResult takes
                                // the error branch.
                                BaseResponseData baseResponseData = JsonUtil.toObject(data, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                                    List<Message> list = JsonUtil.parseMessageList(data);
                                    baseResponseData.setResponseObject(list);
                                }
                                return baseResponseData;
                            }

                            @Override
                            public void onResult(BaseResponseData baseResponse) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponse.getCode())) {
                                    List<Message> list = (List<Message>) baseResponse.getResponseObject();
                                    // The first successful load creates and attaches the adapter;
                                    // later loads swap in the new list.
                                    if (mNoticeListAdapter == null) {
                                        mNoticeListAdapter = new NoticeListAdapter(list);
                                        vListView.setAdapter(mNoticeListAdapter);
                                    } else {
                                        mNoticeListAdapter.notifyDataSetChanged(list);
                                    }

                                    // A short page means the server has no more; e.g. 7 items
                                    // disables load-more, exactly 10 keeps it enabled.
                                    if (list.size() < DEFAULT_PAGE_SIZE) {
                                        vListView.setPullLoadEnable(false, 0);
                                    } else {
                                        vListView.setPullLoadEnable(true, 0);
                                    }
                                    // An empty first page shows the no-data image set in initView.
                                    if (list.size() > 0) {
                                        vStatusSwitchLayout.showContentLayout();
                                    } else {
                                        vStatusSwitchLayout.showNoDataLayout();
                                    }
                                } else {
                                    handlerException(baseResponse);
                                    // A server error only replaces the screen with the failure
                                    // view when nothing has been loaded yet; an existing list
                                    // stays visible.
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
                // A network error keeps existing rows on screen and only shows the failure view
                // when there is nothing to show.
                if (mNoticeListAdapter == null || mNoticeListAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // Every request carries the cookie-based header and is tagged with TAG.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }


    /**
     * Assumes mNoticeListAdapter already exists, since getCount is called on it; it is created by
     * getMessageListRequest's first successful response.
     */
    public void getMoreMessageListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/message/listVistContentMsg";
        ArrayMap<String, String> map = new ArrayMap<>();
        // Next page is derived from the loaded count; e.g. 20 items gives 20 / 10 + 1 = page 3.
        map.put("pageOffset", "" + (mNoticeListAdapter.getCount() / DEFAULT_PAGE_SIZE + 1));
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData baseResponseData = JsonUtil.toObject(data, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                                    List<Message> list = JsonUtil.parseMessageList(data);
                                    baseResponseData.setResponseObject(list);
                                }
                                return baseResponseData;
                            }

                            @Override
                            public void onResult(BaseResponseData baseResponse) {
                                // Ends the load-more footer state whether the reply succeeded or
                                // not.
                                vListView.stopLoadMore();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponse.getCode())) {
                                    List<Message> list = (List<Message>) baseResponse.getResponseObject();
                                    if (mNoticeListAdapter != null) {
                                        // Appends into the adapter's current list rather than
                                        // replacing it.
                                        mNoticeListAdapter.addMoreData(list);
                                    }
                                    // Same end-of-data rule as the first page: fewer than 10 items
                                    // turns load-more off.
                                    if (list.size() < DEFAULT_PAGE_SIZE) {
                                        vListView.setPullLoadEnable(false, 0);
                                    } else {
                                        vListView.setPullLoadEnable(true, 0);
                                    }
                                } else {
                                    handlerException(baseResponse);
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load-more leaves the list unchanged and only resets the footer.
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
     * Holds the message list and binds each row; the list reference is swapped on refresh,
     * appended to on load-more and mutated when a message is read.
     */
    private class NoticeListAdapter extends BaseAdapter {

        private List<Message> list;

        private NoticeListAdapter(List<Message> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // Reports zero before any data is set so the list can be laid out safely.
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are bound straight from list in getView, so items are not looked up by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Message message = list.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_system_message, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The dot is hidden only for IS_READ; e.g. isRead "1" or null leaves it visible.
            holder.vPointIsRead.setVisibility(TextUtils.equals(IS_READ, message.getIsRead()) ? View.INVISIBLE : View.VISIBLE);
            holder.vNoticeTitle.setText(message.getTitle());
            holder.vSendTime.setText(Utils.formatDateTime(mContext, message.getSendTime()));
            holder.vMessageContent.setText(message.getContent());
            // The listener is reset on each bind so a recycled row opens the message it currently
            // shows.
            holder.vContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the comment details screen with the message id as visit_id and its
                    // title.
                    Intent intent = new Intent(mContext, CommentDetailsActivity.class);
                    intent.putExtra("visit_id", message.getId());
                    intent.putExtra("title", message.getTitle());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Replaces the whole list, used by page-1 loads.
         */
        public void notifyDataSetChanged(List<Message> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Marks every message with a matching id as read, then redraws; does nothing to the data
         * when list is null.
         */
        public void notifyDataSetChanged(String messageId) {
            if (list != null) {
                for (Message msg : list) {
                    if(TextUtils.equals(msg.getId(), messageId)){
                        msg.setIsRead(IS_READ);
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Adds to the existing list in place, so list must already be non-null.
         */
        private void addMoreData(List<Message> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }


        /**
         * Caches the row's child views so findViewById runs only when a row is first inflated.
         */
        class ViewHolder {
            private View vContent;
            private View vPointIsRead;
            private TextView vNoticeTitle;
            private TextView vSendTime;
            private TextView vMessageContent;

            public ViewHolder(View view) {
                vContent = view.findViewById(R.id.layout_content);
                vPointIsRead = view.findViewById(R.id.point_is_read);
                vNoticeTitle = (TextView) view.findViewById(R.id.notice_title);
                vSendTime = (TextView) view.findViewById(R.id.tv_send_time);
                vMessageContent = (TextView) view.findViewById(R.id.tv_message_content);
            }
        }

    }


}
