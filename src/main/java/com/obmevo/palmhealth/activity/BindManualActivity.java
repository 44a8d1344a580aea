/*
 * Manual binding screen. The user supplies front and back photos of an ID card, each from the
 * gallery or the camera. Each photo is cropped to a 150 by 150 bitmap and saved as front.png or
 * back.png in app storage. isPositive records which side is being filled and must keep its value
 * from the tap through the crop result. Submitting uploads the stored files first; the returned
 * photo ids then go, with the saved resident id and the account phone, to the manual bind
 * endpoint, and success opens AttentionBindingSuccActivity.
 */
package com.obmevo.palmhealth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.widget.dialog.PopupDialog;
import com.obmevo.palmhealth.widget.dialog.PopupDialogFactory;
import com.wn.exception.HttpException;
import com.wn.http.RequestParams;
import com.wn.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//人工绑定界面：上传身份证正反面照片
public class BindManualActivity extends BaseActivity {
	/**
	 * onActivityResult uses these request codes to tell gallery picks, camera shots and crop
	 * results apart; the first two both lead into a crop.
	 */
	private static final int CAMERA_REQUEST_CODE = 0;
	private static final int CAMERA_TAKE_PHOTO = 1;
	private static final int CAMERA_CROP_PHOTO = 2;

	private LinearLayout layout;
	private ImageView positive_img, opposite_img;//正反面图片
	private TextView submit;		            //提交上传
	private File file;                          //获取手机存储图片
	/**
	 * Set by whichever image was tapped and read again when the camera and crop results return. It
	 * chooses the file names, the target ImageView and the map key.
	 */
	private boolean isPositive=false;		    //判断是否为正面图片
	private String photoKey;
	/**
	 * Holds at most one file per side, keyed positivephoto or oppositephoto; a new crop of the
	 * same side replaces the earlier entry.
	 */
	private Map<String,File> map;

	@Override
	protected int getLayout() {
		return R.layout.my_attention_binding_manual;
	}

