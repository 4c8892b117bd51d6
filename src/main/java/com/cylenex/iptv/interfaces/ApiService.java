/*
 * Declares the server calls as a Retrofit interface. Each method takes its address through @Url,
 * so a relative suffix is resolved against the base URL of the Retrofit instance that builds it.
 * Except for the two GETs, each method sends its parameters as a form-encoded POST body. Those
 * bodies share device fields (usercode, pid, mac, sn, check), and content calls add k, lang and p.
 * Results arrive as RxJava streams, so a request is made only on subscription, and the Retrofit
 * instance's converter decodes the list.
 */
package com.cylenex.iptv.interfaces;

import com.cylenex.iptv.models.Series.Series;
import com.cylenex.iptv.models.channel.Channel;
import com.cylenex.iptv.models.entertainment.Entertainment;
import com.cylenex.iptv.models.episode.Episode;
import com.cylenex.iptv.models.fav.FavItem;
import com.cylenex.iptv.models.login.Login;
import com.cylenex.iptv.models.music.Music;
import com.cylenex.iptv.models.radio.Radio;
import com.cylenex.iptv.models.seriesinfo.SeriesInfo;
import com.cylenex.iptv.models.server.Server;
import com.cylenex.iptv.models.subtitle.Subtitle;
import com.cylenex.iptv.models.update.Update;
import com.cylenex.iptv.models.vod.Vod;
import com.cylenex.iptv.models.vodinfo.VodInfo;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import java.util.List;

public interface ApiService {

    /**
     * Takes no parameters beyond the address.
     */
    @GET
    Flowable<List<Update>> getUpdates(@Url String suffix);

    /**
     * Sends model and cs but no lang, page or server field.
     */
    @FormUrlEncoded
    @POST
    Flowable<List<Login>> getLogin(
            @Url String suffix,
            @Field("usercode") String usercode,
            @Field("pid") int pid,
            @Field("mac") String mac,
            @Field("sn") String sn,
            @Field("k") String key,
            @Field("model") String model,
            @Field("cs") String cs,
            @Field("check") String check);

    /**
     * Takes a page and a language but no item id.
     */
    @FormUrlEncoded
    @POST
    Flowable<List<Vod>> getVods(
            @Url String suffix,
            @Field("usercode") String usercode,
            @Field("pid") int pid,
            @Field("mac") String mac,
            @Field("sn") String sn,
            @Field("page") String page,
            @Field("lang") String lang,
            @Field("k") String key,
            @Field("p") String server,
            @Field("check") String check);

    /**
     * Asks about one item through itemid, with the same field set as getVodInfo, getSubtitles and
     * getEpisodes.
     */
    @FormUrlEncoded
    @POST
    Flowable<List<SeriesInfo>> getSeriesInfo(
            @Url String suffix,
            @Field("usercode") String usercode,
            @Field("pid") int pid,
            @Field("mac") String mac,
            @Field("sn") String sn,
            @Field("page") String page,
            @Field("p") String server,
            @Field("itemid") String itemid,
            @Field("lang") String lang,
            @Field("k") String key,
            @Field("check") String check);

    @FormUrlEncoded
    @POST
    Flowable<List<FavItem>> getFavorites(
            @Url String suffix,
            @Field("usercode") String usercode,
            @Field("pid") Integer pid,
            @Field("mac") String mac,
            @Field("sn") String sn,
            @Field("page") String page,
            @Field("itemtype") Integer type,
            @Field("itemid") Integer itemId,
            @Field("cs") String cs,
            @Field("check") String check);

    /**
     * Same as getLogin with a leading client field.
     */
    @FormUrlEncoded
    @POST
    Flowable<List<Login>> loginWithClient(
            @Url String suffix,
            @Field("client") String client,
            @Field("usercode") String usercode,
            @Field("pid") int pid,
            @Field("mac") String mac,
            @Field("sn") String sn,
            @Field("k") String key,
            @Field("model") String model,
            @Field("cs") String cs,
            @Field("check") String check);

