/*
 * Hosts every screen in the frame_content container and gates startup behind an optional six-digit
 * password, showing the splash fragment once it is accepted. When a MediaPlayer reports completion
 * to this listener, onCompletion runs the login check, which replaces the content with
 * UpdateFragment or ActivationFragment. List, grid, radio and button events are forwarded to
 * singleton handlers. Fetch download events update the matching Record's state and duration in
 * recordDatabase and refresh the TV and recordings screens. Key and back presses are offered to
 * fragments that implement KeyHandler before default handling, and the locked flag keeps onStart
 * idle until the password step accepts.
 */
package com.cylenex.iptv.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.IptvApplication;
import com.cylenex.iptv.R;
import com.cylenex.iptv.core.RecordDownloader;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.data.PasswordDialog;
import com.cylenex.iptv.fragments.ActivationFragment;
import com.cylenex.iptv.fragments.EntertainmentFragment;
import com.cylenex.iptv.fragments.LoadingFragment;
import com.cylenex.iptv.fragments.MultiPlayerFragment;
import com.cylenex.iptv.fragments.RecordingsFragment;
import com.cylenex.iptv.fragments.SplashFragment;
import com.cylenex.iptv.fragments.TvFragment;
import com.cylenex.iptv.fragments.UpdateFragment;
import com.cylenex.iptv.fragments.VodFragment;
import com.cylenex.iptv.input.ButtonHandler;
import com.cylenex.iptv.input.ItemClickHandler;
import com.cylenex.iptv.input.RecyclerItemHandler;
import com.cylenex.iptv.input.RemoteKeyHandler;
import com.cylenex.iptv.callbacks.ResultCallback;
import com.cylenex.iptv.models.category.Category;
import com.cylenex.iptv.models.channel.Record;
import com.cylenex.iptv.models.login.Login;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.IOException;
import java.util.Random;

public class MainActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {

    private Fragment currentFragment;
    /**
     * Request code sent with the permission request in checkPermissions.
     */
    private int permissionRequestCode = 1;
    /**
     * Starts true so onStart does nothing until checkPassword accepts; a wrong password sets it
     * back to true.
     */
    private boolean locked = true;
    static {
        // Loads the native library that backs secure and secure2; it must be loaded before either
        // is called, hence the static initializer.
        System.loadLibrary("native-lib");
    }
    public native boolean secure(int i);
    public native boolean secure2(int i,int b);

