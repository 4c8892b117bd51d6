/*
 * Binds seven header views from a MyHeaderFragment's layout into its fields and clears them again
 * on unbind. Each lookup requires the id to exist in source and the view to be of the stated type,
 * otherwise it throws.
 */
package com.cylenex.iptv.fragments;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylenex.iptv.R;

public class MyHeaderFragment_ViewBinding implements Unbinder {
  private MyHeaderFragment target;

  public MyHeaderFragment_ViewBinding(MyHeaderFragment target, View source) {
    this.target = target;

    // Unlike onCreateView, this binding also fills headerFragmentContainer and weatherText.
    target.headerFragmentContainer = Utils.findRequiredViewAsType(source, R.id.header_fragment_container, "field 'headerFragmentContainer'", ConstraintLayout.class);
    target.headerLanguage = Utils.findRequiredViewAsType(source, R.id.header_language, "field 'headerLanguage'", TextView.class);
    target.weatherText = Utils.findRequiredViewAsType(source, R.id.weather_text, "field 'weatherText'", TextView.class);
    target.networkIcon = Utils.findRequiredViewAsType(source, R.id.network_icon, "field 'networkIcon'", ImageView.class);
    target.settingsIcon = Utils.findRequiredViewAsType(source, R.id.settings_icon, "field 'settingsIcon'", ImageView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextClock.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextClock.class);
  }

  @Override
  public void unbind() {
    MyHeaderFragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the view tree; after this, null checks
    // such as the one in updateNetworkIcon skip their work.
    target.headerFragmentContainer = null;
    target.headerLanguage = null;
    target.weatherText = null;
    target.networkIcon = null;
    target.settingsIcon = null;
    target.date = null;
    target.time = null;
  }
}