    /**
     * Sends no usercode, pid or k, and here check is a long rather than a String.
     */
    @FormUrlEncoded
    @POST
    Flowable<List<Server>> getServers(
            @Url String suffix,
            @Field("page") String page,
            @Field("mac") String mac,
            @Field("sn") String sn,
            @Field("cs") String cs,
            @Field("check") long check);

    /**
     * Same field set as getMusic, getEntertainment and getRadios, with no page or item id.
     */
    @FormUrlEncoded
    @POST
    Flowable<List<Channel>> getChannels(
            @Url String suffix,
            @Field("usercode") String usercode,
            @Field("pid") int pid,
            @Field("mac") String mac,
            @Field("sn") String sn,
            @Field("k") String key,
            @Field("lang") String lang,
            @Field("p") String server,
            @Field("check") String check);

    /**
     * List call with page and lang, shaped like getVods.
     */
    @FormUrlEncoded
    @POST
    Flowable<List<Series>> getSeries(
            @Url String suffix,
            @Field("usercode") String usercode,
            @Field("pid") int pid,
            @Field("mac") String mac,
            @Field("sn") String sn,
            @Field("page") String page,
            @Field("lang") String lang,
            @Field("k") String key,
            @Field("p") String server,
            @Field("check") String check);

    /**
     * Detail call keyed by itemid.
     */
    @FormUrlEncoded
    @POST
    Flowable<List<VodInfo>> getVodInfo(
            @Url String suffix,
            @Field("usercode") String usercode,
            @Field("pid") int pid,
            @Field("mac") String mac,
            @Field("sn") String sn,
            @Field("page") String page,
            @Field("p") String server,
            @Field("itemid") String itemid,
            @Field("lang") String lang,
            @Field("k") String key,
            @Field("check") String check);

    /**
     * Returns Observable of ResponseBody rather than Flowable of a model list, so callers handle it
     * apart from the other calls.
     */
    @GET
    Observable<ResponseBody> getBody(@Url String suffix);

    /**
     * Fetches the music list by language and server.
     */
    @FormUrlEncoded
    @POST
    Flowable<List<Music>> getMusic(
            @Url String suffix,
            @Field("usercode") String usercode,
            @Field("pid") int pid,
            @Field("mac") String mac,
            @Field("sn") String sn,
            @Field("k") String key,
            @Field("lang") String lang,
            @Field("p") String server,
            @Field("check") String check);

    /**
     * Fetches the subtitle list for one item through itemid.
     */
    @FormUrlEncoded
    @POST
    Flowable<List<Subtitle>> getSubtitles(
            @Url String suffix,
            @Field("usercode") String usercode,
            @Field("pid") int pid,
            @Field("mac") String mac,
            @Field("sn") String sn,
            @Field("page") String page,
            @Field("p") String server,
            @Field("itemid") String itemid,
            @Field("lang") String lang,
            @Field("k") String key,
            @Field("check") String check);

    /**
     * Fetches the entertainment list by language and server.
     */
    @FormUrlEncoded
    @POST
    Flowable<List<Entertainment>> getEntertainment(
            @Url String suffix,
            @Field("usercode") String usercode,
            @Field("pid") int pid,
            @Field("mac") String mac,
            @Field("sn") String sn,
            @Field("k") String key,
            @Field("lang") String lang,
            @Field("p") String server,
            @Field("check") String check);

    /**
     * Fetches the episodes for one item through itemid.
     */
    @FormUrlEncoded
    @POST
    Flowable<List<Episode>> getEpisodes(
            @Url String suffix,
            @Field("usercode") String usercode,
            @Field("pid") int pid,
            @Field("mac") String mac,
            @Field("sn") String sn,
            @Field("page") String page,
            @Field("p") String server,
            @Field("itemid") String itemid,
            @Field("lang") String lang,
            @Field("k") String key,
            @Field("check") String check);

    /**
     * Fetches the radio list by language and server.
     */
    @FormUrlEncoded
    @POST
    Flowable<List<Radio>> getRadios(
            @Url String suffix,
            @Field("usercode") String usercode,
            @Field("pid") int pid,
            @Field("mac") String mac,
            @Field("sn") String sn,
            @Field("k") String key,
            @Field("lang") String lang,
            @Field("p") String server,
            @Field("check") String check);

}
