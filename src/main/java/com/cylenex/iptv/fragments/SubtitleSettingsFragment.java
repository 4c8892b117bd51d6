/*
 * Builds the subtitle settings screen, with a spinner of text sizes and two color swatches. Each
 * choice is saved to AppSettings at once and previewed on a sample line. onCreateView binds the
 * four views and only then calls setupSubtitleViews, which applies the stored size and colors and
 * wires the spinner, click and focus listeners. Clicking a swatch opens a color picker, and its OK
 * handler stores the color and repaints the swatch, its label and the sample. Each swatch label is
 * drawn in the inverted color of its fill so it stays legible, and focus swaps fill and label.
 */
package com.cylenex.iptv.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;
import com.cylenex.iptv.data.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class SubtitleSettingsFragment extends Fragment {
    /**
     * Flips each RGB channel and keeps alpha, e.g. 0xFF102030 becomes 0xFFEFDFCF (255-16=239,
     * 255-32=223, 255-48=207).
     */
    private int invertColor(int color) {
        int a = Color.alpha(color);
        int r = 255 - Color.red(color);
        int g = 255 - Color.green(color);
        int b = 255 - Color.blue(color);
        return Color.argb(a, r, g, b);
    }

    /**
     * Dereferences all four view fields, so it must run after they are bound; stored values are
     * read here and the listeners below write every change straight back.
     */
    private void setupSubtitleViews() {
        Context context = getContext();

        List<String> sizes = new ArrayList<>();
        // Sizes run 16, 18, ... 60 in steps of 2, which gives 23 entries.
        for (int i = 16; i < 61; i += 2) {
            sizes.add(String.valueOf(i));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>((BaseActivity) context, R.layout.spinner_layout, sizes);
        sizeSpinner.setAdapter(adapter);
        sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getTranslateSize(context));
        sampleText.setTextColor(AppSettings.getTranslateColor(context));
        sampleText.setBackgroundColor(AppSettings.getTranslateBackgroundColor(context));

        // The stored size is truncated to int before the lookup, so 17.5 looks for "17"; odd or
        // out-of-range sizes are not in the list, get -1 and fall back to the first entry, 16.
        int position = adapter.getPosition(String.valueOf((int) AppSettings.getTranslateSize(context)));

        if (position > -1) {
            sizeSpinner.setSelection(position);
        } else {
            sizeSpinner.setSelection(0);
        }

        colorText.setBackgroundColor(AppSettings.getTranslateColor(context));
        bgColorText.setBackgroundColor(AppSettings.getTranslateBackgroundColor(context));
        colorText.setTextColor(invertColor(AppSettings.getTranslateColor(context)));
        bgColorText.setTextColor(invertColor(AppSettings.getTranslateBackgroundColor(context)));

        // Parses the chosen label back to a float, stores it and resizes the sample; a Spinner
        // also reports the selection set above once laid out, so a size not in the list is saved
        // as 16 at that point.
        sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                float size = Float.parseFloat(adapter.getItem(position));
                AppSettings.setTranslateSize(context, size);
                sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Both swatches follow the same pattern: a click opens the picker, and a focus change
        // swaps their fill and label colors.
        this.colorText.setOnClickListener(view -> pickTextColor(context, view));
        this.bgColorText.setOnClickListener(view -> pickBackgroundColor(context, view));
        this.colorText.setOnFocusChangeListener((view, hasFocus) -> onTextFocusChanged(context, view, hasFocus));
        this.bgColorText.setOnFocusChangeListener((view, hasFocus) -> onBackgroundFocusChanged(context, view, hasFocus));
    }

    /**
     * Opens the picker at the given stored color; OK hands the chosen color to listener as
     * selectedColor, while the cancel handler does nothing.
     */
    private void showColorPicker(int initialColor, ColorPickerClickListener listener) {
        ColorPickerDialogBuilder.with(getContext())
                .setTitle("Choose color")
                .initialColor(initialColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton("ok", listener)
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .build()
                .show();
    }

    private void pickBackgroundColor(Context context, View view) {
        // The lambda captures the clicked view so the chosen color repaints that swatch.
        ColorPickerClickListener listener = (dialogInterface, selectedColor, color) -> onBackgroundColorPicked(context, view, dialogInterface, selectedColor, color);
        showColorPicker(AppSettings.getTranslateBackgroundColor(context), listener);
    }

    private void onBackgroundColorPicked(Context context, View view, DialogInterface dialogInterface, int selectedColor, Integer[] color) {
        AppSettings.setTranslateBackgroundColor(context, selectedColor);
        // Here view is bgColorText, so its fill, the sample background and its inverted label
        // change together.
        view.setBackgroundColor(selectedColor);
        this.sampleText.setBackgroundColor(selectedColor);
        this.bgColorText.setTextColor(invertColor(selectedColor));
    }

    private void onBackgroundFocusChanged(Context context, View view, boolean hasFocus) {
        int textColor;
        int bgColor;
        int pickedColor = AppSettings.getTranslateBackgroundColor(context);
        TextView textView = (TextView) view;

        // When focused, the fill takes the inverted color and the label the stored one; losing
        // focus restores the normal look. The color is re-read each time so a newer pick is used.
        if (hasFocus) {
            bgColor = invertColor(pickedColor);
            textColor = pickedColor;
        } else {
            bgColor = pickedColor;
            textColor = invertColor(pickedColor);
        }

        textView.setBackgroundColor(bgColor);
        textView.setTextColor(textColor);
    }

    private void pickTextColor(Context context, View view) {
        ColorPickerClickListener listener = (dialogInterface, selectedColor, color) -> onTextColorPicked(context, view, dialogInterface, selectedColor, color);
        showColorPicker(AppSettings.getTranslateColor(context), listener);
    }

    /**
     * Mirrors the background handler for text: view is colorText and the sample's text color
     * changes.
     */
    private void onTextColorPicked(Context context, View view, DialogInterface dialogInterface, int selectedColor, Integer[] color) {
        AppSettings.setTranslateColor(context, selectedColor);
        view.setBackgroundColor(selectedColor);
        this.sampleText.setTextColor(selectedColor);
        this.colorText.setTextColor(invertColor(selectedColor));
    }

    private void onTextFocusChanged(Context context, View view, boolean hasFocus) {
        TextView textView;
        int bgColor;
        int textColor;
        int pickedColor = AppSettings.getTranslateColor(context);
        textView = (TextView) view;

        if (hasFocus) {
            bgColor = invertColor(pickedColor);
            textColor = pickedColor;
        } else {
            bgColor = pickedColor;
            textColor = invertColor(pickedColor);
        }

        textView.setBackgroundColor(bgColor);
        textView.setTextColor(textColor);
    }

    private Spinner sizeSpinner;
    private TextView colorText;
    private TextView bgColorText;
    private TextView sampleText;

    /**
     * All four fields are bound before setupSubtitleViews because it uses every one of them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subtitle_settings, container, false);
        sizeSpinner = view.findViewById(R.id.general_ts);
        colorText = view.findViewById(R.id.general_tc);
        bgColorText = view.findViewById(R.id.general_tbc);
        sampleText = view.findViewById(R.id.translate_test);

        setupSubtitleViews();

        view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in));
        return view;
    }
}
