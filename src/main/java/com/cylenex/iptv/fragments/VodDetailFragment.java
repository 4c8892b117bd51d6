/*
 * Fills a VOD detail screen from the Vod and VodInfo held in appState and routes the user's
 * choices to player fragments or a favorite request. initViews captures the two models, binds
 * every view and listener, then calls populateDetails, which builds the description-language
 * spinner and hands off to selectLanguage. setSubtitles gives one adapter to both the subtitle
 * grid and the subtitle spinner, and their listeners write selectedSubtitle, which playVodTrailer
 * copies into appState before playback. A short press on play reaches the PlayerFragment under
 * fragment_exoplayer after a 100 ms delay, and a long press goes straight to PlayerFragment2 with
 * the chosen subtitle. The subtitlesShown flag is kept in step by the subtitle button, the grid's
 * Back key and grid clicks.
 */
package com.cylenex.iptv.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.BaseFragment;
import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.adapters.SubtitleAdapter;
import com.cylenex.iptv.core.PlaybackHelper;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.models.subtitle.Subtitle;
import com.cylenex.iptv.models.vod.Vod;
import com.cylenex.iptv.models.vodinfo.VodInfo;
import com.cylenex.iptv.navigation.VodManager;
import com.cylenex.iptv.callbacks.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Detail screen for one VOD. It reads the Vod and VodInfo from appState and offers play,
 * trailer, favorite, subtitle and description-language choices.
 */
public class VodDetailFragment extends BaseFragment {

    private TextView nameText;
    private TextView durationText;
    private TextView ageText;
    private TextView descriptionText;

    private TextView yearText;
    private TextView rateText;
    private TextView actorsText;

    private TextView producerText;
    private TextView categoryText;
    private TextView genreText;
    private TextView audioText;
    private ImageView detailImage;

    private Button trailerButton;

    private ImageView favIcon;
    private Button favoriteButton;

    private Button playButton;

    private Button subtitleButton;
    private Spinner subtitleSpinner;
    private Spinner languageSpinner;
    private GridView subtitlesGrid;
    private RelativeLayout gridContainer;

    private Vod vod;
    private VodInfo vodInfo;
    /**
     * Null until a subtitle is picked; spinner position 0 sets it back to null, and playVodTrailer
     * copies it into appState.
     */
    private Subtitle selectedSubtitle;
    private SubtitleAdapter subtitleAdapter;

    /**
     * True while the subtitle grid and its container are visible.
     */
    private boolean subtitlesShown = false;

    /**
     * Chooses the description in three steps: the requested key, else "en", else the first key in
     * sorted order. language stays "en" unless lang itself is a key, and that value is what the
     * spinner is moved to and what AppSettings stores. Example: keys {"fr","de"} with lang "it"
     * show the "de" text, leave the spinner where it is because no key equals "en", and store
     * "en".
     */
    private void selectLanguage(String lang) {
        Map<String, String> desc = ((BaseActivity) activity).appState.getVodInfo().getDescription();
        Object[] descKeys = desc.keySet().toArray();
        // Sorting gives the same order populateDetails uses for the spinner items, so index i here
        // is spinner position i.
        Arrays.sort(descKeys);

        String currentDescription = "";
        String language = "en";

        if (desc.containsKey(lang)) {
            currentDescription = desc.get(lang);
            language = lang;
        } else if (desc.containsKey("en")) {
            currentDescription = desc.get("en");
        } else if (descKeys.length > 0) {
            currentDescription = desc.get(descKeys[0]);
        }

        for (int i = 0; i < descKeys.length; i++) {
            if (language.equals(descKeys[i].toString())) {
                languageSpinner.setSelection(i);
                break;
            }
        }

        AppSettings.setInfoLanguage(activity, language);

        // An empty text, whether from the map or from an empty map, shows the not_info string
        // instead.
        descriptionText.setText(currentDescription.equals("") ? activity.getString(R.string.not_info) : currentDescription);
    }

    private void onTrailerClick(final View view) {
        // The check uses the vodInfo field captured in initViews.
        if(vodInfo.getTrailerLink().equals("")){
            Toast.makeText((MainActivity) activity,"There are no trailers under the current program.", Toast.LENGTH_LONG).show();
        }else{
            playTrailer();
        }
    }


    /**
     * Run by playTrailer's delayed post; playVod gets true as the trailer flag, then focus is
     * enabled on the player.
     */
    private static void showTrailerInPlayer(PlayerFragment playerFragment, VodInfo info) {
        playerFragment.playVod(info, true);
        playerFragment.setFocusEnabled(true);
    }

