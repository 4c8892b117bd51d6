/*
 * Binds the channel number label, the buffering overlay and the progress label from a
 * PlayerFragment's layout into its fields, each one required by id and type, and clears them on
 * unbind.
 */
package com.cylenex.iptv.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylenex.iptv.R;

public class PlayerFragment_ViewBinding implements Unbinder {
  private PlayerFragment target;

  public PlayerFragment_ViewBinding(PlayerFragment target, View source) {
    this.target = target;

    // PlayerFragment's buffering listener and getChannelNumber rely on these three fields.
    target.channelNumber = Utils.findRequiredViewAsType(source, R.id.channel_number, "field 'channelNumber'", TextView.class);
    target.buffering = Utils.findRequiredViewAsType(source, R.id.buffering, "field 'buffering'", FrameLayout.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", TextView.class);
  }

  @Override
  public void unbind() {
    PlayerFragment target = this.target;
    // Throws on a second unbind, since the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.channelNumber = null;
    target.buffering = null;
    target.progress = null;
  }
}
