/*
 * Shows a list of Entertainment categories, each row holding the category name and its logo.
 * getView reuses a recycled row when one is passed in and otherwise inflates the item layout. It
 * then sets the name and starts an asynchronous Picasso load of the logo URL into the icon, using
 * the same placeholder while loading and on failure. The adapter reads the caller's list directly,
 * so changes to it appear once the list is told to redraw.
 */
package com.cylenex.iptv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.cylenex.iptv.R;
import com.cylenex.iptv.models.entertainment.Entertainment;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

    private ArrayList<Entertainment> categories;

    public CategoryAdapter(ArrayList<Entertainment> categories) {
        this.categories = categories;
    }

    public Entertainment getCategory(int i) {
        return categories.get(i);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int i) {
        return getCategory(i);
    }

    @Override
    public long getItemId(int i) {
        // The row index doubles as the id, so ids stay stable only while the list order does not
        // change.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Entertainment category = getCategory(position);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.enter_category_item, parent, false);
        }

        TextView name = convertView.findViewById(R.id.name);
        ImageView image = convertView.findViewById(R.id.enter_cat_icon);

        name.setText(category.getCategory());
        // The image load is skipped when the logo string is empty. getCatlogo must not return
        // null, or equals throws.
        if (!category.getCatlogo().equals("")) {
            Picasso.with(convertView.getContext())
                    .load(category.getCatlogo())
                    .fit()
                    .placeholder(R.drawable.ic_channel_icon_placeholder)
                    .error(R.drawable.ic_channel_icon_placeholder)
                    .into(image);
        }
        return convertView;
    }
}
