/*
 * Searches store door-head applications by store name and lists the matches in pages of ten, with
 * tapping a row opening its detail screen. Pressing the keyboard's search action saves the typed
 * text in searchKey and requests page one. Load-more requests the next page using that same
 * searchKey and the adapter's current row count. Each response is handed to ParseDataHandler with
 * mHandler: executeParseData turns the raw text into a BaseResponseData, and onResult then updates
 * the adapter, the load-more switch and which StatusSwitchLayout state is shown. The adapter stays
 * null until the first successful search.
 */
package com.dalviren.you.ui.terminator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.dalviren.you.model.DoorHeadApplyStore;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

public class SearchTerminatorDoorHeaderActivity extends BaseActivity {

    /**
     * Serves both as the requested page size and as the end-of-data test, since a page with fewer
     * than ten rows means there is nothing more to load.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    private EditText vSearch;
    private StatusSwitchLayout vStatusSwitchLayout;
    private XListView vListView;

    /**
     * Set only when the search action fires, so a retry from the failure layout and every
     * load-more reuse the last submitted text rather than whatever is currently typed.
     */
    private String searchKey;

    /**
     * Created on the first successful search and reused after that; load-more reads its count, so
     * it must already exist when onLoadMore runs.
     */
    private StoreListAdapter mStoreListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        operateStatusBar(R.color.white);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        vSearch = (EditText) findViewById(R.id.et_search);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (XListView) findViewById(R.id.listView);
        // Only load-more paging is used here; onRefresh below is left empty.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        vStatusSwitchLayout.setContentView(vListView);
        vStatusSwitchLayout.showContentLayout();
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_search);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_search_hint);

        // Focusing and opening the keyboard is posted 100 ms later, after the activity has been
        // laid out, because a showSoftInput call made directly in onCreate can be ignored.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                vSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(vSearch, 0);
            }
        }, 100);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        vSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; returning false for other actions leaves
                // them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKey = v.getText().toString();
                    // The loading state is shown before the request is queued, so the screen is
                    // never left showing stale content while a new search is pending.
                    vStatusSwitchLayout.showRequestLayout();
                    getDoorHeadApplyListRequest();
                    Utils.hideSoftInput(v);
                    return true;
                }
                return false;
            }
        });

        // Tapping the failure layout repeats the first-page request with the saved searchKey.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getDoorHeadApplyListRequest();
            }
        });

        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getMoreDoorHeadApplyListRequest();
            }
        });

    }

    /**
     * Loads page one for searchKey and replaces any rows already shown; pageOffset is a page
     * number starting at 1, not a row offset.
     */
    private void getDoorHeadApplyListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/storeDoorHead/getStoreDoorHeadApplyList";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("pageOffset", "1");
        map.put("pageNumber", String.valueOf(DEFAULT_PAGE_SIZE));
        map.put("storeName", searchKey);

        StringRequest request = new StringRequest(Request.Method.POST, url, new com.google.volleylib.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("res:"+response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        // The row list is parsed from the same raw data only when the code signals
                        // success, so a failed response carries no response object.
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())){
                            List<DoorHeadApplyStore> list = JsonUtil.parseDoorHeadApplyList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<DoorHeadApplyStore> list = (List<DoorHeadApplyStore>) result.getResponseObject();
                            // The first success attaches a new adapter, and later searches swap
                            // the new list into the existing one, which keeps the ListView bound
                            // to the same adapter.
                            if (mStoreListAdapter == null) {
                                mStoreListAdapter = new StoreListAdapter(list);
                                vListView.setAdapter(mStoreListAdapter);
                            } else mStoreListAdapter.notifyDataSetChanged(list);
                            // For example, ten rows keep load-more on, while seven rows turn it
                            // off; if the server has exactly ten, the next load returns zero rows
                            // and turns it off then.
                            if (list.size() < DEFAULT_PAGE_SIZE) vListView.setPullLoadEnable(false, 0);
                            else vListView.setPullLoadEnable(true, 0);

                            // An empty successful result shows the no-data layout with the search
                            // hint instead of a blank list.
                            if (list.size() > 0) vStatusSwitchLayout.showContentLayout();
                            else vStatusSwitchLayout.showNoDataLayout();
                        } else {
                            handlerException(result);
                            // A failed response only swaps to the failure layout when there are
                            // no rows; otherwise the earlier results stay visible under the
                            // error message.
                            if (mStoreListAdapter == null || mStoreListAdapter.getCount() == 0)
                                vStatusSwitchLayout.showFailureLayout();
                            else vStatusSwitchLayout.showContentLayout();
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new com.google.volleylib.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNetErrorInfo();
                // A network error follows the same rule as a failed response code: the failure
                // layout appears only when there are no rows to keep on screen.
                if (mStoreListAdapter == null || mStoreListAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                } else {
                    vStatusSwitchLayout.showContentLayout();
                }
            }
        });
        // Each request carries headers built from the stored cookie and is tagged with TAG so all
        // of this screen's requests are grouped together.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Fetches the next page for the saved searchKey and appends it to the rows already shown.
     */
    private void getMoreDoorHeadApplyListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/storeDoorHead/getStoreDoorHeadApplyList";
        ArrayMap<String, String> map = new ArrayMap<>();
        // Computed with integer division on the current row count, for example 10 rows gives page
        // 2 and 20 rows gives page 3; this relies on every earlier page being full, which holds
        // because load-more is turned off as soon as a short page arrives.
        map.put("pageOffset", (mStoreListAdapter.getCount() / DEFAULT_PAGE_SIZE + 1) + "");
        map.put("pageNumber", String.valueOf(DEFAULT_PAGE_SIZE));
        map.put("storeName", searchKey);

        StringRequest request = new StringRequest(Request.Method.POST, url, new com.google.volleylib.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())){
                            List<DoorHeadApplyStore> list = JsonUtil.parseDoorHeadApplyList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        // The load-more footer is reset first, so it stops on success and on a
                        // failed response code alike.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<DoorHeadApplyStore> list = (List<DoorHeadApplyStore>) result.getResponseObject();
                            // New rows are appended in place to the adapter's list rather than
                            // replacing it.
                            if (mStoreListAdapter != null) mStoreListAdapter.addMoreData(list);
                            if (list.size() < DEFAULT_PAGE_SIZE)
                                vListView.setPullLoadEnable(false, 0);
                            else vListView.setPullLoadEnable(true, 0);
                        } else {
                            handlerException(result);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new com.google.volleylib.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the rows already loaded stay visible and only the footer is
                // reset.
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
     * Holds the list from the latest response and reads rows directly from it by position.
     */
    private class StoreListAdapter extends BaseAdapter {

        private List<DoorHeadApplyStore> list;

        private StoreListAdapter(List<DoorHeadApplyStore> list) {
            this.list = list;
        }

        /**
         * Replaces the list reference and then calls the inherited notifyDataSetChanged to redraw.
         */
        private void notifyDataSetChanged(List<DoorHeadApplyStore> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Appends to the current list object, so that list must accept additions.
         */
        private void addMoreData(List<DoorHeadApplyStore> list) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which the failure-layout checks above depend on.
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
            // The store is declared final so the click listener below can capture the record for
            // this position.
            final DoorHeadApplyStore store = list.get(position);
            ViewHolder holder;
            // A new row inflates the layout once and stores its child views in a ViewHolder kept
            // as the view's tag; recycled rows reuse those references.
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

            // The image URL is OSSConfig.IMAGE_URL_PRE joined with the store's image path, and the
            // default image is shown both while it loads and if loading fails.
            Glide.with(mContext)
                    .load(OSSConfig.IMAGE_URL_PRE + store.getStoreImg())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default)
                    .into(holder.vStoreImage);
            holder.vStoreName.setText(store.getStoreName());
            // Shows the type and grade names on one line joined by " | ".
            holder.vStoreTypeAndGrade.setText(store.getStoreTypeName() + " | " + store.getStoreGradeName());
            holder.vStoreAddress.setText(store.getStoreAddress());
            // Status "1", "2" and "3" each set their own text and a yellow, green or red
            // semicircle background; an empty status hides the label.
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
                }
                // A recycled row may have had its label hidden by an empty status, so it is made
                // visible again here.
                if (holder.vApplyStatus.getVisibility() == View.GONE)
                    holder.vApplyStatus.setVisibility(View.VISIBLE);
            } else holder.vApplyStatus.setVisibility(View.GONE);

            // A new listener is set on every bind so that a recycled row opens the store it
            // currently shows, not the one it was first made for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen receives the store id under the "id" extra.
                    Intent intent = new Intent(mContext, TerminatorDoorHeaderDetailActivity.class);
                    intent.putExtra("id", store.getId());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views so findViewById runs only when a row is first inflated.
         */
        class ViewHolder {
            ImageView vStoreImage;
            TextView vStoreName, vStoreTypeAndGrade, vStoreAddress, vApplyStatus;
        }
    }

}
