/*
 * Loads one system message's detail by the id passed in the intent and shows it in a WebView. On a
 * successful reply it posts a MessageReadEvent with that id, stores the detail, and then loads a
 * bundled HTML page. The page pulls the message content back through the JavaScript interface
 * registered as "news", whose getBody reads the stored detail. On destroy a playPause call is
 * queued into the page through mHandler.
 */
package com.dalviren.you.ui.message;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.MessageReadEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.MessageDetail;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * @description: 系统消息的详情页面
 */
public class NoticeDetailActivity extends BaseActivity {

    private WebView vWebView;
    private StatusSwitchLayout vStatusSwitchLayout;

    /**
     * Taken from the "message_id" extra and sent as the request's id; also used as the id in the
     * read event.
     */
    private String messageId;
    /**
     * Set only by a successful response; getBody returns an empty string while it is null.
     */
    private MessageDetail detail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        // A blank title is set first and replaced in initView with the "message_title" extra.
        initToolBar(" ", "", R.color.white);
        initView();
        setListener();
        getAppMsgDetailRequest();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        messageId = getIntent().getStringExtra("message_id");
        String messageTitle = getIntent().getStringExtra("message_title");
        vToolbar.setTitle(messageTitle);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vWebView = (WebView) findViewById(R.id.webView);
        vWebView.getSettings().setDefaultTextEncodingName("utf-8");
        vWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes getBody to page scripts under the name "news"; this needs JavaScript enabled on
        // the line above.
        vWebView.addJavascriptInterface(new MyJavaScriptInterface(), "news");
        // Lets the status layout switch between the WebView and its loading and failure views.
        vStatusSwitchLayout.setContentView(vWebView);
    }

    @Override
    protected void setListener() {
        // Tapping the failure view shows the loading state and retries the detail request.
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vStatusSwitchLayout.showRequestLayout();
                getAppMsgDetailRequest();
            }
        });
    }


    private void getAppMsgDetailRequest() {

        String url = HttpHelper.HTTP_URL + "/inter/message/getMessageDetail.do";
        Map<String, String> map = new ArrayMap<>();
        map.put("id", messageId);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData baseResponseData = JsonUtil.toObject(data, BaseResponseData.class);
                                // The detail is parsed only for a success code; otherwise the
                                // response object is left unset.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                                    MessageDetail detail = JsonUtil.parseMessageDetail(data);
                                    baseResponseData.setResponseObject(detail);
                                }
                                return baseResponseData;
                            }

                            @Override
                            public void onResult(BaseResponseData baseResponse) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponse.getCode())) {
                                    // The read event goes out before the detail is shown, so a
                                    // listening list can clear the unread dot for this id.
                                    MessageReadEvent event = new MessageReadEvent();
                                    event.id = messageId;
                                    EventBus.getDefault().post(event);
                                    // detail must be assigned before inflateData, because the
                                    // loaded page reads it through getBody.
                                    detail = (MessageDetail) baseResponse.getResponseObject();
                                    vStatusSwitchLayout.showContentLayout();
                                    inflateData();
                                } else {
                                    handlerException(baseResponse);
                                    // Any server error code replaces the screen with the failure
                                    // view, since there is no earlier content to keep.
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
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }


    private void inflateData() {
        try {
            // Loads a local page rather than the content itself; the body text reaches the page
            // only through MyJavaScriptInterface.getBody.
            vWebView.loadUrl("file:///android_asset/message_webview.html");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        // The playPause call is posted to mHandler rather than run here, so it is queued for later
        // instead of running before super.onDestroy.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                vWebView.loadUrl("javascript:playPause()");
            }
        });
        super.onDestroy();
    }

    public class MyJavaScriptInterface {

        @JavascriptInterface
        public String getBody() {
            return detail != null ? detail.getContent() : "";
        }

    }
}
