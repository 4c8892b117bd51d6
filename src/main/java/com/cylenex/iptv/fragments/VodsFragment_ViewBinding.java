/*
 * Assigns VodsFragment.msgView from the vods_msg view and nulls it in unbind; the lookup fails
 * with the field description when the view is missing or has another type.
 */
package com.cylenex.iptv.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylenex.iptv.R;

public class VodsFragment_ViewBinding implements Unbinder {
  private VodsFragment target;

  public VodsFragment_ViewBinding(VodsFragment target, View source) {
    this.target = target;

    target.msgView = Utils.findRequiredViewAsType(source, R.id.vods_msg, "field 'msgView'", TextView.class);
  }

  @Override
  public void unbind() {
    VodsFragment target = this.target;
    // A second unbind throws, because the first call has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.msgView = null;
  }
}
