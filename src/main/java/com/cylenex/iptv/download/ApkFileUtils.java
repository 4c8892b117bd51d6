/*
 * Works out where downloaded APKs are stored: a fixed subfolder of external storage when it is
 * mounted, otherwise the same subfolder under the app cache, created on demand.
 */
package com.cylenex.iptv.download;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class ApkFileUtils {

  /* Returns the APK directory, creating it if it does not exist */
  public static String getApkDirectory(Context c) {
    String apkDirectory;
    if (isSdCardMounted()) {
      apkDirectory = Environment.getExternalStorageDirectory()
          + File.separator + "etronic/apk";
    } else {
      apkDirectory = c.getCacheDir().getAbsolutePath()
          + File.separator + "etronic/apk";
    }

    File file = new File(apkDirectory);
    if (!file.exists()) {
      file.mkdirs();
    }
    return apkDirectory;
  }

  public static boolean isSdCardMounted() {
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      return true;
    }
    return false;
  }

  public static String getApkFileName() {
    // The leading slash lets plain concatenation with getApkDirectory() form a child path such as
    // ".../etronic/apk/upgrade.apk".
    return "/upgrade.apk";
  }

  public static String getUpgradeApkPath(Context context) {
    // Stays null when resolving the directory throws; the error is only logged.
    String path = null;
    try {
      path = getApkDirectory(context) + getApkFileName();
    } catch (Exception e) {
      Log.e("TAG", "getFilePath failed", e);
    }
    return path;
  }

  public static String getYoutubeApkPath(Context context) {
    // Same null fallback as getUpgradeApkPath, with the fixed name youtube.apk.
    String path = null;
    try {
      path = getApkDirectory(context) + "/youtube" + ".apk";
    } catch (Exception e) {
      Log.e("TAG", "getFilePath failed", e);
    }
    return path;
  }

}
