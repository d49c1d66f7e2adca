/*
 * Shows one salesman's store visit events in an expandable list and lets the user post a comment
 * on a store's visits. There is one group per store and one child row per event. onCreate reads
 * the salesman id from the intent and wires the listeners, then posts a request whose parsed
 * StoreEvent list feeds VisitDynamicAdapter, and every group is expanded after each load. Tapping
 * a row's comment view records that row's store id and opens the input bar; sending posts the
 * text. On success the text and a flag are kept, and the next child-row bind for that store turns
 * them into a locally appended Comment. Event images use DynamicImageAdapter in a horizontal
 * RecyclerView, and comments use CommentAdapter in a nested ListView.
 */
package com.dalviren.you.ui.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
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
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.Comment;
import com.dalviren.you.model.Event;
import com.dalviren.you.model.StoreEvent;
import com.dalviren.you.ui.common.ShowBigImageActivity;
import com.dalviren.you.util.FullyLinearLayoutManager;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen state is split between the load request, the comment request and the adapter, which
 * read and write the storeId, commentSuccess and commentText fields shared below.
 */
public class VisitDynamicActivity extends BaseActivity {

    private StatusSwitchLayout vStatusSwitchLayout;
    private ExpandableListView vListView;

    private VisitDynamicAdapter mVisitDynamicAdapter;

    /**
     * Taken from the "SalesmanId" intent extra and sent as eventSalesmanId by both the load and
     * the comment request.
     */
    private String salesmanId;

