/*
 * Lists the radios for the selected language and category and handles playing, stepping and
 * favoriting them. Each loadRadios call rebuilds the list from the activity's shared radios with a
 * new adapter. It also installs fresh click, long-click and selection listeners that forward to
 * the fragment's listener. Favorite changes go through MainActivity's request manager with a
 * callback that flips the radio's local flag before the request result and flips it back on error.
 * The parent radio fragment drives it through loadRadios, toggleSelectedFavorite and the
 * next/previous methods.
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
import com.cylenex.iptv.adapters.RadiosAdapter;
import com.cylenex.iptv.core.PlaybackHelper;
import com.cylenex.iptv.models.radio.Radio;
import com.cylenex.iptv.callbacks.ResultCallback;

import java.util.List;

public class RadioListFragment extends BaseFragment {

    private ListView radioList;
    private List<Radio> radios;
    private RadiosAdapter radiosAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_musics_list;
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
    }

    /**
     * Loads the list at once with appState's favorites and filter flags, then posts a focus
     * request on the list to run 200 ms later.
     */
    @Override
    public void initViews(View view) {
        ((BaseActivity) activity).appState.musicFragmentActive = false;
        tag = "fragment_channels";
        this.rootView = view;
        pageType = 1;
        radioList = view.findViewById(R.id.music_list);
        loadRadios(((BaseActivity) activity).appState.isFavoritesMode(), ((BaseActivity) activity).appState.isFilterChanged());
        radioList.postDelayed(this::focusListDelayed, 200);

    }

    private void focusListDelayed() {
        radioList.requestFocus();
    }

    /**
     * Toggles the favorite state of the selected radio and sends the matching request.
     */
    public void toggleSelectedFavorite() {
        toggleFavorite(((BaseActivity) activity).appState.getSelectedRadio());
    }

    /**
     * The "del" or "add" action is computed from isFav when the request is sent, as an argument,
     * so it reflects the state before onStart flips it.
     */
    @SuppressLint("CheckResult")
    public void toggleFavorite(Radio favoriteRadio) {
        // The local favorite state changes in onStart, not on success. onError flips it back, as
        // the server stored nothing.
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onStart() {
                // Visibility is derived from the old flag before the flip. Example: a favorite
                // (true) gets GONE and then becomes false, and a non-favorite gets VISIBLE and
                // becomes true.
                favoriteRadio.setFavVisibility(favoriteRadio.isFav()?View.GONE:View.VISIBLE);
                favoriteRadio.setFav(!favoriteRadio.isFav());
                Log.i("TOGGLEFAV", "" + favoriteRadio);
                radiosAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNext(Object t) {
                System.out.println("object: " + t);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Repeats the two-step flip from onStart, restoring both the flag and its icon
                // visibility.
                favoriteRadio.setFavVisibility(favoriteRadio.isFav()?View.GONE:View.VISIBLE);
                favoriteRadio.setFav(!favoriteRadio.isFav());
                radiosAdapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete() {

            }
        };
        Log.i("TOGGLEFAV", "" + favoriteRadio);
        ((MainActivity)activity).requestManager.setCallback(resultCallback);
        // 5 is the content type sent with the favorite request
        ((MainActivity)activity).requestManager.sendFavoriteRequest(favoriteRadio.isFav()?"del":"add", 5, Integer.valueOf(favoriteRadio.getId()));
    }

    /**
     * Replaces the radios list and the adapter on every call, so a position from an earlier load
     * may now point to a different radio.
     */
    public void loadRadios(boolean forFavorite, boolean isFilterChanged) {
        radios = PlaybackHelper.getInstance(activity).filterRadiosByLanguageCategory(
                ((BaseActivity) activity).sharedObject.getRadios(),
                ((BaseActivity) activity).appState.getSelectedLanguage(),
                ((BaseActivity) activity).appState.getSelectedCategory(), forFavorite, isFilterChanged);
        radiosAdapter = new RadiosAdapter(activity, radios);
        radioList.setAdapter(radiosAdapter);
        // a long press toggles the radio's favorite state
        radioList.setOnItemLongClickListener(this::onRadioLongClick);

        radioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Forwards the tap, then asks for focus again so the list keeps key focus.
                listener.onItemClicked(parent, view, position, id);
                radioList.requestFocus();
            }
        });
        radioList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(parent, view, position, id);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        radiosAdapter.notifyDataSetChanged();
    }


    /**
     * Returning true consumes the long press, so it does not also fire the item click.
     */
    private boolean onRadioLongClick(AdapterView parent, View view, int position, long id) {
        toggleFavorite(radiosAdapter.getRadio(position));
        return true;
    }

    public void focusList() {
        radioList.requestFocus();
    }

    /**
     * Example: with 5 radios, currentItem 4 gives position 5, which is not below getCount, so
     * nothing happens and the list does not wrap.
     */
    public void selectNextRadio(int currentItem) {
        int position = currentItem + 1;
        if (position < radiosAdapter.getCount() && position >= 0) {
            clickRadio(position);
        }
    }

    public void selectPreviousRadio(int currentItem) {
        int position = currentItem - 1;
        if (position < radiosAdapter.getCount() && position >= 0) {
            clickRadio(position);
        }
    }

    /**
     * Marks the position selected in the adapter and simulates a tap with a freshly built row
     * view, so the same item-click path as a real tap runs. Any exception, such as one from a bad
     * position, is printed and ignored.
     */
    public void clickRadio(int position) {
        try {
            radiosAdapter.setSelectedPosition(position);
            radioList.performItemClick(radiosAdapter.getView(position, null, null) , position, radiosAdapter.getItemId(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
