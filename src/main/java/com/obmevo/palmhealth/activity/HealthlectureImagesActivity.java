package com.obmevo.palmhealth.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obmevo.palmhealth.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Full-screen view of one health-lecture photo: extra "data" is the image URL (the caller's
 * "position", its index in the grid, is not used). A tap or back closes it.
 */
public class HealthlectureImagesActivity extends BaseActivity {

    private String data;

    @Override
    protected int getLayout() {
        return R.layout.healthlecture_images;
    }

    @Override
    protected void initParams(Bundle params) {
        super.initParams(params);
        data = getIntent().getStringExtra("data");
    }

    @Override
    protected void initView() {
        super.initView();
        ImageView image = (ImageView) findViewById(R.id.healthlecture_image);
        ImageOptions.Builder options = new ImageOptions.Builder();
        options.setFailureDrawableId(R.drawable.health_education_detail_temp_image)
                .setLoadingDrawableId(R.drawable.health_education_detail_temp_image)
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER);
        x.image().bind(image, data, options.build());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.healthlecture_image) {
            finish();
        }
    }
}
