/*
 * Shows the lite loading layout as a BaseFragment page tagged fragment_loading. Setting up its
 * view clears the activity's appState.enabled and stores the root view, and nothing else happens
 * once the view is ready.
 */
package com.cylenex.iptv.fragments;

import android.os.Bundle;
import android.view.View;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.BaseFragment;
import com.cylenex.iptv.R;

public class LoadingFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.lite_loading_fragment;
    }

    @Override
    public void initViews(View rootView) {
        ((BaseActivity) activity).appState.enabled = false;

        this.rootView = rootView;
        tag = "fragment_loading";

    }

    @Override
    public void onViewReady(View rootView, Bundle savedInstanceState) {

    }
}
