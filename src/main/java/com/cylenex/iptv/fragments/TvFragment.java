/*
 * Runs the live-TV screen. onResume attaches the child fragments (actions, infobar, two
 * PlayerFragments, categories and channels) through the navigator and keeps them in fields, which
 * the key handlers and helpers below then use. The shared app state on the hosting BaseActivity is
 * read and written throughout: the full-screen flag, the selected channel, language and category,
 * favorites mode, the search query and the typed number. refreshHeader and updateListState push
 * that state into the header and the channel list. Every playback path ends in playChannel,
 * including number entry, recording and timed playback, which reach it through RequestManager and
 * RecordDownloader callbacks.
 */
package com.cylenex.iptv.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.BaseFragment;
import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.adapters.LanguagesAdapter;
import com.cylenex.iptv.api.RequestManager;
import com.cylenex.iptv.core.PlaybackHelper;
import com.cylenex.iptv.core.RecordDownloader;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.helper.DialogHelper;
import com.cylenex.iptv.models.category.Category;
import com.cylenex.iptv.models.channel.Channel;
import com.cylenex.iptv.models.channel.Record;
import com.cylenex.iptv.models.epg.Epg;
import com.cylenex.iptv.models.language.Language;
import com.cylenex.iptv.models.radio.Radio;
import com.cylenex.iptv.navigation.MultiPlayersPresenter;
import com.cylenex.iptv.callbacks.ResultCallback;
import com.cylenex.iptv.player.VideoPlayerController;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * TV screen hosting the player, the category and channel lists, the infobar and the record
 * controls. The app state's fullScreen flag means playback with the lists hidden, and most
 * key handlers act in only one of the two modes.
 */
public class TvFragment extends BaseFragment {

    /**
     * Looked up in onResume from the activity's navigator and may be null, so every use checks it
     * first.
     */
    public HeaderFragment header;

    /**
     * Shows the current transfer rate and a quality word, both written by updateTransferSpeed.
     */
    @BindView(R.id.speed_player_status)
    TextView playerStateTV;

    /**
     * Requested to take focus at the end of onResume; its focus listener then hands focus to the
     * channel list.
     */
    @BindView(R.id.channel_box)
    LinearLayout boxLists;

    @BindView(R.id.frame_epg)
    FrameLayout frameEpg;
    @BindView(R.id.frame_infobar)
    FrameLayout frame_infobar;
    /**
     * Recording label, visible only in full screen while a queued download matches the selected
     * channel.
     */
    @BindView(R.id.rec_tv)
    TextView recText;


    /**
     * Re-fetched on each onResume. Its favorites text is set by refreshHeader, and its
     * openMultiPlayer view anchors both popups.
     */
    private ActionsFragment actions;

    private CategoriesFragment categoriesFragment;
    private ChannelListFragment channelsFragment;

    /**
     * Main video player. It is assigned only once, in onResume, and bindPlayerClicks, playChannel
     * and the key handlers dereference it.
     */
    private PlayerFragment playerFragment;
    /**
     * Second player in the audio_player frame. It plays the separate audio link of multi-audio
     * channels, and playChannel releases it whenever a channel starts.
     */
    PlayerFragment audioPlayer;

    private InfobarFragment infobarFragment;

    /**
     * Debounce for channel-number entry. Both timers are cancelled together by cancelTimers, which
     * hideInfobar, onStop and onDestroy call.
     */
    private CountDownTimer searchTimer;
    private CountDownTimer infobarTimer;


    /**
     * The player click and transfer listeners are bound one second later. bindPlayerClicks
     * dereferences playerFragment, which only onResume assigns, so the delay gives onResume time
     * to run first.
     */
    private void initListeners() {
        boxLists.setOnFocusChangeListener((view, focus) -> onBoxListsFocusChange(view, focus));
        new Handler().postDelayed(() -> bindPlayerClicks(), 1000);
    }

    /**
     * Brings state in line after a channel is picked by number. The category is looked up from the
     * shared category list. The current language is kept when one is set, and otherwise looked up
     * for the channel. Favorites mode is then switched off before refreshHeader, so the header
     * shows the language name.
     */
    private void syncChannelState() {
        Channel channel = ((BaseActivity) activity).appState.getSelectedChannel();
        Language language = ((BaseActivity) activity).appState.getSelectedLanguage();
        PlaybackHelper playbackHelper = PlaybackHelper.getInstance(activity);

        ((BaseActivity) activity).appState.setSelectedCategory(playbackHelper.findCategoryForChannel(((BaseActivity) activity).sharedObject.getCategories(), channel));

        if (language == null) {
            ((BaseActivity) activity).appState.setSelectedLanguage(playbackHelper.findLanguageForChannel(((BaseActivity) activity).sharedObject.getLanguages(), channel));
        } else {
            ((BaseActivity) activity).appState.setSelectedLanguage(language);
        }

        // All flags false: reload the full channel list, with no favorites filter and no search.
        updateListState(false, false, false, false, false);

        ((BaseActivity) activity).appState.setFavoritesMode(false);
        refreshHeader(false);
    }

