/*
 * Shows the music list for the selected language and category, filtered by PlaybackHelper from the
 * shared music set. loadMusics rebuilds the adapter and listeners on every call and forwards
 * clicks and selections to the BaseFragment listener. selectItem reaches that same listener by
 * simulating a click, which is how the next and previous commands play a track. A long click
 * toggles a music's favorite status through the main activity's request manager, and the row
 * changes before the reply arrives.
 */
package com.cylenex.iptv.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.BaseFragment;
import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.adapters.MusicsAdapter;
import com.cylenex.iptv.core.PlaybackHelper;
import com.cylenex.iptv.models.music.Music;
import com.cylenex.iptv.callbacks.ResultCallback;

import java.util.List;

public class MusicListFragment extends BaseFragment {

    private MusicsAdapter musicsAdapter;
    private List<Music> musics;
    private ListView musicListView;

    /**
     * Returning true consumes the long click, so no item click follows it.
     */
    private boolean onMusicLongClick(AdapterView<?> parent, View view, int position, long id) {
        toggleFavorite(musicsAdapter.getMusic(position));
        return true;
    }
    private void requestListFocus() {
        musicListView.requestFocus();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_musics_list;
    }

    @Override
    public void initViews(View view) {
        ((BaseActivity) activity).appState.channelMode = false;
        tag = "fragment_musics";
        rootView = view;
        pageType = 4;
        musicListView =  view.findViewById(R.id.music_list);
        // The app state's filter-changed flag becomes loadMusics's preserveCategory argument, and
        // the list takes focus 200 ms later.
        loadMusics(((BaseActivity) activity).appState.isFavoritesMode(), ((BaseActivity) activity).appState.isFilterChanged());
        musicListView.postDelayed(this::requestListFocus, 200);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {

    }

    public void toggleSelectedFavorite() {
        musicsAdapter.getMusic(((BaseActivity) activity).lifecycleHelper.getInt("TEMP_POSITION"));

        // The music toggled is always the app state's selected music.
        toggleFavorite(((BaseActivity) activity).appState
                .getSelectedMusic());

    }

    public void selectNextItem(int selectedItem) {
        // Example: with 5 rows, selectedItem 4 gives 5, and nothing happens; selectedItem -1 gives
        // 0, the first row.
        int nextPosition = selectedItem + 1;
        if (nextPosition < musicsAdapter.getCount() && nextPosition >= 0) {
            selectItem(nextPosition);
        }
    }

    public void selectPreviousItem(int selectedItem) {
        // selectedItem 0 gives -1, and nothing happens; a stored position past the end is ignored
        // as well.
        int prevPosition = selectedItem - 1;
        if (prevPosition < musicsAdapter.getCount() && prevPosition >= 0) {
            selectItem(prevPosition);
        }
    }



    /**
     * Highlights the position, then fires an item click, which reaches listener.onItemClicked
     * as if the user had clicked. Exceptions are printed and swallowed.
     */
    public void selectItem(final int position) {
        try {

            // The row view passed to performItemClick comes from the adapter's getView with a null
            // convertView and parent, not from the list on screen.
            musicsAdapter.setSelectedPosition(position);

            musicListView.performItemClick(
                    musicsAdapter.getView(position, null, null),
                    position,
                    musicsAdapter.getItemId(position));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * The request action is chosen from isFav() when the request is sent: "del" if the music is
     * already a favorite, "add" otherwise. onStart flips the local flag and icon, and a failed
     * request flips them back.
     */
    @SuppressLint("CheckResult")
    public void toggleFavorite(Music music) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onStart() {
                music.setFavVisibility(music.isFav() ? View.GONE : View.VISIBLE);
                music.setFav(!music.isFav());
                musicsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNext(Object o) {
                System.out.println("object: " + o);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // the server stored nothing, so the flag and icon go back
                music.setFavVisibility(music.isFav() ? View.GONE : View.VISIBLE);
                music.setFav(!music.isFav());
                musicsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete() {

            }
        };
        ((MainActivity) activity).requestManager.setCallback(resultCallback);
        // Integer.valueOf throws NumberFormatException for an id that isn't an integer, before any
        // request is sent.
        Log.i("tig", "MusicsFragment******======"+music.getId());
        ((MainActivity) activity).requestManager
                .sendFavoriteRequest(music.isFav() ? "del" : "add", 4, Integer.valueOf(music.getId()));
    }

    public void loadMusics(boolean isFav, boolean preserveCategory) {
        musics = PlaybackHelper.getInstance(activity)
                .filterMusicByLanguageCategory(
                        ((BaseActivity) activity).sharedObject.getMusics(),
                        ((BaseActivity) activity).appState.getSelectedLanguage(),
                        ((BaseActivity) activity).appState.getSelectedCategory(),
                        isFav, preserveCategory);

        // Each load replaces the adapter and all three listeners, so a selected position held by
        // the old adapter is lost.
        musicsAdapter = new MusicsAdapter(activity, musics);
        musicListView.setAdapter(musicsAdapter);

        musicListView.setOnItemLongClickListener((parent, view, position, id) ->
                onMusicLongClick(parent, view, position, id)
        );
        musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // After the listener handles the click, the list takes focus back.
                listener.onItemClicked(parent, v, position, id);
                musicListView.requestFocus();
            }
        });
        musicListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                listener.onItemSelected(parent, v, position, id);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        musicsAdapter.notifyDataSetChanged();
        // If the app state's selected music survives the filter, its row is placed at the pixel
        // offset saved under SELECTED_MUSIC_Y_POSITION.
        int lastListenedPosition = musics.indexOf(((BaseActivity) activity).appState.getSelectedMusic());
        if (lastListenedPosition>-1){
            int exactPosition = ((BaseActivity) activity)
                    .lifecycleHelper
                    .getInt("SELECTED_MUSIC_Y_POSITION");
            musicListView.setSelectionFromTop(lastListenedPosition,exactPosition);
        }
    }

    /**
     * Does nothing if initViews has not yet found the list view.
     */
    public void focusList() {
        if (musicListView!=null)
            musicListView.requestFocus();
    }
}
