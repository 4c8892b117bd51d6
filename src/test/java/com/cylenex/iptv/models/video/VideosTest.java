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

    /** A video whose filter run waits at it until go opens, as a run through a long list takes its time. */
    private static Vod held(CountDownLatch go) {
        Vod v = new Vod() {
            @Override
            public String getGenre() {
                try {
                    go.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                return super.getGenre();
            }
        };
        v.setName("Delta");
        v.setGenre("Drama");
        v.setCategory("Kids");
        return v;
    }

    /** Runs one filter step and returns the names it lets through, in list order. */
    private String filter(char c, String keyword) throws InterruptedException {
        StringBuilder names = new StringBuilder();
        assertTrue(start(c, keyword, names).await(5, TimeUnit.SECONDS));
        return names.toString().trim();
    }

    /** Starts one filter step; once the latch opens, names holds the names it let through. */
    private CountDownLatch start(char c, String keyword, StringBuilder names) {
        CountDownLatch done = new CountDownLatch(1);
        videos.filterBy(c, keyword, new Videos.OnFilterListener() {
            @Override
            public <T> void onFilter(List<T> result) {
                for (T v : result) names.append(((Video) v).getName()).append(' ');
                done.countDown();
            }
        });
        return done;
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

    /** A video without genre, category, year or age passes no filter on them, and the others as before. */
    @Test
    public void aVideoWithoutFieldsPassesNoFilterOnThem() throws Exception {
        list.add(vod("Delta", null, null, null, null, null, false));
        assertEquals("Beta Alpha Gamma Delta", filter('s', "a"));
        assertEquals("Alpha Gamma", filter('c', "Movies"));
        assertEquals("Alpha Gamma", filter('g', "Action"));
        assertEquals("Gamma", filter('y', "2021"));
        assertEquals("Beta Alpha Gamma Delta", filter('c', "ALL"));
        assertEquals("Beta", filter('a', "7"));
    }

    /** A run still going keeps the filters of its own call; the next call's search is its own. */
    @Test
    public void aRunKeepsItsFiltersWhenTheNextCallComes() throws Exception {
        CountDownLatch go = new CountDownLatch(1);
        list.add(0, held(go));
        StringBuilder first = new StringBuilder();
        StringBuilder second = new StringBuilder();
        CountDownLatch firstDone = start('g', "Action", first);
        CountDownLatch secondDone = start('s', "Alp", second);
        go.countDown();
        assertTrue(firstDone.await(5, TimeUnit.SECONDS) && secondDone.await(5, TimeUnit.SECONDS));
        assertEquals("Alpha Gamma", first.toString().trim());
        assertEquals("Alpha", second.toString().trim());
    }

    /** A sort while a filter run is still going leaves the run to finish on the list as it was. */
    @Test
    public void aSortDuringARunLeavesTheRunWhole() throws Exception {
        CountDownLatch go = new CountDownLatch(1);
        list.add(0, held(go));
        StringBuilder names = new StringBuilder();
        CountDownLatch done = start('c', "ALL", names);
        videos.sortBy("Name", false);
        go.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("Delta Beta Alpha Gamma", names.toString().trim());
        assertEquals("Alpha Beta Delta Gamma", names());
    }

    /** A video without the key's value sorts first, and last the other way. */
    @Test
    public void aMissingValueSortsFirst() {
        list.add(vod("Delta", null, null, null, null, null, false));
        videos.sortBy("Year", false);
        assertEquals("Delta Alpha Beta Gamma", names());
        videos.sortBy("Year", true);
        assertEquals("Gamma Beta Alpha Delta", names());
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
