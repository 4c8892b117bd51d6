package com.cylenex.iptv.callbacks;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cylenex.iptv.models.category.Category;

/**
 * Callback from views to their host. ActionsFragment sends every bound button click through
 * onButtonClicked, with the fragment tag.
 */
public interface ViewEventListener {
    void onItemClicked(AdapterView<?> parent, View view, int position, long id);

    void onGridItemFocusChanged(View view, boolean checked, int type);

    void onButtonClicked(View view, String text);

    void onGridItemClicked(View view, int firstVisibleItem, int visibleItemCount);

    void onItemSelected(AdapterView<?> parent, View view, int position, long id);

    void onViewLongPressed(View view, int adapterPosition, int videoTrackViewPosition);

    void onRadioToggled(RadioButton radioButton, boolean isChecked, int type);

    void onRadioGroupChecked(RadioGroup group, int checkedId);

    void onCategoryChecked(RadioButton view, Category category);

}
