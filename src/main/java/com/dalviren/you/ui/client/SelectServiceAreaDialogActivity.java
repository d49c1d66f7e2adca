/*
 * Lets the user pick service districts in a three-column province, city and district picker shown
 * as a dialog, and reports the picks through EventBus. Each column is filled by
 * getChildAreaRequest, which posts a parentId to the area-list endpoint and hands the parsed list
 * to setDataToView; the type tag only chooses which column receives the list. Tapping a province
 * loads its cities, and tapping a city loads its districts. Tapping a district toggles it in
 * mAreas and keeps mProvinceSet and mCitySet in step, dropping a city or province once no selected
 * entry remains under it. A sticky ServiceAreaSelectEvent restores an earlier selection, and the
 * confirm button posts all three collections in a ServiceAreaSelectFinishEvent.
 */
package com.dalviren.you.ui.client;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.constants.Variable;
import com.dalviren.you.event.ServiceAreaSelectEvent;
import com.dalviren.you.event.ServiceAreaSelectFinishEvent;
import com.dalviren.you.model.Area;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectServiceAreaDialogActivity extends BaseActivity {

    /**
     * Local tags that route a response to a column in setDataToView; they are never sent to the
     * server, where only parentId is posted.
     */
    private static final String PROVINCE = "1";
    private static final String CITY = "2";
    private static final String DISTRICT = "3";

    private View vCloseView;
    private View vDialog;
    private StatusSwitchLayout vStatusSwitchLayout;
    private ListView vProvinceList;
    private ListView vCityList;
    private ListView vDistrictList;

    /**
     * Adapters are created on the first successful load of their column and reused afterwards, so
     * null means that column has never been filled.
     */
    private ProvinceAdapter mProvinceAdapter;
    private CityAdapter mCityAdapter;
    private DistrictAdapter mDistrictAdapter;
    //已选中的区县集合
    private List<Area> mAreas = new ArrayList<Area>();
    //已选中的省份集合
    private Set<Area> mProvinceSet = new ArraySet<>();
    //已选中的城市集合
    private Set<Area> mCitySet = new ArraySet<Area>();
    //最后一次点击的省Area
    private Area mProvinceArea;
    //最后一次点击的城市Area
    private Area mCityArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_service_area_dialog);
        // Order matters: views must be looked up before listeners and layout params touch them,
        // and initData needs vStatusSwitchLayout already bound.
        initView();
        setListener();
        setLayoutparams();
        initData();
    }

    @Override
    protected void initView() {
        vCloseView = findViewById(R.id.close_view);
        vDialog = findViewById(R.id.layout_dialog);
        vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
        View vContent = findViewById(R.id.layout_content);
        vStatusSwitchLayout.setContentView(vContent);
        vProvinceList = (ListView) findViewById(R.id.lv_province);
        vCityList = (ListView) findViewById(R.id.lv_city);
        vDistrictList = (ListView) findViewById(R.id.lv_district);
        setTitle("");
    }

    @Override
    protected void setListener() {
        vCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset drops every selection but keeps the province list, empties the city and
                // district columns, and leaves mProvinceArea and mCityArea as they were.
                mAreas.clear();
                mProvinceSet.clear();
                mCitySet.clear();
                clearProvinceList();
                clearCityList();
                clearDistrictList();
            }
        });

        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event carries the activity's own collection objects, not copies, so anything
                // that later changes them changes what the subscriber sees.
                finish();
                ServiceAreaSelectFinishEvent event = new ServiceAreaSelectFinishEvent();
                event.areas = mAreas;
                event.mProvinceSet = mProvinceSet;
                event.mCitySet = mCitySet;
                EventBus.getDefault().post(event);
                overridePendingTransition(R.anim.slide_null, R.anim.slide_null);
            }
        });
    }

    private void setLayoutparams() {
        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Widens the window to the full display width.
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
        android.view.ViewGroup.LayoutParams params = vDialog.getLayoutParams();
        // Sets the dialog height to 65% of Variable.HEIGHT; for example, a HEIGHT of 1920 gives
        // (int) 1248.0 = 1248 pixels.
        params.height = (int) (Variable.HEIGHT * 0.65f);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void initData() {
        // Shows the loading state until the first province response switches to content or
        // failure.
        vStatusSwitchLayout.showRequestLayout();
        // The start is hard-coded: parentId "1" with type PROVINCE.
        getChildAreaRequest("1", PROVINCE, "");
    }

    /**
     * 重新编辑时回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, sticky = true)
    public void onAgainOpen(ServiceAreaSelectEvent event) {
        // A sticky event stays stored and is handed to later subscribers until removed, so it is
        // removed here to apply the restored selection once.
        EventBus.getDefault().removeStickyEvent(event);
        // These assignments replace the collections with the event's objects, so later toggles
        // edit the sender's collections directly.
        mAreas = event.areas;
        mProvinceSet = event.mProvinceSet;
        mCitySet = event.mCitySet;
        if (event.cityArea != null) {
            // Both lookups return null when no area in the restored set has the matching code.
            mProvinceArea = findAreaByCode(mProvinceSet, event.cityArea.getProvinceCode());
            mCityArea = findAreaByCode(mCitySet, event.cityArea.getCityCode());
            // The city code goes in the districtCode slot, so once the city list arrives,
            // setDataToView also requests that city's districts. Rows are highlighted from the
            // sets, because SelectItem stays -1 here.
            getChildAreaRequest(event.cityArea.getProvinceCode(), CITY, event.cityArea.getCityCode());
        }
    }

    /**
     * 给子View填充数据
     */
    private void setDataToView(List<Area> list, String type, String districtCode) {
        // Example: tapping a province requests type CITY with an empty districtCode, so only the
        // CITY branch runs; it refills the cities, empties the districts and fetches nothing more.
        switch (type) {
            case PROVINCE:
                if (mProvinceAdapter != null) {
                    mProvinceAdapter.notifyDataSetChanged(list);
                } else {
                    mProvinceAdapter = new ProvinceAdapter(list);
                    vProvinceList.setAdapter(mProvinceAdapter);
                }
                // A new province list makes the city and district columns stale, because they
                // belong to an earlier parent.
                clearCityList();
                clearDistrictList();
                break;
            case CITY:
                if (mCityAdapter != null) {
                    mCityAdapter.notifyDataSetChanged(list);
                } else {
                    mCityAdapter = new CityAdapter(list);
                    vCityList.setAdapter(mCityAdapter);
                }
                clearDistrictList();
                // Only onAgainOpen passes a non-empty code; every tap path passes "", so a normal
                // city load stops here.
                if (!TextUtils.isEmpty(districtCode)) {
                    getChildAreaRequest(districtCode, DISTRICT, "");
                }
                break;
            case DISTRICT:
                if (mDistrictAdapter != null) {
                    mDistrictAdapter.notifyDataSetChanged(list);
                } else {
                    mDistrictAdapter = new DistrictAdapter(list);
                    vDistrictList.setAdapter(mDistrictAdapter);
                }
                break;
        }
    }

    /**
     * Unlike the other two clear methods, this keeps the province rows and only drops the
     * tapped-row mark. The root list is not refetched on reset.
     */
    private void clearProvinceList() {
        if (mProvinceAdapter != null) {
            mProvinceAdapter.clear();
            vProvinceList.smoothScrollToPosition(0);
        }
    }

    private void clearCityList() {
        if (mCityAdapter != null) {
            mCityAdapter.clear();
        }
    }

    private void clearDistrictList() {
        if (mDistrictAdapter != null) {
            mDistrictAdapter.clear();
        }
    }

    /**
     * 请求子区域列表(省市区)
     *
     * @param parent_area_code 父区域代码
     * @param type             改变的区域(1:省列表,2:市列表,3:区县列表)
     */
    private void getChildAreaRequest(String parent_area_code, final String type, final String districtCode) {
        // Each request shows the progress dialog, and each outcome path (success, server failure
        // or network error) dismisses it.
        showProgressDialog(R.string.wait_moment);
        String url = HttpHelper.HTTP_URL + "/inter/store/getAreaList.do";
        Map<String, String> map = new ArrayMap();
        // Only the parent code is sent; the server answers with that parent's direct children.
        map.put("parentId", parent_area_code);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        final ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                        parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
                            @Override
                            public BaseResponseData executeParseData(String data) {
                                BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
                                // The area list is parsed only for a success code; otherwise the
                                // response object is left unset and onResult takes the failure
                                // branch on the same check.
                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    List<Area> list = JsonUtil.parseAreaList(data);
                                    result.setResponseObject(list);
                                }
                                return result;
                            }

                            @Override
                            public void onResult(BaseResponseData result) {
                                dimissProgressDialog();

                                if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
                                    List<Area> list = (List<Area>) result.getResponseObject();
                                    vStatusSwitchLayout.showContentLayout();
                                    // type and districtCode come from the enclosing call's final
                                    // parameters, which is how a response finds its column.
                                    setDataToView(list, type, districtCode);
                                } else {
                                    handlerException(result);
                                    vStatusSwitchLayout.showFailureLayout();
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
                vStatusSwitchLayout.showFailureLayout();
            }
        });
        // Adds the session cookie to the headers and tags the request with TAG so it can be found
        // in the queue.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Linear scan that returns the first area whose code equals the given code, or null if none
     * does or the collection is empty.
     */
    private Area findAreaByCode(Iterable<Area> areas, String code) {
        for (Area area : areas) {
            if (TextUtils.equals(code, area.getArea_code())) {
                return area;
            }
        }
        return null;
    }

    /**
     * Reports whether any selected city still lies under the given province; for example, with
     * mCitySet holding one city whose parent is P1, "P1" gives true and "P2" gives false.
     */
    private boolean verifyProvinceArea(String areaCode) {
        for (Area area : mCitySet) {
            if (TextUtils.equals(areaCode, area.getParent_area_code())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports whether any selected district in mAreas still lies under the given city code; the
     * district toggle uses it to decide if the city stays selected.
     */
    private boolean verifyCityArea(String areaCode) {
        for (Area area : mAreas) {
            if (TextUtils.equals(areaCode, area.getParent_area_code())) {
                return true;
            }
        }
        return false;
    }

    private class ProvinceAdapter extends BaseAdapter {

        private List<Area> list;
        /**
         * Position of the last tapped row, or -1 for none. It is reset whenever the list is
         * replaced or cleared, so a stale index cannot mark a row in a new list.
         */
        private int SelectItem = -1;

        private ProvinceAdapter(List<Area> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Area area = list.get(position);
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_province, parent, false);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.vProvincesName.setText(area.getArea_name());

            // A province is highlighted while it is the tapped row or while it has selected
            // districts, per Area's equality in mProvinceSet.
            if (SelectItem == position || mProvinceSet.contains(area)) {
                vh.vProvincesName.setTextColor(getResources().getColor(R.color.main_color));
                vh.vArrow.setVisibility(View.VISIBLE);
            } else {
                vh.vProvincesName.setTextColor(getResources().getColor(R.color.font_color_333));
                vh.vArrow.setVisibility(View.INVISIBLE);
            }

            // Clicks are wired on each row view instead of the ListView, so the position and area
            // captured for this row drive the city request.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectItem = position;
                    // Stored for the district toggle, which adds or removes this province in
                    // mProvinceSet.
                    mProvinceArea = area;
                    notifyDataSetChanged();
                    getChildAreaRequest(area.getArea_code(), CITY, "");
                }
            });
            return convertView;
        }

        public void notifyDataSetChanged(List<Area> list) {
            this.list = list;
            SelectItem = -1;
            notifyDataSetChanged();
        }

        public void clear() {
            SelectItem = -1;
            notifyDataSetChanged();
        }

        private class ViewHolder {
            private TextView vProvincesName;
            private View vArrow;

            public ViewHolder(View view) {
                vProvincesName = (TextView) view.findViewById(R.id.tv_provinces_name);
                vArrow = view.findViewById(R.id.iv_arrow);
            }
        }

    }

    private class CityAdapter extends BaseAdapter {

        private List<Area> list;
        private int SelectItem = -1;

        private CityAdapter(List<Area> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Area area = list.get(position);
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_city, parent, false);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.vCityName.setText(area.getArea_name());

            // Same rule as the province column: the tapped row or any city holding selected
            // districts is highlighted.
            if (SelectItem == position || mCitySet.contains(area)) {
                vh.vCityName.setTextColor(getResources().getColor(R.color.main_color));
                vh.vArrow.setVisibility(View.VISIBLE);
            } else {
                vh.vCityName.setTextColor(getResources().getColor(R.color.font_color_333));
                vh.vArrow.setVisibility(View.INVISIBLE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectItem = position;
                    // The district toggle treats mCityArea as the city whose districts are listed,
                    // because tapping a city is what loads them.
                    mCityArea = area;
                    notifyDataSetChanged();
                    getChildAreaRequest(area.getArea_code(), DISTRICT, "");
                }
            });
            return convertView;
        }

        public void notifyDataSetChanged(List<Area> list) {
            this.list = list;
            SelectItem = -1;
            notifyDataSetChanged();
        }

        public void clear() {
            // This empties the list object the adapter was given, which is the list parsed from
            // the last city response.
            list.clear();
            SelectItem = -1;
            notifyDataSetChanged();
        }

        private class ViewHolder {
            private TextView vCityName;
            private View vArrow;

            public ViewHolder(View view) {
                vCityName = (TextView) view.findViewById(R.id.tv_city_name);
                vArrow = view.findViewById(R.id.iv_arrow);
            }
        }
    }

    private class DistrictAdapter extends BaseAdapter {
        private List<Area> list;

        private DistrictAdapter(List<Area> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Area area = list.get(position);
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_district, parent, false);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.vDistrictName.setText(area.getArea_name());

            // District selection lives only in mAreas, so it survives reloading the column and is
            // redrawn from it on each bind.
            if (mAreas.contains(area)) {
                vh.vDistrictName.setTextColor(getResources().getColor(R.color.main_color));
                vh.vSelect.setVisibility(View.VISIBLE);
            } else {
                vh.vDistrictName.setTextColor(getResources().getColor(R.color.font_color_333));
                vh.vSelect.setVisibility(View.INVISIBLE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: districts D1 and D2 of city C in province P are selected. Tapping
                    // D1 removes it, and verifyCityArea finds D2, so C and P stay. Tapping D2 then
                    // removes C, and also removes P if mCitySet holds no other city of P.
                    if (mAreas.contains(area)) {
                        mAreas.remove(area);
                        if (!verifyCityArea(area.getParent_area_code())) {
                            mCitySet.remove(mCityArea);
                            if (!verifyProvinceArea(mProvinceArea.getArea_code())) {
                                mProvinceSet.remove(mProvinceArea);
                            }
                        }
                    } else {
                        mAreas.add(area);
                        // Adding relies on mProvinceArea and mCityArea being the parents of the
                        // listed districts; the sets ignore duplicates, and the contains check
                        // keeps mAreas free of them.
                        mProvinceSet.add(mProvinceArea);
                        mCitySet.add(mCityArea);
                    }
                    // Redraws the other two columns so their highlight follows the updated sets.
                    mProvinceAdapter.notifyDataSetChanged();
                    mCityAdapter.notifyDataSetChanged();
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        public void notifyDataSetChanged(List<Area> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public void clear() {
            // Empties the district list object in place, as the city adapter does.
            list.clear();
            notifyDataSetChanged();
        }

        private class ViewHolder {
            private TextView vDistrictName;
            private View vSelect;

            public ViewHolder(View view) {
                vDistrictName = (TextView) view.findViewById(R.id.tv_district_name);
                vSelect = view.findViewById(R.id.iv_select);
            }
        }
    }
}
