/*
 * Holds the security and reset controls: an adult-content box and an app-lock box that change only
 * after a password check, a YouTube-player box saved without one, a change-password button and a
 * full reset. showPasswordDialog is the shared entry point; its OK handler forwards only
 * 6-character entries to a SettingsFragment.PasswordCallback, whose onPasswordEntered and onCancel
 * decide what is saved and whether a box is put back. The checkbox listeners compare the new state
 * with the stored one first, because putting a box back with setChecked fires the same listener
 * again. Reset keeps the activation code, clears everything else and restarts from MainActivity.
 */
package com.cylenex.iptv.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;
import com.cylenex.iptv.activities.MainActivity;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.data.PasswordDialog;

public class ToolsSettingsFragment extends Fragment {

    private CheckBox adultCheckBox;
    private CheckBox lockAppCheckBox;
    private CheckBox youtubePlayerCheckBox;
    private Button changePassButton;
    private Button resetButton;

    private void setupControls() {
        Context context = getContext();

        changePassButton.setOnClickListener(this::changePassword);
        resetButton.setOnClickListener(view -> verifyPasswordThenReset(context, view));

        // Stored states are applied before the listeners are attached, so filling the boxes on
        // open raises no password prompt.
        lockAppCheckBox.setChecked(AppSettings.isLockApp(context));
        adultCheckBox.setChecked(AppSettings.isPopcorn(context));

        adultCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAdultContentChanged(context, buttonView, isChecked));
        lockAppCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onLockAppChanged(context, buttonView, isChecked));
        // The box is ticked while YouTube is the default player (the flag EntertainmentFragment
        // reads and writes).
        youtubePlayerCheckBox.setChecked(AppSettings.isYoutubeDefaultPlayer(context));
        youtubePlayerCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> saveYoutubePlayerSetting(context, buttonView, isChecked));
    }

    /**
     * Static so other screens can reuse it; context must be a BaseActivity, and requireCancel goes
     * straight to setCancelable.
     */
    public static void showPasswordDialog(Context context, int messageResourceId, SettingsFragment.PasswordCallback listener, boolean requireCancel) {
        PasswordDialog.Builder builder = new PasswordDialog.Builder((BaseActivity) context);
        builder.setTitle(R.string.dialog_title);
        builder.setMessage(messageResourceId);
        // The builder is captured so the OK handler can read the typed text from it.
        builder.setPositiveButton(R.string.sure, (dialog, which) -> onPasswordDialogOk(builder, listener, context, dialog, which));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onPasswordDialogCancel(listener, dialog, which));

        PasswordDialog passwordDialog = builder.create();
        passwordDialog.setCancelable(requireCancel);
        passwordDialog.show();
    }

    private void verifyPasswordThenReset(Context context, View view) {
        // With no password set, the reset goes straight to the confirmation dialog.
        if (AppSettings.getPassword(context).isEmpty()) {
            confirmReset();
            return;
        }

        showPasswordDialog(context, R.string.input_pwd_meaagse, new SettingsFragment.PasswordCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onPasswordEntered(String password) {
                // A wrong 6-character entry only shows a toast, since the OK handler has already
                // dismissed the dialog.
                if (password.equals(AppSettings.getPassword(context))) {
                    confirmReset();
                } else {
                    Toast.makeText(context, R.string.error_pwd_meaagse, Toast.LENGTH_SHORT).show();
                }
            }
        }, true);
    }

    /**
     * Saved directly on every toggle, with no password asked.
     */
    private static void saveYoutubePlayerSetting(Context context, CompoundButton buttonView, boolean isChecked) {
        AppSettings.setYoutubeDefaultPlayer(context, isChecked);
    }

    private static void onDismissDialog(DialogInterface dialog, int which) {
        // do nothing
    }

    /**
     * With no password set, one dialog asks for a new one. Otherwise the old password must match
     * first, and a nested dialog then asks for the new one; a mismatch shows an error and stops
     * there.
     */
    private void changePassword(View view) {
        if (AppSettings.getPassword(getContext()).equals("")) {
            showPasswordDialog(getContext(), R.string.input_new_pwd_meaagse, new SettingsFragment.PasswordCallback() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onPasswordEntered(String password) {
                    AppSettings.setPassword(getContext(), password);
                    Toast.makeText(getContext(), R.string.new_pwd_success, Toast.LENGTH_SHORT).show();
                }
            }, true);
        } else {
            showPasswordDialog(getContext(), R.string.input_old_pwd_meaagse, new SettingsFragment.PasswordCallback() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onPasswordEntered(String password) {
                    if (AppSettings.getPassword(getContext()).equals(password)) {
                        showPasswordDialog(getContext(), R.string.input_new_pwd_meaagse, new SettingsFragment.PasswordCallback() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onPasswordEntered(String password) {
                                AppSettings.setPassword(getContext(), password);
                                Toast.makeText(getContext(), R.string.new_pwd_success, Toast.LENGTH_SHORT).show();
                            }
                        }, true);
                    } else {
                        Toast.makeText(getContext(), R.string.error_pwd_meaagse, Toast.LENGTH_SHORT).show();
                    }
                }
            }, true);
        }
    }

    /**
     * Only a password of exactly 6 characters is passed on, and only then is the dialog dismissed.
     * Null, empty or any other length calls onCancel and shows an error toast.
     */
    private static void onPasswordDialogOk(PasswordDialog.Builder builder, SettingsFragment.PasswordCallback listener, Context context, DialogInterface dialog, int which) {
        String password = builder.getPassword();

        // A rejected entry leaves the dialog open for another try, but onCancel has already run,
        // which is why callers set the box again when a later entry succeeds.
        if (password == null || password.equals("") || password.length() != 6) {
            listener.onCancel();
            Toast.makeText(context, R.string.error_pwd_meaagse, Toast.LENGTH_SHORT).show();
        } else {
            listener.onPasswordEntered(password);
            dialog.dismiss();
        }
    }

    /**
     * The cancel button notifies the callback before closing.
     */
    private static void onPasswordDialogCancel(SettingsFragment.PasswordCallback listener, DialogInterface dialog, int which) {
        listener.onCancel();
        dialog.dismiss();
    }

    /**
     * The reset runs only after this second confirmation; the cancel button does nothing more.
     */
    private void confirmReset() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.acsept_reset)
                .setPositiveButton(R.string.sure, (dialog, which) -> resetSettings(dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> onDismissDialog(dialog, which))
                .create()
                .show();
    }

    /**
     * Turning the lock on with no password first creates one; backing out unticks the box. Every
     * other change needs the current password, and a wrong one or backing out puts the box back.
     */
    private void onLockAppChanged(Context context, CompoundButton buttonView, boolean isChecked) {
        if (isChecked == AppSettings.isLockApp(context)) return; // the box put back to the stored value
        // Example with the lock off and no password: ticking opens the new-password dialog.
        // Entering 12345 calls onCancel, which unticks the box, and the listener then returns
        // because false matches the stored value. Entering 123456 next stores it, sets the lock
        // and re-ticks the box, again stopping at the guard.
        if (isChecked && AppSettings.getPassword(context).equals("")) {
            showPasswordDialog(context, R.string.input_new_pwd_meaagse, new SettingsFragment.PasswordCallback() {
                @Override
                public void onCancel() {
                    lockAppCheckBox.setChecked(false);
                }

                @Override
                public void onPasswordEntered(final String password) {
                    AppSettings.setPassword(context, password);
                    AppSettings.setLockApp(context, true);
                    // A short entry before this one unticked the box.
                    lockAppCheckBox.setChecked(true);
                    Toast.makeText(context, R.string.new_pwd_success, Toast.LENGTH_SHORT).show();
                }
            }, true);
        } else {
            // Covers unticking, and ticking when a password already exists: the entry must match
            // the stored password, otherwise the box is reverted and an error is shown.
            showPasswordDialog(context, R.string.input_pwd_meaagse, new SettingsFragment.PasswordCallback() {
                @Override
                public void onCancel() {
                    lockAppCheckBox.setChecked(!isChecked);
                }

                @Override
                public void onPasswordEntered(String pin) {
                    if (pin.equals(AppSettings.getPassword(context))) {
                        AppSettings.setLockApp(context, isChecked);
                        // A short entry before this one put the box back.
                        lockAppCheckBox.setChecked(isChecked);
                    } else {
                        lockAppCheckBox.setChecked(!isChecked);
                        Toast.makeText(context, R.string.error_pwd_meaagse, Toast.LENGTH_SHORT).show();
                    }
                }
            }, true);
        }
    }

    private void resetSettings(DialogInterface dialog, int which) {
        // The code is read before logout and saved back afterwards, so it survives the
        // reset while everything else is wiped.
        String savedCode = ((BaseActivity) getContext()).lifecycleHelper.getCode();
        AppSettings.logout(getContext());
        AppSettings.setLoggedIn(getContext(), false);
        ((BaseActivity) getContext()).lifecycleHelper.putString("code", savedCode);
        // Restarts at MainActivity and ends the process, so no state from before the reset
        // stays in memory.
        getActivity().finish();
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The restart intent is sent before exit(0), because nothing in this process runs after
        // that call.
        startActivity(intent);
        Runtime.getRuntime().exit(0);
    }

    /**
     * The stored flag changes only in onPasswordEntered; the check itself is left to
     * SettingsFragment.requirePassword.
     */
    private void onAdultContentChanged(Context context, CompoundButton buttonView, boolean isChecked) {
        if (isChecked == AppSettings.isPopcorn(context)) return; // the box put back to the stored value
        SettingsFragment.requirePassword(context, new SettingsFragment.PasswordCallback() {
            @Override
            public void onPasswordEntered(String password) {
                AppSettings.setPopcorn(context, isChecked);
                // A short entry before this one put the box back.
                adultCheckBox.setChecked(isChecked);
            }

            @Override
            public void onCancel() {
                adultCheckBox.setChecked(!isChecked);
            }
        }, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is bound before setupControls, which uses all five fields.
        View view = inflater.inflate(R.layout.fragment_tools_settings, container, false);
        changePassButton = view.findViewById(R.id.tools_change_pass);
        resetButton = view.findViewById(R.id.tools_reset_setting);
        adultCheckBox = view.findViewById(R.id.general_18);
        lockAppCheckBox = view.findViewById(R.id.general_lock_app);
        youtubePlayerCheckBox = view.findViewById(R.id.general_youtube_player);

        setupControls();

        view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in));
        return view;
    }

}