    /**
     * Clicking the player toggles full screen. Transfer-rate reports go to the speed label.
     */
    private void bindPlayerClicks() {
        playerFragment.setClickListener(view -> onFullscreenToggle(view));
        playerFragment.setTransferListener(new VideoPlayerController.TransferListener() {
            @Override
            public void onTransferUpdate(long speed) {
                postSpeedUpdate(speed);
            }
        });
    }

    /**
     * The speed label is a view, so the update is posted to the UI thread rather than run on the
     * reporting thread.
     */
    private void postSpeedUpdate(long speed) {
        activity.runOnUiThread(() -> updateTransferSpeed(speed));
    }

    /**
     * Dialog cancel action: only flushes the activity's pending fragment transactions.
     */
    private void onCancelDialog(DialogInterface dialog, int id) {
        ((BaseActivity) activity).fragmentNavigator.executePendingTransactions();
    }

    /**
     * Focus that reaches the list container is passed straight on to the channel list. Losing
     * focus is ignored.
     */
    private void onBoxListsFocusChange(View view, boolean focus) {
        if (!focus) {
            return;
        }

        if (channelsFragment != null && channelsFragment.getChannelList() != null) {
            channelsFragment.getChannelList().requestFocus();
        }
    }

    /**
     * Plays the channel with the entered number passed to playWithBuffer. Empty input shows the
     * cant_empty toast, and non-numeric input such as "abc" shows "Error Format". A channel
     * without a pid plays its decoded link at once. Otherwise the stream URL is first extracted by
     * postExtractRequest, and addSeekUrlAndPlay plays it. For example, "90" leads to
     * playWithBuffer(uris, 90).
     */
    private void startTimedPlayback(Channel channel, String dur) {
        if (dur.isEmpty()) {
            TastyToast.makeText(activity, getString(R.string.cant_empty), TastyToast.LENGTH_SHORT, TastyToast.ERROR).show();
            return;
        }

        try {
            // Only validates the text. The value is parsed again where playback starts.
            Integer.parseInt(dur);
        } catch (Exception e) {
            TastyToast.makeText(activity, "Error Format", TastyToast.LENGTH_SHORT, TastyToast.ERROR).show();
            return;
        }

        List<Uri> uris = new ArrayList<>();


        Log.d("ExoEvent", "ok");

        String pid = channel.getPId();
        if (pid == null || pid.isEmpty()) {
            uris.add(Uri.parse(RequestManager.decryptResponse(channel.getLink(), 2)));
            // Exceptions from the player are swallowed, so a failed start shows nothing to the
            // user.
            try {
                playerFragment.getPlayerController().playWithBuffer(uris, Integer.parseInt(dur));
            } catch (Exception e) {
            }
            return;
        }

        ((BaseActivity) activity).requestManager.postExtractRequest(pid, "c",
                url -> addSeekUrlAndPlay(uris, dur, url));
    }

    /**
     * Builds a Record that uses the current time as both its id and its start date, with zero
     * duration and zero resume. Without a pid, the decoded channel link is queued as is. With a
     * pid, saveRecordAndStart swaps in the extracted URL before queuing. Either way the channel is
     * played again afterwards.
     */
    private void recordChannel(Channel channel, String pid, String name) {
        long id = new Date().getTime();
        String channelName = channel.getName();
        String url = RequestManager.decryptResponse(channel.getLink(), 2);
        String thumb = channel.getLogo();
        long duration = 0;
        long startDate = new Date().getTime();
        int resume = 0;
        Record record = new Record(id, name, channelName, url, thumb, duration, startDate, resume);
        try {
            if (pid == null || pid.isEmpty()) {
                RecordDownloader.enqueueDownload(record);
                // A zero delay still posts to the end of the message queue, so playback restarts
                // only after this call returns.
                new Handler().postDelayed(() -> startChannelPlayback(channel), 0);
                return;
            }
            ((BaseActivity) activity).requestManager.postExtractRequest(pid, "c", url1 -> saveRecordAndStart(record, channel, url1));
        } catch (Exception e) {
            TastyToast.makeText(activity, e.getMessage(), TastyToast.LENGTH_SHORT, TastyToast.ERROR).show();
        }
    }

    /**
     * Runs from the extract callback. The record's URL is replaced by the extracted link before it
     * is queued.
     */
    private void saveRecordAndStart(Record record, Channel channel, String link) {
        record.setUrl(link);
        RecordDownloader.enqueueDownload(record);
        new Handler().postDelayed(() -> resumeChannelPlayback(channel), 0);
    }

    /**
     * Switches to the language and its first category, and stores that category's name in
     * AppSettings. It updates the header, then reloads the channel list with the current favorites
     * flag and with focusList set. Any exception is printed and the rest of the steps are skipped.
     */
    private void selectLanguage(Language language) {
        try {
            ((BaseActivity) activity).appState.setSelectedLanguage(language);
            Category category = null;
            if (language.getCategories().size() > 0) {
                category = language.getCategories().get(0);
            }
            AppSettings.setSelectedCategory(activity, category.getName());
            ((BaseActivity) activity).appState.setSelectedCategory(category);

            if (header != null) {
                header.setLanguageText(getString(R.string.header_text, getString(R.string.tv), language.getName()));
            }

            updateListState(true, false,
                    ((BaseActivity) activity).appState.isFavoritesMode(), false, true);
        } catch (Exception c) {
            c.printStackTrace();
        }
    }

