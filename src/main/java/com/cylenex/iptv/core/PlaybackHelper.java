/*
 * Looks up, filters and restores the channels, music, radios, VOD and series lists held in the
 * hosting activity's sharedObject, and writes the chosen item, category and language into its
 * appState. Most lookups scan a list with a case-insensitive match and fall back to the item
 * already selected in appState when nothing matches. Each restore method reads stored ids from the
 * secure preferences, picks an item, sets the selections, then runs the matching link method. The
 * link methods add to each language's category list every category its items use. Most methods
 * cast the context to BaseActivity, so the helper must be built with one.
 */
package com.cylenex.iptv.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.models.Series.Series;
import com.cylenex.iptv.models.category.Category;
import com.cylenex.iptv.models.channel.Channel;
import com.cylenex.iptv.models.language.Language;
import com.cylenex.iptv.models.login.Login;
import com.cylenex.iptv.models.music.Music;
import com.cylenex.iptv.models.radio.Radio;
import com.cylenex.iptv.models.video.Video;
import com.cylenex.iptv.models.vod.Vod;
import com.securepreferences.SecurePreferences;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class PlaybackHelper {
    /**
     * Cached instance handed out by getInstance; volatile so a fully built instance is visible to
     * every thread.
     */
    private static volatile PlaybackHelper instance;
    /**
     * Monitor for getInstance, created once in the static initializer before any call can use it.
     */
    private static Object lock;
    /**
     * Cast to BaseActivity by most methods, which throw ClassCastException if it is any other
     * context.
     */
    private Context context;

    static {
        PlaybackHelper.lock = new Object();
    }

    public PlaybackHelper(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking: the volatile field publishes the finished instance to other threads,
     * and the second read inside the lock keeps two threads from both creating one. An instance
     * made with another activity is replaced by one made with the given activity; a context that
     * is no activity (the application's) takes the instance as it is.
     */
    public static PlaybackHelper getInstance(Context context) {
        PlaybackHelper localInstance = PlaybackHelper.instance;
        if(localInstance == null || context instanceof Activity && localInstance.context != context) {
            synchronized(PlaybackHelper.lock) {
                localInstance = PlaybackHelper.instance;
                if(localInstance == null || context instanceof Activity && localInstance.context != context) {
                    localInstance = new PlaybackHelper(context);
                    PlaybackHelper.instance = localInstance;
                }
            }
        }

        return localInstance;
    }

    /**
     * With a null or empty query the input list itself comes back, not filtered even by favorites.
     * Otherwise both sides are lowercased, so the query "news" matches a channel named "BBC News".
     */
    private List<Channel> searchChannels(List<Channel> channels, String query, boolean favoritesOnly) {
        List<Channel> result = new ArrayList<>();
        if(!TextUtils.isEmpty(query)) {
            for(Channel channel: channels) {
                if(channel.getName().toLowerCase().contains(query.toLowerCase()) && (!favoritesOnly || channel.isFav())) {
                    result.add(channel);
                }
            }

            channels = result;
        }

        return channels;
    }

    /**
     * Matches names in the same way as searchChannels.
     */
    private List<Music> searchMusic(List<Music> musics, String query, boolean favoritesOnly) {
        List<Music> result = new ArrayList<>();
        if(!TextUtils.isEmpty(query)) {
            for(Music music: musics) {
                if(music.getName().toLowerCase().contains(query.toLowerCase()) && (!favoritesOnly || music.isFav())) {
                    result.add(music);
                }
            }

            musics = result;
        }

        return musics;
    }

    /**
     * Matches names in the same way as searchChannels.
     */
    private List<Radio> searchRadios(List<Radio> radios, String query, boolean favoritesOnly) {
        List<Radio> result = new ArrayList<>();
        if(!TextUtils.isEmpty(query)) {
            for(Radio radio: radios) {
                if(radio.getName().toLowerCase().contains(query.toLowerCase()) && (!favoritesOnly || radio.isFav())) {
                    result.add(radio);
                }
            }

            radios = result;
        }

        return radios;
    }

    public Category findCategoryForChannel(List<Category> categories, Channel channel) {
        String selected = AppSettings.getSelectedCategory(this.context);
        // When the stored selection is "ALL" or "FAVORIT", a new Category with that name is
        // returned instead of the channel's own. The stored value is dereferenced, so it must be
        // non-null.
        if(!selected.equals("ALL") && !selected.equals("FAVORIT")) {
            String categoryName = channel.getCategory();
            for(Category category: categories) {
                if(category.getName().equalsIgnoreCase(categoryName)) {
                    return category;
                }
            }

            return ((BaseActivity) this.context).appState.getSelectedCategory();
        }

        return new Category(selected);
    }

    /**
     * Returns the first category whose name equals the music's category, ignoring case, or else
     * the category selected in appState.
     */
    public Category findCategoryForMusic(List<Category> categories, Music music) {
        String categoryName = music.getCategory();
        for(Category category: categories) {
            if(category.getName().equalsIgnoreCase(categoryName)) {
                return category;
            }
        }

        return ((BaseActivity) this.context).appState.getSelectedCategory();
    }

    /**
     * Returns the first category whose name equals the radio's category, ignoring case, or else
     * the category selected in appState.
     */
    public Category findCategoryForRadio(List<Category> categories, Radio radio) {
        String categoryName = radio.getCategory();
        for(Category category: categories) {
            if(category.getName().equalsIgnoreCase(categoryName)) {
                return category;
            }
        }

        return ((BaseActivity) this.context).appState.getSelectedCategory();
    }

    /**
     * Used by restoreLastMusic when a category name was stored; the fallback is the category
     * selected in appState.
     */
    public Category findCategoryByName(List<Category> categories, String name) {
        for(Category category: categories) {
            if(category.getName().equalsIgnoreCase(name)) {
                return category;
            }
        }

        return ((BaseActivity) this.context).appState.getSelectedCategory();
    }

    public Music findMusicByIdAndCategory(List<Music> musics, String id, String categoryName) {
        for(Music music: musics) {
            // Both id and category must match, so items with equal ids in different categories are
            // told apart.
            if(music.getId().equalsIgnoreCase(id) && music.getCategory().equalsIgnoreCase(categoryName)) {
                return music;
            }
        }

        return ((BaseActivity) this.context).appState.getSelectedMusic();
    }

    public String formatNumber(int number) {
        // Pads to at least four digits without cutting longer numbers: 7 gives "0007", 12345 gives
        // "12345", -7 gives "-0007".
        return new DecimalFormat("0000").format(number);
    }

    public String formatNumber(String number) {
        // Integer.valueOf throws NumberFormatException on text that is not an integer, the empty
        // string included.
        return new DecimalFormat("0000").format(Integer.valueOf(number));
    }

    /**
     * Returns a map with "type" set to 1 for an active login and 3 for any failure, a localized
     * "message" and the "login" itself.
     */
    public HashMap<String, Object> buildLoginResult(Login login, boolean fromList) {
        Date now = Calendar.getInstance().getTime();
        ((BaseActivity) this.context).lifecycleHelper.putString("last_user_check_date", now.toString());
        HashMap<String, Object> result = new HashMap<>();
        // instanceof is false for null, so a null login takes this branch with type 3 and no
        // login.
        if(!(login instanceof Login)) {
            result.put("type", 3);
            result.put("message", this.context.getString(R.string.warning_login_failed));
            result.put("login", null);
        }
        else {
            DisplayHelper.getInstance(this.context).parseDate(login.getExpireDate());
            // Only a status equal to "ACTIVE", ignoring case, counts as success; any other status
            // keeps the login in the map but with type 3.
            if(login.getStatus().equalsIgnoreCase("ACTIVE")) {
                result.put("type", 1);
                result.put("message", this.context.getString(R.string.warning_login_success));
            }
            else {
                result.put("type", 3);
                result.put("message", this.context.getString(R.string.error_inactive_account));
            }
            result.put("login", login);
        }

        return result;
    }

    public HashMap<String, Object> buildLoginResultFromList(List<Login> logins) {
        HashMap<String, Object> result = new HashMap<>();
        // Starts from the failure result, so a null or empty list yields type 3 without calling
        // buildLoginResult.
        result.put("type", 3);
        result.put("message", this.context.getString(R.string.warning_login_failed));
        result.put("login", null);
        if(logins != null && logins.size() > 0) {
            // Only the first login in the list is considered.
            result = this.buildLoginResult(logins.get(0), true);
        }

        return result;
    }

    public List<Channel> filterChannelsByLanguageCategory(List<Channel> channels, Language language, Category category, boolean favoritesOnly, boolean searching) {
        // category is dereferenced here, so it must be non-null; the name "ALL" means no category
        // filter.
        Category categoryCopy = category.copy();
        if(category.getName().equals("ALL")) {
            categoryCopy = null;
        }

        List<Channel> result = new ArrayList<>();
        String query = ((BaseActivity) this.context).appState.getSearchQuery();
        // Modes run in priority order: text search, then favorites only, then the language and
        // category filter.
        if(searching && !TextUtils.isEmpty(query)) {
            result = this.searchChannels(channels, query, favoritesOnly);
        }
        else if(favoritesOnly) {
            for(Channel channel: channels) {
                // The contains check keeps a channel listed twice in the input from appearing
                // twice in the result.
                if(channel.isFav() && !result.contains(channel)) {
                    Log.i("tig", "channel==" + channel);
                    result.add(channel);
                }
            }
        }
        else if(channels != null) {
            for(Channel channel: channels) {
                boolean matches;
                if(language.getName().equals("All")) {
                    // Without a category filter, "PopCorn" channels are left out
                    matches = categoryCopy == null
                            ? !channel.getCategory().equals("PopCorn")
                            : channel.getCategory().equals(categoryCopy.getName());
                }
                else if(categoryCopy != null) {
                    // Names are compared case-sensitively here, unlike in the lookups. With
                    // language "English" and category "ALL", the else branch below keeps every
                    // English channel, "PopCorn" ones included.
                    matches = channel.getLanguage().equals(language.getName())
                            && channel.getCategory().equals(categoryCopy.getName());
                }
                else {
                    matches = channel.getLanguage().equals(language.getName());
                }

                if(matches) {
                    result.add(channel);
                }
            }
        }
        return result;
    }

    /**
     * Picks the channel to start on and makes it the current selection, with the language set to
     * "All".
     */
    public void restoreLastChannel() {
        SecurePreferences preferences = ((BaseActivity) this.context).lifecycleHelper.getPrefs();
        ((BaseActivity) this.context).lifecycleHelper.initDefaults();
        PlaybackHelper helper = PlaybackHelper.getInstance(this.context);
        boolean openFromLast = preferences.getBoolean("open_from_last_watched_channel", false);
        String openFromId = preferences.getString("open_from_channel_id", "0000");
        String lastWatchedId = preferences.getString("last_watched_channel_id", "0000");
        Channel channel;
        // The last watched channel wins only when that option is on and an id was stored; "0000"
        // is the default meaning no id.
        if(openFromLast && !lastWatchedId.equalsIgnoreCase("0000")) {
            channel = helper.findChannelById(((BaseActivity) this.context).sharedObject.getChannels(), lastWatchedId);
        }
        else if(!openFromId.equalsIgnoreCase("0000")) {
            channel = helper.findChannelById(((BaseActivity) this.context).sharedObject.getChannels(), openFromId);
        }
        else {
            channel = null;
        }

        // findChannelById can return the selected channel from appState, which may be null; the
        // first channel is then used, so the list must not be empty.
        if(channel == null) {
            channel = ((BaseActivity) this.context).sharedObject.getChannels().get(0);
        }

        Category category = helper.findCategoryForChannel(((BaseActivity) this.context).sharedObject.getCategories(), channel);
        helper.findLanguageForChannel(((BaseActivity) this.context).sharedObject.getLanguages(), channel);
        // A fresh "All" language holding every category is selected, not the channel's own
        // language.
        Language allLanguage = new Language("All");
        allLanguage.setCategories(((BaseActivity) this.context).sharedObject.getCategories());
        ((BaseActivity) this.context).appState.setSelectedChannel(channel);
        ((BaseActivity) this.context).appState.setSelectedCategory(category);
        ((BaseActivity) this.context).appState.setSelectedLanguage(allLanguage);
        // Runs after the selections are set so that each language's category list covers the
        // loaded channels.
        this.linkChannelCategories();
    }

    /**
     * Replaces the shared category list with one Category per name, in the set's iteration order.
     */
    public void loadCategories(Set<String> names) {
        List<Category> categories = new ArrayList<>();
        for(String name: names) {
            categories.add(new Category(name));
        }

        ((BaseActivity) this.context).sharedObject.setCategories(categories);
    }

    public boolean isLoginValid(Login login) {
        Date now = Calendar.getInstance().getTime();
        // A null login is invalid, since instanceof is false for null.
        if(!(login instanceof Login)) {
            return false;
        }

        Date expireDate = DisplayHelper.getInstance(this.context).parseDate(login.getExpireDate());
        if(login.getStatus().equalsIgnoreCase("inactive")) {
            return false;
        }

        // Valid unless the expiry is strictly before now, so a login that expires at this very
        // moment still counts as valid; the parsed date must be non-null.
        return !expireDate.before(now);
    }

    /**
     * Returns the first channel whose number equals the given one, ignoring case, or else the
     * channel selected in appState.
     */
    public Channel findChannelByNumber(List<Channel> channels, String number) {
        for(Channel channel: channels) {
            if(channel.getNumber().equalsIgnoreCase(number)) {
                return channel;
            }
        }

        return ((BaseActivity) this.context).appState.getSelectedChannel();
    }

    /**
     * Returns the first language whose name equals the channel's language, ignoring case, or else
     * the language selected in appState.
     */
    public Language findLanguageForChannel(List<Language> languages, Channel channel) {
        String languageName = channel.getLanguage();
        for(Language language: languages) {
            if(language.getName().equalsIgnoreCase(languageName)) {
                return language;
            }
        }

        return ((BaseActivity) this.context).appState.getSelectedLanguage();
    }

    /**
     * Returns the first language whose name equals the music's language, ignoring case, or else
     * the language selected in appState.
     */
    public Language findLanguageForMusic(List<Language> languages, Music music) {
        String languageName = music.getLanguage();
        for(Language language: languages) {
            if(language.getName().equalsIgnoreCase(languageName)) {
                return language;
            }
        }

        return ((BaseActivity) this.context).appState.getSelectedLanguage();
    }

    /**
     * Returns the first language whose name equals the radio's language, ignoring case, or else
     * the language selected in appState.
     */
    public Language findLanguageForRadio(List<Language> languages, Radio radio) {
        String languageName = radio.getLanguage();
        for(Language language: languages) {
            if(language.getName().equalsIgnoreCase(languageName)) {
                return language;
            }
        }

        return ((BaseActivity) this.context).appState.getSelectedLanguage();
    }

    public List<Music> filterMusicByLanguageCategory(List<Music> musics, Language language, Category category, boolean favoritesOnly, boolean searching) {
        List<Music> result = new ArrayList<>();
        String query = ((BaseActivity) this.context).appState.getSearchQuery();
        if(searching && !TextUtils.isEmpty(query)) {
            result = this.searchMusic(musics, query, favoritesOnly);
        }
        else if(favoritesOnly) {
            for(Music music: musics) {
                if(music.isFav()) {
                    result.add(music);
                }
            }
        }
        else {
            for(Music music: musics) {
                boolean matches;
                if(category != null) {
                    // With language "All" and category "Pop", every Pop item is kept whatever its
                    // language; Objects.equals lets music with a null language be compared without
                    // throwing.
                    matches = (Objects.equals(music.getLanguage(), language.getName()) || "All".equals(language.getName()))
                            && music.getCategory().equals(category.getName());
                }
                else {
                    // Without a category, only the language has to match.
                    matches = Objects.equals(music.getLanguage(), language.getName());
                }

                if(matches) {
                    result.add(music);
                }
            }
        }

        return result;
    }

    public void linkChannelCategories() {
        List<Channel> channels = ((BaseActivity) this.context).sharedObject.getChannels();
        List<Language> languages = ((BaseActivity) this.context).sharedObject.getLanguages();
        List<Category> categories = ((BaseActivity) this.context).sharedObject.getCategories();
        // For each channel, the "All" language is given the full category list, while each other
        // language whose name equals the channel's language gets the channel's category added
        // once. Channels (English, News), (English, Sport), (English, News) leave English with
        // [News, Sport]. An empty channel list changes nothing, not even "All".
        for(Channel channel: channels) {
            for(Language language: languages) {
                if(language.getName().equals("All")) {
                    language.setCategories(categories);
                    continue;
                }

                if(channel.getLanguage().equalsIgnoreCase(language.getName())) {
                    for(Category category: categories) {
                        if(channel.getCategory().equalsIgnoreCase(category.getName())) {
                            List<Category> languageCategories = language.getCategories();
                            if(languageCategories.size() <= 0 || !languageCategories.contains(category)) {
                                languageCategories.add(category);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the shared language list with "All" first, followed by one language per name in the
     * set's order.
     */
    public void loadLanguages(Set<String> names) {
        List<Language> languages = new ArrayList<>();
        Language allLanguage = new Language();
        allLanguage.setName("All");
        // "All" takes the categories shared at call time, so loadCategories must run first if
        // "All" is to hold the new list.
        allLanguage.setCategories(((BaseActivity) this.context).sharedObject.getCategories());
        languages.add(allLanguage);
        Iterator<String> iterator = names.iterator();
        while(iterator.hasNext()) {
            languages.add(new Language(iterator.next()));
        }

        ((BaseActivity) this.context).sharedObject.setLanguages(languages);
    }

    public Vod findVodByNumber(List<Vod> vods, String number) {
        for(Vod vod: vods) {
            // number is dereferenced, so it must be non-null; a VOD with a null number simply does
            // not match.
            if(number.equalsIgnoreCase(vod.getNumber())) {
                return vod;
            }
        }

        return ((BaseActivity) this.context).appState.getSelectedVod();
    }

    /**
     * Filters like filterMusicByLanguageCategory.
     */
    public List<Radio> filterRadiosByLanguageCategory(List<Radio> radios, Language language, Category category, boolean favoritesOnly, boolean searching) {
        List<Radio> result = new ArrayList<>();
        String query = ((BaseActivity) this.context).appState.getSearchQuery();
        if(searching && !TextUtils.isEmpty(query)) {
            result = this.searchRadios(radios, query, favoritesOnly);
        }
        else if(favoritesOnly) {
            for(Radio radio: radios) {
                if(radio.isFav()) {
                    result.add(radio);
                }
            }
        }
        else {
            for(Radio radio: radios) {
                boolean matches;
                if(category != null) {
                    // Unlike the music filter, the radio's language is dereferenced, so it must be
                    // non-null.
                    matches = (radio.getLanguage().equals(language.getName()) || "All".equals(language.getName()))
                            && radio.getCategory().equals(category.getName());
                }
                else {
                    matches = radio.getLanguage().equals(language.getName());
                }

                if(matches) {
                    result.add(radio);
                }
            }
        }

        return result;
    }

    /**
     * Picks the music to start on and makes it, its category and its language the current
     * selection.
     */
    public void restoreLastMusic() {
        SecurePreferences preferences = ((BaseActivity) this.context).lifecycleHelper.getPrefs();
        PlaybackHelper helper = PlaybackHelper.getInstance(this.context);
        boolean openFromLast = preferences.getBoolean("open_from_last_listened_music", false);
        String openFromId = preferences.getString("open_from_music_id", "0000");
        String lastListenedId = preferences.getString("last_listened_music_id", "0000");
        String lastListenedCategory = preferences.getString("last_listened_music_category", "");
        Music music;
        if(openFromLast && !lastListenedId.equalsIgnoreCase("0000")) {
            // A stored category narrows the id lookup to that category; without one the first
            // music with the id is taken.
            if(!lastListenedCategory.equalsIgnoreCase("")) {
                music = helper.findMusicByIdAndCategory(((BaseActivity) this.context).sharedObject.getMusics(), lastListenedId, lastListenedCategory);
            }
            else {
                music = helper.findMusicById(((BaseActivity) this.context).sharedObject.getMusics(), lastListenedId);
            }
        }
        else if(!openFromId.equalsIgnoreCase("0000")) {
            music = helper.findMusicById(((BaseActivity) this.context).sharedObject.getMusics(), openFromId);
        }
        else {
            music = null;
        }

        // Falls back to the first music when no id was stored or a lookup gave null, so the list
        // must not be empty.
        if(music == null) {
            music = ((BaseActivity) this.context).sharedObject.getMusics().get(0);
        }

        Category category;
        // A stored category name is selected directly; otherwise the category is taken from the
        // chosen music.
        if(!lastListenedCategory.equalsIgnoreCase("")) {
            category = helper.findCategoryByName(((BaseActivity) this.context).sharedObject.getCategories(), lastListenedCategory);
        }
        else {
            category = helper.findCategoryForMusic(((BaseActivity) this.context).sharedObject.getCategories(), music);
        }

        Language language = helper.findLanguageForMusic(((BaseActivity) this.context).sharedObject.getLanguages(), music);
        System.out.println("morgan selectedMusicCategory: " + category);
        System.out.println("morgan selectedLanguage: " + language);
        ((BaseActivity) this.context).appState.setSelectedMusic(music);
        ((BaseActivity) this.context).appState.setSelectedCategory(category);
        ((BaseActivity) this.context).appState.setSelectedLanguage(language);
        // Runs after the selections are set so that each language's category list covers the
        // loaded music.
        this.linkMusicCategories();
    }

    /**
     * Returns the first series whose number equals the given one, ignoring case, or else the
     * series selected in appState.
     */
    public Series findSeriesByNumber(List<Series> serieses, String number) {
        for(Series series: serieses) {
            if(number.equalsIgnoreCase(series.getNumber())) {
                return series;
            }
        }

        return ((BaseActivity) this.context).appState.getSelectedSeries();
    }

    public void linkMusicCategories() {
        List<Music> musics = ((BaseActivity) this.context).sharedObject.getMusics();
        List<Language> languages = ((BaseActivity) this.context).sharedObject.getLanguages();
        List<Category> categories = ((BaseActivity) this.context).sharedObject.getCategories();
        for(Music music: musics) {
            for(Language language: languages) {
                // Music with a null language is skipped. Unlike the channel version, "All" gets no
                // category list here.
                if(music.getLanguage() != null && music.getLanguage().equalsIgnoreCase(language.getName())) {
                    for(Category category: categories) {
                        if(music.getCategory().equalsIgnoreCase(category.getName())) {
                            List<Category> languageCategories = language.getCategories();
                            if(languageCategories.size() <= 0 || !languageCategories.contains(category)) {
                                languageCategories.add(category);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first channel whose id equals the given one, ignoring case, or else the channel
     * selected in appState, which may be null.
     */
    public Channel findChannelById(List<Channel> channels, String id) {
        for(Channel channel: channels) {
            if(channel.getId().equalsIgnoreCase(id)) {
                return channel;
            }
        }

        return ((BaseActivity) this.context).appState.getSelectedChannel();
    }

    /**
     * Picks the radio to start on in the same order as restoreLastChannel, but selects the radio's
     * own language.
     */
    public void restoreLastRadio() {
        SecurePreferences preferences = ((BaseActivity) this.context).lifecycleHelper.getPrefs();
        PlaybackHelper helper = PlaybackHelper.getInstance(this.context);
        boolean openFromLast = preferences.getBoolean("open_from_last_listened_radio", false);
        String openFromId = preferences.getString("open_from_radio_id", "0000");
        String lastListenedId = preferences.getString("last_listened_radio_id", "0000");
        Radio radio;
        if(openFromLast && !lastListenedId.equalsIgnoreCase("0000")) {
            radio = helper.findRadioById(((BaseActivity) this.context).sharedObject.getRadios(), lastListenedId);
        }
        else if(!openFromId.equalsIgnoreCase("0000")) {
            radio = helper.findRadioById(((BaseActivity) this.context).sharedObject.getRadios(), openFromId);
        }
        else {
            radio = null;
        }

        // Falls back to the first radio, so the radio list must not be empty.
        if(radio == null) {
            radio = ((BaseActivity) this.context).sharedObject.getRadios().get(0);
        }

        Category category = helper.findCategoryForRadio(((BaseActivity) this.context).sharedObject.getCategories(), radio);
        Language language = helper.findLanguageForRadio(((BaseActivity) this.context).sharedObject.getLanguages(), radio);
        ((BaseActivity) this.context).appState.setSelectedRadio(radio);
        ((BaseActivity) this.context).appState.setSelectedCategory(category);
        ((BaseActivity) this.context).appState.setSelectedLanguage(language);
        this.linkRadioCategories();
    }

    /**
     * Returns the first music whose id equals the given one, ignoring case, or else the music
     * selected in appState.
     */
    public Music findMusicById(List<Music> musics, String id) {
        for(Music music: musics) {
            if(music.getId().equalsIgnoreCase(id)) {
                return music;
            }
        }

        return ((BaseActivity) this.context).appState.getSelectedMusic();
    }

    public void linkRadioCategories() {
        List<Radio> radios = ((BaseActivity) this.context).sharedObject.getRadios();
        List<Language> languages = ((BaseActivity) this.context).sharedObject.getLanguages();
        List<Category> categories = ((BaseActivity) this.context).sharedObject.getCategories();
        for(Radio radio: radios) {
            for(Language language: languages) {
                // Radios are matched to languages and categories as in linkMusicCategories, but a
                // null radio language would throw here.
                if(radio.getLanguage().equalsIgnoreCase(language.getName())) {
                    for(Category category: categories) {
                        if(radio.getCategory().equalsIgnoreCase(category.getName())) {
                            List<Category> languageCategories = language.getCategories();
                            if(languageCategories.size() <= 0 || !languageCategories.contains(category)) {
                                languageCategories.add(category);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first radio whose id equals the given one, ignoring case, or else the radio
     * selected in appState.
     */
    public Radio findRadioById(List<Radio> radios, String id) {
        for(Radio radio: radios) {
            if(radio.getId().equalsIgnoreCase(id)) {
                return radio;
            }
        }

        return ((BaseActivity) this.context).appState.getSelectedRadio();
    }

    public void linkVodCategories() {
        List<Vod> vods = ((BaseActivity) this.context).sharedObject.getVods();
        List<Language> languages = ((BaseActivity) this.context).sharedObject.getLanguages();
        List<Category> categories = ((BaseActivity) this.context).sharedObject.getCategories();
        // Selects the first language, which is "All" when the list comes from loadLanguages.
        if(languages.size() > 0) {
            ((BaseActivity) this.context).appState.setSelectedLanguage(languages.get(0));
        }

        // The category at index 1 is selected only when at least two categories exist.
        if(categories.size() > 1) {
            ((BaseActivity) this.context).appState.setSelectedCategory(categories.get(1));
        }

        for(Vod vod: vods) {
            for(Language language: languages) {
                // A VOD is tied to a language through its audio value, not a language field.
                if(vod.getAudio().equalsIgnoreCase(language.getName())) {
                    for(Category category: categories) {
                        if(vod.getCategory().equalsIgnoreCase(category.getName())) {
                            List<Category> languageCategories = language.getCategories();
                            if(languageCategories.size() <= 0 || !languageCategories.contains(category)) {
                                languageCategories.add(category);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the selections and links categories exactly as linkVodCategories does, using the
     * series list.
     */
    public void linkSeriesCategories() {
        List<Series> serieses = ((BaseActivity) this.context).sharedObject.getSerieses();
        List<Language> languages = ((BaseActivity) this.context).sharedObject.getLanguages();
        List<Category> categories = ((BaseActivity) this.context).sharedObject.getCategories();
        if(languages.size() > 0) {
            ((BaseActivity) this.context).appState.setSelectedLanguage(languages.get(0));
        }

        if(categories.size() > 1) {
            ((BaseActivity) this.context).appState.setSelectedCategory(categories.get(1));
        }

        // Each series is read as a Video, which compiles only because Series is assignable to
        // Video; matching again goes through the audio value.
        for(Video video: serieses) {
            for(Language language: languages) {
                if(video.getAudio().equalsIgnoreCase(language.getName())) {
                    for(Category category: categories) {
                        if(video.getCategory().equalsIgnoreCase(category.getName())) {
                            List<Category> languageCategories = language.getCategories();
                            if(languageCategories.size() <= 0 || !languageCategories.contains(category)) {
                                languageCategories.add(category);
                            }
                        }
                    }
                }
            }
        }
    }
}
