/*
 * Shows and edits the app's general preferences: start at boot, two auto-background options, and
 * the languages used for EPG and info text. Each control is first set from the value stored in
 * AppSettings, then given a listener that writes every change straight back, so there is no
 * separate save step. The spinners hold fixed language-code lists through LanguageCodeAdapter, six
 * codes for EPG and four for info.
 */
package com.cylenex.iptv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.cylenex.iptv.R;
import com.cylenex.iptv.adapters.LanguageCodeAdapter;
import com.cylenex.iptv.data.AppSettings;

public class GeneralSettingsFragment extends android.support.v4.app.Fragment {

    private CheckBox startAtBootBox;
    private CheckBox autoBackAppBox;
    private CheckBox autoBackTvBox;
    private Spinner epgLanguageSpinner;
    private Spinner infoLanguageSpinner;

    private void setupControls() {
        Context context = getContext();
        LanguageCodeAdapter epgLanguageAdapter = new LanguageCodeAdapter(
                context, new String[]{"ar", "en", "fr", "pt", "tr", "es"});

        epgLanguageSpinner.setAdapter(epgLanguageAdapter);
        // A stored code that is missing from the list gives -1, and the first entry is shown
        // instead. For example, a stored info language of "es" is not among ar, en, fr and pt, so
        // index 0, "ar", is selected.
        int epgLanguageIndex = epgLanguageAdapter.indexOfCode(
                AppSettings.getEpgLanguage(context));
        if (epgLanguageIndex > -1)
            epgLanguageSpinner.setSelection(epgLanguageIndex);
        else epgLanguageSpinner.setSelection(0);

        LanguageCodeAdapter infoLanguageAdapter = new LanguageCodeAdapter(
                context, new String[]{"ar", "en", "fr", "pt"});
        infoLanguageSpinner.setAdapter(infoLanguageAdapter);
        int infoLanguageIndex = infoLanguageAdapter.indexOfCode(
                AppSettings.getInfoLanguage(context));
        if (infoLanguageIndex > -1)
            infoLanguageSpinner.setSelection(infoLanguageIndex);
        else infoLanguageSpinner.setSelection(0);

        // The boxes are checked before their listeners are attached, so loading the stored values
        // never writes them back.
        startAtBootBox.setChecked(
                AppSettings.isStartOnBoot(getContext()));

        autoBackAppBox.setChecked(
                AppSettings.isAutoAppBackground(getContext()));

        autoBackTvBox.setChecked(
                AppSettings.isAutoLiveBackground(getContext()));

        startAtBootBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setStartAtBoot(context, buttonView, isChecked);
        });

        autoBackAppBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setAutoBackApp(context, buttonView, isChecked);
        });

        autoBackTvBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setAutoBackTv(context, buttonView, isChecked);
        });

        epgLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the code at the chosen position, which relies on the adapter keeping the
                // order of the array it was given.
                AppSettings.setEpgLanguage(
                        context, epgLanguageAdapter.getLanguageCode(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        infoLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppSettings.setInfoLanguage(
                        context, infoLanguageAdapter.getLanguageCode(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Each of these setters stores only the new checked state in AppSettings.
     */
    private static void setAutoBackTv(Context context, CompoundButton btn, boolean enabled) {
        AppSettings.setAutoLiveBackground(context, enabled);
    }

    private static void setAutoBackApp(Context context, CompoundButton btn, boolean enabled) {
        AppSettings.setAutoAppBackground(context, enabled);
    }

    private static void setStartAtBoot(Context context, CompoundButton btn, boolean enabled) {
        AppSettings.setStartOnBoot(context, enabled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater
                .inflate(R.layout.fragment_genral_settings, container, false);

        // All five views are looked up before setupControls, which reads and wires every one of
        // them.
        startAtBootBox = view.findViewById(R.id.general_start_at_boot);
        autoBackAppBox = view.findViewById(R.id.general_auto_back_app);
        autoBackTvBox = view.findViewById(R.id.general_auto_back_tv);
        epgLanguageSpinner = view.findViewById(R.id.general_language_epg);
        infoLanguageSpinner = view.findViewById(R.id.general_language_info);
        setupControls();

        // The zoom animation plays on the whole settings view each time it is created.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
        view.startAnimation(animation);
        return view;
    }
}
