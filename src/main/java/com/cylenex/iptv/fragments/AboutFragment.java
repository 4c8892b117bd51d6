/*
 * Shows the app version, the OS release and one test dimension, and runs an in-app update. The
 * button asks the activity's request manager for update info; a newer version opens a dialog, and
 * confirming starts a DownloadTask whose Handler messages drive a progress dialog. ApkFileUtils
 * supplies the same upgrade path when downloading and when installing, so both steps use one file.
 * On success the APK goes to the package installer and the host activity finishes; on failure
 * downloadCallback is asked to retry. progressDialog and apkDownloader are shared with the
 * Handler, so both must be set before any message arrives.
 */
package com.cylenex.iptv.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.cylenex.iptv.download.ApkFileUtils;
import com.cylenex.iptv.download.DownloadTask;
import com.cylenex.iptv.helper.DialogHelper;
import com.cylenex.iptv.callbacks.ResultCallback;

import java.io.File;

public class AboutFragment extends Fragment {
    private TextView appVersionView;
    private TextView systemVersionView;
    private TextView screenDpView;
    Button updateButton;
    private ProgressDialog progressDialog;
    /**
     * Kept so the Handler can read the downloaded and total sizes while progress messages arrive.
     */
    private DownloadTask apkDownloader;
    public SettingsFragment.DownloadCallback downloadCallback;
    /**
     * Reacts to the what codes sent by the downloader: 1 sets the bar range, 2 updates progress, 3
     * installs the file, 4 reports failure.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    progressDialog.setMax(100);
                    break;
                case 2:
                    Log.i("TAG", "down size == " + apkDownloader.getDownloadedSize());
                    // Float division keeps the fraction: 2,500,000 of 10,000,000 bytes gives 0.25
                    // × 100 = 25, where integer division would stay at 0 until the file is
                    // complete.
                    int progress = (int) ((float) apkDownloader.getDownloadedSize() / apkDownloader.getFileSize() * 100);
                    progressDialog.setProgress(progress);
                    break;
                case 3:
                    progressDialog.dismiss();
                    Toast.makeText((BaseActivity) getContext(), R.string.down_success, Toast.LENGTH_LONG).show();
                    if (downloadCallback != null)
                        downloadCallback.onDownloadSuccess();
                    // Open the downloaded APK with the package installer
                    String path = ApkFileUtils.getUpgradeApkPath((BaseActivity) getContext());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri data;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The authority must match a FileProvider declared for the app, or
                        // getUriForFile throws.
                        data = FileProvider.getUriForFile((BaseActivity) getContext(), "com.cylenex.iptv.fileprovider", new File(path));
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        data = Uri.parse("file://" + path);
                    }
                    intent.setDataAndType(data, "application/vnd.android.package-archive");
                    startActivity(intent);
                    getActivity().finish();
                    break;
                case 4:
                    progressDialog.dismiss();
                    Toast.makeText((BaseActivity) getContext(), R.string.down_failed, Toast.LENGTH_LONG).show();
                    if (downloadCallback != null)
                        downloadCallback.onRetry();
                    break;
            }
        }
    };

    private void onCheckClick(View v) {
        checkForUpdate();
    }

    /**
     * Needs prepareProgressDialog to have run first, because progressDialog.show() is called at
     * once. The path is the one the success case later opens, so the installer gets exactly the
     * file written here.
     */
    private void startDownload(String downloadUrl) {
        Log.i("tig", "downloadUrl==" + downloadUrl);
        progressDialog.show();
        String path = ApkFileUtils.getUpgradeApkPath((BaseActivity) getContext());
        Log.i("TAG", path);
        apkDownloader = new DownloadTask(downloadUrl, downloadHandler, 1, path);
        apkDownloader.start();
    }

    private void initViews() {
        appVersionView.setText(getAppVersion());
        systemVersionView.setText(getSystemVersion());
        // getDimension returns pixels as a float, so the view shows a value such as "24.0" rather
        // than dp.
        screenDpView.setText(getContext().getResources().getDimension(R.dimen.size_test) + "");
        updateButton.setOnClickListener(view -> {
            onCheckClick(view);
        });
    }

    /**
     * Confirming builds the progress dialog before startDownload, which shows it. The download URL
     * comes from the stored update info with surrounding whitespace trimmed. Cancelling only shows
     * a toast.
     */
    private void showUpdateDialog() {
        DialogHelper.getInstance().showMessageRes((BaseActivity) getContext(),
                R.string.has_update_app, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prepareProgressDialog();
                        startDownload(((BaseActivity) getContext()).appState.getUpdateInfo().getPath().trim());
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Toast.makeText((BaseActivity) getContext(), "No Update", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * The dialog cannot be cancelled by back press or outside touch, so it stays until the Handler
     * dismisses it on success or failure. Its range becomes 0–100 when message 1 arrives.
     */
    private void prepareProgressDialog() {
        progressDialog = new ProgressDialog((BaseActivity) getContext(), R.style.update_dialog);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(getString(R.string.down_apk));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Falls back to "1.0" when the package lookup throws.
     */
    public String getAppVersion() {
        String info = "1.0";
        try {
            info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {

        }
        return info;
    }

    public String getSystemVersion() {
        String info = "1.0";
        try {
            info = Build.VERSION.RELEASE;
        } catch (Exception e) {

        }
        return info;
    }

    /**
     * The callback is registered before loadUpdateInfo so it is in place when the result arrives.
     * onNext ignores its argument; handleUpdateInfo reads the info stored in appState instead.
     */
    public void checkForUpdate() {
        ResultCallback subscriber = new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(Object o) {
                handleUpdateInfo();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        ((BaseActivity) getContext()).requestManager.setCallback(subscriber);
        ((BaseActivity) getContext()).requestManager.loadUpdateInfo(R.id.frame_check_update);
    }

    /**
     * The update dialog appears only when the stored info is newer than the installed version, and
     * nothing is shown when it is not. Any exception while reading or comparing, such as absent
     * update info, shows the no-update message instead.
     */
    public void handleUpdateInfo() {
        Log.i("tig", "UpdateInfo==" + ((BaseActivity) getContext()).appState.getUpdateInfo().getVersion() + "+++++" + getAppVersion());
        try {
            if (((BaseActivity) getContext()).appState.getUpdateInfo().isNewerThan(getAppVersion())) {
                showUpdateDialog();
            }
        } catch (Exception ex) {
            Log.e("tig", "response_Error = " + ex);
            DialogHelper.getInstance().showMessageRes((BaseActivity) getContext(),
                    R.string.no_update_app, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Toast.makeText((BaseActivity) getContext(), "No Update", Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up before initViews, which writes into them and wires the button.
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        appVersionView = rootView.findViewById(R.id.about_app_version);
        systemVersionView = rootView.findViewById(R.id.about_system_version);
        screenDpView = rootView.findViewById(R.id.screan_dp);
        updateButton = rootView.findViewById(R.id.check_update);
        initViews();
        return rootView;
    }
}
