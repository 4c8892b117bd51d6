/*
 * Runs the top header bar: two clocks, a settings shortcut, a weather temperature, a connectivity
 * icon and a text line showing the login's SMS message. initViews loads the weather and fills the
 * SMS line once, and MenuFragment calls refreshSmsText again on each of its resumes. Between
 * onResume and onPause an Rx subscription watches connectivity. Each change passes through
 * onConnectivityChanged to updateNetworkIcon, which drives SignalIconUpdater. The SMS line and its
 * dialog appear only while a fragment tagged fragment_menu is registered with the activity's
 * navigator.
 */
package com.cylenex.iptv.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import butterknife.BindView;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.BaseFragment;
import com.cylenex.iptv.R;
import com.cylenex.iptv.core.SignalIconUpdater;
import com.cylenex.iptv.models.login.Login;
import com.cylenex.iptv.models.yahoo.Query;
import com.cylenex.iptv.callbacks.ResultCallback;

import java.util.Locale;

public class HeaderFragment extends BaseFragment {

  @BindView(R.id.header_fragment_container)
  ConstraintLayout headerFragmentContainer;
  @BindView(R.id.header_language)
  TextView headerLanguage;
  @BindView(R.id.weather_text)
  TextView weatherText;
  @BindView(R.id.network_icon)
  ImageView networkIcon;
  @BindView(R.id.settings_icon)
  ImageView settingsIcon;
  @BindView(R.id.change_player_icon)
  ImageView changePlayer;
  @BindView(R.id.date)
  TextClock date;
  @BindView(R.id.time)
  TextClock time;
  /**
   * Made each time onResume runs and disposed in onPause.
   */
  private io.reactivex.disposables.Disposable subscription;

  /**
   * state(), type() and subType() go through in that order as state, network type and cellular
   * type.
   */
  private void onConnectivityChanged(com.github.pwittchen.reactivenetwork.library.rx2.Connectivity event) throws Exception {
    updateNetworkIcon(event.state(), event.type(), event.subType());
  }

  /**
   * Shows nothing unless the menu fragment is registered. The dialog has only an OK button, which
   * just closes it.
   */
  private void showSmsDialog(String message, View view) {

    MenuFragment menuFragment =
        (MenuFragment) ((BaseActivity) activity).fragmentNavigator.findFragment(
            "fragment_menu");

    if (menuFragment != null) {
      final AlertDialog alert =
          new AlertDialog.Builder(activity).setTitle("SMS").setMessage(message).setPositiveButton(
              R.string.ok, null).create();

      alert.show();
    }
  }

  private void openSettings(View view) {
    activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
  }

  private void enableLanguageMarquee() {
    // A TextView's marquee scrolls only while the view is selected.
    headerLanguage.setSelected(true);
  }

  @Override public int getLayoutId() {
    return R.layout.fragment_header;
  }

  /**
   * Skipped while networkIcon is unbound. networkType goes to setNetworkType and cellularType to
   * setCellularType. Any exception is printed and swallowed, so callers never see it.
   */
  public void updateNetworkIcon(NetworkInfo.State state, int networkType,
      int cellularType) {
    if (this.networkIcon != null) {
      try {
        SignalIconUpdater updater =
            SignalIconUpdater.getInstance(activity, this.networkIcon);
        updater.setNetworkState(state);
        updater.setNetworkType(networkType);
        updater.setCellularType(cellularType);
        updater.updateIcon();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Marks appState as not enabled and records fragment_header as this fragment's tag, which is the
   * name MenuFragment looks it up by.
   */
  @Override public void initViews(View view) {
    ((BaseActivity) activity).appState.enabled = false;
    this.rootView = view;
    this.tag = "fragment_header";

    loadWeather();

    settingsIcon.setOnClickListener(this::openSettings);

    time.setTextLocale(Locale.ENGLISH);
    date.setTextLocale(Locale.ENGLISH);

    refreshSmsText();
  }

  @Override public void onViewReady(View view, Bundle savedInstanceState) {

  }

  public void setLanguageText(String text) {
    headerLanguage.setText(text);
  }

  @Override public void onResume() {
    super.onResume();

    // Connectivity is observed off the main thread and delivered on it, so updateNetworkIcon
    // touches views on the UI thread. Each resume makes a fresh subscription.
    subscription =
        com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork.observeNetworkConnectivity(activity)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe((io.reactivex.functions.Consumer<com.github.pwittchen.reactivenetwork.library.rx2.Connectivity>) this::onConnectivityChanged);
  }

  @Override public void onPause() {
    super.onPause();
    // Stops icon updates while paused; this relies on onResume having set subscription.
    subscription.dispose();
  }

  public void refreshSmsText() {
    // There are three outcomes. With no menu fragment, the line is cleared. With a menu but no
    // login, the line is left as it was. With a login, the text is set when its SMS is non-empty.
    // getSms must not return null, since equals is called on its result.
    MenuFragment menuFragment =
        (MenuFragment) ((BaseActivity) activity).fragmentNavigator.findFragment(
            "fragment_menu");

    if (menuFragment != null) {
      Login login = ((BaseActivity) getContext()).sharedObject.getLogin();
      if (login != null) {
        String smsText = login.getSms();

        if (!smsText.equals("")) {
          headerLanguage.setText(smsText);
          // Selection is posted to run 200 ms later through the view rather than done at once.
          headerLanguage.postDelayed(this::enableLanguageMarquee, 200);
        }
        // The click listener is set even for an empty SMS, in which case the dialog shows an empty
        // message.
        headerLanguage.setOnClickListener(view -> showSmsDialog(smsText, view));
      }
    } else {
      headerLanguage.setText("");
    }
  }

  public void loadWeather() {
    // The callback is handed to the shared requestManager before the request starts. Only a Query
    // result changes the view, showing the temperature with a degree sign, so 21 becomes 21°.
    // Errors and other results leave the previous text in place.
    ResultCallback callback = new ResultCallback() {
      @Override public void onStart() {

      }

      @Override public void onNext(Object result) {
        if (result instanceof Query) {
          final Query query = (Query) result;
          weatherText.setText(
              query.getQuery().getResults().getChannel().getItem().getCondition().getTemp()
                  + "°");
        }
      }

      @Override public void onError(Throwable e) {

      }

      @Override public void onComplete() {

      }
    };
    ((BaseActivity) activity).requestManager.setCallback(callback);
    ((BaseActivity) activity).requestManager.loadWeather();
  }
}
