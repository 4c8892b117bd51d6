/*
 * Builds the action bar shown beside a browse screen, and picks its buttons by which screen
 * fragment the navigator currently holds: TV, VOD or series. For VOD or series it fills genre,
 * year and age spinners from the shared catalogue. It forwards spinner selections and sort-menu
 * choices to that screen through an OptionListener, using one-character event codes and onToggle.
 * The spinnersEnabled flag is cleared for a second on resume and in resetFilters, so selections
 * made by code are not sent as filters. Clicks on the annotated buttons go to the host listener
 * along with this fragment's tag. initViews reads the bound views, so it must run after binding.
 */
package com.cylenex.iptv.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.BaseFragment;
import com.cylenex.iptv.R;
import com.cylenex.iptv.core.RecordDownloader;
import com.cylenex.iptv.interfaces.OptionListener;
import com.cylenex.iptv.models.login.Login;
import com.cylenex.iptv.models.video.Video;
import com.cylenex.iptv.models.vod.Vod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ActionsFragment extends BaseFragment {

    /**
     * Hidden in initViews when the app state has multiEnabled set.
     */
    @BindView(R.id.toggle_favorite)
    LinearLayout toogleFavorite;
    @BindView(R.id.change_language)
    LinearLayout changeLanguage;
    @BindView(R.id.change_genre)
    LinearLayout changeGenre;
    @BindView(R.id.change_year)
    LinearLayout changeYear;
    @BindView(R.id.change_age)
    LinearLayout changeAge;
    @BindView(R.id.change_new)
    LinearLayout changeNew;

    @BindView(R.id.open_search)
    LinearLayout openSearch;
    @BindView(R.id.show_favorites)
    LinearLayout showFavorites;
    @BindView(R.id.show_favorites_tv)
    TextView showFavoritesText;
    @BindView(R.id.open_multi_player)
    LinearLayout openMultiPlayer;
    @BindView(R.id.open_records)
    LinearLayout openRecords;
    @BindView(R.id.recordl)
    LinearLayout rec;
    @BindView(R.id.record_img)
    ImageView recImg;
    @BindView(R.id.more_option)
    LinearLayout moreOption;
    @BindView(R.id.open_multi_player_tv)
    TextView multiTv;

    /**
     * The three spinners only get adapters when a VOD or series fragment is present; otherwise
     * they stay empty.
     */
    @BindView(R.id.change_genre_spinner)
    Spinner genreSpinner;

    @BindView(R.id.change_year_spinner)
    Spinner yearSpinner;

    @BindView(R.id.change_age_spinner)
    Spinner ageSpinner;

    @BindView(R.id.change_new_tv)
    TextView newButon;

    /**
     * Set in setupListeners to the VOD fragment if one is found, else to the series fragment. It
     * stays null when neither is present.
     */
    OptionListener filterListener = null;

    /**
     * Starts false, so selections the spinners report while their adapters are being attached are
     * not forwarded. Only enableSpinnerEvents sets it true, after the delay posted by
     * pauseSpinnerEvents.
     */
    public boolean spinnersEnabled = false;


    /**
     * Collects the distinct genre, year and age values from the shared VOD list, or from the
     * series list when no VOD fragment exists. Blank values are skipped, genres that contain a
     * comma are skipped, and an age of "0" is skipped. Duplicates are filtered with List.contains,
     * which gives a linear scan for each entry.
     */
    private void loadFilterOptions() {

        List<String> genres = new ArrayList<>();
        List<String> years = new ArrayList<>();
        List<String> ages = new ArrayList<>();

        String[] sortableItems = new String[]{"Sort By", "Name", "Date", "Age", "Year", "RATING"};


        // The "Year" and "Age" placeholders go in before sorting. In descending string order, an
        // uppercase letter sorts above any digit, so each placeholder stays first. For example,
        // "Year","2019","2021" sorts to "Year","2021","2019".
        years.add("Year");

        ages.add("Age");

        VodFragment vodFragment = (VodFragment) ((BaseActivity) activity).fragmentNavigator.findFragment("fragment_vod");
        SeriesBrowseFragment serieFragment = (SeriesBrowseFragment) ((BaseActivity) activity).fragmentNavigator.findFragment("fragment_series");


        if (vodFragment != null) {

            for (Vod movie : ((BaseActivity) activity).sharedObject.getVods()) {


                if (!movie.getGenre().trim().isEmpty() && !movie.getGenre().contains(",") && !genres.contains(movie.getGenre())) {

                    genres.add(movie.getGenre());

                }

                if (!movie.getYear().trim().isEmpty() && !years.contains(movie.getYear())) {

                    years.add(movie.getYear());

                }

                if (!movie.getAge().trim().isEmpty() && !movie.getAge().equals("0") && !ages.contains(movie.getAge())) {

                    ages.add(movie.getAge());

                }

            }
        } else if (serieFragment != null) {

            for (Video serie : ((BaseActivity) activity).sharedObject.getSerieses()) {


                if (!serie.getGenre().trim().isEmpty() && !serie.getGenre().contains(",") && !genres.contains(serie.getGenre())) {

                    genres.add(serie.getGenre());

                }

                if (!serie.getYear().trim().isEmpty() && !years.contains(serie.getYear())) {

                    years.add(serie.getYear());

                }

                if (!serie.getAge().trim().isEmpty() && !serie.getAge().equals("0") && !ages.contains(serie.getAge())) {

                    ages.add(serie.getAge());

                }

            }
        }


        // Values compare as strings, character by character, not as numbers.
        Collections.sort(years, Collections.reverseOrder());
        Collections.sort(ages, Collections.reverseOrder());

        Collections.sort(genres);


        // The genre placeholder is inserted after the ascending sort so that it sits at position
        // 0, which is the position resetFilters selects.
        genres.add(0, "Genre");
        ArrayAdapter<String> genresAdapter;
        ArrayAdapter<String> yearAdapter;
        ArrayAdapter<String> ageAdapter;

        newButon.setText("Sort by");
        // Each adapter inflates list_filter_layout and writes the item text into its text_content
        // view.
        genresAdapter = new ArrayAdapter<>(activity,
                R.layout.list_filter_layout,
                R.id.text_content,
                genres);

        yearAdapter = new ArrayAdapter<>(activity,
                R.layout.list_filter_layout,
                R.id.text_content,
                years);


        ageAdapter = new ArrayAdapter<>(activity,
                R.layout.list_filter_layout,
                R.id.text_content,
                ages);

        genreSpinner.setAdapter(genresAdapter);


        yearSpinner.setAdapter(yearAdapter);


        ageSpinner.setAdapter(ageAdapter);

    }

    /**
     * Wires focus and click handlers. Each spinner sends its selected string with a one-character
     * code: 'g' for genre, 'y' for year and 'a' for age. Placeholder items such as "Genre" are
     * sent too if they are picked while events are enabled.
     */
    private void setupListeners() {
        openMultiPlayer.setOnFocusChangeListener(this::onMultiFocusChanged);

        VodFragment vodFragment = (VodFragment) ((BaseActivity) activity).fragmentNavigator.findFragment("fragment_vod");
        SeriesBrowseFragment serieFragment = (SeriesBrowseFragment) ((BaseActivity) activity).fragmentNavigator.findFragment("fragment_series");


        if (vodFragment != null) {
            this.filterListener = vodFragment;
        } else if (serieFragment != null) {

            this.filterListener = serieFragment;
        }
        genreSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {


                // Drops selections made while events are paused, such as the setSelection calls in
                // resetFilters or the selection a spinner reports after layout.
                if (!spinnersEnabled) return;


                filterListener.onEvent('g', parent.getAdapter().getItem(pos).toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                if (!spinnersEnabled) return;


                filterListener.onEvent('y', parent.getAdapter().getItem(pos).toString());


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                if (!spinnersEnabled) return;


                filterListener.onEvent('a', parent.getAdapter().getItem(pos).toString());


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Opens the first-level sort popup, anchored on this text view.
        newButon.setOnClickListener(view -> {


            showSortMenu(view);

        });


    }


    private void enableSpinnerEvents() {

        this.spinnersEnabled = true;
    }

    // Ignores spinner selections for the given time, then re-enables them
    private void pauseSpinnerEvents(int lockTime) {
        this.spinnersEnabled = false;
        // Handler() binds to the looper of the calling thread, which here is the main thread.
        // Earlier posts are not cancelled. For example, pauses at t=0 and t=600 with 1000 ms each
        // re-enable events at t=1000, not at t=1600.
        new Handler().postDelayed(this::enableSpinnerEvents, lockTime);
    }


    /**
     * Ignores hasFocus, so both gaining and losing focus mark the text selected and move focus
     * onto it.
     */
    private void onMultiFocusChanged(View view, boolean hasFocus) {
        multiTv.setSelected(true);
        multiTv.requestFocus();
    }


    /**
     * Item 10 sends a 't' event carrying the time ten days ago in milliseconds, toggles "Date" on,
     * and stops there. Items 20, 30 and 40 choose the field and then open a second popup for the
     * direction. Any other id keeps the default "Name". The method returns false, so the click is
     * not marked as consumed.
     */
    private boolean onSortMenuItemClick(View view, MenuItem item) {

        // A one-element array, so the direction lambda below can read the field chosen in the
        // switch.
        String[] selected = new String[]{"Name"};

        switch (item.getItemId()) {

            case 10:
                // Same time of day, ten calendar days back. For example, from the 15th at 20:00 it
                // moves to the 5th at 20:00.
                Calendar calendar = Calendar.getInstance();

                int numberOfDays = 10;

                calendar.add(Calendar.DATE, -numberOfDays);

                long datetimeInMillis = calendar.getTimeInMillis();

                filterListener.onEvent('t', "" + datetimeInMillis);
                filterListener.onToggle("Date", true);

                return false;

            case 20:

                selected[0] = "Name";

                break;


            case 30:

                selected[0] = "Year";

                break;

            case 40:

                selected[0] = "Age";
                break;

        }


        // The second popup is anchored on the same view as the first, and its item ids 10 and 20
        // mean A-Z and Z-A.
        PopupMenu popup = new PopupMenu(activity, view);

        popup.getMenu().add(10, 10, 0, "A-Z");
        popup.getMenu().add(20, 20, 0, "Z-A");


        popup.setOnMenuItemClickListener(directionItem -> this.onSortDirectionClick(selected, directionItem));


        popup.show();
        return false;
    }

    /**
     * Sends the chosen field with true for Z-A (id 20) and false for A-Z (id 10).
     */
    private boolean onSortDirectionClick(String[] selected, MenuItem item) {


        filterListener.onToggle(selected[0], 20 == item.getItemId());


        return false;
    }

    /**
     * performClick on a Spinner opens its dropdown, so the public focus methods both focus a
     * control and open it.
     */
    private void focusAndClick(View view) {
        view.requestFocus();
        view.performClick();
    }

    /**
     * The item ids 10 to 40 must match the cases in onSortMenuItemClick. The group ids are not
     * read.
     */
    private void showSortMenu(View view) {

        PopupMenu popup = new PopupMenu(activity, view);

        popup.getMenu().add(1, 10, 0, "Add New");
        popup.getMenu().add(2, 20, 0, "sort by Name");
        popup.getMenu().add(3, 30, 0, "sort by Year");
        popup.getMenu().add(4, 40, 0, "sort by Age");


        popup.setOnMenuItemClickListener(item -> this.onSortMenuItemClick(view, item));

        popup.show();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_actions;
    }

    /**
     * Sets the tag before any click can forward it. Visibility depends on which screen fragments
     * the navigator can find.
     */
    @Override
    public void initViews(View view) {
        ((BaseActivity) activity).appState.enabled = false;
        this.rootView = view;
        tag = "fragment_actions";

        if (((BaseActivity) activity).appState.multiEnabled) {
            toogleFavorite.setVisibility(View.GONE);

        }
        // Quits when the app label is not the expected one
        if (!activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString().equals("OTT Plus")) {
            System.exit(0);
        }

        // Only the TV screen gets the extra options, multi-player, records and record indicator.
        TvFragment tvFragment = (TvFragment) ((BaseActivity) activity).fragmentNavigator.findFragment("fragment_tv");
        if (tvFragment != null) {
            moreOption.setVisibility(View.VISIBLE);
            openMultiPlayer.setVisibility(View.VISIBLE);
            openRecords.setVisibility(View.VISIBLE);
            rec.setVisibility(View.VISIBLE);

            // Blinks the record indicator while recordings are running
            final Handler handler = new Handler();
            // The runnable re-posts itself every 500 ms. While any recording is listed, it flips
            // visibility on each tick, so one full blink takes 1000 ms; otherwise it forces the
            // icon visible. Once unbind nulls recImg, the runnable returns without re-posting,
            // which ends the loop.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recImg == null) return;
                    if (RecordDownloader.records.size() > 0) {

                        recImg.setVisibility(recImg.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    } else {
                        if (recImg.getVisibility() != View.VISIBLE)
                            recImg.setVisibility(View.VISIBLE);
                    }
                    handler.postDelayed(this, 500);
                }
            }, 500);

            // The multi-player label is replaced only when a login exists and it has multi
            // disabled.
            Login login = ((BaseActivity) activity).sharedObject.getLogin();

            if (login != null)
                if (!login.isMultiEnabled())
                    multiTv.setText(getString(R.string.feature_disable));
        }

        MusicFragment musicFragment = (MusicFragment) ((BaseActivity) activity).fragmentNavigator.findFragment("fragment_music");
        RadioFragment radioFragment = (RadioFragment) ((BaseActivity) activity).fragmentNavigator.findFragment("fragment_radio");

        VodFragment vodFragment = (VodFragment) ((BaseActivity) activity).fragmentNavigator.findFragment("fragment_vod");
        SeriesBrowseFragment serieFragment = (SeriesBrowseFragment) ((BaseActivity) activity).fragmentNavigator.findFragment("fragment_series");

        // Filters replace the language button only for VOD or series screens. Options are loaded
        // before setupListeners attaches the spinner listeners.
        if (vodFragment != null || serieFragment != null) {

            changeLanguage.setVisibility(View.GONE);
            changeGenre.setVisibility(View.VISIBLE);
            changeYear.setVisibility(View.VISIBLE);
            changeAge.setVisibility(View.VISIBLE);
            changeNew.setVisibility(View.VISIBLE);
            loadFilterOptions();

        }
        setupListeners();


    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {

    }

    /**
     * Guards against the field being null, as it is after unbind.
     */
    public void setFavoritesText(String text) {
        if (showFavoritesText != null)
            showFavoritesText.setText(text);
    }

    /**
     * All nine ids share this handler. The host tells them apart by the clicked view.
     */
    @OnClick({R.id.toggle_favorite, R.id.show_favorites_tv, R.id.open_multi_player_tv, R.id.record_tv, R.id.open_recording_tv, R.id.open_records_tv,
            R.id.change_language_tv, R.id.open_search_tv, R.id.add_fav_tv})
    public void buttonClick(View textView) {

        listener.onButtonClicked(textView, tag);
    }

    /**
     * Opens a one-second window in which selections the spinners report on resume are ignored.
     */
    @Override
    public void onResume() {
        super.onResume();

        pauseSpinnerEvents(1000);
    }


    /**
     * Pauses before resetting, so the three setSelection(0) calls do not forward the placeholder
     * items as filters. The order matters.
     */
    public void resetFilters() {
        pauseSpinnerEvents(1000);
        genreSpinner.setSelection(0);
        yearSpinner.setSelection(0);
        ageSpinner.setSelection(0);

    }

    /**
     * Focuses the year spinner and opens its dropdown.
     */
    public void focusYearSpinner() {

        focusAndClick(yearSpinner);
    }

    public void focusGenreSpinner() {

        focusAndClick(genreSpinner);
    }

    public void focusNewButton() {

        focusAndClick(newButon);
    }

}
