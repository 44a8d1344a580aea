/*
 * Collects a feedback text, a contact phone number and up to three pictures, then sends them to
 * the server in two steps. Tapping a grid slot records its index in pos and opens a chooser. The
 * camera, gallery or crop screen then comes back through onActivityResult, which saves the picture
 * to a file keyed by that slot and refreshes the grid. On submit the inputs are validated,
 * loadImages uploads the saved files, and only when that succeeds does postSuggest send the
 * feedback form with the returned picture ids. The progress indicator spans both requests.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.util.PhoneUtils;
import com.obmevo.palmhealth.widget.dialog.PopupDialog;
import com.obmevo.palmhealth.widget.dialog.PopupDialogFactory;
import com.wn.exception.HttpException;
import com.wn.utils.ToastUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class IdearReportActivity extends BaseActivity {

    private ImageButton ib_back;
    private EditText idea; //意见
    private EditText phone; //手机号
    private Button bt_submit;
    private SharedPreferences sp;
    private String token;
    /**
     * Maps a grid slot index, as a string, to the picture file saved for it. The keys become the
     * upload field names in loadImages, and picking again for the same slot overwrites that slot's
     * entry.
     */
    private HashMap<String, File> map;
    /**
     * Index of the last tapped grid slot, -1 until the first tap. The next result's file path, map
     * key and list position all come from it, so it must not change between launching the camera,
     * gallery or crop screen and handling its result.
     */
    private int pos=-1;
    private GridView gridView;
    private GridAdapter adapter;
    /**
     * Pictures in slot order. After the first activity result this is the same list object the
     * adapter displays.
     */
    private List<Bitmap> bitList;

    @Override
    protected int getLayout() {
        return R.layout.mine_idea_report;
    }

    @Override
    protected void initView() {
        super.initView();
        ib_back= (ImageButton) findViewById(R.id.ib_back);
        idea= (EditText) findViewById(R.id.idea);
        phone= (EditText) findViewById(R.id.phone);
        bt_submit= (Button) findViewById(R.id.bt_submit);
        gridView= (GridView) findViewById(R.id.gridView);
        adapter=new GridAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pos=position;
                popupDialog();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Empty string when no token is stored. The token becomes a path segment in both request
        // URLs.
        sp=getSharedPreferences("UserInfo",MODE_PRIVATE);
        token=sp.getString("token","");
        map=new HashMap<>();
        bitList=new ArrayList<>();

        String info = "Product: "	+ android.os.Build.PRODUCT;
        info += ", CPU_ABI: " + android.os.Build.CPU_ABI;
        info += ", TAGS: " + android.os.Build.TAGS;
        info += ", VERSION_CODES.BASE: "+ android.os.Build.VERSION_CODES.BASE;
        info += ", MODEL: " + android.os.Build.MODEL;
        info += ", SDK: " + android.os.Build.VERSION.SDK;
        info += ", VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE;
        info += ", DEVICE: " 	+ android.os.Build.DEVICE;
        info += ", DISPLAY: " + android.os.Build.DISPLAY;
        info += ", BRAND: " + android.os.Build.BRAND;
        info += ", BOARD: " + android.os.Build.BOARD;
        info += ", FINGERPRINT: " + android.os.Build.FINGERPRINT;
        info += ", ID: " + android.os.Build.ID;
        info += ", MANUFACTURER: " + android.os.Build.MANUFACTURER;
        info += ", USER: " + android.os.Build.USER;
    }

    /** Replaces the picture in the tapped slot, or adds it when the slot is the empty last one. */
    private void putBitmap(Bitmap bitmap) {
        // The add slot is always at index bitList.size(), so tapping it makes pos equal the size
        // and the picture is appended. For example, with one picture, tapping position 1 adds and
        // tapping position 0 replaces.
        if (pos < bitList.size()) {
            bitList.set(pos, bitmap);
        } else {
            bitList.add(bitmap);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request codes match the launches: 0 is the gallery pick and 1 the camera from
        // popupDialog, and 2 is the crop from cropPhoto.
        switch (requestCode) {
            case 0: // 从系统图库选择
                if (resultCode == RESULT_OK) {
                    String phone= PhoneUtils.getManufacturer();
                    // When the manufacturer string equals the one checked here, the picked image
                    // is sent to cropPhoto and is stored later under request code 2 instead of
                    // here.
                    if ("Xiaomi".equals(phone)){
                        cropPhoto(intent.getData());
                    }else {
                        if (intent != null) {
                            Uri uri = intent.getData();
                            Bitmap bitmap1 = null;
                            try {
                                // Decodes the full picked image and writes it as JPEG at quality
                                // 100 to a per-slot file, so the upload has a file to send. Only
                                // after the write succeeds are the map and list updated, so an
                                // IOException leaves the slot unchanged.
                                bitmap1 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                                File file = new File(Environment.getExternalStorageDirectory() + "/suggest" + pos + ".png");//将要保存图片的路径
                                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                                bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                bos.flush();
                                bos.close();
                                map.put(String.valueOf(pos), file);
                                putBitmap(bitmap1);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            case 1: // 使用相机拍摄获取
                if (resultCode == RESULT_OK) {
                    // The camera wrote its photo to this same path because popupDialog passed it
                    // as EXTRA_OUTPUT. The file is therefore read back here instead of reading
                    // intent data.
                    File tmp = new File(Environment.getExternalStorageDirectory() + "/suggest" + pos + ".png");
                    String phone=PhoneUtils.getManufacturer();
                    if ("Xiaomi".equals(phone)){
                        cropPhoto(Uri.fromFile(tmp));
                    }else{
                        Uri uri=Uri.fromFile(tmp);
                        Bitmap bitmap1 = null;
                        try {
                            bitmap1 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            map.put(String.valueOf(pos), tmp);
                            putBitmap(bitmap1);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 2: // 取得裁剪后的图片
                if (resultCode == RESULT_OK && intent != null) {
                    Bitmap bitmap1 = null;
                    // The crop screen returns its 150x150 result inline under "data" because
                    // cropPhoto set return-data. It is saved to the slot's file like a gallery
                    // pick.
                    bitmap1 = (Bitmap) intent.getExtras().getParcelable("data");
                    try {
                        File file = new File(Environment.getExternalStorageDirectory() + "/suggest" + pos + ".png");//将要保存图片的路径
                        BufferedOutputStream bos = null;
                        bos = new BufferedOutputStream(new FileOutputStream(file));
                        bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                        bos.close();
                        map.put(String.valueOf(pos), file);
                        putBitmap(bitmap1);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        // Runs for every request code, even when the user cancels. It hands the adapter the
        // activity's own list, so later changes to the list show after the next notify.
        adapter.addData(bitList);
    }

    private void popupDialog() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The dialog spans the full screen width and wraps its content height.
        int width = metric.widthPixels;
        final PopupDialog dialog = PopupDialogFactory.getPopupDialog(1, this, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.showAtLocation(findViewById(R.id.layout_idealreport), Gravity.BOTTOM, 0, 10);
        // 弹出对话框回调接口
        dialog.setPopupDialogListener(new PopupDialog.PopupDialogInterface() {

            @Override
            public void onPopupDialogItemClicked(View view) {
                int viewId = view.getId();
                switch (viewId) {
                    case R.id.select_from_camera:
                        // 使用系统相机拍摄，从应用外获取照片
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Tells the camera where to write the photo. Case 1 of onActivityResult
                        // reads the same path, built from the same pos.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "suggest" + pos + ".png")));
                        startActivityForResult(intent, 1);
                        break;
                    case R.id.select_from_photo:
                        Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                        intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent1, 0);
                        break;
                    default:
                        break;
                }

                // Dismisses the dialog after any click inside it, including views not handled
                // above.
                dialog.dismiss();
            }

            @Override
            public void onItemClicked(View item, int position) {

            }

            @Override
            public void onDialogDismiss() {
                // 点击弹出框消失后恢复界面原来的状态
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        // 设置弹出窗口的透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Fades and dims the activity behind the dialog. onDialogDismiss sets alpha back to 1.0,
        // but the dim flag stays on the window.
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.ib_back:
                finish();
                break;
            case R.id.bt_submit:
                String suggest=idea.getText().toString();
                // Checks run in order: suggestion text, then phone present, then phone format.
                // Each failure shows a prompt and focuses the field, and only when all pass does
                // the upload start.
                if (TextUtils.isEmpty(suggest)){
                    idea.requestFocus();
                    ToastUtils.showShort(this,"请填写您的意见和建议");
                    return;
                }else {
                    String phoneNum=phone.getText().toString();
                    if (TextUtils.isEmpty(phoneNum)){
                        ToastUtils.showShort(this,"请填写您的手机号，方便我们与您联系");
                        phone.requestFocus();
                        return;
                    }else {
                        // Accepts exactly 11 digits: 1, then 3, 5, 7 or 8, then nine more. For
                        // example, 13812345678 passes, while 12812345678 and 1381234567 fail. The
                        // anchors make find() behave as a full match.
                        String regExp3 = "^[1][3578][0-9]{9}$";
                        Pattern p3 = Pattern.compile(regExp3);
                        Matcher m3 = p3.matcher(phoneNum);
                        boolean result3 = m3.find();
                        if (!result3){
                            ToastUtils.showShort(this,"不正确的手机号码");
                            phone.requestFocus();
                        }else {
                            // "sign" is passed literally as the sign path segment of both request
                            // URLs.
                            loadImages(token,"sign",suggest,phoneNum);
                        }
                    }
                }
                break;
        }
    }
    /**
     * Launches the system crop action with a 1:1 frame and a 150x150 output returned inline. The
     * result arrives as request code 2.
     */
    public void cropPhoto(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");//设置可以裁剪
        intent.putExtra("aspectX", 1);   // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);    // 输出图片大小
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);//返回数据
        startActivityForResult(intent, 2);
    }

    private void postSuggest(String token,String sign,HashMap<String,String> map){
        String url= App.getUrl()+"/xtgl/"+token+"/"+sign+"/fkjl";
        RequestParams params=new RequestParams(url);
        // Each form field is copied from the map that loadImages builds after a successful upload.
        params.addBodyParameter("xzly",map.get("xzly"));
        params.addBodyParameter("czxt",map.get("czxt"));//操作系统
        params.addBodyParameter("sbxh",map.get("sbxh"));//设备型号
        params.addBodyParameter("xtbbh",map.get("xtbbh"));//系统版本号
        params.addBodyParameter("nr",map.get("nr"));//反馈内容详情
        params.addBodyParameter("lxdh",map.get("lxdh"));//联系电话
        params.addBodyParameter("tpid",map.get("tpid"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object=new JSONObject(result);
                    String code=object.optString("code");
                    // The code is compared as a string. On "0" it shows success and closes the
                    // screen; otherwise it shows the server message. The progress indicator is
                    // dismissed in both cases.
                    if ("0".equals(code)){
                        ToastUtils.showLong(IdearReportActivity.this,"成功");
                        finish();
                    }else {
                        String message=object.optString("message");
                        ToastUtils.showLong(IdearReportActivity.this,message);
                    }
                    dismissProgress();
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissProgress();
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                // Errors are only logged and the progress dismissed; the user sees no message.
                Log.e("TTTG","postSuggest-error:"+throwable.getMessage());
                dismissProgress();
            }
            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
            @Override
            public void onFinished() {

            }
        });
    }

    private void loadImages(String token,String sign,String suggest,String phoneNum) {
        // This progress indicator stays up until the upload fails or postSuggest's callback
        // dismisses it.
        showProgress("上传中...");
        com.wn.http.RequestParams params = new com.wn.http.RequestParams();
        // Each saved picture becomes a file body part named by its slot index, for example "0" and
        // "2". With no pictures the upload request is still sent, with no files.
        Iterator<String> keys=map.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            File value = map.get(key);
            params.addBodyParameter(key,value);
        }
        String urlString= App.getUrl()+"common/resource/"+token+"/"+sign;
        new DataLoader(this).setUrl(urlString)
                .setRequestParams(params)
                .setOnSuccessListener(new DataLoader.OnSuccessListener() {
                    @Override
                    public void onSuccess(DataLoader dataLoader, String msg) {
                        try {
                            JSONObject object = new JSONObject(msg);
                            int code = object.optInt("code");
                            if (code == 0) {
                                String tpid="";
                                JSONArray array = object.optJSONArray("result");
                                // Joins the returned ids with commas. For example, three ids x, y,
                                // z give "x,y,z,", which the trim below turns into "x,y,z". An
                                // empty array leaves "", and the trim is skipped.
                                for (int i = 0; i < array.length(); i++) {
                                    tpid = tpid+ (String) array.get(i)+",";
                                }
                                if (!TextUtils.isEmpty(tpid)){
                                    tpid=tpid.substring(0,tpid.length()-1);
                                }
                                Log.e("TTTG","tpid:"+tpid);
                                // Builds the feedback form: text, phone, a fixed platform label in
                                // two fields, device model, OS release and the joined ids. Posting
                                // it here means feedback is only sent after the upload succeeds.
                                HashMap<String,String> mMap=new HashMap<>();
                                mMap.put("nr",suggest);
                                mMap.put("lxdh",phoneNum);
                                mMap.put("xzly", "安卓");
                                mMap.put("czxt", "安卓");
                                mMap.put("sbxh", android.os.Build.MODEL);
                                mMap.put("xtbbh", android.os.Build.VERSION.RELEASE);
                                mMap.put("tpid", tpid);
                                postSuggest(token,sign,mMap);
                            } else {
                                // A non-zero code stops the flow: the progress is dismissed, the
                                // server message is shown, and no feedback is posted.
                                dismissProgress();
                                String msg1 = object.optString("message");
                                showToast(msg1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissProgress();
                            showToast("图片上传失败");
                        }
                    }
                }).setOnFailure(new DataLoader.onFailureListener() {
            @Override
            public void onFailure(DataLoader dataLoader, HttpException e, String result) {
                Log.e("TTTG", "MyAttention-error:" + result);
                // On a transport failure the progress is dismissed and a generic upload-failed
                // prompt is shown.
                dismissProgress();
                showToast("图片上传失败");
            }
        }).load();
    }

    /**
     * Shows at most three slots. While there are fewer than three pictures, an extra trailing slot
     * shows the add icon.
     */
    private class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Bitmap> data;

        public GridAdapter(Context mContext) {
            inflater = LayoutInflater.from(mContext);
            // Starts with an empty list so getCount works before the first addData.
            data=new ArrayList<>();
        }

        public void addData(List<Bitmap> data) {
            // Stores the caller's list reference instead of copying it, so the adapter and the
            // activity share one list.
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // For example, 0 pictures give 1 slot (add only), 2 give 3 slots (two pictures plus
            // add), and 3 or more give 3 slots with no add slot.
            if (data.size() == 0) {
                return 1;
            } else if (data.size() < 3) {
                return data.size() + 1;
            } else {
                return 3;
            }
        }

        @Override
        public Bitmap getItem(final int position) {
            if (data == null) {
                return null;
            }
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder viewHolder;
            // Reuses a recycled view and its cached ImageView through the ViewHolder tag, avoiding
            // another inflate and lookup.
            if (convertView == null) {//如果是第一次 用条目布局填充，如果不是第一次则复用加快速度
                convertView = inflater.inflate(R.layout.suggest_gridview_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.pic_add);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (data.size() == 0) {
                viewHolder.imageView.setImageResource(R.drawable.choose_adds);
            } else if (data.size() < 3 && data.size() > 0) {
                // With one or two pictures, the last position is the add slot.
                if (position == getCount() - 1) {
                    viewHolder.imageView.setImageResource(R.drawable.choose_adds);
                } else {
                    viewHolder.imageView.setImageBitmap(data.get(position));
                }
            } else {
                // With three or more pictures, every slot shows a picture.
                viewHolder.imageView.setImageBitmap(data.get(position));
            }
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
        }
    }
}
