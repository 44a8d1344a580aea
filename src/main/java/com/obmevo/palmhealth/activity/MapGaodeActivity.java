/*
 * Lets the user type an address while one location fix supplies its coordinates. Confirming passes
 * address, longitude, latitude and token to the address-edit screen and closes this one. The
 * location listener stops updates after the first result, whether it succeeded or failed. Back
 * also reopens the address-edit screen, carrying only the token.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.util.MapUtil;

/**
 * Address picker (the app's map screen, without a map): the user types the address, the position
 * comes from one location fix, and confirming reopens Add_AddressActivity with from=102, "dz",
 * "jd"/"wd" (longitude/latitude as doubles) and "token".
 */
public class MapGaodeActivity extends BaseActivity {

    private EditText et_address;
    private TextView tv_location;
    private MapUtil maputil;
    private String token;
    /**
     * Longitude and latitude stay 0.0 until a fix succeeds, and are sent as they stand at confirm
     * time.
     */
    private double jd;
    private double wd;

    @Override
    protected int getLayout() {
        return R.layout.map_gaode;
    }

    @Override
    protected void initParams(Bundle params) {
        super.initParams(params);
        // Kept only to hand back to the address-edit screen.
        token = getIntent().getStringExtra("token");
    }

    @Override
    protected void initView() {
        super.initView();
        ((TextView) findViewById(R.id.tv_title)).setText("选择地址");
        et_address = (EditText) findViewById(R.id.map_address);
        tv_location = (TextView) findViewById(R.id.map_location);
        tv_location.setText("正在定位...");
    }

    @Override
    protected void initData() {
        super.initData();
        maputil = new MapUtil();
        maputil.initLocation(this, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation loc) {
                // Updates stop after the first non-null result, whether it succeeded or failed.
                if (null != loc) {
                    if (loc.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        wd = loc.getLatitude();
                        jd = loc.getLongitude();
                        tv_location.setText("经度:" + jd + "  纬度:" + wd);
                    } else {
                        tv_location.setText("定位失败");
                    }
                    maputil.stopLocation();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.map_confirm:
                // Trimmed, so an address of only spaces counts as empty and keeps the screen open
                // with a prompt.
                String dz = et_address.getText().toString().trim();
                if (TextUtils.isEmpty(dz)) {
                    Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(this, Add_AddressActivity.class);
                intent.putExtra("from", 102);
                intent.putExtra("dz", dz);
                intent.putExtra("jd", jd);
                intent.putExtra("wd", wd);
                intent.putExtra("token", token);
                startActivity(intent);
                // Finished after starting the address screen, so this picker leaves the back
                // stack.
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Add_AddressActivity closed itself when it opened this screen, so going back reopens it.
        Intent intent = new Intent(this, Add_AddressActivity.class);
        intent.putExtra("token", token);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (maputil != null) {
            // Stopped again here in case the screen closes before any result has arrived.
            maputil.stopLocation();
        }
        super.onDestroy();
    }
}
