/*
 * Keeps one lazily created instance of what the screens hand to each other: public flags read and
 * written directly, and private fields behind plain getters and setters. The instance lives as
 * long as the process, so a value set by one screen is still there when another opens. Nothing is
 * checked or linked, so setting one field never clears or changes another.
 */
package com.cylenex.iptv.core;

import android.widget.PopupWindow;

import com.cylenex.iptv.models.Series.Series;
import com.cylenex.iptv.models.category.Category;
import com.cylenex.iptv.models.channel.Channel;
import com.cylenex.iptv.models.language.Language;
import com.cylenex.iptv.models.music.Music;
import com.cylenex.iptv.models.radio.Radio;
import com.cylenex.iptv.models.seriesinfo.SeriesInfo;
import com.cylenex.iptv.models.subtitle.Subtitle;
import com.cylenex.iptv.models.update.Update;
import com.cylenex.iptv.models.vod.Vod;
import com.cylenex.iptv.models.vodinfo.VodInfo;

/**
 * The UI and player state the screens share: the current section (1 tv, 2 vod, 3 radio, 4 music,
 * 5 series, 6 settings, 7 entertainment), the selected items, the search and favourites filters,
 * the open popup and the flags the screens set. One instance for the whole app.
 */
public class AppState {
    private static AppState instance;

    /**
     * These flags have no accessors: any code may flip them, and all start false.
     */
    public boolean enabled;
    public boolean multiEnabled;
    public boolean menuHidden;
    public boolean compactLayout;
    public boolean channelMode;
    public boolean movieMode;
    public boolean seriesMode;
    public boolean musicFragmentActive;
    public boolean channelFragmentActive;
    public boolean movieFragmentActive;
    public boolean playerDetached;
    public boolean playerMode;
    public boolean tvMode;
    public boolean formPlayerFlag;
    public boolean flagA;
    public boolean flagB;
    public boolean flagE;
    public boolean autoPlay;
    public boolean forceTrailer;
    public boolean seriesTrailerRequested;

    /**
     * Starts at 0, which is none of the listed sections, until a screen sets one.
     */
    private int currentSection;
    private Category selectedCategory;
    private Language selectedLanguage;
    private Channel selectedChannel;
    private Music selectedMusic;
    private Radio selectedRadio;
    private Vod selectedVod;
    private VodInfo vodInfo;
    private Series selectedSeries;
    private SeriesInfo seriesInfo;
    private Subtitle selectedSubtitle;
    private Update updateInfo;
    /**
     * Starts empty rather than null, so it can be compared or appended to before any search;
     * setSearchQuery can still store null.
     */
    private String searchQuery = "";
    // The channel number typed so far
    private String typedNumber = "";
    private String title;
    private boolean favoritesMode;
    private boolean fullScreen;
    private boolean hideLocked;
    private boolean filterChanged;
    private boolean videoFocus;
    /**
     * Only a reference: setting another popup neither shows nor dismisses anything.
     */
    private PopupWindow popup;
    // The player's first height and width, kept while it is resized
    private int playerHeight;
    private int playerWidth;
    private int currentPosition;

    /**
     * Created on the first call without locking, unlike DeviceInfo's double-checked getInstance.
     */
    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    // Nothing observes the state, so there is nothing to tell.
    public void update() {
    }

    public int getCurrentSection() {
        return currentSection;
    }

    public void setCurrentSection(int currentSection) {
        this.currentSection = currentSection;
    }

    public Category getSelectedCategory() {
        // Null until a category is chosen; the same holds for every selection getter here.
        return selectedCategory;
    }

    public void setSelectedCategory(Category selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    public Language getSelectedLanguage() {
        return selectedLanguage;
    }

    public void setSelectedLanguage(Language selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }

    public Channel getSelectedChannel() {
        return selectedChannel;
    }

    public void setSelectedChannel(Channel selectedChannel) {
        this.selectedChannel = selectedChannel;
    }

    public Music getSelectedMusic() {
        return selectedMusic;
    }

    public void setSelectedMusic(Music selectedMusic) {
        this.selectedMusic = selectedMusic;
    }

    public Radio getSelectedRadio() {
        return selectedRadio;
    }

    public void setSelectedRadio(Radio selectedRadio) {
        this.selectedRadio = selectedRadio;
    }

    public Vod getSelectedVod() {
        return selectedVod;
    }

    /**
     * Leaves vodInfo as it is; loadVodDetail sets both from the same answer.
     */
    public void setSelectedVod(Vod selectedVod) {
        this.selectedVod = selectedVod;
    }

    public VodInfo getVodInfo() {
        return vodInfo;
    }

    public void setVodInfo(VodInfo vodInfo) {
        this.vodInfo = vodInfo;
    }

    public Series getSelectedSeries() {
        return selectedSeries;
    }

    /**
     * Leaves seriesInfo as it is; loadSeriesDetail sets both together.
     */
    public void setSelectedSeries(Series selectedSeries) {
        this.selectedSeries = selectedSeries;
    }

    public SeriesInfo getSeriesInfo() {
        return seriesInfo;
    }

    public void setSeriesInfo(SeriesInfo seriesInfo) {
        this.seriesInfo = seriesInfo;
    }

    public Subtitle getSelectedSubtitle() {
        return selectedSubtitle;
    }

    public void setSelectedSubtitle(Subtitle selectedSubtitle) {
        this.selectedSubtitle = selectedSubtitle;
    }

    public Update getUpdateInfo() {
        return updateInfo;
    }

    /**
     * loadUpdateInfo sets this to the first entry of the updates list it also stores in
     * SharedObject.
     */
    public void setUpdateInfo(Update updateInfo) {
        this.updateInfo = updateInfo;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public String getTypedNumber() {
        return typedNumber;
    }

    /**
     * Replaces the whole string, so building a number digit by digit means passing the longer
     * string each time, for example "1" then "12".
     */
    public void setTypedNumber(String typedNumber) {
        this.typedNumber = typedNumber;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isFavoritesMode() {
        return favoritesMode;
    }

    public void setFavoritesMode(boolean favoritesMode) {
        this.favoritesMode = favoritesMode;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isHideLocked() {
        return hideLocked;
    }

    public boolean isFilterChanged() {
        return filterChanged;
    }

    public boolean hasVideoFocus() {
        return videoFocus;
    }

    public void setVideoFocus(boolean videoFocus) {
        this.videoFocus = videoFocus;
    }

    public PopupWindow getPopup() {
        return popup;
    }

    public void setPopup(PopupWindow popup) {
        this.popup = popup;
    }

    public int getPlayerHeight() {
        return playerHeight;
    }

    /**
     * Stays 0 until set, so a reader before the player is measured gets 0; the same holds for the
     * width.
     */
    public void setPlayerHeight(int playerHeight) {
        this.playerHeight = playerHeight;
    }

    public int getPlayerWidth() {
        return playerWidth;
    }

    public void setPlayerWidth(int playerWidth) {
        this.playerWidth = playerWidth;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
