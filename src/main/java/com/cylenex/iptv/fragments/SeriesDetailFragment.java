/*
 * Shows the app state's selected series and starts its playback in one of two player fragments.
 * initViews binds the views, then bindSeriesDetails fills text, image, description language
 * spinner and favourite label from the activity's appState and asks SeriesPresenter to load the
 * series detail. populateSeasons and populateSubtitles are public entry points that take episode
 * and subtitle lists and wire the lists and grid; the chosen episode and subtitle live in fields
 * until the play button uses them. The favourite button sends a request through the activity's
 * requestManager, and the callback's onStart flips the shared series and seriesInfo flags and
 * updates the label.
 */
package com.cylenex.iptv.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.BaseFragment;
import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.adapters.EpisodeAdapter;
import com.cylenex.iptv.adapters.SeasonAdapter;
import com.cylenex.iptv.adapters.SubtitleAdapter;
import com.cylenex.iptv.callbacks.ResultCallback;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.helper.DialogHelper;
import com.cylenex.iptv.models.Series.Series;
import com.cylenex.iptv.models.episode.Episode;
import com.cylenex.iptv.models.seriesinfo.SeriesInfo;
import com.cylenex.iptv.models.subtitle.Subtitle;
import com.cylenex.iptv.navigation.SeriesPresenter;
import com.cylenex.iptv.core.PlaybackHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Detail screen for one series: seasons, episodes, description per language, subtitles and
 * favourite state, all read from the activity's app state.
 */
public class SeriesDetailFragment extends BaseFragment {

    private Series series;
    private SeriesInfo seriesInfo;
    private TextView titleView, descriptionView, categoryView, languageView, genreView, yearView, ageView;
    private ImageView detailImage, favIcon;
    private Button trailerButton, favoriteButton, subtitleButton, playButton;
    private ListView seasonList, episodeList;
    /**
     * Null until an episode row is clicked or selected; showEpisode refuses to play while it is
     * null.
     */
    private Episode selectedEpisode;
    private GridView subtitleGrid;
    private Spinner languageSpinner;
    /**
     * Null until a subtitle grid item is clicked; playEpisode writes this value into the app
     * state, replacing the default that populateSubtitles stored there.
     */
    private Subtitle subtitle;
    private SubtitleAdapter subtitleAdapter;
    private EpisodeAdapter episodeAdapter;

