/*
 * Shows one promotion-cost registration whose id arrives as the "registId" intent extra. onCreate
 * binds the views, sets up retry, then posts that id to the cost-detail endpoint. The reply goes
 * through ParseDataHandler: executeParseData turns the JSON into a BaseResponseData carrying an
 * EventMarketingDetailInfo, and onResult either fills the views through setDataToView or switches
 * StatusSwitchLayout to its failure state. PictureAdapter shows the record's picture paths in a
 * horizontal strip and opens the tapped one in ShowBigImageActivity.
 */
package com.dalviren.you.ui.event_marketing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dalviren.you.model.EventMarketingDetailInfo;
import com.dalviren.you.ui.common.ShowBigImageActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 促销费用详情
 */
public class EventMarketingDetailActivity extends BaseActivity {

    private StatusSwitchLayout vStatusSwitchLayout;
    private View vContentView;
    private TextView vDealerName;
    private TextView vDealerSalesArea;
    private TextView vDealerSalesChannel;
    private TextView vContactName;
    private TextView vContactMobile;
    private TextView vRegAddress;
    private TextView vApplyOrderCode;
    private TextView vRegistTitle;
    private TextView vActiveInfo;
    private TextView vSumMoney;
    private TextView vRemark;
    private RecyclerView vRecyclerView;


