package com.calsatro.xxyytbkt.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class Transformfunc {

    private static final String NUM_SMALL_LETTERS = "0123456789abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();

    /** A random string of digits and small letters, len characters long. */
    public static String getNumSmallLetter(int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(NUM_SMALL_LETTERS.charAt(RANDOM.nextInt(NUM_SMALL_LETTERS.length())));
        }
        return sb.toString();
    }


    /**
     * Signs request parameters: "k=v&..." in key order plus "&sign=" and the MD5 of that text.
     * Type 1 gives the query of a link (with its leading "?"), any other type the text alone.
     */
    public static String sign(Map<String, String> params, int type) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
        sb.append("&sign=").append(String.format("%032x", new BigInteger(1, md5)));
        return type == 1 ? "?" + sb : sb.toString();
    }

    /** Draws a drawable (a vector one too) into a bitmap, width x height or at its own size. */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId, int width, int height, boolean scale) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (!scale) {
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** A copy of the QR code with the logo in its centre, the logo ratio times the code's width. */
    public static Bitmap addQRCodeLogo(Bitmap src, Bitmap logo, float ratio) {
        int size = (int) (src.getWidth() * ratio);
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Bitmap small = Bitmap.createScaledBitmap(logo, size, size, true);
        canvas.drawBitmap(small, (src.getWidth() - size) / 2f, (src.getHeight() - size) / 2f, null);
        return result;
    }
}