	@Override
	protected void initView() {
		super.initView();

		positive_img = (ImageView) findViewById(R.id.positive_img);
		opposite_img = (ImageView) findViewById(R.id.opposite_img);
		submit = (TextView) findViewById(R.id.submit);
		layout = (LinearLayout) findViewById(R.id.container_view);
		map=new HashMap<String, File>();

		//上传正面照
		positive_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPositive=true;
				selectPic();
			}
		});
		//上传反面照
		opposite_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPositive=false;
				selectPic();
			}
		});
		//提交信息
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends whatever photos the map holds at that moment.
				getPhone();
			}
		});

	}

	//选择图片获取方式：相机拍照与相册选择
	private void selectPic() {

		//获取手机分辨率
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// The popup is 40 pixels narrower than the screen: a 1080-pixel-wide screen gives a
		// 1040-pixel popup.
		width = width - 40;

		//自定义底部弹出窗口
		final PopupDialog dialog = PopupDialogFactory.getPopupDialog(1,
				this, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Anchored to the root container at the bottom, 10 pixels up.
		dialog.showAtLocation(layout, Gravity.BOTTOM, 0, 10);
		dialog.setPopupDialogListener(new PopupDialog.PopupDialogInterface() {
			@Override
			public void onItemClicked(View view, int itemId) {

			}

			@Override
			public void onPopupDialogItemClicked(View viewId) {
				switch (viewId.getId()) {
					case R.id.select_from_photo://相册选择
						Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
						// 如果朋友们要限制上传到服务器的图片类型时可以直接写如：image/jpeg 、 image/png等的类型
						intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intentFromGallery, CAMERA_REQUEST_CODE);
						break;
					case R.id.select_from_camera://相机拍照
						Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						//判断照片是属于正面或反面照
						if(isPositive){
							// The camera writes the full picture to front.png or back.png on
							// external storage. onActivityResult reads back these same paths to
							// crop them.
							intentFromCapture.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "front.png"))	);

						}else{
							intentFromCapture.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "back.png"))	);
						}
						startActivityForResult(intentFromCapture, CAMERA_TAKE_PHOTO);
						break;
				}
				dialog.dismiss();
			}
			@Override
			public void onDialogDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		// Sets the window to 70% opacity while the popup is open; onDialogDismiss restores full
		// opacity.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	//对相册、相机获取图片进行裁剪处理
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					// The gallery returns the picked image's Uri, which goes straight to the crop.
					cropPhoto(data.getData());
					new File(data.getData().toString());
				}
				break;
			case CAMERA_TAKE_PHOTO:
				if (resultCode == RESULT_OK) {
					new File(Environment.getExternalStorageDirectory()+"/head.png");
					File tmp;
					// The same side flag used when the camera started picks the file to crop, so
					// the side must not change in between.
					if(isPositive){
						tmp=new File(Environment.getExternalStorageDirectory()+"/front.png");
					}else{
						tmp=new File(Environment.getExternalStorageDirectory()+"/back.png");
					}
					cropPhoto(Uri.fromFile(tmp));
				}
				break;
			case CAMERA_CROP_PHOTO:
				// When the crop returns no data, neither the preview nor the map changes.
				if (data != null) {
					// Because return-data is set, the crop delivers its bitmap in the data extra.
					Bitmap bitmap = data.getExtras().getParcelable("data");
					if(bitmap!=null){
						if(isPositive){
							// The cropped bitmap is saved into app-private storage under the
							// side's name, overwriting any earlier file for that side.
							file = new File(getApplicationContext().getFilesDir(), "front.png");
						}else{
							file = new File(getApplicationContext().getFilesDir(), "back.png");
						}
						try {
							FileOutputStream out;
							out = new FileOutputStream(file);
							// PNG ignores the quality value of 100, so the saved file is lossless.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
							out.flush();
							out.close();
							// The preview and the map entry change only after the file is written,
							// so a write failure leaves both as they were.
							if(isPositive){
								positive_img.setImageBitmap(bitmap);
								positive_img.setScaleType(ImageView.ScaleType.FIT_XY);
								map.put("positivephoto", file);
							}else{
								opposite_img.setImageBitmap(bitmap);
								opposite_img.setScaleType(ImageView.ScaleType.FIT_XY);
								map.put("oppositephoto", file);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
		}
	}

	public void cropPhoto(Uri uri) {
		// 调用系统中自带的图片剪裁
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Asks a system crop activity for a square 1:1 result scaled to 150 by 150 pixels. The
		// result comes back as a bitmap in the extras rather than as a file.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		// true返回的是bitmap
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CAMERA_CROP_PHOTO);
	}

	//获取上传照片ID信息，然后提交申请
	private void getPhone() {
		// Each map entry becomes a multipart body field named after its key, so the request
		// carries as many files as the map holds.
		RequestParams params = new RequestParams();
		for(Iterator iter = map.keySet().iterator(); iter.hasNext();) {
			String type= (String) iter.next();
			File file=map.get(type);
			params.addBodyParameter(type,file);
		}

		SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		String token = sharedPreferences.getString("token", "");
		// The login token stored in the UserInfo preferences is part of the upload path.
		String url = App.getUrl() + "common/resource/" + token + "/sign";

		new DataLoader(BindManualActivity.this)
				.setUrl(url)
				.setMessage("提交中...")
				.setRequestParams(params)
				.setOnSuccessListener(new DataLoader.OnSuccessListener() {
					@Override
					public void onSuccess(DataLoader loader, String result) {
						try {
							JSONObject jsonobject = new JSONObject(result);
							// A fresh iterator over the same map yields its first key again, the
							// same key the upload loop added first.
							Iterator iter = map.keySet().iterator();
							String sfzhzmtpid="";
							String sfzhfmtpid="";
							int code=jsonobject.optInt("code");
							if(code==0){
								// The code reads result as the list of file ids in the order the
								// files were added.
								JSONArray su = jsonobject.getJSONArray("result");
								SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
								// attentionid is the resident key that BindActivity saved; "0" is
								// used when none was saved.
								String attentionid = sp.getString("attentionid", "0");
								String lxdh = getApp().getAccount();
								App.getApp().getAccount();
								//按第一个上传的照片判断返回ID的正反面顺序
								if(iter.hasNext()){
									// If oppositephoto came first, result[0] becomes the back id
									// and result[1] the front id. optString gives an empty string
									// when only one photo was sent. get(0) throws JSONException on
									// an empty array; the catch below takes it and nothing is
									// submitted.
									if (iter.next().equals("positivephoto")){
										sfzhzmtpid = (String) su.get(0);
										sfzhfmtpid = su.optString(1);
									}else {
										sfzhfmtpid = (String) su.get(0);
										sfzhzmtpid = su.optString(1);

									}
								}

								RequestParams params = new RequestParams();
								params.addBodyParameter("jmid",attentionid);
								params.addBodyParameter("lxdh",lxdh);  //手机号
								params.addBodyParameter("sfzhzmtpid", sfzhzmtpid);   //照片正面Id
								params.addBodyParameter("sfzhfmtpid", sfzhfmtpid);//照片反面Id
								Log.e("binmanual",""+attentionid);
								submit(params);
							}else{
								String msg=jsonobject.optString("message");
								// A missing message or a JSON null, which optString renders as
								// "null", falls back to the generic upload-failed text.
								if (TextUtils.isEmpty(msg)||"null".equals(msg)){
									msg="上传失败";
								}
								ToastUtils.showShort(BindManualActivity.this, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				})
				.setOnFailure(new DataLoader.onFailureListener() {
					@Override
					public void onFailure(DataLoader loader, HttpException error, String msg) {
						// A failed request is only logged; the user sees no message.
						Log.e("TTTG", "MyAttention-error:" + msg);
					}
				})
				.load();
	}

	private void submit(RequestParams params){
		//绑定申请
		SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		String token = sharedPreferences.getString("token", "");
		// The bind request uses the same token path form plus rgbdda and a trailing "?", and sends
		// the ids as body fields.
		String url = App.getUrl() + "yhzx/" + token+"/sign"+"/rgbdda" +"?";

		new DataLoader(BindManualActivity.this)
				.setUrl(url)
				.setMessage("上传中...")
				.setRequestParams(params)
				.setOnSuccessListener(new DataLoader.OnSuccessListener() {

					@Override
					public void onSuccess(DataLoader loader, String result) {
						try {
							JSONObject jsondata = new JSONObject(result);
							int code = jsondata.optInt("code");
							if (code == 0) {
								//提交成功，跳转到手动绑定成功页面
								Intent intent = new Intent(BindManualActivity.this, AttentionBindingSuccActivity.class);
								startActivity(intent);
								// Finishing here means Back from the success page does not return
								// to the upload form.
								finish();
							} else {
								String msg = jsondata.optString("message");
								if (TextUtils.isEmpty(msg) || "null".equals(msg)) {
									msg = "上传失败";
								}
								ToastUtils.showShort(BindManualActivity.this, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				})
				.setOnFailure(new DataLoader.onFailureListener() {
					@Override
					public void onFailure(DataLoader loader, HttpException error, String msg) {
						Log.e("TTTG", "MyAttention-error:" + msg);
					}
				})
				.load();
	}

}
