/*
 * Keeps one FragmentManager and runs each show, hide, add, replace or remove as its own
 * transaction, committed at once, with fragments found by tag and new ones built from the tag
 * table in createFragment. Callers take a fresh host from getInstance whenever they need one. The
 * manager is the only shared state, so hosts over the same manager see each other's fragments.
 * Commits are asynchronous, so a fragment returned here may not be attached yet, and
 * executePendingTransactions runs them now. resizeView stands apart: it resizes a player container
 * and records that container's first size in AppState.
 */
package com.cylenex.iptv.core;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.cylenex.iptv.fragments.ActionsFragment;
import com.cylenex.iptv.fragments.AlertFragment;
import com.cylenex.iptv.fragments.CategoriesFragment;
import com.cylenex.iptv.fragments.ChannelListFragment;
import com.cylenex.iptv.fragments.EntertainmentFragment;
import com.cylenex.iptv.fragments.EpgsFragment;
import com.cylenex.iptv.fragments.HeaderFragment;
import com.cylenex.iptv.fragments.InfobarFragment;
import com.cylenex.iptv.fragments.LoadingFragment;
import com.cylenex.iptv.fragments.MenuFragment;
import com.cylenex.iptv.fragments.MultiPlayerFragment;
import com.cylenex.iptv.fragments.MusicFragment;
import com.cylenex.iptv.fragments.MusicListFragment;
import com.cylenex.iptv.fragments.PlayerFragment;
import com.cylenex.iptv.fragments.PlayerFragment2;
import com.cylenex.iptv.fragments.RadioFragment;
import com.cylenex.iptv.fragments.RadioListFragment;
import com.cylenex.iptv.fragments.RecordingsFragment;
import com.cylenex.iptv.fragments.RecordsFragment;
import com.cylenex.iptv.fragments.SeriesBrowseFragment;
import com.cylenex.iptv.fragments.SeriesDetailFragment;
import com.cylenex.iptv.fragments.SeriesesFragment;
import com.cylenex.iptv.fragments.SettingsFragment;
import com.cylenex.iptv.fragments.TvFragment;
import com.cylenex.iptv.fragments.VodDetailFragment;
import com.cylenex.iptv.fragments.VodFragment;
import com.cylenex.iptv.fragments.VodsFragment;

/**
 * Finds, creates and shows fragments by string tag, in the support FragmentManager of the activity
 * that getInstance is given, or in the one given (a screen's child fragments).
 */
public class FragmentHost {

    /**
     * Set to the transaction each method begins and never read after its commit, so it only holds
     * the last one begun.
     */
    protected FragmentTransaction transaction;
    /**
     * Set only by getInstance; a host made any other way has null here and fails on first use.
     */
    protected FragmentManager fragmentManager;

    public static FragmentHost getInstance(Context context) {
        // The context must be a FragmentActivity; any other Context fails the cast with
        // ClassCastException.
        return getInstance(((FragmentActivity) context).getSupportFragmentManager());
    }

    public static FragmentHost getInstance(FragmentManager fragmentManager) {
        // A new host per call, so nothing but the manager is shared between callers.
        FragmentHost host = new FragmentHost();
        host.fragmentManager = fragmentManager;
        return host;
    }

