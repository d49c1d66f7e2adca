/*
 * Shows one visit's details: a header with the store name, a list of events with optional images,
 * and a footer list of comments. onCreate reads the visit id and title from the launching Intent
 * and builds the list with its header and footer. It then posts the visit id to the server, and
 * setDataToView pushes the parsed StoreEvent into the two list adapters. A failed or unsuccessful
 * request switches StatusSwitchLayout to its failure view; clicking that view shows the request
 * view and sends the same request again. Tapping an event image opens ShowBigImageActivity with
 * that event's whole image list and the tapped position.
 */
package com.dalviren.you.ui.comment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class CommentDetailsActivity extends BaseActivity {
    private ListView vListView;
    private StatusSwitchLayout vStatusSwitchLayout;
    /**
     * Created on the first successful response and reused after that, so a later response swaps
     * its list instead of resetting the ListView adapter.
     */
    private CommentDetailsAdapter mCommentDetailsAdapter;

    private CommentAdapter mCommentAdapter;
    /**
     * Read from the "visit_id" extra in initView and sent as the only request parameter; it never
     * changes, so every retry asks for the same visit.
     */
    private String visitId;
    private TextView vClientName;

    /**
     * Footer block that holds the comment list; it is hidden whenever the response carries no
     * comments.
     */
    private View vCommentLayout;
    private ListView vCommentListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_details);

        initToolBar(" ", "", R.color.white);

        // initView must run before setListener and the request, because it assigns
        // vStatusSwitchLayout and visitId and both of them read these.
        initView();

        setListener();

        getVisitDynamicRequest();
    }

    @Override
    protected void initView() {
        visitId = getIntent().getStringExtra("visit_id");
        String title = getIntent().getStringExtra("title");

        vToolbar.setTitle(title);

        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vListView = (ListView) findViewById(R.id.listView);
        // Hands the list to the status layout so it can switch between the list and its request,
        // failure and no-data views.
        vStatusSwitchLayout.setContentView(vListView);

        // Inflated with the list as parent but not attached (false), so the layout params fit a
        // ListView row; addHeaderView and addFooterView attach them here, before setDataToView
        // sets any adapter.
        View vHeaderView = LayoutInflater.from(mContext).inflate(R.layout.header_comment_details, vListView, false);
        View vFooterView = LayoutInflater.from(mContext).inflate(R.layout.footer_comment_details, vListView, false);
        vListView.addHeaderView(vHeaderView);
        vListView.addFooterView(vFooterView);

        vClientName = (TextView) vHeaderView.findViewById(R.id.tv_client_name);

        // The comment ListView sits inside the footer row, so comments scroll below the last
        // event.
        vCommentLayout = vFooterView.findViewById(R.id.layout_comment);
        vCommentListView = (ListView) vFooterView.findViewById(R.id.lv_comment_list);
    }

    @Override
    protected void setListener() {
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request view is shown first so the user sees loading while the same request
                // is sent again.
                vStatusSwitchLayout.showRequestLayout();
                getVisitDynamicRequest();
            }
        });
    }

    //设置数据到界面中
    private void setDataToView(StoreEvent storeEvent){
        vClientName.setText(storeEvent.getStoreName());

        // The first success creates the adapter; any later success replaces its list and notifies,
        // keeping the same adapter attached.
        if(mCommentDetailsAdapter == null){
            mCommentDetailsAdapter = new CommentDetailsAdapter(storeEvent.getEventArray());
            vListView.setAdapter(mCommentDetailsAdapter);
        }else{
            mCommentDetailsAdapter.notifyDataSetChanged(storeEvent.getEventArray());
        }

        // The comment block is shown only when there is at least one comment, so CommentAdapter is
        // only ever created or refreshed with a non-null, non-empty list. A null or empty list
        // hides the block, which also hides comments shown by an earlier response.
        if(storeEvent.getCommentArray() != null && storeEvent.getCommentArray().size() > 0){
            vCommentLayout.setVisibility(View.VISIBLE);
            if(mCommentAdapter == null){
                mCommentAdapter = new CommentAdapter(storeEvent.getCommentArray());
                vCommentListView.setAdapter(mCommentAdapter);
            }else{
                mCommentAdapter.notifyDataSetChanged(storeEvent.getCommentArray());
            }
        }else{
            vCommentLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Posts visitId as a form parameter with a header built from the app cookie. On the success
     * code it renders the StoreEvent and shows the content view.
     */
    private void getVisitDynamicRequest() {
        String url = HttpHelper.HTTP_URL + "/inter/message/getVisitCommentDetail";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("visitId", visitId);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // ParseDataHandler is given mHandler and the raw body; after start(),
                        // executeParseData converts the body and onResult acts on what it returns.
                        ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, s);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String json) {
                                // The common code field is read first, and the StoreEvent is
                                // parsed only when it equals the success code; for any other code
                                // the response object stays unset.
                                BaseResponseData reponseData = JsonUtil.toObject(json, BaseResponseData.class);
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(reponseData.getCode())) {
                                    StoreEvent storeEvent = JsonUtil.parseCommentDetailsInfo(json);
                                    reponseData.setResponseObject(storeEvent);
                                }
                                return reponseData;
                            }

                            @Override
                            public void onResult(BaseResponseData t) {
                                // The code is checked again because onResult receives the
                                // BaseResponseData for every code, not only for successes.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
                                    StoreEvent storeEvent = (StoreEvent) t.getResponseObject();

                                    setDataToView(storeEvent);

                                    vStatusSwitchLayout.showContentLayout();
                                } else {
                                    // handlerException receives the failed response, and the
                                    // failure view then offers a retry by click.
                                    handlerException(t);
                                    vStatusSwitchLayout.showFailureLayout();
                                }

                            }
                        });
                        parseDataHandler.start();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Transport errors never reach the parser; they only report the error and show the
                // failure view with its retry.
                showNetErrorInfo();
                vStatusSwitchLayout.showFailureLayout();
            }
        });

        // Header, params and tag are all set before queueing; the TAG marks this screen's requests
        // in the shared queue.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Lists comments one per row, with the commenter name in the main color followed by ": " and
     * the text. getItem and getItemId return placeholders, so rows are bound by position only.
     */
    private class CommentAdapter extends BaseAdapter{
        private List<Comment> list;

        private CommentAdapter(List<Comment> list){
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
            ViewHolder holder;
            // A recycled row and its ViewHolder are reused when the ListView passes one, so
            // findViewById runs only once per row view.
            if(convertView == null){
                convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // For user name "Ann" and content "Hi", the text is "Ann: Hi" and the span covers
            // indices 0 to 3, coloring only "Ann". EXCLUSIVE_EXCLUSIVE keeps the color from
            // spreading to text inserted at either end.
            SpannableStringBuilder str = new SpannableStringBuilder(comment.getCommentUserName() + ": " + comment.getCommentContent());
            ForegroundColorSpan green = new ForegroundColorSpan(getResources().getColor(R.color.main_color));
            str.setSpan(green, 0, comment.getCommentUserName().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.vComment.setText(str);

            return convertView;
        }

        /**
         * Replaces the list reference, then calls BaseAdapter's no-argument notifyDataSetChanged
         * so the ListView redraws.
         */
        public void notifyDataSetChanged(List<Comment> list){
            this.list = list;
            notifyDataSetChanged();
        }

        class ViewHolder{
            private TextView vComment;

            public ViewHolder(View view){
                this.vComment = (TextView) view.findViewById(R.id.tv_comment);
            }
        }
    }

    /**
     * Binds each Event to a row: title, time, content that is hidden when empty, and a horizontal
     * strip of images when the event has any. getCount returns 0 for a null list.
     */
    private class CommentDetailsAdapter extends BaseAdapter {
        private List<Event> list;

        private CommentDetailsAdapter(List<Event> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return  list == null ? 0 : list.size();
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
            Event event = list.get(position);
            ViewHolder holder;
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_details, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.vTypeName.setText(event.getEventTitle());
            holder.vEventTime.setText(event.getEventTime());

            // Visibility is set on every bind because rows are recycled; otherwise a row that hid
            // empty content would stay hidden for the next event.
            holder.vEventContent.setVisibility(TextUtils.isEmpty(event.getEventContent()) ? View.GONE : View.VISIBLE);
            holder.vEventContent.setText(event.getEventContent());

            // A new layout manager and DynamicImageAdapter are set on each bind, so a recycled
            // row's strip always shows this event's images. An event with no images hides the
            // strip.
            if(event.getEventImageList().size() > 0){
                holder.vRecyclerView.setVisibility(View.VISIBLE);
                holder.vRecyclerView.setLayoutManager(new FullyLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                holder.vRecyclerView.setHasFixedSize(true);
                DynamicImageAdapter dynamicImageAdapter = new DynamicImageAdapter(event.getEventImageList());
                holder.vRecyclerView.setAdapter(dynamicImageAdapter);
            } else {
                holder.vRecyclerView.setVisibility(View.GONE);
            }
            return convertView;
        }

        public void notifyDataSetChanged(List<Event> list){
            this.list = list;
            notifyDataSetChanged();
        }

        class ViewHolder {
            private RecyclerView vRecyclerView;
            private TextView vTypeName;
            private TextView vEventTime;
            private TextView vEventContent;
            ViewHolder(View view){
                vRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
                vTypeName = (TextView) view.findViewById(R.id.tv_type_name);
                vEventTime = (TextView) view.findViewById(R.id.tv_event_time);
                vEventContent = (TextView) view.findViewById(R.id.tv_event_content);
            }
        }
    }

    /**
     * Shows one event's image keys as thumbnails, each loaded from OSSConfig.IMAGE_URL_PRE
     * followed by the key.
     */
    private class DynamicImageAdapter extends RecyclerView.Adapter<DynamicImageAdapter.MyViewHolder>{
        private List<String> list;

        private DynamicImageAdapter(List<String> list){
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dynamic_image, viewGroup, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder mViewHolder, int i) {
            // Glide center-crops into the ImageView and shows the same default image while loading
            // and on error; DiskCacheStrategy.SOURCE caches the downloaded source data.
            Glide.with(mContext)
                    .load(OSSConfig.IMAGE_URL_PRE + list.get(i))
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.image_product_default)
                    .error(R.mipmap.image_product_default)
                    .into(mViewHolder.vDynamicImage);

            mViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ShowBigImageActivity.class);
                    // getAdapterPosition is read at click time instead of capturing i, so the
                    // position matches the holder's current place in the adapter.
                    intent.putExtra("position", mViewHolder.getAdapterPosition());
                    // The cast needs the list passed in to be an ArrayList; the whole list is sent
                    // so the viewer can page starting from the tapped image.
                    intent.putStringArrayListExtra("imgs", (ArrayList<String>)list);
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
}
