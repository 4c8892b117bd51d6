/*
 * Shows entertainment videos by category and plays the chosen one in an embedded player fragment
 * ('e') or a YouTube player ('y'). onViewReady takes the entries from the activity's shared object
 * and builds one view per distinct category. A category click fills videoAdapter with that
 * category's entries, while chained size, scroll and rotation animations turn the category into a
 * vertical header beside the video list. A video click runs selectVideo, which picks the player
 * through switchPlayer and starts playback. The animating and collapsing flags and the saved*
 * fields pair each expand with its collapse, and a hidden lists layout marks full screen for the
 * key handlers.
 */
package com.cylenex.iptv.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.android.youtube.player.YouTubePlayerView;
import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.BaseFragment;
import com.cylenex.iptv.PlayerMode;
import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.adapters.CategoryAdapter;
import com.cylenex.iptv.adapters.EntertainmentAdapter;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.helper.YouTubeHelper;
import com.cylenex.iptv.models.entertainment.Entertainment;
import com.cylenex.iptv.player.VideoPlayerController;
import com.cylenex.iptv.widget.ScrollableListView;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnInitializedListener so YouTube initialization results come back to this fragment,
 * and KeyHandler so the main activity can pass back and other key presses here.
 */
public class EntertainmentFragment extends BaseFragment implements YouTubePlayer.OnInitializedListener, MainActivity.KeyHandler {

    /**
     * Created in initYoutubePlayer and removed and nulled in releasePlayers;
     * onInitializationSuccess ignores a result once this is null or no longer added.
     */
    private YouTubePlayerSupportFragment youtubeFragment;
    /**
     * Set only when initialization succeeds without a restore. While it is null, YouTube loading,
     * seeking and play/pause do nothing.
     */
    private YouTubePlayer youtubePlayer;
    /**
     * The embedded player, created while switching to 'e' and nulled by releasePlayers; each use
     * in this class checks it for null first.
     */
    private PlayerFragment playerFragment;
    private ListView videoList;
    private ViewGroup rootLayout;
    /**
     * ListView form of the category list; expandCategoryAt and collapseCategory animate items
     * inside it, and it disables its own scrolling during an expand.
     */
    private ScrollableListView categoryList;
    /**
     * Full list from the activity; loadVideosForCategory filters it by category on each category
     * click.
     */
    private List<Entertainment> entertainments;
    /**
     * Holds the first entry of each distinct category, in order of first appearance, and backs
     * both category views.
     */
    private ArrayList<Entertainment> filteredEntertainments;
    // 'e' for the built-in player, 'y' for the YouTube player
    char playerType;
    /**
     * True from the end of an expand until a collapse finishes; it decides whether a category
     * click expands or collapses and whether back collapses a category.
     */
    private boolean videoListShown = false;
    /**
     * Set for the whole expand chain; both expand and collapse refuse to start while either this
     * or collapsing is set, so two chains never run at once.
     */
    private boolean animating = false;
    private CategoryAdapter categoryAdapter;
    private EntertainmentAdapter videoAdapter;
    private FrameLayout playerFrame;
    private HeaderFragment headerFragment;
    private FrameLayout headerFrame;
    private ScrollView categoryScroll;
    private LinearLayout categoryContainer;
    /**
     * Top and height of the category item captured at expand time; collapse uses them to restore
     * the item's height and its list position.
     */
    private int savedTop;
    private int savedHeight;
    private LinearLayout listsLayout;
    /**
     * The category view and index recorded when a category expands, so the back key can collapse
     * the same item later.
     */
    View focusedView;
    int focusedIndex;
    /**
     * Item Y and scroll-view offset captured before a container expand, restored by
     * collapseCategoryItem.
     */
    private int savedCategoryY = 0;
    private int savedScrollY = 0;
    private boolean collapsing = false;

