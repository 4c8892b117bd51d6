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

import d.ad;

import f.c.o;
import f.c.x;

import java.util.List;

/**
 * Every method takes the suffix first. The literal in each field annotation is the key, not the
 * Java parameter name: "k" is bound to key, "p" to server and "itemtype" to type. Renaming a
 * parameter leaves its key unchanged, but editing a literal changes it.
 */
public interface ApiService {

    /**
     * Takes only the suffix and no keyed fields, like getBody.
     */
    @f.c.f_2
    b.a.d_2<List<Update>> getUpdates(@x String suffix);

    /**
     * Shares its field list with loginWithClient except for client. It sends k, model and cs but
     * no lang or p.
     */
    @f.c.e_2
    @o
    b.a.d_2<List<Login>> getLogin(
            @x String suffix,
            @f.c.c_2(a = "usercode") String usercode,
            @f.c.c_2(a = "pid") int pid,
            @f.c.c_2(a = "mac") String mac,
            @f.c.c_2(a = "sn") String sn,
            @f.c.c_2(a = "k") String key,
            @f.c.c_2(a = "model") String model,
            @f.c.c_2(a = "cs") String cs,
            @f.c.c_2(a = "check") String check);

    @f.c.e_2
    @o
    b.a.d_2<List<Vod>> getVods(
            @x String suffix,
            @f.c.c_2(a = "usercode") String usercode,
            @f.c.c_2(a = "pid") int pid,
            @f.c.c_2(a = "mac") String mac,
            @f.c.c_2(a = "sn") String sn,
            @f.c.c_2(a = "page") String page,
            @f.c.c_2(a = "lang") String lang,
            @f.c.c_2(a = "k") String key,
            @f.c.c_2(a = "p") String server,
            @f.c.c_2(a = "check") String check);

    /**
     * Callers pass arguments by position. Here p and itemid come before lang and k, unlike getVods
     * where lang precedes k and p, so a swap of two Strings would still compile.
     */
    @f.c.e_2
    @o
    b.a.d_2<List<SeriesInfo>> getSeriesInfo(
            @x String suffix,
            @f.c.c_2(a = "usercode") String usercode,
            @f.c.c_2(a = "pid") int pid,
            @f.c.c_2(a = "mac") String mac,
            @f.c.c_2(a = "sn") String sn,
            @f.c.c_2(a = "page") String page,
            @f.c.c_2(a = "p") String server,
            @f.c.c_2(a = "itemid") String itemid,
            @f.c.c_2(a = "lang") String lang,
            @f.c.c_2(a = "k") String key,
            @f.c.c_2(a = "check") String check);

    /**
     * pid, type and itemId are boxed Integer here, unlike the int pid elsewhere, so a caller can
     * pass null, which an int cannot hold. It sends cs but no k, lang or p.
     */
    @f.c.e_2
    @o
    b.a.d_2<List<FavItem>> getFavorites(
            @x String suffix,
            @f.c.c_2(a = "usercode") String usercode,
            @f.c.c_2(a = "pid") Integer pid,
            @f.c.c_2(a = "mac") String mac,
            @f.c.c_2(a = "sn") String sn,
            @f.c.c_2(a = "page") String page,
            @f.c.c_2(a = "itemtype") Integer type,
            @f.c.c_2(a = "itemid") Integer itemId,
            @f.c.c_2(a = "cs") String cs,
            @f.c.c_2(a = "check") String check);

    /**
     * Same fields as getLogin, with client added straight after the suffix.
     */
    @f.c.e_2
    @o
    b.a.d_2<List<Login>> loginWithClient(
            @x String suffix,
            @f.c.c_2(a = "client") String client,
            @f.c.c_2(a = "usercode") String usercode,
            @f.c.c_2(a = "pid") int pid,
            @f.c.c_2(a = "mac") String mac,
            @f.c.c_2(a = "sn") String sn,
            @f.c.c_2(a = "k") String key,
            @f.c.c_2(a = "model") String model,
            @f.c.c_2(a = "cs") String cs,
            @f.c.c_2(a = "check") String check);

    /**
     * The only call without usercode, pid or k, and the only one whose check is a long rather than
     * a String.
     */
    @f.c.e_2
    @o
    b.a.d_2<List<Server>> getServers(
            @x String suffix,
            @f.c.c_2(a = "page") String page,
            @f.c.c_2(a = "mac") String mac,
            @f.c.c_2(a = "sn") String sn,
            @f.c.c_2(a = "cs") String cs,
            @f.c.c_2(a = "check") long check);