    // Creates a new fragment for the given tag, or null for an unknown tag
    private Fragment createFragment(String tag) {
        Fragment fragment = null;
        // Tags must match exactly, including case and the spelling "TAG_FRAGMENT_ENTERAINMENT". A
        // null tag throws NullPointerException. An unknown tag returns null, and callers pass that
        // null on to the transaction.
        switch (tag) {
            case "fragment_menu":
                fragment = new MenuFragment();
                break;
            case "fragment_header":
                fragment = new HeaderFragment();
                break;
            case "fragment_tv":
                fragment = new TvFragment();
                break;
            case "fragment_epg":
                fragment = new EpgsFragment();
                break;
            case "TAG_FRAGMENT_MULTI_PLAYERS":
                fragment = new MultiPlayerFragment();
                break;
            case "TAG_FRAGMENT_ENTERAINMENT":
                fragment = new EntertainmentFragment();
                break;
            case "TAG_FRAGMENT_RECORDINGS":
                fragment = new RecordingsFragment();
                break;
            case "TAG_FRAGMENT_RECORDS":
                fragment = new RecordsFragment();
                break;
            case "fragment_actions":
                fragment = new ActionsFragment();
                break;
            case "fragment_categories":
                fragment = new CategoriesFragment();
                break;
            case "fragment_channels":
                fragment = new ChannelListFragment();
                break;
            case "fragment_vod":
                fragment = new VodFragment();
                break;
            case "fragment_vods":
                fragment = new VodsFragment();
                break;
            case "fragment_serieses":
                fragment = new SeriesesFragment();
                break;
            case "fragment_vod_detail":
                fragment = new VodDetailFragment();
                break;
            case "fragment_series_detail":
                fragment = new SeriesDetailFragment();
                break;
            case "fragment_music":
                fragment = new MusicFragment();
                break;
            case "fragment_musics":
                fragment = new MusicListFragment();
                break;
            case "fragment_radio":
                fragment = new RadioFragment();
                break;
            case "fragment_radios":
                fragment = new RadioListFragment();
                break;
            case "fragment_exoplayer":
                fragment = new PlayerFragment();
                break;
            case "fragment_betterplayer":
                fragment = new PlayerFragment2();
                break;
            case "fragment_infobar":
                fragment = new InfobarFragment();
                break;
            case "fragment_loading":
                fragment = new LoadingFragment();
                break;
            case "fragment_settings":
                fragment = new SettingsFragment();
                break;
            case "fragment_alert":
                fragment = new AlertFragment();
                break;
            case "fragment_series":
                fragment = new SeriesBrowseFragment();
                break;


        }
        return fragment;
    }

    /**
     * The container is a view id; the result is the fragment the manager now holds there, or null.
     */
    public Fragment findFragmentById(int container) {
        return fragmentManager.findFragmentById(container);
    }

    /**
     * Acts only when no fragment has this tag in this container. An existing fragment is returned
     * untouched. This is the only method here that calls addToBackStack.
     */
    public Fragment addFragment(String tag, int container) {
        Fragment fragment = findFragment(tag);

        // A fragment with this tag in another container does not count: a new instance replaces
        // whatever this container holds, and the old one stays where it is. For example, adding
        // fragment_tv to a second container while it is shown in a first gives two fragments with
        // the same tag.
        if (fragment == null || fragment.getId() != container) {
            fragment = createFragment(tag);
            transaction = fragmentManager.beginTransaction();
            transaction.replace(container, fragment, tag);
            // With the back stack entry, a back press undoes the replace and brings back what the
            // container held before.
            transaction.addToBackStack(null);
            // The commit runs later on the main thread, so the returned fragment may not be
            // attached yet.
            transaction.commit();
        }

        return fragment;
    }
    public void executePendingTransactions() {
        // Runs every committed transaction of this manager now, not only those begun by this host.
        fragmentManager.executePendingTransactions();
    }

    /**
     * Only while getPlayerHeight() returns 0 is the container's current size saved: height to
     * setPlayerHeight, width to setPlayerWidth. Later calls keep the first values. For example, a
     * 1280x720 container resized to 640x360 saves 720 and 1280, and a second resize leaves them
     * unchanged. If the saved height is 0, the next call saves again.
     */
    public void resizeView(AppState appState, ViewGroup container, int width, int height) {
        if (appState.getPlayerHeight() == 0) {
            // A container sized match_parent holds -1 here, and -1 is what gets saved.
            appState.setPlayerHeight(container.getLayoutParams().height);
            appState.setPlayerWidth(container.getLayoutParams().width);
        }
        container.getLayoutParams().width = width;
        container.getLayoutParams().height = height;
        // Changing the params fields in place does not lay the view out again; this asks for it.
        container.requestLayout();
    }

