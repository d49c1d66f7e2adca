/*
 * Searches material reports by store name and shows the results in a paged list. Pressing the
 * keyboard's search action stores the typed key and sends a first-page POST. That reply replaces
 * the adapter's rows and picks the content, no-data or failure view. Reaching the list's end sends
 * a follow-up request for the next page, worked out from the rows already shown, and appends its
 * rows. Both requests hand the raw reply to ParseDataHandler with mHandler, and the screen changes
 * in onResult. The inner adapter owns the row list and opens a detail screen for a tapped row.
 */
package com.dalviren.you.ui.materiel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.MaterielHistory;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

public class SearchMaterialHistoryActivity extends BaseActivity {

    /**
     * Used both as the pageNumber sent to the server and as the test for more pages: a reply with
     * fewer than 10 rows turns load-more off.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;


    private XListView vListView;
    private EditText vSearch;

    private StatusSwitchLayout vStatusSwitchLayout;

    /**
     * Set only when the search action fires, so retry and load-more repeat the last submitted
     * search, not whatever text is in the box now.
     */
    private String searchKey;
    /**
     * Null until the first successful first-page reply creates it; the failure branches check for
     * null to decide whether any rows exist.
     */
    private HistoryListAdapter mHistoryListAdapter;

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
        // Pull-to-refresh is off, which matches the empty onRefresh below; paging is driven only
        // by load-more.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        // Registering the list lets the status layout swap it for the request, no-data and failure
        // views.
        vStatusSwitchLayout.setContentView(vListView);
        vStatusSwitchLayout.showContentLayout();
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_search);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_search_hint);
        // Posted through mHandler 100 ms later instead of run inline, so the focus and keyboard
        // request runs after onCreate has returned.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //requestFocus
                vSearch.requestFocus();
                //Show Keyboard
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(vSearch, 0);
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
                // Returning true consumes the search action; any other action returns false so the
                // EditText keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKey = v.getText().toString();
                    vStatusSwitchLayout.showRequestLayout();
                    getMaterialUploadListRequest();
                    Utils.hideSoftInput(v);
                    return true;
                }
                return false;
            }
        });
        // Tapping the failure view retries the first page with the same stored searchKey.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getMaterialUploadListRequest();
            }
        });
        vListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getMoreMaterialUploadListRequest();
            }
        });
    }

    /**
     * Always asks for page 1, so its result replaces any rows shown for an earlier search rather
     * than adding to them.
     */
    private void getMaterialUploadListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/advertiseMaterialInter/listAdvertiseMaterialReport";

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("pageOffset", "1");
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);
        map.put("storeName", searchKey);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("res:" + response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData reult = JsonUtil.toObject(data, BaseResponseData.class);
                        // The list is parsed only on a success code; otherwise responseObject
                        // stays unset and onResult goes to the error branch without reading it.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(reult.getCode())) {
                            List<MaterielHistory> list = JsonUtil.parseMarterielHistoryList(data);
                            reult.setResponseObject(list);
                        }
                        return reult;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            @SuppressWarnings("unchecked")
                            List<MaterielHistory> list = (List<MaterielHistory>) t.getResponseObject();
                            // The first success creates and attaches the adapter; later searches
                            // pass the new list to the adapter's one-argument
                            // notifyDataSetChanged, which swaps the rows.
                            if (mHistoryListAdapter == null) {
                                mHistoryListAdapter = new HistoryListAdapter(list);
                                vListView.setAdapter(mHistoryListAdapter);
                            } else {
                                mHistoryListAdapter.notifyDataSetChanged(list);
                            }
                            // Example: 7 rows is less than 10, so load-more turns off; exactly 10
                            // leaves it on, and if no more rows exist the next request returns
                            // fewer and turns it off then.
                            if (list.size() < DEFAULT_PAGE_SIZE)
                                vListView.setPullLoadEnable(false,0);
                            else
                                vListView.setPullLoadEnable(true,0);

                            if (list.size() > 0)
                                vStatusSwitchLayout.showContentLayout();
                            else
                                vStatusSwitchLayout.showNoDataLayout();
                        } else {
                            handlerException(t);
                            // A server error keeps earlier rows on screen when there are any; the
                            // failure view appears only when nothing has been loaded.
                            if (mHistoryListAdapter == null || mHistoryListAdapter.getCount() == 0)
                                vStatusSwitchLayout.showFailureLayout();
                            else
                                vStatusSwitchLayout.showContentLayout();
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same rule for a network error: the failure view only replaces an empty list.
                showNetErrorInfo();
                if (mHistoryListAdapter == null || mHistoryListAdapter.getCount() == 0)
                    vStatusSwitchLayout.showFailureLayout();
                else
                    vStatusSwitchLayout.showContentLayout();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    private void getMoreMaterialUploadListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/advertiseMaterialInter/listAdvertiseMaterialReport";

        ArrayMap<String, String> map = new ArrayMap<>();
        // The page number comes from rows shown, using integer division: 20 rows gives 20/10+1 =
        // 3. It reads mHistoryListAdapter, so it relies on a first-page reply having created the
        // adapter.
        map.put("pageOffset", "" + (mHistoryListAdapter.getCount() / DEFAULT_PAGE_SIZE + 1));
        map.put("pageNumber", "" + DEFAULT_PAGE_SIZE);
        map.put("storeName", searchKey);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("res:" + response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData reult = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(reult.getCode())) {
                            List<MaterielHistory> list = JsonUtil.parseMarterielHistoryList(data);
                            reult.setResponseObject(list);
                        }
                        return reult;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // Called before checking the code, so the load-more footer resets on
                        // success and on server error alike.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            @SuppressWarnings("unchecked")
                            List<MaterielHistory> list = (List<MaterielHistory>) t.getResponseObject();
                            // Appends into the list the adapter already holds, which is the list
                            // from the first-page reply.
                            if (mHistoryListAdapter != null)
                                mHistoryListAdapter.addMoreData(list);
                            // The same size test as the first page: a short page means the server
                            // has no more rows.
                            if (list.size() < DEFAULT_PAGE_SIZE)
                                vListView.setPullLoadEnable(false,0);
                            else
                                vListView.setPullLoadEnable(true,0);
                        } else {
                            handlerException(t);
                            // If rows already exist they stay visible, and only handlerException
                            // reports the error.
                            if (mHistoryListAdapter == null)
                                vStatusSwitchLayout.showFailureLayout();
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The footer must be reset here as well, or it would stay in its loading state
                // after a network failure.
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
     * Maps each list position to a row; getItem returns null and getItemId returns 0, so rows are
     * identified only by position.
     */
    private class HistoryListAdapter extends BaseAdapter {
        private List<MaterielHistory> list;

        private HistoryListAdapter(List<MaterielHistory> list) {
            this.list = list;
        }

        /**
         * Replaces the reference instead of copying, so the adapter then holds the caller's list
         * object.
         */
        private void notifyDataSetChanged(List<MaterielHistory> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        private void addMoreData(List<MaterielHistory> list) {
            // Needs a non-null list already set, since addAll is called on it directly.
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which the failure branches treat as empty.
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
            final MaterielHistory materielHistory = list.get(position);
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered; otherwise the holder
            // stored in its tag gives the child views without looking them up again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_materiel_upload_history_list, parent, false);
                holder.vDividerView = convertView.findViewById(R.id.view_divider);
                holder.vStoreName = (TextView) convertView.findViewById(R.id.tv_store_name);
                holder.vStoreAddress = (TextView) convertView.findViewById(R.id.tv_store_address);
                holder.vReportTime = (TextView) convertView.findViewById(R.id.tv_upload_time);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            holder.vStoreName.setText(materielHistory.getStoreName());
            holder.vStoreAddress.setText(materielHistory.getStoreAddress());
            holder.vReportTime.setText(materielHistory.getReportTimeStr());
            // Re-bound on every call, so a recycled row opens the item now at its position; the
            // detail screen receives that item's modNumber.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MaterielUploadDetailActivity.class);
                    intent.putExtra("modNumber",materielHistory.getModNumber());
                    startActivity(intent);
                }
            });
            // Hides the divider under the last row only; both branches set visibility because a
            // recycled view may still be GONE from an earlier last position.
            if(position == getCount()-1)
                holder.vDividerView.setVisibility(View.GONE);
            else
                holder.vDividerView.setVisibility(View.VISIBLE);
            return convertView;
        }

        /**
         * Holds the child views looked up once at inflation, kept in the row view's tag.
         */
        class ViewHolder {
            View vDividerView;
            TextView vStoreName;
            TextView vStoreAddress;
            TextView vReportTime;
        }
    }

}
