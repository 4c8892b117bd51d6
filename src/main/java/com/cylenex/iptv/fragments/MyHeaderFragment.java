/*
 * Shows a header bar with an English-locale date and time, a settings shortcut and a network
 * status icon that tracks connectivity while the fragment is resumed. onCreateView inflates
 * fragment_header, looks up five views by id and wires them. onResume subscribes to connectivity
 * changes on an IO thread and delivers each change to onConnectivityChanged on the main thread,
 * which hands state, type and subtype to updateNetworkIcon. onPause disposes that subscription, so
 * updates stop while the fragment is paused.
 */
package com.cylenex.iptv.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import butterknife.BindView;

import com.cylenex.iptv.R;
import com.cylenex.iptv.core.SignalIconUpdater;

import java.util.Locale;

public class MyHeaderFragment extends Fragment {

    @BindView(R.id.header_fragment_container)
    ConstraintLayout headerFragmentContainer;
    @BindView(R.id.header_language)
    TextView headerLanguage;
    @BindView(R.id.weather_text)
    TextView weatherText;
    @BindView(R.id.network_icon)
    ImageView networkIcon;
    @BindView(R.id.settings_icon)
    ImageView settingsIcon;
    @BindView(R.id.date)
    TextClock date;
    @BindView(R.id.time)
    TextClock time;

    /**
     * Held between onResume and onPause; onPause disposes whichever subscription onResume stored
     * last.
     */
    private io.reactivex.disposables.Disposable subscription;

    private void setupViews() {
        settingsIcon.setOnClickListener(v -> openSettings());
        // Forcing English makes the clock text independent of the device locale.
        time.setTextLocale(Locale.ENGLISH);
        date.setTextLocale(Locale.ENGLISH);
    }

    private void openSettings() {
        // Opens the system settings screen through the standard ACTION_SETTINGS intent, started
        // from the host activity.
        getActivity().startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_header, container, false);
        // Only settingsIcon, time, date, headerLanguage and networkIcon are assigned here;
        // setupViews needs the first three to be non-null.
        settingsIcon = v.findViewById(R.id.settings_icon);
        time = v.findViewById(R.id.time);
        date = v.findViewById(R.id.date);
      headerLanguage=v.findViewById(R.id.header_language);
      networkIcon=v.findViewById(R.id.network_icon);
        setupViews();
        return v;
    }
    private void onConnectivityChanged(com.github.pwittchen.reactivenetwork.library.rx2.Connectivity connectivity) throws Exception {
        // Passes state(), type() and subType() in that order as state, network type and cellular type.
        updateNetworkIcon(connectivity.state(), connectivity.type(), connectivity.subType());
    }
    public void updateNetworkIcon(NetworkInfo.State state, int networkType, int cellularType) {
        // Skips the update until onCreateView has assigned networkIcon.
        if(networkIcon!=null) {
            try {
                // State, type and cellular type are set on the updater in that order, and only
                // then is updateIcon called; any exception is printed and the icon is left as it
                // was.
                SignalIconUpdater signalIconUpdater = SignalIconUpdater.getInstance(getActivity(), networkIcon);
                signalIconUpdater.setNetworkState(state);
                signalIconUpdater.setNetworkType(networkType);
                signalIconUpdater.setCellularType(cellularType);
                signalIconUpdater.updateIcon();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // A new subscription is made on every resume and disposed in onPause.
        subscription = com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
                .observeNetworkConnectivity(getActivity())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<com.github.pwittchen.reactivenetwork.library.rx2.Connectivity>) this::onConnectivityChanged);
    }

    @Override
    public void onPause() {
        super.onPause();
        subscription.dispose();
    }
}
