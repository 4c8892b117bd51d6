/*
 * Shows VOD items in a four-column grid fed from the activity's shared VOD list, with filtering
 * through Videos and sorting through the current VodAdapter. A filter result replaces the adapter,
 * and an empty result shows either a favourites hint or the generic empty text. Favourites flip
 * locally when the request starts and flip back if it fails. adapter is created only by showVods,
 * so sorting and favourite updates rely on a list having been shown first.
 */
package com.cylenex.iptv.fragments;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.BaseFragment;
import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.adapters.CustomGridLayoutManager;
import com.cylenex.iptv.adapters.VodAdapter;
import com.cylenex.iptv.interfaces.OptionListener;
import com.cylenex.iptv.models.video.Videos;
import com.cylenex.iptv.models.vod.Vod;
import com.cylenex.iptv.models.vodinfo.VodInfo;
import com.cylenex.iptv.callbacks.ResultCallback;

import java.util.List;

public class VodsFragment extends BaseFragment implements OptionListener<Vod> {

    @BindView(R.id.vods_msg)
    TextView msgView;

    private RecyclerView vodList;
    public VodAdapter adapter;
    /**
     * The last list given to showVods, which is the list the current adapter displays.
     */
    private List<Vod> vods;
    private Videos<Vod> videos;
    private VodInfo vodInfo;
    private String genreLabel = "Genre";
    private String yearLabel = "Year";
    private String ageLabel = "Age";
    private String allGenres = "ALL";
    private String noFilter = "";
    private String allYears = "ALL";
    private String favoriteLabel = "FAVORIT";


    @Override
    public int getLayoutId() {
        return R.layout.fragment_vods;
    }

    @Override
    public void initViews(View view) {
        ((BaseActivity) activity).appState.autoPlay = false;
        tag = "fragment_vod";
        rootView = view;
        pageType = 2;
        vodList = view.findViewById(R.id.vod_list);
        CustomGridLayoutManager customGridLayoutManager = new CustomGridLayoutManager(activity, 4, RecyclerView.VERTICAL, false);

        int bottomOffset = getResources().getDimensionPixelSize(R.dimen.dimenn_16dp);
        int rightOffset = getResources().getDimensionPixelSize(R.dimen.dimen_8dp);
        vodList.addItemDecoration(new ItemOffsetDecoration(bottomOffset, rightOffset));
        vodList.setLayoutManager(customGridLayoutManager);
        List<Vod> allVods = ((BaseActivity) activity).sharedObject.getVods();
        // Filtering always starts from the full VOD list held by Videos, not from the list
        // currently shown.
        videos = new Videos<>(allVods);
        vodInfo = ((BaseActivity) activity).appState.getVodInfo();

    }

    /**
     * Same fixed margins for every cell; the constructor takes the bottom offset before the right.
     */
    public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
        private int rightOffset, bottomOffset;

        public ItemOffsetDecoration(int bottomOffset, int rightOffset) {
            this.rightOffset = rightOffset;
            this.bottomOffset = bottomOffset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = bottomOffset;
            outRect.right = rightOffset;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @SuppressLint("CheckResult")
    public void toggleFavorite(Vod vod) {
        ResultCallback subscriber = new ResultCallback() {
            @Override
            public void onStart() {
                Log.i("tig", "VodsFragment==onBefore-=" + vod.isFav());
                // Uses the flag before it flips: a favourite (true) hides its icon and becomes
                // false; a non-favourite shows it and becomes true.
                vod.setFavVisibility(vod.isFav() ? View.GONE : View.VISIBLE);
                vod.setFav(!vod.isFav());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNext(Object o) {
                System.out.println("object: " + o);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Puts back the flip made in onStart, as the server did not save it.
                vod.setFavVisibility(vod.isFav() ? View.GONE : View.VISIBLE);
                vod.setFav(!vod.isFav());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete() {
            }
        };
        ((MainActivity) activity).requestManager.setCallback(subscriber);
        // Read before sendFavoriteRequest, so the action reflects the state before any flip: a
        // favourite sends "del", otherwise "add". A non-numeric id throws before any request is
        // sent.
        String action = vod.isFav() ? "del" : "add";
        ((MainActivity) activity).requestManager.sendFavoriteRequest(action, 2, Integer.valueOf(vod.getId()));
    }

    @Override
    public void onToggle(String filterId, boolean activated) {
        adapter.applySort(filterId, activated);
    }

    @Override
    public void onEvent(char code, String filter) {
        // View updates are posted with runOnUiThread because onFilter may be called off the main
        // thread. An empty list under code 'c' with "FAVORIT" shows the add-favourites note; other
        // empty lists show the empty text.
        videos.filterBy(code, filter, new Videos.OnFilterListener() {
            @Override
            public <T> void onFilter(List<T> list) {
                activity.runOnUiThread(() -> {
                    showVods((List<Vod>) list);
                    if (list.size() < 1) {
                        msgView.setVisibility(View.VISIBLE);
                        if (code == 'c' && filter.equals("FAVORIT")) {
                            msgView.setText(R.string.note_add_fav);
                        } else {
                            msgView.setText(R.string.empty_list);
                        }
                    } else msgView.setVisibility(View.GONE);
                });
            }
        });
    }

    public void showVods(List<Vod> vods) {
        Log.d("VODSLOG", "Loading");
        this.vods = vods;
        // Each call builds a new adapter and replaces the old one on the grid.
        adapter = new VodAdapter(activity, vods, listener);
        vodList.setAdapter(adapter);
        adapter.setItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("VodsFragment", position + "");
                // Keeps the selected cell visible by scrolling to its position.
                vodList.scrollToPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onResume() {
        // Clears the stored selection on each return, so toggleSelectedVod does nothing until a
        // new VOD is selected.
        super.onResume();
        ((BaseActivity) activity).appState.setSelectedVod(null);
    }

    public Videos<Vod> getVideos() {
        return videos;
    }

    @SuppressLint("CheckResult")
    public void toggleSelectedVod() {
        Vod vod = ((BaseActivity) activity).appState.getSelectedVod();
        Log.i("tig", "selectedVod==" + vod);
        if (vod != null) toggleFavorite(vod);
    }

    public VodAdapter getAdapter() {
        return adapter;
    }
}
