/*
 * Fills a read-only account page from the Login held in sharedObject and from the device's
 * Ethernet MAC address. onCreateView binds every text view and then calls populateUserDetails
 * once. The subscription block is hidden when the expiry date has passed or the status is
 * inactive, while the content counts are still shown.
 */
package com.cylenex.iptv.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;
import com.cylenex.iptv.core.DisplayHelper;
import com.cylenex.iptv.core.DeviceInfo;
import com.cylenex.iptv.models.login.Login;

import java.util.Calendar;
import java.util.Date;

public class UserSettingsFragment extends Fragment {
    private LinearLayout subscriptionLayout;
    private TextView activeCodeText;
    private TextView packageText;
    private TextView durationText;
    private TextView startText;
    private TextView expireText;
    private TextView statusText;
    private TextView macText;
    private TextView channelsText;
    private TextView seriesText;
    private TextView moviesText;

    public static UserSettingsFragment newInstance() {

        return new UserSettingsFragment();
    }

    /**
     * Reads the login on each call, so calling it again refreshes the page with the current data.
     */
    public void populateUserDetails() {
        Login login = ((BaseActivity) getContext()).sharedObject.getLogin();

        // With no login, every field except the MAC keeps what the layout set.
        if (login != null) {
            String expireDateString = login.getExpireDate();
            DisplayHelper displayHelper = DisplayHelper.getInstance(getContext());
            Date expireDate = displayHelper.parseDate(expireDateString);
            Date today = Calendar.getInstance().getTime();

            // Either condition hides the whole subscription block; the channel, series and movie
            // counts below are set in both cases.
            if (expireDate.before(today) || login.getStatus().equals("inactive")) {
                subscriptionLayout.setVisibility(View.GONE);
            } else {
                packageText.setText(login.getPackage());
                durationText.setText(login.getMonths());
                // An empty start or expiry date is shown as "-".
                startText.setText(login.getStartDate().isEmpty() ? "-" : login.getStartDate());
                expireText.setText(login.getExpireDate().isEmpty() ? "-" : login.getExpireDate());
                statusText.setText(login.getStatus());
                activeCodeText.setText(login.getUserCode());

            }

            seriesText.setText(login.getSeriesCount());
            channelsText.setText(login.getChannelsCount());
            moviesText.setText(login.getMoviesCount());
        }

        // The MAC is set even when there is no login.
        DeviceInfo networkAddress = DeviceInfo.getInstance(getContext());
        macText.setText(networkAddress.readEthernetMac());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_settings, container, false);
        activeCodeText = view.findViewById(R.id.active_code_content);
        packageText = view.findViewById(R.id.package_content);
        subscriptionLayout = view.findViewById(R.id.subscription_details);
        durationText = view.findViewById(R.id.duration_content);
        startText = view.findViewById(R.id.start_content);
        expireText = view.findViewById(R.id.expire_content);
        // Selected so the text can scroll if the layout gives it marquee ellipsizing.
        expireText.setSelected(true);
        statusText = view.findViewById(R.id.status_content);
        macText = view.findViewById(R.id.mac_content);
        channelsText = view.findViewById(R.id.channels_content);
        seriesText = view.findViewById(R.id.series_content);
        moviesText = view.findViewById(R.id.movies_content);

        populateUserDetails();

        return view;
    }
}
