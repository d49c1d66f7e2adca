/*
 * Lets the user drill down a region hierarchy (province, city, district, then street) and reports
 * the final choice through EventBus. Each level's children are fetched by parent code with a
 * Volley POST, parsed through ParseDataHandler and cached in areaMap, so a level that is revisited
 * reuses the stored list. Tapping a row either descends, updating a collapsible header row and the
 * shared SelectArea record, or, at street level, posts that record and leaves. The delete icons on
 * the header rows collapse rows and put the parent level's cached list back into the single
 * ListView.
 */
package com.dalviren.you.ui.address;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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
import com.dalviren.you.event.SelectAreaEvent;
import com.dalviren.you.model.Area;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.SelectArea;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.StatusSwitchLayout;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择地址界面
 */
public class SelectAreaActivity extends BaseActivity {
	private LayoutInflater mInflater;
	//列表
	private StatusSwitchLayout vStatusSwitchLayout;
	private ListView vListView;
	
	private View vProvinceView;
	private View vCityView;
	private View vDistrictView;
	private View vDeleteProvinceView;
	private View vDeleteCityView;
	private View vDeleteDistrictView;
	private TextView vProvinceName;
	private TextView vCityName;
	private TextView vDistrictName;
	
    /**
     * Child lists keyed by the parent code they were requested with; "1" holds the top level. Only
     * non-empty results are stored, so an empty level is requested again on every visit.
     */
    private Map<String,List<Area>> areaMap=new ArrayMap<String,List<Area>>();
    /**
     * One record, filled in level by level as rows are tapped; this same instance is what the
     * final event carries.
     */
    private SelectArea selectArea=new SelectArea();
    
	private AreaAdapter adapter;
	
	/**
	 * Parent code of the last request, starting at the top level; the failure layout's retry
	 * reuses it.
	 */
	private String parent_area_code="1";
	//动画持续时间
	private static final int DURATION=300;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = getLayoutInflater();
		
		setContentView(R.layout.activity_select_area);
		initToolBar(R.string.select_area, 0, R.color.white);
		
