/*
 * Runs the settings screen: initViews binds a menu of animated buttons that each replace
 * frame_content with a settings sub-fragment on the back stack, and fills the account, device MAC
 * and activation code views when showAccountInfo is called. The update flow goes checkForUpdate →
 * showUpdateDialog → prepareDownloadDialog → startDownload, after which a DownloadTask reports
 * progress through downloadHandler messages 1 to 4, ending either in an install intent that
 * finishes the activity or in a retry callback. Static helpers run the six-character password
 * flow: requirePassword picks a set-new or enter-existing dialog depending on whether a password
 * is stored, and both report to the caller only through PasswordCallback. prepareDownloadDialog
 * must run before startDownload and before any handler message, since both use downloadDialog.
 */
package com.cylenex.iptv.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.BaseFragment;
import com.cylenex.iptv.R;
import com.cylenex.iptv.core.DisplayHelper;
import com.cylenex.iptv.core.DeviceInfo;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.data.PasswordDialog;
import com.cylenex.iptv.download.ApkFileUtils;
import com.cylenex.iptv.download.DownloadTask;
import com.cylenex.iptv.helper.DialogHelper;
import com.cylenex.iptv.models.login.Login;
import com.cylenex.iptv.navigation.SettingsPresenter;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

    private EditText codeInput;
    private TextView packageText, durationText, startText, expireText, statusText, activeCodeText, macText;
    private LinearLayout subscriptionLayout;
    private LinearLayout generalPanel, translatePanel, aboutPanel, userPanel,toolsPanel;

    /**
     * Optional listener told when a download succeeds or fails; every use checks it for null.
     */
    public DownloadCallback updateCallback;

    /**
     * Caches the last version name read by getAppVersionName; it keeps its old value, or null,
     * when a lookup fails.
     */
    private String versionName;
    private DownloadTask downloadTask;

    private HeaderFragment headerFragment;
    /**
     * Starts at zero and is never changed in this class.
     */
    private int menuIndex = 0;
    private ProgressDialog downloadDialog;


    /**
     * Created without a Looper argument, so it binds to the creating thread's looper and lets
     * download messages update the progress dialog there.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 sets the bar to a 0–100 scale; message 2 computes the percent in
                // float, so 512 of 2048 bytes gives 25 rather than the 0 that integer division
                // would give.
                case 1:
                    downloadDialog.setMax(100);
                    break;
                case 2:
                    Log.i("TAG", "down size == " + downloadTask.getDownloadedSize());
                    int progress = (int) ((float) downloadTask.getDownloadedSize() / downloadTask.getFileSize() * 100);
                    downloadDialog.setProgress(progress);
                    break;
                // On success the dialog closes, the callback is notified, and the downloaded APK
                // at the upgrade path is handed to the package installer before the activity
                // finishes.
                case 3:
                    downloadDialog.dismiss();
                    Toast.makeText((BaseActivity) activity, R.string.down_success, Toast.LENGTH_LONG).show();
                    if (updateCallback != null) {
                        updateCallback.onDownloadSuccess();
                    }
                    String filePath = ApkFileUtils.getUpgradeApkPath((BaseActivity) activity);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判断版本是否在7.0以上
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//'添加这一句表示对目标应用临时授权该Uri所代表的文件'
                        uri = FileProvider.getUriForFile((BaseActivity) activity,
                                "com.cylenex.iptv.fileprovider", new File(filePath));//通过FileProvider创建一个content类型的Uri
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        uri = Uri.parse("file://" + filePath);
                    }
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(intent);
                    getActivity().finish();
                    break;
                // On failure the dialog closes and retrying is left to updateCallback; nothing is
                // retried here.
                case 4:
                    downloadDialog.dismiss();
                    Toast.makeText((BaseActivity) activity, R.string.down_failed, Toast.LENGTH_LONG).show();
                    if (updateCallback != null) {
                        updateCallback.onRetry();
                    }
                    break;
            }
        }
    };

    /**
     * Builds a password dialog whose buttons route to onPasswordDialogOk and
     * onPasswordDialogCancel; cancelable only controls whether back or outside touches can close
     * it.
     */
    public static void showPasswordDialog(Context context, int messageResId,
                                          final PasswordCallback callback, boolean cancelable) {
        final PasswordDialog.Builder builder = new PasswordDialog.Builder((BaseActivity) context);
        builder.setMessage(messageResId);
        builder.setPositiveButton(R.string.sure, (dialogInterface, i) -> onPasswordDialogOk(builder, callback, context, dialogInterface, i));
        builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> onPasswordDialogCancel(callback, dialogInterface, i));
        PasswordDialog dialog = builder.create();
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    /**
     * Confirming prepares the progress dialog and downloads from the trimmed update path;
     * cancelling only shows a toast.
     */
    private void showUpdateDialog() {
        DialogHelper.getInstance().showMessageRes((BaseActivity) activity, R.string.has_update_app, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prepareDownloadDialog();
                startDownload(((BaseActivity) activity).appState.getUpdateInfo().getPath().trim());
                dialog.dismiss();
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Toast.makeText((BaseActivity) activity, "No Update", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Must run before startDownload, which shows this dialog, and before the handler uses it; it
     * is not cancelable, so it closes only on messages 3 or 4.
     */
    private void prepareDownloadDialog() {
        downloadDialog = new ProgressDialog((BaseActivity) activity, R.style.update_dialog);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setTitle(getString(R.string.down_apk));
        downloadDialog.setIndeterminate(false);
        downloadDialog.setCancelable(false);
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Cancel always notifies the callback before dismissing.
     */
    private static void onPasswordDialogCancel(PasswordCallback callback, DialogInterface dialogInterface, int i) {
        callback.onCancel();
        dialogInterface.dismiss();
    }

    private static void onPasswordDialogOk(PasswordDialog.Builder builder,
                                           PasswordCallback callback,
                                           Context context, DialogInterface dialogInterface, int i) {
        // Accepts exactly six characters: null, empty and "12345" all fail, call onCancel and show
        // an error, and the dialog is not dismissed, so the user may try again; "123456" is passed
        // on and the dialog closes.
        if (builder.getPassword() == null
                || builder.getPassword().equals("")
                || builder.getPassword().length() != 6) {
            callback.onCancel();
            Toast.makeText(context, R.string.error_pwd_meaagse, Toast.LENGTH_SHORT).show();

        } else {
            callback.onPasswordEntered(builder.getPassword());
            dialogInterface.dismiss();
        }
    }

    /**
     * With no stored password the user is asked to create one; otherwise the entry is checked
     * against the stored one. Either way the caller's onPasswordEntered receives an empty string,
     * never the typed password.
     */
    public static void requirePassword(Context context, PasswordCallback callback, boolean modal) {
        if (AppSettings.getPassword(context).isEmpty()) {
            showSetPasswordDialog(context, callback, modal);
        } else {
            showEnterPasswordDialog(context, callback, modal);
        }
    }

    /**
     * The previous content is replaced and the transaction is put on the back stack, so back
     * returns to the menu.
     */
    private void showFragment(Fragment newFragment) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        // Replace whatever is in the frame_content view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        transaction.addToBackStack(null);
        transaction.replace(R.id.frame_content, newFragment);

        // Commit the transaction
        transaction.commit();
    }

    /**
     * Requires prepareDownloadDialog first; the APK goes to the same upgrade path that message 3
     * later installs from, and progress arrives through downloadHandler.
     */
    private void startDownload(String downloadUrl) {
        Log.i("tige", "downloadUrl==" + downloadUrl);
        downloadDialog.show();
        String filePath = ApkFileUtils.getUpgradeApkPath((BaseActivity) activity);
        Log.i("TAG", filePath);
        downloadTask = new DownloadTask(downloadUrl, downloadHandler,
                1, filePath);
        downloadTask.start();
    }

    /**
     * A six-character entry that differs from the stored password shows an error and cancels; a
     * match reports success with an empty string.
     */
    private static void showEnterPasswordDialog(Context context, PasswordCallback callback, boolean cancelable) {
        showPasswordDialog(context, R.string.input_pwd_meaagse, new PasswordCallback() {
            @Override
            public void onPasswordEntered(String password) {
                if (password.equals(AppSettings.getPassword(context))) {
                    callback.onPasswordEntered("");
                } else {
                    Toast.makeText(context, R.string.error_pwd_meaagse, Toast.LENGTH_SHORT).show();
                    callback.onCancel();
                }
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        }, cancelable);
    }

    /**
     * Each menu entry plays its own start animation and, on click, pushes a new sub-fragment
     * through showFragment; these lambdas, not onClick, handle the menu entries.
     */
    private void bindSettingsMenu(View view) {

        LinearLayout userSettings = view.findViewById(R.id.user_setting);
        LinearLayout generalSettings = view.findViewById(R.id.general_setting);
        LinearLayout translateSettings = view.findViewById(R.id.translate_setting);
        LinearLayout aboutSettings = view.findViewById(R.id.about_setting);
        LinearLayout toolsSettings = view.findViewById(R.id.tools_setting);
        LinearLayout buttonDistributer = view.findViewById(R.id.button_distributer);

        userSettings.startAnimation
                (AnimationUtils.loadAnimation(getContext(), R.anim.us_menu_bt_start_animation));
        generalSettings.startAnimation
                (AnimationUtils.loadAnimation(getContext(), R.anim.gs_menu_bt_start_animation));
        translateSettings.startAnimation
                (AnimationUtils.loadAnimation(getContext(), R.anim.ts_menu_bt_start_animation));
        aboutSettings.startAnimation
                (AnimationUtils.loadAnimation(getContext(), R.anim.as_menu_bt_start_animation));
        toolsSettings.startAnimation
                (AnimationUtils.loadAnimation(getContext(), R.anim.os_menu_bt_start_animation));
        buttonDistributer.startAnimation
                (AnimationUtils.loadAnimation(getContext(), R.anim.distributer_bt_start_animation));

        userSettings.setOnClickListener(view1 -> openUserSettings(view1));
        generalSettings.setOnClickListener(view1 -> openGeneralSettings(view1));
        translateSettings.setOnClickListener(view1 -> openSubtitleSettings(view1));
        aboutSettings.setOnClickListener(view1 -> openAboutSettings(view1));
        toolsSettings.setOnClickListener(view1 -> openToolsSettings(view1));
        buttonDistributer.setOnClickListener(view1 -> openDistributerSettings(view1));

    }

    /**
     * Stores the six-character entry as the new password without asking for it twice, then reports
     * success with an empty string.
     */
    private static void showSetPasswordDialog(Context context, PasswordCallback callback, boolean cancelable) {
        showPasswordDialog(context, R.string.input_new_pwd_meaagse, new PasswordCallback() {
            @Override
            public void onPasswordEntered(final String password) {
                AppSettings.setPassword(context, password);
                Toast.makeText(context, R.string.new_pwd_success, Toast.LENGTH_SHORT).show();
                callback.onPasswordEntered("");
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        }, cancelable);
    }

    private void openDistributerSettings(View view) {
        Fragment fragment = new DistributerSettingFragment();
        showFragment(fragment);
    }

    private void openToolsSettings(View view) {
        Fragment fragment = new ToolsSettingsFragment();
        showFragment(fragment);
    }

    private void openAboutSettings(View view) {
        Fragment fragment = new AboutFragment();
        showFragment(fragment);
    }

    private void openSubtitleSettings(View view) {
        Fragment fragment = new SubtitleSettingsFragment();
        showFragment(fragment);
    }

    private void openGeneralSettings(View view) {
        Fragment fragment = new GeneralSettingsFragment();
        showFragment(fragment);
    }

    private void openUserSettings(View view) {

        Fragment fragment = UserSettingsFragment.newInstance();
        showFragment(fragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings_test;
    }

    /**
     * Returns the installed versionName; on a lookup error it logs and returns whatever the field
     * held before, which is null on the first call.
     */
    public String getAppVersionName(Context context) {
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.i("TAG", "EEE=" + e);
        }
        return versionName;
    }

    /**
     * Sets player and TV modes off before binding views; only button_connect is registered with
     * this class's onClick here.
     */
    @Override
    public void initViews(View view) {
        ((BaseActivity) activity).appState.playerMode = false;
        this.rootView = view;
        tag = "fragment_settings";
        ((BaseActivity) activity).appState.tvMode = false;

        bindSettingsMenu(view);
        codeInput = view.findViewById(R.id.user_code_et);
        subscriptionLayout = view.findViewById(R.id.subscription_details);
        activeCodeText = view.findViewById(R.id.active_code_content);
        statusText = view.findViewById(R.id.status_content);
        packageText = view.findViewById(R.id.package_content);
        durationText = view.findViewById(R.id.duration_content);
        startText = view.findViewById(R.id.start_content);
        expireText = view.findViewById(R.id.expire_content);
        macText = view.findViewById(R.id.mac_content);
        view.findViewById(R.id.button_connect).setOnClickListener(this);

    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {

    }

    /**
     * Update and connect clicks are tracked and passed to the hosting listener with this
     * fragment's tag; each remaining case shows one of the five panels and hides the other four.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_update:
            case R.id.button_connect:
                Analytics.trackClick(view, tag);
                listener.onButtonClicked(view, tag);
                break;
            case R.id.user_setting:
                userPanel.setVisibility(View.VISIBLE);
                generalPanel.setVisibility(View.GONE);
                translatePanel.setVisibility(View.GONE);
                toolsPanel.setVisibility(View.GONE);
                aboutPanel.setVisibility(View.GONE);
                break;
            case R.id.general_setting:
                userPanel.setVisibility(View.GONE);
                generalPanel.setVisibility(View.VISIBLE);
                translatePanel.setVisibility(View.GONE);
                toolsPanel.setVisibility(View.GONE);
                aboutPanel.setVisibility(View.GONE);
                break;
            case R.id.translate_setting:
                userPanel.setVisibility(View.GONE);
                generalPanel.setVisibility(View.GONE);
                translatePanel.setVisibility(View.VISIBLE);
                toolsPanel.setVisibility(View.GONE);
                aboutPanel.setVisibility(View.GONE);
                break;
            case R.id.about_setting:
                userPanel.setVisibility(View.GONE);
                generalPanel.setVisibility(View.GONE);
                translatePanel.setVisibility(View.GONE);
                toolsPanel.setVisibility(View.GONE);
                aboutPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.tools_setting:
                userPanel.setVisibility(View.GONE);
                generalPanel.setVisibility(View.GONE);
                translatePanel.setVisibility(View.GONE);
                toolsPanel.setVisibility(View.VISIBLE);
                aboutPanel.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Mirrors the panel switching in onClick, so moving focus onto a menu entry shows its panel
     * the same way a click would.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.user_setting:
                userPanel.setVisibility(View.VISIBLE);
                generalPanel.setVisibility(View.GONE);
                translatePanel.setVisibility(View.GONE);
                toolsPanel.setVisibility(View.GONE);
                aboutPanel.setVisibility(View.GONE);
                break;
            case R.id.general_setting:
                userPanel.setVisibility(View.GONE);
                generalPanel.setVisibility(View.VISIBLE);
                translatePanel.setVisibility(View.GONE);
                toolsPanel.setVisibility(View.GONE);
                aboutPanel.setVisibility(View.GONE);
                break;
            case R.id.translate_setting:
                userPanel.setVisibility(View.GONE);
                generalPanel.setVisibility(View.GONE);
                translatePanel.setVisibility(View.VISIBLE);
                toolsPanel.setVisibility(View.GONE);
                aboutPanel.setVisibility(View.GONE);
                break;
            case R.id.about_setting:
                userPanel.setVisibility(View.GONE);
                generalPanel.setVisibility(View.GONE);
                translatePanel.setVisibility(View.GONE);
                toolsPanel.setVisibility(View.GONE);
                aboutPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.tools_setting:
                userPanel.setVisibility(View.GONE);
                generalPanel.setVisibility(View.GONE);
                translatePanel.setVisibility(View.GONE);
                toolsPanel.setVisibility(View.VISIBLE);
                aboutPanel.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * The header is looked up again on each resume and set to the settings title when present.
     */
    @Override
    public void onResume() {
        super.onResume();
        headerFragment = (HeaderFragment) ((BaseActivity) activity).fragmentNavigator.findFragment("fragment_header");
        if (headerFragment != null)
            headerFragment.setLanguageText(getString(R.string.settings));
    }

    /**
     * Writes the typed code under the "code" key that showAccountInfo reads back when no login
     * exists, then asks the presenter to save settings.
     */
    public void saveActivationCode() {
        ((BaseActivity) activity).lifecycleHelper.putString("code", codeInput.getText().toString());
        SettingsPresenter.getInstance(activity).saveSettings(false);
    }

    public void startUpdateCheck() {
        SettingsPresenter.getInstance(activity).checkForUpdates(false);
    }

    /**
     * Subscription details are hidden when the expiry date is before now or the status is
     * "inactive", and filled otherwise; the start and expiry fields show "-" when empty.
     */
    public void showAccountInfo() {

        Login login = ((BaseActivity) activity).sharedObject.getLogin();
        if (login != null) {
            String expDate = login.getExpireDate();
            DisplayHelper displayHelper = DisplayHelper.getInstance(activity);
            Date currentDate = Calendar.getInstance().getTime();
            if (displayHelper.parseDate(expDate).before(currentDate) ||
                    login.getStatus().equals("inactive")) {
                subscriptionLayout.setVisibility(View.GONE);
            } else {
                // The block may have been hidden by an earlier answer on this screen.
                subscriptionLayout.setVisibility(View.VISIBLE);
                packageText.setText(login.getPackage());
                durationText.setText(login.getMonths());
                startText.setText(login.getStartDate().isEmpty() ? "-" : login.getStartDate());
                expireText.setText(login.getExpireDate().isEmpty() ? "-" : login.getExpireDate());
                statusText.setText(login.getStatus());
                activeCodeText.setText(login.getUserCode());
            }
        }
        // The MAC and code fields are filled whether or not a login exists; without one the code
        // comes from the saved "code" preference, defaulting to an empty string.
        DeviceInfo networkAddress = DeviceInfo.getInstance(activity);
        macText.setText(networkAddress.readEthernetMac());
        if (login != null) {
            codeInput.setText(login.getUserCode());
        } else {
            SharedPreferences sharedPreferences = ((BaseActivity) activity).lifecycleHelper.getPrefs();
            codeInput.setText(sharedPreferences.getString("code", ""));
        }

    }

    /**
     * The update dialog appears only when the update info is newer than the installed version; if
     * it is not, nothing is shown, and any exception, such as missing update info, shows a "no
     * update" message.
     */
    public void checkForUpdate() {
        Log.i("tige", "UpdateInfo==" + ((BaseActivity) activity).appState.getUpdateInfo().getVersion()
                + "+++++" + getAppVersionName((BaseActivity) activity));
        try {
            if (((BaseActivity) activity).appState.getUpdateInfo().isNewerThan(getAppVersionName((BaseActivity) activity))) {
                showUpdateDialog();
            }
        } catch (Exception e) {
            Log.e("tige", "response_Error = " + e);
            DialogHelper.getInstance().showMessageRes((BaseActivity) activity, R.string.no_update_app, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Toast.makeText((BaseActivity) activity, "No Update", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Callers receive onCancel for cancellation, an invalid entry or a wrong password, and
     * onPasswordEntered with an empty string on success.
     */
    public interface PasswordCallback {
        void onCancel();

        void onPasswordEntered(String password);
    }

    /**
     * onRetry follows download failure and onDownloadSuccess follows completion, before the
     * installer is started.
     */
    public interface DownloadCallback {
        void onRetry();

        void onDownloadSuccess();
    }
}
