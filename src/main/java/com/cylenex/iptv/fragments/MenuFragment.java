/*
 * Drives the main menu of seven section buttons and keeps the header fragment shown above it.
 * initViews shows or adds the header. onStart plays each button's entry animation and attaches a
 * shared focus and touch listener. onResume refreshes appState, moves focus to the button of the
 * current section and has the header refresh its SMS line. Clicks go through buttonClick to the
 * fragment's listener along with the fragment_menu tag.
 */
package com.cylenex.iptv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import butterknife.BindViews;
import butterknife.OnClick;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.BaseFragment;
import com.cylenex.iptv.R;

import java.util.List;

public class MenuFragment extends BaseFragment {

  /**
   * Seven buttons in this id order; onResume walks them to find the one for the current section.
   */
  @BindViews({R.id.button_tv, R.id.button_vod, R.id.button_tvseries, R.id.button_music, R.id.button_entertainment, R.id.button_radio, R.id.button_settings})
  List<LinearLayout> buttonViews;
  private HeaderFragment headerFragment;

  /**
   * Finds the buttons again by id under the given view instead of using buttonViews. It gives each
   * its own entry animation and lets one listener instance serve all seven.
   */
  private void startButtonAnimations(View view) {
    final Context context = getContext();
    final LinearLayout buttonTv =
        view.findViewById(R.id.button_tv);
    final LinearLayout buttonMusic =
        view.findViewById(R.id.button_music);
    final LinearLayout buttonRadio =
        view.findViewById(R.id.button_radio);
    final LinearLayout buttonSettings =
        view.findViewById(R.id.button_settings);
    final LinearLayout buttonTvSeries =
        view.findViewById(R.id.button_tvseries);
    final LinearLayout buttonVod =
        view.findViewById(R.id.button_vod);
    final LinearLayout buttonEntertainment =
        view.findViewById(R.id.button_entertainment);

    buttonTv.startAnimation(AnimationUtils.loadAnimation(context, R.anim.tv_menu_bt_start_animation));

    buttonMusic.startAnimation(AnimationUtils.loadAnimation(context, R.anim.music_menu_bt_start_animation));

    buttonRadio.startAnimation(AnimationUtils.loadAnimation(context, R.anim.radio_menu_bt_start_animation));

    buttonSettings.startAnimation(AnimationUtils.loadAnimation(context, R.anim.settings_menu_bt_start_animation));

    buttonTvSeries.startAnimation(AnimationUtils.loadAnimation(context, R.anim.series_menu_bt_start_animation));

    buttonVod.startAnimation(AnimationUtils.loadAnimation(context, R.anim.vod_menu_bt_start_animation));

    buttonEntertainment.startAnimation(AnimationUtils.loadAnimation(context, R.anim.entertainment_menu_bt_start_animation));

    // Plays the click animation when a button gains focus, as with D-pad movement, or when a touch
    // is released.
    class TouchFocusListener implements View.OnFocusChangeListener, View.OnTouchListener {
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.click_menu_bt_animation));

        }
      }

      public boolean onTouch(View v, MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getAction()) {
          v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.click_menu_bt_animation));

        }
        // Not consuming the touch lets the normal click still happen, so buttonClick runs after
        // the animation starts.
        return false;
      }
    }
    TouchFocusListener touchListener = new TouchFocusListener();

    LinearLayout[] buttons = new LinearLayout[] {
        buttonTv, buttonMusic, buttonRadio, buttonSettings, buttonTvSeries, buttonVod,
        buttonEntertainment
    };

    for (LinearLayout button : buttons) {
      button.setOnTouchListener(touchListener);
      button.setOnFocusChangeListener(touchListener);
    }
  }

  @Override public int getLayoutId() {
    return R.layout.fragment_menu;
  }

  /**
   * HeaderFragment searches for the fragment_menu tag to decide whether to show SMS text. The
   * header goes into R.id.frame_header.
   */
  @Override public void initViews(View view) {
    ((BaseActivity) activity).appState.enabled = false;
    this.rootView = view;
    this.tag = "fragment_menu";
    headerFragment = (HeaderFragment) ((BaseActivity) activity).fragmentNavigator.showOrAddFragment(
        "fragment_header", R.id.frame_header);
  }

  @Override public void onViewReady(View view, Bundle savedInstanceState) {
  }

  /**
   * Hands the pressed button and the fragment_menu tag to listener.
   */
  @OnClick public void buttonClick(LinearLayout view) {
    listener.onButtonClicked(view, this.tag);
  }

  /**
   * appState is updated before its current section is read below.
   */
  @Override public void onResume() {
    super.onResume();

    ((BaseActivity) activity).appState.update();

    // The header is fetched again by tag, and the null check further down covers the case where it
    // is not registered.
    headerFragment =
        (HeaderFragment) ((BaseActivity) activity).fragmentNavigator.findFragment(
            "fragment_header");

    // Sections map to buttons as 1 TV, 2 VOD, 3 radio, 4 music, 5 series, 6 settings, 7
    // entertainment. With section 3 only the radio button asks for focus, and any other number
    // moves focus nowhere. Section 7 first requests focus plainly, then with FOCUS_DOWN.
    for (LinearLayout button : buttonViews) {

      if (((BaseActivity) activity).appState.getCurrentSection() == 3
          && button.getId() == R.id.button_radio) {
        button.requestFocus(View.FOCUS_DOWN);
      }
      if (((BaseActivity) activity).appState.getCurrentSection() == 1
          && button.getId() == R.id.button_tv) {
        button.requestFocus(View.FOCUS_DOWN);
      }
      if (((BaseActivity) activity).appState.getCurrentSection() == 4
          && button.getId() == R.id.button_music) {
        button.requestFocus(View.FOCUS_DOWN);
      }
      if (((BaseActivity) activity).appState.getCurrentSection() == 2
          && button.getId() == R.id.button_vod) {
        button.requestFocus(View.FOCUS_DOWN);
      }
      if (((BaseActivity) activity).appState.getCurrentSection() == 5
          && button.getId() == R.id.button_tvseries) {
        button.requestFocus(View.FOCUS_DOWN);
      }
      if (((BaseActivity) activity).appState.getCurrentSection() == 6
          && button.getId() == R.id.button_settings) {
        button.requestFocus(View.FOCUS_DOWN);
      }
      if (((BaseActivity) activity).appState.getCurrentSection() == 7
          && button.getId() == R.id.button_entertainment) {
        button.requestFocus();
        button.requestFocus(View.FOCUS_DOWN);
      }
    }

    if (headerFragment != null) {
      headerFragment.refreshSmsText();
    }
  }

  @Override public void onStart() {
    super.onStart();

    // Animations are skipped while rootView is null; in this class initViews is what sets it.
    if (rootView != null) {
      startButtonAnimations(rootView);
    }
  }
}
