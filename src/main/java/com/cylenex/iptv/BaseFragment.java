/*
 * Supplies the lifecycle every screen shares. onAttach runs first and stores the host activity in
 * three roles. onCreateView inflates getLayoutId, binds the views with ButterKnife and calls
 * initViews, then onViewCreated calls onViewReady, and onDestroyView releases the bindings.
 * Because onAttach comes before onCreateView, activity, listener and navigator are already set
 * when a subclass's initViews or onViewReady runs. The key hooks return false or do nothing, so a
 * screen reacts only to the keys it overrides.
 */
package com.cylenex.iptv;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cylenex.iptv.callbacks.ViewEventListener;
import com.cylenex.iptv.core.FragmentHost;
import com.cylenex.iptv.interfaces.PlaybackFragment;

/**
 * Base of the screens. It inflates the layout the subclass names, binds its views, then calls
 * initViews and, once the view is created, onViewReady. The key hooks are the ones
 * RemoteKeyHandler calls on the screen in frame_content; each does nothing until a screen
 * overrides it.
 */
public abstract class BaseFragment extends Fragment implements PlaybackFragment {
    protected FragmentActivity activity;
    protected View rootView;
    protected String tag;
    protected int pageType;
    // The activity, which forwards view events to the input handlers
    protected ViewEventListener listener;
    protected FragmentHost navigator;
    /**
     * Holds the ButterKnife bindings from onCreateView until onDestroyView. Unbinding there clears
     * the bound view fields while the fragment itself may live on, as it does on the back stack.
     */
    private Unbinder unbinder;

    /**
     * Read on every onCreateView, so it must name a valid layout each time the view is rebuilt.
     */
    public abstract int getLayoutId();

    /**
     * Runs inside onCreateView after binding and before the view is returned, so bound fields are
     * usable but onViewCreated has not happened yet.
     */
    public void initViews(View view) {
    }

    /**
     * savedInstanceState is null on a first creation and non-null when the view is rebuilt from
     * saved state.
     */
    public void onViewReady(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException unless the host activity is a FragmentActivity that
        // also implements ViewEventListener.
        activity = (FragmentActivity) context;
        listener = (ViewEventListener) context;
        // The screen's own frames: what it shows in them lives, goes and comes back with it
        navigator = FragmentHost.getInstance(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public void onFocusReturned() {
    }

    public boolean onRecordingBackCheck() {
        return false;
    }

    @Override
    public boolean onMenuPressed() {
        return false;
    }

    @Override
    public boolean onUpPressed() {
        return false;
    }

    @Override
    public boolean onDownPressed() {
        return false;
    }

    @Override
    public boolean onBackKeyPressed() {
        return false;
    }

    @Override
    public void onNextPressed() {
    }

    @Override
    public void onPreviousPressed() {
    }

    @Override
    public boolean onRewindPressed() {
        return false;
    }

    @Override
    public boolean onFastForwardPressed() {
        return false;
    }

    @Override
    public void onRecordPressed() {
    }

    @Override
    public void onF3Pressed() {
    }

    @Override
    public void onOkPressed() {
    }

    @Override
    public void onRightPressed() {
    }

    @Override
    public void onPlayPausePressed() {
    }

    @Override
    public void onLeftPressed() {
    }

    @Override
    public void onGreenPressed() {
    }

    @Override
    public void onBluePressed() {
    }

    @Override
    public void onYellowPressed() {
    }

    @Override
    public void onRedPressed() {
    }

    @Override
    public void onInfoPressed() {
    }

    @Override
    public void onGuidePressed() {
    }

    @Override
    public void onF7Pressed() {
    }

    @Override
    public void onNumberPressed(char number) {
    }
}
