/*
 * Shows one store's details screen. On creation it reads the store id from the launching intent,
 * sizes a spacer under the translucent status bar, builds the header views and posts a request for
 * the store's details. The response goes through ParseDataHandler, and on a success code
 * setDataToView fills the header, the banner and an expandable list of dated event groups, all
 * expanded. Each event can show a horizontal image strip, and each day's last event can show
 * comments. A scroll listener estimates scroll distance from row heights it has recorded, fades
 * the toolbar and status bar in, and shows the sticky header once the top header slides under the
 * toolbar. Tapping the failure layout or receiving an AddClientSucceesEvent sends the request
 * again.
 */
package com.dalviren.you.ui.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.dalviren.you.constants.Variable;
import com.dalviren.you.event.AddClientSucceesEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.ClientDetails;
import com.dalviren.you.model.Comment;
import com.dalviren.you.model.Event;
import com.dalviren.you.ui.balance.BalanceActivity;
import com.dalviren.you.ui.common.ShowBigImageActivity;
import com.dalviren.you.util.FullyLinearLayoutManager;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.ScreenUtil;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.BannerView;
import com.dalviren.you.widget.StatusSwitchLayout;
import com.dalviren.you.widget.XExpandableListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClientDetailsActivity2 extends BaseActivity {

    private XExpandableListView vListView;
    private LayoutInflater mInflater;
    private View vHeaderView, vHeaderView2, vHeaderView3;
    private BannerView vBannerView;
    private View vLineToolbar;
    private View vStickyHeader;
    private ClientDetailsAdapter mClientDetailsAdapter;
    private TextView vClientName, vContactName, vContactPhone, vClientAddress, vAccountBalance;
    private StatusSwitchLayout vStatusSwitchLayout;
    private String storeName, storeId;
    /**
     * Formats the account balance with exactly two decimals, e.g. 12.5 becomes "12.50".
     */
    private DecimalFormat format = new DecimalFormat("0.00");
    /**
     * Stays 0 until the first onScroll call measures the top header; the fade and sticky logic run
     * only after that.
     */
    private int mHeaderHeight = 0;
    /**
     * Status bar height in pixels, used both to size the spacer view and to offset the sticky
     * header and the fade threshold.
     */
    private int mStatusBarHeight = 0;
    private View vStatusBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = getLayoutInflater();
        // A translucent status bar lets the content draw underneath it; vStatusBarView fills that
        // strip so it can be faded in while scrolling.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_client_detail2);

        // Views are found in initView before setListener attaches to them, and the request goes
        // last so its callbacks find the views ready.
        initToolBar(R.string.client_detail, 0, R.color.transparent);
        initView();
        setListener();
        getClientDetailsRequest();
    }

    @Override
    protected void initView() {
        // The "store_id" extra is sent as the request's storeId parameter and forwarded to the
        // balance and edit screens.
        storeId = getIntent().getStringExtra("store_id");
        mStatusBarHeight = ScreenUtil.getStatusBarHeight(mContext);
        vStatusBarView = findViewById(R.id.status_bar_view);
        ViewGroup.LayoutParams linearParams = vStatusBarView.getLayoutParams();
        linearParams.height = mStatusBarHeight;// 高度设为状态栏高度
        vStatusBarView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件

        vHeaderView = mInflater.inflate(R.layout.header_client_details, vListView, false);
        vHeaderView2 = mInflater.inflate(R.layout.client_info_sticky_header, vListView, false);
        vHeaderView3 = mInflater.inflate(R.layout.header_client_no_data, vListView, false);
        View layout_content = vHeaderView3.findViewById(R.id.layout_content);
        // The empty-state block is half of Variable.HEIGHT tall, so an empty timeline still leaves
        // visible space under the headers.
        layout_content.getLayoutParams().height =  (int) (Variable.HEIGHT * 0.5f);
        vBannerView = (BannerView) vHeaderView.findViewById(R.id.bannerview);
        // The banner is full width with a 4:3 ratio, e.g. a width of 1080 gives a height of 810.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Variable.WIDTH, (int) (Variable.WIDTH * 0.75));
        vBannerView.setLayoutParams(params);
        vStickyHeader = findViewById(R.id.sticky_header);
        vListView = (XExpandableListView) findViewById(R.id.listView);
        vListView.setGroupIndicator(null);
        vListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        vListView.setPullLoadEnable(false);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        // The status layout swaps the list with its request and failure views.
        vStatusSwitchLayout.setContentView(vListView);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the sticky header just below the status bar and the 45dp toolbar, e.g. 72 px + 45
        // × 3.0 density = 207 px from the top.
        lp.topMargin = mStatusBarHeight + (int) (45 * Variable.DESITY);
        vStickyHeader.setLayoutParams(lp);
        // Header order matters: the store info header is row 0 and the sticky-header copy is row
        // 1; the empty-state header is added after them in setDataToView.
        vListView.addHeaderView(vHeaderView);
        vListView.addHeaderView(vHeaderView2);
        vLineToolbar = findViewById(R.id.line_toolbar);
        vClientName = (TextView) vHeaderView.findViewById(R.id.tv_client_name);
        vContactName = (TextView) vHeaderView.findViewById(R.id.tv_contact_name);
        vContactPhone = (TextView) vHeaderView.findViewById(R.id.tv_contact_phone);
        vClientAddress = (TextView) vHeaderView.findViewById(R.id.tv_client_address);
        vAccountBalance = (TextView) vHeaderView.findViewById(R.id.tv_account_balance);
    }

    @Override
    protected void setListener() {
        vListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Maps a list position to the height and top that row had the last time it was the
            // first visible row; getScrollY sums these.
            private SparseArray recordSp = new SparseArray(0);
            private int mCurrentfirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header may not be laid out before scrolling starts, so the first call only
                // caches its height and does nothing else.
                if (mHeaderHeight == 0) {
                    mHeaderHeight = vHeaderView.getHeight();
                } else {
                    mCurrentfirstVisibleItem = firstVisibleItem;
                    View firstView = view.getChildAt(0);
                    if (null != firstView) {
                        // A record is kept per position, so revisiting a row overwrites its height
                        // and top with fresh measurements.
                        ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
                        if (null == itemRecord) {
                            itemRecord = new ItemRecod();
                        }
                        itemRecord.height = firstView.getHeight();
                        itemRecord.top = firstView.getTop();
                        recordSp.append(firstVisibleItem, itemRecord);
                        int h = getScrollY();//滚动距离
                        // Shows the sticky header once the top header has scrolled under the
                        // toolbar, e.g. header 900, status bar 72 and density 3 give a threshold
                        // of 900 − 72 − 135 = 693 px.
                        if (h >= mHeaderHeight - mStatusBarHeight - 45 * Variable.DESITY) {
                            vStickyHeader.setVisibility(View.VISIBLE);
                        } else {
                            vStickyHeader.setVisibility(View.GONE);
                        }
                        System.out.println("mStatusBarHeight:" + mStatusBarHeight + ",desity:" + Variable.DESITY);
                        System.out.println("mHeaderHeight:" + mHeaderHeight + ",h:" + h + ",del:" + (mHeaderHeight - mStatusBarHeight - 45 * Variable.DESITY));

                        // Fades only while the header is still partly on screen; past it the
                        // colours stay at their last value. E.g. h = 450 with a 900 px header
                        // gives a ratio of 0.5.
                        if (h <= mHeaderHeight) {
                            float ratio = (float) h * 1f / mHeaderHeight;
                            vToolbar.setBackgroundColor(Utils.colorTransparenToWhite(ratio));
                            // Below a ratio of 0.5 the status bar alpha is doubled, e.g. ratio
                            // 0.25 gives alpha 0.5; from 0.5 up, alpha equals the ratio.
                            vStatusBarView.setAlpha(ratio < 0.5f ? 2 * ratio : ratio);
                        }
                    }
                }

            }

            // Adds up the recorded heights of all rows above the first visible one, then subtracts
            // that row's top, which is zero or negative. E.g. rows of 900 and 120 with row 2 at
            // top −30 give 1050. Rows never recorded, such as those skipped by a fast fling, add
            // 0.
            private int getScrollY() {
                int height = 0;
                for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
                    ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
                    if (null != itemRecod) {
                        height += itemRecod.height;
                    }
                }
                ItemRecod	itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
                // With no record for the current row, its top counts as 0.
                if (null == itemRecod) {
                    itemRecod = new ItemRecod();
                }
                return height - itemRecod.top;
            }

            // Height and top of one row, captured while it was the first visible child.
            class ItemRecod {
                int height = 0;
                int top = 0;
            }
        });

        vListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consumes every group click, so the groups expanded in setDataToView cannot be
                // collapsed.
                return true;
            }
        });

        findViewById(R.id.layout_balance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BalanceActivity.class);
                // storeName is only set once details have loaded, so before that the balance
                // screen gets a null name.
                intent.putExtra("store_id", storeId);
                intent.putExtra("store_name", storeName);
                startActivity(intent);

            }
        });

        findViewById(R.id.layout_client_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EditClientActivity.class);
                intent.putExtra("store_id", storeId);
                startActivity(intent);
            }
        });

        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry: switch back to the loading state and show the toolbar line again, as
                // refreshClientDetails does, before requesting.
                vStatusSwitchLayout.showRequestLayout();
                vLineToolbar.setVisibility(View.VISIBLE);
                getClientDetailsRequest();
            }
        });
    }

    /**
     * Called only from onResult when the response code is the success code; it switches to the
     * content layout and rebuilds the adapter from the parsed details.
     */
    private void setDataToView(ClientDetails clientDetails) {
        vStatusSwitchLayout.showContentLayout();
        vLineToolbar.setVisibility(View.GONE);
        storeName = clientDetails.getStoreName();
        vBannerView.setImagesUrl(clientDetails.getStoreImageList());
        vClientName.setText(clientDetails.getStoreName());
        vContactName.setText(clientDetails.getBossName());
        vContactPhone.setText(clientDetails.getBossMobile());
        vClientAddress.setText(clientDetails.getStoreAddress());
        // The balance arrives as a string, is converted to a double, formatted to two decimals and
        // then placed in the lable_money2 string.
        String accountBlance = format.format(NumFormatUtils.stringToDouble(clientDetails.getAccountBlance()));
        vAccountBalance.setText(getString(R.string.lable_money2, accountBlance));
        // A fresh adapter is made on every load, so a refresh replaces the whole timeline and does
        // not merge into it.
        mClientDetailsAdapter = new ClientDetailsAdapter(clientDetails.getStoreDateEvents());
        vListView.setAdapter(mClientDetailsAdapter);
        // The empty-state header is only added when there are no groups. It is removed first, so
        // each call shows it at most once.
        vListView.removeHeaderView(vHeaderView3);
        if (mClientDetailsAdapter.getGroupCount() == 0) {
            vListView.addHeaderView(vHeaderView3);
        } else {
            // Expands every group so all events are visible at once; with group clicks consumed
            // they stay open.
            for (int i = 0; i < mClientDetailsAdapter.getGroupCount(); i++) {
                vListView.expandGroup(i);
            }
        }
    }

    //添加客户成功后刷新客户详情
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void refreshClientDetails(AddClientSucceesEvent event) {
        // Runs on the posting thread because of ThreadMode.POSTING. It shows the loading state,
        // then reloads the same storeId.
        vStatusSwitchLayout.showRequestLayout();
        vLineToolbar.setVisibility(View.VISIBLE);
        getClientDetailsRequest();
    }

    private void getClientDetailsRequest() {
        // POSTs the storeId as a form parameter, with headers built from the application's cookie.
        String url = HttpHelper.HTTP_URL + "/inter/salesman/adpCustomerStoreInfo";
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("storeId", storeId);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> commonParseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                commonParseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String json) {
                        BaseResponseData baseResponseData = JsonUtil.toObject(json, BaseResponseData.class);
                        // ClientDetails is parsed only when the code is the success code;
                        // otherwise the response object stays unset and onResult takes the error
                        // branch.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                            ClientDetails clientDetails = JsonUtil.parseClientDetails(json);
                            baseResponseData.setResponseObject(clientDetails);
                        }
                        return baseResponseData;
                    }

                    @Override
                    public void onResult(BaseResponseData t) {
                        // A non-success code is passed to handlerException and the failure layout
                        // is shown, which can be tapped to retry.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                            ClientDetails clientDetails = (ClientDetails) t.getResponseObject();
                            setDataToView(clientDetails);
                        } else {
                            handlerException(t);
                            vStatusSwitchLayout.showFailureLayout();
                        }
                    }
                });
                commonParseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport-level failures, as opposed to error codes in the body, show the
                // network error notice and the failure layout.
                showNetErrorInfo();
                vStatusSwitchLayout.showFailureLayout();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Each group is one StoreDateEvent, a dated day. Its children are that day's events, and the
     * day's comments belong to the group.
     */
    private class ClientDetailsAdapter extends BaseExpandableListAdapter {

        private List<ClientDetails.StoreDateEvent> list;

        public ClientDetailsAdapter(List<ClientDetails.StoreDateEvent> list) {
            this.list = list;
        }

        @Override
        public int getGroupCount() {
            // A null list counts as zero groups, which makes setDataToView add the empty-state
            // header.
            return list == null ? 0 : list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null event array counts as zero children for that day.
            return list.get(groupPosition).getEventArray() == null ? 0 : list.get(groupPosition).getEventArray().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns no item objects; the views read from list directly by position.
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are all 0 and not stable, so the list cannot track rows by id across data
            // changes.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ClientDetails.StoreDateEvent storeDateEvent = list.get(groupPosition);
            GroupViewHolder groupViewHolder;
            // Inflates a row only when there is no recycled view, and keeps the holder in the
            // view's tag so later binds skip findViewById.
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_client_details_group, parent, false);
                groupViewHolder = new GroupViewHolder(convertView);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }
            groupViewHolder.vVisitTime.setText(storeDateEvent.getEventDate());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final Event event = list.get(groupPosition).getEventArray().get(childPosition);
            // Comments come from the group, not the event, so every child of a day sees the same
            // list.
            List<Comment> comments = list.get(groupPosition).getCommentArray();
            ChildViewHolder childViewHolder;
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_client_details_child, parent, false);
                childViewHolder = new ChildViewHolder(convertView);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }
            childViewHolder.vVisitPlanTitle.setText(event.getEventTitle());
            childViewHolder.vVisitTime.setText(event.getEventTime());
            childViewHolder.vVisitContent.setVisibility(TextUtils.isEmpty(event.getEventContent()) ? View.GONE : View.VISIBLE);
            childViewHolder.vVisitContent.setText(event.getEventContent());
            // A new layout manager and adapter are set on every bind because recycled child views
            // may belong to a different event.
            if (event.getEventImageList().size() > 0) {
                childViewHolder.vRecyclerView.setVisibility(View.VISIBLE);
                childViewHolder.vRecyclerView.setLayoutManager(new FullyLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                childViewHolder.vRecyclerView.setHasFixedSize(true);
                childViewHolder.vRecyclerView.setAdapter(new ClientDetailsActivity2.DynamicImageAdapter(event.getEventImageList()));
            } else
                childViewHolder.vRecyclerView.setVisibility(View.GONE);
            // 评论只显示在当天最后一条事件下
            if (getChildrenCount(groupPosition) == childPosition + 1 && comments.size() > 0) {
                // Only the day's last child shows comments, e.g. with 3 events only childPosition
                // 2 does. The else branch hides them again, so recycled views don't keep another
                // row's comments.
                childViewHolder.vLayoutComment.setVisibility(View.VISIBLE);
                childViewHolder.vCommentListView.setVisibility(View.VISIBLE);
                childViewHolder.vCommentListView.setAdapter(new ClientDetailsActivity2.CommentAdapter(comments));
            } else {
                childViewHolder.vCommentListView.setVisibility(View.GONE);
                childViewHolder.vLayoutComment.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class GroupViewHolder {
            private TextView vVisitTime;

            GroupViewHolder(View parent) {
                vVisitTime = (TextView) parent.findViewById(R.id.tv_visit_time);
            }
        }

        class ChildViewHolder {
            private TextView vVisitPlanTitle, vVisitTime, vVisitContent;
            private RecyclerView vRecyclerView;
            private ListView vCommentListView;
            private View vLayoutComment;

            ChildViewHolder(View parent) {
                vLayoutComment = parent.findViewById(R.id.layout_comment);
                vCommentListView = (ListView) parent.findViewById(R.id.lv_comment_list);
                vRecyclerView = (RecyclerView) parent.findViewById(R.id.recyclerview);
                vVisitPlanTitle = (TextView) parent.findViewById(R.id.tv_visit_plan_title);
                vVisitTime = (TextView) parent.findViewById(R.id.tv_visit_time);
                vVisitContent = (TextView) parent.findViewById(R.id.tv_visit_content);
            }
        }
    }

    /**
     * Loads one event's image paths into a horizontal strip; tapping an image opens the full-size
     * viewer.
     */
    private class DynamicImageAdapter extends RecyclerView.Adapter<ClientDetailsActivity2.DynamicImageAdapter.MyViewHolder> {

        private List<String> list;

        public DynamicImageAdapter(List<String> imageList) {
            this.list = imageList;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public ClientDetailsActivity2.DynamicImageAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dynamic_image, viewGroup, false);
            return new ClientDetailsActivity2.DynamicImageAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ClientDetailsActivity2.DynamicImageAdapter.MyViewHolder mViewHolder, int position) {
            // Prepends OSSConfig.IMAGE_URL_PRE to each stored path, crops to fill the cell, caches
            // the source image on disk, and shows the default product image while loading and on
            // error.
            Glide.with(mContext).load(OSSConfig.IMAGE_URL_PRE + list.get(position))
                    .centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.mipmap.image_product_default)
                    .error(R.mipmap.image_product_default)
                    .into(mViewHolder.vDynamicImage);
            mViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ShowBigImageActivity.class);
                    // Reads the position at click time, so the viewer opens on the tapped image
                    // and can page through the whole event's list.
                    intent.putExtra("position", mViewHolder.getAdapterPosition());
                    intent.putStringArrayListExtra("imgs", (ArrayList<String>) list);
                    startActivity(intent);
                }
            });
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView vDynamicImage;

            MyViewHolder(View itemView) {
                super(itemView);
                vDynamicImage = (ImageView) itemView.findViewById(R.id.iv_dynamic);
            }
        }
    }

    /**
     * Lists the comments under a day's last event, one text row per comment.
     */
    private class CommentAdapter extends BaseAdapter {

        private List<Comment> list;

        public CommentAdapter(List<Comment> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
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
            Comment comment = list.get(position);
            ClientDetailsActivity2.CommentAdapter.ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
                viewHolder = new ClientDetailsActivity2.CommentAdapter.ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ClientDetailsActivity2.CommentAdapter.ViewHolder) convertView.getTag();
            }
            // Builds "name: content" and colours only the name, e.g. "Sam: ok" colours the first 3
            // characters in main_color.
            SpannableStringBuilder builder = new SpannableStringBuilder(comment.getCommentUserName() + ": " + comment.getCommentContent());
            ForegroundColorSpan greenSpan = new ForegroundColorSpan(getResources().getColor(R.color.main_color));
            builder.setSpan(greenSpan, 0, comment.getCommentUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.vComment.setText(builder);
            return convertView;
        }

        class ViewHolder {
            private TextView vComment;

            public ViewHolder(View view) {
                vComment = (TextView) view.findViewById(R.id.tv_comment);
            }
        }
    }
}
