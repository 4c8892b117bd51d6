package com.cylenex.iptv.models.video;

import com.cylenex.iptv.models.vod.Vod;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VideosTest {

    private List<Vod> list;
    private Videos<Vod> videos;

    private static Vod vod(String name, String genre, String category, String year, String date, String age, boolean fav) {
        Vod v = new Vod();
        v.setName(name);
        v.setGenre(genre);
        v.setCategory(category);
        v.setYear(year);
        v.setDate(date);
        v.setAge(age);
        v.setFav(fav);
        return v;
    }

    @Before
    public void setUp() {
        list = new ArrayList<>(Arrays.asList(
                vod("Beta", "Comedy", "Kids", "2020", "1500000000", "7", false),
                vod("Alpha", "Drama,Action", "Movies", "2019", "1600000000", "12", true),
                vod("Gamma", "Action", "Movies", "2021", "1700000000", "16", false)));
        videos = new Videos<>(list);
    }

    /** Runs one filter step and returns the names it lets through, in list order. */
    private String filter(char c, String keyword) throws InterruptedException {
        StringBuilder names = new StringBuilder();
        CountDownLatch done = new CountDownLatch(1);
        videos.filterBy(c, keyword, new Videos.OnFilterListener() {
            @Override
            public <T> void onFilter(List<T> result) {
                for (T v : result) names.append(((Video) v).getName()).append(' ');
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return names.toString().trim();
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        for (Vod v : list) names.append(v.getName()).append(' ');
        return names.toString().trim();
    }

    @Test
    public void filtersAddUpAndCategoryResetsThem() throws Exception {
        assertEquals("Alpha Gamma", filter('c', "Movies"));
        assertEquals("Alpha Gamma", filter('g', "Action"));   // "Drama,Action" holds Action
        assertEquals("Gamma", filter('y', "2021"));
        assertEquals("Alpha", filter('c', "FAVORIT"));        // genre and year cleared

        assertEquals("Alpha", filter('a', "12"));
        assertEquals("Alpha", filter('t', "1600000000000"));  // date in s, threshold in ms
        final boolean[] reset = {false};
        videos.setOnResetListener(() -> reset[0] = true);
        assertEquals("Beta Alpha Gamma", filter('c', "ALL"));
        assertTrue(reset[0]);
        assertEquals("Alpha Gamma", filter('t', "1600000000000"));
    }

    @Test
    public void searchMatchesNamesForOneRunOnly() throws Exception {
        assertEquals("Gamma", filter('s', "amm"));
        assertEquals("Beta Alpha Gamma", filter('y', "Year"));
    }

    @Test
    public void sortsByEachKeyBothWays() {
        videos.sortBy("Name", false);
        assertEquals("Alpha Beta Gamma", names());
        videos.sortBy("Name", true);
        assertEquals("Gamma Beta Alpha", names());
        videos.sortBy("Date", true);
        assertEquals("Gamma Alpha Beta", names());
        videos.sortBy("Year", false);
        assertEquals("Alpha Beta Gamma", names());
        videos.sortBy("Age", false);   // as text: "12" < "16" < "7"
        assertEquals("Alpha Gamma Beta", names());
        // A key with no getter ("RATING" in the sort menu) sorts by name
        videos.sortBy("RATING", true);
        assertEquals("Gamma Beta Alpha", names());
    }
}