    public void removeFragment(String tag) {
        // So this form removes only a fragment that is added.
        removeFragment(tag, false);
    }

    /**
     * Does nothing for an unknown tag. When viewRequired is false, it acts only on a fragment
     * already added. When it is true, it also acts on one that is not added.
     */
    public void removeFragment(String tag, boolean viewRequired) {
        // Found by tag anywhere in the manager, not within one container.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && (viewRequired || fragment.isAdded())) {
            transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            // No back stack entry, so back does not restore the fragment.
            transaction.commit();
        }
    }

    /**
     * The transaction is begun and ended even when the tag is not found, and null is returned.
     */
    public Fragment showFragment(String tag) {
        // Never creates a fragment, and a fragment that is not hidden is left as it is.
        transaction = fragmentManager.beginTransaction();

        Fragment fragment = findFragment(tag);
        // Same lookup as above: nothing has been committed in between, so it gives the same
        // result.
        if (findFragment(tag) != null) {
            if (fragment.isAdded() && fragment.isHidden()) {
                transaction.show(fragment);
            }
        }

        transaction.commit();

        return fragment;
    }

    public Fragment showOrAddFragment(String tag, int container) {
        transaction = fragmentManager.beginTransaction();

        Fragment fragment = findFragment(tag);
        if (fragment == null) {
            fragment = createFragment(tag);
            // Add, not replace: what the container already holds stays, under the new fragment,
            // and no back stack entry is made.
            transaction.add(container, fragment, tag);
        } else {
            // An existing fragment is only shown, and stays in whatever container it has, even if
            // that is not this one.
            if (fragment.isAdded() && fragment.isHidden()) {
                transaction.show(fragment);
            }
        }
        // Any exception thrown here is swallowed, so a failed transaction is not reported, and the
        // fragment is still returned.
        try {
            // A commit after the activity has saved its state throws IllegalStateException, one of
            // the cases this catch drops.
            transaction.commit();
        } catch (Exception e) {

        }

        return fragment;
    }

    /**
     * A missing fragment is created and passed to transaction.hide in the same transaction that adds
     * it. An existing one goes through the same call only when it is added and visible.
     */
    public Fragment hideOrAddFragment(String tag, int container) {
        transaction = fragmentManager.beginTransaction();

        Fragment fragment = findFragment(tag);
        if (fragment == null) {
            fragment = createFragment(tag);
            transaction.add(container, fragment, tag);
            // Add and hide go in one transaction, so the fragment is built and its view made but
            // it is never shown; a later showFragment reveals it.
            transaction.hide(fragment);
        } else {
            // isVisible is false until the fragment's view is attached to a window, so a fragment
            // still being added is not hidden by this call.
            if (fragment.isAdded() && fragment.isVisible()) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();

        return fragment;
    }

    public void hideFragment(String tag) {
        Fragment fragment = findFragment(tag);
        // Unlike showFragment, nothing is begun or committed when there is nothing to hide.
        if (fragment != null && fragment.isAdded() && fragment.isVisible()) {
            transaction = fragmentManager.beginTransaction();
            transaction.hide(fragment);
            transaction.commit();
        }
    }

    public Fragment findFragment(String tag) {
        // The manager also finds a fragment that is only on the back stack and not added, which is
        // why callers check isAdded.
        return fragmentManager.findFragmentByTag(tag);
    }

    /**
     * Same steps as showOrAddFragment, except that exceptions from the final transaction call
     * reach the caller.
     */
    public Fragment addOrShowFragment(String tag, int container) {
        transaction = fragmentManager.beginTransaction();

        Fragment fragment = findFragment(tag);
        // Same lookup as above; both give the same fragment.
        if (findFragment(tag) == null) {
            fragment = createFragment(tag);
            transaction.add(container, fragment, tag);
        } else {
            if (fragment.isAdded() && fragment.isHidden()) {
                transaction.show(fragment);
            }
        }
        // A commit after the activity has saved its state throws IllegalStateException, and here
        // it reaches the caller.
        transaction.commit();

        return fragment;
    }
}
