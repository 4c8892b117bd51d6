/*
 * Runs the music screen. onResume shows or adds the actions, player, categories and list child
 * fragments and looks up the activity's header. The remote's colour keys open the language and
 * search popups, the media keys drive the player controller, and previous and next step through
 * the languages. Language, favorites and search changes all write the shared app state and then
 * call refreshCategories, which redraws the categories and reloads the music list. A click expands
 * the player over the other fragments, and back collapses it. The child fragment fields stay null
 * until the first onResume, so most methods that use them check for null first.
 */
package com.cylenex.iptv.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.BaseFragment;
import com.cylenex.iptv.R;
import com.cylenex.iptv.adapters.LanguagesAdapter;
import com.cylenex.iptv.models.language.Language;
import com.cylenex.iptv.models.music.Music;
import com.cylenex.iptv.player.VideoPlayerController;

import java.util.List;

/**
 * Music screen. Loads the actions, player, categories and music list child fragments, and keeps
 * the header and app state in step with language, favorites and search.
 */
public class MusicFragment extends BaseFragment {

    private CategoriesFragment categoriesFragment;
    private MusicListFragment musicsFragment;
    private PlayerFragment playerFragment;
    /**
     * Holds the state last applied by setPlayerExpanded; playMusic, onBackKeyPressed and
     * onPlayerClicked read it.
     */
    private boolean playerExpanded = false;
    private ActionsFragment actionsFragment;
    private HeaderFragment headerFragment;


    /**
     * Runs 100 ms after a collapse to give focus back to the music list.
     */
    private void refreshMusics() {
        musicsFragment.focusList();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music;
    }

    @Override
    public void onNumberPressed(char typedCharacter) {
    }