    /**
     * Tracks whether the subtitle grid is shown, so onSubtitleClick knows which way to toggle.
     */
    private boolean subtitleGridVisible = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_series_detail;
    }


    @SuppressLint("CheckResult")
    @Override
    public void initViews(View rootView) {

        ((BaseActivity)activity).appState.formPlayerFlag = true;

        this.rootView = rootView;
        this.tag = "fragment_series_detail";

        // These fields hold the app state's series at the time the view is built; bindSeriesDetails
        // reads the app state again itself.
        seriesInfo = ((BaseActivity)activity).appState.getSeriesInfo();
        series = ((BaseActivity)activity).appState.getSelectedSeries();
        // The favourite request starts from the flag the list shows.
        seriesInfo.setFav(series.isFav());

        trailerButton = this.rootView.findViewById(R.id.series_button_trailer);
        favoriteButton = this.rootView.findViewById(R.id.series_button_favorite);
        playButton = this.rootView.findViewById(R.id.series_button_play);


        subtitleButton = this.rootView.findViewById(R.id.series_button_subtitle);
        detailImage = this.rootView.findViewById(R.id.detail_image);
        favIcon = this.rootView.findViewById(R.id.series_detail_fav);
        titleView = this.rootView.findViewById(R.id.title);
        categoryView = this.rootView.findViewById(R.id.category);
        languageView = this.rootView.findViewById(R.id.language);


        descriptionView = this.rootView.findViewById(R.id.description);
        seasonList = this.rootView.findViewById(R.id.seasons_group);
        episodeList = this.rootView.findViewById(R.id.episodes_group);
        subtitleGrid = this.rootView.findViewById(R.id.series_subtitles_group);
        languageSpinner = this.rootView.findViewById(R.id.list_info_language);
        genreView = this.rootView.findViewById(R.id.ser_detail_gener);
        yearView = this.rootView.findViewById(R.id.ser_detail_year);
        ageView = this.rootView.findViewById(R.id.ser_detail_age);

        // bindSeriesDetails runs before setupListeners, so the spinner position that
        // showDescription sets during binding happens before the spinner's listener is attached.
        this.bindSeriesDetails();
        setupListeners();
    }


    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
    }



    public void showEpisode(Episode episode) {
        if (episode == null) {
            Toast.makeText(activity, "Please Select Episode", Toast.LENGTH_SHORT).show();
            return;
        }
        // Always plays a single episode, never the whole series.
        playEpisode(episode, false);
    }

    public void playInBetterPlayer(SeriesInfo seriesInfo, boolean playOffline) {

        PlayerFragment2 betterPlayer = (PlayerFragment2) ((BaseActivity)activity).fragmentNavigator.addFragment("fragment_betterplayer", R.id.frame_content);
        // addFragment may return null; in that case the header stays visible and nothing plays.
        if(betterPlayer != null) {
            ((BaseActivity)activity).fragmentNavigator.hideFragment("fragment_header");
            betterPlayer.playSeries(seriesInfo, subtitle, playOffline);
        }
    }

    /**
     * Expects a non-empty list: the first sorted season key is read directly, so an empty list
     * throws IndexOutOfBoundsException.
     */
    public void populateSeasons(List<Episode> episodes) {

        // Collected but not shown anywhere
        List<String> episodeNames = new ArrayList<>();
        // Groups episodes by their season string, keeping each season's episodes in input order.
        HashMap<String, List<Episode>> groupedEpisodes = new HashMap<>();
        for (Episode ep : episodes) {
            String season = ep.getSeason();
            if (groupedEpisodes.get(season) == null) {
                groupedEpisodes.put(season, new ArrayList<>());
            }
            groupedEpisodes.get(season).add(ep);
        }

        Set<String> keys = groupedEpisodes.keySet();

        List<String> keyValues = new ArrayList<>(keys);
        // Season keys sort as strings, so seasons "1", "2", "10" come out as "1", "10", "2"; the
        // first key after sorting is the season shown first.
        Collections.sort(keyValues);

        List<String> seasonNames = new ArrayList<>();
        for (int i = 0; i < keyValues.size(); i++) {
            seasonNames.add("Season " + keyValues.get(i));
        }

        // The initial episode list is the first sorted season, matching seasonsAdapter's selected
        // position 0 below.
        List<Episode> episodesBySelectedSeason = groupedEpisodes.get(keyValues.get(0));
        for (Episode ep : episodesBySelectedSeason) {
            episodeNames.add(ep.getName());
        }

        // The episode adapter is created here but only attached to episodeList further down, after
        // the season listeners are wired.
        episodeAdapter = new EpisodeAdapter(getContext(), episodesBySelectedSeason);

        SeasonAdapter seasonsAdapter = new SeasonAdapter(getContext(), keyValues);
        seasonList.setAdapter(seasonsAdapter);
        seasonsAdapter.setSelectedPosition(0);

        seasonList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The adapter keeps its own selected position, which getSelectedSeason reads to
                // pick the episode group.
                seasonsAdapter.setSelectedPosition(position);
                seasonList.setSelection(position);
                seasonsAdapter.notifyDataSetChanged();


                List<Episode> episodes = groupedEpisodes.get(seasonsAdapter.getSelectedSeason());
                // A fresh adapter is built for each season change, so the episode highlight starts
                // over for the new season.
                episodeAdapter = new EpisodeAdapter(getContext(), episodes);
                episodeList.setAdapter(episodeAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        seasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdapterView.OnItemSelectedListener seasonListener = seasonList.getOnItemSelectedListener();
                // Reuses the selection handler with null views, so a click and a focus move both
                // switch the episode list the same way.
                seasonListener.onItemSelected(null, null, position, 0);

                seasonList.setSelection(position);
                episodeList.setFocusable(true);
                // Moves focus to the episode list so the remote can go straight from a season to
                // its episodes.
                episodeList.requestFocus();
            }
        });

        episodeList.setAdapter(episodeAdapter);
        episodeList.setFocusable(true);
        episodeList.requestFocus(View.FOCUS_DOWN);
        // Resets both lists to their first row 400 ms later, after the new adapters have had time
        // to lay out.
        episodeList.postDelayed(this::resetListSelection, 400);
        episodeList.setOnItemClickListener((parent, view, position, id) -> {
            Log.d("tig", "clicked " + position);
            // The row position indexes the current season's group, the same list the episode
            // adapter was built from, so the row and the episode match.
            selectedEpisode = groupedEpisodes.get(seasonsAdapter.getSelectedSeason()).get(position);
            episodeAdapter.setSelectedPosition(position);
            episodeAdapter.notifyDataSetChanged();
            // Focus jumps to the play button so a second press starts the chosen episode.
            playButton.setFocusable(true);
            playButton.requestFocus();
        });

        episodeList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Guards against a negative position before it is used as a list index.
                if (position < 0) {
                    return;
                }
                Log.d("tig", "selected");
                episodeAdapter.setSelectedPosition(position);
                selectedEpisode = groupedEpisodes.get(seasonsAdapter.getSelectedSeason()).get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        playButton.setOnClickListener(v -> {

            showEpisode(selectedEpisode);

        });

        playButton.setOnLongClickListener(v -> {

            List<Episode> selectedEpisodes = new ArrayList<>();
            selectedEpisodes.add(selectedEpisode);

            // Long press sends a one-element list to the playlist player (PlayerFragment2) rather
            // than the single-episode player.
            playEpisodes(selectedEpisodes);

            // Consumed, so the click listener does not also fire on release.
            return true;
        });
    }


    /**
     * Posted from populateSeasons so the first season and first episode rows hold the selection
     * once layout has finished.
     */
    private void resetListSelection() {
        seasonList.setSelection(0);
        episodeList.setSelection(0);
    }

    public void playSeriesInfo(SeriesInfo seriesInfo, boolean playOffline) {
        playInBetterPlayer(seriesInfo, playOffline);
    }

    /**
     * Expects at least one subtitle: the first entry is stored in the app state as the default
     * before the grid is built.
     */
    public void populateSubtitles(List<Subtitle> subtitles) {
        ((BaseActivity)activity).appState.setSelectedSubtitle(subtitles.get(0));
        subtitleAdapter = new SubtitleAdapter(activity, subtitles);
        subtitleGrid.setAdapter(subtitleAdapter);
        subtitleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The shared listener is told first, then the choice is kept in the subtitle field
                // for the next playback.
                listener.onItemClicked(parent, view, position, id);
                subtitle = subtitles.get(position);
                // Only the flag is cleared; the grid's visibility is left as it is, so the next
                // subtitle button press takes the show branch.
                SeriesDetailFragment.this.subtitleGridVisible = false;

            }
        });
        subtitleGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Focus moves in the grid are only forwarded; they do not change the chosen
                // subtitle.
                listener.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void playEpisodes(List<Episode> selectedEpisodes) {

        // Reuses a player fragment already registered under this tag and adds one only if none is
        // found.
        PlayerFragment2 betterPlayer = (PlayerFragment2) ((BaseActivity)activity).fragmentNavigator.findFragment("fragment_betterplayer");
        if(betterPlayer == null) {
            betterPlayer = (PlayerFragment2) ((BaseActivity)activity).fragmentNavigator.addFragment("fragment_betterplayer", R.id.frame_content);
        }
        if(betterPlayer != null) {
            ((BaseActivity)activity).fragmentNavigator.hideFragment("fragment_header");
            // The completion listener is replaced with a no-op, so finishing the list triggers
            // nothing from this screen.
            betterPlayer.setCompletionListener(SeriesDetailFragment::doNothing);
            betterPlayer.playNextEpisode(selectedEpisodes, null);
        }
    }

    private static void doNothing(){

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the automatic background setting is off, the saved background is restored, since
        // bindSeriesDetails switched it to this series' picture.
        if(!AppSettings.isAutoAppBackground(activity)){
            ((MainActivity)activity).loadSavedBackground();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity)activity).fragmentNavigator.showFragment("fragment_header");
        episodeList.setFocusable(true);
        episodeList.requestFocus(View.FOCUS_DOWN);
    }

    @SuppressLint("CheckResult")
    public void bindSeriesDetails() {
        // Reads series and info from the app state again rather than using the fields set in
        // initViews.
        Series series = ((BaseActivity)activity).appState.getSelectedSeries();
        SeriesInfo seriesInfo = ((BaseActivity)activity).appState.getSeriesInfo();
        titleView.setText(series.getName());
        titleView.setSelected(true);
        // The trailing separator divides the category from the audio text in the next view.
        categoryView.setText(series.getCategory() + " | ");
        languageView.setText(series.getAudio());
        // Genre, year and age are set only when non-empty; an empty value leaves whatever the
        // layout shows by default.
        if (!series.getGenre().isEmpty()) {
            genreView.setText(series.getGenre());
            genreView.setSelected(true);
        }
        if (!series.getYear().isEmpty()) {
            yearView.setText(series.getYear());
        }
        if (!series.getAge().isEmpty()) {
            ageView.setText(series.getAge());
        }

        List<Subtitle> languages = new ArrayList<>();
        Set<String> keySet = seriesInfo.getDescription().keySet();
        Object[] langCodes = keySet.toArray();
        // Codes are sorted so spinner position i maps to the i-th sorted description key;
        // showDescription and the spinner listener sort the same key set the same way.
        Arrays.sort(langCodes);

        for (Object langCode : langCodes) {
            Subtitle subtitle = new Subtitle();
            // Each entry shows the code's language name in the device locale, e.g. "fr" as
            // "French" on an English device; Subtitle is used only as a label holder.
            subtitle.setLanguage(new Locale(langCode.toString()).getDisplayLanguage());
            languages.add(subtitle);
        }
        SubtitleAdapter languageAdapter = new SubtitleAdapter(activity, languages);
        languageSpinner.setAdapter(languageAdapter);

        String selectedLanguageCode = AppSettings.getInfoLanguage(activity);
        // Picks the saved info language, which also positions the spinner and saves the language
        // actually shown.
        showDescription(selectedLanguageCode);

        try {
            String picture = seriesInfo.getPicture();
            // Image loading, background change and favourite label share one try block, so an
            // exception in any of them is only printed and the remaining steps in the block are
            // skipped.
            com.squareup.picasso.Picasso.with(activity)
                    .load(picture)
                    .centerCrop()
                    .resizeDimen(R.dimen.vod_detail_image_width, R.dimen.vod_detail_image_height)
                    .placeholder(R.drawable.image_not_found)
                    .error(R.drawable.image_not_found)
                    .into(detailImage);

            ((MainActivity)activity).loadBackgroundImage(picture);


            // The label and heart icon follow the series' flag as the list delivered it.
            if(series.isFav()){
                favoriteButton.setText(getString(R.string.remove_fav));
                favIcon.setVisibility(View.VISIBLE);
            }else {
                favoriteButton.setText(getString(R.string.add_fav));
                favIcon.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The detail request goes out last, after the static fields are filled.
        SeriesPresenter.getInstance(activity).loadSeriesDetail(series);
    }

    /**
     * Chooses a description in three steps: the requested code, then "en", then the first sorted
     * code. Example: keys {de, en, fr} and request "it" gives the "en" text with selectedCode
     * "en"; keys {de, fr} and request "it" gives the "de" text but selectedCode stays "en".
     */
    private void showDescription(String languageCode) {

        Map<String, String> descriptions = ((BaseActivity)activity).appState.getSeriesInfo().getDescription();
        Object[] langCodesArray = descriptions.keySet().toArray();
        Arrays.sort(langCodesArray);

        String description = "";
        // Falls back to "en" unless the requested language has a description
        String selectedCode = "en";
        if (descriptions.containsKey(languageCode)) {
            description = descriptions.get(languageCode);
            selectedCode = languageCode;
        } else if (descriptions.containsKey("en")) {
            description = descriptions.get("en");
        } else if (langCodesArray.length > 0) {
            description = descriptions.get(langCodesArray[0]);
        }
        // Positions the spinner on selectedCode; when no key equals it, as in the {de, fr} case,
        // the spinner keeps its current position.
        for (int i = 0; i < langCodesArray.length; i++) {
            String lc = langCodesArray[i].toString();
            if (selectedCode.equals(lc)) {
                languageSpinner.setSelection(i);
                break;
            }
        }


        // The code saved here becomes the starting language the next time bindSeriesDetails runs.
        AppSettings.setInfoLanguage(activity, selectedCode);

        // An empty description is replaced by the "no info" string rather than leaving the view
        // blank.
        description = description.equals("") ? activity.getString(R.string.not_info) : description;
        descriptionView.setText(description);
    }

    private void setupListeners() {
        // Scrolling movement lets a long description scroll inside its fixed-size view.
        descriptionView.setMovementMethod(new ScrollingMovementMethod());

        subtitleButton.setOnClickListener(v -> onSubtitleClick(v));
        favoriteButton.setOnClickListener(v -> onFavoriteClick(v));
        trailerButton.setOnClickListener(v -> onTrailerClick(v));

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Rebuilds the same sorted key array bindSeriesDetails used for the adapter, so
                // position maps back to a language code; this holds only while the description map
                // is unchanged.
                Object[] langCodes = ((BaseActivity)activity).appState.getSeriesInfo().getDescription().keySet().toArray();
                Arrays.sort(langCodes);
                String languageCode = langCodes[position].toString();
                showDescription(languageCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        descriptionView.setOnClickListener(v -> onDescriptionClick(v));
    }

    private void onDescriptionClick(View v) {
        // Shows the full description text, as currently displayed, in a dialog.
        DialogHelper.getInstance().showMessage(
                activity,
                descriptionView.getText().toString(),
                null, null
        );
    }

    private void onTrailerClick(View v) {
        // Checks the trailer link on the seriesInfo field, while openPlayer reads the series info
        // from the app state.
        if (seriesInfo.getTrailerLink().equals("")) {
            Toast.makeText((MainActivity) activity, "There are no trailers under the current program.", Toast.LENGTH_LONG).show();
        } else {
            openPlayer();
        }
    }

    private void onFavoriteClick(View v) {
        // Notifies the shared listener before the favourite request is built.
        listener.onButtonClicked(v, "fragment_series_detail");
        // The app state's series is replaced by the result of this lookup before the favourite
        // request is sent.
        Series series = PlaybackHelper.getInstance(activity).findSeriesByNumber(((BaseActivity)activity).sharedObject.getSerieses(), "3");
        ((BaseActivity)activity).appState.setSearchQuery("");
        ((BaseActivity)activity).appState.setSelectedSeries(series);
        ResultCallback favoriteCallback = new ResultCallback() {
            @Override
            public void onNext(Object object) {
                System.out.println("object: " + object);
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onStart() {
                boolean showRemoveButton;
                // Net effect of the four branches: seriesInfo's favourite flag always flips,
                // series takes the new flag, and the remove label shows when it is set.
                if (SeriesDetailFragment.this.series.isFav() == true) {
                    if (SeriesDetailFragment.this.seriesInfo.isFav() == true) {
                        SeriesDetailFragment.this.series.setFav(false);
                        SeriesDetailFragment.this.seriesInfo.setFav(!SeriesDetailFragment.this.seriesInfo.isFav());
                        showRemoveButton = false;
                    } else {
                        SeriesDetailFragment.this.series.setFav(true);
                        SeriesDetailFragment.this.seriesInfo.setFav(!SeriesDetailFragment.this.seriesInfo.isFav());
                        showRemoveButton = true;
                    }
                } else if (SeriesDetailFragment.this.seriesInfo.isFav() == false) {
                    SeriesDetailFragment.this.series.setFav(true);
                    SeriesDetailFragment.this.seriesInfo.setFav(!SeriesDetailFragment.this.seriesInfo.isFav());
                    showRemoveButton = true;
                } else {
                    SeriesDetailFragment.this.series.setFav(false);
                    SeriesDetailFragment.this.seriesInfo.setFav(!SeriesDetailFragment.this.seriesInfo.isFav());
                    showRemoveButton = false;
                }
                if (showRemoveButton) {
                    SeriesDetailFragment.this.favoriteButton.setText(SeriesDetailFragment.this.getString(R.string.remove_fav));
                    ((BaseActivity)activity).appState.setFavoritesMode(!SeriesDetailFragment.this.seriesInfo.isFav());
                    SeriesDetailFragment.this.favIcon.setVisibility(View.VISIBLE);
                } else {
                    ((BaseActivity)activity).appState.setFavoritesMode(SeriesDetailFragment.this.seriesInfo.isFav());
                    SeriesDetailFragment.this.favoriteButton.setText(SeriesDetailFragment.this.getString(R.string.add_fav));
                    SeriesDetailFragment.this.favIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void onComplete() {

            }
        };
        ((MainActivity)activity).requestManager.setCallback(favoriteCallback);
        // Example: with seriesInfo.isFav() true the request is "del"; onStart then flips the flag
        // to false and shows the add label.
        String action;
        Log.i("tig", seriesInfo.isFav() + "======" + seriesInfo.getId());
        // The action comes from seriesInfo's flag as it is before the request; onStart flips
        // that flag afterwards.
        if (seriesInfo.isFav()) {
            action = "del";
        } else {
            action = "add";
        }

        ((MainActivity)activity).requestManager.sendFavoriteRequest(action, 3, Integer.valueOf(seriesInfo.getId()));
    }


    private void onSubtitleClick(View v) {
        listener.onButtonClicked(v, "fragment_series_detail");
        // Toggles the grid's visibility and focusability together, so a hidden grid cannot take
        // focus.
        if (subtitleGridVisible) {
            subtitleGrid.setVisibility(View.GONE);
            subtitleGrid.setFocusable(false);
            subtitleGridVisible = false;
        } else {
            subtitleGrid.setVisibility(View.VISIBLE);
            subtitleGrid.setFocusable(true);
            subtitleGridVisible = true;
        }
    }


    private void openPlayer() {
        // The series info is captured before the delay, so the player gets the one current at
        // click time.
        SeriesInfo selectedSeriesInfo = ((BaseActivity)activity).appState.getSeriesInfo();
        PlayerFragment fragmentPlayer = (PlayerFragment) ((BaseActivity)activity).fragmentNavigator.addFragment("fragment_exoplayer", R.id.frame_content);
        if(fragmentPlayer != null) {
            ((BaseActivity)activity).fragmentNavigator.hideFragment("fragment_header");

            // Playback starts 100 ms after the fragment is added, giving it time to be ready.
            new Handler().postDelayed(() -> {
                openSeriesInPlayer(fragmentPlayer, selectedSeriesInfo);
            }, 100);

        }
    }

    private static void openSeriesInPlayer(PlayerFragment fragmentPlayer, SeriesInfo selectedSeriesInfo) {
        // Passes true for the series; openEpisodeInPlayer's whole-series path does the same.
        fragmentPlayer.playSeries(selectedSeriesInfo, true);

    }

    /**
     * Null-checks the fragment here because playEpisode schedules this call without checking the
     * addFragment result.
     */
    private void openEpisodeInPlayer(PlayerFragment fragmentPlayer, boolean playWholeSeries, Episode ep){
        if(fragmentPlayer != null) {
            ((BaseActivity)activity).fragmentNavigator.hideFragment("fragment_header");
            if(playWholeSeries){
                fragmentPlayer.playSeries(seriesInfo, true);
            } else {
                // Blocked time ranges are set before playback starts, so they apply from the first
                // frame of the episode.
                fragmentPlayer.setBlockedRanges(ep.getTimesBlocking());
                fragmentPlayer.playEpisode(ep);
            }

        }
    }

    private void playEpisode(Episode episode, boolean playWholeSeries) {

        ((BaseActivity)activity).appState.setSelectedSubtitle(subtitle);

        PlayerFragment episodePlayer = (PlayerFragment) ((BaseActivity)activity).fragmentNavigator.addFragment("fragment_exoplayer", R.id.frame_content);
        // Same 100 ms delay as openPlayer before handing the episode to the player.
        new Handler().postDelayed(() -> {
            openEpisodeInPlayer(episodePlayer, playWholeSeries, episode);
        }, 100);
    }
}
