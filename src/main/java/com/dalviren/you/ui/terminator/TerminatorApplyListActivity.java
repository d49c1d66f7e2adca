/*
 * Shows a paged list of store door-header applications fetched from the server by POST, with
 * swipe-to-refresh, load-more, a retry tap on the failure layout and a refresh triggered by an
 * event-bus message. The first-page request always asks for page 1 and replaces the adapter's
 * rows. The load-more request works out the next page from the adapter's current row count and
 * appends the rows it gets. Both requests hand the raw response to ParseDataHandler:
 * executeParseData turns the JSON into a BaseResponseData, and onResult applies it to the list and
 * status layouts. Tapping a row opens the detail screen with that row's id.
 */
package com.dalviren.you.ui.terminator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.RefreshDataEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.DoorHeadApplyStore;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TerminatorApplyListActivity extends BaseActivity {
    /**
     * Rows asked for per page; a page that comes back shorter than this is taken as the last one
     * and turns load-more off.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Null until the first successful first-page response creates it, then reused. The refresh and
     * error paths check it for null or zero rows to choose between a full-screen status layout and
     * keeping the rows on screen.
     */
    private StoreListAdapter mStoreListAdapter;

    private StatusSwitchLayout vStatusSwitchLayout;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private XListView vListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up in initView before setListener attaches listeners to them, and the
        // first request is sent last so its callbacks find every view ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_door_header_apply_list);
        initToolBar(R.string.teminator_door_header, 0, R.color.white);
        initView();
        setListener();

        getDoorHeadApplyListRequest();
    }

    @Override
    protected void initView() {
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);
        // The swipe layout is registered as the content that the status layout shows on
        // showContentLayout, next to its request, no-data and failure layouts.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_client_list);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_data_terminator_door_header);
    }

    @Override
    protected void setListener() {
        // XListView's own pull-refresh callback does nothing, because refreshing is handled by the
        // SwipeRefreshLayout; XListView only drives load-more here.
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getMoreDoorHeadApplyListRequest();
            }
        });

        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {//刷新
                getDoorHeadApplyListRequest();
            }
        });

        // The request layout is shown before page 1 is sent again, so the failure screen is
        // replaced while the retry is in flight.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getDoorHeadApplyListRequest();
            }
        });


        findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchTerminatorDoorHeaderActivity.class);
                startActivity(intent);
            }
        });

        // The select screen gets the literal "DOOR_HEAD_TYPE" under the key "type".
        findViewById(R.id.layout_select_terminator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelectTerminatorActivity.class);
                intent.putExtra("type", "DOOR_HEAD_TYPE");
                startActivity(intent);
            }
        });
    }

    /**
     * Only RefreshDataEvents whose refreshType is "door_header_refresh_data_type" reload the list.
     * With no rows the full-screen request layout is shown; with rows the swipe spinner is shown
     * so the list stays visible. POSTING runs this on the thread that posted the event, so these
     * view calls need the event to be posted from the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onRefreshData(RefreshDataEvent event) {
        if (TextUtils.equals("door_header_refresh_data_type", event.refreshType)) {
            if (mStoreListAdapter == null || mStoreListAdapter.getCount() == 0) {
                vStatusSwitchLayout.showRequestLayout();
            } else {
                vSwipeRefreshLayout.setRefreshing(true);
            }
            getDoorHeadApplyListRequest();
        }
    }

    /**
     * Loads page 1 (pageOffset counts from 1) with an empty storeName filter, and the result
     * replaces the adapter's rows. The first load, swipe refresh, failure retry and refresh event
     * all call this.
     */
    private void getDoorHeadApplyListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/storeDoorHead/getStoreDoorHeadApplyList";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("pageOffset", "1");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        map.put("storeName", "");

        final StringRequest request = new StringRequest(StringRequest.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("res:" + response);
                        // The spinner stops as soon as any response arrives, before parsing, so it
                        // also stops when the server reports an error code.
                        vSwipeRefreshLayout.setRefreshing(false);
                        // The response string and the activity's mHandler go to ParseDataHandler.
                        // start() below runs the two callbacks set here: executeParseData builds
                        // the result and onResult receives it.
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                // Rows are parsed only for a success code; for any other code the
                                // response object is left as toObject produced it, and onResult
                                // takes its error branch.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    List<DoorHeadApplyStore> list = JsonUtil.parseDoorHeadApplyList(data);
                                    result.setResponseObject(list);
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    List<DoorHeadApplyStore> list = (List<DoorHeadApplyStore>) t.getResponseObject();
                                    // The first success creates the adapter and attaches it. Later
                                    // successes swap its list through the overloaded
                                    // notifyDataSetChanged(List).
                                    if (mStoreListAdapter == null) {
                                        mStoreListAdapter = new StoreListAdapter(list);
                                        vListView.setAdapter(mStoreListAdapter);
                                    } else {
                                        mStoreListAdapter.notifyDataSetChanged(list);
                                    }

                                    // For example, 10 rows returned keeps load-more on, while 7
                                    // rows turns it off because a short page means the server has
                                    // no more.
                                    if (list.size() < DEFAULT_PAGE_SIZE) {
                                        vListView.setPullLoadEnable(false, 0);
                                    } else {
                                        vListView.setPullLoadEnable(true, 0);
                                    }

                                    // An empty success shows the no-data layout whose image and
                                    // button text were set in initView.
                                    if (list.size() > 0) {
                                        vStatusSwitchLayout.showContentLayout();
                                    } else {
                                        vStatusSwitchLayout.showNoDataLayout();
                                    }
                                } else {
                                    handlerException(t);
                                    // The failure layout is shown only when there are no rows;
                                    // on later refresh failures the previous rows stay visible and
                                    // only the error from handlerException is shown.
                                    if (mStoreListAdapter == null || mStoreListAdapter.getCount() == 0) {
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
                // On a network failure the spinner stops and an error message is shown. The
                // full-screen failure layout, which carries the retry tap, replaces the list only
                // when there are no rows.
                vSwipeRefreshLayout.setRefreshing(false);
                showNetErrorInfo();
                if (mStoreListAdapter == null || mStoreListAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });

        // 重新设置header
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        // 重新设置参数
        request.setParams(Utils.getParams(map));
        // Volley's request tag lets every queued request from this screen be matched and cancelled
        // by TAG.
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Appends the next page. The page number comes from the rows already held: 20 rows gives 20 /
     * 10 + 1 = page 3. The result is passed to addMoreData.
     */
    private void getMoreDoorHeadApplyListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/storeDoorHead/getStoreDoorHeadApplyList";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("pageOffset", (mStoreListAdapter.getCount() / DEFAULT_PAGE_SIZE + 1) + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        map.put("storeName", "");

        final StringRequest request = new StringRequest(StringRequest.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    List<DoorHeadApplyStore> list = JsonUtil.parseDoorHeadApplyList(data);
                                    result.setResponseObject(list);
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                // The load-more footer is reset first, so it stops on both success
                                // and server-error results.
                                vListView.stopLoadMore();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    List<DoorHeadApplyStore> list = (List<DoorHeadApplyStore>) t.getResponseObject();
                                    // New rows are appended in place to the adapter's existing
                                    // list.
                                    if (mStoreListAdapter != null)
                                        mStoreListAdapter.addMoreData(list);

                                    // Uses the same short-page rule as the first-page request to
                                    // decide whether load-more stays on.
                                    if (list.size() < DEFAULT_PAGE_SIZE) {
                                        vListView.setPullLoadEnable(false, 0);
                                    } else {
                                        vListView.setPullLoadEnable(true, 0);
                                    }
                                } else {
                                    // A server error while loading more leaves the shown rows and
                                    // the status layout as they are.
                                    handlerException(t);
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure while loading more only resets the footer and shows a message;
                // the rows already loaded stay.
                vListView.stopLoadMore();
                showNetErrorInfo();
            }
        });

        // 重新设置header
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        // 重新设置参数
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Holds the list it is given by reference. addMoreData calls addAll on that same list, so the
     * list must accept additions.
     */
    private class StoreListAdapter extends BaseAdapter {
        private List<DoorHeadApplyStore> list;

        private StoreListAdapter(List<DoorHeadApplyStore> list) {
            this.list = list;
        }

        /**
         * Replaces the whole list and then calls BaseAdapter's notifyDataSetChanged so the
         * ListView redraws.
         */
        private void notifyDataSetChanged(List<DoorHeadApplyStore> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        private void addMoreData(List<DoorHeadApplyStore> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which the activity's empty checks depend on.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns null and getItemId returns 0. getView reads rows straight from the
            // list, and each row has its own click listener.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DoorHeadApplyStore store = list.get(position);
            ViewHolder holder;
            // The row layout is inflated and its five child views are cached in a ViewHolder
            // stored as the view's tag; recycled views take the holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_store_door_header_apply_list, parent, false);
                holder.vStoreImage = (ImageView) convertView.findViewById(R.id.image_store);
                holder.vStoreName = (TextView) convertView.findViewById(R.id.tv_store_name);
                holder.vStoreTypeAndGrade = (TextView) convertView.findViewById(R.id.tv_store_type_and_grade);
                holder.vStoreAddress = (TextView) convertView.findViewById(R.id.tv_store_address);
                holder.vApplyStatus = (TextView) convertView.findViewById(R.id.tv_apply_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The image URL is OSSConfig.IMAGE_URL_PRE followed by the store's image path. The
            // default drawable shows while loading and when loading fails.
            Glide.with(mContext)
                    .load(OSSConfig.IMAGE_URL_PRE + store.getStoreImg())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default)
                    .into(holder.vStoreImage);

            holder.vStoreName.setText(store.getStoreName());
            // Rendered as "<type name> | <grade name>".
            holder.vStoreTypeAndGrade.setText(store.getStoreTypeName() + " | " + store.getStoreGradeName());
            holder.vStoreAddress.setText(store.getStoreAddress());
            // Status "1", "2" and "3" each set the badge text and a yellow, green or red
            // background. An empty status hides the badge.
            if (!TextUtils.isEmpty(store.getApplyStatus())) {
                switch (store.getApplyStatus()) {
                    case "1":
                        holder.vApplyStatus.setText(R.string.apply_status_1);
                        holder.vApplyStatus.setBackgroundResource(R.drawable.shape_semicircle_yellow);
                        break;
                    case "2":
                        holder.vApplyStatus.setText(R.string.apply_status_2);
                        holder.vApplyStatus.setBackgroundResource(R.drawable.shape_semicircle_green);
                        break;
                    case "3":
                        holder.vApplyStatus.setText(R.string.apply_status_3);
                        holder.vApplyStatus.setBackgroundResource(R.drawable.shape_semicircle_red);
                        break;
                    default:
                        break;
                }
                // A recycled row may have had its badge hidden by an earlier empty-status row, so
                // it is made visible again.
                if (holder.vApplyStatus.getVisibility() == View.GONE) {
                    holder.vApplyStatus.setVisibility(View.VISIBLE);
                }
            } else {
                holder.vApplyStatus.setVisibility(View.GONE);
            }

            // The listener is set again on every bind so it captures this position's store rather
            // than the store a recycled view showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TerminatorDoorHeaderDetailActivity.class);
                    intent.putExtra("id", store.getId());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Child views of one row, cached so getView does not look them up again on recycled views.
         */
        class ViewHolder {
            ImageView vStoreImage;
            TextView vStoreName;
            TextView vStoreTypeAndGrade;
            TextView vStoreAddress;
            TextView vApplyStatus;
        }
    }
}
