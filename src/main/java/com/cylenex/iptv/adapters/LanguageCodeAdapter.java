/*
 * Lists language codes and shows each one by its language name in the device's default locale, so
 * the row for "fr" reads "French" on an English device. indexOfCode maps a code back to its row
 * index, and getLanguageCode maps a row back to its code.
 */
package com.cylenex.iptv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylenex.iptv.R;

import java.util.Locale;

public class LanguageCodeAdapter extends BaseAdapter {

    private String[] languageCodes;

    private LayoutInflater inflater;

    public LanguageCodeAdapter(Context context, String[] languageCodes) {
        this.inflater = LayoutInflater.from(context);
        this.languageCodes = languageCodes;
    }

    public int indexOfCode(String code) {
        // Linear search using equals. A code not in the array, or a null code, gives -1.
        for (int i = 0; i < languageCodes.length; ++i) {
            if (languageCodes[i].equals(code)) {
                return i;
            }
        }
        return -1;
    }

    public String getLanguageCode(int index) {
        return languageCodes[index];
    }

    @Override
    public int getCount() {
        return languageCodes.length;
    }

    @Override
    public Object getItem(int i) {
        return getLanguageCode(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row instead of reusing convertView.
        View view = inflater.inflate(R.layout.popup_lang_list_item, parent, false);
        TextView langNameTV = view.findViewById(R.id.lang_name);
        langNameTV.setText(new Locale(languageCodes[position]).getDisplayLanguage());
        return view;
    }
}
