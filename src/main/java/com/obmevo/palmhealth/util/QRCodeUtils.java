package com.obmevo.palmhealth.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.bean.RegisterReturnInfo;
import com.obmevo.palmhealth.interFace.ResultData;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.HashMap;
import java.util.Map;

/**
 * QR codes and 1-D (Code 128) bar codes as bitmaps, and the SMS verification-code request.
 */
public class QRCodeUtils {

    private static QRCodeUtils instance;

    public static QRCodeUtils getNewIntance() {
        if (instance == null) {
            instance = new QRCodeUtils();
        }
        return instance;
    }

    /** A black-on-white QR code of the content, w x h pixels; null if it can't be encoded. */
    public Bitmap createQRImage(String content, int w, int h) {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        return encode(content, BarcodeFormat.QR_CODE, w, h, hints);
    }

    /** A Code 128 bar code of the content, at least w x h pixels; null if it can't be encoded. */
    public Bitmap CreateOneDCode(String content, int w, int h) {
        return encode(content, BarcodeFormat.CODE_128, w, h, null);
    }

    private Bitmap encode(String content, BarcodeFormat format, int w, int h, Map<EncodeHintType, Object> hints) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, w, h, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            Log.e("QRCodeUtils", "encode failed: " + e);
            return null;
        }
    }

    /**
     * Asks the server to send a verification code to lxdh (GET common/hqyzm/{lxdh}/{yzmlb});
     * the reply is only logged.
     */
    public void getDXYZ(Map<String, Object> map, String lxdh, String yzmlb, final ResultData<RegisterReturnInfo> resultData) {
        String url = App.getUrl() + "common/hqyzm/" + lxdh + "/" + yzmlb;
        Log.i("TTTG", url);
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("TTTG", "Result" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TTTG", "getDXYZError:" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
