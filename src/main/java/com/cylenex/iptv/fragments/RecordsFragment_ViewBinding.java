/*
 * Assigns RecordsFragment.msg from the records_msg view and clears it again in unbind;
 * findRequiredViewAsType fails with the field description when the view is missing or has another
 * type.
 */
package com.cylenex.iptv.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylenex.iptv.R;

public class RecordsFragment_ViewBinding implements Unbinder {
  private RecordsFragment target;

  public RecordsFragment_ViewBinding(RecordsFragment target, View source) {
    this.target = target;

    target.msg = Utils.findRequiredViewAsType(source, R.id.records_msg, "field 'msg'", TextView.class);
  }

  @Override
  public void unbind() {
    RecordsFragment target = this.target;
    // A second unbind throws, because the first call has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.msg = null;
  }
}
