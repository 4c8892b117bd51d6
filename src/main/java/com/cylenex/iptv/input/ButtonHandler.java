/*
 * Routes the app's button clicks and category selections to the screens that are showing now. Each
 * call looks up the fragments by tag, and each action is sent only to those that are present, so
 * one click can reach several screens. The top-level menu buttons go to presenters instead. Shared
 * app state, such as full-screen mode and the selected category or language, is read from the
 * activity. The context is always cast to BaseActivity, so it must be one.
 */
package com.cylenex.iptv.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.fragments.TvFragment;
import com.cylenex.iptv.fragments.MusicFragment;
import com.cylenex.iptv.fragments.RadioFragment;
import com.cylenex.iptv.fragments.SeriesDetailFragment;
import com.cylenex.iptv.fragments.SeriesBrowseFragment;
import com.cylenex.iptv.fragments.SettingsFragment;
import com.cylenex.iptv.fragments.VodDetailFragment;
import com.cylenex.iptv.fragments.VodFragment;
import com.cylenex.iptv.models.category.Category;
import com.cylenex.iptv.models.login.Login;
import com.cylenex.iptv.navigation.EntertainmentPresenter;
import com.cylenex.iptv.navigation.HomePresenter;
import com.cylenex.iptv.navigation.MusicPresenter;
import com.cylenex.iptv.navigation.RadioPresenter;
import com.cylenex.iptv.navigation.SeriesPresenter;
import com.cylenex.iptv.navigation.SettingsPresenter;
import com.cylenex.iptv.navigation.VodManager;

import java.util.List;

public class ButtonHandler {

    /**
     * Volatile, so a thread that reads it without the lock sees a fully built instance.
     */
    private volatile static ButtonHandler INSTANCE;
    /**
     * Guards each replacement of the shared instance.
     */
    private static Object LOCK = new Object();

    /**
     * Cast to BaseActivity on every use for its fragment navigator, app state and shared object.
     */
    private Context context;

