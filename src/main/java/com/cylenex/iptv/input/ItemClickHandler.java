/*
 * Routes clicks and selections from list views to whichever TV, music, radio or VOD-detail
 * fragment the hosting activity currently holds, chosen by the list's view id. A click records the
 * row's top offset and position in lifecycleHelper, updates the shared appState selection, marks
 * the adapter row, and then asks the fragment to reload, play, expand or go full screen. Selection
 * events only store a temporary position or the chosen subtitle. The stored context is cast to
 * BaseActivity on every call, so it must be one. One instance is shared through getInstance and is
 * rebuilt when a different context is passed.
 */
package com.cylenex.iptv.input;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;
import com.cylenex.iptv.adapters.CategoriesAdapter;
import com.cylenex.iptv.adapters.ChannelsAdapter;
import com.cylenex.iptv.adapters.MusicsAdapter;
import com.cylenex.iptv.adapters.RadiosAdapter;
import com.cylenex.iptv.adapters.SubtitleAdapter;
import com.cylenex.iptv.fragments.MusicFragment;
import com.cylenex.iptv.fragments.PlayerFragment;
import com.cylenex.iptv.fragments.RadioFragment;
import com.cylenex.iptv.fragments.SeriesDetailFragment;
import com.cylenex.iptv.fragments.TvFragment;
import com.cylenex.iptv.fragments.VodDetailFragment;
import com.cylenex.iptv.models.category.Category;
import com.cylenex.iptv.models.channel.Channel;
import com.cylenex.iptv.models.music.Music;
import com.cylenex.iptv.models.radio.Radio;
import com.cylenex.iptv.models.subtitle.Subtitle;
import com.cylenex.iptv.navigation.MusicPresenter;
import com.cylenex.iptv.navigation.RadioPresenter;

public class ItemClickHandler {

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built handler from any
     * thread.
     */
    private static volatile    ItemClickHandler            instance;
    /**
     * Monitor for the second check in getInstance; never reassigned.
     */
    private static             Object                      lock            = new Object();
    private Context context;

    public ItemClickHandler(Context context) {
        this.context = context;
    }

