/*
 * Maps weather codes and life-index labels to drawable resources. getResource turns a weather code
 * into a drawable id found by name at runtime. getBitmap decodes a bitmap for a Chinese index
 * label or a weather code. setBackgroundImage picks a background drawable id for a weather code.
 * getResource and getBitmap apply the same renumbering to codes 21–31 and 53, so both reach the
 * same b-series drawable for a given code. All three compare with equals on the argument, so a
 * null code throws NullPointerException.
 */
package com.obmevo.palmhealth.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obmevo.palmhealth.R;

public class ImageUtil {
    /**
     * Builds the drawable name "ic_weather_" + appendString + code after renumbering, then looks
     * that name up in this app's package. For example, code "26" with appendString "b" becomes
     * "ic_weather_b15".
     */
    public static int getResource(Context context, String weatherCode, String appendString) {
        // Codes 21 to 28 fold onto 8 to 12 and 15 to 17, and codes 29 to 31 and 53 fold onto 21 to
        // 24. Any other code, 0 to 20 included, is used unchanged.
        if (weatherCode.equals("21")) {
            weatherCode = "8";
        } else if (weatherCode.equals("22")) {
            weatherCode = "9";
        } else if (weatherCode.equals("23")) {
            weatherCode = "10";
        } else if (weatherCode.equals("24")) {
            weatherCode = "11";
        } else if (weatherCode.equals("25")) {
            weatherCode = "12";
        } else if (weatherCode.equals("26")) {
            weatherCode = "15";
        } else if (weatherCode.equals("27")) {
            weatherCode = "16";
        } else if (weatherCode.equals("28")) {
            weatherCode = "17";
        } else if (weatherCode.equals("29")) {
            // The chain runs once, so "29" ends as "21" and is not renumbered again to "8". This
            // keeps inputs 21 and 29 pointing at different drawables.
            weatherCode = "21";
        } else if (weatherCode.equals("30")) {
            weatherCode = "22";
        } else if (weatherCode.equals("31")) {
            weatherCode = "23";
        } else if (weatherCode.equals("53")) {
            weatherCode = "24";
        }

        // getIdentifier returns 0 when no drawable has the built name, so a code or prefix with no
        // matching resource yields 0 rather than an exception.
        return context.getResources().getIdentifier("ic_weather_" + appendString + weatherCode, "drawable", context.getPackageName());
    }

