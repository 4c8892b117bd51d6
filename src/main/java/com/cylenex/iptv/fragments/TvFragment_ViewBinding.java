/*
 * Assigns five TvFragment fields from their ids in the given view: the channel box, the info bar
 * frame, the recording label, the EPG frame and the player status text. unbind nulls them again.
 * Each lookup fails at bind time when its id is missing or the view has another type, so the
 * layout must contain all five.
 */
package com.cylenex.iptv.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylenex.iptv.R;

public class TvFragment_ViewBinding implements Unbinder {
  private TvFragment target;

  public TvFragment_ViewBinding(TvFragment target, View source) {
    this.target = target;

    target.boxLists = Utils.findRequiredViewAsType(source, R.id.channel_box, "field 'boxLists'", LinearLayout.class);
    target.frame_infobar = Utils.findRequiredViewAsType(source, R.id.frame_infobar, "field 'frame_infobar'", FrameLayout.class);
    target.recText = Utils.findRequiredViewAsType(source, R.id.rec_tv, "field 'recText'", TextView.class);
    target.frameEpg = Utils.findRequiredViewAsType(source, R.id.frame_epg, "field 'frameEpg'", FrameLayout.class);
    target.playerStateTV = Utils.findRequiredViewAsType(source, R.id.speed_player_status, "field 'playerStateTV'", TextView.class);
  }

  @Override
  public void unbind() {
    TvFragment target = this.target;
    // A second unbind throws, because the first call has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.boxLists = null;
    target.frame_infobar = null;
    target.recText = null;
    target.frameEpg = null;
    target.playerStateTV = null;
  }
}
