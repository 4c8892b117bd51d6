/*
 * Builds and runs the channel list screen. It filters the activity's shared channel list by the
 * selected language and category, drops locked channels unless AppSettings.isPopcorn is set, and
 * shows the result in a ListView through a ChannelsAdapter. Item clicks and selections are
 * forwarded to the fragment's listener. Long presses open a popup menu whose actions go either to
 * the TvFragment found through the activity's fragmentNavigator or to the favorite and lock
 * toggles here. The selected row is restored from lifecycleHelper's saved position and pixel
 * offset, and every reload replaces the adapter field, so methods always read the current adapter.
 */
package com.cylenex.iptv.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.BaseFragment;
import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.adapters.ChannelsAdapter;
import com.cylenex.iptv.callbacks.ResultCallback;
import com.cylenex.iptv.core.PlaybackHelper;
import com.cylenex.iptv.core.RecordDatabase;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.models.channel.Channel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChannelListFragment extends BaseFragment {

    private ListView channelList;
    private View emptyView = null;
    private ChannelsAdapter adapter;
    /**
     * The list filtered by language and category before locked channels are removed, so the
     * adapter may hold a shorter copy.
     */
    private List<Channel> channels;
    /**
     * Set by startLoadingChannels and cleared at the end of loadChannels, after the adapter is
     * built and its setAdapter is queued on the UI thread, which is not necessarily after it has
     * run.
     */
    boolean loading = false;

    private void focusChannelList() {
        channelList.requestFocus();
    }

    private void applyAdapter() {
        channelList.setAdapter(adapter);
    }

    private void restoreListFocus() {
        channelList.requestFocus();
    }

    private void waitForLoadThenRestore() {
        // Busy-wait until the background channel load has finished
        while (loading) ;
        // Restoring the selection touches views, so it is posted to the UI thread instead of
        // running on the waiting thread.
        activity.runOnUiThread(this::restoreSelectedChannel);
    }

    /**
     * Reselects the position saved under SELECTED_CHANNEL_POSITION, which fires the click
     * listener, and then scrolls to the app state's selected channel.
     */
    private void restoreSelectedChannel() {
        selectChannel(((BaseActivity) activity).lifecycleHelper.getInt("SELECTED_CHANNEL_POSITION"));
        scrollToSelectedChannel();
    }

    /**
     * When the list loses focus, the adapter is told its data changed so that every visible row is
     * redrawn.
     */
    private void onFocusChanged(View view, boolean hasFocus) {
        Log.d("focuseChangeChannel", hasFocus + "");
        if (!hasFocus)
            refreshAdapter();
    }

    /**
     * Opens the channel menu only while a TvFragment is registered under fragment_tv. Returning
     * true consumes the long press, so no item click follows it.
     */
    private boolean onChannelLongPress(AdapterView<?> parent, View view, int position, long id) {
        TvFragment tvFragment = (TvFragment)
                ((BaseActivity) activity).fragmentNavigator
                        .findFragment("fragment_tv");
        if (tvFragment != null) {
            showChannelMenu(view, adapter.getChannel(position));
        }
        return true;
    }

    /**
     * Runs the chosen popup action on channel ch. The EPG, time shift and audio actions need the
     * TvFragment and are silently skipped without it, while the favorite and lock actions work on
     * their own. It always returns false.
     */
    private boolean onMenuItemSelected(Channel ch, MenuItem item) {

        TvFragment tv = (TvFragment)
                ((BaseActivity) activity).fragmentNavigator
                        .findFragment("fragment_tv");
        switch (item.getItemId()) {
            case R.id.toggle_fav_action:
                toggleFavorite(ch);
                break;
            case R.id.epg_channel_action:
                if (tv != null)
                    tv.showEpg(ch);
                break;
            case R.id.toggle_time_shift_action:
                if (tv != null)
                    tv.askSeekTime(ch);
                break;
            case R.id.audio_channel_action:
                if (tv != null)
                    tv.toggleAudioTrack(ch);
                break;
            case R.id.lock_channel_action:
                toggleChannelLock(ch.getId());
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Behaves the same as onChannelLongPress; startLoadingChannels installs this one and
     * reloadChannels installs the other.
     */
    private boolean onChannelLongClick(AdapterView<?> parent, View view, int position, long id) {
        TvFragment tvFragment = (TvFragment)
                ((BaseActivity) activity).fragmentNavigator
                        .findFragment("fragment_tv");
        if (tvFragment != null) {
            showChannelMenu(view, adapter.getChannel(position));
        }
        return true;
    }

    /**
     * Filtering runs on the calling thread, and only the setAdapter call is posted with
     * runOnUiThread.
     */
    private void loadChannels(boolean favoritesOnly, boolean searching) {
        channels = PlaybackHelper.getInstance(activity).filterChannelsByLanguageCategory
                (((BaseActivity) activity).sharedObject.getChannels(), ((BaseActivity) activity).appState.getSelectedLanguage(),
                        ((BaseActivity) activity).appState.getSelectedCategory(),
                        favoritesOnly, searching);
        // In Popcorn mode locked channels stay in the list and the adapter shares the channels
        // list itself.
        if (!AppSettings.isPopcorn(activity)) {
            List<Channel> temp = new ArrayList<>();
            String[] lockedChannels = new RecordDatabase(activity).getLockedChannelIds();
            // binarySearch needs the array sorted in the same natural String order it searches
            // with. For example, locked {"7", "12"} sorts to {"12", "7"}: channel "7" is found
            // (index >= 0) and left out, while channel "9" gets a negative result and is kept.
            Arrays.sort(lockedChannels);
            for (Channel channel : channels)
                if (Arrays.binarySearch(lockedChannels, channel.getId()) < 0)
                    temp.add(channel);
            adapter = new ChannelsAdapter(activity, temp);
        } else adapter = new ChannelsAdapter(activity, channels);
        activity.runOnUiThread(this::applyAdapter);
        loading = false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_channel_list;
    }

    /**
     * Moves one row down and selects it, with the bounds checked after the increment. With 6 rows
     * and currentPosition 5, the target 6 fails the < getCount() test and nothing happens, so the
     * list never wraps to the top.
     */
    public void selectNext(int currentPosition) {
        currentPosition++;
        if (currentPosition < adapter.getCount() && currentPosition >= 0)
            selectChannel(currentPosition);
    }

    @Override
    public void initViews(View view) {
        ((BaseActivity) activity).appState.enabled = false;

        tag = "fragment_channels";
        // rootView is assigned first because channelList is looked up through it.
        rootView = view;
        pageType = 1;
        channelList = rootView.findViewById(R.id.channel_list);

        // Builds the adapter and installs the listeners synchronously, so channelList already has
        // an adapter before the delayed focus request below runs.
        reloadChannels(((BaseActivity) activity).appState.isFavoritesMode(), ((BaseActivity) activity).appState.isHideLocked());

        new Thread(this::waitForLoadThenRestore);
        // Focus is requested 500 ms later through the list's message queue, after this setup has
        // returned.
        channelList.postDelayed(this::restoreListFocus, 500);
    }


    @Override
    public void onViewReady(View rootView, Bundle savedInstanceState) {

    }

    /**
     * Opens the channel action popup. A null anchor falls back to the adapter's last clicked view,
     * and a null channel falls back to the app state's selected channel. If either fallback is
     * also null, the method returns without showing anything.
     */
    public void showChannelMenu(View anchorView, Channel ch) {
        if (anchorView == null) {
            anchorView = adapter.getFocusedView();
            if (anchorView == null) return;
        }
        if (ch == null) {
            ch = ((BaseActivity) activity).appState.getSelectedChannel();
            if (ch == null) return;
        }
        ContextThemeWrapper ctw = new ContextThemeWrapper(activity, R.style.popupmenue_style);
        PopupMenu popUp = new PopupMenu(ctw, anchorView);
        popUp.inflate(R.menu.chose_channel_action);
        // The audio item is made visible only for channels with several audio tracks; otherwise it
        // keeps the visibility the menu resource gives it.
        if (ch.hasMultiAudio())
            popUp.getMenu().findItem(R.id.audio_channel_action).setVisible(true);
        // ch is reassigned above, so the lambda needs this effectively final copy.
        Channel finalCh = ch;
        popUp.setOnMenuItemClickListener(item -> onMenuItemSelected(finalCh, item));
        popUp.show();
    }

    /**
     * Flips the channel's favorite state locally in onStart and asks the server to match it, and
     * onError flips it back. The flag and the icon always change together: a favorite channel gets
     * its icon set to GONE and isFav set to false.
     */
    @SuppressLint("CheckResult")
    public void toggleFavorite(final Channel channel) {
		// The callback must be registered on requestManager before the request is sent. The del or
		// add action is read from isFav() when the request arguments are evaluated, which is
		// before onStart flips the flag. Integer.valueOf throws for a non-numeric channel id.
		ResultCallback response = new ResultCallback() {
			@Override
			public void onStart() {
                Log.i("tig","VodsFragment__toggleVodFav======"+channel.isFav());
                channel.setFavVisibility(channel.isFav() ? View.GONE : View.VISIBLE);
                channel.setFav(!channel.isFav());
                adapter.notifyDataSetChanged();
			}

			@Override
			public void onNext(Object favList) {
				System.out.println("object: " + favList);

			}

			@Override
			public void onError(Throwable t) {
				t.printStackTrace();
                // the server stored nothing, so the flag and icon go back
                channel.setFavVisibility(channel.isFav() ? View.GONE : View.VISIBLE);
                channel.setFav(!channel.isFav());
                adapter.notifyDataSetChanged();
			}

			@Override
			public void onComplete() {
			}
		};
		((MainActivity)activity).requestManager.setCallback(response);
		((MainActivity)activity).requestManager.sendFavoriteRequest((channel.isFav() ? "del" : "add"), 1, Integer.valueOf(channel.getId()));
    }

    /**
     * Asks for the password and, once it is entered, toggles the lock for channelId in
     * RecordDatabase. notifyDataSetChanged only redraws the current rows; locked channels are
     * removed only when loadChannels or reloadChannels next builds the list. Cancelling changes
     * nothing.
     */
    public void toggleChannelLock(final String channelId) {
        SettingsFragment.PasswordCallback listener = new SettingsFragment.PasswordCallback() {
            @Override
            public void onPasswordEntered(String password) {
                RecordDatabase db = new RecordDatabase(activity);
                db.toggleChannelLock(channelId);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancel() {

            }
        };
        SettingsFragment.requirePassword(activity, listener, true);
    }

    /**
     * Marks loading, builds the adapter through loadChannels, then installs the click, long-click,
     * selection and focus listeners. Unlike reloadChannels, it also adds the focus-change listener
     * and sets the adapter through the UI-thread queue.
     */
    public void startLoadingChannels(boolean favoritesOnly, boolean searching) {
        loading = true;
        // Filtered on this thread: TvFragment.refreshHeader clears the search query right after this call
        loadChannels(favoritesOnly, searching);

        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.d("tigPlay", "clik");
                listener.onItemClicked(parent, view,
                        position, id);
                // The clicked row is remembered so that showChannelMenu can anchor the popup when
                // it is called without a view.
                adapter.setFocusedView(view);
            }
        });

        channelList.setOnItemLongClickListener(this::onChannelLongClick);

        channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                listener.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        channelList.setOnFocusChangeListener(this::onFocusChanged);

    }

    /**
     * Mirrors selectNext. At position 0 the target -1 fails the >= 0 test, so the first row never
     * wraps to the last.
     */
    public void selectPrevious(int currentPosition) {
        currentPosition--;
        if (currentPosition < adapter.getCount() && currentPosition >= 0)
            selectChannel(currentPosition);
    }

    /**
     * Applies the same filtering as loadChannels but sets the adapter directly, so it must run on
     * the UI thread. It does not touch loading or the focus-change listener.
     */
    public void reloadChannels(boolean favoritesOnly, boolean searching) {

        channels = PlaybackHelper.getInstance(activity).filterChannelsByLanguageCategory
                (((BaseActivity) activity).sharedObject.getChannels(), ((BaseActivity) activity).appState.getSelectedLanguage(),
                        ((BaseActivity) activity).appState.getSelectedCategory(), favoritesOnly, searching);

        if (!AppSettings.isPopcorn(activity)) {
            List<Channel> temp = new ArrayList<>();
            String[] lockedChannels = new RecordDatabase(activity).getLockedChannelIds();
            Arrays.sort(lockedChannels);
            for (Channel channel : channels)
                if (Arrays.binarySearch(lockedChannels, channel.getId()) < 0)
                    temp.add(channel);
            adapter = new ChannelsAdapter(activity, temp);
        } else adapter = new ChannelsAdapter(activity, channels);
        channelList.setAdapter(adapter);
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.d("tigPlay", "clik");
                listener.onItemClicked(parent, view,
                        position, id);
                adapter.setFocusedView(view);
            }
        });

        channelList.setOnItemLongClickListener(this::onChannelLongPress);

        channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                listener.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Simulates a click on the row at currentPosition. getView builds a fresh row with no
     * convertView or parent, and performItemClick hands it to the click listener, which forwards
     * to the fragment's listener and stores that row as the focused view. Any exception, such as
     * one from a position outside the adapter, is logged and leaves the selected position
     * unchanged.
     */
    public void selectChannel(int currentPosition) {
        try {
            channelList.performItemClick(adapter.getView(currentPosition,
                    null, null), currentPosition, adapter.getItemId(currentPosition));
            adapter.setSelectedPosition(currentPosition);
        } catch (Exception e) {
            Log.d("tigEr", e.getMessage());
            e.printStackTrace();
        }
    }

    void focusListAt(int pos) {
        channelList.requestFocus();
    }

    @Override
    public void onResume() {
        // Every return to the screen reselects the saved channel and scrolls to it, so the click
        // listener fires again on each resume.
        super.onResume();
        channelList.requestFocus();
        selectChannel(((BaseActivity) activity).lifecycleHelper.getInt("SELECTED_CHANNEL_POSITION"));
        scrollToSelectedChannel();

        Log.d("tigCR", "Invoke");
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Scrolls the list so that the app state's selected channel sits at the pixel offset saved
     * under SELECTED_CHANNEL_Y_POSITION from the top.
     */
    public void scrollToSelectedChannel() {
        Channel channel = ((BaseActivity) activity).appState.getSelectedChannel();
        // The row in the adapter's list, which leaves out the locked channels
        int p = adapter.getChannels().indexOf(channel);
        int offset = ((BaseActivity) activity).lifecycleHelper.getInt("SELECTED_CHANNEL_Y_POSITION");
        RecordDatabase db = new RecordDatabase(activity);
        // A locked selected channel resets the list to the first row at offset 0.
        if (db.isChannelLocked(channel.getId())) {
            p = 0;
            offset = 0;
        }
        Log.d("SelectedC", "" + p + " " + offset);
        channelList.setSelection(p);
        adapter.setSelectedPosition(p);
        channelList.setSelectionFromTop(p, offset);
        // Focus returns to the list 100 ms later, after the scroll has been queued.
        channelList.postDelayed(this::focusChannelList, 100);
    }

    @SuppressLint("CheckResult")
    public void toggleCurrentFavorite() {
        int cur = ((BaseActivity) activity).lifecycleHelper.getInt("TEMP_POSITION");
        Channel channel = adapter.getChannel(cur);
        channel = ((BaseActivity) activity).appState.getSelectedChannel();
        toggleFavorite(channel);
        Log.i("tig","F_channel======="+channel.getCategory());
    }

    public ListView getChannelList() {
        return channelList;
    }

}
