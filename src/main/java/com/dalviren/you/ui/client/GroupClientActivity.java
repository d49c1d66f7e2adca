/*
 * Shows a paged list of cooperating clients and lets the user narrow it by assessment tag, score
 * grade, client type, client level and two on/off toggles, credit and advance payments. onCreate
 * queues three independent POST requests: the assessment tags, the type and level options, and
 * page one of the list. Each picked filter is stored in a field. Every list request reads all of
 * these fields, so most filter changes just store an id and reload page one, while load-more
 * appends the next page. Picking an assessment tag also fetches the score grades for that tag,
 * which replace the score popup's options. Tapping a row opens one of four screens, chosen by the
 * page_type extra.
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
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.Client;
import com.dalviren.you.model.ClientFilter;
import com.dalviren.you.model.Filter;
import com.dalviren.you.ui.car_sales.CreateOrderActivity;
import com.dalviren.you.ui.product.ProductListActivity;
import com.dalviren.you.ui.visit.VisitTaskActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.widget.ClientFilterPopWindow;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XListView;

import java.util.List;

/**
 * 合作客户
 */
public class GroupClientActivity extends BaseActivity {

    /**
     * The swipe layout is the content view that the status layout swaps with its loading, no-data
     * and failure views.
     */
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private StatusSwitchLayout vStatusSwitchLayout;
    private View vAddContact;
    private XListView vListView;
    private LinearLayout layout_select_assess_tag;
    private TextView tv_assess_type;
    private ImageView iv_assess_type_arrow;
    private LinearLayout layout_select_client_score;
    private TextView tv_score_type;
    private ImageView iv_score_type_arrow;

    private LinearLayout vSelectClientTypeLayout;
    private TextView vClientType;
    private ImageView vClientTypeArrow;

    private LinearLayout vSelectClientGradeLayout;
    private TextView vClientGrade;
    private ImageView vClientGradeArrow;

    private LinearLayout vSelectAdvancePaymentsLayout;
    private ImageView vAdvancePaymentsArrow;
    private TextView vAdvancePayments;

    private LinearLayout vSelectCreditLayout;
    private ImageView vCreditArrow;
    private TextView vCredit;

    /**
     * Holds the page_type extra. It decides whether the add-contact button shows, which screen a
     * tapped row opens, and it is passed on to the search screen.
     */
    private String mPageType;
    /**
     * Each popup is built lazily on its first open and reused after that. Only the score popup is
     * ever dropped and rebuilt.
     */
    private ClientFilterPopWindow mSelectAssessTypePop;
    private ClientFilterPopWindow mSelectScoreTypePop;
    private ClientFilterPopWindow mSelectClientTypePop;
    private ClientFilterPopWindow mSelectClientGradePop;
    /**
     * Stays null until the first successful page-one load, and the load paths use that null to
     * tell first load from reload.
     */
    private GroupClientAdapter mSelectClientAdapter;

    /**
     * Option lists received from the server. They stay null until their request succeeds and are
     * the data the popups are built from.
     */
    private List<Filter> assessFilter;
    private List<Filter> scoreFilter;
    private List<Filter> typeFilter;
    private List<Filter> gradeFilter;

    /**
     * Selected filter ids, null until the user picks one. They go into every list request as they
     * are, under storeCheckTagId, storeScoreGradeId, clientType and clientLevel.
     */
    private String assessType;
    private String scoreType;
    private String clientType;
    private String clientLevel;
    /**
     * Both toggles start false and are sent as "1" or "0" on every list request.
     */
    private boolean isCredit;
    private boolean isAdvancesReceived;

