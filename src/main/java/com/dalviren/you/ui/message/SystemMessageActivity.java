/*
 * Shows a paged list of system messages, fetched by POST from the message-list endpoint with
 * messageType 2, ten per request. Startup requests page 1. A swipe refresh or a tap on the failure
 * view requests page 1 again, and load-more requests the page after the rows held by the adapter.
 * Responses pass through a ParseDataHandler: executeParseData builds a BaseResponseData holding a
 * Message list, and onResult then decides the adapter contents, whether load-more stays on, and
 * which status view appears. A MessageReadEvent marks matching rows read in the adapter that the
 * first successful load creates.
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

public class SystemMessageActivity extends BaseActivity {


    private static final String UN_READ = "1";
    /**
     * getView compares only against this value: a match hides the unread dot, and anything else,
     * including null, keeps it visible.
     */
    private static final String IS_READ = "2";
    private static final String TOP_FLAG = "1";
    private StatusSwitchLayout vStatusSwitchLayout;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private XListView vListView;

    /**
     * Null until a page-1 response succeeds. Later code treats null as "nothing loaded yet".
     */
    private NoticeListAdapter mNoticeListAdapter;
    /**
     * Used as the pageNumber parameter, as the size below which load-more is switched off, and as
     * the divisor when computing the next page offset.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;//默认每页请求数据默认

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        initToolBar(R.string.system_message, 0, R.color.white);
        initView();
        setListener();
        getMessageListRequest();
    }


    @Override
    protected void initView() {
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vListView = (XListView) findViewById(R.id.listView);
        // The swipe container is registered as the status layout's content view, and
        // showContentLayout is called for a non-empty first page. No custom no-data text is set
        // here, only the image.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        // The list's own pull-to-refresh is disabled, since the SwipeRefreshLayout triggers
        // refresh; the empty onRefresh in the list listener matches that.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_message_list);
    }

    @Override
    protected void setListener() {
        // Swiping reloads page 1, and on success the adapter's list is swapped out entirely.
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
                // Load-more reads mNoticeListAdapter's count, so it relies on an earlier first
                // page having built the adapter.
                getMoreMessageListRequest();
            }
        });
        //显示加载失败界面的重新连接
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request view is shown first, so the failure view is not left on screen
                // during the retry.
                vStatusSwitchLayout.showRequestLayout();
                getMessageListRequest();
            }
        });
    }

    /**
     * Runs on the posting thread. Each held message with the event's id gets the read value and
     * the list redraws; without an adapter the event has no effect.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageRead(MessageReadEvent event) {
        if (mNoticeListAdapter != null) {
            mNoticeListAdapter.notifyDataSetChanged(event.id);
        }
    }


    /**
     * Requests offset 1 every time. A success overwrites the adapter's rows, so the initial load,
     * refresh and retry all share this path.
     */
    public void getMessageListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/message/getMessageList.do";

        ArrayMap<String, String> map = new ArrayMap<>();
        //消息类型:1:通知，2:系统消息
        map.put("messageType", "2");
        map.put("pageOffset", 1 + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");

        StringRequest request = new StringRequest(StringRequest.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        // The refresh spinner stops on any response, before the code is checked.
                        vSwipeRefreshLayout.setRefreshing(false);
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String responseStr) {
                                // The message list is attached only on the success code; an error
                                // response carries just its code to onResult.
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
                                    // The first success builds and attaches the adapter. Later
                                    // successes pass the fresh list in, which discards earlier
                                    // load-more pages.
                                    if (mNoticeListAdapter == null) {
                                        mNoticeListAdapter = new NoticeListAdapter(list);
                                        vListView.setAdapter(mNoticeListAdapter);
                                    } else {
                                        mNoticeListAdapter.notifyDataSetChanged(list);
                                    }
                                    // Load-more stays on only for a full page: for example, 4
                                    // items turns it off, while 10 leaves it on, so one more
                                    // request may come back empty and switch it off.
                                    if (list.size() < DEFAULT_PAGE_SIZE) {
                                        vListView.setPullLoadEnable(false, 0);
                                    } else {
                                        vListView.setPullLoadEnable(true, 0);
                                    }
                                    // Zero rows shows the no-data view, including after a refresh
                                    // that previously had rows.
                                    if (list.size() > 0) {
                                        vStatusSwitchLayout.showContentLayout();
                                    } else {
                                        vStatusSwitchLayout.showNoDataLayout();
                                    }
                                } else {
                                    // The failure view replaces the screen only if no adapter
                                    // exists yet; otherwise the old rows remain after
                                    // handlerException.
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
                // On a network error the failure view appears when the adapter is absent or holds
                // zero rows.
                if (mNoticeListAdapter == null || mNoticeListAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // The headers carry the application's cookie, and the TAG tag lets this activity's queued
        // requests be cancelled together in Volley.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }


    /**
     * Requests the next page and appends it. mNoticeListAdapter must already be non-null, because
     * its count is read here without a null check.
     */
    public void getMoreMessageListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/message/getMessageList.do";

        ArrayMap<String, String> map = new ArrayMap<>();
        //消息类型:1:通知，2:系统消息
        map.put("messageType", "2");
        // Next offset = count / 10 + 1, using integer division. For example, 10 rows gives page 2,
        // and 19 rows also gives page 2.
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
                                // The load-more indicator is stopped before the code is checked,
                                // so both outcomes stop it.
                                vListView.stopLoadMore();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    List<Message> list = (List<Message>) responseData.getResponseObject();
                                    // The new page is appended to the rows already held.
                                    if (mNoticeListAdapter != null) {
                                        mNoticeListAdapter.addMoreData(list);
                                    }
                                    if (list.size() < DEFAULT_PAGE_SIZE) {
                                        vListView.setPullLoadEnable(false, 0);
                                    } else {
                                        vListView.setPullLoadEnable(true, 0);
                                    }
                                } else {
                                    // On an error code the rows and the load-more switch are left
                                    // untouched.
                                    handlerException(responseData);
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure stops the indicator and shows the error; the list stays as it
                // was.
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
     * Holds the caller's list by reference, so addMoreData and read marking change that same
     * response list.
     */
    private class NoticeListAdapter extends BaseAdapter {
        private List<Message> list;

        private NoticeListAdapter(List<Message> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // No list means zero rows.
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
            // Inflates item_system_message only for a new view and keeps its ViewHolder in the
            // tag; recycled views reuse the stored holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_system_message, parent, false);
                viewholder = new ViewHolder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            // Hidden with INVISIBLE rather than GONE, so the row layout keeps the dot's space
            // after the message is read.
            viewholder.vPointIsRead.setVisibility(TextUtils.equals(IS_READ, message.getIsRead()) ? View.INVISIBLE : View.VISIBLE);
            viewholder.vNoticeTitle.setText(message.getTitle());
            // The raw send time is passed through Utils.formatDateTime before display; the message
            // body goes in the content text view.
            viewholder.vSendTime.setText(Utils.formatDateTime(mContext, message.getSendTime()));
            viewholder.vMessageContent.setText(message.getContent());
            // The listener is rebuilt on every bind around this position's message, so recycled
            // rows open the right detail. The id and title go to NoticeDetailActivity as extras.
            viewholder.vContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, NoticeDetailActivity.class);
                    intent.putExtra("message_id", message.getId());
                    intent.putExtra("message_title", message.getTitle());
                    SystemMessageActivity.this.startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Swaps in the new list reference and redraws.
         */
        public void notifyDataSetChanged(List<Message> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Every row with an equal id is set to read. TextUtils.equals also matches when both ids
         * are null, and the redraw happens even when nothing matched.
         */
        public void notifyDataSetChanged(String messageId) {
            if (list != null) {
                for (Message msg :
                        list) {
                    if (TextUtils.equals(msg.getId(), messageId)) {
                        msg.setIsRead(IS_READ);
                    }
                }
            }
            notifyDataSetChanged();
        }

        private void addMoreData(List<Message> list) {
            // Appends into the currently held list object, which came from the most recent
            // successful page-1 response.
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Caches the row's child views, so lookups happen once per inflated view instead of on
         * every bind.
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
