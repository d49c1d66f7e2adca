/*
 * Shows and edits the signed-in salesman's profile: avatar, nickname, gender and mobile number. On
 * creation it loads the profile from the server into the views and reads the mobile number from
 * the first stored auto-login record. A new avatar comes from the camera or from the picker
 * screen, whose result arrives as a local broadcast. Either source goes through the square crop
 * screen, and the cropped bitmap is uploaded to object storage. The object key kept in ossPath is
 * then sent, with the name and gender, when the user saves.
 */
package com.dalviren.you.ui.my;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.volleylib.Request.Method;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.photopicker.ImgFileListActivity;
import com.dalviren.you.MainApplication;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.config.OSSConfig;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.model.AutoLoginInfo;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.SalesmanDetails;
import com.dalviren.you.ui.crop_image.AndroidCropImageActivity;
import com.dalviren.you.util.DBUtil;
import com.dalviren.you.util.ImageUtil;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.SelectDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 个人信息页面
 */
public class PersonalInfoActivity extends BaseActivity{
	
	/**
	 * Created and registered in initBroadCast; onDestroy unregisters mBroadcastReceiver only when
	 * this is non-null.
	 */
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Used both as the select_action handed to the picker screen and as the only action the
	 * receiver listens for, so the two must stay equal.
	 */
	private static final String ADD_AVATAR_PHOTO = "com.dalviren.you.avatar.photo";
	private BroadcastReceiver mBroadcastReceiver;
	
	private ImageView vAvatarImage;//头像
	private EditText vUserNameEdit;//昵称
	private TextView vGender;//性别
	private TextView vMobile;//电话
	private Button vCommitButton;
	
	/**
	 * The two request codes tell camera results apart from crop results in onActivityResult.
	 */
	private final static int FROM_CAMERA_CODE = 17;
	private final static int PHOTO_REQUEST_CUT = 34;//调用图片剪辑
	
	/**
	 * Path of the photo awaiting crop, shared by the camera and picker flows. For the camera it is
	 * set before the capture starts, so onActivityResult can check that the file was written.
	 */
	private String localPath;
	/**
	 * Gender chosen in the dialog, "1" for man and "2" for woman. It stays null until the user
	 * picks one, and savePersonInfoRequest uses that to fall back to the loaded value.
	 */
	private String gender;
	/**
	 * Storage object key of the avatar. It starts as the server's image value and is replaced by
	 * the key of a successful upload; it is sent as salesmanImg on save.
	 */
	private String ossPath;
	
	/**
	 * Kept so onDestroy can cancel an upload still running.
	 */
	private OSSAsyncTask<PutObjectResult> mOSSAsyncTask;
	/**
	 * Profile from the last successful load; null until getSalesmanInfoRequest succeeds.
	 */
	private SalesmanDetails details;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		initToolBar(R.string.personal_info, 0,R.color.white);
		// initView must run before setListener, because setListener uses vCommitButton.
		initView();
		setListener();
		
