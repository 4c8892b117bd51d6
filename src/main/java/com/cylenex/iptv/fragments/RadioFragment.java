/*
 * Runs the radio screen. onResume gets the actions, player, categories and radio-list child
 * fragments from the navigator and looks up the shared header. The remote keys are routed to
 * favorites, language, search, stop and language stepping. Filter state (favorites mode, search
 * query, selected language) lives on the activity's appState. updateCategories pushes changes down
 * by redrawing the categories and then reloading the radio list, and updateHeader refreshes the
 * titles. Methods that reach a child fragment check it for null, so they do nothing until onResume
 * has run.
 */
package com.cylenex.iptv.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.cylenex.iptv.models.category.Category;
import com.cylenex.iptv.models.language.Language;
import com.cylenex.iptv.models.radio.Radio;
import com.cylenex.iptv.player.VideoPlayerController;

import java.util.List;

public class RadioFragment extends BaseFragment {

    /**
     * Child fragment references assigned in onResume; each stays null until then, which is why the
     * methods below check them before use.
     */
    private ActionsFragment actionsFragment;
    private PlayerFragment playerFragment;
    private CategoriesFragment categoriesFragment;
    private RadioListFragment radiosFragment;
    private HeaderFragment headerFragment;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music;
    }

    @Override
    public void initViews(View view) {
        ((BaseActivity) activity).appState.musicFragmentActive = false;
        // Clears the music, channel and movie flags on appState so that none of those screens
        // counts as active while this one is shown.
        tag = "fragment_radio";
        ((BaseActivity) activity).appState.channelFragmentActive = false;
        ((BaseActivity) activity).appState.movieFragmentActive = false;
        this.rootView = view;
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
    }

    /**
     * Does nothing before onResume has loaded the player fragment. The player view is kept out of
     * focus for radio, and the id is stored under "last_listened_radio_id".
     */
    public void playRadio(Radio radio) {
        if (playerFragment != null) {
            playerFragment.playRadio(radio);
            playerFragment.setFocusEnabled(false);
            ((BaseActivity) activity).lifecycleHelper.putString("last_listened_radio_id", radio.getId());
        }
    }

    /**
     * Sets the actions button to offer the opposite of the current favorites mode. The header then
     * shows "radio" plus the search results and query when a query is set, otherwise the favorites
     * title or the selected language's name.
     */
    public void updateHeader(boolean isFilterChanged) {
        if (actionsFragment != null)
            actionsFragment.setFavoritesText(getString(((BaseActivity) activity).appState.isFavoritesMode() ? R.string.show_all : R.string.show_favorites));
        if (headerFragment != null) {
            if (TextUtils.isEmpty(((BaseActivity) activity).appState.getSearchQuery()))
                headerFragment.setLanguageText(getString(R.string.header_text, getString(R.string.radio), ((BaseActivity) activity).appState.isFavoritesMode() ? getString(R.string.favorite_radios) : ((BaseActivity) activity).appState.getSelectedLanguage().getName()));
            else
                headerFragment.setLanguageText(getString(R.string.header_text, getString(R.string.radio), getString(R.string.search_results) + ":" + ((BaseActivity) activity).appState.getSearchQuery()));
        }
        // These resets run after the header is written, so the header still shows the mode and
        // query in force before this call; the query is cleared on every call, whatever the flag.
        if (isFilterChanged)
            ((BaseActivity) activity).appState.setFavoritesMode(false);
        ((BaseActivity) activity).appState.setSearchQuery("");

    }

    /**
     * Makes the language the selected one, puts its name in the header and refreshes categories
     * and radios in the current favorites mode. Any exception is printed and swallowed, and any
     * state already set stays set.
     */
    private void loadLanguage(Language language) {
        try {
            ((BaseActivity) activity).appState.setSelectedLanguage(language);
            Category category = null;
            if (language.getCategories().size() > 0)
                category = language.getCategories().get(0);
            if (headerFragment != null) {
                headerFragment.setLanguageText(getString(R.string.header_text, getString(R.string.radio), language.getName()));
            }
            updateCategories(true, false, ((BaseActivity) activity).appState.isFavoritesMode(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list fragment rebuilds its rows from the shared radios filtered by the selected language
     * and category.
     */
    public void updateRadioList(boolean forFavorite, boolean isFilterChanged) {
        if (radiosFragment != null)
            radiosFragment.loadRadios(forFavorite, isFilterChanged);
    }

    /**
     * Redraws the categories for appState's current section, then reloads the radios. If the
     * categories fragment is still null, the radio list is not reloaded either. searchMode goes
     * only to the categories; forFavorite and isFilterChanged go only to the radio list.
     */
    public void updateCategories(boolean selected, boolean searchMode, boolean forFavorite, boolean isFilterChanged) {
        if (categoriesFragment != null) {
            categoriesFragment.showCategories(((BaseActivity) activity).appState.getCurrentSection(), selected, searchMode, false);
            updateRadioList(forFavorite, isFilterChanged);
        }
    }

    /**
     * Colour keys: red toggles favorites, green opens the language picker and yellow opens search.
     */
    @Override
    public void onRedPressed() {
        toggleFavorites();
    }

    @Override
    public void onGreenPressed() {
        showLanguagePopup();
    }

    @Override
    public void onYellowPressed() {
        showSearchPopup();
    }

    @Override
    public void onInfoPressed() {

    }

    /**
     * The play/pause key releases the player instead of pausing it.
     */
    @Override
    public void onPlayPausePressed() {
        stopPlayback();
    }

    @Override
    public void onRecordPressed() {

    }

    /**
     * The previous and next keys step through languages, not radios.
     */
    @Override
    public void onPreviousPressed() {
        selectPreviousLanguage();
    }

    @Override
    public void onNextPressed() {
        selectNextLanguage();
    }

    @Override
    public boolean onMenuPressed() {
        return false;
    }

    @Override
    public void onF7Pressed() {
    }

    @Override
    public void onNumberPressed(char number) {

    }

    /**
     * Gets each child fragment from the navigator by tag and target frame and caches it. The
     * header is only looked up by tag, and its uses check it for null.
     */
    @Override
    public void onResume() {
        super.onResume();
        actionsFragment = (ActionsFragment) navigator.showOrAddFragment("fragment_actions", R.id.frame_actions);
        playerFragment = (PlayerFragment) navigator.showOrAddFragment("fragment_exoplayer", R.id.frame_player);
        categoriesFragment = (CategoriesFragment) navigator.showOrAddFragment("fragment_categories", R.id.frame_categories);
        radiosFragment = (RadioListFragment) navigator.showOrAddFragment("fragment_radios", R.id.frame_musics);
        headerFragment = (HeaderFragment) ((BaseActivity) activity).fragmentNavigator.findFragment("fragment_header");
    }

    @SuppressLint("CheckResult")
    public void toggleSelectedFavorite() {
        if (radiosFragment != null)
            radiosFragment.toggleSelectedFavorite();
    }

    /**
     * Flips favorites mode first so the calls below read the new value. Entering favorites passes
     * selected=false and forFavorite=true, and leaving passes the reverse. updateHeader(false)
     * keeps the new mode but clears the search query.
     */
    @SuppressLint("CheckResult")
    public void toggleFavorites() {
        ((BaseActivity) activity).appState.setFavoritesMode(!((BaseActivity) activity).appState.isFavoritesMode());
        updateCategories(!((BaseActivity) activity).appState.isFavoritesMode(), false, ((BaseActivity) activity).appState.isFavoritesMode(), false);
        updateHeader(false);

    }

    /**
     * Steps from the position stored under SELECTED_RADIO_POSITION; the list fragment ignores a
     * step past either end.
     */
    public void selectNextRadio() {
        if (radiosFragment != null) {
            int position = ((BaseActivity) activity).lifecycleHelper.getInt("SELECTED_RADIO_POSITION");
            radiosFragment.selectNextRadio(position);
        }
    }

    public void selectPreviousRadio() {
        if (radiosFragment != null) {
            int position = ((BaseActivity) activity).lifecycleHelper.getInt("SELECTED_RADIO_POSITION");
            radiosFragment.selectPreviousRadio(position);
        }
    }

    /**
     * Releases the player entirely; nothing happens if the player fragment or its controller is
     * missing.
     */
    public void stopPlayback() {
        if (playerFragment != null) {
            VideoPlayerController videoPlayerController = playerFragment.getPlayerController();
            if (videoPlayerController != null)
                videoPlayerController.releasePlayer();
        }
    }

    public RadioListFragment getRadiosFragment() {
        return radiosFragment;
    }

    public PlayerFragment getPlayerFragment() {
        return playerFragment;
    }

    /**
     * Opens a text box filled with the current query. Before it shows, categories are reset to the
     * selected, non-search, non-favorites view. Each edit stores the text as the query in
     * onTextChanged and then refilters in afterTextChanged.
     */
    public void showSearchPopup() {
        PopupWindow popupWindow = ((BaseActivity) activity).popupHelper.createPopupWindow();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_search_input, null);
        EditText input = popupView.findViewById(R.id.search_input);
        input.setText(((BaseActivity) activity).appState.getSearchQuery());
        Button confirm = popupView.findViewById(R.id.search_confirm);

        updateCategories(true, false, false, false);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((BaseActivity) activity).appState.setSearchQuery(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing "a" gives hasQuery true, so categories get selected=false and
                // searchMode=true, and the radio list gets isFilterChanged=true. Deleting back to
                // empty reverses all three. updateHeader(true) then titles the header with the
                // query, turns favorites mode off and clears the stored query.
                boolean hasQuery = !TextUtils.isEmpty(s);
                updateCategories(!hasQuery, hasQuery, false, hasQuery);
                updateHeader(true);
            }
        });
        popupWindow.setContentView(popupView);
        ((BaseActivity) activity).appState.setPopup(popupWindow);
        // The popup is shown only when the actions fragment exists, anchored below its search
        // button and offset 8 px right and 16 px down.
        if (actionsFragment != null)
            popupWindow.showAsDropDown(actionsFragment.openSearch, 8, 16);
    }

    /**
     * Shows the shared languages in a five-column grid; picking one loads it through loadLanguage
     * and then dismisses the popup.
     */
    public void showLanguagePopup() {
        PopupWindow popup = ((BaseActivity) activity).popupHelper.createPopupWindow();
        GridView languages = ((BaseActivity) activity).popupHelper.createGridView(5);
        languages.setAdapter(new LanguagesAdapter(activity, ((BaseActivity) activity).sharedObject.getLanguages()));
        languages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Language language = (Language) adapterView.getItemAtPosition(position);
                loadLanguage(language);
                popup.dismiss();
            }
        });
        popup.setContentView(languages);
        ((BaseActivity) activity).appState.setPopup(popup);
        if (actionsFragment != null)
            popup.showAsDropDown(actionsFragment.changeLanguage, 8, 16);
    }

    /**
     * Finds the selected language with indexOf, so the match depends on Language equality. A
     * language not in the list (index -1) or the last one leaves the selection unchanged. Example:
     * with 3 languages, index 1 loads index 2, and index 2 does nothing.
     */
    public void selectNextLanguage() {
        List<Language> languages = ((BaseActivity) activity).sharedObject.getLanguages();

        int index = languages.indexOf(((BaseActivity) activity).appState.getSelectedLanguage());
        if (index >= 0 && index < languages.size() - 1) {
            loadLanguage(languages.get(index + 1));
        }
    }

    /**
     * Mirror of selectNextLanguage: index 0 or -1 does nothing, so the first language does not
     * wrap to the last.
     */
    public void selectPreviousLanguage() {
        List<Language> languages = ((BaseActivity) activity).sharedObject.getLanguages();
        int index = languages.indexOf(((BaseActivity) activity).appState.getSelectedLanguage());
        if (index > 0 && index <= languages.size() - 1) {
            loadLanguage(languages.get(index - 1));
        }
    }
}