    /* SINGLETON PATTERN */
    public static ItemClickHandler getInstance(Context context) {
        // Contexts are compared by reference, so passing a different activity replaces the shared
        // handler; an earlier caller that passes its own context again gets yet another new one.
        if (instance == null || instance.context != context) { /* First check without blocking */
            synchronized (lock) {
                if (instance == null || instance.context != context) /* Second check with blocking */
                    instance = new ItemClickHandler(context);
            }
        }
        return instance;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Fragments are looked up by tag on every click; any that are not found come back null and
        // their branch below is skipped.
        TvFragment          tvFragment         = (TvFragment)((BaseActivity) context).fragmentNavigator.findFragment("fragment_tv");
        MusicFragment       musicFragment      = (MusicFragment)((BaseActivity) context).fragmentNavigator.findFragment("fragment_music");
        RadioFragment       radioFragment      = (RadioFragment)((BaseActivity) context).fragmentNavigator.findFragment("fragment_radio");

        VodDetailFragment   vodDetailFragment  = (VodDetailFragment)((BaseActivity) context).fragmentNavigator.findFragment("fragment_vod_detail");
        SeriesDetailFragment seriesDetailFragment = (SeriesDetailFragment)((BaseActivity) context).fragmentNavigator.findFragment("fragment_series_detail");

        switch (adapterView.getId()) {

            // The music and radio screens share this list id, so each branch is guarded by its own
            // fragment; if both fragments are found, both branches run against the same item.
            case R.id.category_list:
                // music
                if (musicFragment != null) {
                    // get the selected category
                    Category category = (Category) adapterView.getAdapter().getItem(position);

                    // save the top
                    ((BaseActivity) context).lifecycleHelper.putInt("SELECTED_MUSIC_CATEGORY_Y_POSITION", view.getTop());

                    // save the position
                    ((BaseActivity) context).lifecycleHelper.putInt("SELECTED_MUSIC_CATEGORY_POSITION", position);

                    // Reference comparison: clicking the category that is already selected only
                    // records its position and offset, without reloading the list.
                    if (category != ((BaseActivity) context).appState.getSelectedCategory()) {
                        ((BaseActivity) context).appState.setSelectedCategory(category);
                        ((CategoriesAdapter)((ListView) adapterView).getAdapter()).setSelectedPosition(position);
                        // The filter-changed flag is passed through so the fragment can decide how
                        // to rebuild its list.
                        musicFragment.updateMusics(((BaseActivity) context).appState.isFilterChanged());
                    }
                }

                // radio
                if (radioFragment != null) {
                    // get the selected category
                    Category category = (Category)adapterView.getAdapter().getItem(position);

                    // save the top
                    ((BaseActivity) context).lifecycleHelper.putInt("SELECTED_RADIO_CATEGORY_Y_POSITION", view.getTop());

                    // save the position
                    ((BaseActivity) context).lifecycleHelper.putInt("SELECTED_RADIO_CATEGORY_POSITION", position);

                    if (category != ((BaseActivity) context).appState.getSelectedCategory()) {
                        ((BaseActivity) context).appState.setSelectedCategory(category);
                        ((CategoriesAdapter)((ListView) adapterView).getAdapter()).setSelectedPosition(position);
                        radioFragment.updateRadioList(((BaseActivity) context).appState.isFavoritesMode(), ((BaseActivity) context).appState.isFilterChanged());
                    }
                }

                break;
            // Channel clicks either enlarge the current playback or switch to a new channel.
            case R.id.channel_list:
                if (tvFragment != null) {
                    Channel channel = (Channel)adapterView.getAdapter().getItem(position);

                    // save the top
                    ((BaseActivity) context).lifecycleHelper.putInt("SELECTED_CHANNEL_Y_POSITION", view.getTop());

                    // save the position
                    ((BaseActivity) context).lifecycleHelper.putInt("SELECTED_CHANNEL_POSITION", position);

                    PlayerFragment playerFragment = tvFragment.getPlayerFragment();
                    // The inner "!=" cannot be true when the outer "==" holds, so this reduces to
                    // "same channel and playing"; e.g. clicking the selected channel while it
                    // plays goes full screen, while clicking it once it has stopped plays it
                    // again.
                    if (channel == ((BaseActivity) context).appState.getSelectedChannel() &&
                            (channel != ((BaseActivity) context).appState.getSelectedChannel() || playerFragment.isPlaying())) {
                        tvFragment.enterFullScreen();
                    }
                    else {
                        ((BaseActivity) context).appState.setSelectedChannel(channel);
                        ((ChannelsAdapter)((ListView) adapterView).getAdapter()).setSelectedPosition(position);
                        // Selection is stored and highlighted before playback starts, so the
                        // fragment and adapter agree on the current channel.
                        tvFragment.playChannel(channel);
                    }
                }
                break;

            // Like category_list, this id is shared by the music and radio screens.
            case R.id.music_list:
                // music
                if (musicFragment != null) {
                    Music music = (Music)adapterView.getAdapter().getItem(position);

                    // save the top
                    ((BaseActivity) context).lifecycleHelper.putInt("SELECTED_MUSIC_Y_POSITION", view.getTop());

                    // save the position
                    ((BaseActivity) context).lifecycleHelper.putInt("SELECTED_MUSIC_POSITION", position);

                    PlayerFragment playerFragment = musicFragment.getPlayerFragment();
                    // Same test as for channels, with a null guard: a second click on the music
                    // that is playing expands the player rather than restarting it.
                    if (music == ((BaseActivity) context).appState.getSelectedMusic() &&
                            (music != ((BaseActivity) context).appState.getSelectedMusic() || playerFragment != null && playerFragment.isPlaying())) {
                        musicFragment.setPlayerExpanded(true);
                    }
                    else {
                        ((BaseActivity) context).appState.setSelectedMusic(music);
                        ((MusicsAdapter)((ListView) adapterView).getAdapter()).setSelectedPosition(position);
                        musicFragment.playMusic(music);
                        // Artwork is loaded into the existing player view only when the fragment
                        // already has a player.
                        if (playerFragment != null)
                            MusicPresenter.getInstance(context).loadMusicArtwork(playerFragment.getPlayerView());
                    }
                }
                // radio
                if (radioFragment != null) {
                    // In the radio screen this list's adapter holds Radio items.
                    Radio radio = (Radio)adapterView.getAdapter().getItem(position);

                    // save the top
                    ((BaseActivity) context).lifecycleHelper.putInt("SELECTED_RADIO_Y_POSITION", view.getTop());

                    // save the position
                    ((BaseActivity) context).lifecycleHelper.putInt("SELECTED_RADIO_POSITION", position);
                    PlayerFragment playerFragment = radioFragment.getPlayerFragment();
                    // A second click on the radio that is playing stops it, so clicks toggle
                    // playback.
                    if (radio == ((BaseActivity) context).appState.getSelectedRadio() &&
                            (radio != ((BaseActivity) context).appState.getSelectedRadio() || playerFragment != null && playerFragment.isPlaying())) {
                        radioFragment.stopPlayback();
                    }
                    else {
                        ((BaseActivity) context).appState.setSelectedRadio(radio);
                        ((RadiosAdapter)((ListView) adapterView).getAdapter()).setSelectedPosition(position);
                        radioFragment.playRadio(radio);
                        if (playerFragment != null)
                            RadioPresenter.getInstance(context).loadRadioArtwork(playerFragment.getPlayerView());
                    }
                }

                break;

            // Clicking a subtitle entry only moves focus up to the play button; the subtitle
            // itself is stored in onItemSelected.
            case R.id.listsubtitle:
            case R.id.subtitles_group:

                if (vodDetailFragment != null)
                    vodDetailFragment.getPlayButton().requestFocus(View.FOCUS_UP);
                break;


        }

    }

    /**
     * Runs when focus moves between rows, before any click.
     */
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        switch (adapterView.getId()) {
            case R.id.category_list:
            case R.id.music_list:
            case R.id.channel_list:
                // save the position
                ((BaseActivity) context).lifecycleHelper.putInt("TEMP_POSITION", position);
                break;
            case R.id.listsubtitle:
            {
                SubtitleAdapter adapter = (SubtitleAdapter) adapterView.getAdapter();
                Subtitle subtitle = adapter.getSubtitle(position);
                ((BaseActivity) context).appState.setSelectedSubtitle(subtitle);
                break;
            }
            case R.id.subtitles_group:
            {
                SubtitleAdapter adapter = (SubtitleAdapter)adapterView.getAdapter();
                Subtitle subtitle = adapter.getSubtitle(position);
                ((BaseActivity) context).appState.setSelectedSubtitle(subtitle);
                // Redraws the list so the new subtitle choice shows; with no break, control falls
                // into default, which only breaks.
                adapter.notifyDataSetChanged();
            }

            default:
                break;
        }
    }

}
