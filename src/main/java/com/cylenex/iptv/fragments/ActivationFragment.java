/*
 * Login screen that takes a user code and sends it to the activity's request manager for a login
 * check. When the answer's status is "ACTIVE", it swaps the content frame to UpdateFragment and
 * records the logged-in flag. onCreateView inflates the layout, prefills the code field from the
 * activity's lifecycleHelper and wires three buttons: connect runs activate, device info fills an
 * empty field with a MAC address, and settings opens the system settings screen. Both onCreateView
 * and activate cast the host context to BaseActivity, so the fragment only works inside one.
 */
package com.cylenex.iptv.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;
import com.cylenex.iptv.core.DeviceInfo;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.models.login.Login;
import com.cylenex.iptv.callbacks.ResultCallback;
import com.sdsmdg.tastytoast.TastyToast;

public class ActivationFragment extends Fragment {

    /**
     * Assigned in onCreateView and read by activate, so activate needs the view to have been
     * created first.
     */
    TextView userCodeView;

    private void openSettings(View view) {
        getContext().startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    /**
     * Replaces whatever sits in frame_content with a new UpdateFragment, which removes this
     * fragment from that container. It goes through getActivity(), so it must run while the
     * fragment is attached.
     */
    void showHomeContent() {
        UpdateFragment homeFragment = UpdateFragment.newInstance();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_content, homeFragment);
        transaction.commit();
    }

    /**
     * Saves the entered text under "code" before the request is sent, so it is stored whatever the
     * login outcome. skipCheckUpdate is passed straight to checkLogin, and the connect button
     * always passes false.
     */
    public void activate(boolean skipCheckUpdate) {
        ((BaseActivity) getContext()).lifecycleHelper.putString("code", userCodeView.getText().toString());

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(Object o) {
                // A null result only logs. Any status other than "ACTIVE" is shown to the user as
                // a toast containing the status text itself.
                Login login = (Login) o;
                if (login == null) {
                    Log.d("tig", "null ");
                } else if (login.getStatus().equals("ACTIVE")){
                    Log.d("tig", "status Enter");
                    // The home content transaction is committed before the logged-in flag is
                    // written.
                    showHomeContent();
                    AppSettings.setLoggedIn(getContext(), true);
                } else {
                    TastyToast.makeText(getContext(), login.getStatus(), 1, 3);
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.d("tig", "Eror : " + e.getMessage());
                // The fragment may be detached by the time the error arrives, and getContext()
                // then returns null. Every error is reported as a lost connection, whatever its
                // cause.
                if (getContext() != null)
                    TastyToast.makeText(getContext(), "No Internet connection !!!!", 1, 3);
            }

            @Override
            public void onComplete() {

            }
        };

        ((BaseActivity) getContext()).requestManager.checkLogin(skipCheckUpdate, true, callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_active, container, false);
        Button connectBt = (Button) view.findViewById(R.id.connect_bt);
        userCodeView = (TextView) view.findViewById(R.id.user_code_et);

        Button deviceInfo = (Button) view.findViewById(R.id.device_info);
        Button deviceSettings = (Button) view.findViewById(R.id.device_settings);

        // Prefills the field with what lifecycleHelper.getCode() returns. A null result leaves the field
        // as the layout defines it.
        String code = ((BaseActivity) getContext()).lifecycleHelper.getCode();
        if (code != null)
            userCodeView.setText(code);

        connectBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing, so no login request goes out without a code.
                if ( userCodeView.getText().length() > 0 )
                    activate(false);
            }
        });
        deviceInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mac = "";
                // The WLAN MAC is tried first, and the Ethernet MAC only if that throws. If both
                // throw, mac stays the empty string.
                try {
                    mac = DeviceInfo.getInstance(getContext()).readWlanMac();
                } catch (Exception e1) {
                    try {
                        mac = DeviceInfo.getInstance(getContext()).readEthernetMac();
                    } catch (Exception e2) {
                    }
                }
                // Fill in the MAC address only when no code was entered
                if (userCodeView.getText().toString().equals("")) userCodeView.setText(mac);
                Log.d("tig", "getMac : " + mac);
            }
        });
        deviceSettings.setOnClickListener(v -> {
            openSettings(v);
        });
        userCodeView.requestFocus();
        return view;
    }

}
