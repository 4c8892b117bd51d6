/*
 * Exercises the RequestManager of a started MainActivity against the portal server, collecting
 * every result through one ResultCallback. The callback appends each onNext value to answers,
 * keeps the last error and marks completion, so tests read answers by index in call order.
 * Requests finish asynchronously, so each call is followed by idle before answers, sharedObject or
 * appState are read.
 */
package com.cylenex.iptv.api;

import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.callbacks.ResultCallback;
import com.cylenex.iptv.models.Series.Series;
import com.cylenex.iptv.models.category.Category;
import com.cylenex.iptv.models.channel.Channel;
import com.cylenex.iptv.models.login.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.cylenex.iptv.AppTestSupport.idle;
import static com.cylenex.iptv.AppTestSupport.newProcess;
import static com.cylenex.iptv.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** RequestManager as the screens call it, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private MainActivity activity;
    private RequestManager requestManager;
    /**
     * Filled in onNext order. favouriteIsAddedThenRemoved relies on index 0 being the add's answer
     * and index 1 the delete's.
     */
    private final List<Object> answers = new ArrayList<>();
    /**
     * Holds the last value passed to onError and stays null until a failure arrives. JUnit makes a
     * new instance per test, so it starts null each time.
     */
    private Throwable error;
    private boolean completed;

    private final ResultCallback callback = new ResultCallback() {
        @Override public void onStart() {}
        @Override public void onNext(Object o) { answers.add(o); }
        @Override public void onError(Throwable e) { error = e; }
        @Override public void onComplete() { completed = true; }
    };

    @Before
    public void setUp() throws Exception {
        newProcess();
        activity = startApp();
        requestManager = activity.requestManager;
        // The same callback is set on the manager here and also passed explicitly to checkLogin,
        // so both routes fill the same fields.
        requestManager.setCallback(callback);
    }

    @Test
    public void loginIsRefusedAndKept() throws Exception {
        // checkLogin sends the stored code. The portal answers INACTIVE for it, and the login is
        // kept in sharedObject even though it is not active.
        activity.lifecycleHelper.putString("code", "123456");
        requestManager.checkLogin(false, true, callback);
        idle();
        Login login = (Login) answers.get(0);
        assertEquals("INACTIVE", login.getStatus());
        assertEquals(login, activity.sharedObject.getLogin());
        assertTrue(completed);
    }

    @Test
    public void channelsJoinThePopcornOnesWithTheirCategoriesAndLanguages() throws Exception {
        // The popcorn channels are loaded before the main list; once both are in, the popcorn
        // channel sits last, at index 4 of 5.
        requestManager.loadPopcornChannels();
        idle();
        requestManager.loadChannels();
        idle();
        List<Channel> channels = activity.sharedObject.getChannels();
        assertEquals(5, channels.size());
        assertEquals("PopCorn", channels.get(4).getCategory());
        // The first language is an All entry that holds the full category list, PopCorn included.
        assertEquals("All", activity.sharedObject.getLanguages().get(0).getName());
        assertEquals(activity.sharedObject.getCategories(), activity.sharedObject.getLanguages().get(0).getCategories());
        assertTrue(activity.sharedObject.getCategories().contains(new Category("PopCorn")));
    }

    @Test
    public void vodListAndSeriesDetailAreStoredWhereTheScreensRead() throws Exception {
        requestManager.loadVodList();
        idle();
        assertEquals("The Long Road", activity.sharedObject.getVods().get(0).getName());
        requestManager.loadSerieses();
        idle();
        Series series = activity.sharedObject.getSerieses().get(0);
        // The series detail goes to appState, not sharedObject, together with the series it was
        // asked for.
        requestManager.loadSeriesDetail(series, 0);
        idle();
        assertEquals(series.getId(), activity.appState.getSeriesInfo().getId());
        assertEquals(series, activity.appState.getSelectedSeries());
    }

    @Test
    public void favouriteIsAddedThenRemoved() throws Exception {
        activity.lifecycleHelper.putString("code", "fav-test");
        // Add and del use the same ids. Each answer is the favourites list after the change: one
        // entry after the add, none after the delete.
        requestManager.sendFavoriteRequest("add", 2, 101);
        idle();
        assertEquals(1, ((List<?>) answers.get(0)).size());
        requestManager.sendFavoriteRequest("del", 2, 101);
        idle();
        assertEquals(0, ((List<?>) answers.get(1)).size());
    }

    @Test
    public void linksAreDecodedAndPidsExtracted() throws Exception {
        requestManager.loadChannels();
        idle();
        Channel first = activity.sharedObject.getChannels().get(0);
        // The stored link is not the plain URL; decryptResponse with 2 turns it into the media
        // URL.
        assertEquals("http://127.0.0.1:8090/media/channel/1.ts", RequestManager.decryptResponse(first.getLink(), 2));
        String[] url = new String[1];
        // postExtractRequest answers through the lambda, and the one-element array lets the lambda
        // hand the URL back to the test.
        requestManager.postExtractRequest(first.getPId(), "c", s -> url[0] = s);
        idle();
        assertEquals("http://127.0.0.1:8090/media/channel/1.ts", url[0]);
    }

    @Test
    public void anUnreachableServerReachesOnError() throws Exception {
        // Nothing listens on port 1 of localhost, so the connection fails. The failure must reach
        // onError and produce no onNext.
        requestManager.loadImage("http://127.0.0.1:1/none.png");
        idle();
        assertNotNull(error);
        assertTrue(answers.isEmpty());
    }
}