    private View vLayoutComment;
    private EditText vCommentEditText;
    /**
     * Set only when a row's comment view is tapped. It is sent as storeId with the comment and
     * compared in getChildView to decide which group receives the locally added comment.
     */
    private String storeId;
    private boolean commentSuccess;   //评论是否成功
    private String commentText;     //评论内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_dynamic);
        initToolBar(" ", "", R.color.white);
        initView();
        setListener();
        getVisitDynamicRequest();
    }

    @Override
    protected void initView() {
        // initView must run before setListener and the first request, since both use the salesman
        // id and the views found here.
        salesmanId = getIntent().getStringExtra("SalesmanId");
        String salesmanName = getIntent().getStringExtra("SalesmanName");
        vToolbar.setTitle(salesmanName);

        View vContent = findViewById(R.id.layout_content);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        // The switch layout toggles between this content view and its no-data and failure states,
        // which the request callbacks select.
        vStatusSwitchLayout.setContentView(vContent);
        vListView = (ExpandableListView) findViewById(R.id.listView);
        // Removing the default indicator matters because groups are kept permanently expanded, so
        // an expand arrow would mean nothing.
        vListView.setGroupIndicator(null);

        vLayoutComment = findViewById(R.id.layout_comment);
        vCommentEditText = (EditText) findViewById(R.id.et_comment);

        vStatusSwitchLayout.setNoDataImgRes(R.mipmap.no_data_dynamic);
        vStatusSwitchLayout.getNoDataBtn().setText(R.string.no_dynamic);
    }

    @Override
    protected void setListener() {
        vListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A scroll state of 1 is the touch-drag state, so the keyboard and comment bar are
                // dismissed as soon as the user starts dragging the list, but not during a fling
                // alone.
                if (1 == scrollState) {
                    Utils.hideSoftInput(vListView);
                    vLayoutComment.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        vListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the click, so tapping a store header never collapses it
                // and the groups stay expanded as set after each load.
                return true;
            }
        });

        vCommentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action is handled. Any other editor action returns false and keeps
                // the default behaviour.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String content = v.getText().toString().trim();
                    // Blank or whitespace-only text shows a toast and sends nothing, yet the
                    // action still counts as handled so the keyboard stays open.
                    if (TextUtils.isEmpty(content)) {
                        showToast("请输入点评内容");
                    } else {
                        commentSalesmanRequest();
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void showCommentLayout() {
        vLayoutComment.setVisibility(View.VISIBLE);
        // Focus is requested before showSoftInput because the input method only opens for the view
        // that currently has focus.
        vCommentEditText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(vCommentEditText, 0);
    }

    private void hideCommentInput() {
        vLayoutComment.setVisibility(View.GONE);
        Utils.hideSoftInput(vCommentEditText);
    }

    /**
     * Fetches the salesman's store events and either creates the adapter or replaces its data. It
     * is called once from onCreate.
     */
    private void getVisitDynamicRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/salesman/adpSalesmanStoreEvents";
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("eventSalesmanId", salesmanId);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ParseDataHandler<BaseResponseData> parseDataHandler = new
                                ParseDataHandler<BaseResponseData>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler
                                .ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String string) {
                                BaseResponseData responseData = JsonUtil.toObject(string, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    List<StoreEvent> list = JsonUtil.parseVisitDynamicList(string);
                                    responseData.setResponseObject(list);
                                }
                                return responseData;
                            }

                            @Override
                            public void onResult(BaseResponseData responseData) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    List<StoreEvent> list = (List<StoreEvent>) responseData
                                            .getResponseObject();
                                    // The first successful load creates and attaches the adapter,
                                    // and later loads only swap its list, so the ListView keeps
                                    // the same adapter instance.
                                    if (mVisitDynamicAdapter == null) {
                                        mVisitDynamicAdapter = new VisitDynamicAdapter(list);
                                        vListView.setAdapter(mVisitDynamicAdapter);
                                    } else {
                                        mVisitDynamicAdapter.notifyDataSetChanged(list);
                                    }
                                    //ExpandableListView默认收缩，所以要展开
                                    for (int i = 0; i < mVisitDynamicAdapter.getGroupCount();
                                         i++) {
                                        vListView.expandGroup(i);
                                    }
                                    // An empty list is still a success, but it shows the no-data
                                    // image and text configured in initView instead of the
                                    // content.
                                    if (list.size() > 0) {
                                        vStatusSwitchLayout.showContentLayout();
                                    } else {
                                        vStatusSwitchLayout.showNoDataLayout();
                                    }
                                } else {
                                    handlerException(responseData);
                                    // A server-side failure shows the failure layout only before
                                    // any data has ever loaded, so a failed reload keeps the old
                                    // list on screen.
                                    if (mVisitDynamicAdapter == null) {
                                        vStatusSwitchLayout.showFailureLayout();
                                    }
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNetErrorInfo();
                // On a network error the failure layout is shown when nothing is loaded or the
                // loaded list has no stores. Otherwise existing content stays visible.
                if (mVisitDynamicAdapter == null || mVisitDynamicAdapter.getGroupCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // Each request carries the cookie-based header and the map turned into form params, and is
        // added to the shared queue with this activity's tag.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Posts the comment text for the selected store. The progress dialog opened here is dismissed
     * in both the success and the error listener before anything else runs.
     */
    public void commentSalesmanRequest() {
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/salesman/adpCommetSalesmanVisit";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("eventSalesmanId", salesmanId);
        map.put("storeId", storeId);
        // The text is trimmed again here, matching the non-empty check done in the editor
        // listener.
        map.put("commentContent", vCommentEditText.getText().toString().trim());

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dimissProgressDialog();
                        ParseDataHandler<BaseResponseData> parseDataHandler = new
                                ParseDataHandler<BaseResponseData>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler
                                .ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String string) {
                                BaseResponseData responseData = JsonUtil.toObject(string,
                                        BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                }
                                return responseData;
                            }

                            @Override
                            public void onResult(BaseResponseData responseData) {
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(responseData.getCode())) {
                                    // The text is read from the field before it is cleared two
                                    // lines below. Swapping that order would store an empty
                                    // comment.
                                    commentText = vCommentEditText.getText().toString().trim();
                                    commentSuccess = true;

                                    vCommentEditText.setText("");
                                    hideCommentInput();
                                    // Rebinding the rows is what makes getChildView append the new
                                    // comment, using commentText and commentSuccess set just
                                    // above.
                                    mVisitDynamicAdapter.notifyDataSetChanged();
                                } else {
                                    handlerException(responseData);
                                }
                            }
                        });
                        parseDataHandler.start();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                showNetErrorInfo();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Groups map to StoreEvent entries and children to each store's event array. Rows are built
     * straight from the list, not from getGroup or getChild.
     */
    private class VisitDynamicAdapter extends BaseExpandableListAdapter {

        private List<StoreEvent> list;

        private VisitDynamicAdapter(List<StoreEvent> list) {
            this.list = list;
        }

        @Override
        public int getGroupCount() {
            // A null list counts as zero groups, so the adapter can be built before data exists.
            return list == null ? 0 : list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A store with a null event array has zero children, so it renders as a header only.
            return list.get(groupPosition).getEventArray() == null ? 0 : list.get(groupPosition).getEventArray().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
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
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            final StoreEvent storeEvent = list.get(groupPosition);
            GroupViewHolder holder;
            // Standard view recycling: a new row is inflated and tagged with its holder only when
            // no recycled view is supplied.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
                        .item_dynamic_group, viewGroup, false);
                holder = new GroupViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (GroupViewHolder) view.getTag();
            }
            holder.vClientName.setText(storeEvent.getStoreName());

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            final StoreEvent storeEvent = list.get(groupPosition);
            final List<Comment> commentList = storeEvent.getCommentArray();
            // The event is looked up by child position, which getChildrenCount bounds by the event
            // array size.
            final Event event = storeEvent.getEventArray().get(childPosition);
            final ChildViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
                        .item_dynamic_child, viewGroup, false);
                holder = new ChildViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ChildViewHolder) view.getTag();
            }
            holder.vTypeName.setText(event.getEventTitle());
            holder.vEventTime.setText(event.getEventTime());
            // Event content is hidden when it is null or empty, so a title-only event takes no
            // space for it.
            holder.vEventContent.setVisibility(event.getEventContent() == null ||
                    TextUtils.isEmpty(event.getEventContent()) ? View.GONE : View.VISIBLE);
            holder.vEventContent.setText(event.getEventContent());
            //点评成功，添加一条评论到评论列表
            if (commentSuccess && TextUtils.equals(storeId, storeEvent.getStoreId())) {
                Comment comment = new Comment();
                comment.setCommentUserName(mainApplication.getUserInfo().getUserName());
                comment.setCommentContent(commentText);
                commentList.add(comment);
                commentSuccess = false;
            }
            // The store's comments and comment button are shown only under its last event. For
            // three events, childPosition 2 gives 2 + 1 == 3, so only the third row shows them.
            if (getChildrenCount(groupPosition) == childPosition + 1) {
                holder.vLayoutComment.setVisibility(View.VISIBLE);
                if (commentList.size() > 0) {
                    holder.vCommentListLayout.setVisibility(View.VISIBLE);
                    holder.vCommentListView.setVisibility(View.VISIBLE);
                    // A fresh CommentAdapter is set on every bind of the last row, so a comment
                    // appended to commentList shows the next time that row is bound.
                    CommentAdapter commentAdapter = new CommentAdapter(commentList);
                    holder.vCommentListView.setAdapter(commentAdapter);
                } else {
                    holder.vCommentListLayout.setVisibility(View.GONE);
                }
            } else {
                // Recycled views may come from a last row, so non-last rows must hide the comment
                // area explicitly.
                holder.vCommentListView.setVisibility(View.GONE);
                holder.vLayoutComment.setVisibility(View.GONE);
            }
            //动态图片列表
            if (event.getEventImageList().size() > 0) {
                holder.vRecyclerView.setVisibility(View.VISIBLE);
                // Each bind sets a new horizontal FullyLinearLayoutManager and a new image
                // adapter, so a recycled row never keeps the previous event's images.
                holder.vRecyclerView.setLayoutManager(new FullyLinearLayoutManager(mContext,
                        LinearLayoutManager.HORIZONTAL, false));
                holder.vRecyclerView.setHasFixedSize(true);
                holder.vRecyclerView.setAdapter(new DynamicImageAdapter(event.getEventImageList()));
            } else {
                holder.vRecyclerView.setVisibility(View.GONE);
            }
            // The listener is set again on every bind, so a recycled row's click records this
            // row's store and not the store it showed before.
            holder.vComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    storeId = storeEvent.getStoreId();
                    showCommentLayout();
                }
            });
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Replaces the backing list and then calls the base notify. The activity calls it for
         * reloads after the first.
         */
        public void notifyDataSetChanged(List<StoreEvent> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        class GroupViewHolder {
            private TextView vClientName;

            GroupViewHolder(View view) {
                vClientName = (TextView) view.findViewById(R.id.tv_client_name);
            }
        }

        class ChildViewHolder {
            private TextView vTypeName, vEventTime, vEventContent;
            private View vComment;
            private RecyclerView vRecyclerView;
            private View vLayoutComment, vCommentListLayout;
            private ListView vCommentListView;

            ChildViewHolder(View view) {
                vLayoutComment = view.findViewById(R.id.layout_comment);
                vRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
                vComment = view.findViewById(R.id.comment);
                vTypeName = (TextView) view.findViewById(R.id.tv_type_name);
                vEventTime = (TextView) view.findViewById(R.id.tv_event_time);
                vEventContent = (TextView) view.findViewById(R.id.tv_event_content);
                vCommentListView = (ListView) view.findViewById(R.id.lv_comment_list);
                vCommentListLayout = view.findViewById(R.id.layout_comment_list);
            }
        }
    }

    /**
     * Shows an event's image paths as thumbnails and opens the full-size viewer on tap.
     */
    private class DynamicImageAdapter extends RecyclerView.Adapter<DynamicImageAdapter.MyViewHolder> {

        private List<String> list;

        public DynamicImageAdapter(List<String> imageList) {
            list = imageList;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
                    .item_dynamic_image, viewGroup, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Each path is prefixed with the OSS image URL prefix. The source image is cached on
            // disk, and the default product image is shown while loading and on error.
            Glide.with(mContext)
                    .load(OSSConfig.IMAGE_URL_PRE + list.get(position))
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_product_default)
                    .error(R.mipmap.image_product_default)
                    .into(holder.vDynamicImage);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ShowBigImageActivity.class);
                    // The position is read when the tap happens, not captured at bind time, so it
                    // matches the item's index when the user taps.
                    intent.putExtra("position", holder.getAdapterPosition());
                    // The cast requires the list given to the constructor to be an ArrayList at
                    // runtime. The viewer receives the whole list plus the tapped index.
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
     * Lists one store's comments in a row's nested ListView. It is rebuilt from the live comment
     * list on each bind of the group's last row.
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            Comment comment = list.get(position);
            ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
                        .item_comment, viewGroup, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Builds "name: content" and colors only the name. For name "Li" and content "ok" the
            // text is "Li: ok", and the span covers indices 0 to 2, which is just "Li".
            SpannableStringBuilder builder = new SpannableStringBuilder(comment
                    .getCommentUserName() + ": " + comment.getCommentContent());
            ForegroundColorSpan greenSpan = new ForegroundColorSpan(getResources().getColor(R
                    .color.main_color));
            // The exclusive-exclusive span does not grow to cover text inserted at its edges, so
            // the ": " separator and the content keep the default color.
            builder.setSpan(greenSpan, 0, comment.getCommentUserName().length(), Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.vComment.setText(builder);
            return view;
        }

        class ViewHolder {
            private TextView vComment;

            public ViewHolder(View view) {
                this.vComment = (TextView) view.findViewById(R.id.tv_comment);
            }
        }
    }
}
