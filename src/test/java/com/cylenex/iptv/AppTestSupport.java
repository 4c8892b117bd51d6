/*
 * Gives the Robolectric tests shared steps in a fixed order: newProcess before each test, then
 * startApp, then the other helpers to drive the app. Static fields outlast a single test: the
 * portal server, started once, and the last controller, which newProcess stops. A schedule handler
 * installed when the class loads counts running RxJava tasks. idle polls that count together with
 * the main looper to decide when requests have settled.
 */
package com.cylenex.iptv;

import android.Manifest;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.callbacks.ResultCallback;
import com.cylenex.iptv.models.login.Login;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;

import portal.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the portal stand-in on the port the server_url setting names, a new
 * process for each test (the app's singletons hold the activity they were made with, and on a
 * device destroying an activity ends the process), the app started on a television, and the
 * remote's keys.
 */
public final class AppTestSupport {
    private static PortalServer portal;
    /** The app that startApp started last, left by the next test's newProcess. */
    private static ActivityController<MainActivity> app;
    /** Tasks running on RxJava's threads, the requests to the portal among them, which idle waits for. */
    private static final AtomicInteger running = new AtomicInteger();

    static {
        // Wraps every scheduled task so the count rises as it starts and falls in finally, even
        // when the task throws. A task that is queued but not yet started is not counted.
        RxJavaPlugins.setScheduleHandler(task -> () -> {
            running.incrementAndGet();
            try {
                task.run();
            } finally {
                running.decrementAndGet();
            }
        });
    }

    private AppTestSupport() {
    }

    /**
     * Starts the portal once, leaves the previous test's app as the home key does (its player
     * screens stop and release their players, whose timers would otherwise go on into this test),
     * and clears what the app's previous process kept in static fields.
     */
    public static void newProcess() throws Exception {
        if (portal == null) {
            portal = new PortalServer(8090).start();
        }
        // Only an app that is not destroyed yet is paused and stopped.
        if (app != null && !app.get().isDestroyed()) {
            app.pause().stop();
        }
        app = null;
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        // A relative path, so it is resolved from the working directory.
        clearStatics(new File("target/classes"), "");
        // the support library's FileProvider keeps the first process's folders
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
    }

    /**
     * Recurses through dir, building each class's dotted name from the folder names. It resets the
     * app's own mutable static state: a static field typed as its own class becomes null, and
     * static collections and maps are emptied in place. Final fields, even collections, are
     * skipped, and so are primitives and other types.
     */
    private static void clearStatics(File dir, String pkg) throws Exception {
        for (File file : dir.listFiles()) {
            String name = pkg.isEmpty() ? file.getName() : pkg + "." + file.getName();
            if (file.isDirectory()) {
                clearStatics(file, name);
            } else if (name.startsWith("com.cylenex.iptv.") && name.endsWith(".class") && !name.contains("R$")) {
                // Loads the class without initializing it (false), and the substring drops
                // ".class", which is 6 characters.
                Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, AppTestSupport.class.getClassLoader());
                if (type == IptvApplication.class) {
                    // made anew for each test, before it runs
                    continue;
                }
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                        continue;
                    }
                    field.setAccessible(true);
                    // Matches only a field typed exactly as its declaring class, such as a static
                    // Foo instance inside Foo. A field typed as a superclass or interface stays as
                    // it is.
                    if (field.getType() == type) {
                        field.set(null, null);
                    } else if (Collection.class.isAssignableFrom(field.getType()) && field.get(null) != null) {
                        ((Collection<?>) field.get(null)).clear();
                    } else if (Map.class.isAssignableFrom(field.getType()) && field.get(null) != null) {
                        ((Map<?, ?>) field.get(null)).clear();
                    }
                }
            }
        }
    }

    /** MainActivity with the window focused, as the launcher leaves it; the splash plays. */
    public static MainActivity startApp() {
        // setup runs create, start, postCreate, resume and visible in that order;
        // windowFocusChanged(true) then gives the window focus.
        app = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        return app.get();
    }

    /** The controller of the app that startApp started, to pause and resume it as the system does. */
    public static ActivityController<MainActivity> app() {
        return app;
    }

    /**
     * The app's activity made anew, as after a configuration change, once the user has granted the
     * permissions that it asks for (with the request still open, the new activity's request is cancelled).
     */
    public static MainActivity recreate() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app.recreate().get();
    }

    /** An account the portal would have answered ACTIVE for, for the screens behind the login. */
    public static Login activeLogin() {
        Login login = new Login();
        login.setStatus("ACTIVE");
        login.setExpireDate("20991231");
        // the distributor's text, which the header shows
        login.setSms("");
        return login;
    }

    /**
     * Lets the requests to the portal answer and the main thread run what they post: at least
     * 750 ms, and on a slow machine until no request has run for two rounds (10 s at most).
     */
    public static void idle() throws InterruptedException {
        int quiet = 0;
        // Runs 15 to 200 rounds of 50 ms. After the first 15 rounds it stops once two rounds in a
        // row ended with no task running. For example, with a task running until round 20 and none
        // after, rounds 21 and 22 are quiet and the loop ends after 22 rounds, 1.1 s.
        for (int i = 0; i < 200 && (i < 15 || quiet < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            quiet = running.get() == 0 ? quiet + 1 : 0;
        }
    }

    /** Lets ms pass on the device's clock, between letting the requests answer before and after. */
    public static void later(long ms) throws InterruptedException {
        idle();
        // idleFor moves the looper's clock on by ms and runs what falls due, without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        idle();
    }

    /**
     * Lets real time pass on the device's clock too, which the players' own threads wait on, in
     * steps of 50 ms until done holds (22.5 s at most).
     */
    public static void passUntil(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 50 ms of real time and moves the looper's clock 50 ms, keeping the two
        // in step. It returns without error even when done never holds.
        for (int i = 0; i < 450 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs a request to the portal as the screens do, and gives its last answer. */
    public static Object load(MainActivity activity, Runnable request) throws InterruptedException {
        // A one-element array lets the anonymous callback store the answer. Each onNext overwrites
        // it, so the last one wins, and an error leaves it null. The callback replaces whatever
        // callback the activity had.
        Object[] answer = {null};
        activity.requestManager.setCallback(new ResultCallback() {
            public void onNext(Object args) { answer[0] = args; }
            public void onComplete() { }
            public void onError(Throwable e) { }
            public void onStart() { }
        });
        request.run();
        idle();
        return answer[0];
    }

    /** A key of the remote, through the window's input queue. */
    public static void press(MainActivity activity, int keyCode) throws InterruptedException {
        // Goes through the view root so the key passes the window's own dispatch; the down and up
        // events together make one press.
        View decor = activity.getWindow().getDecorView();
        decor.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        decor.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    /**
     * Depth-first search for the first view that has focus, checking each view before its children
     * and the children in index order; returns null when none has focus.
     */
    public static View focused(View view) {
        if (view.isFocused()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View focus = focused(((ViewGroup) view).getChildAt(i));
                if (focus != null) {
                    return focus;
                }
            }
        }
        return null;
    }
}
