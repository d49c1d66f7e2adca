/*
 * Builds the screen for applying for, or viewing, a store's display proof. On creation it reads
 * the store, dealer, plan and report type from the launching Intent and posts the store id to load
 * the display detail. The detail fills the store header and a list of brands, each with three
 * groups of images. Brand selection, product selection and image upload each run in a child
 * activity started for a result, and onActivityResult merges what they return. Two fields are
 * shared across these steps: displayId, which gates the submit button and is sent on submit, and
 * productList, which is passed to and returned from the child activities. Submitting posts
 * displayId, the remark and the plan.
 */
package com.dalviren.you.ui.display;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.dalviren.you.constants.ReportType;
import com.dalviren.you.event.RefreshDataEvent;
import com.dalviren.you.event.VisitFinishEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.DisplayBrandInfo;
import com.dalviren.you.model.DisplayStoreDetail;
import com.dalviren.you.model.StockUploadProduct;
import com.dalviren.you.ui.common.ShowBigImageActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.ParseDataHandler.ParseDataCallBack;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.AddNumberView;
import com.dalviren.you.widget.ConfirmCancelDialog;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/***********************************************************************
 * @ClassName 申请/查看陈列证明
 ***********************************************************************/

public class DisplayApplyActivity extends BaseActivity {
    private TextView vStoreName;
    private TextView vStoreAddress;
    private TextView vLastVisitInfo;
    private ListView vListView;
    private EditText vRemarkEdit;
    private TextView add_brand;
    /**
     * Set only when a brand selection returns; the adapter built when the detail loads is a
     * separate instance that is not stored here.
     */
    private BrandListAdapter brandListAdapter;
    private LinearLayout pic_layout;
    private Button vSubmitButton;
    private View vContentView;
    /**
     * Comes from the loaded detail or from an upload result. When it is empty the submit button is
     * disabled, so submit only happens after a detail with an id has loaded.
     */
    private String displayId;
    private StatusSwitchLayout vStatusSwitchLayout;
    private LinearLayout layout_display_product;
    /**
     * The dealer products picked for the display. It stays null until a product selection returns,
     * and it is passed to every upload and selection screen so they can carry it forward.
     */
    private List<StockUploadProduct> productList;
    private ProductListAdapter mProductListAdapter;
    private ListView pListView;
    // 删除商品确认dialog
    private ConfirmCancelDialog mDeleteConfirmDialog;
    private List<DisplayBrandInfo> brandList = new ArrayList<>();
    /**
     * Starts as an empty string so requests that send it still have a value when the Intent gives
     * an empty dealer id.
     */
    private String dealerId = "";
    /**
     * The three request codes are told apart in onActivityResult, so they must stay distinct.
     */
    private static final int SELECT_BRAND_REQUEST_CODE = 0x22;
    private static final int SELECT_PRODUCT_REQUEST_CODE = 51;
    private static final int UPLOAD_IMAGE_REQUEST_CODE = 17;
    private String storeId; // 门店id
    private String reportType;
    private String planId;
    @SuppressWarnings("unused")
	private String cdsDealerId="";
    /**
     * initView must run before setListener because the listeners are attached to views that
     * initView looks up. The detail request is sent last, once the status layout is wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display);
        initToolBar(R.string.add_display2, 0, R.color.white);
        initView();
        setListener();
        getStockDetailRequest();
    }

    @Override
    protected void initView() {
        // Store, report type and plan are read once here and reused by every request and child
        // Intent below.
        storeId = getIntent().getStringExtra("storeId");
        reportType = getIntent().getStringExtra("reportType");
        planId = getIntent().getStringExtra("planId");
        // The field is overwritten only when the extra is non-empty; otherwise it keeps its empty
        // default.
        if (!(getIntent().getStringExtra("dealerId").equals(""))){
            dealerId = getIntent().getStringExtra("dealerId");
            System.out.println("----"+dealerId);
        }
        if (!(getIntent().getStringExtra("cdsDealerId").equals(""))){
        	cdsDealerId =getIntent().getStringExtra("cdsDealerId");
        }
        // Registering the content view lets the status layout switch between request, content and
        // failure states around the detail load.
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vContentView = findViewById(R.id.layout_content);
        vListView = (ListView) findViewById(R.id.listView);
        vStatusSwitchLayout.setContentView(vContentView);
        vStoreName = (TextView) findViewById(R.id.tv_store_name);
        vStoreAddress = (TextView) findViewById(R.id.tv_store_address);
        vLastVisitInfo = (TextView) findViewById(R.id.lastest_visit_time);
        vRemarkEdit = (EditText) findViewById(R.id.et_remark);
        vSubmitButton = (Button) findViewById(R.id.submit_button);
        add_brand =  (TextView) findViewById(R.id.add_brand);
        layout_display_product = (LinearLayout) findViewById(R.id.layout_display_product);
        pListView = (ListView) findViewById(R.id.mlistView);
        // A visit report hides the terminal info block; the submit result also branches on this
        // same report type.
        if (TextUtils.equals(reportType, ReportType.VISIT_REPORT_TYPE)) {
            findViewById(R.id.layout_terminator_info).setVisibility(View.GONE);
        }
        //展示经销商商品区域
        if (productList != null) {
            layout_display_product.setVisibility(View.VISIBLE);
        }else {
            layout_display_product.setVisibility(View.GONE);
        }
        
    }

    @Override
    protected void setListener() {
        // 加载失败
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vStatusSwitchLayout.showRequestLayout();
                getStockDetailRequest();
            }
        });
        // The button is enabled or disabled by setDataToView depending on whether displayId is
        // empty.
        vSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishVisitDisplayRequest();
            }
        });
        add_brand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              getSignBrand();
            }
        });

    }

    /**
     * Posts the dealer id to get the dealer's contract brands. On success it opens
     * SignBrandListActivity with that list, and the chosen brands come back under
     * SELECT_BRAND_REQUEST_CODE.
     */
    private void getSignBrand(){
        String mUrl = HttpHelper.HTTP_URL+"/inter/visitDisplay/listDealerContractBrand";
        Map<String, String> params = new ArrayMap<>();
        params.put("dealerId",dealerId);
        System.out.println("查询经销商签约品牌---url--"+mUrl);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, mUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("res:"+response);
                        // The handler is given mHandler and the raw text. executeParseData builds
                        // the BaseResponseData that onResult then receives once start() is called.
                        ParseDataHandler<BaseResponseData> parseDataHandler =
                                new ParseDataHandler<BaseResponseData>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataCallBack<BaseResponseData>() {

                            public BaseResponseData executeParseData(String response) {
                                BaseResponseData result = JsonUtil.toObject(response, BaseResponseData.class);
                                // The brand list is parsed only for a success code. For any other
                                // code the response object stays unset, and onResult sends the
                                // result to handlerException instead.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    List<DisplayBrandInfo> data = JsonUtil.parseContractBrandList(response);
                                    result.setResponseObject(data);
                                }
                                return result;
                            }
                            public void onResult(BaseResponseData t) {
                                dimissProgressDialog();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    List<DisplayBrandInfo> data = (List<DisplayBrandInfo>) t.getResponseObject();
                                    Intent intent = new Intent(mContext, SignBrandListActivity.class);
                                    intent.putExtra("dealerId", dealerId);
                                    // The list is passed as a parcelable ArrayList, so the parsed
                                    // DisplayBrandInfo list is cast to that type.
                                    intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) data);
                                    startActivityForResult(intent, SELECT_BRAND_REQUEST_CODE);
                                } else {
                                    handlerException(t);
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dimissProgressDialog();
                        showNetErrorInfo();
                    }
                });
        // Every request here carries the same header built from the cookie. Each is tagged with
        // TAG, so the requests can be grouped by tag in the queue.
        stringRequest.setHttpHeader(Utils.getHttpHeader(mContext,
                mainApplication.getCookie()));
        stringRequest.setParams(Utils.getParams(params));
        stringRequest.setTag(TAG);
        queue.add(stringRequest);

    }

    /**
     * Shows a progress dialog and posts the display id, the trimmed remark, the report type and
     * the plan id. Each response path, success or failure, dismisses the dialog.
     */
    private void finishVisitDisplayRequest() {
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/visitDisplay/finishVisitDisplay";
        Map<String, String> params = new ArrayMap<>();
        params.put("displayId", displayId);
        params.put("remark", vRemarkEdit.getText().toString().trim());
        params.put("reportType", reportType);
        params.put("planId", planId);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("res:"+response);
                        ParseDataHandler<BaseResponseData> parseDataHandler =
                                new ParseDataHandler<BaseResponseData>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataCallBack<BaseResponseData>() {

                            public BaseResponseData executeParseData(String response) {
                                BaseResponseData result = JsonUtil.toObject(response, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    // The new display id is read from the top level of the JSON.
                                    // optString gives an empty string when the key is absent, and
                                    // a parse exception is only printed, which leaves the response
                                    // object unset.
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        String id = object.optString("displayId");
                                        result.setResponseObject(id);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }
                                return result;
                            }

                            public void onResult(BaseResponseData t) {
                                dimissProgressDialog();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    String id = (String) t.getResponseObject();
                                    // For a visit report it posts a VisitFinishEvent of type
                                    // "CLZS" and goes back. Otherwise it posts a refresh event,
                                    // then replaces this screen with the success screen for the
                                    // returned id.
                                    if (TextUtils.equals(reportType, ReportType.VISIT_REPORT_TYPE)) {
                                        showToast(R.string.commit_success);
                                        VisitFinishEvent event = new VisitFinishEvent();
                                        event.visitType = "CLZS";
                                        EventBus.getDefault().post(event);
                                        goBack();
                                    } else {
                                        // 发送刷新数据的广播
                                        RefreshDataEvent event = new RefreshDataEvent();
                                        event.refreshType = "display_refresh_data_type";
                                        EventBus.getDefault().post(event);

                                        Intent intent = new Intent(mContext, DisplaySuccessActivity.class);
                                        intent.putExtra("displayId", id);
                                        startActivity(intent);
                                        // finish() follows startActivity, so pressing back from
                                        // the success screen does not return to this form.
                                        finish();
                                    }
                                } else {
                                    handlerException(t);
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dimissProgressDialog();
                        showNetErrorInfo();
                    }
                });
        stringRequest.setHttpHeader(Utils.getHttpHeader(mContext,
                mainApplication.getCookie()));
        stringRequest.setParams(Utils.getParams(params));
        stringRequest.setTag(TAG);
        queue.add(stringRequest);
    }

    /** 门店陈列详情 */
    private void getStockDetailRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/visitDisplay/getStoreDetail";
        Map<String, String> params = new ArrayMap<>();
        params.put("storeId", storeId);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("res:"+response);
                        ParseDataHandler<BaseResponseData> parseDataHandler =
                                new ParseDataHandler<BaseResponseData>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataCallBack<BaseResponseData>() {

                            public BaseResponseData executeParseData(String response) {
                                BaseResponseData result = JsonUtil.toObject(response, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    DisplayStoreDetail data = JsonUtil.parseDisplayStoreDetail(response);
                                    result.setResponseObject(data);
                                }
                                return result;
                            }

                            // Success binds the data and then shows the content. An error code
                            // goes through handlerException and then shows the failure layout, so
                            // the user can tap it to retry.
                            public void onResult(BaseResponseData t) {
                                dimissProgressDialog();
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    DisplayStoreDetail data = (DisplayStoreDetail) t.getResponseObject();
                                    setDataToView(data);
                                    vStatusSwitchLayout.showContentLayout();
                                } else {
                                    handlerException(t);
                                    vStatusSwitchLayout.showFailureLayout();
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dimissProgressDialog();
                        showNetErrorInfo();
                        vStatusSwitchLayout.showFailureLayout();
                    }
                });
        stringRequest.setHttpHeader(Utils.getHttpHeader(mContext,
                mainApplication.getCookie()));
        stringRequest.setParams(Utils.getParams(params));
        stringRequest.setTag(TAG);
        queue.add(stringRequest);
    }

    /**
     * Takes displayId from the server, replacing any value an upload returned, so the detail is
     * the final source of the id after each reload.
     */
    private void setDataToView(DisplayStoreDetail data) {
        displayId = data.getDisplayId();
        vStoreName.setText(data.getStoreName());
        vStoreAddress.setText(data.getStoreAddress());
        // The line joins the last visit time with the day count, for example a time T and 5 days
        // give "T (5天未提报)".
        vLastVisitInfo.setText(data.getLastDisplayVisitTime() + " (" + data.getDayNum() + "天未提报)");
        // A fresh adapter is made on every load, so brands added earlier through selection are
        // replaced by the server's brand list.
        vListView.setAdapter(new BrandListAdapter(data.getBrandList()));
        // The divider is hidden for a null or empty brand list. Nothing here makes it visible
        // again once it is hidden.
        if (data.getBrandList() == null || data.getBrandList().size() == 0) {
            findViewById(R.id.view_divider).setVisibility(View.GONE);
        }
        // An empty or null display id disables submit, which keeps finishVisitDisplayRequest from
        // running without an id.
        if (TextUtils.isEmpty(displayId)) {
            vSubmitButton.setEnabled(false);
        } else {
            vSubmitButton.setEnabled(true);
        }
        //经销商商品
        if (productList != null) {
            mProductListAdapter = new ProductListAdapter(productList);
            pListView.setAdapter(mProductListAdapter);
            mProductListAdapter.notifyDataSetChanged(productList);
        }
    }

    /**
     * Shows one row per brand, with horizontal image strips for the before, after and public image
     * groups. Each group that has no images yet opens the matching upload screen.
     */
    private class BrandListAdapter extends BaseAdapter {
        private List<DisplayBrandInfo> list;


        private BrandListAdapter(List<DisplayBrandInfo> list) {
            this.list = list;
        }


        private void notifyDataSetChanged(List<DisplayBrandInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so a detail with no brands shows an empty list
            // without errors.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Each row holds three horizontal RecyclerViews. Each one needs its own
            // LinearLayoutManager, because a layout manager can be attached to only one
            // RecyclerView.
            final DisplayBrandInfo brandInfo = list.get(position);
            final ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_display_brand, viewGroup, false);
                vh.vBrandName = (TextView) convertView.findViewById(R.id.tv_brand_name);
                vh.vRecyclerView1 = (RecyclerView) convertView.findViewById(R.id.recycler_view);
                vh.vRecyclerView2 = (RecyclerView) convertView.findViewById(R.id.recycler_view2);
                vh.vRecyclerView3 = (RecyclerView) convertView.findViewById(R.id.recycler_view3);
                LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
                mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                vh.vRecyclerView1.setLayoutManager(mLinearLayoutManager);
                LinearLayoutManager mLinearLayoutManager2 = new LinearLayoutManager(mContext);
                mLinearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
                vh.vRecyclerView2.setLayoutManager(mLinearLayoutManager2);
                LinearLayoutManager mLinearLayoutManager3 = new LinearLayoutManager(mContext);
                mLinearLayoutManager3.setOrientation(LinearLayoutManager.HORIZONTAL);
                vh.vRecyclerView3.setLayoutManager(mLinearLayoutManager3);
                vh.vArrangeBeforeView = convertView.findViewById(R.id.layout_arrange_before);
                vh.vArrangeAfterView = convertView.findViewById(R.id.layout_arrange_after);
                vh.vPublicImageView = convertView.findViewById(R.id.layout_public_image);
                vh.vArrangeBeforeArrowView = convertView.findViewById(R.id.iv_before_arrow);
                vh.vArrangeAfterArrowView = convertView.findViewById(R.id.iv_after_arrow);
                vh.vPublicImageArrowView = convertView.findViewById(R.id.iv_public_image_arrow);
                vh.vAddProduct = (TextView) convertView.findViewById(R.id.add_product);
                convertView.setTag(vh);
            } else {
                // A recycled row reuses the views found when it was first inflated, so the bind
                // code below must set every listener and adapter again.
                vh = (ViewHolder) convertView.getTag();
            }

            vh.vBrandName.setText(brandInfo.getBrandName());
            // Each bind creates new picture adapters from the brand's current image lists, and a
            // null list shows an empty strip.
            vh.vRecyclerView1.setAdapter(new PictureAdapter(brandInfo.getDisplayFrontImages()));
            vh.vRecyclerView2.setAdapter(new PictureAdapter(brandInfo.getDisplayBackImages()));
            vh.vRecyclerView3.setAdapter(new PictureAdapter(brandInfo.getPublicImages()));
            // An empty before group becomes a tap target that opens the upload screen. A group
            // that already has images drops its listener and hides its arrow, so uploaded images
            // cannot be replaced from here.
            if (brandInfo.getDisplayFrontImages() == null || brandInfo.getDisplayFrontImages().size() == 0) {
                vh.vArrangeBeforeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, DisplayUploadImageActivity.class);
                        intent.putExtra("storeId", storeId);
                        intent.putExtra("brandId", brandInfo.getBrandId());
                        intent.putExtra("brandName", brandInfo.getBrandName());
                        intent.putExtra("displayId", displayId);
                        // The before flag is what the upload screen has to tell the before and
                        // after groups apart, since both use the same activity and request code.
                        intent.putExtra("before", true);
                        intent.putExtra("dealerId", dealerId);
                        intent.putParcelableArrayListExtra("productList"
                                , (ArrayList<? extends Parcelable>) productList);
                        // The upload result comes back under UPLOAD_IMAGE_REQUEST_CODE, which
                        // stores the returned id and reloads the detail.
                        startActivityForResult(intent, UPLOAD_IMAGE_REQUEST_CODE);
                    }
                });
            } else {
                vh.vArrangeBeforeView.setOnClickListener(null);
                vh.vArrangeBeforeArrowView.setVisibility(View.INVISIBLE);
            }
            if (brandInfo.getDisplayBackImages() == null || brandInfo.getDisplayBackImages().size() == 0) {
                vh.vArrangeAfterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, DisplayUploadImageActivity.class);
                        intent.putExtra("storeId", storeId);
                        intent.putExtra("brandId", brandInfo.getBrandId());
                        intent.putExtra("brandName", brandInfo.getBrandName());
                        intent.putExtra("displayId", displayId);
                        intent.putExtra("dealerId", dealerId);
                        intent.putExtra("before", false);
                        intent.putParcelableArrayListExtra("productList"
                                , (ArrayList<? extends Parcelable>) productList);
                        startActivityForResult(intent, UPLOAD_IMAGE_REQUEST_CODE);
                    }
                });
            } else {
                vh.vArrangeAfterView.setOnClickListener(null);
                vh.vArrangeAfterArrowView.setVisibility(View.INVISIBLE);
            }
            // Public images use a separate upload activity but the same request code, so they go
            // through the same reload path as the before and after groups.
            if (brandInfo.getPublicImages() == null || brandInfo.getPublicImages().size() == 0) {
                vh.vPublicImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PublicImageUploadActivity.class);
                        intent.putExtra("storeId", storeId);
                        intent.putExtra("brandId", brandInfo.getBrandId());
                        intent.putExtra("brandName", brandInfo.getBrandName());
                        intent.putExtra("displayId", displayId);
                        intent.putExtra("dealerId", dealerId);
                        intent.putParcelableArrayListExtra("productList"
                                , (ArrayList<? extends Parcelable>) productList);
                        startActivityForResult(intent, UPLOAD_IMAGE_REQUEST_CODE);
                    }
                });
            } else {
                vh.vPublicImageView.setOnClickListener(null);
                vh.vPublicImageArrowView.setVisibility(View.INVISIBLE);
            }

            // Opens product selection for this brand and dealer, starting from the products picked
            // so far with an empty name filter. The new list comes back under
            // SELECT_PRODUCT_REQUEST_CODE.
            vh.vAddProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ChoiseProductListActivity.class);
                    intent.putParcelableArrayListExtra("productList"
                            , (ArrayList<? extends Parcelable>) productList);
                    intent.putExtra("brandId",brandInfo.getBrandId());
                    intent.putExtra("dealerId",dealerId);
                    intent.putExtra("skuName","");
                    startActivityForResult(intent,SELECT_PRODUCT_REQUEST_CODE);
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView vBrandName;
            RecyclerView vRecyclerView1;
            RecyclerView vRecyclerView2;
            RecyclerView vRecyclerView3;
            TextView vAddProduct;
            View vArrangeBeforeView;
            View vArrangeAfterView;
            View vPublicImageView;
            View vArrangeBeforeArrowView;
            View vArrangeAfterArrowView;
            View vPublicImageArrowView;
        }
    }

    /**
     * Shows image keys as thumbnails, prefixing each with OSSConfig.IMAGE_URL_PRE to form the load
     * address.
     */
    private class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.MyViewHolder> {
        private List<String> mList;


        private PictureAdapter(List<String> list) {
            mList = list;

        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_small_image, viewGroup, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder mViewHolder, final int position) {
            // Glide is bound to the application object rather than the activity. SOURCE caches the
            // original download, and the same default drawable serves as both placeholder and
            // error image.
            Glide.with(mainApplication)
                    .load(OSSConfig.IMAGE_URL_PRE + mList.get(position))
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default)
                    .into(mViewHolder.vSelectImage);
            // Opens the full-size viewer at this position with the whole list, so the user can
            // page through the group.
            mViewHolder.vSelectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ShowBigImageActivity.class);
                    intent.putExtra("position", position);
                    // The viewer takes an ArrayList of strings, so mList is cast to that type.
                    intent.putStringArrayListExtra("imgs", (ArrayList<String>) mList);
                    startActivity(intent);
                }
            });
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView vSelectImage;

            MyViewHolder(View v) {
                super(v);
                vSelectImage = (ImageView) v.findViewById(R.id.iv_image);
            }
        }
    }

    /**
     * Lists the picked products with an editable count and a delete button. Edits change the
     * StockUploadProduct objects held in productList.
     */
    private class ProductListAdapter extends BaseAdapter {
        private List<StockUploadProduct> list;


        private ProductListAdapter(List<StockUploadProduct> list) {
            this.list = list;
        }


        private void notifyDataSetChanged(List<StockUploadProduct> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            final StockUploadProduct stockUploadProduct = list.get(position);
            final ProductListAdapter.VHolder vh;
            if (convertView == null) {
                vh = new ProductListAdapter.VHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_dis_select_product_list, viewGroup, false);
                vh.vProductName = (TextView) convertView.findViewById(R.id.product_name);
                vh.vAddNumberView = (AddNumberView) convertView.findViewById(R.id.add_reduce_view);
                vh.vDeleteView = convertView.findViewById(R.id.image_delete);
                convertView.setTag(vh);
            } else {
                vh = (ProductListAdapter.VHolder) convertView.getTag();
            }
            vh.vProductName.setText(stockUploadProduct.getSkuName());
            // The count is written back into the product itself, so later Intents that carry
            // productList include the edited number.
            vh.vAddNumberView.setNum(stockUploadProduct.getSkuNum());
            // The listener is set again on every bind, so a recycled row updates the product now
            // bound to it, not the one it showed before.
            vh.vAddNumberView.setAddReduceListener(new AddNumberView.AddReduceListener() {
                @Override
                public void onNumberChanged(int num) {
                    stockUploadProduct.setSkuNum(num);
                    notifyDataSetChanged();
                }
            });
            // Delete asks for confirmation first; the removal itself happens in the dialog's
            // confirm callback.
            vh.vDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteProductConfirmDialog(stockUploadProduct);
                }
            });
            return convertView;
        }

        class VHolder{
            TextView vProductName;
            AddNumberView vAddNumberView;
            View vDeleteView;
        }
    }

    /**
     * 显示删除商品的confirm dialog
     */
    private void showDeleteProductConfirmDialog(final StockUploadProduct product) {
        if (mDeleteConfirmDialog != null) {
            mDeleteConfirmDialog.dismiss();
        }
        mDeleteConfirmDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
            @Override
            public void onCancel() {
                mDeleteConfirmDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                mDeleteConfirmDialog.dismiss();
                productList.remove(product);
                // The adapter is given the same productList object after the removal, so the row
                // disappears on the next layout.
                mProductListAdapter.notifyDataSetChanged(productList);
            }

            @Override
            public void onSingle() {

            }
        }, R.style.dialog);
        mDeleteConfirmDialog.setMessage(R.string.confirm_delete_this_product);
        mDeleteConfirmDialog.setCancelTextColorDark();
        mDeleteConfirmDialog.setConfirmTextColorDark();
        mDeleteConfirmDialog.show();
    }

    
	/**
	 * Only RESULT_OK is handled, so a cancelled child activity leaves all fields and views as they
	 * were.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode==Activity.RESULT_OK) {
			switch (requestCode) {
			case SELECT_BRAND_REQUEST_CODE:
				// The returned list replaces brandList outright rather than being merged with it.
				brandList = data.getParcelableArrayListExtra("brand_list");
				// The first brand selection creates and stores the adapter. Later selections reuse
				// it, replace its list and attach it to the list view again.
				if (brandListAdapter == null) {
					brandListAdapter = new BrandListAdapter(brandList);
                    vListView.setAdapter(brandListAdapter);
					// The divider is hidden only when the first selection returns no brands. Later
					// selections do not change its visibility.
					if (brandList == null || brandList.size() == 0) {
						findViewById(R.id.view_divider).setVisibility(View.GONE);
					}
				} else {
					brandListAdapter.notifyDataSetChanged(brandList);
					vListView.setAdapter(brandListAdapter);
				}
				break;
            case UPLOAD_IMAGE_REQUEST_CODE:
                // The upload screen may have created the display, so its id is kept until the
                // reload below replaces it with the server's value.
                displayId = data.getStringExtra("displayId");
                // The returned product list is used only when a list already exists, so a first
                // upload cannot create the product section.
                if (productList != null) {
                    productList = data.getParcelableArrayListExtra("productList");
                    mProductListAdapter.notifyDataSetChanged(productList);
                }
                // The progress dialog shown here is dismissed by the detail request's result or
                // error path.
                showProgressDialog(R.string.wait_moment);
                getStockDetailRequest();
                break;
            case SELECT_PRODUCT_REQUEST_CODE:
                // A null result hides the product section. Otherwise the section is shown, the
                // adapter is created on the first selection and updated with the new list after
                // that.
                productList = data.getParcelableArrayListExtra("productList");
                if (productList == null) {
                    layout_display_product.setVisibility(View.GONE);
                } else {
                    layout_display_product.setVisibility(View.VISIBLE);
                    if (mProductListAdapter == null) {
                        mProductListAdapter = new ProductListAdapter(productList);
                        pListView.setAdapter(mProductListAdapter);
                    } else {
                        mProductListAdapter.notifyDataSetChanged(productList);
                    }
                }
                break;
            default:
                break;
			}
		}
	}


}
