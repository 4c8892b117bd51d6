/*
 * Hosts the VOD browsing screen: each onResume shows or adds the actions, categories and vods
 * child fragments, looks up the header by tag and rewrites its text. Events and toggles go
 * straight to the vods list, and the four color keys move focus to action controls or open the
 * search popup. Choosing a language, toggling favorites and searching each write to appState first
 * and then reload categories or notify the list. updateHeader rebuilds the header from favorites
 * mode, the search query and the selected language.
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
import com.cylenex.iptv.models.category.Category;
import com.cylenex.iptv.models.language.Language;
import com.cylenex.iptv.models.vod.Vod;

public class VodFragment extends BaseFragment implements OptionListener<Vod> {

    /**
     * These four stay null until onResume assigns them.
     */
    private ActionsFragment actionsFragment;
    private CategoriesFragment categoriesFragment;
    private HeaderFragment headerFragment;
    private VodsFragment vodsFragment;


    /**
     * Set as the list's reset listener in onEvent, so a reset of the videos clears the filters in
     * the actions fragment.
     */
    private void onVodsReset() {
        actionsFragment.resetFilters();
    }

    /**
     * Exceptions, including one from a null language, are printed, and the language may already be
     * set in appState by then.
     */
    private void applyLanguage(Language language) {
        try{
            ((BaseActivity) activity).appState.setSelectedLanguage(language);

            // An empty category list leaves the selected category null.
            Category category = language.getCategories().size() > 0 ? language.getCategories().get(0) : null;
            ((BaseActivity) activity).appState.setSelectedCategory(category);

            if (headerFragment != null) {
                headerFragment.setLanguageText(getString(R.string.header_text, getString(R.string.vods), language.getName()));
            }

            // Reloads with loading shown, no reset prevention and favorites off.
            loadCategories(true, false, false, false);

        }catch (Exception e){

            e.printStackTrace();
        }

    }



    /*
     * Getters
     */

    public VodsFragment getVodsFragment() {
        return vodsFragment;
    }


    public void focusYearSpinner() {
        actionsFragment.focusYearSpinner();
    }

    public void focusGenreSpinner() {
        actionsFragment.focusGenreSpinner();
    }

    public void focusNewButton() {
        actionsFragment.focusNewButton();
    }

    /*
     * Activity Methods
     */

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vod;
    }

    @Override
    public void onEvent(char event, String content) {
        // The reset listener is set again on every event, before the event is forwarded;
        // vodsFragment must already exist from onResume.
        vodsFragment.getVideos().setOnResetListener(() -> onVodsReset());
        // Pass the event over
        vodsFragment.onEvent(event, content);
    }

    @Override
    public void initViews(View view) {
        ((BaseActivity) activity).appState.flagE = false;
        tag = "fragment_tv";
        ((BaseActivity) activity).appState.flagA = true;
        ((BaseActivity) activity).appState.flagB = false;
        rootView = view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {}
    @Override
    public void onToggle(final String key, final boolean value) {
        // Pass the toggle over
        vodsFragment.onToggle(key, value);
    }

    /**
     * Builds the header text first. With no search query it shows the favorite label in favorites
     * mode, otherwise the language name, or empty text without a language; with a query it shows
     * search_results, a colon and the query. Favorites mode is left only after the text is set,
     * and the query is cleared at the end, so query "abc" shows ":abc" once and the next call
     * falls back to the language.
     */
    public void updateHeader(boolean exitFavorites) {
        if (actionsFragment != null) {
            // The actions button offers show_all while in favorites mode and show_favorites
            // otherwise.
            actionsFragment.setFavoritesText(getString(((BaseActivity) activity).appState.isFavoritesMode() ? R.string.show_all : R.string.show_favorites));
        }

        Language language = ((BaseActivity) activity).appState.getSelectedLanguage();

        if (headerFragment != null) {
            if (TextUtils.isEmpty(((BaseActivity) activity).appState.getSearchQuery())) {
                headerFragment.setLanguageText(getString(R.string.header_text, getString(R.string.vods), ((BaseActivity) activity).appState.isFavoritesMode() ? getString(R.string.favorite_vods) : (language != null ? language.getName() : "")));
            } else {
                headerFragment.setLanguageText(getString(R.string.header_text, getString(R.string.vods), getString(R.string.search_results) + ":" + ((BaseActivity) activity).appState.getSearchQuery()));
            }
        }

        if (exitFavorites) {
            ((BaseActivity) activity).appState.setFavoritesMode(false);
        }

        ((BaseActivity) activity).appState.setSearchQuery("");
    }

    /**
     * Forwards event '@' to the vods list when it exists, or the favorite category when the first
     * argument (loadCategories' showFavorites, true on entering the favorites view) is true.
     */
    public void resetVodsView(boolean showFavorites, boolean focus){
        if (vodsFragment != null) {
            // Pass the event over
            vodsFragment.onEvent(showFavorites ? 'c' : '@', "FAVORIT");
        }
    }

    /**
     * Does nothing, not even the vods reset, while categoriesFragment is null. The section comes
     * from appState, and attach is passed to resetVodsView as its focus argument.
     */
    public void loadCategories(boolean showLoading, boolean preventReset, boolean showFavorites, boolean attach) {
        if (categoriesFragment != null) {
            categoriesFragment.showCategories(((BaseActivity) activity).appState.getCurrentSection(), showLoading, preventReset, false);
            resetVodsView(showFavorites,attach);
        }
    }
    /**
     * Red focuses the new button, blue the genre spinner, yellow opens search and green the year
     * spinner.
     */
    @Override
    public void onRedPressed() {
        focusNewButton();
    }

    @Override
    public void onBluePressed() {
        focusGenreSpinner();
    }

    @Override
    public void onYellowPressed() {
        showSearchPopup();
    }

    @Override
    public void onGreenPressed() {
        focusYearSpinner();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume fetches the three children again by tag, showing existing ones or adding
        // them; the header comes from the activity's fragmentNavigator, not from navigator.
        actionsFragment = (ActionsFragment) navigator.showOrAddFragment("fragment_actions", R.id.frame_actions);

        categoriesFragment = (CategoriesFragment) navigator.showOrAddFragment("fragment_categories", R.id.frame_categories);

        vodsFragment = (VodsFragment) navigator.showOrAddFragment("fragment_vods", R.id.frame_vods);

        headerFragment = (HeaderFragment) ((BaseActivity) activity).fragmentNavigator.findFragment("fragment_header");

        // False keeps favorites mode but still clears the search query.
        updateHeader(false);
    }

    public void showSearchPopup() {
        final PopupWindow popupWindow = ((BaseActivity) activity).popupHelper.createPopupWindow();
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View popupView = inflater.inflate(R.layout.popup_search_input, null);

        final EditText inputText = popupView.findViewById(R.id.search_input);
        inputText.setBackgroundResource(R.color.color_80_000000);
        inputText.setHintTextColor(Color.WHITE);
        // The text is set before the watcher is attached, so prefilling sends no 's' event.
        inputText.setText(((BaseActivity) activity).appState.getSearchQuery());

        final Button confirmButton = popupView.findViewById(R.id.search_confirm);
        // Categories reload with favorites off each time the popup opens.
        loadCategories(true, false,false, false);

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                ((BaseActivity) activity).appState.setSearchQuery(s.toString());
                // Each keystroke stores the text as the search query and then sends it to the vods
                // list as event 's'.
                VodFragment.this.onEvent('s', s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        popupWindow.setContentView(popupView);
        ((BaseActivity) activity).appState.setPopup(popupWindow);

        // Without the actions fragment the popup is built and stored in appState but not shown.
        if (actionsFragment != null) {
            popupWindow.showAsDropDown(actionsFragment.openSearch, 8, 16);
        }
    }

    public void showLanguagePopup() {
        final PopupWindow popupWindow = ((BaseActivity) activity).popupHelper.createPopupWindow();
        final GridView gridView = ((BaseActivity) activity).popupHelper.createGridView(5);

        final LanguagesAdapter adapter = new LanguagesAdapter(activity, ((BaseActivity) activity).sharedObject.getLanguages());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The clicked item is applied as the new language, then the popup closes.
                final Language language = (Language) parent.getItemAtPosition(position);
                applyLanguage(language);
                popupWindow.dismiss();
            }
        });

        popupWindow.setContentView(gridView);
        ((BaseActivity) activity).appState.setPopup(popupWindow);

        // As with search, a null actions fragment leaves the stored popup unshown.
        if (actionsFragment != null) {
            popupWindow.showAsDropDown(actionsFragment.changeLanguage, 0, 0);
        }
    }

    @SuppressLint("CheckResult")
    public void refreshVods() {
        // Acts only once the vods list exists.
        if (vodsFragment != null) {
            vodsFragment.toggleSelectedVod();
        }
    }

    @SuppressLint("CheckResult")
    public void toggleFavoriteVods() {
        try{

            Log.i("tig", "VodF_toggleFavoriteVods======="+((BaseActivity) activity).appState.isFavoritesMode());
            ((BaseActivity) activity).appState.setFavoritesMode(!((BaseActivity) activity).appState.isFavoritesMode());
            // Reads the mode after the flip. Entering favorites passes showLoading false,
            // preventReset true and showFavorites true; leaving passes the opposite values.
            loadCategories(!((BaseActivity) activity).appState.isFavoritesMode(),((BaseActivity) activity).appState.isFavoritesMode(),((BaseActivity) activity).appState.isFavoritesMode(),false);

            // Runs after the reload, so the header and the actions label match the new mode; it
            // also clears the search query.
            updateHeader(false);

        }catch (Exception e){
            // Any exception is only logged, and the mode flip already done stays.
            Log.i("tig", "eeee=" +e);
        }

    }

}