    /**
     * Moves the selection one entry up through selectVideo, which may also switch players; at
     * index 0 it shows a toast instead. notifyDataSetChanged redraws the list so the highlight
     * follows the new position.
     */
    private void selectPreviousVideo() {
        int selPos = videoAdapter.getSelectedPosition();
        if (selPos > 0) {
            selectVideo(--selPos);
            videoAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(activity, R.string.start_list, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Keeps one entry per category for the ListView. For example, entries in categories A, B, A, C
     * produce A, B, C, each represented by the first entry found for it.
     */
    private void setupCategoryList() {
        filteredEntertainments = new ArrayList<>();
        for (Entertainment ent : entertainments) {
            if (!containsCategory(filteredEntertainments, ent)) filteredEntertainments.add(ent);
        }

        categoryAdapter = new CategoryAdapter(filteredEntertainments);
        categoryList.setAdapter(categoryAdapter);
    }

    /**
     * Rebuilds the same distinct list and inflates one enter_category_item per category into
     * categoryContainer. Each click listener captures its entry and its index. Views are appended
     * in list order, so child index equals that index, which onBackKey relies on.
     */
    private void populateCategories() {
        filteredEntertainments = new ArrayList<>();
        for (Entertainment ent : entertainments) {
            if (!containsCategory(filteredEntertainments, ent)) filteredEntertainments.add(ent);
        }
        Log.d("ENTERC", "" + filteredEntertainments.size());

        int i = 0;
        for (Entertainment ent : filteredEntertainments) {
            LinearLayout categoryItemView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.enter_category_item, null, false);
            TextView category = categoryItemView.findViewById(R.id.name);
            category.setText(ent.getCategory());

            final int position = i;
            categoryItemView.setOnClickListener(view -> onCategoryClick(ent, position, view));
            categoryContainer.addView(categoryItemView);
            i++;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_entertainment;
    }

    /**
     * Looks up the layout's views and the header fragment, then starts the entry animations for
     * the lists and the player frame.
     */
    @Override
    public void initViews(View root) {
        this.rootLayout = root.findViewById(R.id.root_enter);
        playerFrame = root.findViewById(R.id.frame_player);
        videoList = root.findViewById(R.id.video_list_enter);
        categoryList = root.findViewById(R.id.category_list_enter);
        categoryScroll = root.findViewById(R.id.scroll_category_list_enter);
        categoryContainer = root.findViewById(R.id.category_list_enter2);
        listsLayout = root.findViewById(R.id.lists);
        headerFrame = root.findViewById(R.id.frame_header);

        findHeaderFragment();
        animateCategoryListIn();
        animatePlayerIn();

        new Handler().postDelayed(EntertainmentFragment::onLayoutDelayed, 30);
    }

    private void animateCategoryListIn() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.category_list_enter_anim_start);
        listsLayout.startAnimation(animation);
    }

    private void animatePlayerIn() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.player_list_enter_anim_start);
        rootView.findViewById(R.id.frame_player).startAnimation(animation);
    }

    /**
     * Entries must be loaded before either category builder reads them, and listeners are attached
     * only after the adapters exist.
     */
    @Override
    public void onViewReady(View root, Bundle savedInstanceState) {
        loadEntertainments();
        setupCategoryList();
        populateCategories();
        setupListeners();
    }

    /**
     * Full screen is defined here: the lists layout becomes GONE only through
     * setPlayerControlsVisibility(View.GONE).
     */
    private boolean isListHidden() {
        return listsLayout.getVisibility() == View.GONE;
    }

    /**
     * Returns 'y' when the stored setting prefers YouTube, otherwise 'e'.
     */
    private char getPreferredPlayerType() {
        return AppSettings.isYoutubeDefaultPlayer(activity) ? 'y' : 'e';
    }

    private void requestCategoryFocus() {
        categoryList.requestFocus(View.FOCUS_DOWN);
    }

    /**
     * Releases the embedded player's controller and removes its fragment through the navigator. It
     * pauses and releases the YouTube player and removes its fragment in one child transaction.
     * Exceptions from the player or the commit, such as a commit after state is saved, are
     * swallowed. Both fragment fields are nulled so the next init starts fresh.
     */
    private void releasePlayers() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (playerFragment != null) {
            playerFragment.getPlayerController().releasePlayer();
            navigator.removeFragment("fragment_exoplayer");
        }
        if (youtubePlayer != null) {
            try {
                youtubePlayer.pause();
                youtubePlayer.release();
            } catch (Exception ignored) {
            }
            youtubePlayer = null;
        }
        if (youtubeFragment != null) {
            transaction.remove(youtubeFragment);
        }
        try {
            transaction.commit();
        } catch (Exception ignored) {
        }
        playerFragment = null;
        youtubeFragment = null;
    }

    /**
     * Shows or adds the player fragment by tag and executes pending transactions so it is
     * attached. It then wires the fragment 30 ms later through setupPlayerFragment.
     */
    private void initExoPlayer() {
        playerFragment = (PlayerFragment) navigator.showOrAddFragment("fragment_exoplayer", R.id.frame_player);
        navigator.executePendingTransactions();
        new Handler().postDelayed(this::setupPlayerFragment, 30);
    }

    /**
     * Adds a new YouTubePlayerSupportFragment to the player frame. initialize reports back to
     * onInitializationSuccess or onInitializationFailure on this fragment.
     */
    private void initYoutubePlayer() {
        youtubeFragment = YouTubePlayerSupportFragment.newInstance();
        getChildFragmentManager().beginTransaction().add(R.id.frame_player, youtubeFragment, "").commit();
        Log.e("tig", "state : " + (youtubeFragment == null));
        if (youtubeFragment == null) return;
        youtubeFragment.initialize("YOUTUBE_API_KEY_PLACEHOLDER", this);
        new Handler().postDelayed(EntertainmentFragment::onInitDelayed, 1000);
    }

    /**
     * Hands the YouTube player view to YouTubeHelper.trimPlayerControls with onPlayerTouch as its
     * touch callback.
     */
    private void attachTouchListener() {
        if (youtubeFragment == null) return;
        YouTubePlayerView playerView = (YouTubePlayerView) youtubeFragment.getView();
        YouTubeHelper.trimPlayerControls(playerView, this::onPlayerTouch);
    }

    /**
     * Used as the fallback when the YouTube service is missing; switchPlayer releases the YouTube
     * player first.
     */
    private void switchToExoPlayer() {
        switchPlayer('e');
    }

    private static void onInitDelayed() {

    }

    /**
     * If an entry is already selected, plays it at once. The try also covers videoAdapter still
     * being null before any category has opened. The listeners then route next/previous controls,
     * player clicks and end of playback to the list navigation methods, so playback advances
     * through the current category.
     */
    private void setupPlayerFragment() {
        if (playerFragment == null) return;

        try {
            Entertainment selectedEnt = videoAdapter.getSelectedEntertainment();
            Log.d("nitE", "" + (selectedEnt != null));
            if (selectedEnt != null) loadInPlayer(selectedEnt);
        } catch (Exception ignored) {
        }

        playerFragment.setControlListener(new VideoPlayerController.ControlListener() {
            @Override
            public void onNextRequested() {
                playNextVideo();
            }

            @Override
            public void onPrevRequested() {
                selectPreviousVideo();
            }
        });
        playerFragment.setClickListener(this::onPlayerClick);
        playerFragment.setEndListener(this::playNextVideo);
    }

    private static void onLayoutDelayed() {

    }

    /**
     * Non-YouTube links always use 'e', while YouTube links follow the stored preference;
     * switchPlayer does nothing if the type is unchanged. Reselecting the current entry does not
     * restart it and only enters full screen. If the switch to 'y' has just happened,
     * youtubePlayer is still null, so the video starts only when onInitializationSuccess loads the
     * selected entry.
     */
    private void selectVideo(int position) {
        Entertainment oldEnt = videoAdapter.getSelectedEntertainment();
        Entertainment newEnt = videoAdapter.getEntertainment(position);

        if (oldEnt != newEnt) videoAdapter.setSelectedPosition(position);

        char newPlayerType = newEnt.getLinkType() != PlayerMode.YOUTUBE ? 'e' : getPreferredPlayerType();
        switchPlayer(newPlayerType);

        if (oldEnt != newEnt) playVideo(newEnt);
        else setPlayerVisible(true);
    }

    /**
     * A null entry leaves the poster background, and an empty entry shows a toast. Otherwise the
     * entry goes to whichever player playerType names.
     */
    private void playVideo(Entertainment newEnt) {
        if (newEnt == null) {
            playerFrame.setBackgroundResource(R.drawable.background_movie_poster);
            return;
        }

        if (!newEnt.isEmpty()) {
            switch (playerType) {
                case 'e':
                    loadInPlayer(newEnt);
                    break;
                case 'y':
                    loadYoutubeVideo(newEnt);
                    break;
            }
        } else Toast.makeText(activity, R.string.not_found_video, Toast.LENGTH_SHORT).show();
    }

    /**
     * The player takes focus exactly when the lists are already hidden (full screen).
     */
    private void loadInPlayer(Entertainment newEnt) {
        playerFragment.playEntertainment(newEnt);
        playerFragment.setFocusEnabled(isListHidden());
    }

    /**
     * Sets the selection color at once, then selects and plays. The final highlight and focus are
     * posted to the view's queue so they run after the current click handling.
     */
    private void onVideoItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.setBackgroundResource(R.color.enter_vod_select_color);
        selectVideo(position);
        view.post(() -> highlightItem(view));
    }

    /**
     * Marks the row selected and focused and replaces the plain color with the item drawable.
     */
    private static void highlightItem(View view) {
        view.setSelected(true);
        view.requestFocus();
        view.setBackgroundResource(R.drawable.enter_video_item_drawable);
    }

    /**
     * A click on the player while the lists are shown enters full screen; in full screen the click
     * does nothing here.
     */
    private void onPlayerClick(View view) {
        if (!isListHidden()) setPlayerVisible(true);
    }

    /**
     * Does nothing until youtubePlayer is set by a successful initialization, and errors thrown by
     * the player are ignored.
     */
    private void loadYoutubeVideo(Entertainment newEnt) {
        if (youtubePlayer != null) {
            try {
                youtubePlayer.loadVideo(newEnt.getLinktube());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Container form of the category click. The first click loads that category's videos, expands
     * the item, moves focus to the video list and records the view and index for the back key.
     * Once the video list is shown, a click collapses instead and records nothing.
     */
    private void onCategoryClick(Entertainment ent, int position, View v) {
        if (!videoListShown) {
            loadVideosForCategory(ent.getCategory());
            expandCategory(v);
            categoryContainer.clearFocus();
            videoList.requestFocus();
            focusedView = v;
            focusedIndex = position;
        } else {
            collapseCategoryItem(v);
            videoList.clearFocus();
            categoryList.requestFocus();
        }
    }

    /**
     * Linear scan comparing category strings with equals, so matching is exact and case-sensitive.
     */
    private boolean containsCategory(List<Entertainment> list, Entertainment ent) {
        for (Entertainment ent1 : list) {
            if (ent1.getCategory().equals(ent.getCategory())) return true;
        }
        return false;
    }

    /**
     * Builds a new adapter for each category from exact category matches, sized by the video
     * list's current height. It replaces the previous adapter, so playNextVideo,
     * selectPreviousVideo and the players act on the current category only.
     */
    private void loadVideosForCategory(String category) {
        ArrayList<Entertainment> fltEnts = new ArrayList<>();
        for (Entertainment ent : entertainments) {
            if (ent.getCategory().equals(category)) fltEnts.add(ent);
        }

        Log.d("AdapterV", "" + fltEnts.size());
        videoAdapter = new EntertainmentAdapter(activity, fltEnts, videoList.getHeight());
        videoList.setAdapter(videoAdapter);
    }

    /**
     * The flag is updated first. Showing sets VISIBLE and fades alpha to 1 over 500 ms, moving
     * focus from categories to videos when the fade ends. Hiding sets GONE at once and returns
     * focus to the category list.
     */
    private void setVideoListVisible(boolean show) {
        this.videoListShown = show;
        if (show) {
            videoList.animate().setDuration(500).alpha(1f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    categoryList.clearFocus();
                    videoList.requestFocus();
                }
            });
            videoList.setVisibility(View.VISIBLE);
        } else {
            videoList.setVisibility(View.GONE);
            videoList.clearFocus();
            categoryList.requestFocus();
        }
    }

    /**
     * Behaves like onPlayerClick and also makes the YouTube view focusable. It returns false, so
     * the touch is not consumed and still reaches the player.
     */
    private boolean onPlayerTouch(View v, MotionEvent e) {
        if (!isListHidden()) {
            setPlayerVisible(true);
            youtubeFragment.getView().setFocusable(true);
        }

        return false;
    }

    /**
     * Only whether 'y' is preferred is stored; any other value saves the embedded player as
     * default.
     */
    private void savePlayerType(char playerType) {
        AppSettings.setYoutubeDefaultPlayer(activity, playerType == 'y');
    }

    /**
     * Shows or hides the header fragment, the four frame views around the player, the lists layout
     * and the midlet view together. Hiding the lists layout here is what isListHidden reads as
     * full screen.
     */
    private void setPlayerControlsVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            ((BaseActivity) activity).fragmentNavigator.showFragment("fragment_header");
        } else {
            ((BaseActivity) activity).fragmentNavigator.hideFragment("fragment_header");
        }

        rootView.findViewById(R.id.top_enter).setVisibility(visibility);
        rootView.findViewById(R.id.bottom_enter).setVisibility(visibility);
        rootView.findViewById(R.id.left_enter).setVisibility(visibility);
        rootView.findViewById(R.id.right_enter).setVisibility(visibility);
        rootView.findViewById(R.id.lists).setVisibility(visibility);
        rootView.findViewById(R.id.midlet_enter).setVisibility(visibility);
    }

    /**
     * Container form of the expand chain; each step starts from the previous step's end listener,
     * so the order is fixed. It saves sizes and offsets and grows the item to the lists' height +
     * 8, then scrolls the item to the top. Next it hides the other items and rotates the header
     * 90° while widening it. Finally it narrows the scroll view, shows the video list and clears
     * animating.
     */
    private void expandCategory(View v) {
        if (v == null) return;

        if (!animating && !collapsing) {
            animating = true;

            savedHeight = v.getHeight();
            savedTop = v.getTop();

            LinearLayout categoryLayout = (LinearLayout) v;
            LinearLayout headerLayout = (LinearLayout) categoryLayout.getChildAt(0);
            TextView textTv = (TextView) headerLayout.getChildAt(1);

            savedCategoryY = (int) v.getY();
            savedScrollY = categoryScroll.getScrollY();

            animateViewSize(categoryLayout, listsLayout.getHeight() + 8, 0, 800, null);

            Log.d("posCl", categoryContainer.getTop() + "  " + categoryScroll.getScrollY() + "  " + categoryContainer.getScrollY());
            // Container scroll runs from 0 up to the item's Y, for example 0 to 240 px, which
            // brings the item to the top; the listener fires when the scroll reaches that Y.
            animateScrollY(v, 0, 800, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setOtherCategoriesVisible(v, true);

                    // With the other items gone, the expanded item is the first visible child, so
                    // scroll 0 keeps it at the top.
                    categoryContainer.setScrollY(0);
                    textTv.setTextColor(Color.WHITE);
                    textTv.setTypeface(null, Typeface.BOLD);

                    rotateView(headerLayout, 90, 800, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation1) {
                            super.onAnimationEnd(animation1);

                            View container = (View) categoryContainer.getParent();
                            // This is the scroll view around categoryContainer. With the header
                            // rotated 90°, the text's height is its horizontal extent, so the
                            // column narrows to fit the vertical label.
                            animateViewSize(container, textTv.getHeight(), 1, 800, new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    setVideoListVisible(true);
                                    videoListShown = true;
                                    animating = false;
                                }
                            });
                        }
                    });

                    // Runs alongside the rotation: the rotated header needs a width equal to the
                    // item's height + 8 to span it vertically.
                    animateViewSize(headerLayout, categoryLayout.getHeight() + 8, 1, 800, null);
                }
            });
        }
    }

    /**
     * ListView form of the collapse, reversing expandCategoryAt. It hides the video list and
     * widens categoryList to v's grandparent width. It then restores the header's width and
     * rotation, restores the item's height, and moves the list so the item's top returns toward
     * savedTop. Scrolling is re-enabled, and the flags clear when the height animation ends.
     */
    private void collapseCategory(View v, int position) {
        if (!animating && !collapsing) {
            collapsing = true;

            LinearLayout categoryLayout = (LinearLayout) v;
            View categoryContainer = null;
            try {
                categoryContainer = (View) v.getParent().getParent();
            } catch (Exception ignored) {
            }
            if (categoryContainer == null) return;

            LinearLayout headerLayout = (LinearLayout) categoryLayout.getChildAt(0);
            TextView textTv = (TextView) headerLayout.getChildAt(1);

            // The text gets a black background for the duration of the collapse and turns
            // transparent when the last height animation ends.
            textTv.setBackgroundColor(Color.BLACK);
            setVideoListVisible(false);
            animateViewSize(categoryList, categoryContainer.getWidth(), 1, 800, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animateViewSize(headerLayout, categoryList.getWidth(), 1, 800, null);
                    rotateView(headerLayout, 0, 800, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation1) {
                            super.onAnimationEnd(animation1);
                            animateViewSize(categoryLayout, savedHeight, 0, 800, new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    textTv.setTextColor(Color.WHITE);
                                    textTv.setTypeface(null, Typeface.NORMAL);
                                    videoListShown = false;
                                    collapsing = false;
                                    textTv.setBackgroundColor(Color.TRANSPARENT);
                                }
                            });
                            animateListScroll(categoryList, v, position, savedTop, 800, null);

                            categoryList.setIsScrollable(true);
                        }
                    });
                }
            });
        }
    }

    /**
     * Container form of the collapse, reversing expandCategory. It hides the video list and widens
     * the scroll view to the lists' width. It then resizes the header to categoryContainer's width
     * and rotates it back to 0. After the rotation it shows the other items, restores the item's
     * height and scroll position, and clears videoListShown and collapsing at the end.
     */
    private void collapseCategoryItem(View v) {
        if (!animating && !collapsing) {
            collapsing = true;

            LinearLayout categoryLayout = (LinearLayout) v;
            // This local shadows the field and serves only as a null check on v's grandparent; the
            // field is reached through this and EntertainmentFragment.this below.
            View categoryContainer = null;
            try {
                categoryContainer = (View) v.getParent().getParent();
            } catch (Exception ignored) {
            }
            if (categoryContainer == null) return;

            LinearLayout headerLayout = (LinearLayout) categoryLayout.getChildAt(0);
            TextView textTv = (TextView) headerLayout.getChildAt(1);

            textTv.setBackgroundColor(Color.BLACK);
            setVideoListVisible(false);
            animateViewSize((View) this.categoryContainer.getParent(), listsLayout.getWidth(), 1, 800, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animateViewSize(headerLayout, EntertainmentFragment.this.categoryContainer.getWidth(), 1, 800, null);
                    rotateView(headerLayout, 0, 800, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation1) {
                            super.onAnimationEnd(animation1);
                            setOtherCategoriesVisible(v, false);
                            animateViewSize(categoryLayout, savedHeight, 0, 800, new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    // Restored after the item has its old height back, so the
                                    // scroll view returns to the offset it had before the expand.
                                    categoryScroll.setScrollY(savedScrollY);
                                    textTv.setTextColor(Color.WHITE);
                                    textTv.setTypeface(null, Typeface.NORMAL);
                                    videoListShown = false;
                                    collapsing = false;
                                    textTv.setBackgroundColor(Color.TRANSPARENT);
                                }
                            });

                            animateScrollY(categoryLayout, savedCategoryY, 800, null);
                        }
                    });
                }
            });
        }
    }

    /**
     * true sets every other item to GONE and false makes them VISIBLE again; v itself is never
     * changed. Expand passes true and collapse passes false.
     */
    private void setOtherCategoriesVisible(View v, boolean visible) {
        for (int i = 0; i < categoryContainer.getChildCount(); i++) {
            View otherItem = categoryContainer.getChildAt(i);
            if (otherItem == v) continue;
            otherItem.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * view.animate() returns the same animator on each call, so the listener is cleared at the end
     * to keep it from firing for later animations on this view. The caller's listener is then
     * forwarded.
     */
    private void rotateView(View v, int degree, int duration, Animator.AnimatorListener listener) {
        v.animate().rotation(degree).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                v.animate().setListener(null);
                if (listener != null) listener.onAnimationEnd(animation);
            }
        });
    }

    // type 0 animates the height, type 1 the width
    private void animateViewSize(View v, int endValue, int type, int duration, Animator.AnimatorListener listener) {
        int startValue = type == 0 ? v.getHeight() : v.getWidth();
        ValueAnimator va = ValueAnimator.ofInt(startValue, endValue);
        va.addUpdateListener(animation -> onSizeAnimationUpdate(v, type, endValue, va, listener, animation));

        va.setDuration(duration);
        va.start();
    }

    /**
     * The final frame of a ValueAnimator reports the end value, so value == endValue marks
     * completion. The update listeners are then removed, the animator cancelled and the caller's
     * listener called with it.
     */
    private static void onSizeAnimationUpdate(View v, int type, int endValue, ValueAnimator va, Animator.AnimatorListener listener, ValueAnimator it) {
        int value = (int) it.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();

        if (type == 0) layoutParams.height = value;
        else if (type == 1) layoutParams.width = value;

        v.setLayoutParams(layoutParams);
        if (value == endValue) {
            va.removeAllUpdateListeners();
            va.cancel();

            if (listener != null) listener.onAnimationEnd(va);
        }
    }

    /**
     * Animates categoryContainer's scroll from endY to the view's current Y. A Y of 0 becomes 1 so
     * the range is never 0 to 0. For example, the expand passes endY 0 with an item at Y 240,
     * giving scroll 0 to 240.
     */
    private void animateScrollY(View v, int endY, int duration, Animator.AnimatorListener listener) {
        int viewY = (int) v.getY();
        int startValue = viewY == 0 ? 1 : viewY;

        ValueAnimator va = ValueAnimator.ofInt(endY, startValue);
        va.addUpdateListener(animation -> onScrollAnimationUpdate(startValue, va, listener, animation));

        va.setDuration(duration);
        va.start();
    }

    /**
     * Always scrolls categoryContainer rather than the view whose Y set the range, and finishes
     * when the value reaches that Y.
     */
    private void onScrollAnimationUpdate(int endValue, ValueAnimator va, Animator.AnimatorListener listener, ValueAnimator it) {
        int value = (int) it.getAnimatedValue();
        Log.d("CPosition", value + "");
        categoryContainer.setScrollY(value);
        if (value == endValue) {
            va.removeAllUpdateListeners();
            va.cancel();

            if (listener != null) listener.onAnimationEnd(va);
        }
    }

    /**
     * Drives setSelectionFromTop, so the item at position sits value px below the list's top. The
     * offset runs from v's current top (0 becomes 1) to endValue; for example, top 180 to 0 slides
     * the item up to the top.
     */
    private void animateListScroll(ListView list, View v, int position, int endValue, int duration, Animator.AnimatorListener listener) {
        int startValue = v.getTop();
        startValue = startValue == 0 ? 1 : startValue;

        ValueAnimator va = ValueAnimator.ofInt(startValue, endValue);
        va.addUpdateListener(animation -> onSelectionAnimationUpdate(list, position, va, listener, animation));

        va.setDuration(duration);
        va.start();
    }

    /**
     * Completion is tested against 0, so the caller's listener fires only when the offset reaches
     * 0, as in expandCategoryAt.
     */
    private static void onSelectionAnimationUpdate(ListView list, int position, ValueAnimator va, Animator.AnimatorListener listener, ValueAnimator it) {
        int value = (int) it.getAnimatedValue();
        list.setSelectionFromTop(position, value);
        if (value == 0) {
            va.removeAllUpdateListeners();
            va.cancel();

            if (listener != null) listener.onAnimationEnd(va);
        }
    }

    private static void onCategoryFocusChanged(View v, boolean hasFocus) {

    }

    /**
     * ListView counterpart of onCategoryClick, with the same expand or collapse choice and the
     * same record kept for the back key.
     */
    private void onCategoryItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (!videoListShown) {
            expandCategoryAt(v, position);
            categoryList.clearFocus();
            videoList.requestFocus();
            focusedView = v;
            focusedIndex = position;
        } else {
            collapseCategory(v, position);
            videoList.clearFocus();
            categoryList.requestFocus();
        }
    }

    /**
     * ListView form of the expand chain. It locks list scrolling, which collapseCategory unlocks,
     * grows the item to the list's height + 8 and slides it to the top. It then bolds the text and
     * rotates the header 90° while widening it. Finally it narrows categoryList to the text's
     * height, shows the video list and clears animating.
     */
    private void expandCategoryAt(View v, int position) {
        if (v == null) return;

        if (!animating && !collapsing) {
            animating = true;

            savedHeight = v.getHeight();
            savedTop = v.getTop();

            categoryList.setIsScrollable(false);

            LinearLayout categoryLayout = (LinearLayout) v;
            LinearLayout headerLayout = (LinearLayout) categoryLayout.getChildAt(0);
            TextView sectionTv = (TextView) headerLayout.getChildAt(1);

            animateViewSize(categoryLayout, categoryList.getHeight() + 8, 0, 800, null);
            animateListScroll(categoryList, v, position, 0, 800, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    sectionTv.setTextColor(Color.WHITE);
                    sectionTv.setTypeface(null, Typeface.BOLD);

                    rotateView(headerLayout, 90, 800, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation1) {
                            super.onAnimationEnd(animation1);
                            animateViewSize(categoryList, sectionTv.getHeight(), 1, 800, new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    setVideoListVisible(true);
                                    videoListShown = true;
                                    animating = false;
                                }
                            });
                        }
                    });

                    animateViewSize(headerLayout, categoryLayout.getHeight() + 8, 1, 800, null);
                }
            });
        }
    }

    /**
     * Handler for the header's change-player button; the choice is saved as the new default.
     */
    private void onChangePlayerClick(View v) {
        togglePlayer(true);
    }

    /**
     * From 'e', the preference is saved as 'y' before the selected entry is checked. A selected
     * non-YouTube entry keeps the embedded player and shows an error toast. With no category
     * opened yet, videoAdapter is null, the exception is caught and the switch goes ahead. From
     * 'y', it always goes back to 'e'.
     */
    private void togglePlayer(boolean savePrefs) {
        switch (playerType) {
            case 'e':
                if (savePrefs) savePlayerType('y');
                Entertainment currentEnt = null;
                try {
                    currentEnt = videoAdapter.getSelectedEntertainment();
                } catch (Exception ignored) {
                }
                if (currentEnt != null && currentEnt.getLinkType() != PlayerMode.YOUTUBE) {
                    TastyToast.makeText(activity, "Youtube Player Can't play this video ", Toast.LENGTH_SHORT, TastyToast.ERROR).show();
                } else {
                    switchPlayer('y');
                }
                break;
            case 'y':
                if (savePrefs) savePlayerType('e');
                switchPlayer('e');
                break;
        }
    }

    private void switchPlayer(char newPlayerType) {
        if (newPlayerType == playerType) return;
        playerType = newPlayerType;
        releasePlayers();
        switch (newPlayerType) {
            case 'e':
                Log.d("nit", "EXO");
                initExoPlayer();
                break;
            case 'y':
                Log.d("nit", "YOUT");
                initYoutubePlayer();
                break;
        }
    }

    /**
     * true puts the player in full screen, but only while the lists are shown: the lists and frame
     * views are hidden and the player controls enabled. false reverses this only while they are
     * hidden, and returns focus to the video list. The player view takes or gives up focus
     * either way.
     */
    private void setPlayerVisible(boolean visible) {
        if (playerFragment != null) {
            playerFragment.setFocusEnabled(visible);
        }
        if (visible) {
            if (!isListHidden()) {
                setPlayerControlsVisibility(View.GONE);
                if (playerFragment != null) playerFragment.setControllerEnabled(true);
            }
        } else {
            if (isListHidden()) {
                setPlayerControlsVisibility(View.VISIBLE);
                if (playerFragment != null) playerFragment.setControllerEnabled(false);
                videoList.requestFocus();
            }
        }
    }

    /**
     * SERVICE_MISSING shows an install prompt that offers the embedded player instead. A
     * recoverable error shows the library's error dialog with request code 1. Anything else shows
     * a long toast with the result.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        Log.e("tig", "Youtube Player View initialization failed");
        Log.d("tigYoutE", youTubeInitializationResult.name());
        if (youTubeInitializationResult.name().equals("SERVICE_MISSING")) {
            YouTubeHelper.showInstallPrompt(activity, this::switchToExoPlayer);
        } else if (youTubeInitializationResult.isUserRecoverableError()) {
            youTubeInitializationResult.getErrorDialog(activity, 1).show();
        } else {
            String errorMessage = String.format("There was an error initializing the YouTubePlayer (%1$s)", youTubeInitializationResult.toString());
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ignores the result if the fragment was removed or detached meanwhile, for example after
     * switching back to 'e' before initialization finished. For a fresh player it keeps the
     * reference and routes video end to playNextVideo. It then loads the selected entry and hides
     * the fullscreen button.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        Log.d("tigState", (youtubeFragment == null) + "");
        if (youtubeFragment == null || !youtubeFragment.isAdded()) return;

        try {
            attachTouchListener();
        } catch (Exception ex) {
            Log.e("tig", "state : " + ex);
        }

        if (!wasRestored) {
            this.youtubePlayer = player;
            Log.e("tig", "o");
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            try {
                player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                    @Override
                    public void onLoading() {
                        Log.d("YPlayBAck", "1");
                    }

                    @Override
                    public void onAdStarted() {

                    }

                    @Override
                    public void onVideoStarted() {
                        Log.d("YPlayBAck", "2");
                    }

                    @Override
                    public void onVideoEnded() {
                        Log.d("YPlayBAck", "3");
                        playNextVideo();
                    }

                    @Override
                    public void onError(YouTubePlayer.ErrorReason errorReason) {

                    }

                    @Override
                    public void onLoaded(String s) {

                    }
                });

                // This is where a YouTube entry chosen before initialization completed finally
                // starts playing.
                Entertainment selectedEnt = videoAdapter.getSelectedEntertainment();
                if (selectedEnt != null) loadYoutubeVideo(selectedEnt);

                player.setShowFullscreenButton(false);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Called by the player controls, the embedded player's end listener and the YouTube end event.
     * With 5 entries, position 3 moves to 4; at position 4 a toast reports the end of the list.
     */
    private void playNextVideo() {
        int selPos = videoAdapter.getSelectedPosition();
        if (selPos < videoAdapter.getCount() - 1) {
            selectVideo(++selPos);
            videoAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(activity, R.string.end_list, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The fragment reads and filters this list from the activity's shared object rather than
     * loading its own.
     */
    private void loadEntertainments() {
        entertainments = ((BaseActivity) activity).sharedObject.getEntertainment();
    }

    /**
     * Category and video clicks go to the ListView handlers; the container's category views get
     * their listeners in populateCategories.
     */
    private void setupListeners() {
        categoryList.setOnItemClickListener(this::onCategoryItemClick);
        videoList.setOnItemClickListener(this::onVideoItemClick);
        categoryList.setOnFocusChangeListener(EntertainmentFragment::onCategoryFocusChanged);
    }

    /**
     * Full screen is left first; otherwise an expanded category is collapsed. It returns true only
     * when it acted, so the activity handles back in every other case.
     */
    @Override
    public boolean onBackKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isListHidden()) {
                setPlayerVisible(false);
                return true;
            } else if (videoListShown && focusedView != null) {
                // A category opened from the list view collapses through the list variant.
                // Otherwise focusedIndex indexes categoryContainer's children, which
                // populateCategories adds in the same order as the category list.
                if (focusedView.getParent() == categoryList) {
                    collapseCategory(focusedView, focusedIndex);
                } else {
                    collapseCategoryItem(categoryContainer.getChildAt(focusedIndex));
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent kEvent) {
        Log.d("testplayer", "" + keyCode);
        return false;
    }

    /**
     * Looked up by tag and may be null; each use in this class checks it.
     */
    private void findHeaderFragment() {
        headerFragment = (HeaderFragment) ((BaseActivity) activity).fragmentNavigator.findFragment("fragment_header");
    }

    /**
     * Releases both players and hides the header's change-player button that onResume showed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayers();
        if (headerFragment != null) {
            headerFragment.changePlayer.setVisibility(View.GONE);
        }
    }

    /**
     * Affects only the YouTube player, and only in full screen.
     */
    @Override
    public void onPlayPausePressed() {
        super.onPlayPausePressed();
        if (youtubePlayer != null && isListHidden()) {
            if (youtubePlayer.isPlaying()) youtubePlayer.pause();
            else youtubePlayer.play();
        }
    }

    /**
     * Sets the header title, shows the change-player button and wires it to this fragment.
     * Category focus is requested 100 ms later.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (headerFragment != null) {
            headerFragment.setLanguageText(getString(R.string.entertainment));
            headerFragment.changePlayer.setVisibility(View.VISIBLE);
            headerFragment.changePlayer.setOnClickListener(this::onChangePlayerClick);
        }
        categoryList.postDelayed(this::requestCategoryFocus, 100);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Seeks forward only in full screen; seekBy does nothing without a YouTube player.
     */
    @Override
    public void onRightPressed() {
        super.onRightPressed();
        if (isListHidden()) {
            Log.d("KEYPRESS", "Right");
            seekBy(1);
        }
    }

    /**
     * Seeks backward only in full screen.
     */
    @Override
    public void onLeftPressed() {
        super.onLeftPressed();
        Log.d("KEYPRESS", "LEFT");

        if (isListHidden()) {
            seekBy(-1);
        }
    }

    // Seeks by a thirtieth of the duration per step, then taps the view so the YouTube controls show.
    private void seekBy(int direction) {
        // For example, a duration of 300000 ms gives an offset of 10000 ms, so a right press at
        // 50000 ms seeks to 60000 ms. Nothing happens at position 0 or at or after the end.
        if (youtubePlayer != null) {
            int currentTime = youtubePlayer.getCurrentTimeMillis();
            int duration = youtubePlayer.getDurationMillis();
            if (currentTime <= 0 || currentTime >= duration) return;

            int offset = (duration / 30);
            currentTime += offset * direction;
            youtubePlayer.seekToMillis(currentTime);

            // The synthetic down and up events use fixed times of 50 ms and position (0, 0).
            if (youtubeFragment.getView() instanceof YouTubePlayerView) {
                youtubeFragment.getView().performClick();
                youtubeFragment.getView().dispatchTouchEvent(MotionEvent.obtain(50, 50, MotionEvent.ACTION_DOWN, 0, 0, 1));
                youtubeFragment.getView().dispatchTouchEvent(MotionEvent.obtain(50, 50, MotionEvent.ACTION_UP, 0, 0, 1));
            }
        }
    }

}
