/*
 * Sends every portal call through request or requestBody, which cancel an earlier call of the same
 * name, then run the call and hand the answer on. Each call carries the stored code, a MAC
 * address, Build.SERIAL and often the model and info language, all gathered anew at call time.
 * List loads also rebuild the category and language filters in PlaybackHelper from the items they
 * receive. Most public methods report to this.callback, so setCallback must come first; checkLogin
 * sets it itself, and loadEpg takes its own.
 */
package com.cylenex.iptv.api;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.IptvApplication;
import com.cylenex.iptv.R;
import com.cylenex.iptv.callbacks.ResultCallback;
import com.cylenex.iptv.core.AppState;
import com.cylenex.iptv.core.DeviceInfo;
import com.cylenex.iptv.core.PlaybackHelper;
import com.cylenex.iptv.core.SettingsStore;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.interfaces.ApiService;
import com.cylenex.iptv.models.Series.Series;
import com.cylenex.iptv.models.channel.Channel;
import com.cylenex.iptv.models.epg.Epg;
import com.cylenex.iptv.models.login.Login;
import com.cylenex.iptv.models.music.Music;
import com.cylenex.iptv.models.radio.Radio;
import com.cylenex.iptv.models.shared.SharedObject;
import com.cylenex.iptv.models.vod.Vod;
import com.cylenex.iptv.models.yahoo.Query;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * Asks the portal server for everything the screens show. Each request reports to the callback
 * set last before it (onStart at once, then onNext, onError and onComplete on the main thread),
 * stores its answer where the screens read it, and keeps its Disposable in
 * BaseActivity.disposables under its name.
 */
public class RequestManager {
    private static RequestManager instance;
    /**
     * One ObjectMapper is shared by loadEpg and loadWeather; a Jackson mapper can be reused across
     * calls once configured.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    private final Context context;
    private ApiService api;
    /**
     * Replaced by every setCallback, including the one in checkLogin. request reads it when
     * called, while loadWeather and loadImage pass it to requestBody.
     */
    private ResultCallback callback;

    private RequestManager(Context context) {
        this.context = context;
    }

    public static RequestManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton holds no activity alive.
            instance = new RequestManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The portal's address: the server_url setting. */
    public static String interleaveKeyParts() {
        return IptvApplication.getAppContext().getString(R.string.server_url);
    }

    /** Mode 1 is an address, which comes as it is; mode 2 a link the server sends in Base64. */
    public static String decryptResponse(String value, int mode) {
        // Any mode other than 2, not only 1, returns the value unchanged.
        if (mode == 2) {
            return new String(Base64.decode(value, Base64.DEFAULT));
        }
        return value;
    }

    public static String getAppVersionTag(Context context) {
        // ExoPlayer's Util.getUserAgent builds a user agent string from the app name given and the
        // package's version name.
        return Util.getUserAgent(context, context.getString(R.string.app_name));
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    private ApiService api() {
        if (api == null) {
            // Built on first use and reused for all later calls.
            api = RetrofitClient.create(ApiService.class);
        }
        return api;
    }

    private SharedObject shared() {
        return SharedObject.getInstance(context);
    }

    private String code() {
        return SettingsStore.getInstance(context).getCode();
    }

    private String mac() {
        try {
            // The WLAN address comes first. readWlanMac throws when it has none, and then the
            // Ethernet address is used, or an empty string if that is null, so mac() never returns
            // null.
            return DeviceInfo.getInstance(context).readWlanMac();
        } catch (Exception e) {
            String mac = DeviceInfo.getInstance(context).readEthernetMac();
            return mac == null ? "" : mac;
        }
    }

    private String lang() {
        return AppSettings.getInfoLanguage(context);
    }

    /**
     * Runs one request: the answer goes through store, whose result the callback gets in onNext.
     */
    private <T> void request(String name, Flowable<T> flowable, Function<T, Object> store) {
        // Read once, so onStart and the three subscribed handlers all reach the same callback even
        // if setCallback is called while this request runs.
        ResultCallback callback = this.callback;
        // A new call with the same name disposes the one in flight, so after two quick
        // loadChannels calls only the second answer arrives.
        BaseActivity.disposeRequest(name);
        callback.onStart();
        // store runs in map, before observeOn, so shared state is written before the callback sees
        // the result. An exception thrown by store goes to onError.
        BaseActivity.disposables.put(name, flowable
                .map(store)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onNext, callback::onError, callback::onComplete));
    }

