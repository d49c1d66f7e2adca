/*
 * Shows a salesman's workbench: a header with the user's avatar, name, slogan and figures, and
 * below it a grid of module tiles that each open another screen. onCreateView inflates the layout
 * once and then calls initView, setListener and initData in that order, because the listeners and
 * the data both need the views that initView finds. initData fills the header and the grid from
 * the cached user info and the local module table. Each onResume posts a request whose parsed
 * reply is passed to setDataToView, which refreshes the header and the shared completion flag.
 * checkPersonalInfo reads that flag to decide whether some entries may open.
 */
package com.dalviren.you.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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
import com.dalviren.you.base.BaseFragment;
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.constants.Variable;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.UserHomeInfo;
import com.dalviren.you.model.UserInfo;
import com.dalviren.you.model.UserModel;
import com.dalviren.you.ui.car_sales.CarSalesActivity;
import com.dalviren.you.ui.client.GroupClientActivity;
import com.dalviren.you.ui.client.MyClientActivity;
import com.dalviren.you.ui.client.SelectClientActivity;
import com.dalviren.you.ui.client.SelectLeaderClientActivity;
import com.dalviren.you.ui.comment.SelectSalesmanActivity;
import com.dalviren.you.ui.debt.ReceivableDebtActivity;
import com.dalviren.you.ui.display.DisplayHistoryActivity;
import com.dalviren.you.ui.event_marketing.EventMarketingListActivity;
import com.dalviren.you.ui.family_feast.FamilyFeastActivity;
import com.dalviren.you.ui.materiel.MaterielHistory;
import com.dalviren.you.ui.my.ServiceAreaActivity;
import com.dalviren.you.ui.normal_product.ProductListActivity;
import com.dalviren.you.ui.normal_product.SharedProductActivity;
import com.dalviren.you.ui.order.OrderListActivity;
import com.dalviren.you.ui.order.PersonalOrderListActivity;
import com.dalviren.you.ui.stock.StockUploadHistoryActivity;
import com.dalviren.you.ui.team_report.TeamReportHistoryActivity;
import com.dalviren.you.ui.terminator.TerminatorApplyListActivity;
import com.dalviren.you.ui.visit.ClientVisitActivity;
import com.dalviren.you.ui.visit.PurchaseOrderActivity;
import com.dalviren.you.ui.visit.VisitRecordActivity;
import com.dalviren.you.util.DBUtil;
import com.dalviren.you.util.FullyGridLayoutManager;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.ScreenUtil;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.PartTimePopupWindow;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class WorkbenchFragment extends BaseFragment {

    /**
     * Compared with the user's gender in initData and setDataToView; any other value, null
     * included, picks the woman placeholder image.
     */
    private static final String MAN= "1";//男

    /**
     * The APP_* keys are matched exactly against UserModel.getModuleKey() in the adapter's switch;
     * a stored key that matches none of them makes the tile do nothing when tapped.
     */
    public static final String APP_VISIT = "APP_VISIT";//拜访

    public static final String APP_REVIEW_VISIT = "APP_REVIEW_VISIT";//复购

    public static final String APP_ACTIVE_PRODUCT = "APP_ACTIVE_PRODUCT";//活动

    public static final String APP_STORE_PURCHASE = "APP_STORE_PURCHASE";//内购

    public static final String APP_DOOR_HEAD = "APP_DOOR_HEAD";//门头

    public static final String APP_DISPLAY = "APP_DISPLAY";//陈列

    public static final String APP_STOCK_UP = "APP_STOCK_UP";//备货

    public static final String APP_PRODUCT = "APP_PRODUCT";//商品

    public static final String APP_ORDER = "APP_ORDER";//的订单

    public static final String APP_ARREARS = "APP_ARREARS";//欠款

    public static final String APP_COMMENT = "APP_COMMENT";//点评

    public static final String APP_FAMILY_FEAST = "APP_FAMILY_FEAST";//家宴

    public static final String APP_CUSTOMER = "APP_CUSTOMER";//客户

    public static final String APP_CAR_SALES = "APP_CAR_SALES";//车销

    public static final String APP_ADVE_MATERIAL = "APP_ADVE_MATERIAL";//物料

    public static final String APP_GROUP_MEMBER = "APP_GROUP_MEMBER";//团报


    /**
     * A separate key from APP_PRODUCT: APP_PRODUCT opens SelectClientActivity behind the
     * completion check, while APP_PRODUCTS opens ProductListActivity directly.
     */
    public static final String APP_PRODUCTS = "APP_PRODUCTS";//商品

    public static final String APP_SHH_PRODUCT = "APP_SHH_PRODUCT";//速惠E送商品

    public static final String APP_SHH_ORDER = "APP_SHH_ORDER";//速惠E送订单

    public static final String APP_SHH_PRODUCTS = "APP_SHH_PRODUCTS";//速惠E送共享商品

    public static final String APP_SHH_CUSTOMER = "APP_SHH_CUSTOMER";//速惠E送客户

    public static final String APP_GROUP_CUSTOMER = "APP_GROUP_CUSTOMER";//团购

    /**
     * Created the first time initData finds modules, then reused, so later loads only swap its
     * list.
     */
    private UserModelAdapter mAdapter;

    private ImageView vHomeHead;//头像

    private TextView vUserName;//姓名

    private TextView vMarkedWords;//签名

    private TextView vVisitNumber;//拜访量

    private TextView vSale;//销售额

    private TextView vRemainingAmount;//剩余额度

    private View vVisitNumberLayout;//拜访量的显示父布局

    private View vRemainingAmountLayout;//剩余额度的显示父布局

    private TextView vOrderQuantity;//数量

    private View vOrderQuantityLayout;//数量的显示父布局

    private View vPartTimeJobOrderView;//兼职订单的父布局

    private RecyclerView vRecyclerView;//应用模块列表

    private ImageView vArrow;//右侧箭头

    /**
     * Built on the first tap of the part-time layout and kept afterwards, so every later tap only
     * shows or dismisses the same window.
     */
    private PartTimePopupWindow vPartTimePopupWin;

    /**
     * Groups the integer part in threes, keeps at least one integer digit and always prints two
     * decimals, e.g. 1234567.5 gives "1,234,567.50" and 0 gives "0.00".
     */
    private DecimalFormat format=new DecimalFormat("###,###,###,###,##0.00");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        // The inflated tree is cached in mContentView, so view lookup, listener binding and
        // initData run only on the first call; later calls return the same tree with its old
        // listeners and adapter.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_workbench, container, false);
            initView();
            setListener();
            initData();
        }

        // 缓存的pagerView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个pagerview已经有parent的错误。
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        // A View can have only one parent, so a cached tree still attached to its old container
        // must be detached before the fragment returns it, or adding it again throws
        // IllegalStateException.
        if (parent != null) {
            parent.removeView(mContentView);
        }

        return mContentView;
    }

    @Override
    protected void initView() {
        //动态获取状态栏的高度，赋值到状态栏view上
        int statusHeight = ScreenUtil.getStatusBarHeight(mContext);
        // The spacer view takes the measured status bar height, which keeps the header content
        // below the status bar.
        View vStatusBarView = mContentView.findViewById(R.id.status_bar_view);
        ViewGroup.LayoutParams linearParams = vStatusBarView.getLayoutParams();
        linearParams.height = statusHeight;
        vStatusBarView.setLayoutParams(linearParams);

        vRecyclerView = (RecyclerView) mContentView.findViewById(R.id.recyclerview);
        // Four is passed as the column count, which matches the quarter-width cells that
        // UserModelAdapter builds.
        vRecyclerView.setLayoutManager(new FullyGridLayoutManager(mContext, 4, OrientationHelper.VERTICAL, false));
        vRecyclerView.setHasFixedSize(true);

        vUserName = (TextView) mContentView.findViewById(R.id.tv_name);
        vMarkedWords = (TextView) mContentView.findViewById(R.id.tv_marked_words);
        vHomeHead = (ImageView) mContentView.findViewById(R.id.iv_home_head);
        vVisitNumber = (TextView) mContentView.findViewById(R.id.tv_visit_number);
        vSale = (TextView) mContentView.findViewById(R.id.tv_sale);
        vRemainingAmount = (TextView) mContentView.findViewById(R.id.tv_remaining_amount);
        vOrderQuantity = (TextView) mContentView.findViewById(R.id.tv_order_quantity);
        vVisitNumberLayout = mContentView.findViewById(R.id.layout_visit_number);
        vRemainingAmountLayout = mContentView.findViewById(R.id.layout_remaining_amount);
        vOrderQuantityLayout = mContentView.findViewById(R.id.layout_order_quantity);
        vPartTimeJobOrderView = mContentView.findViewById(R.id.layout_part_time_job_order);
        vArrow = (ImageView) mContentView.findViewById(R.id.iv_arrow);
    }

    @Override
    protected void setListener() {
        vPartTimeJobOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // After the first tap the popup exists, and each tap toggles it: dismiss when it
                // is showing, otherwise show it below the tapped view.
                if (vPartTimePopupWin != null) {
                    if (vPartTimePopupWin.isShowing()) {
                        vPartTimePopupWin.dismiss();
                    } else {
                        vPartTimePopupWin.showAsDropDown(v);
                    }
                } else {
                    vPartTimePopupWin = new PartTimePopupWindow(mContext, new PartTimePopupWindow.OnListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.layout_order_receiving://我的接单客户

                                    // Opens the client list only when the profile is complete;
                                    // otherwise checkPersonalInfo has already opened
                                    // ServiceAreaActivity and nothing more happens.
                                    if (checkPersonalInfo()) {
                                        Intent intent = new Intent(mContext, MyClientActivity.class);
                                        // Popup entries pass source "2"; page_type "2" here is the
                                        // order-receiving client list and page_type "1" in the
                                        // next case is the user's own client list.
                                        intent.putExtra("source", "2");
                                        intent.putExtra("page_type", "2");
                                        startActivity(intent);
                                    }

                                    break;
                                case R.id.layout_my_client://我的客户

                                    if (checkPersonalInfo()) {
                                        Intent myClientIntent = new Intent(mContext, MyClientActivity.class);
                                        myClientIntent.putExtra("source", "2");
                                        myClientIntent.putExtra("page_type", "1");
                                        startActivity(myClientIntent);
                                    }

                                    break;
                                case R.id.layout_received_order://已接订单

                                    // Received orders and shared products open without the
                                    // completion check.
                                    Intent personalOrderListIntent = new Intent(mContext, PersonalOrderListActivity.class);
                                    personalOrderListIntent.putExtra("source","2");
                                    startActivity(personalOrderListIntent);

                                    break;
                                case R.id.layout_shared_product://共享商品

                                    Intent sharedProductIntent = new Intent(mContext, SharedProductActivity.class);
                                    sharedProductIntent.putExtra("source", "2");
                                    startActivity(sharedProductIntent);

                                    break;
                            }
                        }

                        @Override
                        public void onAnimationStart() {
                            // The layout stays disabled while the popup animates, so a tap in the
                            // middle cannot start another show or dismiss; onAnimationEnd turns it
                            // back on. Each call turns the arrow a further 180 degrees over 300
                            // ms, so two calls bring it back to where it started.
                            vPartTimeJobOrderView.setEnabled(false);
                            ViewCompat.animate(vArrow).rotationBy(180).setDuration(300).start();
                        }

                        @Override
                        public void onAnimationEnd() {
                            vPartTimeJobOrderView.setEnabled(true);
                        }
                    });
                    // On a PopupWindow, 0 turns off the window's animation style.
                    vPartTimePopupWin.setAnimationStyle(0);
                    vPartTimePopupWin.showAsDropDown(v);
                }
            }
        });
        // The visit-count block opens today's visit records.
        vVisitNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //今日拜访量详情记录
                Intent intent = new Intent(mContext, VisitRecordActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // When no user info is cached, the method leaves both the header and the module grid
        // unfilled.
        UserInfo info = mainApplication.getUserInfo();
        if (info != null){
            vUserName.setText(info.getUserName());
            vMarkedWords.setText(info.getUserSlogan());
            int defaultImg;
            if (TextUtils.equals(MAN,info.getGender())){
                defaultImg = R.mipmap.image_man;
            }else {
                defaultImg = R.mipmap.image_woman;
            }
            // The avatar URL is the image prefix plus the stored path; the gender image is shown
            // while the load runs and also when it fails, and the original download is kept in
            // Glide's disk cache.
            Glide.with(mContext)
                    .load(OSSConfig.IMAGE_URL_PRE + info.getUserImage())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(defaultImg)
                    .error(defaultImg)
                    .into(vHomeHead);
            // Salesman type "1" shows the visit count and remaining credit; any other type shows
            // the monthly order count instead. The part-time block is hidden in both cases.
            if (TextUtils.equals(info.getSalesmanType(), "1")){
                vPartTimeJobOrderView.setVisibility(View.GONE);
                vVisitNumberLayout.setVisibility(View.VISIBLE);
                vRemainingAmountLayout.setVisibility(View.VISIBLE);
                vOrderQuantityLayout.setVisibility(View.GONE);
            }else{
                vPartTimeJobOrderView.setVisibility(View.GONE);
                vVisitNumberLayout.setVisibility(View.GONE);
                vRemainingAmountLayout.setVisibility(View.GONE);
                vOrderQuantityLayout.setVisibility(View.VISIBLE);
            }
            vVisitNumber.setText(info.getUserVisitingClientsNumber());
            // The sale and credit strings are parsed to double and then passed through the shared
            // format, e.g. "1234.5" is shown as "1,234.50".
            String userSale = format.format(NumFormatUtils.stringToDouble(info.getUserSale()));
            vSale.setText(userSale);
            String userCreditBalance = format.format(NumFormatUtils.stringToDouble(info.getUserCreditBalance()));
            vRemainingAmount.setText(userCreditBalance);
            vOrderQuantity.setText(info.getMonthOrderNum());

            //应用列表
            List<UserModel> models = DBUtil.getDaoSession(mContext).getUserModelDao().loadAll();
            if (models != null && models.size() > 0) {
                // The first load creates and attaches the adapter; a later load hands it the new
                // list and redraws every tile.
                if (mAdapter == null) {
                    mAdapter = new UserModelAdapter(models);
                    vRecyclerView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged(models);
                }
            }
        }
    }

    /**
     * 请求到的数据显示到控件上
     */
    private void setDataToView(UserHomeInfo info){
        // The server's completion flag is written into the shared user info before the views
        // change, so later checkPersonalInfo calls use it. This line expects getUserInfo() to be
        // non-null, while initData checks for null.
        mainApplication.getUserInfo().setIsComplate(info.getIsComplate());

        vUserName.setText(info.getUserName());
        vMarkedWords.setText(info.getUserSlogan());
        int defaultImg;
        if (TextUtils.equals(MAN,info.getGender())){
            defaultImg = R.mipmap.image_man;
        }else {
            defaultImg = R.mipmap.image_woman;
        }
        Glide.with(mContext)
                .load(OSSConfig.IMAGE_URL_PRE + info.getUserImage())
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(defaultImg)
                .error(defaultImg)
                .into(vHomeHead);
        // Only texts and the avatar are refreshed here; the visibility chosen by salesman type in
        // initData and the module grid stay as they are.
        vVisitNumber.setText(info.getUserVisitingClientsNumber());
        String userSale = format.format(NumFormatUtils.stringToDouble(info.getUserSale()));
        vSale.setText(userSale);
        String userCreditBalance = format.format(NumFormatUtils.stringToDouble(info.getUserCreditBalance()));
        vRemainingAmount.setText(userCreditBalance);
        vOrderQuantity.setText(info.getMonthOrderNum());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one just after onCreateView, so the header
        // shows server data once the reply arrives.
        getUserInfoRequest();//这样做是为了从其他界面返回该页面是，可以刷新信息
    }

    /**
     * 个人信息是否完善
     */
    private boolean checkPersonalInfo() {
        // Returns true only when the flag equals "1"; TextUtils.equals treats null as unequal, so
        // a missing flag also opens ServiceAreaActivity and returns false, and the caller then
        // skips its own screen.
        boolean flag = true;
        if (!TextUtils.equals("1", mainApplication.getUserInfo().getIsComplate())) {
            Intent intent = new Intent(mContext, ServiceAreaActivity.class);
            startActivity(intent);

            flag = false;
        }
        return flag;
    }

    public void getUserInfoRequest(){
        String url = HttpHelper.HTTP_URL + "/inter/salesman/getSalesmanInfoModule";
        // The map stays empty, so the only parameters sent are whatever Utils.getParams adds to
        // it.
        Map<String,String> map = new ArrayMap<>();
        System.out.println("--url—-"+url);
        StringRequest request = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        // ParseDataHandler gets mHandler and the raw reply; start() drives the two
                        // callbacks below, where executeParseData builds a BaseResponseData from
                        // the string and onResult receives that object.
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                // The body is parsed a second time into UserHomeInfo only for the
                                // success code; on any other code the response object is left
                                // unset.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    UserHomeInfo info = JsonUtil.parseUserInfoFromHome(data);
                                    result.setResponseObject(info);
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                // Uses the same success check as executeParseData, so the cast
                                // below only runs when a UserHomeInfo was attached; any other code
                                // goes to handlerException.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    UserHomeInfo info = (UserHomeInfo) t.getResponseObject();
                                    setDataToView(info);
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

                    }
                });
        // The header carries the session cookie, and the TAG tag lets the queue cancel this
        // request together with others that share the tag.
        request.setHttpHeader(Utils.getHttpHeader(mContext,mainApplication.getCookie()));//请求http header
        request.setParams(Utils.getParams(map));//请求参数
        request.setTag(TAG);
        queue.add(request);
    }


    /**
     * Turns the stored module rows into square grid tiles and sends each tap to the screen chosen
     * by the module key.
     */
    private class UserModelAdapter extends RecyclerView.Adapter<UserModelAdapter.MyiewHolder>{
        private ViewGroup.LayoutParams lp;
        private List<UserModel> list;
        private UserModelAdapter(List<UserModel> list) {
            this.list=list;
            // Cells are square, a quarter of Variable.WIDTH on each side, e.g. a WIDTH of 1080
            // gives 270 by 270. One LayoutParams object is shared by every tile.
            int width= Variable.WIDTH /4;
            int height= Variable.WIDTH /4;
            lp= new ViewGroup.LayoutParams(width,height);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the grid shows no tiles.
            return list == null ? 0 : list.size();
        }

        @Override
        public MyiewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_model,viewGroup,false);
            return new MyiewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyiewHolder mViewHolder, int position) {
            final UserModel model =list.get(position);
            // Replaces the layout params from inflation with the shared square size, so every tile
            // has the same width and height.
            mViewHolder.itemView.setLayoutParams(lp);
            mViewHolder.vModelName.setText(model.getModuleName());
            // A new listener is set on every bind and captures this position's model, so a
            // recycled view always opens the module it is showing now.
            mViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String key=model.getModuleKey();
                    switch (key){
                        case APP_VISIT://拜访

                            Intent clientVisitIntent = new Intent(mContext, ClientVisitActivity.class);
                            startActivity(clientVisitIntent);

                            break;
                        case APP_REVIEW_VISIT://查看复购历史记录

                            Intent selectLeaderClientIntent = new Intent(mContext, SelectLeaderClientActivity.class);
                            startActivity(selectLeaderClientIntent);

                            break;
                        case APP_ACTIVE_PRODUCT://查看活动及列表

                            Intent eventMarketingListIntent = new Intent(mContext, EventMarketingListActivity.class);
                            startActivity(eventMarketingListIntent);

                            break;
                        case APP_STORE_PURCHASE://内购订单

                            Intent purchaseOrderIntent = new Intent(mContext, PurchaseOrderActivity.class);
                            startActivity(purchaseOrderIntent);

                            break;
                        case APP_DOOR_HEAD://门头审批历史

                            Intent terminatorApplyListIntent = new Intent(mContext, TerminatorApplyListActivity.class);
                            startActivity(terminatorApplyListIntent);

                            break;
                        case APP_DISPLAY://陈列派单

                            Intent displayHistoryIntent = new Intent(mContext, DisplayHistoryActivity.class);
                            startActivity(displayHistoryIntent);

                            break;
                        case APP_STOCK_UP://备货列表

                            Intent stockUploadHistoryIntent = new Intent(mContext, StockUploadHistoryActivity.class);
                            startActivity(stockUploadHistoryIntent);

                            break;
                        // APP_PRODUCT and APP_CUSTOMER both open SelectClientActivity behind the
                        // completion check, told apart by page_type "3" and "2".
                        case APP_PRODUCT://创建商品申请

                            if (checkPersonalInfo()) {
                                Intent intent = new Intent(mContext, SelectClientActivity.class);
                                intent.putExtra("page_type", "3");
                                startActivity(intent);
                            }

                            break;
                        case APP_COMMENT://点评列表

                            Intent selectSalesmanIntent = new Intent(mContext, SelectSalesmanActivity.class);
                            startActivity(selectSalesmanIntent);

                            break;
                        case APP_ORDER://的订单

                            Intent orderListIntent = new Intent(mContext, OrderListActivity.class);
                            startActivity(orderListIntent);

                            break;
                        case APP_ARREARS://欠款

                            Intent receivableDebtIntent = new Intent(mContext, ReceivableDebtActivity.class);
                            startActivity(receivableDebtIntent);

                            break;
                        case APP_CUSTOMER://我的拜访客户

                            if (checkPersonalInfo()) {
                                Intent selectClientIntent = new Intent(mContext, SelectClientActivity.class);
                                selectClientIntent.putExtra("page_type", "2");
                                startActivity(selectClientIntent);
                            }

                            break;
                        case APP_CAR_SALES://车销

                            Intent carSalesIntent = new Intent(mContext, CarSalesActivity.class);
                            startActivity(carSalesIntent);

                            break;
                        case APP_ADVE_MATERIAL://物料申请历史记录

                            Intent materielHistoryIntent = new Intent(mContext, MaterielHistory.class);
                            startActivity(materielHistoryIntent);

                            break;
                        case APP_GROUP_MEMBER://团报历史记录

                            Intent teamReportHistoryIntent = new Intent(mContext, TeamReportHistoryActivity.class);
                            startActivity(teamReportHistoryIntent);

                            break;
                        case APP_FAMILY_FEAST://家宴列表

                            Intent familyFeastIntent = new Intent(mContext, FamilyFeastActivity.class);
                            startActivity(familyFeastIntent);

                            break;
                        case APP_PRODUCTS://商品

                            // Product list tiles pass source "1", while the popup entries pass "2"
                            // and the APP_SHH_* tiles pass "3" to the same kinds of screens.
                            Intent productListIntent = new Intent(mContext, ProductListActivity.class);
                            productListIntent.putExtra("source", "1");
                            startActivity(productListIntent);

                            break;
                        case APP_SHH_PRODUCT://速惠E送创建商品申请

                            // Same MyClientActivity and page_type as the popup's order-receiving
                            // entry, but with source "3".
                            if (checkPersonalInfo()) {
                                Intent myClientIntent = new Intent(mContext, MyClientActivity.class);
                                myClientIntent.putExtra("source", "3");
                                myClientIntent.putExtra("page_type", "2");
                                startActivity(myClientIntent);
                            }

                            break;
                        case APP_SHH_ORDER://速惠E送的订单

                            Intent personalOrderListIntent = new Intent(mContext, PersonalOrderListActivity.class);
                            personalOrderListIntent.putExtra("source","3");
                            startActivity(personalOrderListIntent);

                            break;
                        case APP_SHH_PRODUCTS://速惠E送共享商品

                            Intent sharedProductIntent = new Intent(mContext, SharedProductActivity.class);
                            sharedProductIntent.putExtra("source", "3");
                            startActivity(sharedProductIntent);

                            break;
                        case APP_SHH_CUSTOMER://速惠E送我的拜访客户

                            if (checkPersonalInfo()) {
                                Intent myClientIntent = new Intent(mContext, MyClientActivity.class);
                                myClientIntent.putExtra("source", "3");
                                myClientIntent.putExtra("page_type", "1");
                                startActivity(myClientIntent);
                            }

                                break;
                        case APP_GROUP_CUSTOMER://速惠E送团购

                            // Opens GroupClientActivity with page_type "2", only after the
                            // completion check passes.
                            if (checkPersonalInfo()) {
                                Intent groupClientIntent = new Intent(mContext, GroupClientActivity.class);
                                groupClientIntent.putExtra("page_type", "2");
                                startActivity(groupClientIntent);
                            }

                            break;
                    }
                }
            });
            // Module icons load from the image prefix plus the module's image path and fall back
            // to the default module image while loading and on failure.
            Glide.with(mContext)
                    .load(OSSConfig.IMAGE_URL_PRE + model.getModuleImage())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_model_default)
                    .error(R.mipmap.image_model_default)
                    .into(mViewHolder.vModelImage);
            System.out.println("-------"+OSSConfig.IMAGE_URL_PRE + model.getModuleImage());
        }
        /**
         * Swaps in the new list and redraws every tile; the old list is no longer referenced.
         */
        public void notifyDataSetChanged(List<UserModel> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Holds the name and icon views found once per inflated tile, so onBindViewHolder does not
         * search the tile's views again.
         */
        class MyiewHolder extends RecyclerView.ViewHolder{
            private TextView vModelName;
            private ImageView vModelImage;

            MyiewHolder(View view) {
                super(view);
                vModelName= (TextView) view.findViewById(R.id.tv_user_model_name);
                vModelImage = (ImageView) view.findViewById(R.id.iv_model_image);
            }
        }

    }



}
