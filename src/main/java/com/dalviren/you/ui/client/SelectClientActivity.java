/*
 * Shows a paged list of client stores that the user narrows with filter tabs and then taps to open
 * a follow-up screen chosen by the page_type extra. onCreate sends three POST requests through the
 * shared Volley queue: one for assess-tag options, one for client type and level options, and one
 * for the first page of clients. Each response is parsed through ParseDataHandler and then fills
 * the tabs or the adapter. Filter state lives in fields (two toggles and four chosen ids) that
 * every list request reads when it is sent, so each filter change re-requests page one. Load-more
 * appends later pages to the same adapter, and StatusSwitchLayout swaps between loading, content,
 * empty and failure views.
 */
package com.dalviren.you.ui.client;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.AddClientSucceesEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.Client;
import com.dalviren.you.model.ClientFilter;
import com.dalviren.you.model.Filter;
import com.dalviren.you.ui.car_sales.CreateOrderActivity;
import com.dalviren.you.ui.product.ProductListActivity;
import com.dalviren.you.ui.visit.VisitTaskActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.ClientFilterPopWindow;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择客户列表界面
 */

public class SelectClientActivity extends BaseActivity {

    /**
     * Values expected in the page_type extra. A row tap opens visit tasks for "1", client details
     * for "2", the product list for "3" and order creation for "4". Only "2" shows the add-client
     * entry.
     */
    public static final String PAGE_TYPE_VISIT = "1";
    public static final String PAGE_TYPE_LOOK = "2";
    public static final String PAGE_TYPE_SHOP = "3";
    public static final String PAGE_TYPE_CAR_SALE = "4";

    /**
     * Read once in initView from the page_type extra and forwarded to search. Any value other than
     * the four constants makes row taps do nothing.
     */
    private String mPageType;

    /**
     * Entry to AddClientActivity, shown only for the look page type.
     */
    private View vAddContact;

    private LinearLayout vSelectClientTypeLayout;//客户类型布局
    private TextView vClientType;//客户类型
    private ImageView vClientTypeArrow;//客户类型箭头

    private LinearLayout vSelectClientGradeLayout;//客户等级布局
    private TextView vClientGrade;//客户等级
    private ImageView vClientGradeArrow;//客户等级箭头

    private LinearLayout vSelectAdvancePaymentsLayout;//垫款布局
    private ImageView vAdvancePaymentsArrow;
    private TextView vAdvancePayments;//垫款

    private LinearLayout vSelectCreditLayout;//信用布局
    private ImageView vCreditArrow;
    private TextView vCredit;//信用

    /**
     * Drop-down pops are built on the first tap of their tab and then reused, keeping the filter
     * list they were built with.
     */
    private ClientFilterPopWindow mSelectClientTypePop;

    private ClientFilterPopWindow mSelectClientGradePop;


    private XListView vListView;

    private SwipeRefreshLayout vSwipeRefreshLayout;

    private SelectClientAdapter mSelectClientAdapter;

    private StatusSwitchLayout vStatusSwitchLayout;

    /**
     * Rows per page. It is sent as pageNumber, it marks a page as the last when fewer rows come
     * back, and it is used to derive the next page offset.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * Each toggle is flipped by its tab and sent to the server as "1" or "0"; both start false.
     */
    private boolean isAdvancesReceived;//是否垫款
    private boolean isCredit;//是否信用
    /**
     * Ids of the chosen options stay null until a pop item is picked, and they are put into every
     * list request as they stand.
     */
    private String clientType;//客户类型
    /**
     * Option lists from the filter-condition response are handed to the pops when the pops are
     * built. A null or empty list hides the matching tab.
     */
    private List<Filter> typeFilter;
    private String clientLevel;//客户等级
    private List<Filter> gradeFilter;

    /**
     * Picking an assess tag also loads the score options for that tag through getScoreTag.
     */
    private String assessType;//客户考核标签
    /**
     * Stored whenever a score item is picked, but the list reloads right away only when assessType
     * is already set.
     */
    private String scoreType;//客户分数标签

    /**
     * assessFilter comes from the assess-tag request; scoreFilter is replaced each time
     * getScoreTag succeeds.
     */
    private List<Filter> assessFilter;
    private List<Filter> scoreFilter;

