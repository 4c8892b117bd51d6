/*
 * Declares nine callbacks through which views report clicks, focus changes, selections, long
 * presses and radio or category toggles to their host. Each callback passes the view involved plus
 * a position, id, state or tag, so the host can tell which item fired.
 */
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

    void onGridItemFocusChanged(View view, boolean hasFocus, int position);

    void onButtonClicked(View view, String fragmentTag);

    void onGridItemClicked(View view, int position, int buttonAction);

    void onItemSelected(AdapterView<?> parent, View view, int position, long id);

    void onViewLongPressed(View view, int position, int state);

    void onRadioToggled(RadioButton radioButton, boolean isChecked, int index);

    void onRadioGroupChecked(RadioGroup group, int checkedId);

    void onCategoryChecked(RadioButton view, Category category);

}
