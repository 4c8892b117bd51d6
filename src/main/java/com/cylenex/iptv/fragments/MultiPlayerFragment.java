/*
 * Shows two channel players side by side, each in its own frame with a channel list fragment
 * stacked over it. onCreate builds the child fragments, and initViews adds them in one
 * transaction. Delayed callbacks then start the app state's selected channel on player 1 and write
 * each controller's player index. Clicks, long clicks, focus changes and D-pad keys decide which
 * player is visible and whether its list is shown, and picking a list item plays that channel and
 * hides the list. A double click on a player toggles full screen, which the back key undoes.
 */
package com.cylenex.iptv.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.BaseFragment;
import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.adapters.ChannelsAdapter;
import com.cylenex.iptv.interfaces.PlayerListener;
import com.cylenex.iptv.models.channel.Channel;

import java.util.List;

public class MultiPlayerFragment extends BaseFragment implements MainActivity.KeyHandler {
    private LinearLayout playersContainer;
    /**
     * Index i of playerFragments, listFragments and playerLayouts always refers to the same
     * player, and the loops run from 0 to playerCount - 1 over all three arrays.
     */
    private PlayerListener[] playerFragments;
    private ListFragment[] listFragments;
    private FrameLayout[] playerLayouts;
    private static int playerCount = 2;
    /**
     * Frame ids by player index, so player 0 sits in R.id.player2 and player 1 in R.id.player1;
     * initViews and showPlayers both rely on this order.
     */
    private int[] playerIds = {R.id.player2, R.id.player1};
    /**
     * Id of the player view clicked last, or -1 when no click is pending. onPlayerClicked and
     * openChannelList use it to tell a single click from a double click.
     */
    private int lastClickedId = -1;
    /**
     * True while one player fills the container. It is written only at the end of toggleFullScreen
     * and read by onBackKey and onPlayerClicked.
     */
    private boolean fullScreen = false;


    private void removeFragments() {
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (int i = 0; i < playerCount; i++) {
            transaction.remove((Fragment) playerFragments[i]);
            transaction.remove(listFragments[i]);

        }
        // on a configuration change the state is already saved when this runs
        transaction.commitAllowingStateLoss();
    }

