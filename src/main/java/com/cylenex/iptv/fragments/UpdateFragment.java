/*
 * A status screen with buttons to enter the app, check for an update and log out, plus the
 * subscription expiry date. Checking asks requestManager for update info, and its callback runs
 * checkVersion, which compares the server version with the installed one and offers the update.
 * Accepting builds the progress dialog, then starts a DownloadTask that reports through handler.
 * When the download finishes, the APK is kept only if its signatures equal those of the installed
 * app, and is then passed to the package installer. Logout clears the logged-in flag and restarts
 * the process at MainActivity.
 */
package com.cylenex.iptv.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.download.ApkFileUtils;
import com.cylenex.iptv.download.DownloadTask;
import com.cylenex.iptv.helper.DialogHelper;
import com.cylenex.iptv.models.login.Login;
import com.cylenex.iptv.navigation.MenuPresenter;
import com.cylenex.iptv.callbacks.ResultCallback;

import java.io.File;
import java.util.Arrays;

public class UpdateFragment extends Fragment {

    /**
     * Set in downloadApk and read by handler for progress, so it is valid only once a download has
     * started.
     */
    private DownloadTask downloader;
    /**
     * Replaced by prepareProgressDialog on every accepted update offer.
     */
    ProgressDialog progressDialog;

    public static UpdateFragment newInstance() {
        return new UpdateFragment();
    }

    /**
     * Only the logged-in flag changes; the process then exits after launching MainActivity in a
     * new task.
     */
    private void logout(View view) {
        AppSettings.setLoggedIn(getContext(), false);
        getActivity().finish();
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Runtime.getRuntime().exit(0);
    }

    /**
     * apkPath is where DownloadTask writes and where handler later reads the file for the
     * signature check and the install.
     */
    private void downloadApk(String downloadUrl) {
        Log.i("tig", "downloadUrl==" + downloadUrl);
        progressDialog.show();
        String apkPath = ApkFileUtils.getUpgradeApkPath((BaseActivity) getContext());
        Log.i("TAG", apkPath);
        downloader = new DownloadTask(downloadUrl, handler, 1, apkPath);
        downloader.start();
    }

