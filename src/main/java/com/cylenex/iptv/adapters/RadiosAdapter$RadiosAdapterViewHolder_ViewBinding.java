/*
 * Connects a RadiosAdapterViewHolder to its row view, which uses the same ids as the music rows.
 * The constructor looks up the name, number, container and favourite icon by id and stores them in
 * the holder, and unbind sets them back to null. A missing view, or one of the wrong type, makes
 * the lookup throw with the field name in the message. Calling unbind a second time throws.
 */
package com.cylenex.iptv.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.cylenex.iptv.R;

public class RadiosAdapter$RadiosAdapterViewHolder_ViewBinding implements Unbinder {
  private RadiosAdapter.RadiosAdapterViewHolder target;

  public RadiosAdapter$RadiosAdapterViewHolder_ViewBinding(RadiosAdapter.RadiosAdapterViewHolder target,
      View source) {
    this.target = target;

    target.name = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.list_item_music_name, "field 'name'", TextView.class);
    target.number = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.list_item_music_number, "field 'number'", TextView.class);
    target.listViewItem = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.music_list_item_container, "field 'listViewItem'", LinearLayout.class);
    target.fav = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.music_list_fav_icon, "field 'fav'", ImageView.class);
  }

  @Override
  public void unbind() {
    RadiosAdapter.RadiosAdapterViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared before the fields, so any later unbind fails at the check
    // above.
    this.target = null;

    target.name = null;
    target.number = null;
    target.listViewItem = null;
    target.fav = null;
  }
}