    /**
     * Id of the record to show. It is read from the "registId" extra in initView and sent as the
     * only request parameter; it is null if the extra is absent.
     */
    private String registId;
    /**
     * Rebuilt on every successful response in setDataToView, so a retry replaces the adapter
     * rather than updating it.
     */
    private PictureAdapter mPictureAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_marketing_detail);
        initToolBar(R.string.event_marketing_detail, 0, R.color.white);
        initView();
        setListener();
        // Runs after initView and setListener because the request reads registId and its callbacks
        // use the views and failure layout set up there.
        getEventMarketingDetailInfoRequest();
    }


    @Override
    protected void initView() {
        registId = getIntent().getStringExtra("registId");
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vContentView = findViewById(R.id.content_layout);
        // Registers the content area with StatusSwitchLayout, so its show*Layout calls decide
        // whether the detail fields or the request or failure state is visible.
        vStatusSwitchLayout.setContentView(vContentView);
        vDealerName = (TextView) findViewById(R.id.tv_dealer_name);
        vDealerSalesArea = (TextView) findViewById(R.id.tv_dealer_area);
        vDealerSalesChannel = (TextView) findViewById(R.id.tv_distribution_channel);
        vContactName = (TextView) findViewById(R.id.tv_contact_name);
        vContactMobile = (TextView) findViewById(R.id.tv_contact_mobile);
        vRegAddress = (TextView) findViewById(R.id.tv_regist_address);
        vApplyOrderCode = (TextView) findViewById(R.id.tv_apply_order_code);
        vRegistTitle = (TextView) findViewById(R.id.tv_title);
        vActiveInfo = (TextView) findViewById(R.id.tv_active_info);
        vSumMoney = (TextView) findViewById(R.id.tv_sum_regist_money);
        vRemark = (TextView) findViewById(R.id.tv_remark);
        vRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
        // Horizontal orientation lays the pictures out as one row that scrolls sideways.
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        vRecyclerView.setLayoutManager(mLinearLayoutManager);

    }

    @Override
    protected void setListener() {
        // Tapping the failure view is the retry path: it switches to the request state first, then
        // sends the same request again with the same registId.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getEventMarketingDetailInfoRequest();
            }
        });
    }

    private void getEventMarketingDetailInfoRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/activeApply/getActiveProductsCostDetail";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("registId", registId);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // executeParseData builds the result from the raw text and onResult applies it;
                // the callback is attached before start() is called.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        System.out.println("res:" + data);
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        // The detail object is parsed into responseObject only for a success code;
                        // on any other code the result carries just its code, which sends onResult
                        // to the failure branch.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            EventMarketingDetailInfo info = JsonUtil.parseEventMarketingDetailInfo(data);
                            result.setResponseObject(info);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            // The cast holds because executeParseData stored an
                            // EventMarketingDetailInfo whenever the code is a success.
                            EventMarketingDetailInfo info = (EventMarketingDetailInfo) t.getResponseObject();
                            vStatusSwitchLayout.showContentLayout();
                            setDataToView(info);
                        } else {
                            // Non-success codes go to handlerException and leave the failure view
                            // up, where a tap retries.
                            handlerException(t);
                            vStatusSwitchLayout.showFailureLayout();
                        }
                    }
                });
                parseDataHandler.start();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network-level failures have no reply to parse, so they get the generic network
                // message and the same retryable failure view.
                showNetErrorInfo();
                vStatusSwitchLayout.showFailureLayout();
            }
        });
        // Adds the session cookie through the shared header builder; TAG marks the request so
        // Volley's cancelAll(TAG) can drop it.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);

    }

    private void setDataToView(EventMarketingDetailInfo info) {

        vDealerName.setText(info.getDealerName());
        vDealerSalesArea.setText(info.getDealerSalesArea());
        vDealerSalesChannel.setText(info.getDealerSalesChannel());
        vContactName.setText(info.getContactsName());
        vContactMobile.setText(info.getContactsMobile());
        vRegAddress.setText(info.getDealerRegAddress());
        vApplyOrderCode.setText(info.getApplyCode());
        vRegistTitle.setText(info.getRegistTitle());
        vActiveInfo.setText(info.getActivityInfor());
        vSumMoney.setText(info.getRegistMoney());
        // An empty or null intro sets the no-remark string as a hint rather than as text, so it
        // appears in hint styling and the TextView's text stays empty.
        if (TextUtils.isEmpty(info.getIntro())) {
            vRemark.setHint(R.string.no_remark);
        } else {
            vRemark.setText(info.getIntro());
        }

        // getPicUrls may be null; the adapter turns that into an empty list.
        mPictureAdapter = new PictureAdapter(info.getPicUrls());
        vRecyclerView.setAdapter(mPictureAdapter);

    }

    /**
     * Read-only picture strip over a list of image paths; each path is appended to
     * OSSConfig.IMAGE_URL_PRE before loading.
     */
    private class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.MyViewHolder> {

        private List<String> mList;

        private PictureAdapter(List<String> list) {
            mList = list;
            // Null becomes an empty list so getItemCount returns 0 instead of throwing.
            if (mList == null) {
                mList = new ArrayList<>();
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image, viewGroup, false);
            return new MyViewHolder(view);
        }


        @Override
        public void onBindViewHolder(PictureAdapter.MyViewHolder mViewHolder, final int position) {
            // item_image carries a delete icon, but this screen only displays pictures. The icon
            // is hidden with INVISIBLE, which keeps its space in the layout.
            mViewHolder.vDeleteImage.setVisibility(View.INVISIBLE);
            // The listener is set on every bind because holders are reused. Position is captured
            // so the viewer receives the tapped index as "position" along with the whole path list
            // as "imgs".
            mViewHolder.vSelectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,ShowBigImageActivity.class);
                    intent.putExtra("position",position);
                    intent.putStringArrayListExtra("imgs", (ArrayList<String>) mList);
                    startActivity(intent);
                }
            });
            // Example: the path "a/b.jpg" loads IMAGE_URL_PRE + "a/b.jpg", center-cropped. The
            // default product image shows while loading and if loading fails, and SOURCE caches
            // the original download on disk.
            Glide.with(mContext).load(OSSConfig.IMAGE_URL_PRE + mList.get(position)).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.mipmap.image_product_default).error(R.mipmap.image_product_default).into(mViewHolder.vSelectImage);
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView vSelectImage;
            private View vDeleteImage;

            private MyViewHolder(View view) {
                super(view);
                vSelectImage = (ImageView) view.findViewById(R.id.iv_select_image);
                vDeleteImage = view.findViewById(R.id.delete_image);
            }

        }

    }


}
