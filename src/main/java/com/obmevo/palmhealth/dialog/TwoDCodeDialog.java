/*
 * Shows a dialog with a QR code picture and a close icon, using layout dialog_two_d and the
 * regular_dialog style. onCreate sets the layout, looks up the two views, then attaches listeners.
 * initView must run after setContentView and before initListener, or the lookups or listener calls
 * act on null. A long press saves the picture to the gallery, and tapping the icon dismisses the
 * dialog.
 */
package com.obmevo.palmhealth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.util.ImgUtil;

public class TwoDCodeDialog extends Dialog {

    private View picView, closeView;

    public TwoDCodeDialog(@NonNull Context context) {
        super(context, R.style.regular_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_two_d);

        initView();

        initListener();
    }

    private void initView() {
        picView = findViewById(R.id.t_d_code_img);
        closeView = findViewById(R.id.close_icon);
    }

    private void initListener() {
        // 长按二维码保存到相册
        picView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The saved image comes from the two_d_code_pic drawable resource, not from what
                // the view is currently showing. The name is the current time in milliseconds, so
                // saves made in different milliseconds get different names.
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.two_d_code_pic);
                Bitmap bitmap = ImgUtil.drawableToBitmap(drawable);
                ImgUtil.saveBmp2Gallery(getContext(), bitmap, String.valueOf(System.currentTimeMillis()));
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