		initView();
		setListener();
		// Loads the top level as soon as the screen opens.
		getChildAreaRequest(parent_area_code);
	}

	@Override
	protected void initView() {
		vStatusSwitchLayout = (StatusSwitchLayout) findViewById(R.id.status_layout);
		vListView = (ListView) findViewById(R.id.listView);
		vProvinceView=findViewById(R.id.province_layout);
		vCityView=findViewById(R.id.city_layout);
		vDistrictView=findViewById(R.id.district_layout);
		vDeleteProvinceView=findViewById(R.id.delete_province_image);
		vDeleteCityView=findViewById(R.id.delete_city_image);
		vDeleteDistrictView=findViewById(R.id.delete_district_image);
		vProvinceName=(TextView) findViewById(R.id.province_name);
		vCityName=(TextView) findViewById(R.id.city_name);
		vDistrictName=(TextView) findViewById(R.id.district_name);
		
		// The status layout switches the list between the loading, content, no-data and failure
		// states.
		vStatusSwitchLayout.setContentView(vListView);
	}

	@Override
	protected void setListener() {
		vStatusSwitchLayout.getFailureLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries whichever parent was requested last.
				vStatusSwitchLayout.showRequestLayout();
				getChildAreaRequest(parent_area_code);
			}
		});
		
		vDeleteProvinceView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the province row, which collapses it when it is showing. The city and
				// district rows are cut to zero height at once, without animation.
				showDismissProvinceView();
				vCityView.setLayoutParams(new LinearLayout.LayoutParams(Variable.WIDTH, 0));
				vDistrictView.setLayoutParams(new LinearLayout.LayoutParams(Variable.WIDTH, 0));
				
				// Back to the top-level list. It is null if the top level was never cached, and
				// getCount treats null as zero rows.
				List<Area> list=areaMap.get("1");
				// The adapter exists only after the first successful response, so the list can
				// only be swapped once one has arrived.
				if(adapter!=null){
					adapter.notifyDataSetChanged(list);
					vListView.setSelection(0);
				}

				if (vCityView.getHeight() > 0) {
					showDismissCityView();
				}
			}
		});
		
		vDeleteCityView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDismissCityView();
				vDistrictView.setLayoutParams(new LinearLayout.LayoutParams(Variable.WIDTH, 0));
				
				// Shows the cities again that are cached under the chosen province code.
				List<Area> list=areaMap.get(selectArea.getProvince_code());
				if(adapter!=null){
					adapter.notifyDataSetChanged(list);
					vListView.setSelection(0);
				}
			}
		});
		
		vDeleteDistrictView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDismissDistrictView();
				
				// Shows the districts again that are cached under the chosen city code.
				List<Area> list=areaMap.get(selectArea.getCity_code());
				if(adapter!=null){
					adapter.notifyDataSetChanged(list);
					vListView.setSelection(0);
				}
			}
		});
	}
	
	
	/**
	 * Records the parent code, shows the loading state and posts parentId to the area-list
	 * endpoint. The headers carry the app cookie, and the TAG marks the request in the shared
	 * queue.
	 */
	private void getChildAreaRequest(final String parent_area_code) {
		this.parent_area_code=parent_area_code;
		
		vStatusSwitchLayout.showRequestLayout();
		String url = HttpHelper.HTTP_URL + "/inter/store/getAreaList.do";
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("parentId", parent_area_code);
		
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("r:" + response);
				ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
				parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
					@Override
					public BaseResponseData executeParseData(String data) {
						// Parsing and caching happen in executeParseData, while onResult updates
						// the views. The cache key is the method parameter, not the field, so a
						// list is stored under the code it was requested for even if a later
						// request has changed the field.
						BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
							List<Area> list = JsonUtil.parseAreaList(data);
							result.setResponseObject(list);
							
							// A null or empty list is not cached.
							if(list!=null&&list.size()>0)
							areaMap.put(parent_area_code, list);
						}
						return result;
					}
					@Override
					public void onResult(BaseResponseData t) {
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
							List<Area> list = (List<Area>) t.getResponseObject();
							// The first successful load creates the adapter; later loads swap its
							// list and scroll back to the top.
							if (adapter == null){
								adapter = new AreaAdapter(list);
								vListView.setAdapter(adapter);
							}else{
								adapter.notifyDataSetChanged(list);
								vListView.setSelection(0);
							}
							
							// A successful but empty response shows the no-data state instead of a
							// blank list.
							if(list!=null&&list.size()>0){
								vStatusSwitchLayout.showContentLayout();
							}else{
								vStatusSwitchLayout.showNoDataLayout();
							}
									
						} else {
							// A non-success code goes to handlerException, and the failure layout
							// then offers a retry.
							handlerException(t);
							vStatusSwitchLayout.showFailureLayout();
						}
					}
				});
				parseDataHandler.start();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Transport errors also end in the failure layout, so a tap retries the same
				// parent.
				showNetErrorInfo();
				vStatusSwitchLayout.showFailureLayout();
			}
		});
		request.setHttpHeader(Utils.getHttpHeader(mContext,mainApplication.getCookie()));
		request.setParams(Utils.getParams(map));
		request.setTag(TAG);
		queue.add(request);
	}
	

	private class AreaAdapter extends BaseAdapter {
		private List<Area> list;

		public AreaAdapter(List<Area> list) {
			this.list = list;
		}

		/**
		 * Swaps the backing list. Null is accepted and shows no rows.
		 */
		public void notifyDataSetChanged(List<Area> list) {
			this.list = list;
			notifyDataSetChanged();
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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Area area = list.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_area, parent,false);
				holder.vAreaName = (TextView) convertView.findViewById(R.id.area_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.vAreaName.setText(area.getArea_name());
			// The listener is set on every bind, not only on inflation, because recycled row views
			// must capture the area they now show.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Children already cached for this area, if any.
					List<Area> list=areaMap.get(area.getArea_code());
			
					// Ranks 1 to 3 (province, city, district) lead one level down; any rank of 4
					// or more ends the selection. For example, tapping a rank-2 city with nothing
					// cached requests its children, toggles the city row and stores the city's
					// name and code.
					if(area.getPath_rank()<4){
						if(list!=null&&list.size()>0){
							if (adapter != null) {
								adapter.notifyDataSetChanged(list);
								vListView.setSelection(0);
							}
						}else{
							// With nothing cached the children are fetched. The header row and
							// record below are updated immediately, before the response arrives.
							getChildAreaRequest(area.getArea_code());
						}
						
						if(area.getPath_rank()==1){
							showDismissProvinceView();
							
							vProvinceName.setText(area.getArea_name());
							
							selectArea.setProvince(area.getArea_name());
							selectArea.setProvince_code(area.getArea_code());
						}else if(area.getPath_rank()==2){
							showDismissCityView();
							vCityName.setText(area.getArea_name());
							
							selectArea.setCity(area.getArea_name());
							selectArea.setCity_code(area.getArea_code());
							
						}else if(area.getPath_rank()==3){
							showDismissDistrictView();
							vDistrictName.setText(area.getArea_name());
							
							selectArea.setDistrict(area.getArea_name());
							selectArea.setDistrict_code(area.getArea_code());
						}
					}else{
						
						// A leaf completes the record with the street, posts the event and closes
						// the screen.
						selectArea.setStreet(area.getArea_name());
						selectArea.setStreet_code(area.getArea_code());
						
						SelectAreaEvent selectAreaEvent=new SelectAreaEvent();
						selectAreaEvent.selectArea=selectArea;
						EventBus.getDefault().post(selectAreaEvent);
						goBack();
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView vAreaName;
		}
	}

	
	
	/**
	 * Toggles the province row by animating its height between 0 and 45 times Variable.DESITY (90
	 * px when that is 2) over DURATION milliseconds. The direction depends only on whether the
	 * row's current height is 0.
	 */
	private void showDismissProvinceView() {
		// One params object is reused and changed on every animation frame.
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Variable.WIDTH, 0);

		if (vProvinceView.getHeight() == 0) {
			ValueAnimator inAnim = ValueAnimator.ofInt(0, (int) (45 * Variable.DESITY));
			inAnim.setDuration(DURATION);
			inAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int height = (int) animation.getAnimatedValue();
					lp.height = height;
					vProvinceView.setLayoutParams(lp);
				}
			});
			inAnim.start();
		} else {
			ValueAnimator outAnim = ValueAnimator.ofInt((int) (45 * Variable.DESITY), 0);
			outAnim.setDuration(DURATION);
			outAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int height = (int) animation.getAnimatedValue();
					lp.height = height;
					vProvinceView.setLayoutParams(lp);
				}
			});
			outAnim.start();
		}
	}
	
	
	/**
	 * Same height toggle as the province row, applied to the city row.
	 */
	private void showDismissCityView() {
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Variable.WIDTH, 0);

		if (vCityView.getHeight() == 0) {
			ValueAnimator inAnim = ValueAnimator.ofInt(0, (int) (45 * Variable.DESITY));
			inAnim.setDuration(DURATION);
			inAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int height = (int) animation.getAnimatedValue();
					lp.height = height;
					vCityView.setLayoutParams(lp);
				}
			});
			inAnim.start();
		} else {
			ValueAnimator outAnim = ValueAnimator.ofInt((int) (45 * Variable.DESITY), 0);
			outAnim.setDuration(DURATION);
			outAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int height = (int) animation.getAnimatedValue();
					lp.height = height;
					vCityView.setLayoutParams(lp);
				}
			});
			outAnim.start();
		}
	}
	
	
	/**
	 * Same height toggle, applied to the district row.
	 */
	private void showDismissDistrictView() {
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Variable.WIDTH, 0);

		if (vDistrictView.getHeight() == 0) {
			ValueAnimator inAnim = ValueAnimator.ofInt(0, (int) (45 * Variable.DESITY));
			inAnim.setDuration(DURATION);
			inAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int height = (int) animation.getAnimatedValue();
					lp.height = height;
					vDistrictView.setLayoutParams(lp);
				}
			});
			inAnim.start();
		} else {
			ValueAnimator outAnim = ValueAnimator.ofInt((int) (45 * Variable.DESITY), 0);
			outAnim.setDuration(DURATION);
			outAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int height = (int) animation.getAnimatedValue();
					lp.height = height;
					vDistrictView.setLayoutParams(lp);
				}
			});
			outAnim.start();
		}
	}
	
	
	
}