    /**
     * Yes-action of the stop dialog in onRecordingBackCheck: cancels the download, then flushes
     * pending fragment transactions.
     */
    private void onDeleteRecordConfirm(com.tonyodev.fetch2.Request download, DialogInterface dialog, int id) {
        RecordDownloader.cancelDownload(download);
        ((BaseActivity) activity).fragmentNavigator.executePendingTransactions();
    }

    /**
     * Completes startTimedPlayback for channels with a pid by adding the extracted URL and
     * starting buffered playback.
     */
    private void addSeekUrlAndPlay(List<Uri> uris, String dur, String url) {
        uris.add(Uri.parse(url));

        try {
            playerFragment.getPlayerController().playWithBuffer(uris, Integer.parseInt(dur));
        } catch (Exception e) {
        }
    }


    /**
     * Picks the unit and the quality color from the byte rate, with integer division. For example,
     * 2,500,000 reaches the first branch: 2 M/s, Excellent, green. 300,000 becomes 292 KB/s, which
     * lies between 150 and 500, so Good and yellow. 800 stays in bytes: Bad and red.
     */
    private void updateTransferSpeed(long speed) {
        // These defaults cover the bytes-per-second case, where only the color is set.
        String quality = "Bad";
        String unit = "B";

        if (speed >= (1024 * 1024)) {
            unit = "M";
            speed /= (1024 * 1024);
            quality = "Excellent";
            playerStateTV.setTextColor(Color.GREEN);
        } else if (speed >= 1024) {
            unit = "KB";
            speed /= 1024;
            // Compared after the division, so these thresholds are in KB per second.
            if (speed > 500) {
                quality = "Excellent";
                playerStateTV.setTextColor(Color.GREEN);
            } else if (speed < 150) {
                quality = "Bad";
                playerStateTV.setTextColor(Color.RED);
            } else {
                quality = "Good";
                playerStateTV.setTextColor(Color.YELLOW);
            }
        } else {
            playerStateTV.setTextColor(Color.RED);
        }
        playerStateTV.setText(speed + " " + unit + "/s   " + quality);
        Log.d("TransferEvent", "Update VIew : " + speed + " " + unit + "/s ");
    }

    private void onDismissDialog(DialogInterface dialog, int id) {
        ((BaseActivity) activity).fragmentNavigator.executePendingTransactions();
    }


    /**
     * Flips between full screen and the windowed list view, based on the shared flag.
     */
    private void onFullscreenToggle(View view) {
        Log.d("full", ((BaseActivity) activity).appState.isFullScreen() + "");
        if (((BaseActivity) activity).appState.isFullScreen()) {
            exitFullScreen();
        } else {
            enterFullScreen();
        }
    }

    /**
     * Yes-action of the stop dialog in onBackKeyPressed: cancels the download and flushes pending
     * transactions.
     */
    private void onStopRecordConfirm(com.tonyodev.fetch2.Request download, DialogInterface dialog, int id) {
        RecordDownloader.cancelDownload(download);
        ((BaseActivity) activity).fragmentNavigator.executePendingTransactions();
    }

    /**
     * Passed as the yes-action in recordOrStopRecording. It cancels the download without flushing
     * transactions.
     */
    private static void onStopRecordDismiss(com.tonyodev.fetch2.Request download, DialogInterface dialog, int id) {
        RecordDownloader.cancelDownload(download);
    }


    /**
     * Called after a pid-less recording is queued. It plays the same channel again.
     */
    private void startChannelPlayback(Channel channel) {
        playChannel(channel);
    }

    /**
     * Called after an extracted-URL recording is queued.
     */
    private void resumeChannelPlayback(Channel channel) {
        playChannel(channel);
    }


