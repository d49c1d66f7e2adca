/*
 * Static helpers with no shared state: request headers and parameters, network and device queries,
 * dialing, colour and time formatting, folder size, and image compression. getPath resolves the
 * app's files directory from the application instance and creates it. compressImageToFile writes
 * into a subfolder of that path, and the Glide cache factory also stores its data there.
 */
package com.dalviren.you.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * 工具方法
 */
public class Utils {

    /**
     * 请求头：登录后由服务器返回的 cookie 标识会话
     */
    public static Map<String, String> getHttpHeader(Context context, String cookie) {
        Map<String, String> header = new ArrayMap<>();
        // A null or empty cookie adds no Cookie header rather than an empty one.
        if (!TextUtils.isEmpty(cookie)) {
            header.put("Cookie", cookie);
        }
        return header;
    }

    /**
     * 请求参数：null 值以空串发送（Volley 不接受 null 值）
     */
    public static Map<String, String> getParams(Map<String, String> map) {
        Map<String, String> params = new ArrayMap<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Builds a new map and leaves the caller's map unchanged; e.g. {a=null} becomes
            // {a=""}.
            params.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return params;
    }

    /**
     * 是否有可用的网络
     */
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network, and that counts as not
        // connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 应用的文件目录，以 "/" 结尾
     */
    public static String getPath() {
        Context context = BaseApplication.getInstance();
        // getExternalFilesDir returns null when external storage is unavailable, and then the
        // internal files directory is used.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        // The trailing slash lets callers append names directly, as compressImageToFile does with
        // "compress/".
        return dir.getAbsolutePath() + "/";
    }

    /**
     * 设备标识，用作推送别名
     */
    public static String getDeviceToken(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Android 7.0 及以上（文件需经 FileProvider 共享）
     */
    public static boolean hasN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 拨号：打开拨号盘并填好号码
     */
    public static void dialPhone(String phone, Context context) {
        // ACTION_DIAL only fills in the dialer; the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 白色，透明度随比例 ratio（0 透明 ~ 1 不透明）变化
     */
    public static int colorTransparenToWhite(float ratio) {
        // ratio is clamped to 0..1 first, e.g. 0.5 gives alpha 127 and 1.4 gives 255.
        return Color.argb((int) (Math.max(0f, Math.min(1f, ratio)) * 255), 255, 255, 255);
    }

    /**
     * 时间显示：今天、昨天只显示时分，今年的省去年份；无法解析的原样返回
     */
    public static String formatDateTime(Context context, String time) {
        Date date;
        try {
            // Seconds are required, so text in yyyy-MM-dd HH:mm form also fails to parse and is
            // returned unchanged.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
        } catch (ParseException | NullPointerException e) {
            return time;
        }
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        String hourMinute = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        // Any other year, past or future, shows only the date, without a time.
        if (day.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
        }
        // Difference in day of year within the same year; e.g. today being day 60 and the time on
        // day 59 gives 1, which is shown as yesterday. Future times give negative values and fall
        // through to the month-day format.
        int days = today.get(Calendar.DAY_OF_YEAR) - day.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return context.getString(R.string.today_time, hourMinute);
        } else if (days == 1) {
            return context.getString(R.string.yesterday_time, hourMinute);
        }
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /**
     * 文件夹（或文件）占用的字节数
     */
    public static long getFolderSize(File file) {
        // listFiles is null for a plain file or when listing fails, and then the file's own length
        // is used; for a directory only its children's sizes are summed.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    public static String getFormatSize(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        // The result is at least in KB, e.g. 512 bytes gives "0.50KB" and 1572864 bytes gives
        // "1.50MB"; DecimalFormat uses the default locale's decimal separator.
        double kb = size / 1024d;
        if (kb < 1024) {
            return format.format(kb) + "KB";
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return format.format(mb) + "MB";
        }
        return format.format(mb / 1024) + "GB";
    }

    /**
     * OSS 上图片的对象名：用户名 + 时间 + 随机数，每次不同
     */
    public static String getImageObjectKey(String userName) {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
        // The suffix ranges from 1000 to 9999, so it always has four digits, and it comes after a
        // time stamp to the millisecond.
        return userName + "_" + time + "_" + (1000 + new Random().nextInt(9000)) + ".jpg";
    }

    /**
     * 压缩图片：缩到 maxWidth x maxHeight 以内，JPEG 质量逐级降低直到不超过 maxSizeKb，
     * 写到 getPath()/compress/ 下的新文件（原图不动）
     */
    public static File compressImageToFile(String path, int maxWidth, int maxHeight, int maxSizeKb) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the dimensions first; if that fails, outWidth is -1, the sampling loop does
        // not run, and the full decode below fails.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the power-of-two sample size while the decoded size would exceed twice the
        // target; e.g. 4000x3000 with a 1000x1000 target stops at 2, giving 2000x1500, and the
        // scale step then brings it to 1000x750.
        while (options.outWidth / options.inSampleSize > maxWidth * 2 || options.outHeight / options.inSampleSize > maxHeight * 2) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        // Capped at 1 so that images already within bounds are never enlarged.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps down 90, 80, … to 10; if the output at 10 still exceeds maxSizeKb, that
        // last output is kept.
        while (out.size() > maxSizeKb * 1024 && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        File dir = new File(getPath() + "compress/");
        dir.mkdirs();
        // createTempFile gives a name that did not exist before in the compress folder, so
        // repeated calls never overwrite one another.
        File file = File.createTempFile("compress_", ".jpg", dir);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
        }
        return file;
    }
}