		getSalesmanInfoRequest();
		initBroadCast();
		initUserLoginInfo();
	}

	@Override
	protected void initView() {
		vAvatarImage=(ImageView)findViewById(R.id.avatar);
		vUserNameEdit=(EditText)findViewById(R.id.et_user_name);
		vGender=(TextView)findViewById(R.id.tv_gender);
		vMobile=(TextView)findViewById(R.id.tv_user_mobile);
		vCommitButton=(Button)findViewById(R.id.submit_button);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.layout_head_portrait).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPhotoSelectWayDialog();
			}
		});
		
		findViewById(R.id.layout_gender).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showGenderSelectWayDialog();
			}
		});
		
		vCommitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				savePersonInfoRequest();
			}
		});
	}
	
	private void initBroadCast() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ADD_AVATAR_PHOTO);
		mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context mContext, Intent intent) {
				if (ADD_AVATAR_PHOTO.equals(intent.getAction())){
					List<String> photos = intent.getStringArrayListExtra("photos");
					if (photos != null && photos.size() > 0) {
						localPath = photos.get(0);
						startCropImage(localPath);
					}
				}
			}
		};
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);
	}
	
	//从记录返回，设置到控件上
	private void setDataToView(SalesmanDetails details){
		this.details = details;
		// Seeds ossPath so a save without a new photo resends the current image.
		ossPath = details.getSalesmanImg();
		
		int imageResId;
		// Any gender other than "1" is shown as woman. The matching default picture is used both
		// while the avatar loads and when it fails.
		if(TextUtils.equals("1", details.getGender())){
			imageResId = R.mipmap.image_man;
			vGender.setText(R.string.man);
		}else{
			imageResId = R.mipmap.image_woman;
			vGender.setText(R.string.woman);
		}
		// The avatar URL is IMAGE_URL_PRE followed by the stored object key, the same form used
		// after an upload.
		Glide.with(this.mContext)
		.load(OSSConfig.IMAGE_URL_PRE + details.getSalesmanImg())
			.centerCrop()
			.diskCacheStrategy(DiskCacheStrategy.SOURCE)
			.placeholder(imageResId)
			.error(imageResId)
			.into(vAvatarImage);
		
		vUserNameEdit.setText(details.getSalesManName());
		// Puts the cursor at the end of the name. An empty field is used when the server returns no name.
		vUserNameEdit.setSelection(vUserNameEdit.getText().length());
	}
	
	/**
	 * 显示选择性别方式
	 */
	private void showGenderSelectWayDialog(){
		SelectDialog dialog = new SelectDialog(mContext, R.style.dialog);
		List<String> list = new ArrayList<String>();
		list.add(this.getString(R.string.man));
		list.add(this.getString(R.string.woman));
		dialog.setListData(list);
		dialog.setDialogClickCallBack(new SelectDialog.DialogClickCallBack() {
			@Override
			public void onSelectPosition(SelectDialog dialog, int position) {
				dialog.dismiss();
				// Positions follow the list order above: 0 is man and 1 is woman. The code also
				// updates the label at once, but nothing is sent until the user saves.
				switch (position) {
				case 0:
					gender = "1";
					vGender.setText(R.string.man);
					break;
				case 1:
					gender = "2";
					vGender.setText(R.string.woman);
					break;
				}
			}
		});
		
		dialog.show();
	}
	
	/**
	 * 显示选择头像来源方式：拍照或相册
	 */
	private void showPhotoSelectWayDialog(){
		SelectDialog dialog = new SelectDialog(mContext, R.style.dialog);
		List<String> list = new ArrayList<String>();
		list.add(this.getString(R.string.from_camera));
		list.add(this.getString(R.string.from_photo));
		dialog.setListData(list);
		dialog.setDialogClickCallBack(new SelectDialog.DialogClickCallBack() {
			@Override
			public void onSelectPosition(SelectDialog dialog, int position) {
				dialog.dismiss();
				// Position 0 is the camera and 1 the picker. Both paths end in startCropImage.
				switch (position) {
				case 0:
					fromCamera(FROM_CAMERA_CODE);
					break;
				case 1:
					fromPhone(ADD_AVATAR_PHOTO);
					break;
				}
			}
		});
		
		dialog.show();
	}
	
	/**
	 * The picker is limited to a single photo. Its result is not returned to onActivityResult; the
	 * receiver set up in initBroadCast handles it instead.
	 */
	private void fromPhone(String action) {
		Intent intent = new Intent(mContext, ImgFileListActivity.class);
		intent.putExtra("select_action", action);
		intent.putExtra("allow_count", 1);
		intent.putExtra("is_multi_photo", false);
		mContext.startActivity(intent);
	}
	
	private void fromCamera(int requestCode) {
		// Devices without a camera get a toast and no capture is started.
		if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The compress folder is created if needed, so the camera app has a directory to write
			// the output file into.
			if(!new File(Utils.getPath()+"compress/").exists()){
				new File(Utils.getPath()+"compress/").mkdirs();
			}
			// The file name is a timestamp down to milliseconds, so successive shots get distinct
			// names.
			localPath = Utils.getPath()+"compress/"+new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date())+".jpg";
			File file=new File(localPath);
			Uri imageUri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, requestCode);
		} else {
			showToast(R.string.device_not_support_camera);
		}
	}
	
	/**
	 * Asks for a square crop scaled to 300 by 300. The bitmap comes back in the result extras
	 * under "data" because of return-data, and it is handled in the PHOTO_REQUEST_CUT branch.
	 */
	private void startCropImage(String path){
		Intent intent = new Intent(mContext, AndroidCropImageActivity.class);
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results, and unknown request codes, are ignored.
		if (resultCode == Activity.RESULT_OK) {
			      switch (requestCode) {
		        case FROM_CAMERA_CODE://相机
		            System.out.println("FROM_CAMERA_CODE");
		            // The camera may return OK without writing the file. A missing path or a
		            // zero-length file leads to a retry prompt instead of a crop.
		            if (TextUtils.isEmpty(localPath) || new File(localPath).length() == 0) {
		            	showToast(R.string.please_take_photo_try_again);	
					}else{
						startCropImage(localPath);
					}
		            break;
		            case PHOTO_REQUEST_CUT:// 调用剪裁照片
		                // A crop result without extras is dropped silently. Otherwise the bitmap
		                // is saved as crop.jpg under Utils.getPath(), which is overwritten each
		                // time, and the saved file is uploaded.
		                Bundle bundle = data != null ? data.getExtras() : null;
		                if ( bundle != null) {
		                    Bitmap photo = bundle.getParcelable("data");
		                    String mSaveFileName   = Utils.getPath() +"crop.jpg";
		                    String mSourceFile = ImageUtil.SaveBitmap(photo, mSaveFileName);
		                    sendImageFileToOSS(mSourceFile);
		                    // The dialog is shown after the upload starts; both upload callbacks
		                    // dismiss it through mHandler.
		                    showProgressDialog(R.string.wait_moment);
		                }
		                break;
		        default:
		        	break;
		      }
		    }
	}

	private void sendImageFileToOSS(final String sourceFile) {
		// The object key is OSSConfig.PATH, then "image/avatar/", then a key that
		// Utils.getImageObjectKey derives from the login user name.
		PutObjectRequest  put = new PutObjectRequest (OSSConfig.OSS_BUCKET, OSSConfig.PATH+"image/avatar/"+Utils.getImageObjectKey(mainApplication.getUserInfo().getUserName()), sourceFile);
		
		// The progress callback does nothing, so no upload progress is shown.
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request,
					long currentSize, final long totalSize) {
			}
		});
		
		mOSSAsyncTask = MainApplication.oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
            	// Records the uploaded key before the UI update, so a later save sends the new
            	// image.
            	ossPath = request.getObjectKey();
            	// The upload callbacks post their view and dialog work through mHandler instead of
            	// touching the views directly.
            	mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						Glide.with(mContext)
		                .load(OSSConfig.IMAGE_URL_PRE + ossPath)
		                .centerCrop()
		                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
		                .placeholder(R.mipmap.image_product_default)
		                .error(R.mipmap.image_product_default)
		                .into(vAvatarImage);
						dimissProgressDialog();
						showToast("上传成功");
					}
				});
            }

			@Override
			public void onFailure(PutObjectRequest request,
					final ClientException clientExcepion,
					final ServiceException serviceException) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						dimissProgressDialog();
						// 上传任务被取消
						if (clientExcepion != null && clientExcepion.getMessage().contains("This task is cancelled")) {
							showToast(R.string.cancel_upload_image);
						}else{
							showNetErrorInfo();
						}
					}
				});
			}
        });
	}
	
	private void initUserLoginInfo(){
		// Only the first stored auto-login record is read, and its username is shown as the mobile
		// number. With no records, the mobile view is left unchanged.
		List<AutoLoginInfo> infos = DBUtil.getDaoSession(mContext).getAutoLoginInfoDao().loadAll();
		if(infos != null && infos.size() > 0){
			AutoLoginInfo info = infos.get(0);
			vMobile.setText(info.getUsername());
		}
	}
	
	/**
	 * 获取业务员信息
	 */
	private void getSalesmanInfoRequest(){
		// The dialog is dismissed in onResult on both the success and the error-code paths, and
		// also in the Volley error listener.
		showProgressDialog(R.string.wait_moment);
		String url = HttpHelper.HTTP_URL+"/inter/salesman/getSalesmanDetails" ;
		
        StringRequest request = new StringRequest(Method.POST, url ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	Log.d("response", response);
                    	// ParseDataHandler takes the raw response and mHandler. executeParseData
                    	// builds the result object, and onResult then receives it.
                    	ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
						parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
				    			@Override
				    			public BaseResponseData executeParseData(String data) {
				    				BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
									// The profile is parsed and attached only for a success code.
									// onResult checks the same code before it casts the attached
									// object.
									if(HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())){
										SalesmanDetails details = JsonUtil.parseSalesmanDetails(data);
										result.setResponseObject(details);
									}
				    				return result;
				    			}
				    			
				    			@SuppressWarnings("unchecked")
								@Override
				    			public void onResult(BaseResponseData t) {
				    				dimissProgressDialog();
				    				if(HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())){
				    					SalesmanDetails details = (SalesmanDetails)t.getResponseObject();
				    					setDataToView(details);
				    				}else{
				    					handlerException(t);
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
        // Sends the session cookie from mainApplication in the headers, as the save request does.
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));//添加httpheader
        // Tags the request with TAG.
        request.setTag(TAG);
        queue.add(request);
	}
	
	/**
	 * 保存个人信息
	 */
	private void savePersonInfoRequest(){
		// details is set only after getSalesmanInfoRequest succeeds; with gender unset there is no
		// gender to resend before then, so the profile is loaded again instead of saving.
		if (TextUtils.isEmpty(gender) && details == null) {
			getSalesmanInfoRequest();
			return;
		}
		// When gender is unset, details is non-null at this point because of the check above, so
		// the fallback below can read it.
		showProgressDialog(R.string.wait_moment);
		String url = HttpHelper.HTTP_URL+"/inter/user/modifyUserInformation" ;
		
		Map<String,String> map = new ArrayMap<String, String>();
		map.put("salesmanImg", ossPath);
		// The nickname is trimmed; an empty name is sent as it is.
		map.put("salesmanName", vUserNameEdit.getText().toString().trim());
		// If the user never picked a gender, the value loaded from the server is resent.
		map.put("gender", TextUtils.isEmpty(gender)?details.getGender():gender);
		
		
        StringRequest request = new StringRequest(Method.POST, url ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
						parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>() {
				    			@Override
				    			public BaseResponseData executeParseData(String data) {
				    				BaseResponseData result = JsonUtil.toObject(data, BaseResponseData.class);
									// The success branch does nothing extra; onResult alone reacts
									// to the code.
									if(HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode())){
										
									}
				    				return result;
				    			}

								@Override
				    			public void onResult(BaseResponseData t) {
				    				dimissProgressDialog();
				    				// A successful save shows a toast and leaves the screen
				    				// through goBack. Any other code goes to handlerException and
				    				// keeps the edits on screen.
				    				if(HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())){
				    					showToast(R.string.update_success);
				    					goBack();
				    				}else{
				    					handlerException(t);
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
        // Unlike the load request, this one carries form parameters, built from the map by
        // Utils.getParams.
        request.setParams(Utils.getParams(map));
        request.setTag(TAG);
        queue.add(request);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mLocalBroadcastManager != null){
			// Unregistering stops a late picker broadcast from starting a crop for a destroyed
			// screen.
			mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
		}
		if(mOSSAsyncTask != null){
			mOSSAsyncTask.cancel();
		}
	}
}
