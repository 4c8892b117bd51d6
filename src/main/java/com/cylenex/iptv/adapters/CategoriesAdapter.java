/*
 * Shows a list of Category objects as rows holding each name. The row at selectedPosition gets the
 * pressed background and every other row the normal one. Moving the selection goes through
 * setSelectedPosition, which redraws all visible rows.
 */
package com.cylenex.iptv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylenex.iptv.R;
import com.cylenex.iptv.models.category.Category;

import java.util.List;

/**
 * Adapter for the music and radio category lists. Each row shows the category's name, and the
 * selected category is highlighted.
 */
public class CategoriesAdapter extends BaseAdapter {

    private String tag = "CategoriesAdapter";
    private LayoutInflater inflater;
    /**
     * Kept by reference, so getCount and getView see a caller's later changes once
     * notifyDataSetChanged is called.
     */
    private List<Category> categories;
    /**
     * -1 matches no position, so no row is highlighted until a selection is set.
     */
    private int selectedPosition = -1;

    public CategoriesAdapter(Context context, List<Category> categories) {
        this.categories = categories;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public Category getCategory(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getCount() - 1.
        return categories.get(index);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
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
        // The position serves as the id, so an id names a place in the list, not a category.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView inflates a new row; a recycled one keeps its views and is
        // rebound below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_view_item_category, parent, false);
        }
        TextView name = convertView.findViewById(R.id.list_item_category_name);
        name.setText(getCategory(position).getName());
        // The background is set on every bind so a recycled row does not keep the highlight.
        if (position == selectedPosition) {
            convertView.setBackgroundResource(R.drawable.selector_category_list_view_item_pressed);
        } else {
            convertView.setBackgroundResource(R.drawable.selector_music_list_view_item);
        }
        return convertView;
    }
}