    public ButtonHandler(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on a volatile field builds one shared instance. A call with another
     * context replaces it with one made with that context, so a recreated activity gets its own.
     * The public constructor can still make separate instances.
     */
    public static ButtonHandler getInstance(Context context) {
        if (INSTANCE == null || INSTANCE.context != context) {
            synchronized (LOCK) {
                // Checked again under the lock, so two threads that both saw a stale instance
                // build only one new one.
                if (INSTANCE == null || INSTANCE.context != context) {
                    INSTANCE = new ButtonHandler(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Looks up all eight fragments again on each click, so the result tracks what is showing now.
     * A tag with no fragment gives null, and every branch guarded by a null check is skipped. Ids
     * with no matching case do nothing.
     */
    public void onClick(View view, String fragmentName) {

        final TvFragment tvFragment = (TvFragment) (((BaseActivity)context).fragmentNavigator.findFragment("fragment_tv"));
        final VodFragment vodFragment = (VodFragment) (((BaseActivity)context).fragmentNavigator.findFragment("fragment_vod"));
        final VodDetailFragment vodDetailFragment = (VodDetailFragment) (((BaseActivity)context).fragmentNavigator.findFragment("fragment_vod_detail"));
        final MusicFragment musicFragment = (MusicFragment) (((BaseActivity)context).fragmentNavigator.findFragment("fragment_music"));
        final RadioFragment radioFragment = (RadioFragment) (((BaseActivity)context).fragmentNavigator.findFragment("fragment_radio"));
        final SeriesBrowseFragment seriesBrowseFragment = (SeriesBrowseFragment) (((BaseActivity)context).fragmentNavigator.findFragment("fragment_series"));
        final SeriesDetailFragment seriesDetailFragment = (SeriesDetailFragment) (((BaseActivity)context).fragmentNavigator.findFragment("fragment_series_detail"));
        final SettingsFragment settingsFragment = (SettingsFragment) (((BaseActivity)context).fragmentNavigator.findFragment("fragment_settings"));

        switch (view.getId()) {

            case R.id.check_update:
                if (settingsFragment != null)
                    settingsFragment.startUpdateCheck();
                break;
            case  R.id.button_connect:
                if (settingsFragment != null)
                    settingsFragment.saveActivationCode();
                break;

            // If both the radio and the music fragment are present, both advance.
            case R.id.custom_exo_next:
                System.out.println("asdsad");
                if (radioFragment != null)
                    radioFragment.selectNextRadio();
                if (musicFragment != null)
                    musicFragment.playNextMusic();
                break;

            case R.id.custom_exo_prev:
                if (radioFragment != null)
                    radioFragment.selectPreviousRadio();
                if (musicFragment != null)
                    musicFragment.playPreviousMusic();
                break;

            // Only the TV popup is held back in full-screen mode; the other screens open theirs
            // without that check.
            case R.id.change_language_tv:
                if (tvFragment != null && !((BaseActivity)context).appState.isFullScreen())
                    tvFragment.showLanguagePopup();
                if (vodFragment != null)
                    vodFragment.showLanguagePopup();
                if (musicFragment != null)
                    musicFragment.showLanguagePopup();
                if (radioFragment != null)
                    radioFragment.showLanguagePopup();
                if (seriesBrowseFragment != null)
                    seriesBrowseFragment.showLanguagePopup();
                break;

            // This shows a notice only and changes no favorite.
            case R.id.add_fav_tv:
                if (tvFragment != null)
                    Toast.makeText(context, R.string.note_more_option, Toast.LENGTH_LONG).show();
                break;

            case R.id.button_play:
                // Play and trailer differ only in the boolean passed; both use the currently
                // selected VOD's info.
                if (vodDetailFragment != null)
                    vodDetailFragment.playVodTrailer(((BaseActivity)context).appState.getVodInfo(), false, 'e');
                break;

            case R.id.button_trailer:
                if (vodDetailFragment != null)
                    vodDetailFragment.playVodTrailer(((BaseActivity)context).appState.getVodInfo(), true, 'e');
                break;

            // Only a login that exists and has multi disabled stops this, so a null login still
            // opens the multi-player view.
            case R.id.open_multi_player_tv:
                final Login login = ((BaseActivity)context).sharedObject.getLogin();
                if (login != null && !login.isMultiEnabled())
                    return;
                if (tvFragment != null)
                    tvFragment.showMultiPlayers();
                break;

            case R.id.open_recording_tv:
                tvFragment.showRecordings();
                break;

            case R.id.open_search_tv:
                if (tvFragment != null && !((BaseActivity)context).appState.isFullScreen())
                    tvFragment.showSearchPopup();
                if (vodFragment != null)
                    vodFragment.showSearchPopup();
                if (musicFragment != null)
                    musicFragment.showSearchPopup();
                if (radioFragment != null)
                    radioFragment.showSearchPopup();
                if (seriesBrowseFragment != null)
                    seriesBrowseFragment.showSearchPopup();
                break;

            case R.id.open_records_tv:
                tvFragment.showRecords();
                break;

            case R.id.record_tv:
                tvFragment.recordOrStopRecording();
                break;

            // The flag is set after playback is started, on the same click.
            case R.id.series_button_trailer:
                if (seriesDetailFragment != null) {
                    seriesDetailFragment.playSeriesInfo(((BaseActivity)context).appState.getSeriesInfo(), true);
                    ((BaseActivity)context).appState.seriesTrailerRequested = true;
                }
                break;

            // Every screen toggles its favorites filter only outside full-screen mode.
            case R.id.show_favorites_tv:
                Log.i("tig", "ButtonListener");
                if (tvFragment != null) {
                    Log.i("tig", "tvFragment ButtonListener");
                    if (!((BaseActivity)context).appState.isFullScreen())
                        tvFragment.toggleFavoritesFilter();
                }
                if (vodFragment != null) {
                    Log.i("tig", "vodFragment ButtonListener" + ((BaseActivity)context).appState.isFullScreen());
                    if (!((BaseActivity)context).appState.isFullScreen())
                        vodFragment.toggleFavoriteVods();
                }
                if (seriesBrowseFragment != null && !((BaseActivity)context).appState.isFullScreen()) {
                    seriesBrowseFragment.toggleFavorites();
                }
                if (radioFragment != null) {
                    Log.i("tig", "radioFragment ButtonListener");
                    if (!((BaseActivity)context).appState.isFullScreen())
                        radioFragment.toggleFavorites();
                }
                if (musicFragment != null) {
                    Log.i("tig", "tvFragment ButtonListener");
                    if (!((BaseActivity)context).appState.isFullScreen())
                        musicFragment.toggleFavoritesMode();
                }
                break;

            case R.id.toggle_favorite:
                if (tvFragment != null && !((BaseActivity)context).appState.isFullScreen())
                    tvFragment.toggleFavorite();
                // Music and radio toggle the favorite of their selected item.
                if (musicFragment != null && !((BaseActivity)context).appState.isFullScreen())
                    musicFragment.toggleSelectedFavorite();
                if (radioFragment != null && !((BaseActivity)context).appState.isFullScreen())
                    radioFragment.toggleSelectedFavorite();
                break;

            // Entertainment builds a new presenter on each click, while every other menu button
            // uses its presenter's getInstance.
            case R.id.button_settings:
                SettingsPresenter.getInstance(context).showSettings();
                break;

            case R.id.button_tv:
                HomePresenter.getInstance(context).showHome();
                break;

            case R.id.button_entertainment:
                new EntertainmentPresenter(context).showEntertainment();
                break;

            case R.id.button_music:
                MusicPresenter.getInstance(context).showMusic();
                break;

            case R.id.button_radio:
                RadioPresenter.getInstance(context).showRadio();
                break;

            case R.id.button_tvseries:
                SeriesPresenter.getInstance(context).showSeriesList();
                break;

            case R.id.button_vod:
                VodManager.getInstance(context).showVodList();
                break;
        }
    }

    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
    }

    /**
     * A null category returns before the button is checked. The check and the fragment update
     * happen only when the category is a different object from the one stored in app state.
     * Picking the same object again just re-checks the button.
     */
    @SuppressLint("ResourceType")
    public void selectCategory(RadioButton radioButton, Category category) {

        if (category == null) {
            return;
        }

        final VodFragment vodFragment = (VodFragment) (((BaseActivity)context).fragmentNavigator.findFragment("fragment_vod"));
        final SeriesBrowseFragment seriesBrowseFragment = (SeriesBrowseFragment) (((BaseActivity)context).fragmentNavigator.findFragment("fragment_series"));

        radioButton.setChecked(true);
        // Reference comparison, so an equal but separate Category instance still counts as a
        // change.
        if (category != ((BaseActivity)context).appState.getSelectedCategory()) {
            ((BaseActivity)context).appState.setSelectedCategory(category);
            // 'c' notifies the fragments of a category change
            if (vodFragment != null)
                vodFragment.onEvent('c', category.getName());
            if (seriesBrowseFragment != null)
                seriesBrowseFragment.onEvent('c', category.getName());
        }

    }

    /**
     * Picks the category at the index within the selected language's list and refreshes every
     * present screen only on a change. Each screen reloads its own way: VOD resets its view,
     * series clears filters and then refilters, and TV stores the name and rebuilds its channel
     * list.
     */
    @SuppressLint("ResourceType")
    public void selectCategoryIndex(RadioButton radioButton, boolean dispatch, int index) {
        final TvFragment tvFragment = (TvFragment) (((BaseActivity)context).fragmentNavigator.findFragment("fragment_tv"));
        final VodFragment vodFragment = (VodFragment) (((BaseActivity)context).fragmentNavigator.findFragment("fragment_vod"));
        final SeriesBrowseFragment seriesBrowseFragment = (SeriesBrowseFragment) (((BaseActivity)context).fragmentNavigator.findFragment("fragment_series"));

        // The button is checked before the bounds test. With 3 categories and index 3, 3 <= 3
        // returns, leaving it checked with no category change.
        radioButton.setChecked(true);
        List<Category> categories = ((BaseActivity)context).appState.getSelectedLanguage().getCategories();
        if (categories.size() <= index) return;
        Category category = categories.get(index);
        // As in selectCategory, identity decides whether anything reloads.
        if (category != ((BaseActivity)context).appState.getSelectedCategory()) {
            ((BaseActivity)context).appState.setSelectedCategory(category);

            if (vodFragment != null) {
                Log.d("tigOn", "invo");
                vodFragment.resetVodsView(false, false);
            }

            if (seriesBrowseFragment != null) {
                seriesBrowseFragment.resetFilters();
                seriesBrowseFragment.updateSeriesFilter(false, false);
            }

            if (tvFragment != null) {
                // TV is the only screen here that saves the selected category name to the settings
                // store.
                AppSettings.setSelectedCategory(context, category.getName());
                // The favorites flag is true only for the category named exactly "FAVORIT"; equals
                // is case-sensitive.
                tvFragment.updateChannelAdapter(category.getName().equals("FAVORIT"), false);
            }
        }
    }
}
