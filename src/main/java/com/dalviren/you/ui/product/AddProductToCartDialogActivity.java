/*
 * Shows a quantity picker for one SKU and posts the chosen amount to the cart endpoint. The store,
 * dealer, SKU and source ids come from intent extras; initView reads them at creation and
 * onNewIntent reads them again when a new intent reaches this instance. Tapping confirm calls
 * addProductToCartRequest with the picker's number. On a success code the screen shows a toast,
 * finishes and posts an UpdateCartNumEvent carrying the cart count parsed from the reply. Tapping
 * the blank area or the close image, or pressing back, just finishes with the slide_null
 * transition.
 */
package com.dalviren.you.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.UpdateCartNumEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.AddNumberView;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AddProductToCartDialogActivity extends BaseActivity {

    /**
     * These ids are sent as form fields in addProductToCartRequest exactly as read; a missing
     * extra leaves its field null.
     */
    private String storeId;
    private String dealerId;
    private String skuId;
    private String source;

    private View vBlankView;
    private View vCloseView;
    private View vConfirmView;
    private AddNumberView vAddReduceNumView;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent runs first so the getIntent() reads below see the new extras rather than the
        // ones the activity was created with.
        setIntent(intent);
        storeId = getIntent().getStringExtra("store_id");
        dealerId = getIntent().getStringExtra("dealer_id");
        skuId = getIntent().getStringExtra("sku_id");
        source = getIntent().getStringExtra("source");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_num_dialog);
        // initView must run before setListener, because setListener attaches handlers to the views
        // that initView looks up.
        initView();
        setListener();
        setLayoutparams();
    }

    @Override
    protected void initView() {
        storeId = getIntent().getStringExtra("store_id");
        dealerId = getIntent().getStringExtra("dealer_id");
        skuId = getIntent().getStringExtra("sku_id");
        source = getIntent().getStringExtra("source");
        vBlankView = findViewById(R.id.close_view);
        vCloseView = findViewById(R.id.close_img);
        vConfirmView = findViewById(R.id.confirm_tv);
        vAddReduceNumView = (AddNumberView) findViewById(R.id.add_reduce_view);
        setTitle("");
    }

    @Override
    protected void setListener() {
        vBlankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addProductToCartRequest(vAddReduceNumView.getNum() + "");
            }
        });

        vAddReduceNumView.setAddReduceListener(new AddNumberView.AddReduceListener() {
            @Override
            public void onNumberChanged(int num) {
                // The picker reports a new number and this handler writes it back into the same
                // view, so the count later read on confirm is whatever the view holds.
                vAddReduceNumView.setNum(num);
            }
        });
    }

    private void setLayoutparams() {
        WindowManager manager = this.getWindowManager();
        @SuppressWarnings("deprecation")
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Stretches the window to the full pixel width of the default display, so the dialog spans
        // the screen.
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so slide_null replaces the default exit animation; the close
        // views, the blank area, back and a successful add all end here.
        overridePendingTransition(R.anim.slide_null, R.anim.slide_null);
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish() so it gets the same transition as the close views.
        finish();
    }

    private void addProductToCartRequest(String productNum) {
        // Both the response listener and the error listener dismiss this dialog, so it is cleared
        // on every outcome.
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/shopping/saveShopping";
        Map<String, String> map = new ArrayMap<>();
        map.put("storeId", storeId);
        map.put("dealerId", dealerId);
        map.put("skuId", skuId);
        // productNum is the picker count turned into a string by concatenation with "".
        map.put("productNum", productNum);
        map.put("source", source);
        StringRequest request = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        dimissProgressDialog();
                        // executeParseData turns the raw body into a BaseResponseData, and
                        // onResult receives what it returned once start() is called.
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                // The cart count is parsed only for a success code; for any other
                                // code onResult hands the result to handlerException.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    String cartNum = JsonUtil.parseCartNum(data);
                                    result.setResponseObject(cartNum);
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    showToast(R.string.add_product_to_cart_succees);
                                    // finish() runs before the event is posted; the event's
                                    // cartNum is the string that executeParseData stored as the
                                    // response object.
                                    finish();
                                    String cartNum = (String) t.getResponseObject();
                                    UpdateCartNumEvent event = new UpdateCartNumEvent();
                                    event.cartNum = cartNum;
                                    EventBus.getDefault().post(event);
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
        // The headers carry the application's cookie; the form map is run through Utils.getParams
        // before it is attached.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        // The tag lets Volley cancel this request together with any others that carry the same
        // tag.
        request.setTag(TAG);
        queue.add(request);
    }
}