    /**
     * Plays the channel already selected in the app state. Returns early when nothing is
     * selected.
     */
    private void playSelectedChannel() {
        // startPlayback posts this 100 ms after the add transaction is committed, so it runs
        // before assignPlayerIndices, which showPlayers posts at 800 ms.
        Channel channel = ((BaseActivity) activity).appState.getSelectedChannel();
        if (channel == null)
            return;

        // Only player 1 receives the selected channel here.
        playerFragments[1].onChannelSelected(channel);
        showListFragment(listFragments[1], false);
        playerLayouts[0].requestFocus(View.FOCUS_DOWN);

        // The channel is inserted at the head of player 1's adapter list and marked as the
        // selection at position 0. If the list already held it, it now appears twice.
        ChannelsAdapter channelsAdapter = (ChannelsAdapter) listFragments[1].getListView().getAdapter();
        channelsAdapter.getChannels().add(0, channel);
        channelsAdapter.setSelectedPosition(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_multiple_player;
    }

    @Override
    public void initViews(View view) {
        playersContainer = view.findViewById(R.id.players_container);
        // The frames can only be looked up here, once the layout is inflated; the fragment arrays
        // were already built in onCreate.
        playerLayouts = new FrameLayout[playerCount];
        for (int i = 0; i < playerCount; i++) {
            playerLayouts[i] = view.findViewById(playerIds[i]);
        }

        // startPlayback comes first because its transaction places the list fragments, whose list
        // views initPlayers reads later through a 300 ms delayed step.
        startPlayback();
        initPlayers();
    }

    /**
     * The casts hold because onCreate only creates PlayerFragment instances. getPlayerController
     * is called 800 ms after showPlayers commits.
     */
    private void assignPlayerIndices() {
        ((PlayerFragment) playerFragments[0]).getPlayerController().playerIndex = 0;
        ((PlayerFragment) playerFragments[1]).getPlayerController().playerIndex = 1;
    }


    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {


    }

    /**
     * setVisible is true only for the selected player, and focus moves into its channel list only
     * if that list is currently shown.
     */
    private void focusPlayer(int selectedPlayer) {
        for (int i = 0; i < playerCount; i++) {
            playerFragments[i].setVisible(selectedPlayer == i);
        }
        if (!(listFragments[selectedPlayer].isHidden())) {
            listFragments[selectedPlayer].getListView().requestFocus();
        }

    }

    @Override
    public boolean onBackKey(int keyCode, KeyEvent event) {
        // In full screen, back returns to the split view and consumes the key; otherwise false
        // leaves back to the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && fullScreen) {
            toggleFullScreen(null);
            return true;
        }

        return false;
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Up or down on a focused player frame opens that player's list, but the method
                // still returns false, so the key is not consumed.
                for (int i = 0; i < playerCount; i++) {
                    if (playerLayouts[i].isFocused()) {
                        showListFragment(listFragments[i], true);
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listFragments = new ListFragment[playerCount];
        playerFragments = new PlayerListener[playerCount];
        for (int i = 0; i < playerCount; i++) {
            listFragments[i] = new ListFragment();
            playerFragments[i] = new PlayerFragment();
            playerFragments[i].setLoading(false);
        }


    }

    /**
     * Handles an item click for one player. The row becomes the adapter's selection, the player
     * starts that channel, the list hides and only this player stays visible.
     */
    private void onChannelClicked(ChannelsAdapter[] channelsAdapters, int playerIndex, AdapterView<?> parent, View view, int position, long id) {
        try {

            Channel channel = channelsAdapters[playerIndex].getChannel(position);
            channelsAdapters[playerIndex].setSelectedPosition(position);
            playerFragments[playerIndex].onChannelSelected(channel);
            showListFragment(listFragments[playerIndex], false);
            for (int i = 0; i < playerCount; i++) {
                playerFragments[i].setVisible(playerIndex == i);
            }
            // commit only schedules the hide transaction, so focus goes back to the frame 10 ms
            // later instead of at once.
            playerLayouts[playerIndex].postDelayed(() -> requestPlayerFocus(playerIndex), 10);

        } catch (Exception e) {
            Log.d("TSS", e.getMessage());
        }
    }

    private void requestPlayerFocus(int playerIndex) {
        playerLayouts[playerIndex].requestFocus(View.FOCUS_DOWN);
    }

    // A second click on the same player toggles full screen; a single click shows its channel list after a delay.
    private void onPlayerClicked(int playerIndex, View view) {
        // A second click counts as a double click only if it arrives before the 500 ms
        // openChannelList callback resets lastClickedId.
        if (lastClickedId == view.getId()) {
            toggleFullScreen(fullScreen ? null : playerLayouts[playerIndex]);
            // Resetting to -1 here also disarms the pending openChannelList call from the first
            // click.
            lastClickedId = -1;
        } else {
            // If no second click arrives within 500 ms, openChannelList finds lastClickedId
            // still set and opens this player's list.
            view.postDelayed(() ->
                    openChannelList(playerIndex)
                    , 500);
            // The id of whichever view was clicked is stored, so the second click must come from
            // the same view to count as a double click.
            lastClickedId = view.getId();
        }
    }

    /**
     * setupChannelListDelayed calls this on the UI thread. Item clicks reach onChannelClicked with
     * this player's index and the shared adapter array.
     */
    private void setupChannelList(int playerIndex, ChannelsAdapter[] channelsAdapters) {
        final ListView channelList = listFragments[playerIndex].getListView();
        channelList.setBackgroundResource(R.color.color_80_000000);
        channelList.setOnItemClickListener((parent, view, position, id) ->
                onChannelClicked(channelsAdapters, playerIndex, parent, view, position, id)
        );
    }

    /**
     * commit does not run the transaction at once, so when showing, the refresh and focus request
     * act on the list view before it is actually shown.
     */
    private void showListFragment(ListFragment fragment, boolean visible) {
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (visible) {
            transaction.show(fragment);
            ((ChannelsAdapter) fragment.getListView().getAdapter()).notifyDataSetChanged();
            fragment.getListView().requestFocus();
        } else {
            transaction.hide(fragment);
        }
        transaction.commit();
    }

    private void openChannelList(int playerIndex) {
        Log.d("tigh", lastClickedId + "");
        if (lastClickedId != -1) {
            showListFragment(listFragments[playerIndex], true);
            // Reset so that the next click starts a fresh single-or-double decision.
            lastClickedId = -1;
        }
    }

    /**
     * Focuses the long-clicked player and marks only its frame as activated. Returning true
     * consumes the long click.
     */
    private boolean onPlayerLongClicked(int index, View v) {
        focusPlayer(index);
        for (int i = 0; i < playerCount; i++) {
            playerLayouts[i].setActivated(index == i);
        }
        return true;
    }

    /**
     * null restores the split view; a layout expands that player. In full screen the other players
     * are stopped, hidden and lose their player view, and the container margins drop to 0.
     * fullScreen records which state is current.
     */
    private void toggleFullScreen(FrameLayout v) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) playersContainer.getLayoutParams();
        if (v == null) {
            layoutParams.setMargins(
                    0,
                    (int) getResources().getDimension(R.dimen.margin_multi_player),
                    0,
                    (int) getResources().getDimension(R.dimen.margin_multi_player));
            // Each frame becomes visible again, gets its border back and has onConnect then
            // onReload called on its player. The header showFragment call sits inside the loop, so
            // it repeats once per player.
            for (int i = 0; i < playerCount; i++) {
                ((BaseActivity) getContext()).fragmentNavigator.showFragment("fragment_header");
                playerLayouts[i].setVisibility(View.VISIBLE);
                playerFragments[i].onConnect();
                playerFragments[i].onReload();
                playerLayouts[i].setBackgroundResource(R.drawable.view_border);

            }
        } else {
            // Full screen drops the margins and hides the header. The chosen frame loses its
            // border, and every other frame is set GONE.
            layoutParams.setMargins(0, 0, 0, 0);
            ((BaseActivity) getContext()).fragmentNavigator.hideFragment("fragment_header");
            for (int i = 0; i < playerCount; i++) {
                if (v != playerLayouts[i]) {
                    playerFragments[i].onCheckUpdate();
                    playerLayouts[i].setVisibility(View.GONE);
                    playerFragments[i].onRefresh();
                } else {
                    playerFragments[i].setVisible(true);
                    playerLayouts[i].setBackground(null);
                }
            }
        }
        // fullScreen is false exactly when v is null.
        fullScreen = v != null;
    }