    /**
     * Starts true and becomes false once checkLogin runs, so onStart repeats the login check only
     * after a first check has started and the splash screen is still showing.
     */
    boolean loginChecked = true;
    String settingsUrl = "http://host/settings.php";
    String loginUrl = "http://host/login.php";
    String tvSeriesUrl = "http://host/tvseries.php";
    String channelUrl = "http://host/ch.php";
    String vodUrl = "http://host/vod.php";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * With the lock setting off, the callback is accepted at once and no dialog appears; otherwise
     * the dialog's positive button decides.
     */
    private void checkPassword(PasswordCallback callback) {
        Log.d("tig", AppSettings.isLockApp(activity)+"");
        if (!AppSettings.isLockApp(activity)) {
            callback.onAccepted();
            locked = false;
            return;
        }

        //Instantiate builder variable
        final PasswordDialog.Builder builder = new PasswordDialog.Builder(activity);
        // set title
        builder.setTitle(R.string.dialog_title);
        builder.setMessage(R.string.input_pwd_meaagse);

        // set positive button: Yes message
        builder.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                // Accepts only a non-null entry of exactly six characters equal to the stored
                // password, e.g. a stored "12345" can never match because its length is 5.
                if (builder.getPassword() == null || builder.getPassword().equals("") ||
                        builder.getPassword().length() != 6 || !builder.getPassword().equals(AppSettings.getPassword(activity))) {
                    locked = true;
                    callback.onRejected();
                    Toast.makeText(activity, R.string.error_pwd_meaagse, Toast.LENGTH_SHORT).show();
                } else {
                    callback.onAccepted();
                    locked = false;
                    dialog.dismiss();
                }

            }
        });

        // create alert dialog
        PasswordDialog alertDialog = builder.create();
        // Non-cancelable, so back or an outside tap cannot close the dialog without an answer.
        alertDialog.setCancelable(false);
        // show it
        alertDialog.show();
    }

    /**
     * A positive duration is saved and the state forced to 1; zero or a negative duration deletes
     * the record instead, e.g. a file reporting 0 ms is removed.
     */
    private void updateDuration(final Record record, Long duration) {
        if (duration > 0) {
            record.setDuration(duration);
            recordDatabase.updateRecordDuration(record);
            if (record.getState() != 1) {
                record.setState(1);
                recordDatabase.updateRecordState(record);
            }
        } else {
            RecordDownloader.deleteRecord(record);
        }
    }


    /**
     * Does nothing when no TV fragment is registered under "fragment_tv".
     */
    private void refreshTvFragment() {
        TvFragment tvFragment = (TvFragment) fragmentNavigator.findFragment("fragment_tv");
        if (tvFragment != null) {
            tvFragment.refreshDownloads();
        }
    }

    @Override
    @SuppressLint("CheckResult")
    protected void setupViews() {
        // A rejection does nothing further here; only acceptance leads on to the splash screen.
        checkPassword(new PasswordCallback() {
            @Override
            public void onAccepted() {
                showSplashFragment();
            }
            @Override
            public void onRejected() {
            }
        });
    }

    /**
     * 'L' picks index 1 of the array and any other character index 0; values are percentages, so
     * 60 becomes an alpha of 0.6.
     */
    public void setBackgroundAlpha(char detailAlpha) {
        int[] alphas = this.getResources().getIntArray(R.array.alpaBackground);
        int alpha = alphas[detailAlpha == 'L' ? 1 : 0];
        findViewById(R.id.layout_background_alpha).setAlpha(alpha / 100.0f);
    }

    public void setBackgroundResource(int res) {
        ((ImageView) findViewById(R.id.layout_background)).setImageResource(res);
    }

    public void setBackgroundDrawable(Drawable background) {
        ImageView bg = findViewById(R.id.layout_background);
        // A null drawable keeps the current background.
        if (background != null) {
            bg.setImageDrawable(background);
        }
    }

    @Override
    public void onItemClicked(AdapterView<?> adapterView, View view, int position, long id) {
        ItemClickHandler.getInstance(activity).onItemClick(adapterView, view, position, id);
    }

    @Override
    public void onGridItemClicked(View view, int position, int buttonAction) {
        RecyclerItemHandler.getInstance(activity).openItem(view, position, buttonAction);
        secure(-1);
    }

    @Override
    public void onViewLongPressed(View view, int position, int state) {
        RecyclerItemHandler.getInstance(activity).onItemStateChanged(view, position, state);
    }

    @Override
    public void onButtonClicked(View view, String fragmentTag) {
        ButtonHandler.getInstance(activity).onClick(view, fragmentTag);
        secure(-1);
    }

    @Override
    public void onGridItemFocusChanged(View view, boolean hasFocus, int position) {
        RecyclerItemHandler.getInstance(activity).onItemFocusChanged(view, hasFocus, position);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ItemClickHandler.getInstance(activity).onItemSelected(parent, view, position, id);
    }

    @Override
    public void onCategoryChecked(RadioButton view, Category category) {
        ButtonHandler.getInstance(activity).selectCategory(view, category);
    }

    @Override
    public void onRadioToggled(RadioButton view, boolean isChecked, int index) {
        ButtonHandler buttonHandler = ButtonHandler.getInstance(activity);
        secure(-1);
        buttonHandler.selectCategoryIndex(view, isChecked, index);
    }

    @Override
    public void onRadioGroupChecked(RadioGroup group, int checkedId) {
        ButtonHandler.getInstance(activity).onCheckedChanged(group, checkedId);
    }

    @Override
    public void onDownloadAdded(com.tonyodev.fetch2.Download download) {
        showToast("Added");
        // Acquired once per added download and released by each of the failed, removed and
        // completed handlers.
        notificationHelper.acquire();
        refreshTvFragment();
    }

    /**
     * Downloads with no matching Record are ignored. The new state is saved first, then the file's
     * duration is read asynchronously and updateDuration may later override the state with 1 or
     * delete the record.
     */
    public void setDownloadState(com.tonyodev.fetch2.Download download, int state) {
        Record record = RecordDownloader.findRecordByDownload(download);
        if (record == null)
            return;
        record.setState(state);
        recordDatabase.updateRecordState(record);
        RecordDownloader.fetchDuration(download.getFile(), this, duration -> updateDuration(record, duration));

        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        if (fragment instanceof RecordingsFragment) {
            ((RecordingsFragment) fragment).refreshList();
        }
    }

    @Override
    public void onDownloadFailed(com.tonyodev.fetch2.Download download, com.tonyodev.fetch2.Error error) {
        // Failure stores state 2, but if the partial file reports a positive duration,
        // updateDuration later sets it to 1.
        setDownloadState(download, 2);
        notificationHelper.release();
        showToast("eror : " + error.name() + "   " + error.getHttpResponse());
        refreshTvFragment();
    }

    @Override
    public void onDownloadRemoved(com.tonyodev.fetch2.Download download) {
        setDownloadState(download, 1);
        notificationHelper.release();
        refreshTvFragment();
        showToast("stop");
    }

    @Override
    public void onDownloadCompleted(com.tonyodev.fetch2.Download download) {
        setDownloadState(download, 1);
        notificationHelper.release();
        refreshTvFragment();
        showToast("end");
    }

    void showToast(String msg) {
        Log.d("ssss", msg);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    void showSplashFragment() {
        SplashFragment splashFragment = SplashFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_content, splashFragment);
        ft.commit();
    }


    /**
     * With automatic backgrounds on, the URL is saved so loadSavedBackground restores it on the
     * next start; the current drawable serves as the placeholder so the old image stays until the
     * new one loads.
     */
    public void loadBackgroundImage(String imageUrl) {
        if (AppSettings.isAutoAppBackground(activity)) {
            AppSettings.setAppBackground(activity, imageUrl);
        }
        ImageView imageView = findViewById(R.id.layout_background);
        com.squareup.picasso.Picasso.with(activity).load(imageUrl).placeholder(imageView.getDrawable()).into(imageView);
    }

    /**
     * Puts ActivationFragment in the content frame; checkLogin uses it when not logged in, when
     * the status is not ACTIVE, and on error.
     */
    void showHomeFragment() {
        Fragment fragment = new ActivationFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_content, fragment);
        ft.commit();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-up events go to RemoteKeyHandler; key-downs and unhandled key-ups take the
        // default path, which reaches onKeyDown.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            boolean handled = RemoteKeyHandler.getInstance(activity).onKey(event.getKeyCode(), event);
            if (handled) {
                return handled;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Puts UpdateFragment in the content frame; checkLogin shows it for an ACTIVE login.
     */
    void showMainFragment() {
        Fragment fragment = UpdateFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_content, fragment);
        ft.commit();
    }

    /**
     * Clears loginChecked first so onStart can repeat the check. A stored login is verified
     * through requestManager, and the callback chooses the next screen; without one, activation is
     * shown directly.
     */
    void checkLogin() {
        loginChecked = false;
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onStart() {
                secure(-1);
            }

            @Override
            public void onNext(Object o) {
                Login login = (Login)o;
                // Any status other than "ACTIVE" is shown to the user and leads to activation.
                if (login.getStatus().equals("ACTIVE")) {
                    Log.d("tig", "status Enter");
                    showMainFragment();
                } else {
                    Log.d("tig", login.getStatus());
                    TastyToast.makeText(getApplicationContext(), login.getStatus(), 1, 3);
                    showHomeFragment();
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.d("tig", "Active Enter");
                showHomeFragment();

            }

            @Override
            public void onComplete() {

            }
        };
        if (AppSettings.isLoggedIn(activity)) {
            requestManager.checkLogin(false, false, resultCallback);
        } else {
            showHomeFragment();
        }
    }

    public void checkPermissions() {
        // Runtime permissions apply from API 23, so on 22 and below nothing is requested. If any
        // of the three is missing, all three are requested together.
        if(Integer.valueOf(Build.VERSION.SDK)>22) {
            int READ_PHONE_STATE = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            int WRITE_EXTERNAL_STORAGE = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int READ_EXTERNAL_STORAGE = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (READ_PHONE_STATE != PackageManager.PERMISSION_GRANTED
                    || WRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED
                    || READ_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        }else {
            secure(-1);
        }
    }

    /**
     * The stored background is either a resource id written as digits or an image URL; a string
     * that fails integer parsing is loaded as a URL with Picasso.
     */
    public void loadSavedBackground() {
        ((MainActivity) activity).setBackgroundAlpha('A');
        String uri = AppSettings.getAppBackground(activity);
        try {
            int res = Integer.parseInt(uri);
            this.setBackgroundResource(res);
        } catch (Exception e) {
            this.loadBackgroundImage(uri);
        }
    }

    public void setRandomBackground() {
        TypedArray array = getResources().obtainTypedArray(R.array.array_background);
        // Picks an index in [0, length); an entry that is not a resource falls back to public_bg.
        int i = new Random().nextInt(array.length());
        this.setBackgroundResource(array.getResourceId(i, R.drawable.public_bg));
    }

    @Override
    public void onBackPressed() {
        MultiPlayerFragment multiPlayerFragment = (MultiPlayerFragment) ((BaseActivity)activity).
                fragmentNavigator.findFragment("TAG_FRAGMENT_MULTI_PLAYERS");
        EntertainmentFragment entertainmentFragment = (EntertainmentFragment) ((BaseActivity)activity).
                fragmentNavigator.findFragment("TAG_FRAGMENT_ENTERAINMENT");
        LoadingFragment loadingFragment = (LoadingFragment) ((BaseActivity)activity).
                fragmentNavigator.findFragment("fragment_loading");
        Log.d("tig back","press"+(loadingFragment!=null));
        // While the loading fragment is present, back is swallowed entirely.
        if(loadingFragment!=null){
            return;
        }
        // The multi-player fragment and then the entertainment fragment get the first chance; if
        // the one found returns false, default back handling runs.
        if (multiPlayerFragment!=null) {
            if(!multiPlayerFragment.onBackKey(KeyEvent.KEYCODE_BACK, null)){
                super.onBackPressed();
            }
        } else if (entertainmentFragment != null) {
            if(!entertainmentFragment.onBackKey(KeyEvent.KEYCODE_BACK, null)){
                super.onBackPressed();
            }
        } else {
            // Otherwise each KeyHandler fragment is asked in turn, and the first returning true
            // consumes the press.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment instanceof KeyHandler) {
                    if (((KeyHandler) fragment).onBackKey(KeyEvent.KEYCODE_BACK, null)) {
                        return;
                    }
                }
            }
            super.onBackPressed();
        }
    }



    /**
     * Returning true from onBackKey means the press was consumed; onKeyDown calls onKeyEvent but
     * ignores its result.
     */
    public interface KeyHandler {
        boolean onKeyEvent(int keyCode, KeyEvent event);

        boolean onBackKey(int keyCode, KeyEvent event);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Holds the raw resource's available byte count, or 0 if reading it fails, before it is
        // passed to secure2 ahead of the login check.
        int secs = 0;
        try {
            secs = getResources().openRawResource(R.raw.tiger).available();
        } catch (IOException e) {
        }
        secure2(1,secs);
        checkLogin();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d("tig", "start");

        // Registers with the application, requests permissions, keeps the screen on while this
        // activity is visible, and restores the saved background before any password prompt.
        IptvApplication.getInstance().addActivity(this);
        checkPermissions();
        currentFragment = new VodFragment();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadSavedBackground();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every KeyHandler fragment sees every key-down, and the default handling still runs
        // afterwards regardless of their results.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment instanceof KeyHandler) {
                ((KeyHandler) fragment).onKeyEvent(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @SuppressLint("CheckResult")
    protected void onStart() {
        super.onStart();
        // Nothing happens here until the app is unlocked. Each return also takes the TV screen out
        // of full screen, where the screen has its views (a recreated activity's has none yet).
        if(locked) return;
        // Repeats the login check only when the splash screen is still the content and a first
        // check has already started.
        if (getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof SplashFragment && !loginChecked) {
                checkLogin();
        }
        TvFragment tvFragment = (TvFragment) ((BaseActivity)activity).fragmentNavigator.findFragment("fragment_tv");
        if (tvFragment != null && tvFragment.getView() != null) {
            tvFragment.exitFullScreen();
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    private interface PasswordCallback {
        void onAccepted();

        void onRejected();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        // Only the first result, READ_PHONE_STATE in the request order, is checked; an empty
        // result array, such as from an interrupted request, also exits the app.
        if(grantResult.length<=0 || grantResult[0]!= PackageManager.PERMISSION_GRANTED)
            IptvApplication.getInstance().exitApp();
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
    }

}
