/*
 * Wires the day strip, entry list and arrow images of an EpgsFragmentDialog from its inflated
 * view, and clears them again on unbind.
 */
package com.cylenex.iptv.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylenex.iptv.R;

public class EpgsFragmentDialog_ViewBinding implements Unbinder {
  private EpgsFragmentDialog target;

  public EpgsFragmentDialog_ViewBinding(EpgsFragmentDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the view or holds a view of another type, so a
    // layout mismatch surfaces here.
    target.listDay = Utils.findRequiredViewAsType(source, R.id.list_day, "field 'listDay'", RecyclerView.class);
    target.listEpg = Utils.findRequiredViewAsType(source, R.id.list_epgs, "field 'listEpg'", RecyclerView.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.next_day, "field 'next'", ImageView.class);
    target.prev = Utils.findRequiredViewAsType(source, R.id.prev_day, "field 'prev'", ImageView.class);
  }

  @Override
  public void unbind() {
    EpgsFragmentDialog target = this.target;
    // The target is nulled before the fields, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listDay = null;
    target.listEpg = null;
    target.next = null;
    target.prev = null;
  }
}