    /**
     * 天气图片资源文件
     */
    public static Bitmap getBitmap(Context context, String character) {
        // Stays null when the argument matches none of the branches below, so callers must handle
        // a null bitmap.
        Bitmap bitmapJingfu = null;

        // The seven life-index labels are matched as exact strings, so any extra whitespace or a
        // different wording falls through to null.
        if (character.equals("穿衣指数")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_life_info_item_chuanyi);
        } else if (character.equals("紫外线强度指数")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_life_info_item_ziwaixian);
        } else if (character.equals("感冒指数")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_life_info_item_ganmao);
        } else if (character.equals("运动指数")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_life_info_item_yundong);
        } else if (character.equals("洗车指数")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_life_info_item_xiche);
        } else if (character.equals("空调开启指数")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_life_info_item_kongtiao);
        } else if (character.equals("钓鱼指数")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_life_info_item_diaoyu);
        } else if (character.equals("0")) {
            // Codes 0 to 20 load ic_weather_b with the same number, for example "7" loads
            // ic_weather_b7.
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b0);
        } else if (character.equals("1")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b1);
        } else if (character.equals("2")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b2);
        } else if (character.equals("3")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b3);
        } else if (character.equals("4")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b4);
        } else if (character.equals("5")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b5);
        } else if (character.equals("6")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b6);
        } else if (character.equals("7")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b7);
        } else if (character.equals("8")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b8);
        } else if (character.equals("9")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b9);
        } else if (character.equals("10")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b10);
        } else if (character.equals("11")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b11);
        } else if (character.equals("12")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b12);
        } else if (character.equals("13")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b13);
        } else if (character.equals("14")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b14);
        } else if (character.equals("15")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b15);
        } else if (character.equals("16")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b16);
        } else if (character.equals("17")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b17);
        } else if (character.equals("18")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b18);
        } else if (character.equals("19")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b19);
        } else if (character.equals("20")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b20);
        } else if (character.equals("21")) {
            // From 21 on, the drawables follow the same renumbering as getResource. For example,
            // "26" loads ic_weather_b15 here, and getResource(context, "26", "b") names the same
            // drawable.
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b8);
        } else if (character.equals("22")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b9);
        } else if (character.equals("23")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b10);
        } else if (character.equals("24")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b11);
        } else if (character.equals("25")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b12);
        } else if (character.equals("26")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b15);
        } else if (character.equals("27")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b16);
        } else if (character.equals("28")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b17);
        } else if (character.equals("29")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b21);
        } else if (character.equals("30")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b22);
        } else if (character.equals("31")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b23);
        } else if (character.equals("53")) {
            bitmapJingfu = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weather_b24);
        }

        // decodeResource returns null if the resource cannot be decoded, so a null here can also
        // come from a branch that matched.
        return bitmapJingfu;
    }

    /**
     * 设置背景图片
     */
    public static int setBackgroundImage(String weather_code) {
        // This default is always replaced, since every path through the chain below, the final
        // else included, assigns image.
        int image = R.drawable.bg_yin;

        // Background groups by code: 0 gives bg_qing, 1 and 2 give bg_yin, and 3 to 12, 19 and 21
        // to 25 give bg_rain. Codes 13 to 17 and 26 to 28 give bg_xue, and 18, 20, 29 to 31 and 53
        // give bg_wu. Unlike the other two methods, this one compares the raw codes with no
        // renumbering.
        if (weather_code.equals("0")) {
            image = R.drawable.bg_qing;
        } else if (weather_code.equals("1")) {
            image = R.drawable.bg_yin;
        } else if (weather_code.equals("2")) {
            image = R.drawable.bg_yin;
        } else if (weather_code.equals("3")) {
            image = R.drawable.bg_rain;
        } else if (weather_code.equals("4")) {
            image = R.drawable.bg_rain;
        } else if (weather_code.equals("5")) {
            image = R.drawable.bg_rain;
        } else if (weather_code.equals("6")) {
            image = R.drawable.bg_rain;
        } else if (weather_code.equals("7")) {
            image = R.drawable.bg_rain;
        } else if (weather_code.equals("8")) {
            image = R.drawable.bg_rain;
        } else if (weather_code.equals("9")) {
            image = R.drawable.bg_rain;
        } else if (weather_code.equals("10")) {
            image = R.drawable.bg_rain;
        } else if (weather_code.equals("11")) {
            image = R.drawable.bg_rain;
        } else if (weather_code.equals("12")) {
            image = R.drawable.bg_rain;
        } else if (weather_code.equals("13")) {
            image = R.drawable.bg_xue;
        } else if (weather_code.equals("14")) {
            image = R.drawable.bg_xue;
        } else if (weather_code.equals("15")) {
            image = R.drawable.bg_xue;
        } else if (weather_code.equals("16")) {
            image = R.drawable.bg_xue;
        } else if (weather_code.equals("17")) {
            image = R.drawable.bg_xue;
        } else if (weather_code.equals("18")) {
            image = R.drawable.bg_wu;
        } else if (weather_code.equals("19")) {
            image = R.drawable.bg_rain;
        } else if (weather_code.equals("20")) {
            image = R.drawable.bg_wu;
        } else if (weather_code.equals("21")) {
            image = R.drawable.bg_rain;
        } else if (weather_code.equals("22")) {
            image = R.drawable.bg_rain;
        } else if (weather_code.equals("23")) {
            image = R.drawable.bg_rain;
        } else if (weather_code.equals("24")) {
            image = R.drawable.bg_rain;
        } else if (weather_code.equals("25")) {
            image = R.drawable.bg_rain;
        } else if (weather_code.equals("26")) {
            image = R.drawable.bg_xue;
        } else if (weather_code.equals("27")) {
            image = R.drawable.bg_xue;
        } else if (weather_code.equals("28")) {
            image = R.drawable.bg_xue;
        } else if (weather_code.equals("29")) {
            image = R.drawable.bg_wu;
        } else if (weather_code.equals("30")) {
            image = R.drawable.bg_wu;
        } else if (weather_code.equals("31")) {
            image = R.drawable.bg_wu;
        } else if (weather_code.equals("53")) {
            image = R.drawable.bg_wu;
        } else {
            // Any code not listed, including an empty string, gives bg_cloudy_day and never the
            // bg_yin set at the start.
            image = R.drawable.bg_cloudy_day;
        }

        return image;
    }
}
