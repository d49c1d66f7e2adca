/*
 * Shows the stores of a visit plan both as numbered markers on a Baidu map and as a horizontally
 * paged card list, and keeps the two in step. initView reads the stores, plan id and audit status
 * from the intent, and markers are first drawn once the map reports it has loaded. When the card
 * list settles on a store with a latitude, that store becomes the selection and all markers are
 * redrawn with it styled apart. Tapping a marker scrolls the list to that store's card, which
 * leads to the same redraw once scrolling stops. Cards open the visit task screen, enabled only
 * when auditStatus is "1", or the client details screen.
 */
package com.dalviren.you.ui.visit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.Variable;
import com.dalviren.you.model.Store;
import com.dalviren.you.ui.client.ClientDetailsActivity2;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.widget.StoreOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示拜访商店的列表界面
 */

public class VisitTaskListMapActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback {
    private MapView vMapView;
    private BaiduMap mBaiduMap;
    private List<Store> storeList;
    private StoreOverlay overlay;
    private String auditStatus;
    private String planId;
    /**
     * Id of the store whose marker is drawn as selected. Compared by TextUtils.equals in
     * refreshOverlayByStore.
     */
    private String mCurSelectStoreId;
    private RecyclerView vRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_store_list_map);
        initToolBar(R.string.visit_task, 0, R.color.white);
        initView();
        setListener();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initView() {
        planId = getIntent().getStringExtra("plan_id");
        storeList = getIntent().getParcelableArrayListExtra("storeList");
        auditStatus = getIntent().getStringExtra("auditStatus");
        // The first store starts as the selection, so storeList must hold at least one store here.
        mCurSelectStoreId = storeList.get(0).getStoreId();
        vMapView = (MapView) findViewById(R.id.map_view);
        vRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mBaiduMap = vMapView.getMap();
        vMapView.showZoomControls(false);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        vRecyclerView.setLayoutManager(mLinearLayoutManager);
        // Snapping leaves one card settled in view, so the first completely visible item is the
        // card the user stopped on.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(vRecyclerView);
        vRecyclerView.setAdapter(new StoreAdapter(storeList));
        overlay = new StoreOverlay(mBaiduMap);
        mBaiduMap.setOnMarkerClickListener(overlay);
        // Drawing of markers waits for onMapLoaded.
        mBaiduMap.setOnMapLoadedCallback(this);
    }

    @Override
    protected void setListener() {
        vRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The selection is updated only once scrolling stops, not on every intermediate
                // position.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //首个完全可见的Item
                    int position = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    Store store = storeList.get(position);
                    // A store without a latitude only gets a toast. The selection and markers stay
                    // as they were.
                    if (TextUtils.isEmpty(store.getLat())) {
                        //当该门店信息不存在经纬度时
                        showToast(R.string.store_no_lat_lng);
                    } else {
                        mCurSelectStoreId = store.getStoreId();
                        refreshOverlayByStore();
                    }
                }
            }
        });

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle bundle = marker.getExtraInfo();
                // Reads back the "store" and "pos" keys written into each marker's extra info by
                // refreshOverlayByStore.
                Store store = bundle.getParcelable("store");
                int pos = bundle.getInt("pos");
                if (TextUtils.isEmpty(store.getLat())) {
                    //当该门店信息不存在经纬度时
                    showToast(R.string.store_no_lat_lng);
                } else {
                    // Scrolling to the card ends in the idle scroll state above, which then sets
                    // the selection and redraws the markers.
                    vRecyclerView.smoothScrollToPosition(pos);
                }
                // Returning true marks the marker click as handled.
                return true;
            }
        });
    }

    /**
     * 刷新地图上的门店标注，当前选中的门店单独区分显示
     */
    @SuppressLint("SetTextI18n")
    private void refreshOverlayByStore() {
        // Removes all existing overlays before the markers are rebuilt from scratch.
        mBaiduMap.clear();
        List<OverlayOptions> options = new ArrayList<>(storeList.size());
        for (int i = 0; i < storeList.size(); i++) {
            Store store = storeList.get(i);
            if (TextUtils.isEmpty(store.getLat())) {
                // A store without a latitude gets no marker; the other stores are still drawn.
                continue;
            }
            // Each marker's icon is rendered from a freshly inflated view via
            // BitmapDescriptorFactory.fromView.
            View view = getLayoutInflater().inflate(R.layout.layout_store_on_map, null, false);
            TextView vStoreNum = (TextView) view.findViewById(R.id.tv_store_num);
            // The selected store's number view is set disabled and every other one enabled. This
            // is the only difference between the two kinds of icon.
            if (TextUtils.equals(store.getStoreId(), mCurSelectStoreId)) {
                vStoreNum.setEnabled(false);
            } else {
                vStoreNum.setEnabled(true);
            }
            // Numbers match the cards' position+1. A store skipped for lacking a latitude leaves a
            // gap; for example, markers 1 and 3 appear when store 2 has none.
            vStoreNum.setText((i + 1) + "");
            BitmapDescriptor overlayIcon = BitmapDescriptorFactory.fromView(view);
            MarkerOptions option = new MarkerOptions()
                    .position(new LatLng(NumFormatUtils.stringToDouble(store.getLat()),
                            NumFormatUtils.stringToDouble(store.getLng())))
                    .icon(overlayIcon);
            Bundle bundle = new Bundle();
            bundle.putParcelable("store", store);
            // List index used by the marker click listener to scroll the cards.
            bundle.putInt("pos", i);
            option.extraInfo(bundle);
            options.add(option);
        }
        // The overlay's old markers are removed before the new options are set and added.
        overlay.removeFromMap();
        overlay.setOptionsList(options);
        overlay.addToMap();
        // The test counts all stores, including those without coordinates. More than one store
        // fits every marker in view. A single store that has a marker is centred at zoom 12, and a
        // single store without one leaves the camera unchanged.
        if (storeList.size() > 1) {
            overlay.zoomToSpan();
        } else if (!options.isEmpty()) {
            Store store = storeList.get(0);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(
                    NumFormatUtils.stringToDouble(store.getLat()),
                    NumFormatUtils.stringToDouble(store.getLng())), 12F));
        }
    }

    /**
     * First centres on a fixed point at zoom 15, then draws the markers, whose zoomToSpan or
     * centring may move the camera again.
     */
    @Override
    public void onMapLoaded() {
        //这里写死了定位问题
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                .newLatLngZoom(new LatLng(32.064792, 118.802961), 15F));
        if (storeList != null && storeList.size() > 0) {
            refreshOverlayByStore();
        }
    }


    @Override
    protected void onPause() {
        // The map view follows the activity lifecycle: pause, resume and destroy are each
        // forwarded.
        vMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        vMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // After destroy the map is cleared and the view reference dropped.
        vMapView.onDestroy();
        if (mBaiduMap != null) {
            mBaiduMap.clear();
        }
        vMapView = null;
        super.onDestroy();
    }

    private class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.MyViewHolder> {
        private List<Store> list;

        private StoreAdapter(List<Store> list) {
            this.list = list;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_visit_store_list_map, parent,
                    false);

            return new MyViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final Store store = list.get(position);
            holder.vStoreName.setText(position + 1 + "、" + store.getStoreName());
            holder.vStoreAddress.setText(store.getStoreAddr());
            // Visit status codes "0", "1" and "2" pick text and colour. Any other value is shown
            // the same as "0".
            switch (store.getVisitStatus()) {
                case "0":
                    holder.vVisitStatus.setText(getString(R.string.not_visit));
                    holder.vVisitStatus.setTextColor(getResources().getColor(R.color.yellow_light));
                    break;
                case "1":
                    holder.vVisitStatus.setText(getString(R.string.visiting));
                    holder.vVisitStatus.setTextColor(getResources().getColor(R.color.red));
                    break;
                case "2":
                    holder.vVisitStatus.setText(getString(R.string.visited));
                    holder.vVisitStatus.setTextColor(getResources().getColor(R.color.green));
                    break;
                default:
                    holder.vVisitStatus.setText(getString(R.string.not_visit));
                    holder.vVisitStatus.setTextColor(getResources().getColor(R.color.yellow_light));
                    break;
            }
            // Only with auditStatus "1" is the status shown, the visit text enabled and the visit
            // area wired to open the task screen with this store and plan.
            if ("1".equals(auditStatus)) {
                holder.vVisitStatus.setVisibility(View.VISIBLE);
                holder.vVisitEnableText.setEnabled(true);
                holder.vVisitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, VisitTaskActivity.class);
                        intent.putExtra("store_id", store.getStoreId());
                        intent.putExtra("plan_id", planId);
                        startActivity(intent);
                    }
                });
            } else {
                // Otherwise the status is hidden and the visit text disabled. No new click
                // listener is set in this branch.
                holder.vVisitStatus.setVisibility(View.GONE);
                holder.vVisitEnableText.setEnabled(false);
            }
            // Client details can be opened for every store, whatever the audit status.
            holder.vClientDetailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ClientDetailsActivity2.class);
                    intent.putExtra("store_id", store.getStoreId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView vStoreName;
            private TextView vVisitStatus;
            private TextView vStoreAddress;
            private View vVisitView;
            private View vClientDetailView;
            private TextView vVisitEnableText;


            public MyViewHolder(View view) {
                super(view);
                // Each card is WIDTH minus 20 times DESITY wide. For example, with 1080 and 3 that
                // is 1020 pixels.
                ViewGroup.LayoutParams lp =
                        new ViewGroup.LayoutParams((int) (Variable.WIDTH - 20 * Variable.DESITY),
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(lp);
                vStoreName = (TextView) view.findViewById(R.id.tv_store_name);
                vVisitStatus = (TextView) view.findViewById(R.id.tv_visit_status);
                vStoreAddress = (TextView) view.findViewById(R.id.tv_store_address);
                vVisitView = view.findViewById(R.id.layout_visit);
                vClientDetailView = view.findViewById(R.id.layout_client_detail);
                vVisitEnableText = (TextView) view.findViewById(R.id.tv_visit_enable);
            }
        }
    }
}