    /**
     * Acts only when not already full screen. It hides the header, sets the flag and resets
     * favorites mode and the search query through refreshHeader(true), then resizes the player.
     * hideInfobar must run before startInfobarTimer, because it cancels timers and would otherwise
     * stop the timer just started.
     */
    public void enterFullScreen() {

        if (playerFragment != null && !((BaseActivity) activity).appState.isFullScreen()) {
            ((BaseActivity) activity).fragmentNavigator.hideFragment("fragment_header");
            ((BaseActivity) activity).appState.setFullScreen(true);
            refreshHeader(true);
            playerFragment.resetSize();
            hideInfobar();
            startInfobarTimer();
        }
        // The label appears only while the current channel records.
        if (isChannelRecording()) {
            recText.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("CheckResult")
    public void exitFullScreen() {

        // Mirror of enterFullScreen; acts only when hidden. The recording label is hidden on every
        // call.
        if (playerFragment != null && ((BaseActivity) activity).appState.isFullScreen()) {
            ((BaseActivity) activity).appState.setFullScreen(false);
            ((BaseActivity) activity).fragmentNavigator.addOrShowFragment("fragment_header", R.id.frame_header);

            // The list is refreshed on the way out, so it reflects changes made while in full
            // screen.
            channelsFragment.refreshAdapter();

            playerFragment.resizeToWindow();
            if (channelsFragment != null) {
                // Scrolls the list back to the playing channel once the lists are visible again.
                channelsFragment.scrollToSelectedChannel();
            }
            hideInfobar();
        }
        recText.setVisibility(View.GONE);
    }

    /**
     * Passes the favorite toggle to the channel list for its current channel.
     */
    @SuppressLint("CheckResult")
    public void toggleFavorite() {
        Log.i("Halvard", "TVtoggleFavorite");
        if (channelsFragment != null) {
            channelsFragment.toggleCurrentFavorite();
        }
    }

    /**
     * Flips favorites mode, then reloads the list. The first flag is the inverse of the new mode,
     * and the selectResult and favoritesOnly flags equal it. refreshHeader(false) keeps the new
     * mode but clears the search query.
     */
    @SuppressLint("CheckResult")
    public void toggleFavoritesFilter() {
        ((BaseActivity) activity).appState.setFavoritesMode(!((BaseActivity) activity).appState.isFavoritesMode());
        updateListState(!((BaseActivity) activity).appState.isFavoritesMode(), ((BaseActivity) activity).appState.isFavoritesMode(), ((BaseActivity) activity).appState.isFavoritesMode(), false, false);
        refreshHeader(false);
    }

    /**
     * Only in full screen. Moves from the position stored under SELECTED_CHANNEL_POSITION in the
     * activity's lifecycleHelper.
     */
    public void selectNextChannel() {
        if (((BaseActivity) activity).appState.isFullScreen() && channelsFragment != null) {
            channelsFragment.selectNext(((BaseActivity) activity).lifecycleHelper.getInt("SELECTED_CHANNEL_POSITION"));
        }
    }

    public void selectPreviousChannel() {
        if (((BaseActivity) activity).appState.isFullScreen() && channelsFragment != null) {
            channelsFragment.selectPrevious(((BaseActivity) activity).lifecycleHelper.getInt("SELECTED_CHANNEL_POSITION"));
        }
    }


    /**
     * Refreshes the infobar content, replaces any running infobar timer and shows the bar for five
     * seconds. Each 300 ms tick shows it again, so it stays up even if something hides it in the
     * meantime. Exceptions from the views are swallowed in both callbacks.
     */
    public void startInfobarTimer() {
        infobarFragment.updateChannelInfo();
        if (infobarTimer != null) {
            infobarTimer.cancel();
        }
        // Keeps the infobar visible for five seconds, then hides it
        infobarTimer = new CountDownTimer(5000, 300) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    frame_infobar.setVisibility(View.VISIBLE);
                    navigator.showFragment("fragment_infobar");
                } catch (Exception e) {
                }
            }

            @Override
            public void onFinish() {
                try {
                    hideInfobar();
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Also cancels searchTimer through cancelTimers. So an infobar that runs out during number
     * entry also drops the pending channel switch.
     */
    public void hideInfobar() {
        navigator.hideFragment("fragment_infobar");
        frame_infobar.setVisibility(View.GONE);
        cancelTimers();

    }

    public void cancelTimers() {
        if (infobarTimer != null) {
            infobarTimer.cancel();
        }

        if (searchTimer != null) {
            searchTimer.cancel();
        }
    }

    public PlayerFragment getPlayerFragment() {
        return playerFragment;
    }

    /**
     * Shows the multi-player view through the shared MultiPlayersPresenter.
     */
    public void showMultiPlayers() {
        MultiPlayersPresenter.getInstance(getContext()).showMultiPlayers();
    }

    /**
     * When RecordDownloader.records has any entry, offers to stop the first one. Otherwise it asks
     * for a name and records the selected channel. The channel and its pid are captured when the
     * dialog opens, so the recording targets the channel selected at that moment.
     */
    public void recordOrStopRecording() {
        if (RecordDownloader.records.size() > 0) {
            com.tonyodev.fetch2.Request download = RecordDownloader.records.get(0).first;
            if (download != null) {
                DialogHelper.getInstance().showYesNo(activity, "Stop Record ?", (dialog, id) ->
                        onStopRecordDismiss(download, dialog, id), null);
            }
        } else {
            Channel channel = ((BaseActivity) activity).appState.getSelectedChannel();
            String pid = channel.getPId();
            DialogHelper.showInputDialog(getContext(), "Record Name", InputType.TYPE_CLASS_TEXT,
                    name -> recordChannel(channel, pid, name));
        }
    }

    // Whether a queued download matches the current channel's decoded link exactly
    private boolean isChannelRecording() {
        return RecordDownloader.findDownloadByUrl(RequestManager.decryptResponse(((BaseActivity) activity).appState.getSelectedChannel().getLink(), 2)) != null;
    }

    /**
     * Shows the recording label in full screen while the current channel records, and hides it
     * otherwise. Posted, so that a download that has just ended has left RecordDownloader.records
     * first.
     */
    public void refreshDownloads() {
        TextView label = recText;
        // The views are nulled on unbind.
        if (label == null) return;
        label.post(() -> label.setVisibility(((BaseActivity) activity).appState.isFullScreen()
                && isChannelRecording() ? View.VISIBLE : View.GONE));
    }

    /**
     * Safe to call before onResume, since it does nothing while channelsFragment is null.
     */
    public void refreshChannelList() {
        if (channelsFragment != null) {
            channelsFragment.refreshAdapter();
        }
    }

    /**
     * Opens the fragment tagged TAG_FRAGMENT_RECORDINGS, which is a different tag from the one
     * showRecords uses.
     */
    public void showRecordings() {
        ((BaseActivity) activity).fragmentNavigator.addFragment("TAG_FRAGMENT_RECORDINGS", R.id.frame_content);
    }

    public void showRecords() {
        ((BaseActivity) activity).fragmentNavigator.addFragment("TAG_FRAGMENT_RECORDS", R.id.frame_content);
    }

    /**
     * Opens the channel list's menu with no item or view given.
     */
    public void showChannelMenu() {
        channelsFragment.showChannelMenu(null, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tv;
    }

    /**
     * Digits count only in full screen. In the list view they are ignored.
     */
    @Override
    public void onNumberPressed(char digit) {
        if (!((BaseActivity) activity).appState.isFullScreen()) {
            return;
        }

        onDigitTyped(digit);
    }

    /**
     * Moves list focus to the given position.
     */
    public void selectChannelIndex(int channelPosition) {
        channelsFragment.focusListAt(channelPosition);
    }

    /**
     * Marks the fragment as fragment_tv and clears the app state's flagA and flagB. It starts in
     * windowed mode and sets the background alpha. A random background is chosen unless auto live
     * background is on, and onDetach restores the saved one. The infobar starts hidden.
     */
    @Override
    public void initViews(View view) {
        tag = "fragment_tv";
        ((BaseActivity) activity).appState.flagA = false;
        ((BaseActivity) activity).appState.flagB = false;
        this.rootView = view;
        ((BaseActivity) activity).appState.setFullScreen(false);
        ((MainActivity) activity).setBackgroundAlpha('L');


        if (!AppSettings.isAutoLiveBackground(activity)) {
            ((MainActivity) activity).setRandomBackground();
        }
        hideInfobar();
        initListeners();

        Log.d("LCyc", "C : " + (playerFragment == null));
    }


    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        hideInfobar();
    }


    /**
     * Stops the separate audio player both before and after the channel is handed over. The
     * last-watched channel id is saved only when the main player exists. In full screen, the
     * infobar is shown again for the new channel.
     */
    public void playChannel(Channel channel) {

        if (audioPlayer.isPlaying()) {
            audioPlayer.getPlayerController().releasePlayer();
        }
        Log.d("LCyc", "P : " + (playerFragment == null));


        if (playerFragment != null) {
            playerFragment.onChannelSelected(channel);
            if (audioPlayer.isPlaying()) {
                audioPlayer.getPlayerController().releasePlayer();
            }
            ((BaseActivity) activity).lifecycleHelper.putString("last_watched_channel_id", channel.getId());
        }
        if (((BaseActivity) activity).appState.isFullScreen()) {
            startInfobarTimer();
        }
    }


    /**
     * Uses a new transaction for each dialog. epgsDialog holds only the most recent one.
     */
    void showEpgDialog(ArrayList<Epg> list) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        epgsDialog = EpgsFragmentDialog.newInstance(list);
        epgsDialog.show(transaction, null);

    }

    private EpgsFragmentDialog epgsDialog;


    /**
     * The header subtitle is the search query when one is set. Otherwise it is the favorites title
     * or the selected language name. For example, query "news" gives the search_results text
     * followed by ":news". The favorites reset and the query clearing come after the subtitle is
     * built, so the header still shows the state from before the reset. The query ends up empty
     * after every call.
     */
    public void refreshHeader(boolean resetFavoritesView) {
        if (actions != null) {
            actions.setFavoritesText(getString(((BaseActivity) activity).appState.isFavoritesMode() ? R.string.show_all : R.string.show_favorites));
        }

        if (header != null) {
            String subtitle;
            if (TextUtils.isEmpty(((BaseActivity) activity).appState.getSearchQuery())) {
                String languageName = (((BaseActivity) activity).appState.isFavoritesMode() ? getString(R.string.favorite_channels) : ((BaseActivity) activity).appState.getSelectedLanguage().getName());
                subtitle = getString(R.string.header_text, getString(R.string.tv), languageName);
            } else {
                subtitle = getString(R.string.header_text, getString(R.string.tv),
                        getString(R.string.search_results) + ":" + ((BaseActivity) activity).appState.getSearchQuery());
            }
            header.setLanguageText(subtitle);
        }

        if (resetFavoritesView) {
            ((BaseActivity) activity).appState.setFavoritesMode(false);
        }
        ((BaseActivity) activity).appState.setSearchQuery("");
    }

    /**
     * Starts a reload of the channel list with the favorites and search flags.
     */
    public void updateChannelAdapter(boolean favoritesOnly, boolean searching) {
        if (channelsFragment != null) {
            Log.i("Halvard", "Live_setAdapterContents==" + favoritesOnly);
            channelsFragment.startLoadingChannels(favoritesOnly, searching);
        }
    }

    /**
     * Does nothing until categoriesFragment exists. favoritesOnly and searching are passed on as the
     * favorites and search flags of the channel load.
     */
    public void updateListState(boolean categories, boolean selectResult, boolean favoritesOnly, boolean searching, boolean focusList) {
        if (categoriesFragment != null) {
            updateChannelAdapter(favoritesOnly, searching);
        }
    }

    /**
     * Left in the list view opens the channel menu. In full screen it is ignored.
     */
    @Override
    public void onLeftPressed() {
        if (((BaseActivity) activity).appState.isFullScreen()) {
            return;
        }

        showChannelMenu();
    }

    /**
     * Builds a channel number of up to four digits. A digit pressed after four starts a new
     * number, so "1234" followed by 5 becomes "5". Each digit restarts a two-second timer. The
     * one-second ticks do nothing. On finish, the number is formatted and the channel looked up,
     * the label is hidden and a different channel is selected, synced and played.
     */
    @SuppressLint("CheckResult")
    public void onDigitTyped(char digit) {
        if (searchTimer != null) {
            searchTimer.cancel();
        }

        String note = ((BaseActivity) activity).appState.getTypedNumber();

        if (note.length() >= 4) {
            note = "";
            ((BaseActivity) activity).appState.setTypedNumber(note);
        }

        note = note + String.valueOf(digit);
        TextView textView = playerFragment.getChannelNumber();
        textView.setText(note);
        textView.setVisibility(View.VISIBLE);
        ((BaseActivity) activity).appState.setTypedNumber(note);

        // Switches to the typed channel number once no digit follows for two seconds
        searchTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                PlaybackHelper playbackHelper = PlaybackHelper.getInstance(activity);
                String numberString = playbackHelper.formatNumber(((BaseActivity) activity).appState.getTypedNumber());
                Channel channel = playbackHelper.findChannelByNumber(((BaseActivity) activity).sharedObject.getChannels(), numberString);

                textView.setVisibility(View.GONE);
                // Reference comparison. When the lookup returns the current channel, nothing plays
                // and the typed number is kept, so the next digit extends it.
                if (channel != ((BaseActivity) activity).appState.getSelectedChannel()) {
                    ((BaseActivity) activity).appState.setTypedNumber("");
                    ((BaseActivity) activity).appState.setSelectedChannel(channel);
                    syncChannelState();
                    playChannel(channel);
                }
            }
        }.start();
    }

