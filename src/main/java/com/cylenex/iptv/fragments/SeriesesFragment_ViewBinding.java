/*
 * Assigns SeriesesFragment.msgView from the series_msg view and clears it in unbind; the lookup
 * fails with the field description when the view is missing or has another type.
 */
package com.cylenex.iptv.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylenex.iptv.R;

public class SeriesesFragment_ViewBinding implements Unbinder {
  private SeriesesFragment target;

  public SeriesesFragment_ViewBinding(SeriesesFragment target, View source) {
    this.target = target;

    target.msgView = Utils.findRequiredViewAsType(source, R.id.series_msg, "field 'msgView'", TextView.class);
  }

  @Override
  public void unbind() {
    SeriesesFragment target = this.target;
    // A second unbind throws, because the first call has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.msgView = null;
  }
}
