/*
 * Callbacks for channel choice, loading and visibility changes, connecting, update checks, reloads
 * and refreshes.
 */
package com.cylenex.iptv.interfaces;

import com.cylenex.iptv.models.channel.Channel;

public interface PlayerListener {

    void onChannelSelected(Channel selectedItem);

    void setLoading(boolean loading);

    void setVisible(boolean visible);

    void onConnect();

    void onCheckUpdate();

    void onReload();

    void onRefresh();

}
