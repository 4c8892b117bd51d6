/*
 * Wires seven menu buttons in a MenuFragment's view to its buttonClick handler and also gives them
 * to the fragment together as target.buttonViews. The constructor runs against the inflated view.
 * It looks up each id as a required view, keeps that view in a field, and gives it a debounced
 * click listener. The listener casts the clicked view to LinearLayout and then calls buttonClick.
 * unbind undoes all of this once: it clears the list on the target and detaches every listener,
 * and a second call throws.
 */
package com.cylenex.iptv.fragments;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylenex.iptv.R;

public class MenuFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value is how unbind detects that it has
   * already run.
   */
  private MenuFragment target;

  /**
   * Each button field keeps its view only so that unbind can remove the listener attached in the
   * constructor.
   */
  private View buttonTvView;

  private View buttonVodView;

  private View buttonTvseriesView;

  private View buttonMusicView;

  private View buttonEntertainmentView;

  private View buttonRadioView;

  private View buttonSettingsView;

  public MenuFragment_ViewBinding(final MenuFragment target, View source) {
    this.target = target;

    View view;
    // The lookup throws if button_tv is absent from source; the quoted text names the bound method
    // in that error.
    view = Utils.findRequiredView(source, R.id.button_tv, "method 'buttonClick'");
    buttonTvView = view;
    // The listener is debounced, so clicks arriving in quick succession collapse into a single
    // buttonClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // castParam checks that the clicked view is a LinearLayout and throws, naming doClick and
        // buttonClick, if it is not; the same cast repeats for the other six buttons.
        target.buttonClick(Utils.castParam(clicked, "doClick", 0, "buttonClick", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.button_vod, "method 'buttonClick'");
    buttonVodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.buttonClick(Utils.castParam(clicked, "doClick", 0, "buttonClick", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.button_tvseries, "method 'buttonClick'");
    buttonTvseriesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.buttonClick(Utils.castParam(clicked, "doClick", 0, "buttonClick", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.button_music, "method 'buttonClick'");
    buttonMusicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.buttonClick(Utils.castParam(clicked, "doClick", 0, "buttonClick", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.button_entertainment, "method 'buttonClick'");
    buttonEntertainmentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.buttonClick(Utils.castParam(clicked, "doClick", 0, "buttonClick", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.button_radio, "method 'buttonClick'");
    buttonRadioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.buttonClick(Utils.castParam(clicked, "doClick", 0, "buttonClick", 0, LinearLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.button_settings, "method 'buttonClick'");
    buttonSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.buttonClick(Utils.castParam(clicked, "doClick", 0, "buttonClick", 0, LinearLayout.class));
      }
    });
    // The list order is tv, vod, tvseries, music, entertainment, radio, settings, so index 0 is
    // the TV button and index 6 is settings; each view is looked up again and checked to be a
    // LinearLayout.
    target.buttonViews = Utils.listOf(Utils.findRequiredViewAsType(source, R.id.button_tv, "field 'buttonViews'", LinearLayout.class), Utils.findRequiredViewAsType(source, R.id.button_vod, "field 'buttonViews'", LinearLayout.class), Utils.findRequiredViewAsType(source, R.id.button_tvseries, "field 'buttonViews'", LinearLayout.class), Utils.findRequiredViewAsType(source, R.id.button_music, "field 'buttonViews'", LinearLayout.class), Utils.findRequiredViewAsType(source, R.id.button_entertainment, "field 'buttonViews'", LinearLayout.class), Utils.findRequiredViewAsType(source, R.id.button_radio, "field 'buttonViews'", LinearLayout.class), Utils.findRequiredViewAsType(source, R.id.button_settings, "field 'buttonViews'", LinearLayout.class));
  }

  @Override
  public void unbind() {
    MenuFragment target = this.target;
    // Guards against a double unbind: the first call nulls target, so a second call reaches this
    // throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonViews = null;

    // Listeners are cleared before the fields are nulled, since each field is the only handle on
    // its view here.
    buttonTvView.setOnClickListener(null);
    buttonTvView = null;
    buttonVodView.setOnClickListener(null);
    buttonVodView = null;
    buttonTvseriesView.setOnClickListener(null);
    buttonTvseriesView = null;
    buttonMusicView.setOnClickListener(null);
    buttonMusicView = null;
    buttonEntertainmentView.setOnClickListener(null);
    buttonEntertainmentView = null;
    buttonRadioView.setOnClickListener(null);
    buttonRadioView = null;
    buttonSettingsView.setOnClickListener(null);
    buttonSettingsView = null;
  }
}