    /**
     * The fragment and its frame share one click listener, so a click on either counts toward the
     * double-click check. The long-click listener is set on the fragment only.
     */
    private void initPlayers() {
        for (int i = 0; i < playerCount; i++) {
            final int playerIndex = i;
            View.OnClickListener onClickListener = v -> onPlayerClicked(playerIndex, v);
            ((PlayerFragment) playerFragments[i]).setClickListener(onClickListener);
            playerLayouts[i].setOnClickListener(onClickListener);

            playerLayouts[i].setOnFocusChangeListener((v, hasFocus) ->
                    onPlayerFocusChanged(playerIndex, v, hasFocus)
            );
            ((PlayerFragment) playerFragments[i]).setLongClickListener((v) -> onPlayerLongClicked(playerIndex, v));
        }


        final ChannelsAdapter[] channelsAdapters = new ChannelsAdapter[playerCount];
        for (int i = 0; i < playerCount; i++) {
            final int playerIndex = i;
            channelsAdapters[i] = new ChannelsAdapter(getActivity(), loadMultiChannels());
            channelsAdapters[i].setMultiMode(true);
            listFragments[i].setListAdapter(channelsAdapters[i]);
            // getListView needs the ListFragment's view, which the showPlayers transaction may not
            // have created yet. A worker thread therefore waits 300 ms before the item-click
            // listener is attached.
            new Thread(() -> setupChannelListDelayed(playerIndex, channelsAdapters)).start();
        }
    }


    /**
     * Runs on the worker thread from initPlayers and hands setupChannelList to the UI thread. An
     * interrupt only prints the trace and skips the rest of the wait.
     */
    private void setupChannelListDelayed(int playerIndex, ChannelsAdapter[] channelsAdapters) {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // the screen may have been left during the wait
        FragmentActivity current = getActivity();
        if (current != null) {
            current.runOnUiThread(() -> setupChannelList(playerIndex, channelsAdapters));
        }
    }


    /**
     * Only gaining focus acts; losing focus leaves the visible player unchanged.
     */
    private void onPlayerFocusChanged(int playerIndex, View v, boolean hasFocus) {
        if (hasFocus) {
            focusPlayer(playerIndex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeFragments();
    }

    private void startPlayback() {
        showPlayers();
        new Handler().postDelayed(this::playSelectedChannel, 100);
    }

    private void showPlayers() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (int i = 0; i < playerCount; i++) {

            // Both fragments of a player go into the same frame, and the list fragment is added
            // second, so its view lies above the player's inside the FrameLayout.
            transaction.add(playerIds[i], (Fragment) playerFragments[i]);
            transaction.add(playerIds[i], listFragments[i]);
        }
        transaction.commit();
        new Handler().postDelayed(this::assignPlayerIndices, 800);
    }


    /**
     * Every player's adapter is built over the list returned here from the activity's shared
     * object.
     */
    private List<Channel> loadMultiChannels() {
        return ((BaseActivity) getContext())
                .sharedObject.getMultiChannels();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