    /** A GET whose body is read as it comes, for the pages that are not form posts. */
    private <T> void requestBody(String name, String suffix, Function<byte[], T> read, ResultCallback callback) {
        BaseActivity.disposeRequest(name);
        callback.onStart();
        BaseActivity.disposables.put(name, api().getBody(suffix)
                .map(body -> read.apply(body.bytes()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onNext, callback::onError, callback::onComplete));
    }

    /**
     * The login with the stored code; onNext gets the Login. With onlyDns the server list is asked
     * instead. The second flag is not read.
     */
    public void checkLogin(boolean onlyDns, boolean showStatus, ResultCallback callback) {
        setCallback(callback);
        sendRequest(null, onlyDns, showStatus);
    }

    /** The login, carrying client (the message to the distributor) when one is given. */
    public void sendRequest(String client, boolean onlyDns, boolean showStatus) {
        // With onlyDns only the server list is asked, under the name "servers", and the login is
        // never sent.
        if (onlyDns) {
            request("servers", api().getServers("servers", "", mac(), Build.SERIAL, "", 0), servers -> {
                shared().setServers(servers);
                return servers;
            });
            return;
        }
        // Both forms run under the name "login", so a newer login cancels one still in flight.
        Flowable<List<Login>> login = client == null
                ? api().getLogin("login", code(), 0, mac(), Build.SERIAL, "", Build.MODEL, "", "")
                : api().loginWithClient("login", client, code(), 0, mac(), Build.SERIAL, "", Build.MODEL, "", "");
        request("login", login, logins -> {
            // The helper turns the list into a map whose "login" entry becomes onNext's value; the
            // full list and that entry are both kept in SharedObject.
            Login answer = (Login) PlaybackHelper.getInstance(context).buildLoginResultFromList(logins).get("login");
            shared().setLogins(logins);
            shared().setLogin(answer);
            return answer;
        });
    }

    /** The account again, for the menu's header. */
    public void refreshContent() {
        // Answers go to whichever callback was set last.
        sendRequest(null, false, false);
    }

    public void loadChannels() {
        request("channels", api().getChannels("channels", code(), 0, mac(), Build.SERIAL, "", lang(), "", ""), channels -> {
            // The popcorn channels, asked first, join the list under their own category
            if (shared().getPopcorn_channels() != null) {
                // They are appended at the end of the emitted list. If loadPopcornChannels has not
                // finished by now, they are left out until the next loadChannels.
                channels.addAll(shared().getPopcorn_channels());
            }
            shared().setChannels(channels);
            loadCategoriesAndLanguages(channels, Channel::getCategory, Channel::getLanguage);
            return channels;
        });
    }

    public void loadPopcornChannels() {
        request("popcorn", api().getChannels("popcorn", code(), 0, mac(), Build.SERIAL, "", lang(), "", ""), channels -> {
            shared().setPopcorn_channels(channels);
            return channels;
        });
    }

    public void loadMultiChannels() {
        // Fetches the same server list as loadChannels but stores it apart, without popcorn
        // channels or filters. Its name "multi" keeps it from cancelling a TV list load.
        request("multi", api().getChannels("channels", code(), 0, mac(), Build.SERIAL, "", lang(), "", ""), channels -> {
            shared().setMultiChannels(channels);
            return channels;
        });
    }

    public void loadVodList() {
        request("vods", api().getVods("vods", code(), 0, mac(), Build.SERIAL, "", lang(), "", "", ""), vods -> {
            shared().setVods(vods);
            loadCategoriesAndLanguages(vods, Vod::getCategory, Vod::getAudio);
            return vods;
        });
    }

    public void loadVodDetail(Vod vod, int position) {
        // An empty answer makes infos.get(0) throw into onError after the VOD is already selected,
        // so vodInfo keeps its old value.
        request("vodinfo", api().getVodInfo("vodinfo", code(), 0, mac(), Build.SERIAL, String.valueOf(position), "", vod.getId(), lang(), "", ""), infos -> {
            AppState.getInstance().setSelectedVod(vod);
            AppState.getInstance().setVodInfo(infos.get(0));
            return infos.get(0);
        });
    }

    public void loadSubtitles(Vod vod) {
        // The answer is passed to onNext as it is and not stored.
        request("subtitles", api().getSubtitles("subtitles", code(), 0, mac(), Build.SERIAL, "", "", vod.getId(), lang(), "", ""), subtitles -> subtitles);
    }

    public void loadSerieses() {
        request("series", api().getSeries("series", code(), 0, mac(), Build.SERIAL, "", lang(), "", "", ""), serieses -> {
            shared().setSerieses(serieses);
            loadCategoriesAndLanguages(serieses, Series::getCategory, Series::getAudio);
            return serieses;
        });
    }

    public void loadSeriesDetail(Series series, int position) {
        // As in loadVodDetail, the position goes to the server as a string, and an empty answer
        // throws at get(0) after the series is selected.
        request("seriesinfo", api().getSeriesInfo("seriesinfo", code(), 0, mac(), Build.SERIAL, String.valueOf(position), "", series.getId(), lang(), "", ""), infos -> {
            AppState.getInstance().setSelectedSeries(series);
            AppState.getInstance().setSeriesInfo(infos.get(0));
            return infos.get(0);
        });
    }

    public void loadSeriesEpisodes(Series series) {
        request("episodes", api().getEpisodes("episodes", code(), 0, mac(), Build.SERIAL, "", "", series.getId(), lang(), "", ""), episodes -> episodes);
    }

    public void loadSeriesSubtitles(Series series) {
        // Uses the name "subtitles" like loadSubtitles, so either cancels the other while in
        // flight.
        request("subtitles", api().getSubtitles("subtitles", code(), 0, mac(), Build.SERIAL, "", "", series.getId(), lang(), "", ""), subtitles -> subtitles);
    }

    public void loadMusics() {
        request("music", api().getMusic("music", code(), 0, mac(), Build.SERIAL, "", lang(), "", ""), musics -> {
            shared().setMusics(musics);
            loadCategoriesAndLanguages(musics, Music::getCategory, Music::getLanguage);
            return musics;
        });
    }

    public void loadRadios() {
        request("radios", api().getRadios("radios", code(), 0, mac(), Build.SERIAL, "", lang(), "", ""), radios -> {
            shared().setRadios(radios);
            loadCategoriesAndLanguages(radios, Radio::getCategory, Radio::getLanguage);
            return radios;
        });
    }

    public void loadEntertainment() {
        request("entertainment", api().getEntertainment("entertainment", code(), 0, mac(), Build.SERIAL, "", lang(), "", ""), videos -> {
            shared().setEntertainment(videos);
            return videos;
        });
    }

    /** Categories first, as the "All" language takes the whole category list. */
    private <T> void loadCategoriesAndLanguages(List<T> items, Function<T, String> category, Function<T, String> language) throws Exception {
        // LinkedHashSet drops repeats and keeps first-seen order: categories News, Sport, News
        // give News, Sport.
        Set<String> categories = new LinkedHashSet<>();
        Set<String> languages = new LinkedHashSet<>();
        for (T item : items) {
            categories.add(category.apply(item));
            languages.add(language.apply(item));
        }
        PlaybackHelper helper = PlaybackHelper.getInstance(context);
        helper.loadCategories(categories);
        helper.loadLanguages(languages);
    }

    /** action is "add" or "del"; type 1 channel, 2 VOD, 3 series, 4 music, 5 radio. */
    public void sendFavoriteRequest(String action, int type, Integer id) {
        // The action joins the path, so "add" asks favorites/add; the answer replaces the stored
        // favourite list.
        request("favorites", api().getFavorites("favorites/" + action, code(), 0, mac(), Build.SERIAL, "", type, id, "", ""), favorites -> {
            shared().setFavItemList(favorites);
            return favorites;
        });
    }

    public void loadUpdateInfo(int id) {
        // The id joins the name, so updates asked with different ids do not cancel each other. An
        // empty answer throws at get(0) into onError after the list is stored.
        request("update" + id, api().getUpdates("updates"), updates -> {
            shared().setUpdateinfo(updates);
            AppState.getInstance().setUpdateInfo(updates.get(0));
            return updates;
        });
    }

    /** The programmes of one channel's guide, delivered as an ArrayList of Epg. */
    public void loadEpg(String id, ResultCallback callback) {
        // All guides share the name "epg", so asking for another channel cancels one still
        // loading. Answers are stored per id; for example, id "12" asks epg?id=12.
        requestBody("epg", "epg?id=" + id, body -> {
            // The body is read as a JSON array into an ArrayList of Epg; a parse failure goes to
            // onError.
            ArrayList<Epg> epgs = mapper.readValue(body, TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, Epg.class));
            shared().putEpgs(id, epgs);
            return epgs;
        }, callback);
    }

    public void loadWeather() {
        requestBody("weather", "weather", body -> mapper.readValue(body, Query.class), callback);
    }

    public void loadImage(String url) {
        // decodeByteArray returns null for bytes it cannot decode, and RxJava 2 turns a null from
        // map into a NullPointerException sent to onError.
        requestBody("image", url, body -> BitmapFactory.decodeByteArray(body, 0, body.length), callback);
    }

    /** The playable URL the server resolves for a pid; type "c" channel, "s" episode, "v" VOD. */
    public void postExtractRequest(String pid, String type, Consumer<String> onUrl) {
        // Unlike the other requests, no callback is involved: onStart is not sent, the trimmed
        // body goes to onUrl, and an error is only printed.
        BaseActivity.disposeRequest("extract");
        BaseActivity.disposables.put("extract", api().getBody("extract?pid=" + pid + "&type=" + type)
                .map(body -> body.string().trim())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onUrl, Throwable::printStackTrace));
    }
}