    /**
     * Same field order as getMusic, getEntertainment and getRadios: k, then lang, then p, with no
     * page.
     */
    @f.c.e_2
    @o
    b.a.d_2<List<Channel>> getChannels(
            @x String suffix,
            @f.c.c_2(a = "usercode") String usercode,
            @f.c.c_2(a = "pid") int pid,
            @f.c.c_2(a = "mac") String mac,
            @f.c.c_2(a = "sn") String sn,
            @f.c.c_2(a = "k") String key,
            @f.c.c_2(a = "lang") String lang,
            @f.c.c_2(a = "p") String server,
            @f.c.c_2(a = "check") String check);

    @f.c.e_2
    @o
    b.a.d_2<List<Series>> getSeries(
            @x String suffix,
            @f.c.c_2(a = "usercode") String usercode,
            @f.c.c_2(a = "pid") int pid,
            @f.c.c_2(a = "mac") String mac,
            @f.c.c_2(a = "sn") String sn,
            @f.c.c_2(a = "page") String page,
            @f.c.c_2(a = "lang") String lang,
            @f.c.c_2(a = "k") String key,
            @f.c.c_2(a = "p") String server,
            @f.c.c_2(a = "check") String check);

    /**
     * Same field order as getSeriesInfo, getSubtitles and getEpisodes: page, p, itemid, lang, k.
     */
    @f.c.e_2
    @o
    b.a.d_2<List<VodInfo>> getVodInfo(
            @x String suffix,
            @f.c.c_2(a = "usercode") String usercode,
            @f.c.c_2(a = "pid") int pid,
            @f.c.c_2(a = "mac") String mac,
            @f.c.c_2(a = "sn") String sn,
            @f.c.c_2(a = "page") String page,
            @f.c.c_2(a = "p") String server,
            @f.c.c_2(a = "itemid") String itemid,
            @f.c.c_2(a = "lang") String lang,
            @f.c.c_2(a = "k") String key,
            @f.c.c_2(a = "check") String check);

    /**
     * Returns b.a.o of ad rather than b.a.d_2 of a model list, so callers handle it apart from the
     * other calls.
     */
    @f.c.f_2
    b.a.o<ad> getBody(@x String suffix);

    @f.c.e_2
    @o
    b.a.d_2<List<Music>> getMusic(
            @x String suffix,
            @f.c.c_2(a = "usercode") String usercode,
            @f.c.c_2(a = "pid") int pid,
            @f.c.c_2(a = "mac") String mac,
            @f.c.c_2(a = "sn") String sn,
            @f.c.c_2(a = "k") String key,
            @f.c.c_2(a = "lang") String lang,
            @f.c.c_2(a = "p") String server,
            @f.c.c_2(a = "check") String check);

    @f.c.e_2
    @o
    b.a.d_2<List<Subtitle>> getSubtitles(
            @x String suffix,
            @f.c.c_2(a = "usercode") String usercode,
            @f.c.c_2(a = "pid") int pid,
            @f.c.c_2(a = "mac") String mac,
            @f.c.c_2(a = "sn") String sn,
            @f.c.c_2(a = "page") String page,
            @f.c.c_2(a = "p") String server,
            @f.c.c_2(a = "itemid") String itemid,
            @f.c.c_2(a = "lang") String lang,
            @f.c.c_2(a = "k") String key,
            @f.c.c_2(a = "check") String check);

    @f.c.e_2
    @o
    b.a.d_2<List<Entertainment>> getEntertainment(
            @x String suffix,
            @f.c.c_2(a = "usercode") String usercode,
            @f.c.c_2(a = "pid") int pid,
            @f.c.c_2(a = "mac") String mac,
            @f.c.c_2(a = "sn") String sn,
            @f.c.c_2(a = "k") String key,
            @f.c.c_2(a = "lang") String lang,
            @f.c.c_2(a = "p") String server,
            @f.c.c_2(a = "check") String check);

    @f.c.e_2
    @o
    b.a.d_2<List<Episode>> getEpisodes(
            @x String suffix,
            @f.c.c_2(a = "usercode") String usercode,
            @f.c.c_2(a = "pid") int pid,
            @f.c.c_2(a = "mac") String mac,
            @f.c.c_2(a = "sn") String sn,
            @f.c.c_2(a = "page") String page,
            @f.c.c_2(a = "p") String server,
            @f.c.c_2(a = "itemid") String itemid,
            @f.c.c_2(a = "lang") String lang,
            @f.c.c_2(a = "k") String key,
            @f.c.c_2(a = "check") String check);

    @f.c.e_2
    @o
    b.a.d_2<List<Radio>> getRadios(
            @x String suffix,
            @f.c.c_2(a = "usercode") String usercode,
            @f.c.c_2(a = "pid") int pid,
            @f.c.c_2(a = "mac") String mac,
            @f.c.c_2(a = "sn") String sn,
            @f.c.c_2(a = "k") String key,
            @f.c.c_2(a = "lang") String lang,
            @f.c.c_2(a = "p") String server,
            @f.c.c_2(a = "check") String check);

}
