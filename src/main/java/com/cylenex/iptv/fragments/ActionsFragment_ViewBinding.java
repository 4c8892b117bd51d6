/*
 * Connects an ActionsFragment to the views under a root. Each field is looked up by id and
 * type-checked, and click listeners that forward to buttonClick go on nine views. unbind reverses
 * this: it clears every field and detaches each stored listener. Lookups fail fast: a missing id
 * or a wrong view type throws during construction, with the description string naming the field or
 * method. Call unbind once; a second call throws.
 */
package com.cylenex.iptv.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylenex.iptv.R;

public class ActionsFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a repeated unbind is detected.
     */
    private ActionsFragment target;
    /**
     * The nine views that got click listeners, kept only so unbind can detach them.
     */
    private View toggleFavoriteView;
    private View recordTvView;
    private View showFavoritesTextView;
    private View multiTvView;
    private View openRecordsTvView;
    private View openRecordingTvView;
    private View changeLanguageTvView;
    private View openSearchTvView;
    private View addFavTvView;

    public ActionsFragment_ViewBinding(final ActionsFragment target, View source) {
        this.target = target;

        View view;
        // This view is a LinearLayout, so its click is cast to View. The other handlers cast to
        // TextView, and a view of another type would throw at click time.
        view = Utils.findRequiredView(source, R.id.toggle_favorite, "field 'toogleFavorite' and method 'buttonClick'");
        target.toogleFavorite = Utils.castView(view, R.id.toggle_favorite, "field 'toogleFavorite'", LinearLayout.class);
        toggleFavoriteView = view;
        // ButterKnife's debouncing listener ignores further clicks on any such listener until the
        // main thread re-enables them after the current click.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // castParam casts the clicked view to the handler's View parameter and throws,
                // naming both methods, if it is not one.
                target.buttonClick(Utils.<View>castParam(clicked, "doClick", 0, "buttonClick", 0, View.class));
            }
        });
        // Layout-only fields get no listener; findRequiredViewAsType combines the lookup and the
        // type check.
        target.changeLanguage = Utils.findRequiredViewAsType(source, R.id.change_language, "field 'changeLanguage'", LinearLayout.class);
        target.changeGenre = Utils.findRequiredViewAsType(source, R.id.change_genre, "field 'changeGenre'", LinearLayout.class);
        target.changeYear = Utils.findRequiredViewAsType(source, R.id.change_year, "field 'changeYear'", LinearLayout.class);
        target.changeAge = Utils.findRequiredViewAsType(source, R.id.change_age, "field 'changeAge'", LinearLayout.class);
        target.changeNew = Utils.findRequiredViewAsType(source, R.id.change_new, "field 'changeNew'", LinearLayout.class);
        target.openSearch = Utils.findRequiredViewAsType(source, R.id.open_search, "field 'openSearch'", LinearLayout.class);
        target.showFavorites = Utils.findRequiredViewAsType(source, R.id.show_favorites, "field 'showFavorites'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.show_favorites_tv, "field 'showFavoritesText' and method 'buttonClick'");
        target.showFavoritesText = Utils.castView(view, R.id.show_favorites_tv, "field 'showFavoritesText'", TextView.class);
        showFavoritesTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.buttonClick(Utils.<TextView>castParam(clicked, "doClick", 0, "buttonClick", 0, TextView.class));
            }
        });
        target.openMultiPlayer = Utils.findRequiredViewAsType(source, R.id.open_multi_player, "field 'openMultiPlayer'", LinearLayout.class);
        target.openRecords = Utils.findRequiredViewAsType(source, R.id.open_records, "field 'openRecords'", LinearLayout.class);
        target.rec = Utils.findRequiredViewAsType(source, R.id.recordl, "field 'rec'", LinearLayout.class);
        // Read by the fragment's blink loop, which stops once unbind clears this field.
        target.recImg = Utils.findRequiredViewAsType(source, R.id.record_img, "field 'recImg'", ImageView.class);
        target.moreOption = Utils.findRequiredViewAsType(source, R.id.more_option, "field 'moreOption'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.open_multi_player_tv, "field 'multiTv' and method 'buttonClick'");
        target.multiTv = Utils.castView(view, R.id.open_multi_player_tv, "field 'multiTv'", TextView.class);
        multiTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.buttonClick(Utils.<TextView>castParam(clicked, "doClick", 0, "buttonClick", 0, TextView.class));
            }
        });
        target.genreSpinner = Utils.findRequiredViewAsType(source, R.id.change_genre_spinner, "field 'genreSpinner'", Spinner.class);
        target.yearSpinner = Utils.findRequiredViewAsType(source, R.id.change_year_spinner, "field 'yearSpinner'", Spinner.class);
        target.ageSpinner = Utils.findRequiredViewAsType(source, R.id.change_age_spinner, "field 'ageSpinner'", Spinner.class);
        target.newButon = Utils.findRequiredViewAsType(source, R.id.change_new_tv, "field 'newButon'", TextView.class);
        // record_tv and the ids after it have no field. Only the listener is attached, and the
        // view is stored for unbind.
        view = Utils.findRequiredView(source, R.id.record_tv, "method 'buttonClick'");
        recordTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.buttonClick(Utils.<TextView>castParam(clicked, "doClick", 0, "buttonClick", 0, TextView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.open_recording_tv, "method 'buttonClick'");
        openRecordingTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.buttonClick(Utils.<TextView>castParam(clicked, "doClick", 0, "buttonClick", 0, TextView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.open_records_tv, "method 'buttonClick'");
        openRecordsTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.buttonClick(Utils.<TextView>castParam(clicked, "doClick", 0, "buttonClick", 0, TextView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.change_language_tv, "method 'buttonClick'");
        changeLanguageTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.buttonClick(Utils.<TextView>castParam(clicked, "doClick", 0, "buttonClick", 0, TextView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.open_search_tv, "method 'buttonClick'");
        openSearchTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.buttonClick(Utils.<TextView>castParam(clicked, "doClick", 0, "buttonClick", 0, TextView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.add_fav_tv, "method 'buttonClick'");
        addFavTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.buttonClick(Utils.<TextView>castParam(clicked, "doClick", 0, "buttonClick", 0, TextView.class));
            }
        });
    }

    @Override
    public void unbind() {
        ActionsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields makes the fragment's null checks, such as in setFavoritesText and
        // the blink loop, skip work after unbind.
        target.toogleFavorite = null;
        target.changeLanguage = null;
        target.changeGenre = null;
        target.changeYear = null;
        target.changeAge = null;
        target.changeNew = null;
        target.openSearch = null;
        target.showFavorites = null;
        target.showFavoritesText = null;
        target.openMultiPlayer = null;
        target.openRecords = null;
        target.rec = null;
        target.recImg = null;
        target.moreOption = null;
        target.multiTv = null;
        target.genreSpinner = null;
        target.yearSpinner = null;
        target.ageSpinner = null;
        target.newButon = null;

        // Detaching the listeners stops the views from holding the fragment through the anonymous
        // classes.
        toggleFavoriteView.setOnClickListener(null);
        toggleFavoriteView = null;
        showFavoritesTextView.setOnClickListener(null);
        showFavoritesTextView = null;
        multiTvView.setOnClickListener(null);
        multiTvView = null;
        recordTvView.setOnClickListener(null);
        recordTvView = null;
        openRecordingTvView.setOnClickListener(null);
        openRecordingTvView = null;
        openRecordsTvView.setOnClickListener(null);
        openRecordsTvView = null;
        changeLanguageTvView.setOnClickListener(null);
        changeLanguageTvView = null;
        openSearchTvView.setOnClickListener(null);
        openSearchTvView = null;
        addFavTvView.setOnClickListener(null);
        addFavTvView = null;
    }
}