    /**
     * Takes the shared app state out of channel, movie and series modes.
     */
    @Override
    public void initViews(View view) {
        ((BaseActivity) activity).appState.channelMode = false;
        // Only state is set here; the child fragments are added later in onResume.
        this.tag = "fragment_music";

        ((BaseActivity) activity).appState.movieMode = false;
        ((BaseActivity) activity).appState.seriesMode = false;
        rootView = view;
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {

    }

    private void bindPlayerClick() {
        playerFragment.setClickListener(v -> onPlayerClicked(v));
    }

    /**
     * Also records the music's id and category under the last_listened_music keys in
     * lifecycleHelper. The player only takes focus while it is expanded. Before onResume has found
     * the player, nothing happens.
     */
    public void playMusic(Music music) {
        if (playerFragment != null) {

            ((BaseActivity) activity).lifecycleHelper.putString("last_listened_music_id", music.getId());
            ((BaseActivity) activity).lifecycleHelper.putString("last_listened_music_category", music.getCategory());
            playerFragment.playMusic(music);
            playerFragment.setFocusEnabled(playerExpanded);
        }

    }

    /**
     * The favorites button reads "show all" while favorites mode is on. The header's third part
     * shows the search results with the query when a query is set, or else the favorites label or
     * the selected language's name.
     */
    public void updateHeader(boolean clearFilter) {
        Log.d("tigA", (actionsFragment == null) + "");
        if (actionsFragment != null) {
            actionsFragment.setFavoritesText(
                    getString(((BaseActivity) activity).appState.isFavoritesMode()
                            ? R.string.show_all : R.string.show_favorites)
            );
        }
        if (headerFragment != null) {
            headerFragment.setLanguageText(getString(
                    R.string.header_text,
                    getString(R.string.music),
                    TextUtils.isEmpty(((BaseActivity) activity).appState.getSearchQuery())
                            ? (((BaseActivity) activity).appState.isFavoritesMode()
                            ? getString(R.string.favorite_musics)
                            : ((BaseActivity) activity).appState.getSelectedLanguage().getName()
                    ) : getString(R.string.search_results) + ":" + ((BaseActivity) activity).appState.getSearchQuery()
            ));
        }
        // Both resets happen after the header text is built, so the header still shows the old
        // query and mode. The search query is cleared on every call, not only when clearFilter is
        // true.
        if (clearFilter) {
            ((BaseActivity) activity).appState.setFavoritesMode(false);

        }
        ((BaseActivity) activity).appState.setSearchQuery("");
    }

    /**
     * showAll and preserveCategory go to the categories fragment, and saveOldCategoryID is passed
     * on as keepSelection for the list reload. If there is no categories fragment yet, the music
     * list is not reloaded either.
     */
    public void refreshCategories(boolean showAll, boolean preserveCategory, boolean saveOldCategoryID) {
        if (categoriesFragment != null) {
            categoriesFragment.showCategories(((BaseActivity) activity).appState.getCurrentSection(), showAll, preserveCategory, false);
            updateMusics(saveOldCategoryID);
        }
    }

    public void onViewDestroyed() {
    }

    /**
     * keepSelection becomes loadMusics's preserveCategory argument, next to the current favorites
     * mode.
     */
    public void updateMusics(boolean keepSelection) {
        if (musicsFragment != null)
            musicsFragment.loadMusics(
                    ((BaseActivity) activity).appState.isFavoritesMode(), keepSelection);
    }

    @Override
    public void onGreenPressed() {
        showLanguagePopup();
    }


    /**
     * Expanding hides the header, categories, list and actions and passes MATCH_PARENT to
     * setPlayerSize. Collapsing shows them again with 0, 0, and hands focus back to the list after
     * 100 ms.
     * Nothing changes, including the flag, while playerFragment is null.
     */
    public void setPlayerExpanded(boolean playerExpanded) {

        if (playerFragment != null) {
            if (playerExpanded) {
                ((BaseActivity) activity).fragmentNavigator.hideFragment("fragment_header");
                navigator.hideFragment("fragment_categories");
                navigator.hideFragment("fragment_musics");
                navigator.hideFragment("fragment_actions");

                playerFragment.setPlayerSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                playerFragment.setControllerEnabled(true);
            } else {
                // The player controller is switched off before the other fragments are shown
                // again.
                playerFragment.setControllerEnabled(false);
                ((BaseActivity) activity).fragmentNavigator.showFragment("fragment_header");
                navigator.showFragment("fragment_categories");
                navigator.showFragment("fragment_musics");
                navigator.showFragment("fragment_actions");

                playerFragment.setPlayerSize(0, 0);

                new Handler().postDelayed(this::refreshMusics, 100);
            }

            this.playerExpanded = playerExpanded;
            playerFragment.setFocusEnabled(playerExpanded);

        }
    }

    @Override
    public void onYellowPressed() {
        showSearchPopup();
    }

    @Override
    public void onRedPressed() {

    }

    @Override
    public void onPlayPausePressed() {
        togglePlayPause();
    }

    @Override
    public boolean onMenuPressed() {
        return false;
    }

    @Override
    public void onPreviousPressed() {
        selectPreviousLanguage();
    }

    @Override
    public void onNextPressed() {
        selectNextLanguage();
    }

    @Override
    public boolean onFastForwardPressed() {
        // Returns false after seeking, so the key is not reported as handled; onRewindPressed does
        // the same.
        fastForwardPlayer();
        return false;
    }

    @Override
    public boolean onRewindPressed() {
        rewindPlayer();
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The four children are shown or added on every resume. The header, by contrast, is looked
        // up in the activity's navigator rather than this fragment's.
        actionsFragment = (ActionsFragment) navigator.showOrAddFragment("fragment_actions", R.id.frame_actions);
        playerFragment = (PlayerFragment) navigator.showOrAddFragment("fragment_exoplayer", R.id.frame_player);
        categoriesFragment = (CategoriesFragment) navigator.showOrAddFragment("fragment_categories", R.id.frame_categories);
        musicsFragment = (MusicListFragment) navigator.showOrAddFragment("fragment_musics", R.id.frame_musics);
        headerFragment = (HeaderFragment) ((BaseActivity) activity).fragmentNavigator.findFragment("fragment_header");
        // The player's click listener is bound one second after each resume.
        new Handler().postDelayed(this::bindPlayerClick, 1000);
        Log.i("", "");
    }

    @Override
    public boolean onBackKeyPressed() {
        // Back first collapses an expanded player and consumes the key; otherwise it is left to
        // the caller.
        if (playerExpanded) {
            setPlayerExpanded(false);
            return true;
        }
        return false;
    }

    public void fastForwardPlayer() {

        if (playerFragment != null) {
            // The controller itself may be null, so each player command checks it after checking
            // the fragment.
            VideoPlayerController playerController = playerFragment.getPlayerController();
            if (playerController != null) {
                playerController.fastForward();
            }
        }
    }

    public void rewindPlayer() {
        if (playerFragment != null) {
            VideoPlayerController playerController = playerFragment.getPlayerController();
            if (playerController != null) {
                playerController.rewind();
            }
        }
    }

    public void togglePlayPause() {

        if (playerFragment != null) {
            VideoPlayerController playerController = playerFragment.getPlayerController();
            if (playerController != null) {
                playerController.togglePlayPause();
            }
        }
    }


    /**
     * The app state's query follows every keystroke. After each edit, an empty query shows
     * all categories, while a non-empty one keeps the category and the selection. The popup only
     * appears once actionsFragment is loaded.
     */
    public void showSearchPopup() {
        final PopupWindow popup = ((BaseActivity) activity).popupHelper.createPopupWindow();
        LayoutInflater layoutInflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_search_input, null);
        final EditText mSearchInput = popupView.findViewById(R.id.search_input);
        mSearchInput.setText(((BaseActivity) activity).appState.getSearchQuery());
        Button mSearchButton = popupView.findViewById(R.id.search_confirm);
        // Opening the popup shows all categories, without keeping the category or the list
        // selection.
        refreshCategories(true, false, false);

        mSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((BaseActivity) activity).appState.setSearchQuery(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing "a" refreshes with (false, true, true), and deleting back to an
                // empty field refreshes with (true, false, false).
                boolean hasQuery = !TextUtils.isEmpty(s);
                refreshCategories(!hasQuery, hasQuery, hasQuery);
                // The refresh above runs while the typed query is still in the app state.
                // updateHeader then reads the query for the header, clears it and turns favorites
                // mode off.
                updateHeader(true);

            }
        });


        popup.setContentView(popupView);
        ((BaseActivity) activity).appState.setPopup(popup);
        if (actionsFragment != null) {
            // The popup is anchored below the actions fragment's search button, offset by 8 and 16
            // px. Without the actions fragment, it is built and stored in the app state but never
            // shown.
            popup.showAsDropDown(actionsFragment.openSearch, 8, 16);
        }
    }

    public void showLanguagePopup() {
        final PopupWindow popup = ((BaseActivity) activity).popupHelper.createPopupWindow();

        final GridView gridView = ((BaseActivity) activity).popupHelper.createGridView(5);
        final LanguagesAdapter languagesAdapter = new LanguagesAdapter(activity, ((BaseActivity) activity).sharedObject.getLanguages());
        gridView.setAdapter(languagesAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The chosen language is applied before the popup is dismissed.
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Language language = (Language) parent.getItemAtPosition(position);
                selectLanguage(language);
                popup.dismiss();
            }
        });

        popup.setContentView(gridView);
        ((BaseActivity) activity).appState.setPopup(popup);
        if (actionsFragment != null) {
            popup.showAsDropDown(actionsFragment.changeLanguage, 8, 16);
        }
    }

    @SuppressLint("CheckResult")
    public void toggleSelectedFavorite() {
        if (musicsFragment != null) {
            musicsFragment.toggleSelectedFavorite();
        }
    }


    @SuppressLint("CheckResult")
    public void toggleFavoritesMode() {
        ((BaseActivity) activity).appState.setFavoritesMode(!((BaseActivity) activity).appState.isFavoritesMode());
        // Entering favorites mode passes showAll as false, and leaving it shows all categories.
        // updateHeader(false) keeps the new mode but still clears the search query.
        refreshCategories(!((BaseActivity) activity).appState.isFavoritesMode(), false, false);
        updateHeader(false);
    }

    public void selectNextLanguage() {
        List<Language> languages = ((BaseActivity) activity).sharedObject.getLanguages();
        // Steps forward only when the current language is found and is not the last one. With
        // three languages, index 2 stays put and index 0 moves to 1; a language missing from the
        // list gives -1, and nothing changes.
        int selectedLanguage = languages
                .indexOf(((BaseActivity) activity).appState.getSelectedLanguage());
        if (selectedLanguage >= 0 && selectedLanguage < languages.size() - 1) {
            selectedLanguage++;
            selectLanguage(languages.get(selectedLanguage));
        }
    }

    public void selectPreviousLanguage() {
        List<Language> languages = ((BaseActivity) activity).sharedObject.getLanguages();
        int selectedLanguage = languages
                .indexOf(((BaseActivity) activity).appState.getSelectedLanguage());
        // Steps back only from index 1 or higher, so index 0 or a missing language (-1) changes
        // nothing.
        if (selectedLanguage > 0 && selectedLanguage <= languages.size() - 1) {
            selectedLanguage--;
            selectLanguage(languages.get(selectedLanguage));
        }
    }

    public void playNextMusic() {
        if (musicsFragment != null) {
            // The step starts from the position saved under SELECTED_MUSIC_POSITION in
            // lifecycleHelper, not from the list view's current selection.
            musicsFragment
                    .selectNextItem(((BaseActivity) activity)
                            .lifecycleHelper.getInt("SELECTED_MUSIC_POSITION"));
        }

    }

    public void playPreviousMusic() {
        if (musicsFragment != null) {
            musicsFragment
                    .selectPreviousItem(((BaseActivity) activity).lifecycleHelper
                            .getInt("SELECTED_MUSIC_POSITION"));

        }
    }

    public MusicListFragment getMusicsFragment() {
        return musicsFragment;
    }

    public PlayerFragment getPlayerFragment() {
        return playerFragment;
    }

    /**
     * A click only expands the player; collapsing is left to the back key.
     */
    private void onPlayerClicked(View v) {
        if (!playerExpanded) {
            setPlayerExpanded(true);
        }
    }

    /**
     * The header is set straight from the chosen language. Then all categories are shown and the
     * list reloads without keeping its selection. Any exception is printed, and the remaining
     * steps are skipped.
     */
    private void selectLanguage(Language language) {
        try {
            ((BaseActivity) activity).appState.setSelectedLanguage(language);
            if (headerFragment != null) {
                headerFragment.setLanguageText(getString(
                        R.string.header_text,
                        getString(R.string.music),
                        language.getName()
                ));
            }
            refreshCategories(true, false, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
