/*
 * Static helpers that build download file names from a URL (extension, MD5 hex) and handle APKs
 * (package name, own icon, installer intent). The APK helpers and md5 catch their exceptions and
 * return null or false instead.
 */
package cn.callalin.android.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import cn.callalin.android.core.utils.LogUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DownloadUtils {

    public static String getFileExtension(String url) {
        String result = null;
        int index = url.lastIndexOf('.');
        if (index != -1)
            result = url.substring(index);
        return result;
    }

    /**
     * Hashes the default-charset bytes of str into 32 lowercase hex digits, or returns null if MD5
     * is unavailable.
     */
    public static String md5(String str) {
        String result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str.getBytes());
            byte[] hash = messageDigest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (byte aHash : hash) {
                // Masking turns a negative byte such as -1 into 255, so "%02x" prints "ff" rather
                // than a sign-extended value.
                int value = aHash & 0xFF;
                hexString.append(String.format("%02x", value));
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException exc) {
            // ignore
        }
        return result;
    }

    /**
     * Accepts a dot followed only by ASCII letters or digits, at most 10 characters counting the
     * dot: ".apk" passes, ".tar-gz" fails on '-', and null gives false.
     */
    public static boolean isValidExtension(String extension) {
        boolean result = false;
        if (extension != null) {
            int len = extension.length();
            if (len <= 10 && extension.charAt(0) == '.') {
                for (int i = 1; i < len; i++) {
                    char ch = extension.charAt(i);
                    if (ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z' || ch >= '0' && ch <= '9')
                        continue;
                    else
                        return result;
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Reads the package name from an APK file without installing it; null if the archive can't be
     * parsed.
     */
    public static String getApkPackageName(Context context, String apkPath) {
        String result = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath,
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                result = packageInfo.applicationInfo.packageName;
            }
        } catch (Exception exc) {
            LogUtils.debug("DownloadManager", exc);
        }
        return result;
    }

    public static Bitmap getAppIcon(Context context) {
        Bitmap result = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
            Drawable drawable = applicationInfo.loadIcon(packageManager);
            // A non-bitmap icon makes this cast throw, which the catch turns into a null result.
            result = ((BitmapDrawable) drawable).getBitmap();
        } catch (Exception exc) {
            LogUtils.debug("DownloadManager", exc);
        }
        return result;
    }

    /**
     * packageName is unused; returns false only when building or starting the intent throws.
     */
    public static boolean installApk(Context context, String packageName, String apkPath) {
        boolean result = true;
        try {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setDataAndType(Uri.fromFile(new File(apkPath)),
                    "application/vnd.android.package-archive");
            context.startActivity(installIntent);
        } catch (Exception exc) {
            LogUtils.debug("DownloadManager", exc);
            result = false;
        }
        return result;
    }
}
