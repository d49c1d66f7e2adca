/*
 * Shows the details of one display visit. The screen reads a displayId from the launching intent,
 * posts it to the server and hands the reply to ParseDataHandler, whose executeParseData builds a
 * DisplayDetail and whose onResult fills the store fields and two lists. StatusSwitchLayout
 * switches between the request, content and failure states, and tapping the failure state sends
 * the same request again. Each brand row nests three horizontal picture strips. Tapping a picture
 * opens ShowBigImageActivity with that strip's path list and the tapped index.
 */
package com.dalviren.you.ui.display;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.DisplayBrandInfo;
import com.dalviren.you.model.DisplayDetail;
import com.dalviren.you.model.StockUploadProduct;
import com.dalviren.you.ui.common.ShowBigImageActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 陈列详情
 */

public class DisplayDetailActivity extends BaseActivity  {
    /**
     * Switched to the request state when a retry starts, to the content state after a successful
     * parse, and to the failure state on a bad code or a network error.
     */
    private StatusSwitchLayout vStatusSwitchLayout;
    private View vContentView;
    private TextView vStoreName, vStoreAddress, vBossName, vBossMobile, vDealerName, vRemark, vReportTime, clcp_txt;
    private ListView vListView, mlistView;
    /**
     * Filled in initView from the intent extra "displayId", and null when the intent lacks that
     * extra; it is the only parameter in every detail request, including retries.
     */
    private String displayId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_detail);
        initToolBar(R.string.display_detail, 0, R.color.white);
        // initView must run before setListener and getDisplayDetailRequest, because both use the
        // view fields and the displayId it assigns.
        initView();
        setListener();
        getDisplayDetailRequest();
    }

    @Override
    protected void initView() {
        displayId = getIntent().getStringExtra("displayId");
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vContentView = findViewById(R.id.layout_content);
        // Registers the content view so the switch layout can hide it and show it as the request
        // state changes.
        vStatusSwitchLayout.setContentView(vContentView);
        vStoreName = (TextView) findViewById(R.id.tv_store_name);
        vStoreAddress = (TextView) findViewById(R.id.tv_contact_address);
        vBossName = (TextView) findViewById(R.id.tv_contact_name);
        vBossMobile = (TextView) findViewById(R.id.tv_contact_phone);
        vDealerName = (TextView) findViewById(R.id.tv_dealer_name);
        vRemark = (TextView) findViewById(R.id.tv_remark);
        vReportTime = (TextView) findViewById(R.id.tv_submit_time);
        vListView = (ListView) findViewById(R.id.listView);
        mlistView = (ListView) findViewById(R.id.vlistView);
        clcp_txt = (TextView) findViewById(R.id.clcp_txt);
    }

    @Override
    protected void setListener() {
        // The retry handler is on the failure layout, which is the layout shown after any failed
        // request, so the user can re-send the request with the same displayId.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getDisplayDetailRequest();
            }
        });
    }

    /**
     * 获取陈列详情
     */
    private void getDisplayDetailRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/visitDisplay/getDisPlayVisitDetail";
        Map<String, String> map = new ArrayMap<>();
        map.put("displayId", displayId);
        // POST request: the success listener passes the raw body on for parsing, and the error
        // listener handles transport failures that never produce a body.
        StringRequest request = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("res:" + response);
                // Both callbacks are set before start(), since the handler uses them once it runs.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String responseStr) {
                        // The body is first parsed only as the envelope to read its code. The full
                        // DisplayDetail parse happens only when the code equals SUCCESS_CODE, and
                        // the result is attached as the response object.
                        BaseResponseData responseData = JsonUtil.toObject(responseStr, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            DisplayDetail displayDetail = JsonUtil.parseDisplayDetail(responseStr);
                            responseData.setResponseObject(displayDetail);
                        }
                        return responseData;
                    }

                    @Override
                    public void onResult(BaseResponseData responseData) {
                        // Uses the same success test as executeParseData, so the cast below relies
                        // on a DisplayDetail having been attached under that exact condition.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                            DisplayDetail model = (DisplayDetail) responseData.getResponseObject();
                            setDataToView(model);
                            vStatusSwitchLayout.showContentLayout();
                        } else {
                            // For a non-success code, the envelope goes to the base activity's
                            // handlerException before the failure layout, with its retry listener,
                            // is shown.
                            handlerException(responseData);
                            vStatusSwitchLayout.showFailureLayout();
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNetErrorInfo();
                vStatusSwitchLayout.showFailureLayout();
            }
        });
        // Headers are built from the application's cookie, and the params map is wrapped by
        // Utils.getParams. The TAG marks the request as coming from this screen in the shared
        // queue.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 显示数据到页面
     *
     * @param displayDetail
     */
    private void setDataToView(DisplayDetail displayDetail) {
        vStoreName.setText(displayDetail.getStoreName());
        vStoreAddress.setText(displayDetail.getStoreAddress());
        vBossName.setText(displayDetail.getStoreContact());
        vBossMobile.setText(displayDetail.getStoreMobile());
        vDealerName.setText(displayDetail.getDealerName());
        vReportTime.setText(displayDetail.getReportTime());
        vRemark.setText(displayDetail.getRemark());
        // The product heading is hidden only when the list is null. An empty but non-null list
        // keeps the heading visible above zero rows.
        if (displayDetail.getDisplayProductList() == null) clcp_txt.setVisibility(View.GONE);
        else  clcp_txt.setVisibility(View.VISIBLE);
        // New adapters are built on each successful load. A null list gives zero rows through the
        // adapters' getCount.
        vListView.setAdapter(new BrandListAdapter(displayDetail.getDisplayBrandInfoList()));
        mlistView.setAdapter(new ProductListAdapter(displayDetail.getDisplayProductList()));
    }

    /**
     * 品牌列表
     */
    private class BrandListAdapter extends BaseAdapter {
        /**
         * May be null, and getCount treats null as empty.
         */
        private List<DisplayBrandInfo> list;

        private BrandListAdapter(List<DisplayBrandInfo> list) {
            this.list = list;
        }


        @Override
        public int getCount() {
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
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // The list is not null here, because a null list makes getCount return 0, so no rows
            // are requested.
            DisplayBrandInfo displayBrandInfo = list.get(position);
            ViewHolder viewHolder;
            // A new row view gets its three LinearLayoutManagers once, because a layout manager
            // can belong to only one RecyclerView. Recycled rows reuse the holder kept in the
            // view's tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_display_detail_brand, viewGroup, false);
                viewHolder.vBrandName = (TextView) convertView.findViewById(R.id.tv_brand_name);
                viewHolder.vRemark = (TextView) convertView.findViewById(R.id.tv_remark);
                viewHolder.vRecyclerView1 = (RecyclerView) convertView.findViewById(R.id.recycler_view);
                viewHolder.vRecyclerView2 = (RecyclerView) convertView.findViewById(R.id.recycler_view2);
                viewHolder.vRecyclerView3 = (RecyclerView) convertView.findViewById(R.id.recycler_view3);
                LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
                mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                viewHolder.vRecyclerView1.setLayoutManager(mLinearLayoutManager);

                LinearLayoutManager mLinearLayoutManager2 = new LinearLayoutManager(mContext);
                mLinearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
                viewHolder.vRecyclerView2.setLayoutManager(mLinearLayoutManager2);

                LinearLayoutManager mLinearLayoutManager3 = new LinearLayoutManager(mContext);
                mLinearLayoutManager3.setOrientation(LinearLayoutManager.HORIZONTAL);
                viewHolder.vRecyclerView3.setLayoutManager(mLinearLayoutManager3);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.vBrandName.setText(displayBrandInfo.getBrandName());
            // The text is the two-character label, three spaces, then the remark. For remark "ok"
            // the string is "备注   ok", with length 7: style1 covers [0,2), the label, and style2
            // covers [2,7), the spaces and the remark.
            String remark = "备注" + "   " + displayBrandInfo.getRemark();
            SpannableString spannableString = new SpannableString(remark);
            TextAppearanceSpan labelSpan = new TextAppearanceSpan(mContext, R.style.display_brand_remark_style1);
            spannableString.setSpan(labelSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextAppearanceSpan remarkSpan = new TextAppearanceSpan(mContext, R.style.display_brand_remark_style2);
            spannableString.setSpan(remarkSpan, 2, remark.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.vRemark.setText(spannableString, TextView.BufferType.SPANNABLE);
            // Visibility is set on every bind because a recycled row may still carry the state of
            // an earlier brand. The row is hidden when the remark is null or empty.
            if (TextUtils.isEmpty(displayBrandInfo.getRemark())) viewHolder.vRemark.setVisibility(View.GONE);
            else viewHolder.vRemark.setVisibility(View.VISIBLE);

            // Front, back and public image path lists each get a fresh PictureAdapter on every
            // bind, so a recycled row shows only this brand's pictures.
            viewHolder.vRecyclerView1.setAdapter(new PictureAdapter(displayBrandInfo.getDisplayFrontImages()));
            viewHolder.vRecyclerView2.setAdapter(new PictureAdapter(displayBrandInfo.getDisplayBackImages()));
            viewHolder.vRecyclerView3.setAdapter(new PictureAdapter(displayBrandInfo.getPublicImages()));
            return convertView;
        }

        class ViewHolder {
            TextView vBrandName, vRemark;
            RecyclerView vRecyclerView1, vRecyclerView2, vRecyclerView3;
        }
    }

    private class ProductListAdapter extends BaseAdapter {
        /**
         * May be null; getCount then reports zero rows, so getView never indexes it.
         */
        private List<StockUploadProduct> list;

        private ProductListAdapter(List<StockUploadProduct> list) {
            this.list = list;
        }


        @Override
        public int getCount() {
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
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            StockUploadProduct productInfo = list.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // A row is inflated only when there is no convertView to recycle; otherwise its
                // holder is read from the tag.
                convertView = getLayoutInflater().inflate(R.layout.item_display_product, viewGroup, false);
                viewHolder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
                viewHolder.tv_product_num = (TextView) convertView.findViewById(R.id.tv_product_num);
                viewHolder.tv_ml = (TextView) convertView.findViewById(R.id.tv_ml);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_product_name.setText(productInfo.getSkuName());
            // Concatenating with the empty string yields a String, so the CharSequence overload of
            // setText is used whatever type getSkuNum returns.
            viewHolder.tv_product_num.setText(""+productInfo.getSkuNum());
            // Spec and edition are joined with a slash. For example, normms "500ml" and edition
            // "A" show as "500ml/A".
            viewHolder.tv_ml.setText(productInfo.getNormms()+"/"+productInfo.getEditionName());

            return convertView;
        }

        class ViewHolder {
            TextView tv_product_name, tv_product_num,tv_ml;
        }
    }


    private class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.MyViewHolder> {
        /**
         * Relative image paths. Each one is prefixed with OSSConfig.IMAGE_URL_PRE when loaded, and
         * the list is passed whole to the big-image screen.
         */
        private List<String> mList;

        class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView vSelectImage;

            MyViewHolder(View itemView) {
                super(itemView);
                vSelectImage = (ImageView) itemView.findViewById(R.id.iv_image);
            }
        }

        private PictureAdapter(List<String> data) {
            this.mList = data;
        }

        @Override
        public int getItemCount() {
            // A null list gives an empty strip.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_small_image, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Loads the prefixed URL, center-cropped, with the source cached on disk. The default
            // drawable shows while the image loads and if it fails. The request is tied to
            // mainApplication, not to this activity.
            Glide.with(mainApplication).
                    load(OSSConfig.IMAGE_URL_PRE + mList.get(position))
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default)
                    .into(holder.vSelectImage);
            // The listener is set again on every bind, and it captures this bind's final position
            // as the start index for the big-image screen.
            holder.vSelectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ShowBigImageActivity.class);
                    intent.putExtra("position", position);
                    // putStringArrayListExtra takes an ArrayList, so the list given to this
                    // adapter has to be an ArrayList at run time for this cast to succeed.
                    intent.putStringArrayListExtra("imgs", (ArrayList<String>) mList);
                    startActivity(intent);

                }
            });
        }
    }
}
