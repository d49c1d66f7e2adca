/*
 * Shows a salesman's service areas as an expandable list with one group per province and one child
 * row per city listing that city's areas. The list is loaded from the salesman details request,
 * then setDataToView flattens it into the areas, citySet and provinceSet fields and setServiceArea
 * builds the province-to-city tree that the adapter draws. The add button and each city row open
 * SelectServiceAreaDialogActivity and hand it the current selection through a sticky event. A
 * ServiceAreaSelectFinishEvent brings a new selection back, which is sent to the server, and a
 * long press on a city row asks to delete that city. The successful responses of the update and
 * delete requests go back through setDataToView, so the screen is rebuilt from the list the server
 * returns.
 */
package com.dalviren.you.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.ServiceAreaSelectEvent;
import com.dalviren.you.event.ServiceAreaSelectFinishEvent;
import com.dalviren.you.model.Area;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.SalesmanDetails;
import com.dalviren.you.model.ServiceArea;
import com.dalviren.you.model.ServiceCityArea;
import com.dalviren.you.model.ServiceProArea;
import com.dalviren.you.ui.client.SelectServiceAreaDialogActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.ConfirmCancelDialog;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceAreaActivity extends BaseActivity {

    /**
     * The failure, loading and no-data states are switched by vStatusSwitchLayout around this
     * list, which initView registers as its content view.
     */
    private ExpandableListView vListView;
    /**
     * Stays null until the first successful load builds it; the error paths test it to decide
     * whether a list is already on screen.
     */
    private ServiceAreaAdapter mServiceAreaAdapter;
    private StatusSwitchLayout vStatusSwitchLayout;

    /**
     * Area-level entries, one per server ServiceArea, whose parent code is the city code; they are
     * shared with the dialog activity through events and replaced wholesale by a finish event.
     */
    private List<Area> areas;
    /**
     * City-level entries whose parent code is the province code; whether repeated cities collapse
     * here depends on Area's equals and hashCode.
     */
    private Set<Area> citySet;
    /**
     * Province-level entries with no parent code, built the same way as citySet.
     */
    private Set<Area> provinceSet;

    private ConfirmCancelDialog mDeleteAreaConfirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_area);
        initToolBar(R.string.service_area2, 0, R.color.white);
        // initView must run before setListener, because the listeners are attached to the views it
        // looks up, and the request comes last so that its callbacks find those views ready.
        initView();
        setListener();
        getSalesmanDetailsRequest();
    }

    @Override
    protected void initView() {
        vListView = (ExpandableListView) findViewById(R.id.listView);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        vStatusSwitchLayout.setContentView(vListView);
        // A null indicator removes the default expand arrow, since groups are kept permanently
        // open.
        vListView.setGroupIndicator(null);
    }

    @Override
    protected void setListener() {
        vListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the group click, so a province can never be collapsed;
                // setServiceArea expands every group after setting the adapter.
                return true;
            }
        });
        findViewById(R.id.layout_add_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelectServiceAreaDialogActivity.class);
                startActivityNoAnim(intent);
                // These fields are null until a first non-empty load, so in that case the dialog
                // opens without a prefilled selection.
                if (areas != null && citySet != null && provinceSet != null) {
                    // hand the current selection to the dialog activity once it is started
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ServiceAreaSelectEvent event = new ServiceAreaSelectEvent();
                            event.areas = ServiceAreaActivity.this.areas;
                            event.mCitySet = ServiceAreaActivity.this.citySet;
                            event.mProvinceSet = ServiceAreaActivity.this.provinceSet;
                            EventBus.getDefault().postSticky(event);
                        }
                    }, 50);
                }
            }
        });
        vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading layout is shown before the retry so the failure view does not stay
                // up while the request is pending.
                vStatusSwitchLayout.showRequestLayout();
                getSalesmanDetailsRequest();
            }
        });
    }

    /**
     * Called with the server list after each successful load, update or delete, and it rebuilds
     * both the three selection collections and the adapter. On an empty list, the collections are
     * emptied rather than nulled, so later taps still post an event with an empty selection.
     */
    private void setDataToView(List<ServiceArea> serviceAreas) {
        // The list is read without a null check, so callers must pass a non-null list.
        if (serviceAreas.size() > 0) {
            areas = new ArrayList<>();
            citySet = new ArraySet<>();
            provinceSet = new ArraySet<>();
            for (ServiceArea serviceArea : serviceAreas) {
                Area area = new Area();
                // Each server entry yields three Area objects, one per level, linked child to
                // parent by code.
                area.setParent_area_code(serviceArea.getCityCode());
                area.setArea_name(serviceArea.getAreaName());
                area.setArea_code(serviceArea.getAreaCode());
                areas.add(area);

                Area cityArea = new Area();
                cityArea.setParent_area_code(serviceArea.getProvinceCode());
                cityArea.setArea_name(serviceArea.getCityName());
                cityArea.setArea_code(serviceArea.getCityCode());
                citySet.add(cityArea);

                Area provinceArea = new Area();
                provinceArea.setArea_name(serviceArea.getProvinceName());
                provinceArea.setArea_code(serviceArea.getProvinceCode());
                provinceSet.add(provinceArea);
            }
            setServiceArea(serviceAreas);
        } else {
            if (areas != null) areas.clear();
            if (citySet != null) citySet.clear();
            if (provinceSet != null) provinceSet.clear();
            // The old adapter is left in place; only the status layout changes to the no-data
            // view.
            vStatusSwitchLayout.showNoDataLayout();
        }
    }


    /**
     * Builds the tree in three passes: group entries by province code, group the same entries by
     * city code, then attach to each province every city list whose city code appears among that
     * province's entries. For entries (P1,C1,a1), (P1,C1,a2), (P1,C2,a3) and (P2,C3,a4),
     * provinceMap is P1 to [a1,a2,a3] and P2 to [a4]. cityMap is C1 to [a1,a2], C2 to [a3] and C3
     * to [a4], so P1 gets the children C1 and C2 and P2 gets C3.
     */
    private void setServiceArea(List<ServiceArea> serviceAreas) {
        ArrayMap<String, List<ServiceArea>> provinceMap = new ArrayMap<>();
        ArrayMap<String, List<ServiceArea>> cityMap = new ArrayMap<>();
        for (ServiceArea serviceArea : serviceAreas) {
            String provinceCode = serviceArea.getProvinceCode();
            if (provinceMap.containsKey(provinceCode)) {
                List<ServiceArea> list = provinceMap.get(provinceCode);
                list.add(serviceArea);
            } else {
                List<ServiceArea> list = new ArrayList<>();
                list.add(serviceArea);
                provinceMap.put(provinceCode, list);
            }
        }

        // Walking the province lists fills cityMap in province order; every city list ends up
        // holding at least one entry.
        for (List<ServiceArea> areaList : provinceMap.values()) {
            for (ServiceArea serviceArea : areaList) {
                String cityCode = serviceArea.getCityCode();
                if (cityMap.containsKey(cityCode)) {
                    List<ServiceArea> list = cityMap.get(cityCode);
                    list.add(serviceArea);
                } else {
                    List<ServiceArea> list = new ArrayList<>();
                    list.add(serviceArea);
                    cityMap.put(cityCode, list);
                }
            }
        }

        List<ServiceProArea> list = new ArrayList<>();

        // Group order follows ArrayMap's iteration order, which comes from its internal key
        // ordering, not the order the server returned.
        for (List<ServiceArea> proAreaList : provinceMap.values()) {
            ServiceProArea proArea = new ServiceProArea();
            // The first entry stands for the whole province; only its province name is read, for
            // the group header.
            proArea.setServiceArea(proAreaList.get(0));
            List<ServiceCityArea> serviceCityAreas = new ArrayList<>();
            Collection<List<ServiceArea>> cityArea = cityMap.values();
            for (List areaList : cityArea) {
                for (int i = 0; i < proAreaList.size(); i++) {
                    // A city matches this province when its first entry's city code equals any
                    // entry's city code here; the break stops the same city from being added
                    // twice.
                    if (TextUtils.equals(proAreaList.get(i).getCityCode(), ((List<ServiceArea>) areaList).get(0).getCityCode())) {
                        ServiceCityArea cityAreaTemp = new ServiceCityArea();
                        cityAreaTemp.setServiceAreas(areaList);
                        serviceCityAreas.add(cityAreaTemp);
                        break;
                    }
                }
            }
            proArea.setServiceCityAreas(serviceCityAreas);
            list.add(proArea);
        }
        // A new adapter is created on every rebuild instead of reusing the existing one, so the
        // list always reflects the latest server data.
        mServiceAreaAdapter = new ServiceAreaAdapter(list);
        vListView.setAdapter(mServiceAreaAdapter);
        for (int i = 0; i < mServiceAreaAdapter.getGroupCount(); i++) {
            vListView.expandGroup(i);
        }
        if (list.size() > 0) {
            vStatusSwitchLayout.showContentLayout();
        } else {
            vStatusSwitchLayout.showNoDataLayout();
        }
    }

    /**
     * Delivered on the main thread; it replaces all three selection collections with the dialog's
     * result and immediately sends the area codes to the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceAreaSelectFinish(ServiceAreaSelectFinishEvent event) {
        areas = event.areas;
        citySet = event.mCitySet;
        provinceSet = event.mProvinceSet;
        updateServiceAreaRequest();
    }

    /**
     * Holds only one confirm dialog at a time: any earlier one is dismissed before a new one is
     * created for the long-pressed city.
     */
    private void showDeleteAreaConfirmDialog(final List<ServiceArea> cityAreas) {
        if (mDeleteAreaConfirmDialog != null) {
            mDeleteAreaConfirmDialog.dismiss();
        }
        mDeleteAreaConfirmDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {

            @Override
            public void onCancel() {
                if (mDeleteAreaConfirmDialog != null) mDeleteAreaConfirmDialog.dismiss();
            }

            @Override
            public void onSingle() {
            }

            @Override
            public void onConfirm() {
                // The dialog closes before the delete request starts, and that request shows its
                // own progress dialog.
                mDeleteAreaConfirmDialog.dismiss();
                deleteServiceAreaRequest(cityAreas);
            }
        }, R.style.dialog);
        mDeleteAreaConfirmDialog.setMessage(R.string.confirm_delete_area);
        mDeleteAreaConfirmDialog.setCancelTextColorDark();
        mDeleteAreaConfirmDialog.setConfirmTextColorDark();
        mDeleteAreaConfirmDialog.show();
    }

    /**
     * Loads the salesman's details and shows their service area list. On a failure code, the
     * failure layout appears only when no adapter exists yet, so a list already on screen stays
     * visible.
     */
    private void getSalesmanDetailsRequest(){
        String url = HttpHelper.HTTP_URL + "/inter/salesman/getSalesmanDetails";
        // All three requests in this class use POST.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                // executeParseData turns the raw JSON into a BaseResponseData and attaches the
                // parsed payload only when the code is a success; onResult then acts on that
                // object.
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String json) {
                        BaseResponseData baseResponseData = JsonUtil.toObject(json, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                            SalesmanDetails salesmanDetails = JsonUtil.parseSalesmanDetails(json);
                            baseResponseData.setResponseObject(salesmanDetails);
                        }
                        return baseResponseData;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            SalesmanDetails salesmanDetails = (SalesmanDetails) result.getResponseObject();
                            setDataToView(salesmanDetails.getServiceAreaCode());
                        } else {
                            handlerException(result);
                            if (mServiceAreaAdapter == null) vStatusSwitchLayout.showFailureLayout();
                        }
                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNetErrorInfo();
                // On a network error, the failure view is shown only when there is nothing to
                // display: either no adapter yet or one with zero groups.
                if (mServiceAreaAdapter == null || mServiceAreaAdapter.getGroupCount() == 0) {
                    vStatusSwitchLayout.showFailureLayout();
                }
            }
        });
        // Each request carries headers built from the application cookie and is tagged with TAG,
        // so the queue can cancel this screen's requests as a group.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Sends the codes of every entry in areas as a JSON array under serviceAreaCodes, wrapped in
     * the form parameter requestData. For codes a and b, requestData is
     * {"serviceAreaCodes":["a","b"]}. The server's returned list then rebuilds the screen.
     */
    private void updateServiceAreaRequest() {
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/user/modifyUserServiceArea";
        ArrayMap<String, Object> map = new ArrayMap<>();
        List<String> areaCodeList = new ArrayList<>();
        // Only area-level codes are sent; citySet and provinceSet are not part of the request.
        for (Area area : areas) {
            areaCodeList.add(area.getArea_code());
        }
        map.put("serviceAreaCodes", areaCodeList);
        String json = JsonUtil.map2json(map);
        Map<String, String> params = new ArrayMap<>();
        params.put("requestData", json);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String json) {
                        BaseResponseData baseResponseData = JsonUtil.toObject(json, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                            List<ServiceArea> serviceAreaList = JsonUtil.parseServiceAreaList(json);
                            baseResponseData.setResponseObject(serviceAreaList);
                        }
                        return baseResponseData;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        // The progress dialog is dismissed on both the success and failure paths,
                        // and also in the error listener.
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<ServiceArea> serviceAreaList = (List<ServiceArea>) result.getResponseObject();
                            setDataToView(serviceAreaList);
                        } else {
                            handlerException(result);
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
        request.setParams(params);
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Deletes one whole city by sending the city code of its first entry. Every entry in a city
     * row's list shares that code, because the rows come from cityMap. The list the server returns
     * rebuilds the screen.
     */
    private void deleteServiceAreaRequest(List<ServiceArea> cityAreas) {
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/salesman/deleteSalesmanServiceArea";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("cityCode",cityAreas.get(0).getCityCode());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                    @Override
                    public BaseResponseData executeParseData(String json) {
                        BaseResponseData baseResponseData = JsonUtil.toObject(json, BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(baseResponseData.getCode())) {
                            List<ServiceArea> serviceAreaList = JsonUtil.parseServiceAreaList(json);
                            baseResponseData.setResponseObject(serviceAreaList);
                        }
                        return baseResponseData;
                    }

                    @Override
                    public void onResult(BaseResponseData result) {
                        dimissProgressDialog();
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                            List<ServiceArea> serviceAreaList = (List<ServiceArea>) result.getResponseObject();
                            setDataToView(serviceAreaList);
                        } else {
                            handlerException(result);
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
     * Renders the ServiceProArea tree built by setServiceArea, reading items straight from its
     * list by position.
     */
    private class ServiceAreaAdapter extends BaseExpandableListAdapter {

        private List<ServiceProArea> list;

        private ServiceAreaAdapter(List<ServiceProArea> list) {
            this.list = list;
        }

        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A province whose city list is null shows no children.
            return list.get(groupPosition).getServiceCityAreas() == null ? 0 : list.get(groupPosition).getServiceCityAreas().size();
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ServiceProArea proArea = list.get(groupPosition);
            GroupViewHolder holder;
            if (convertView == null) {
                // Views are recycled through the holder kept in the view tag; a view is inflated
                // only when there is none to reuse.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_area_group, parent, false);
                holder = new GroupViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            holder.vProvince.setText(proArea.getServiceArea().getProvinceName());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Each child corresponds to one city list from cityMap, which is never empty, so
            // reading its first entry is always possible.
            ServiceCityArea cityArea = list.get(groupPosition).getServiceCityAreas().get(childPosition);
            final ChildViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_area_child, parent, false);
                holder = new ChildViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            // Formats the row as city name followed by its areas in parentheses; for city C with
            // areas x and y, the loop yields "C(x,y," and the trailing comma is then removed,
            // giving "C(x,y)".
            StringBuilder builder = new StringBuilder();
            final List<ServiceArea> cityAreas = cityArea.getServiceAreas();
            builder.append(cityAreas.get(0).getCityName());
            builder.append("(");
            for (int i = 0; i < cityAreas.size(); i++) {
                builder.append(cityAreas.get(i).getAreaName());
                builder.append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
            builder.append(")");
            holder.vArea.setText(builder.toString());
            // Listeners are set again on every bind, so a recycled view always acts on the city it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SelectServiceAreaDialogActivity.class);
                    startActivityNoAnim(intent);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ServiceAreaSelectEvent event = new ServiceAreaSelectEvent();
                            event.areas = ServiceAreaActivity.this.areas;
                            event.mCitySet = ServiceAreaActivity.this.citySet;
                            event.mProvinceSet = ServiceAreaActivity.this.provinceSet;
                            // Besides the full selection, the event carries the tapped city's
                            // first entry, so the dialog knows which city the row represents.
                            event.cityArea = cityAreas.get(0);
                            EventBus.getDefault().postSticky(event);
                        }
                    }, 50);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDeleteAreaConfirmDialog(cityAreas);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Swaps in a new province list and redraws it, as an alternative to creating a new
         * adapter.
         */
        public void notifyDataSetChanged(List<ServiceProArea> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        class GroupViewHolder {
            private TextView vProvince;

            GroupViewHolder(View view) {
                vProvince = (TextView) view.findViewById(R.id.tv_province);
            }
        }

        class ChildViewHolder {
            private TextView vArea;

            ChildViewHolder(View view) {
                vArea = (TextView) view.findViewById(R.id.tv_area);
            }
        }
    }
}