    /**
     * An EPG value of "disabled" only shows the no_epg toast. Otherwise loadEpg runs with a
     * loading fragment shown in frame_content from onStart until a result or error arrives.
     */
    public void showEpg(Channel channel) {
        String epg = channel.getEpg();
        Log.d("tig", "info url : " + epg);
        if (epg.equals("disabled")) {
            Toast.makeText(activity, R.string.no_epg, Toast.LENGTH_SHORT).show();
            return;
        }
        ((BaseActivity) activity).requestManager.loadEpg(epg, new ResultCallback() {
            @Override
            public void onStart() {
                ((BaseActivity) activity).fragmentNavigator.showOrAddFragment("fragment_loading", R.id.frame_content);

                Log.d("tig", "Event : before");
            }


            @Override
            public void onNext(Object result) {
                // The result is cast to a list of Epg and handled on a new thread, so the 700 ms
                // wait does not block the UI thread.
                ArrayList<Epg> list = (ArrayList<Epg>) result;
                new Thread(() -> handleResult(list)).start();
            }


            // Waits 700 ms before showing the dialog or the empty message, and before removing the
            // loading fragment.
            private void handleResult(ArrayList<Epg> list) {
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Toasts and fragment transactions must run on the UI thread, so the dialog, the
                // empty-list message and the loading fragment's removal are posted there.
                if (list.size() > 0) {
                    activity.runOnUiThread(() -> showEpgDialog(list));
                } else {
                    activity.runOnUiThread(this::showEmptyList);
                }

                activity.runOnUiThread(() -> ((BaseActivity) activity).fragmentNavigator.removeFragment("fragment_loading"));
            }

            private void showEmptyList() {
                TastyToast.makeText(activity, "Empty list", TastyToast.LENGTH_SHORT, TastyToast.INFO).show();
            }

            @Override
            public void onError(Throwable e) {
                // Waits the same 700 ms on a worker thread, then removes the loading fragment on
                // the UI thread. The error toast shows at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(700);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        activity.runOnUiThread(() -> ((BaseActivity) activity).fragmentNavigator.removeFragment("fragment_loading"));
                    }
                }).start();
                Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onComplete() {
                Log.d("tig", "Event : comp");
            }
        });


    }


    @Override
    public void onRightPressed() {
        if (((BaseActivity) activity).appState.isFullScreen()) {
            return;
        }

        // Right in the list view opens the language popup.
        showLanguagePopup();
    }

    /**
     * The entered text goes to startTimedPlayback, which validates it.
     */
    public void askSeekTime(Channel channel) {
        DialogHelper.showInputDialog(activity, "Enter Time By Seconds",
                InputType.TYPE_CLASS_NUMBER, dur -> startTimedPlayback(channel, dur));
    }

    /**
     * Yellow opens the search popup, in the list view only.
     */
    @Override
    public void onYellowPressed() {
        if (((BaseActivity) activity).appState.isFullScreen()) {
            return;
        }

        showSearchPopup();

    }


    /**
     * Does nothing for channels without multiple audio tracks. Otherwise it toggles the second
     * player. When starting, the main player's volume is set to -10.0 and the audio link plays as
     * a Radio. When stopping, the audio player is released and the main volume is set back to 0.5.
     */
    public void toggleAudioTrack(Channel channel) {
        String audio = channel.getAudio();

        if (!channel.hasMultiAudio()) {
            return;
        }

        if (!audioPlayer.isPlaying()) {
            playerFragment.applyVolume(-10.0F);
            Radio radio = new Radio();
            radio.setLink(audio);
            audioPlayer.playRadio(radio);
        } else {
            audioPlayer.getPlayerController().releasePlayer();
            playerFragment.applyVolume(0.5f);
        }
    }

    @Override
    public void onF3Pressed() {
        showMultiPlayers();
    }

    @Override
    public void onFocusReturned() {
    }

    /**
     * OK only leaves full screen. In the list view it does nothing here.
     */
    @Override
    public void onOkPressed() {
        if (((BaseActivity) activity).appState.isFullScreen()) {
            // The player view takes focus only for the duration of exitFullScreen and gives it up
            // right after.
            playerFragment.setFocusEnabled(true);
            exitFullScreen();
            playerFragment.setFocusEnabled(false);
        }
    }

    /**
     * Previous and next keys step through languages, not channels. Channels change with
     * fast-forward and rewind, in full screen only.
     */
    @Override
    public void onPreviousPressed() {
        selectPreviousLanguage();
    }

    @Override
    public void onNextPressed() {
        selectNextLanguage();
    }


    /**
     * Always returns false, after any channel change.
     */
    @Override
    public boolean onFastForwardPressed() {
        selectNextChannel();
        return false;
    }

    @Override
    public boolean onRewindPressed() {
        this.selectPreviousChannel();
        return false;
    }

    /**
     * Record toggles between starting a recording and offering to stop the first one queued.
     */
    @Override
    public void onRecordPressed() {
        super.onRecordPressed();
        recordOrStopRecording();
    }

    @Override
    public void onF7Pressed() {
        super.onF7Pressed();
        showRecords();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("LCyc", "D");
        cancelTimers();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("LCyc", "De");
        ((MainActivity) activity).loadSavedBackground();
    }

    /**
     * Hides the infobar fragment without cancelling infobarTimer. A running timer can show it
     * again on its next tick until onStop cancels it.
     */
    @Override
    public void onPause() {
        super.onPause();
        navigator.hideFragment("fragment_infobar");
    }


    /**
     * Actions, infobar, categories and header are fetched again on every resume. The two players
     * and the channel list are created only while their fields are null. The header is then
     * refreshed and focus goes to the list box, which forwards it to the channel list.
     */
    @Override
    public void onResume() {
        super.onResume();

        actions = (ActionsFragment) navigator.showOrAddFragment("fragment_actions", R.id.frame_actions);

        infobarFragment = (InfobarFragment) navigator.hideOrAddFragment("fragment_infobar", R.id.frame_infobar);
        Log.d("LCyc", "R : " + (playerFragment == null));

        if (playerFragment == null) {
            playerFragment = (PlayerFragment) navigator.showOrAddFragment("fragment_exoplayer", R.id.frame_player);
        }

        if (audioPlayer == null) {
            audioPlayer = (PlayerFragment) navigator.showOrAddFragment("fragment_exoplayer", R.id.audio_player);
        }
        categoriesFragment = (CategoriesFragment) navigator.showOrAddFragment("fragment_categories", R.id.frame_categories);

        if (channelsFragment == null) {
            channelsFragment = (ChannelListFragment) navigator.showOrAddFragment("fragment_channels", R.id.frame_channels);
        }

        header = (HeaderFragment) ((BaseActivity) activity).fragmentNavigator.findFragment("fragment_header");
        refreshHeader(false);

        boxLists.requestFocus();

    }

    @Override
    public void onStop() {
        super.onStop();
        cancelTimers();
        Log.d("LCyc", "St");
    }

    /**
     * Red jumps to the category named "FAVORIT".
     */
    @Override
    public void onRedPressed() {
        super.onRedPressed();
        categoriesFragment.selectCategoryByName("FAVORIT");

    }

    /**
     * Guide shows the selected channel's EPG, in the list view only.
     */
    @Override
    public void onGuidePressed() {
        if (((BaseActivity) activity).appState.isFullScreen()) {
            return;
        }
        Log.d(this.getClass().getName(), "EPG");
        showEpg(((BaseActivity) activity).appState.getSelectedChannel());

    }

    @Override
    public boolean onMenuPressed() {
        Log.d("EK", "O");
        return super.onMenuPressed();
    }

    /**
     * Full screen: leave it and consume the key. In the windowed view on a TV device: enter full
     * screen. Elsewhere, when a download is queued: offer to stop it and consume the key.
     * Otherwise, or on any exception, the key is not consumed. A queued entry whose request is
     * null also falls through to false.
     */
    @Override
    public boolean onBackKeyPressed() {

        if (((BaseActivity) activity).appState.isFullScreen()) {
            try {
                exitFullScreen();
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            try {

                if (BaseActivity.isTelevision(activity)) {
                    enterFullScreen();
                    return true;
                } else if (RecordDownloader.records.size() > 0) {
                    com.tonyodev.fetch2.Request download = RecordDownloader.records.get(0).first;
                    if (download != null) {
                        DialogHelper.getInstance().showYesNo(activity, "Stop Record ?", (dialog, id) ->
                                onStopRecordConfirm(download, dialog, id), (dialog, id) -> onDismissDialog(dialog, id));
                        return true;
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        }
    }

    /**
     * Only on TV devices. With a queued download it shows the stop dialog and consumes the key.
     * With none it flushes pending transactions and returns false.
     */
    @Override
    public boolean onRecordingBackCheck() {
        if (BaseActivity.isTelevision(activity)) {
            if (RecordDownloader.records.size() > 0) {
                com.tonyodev.fetch2.Request download = RecordDownloader.records.get(0).first;
                if (download != null) {
                    DialogHelper.getInstance().showYesNo(activity, "Stop Record ?", (dialog, id) ->
                            onDeleteRecordConfirm(download, dialog, id), (dialog, id) -> onCancelDialog(dialog, id));
                    return true;
                }
            } else {
                ((BaseActivity) activity).fragmentNavigator.executePendingTransactions();
                return false;
            }
        }
        return false;
    }

    /**
     * Pre-fills the input with the stored query and first reloads the full list. On each edit,
     * onTextChanged stores the query before afterTextChanged reloads the list and the header, both
     * of which read it.
     */
    public void showSearchPopup() {
        PopupWindow popupWindow = ((BaseActivity) activity).popupHelper.createPopupWindow();
        LayoutInflater inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_search_input, null);
        EditText input = view.findViewById(R.id.search_input);
        input.setText(((BaseActivity) activity).appState.getSearchQuery());


        updateListState(true, false, false, false, false);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((BaseActivity) activity).appState.setSearchQuery(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text gives (true, false, false, false, false), which is the full list.
                // Text such as "ab" gives (false, true, false, true, false), which is a search
                // load.
                boolean notEmpty = !TextUtils.isEmpty(s);
                updateListState(!notEmpty, notEmpty, false, notEmpty, false);
                refreshHeader(true);
            }
        });

        popupWindow.setContentView(view);
        ((BaseActivity) activity).appState.setPopup(popupWindow);
        if (actions != null) {
            // Without the actions fragment the popup is still registered with the app state but
            // never shown.
            popupWindow.showAsDropDown(actions.openMultiPlayer, 8, 16);
        }
    }

    /**
     * Shows a three-column grid of languages, then switches language and closes the popup when one
     * is picked. For example, with the category "Sports" selected, a language holding News and
     * Sports is listed, while one holding only News is not.
     */
    public void showLanguagePopup() {
        PopupWindow popupWindow = ((BaseActivity) activity).popupHelper.createPopupWindow();
        GridView list = ((BaseActivity) activity).popupHelper.createGridView(3);
        String categoryName = ((BaseActivity) activity).appState.getSelectedCategory().getName();
        // Only languages that contain the current category are offered
        ArrayList<Language> languages = new ArrayList<>();
        for (Language language : ((BaseActivity) activity).sharedObject.getLanguages()) {
            for (Category category : language.getCategories()) {
                if (category.getName().equals(categoryName)) {
                    languages.add(language);
                    break;
                }
            }
        }
        LanguagesAdapter languagesAdapter = new LanguagesAdapter(activity, languages);

        list.setAdapter(languagesAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Language language = (Language) parent.getItemAtPosition(pos);
                selectLanguage(language);
                popupWindow.dismiss();
            }
        });

        popupWindow.setContentView(list);
        ((BaseActivity) activity).appState.setPopup(popupWindow);
        if (actions != null) {
            popupWindow.showAsDropDown(actions.openMultiPlayer, 8, 16);
        }
    }

    /**
     * indexOf compares with equals. A selected language not in the list, or the last one, leaves
     * everything unchanged: there is no wrap-around.
     */
    public void selectNextLanguage() {
        List<Language> languages = ((BaseActivity) activity).sharedObject.getLanguages();

        int currentIndex = languages.indexOf(((BaseActivity) activity).appState.getSelectedLanguage());

        if (currentIndex < 0 || currentIndex >= languages.size() - 1) {
            return;
        }

        selectLanguage(languages.get(currentIndex + 1));
    }

    /**
     * Mirror of selectNextLanguage. Index 0, or a language not in the list, does nothing.
     */
    public void selectPreviousLanguage() {
        List<Language> languages = ((BaseActivity) activity).sharedObject.getLanguages();

        int currentIndex = languages.indexOf(((BaseActivity) activity).appState.getSelectedLanguage());

        if (currentIndex <= 0 || currentIndex > languages.size() - 1) {
            return;
        }

        selectLanguage(languages.get(currentIndex - 1));
    }
}
