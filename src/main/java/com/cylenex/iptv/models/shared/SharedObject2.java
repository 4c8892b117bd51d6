/*
 * A second process-wide store, created through the same double-checked getInstance pattern,
 * holding servers, logins, the current login, channel and VOD lists, and separate channel and VOD
 * favourites. Channel and VOD category and language names are accumulated as strings through the
 * add methods. The matching getters turn those names into fresh Category and Language lists on
 * each call. Lists passed to setters, and the favourite lists, are returned as the same objects,
 * so callers share and mutate them directly.
 */
package com.cylenex.iptv.models.shared;

import android.content.Context;

import com.cylenex.iptv.models.category.Category;
import com.cylenex.iptv.models.channel.Channel;
import com.cylenex.iptv.models.fav.FavItem;
import com.cylenex.iptv.models.language.Language;
import com.cylenex.iptv.models.login.Login;
import com.cylenex.iptv.models.server.Server;
import com.cylenex.iptv.models.vod.Vod;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SharedObject2 {
    private static volatile SharedObject2 instance;
    private Context mContext;
    private List<Server> servers;
    private List<Login> logins;
    private  Login login;

    private List<Channel> channels;
    /**
     * LinkedHashSet keeps first-insertion order and drops repeats: adding "News", "Sports", "News"
     * leaves two names, News then Sports.
     */
    private Set<String> channelCategories = new LinkedHashSet<>();
    private Set<String> channelLanguages = new LinkedHashSet<>();
    private Set<String> vodLanguages = new LinkedHashSet<>();
    private Set<String> vodCategories = new LinkedHashSet<>();
    private List<Vod> vods;

    /**
     * Start empty rather than null, so the getters return a usable list before any setter runs; a
     * setter can still replace them with null.
     */
    private List<FavItem> favChannelList = new ArrayList<>();
    private List<FavItem> favVodList = new ArrayList<>();

    // Used for Double locking
    private static Object mutex = new Object();

    public SharedObject2(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Same double-checked locking as SharedObject: the Context given on the first call is kept,
     * and later arguments are ignored.
     */
    public static SharedObject2 getInstance(Context mContext) {

        SharedObject2 singleInstance = instance;

        if (singleInstance == null) { // Make sure it's not instantiated twice
            synchronized (mutex) {
                singleInstance = instance;
                if (singleInstance == null) {
                    singleInstance = new SharedObject2(mContext);
                    instance = singleInstance;
                }
            }
        }
        return singleInstance;
    }

    /**
     * A null name is stored like any other, since LinkedHashSet accepts null, and later becomes a
     * Category built from null.
     */
    public void addChannelCategory(String category){
        channelCategories.add(category);
    }

    public void addChannelLanguage(String language){
        channelLanguages.add(language);
    }

    public void addVodLanguage(String language){
        vodLanguages.add(language);
    }

    public void addVodCategory(String category){
        vodCategories.add(category);
    }

    /**
     * Builds a new list from the set's current contents on every call, so edits to the returned
     * list never reach the stored names, and each call creates new Category objects.
     */
    public List<Category> getChannelCategories() {
        List<Category> categories = new ArrayList<>();
        for(String str: channelCategories)
            categories.add(new Category(str));
        return categories;
    }

    public List<Language> getChannelLanguages() {
        List<Language> languages = new ArrayList<>();
        for(String str: channelLanguages)
            languages.add(new Language(str));
        return languages;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public List<FavItem> getFavChannelList() {
        return favChannelList;
    }

    public List<FavItem> getFavVodList() {
        return favVodList;
    }

    public Login getLogin() {
        return login;
    }

    public List<Login> getLogins() {
        return logins;
    }

    public List<Server> getServers() {
        return servers;
    }

    public List<Category> getVodCategories() {
        List<Category> categories = new ArrayList<>();
        for(String str: vodCategories)
            categories.add(new Category(str));
        return categories;
    }

    /**
     * Works like getChannelLanguages but reads the VOD language set.
     */
    public List<Language> getVodLanguages() {
        List<Language> languages = new ArrayList<>();
        for(String str: vodLanguages)
            languages.add(new Language(str));
        return languages;
    }

    public List<Vod> getVods() {
        return vods;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    /**
     * Returns this, so it can be chained with setFavVodList and setLogin.
     */
    public SharedObject2 setFavChannelList(List<FavItem> favChannelList) {
        this.favChannelList = favChannelList;
        return this;
    }

    public SharedObject2 setFavVodList(List<FavItem> favVodList) {
        this.favVodList = favVodList;
        return this;
    }

    public SharedObject2 setLogin(Login login) {
        this.login = login;
        return this;
    }

    public void setLogins(List<Login> logins) {
        this.logins = logins;
    }

    public void setServers(List<Server> servers) {
        this.servers = servers;
    }

    public void setVods(List<Vod> vods) {
        this.vods = vods;
    }

    public SharedObject2 setmContext(Context mContext) {
        this.mContext = mContext;
        return this;
    }

    @Override
    public String toString() {
        return "SharedObject{" +
                "servers=" + servers +
                ", logins=" + logins +
                ", channels=" + channels +
                ", vods=" + vods +
                '}';
    }
}
