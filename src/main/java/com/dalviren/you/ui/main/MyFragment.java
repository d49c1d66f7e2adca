/*
 * Shows the signed-in salesman's profile screen: avatar, name, organisation, commission totals and
 * badge counts of orders by state, with rows that open other screens. The view is built once and
 * kept, and each onResume posts a salesman-info request whose JSON is parsed through
 * ParseDataHandler and written into the views by setDataToView. Click listeners only start
 * activities, passing a string "status" or "order_status" extra that the target screen reads. The
 * update and exit dialogs and the cache-size helper share fields with the rest of the class; the
 * dialogs cast the host context to BaseActivity, so the fragment must live in one.
 */
package com.dalviren.you.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.base.BaseFragment;
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.SalesmanInfo;
import com.dalviren.you.model.UserInfo;
import com.dalviren.you.ui.commission.CommissionListActivity;
import com.dalviren.you.ui.commission.MyCommissionActivity;
import com.dalviren.you.ui.login.LoginActivity;
import com.dalviren.you.ui.my.MyCompanyActivity;
import com.dalviren.you.ui.my.PersonalDataActivity;
import com.dalviren.you.ui.order.SalesOrderManageActivity;
import com.dalviren.you.ui.setting.SettingActivity;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.NumFormatUtils;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.ScreenUtil;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.ConfirmCancelDialog;
import com.dalviren.you.widget.MyProgressDialog;

import java.io.File;
import java.text.DecimalFormat;

public class MyFragment extends BaseFragment {

	/**
	 * Gender code compared with the server's gender field; any other value, including null,
	 * selects the woman placeholder image.
	 */
	private static final String MAN = "1";
	private ImageView vSalesmanGender;	//业务员头像
	private TextView vSalesmanName;	//业务员姓名
	private TextView vSalesmanOrg;	//业务员所属区域
	private TextView vNoSettlement;	//未结算佣金
	private TextView vAlreadySettlement;	//已结算佣金
	private TextView vCheckNum;	//待审核数量
	private TextView vTruckNum;	//待发车数量
	private TextView vCompleteNum;	//待签收数量
	private TextView vRejecterNum;	//拒收数量
	private TextView vVersionName;	//软件版本
	private TextView vCacheSize;
	private TextView vGroup;
	private ConfirmCancelDialog mUpdateVersionDialog;//升级提示框
	private ConfirmCancelDialog mExitConfirmDialog;//退出登录提示框
	private MyProgressDialog dialog;//等待进度框
	/**
	 * Grouped format with exactly two decimals, e.g. 1234.5 becomes "1,234.50" and 0 becomes
	 * "0.00".
	 */
	private DecimalFormat format = new DecimalFormat("###,###,###,###,##0.00");
	private UserInfo userInfo;
	
