/*
 * Lists Language objects by name in white text and reuses a recycled row when one is given. The
 * adapter reads straight from the caller's list, and each row's id is its index.
 */
package com.cylenex.iptv.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylenex.iptv.R;
import com.cylenex.iptv.models.language.Language;

import java.util.List;

public class LanguagesAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List<Language> languages = null;
    private AbsListView listView = null;
    private Context context;

    public LanguagesAdapter(Context context, List<Language> languages) {
        this.languages = languages;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException from List.get.
     */
    public Language getLanguage(int index) {
        return languages.get(index);
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int i) {
        return getLanguage(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View returnedView = convertView;
        if (returnedView == null) {
            // Inflated with no parent, so the view is not attached here; the list adds it itself.
            returnedView = this.inflater.inflate(R.layout.popup_lang_list_item, null);
        }

        TextView nameTextView = returnedView.findViewById(R.id.lang_name);
        // The colour is set on every bind, so a recycled row always shows white text whatever it
        // held before.
        nameTextView.setTextColor(Color.WHITE);
        nameTextView.setText(this.getLanguage(position).getName());
        return returnedView;
    }
}