    // Download messages: 1 started, 2 progress, 3 finished, 4 failed
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    progressDialog.setMax(100);
                    break;
                case 2:
                    Log.i("TAG", "down size == " + downloader.getDownloadedSize());
                    // Float division keeps the fraction: 512 of 2048 bytes gives 0.25 × 100 = 25.
                    int percent = (int) (((float) downloader.getDownloadedSize()
                            / downloader.getFileSize()) * 100);
                    progressDialog.setProgress(percent);
                    break;
                case 3:
                    progressDialog.dismiss();
                    String apkPath = ApkFileUtils.getUpgradeApkPath((BaseActivity) getContext());
                    // An APK that fails the signature check, or cannot be read, is deleted and
                    // reported as a failed download.
                    if (!isSignedLikeInstalledApp(getContext(), apkPath)) {
                        new File(apkPath).delete();
                        Toast.makeText((BaseActivity) getContext(), R.string.down_failed, Toast.LENGTH_LONG).show();
                        break;
                    }
                    Toast.makeText((BaseActivity) getContext(), R.string.down_success, Toast.LENGTH_LONG).show();
                    Uri uri;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(getContext(), "com.cylenex.iptv.fileprovider", new File(apkPath));
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        uri = Uri.parse("file://" + apkPath);
                    }
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(intent);
                    // The activity finishes once the installer has been launched.
                    getActivity().finish();
                    break;
                case 4:
                    progressDialog.dismiss();
                    Toast.makeText((BaseActivity) getContext(), R.string.down_failed, Toast.LENGTH_LONG).show();
                    break;
            }
        }

    };

    private void onCheckUpdateClick(View view) {
        checkUpdate(false);
    }

    /**
     * True only when the archive carries at least one signature and both arrays match element by
     * element; an unreadable archive yields null, and any exception yields false.
     */
    private boolean isSignedLikeInstalledApp(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            Log.i("TAG", "EEE=" + e);
            return false;
        }
    }

    private void clearCachedLists() {
        ((BaseActivity) getContext()).sharedObject.setSerieses(null);
        ((BaseActivity) getContext()).sharedObject.setMusics(null);
        ((BaseActivity) getContext()).sharedObject.setVods(null);
        ((BaseActivity) getContext()).sharedObject.setChannels(null);
        ((BaseActivity) getContext()).sharedObject.setVods(null);
        ((BaseActivity) getContext()).sharedObject.setEntertainment(null);
        ((BaseActivity) getContext()).sharedObject.setMultiChannels(null);
    }

    /**
     * Makes the menu visible and loads its entries.
     */
    private void enterApp() {
        MenuPresenter menuPresenter = MenuPresenter.getInstance(getContext());
        menuPresenter.setMenuVisible(true);
        menuPresenter.loadMenu();
    }

    private void showUpdateDialog() {
        DialogHelper.getInstance().showMessageRes((BaseActivity) getContext(), R.string.has_update_app,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int id) {
                        // prepareProgressDialog must come first, because downloadApk shows the
                        // field it creates.
                        prepareProgressDialog();
                        downloadApk(((BaseActivity) getContext()).appState.getUpdateInfo()
                                .getPath().trim());
                        dialogInterface.dismiss();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        // Cancelling the offer only shows a toast.
                        Toast.makeText((BaseActivity) getContext(), "No Update", Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void prepareProgressDialog() {
        progressDialog = new ProgressDialog((BaseActivity) getContext(), R.style.update_dialog);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(getString(R.string.down_apk));
        progressDialog.setIndeterminate(false);
        // Not cancellable, so back cannot hide it during a download; it closes on the finished or
        // failed message.
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()

        {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns null if the package info cannot be read.
     */
    public String getVersionName(Context context) {
        String versionName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0);
            versionName = packageInfo.versionName;

        } catch (Exception e) {
            Log.i("TAG", "EEE=" + e);
        }
        return versionName;
    }

    /**
     * Setting the callback before loadUpdateInfo lets the response to this request reach onNext,
     * which runs checkVersion; onError and the other hooks do nothing.
     */
    public void checkUpdate(boolean isManual) {
        ResultCallback callBack = new ResultCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Object o) {
                Log.d("devtag", "update " + o);
                checkVersion();
            }

            @Override
            public void onError(Throwable e) {

            }
        };

        ((BaseActivity) getContext()).requestManager.setCallback(callBack);
        ((BaseActivity) getContext()).requestManager.loadUpdateInfo(R.id.frame_check_update_status);

    }

    /**
     * Both versions are compared number by number (Update.isNewerThan). For example, "2.1.0"
     * against "2.0.9", or "1.10" against "1.9", offers the update. An equal or lower version shows
     * nothing.
     */
    public void checkVersion() {
        Log.i("tig", "UpdateInfo==" + ((BaseActivity) getContext()).appState.getUpdateInfo()
                .getVersion() + "+++++" + getVersionName((BaseActivity) getContext()));
        // Any exception thrown while reading or comparing the versions shows the no-update dialog
        // instead.
        try {
            if (((BaseActivity) getContext()).appState.getUpdateInfo()
                    .isNewerThan(getVersionName((BaseActivity) getContext()))) {
                showUpdateDialog();
            }

        } catch (Exception e) {
            Log.e("tig", "response_Error = " + e);
            DialogHelper.getInstance().showMessageRes((BaseActivity) getContext(),
                    R.string.no_update_app, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int id) {
                            dialogInterface.dismiss();
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            Toast.makeText((BaseActivity) getContext(), "No Update", Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaseActivity) getContext()).fragmentNavigator.showFragment("fragment_header");
        clearCachedLists();
        View v = inflater.inflate(R.layout.fragment_status, container, false);

        Button enterButton = v.findViewById(R.id.enter);
        Button checkUpdateButton = v.findViewById(R.id.check_up_bt_st);
        Button logoutButton = v.findViewById(R.id.logout_bt_st);

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterApp();
            }
        });
        checkUpdateButton.setOnClickListener(this::onCheckUpdateClick);
        logoutButton.setOnClickListener(this::logout);

        // Needs a login in sharedObject; the expiry text is selected so it can scroll if the
        // layout gives it marquee ellipsizing.
        Login login = ((BaseActivity) getContext()).sharedObject.getLogin();
        TextView expire_day = v.findViewById(R.id.ex_date);
        expire_day.setText(login.getExpireDate());
        expire_day.setSelected(true);

        return v;
    }
}
