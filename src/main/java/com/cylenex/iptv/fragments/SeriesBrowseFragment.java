/*
 * Hosts the TV-series browsing screen: on each resume it attaches or reuses the actions,
 * categories and series child fragments and rereads the header fragment, then forwards search
 * text, favorites toggles, language picks and remote-control color keys to them. Shared state
 * lives in the activity's appState (favorites mode, search query, selected language and category,
 * the open popup), and most methods read or change it before telling a child fragment to refresh.
 * The child fragment fields stay null until onResume has run, so the popup, focus and reset
 * methods depend on that order. updateHeader both renders the header from the current search query
 * and then clears that query, so any caller that needs the query must read it first.
 */
package com.cylenex.iptv.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.BaseFragment;
import com.cylenex.iptv.R;
import com.cylenex.iptv.adapters.LanguagesAdapter;
import com.cylenex.iptv.interfaces.OptionListener;
import com.cylenex.iptv.models.language.Language;

public class SeriesBrowseFragment extends BaseFragment implements OptionListener {

    /**
     * Looked up by tag on every resume, not created here; may be null if the activity has no
     * header fragment, which is why every use checks it.
     */
    private HeaderFragment headerFragment;
    private ActionsFragment actionsFragment;
    private CategoriesFragment categoriesFragment;
    private SeriesesFragment seriesesFragment;
    /**
     * Filter labels restored to these defaults by resetFilters; they are only written in this
     * class, never read.
     */
    private String genreFilterLabel = "Genre", yearFilterLabel = "Year",
            ageFilterLabel = "Age", allFilterLabel = "ALL";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_series;
    }

    /**
     * Events are forwarded to the series list, but first its video list gets a reset callback so
     * that a reset there clears the action bar filters through refreshSeriesSearch; re-registering
     * on every event keeps the callback pointing at this instance.
     */
    @Override
    public void onEvent(char type, String text) {
        seriesesFragment.getVideos().setOnResetListener(this::refreshSeriesSearch);
        seriesesFragment.onEvent(type, text);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
    }

    /**
     * Marks the app as in TV and series mode and out of player mode before any child fragment is
     * attached, so children reading appState in their own setup see the series context.
     */
    @Override
    public void initViews(View view) {
        tag = "fragment_tv";
        ((BaseActivity) activity).appState.playerMode = false;
        ((BaseActivity) activity).appState.tvMode = true;
        ((BaseActivity) activity).appState.seriesMode = true;
        this.rootView = view;
    }

    @Override
    public void onToggle(String option, boolean status) {
        seriesesFragment.onToggle(option, status);
    }


    /**
     * Header text is chosen in priority order: a non-empty search query wins and shows "search
     * results:query"; otherwise favorites mode shows the favorites label, else the selected
     * language name, or an empty string when none is selected.
     */
    public void updateHeader(boolean exitFavorites) {
        if (actionsFragment != null)
            actionsFragment.setFavoritesText(getString(((BaseActivity) activity).appState.isFavoritesMode() ?
                    R.string.show_all : R.string.show_favorites));
        Language language = ((BaseActivity) activity).appState.getSelectedLanguage();
        if (headerFragment != null) {
            if (TextUtils.isEmpty(((BaseActivity) activity).appState.getSearchQuery())) {
                headerFragment.setLanguageText(getString(R.string.header_text, getString(R.string.tvseries),
                        ((BaseActivity) activity).appState.isFavoritesMode() ? getString(R.string.favorite_series) :
                                language != null ? language.getName() : ""));
            } else {
                headerFragment.setLanguageText(getString(R.string.header_text, getString(R.string.tvseries),
                        getString(R.string.search_results) + ":" + ((BaseActivity) activity).appState.getSearchQuery()));
            }
        }
        // Runs after the header is rendered, so the text above still reflects the old favorites
        // flag and query; the query is always cleared, the favorites flag only when exitFavorites
        // is true.
        if (exitFavorites)
            ((BaseActivity) activity).appState.setFavoritesMode(false);
        ((BaseActivity) activity).appState.setSearchQuery("");
    }

    /**
     * Only showFavorites chooses the event: 'c' with "FAVORIT" when favorites are wanted, '@' with
     * the same text otherwise; nothing happens if the series fragment is not attached yet.
     */
    public void updateSeriesFilter(boolean showFavorites, boolean findPrevious) {
        if (seriesesFragment != null) {
            seriesesFragment.onEvent(showFavorites ? 'c' : '@', "FAVORIT");
        }
    }

    /**
     * Categories are reloaded for the current section first, then the series filter is applied;
     * the whole call is skipped when the categories fragment is not attached, even if the series
     * fragment is.
     */
    public void refreshCategoriesAndSeries(boolean resetFilters, boolean resetAfterSearch, boolean showFavorites, boolean refreshOnly) {
        if (categoriesFragment != null) {
            categoriesFragment.showCategories(((BaseActivity) activity).appState.getCurrentSection(), resetFilters,
                    resetAfterSearch, false);
            updateSeriesFilter(showFavorites, refreshOnly);
        }
    }

    @Override
    public void onRedPressed() {
        focusYearSpinner();
    }

    @Override
    public void onGreenPressed() {
        focusGenreSpinner();
    }

    @Override
    public void onYellowPressed() {
        showSearchPopup();
    }

    @Override
    public void onF3Pressed() {
        focusNewButton();
    }

    /**
     * Child fragments are re-fetched here rather than once in initViews, so the fields always
     * point at the instances the navigator currently shows; updateHeader(false) then clears any
     * leftover search query without leaving favorites.
     */
    @Override
    public void onResume() {
        super.onResume();
        actionsFragment = (ActionsFragment) navigator.showOrAddFragment("fragment_actions", R.id.frame_actions);
        categoriesFragment = (CategoriesFragment) navigator.showOrAddFragment("fragment_categories", R.id.frame_categories);
        seriesesFragment = (SeriesesFragment) navigator.showOrAddFragment("fragment_serieses", R.id.frame_serieses);
        headerFragment = (HeaderFragment) ((BaseActivity) activity).fragmentNavigator.findFragment("fragment_header");
        updateHeader(false);
    }

    /**
     * The popup opens with the last stored query, but before listening it resets filters and shows
     * all series via refreshCategoriesAndSeries(true, false, false, false).
     */
    public void showSearchPopup() {
        final PopupWindow popupWindow = ((BaseActivity) activity).popupHelper.createPopupWindow();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog = inflater.inflate(R.layout.popup_search_input, null);
        dialog.setBackgroundColor(Color.GRAY);
        EditText searchText = dialog.findViewById(R.id.search_input);
        searchText.setText(((BaseActivity) activity).appState.getSearchQuery());
        final Button close = dialog.findViewById(R.id.search_confirm);
        refreshCategoriesAndSeries(true, false, false, false);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every keystroke stores the full current text as the search query and sends it as an
            // 's' event, so the list filters live as the user types instead of on confirm.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((BaseActivity) activity).appState.setSearchQuery(s.toString());
                onEvent('s', s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The popup is registered in appState even when it cannot be anchored; it is shown only
        // when the actions fragment exists.
        popupWindow.setContentView(dialog);
        ((BaseActivity) activity).appState.setPopup(popupWindow);
        if (actionsFragment != null)
            popupWindow.showAsDropDown(actionsFragment.openSearch, 8, 16);
    }

    /**
     * Shows every language from the shared object in a 5-column grid; picking one applies it and
     * dismisses the popup.
     */
    public void showLanguagePopup() {
        final PopupWindow popupWindow = ((BaseActivity) activity).popupHelper.createPopupWindow();
        final GridView recycler = ((BaseActivity) activity).popupHelper.createGridView(5);
        recycler.setAdapter(new LanguagesAdapter(activity, ((BaseActivity) activity).sharedObject.getLanguages()));
        recycler.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Language language = (Language) parent.getItemAtPosition(position);
                loadLanguage(language);
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(recycler);
        ((BaseActivity) activity).appState.setPopup(popupWindow);

        if (actionsFragment != null)
            popupWindow.showAsDropDown(actionsFragment.changeLanguage, 8, 16);
    }

  /**
   * Selects the language and makes its first category current, or no category when the language
   * has an empty list, then refreshes with filters reset; any exception, such as a null language
   * or null category list, is printed and swallowed.
   */
  private void loadLanguage(Language language) {
      try {
          ((BaseActivity) activity).appState.setSelectedLanguage(language);
          ((BaseActivity) activity).appState.setSelectedCategory(language.getCategories().size() > 0 ? language.getCategories().get(0) : null);
          if (headerFragment != null) {
              // Uses the vods label rather than tvseries, so this header text differs from the one
              // updateHeader builds.
              headerFragment.setLanguageText(getString(R.string.header_text, getString(R.string.vods), language.getName()));
          }
          refreshCategoriesAndSeries(true, false, false, false);
      } catch (Exception e) {
          e.printStackTrace();
      }
  }

    public SeriesesFragment getSeriesesFragment() {
        return seriesesFragment;
    }

    /**
     * Reapplies the series selection and redraws the grid from the adapter's current data; does
     * nothing before the series fragment is attached.
     */
    @SuppressLint("CheckResult")
    public void refreshSeriesList() {
        if (seriesesFragment != null) {
            seriesesFragment.toggleSelectedSeries();
            seriesesFragment.getAdapter().notifyDataSetChanged();
        }
    }

    /* Series Search */

    private void refreshSeriesSearch() {
        actionsFragment.resetFilters();
    }

    /* Actions */
    public void resetFilters() {
        genreFilterLabel = "Genre";
        yearFilterLabel = "Year";
        ageFilterLabel = "Age";
        allFilterLabel = "ALL";
        actionsFragment.resetFilters();
    }

    @SuppressLint("CheckResult")
    public void toggleFavorites() {
        // The flag is flipped first, and the refresh arguments are derived from the new value:
        // entering favorites gives (false, true, true, false), leaving gives (true, false, false,
        // false); updateHeader then also clears the search query.
        try {
            ((BaseActivity) activity).appState.setFavoritesMode(!((BaseActivity) activity).appState.isFavoritesMode());
            refreshCategoriesAndSeries(!((BaseActivity) activity).appState.isFavoritesMode(), ((BaseActivity) activity).appState.isFavoritesMode(),
                    ((BaseActivity) activity).appState.isFavoritesMode(), false);
            updateHeader(false);
        } catch (Exception e) {
            // Any failure in the toggle, such as a child fragment not attached yet, is only
            // logged.
            Log.i("tig", "E==" + e);
        }
    }

    /**
     * These three focus helpers are the targets of the red, green and F3 keys and need onResume to
     * have set actionsFragment.
     */
    public void focusYearSpinner() {
        actionsFragment.focusYearSpinner();
    }

    public void focusGenreSpinner() {
        actionsFragment.focusGenreSpinner();
    }

    public void focusNewButton() {
        actionsFragment.focusNewButton();
    }
}