    /**
     * Runs 100 ms after playVodDelayed added the fragment. Blocked ranges from the VodInfo are set
     * before playVod starts, then focus is enabled; with a null fragment nothing happens, not even
     * hiding the header.
     */
    private void applyPlayerInfo(PlayerFragment playerFragment, VodInfo info, boolean playTrailer) {
        if (playerFragment != null) {
            ((BaseActivity) activity).fragmentNavigator.hideFragment("fragment_header");

            playerFragment.setBlockedRanges(info.getTimesBlocking());
            playerFragment.playVod(info, playTrailer);
            playerFragment.setFocusEnabled(true);
        }
    }
    /**
     * No delay, no blocked ranges and no focus call on this path; the player receives the current
     * selectedSubtitle, which may be null.
     */
    private void applyBetterPlayerInfo(VodInfo info, boolean playTrailer) {
        PlayerFragment2 playerFragment = (PlayerFragment2) ((BaseActivity) activity).fragmentNavigator.
                addFragment("fragment_betterplayer", R.id.frame_content);

        if (playerFragment != null) {
            ((BaseActivity) activity).fragmentNavigator.hideFragment("fragment_header");
            playerFragment.playVod(info,selectedSubtitle, playTrailer);
        }
    }

    /**
     * Uses the VodInfo currently in appState, not the vodInfo field. The header is hidden at
     * once, and the player is driven 100 ms later on the looper of the calling thread.
     */
    private void playTrailer() {
        final VodInfo trailInfo = ((BaseActivity) activity).appState.getVodInfo();

        final PlayerFragment playerFragment = (PlayerFragment) ((BaseActivity) activity).fragmentNavigator.
                addFragment("fragment_exoplayer", R.id.frame_content);

        if (playerFragment != null) {
            ((BaseActivity) activity).fragmentNavigator.hideFragment("fragment_header");
            // trailInfo and playerFragment are taken before the post, so a VodInfo placed in
            // appState during the 100 ms is not used.
            new Handler().postDelayed(() -> showTrailerInPlayer(playerFragment, trailInfo), 100);
        }
    }

    /**
     * Maps a spinner position back to a description key by sorting the keys as populateDetails
     * did; keys {"en","de"} sort to [de, en], so position 1 gives "en".
     */
    private void setupLanguageListener() {
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                Map<String, String> description = ((BaseActivity) activity).appState.getVodInfo().getDescription();
                Object[] descKeys = description.keySet().toArray();
                Arrays.sort(descKeys);
                String key = descKeys[position].toString();
                selectLanguage(key);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
    }

    /*
     * Playback Methods
     */
    private void playVodDelayed(final VodInfo info, final boolean playTrailer) {
        // The fragment is added at once, but hiding the header and starting playback wait for the
        // delayed applyPlayerInfo, which also does the null check.
        PlayerFragment playerFragment = (PlayerFragment) ((BaseActivity) activity).fragmentNavigator.
                addFragment("fragment_exoplayer", R.id.frame_content);

        new Handler().postDelayed(() -> applyPlayerInfo(playerFragment, info, playTrailer), 100);

    }


