/*
 * Fills an EpgsFragment's day strip, entry list and previous/next arrow fields from its view, and
 * nulls them again on unbind.
 */
package com.cylenex.iptv.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylenex.iptv.R;

public class EpgsFragment_ViewBinding implements Unbinder {
  private EpgsFragment target;

  public EpgsFragment_ViewBinding(EpgsFragment target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class makes the lookup throw, so binding never leaves
    // one of these fields quietly null.
    target.listDay = Utils.findRequiredViewAsType(source, R.id.list_day, "field 'listDay'", RecyclerView.class);
    target.listEpg = Utils.findRequiredViewAsType(source, R.id.list_epgs, "field 'listEpg'", RecyclerView.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.next_day, "field 'next'", ImageView.class);
    target.prev = Utils.findRequiredViewAsType(source, R.id.prev_day, "field 'prev'", ImageView.class);
  }

  @Override
  public void unbind() {
    EpgsFragment target = this.target;
    // Only the first unbind does work; later calls throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listDay = null;
    target.listEpg = null;
    target.next = null;
    target.prev = null;
  }
}