    private ImageView iv_assess_type_arrow;//考核标签修饰图

    private TextView tv_assess_type;//考核标签

    private TextView tv_score_type;//分数等级

    private ImageView iv_score_type_arrow;//分数等级修饰图

    private LinearLayout layout_select_assess_tag;//考核标签布局

    private LinearLayout layout_select_client_score;//分数等级布局


    /**
     * The assess pop is built once. The score pop is set back to null whenever new score options
     * arrive, so it is rebuilt from them on the next tap.
     */
    private ClientFilterPopWindow mSelectAssessTypePop;

    private ClientFilterPopWindow mSelectScoreTypePop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setListener because the listeners attach to views it looks up.
        // The three requests then run side by side and may answer in any order.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_client);
        initToolBar(R.string.select_client, 0, R.color.white);
        initView();
        setListener();
        getClientFilterRequest();
        getOtherFilter();
        getClientListRequest();
    }

    @Override
    protected void initView() {

        // May be null if the extra is absent; the PAGE_TYPE_LOOK.equals check below still works in
        // that case.
        mPageType = getIntent().getStringExtra("page_type");

        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        // The switcher shows its request, content, empty and failure states in place of the swipe
        // layout.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);

        vAddContact = findViewById(R.id.layout_add_contact);

        vListView = (XListView) findViewById(R.id.listView);
        // Pull-to-refresh is left to the SwipeRefreshLayout, so the list itself only loads more
        // rows at the bottom.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);

        vAddContact.setVisibility(PAGE_TYPE_LOOK.equals(mPageType) ? View.VISIBLE : View.GONE);
        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_client_list);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_client_list);
        layout_select_assess_tag = (LinearLayout) findViewById(R.id.layout_select_assess_tag);
        tv_assess_type = (TextView) findViewById(R.id.tv_assess_type);
        iv_assess_type_arrow = (ImageView) findViewById(R.id.iv_assess_type_arrow);
        layout_select_client_score = (LinearLayout) findViewById(R.id.layout_select_client_score);
        tv_score_type = (TextView) findViewById(R.id.tv_score_type);
        iv_score_type_arrow = (ImageView) findViewById(R.id.iv_score_type_arrow);

        vSelectClientTypeLayout = (LinearLayout) findViewById(R.id.layout_select_client_type);
        vClientType = (TextView) findViewById(R.id.tv_client_type);
        vClientTypeArrow = (ImageView) findViewById(R.id.iv_client_type_arrow);

        vSelectClientGradeLayout = (LinearLayout) findViewById(R.id.layout_select_client_grade);
        vClientGrade = (TextView) findViewById(R.id.tv_client_grade);
        vClientGradeArrow = (ImageView) findViewById(R.id.iv_client_grade_arrow);

        vSelectAdvancePaymentsLayout = (LinearLayout) findViewById(R.id.layout_select_advance_payments);
        vAdvancePaymentsArrow = (ImageView) findViewById(R.id.iv_advance_payments_arrow);
        vAdvancePayments = (TextView) findViewById(R.id.tv_advance_payments);

        vSelectCreditLayout = (LinearLayout) findViewById(R.id.layout_select_credit);
        vCreditArrow = (ImageView) findViewById(R.id.iv_credit_arrow);
        vCredit = (TextView) findViewById(R.id.tv_credit);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.layout_search_client).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//去搜索客户

                // Forwards the current page type, and a page value of channel, to the search
                // screen.
                Intent intent = new Intent(mContext, SearchClientActivity.class);
                intent.putExtra("page_type", mPageType);
                intent.putExtra("page", "channel");
                startActivity(intent);
            }
        });
        // Each tab opens its own pop; the show methods below apply the choice.
        layout_select_assess_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectAssessTypePop();
            }
        });
        layout_select_client_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectScoreTypePop();
            }
        });
        vSelectClientTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectClientTypePop();
            }
        });

        vSelectClientGradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectClientGradePop();
            }
        });

        vSelectAdvancePaymentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, restyles the tab to show the new state, shows the loading view
                // and reloads page one with the flag sent as "1" or "0".
                isAdvancesReceived = !isAdvancesReceived;
                vAdvancePayments.setTextColor(getResources().getColor(isAdvancesReceived ? R.color.main_color : R.color.font_color_666));
                vAdvancePaymentsArrow.setImageResource(isAdvancesReceived ? R.mipmap.ic_check : R.mipmap.ic_uncheck);
                vStatusSwitchLayout.showRequestLayout();
                getClientListRequest();
            }
        });

        vSelectCreditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the advance-payments toggle, applied to isCredit.
                isCredit = !isCredit;
                vCredit.setTextColor(getResources().getColor(isCredit ? R.color.main_color : R.color.font_color_666));
                vCreditArrow.setImageResource(isCredit ? R.mipmap.ic_check : R.mipmap.ic_uncheck);
                vStatusSwitchLayout.showRequestLayout();
                getClientListRequest();
            }
        });
        vAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//添加客户
                // Opens the add-client screen. An AddClientSucceesEvent received later reloads
                // this list through onAddClientSuccees.
                Intent intent = new Intent(mContext, AddClientActivity.class);
                intent.putExtra("page", "channel");
                startActivity(intent);
            }
        });

        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe refresh reloads page one with the current filters. The spinner stops when
                // the response or an error arrives.
                getClientListRequest();
            }
        });

        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击加载失败布局重新加载
                // Retry from the failure view shows the loading view again before the list is
                // re-requested.
                vStatusSwitchLayout.showRequestLayout();
                getClientListRequest();
            }
        });

        vListView.setXListViewListener(new XListView.IXListViewListener() {
            // Left empty because pull refresh is turned off on this list in initView.
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Reaching the bottom fetches the next page and appends it to the current rows.
                getMoreClientListRequest();
            }
        });
    }

    /**
     * Called from the success path of getScoreTag with the options for the chosen assess tag.
     */
    private void setScoreFilterToView(ClientFilter clientFilter) {

        // Stores the list; a pop built from the old one is closed and dropped. No tab visibility changes here.
        scoreFilter = clientFilter.getScoreTypeArray();
        if (mSelectScoreTypePop != null) {
            mSelectScoreTypePop.dismiss();
        }
        mSelectScoreTypePop = null;
    }

    /**
     * Takes the client type and level lists from the filter-condition response; a tab shows only
     * when its list has at least one entry. Pops that are already built keep the list they were
     * built with, unlike the score pop.
     */
    private void setOtherFilterToView(ClientFilter clientFilter) {
        typeFilter = clientFilter.getClientTypeArray();
        gradeFilter = clientFilter.getClientLevelArray();
        if (typeFilter != null && typeFilter.size() > 0) {
            vSelectClientTypeLayout.setVisibility(View.VISIBLE);
        } else {
            vSelectClientTypeLayout.setVisibility(View.GONE);
        }
        if (gradeFilter != null && gradeFilter.size() > 0) {
            vSelectClientGradeLayout.setVisibility(View.VISIBLE);
        } else {
            vSelectClientGradeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the assess-tag options from getClientFilterRequest and hides the tab when there are
     * none, whether the list is null or empty.
     */
    private void setAssessFilterToView(ClientFilter clientFilter) {
        assessFilter = clientFilter.getClientAssessArray();
        if (assessFilter != null && assessFilter.size() > 0) {
            layout_select_assess_tag.setVisibility(View.VISIBLE);
        } else {
            layout_select_assess_tag.setVisibility(View.GONE);
        }
    }


    /**
     * 弹出选择考核标签
     */

    private void showSelectAssessTypePop() {
        // A second or later tap reopens the kept pop under the filter bar and highlights the tab.
        // The dismiss listener set below removes the highlight.
        if (mSelectAssessTypePop != null) {
            mSelectAssessTypePop.showAsDropDown(findViewById(R.id.layout_filter));
            tv_assess_type.setTextColor(getResources().getColor(R.color.main_color));
            iv_assess_type_arrow.setImageResource(R.mipmap.ic_up_check_green);
        } else {
            // The pop is built from assessFilter as it is now. The item callback reads
            // mSelectAssessTypePop, which is already assigned by the time a user can tap an item.
            mSelectAssessTypePop = new ClientFilterPopWindow(mContext, new ClientFilterPopWindow.OnItemClickListener() {

                @Override
                public void onClick(Filter filter) {//选择了哪个
                    mSelectAssessTypePop.dismiss();
                    // The new tag applies at once: the list reloads with it while the score
                    // options for it are fetched in parallel. scoreType is not cleared, so any
                    // earlier score id is still sent.
                    assessType = filter.getFilterId();
                    vStatusSwitchLayout.showRequestLayout();
                    getClientListRequest();
                    // A null id skips the score lookup and leaves the old score options in place.
                    if (assessType != null) {
                        getScoreTag(assessType);
                    }
                }
            }, assessFilter);
            mSelectAssessTypePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {//dismiss之后
                    tv_assess_type.setTextColor(getResources().getColor(R.color.font_color_666));
                    iv_assess_type_arrow.setImageResource(R.mipmap.ic_down_uncheck_black);
                    // Dismiss only resets the label and arrow; the chosen assessType is kept.
                }
            });
            // The first open follows the same show-and-highlight steps as the reuse branch.
            mSelectAssessTypePop.showAsDropDown(findViewById(R.id.layout_filter));
            tv_assess_type.setTextColor(getResources().getColor(R.color.main_color));
            iv_assess_type_arrow.setImageResource(R.mipmap.ic_up_check_green);
        }
    }


    /**
     * 弹出选择分数等级
     */
    private void showSelectScoreTypePop() {
        // The pop is reused only while setScoreFilterToView has not dropped it.
        if (mSelectScoreTypePop != null) {
            mSelectScoreTypePop.showAsDropDown(findViewById(R.id.layout_filter));
            tv_score_type.setTextColor(getResources().getColor(R.color.main_color));
            iv_score_type_arrow.setImageResource(R.mipmap.ic_up_check_green);
        } else {
            mSelectScoreTypePop = new ClientFilterPopWindow(mContext, new ClientFilterPopWindow.OnItemClickListener() {

                @Override
                public void onClick(Filter filter) {//选择了哪个
                    // The score pop is built from scoreFilter as it is at that moment. Score
                    // options loaded later by getScoreTag drop it, so the next open rebuilds it.
                    mSelectScoreTypePop.dismiss();
                    // The id is kept even when no assess tag is set, so the next list request
                    // sends it once a tag is chosen.
                    scoreType = filter.getFilterId();
                    // A score grade only filters once an assess tag is chosen. Without one, a
                    // toast is shown and the screen is left as it is.
                    if (assessType == null) {
                        showToast("请先选择终端考核标签");
                    } else {
                        vStatusSwitchLayout.showRequestLayout();
                        getClientListRequest();
                    }
                }
            }, scoreFilter);
            mSelectScoreTypePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {//dismiss之后
                    tv_score_type.setTextColor(getResources().getColor(R.color.font_color_666));
                    iv_score_type_arrow.setImageResource(R.mipmap.ic_down_uncheck_black);

                }
            });
            mSelectScoreTypePop.showAsDropDown(findViewById(R.id.layout_filter));
            tv_score_type.setTextColor(getResources().getColor(R.color.main_color));
            iv_score_type_arrow.setImageResource(R.mipmap.ic_up_check_green);
        }
    }


    /**
     * 弹出选择客户类型
     */
    private void showSelectClientTypePop() {
        // Picking an item stores its id in clientType and reloads page one. Dismissing only resets
        // the tab style.
        if (mSelectClientTypePop != null) {
            mSelectClientTypePop.showAsDropDown(findViewById(R.id.layout_filter));
            vClientType.setTextColor(getResources().getColor(R.color.main_color));
            vClientTypeArrow.setImageResource(R.mipmap.ic_up_check_green);
        } else {
            mSelectClientTypePop = new ClientFilterPopWindow(mContext, new ClientFilterPopWindow.OnItemClickListener() {

                @Override
                public void onClick(Filter filter) {//选择了哪个类型
                    mSelectClientTypePop.dismiss();
                    clientType = filter.getFilterId();
                    vStatusSwitchLayout.showRequestLayout();
                    getClientListRequest();
                }
            }, typeFilter);
            mSelectClientTypePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {//dismiss之后
                    vClientType.setTextColor(getResources().getColor(R.color.font_color_666));
                    vClientTypeArrow.setImageResource(R.mipmap.ic_down_uncheck_black);
                }
            });
            mSelectClientTypePop.showAsDropDown(findViewById(R.id.layout_filter));
            vClientType.setTextColor(getResources().getColor(R.color.main_color));
            vClientTypeArrow.setImageResource(R.mipmap.ic_up_check_green);
        }
    }

    /**
     * 弹出选择客户等级
     */
    private void showSelectClientGradePop() {
        // Same flow as the client type pop, but the choice is stored in clientLevel.
        if (mSelectClientGradePop != null) {
            mSelectClientGradePop.showAsDropDown(findViewById(R.id.layout_filter));
            vClientGrade.setTextColor(getResources().getColor(R.color.main_color));
            vClientGradeArrow.setImageResource(R.mipmap.ic_up_check_green);
        } else {
            mSelectClientGradePop = new ClientFilterPopWindow(mContext, new ClientFilterPopWindow.OnItemClickListener() {

                @Override
                public void onClick(Filter filter) {//选择了哪个等级
                    mSelectClientGradePop.dismiss();
                    clientLevel = filter.getFilterId();
                    vStatusSwitchLayout.showRequestLayout();
                    getClientListRequest();
                }
            }, gradeFilter);
            mSelectClientGradePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {//dismiss之后
                    vClientGrade.setTextColor(getResources().getColor(R.color.font_color_666));
                    vClientGradeArrow.setImageResource(R.mipmap.ic_down_uncheck_black);
                }
            });
            mSelectClientGradePop.showAsDropDown(findViewById(R.id.layout_filter));
            vClientGrade.setTextColor(getResources().getColor(R.color.main_color));
            vClientGradeArrow.setImageResource(R.mipmap.ic_up_check_green);
        }
    }


    /**
     * 添加了客户成功更新
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAddClientSuccees(AddClientSucceesEvent event) {
        // With nothing on screen the full loading view is shown. Otherwise the current rows stay
        // and the swipe spinner marks the reload.
        if (mSelectClientAdapter == null || mSelectClientAdapter.getCount() == 0) {
            vStatusSwitchLayout.showRequestLayout();
        } else {
            vSwipeRefreshLayout.setRefreshing(true);
        }
        // Cancels every pending request tagged with TAG on the shared queue, filter and load-more
        // requests included, before the fresh page-one request is sent.
        queue.cancelAll(TAG);
        getClientListRequest();
    }

    /**
     * 获取终端考核标签
     */
    private void getClientFilterRequest() {
        // Loads the assess-tag options and passes them to setAssessFilterToView; the POST carries
        // no form parameters.
        String assess_url = HttpHelper.HTTP_URL + "/inter/store/getStoreCheckTagSeletArray";
        StringRequest assess_request = new StringRequest(Request.Method.POST, assess_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Parsing happens in two steps: executeParseData turns the raw body into a result,
                // and onResult acts on that result. start() runs the two steps.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        // The generic wrapper is parsed first. Only a body with SUCCESS_CODE is
                        // parsed again into a ClientFilter, so for other codes the response object
                        // stays unset.
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            ClientFilter filter = JsonUtil.parseClientAssessFilterCondition(data);
                            result.setResponseObject(filter);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // Non-success codes go to the base-class handler, and the tab keeps its
                        // current visibility.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            ClientFilter filter = (ClientFilter) t.getResponseObject();
                            setAssessFilterToView(filter);
                        } else {
                            handlerException(t);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only reports the error; no filter state changes.
                showNetErrorInfo();
            }
        });
        // Every request carries the header built from the app cookie, plus the screen TAG, which
        // lets onAddClientSuccees cancel it.
        assess_request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        assess_request.setTag(TAG);
        queue.add(assess_request);
    }


    /**
     * 获取终端分数等级
     */
    private void getScoreTag(String tagId) {
        // Fetches score grade options for one assess tag id, which is sent as the tagId form
        // parameter.
        String url = HttpHelper.HTTP_URL + "/inter/store/listStoreCheckTagSelectArray";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("tagId", tagId);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            ClientFilter filter = JsonUtil.parseScoreTagByAssess(data);
                            result.setResponseObject(filter);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            ClientFilter filter = (ClientFilter) t.getResponseObject();
                            // On success the options go through setScoreFilterToView; other codes
                            // go to handlerException.
                            setScoreFilterToView(filter);
                        } else {
                            handlerException(t);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNetErrorInfo();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 获取筛选选项
     */
    private void getOtherFilter() {
        // Loads the client type and level options; the parsed ClientFilter goes to
        // setOtherFilterToView.
        String url = HttpHelper.HTTP_URL + "/inter/salesman/adpCustomerFilterCondition";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            ClientFilter filter = JsonUtil.parseClientFilterCondition(data);
                            result.setResponseObject(filter);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            ClientFilter filter = (ClientFilter) t.getResponseObject();
                            setOtherFilterToView(filter);
                        } else {
                            handlerException(t);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNetErrorInfo();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * 获取客户列表
     */
    private void getClientListRequest() {
        if (assessType == null) {

        }

        // Always requests page one and replaces the whole list, so every filter change, refresh,
        // retry and add event starts from the top.
        String url = HttpHelper.HTTP_URL + "/inter/salesman/adpCustomerStoreList";
        ArrayMap<String, String> map = new ArrayMap<>();
        // Example body with no filter touched: pageOffset=1, pageNumber=10, isCredit=0 and
        // isAdvancesReceived=0, with the four unset ids put in as null values.
        map.put("pageOffset", 1 + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        map.put("clientType", clientType);
        map.put("clientLevel", clientLevel);
        map.put("isCredit", isCredit ? "1" : "0");
        map.put("isAdvancesReceived", isAdvancesReceived ? "1" : "0");
        // On this screen searchKey is always empty and isSearchAll is always "0".
        map.put("searchKey", "");
        map.put("isSearchAll", "0");
        map.put("storeCheckTagId", assessType);
        map.put("storeScoreGradeId", scoreType);
        System.out.println("客户列表---"+url+"\nclientType---"+clientType+"\nclientLevel---"+clientLevel);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The swipe spinner stops as soon as any response arrives, before parsing.
                vSwipeRefreshLayout.setRefreshing(false);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<Client> list = JsonUtil.parseClientList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<Client> list = (List<Client>) t.getResponseObject();

                            // The first success creates and attaches the adapter. Later successes
                            // swap in the new list, which drops rows from earlier pages.
                            if (mSelectClientAdapter == null) {
                                mSelectClientAdapter = new SelectClientAdapter(list);
                                vListView.setAdapter(mSelectClientAdapter);
                            } else {
                                mSelectClientAdapter.notifySetDataListChanged(list);
                            }

                            // A short page means no more data. For example, 7 rows turn load-more
                            // off, while exactly 10 rows keep it on, so the next page may come
                            // back empty.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }

                            // An empty result shows the no-data view with the image and text set
                            // in initView.
                            if(list.size()>0){
                                vStatusSwitchLayout.showContentLayout();
                            }else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            handlerException(t);
                            // On a server error the view follows what is already loaded: the
                            // failure view before any success, otherwise the old rows or the empty
                            // view.
                            if (mSelectClientAdapter == null) {//显示加载失败布局
                                vStatusSwitchLayout.showFailureLayout();
                            } else if (mSelectClientAdapter.getCount() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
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
                // A network error follows the same fallback, but an empty adapter shows the
                // failure view so the user can tap to retry.
                if (mSelectClientAdapter == null || mSelectClientAdapter.getCount() == 0) {//显示加载失败布局
                    vStatusSwitchLayout.showFailureLayout();
                } else {
                    vStatusSwitchLayout.showContentLayout();
                }
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        // Each list response replaces the rows, so when several list requests are in flight, the
        // one that answers last decides what is shown.
        queue.add(request);
    }

    /**
     * 获取更多的客户列表数据
     */
    private void getMoreClientListRequest() {
        // Fetches the next page of the same listing. Filters are read when the request is sent, so
        // they match page one only if they are unchanged since then.
        String url = HttpHelper.HTTP_URL + "/inter/salesman/adpCustomerStoreList";
        ArrayMap<String, String> map = new ArrayMap<>();
        // The offset comes from the rows loaded so far, using integer division: 10 rows give page
        // 2 and 20 rows give page 3. The adapter is read directly, so a first page must already
        // have arrived.
        map.put("pageOffset", mSelectClientAdapter.getCount() / DEFAULT_PAGE_SIZE + 1 + "");
        map.put("pageNumber", DEFAULT_PAGE_SIZE + "");
        map.put("clientType", clientType);
        map.put("clientLevel", clientLevel);
        map.put("isCredit", isCredit ? "1" : "0");
        map.put("isAdvancesReceived", isAdvancesReceived ? "1" : "0");
        map.put("searchKey", "");
        map.put("isSearchAll", "0");
        map.put("storeCheckTagId", assessType);
        map.put("storeScoreGradeId", scoreType);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<Client> list = JsonUtil.parseClientList(data);
                            result.setResponseObject(list);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // Load-more state is cleared for both success and server error, and again
                        // in the network error path.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<Client> list = (List<Client>) t.getResponseObject();

                            // New rows are appended to the adapter's current list in place.
                            if (mSelectClientAdapter != null) {
                                mSelectClientAdapter.addMoreData(list);
                            }
                            // Same last-page rule as for page one.
                            if (list.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                        } else {
                            handlerException(t);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
     * Adapter over the client list. It holds the list reference it is given, and a null list
     * counts as zero rows.
     */
    private class SelectClientAdapter extends BaseAdapter {

        private List<Client> list;

        private SelectClientAdapter(List<Client> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // No item or id lookup is provided; getView reads the list directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused: a holder is created once per inflated view and is found through the
            // view tag afterwards.
            final Client client = list.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_client, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.vClientName.setText(client.getStoreName());
            holder.vClientAddress.setText(client.getStoreAddress());

            // The click listener is reset on each bind, so a reused row opens the client it now
            // shows, not the one it showed before.
            holder.vItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each known page type opens its screen with the client id as store_id;
                    // unknown types do nothing.
                    switch (mPageType) {
                        case PAGE_TYPE_VISIT://跳转到 拜访任务
                            Intent visitIntent = new Intent(mContext, VisitTaskActivity.class);
                            visitIntent.putExtra("store_id", client.getId());
                            startActivity(visitIntent);
                            break;
                        case PAGE_TYPE_LOOK://跳转到 客户详情
                            Intent lookIntent = new Intent(mContext, ClientDetailsActivity2.class);
                            lookIntent.putExtra("store_id", client.getId());
                            startActivity(lookIntent);
                            break;
                        case PAGE_TYPE_SHOP:// 跳转选中门店 商品列表
                            Intent shopIntent = new Intent(mContext, ProductListActivity.class);
                            shopIntent.putExtra("store_id", client.getId());
                            startActivity(shopIntent);
                            break;
                        case PAGE_TYPE_CAR_SALE://跳转到 车销 选客户下单
                            Intent carSaleIntent = new Intent(mContext, CreateOrderActivity.class);
                            carSaleIntent.putExtra("store_id", client.getId());
                            startActivity(carSaleIntent);
                            break;

                        default:

                            break;
                    }
                }
            });
            return convertView;
        }

        private void notifySetDataListChanged(List<Client> list) {
            // Replaces the held reference, so the caller's list becomes the one that addMoreData
            // later appends to.
            this.list = list;
            notifyDataSetChanged();
        }

        private void addMoreData(List<Client> list) {
            // Appends into the held list itself, so it needs a list set earlier by the constructor
            // or by notifySetDataListChanged.
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Caches the row's views so that binding a reused row skips repeated findViewById calls.
         */
        class ViewHolder {

            private View vItemView;
            private TextView vClientName;
            private TextView vClientAddress;

            public ViewHolder(View view) {
                // vItemView is the tap target for the whole row.
                vItemView = view.findViewById(R.id.layout_item);
                vClientName = (TextView) view.findViewById(R.id.tv_client_name);
                vClientAddress = (TextView) view.findViewById(R.id.tv_client_address);
            }
        }
    }
}