    /*
     * Activity Methods
     */

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vod_detail;
    }
    @SuppressLint("CheckResult")
    @Override
    public void initViews(View view) {
        ((BaseActivity) activity).appState.flagE = true;

        rootView = view;
        tag = "fragment_vod_detail";

        // Captured once. The favorite callback and the favorite label in populateDetails use these
        // fields, while other paths read appState again each time.
        vodInfo = ((BaseActivity) activity).appState.getVodInfo();
        vod = ((BaseActivity) activity).appState.getSelectedVod();
        // The favorite request starts from the flag the list shows.
        vodInfo.setFav(vod.isFav());
        // Buttons
        trailerButton = rootView.findViewById(R.id.button_trailer);
        favoriteButton = rootView.findViewById(R.id.button_favorite);


        playButton = rootView.findViewById(R.id.button_play);
        // Play takes focus when the screen opens; onResume repeats the same three calls.
        playButton.setFocusable(true);
        playButton.requestFocus();
        playButton.requestFocusFromTouch();


        subtitleButton = rootView.findViewById(R.id.button_subtitle);

        // Image
        detailImage = rootView.findViewById(R.id.detail_image);
        favIcon = rootView.findViewById(R.id.detail_fav);

        // Labels
        nameText = rootView.findViewById(R.id.vod_detail_name);
        durationText = rootView.findViewById(R.id.vod_detail_duration);
        ageText = rootView.findViewById(R.id.vod_detail_age);

        rateText = rootView.findViewById(R.id.vod_detail_rate);
        actorsText = rootView.findViewById(R.id.vod_detail_actors);

        yearText = rootView.findViewById(R.id.vod_detail_year);

        descriptionText = rootView.findViewById(R.id.vod_detail_description);
        // Lets a long description scroll inside its TextView.
        descriptionText.setMovementMethod(new ScrollingMovementMethod());
        producerText = rootView.findViewById(R.id.vod_detail_producer);
        categoryText = rootView.findViewById(R.id.vod_detail_category);
        genreText = rootView.findViewById(R.id.vod_detail_gener);
        audioText = rootView.findViewById(R.id.vod_detail_audio);

        subtitlesGrid = rootView.findViewById(R.id.subtitles_group);
        gridContainer = rootView.findViewById(R.id.grid_container);

        // Back while the grid has focus closes grid and container, returns focus to play and
        // clears subtitlesShown. Only Back's ACTION_DOWN is consumed; every other key event
        // returns false.
        subtitlesGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    subtitlesGrid.setVisibility(View.GONE);
                    gridContainer.setVisibility(View.GONE);
                    playButton.requestFocus();
                    subtitlesShown = false;
                    return true;
                }
                return false;
            }
        });

        // Short press passes type 'e', the delayed PlayerFragment path; both presses read the
        // VodInfo from appState at click time.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVodTrailer(((BaseActivity) activity).appState.getVodInfo(), false, 'e');
            }
        });
        // Long press passes type 'b', the PlayerFragment2 path; returning true consumes the long
        // click, so the short-click handler does not also run.
        playButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                playVodTrailer(((BaseActivity) activity).appState.getVodInfo(), false, 'b');
                return true;
            }
        });


        // Replaces the Vod in appState with the one found under number "3", clears the title,
        // registers a callback and then sends the favorite request.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears of the click before any state changes.
                listener.onButtonClicked(v, "fragment_vod_detail");
                Vod video =  PlaybackHelper.getInstance(activity).
                        findVodByNumber(((BaseActivity) activity).sharedObject.getVods(), "3");
                ((BaseActivity) activity).appState.setTitle("");

                ((BaseActivity) activity).appState.setSelectedVod(video);
                Log.i("tig", "getSelectedVod########" +((BaseActivity) activity).appState.getSelectedVod());
                    // The callback reads the vod and vodInfo fields captured in initViews, not the
                    // Vod just placed in appState.
                    ResultCallback resultCallback = new ResultCallback() {
              @Override
              public void onStart() {
                  // Every branch inverts vodInfo's flag and gives vod the new flag; the label and
                  // icon show the new flag.
                  Log.i("tig", "VodDetail==onBefore==mVod=="+vod.isFav());
                  Log.i("tig", "VodDetail==onBefore==mVodInfo=="+vodInfo.isFav());
                  if (vod.isFav() ){

                      // Both outer branches run the same steps, so only vodInfo's flag picks the
                      // path. Favorites mode ends false in each: with vodInfo true it flips to
                      // false and that value is stored; with it false it flips to true and its
                      // negation, false, is stored.
                      if(vodInfo.isFav()){
                          vod.setFav(false);
                          vodInfo.setFav(!vodInfo.isFav());
                          ((BaseActivity) activity).appState.setFavoritesMode(vodInfo.isFav());
                          favoriteButton.setText(getString(R.string.add_fav));
                          favIcon.setVisibility(View.GONE);
                      }else {
                          vod.setFav(true);
                          vodInfo.setFav(!vodInfo.isFav());
                          favoriteButton.setText(getString(R.string.remove_fav));
                          ((BaseActivity) activity).appState.setFavoritesMode(!vodInfo.isFav());
                          favIcon.setVisibility(View.VISIBLE);

                      }

                  }else{
                      if(vodInfo.isFav()){
                          vod.setFav(false);
                          vodInfo.setFav(!vodInfo.isFav());
                          ((BaseActivity) activity).appState.setFavoritesMode(vodInfo.isFav());
                          favoriteButton.setText(getString(R.string.add_fav));
                          favIcon.setVisibility(View.GONE);
                      }else {
                          vod.setFav(true);
                          vodInfo.setFav(!vodInfo.isFav());
                          favoriteButton.setText(getString(R.string.remove_fav));
                          ((BaseActivity) activity).appState.setFavoritesMode(!vodInfo.isFav());
                          favIcon.setVisibility(View.VISIBLE);

                      }
                  }
              }

              @Override
              public void onNext(Object res) {
                  System.out.println("object: " + res);
              }

              @Override
              public void onError(Throwable t) {
                  t.printStackTrace();
              }

              @Override
              public void onComplete() {
              }

          };
                ((MainActivity)activity).requestManager.setCallback(resultCallback);
                // The callback is registered before the request goes out. The action comes from
                // vodInfo's flag at send time, true giving "del" and false "add". The id goes
                // through Integer.valueOf, which throws NumberFormatException on a non-numeric id.
                Log.i("tig", vodInfo.isFav()+"=="+vodInfo.getId());

                ((MainActivity) activity).requestManager.sendFavoriteRequest( vodInfo.isFav()?"del":"add",2, Integer.valueOf(vodInfo.getId()));

            }
        });
        trailerButton.setOnClickListener(v -> onTrailerClick(v));

        // Toggles the grid. Hiding also makes it unfocusable, and showing makes it focusable and
        // moves focus into it; the flag flips after either branch.
        subtitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onButtonClicked(v, "fragment_vod_detail");

                if (subtitlesShown) {
                    gridContainer.setVisibility(View.GONE);
                    subtitlesGrid.setVisibility(View.GONE);
                    subtitlesGrid.setFocusable(false);
                } else {
                    gridContainer.setVisibility(View.VISIBLE);
                    subtitlesGrid.setVisibility(View.VISIBLE);
                    subtitlesGrid.setFocusable(true);
                    subtitlesGrid.requestFocus();
                }
                subtitlesShown = !subtitlesShown;
            }
        });

        // Both spinners are bound before populateDetails runs, because selectLanguage calls
        // setSelection on languageSpinner.
        subtitleSpinner = rootView.findViewById(R.id.listsubtitle);
        languageSpinner = rootView.findViewById(R.id.list_info_language);

        populateDetails();
        // The language listener is attached only after populateDetails has made its first
        // selectLanguage call.
        setupLanguageListener();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }
    /*
     * Class Methods
     */
    public void playVodTrailer(VodInfo info, boolean playTrailer ,char type) {
        // Stores the current choice in appState first, so setSubtitles can restore it later.
        // Any type other than 'e' takes the PlayerFragment2 path.
        Log.i("tig", "playVodTrailer@@@@@@@" + playTrailer);

        ((BaseActivity) activity).appState.setSelectedSubtitle(selectedSubtitle);

        if(type=='e') playVodDelayed(info, playTrailer);
        else applyBetterPlayerInfo(info, playTrailer);
    }

    /**
     * Inserts a placeholder, labeled with the subtitle string, at position 0 of the given list, so
     * that list must accept add. One adapter then serves the grid and the spinner, and positions
     * in both index this same list.
     */
    public void setSubtitles(final List<Subtitle> subtitles) {
        Subtitle defaultSubtitle = new Subtitle();
        defaultSubtitle.setLanguage(activity.getString(R.string.subtitle));
        subtitles.add(0, defaultSubtitle);

        subtitleAdapter = new SubtitleAdapter(activity, subtitles);

        subtitlesGrid.setAdapter(subtitleAdapter);
        subtitlesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                listener.onItemClicked(parent, view, position, id);

                // Unlike the spinner, the grid stores whichever item was clicked, position 0's
                // placeholder included, then closes itself.
                selectedSubtitle = subtitles.get(position);
                subtitlesGrid.setVisibility(View.GONE);
                gridContainer.setVisibility(View.GONE);
                subtitlesShown = false;
            }
        });

        subtitlesGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {

                // Selection in the grid is only forwarded and leaves selectedSubtitle as it is.
                listener.onItemSelected(parent, view, position, id);


            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });


        subtitleSpinner.setAdapter(subtitleAdapter);

        // Read once, before the spinner listener is set, so it holds the choice playVodTrailer
        // last stored.
        final Subtitle savedSubtitle = ((BaseActivity) activity).appState.getSelectedSubtitle();

        subtitleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                Log.d("tig r",position+"");
                // Position 0 is the placeholder and means no subtitle, so selectedSubtitle becomes
                // null.
                if (position != 0) {

                    selectedSubtitle = subtitles.get(position);
                    listener.onItemClicked(parent, view, position, id);


                    listener.onItemSelected(parent, view, position, id);


                } else {
                    selectedSubtitle = null;
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        //Set saved subtitle
        Log.d("tig r",subtitles.size()+"");
        // The loop matches by language and does not break, so the last match wins. setSelection
        // then runs the spinner listener, which sets selectedSubtitle. With none saved, nothing is
        // selected.
        for (int index = 0; index < subtitles.size(); index++) {
            Log.d("tig r",savedSubtitle+" = "+subtitles.get(index)+" "+index+"  "+(savedSubtitle==subtitles.get(index)));
            // Example: items [placeholder, English, German, English] with a saved English subtitle
            // select index 1 and then 3.
            if (savedSubtitle != null && savedSubtitle.getLanguage().equals(subtitles.get(index).getLanguage())) {
                subtitleSpinner.setSelection(index);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unless automatic background is on in AppSettings, loadSavedBackground runs;
        // populateDetails had passed the poster URL to loadBackgroundImage.
        if (!(AppSettings.isAutoAppBackground(activity))) {
            ((MainActivity) activity).loadSavedBackground();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((BaseActivity) activity).fragmentNavigator.showFragment("fragment_header");


        playButton.setFocusable(true);
        playButton.requestFocus();
        playButton.requestFocusFromTouch();

    }

    /**
     * Reads Vod and VodInfo fresh from appState. Language items are display names of the
     * sorted description keys; keys {"en","de"} become German, English under an English device
     * locale.
     */
    @SuppressLint("CheckResult")
    public void populateDetails() {
        Vod mVod = ((BaseActivity) activity).appState.getSelectedVod();

        VodInfo mVodInfo = ((BaseActivity) activity).appState.getVodInfo();
        nameText.setText(mVod.getName());
        yearText.setText(mVod.getYear());

        nameText.setSelected(true);
        durationText.setText(mVodInfo.getDuration());
        ageText.setText(mVod.getAge());


        rateText.setText(mVodInfo.getRate());
        actorsText.setText(mVodInfo.getActors());


        // Subtitle objects serve only as labeled items, so SubtitleAdapter can list the languages.
        List<Subtitle> languages = new ArrayList<>();
        Object[] langArray = mVodInfo.getDescription().keySet().toArray();
        Arrays.sort(langArray);

        for (Object keyObj : langArray) {
            Subtitle s = new Subtitle();
            // Display names come out in the device's default locale.
            s.setLanguage(new Locale(keyObj.toString()).getDisplayLanguage());
            languages.add(s);
        }
        SubtitleAdapter langAdapter = new SubtitleAdapter(activity, languages);
        languageSpinner.setAdapter(langAdapter);

        // The language saved in AppSettings, which selectLanguage also writes, picks the starting
        // description.
        String lang = AppSettings.getInfoLanguage(activity);
        selectLanguage(lang);

        producerText.setText(mVodInfo.getProducer());
        categoryText.setText(mVod.getCategory());
        genreText.setText(mVod.getGenre());
        audioText.setText(mVod.getAudio());

        //Set selected
        categoryText.setSelected(true);
        genreText.setSelected(true);

        //Set image
        try {
            // One try covers the image, the background and the favorite label, so an exception
            // before the label leaves the favorite button text and icon unchanged.
            String url = mVodInfo.getPicture();
            com.squareup.picasso.Picasso.with(activity)
                    .load(url)
                    .centerCrop()
                    .resizeDimen(R.dimen.vod_detail_image_width, R.dimen.vod_detail_image_height)
                    .placeholder(R.drawable.image_not_found)
                    .error(R.drawable.image_not_found).into(detailImage);
            ((MainActivity) activity).loadBackgroundImage(url);

            Log.i("tig", "setFragmentContent_mVodInfo=="+vod.isFav());
            // The label follows the vod field from initViews, which the favorite callback keeps
            // updated, not mVod.
            if(vod.isFav()) {
                favoriteButton.setText(getString(R.string.remove_fav));
                favIcon.setVisibility(View.VISIBLE);
            }else{
                favoriteButton.setText(getString(R.string.add_fav));
                favIcon.setVisibility(View.GONE);
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Runs after every view is filled, outside the try, with the Vod read from appState.
        VodManager.getInstance(activity).loadVodDetail(mVod);
    }


    public Button getPlayButton() {
        return playButton;
    }





}
