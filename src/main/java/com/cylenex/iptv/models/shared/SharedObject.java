/*
 * Process-wide in-memory store for data the app loads: servers, logins, the current login, content
 * lists of several kinds, per-key EPG lists, categories, languages and favourites, plus an Android
 * Context. Callers obtain the single instance through getInstance and then read or replace each
 * field with its getter and setter. Getters hand out the stored collection itself, so a change a
 * caller makes to a returned list is seen by every other caller. Most list fields stay null until
 * their setter runs, while the EPG map, categories, languages and favourites start empty. Only
 * creation of the instance is locked; field access is not synchronized.
 */
package com.cylenex.iptv.models.shared;

import android.content.Context;

import com.cylenex.iptv.models.Series.Series;
import com.cylenex.iptv.models.category.Category;
import com.cylenex.iptv.models.channel.Channel;
import com.cylenex.iptv.models.entertainment.Entertainment;
import com.cylenex.iptv.models.epg.Epg;
import com.cylenex.iptv.models.fav.FavItem;
import com.cylenex.iptv.models.language.Language;
import com.cylenex.iptv.models.login.Login;
import com.cylenex.iptv.models.music.Music;
import com.cylenex.iptv.models.radio.Radio;
import com.cylenex.iptv.models.server.Server;
import com.cylenex.iptv.models.update.Update;
import com.cylenex.iptv.models.vod.Vod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SharedObject {
    /**
     * volatile so that a thread reading instance outside the lock sees a fully constructed object
     * once another thread has published it.
     */
    private static volatile SharedObject instance;
    private Context mContext;
    private List<Server> servers;
    private  List<Login> logins;
    private  Login login;

    private List<Channel> channels;
    private List<Entertainment> entertainments;
    private List<Vod> vods;
    private List<Series> serieses;
    private List<Radio> radios;
    private List<Music> musics;
    private List<Channel> multiChannels;
    private List<Channel> popcorn_channels;
    private List<Update> updateinfo;
    /**
     * EPG lists keyed by a caller-chosen string; putEpgs replaces the list under an existing key.
     */
    private HashMap<String, List<Epg>> epgs = new HashMap<>();
    private List<Category> categories = new ArrayList<>();;
    private List<Language> languages = new ArrayList<>();;
    private List<FavItem> favItemList = new ArrayList<>();;

    // Used for Double locking
    private static Object mutex = new Object();

    /**
     * The constructor is public, so calling it directly produces an object separate from the one
     * getInstance returns.
     */
    public SharedObject(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Double-checked locking: the first read skips the lock once the instance exists, and the
     * second read inside the lock stops two threads that both saw null from each creating one. The
     * Context argument is used only by the call that creates the instance; later calls ignore it,
     * and setmContext is the way to change it.
     */
    public static SharedObject getInstance(Context mContext) {

        SharedObject singleInstance = instance;

        if (singleInstance == null) { // Make sure it's not instantiated twice
            synchronized (mutex) {
                singleInstance = instance;
                if (singleInstance == null) {
                    singleInstance = new SharedObject(mContext);
                    instance = singleInstance;
                }
            }
        }
        return singleInstance;
    }


    /**
     * Empties the map in place, so a reference obtained earlier from getEpgs is emptied too; does
     * nothing if setEpgs stored null.
     */
    public void clearEpgs(){
        if (epgs != null){
            epgs.clear();
        }
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public List<Entertainment> getEntertainment() {
        return entertainments;
    }

    public HashMap<String, List<Epg>> getEpgs() {
        return epgs;
    }

    public List<FavItem> getFavItemList() {
        return favItemList;
    }

    public List<Language> getLanguages() {
        return languages;
    }

    public Login getLogin() {
        return login;
    }

    public List<Login> getLogins() {
        return logins;
    }

    public List<Channel> getMultiChannels() {
        return multiChannels;
    }

    public List<Music> getMusics() {
        return musics;
    }

    public List<Channel> getPopcorn_channels() {
        return popcorn_channels;
    }

    public List<Radio> getRadios() {
        return radios;
    }

    public List<Series> getSerieses() {
        return serieses;
    }

    public List<Server> getServers() {
        return servers;
    }

    public List<Update> getUpdateinfo() {
        return updateinfo;
    }

    public List<Vod> getVods() {
        return vods;
    }

    public Context getmContext() {
        return mContext;
    }

    /**
     * Silently drops the entry if setEpgs stored null; a null list is stored as given, since
     * HashMap accepts null values.
     */
    public void putEpgs(String name,List<Epg> epgs) {
        if (this.epgs != null){
            this.epgs.put(name,epgs);
        }

    }

    /**
     * Setters that return this can be chained, for example
     * getInstance(ctx).setLogin(l).setRadios(r); the void setters cannot.
     */
    public SharedObject setCategories(List<Category> categories) {
        this.categories = categories;
        return this;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    public SharedObject setEntertainment(List<Entertainment> entertainments) {
        this.entertainments = entertainments;
        return this;
    }

    /**
     * Replaces the map object itself, unlike clearEpgs and putEpgs, which change whatever map is
     * current.
     */
    public void setEpgs(HashMap<String, List<Epg>> epgs) {
        this.epgs = epgs;
    }

    public SharedObject setFavItemList(List<FavItem> favItemList) {
        this.favItemList = favItemList;
        return this;
    }

    public SharedObject setLanguages(List<Language> languages) {
        this.languages = languages;
        return this;
    }

    public SharedObject setLogin(Login login) {
        this.login = login;
        return this;
    }

    public void setLogins(List<Login> logins) {
        this.logins = logins;
    }

    public void setMultiChannels(List<Channel> multiChannels) {
        this.multiChannels = multiChannels;
    }

    public SharedObject setMusics(List<Music> musics) {
        this.musics = musics;
        return this;
    }

    public void setPopcorn_channels(List<Channel> popcorn_channels) {
        this.popcorn_channels = popcorn_channels;
    }

    public SharedObject setRadios(List<Radio> radios) {
        this.radios = radios;
        return this;
    }

    public void setSerieses(List<Series> serieses) {
        this.serieses = serieses;
    }

    public void setServers(List<Server> servers) {
        this.servers = servers;
    }

    public void setUpdateinfo(List<Update> updateinfo) {
        this.updateinfo = updateinfo;
    }

    public void setVods(List<Vod> vods) {
        this.vods = vods;
    }

    public SharedObject setmContext(Context mContext) {
        this.mContext = mContext;
        return this;
    }

    /**
     * Prints only servers, logins, channels and vods.
     */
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