	/*
	 * 收到消息后关闭进度框，提示消息中的文字资源，并重新计算缓存大小
	 */
	private Handler handler = new Handler(){
		// msg.what is passed to showToast, so a sender must put a string resource id there, not an
		// arbitrary code.
		public void handleMessage(android.os.Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			showToast(msg.what);
			calculateCacheSize();
		}; 
	};
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mInflater = inflater;
		// The inflated view is kept across view recreation, so initView and setListener run only
		// on the first call and the field references stay bound to the same views.
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.fragment_my, container, false);
			initView();
			setListener();
		}
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		// A reused view may still be attached to the container from the previous pass; it must be
		// detached first or adding it again would throw.
		if (parent != null) {
			parent.removeView(mContentView);
		}
		return mContentView;
	}

	@Override
	protected void initView() {
		// Stretches the placeholder view to the status bar height so the content starts below the
		// system bar.
		int statusHeight = ScreenUtil.getStatusBarHeight(mContext);
		View vStatusBarView = mContentView.findViewById(R.id.status_bar_view);
		ViewGroup.LayoutParams linearParams = vStatusBarView.getLayoutParams();
		linearParams.height = statusHeight;
		vStatusBarView.setLayoutParams(linearParams);
		vSalesmanGender = (ImageView) mContentView.findViewById(R.id.iv_salesman_gender);
		vSalesmanName = (TextView) mContentView.findViewById(R.id.tv_salesman_name);
		vSalesmanOrg = (TextView) mContentView.findViewById(R.id.tv_salesman_org);
		vNoSettlement = (TextView) mContentView.findViewById(R.id.tv_no_settlement);
		vAlreadySettlement = (TextView) mContentView.findViewById(R.id.tv_already_settlement);
		vCheckNum = (TextView) mContentView.findViewById(R.id.tv_check_num);
		vTruckNum = (TextView) mContentView.findViewById(R.id.tv_truck_num);
		vCompleteNum = (TextView) mContentView.findViewById(R.id.tv_complete_num);
		vRejecterNum = (TextView) mContentView.findViewById(R.id.tv_rejected_num);
	}

	@Override
	protected void setListener() {
		mContentView.findViewById(R.id.layout_personal_data).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PersonalDataActivity.class);
				startActivity(intent);
			}
		});
		
		mContentView.findViewById(R.id.layout_no_settlement).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CommissionListActivity.class);
				// "1" and "2" select the unsettled and settled lists in CommissionListActivity,
				// matching the two commission rows.
				intent.putExtra("status", "1");
				startActivity(intent);
			}
		});
		
		mContentView.findViewById(R.id.layout_already_settlement).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CommissionListActivity.class);
				intent.putExtra("status", "2");
				startActivity(intent);
			}
		});
		
		mContentView.findViewById(R.id.layout_sale_order).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SalesOrderManageActivity.class);
				startActivity(intent);
			}
		});
		
		mContentView.findViewById(R.id.layout_check).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each badge row opens the order screen filtered by its own code: check "1", truck
				// "2", complete "3", rejected "5".
				goToSalesOrder("1");
			}
		});
		mContentView.findViewById(R.id.layout_truck).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToSalesOrder("2");
			}
		});
		mContentView.findViewById(R.id.layout_complete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToSalesOrder("3");
			}
		});
		mContentView.findViewById(R.id.layout_rejected).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToSalesOrder("5");
			}
		});
		
		mContentView.findViewById(R.id.layout_my_commission).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyCommissionActivity.class);
				startActivity(intent);
			}
		});
		mContentView.findViewById(R.id.layout_my_company).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyCompanyActivity.class);
				startActivity(intent);
			}
		});
		
		mContentView.findViewById(R.id.layout_setting).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SettingActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Unlike the plain sales-order row, which starts the same activity without an extra, this
	 * passes the filter under the key "order_status".
	 */
	private void goToSalesOrder(String status){
		Intent intent = new Intent(mContext, SalesOrderManageActivity.class);
		intent.putExtra("order_status", status);
		startActivity(intent);
	}
	
	private void showUpdateVersionDialog(){
		// Any dialog still held from an earlier call is dismissed before the field is replaced, so
		// at most one update prompt is referenced.
		if (mUpdateVersionDialog != null) {
			mUpdateVersionDialog.dismiss();
		}
		mUpdateVersionDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
			
			@Override
			public void onSingle() {
				
			}
			
			@Override
			public void onConfirm() {
				if (mUpdateVersionDialog != null) {
					mUpdateVersionDialog.dismiss();
				}
				// 打开升级下载地址
				if((userInfo.getUpdateUrl()).contains("http")){
					String url = userInfo.getUpdateUrl();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					((BaseActivity)mContext).startActivityNoAnim(intent);
				}else{
					showToast(R.string.not_obtain_app_download_url);
				}
				
			}
			
			@Override
			public void onCancel() {
				if (mUpdateVersionDialog != null) {
					mUpdateVersionDialog.dismiss();
				}
				
			}
		}, R.style.dialog);
		mUpdateVersionDialog.setMessage(R.string.confirm_update);
		mUpdateVersionDialog.setCancelTextColorDark();
		mUpdateVersionDialog.setConfirmTextColorDark();
		mUpdateVersionDialog.show();
	}
	
	private void showExitConfirmDialog(){
		if (mExitConfirmDialog != null) {
			mExitConfirmDialog.dismiss();
		}
		mExitConfirmDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener() {
			
			@Override
			public void onSingle() {
				
			}
			
			@Override
			public void onConfirm() {
				// Confirming logs out by opening the login screen and finishing the host activity,
				// which removes this fragment with it.
				mExitConfirmDialog.dismiss();
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				((BaseActivity)mContext).finish();
			}
			
			@Override
			public void onCancel() {
				if (mExitConfirmDialog != null) {
					mExitConfirmDialog.dismiss();
				}
				
			}
		}, R.style.dialog);
		mExitConfirmDialog.setMessage(R.string.confirm_exit);
		mExitConfirmDialog.setCancelTextColorDark();
		mExitConfirmDialog.setConfirmTextColorDark();
		mExitConfirmDialog.show();
	}
	
	private void calculateCacheSize(){
		// No input text is needed; the callback ignores its argument and measures the cache folder
		// instead.
		ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, "");
		parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

			@Override
			public BaseResponseData executeParseData(String data) {
				BaseResponseData result = new BaseResponseData();
				try {
					File file = new File(Utils.getPath());
					long size = Utils.getFolderSize(file);
					result.setResponseObject(Utils.getFormatSize(size));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			public void onResult(BaseResponseData t) {
				// The response object is the formatted size string produced in executeParseData.
				String string = (String) t.getResponseObject();
				vCacheSize.setText(string);
			}

		});
		parseDataHandler.start();
	}
	
	private void setDataToView(SalesmanInfo info){
		int defaultImg;
		// TextUtils.equals also handles a null gender without throwing.
		if(TextUtils.equals(MAN, info.getGender())){
			defaultImg = R.mipmap.image_man;
		}else{
			defaultImg = R.mipmap.image_woman;
		}
		// The same default image serves as placeholder and error image, so a missing or failing
		// picture still shows a gender-specific avatar.
		Glide.with(mContext)
		.load(OSSConfig.IMAGE_URL_PRE + info.getSalesmanImg())
		.centerCrop()
		.diskCacheStrategy(DiskCacheStrategy.SOURCE)
		.placeholder(defaultImg)
		.error(defaultImg)
		.into(vSalesmanGender);
		
		vSalesmanName.setText(info.getSalesmanName());
		vSalesmanOrg.setText(info.getOrgName());
		// Commission strings are converted to doubles and printed with the two-decimal grouped
		// format.
		vNoSettlement.setText(format.format(NumFormatUtils.stringToDouble(info.getSettlingCommission())));
		vAlreadySettlement.setText(format.format(NumFormatUtils.stringToDouble(info.getSettledCommission())));
		
		setOrderNumer(vCheckNum, info.getNoAuditNum());
		setOrderNumer(vTruckNum, info.getNoDeliveryNum());
		setOrderNumer(vCompleteNum, info.getNoReceiptNum());
		// The rejected badge is filled from getRejectNum, and the layout_rejected click opens
		// orders with status "5".
		setOrderNumer(vRejecterNum, info.getRejectNum());
	}
	
	/**
	 * A count shows only when it parses above zero; INVISIBLE keeps the badge's space so the
	 * layout does not shift. Counts above 99 show a fixed string instead, e.g. "150" shows
	 * cart_num_large while "7" shows "7" and "0" hides the badge.
	 */
	private void setOrderNumer(TextView view, String num){
		if(NumFormatUtils.stringToInt(num) > 0){
			view.setVisibility(View.VISIBLE);
			view.setText(num);
			if(NumFormatUtils.stringToInt(num) > 99){
				view.setText(getResources().getString(R.string.cart_num_large));
			}
		}else{
			view.setVisibility(View.INVISIBLE);
		}
	}
	
	private void getSalesmanInfoRequest(){ //获取业务员信息
		// POST with no body parameters; the server identifies the salesman from the header built
		// with the application cookie.
		String url = HttpHelper.HTTP_URL+"/inter/salesman/getSalesmanInfo";
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d("response11111", response);
				ParseDataHandler <BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
				parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {

					@Override
					public BaseResponseData executeParseData(String data) {
						// The envelope is parsed first; the salesman payload is parsed from the
						// same JSON only when the code equals SUCCESS_CODE, otherwise the envelope
						// alone goes to onResult.
						BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())) {
							SalesmanInfo info = JsonUtil.parseSalesmanInfo(data);
							result.setResponseObject(info);
						}
						return result;
					}

					@Override
					public void onResult(BaseResponseData t) {
						// The code is checked again because a failed response carries no
						// SalesmanInfo; any other code is passed to handlerException.
						if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())) {
							SalesmanInfo info = (SalesmanInfo) t.getResponseObject();
							setDataToView(info);
						}else{
							handlerException(t);
						}
					}

				});
				parseDataHandler.start();
			}
			
		}, new Response.ErrorListener() {

			// Network errors are not reported, so the views keep whatever they last showed.
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
		request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
	    // Tagging with TAG lets queued requests be cancelled as a group through the Volley queue.
	    request.setTag(TAG);
	    queue.add(request);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refetching on every resume refreshes the counts and totals after the user returns from
		// any screen these rows open.
		getSalesmanInfoRequest();
	}
}
