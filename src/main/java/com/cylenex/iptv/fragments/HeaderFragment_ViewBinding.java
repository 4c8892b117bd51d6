/*
 * Binds the header's container, language line, weather text, three icons and two clocks from the
 * inflated view into HeaderFragment's fields, and clears them on unbind.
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

public class HeaderFragment_ViewBinding implements Unbinder {
  private HeaderFragment target;

  public HeaderFragment_ViewBinding(HeaderFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the view or names a view of another class, so
    // no field is left null by a missing view.
    target.headerFragmentContainer =
        Utils.findRequiredViewAsType(source, R.id.header_fragment_container, "field 'headerFragmentContainer'",
            ConstraintLayout.class);
    target.headerLanguage = Utils.findRequiredViewAsType(source, R.id.header_language, "field 'headerLanguage'", TextView.class);
    target.weatherText = Utils.findRequiredViewAsType(source, R.id.weather_text, "field 'weatherText'", TextView.class);
    target.networkIcon = Utils.findRequiredViewAsType(source, R.id.network_icon, "field 'networkIcon'", ImageView.class);
    target.settingsIcon = Utils.findRequiredViewAsType(source, R.id.settings_icon, "field 'settingsIcon'", ImageView.class);
    target.changePlayer = Utils.findRequiredViewAsType(source, R.id.change_player_icon, "field 'changePlayer'", ImageView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextClock.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextClock.class);
  }

  @Override
  public void unbind() {
    HeaderFragment target = this.target;
    // target is cleared first, so unbinding twice throws rather than repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fields are null; updateNetworkIcon checks networkIcon for exactly this case
    // and skips its work.
    target.headerFragmentContainer = null;
    target.headerLanguage = null;
    target.weatherText = null;
    target.networkIcon = null;
    target.settingsIcon = null;
    target.changePlayer = null;
    target.date = null;
    target.time = null;
  }
}