    /**
     * Used both as the requested page size and as the threshold for turning off load-more.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Values of the page_type extra that the row click switch in the adapter matches.
     */
    public static final String PAGE_TYPE_VISIT = "1";
    public static final String PAGE_TYPE_LOOK = "2";
    public static final String PAGE_TYPE_SHOP = "3";
    public static final String PAGE_TYPE_CAR_SALE = "4";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and toolbar must exist before initView looks up its views.
        setContentView(R.layout.activity_select_client);
        initToolBar(R.string.select_client, 0, R.color.white);
        // initView must run before setListener, because setListener attaches listeners to the
        // fields initView assigns, which are null until then.
        initView();
        // The three requests that follow are queued independently, so their responses can arrive
        // in any order. The list load does not wait for the filter options.
        setListener();
        /*获取客户列表筛选数据*/
        getClientFilterRequest();
        /*获取客户其他筛选数据*/
        getOtherFilter();
        /*获取客户列表数据*/
        getGroupClientListRequest();
    }

    @Override
    protected void initView() {
        // Read first because the add-contact visibility below depends on it.
        mPageType = getIntent().getStringExtra("page_type");
        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        // From here on the status layout decides whether the swipe layout or one of its state
        // views is visible.
        vStatusSwitchLayout.setContentView(vSwipeRefreshLayout);
        vAddContact = findViewById(R.id.layout_add_contact);
        vListView = (XListView) findViewById(R.id.listView);
        // Pull-to-refresh on the list is disabled, so the swipe layout is the only refresh
        // gesture, and auto load-more is what triggers paging.
        vListView.setPullRefreshEnable(false);
        vListView.setAutoLoadMoreEnable(true);
        // The add-contact button only appears for PAGE_TYPE_LOOK. A null or other page type hides
        // it.
        vAddContact.setVisibility(PAGE_TYPE_LOOK.equals(mPageType) ? View.VISIBLE : View.GONE);

        // The no-data state gets a client-specific image and button text.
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
        //进入搜索页面
        findViewById(R.id.layout_search_client).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen receives "group" and the same page type, so a result picked
                // there can be routed the same way.
                Intent intent = new Intent(mContext, SearchClientActivity.class);
                intent.putExtra("page", "group");
                intent.putExtra("page_type", mPageType);
                startActivity(intent);
            }
        });

        /*评估标签筛选*/
        layout_select_assess_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The assessment tag, score, type and grade rows each open a drop-down popup. The
                // two toggles instead reload the list directly.
                showSelectAssessTypePop();
            }
        });

        /*客户评估*/
        layout_select_client_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectScoreTypePop();
            }
        });

        vSelectClientTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectGroupClientTypePop();
            }
        });

        vSelectClientGradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectGroupClientGradePop();
            }
        });

        vSelectAdvancePaymentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag, so alternate taps send "1" and "0". The colour and icon
                // are updated to match before the reload.
                isAdvancesReceived = !isAdvancesReceived;

                vAdvancePayments.setTextColor(getResources().getColor(isAdvancesReceived ? R.color.main_color :
                        R.color.font_color_666));
                vAdvancePaymentsArrow.setImageResource(isAdvancesReceived ? R.mipmap.ic_check :
                        R.mipmap.ic_uncheck);

                // The loading view is shown before the request, and onResult later replaces it
                // with content, no-data or failure.
                vStatusSwitchLayout.showRequestLayout();
                getGroupClientListRequest();
            }
        });

        vSelectCreditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the advance-payments toggle: flip, restyle, show loading, reload
                // page one.
                isCredit = !isCredit;

                vCredit.setTextColor(getResources().getColor(isCredit ?
                        R.color.main_color : R.color.font_color_666));
                vCreditArrow.setImageResource(isCredit ? R.mipmap.ic_check : R.mipmap.ic_uncheck);

                vStatusSwitchLayout.showRequestLayout();
                getGroupClientListRequest();
            }
        });

        vAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-client screen with "group". Only reachable in PAGE_TYPE_LOOK,
                // since the button is hidden otherwise.
                Intent intent = new Intent(mContext, AddClientActivity.class);
                intent.putExtra("page", "group");
                startActivity(intent);
            }
        });

        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads page one without showing the loading view. Both the success and
                // the error path of the list request stop the spinner.
                getGroupClientListRequest();
            }
        });

        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the failure view retries page one, showing the loading view first so the
                // failure view does not stay up during the retry.
                vStatusSwitchLayout.showRequestLayout();
                getGroupClientListRequest();
            }
        });

        vListView.setXListViewListener(new XListView.IXListViewListener() {
            // Left empty because pull-to-refresh on the list was disabled in initView.
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Called by the list's auto load-more and appends the next page to the adapter.
                getMoreGroupClientListRequest();
            }
        });
    }

    /*设置评估标签下面的标签*/
    private void setScoreFilterToView(ClientFilter clientFilter) {
        // Stores the list; a popup built from the old one is closed and dropped, so the next open shows it.
        scoreFilter = clientFilter.getScoreTypeArray();
        // Dismissing first keeps an open popup from showing outdated options.
        if (mSelectScoreTypePop != null) {
            mSelectScoreTypePop.dismiss();
        }
        // Setting the field to null forces the next tap on the score row to build a new popup from
        // scoreFilter.
        mSelectScoreTypePop = null;
    }

    /*设置其他筛选*/
    private void setOtherFilterToView(ClientFilter clientFilter) {
        // Replaces any earlier lists. Each filter row is hidden when its list is null or empty and
        // shown otherwise.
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

    /*评估标签*/
    private void setAssessFilterToView(ClientFilter clientFilter) {
        // Same visibility rule as the type and level rows: no tags means no assessment row.
        assessFilter = clientFilter.getClientAssessArray();
        if (assessFilter != null && assessFilter.size() > 0) {
            layout_select_assess_tag.setVisibility(View.VISIBLE);
        } else {
            layout_select_assess_tag.setVisibility(View.GONE);
        }
    }

    /*评估标签*/
    private void showSelectAssessTypePop() {
        // Reuses the popup when it exists, anchoring it under the filter bar and highlighting the
        // header with the green colour and up arrow. The dismiss listener undoes that highlight.
        if (mSelectAssessTypePop != null) {
            mSelectAssessTypePop.showAsDropDown(findViewById(R.id.layout_filter));
            tv_assess_type.setTextColor(getResources().getColor(R.color.main_color));
            iv_assess_type_arrow.setImageResource(R.mipmap.ic_up_check_green);
        } else {
            // The popup takes the assessFilter list that is current at its first open, and it is
            // never rebuilt afterwards.
            mSelectAssessTypePop = new ClientFilterPopWindow(mContext, new ClientFilterPopWindow
                    .OnItemClickListener() {
                @Override
                public void onClick(Filter filter) {
                    // Dismissing first fires the dismiss listener, which resets the header style
                    // before the reload starts.
                    mSelectAssessTypePop.dismiss();

                    // A filter with a null id clears the tag. The list then reloads without it,
                    // and no score-grade request is sent.
                    assessType = filter.getFilterId();
                    vStatusSwitchLayout.showRequestLayout();
                    // The list request goes out before the score grades for the new tag arrive,
                    // and it still carries the previous scoreType.
                    getGroupClientListRequest();
                    if (assessType !=  null)
                        getScoreTag(assessType);
                }
            }, assessFilter);
            // Restores the grey text and down arrow whether the popup closed by a pick or by
            // touching outside it.
            mSelectAssessTypePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    tv_assess_type.setTextColor(getResources().getColor(R.color.font_color_666));
                    iv_assess_type_arrow.setImageResource(R.mipmap.ic_down_uncheck_black);
                    // Dismissing the assessment popup keeps assessType, so the chosen tag stays
                    // active once the popup closes, as does any score type already picked.
                }
            });

            mSelectAssessTypePop.showAsDropDown(findViewById(R.id.layout_filter));
            tv_assess_type.setTextColor(getResources().getColor(R.color.main_color));
            iv_assess_type_arrow.setImageResource(R.mipmap.ic_up_check_green);
        }
    }

    /*评分等级*/
    private void showSelectScoreTypePop() {
        // Reuses the existing popup. Once getScoreTag has delivered new grades,
        // setScoreFilterToView has already set this field to null, so the else branch runs.
        if (mSelectScoreTypePop != null) {
            mSelectScoreTypePop.showAsDropDown(findViewById(R.id.layout_filter));
            tv_score_type.setTextColor(getResources().getColor(R.color.main_color));
            iv_score_type_arrow.setImageResource(R.mipmap.ic_up_check_green);
        } else {
            // Built with the scoreFilter current at this open. A new list from getScoreTag drops
            // it in setScoreFilterToView, so the next open builds it again with that list.
            mSelectScoreTypePop = new ClientFilterPopWindow(mContext, new ClientFilterPopWindow
                    .OnItemClickListener() {
                @Override
                public void onClick(Filter filter) {
                    // Dismissing first lets the dismiss listener reset the score header style.
                    mSelectScoreTypePop.dismiss();

                    scoreType = filter.getFilterId();
                    // A score type only reloads the list when an assessment tag is set. Otherwise
                    // a toast is shown and scoreType is still stored. The loading layout is
                    // shown only when a request follows.
                    if (assessType == null)
                        showToast("请先选择终端考核标签");
                    else {
                        vStatusSwitchLayout.showRequestLayout();
                        getGroupClientListRequest();
                    }
                }
            }, scoreFilter);
            // Resets the score header style when the popup closes by any means.
            mSelectScoreTypePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    tv_score_type.setTextColor(getResources().getColor(R.color.font_color_666));
                    iv_score_type_arrow.setImageResource(R.mipmap.ic_down_uncheck_black);
                }
            });

            mSelectScoreTypePop.showAsDropDown(findViewById(R.id.layout_filter));
            tv_score_type.setTextColor(getResources().getColor(R.color.main_color));
            iv_score_type_arrow.setImageResource(R.mipmap.ic_up_check_green);
        }
    }

    /*显示选择合作客户类型弹框*/
    private void showSelectGroupClientTypePop() {
        // Reused after the first open, so later changes to typeFilter from setOtherFilterToView do
        // not reach an existing popup.
        if (mSelectClientTypePop != null) {
            mSelectClientTypePop.showAsDropDown(findViewById(R.id.layout_filter));
            vClientType.setTextColor(getResources().getColor(R.color.main_color));
            vClientTypeArrow.setImageResource(R.mipmap.ic_up_check_green);
        } else {
            // Built once with the typeFilter current at first open.
            mSelectClientTypePop = new ClientFilterPopWindow(mContext, new ClientFilterPopWindow
                    .OnItemClickListener() {
                @Override
                public void onClick(Filter filter) {
                    // Closes the popup, stores the chosen type id and reloads page one with the
                    // loading view.
                    mSelectClientTypePop.dismiss();

                    clientType = filter.getFilterId();
                    vStatusSwitchLayout.showRequestLayout();
                    getGroupClientListRequest();
                }
            }, typeFilter);

            // Restores the type header style on every close.
            mSelectClientTypePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    vClientType.setTextColor(getResources().getColor(R.color.font_color_666));
                    vClientTypeArrow.setImageResource(R.mipmap.ic_down_uncheck_black);
                }
            });

            mSelectClientTypePop.showAsDropDown(findViewById(R.id.layout_filter));
            vClientType.setTextColor(getResources().getColor(R.color.main_color));
            vClientTypeArrow.setImageResource(R.mipmap.ic_up_check_green);
        }
    }

    /*显示选择合作客户等级弹框*/
    private void showSelectGroupClientGradePop() {
        // Lazily built and reused, like the type popup, so the grade options are fixed at first
        // open.
        if (mSelectClientGradePop != null) {
            mSelectClientGradePop.showAsDropDown(findViewById(R.id.layout_filter));
            vClientGrade.setTextColor(getResources().getColor(R.color.main_color));
            vClientGradeArrow.setImageResource(R.mipmap.ic_up_check_green);
        } else {
            mSelectClientGradePop = new ClientFilterPopWindow(mContext, new ClientFilterPopWindow
                    .OnItemClickListener() {
                @Override
                public void onClick(Filter filter) {
                    // Closes the popup, stores the chosen level id and reloads page one.
                    mSelectClientGradePop.dismiss();

                    clientLevel = filter.getFilterId();
                    vStatusSwitchLayout.showRequestLayout();
                    getGroupClientListRequest();
                }
            }, gradeFilter);

            // Restores the grade header style on every close.
            mSelectClientGradePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    vClientGrade.setTextColor(getResources().getColor(R.color.font_color_666));
                    vClientGradeArrow.setImageResource(R.mipmap.ic_down_uncheck_black);
                }
            });

            mSelectClientGradePop.showAsDropDown(findViewById(R.id.layout_filter));
            vClientGrade.setTextColor(getResources().getColor(R.color.main_color));
            vClientGradeArrow.setImageResource(R.mipmap.ic_up_check_green);
        }
    }

    /*客户评估标签请求*/
    private void getClientFilterRequest() {
        // Posts with no parameters. A successful result sets assessFilter and the visibility of
        // the assessment row.
        String assess_url = HttpHelper.HTTP_URL + "/inter/store/getStoreCheckTagSeletArray";
        StringRequest assess_request = new StringRequest(Request.Method.POST, assess_url, new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The parse step turns the raw string into BaseResponseData and attaches a
                        // ClientFilter only when the code is the success code. Because onResult
                        // checks that same code before casting, the cast only sees a parsed
                        // filter.
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>
                                (mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler
                                .ParseDataCallBack<BaseResponseData>() {
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData
                                        .class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    ClientFilter clientFilter = JsonUtil
                                            .parseClientAssessFilterCondition(data);
                                    result.setResponseObject(clientFilter);
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    ClientFilter clientFilter = (ClientFilter) t
                                            .getResponseObject();
                                    setAssessFilterToView(clientFilter);
                                } else {
                                    // A non-success code goes to the base class handler, and the
                                    // assessment row keeps whatever visibility it had.
                                    handlerException(t);
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only reports the problem. No filter state is changed.
                showNetErrorInfo();
            }
        });
        // Every request carries the header built from the application's stored cookie.
        assess_request.setHttpHeader(com.dalviren.you.util.Utils.getHttpHeader(mContext,
                mainApplication.getCookie()));
        // The tag groups this request with the screen's others, so Volley's cancelAll(TAG) can
        // drop them together.
        assess_request.setTag(TAG);
        queue.add(assess_request);
    }

    /*设置客户筛选*/
    private void setFilterToView(ClientFilter clientFilter) {
        typeFilter = clientFilter.getGroupClientTypeArray();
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
     * Always requests page one and replaces the adapter's data, so any filter change or refresh
     * starts the list over.
     */
    private void getGroupClientListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/salesman/groupCustomerStoreList";
        ArrayMap<String, String> map = new ArrayMap<>();
        // pageOffset is a 1-based page number. Load-more derives later pages from the row count.
        map.put("pageOffset", "1");
        map.put("pageNumber", String.valueOf(DEFAULT_PAGE_SIZE));
        map.put("clientType", clientType);
        map.put("clientLevel", clientLevel);
        map.put("isCredit", isCredit ? "1" : "0");
        map.put("isAdvancesReceived", isAdvancesReceived ? "1" : "0");
        // searchKey is sent empty. Text search happens on the separate search screen.
        map.put("searchKey", "");
        map.put("storeCheckTagId", assessType);
        map.put("storeScoreGradeId", scoreType);

        System.out.println("客户列表---" + url + "\nclientType---" + clientType + "\nclientLevel---" + clientLevel);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response
                .Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stops the swipe spinner before parsing, whatever the outcome.
                vSwipeRefreshLayout.setRefreshing(false);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>
                        (mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler
                        .ParseDataCallBack<BaseResponseData>() {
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
                            List<Client> tempList = (List<Client>) t.getResponseObject();
                            // The first success creates and attaches the adapter. Later successes
                            // swap its list, so old rows are discarded.
                            if (mSelectClientAdapter == null) {
                                mSelectClientAdapter = new GroupClientAdapter(tempList);
                                vListView.setAdapter(mSelectClientAdapter);
                            } else {
                                mSelectClientAdapter.notifySetDataListChanged(tempList);
                            }
                            // A short page means the server has no more. For example, 7 rows turn
                            // load-more off, while exactly 10 leave it on, and the next page may
                            // then come back empty.
                            if (tempList.size() <  DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                            // An empty first page shows the no-data view instead of an empty list.
                            if (tempList.size() > 0) {
                                vStatusSwitchLayout.showContentLayout();
                            } else {
                                vStatusSwitchLayout.showNoDataLayout();
                            }
                        } else {
                            // On a failure code the failure view only replaces the screen when
                            // nothing was ever loaded. Otherwise the previous rows stay visible.
                            handlerException(t);
                            if (mSelectClientAdapter == null) {
                                vStatusSwitchLayout.showFailureLayout();
                            } else {
                                vStatusSwitchLayout.showContentLayout();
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
                // Unlike the failure-code branch, a network error also shows the failure view when
                // the adapter exists but holds no rows.
                if (mSelectClientAdapter == null || mSelectClientAdapter.getCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                } else {
                    vStatusSwitchLayout.showContentLayout();
                }
            }
        });
        request.setHttpHeader(com.dalviren.you.util.Utils.getHttpHeader(mContext, mainApplication
                .getCookie()));
        // The same map of filters is sent as POST form parameters.
        request.setParams(com.dalviren.you.util.Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Sends the same filters as the page-one request and only changes pageOffset. It reads the
     * adapter's row count, so it expects a page-one load to have created the adapter.
     */
    private void getMoreGroupClientListRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/salesman/groupCustomerStoreList";
        ArrayMap<String, String> map = new ArrayMap<>();
        // The next page number comes from the rows already shown. For example, 20 rows give
        // 20/10+1 = 3, and 13 rows give 1+1 = 2.
        map.put("pageOffset", (mSelectClientAdapter.getCount() / DEFAULT_PAGE_SIZE + 1) + "");
        map.put("pageNumber", String.valueOf(DEFAULT_PAGE_SIZE));
        map.put("clientType", clientType);
        map.put("clientLevel", clientLevel);
        map.put("isCredit", isCredit ? "1" : "0");
        map.put("isAdvancesReceived", isAdvancesReceived ? "1" : "0");
        map.put("searchKey", "");
        map.put("storeCheckTagId", assessType);
        map.put("storeScoreGradeId", scoreType);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response
                .Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>
                        (mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler
                        .ParseDataCallBack<BaseResponseData>() {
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
                        // Ends the load-more footer state before handling the result, so paging
                        // can be triggered again.
                        vListView.stopLoadMore();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            List<Client> tempList = (List<Client>) t.getResponseObject();
                            // Appends to the adapter's current list and refreshes it.
                            if (mSelectClientAdapter != null) {
                                mSelectClientAdapter.addMoreData(tempList);
                            }

                            // The same short-page rule as page one decides whether further pages
                            // are requested.
                            if (tempList.size() < DEFAULT_PAGE_SIZE) {
                                vListView.setPullLoadEnable(false, 0);
                            } else {
                                vListView.setPullLoadEnable(true, 0);
                            }
                        } else {
                            // A failure code leaves the loaded rows untouched. The next load-more
                            // retries the same page number.
                            handlerException(t);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error also ends the footer state and keeps the existing rows.
                vListView.stopLoadMore();
                showNetErrorInfo();
            }
        });
        request.setHttpHeader(com.dalviren.you.util.Utils.getHttpHeader(mContext, mainApplication
                .getCookie()));
        request.setParams(com.dalviren.you.util.Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /*评估标签请求*/
    private void getScoreTag(String tagId) {
        // Posts the chosen tag id and gets the score grades for that tag. On success
        // setScoreFilterToView stores them and drops the current score popup.
        String url = HttpHelper.HTTP_URL + "/inter/store/listStoreCheckTagSelectArray";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("tagId", tagId);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response
                .Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>
                        (mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler
                        .ParseDataCallBack<BaseResponseData>() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            ClientFilter clientFilter = JsonUtil.parseScoreTagByAssess(data);
                            result.setResponseObject(clientFilter);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            ClientFilter clientFilter = (ClientFilter) t.getResponseObject();
                            setScoreFilterToView(clientFilter);
                        } else {
                            // On a failure code the previous score list and popup stay in place.
                            handlerException(t);
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error leaves the previous score grades in use.
                showNetErrorInfo();
            }
        });
        request.setHttpHeader(com.dalviren.you.util.Utils.getHttpHeader(mContext, mainApplication
                .getCookie()));
        request.setParams(com.dalviren.you.util.Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /*获取客户筛选信息*/
    private void getOtherFilter() {
        // Posts without parameters. On success setOtherFilterToView fills the type and level lists
        // and sets the visibility of their rows.
        String url = HttpHelper.HTTP_URL + "/inter/salesman/adpCustomerFilterCondition";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response
                .Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>
                        (mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler
                        .ParseDataCallBack<BaseResponseData>() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public BaseResponseData executeParseData(String data) {
                        BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            ClientFilter clientFilter = JsonUtil.parseClientFilterCondition(data);
                            result.setResponseObject(clientFilter);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            ClientFilter clientFilter = (ClientFilter) t.getResponseObject();
                            setOtherFilterToView(clientFilter);
                        } else {
                            // A failure code leaves both type and level rows at their existing
                            // visibility.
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
        request.setHttpHeader(com.dalviren.you.util.Utils.getHttpHeader(mContext, mainApplication
                .getCookie()));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Binds client rows to item_select_client. It keeps the list it is given rather than a copy,
     * and replaces or appends to it on reload and load-more.
     */
    private class GroupClientAdapter extends BaseAdapter {

        private List<Client> list;

        private GroupClientAdapter(List<Client> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // Reports zero rows for a null list.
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
            // The client is captured as final so the click listener below opens the row it was
            // bound with.
            final Client client = list.get(position);
            ViewHolder holder;

            // Inflates a row and its ViewHolder only when no recycled view exists. Otherwise it
            // reuses the holder stored in the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .item_select_client, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.vClientName.setText(client.getStoreName());
            holder.vClientAddress.setText(client.getStoreAddress());
            // The listener is set again on every bind, so a recycled row always opens the client
            // it now shows.
            holder.vItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each of the four page types opens its own screen with the client's id as
                    // store_id. Any other string leaves the tap doing nothing.
                    switch (mPageType) {
                        case PAGE_TYPE_LOOK:    //合作客户进入详情
                            Intent intent = new Intent(mContext, ClientDetailsActivity2.class);
                            intent.putExtra("store_id", client.getId());
                            startActivity(intent);
                            break;
                        case PAGE_TYPE_VISIT:   //进入拜访任务
                            Intent visitTaskIntent = new Intent(mContext, VisitTaskActivity.class);
                            visitTaskIntent.putExtra("store_id", client.getId());
                            startActivity(visitTaskIntent);
                            break;
                        case PAGE_TYPE_SHOP:    //进入商品列表
                            Intent productListIntent = new Intent(mContext, ProductListActivity.class);
                            productListIntent.putExtra("store_id", client.getId());
                            startActivity(productListIntent);
                            break;
                        case PAGE_TYPE_CAR_SALE:    //车销创建订单
                            Intent createOrderIntent = new Intent(mContext, CreateOrderActivity.class);
                            createOrderIntent.putExtra("store_id", client.getId());
                            startActivity(createOrderIntent);
                            break;
                    }
                }
            });
            return convertView;
        }

        private void notifySetDataListChanged(List<Client> list) {
            // Swaps in the new list reference and redraws, so the rows of the previous load are no
            // longer shown.
            this.list = list;
            notifyDataSetChanged();
        }

        private void addMoreData(List<Client> list) {
            // Adds the new page into the list currently held, which is the list from the last
            // page-one load, and then redraws.
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Caches the row's views so binding does not look them up again for recycled rows.
         */
        class ViewHolder {
            private View vItemView;
            private TextView vClientName;
            private TextView vClientAddress;

            public ViewHolder(View view) {
                vItemView = view.findViewById(R.id.layout_item);
                vClientName = (TextView) view.findViewById(R.id.tv_client_name);
                vClientAddress = (TextView) view.findViewById(R.id.tv_client_address);
            }
        }
    }
}
