package com.cylenex.iptv.models.video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Keeps one list and the current value of each filter. The values "Genre", "Year", "Age", "ALL"
 * and "" mean no filtering on that field.
 */
public class Videos<T extends Video> {

    private List<T> videos;

    private String currentGenre = "Genre";
    private String currentYear = "Year";
    private String currentAge = "Age";
    private String currentTime = "ALL";
    private String currentSearch = "";
    private String currentCategory = "ALL";
    private String currentFavorit = "FAVORIT";
    private OnReset resetListener = null;

    /**
     * Stores the caller's list itself, not a copy. sortBy reorders that same list in place.
     */
    public Videos(List<T> vods) {
        this.videos = vods;
    }

    /**
     * The filter char picks which field the keyword updates. An unknown char changes no field but
     * still reruns the filter. The result reaches the listener on a new background thread, not the
     * caller's thread.
     */
    public void filterBy(char filter, String keyword, OnFilterListener filterListener) {
        List<Video> filteredData = new ArrayList<>();
        switch (filter) {
            case 't':
                currentTime = keyword;
                break;

            case 'y':
                currentYear = keyword;
                break;

            case 'g':
                currentGenre = keyword;
                break;

            // Changing the category first clears every other filter and fires the reset listener.
            case 'c':
                reset();
                currentCategory = keyword;
                break;
                case 's':
                currentSearch = keyword;
                break;

            case 'a':
                currentAge = keyword;
                break;
        }

        // The run works on a copy of the list and of the filters as they are now, so a sort or a
        // later call does not change a run already going. The search term applies to this run
        // only: it is cleared here, so the next call ignores it unless it sets 's' again.
        final List<T> list = new ArrayList<>(videos);
        final String category = currentCategory, genre = currentGenre, year = currentYear,
                time = currentTime, age = currentAge, search = currentSearch;
        currentSearch = "";

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Video v : list) {
                    // Parts are compared exactly, spaces included. With "Drama, Action", the
                    // second part is " Action", which does not match "Action". A missing genre
                    // or field matches no filter value.
                    String[] genres = v.getGenre() == null ? new String[0] : v.getGenre().split(",");
                    boolean genreMatches = false;

                    for (String s : genres) {
                        if (s.equals(genre)) {
                            genreMatches = true;
                            break;
                        }
                    }

                    // If date is missing or not a number, this stays 0. The item then passes only
                    // when the time filter is "ALL" or not above 0.
                    long lastupdated = 0;

                    try {
                        // Seconds to milliseconds, e.g. "1600" gives 1600000.
                        lastupdated = Long.parseLong(v.getDate()) * 1000;
                    } catch (Exception ignored) {
                    }

                    // An item is kept only when every active filter matches. When the time filter
                    // is not "ALL", it must parse as a long in milliseconds.
                    boolean matches = (category.equals("ALL") ||
                            (category.equals("FAVORIT") && v.isFav())  ||
                            category.equals(v.getCategory())) &&
                            (genre.equals("Genre") || genreMatches) &&
                            (year.equals("Year") || year.equals(v.getYear())) &&
                            (time.equals("ALL") || lastupdated >= Long.parseLong(time)) &&
                            (age.equals("Age") || age.equals(v.getAge())) &&
                            (search.equals("") || v.getName() != null && v.getName().contains(search));

                    if (matches) {
                        filteredData.add(v);
                    }
                }

                if (filterListener != null)
                    filterListener.onFilter(filteredData);
            }
        }).start();
    }

    /**
     * The keyword is a getter suffix, e.g. "Year" calls getYear(). Values are compared as strings,
     * so "9" sorts after "10"; a missing value counts as "" and sorts first.
     */
    public void sortBy(String keyword, boolean desc) {
        Comparator<Video> comparator = (v1, v2) -> {
            String a = Objects.toString(v1.getName(), "");
            String b = Objects.toString(v2.getName(), "");

            try {
                a = Objects.toString(Video.class.getMethod("get" + keyword).invoke(v1), "");
                b = Objects.toString(Video.class.getMethod("get" + keyword).invoke(v2), "");
            } catch (Exception ignored) {
            }

            return a.compareTo(b);
        };

        if (desc)
            Collections.sort(videos, Collections.reverseOrder(comparator));
        else
            Collections.sort(videos, comparator);
    }

    /**
     * Puts every filter back to its no-filter value, then notifies the reset listener.
     */
    public void reset() {
        currentGenre = "Genre";
        currentYear = "Year";
        currentAge = "Age";
        currentTime = "ALL";
        currentSearch = "";
        currentCategory = "ALL";
        currentFavorit = "FAVORIT";
        if (resetListener != null)
            resetListener.onReset();
    }

    public void setOnResetListener(OnReset listener) {
        this.resetListener = listener;
    }

    public interface OnFilterListener {
        <T> void onFilter(List<T> list);
    }

    public interface OnReset {
        void onReset();
    }
}
