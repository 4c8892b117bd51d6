/*
 * Builds the category sidebar for the current app section, either as a vertical RadioGroup of
 * inflated RadioButtons (TV in section 1, VOD and series in sections 2 and 5) or as a ListView
 * backed by CategoriesAdapter (sections 3 and 4). getLayoutId and initViews read the section from
 * appState, and showCategories dispatches to the matching builder, which first empties
 * categories_layout. Radio buttons get the id "category index plus 100", and the focus, D-pad and
 * check handlers use this to map a view back to its category. Focus, click and check events go to
 * the inherited listener, and PopCorn and locked categories are gated through AppSettings,
 * RecordDatabase and a password prompt.
 */
package com.cylenex.iptv.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.BaseFragment;
import com.cylenex.iptv.R;
import com.cylenex.iptv.adapters.CategoriesAdapter;
import com.cylenex.iptv.core.RecordDatabase;
import com.cylenex.iptv.data.AppSettings;
import com.cylenex.iptv.interfaces.OptionListener;
import com.cylenex.iptv.models.category.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFragment extends BaseFragment {

    /**
     * Collects every button made by the VOD and TV builders; entries are appended on each rebuild.
     */
    private List<RadioButton> buttons = new ArrayList<RadioButton>();
    /**
     * Id of the TV button to give focus back to once focus returns to the group; see restoreFocus.
     */
    private int focusedId = 0;
    /**
     * False while a refocus to focusedId is still owed; set back to true when that refocus is
     * requested.
     */
    private boolean focusHandled = true;
    /**
     * Set by showCategories; when true, the next posted focus handler records the focused view as
     * focusedId and clears the flag.
     */
    private boolean restoreFocus;
    /**
     * Id of the VOD button that last gained focus.
     */
    private int selectedId;
    /**
     * VOD button that lost focus right after DPAD_UP was pressed on it; its text colour is reset
     * when a different button takes focus.
     */
    private RadioButton upButton = null;
    Button headerButton = null;
    /**
     * Id of the VOD button that last lost focus.
     */
    private int lastFocusId;

    @Override
    public int getLayoutId() {
        // Also stores the section in pageType; 5 picks the series layout, 3 and 4 share the list
        // layout, 2 picks the VOD layout and every other value, including the TV section 1, the
        // plain categories layout.
        pageType = ((BaseActivity) activity).appState.getCurrentSection();
        Log.d("tigCat", pageType+"");
        switch (pageType) {
            case 5:
                return R.layout.fragment_series_categories;
            case 3:
            case 4:
                return R.layout.fragment_catgories_list_view;
            case 2:
                return R.layout.fragment_vod_categories;
            default:
                return R.layout.fragment_categories;
        }
    }

    public void showCategories(int type, boolean focusFirstButton, boolean adapterChange, boolean restoreFocus) {
        // The flag is kept for the later focus callbacks, and type overrides pageType. Types
        // outside 1 to 5 build nothing.
        this.restoreFocus = restoreFocus;
        pageType = type;

        switch (pageType) {
            case 1:
                buildTvCategories(focusFirstButton, adapterChange, restoreFocus);
                break;
            case 2:
            case 5:
                buildVodCategories(focusFirstButton, adapterChange);
                break;
            case 3:
            case 4:
                buildListCategories(focusFirstButton, adapterChange);
                break;
            default:
                break;
        }


    }

    @Override
    public void initViews(View window) {
        ((BaseActivity) activity).appState.menuHidden = false;
        tag = "fragment_categories";
        pageType = ((BaseActivity) activity).appState.getCurrentSection();
        // The first build focuses the selected button and does not restore an earlier focus.
        showCategories(pageType, true, false, false);

    }

    @Override
    public void onViewCreated(View window, Bundle savedInstanceState) {

    }

    protected void selectCategoryByName(String name) {
        // Requires the first child of categories_layout to be a RadioGroup, which holds after
        // either radio builder. Every button whose label matches is clicked, so duplicate names
        // are all clicked.
        RadioGroup radioGroup = (RadioGroup) ((LinearLayout) rootView.findViewById(R.id.categories_layout)).getChildAt(0);
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) (radioGroup.getChildAt(i));
            if (radioButton != null && radioButton.getText().equals(name)) {
                radioButton.performClick();
            }
        }
    }


    public void buildVodCategories(boolean focusFirstButton, boolean adapterChange) {
        LinearLayout layout = getCategoriesLayout();
        // getCategoriesLayout has already cleared the layout, so an adapter change leaves the area
        // empty.
        if (adapterChange) {
            return;
        }
        RadioGroup radioGroup = new RadioGroup(activity);

        radioGroup.setOrientation(RadioGroup.VERTICAL);
        radioGroup.setId(R.id.categories_radio_group);
        radioGroup.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // VOD categories come from the selected language, not from sharedObject as in the TV list.
        final List<Category> categories = ((BaseActivity) activity).appState.getSelectedLanguage().getCategories();

        for (int i = 0; i < categories.size(); i++) {
            final Category category = categories.get(i);
            final RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.button_vod_category_item, layout, false);
            radioButton.setText(category.getName());
            radioButton.setFocusable(true);
            radioButton.setFocusableInTouchMode(true);

            // Ids chain the D-pad order, e.g. button 102 moves up to 101 and down to 103; the
            // first button points up to 99, which no button in this group has.
            radioButton.setId(i+100);
            radioButton.setNextFocusUpId(radioButton.getId()-1);
            radioButton.setNextFocusDownId(radioButton.getId()+1);

            RadioGroup.LayoutParams relativeParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            relativeParams.bottomMargin = (int) activity.getResources().getDimension(R.dimen.size_8dp);
            radioGroup.addView(radioButton, relativeParams);
            buttons.add(radioButton);
            // Compares by identity, so only the very object held in appState is checked.
            if (category == ((BaseActivity) activity).appState.getSelectedCategory()) {
                radioButton.setChecked(true);
                if (focusFirstButton) {
                    radioButton.requestFocus(View.FOCUS_DOWN);
                }

                // Prefers an open VOD fragment and otherwise falls back to the series fragment; if
                // neither is open, no name is sent.
                OptionListener fragment = (VodFragment) ((BaseActivity) activity).fragmentNavigator.findFragment("fragment_vod");
                OptionListener series = (SeriesBrowseFragment) ((BaseActivity) activity).fragmentNavigator.findFragment("fragment_series");
                Log.d("tigCh", "ch  " + (fragment != null) + "   " + (series != null));
                if (fragment == null) {
                    fragment = series != null ? series : null;
                }

                if (fragment != null) {
                    OptionListener finalFragment = fragment;
                    int finalI = i;
                    // A zero-delay post runs after the build returns, so the fragment gets the 'c'
                    // event with the selected category's name only once the buttons are in place.
                    new Handler().postDelayed(() -> applyCategoryName(finalFragment, categories, finalI), 0);

                }
            }
            int position = i;
            // The key handler only tags the button on DPAD_UP and returns false, so normal focus
            // movement still happens.
            radioButton.setOnKeyListener((view, keyCode, event) -> tagUpKey(radioButton, view, keyCode, event));
            radioButton.setOnFocusChangeListener((view, focus) -> bindCategory(categories, position, radioButton, view, focus));
        }


        if (radioGroup.getParent() != null) {
            ((ViewGroup) radioGroup.getParent()).removeView(radioGroup);
        }
        layout.addView(radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every change of the checked button goes straight to the listener.
                listener.onRadioGroupChecked(group, checkedId);

            }
        });
        radioGroup.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i("test", String.valueOf(hasFocus));
            }
        });
    }


    public void buildTvCategories(boolean focusFirstButton, boolean adapterChange, boolean restoreFocus) {
        LinearLayout layout = getCategoriesLayout();
        if (adapterChange) {
            return;
        }
        RadioButton popcorn = null;
        RadioGroup radioGroup = new RadioGroup(activity);
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        radioGroup.setId(R.id.categories_radio_group);
        radioGroup.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // TV categories come from sharedObject, and a new RecordDatabase is opened for each
        // category to read its lock state.
        final List<Category> categories = ((BaseActivity) activity).sharedObject.getCategories();

        for (int i = 0; i < categories.size(); i++) {
            final Category category = categories.get(i);
            boolean locked = new RecordDatabase(activity).isCategoryLocked(category.getName());
            // PopCorn is hidden unless allowed, and locked categories are hidden unless isPopcorn
            // is on. Ids keep the original index, so skipping index 2 leaves ids 101 then 103.
            if (!AppSettings.isPopcornAllowed(activity) && category.getName().equals("PopCorn")) {
                continue;
            }
            if (!AppSettings.isPopcorn(activity) && locked) {
                continue;
            }
            final RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.button_category_item, layout, false);
            if (locked) {
                radioButton.setButtonDrawable(R.drawable.ic_lock);
            }
            else {
                radioButton.setButtonDrawable(null);
            }
            // Holds the button for index 1, and stays null when that category was skipped.
            if (i==1) {
                popcorn = radioButton;
            }
            pageType = ((BaseActivity) activity).appState.getCurrentSection();
            radioButton.setOnLongClickListener(view -> onCategoryLongClick(category, view));
            radioButton.setText(category.getName());
            radioButton.setFocusable(true);
            radioButton.setFocusableInTouchMode(true);

            radioButton.setId(i+100);

            RadioGroup.LayoutParams relativeParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            relativeParams.bottomMargin = (int) activity.getResources().getDimension(R.dimen.size_4dp);
            radioGroup.addView(radioButton, relativeParams);
            // Detaching and re-adding the group on every pass keeps it the only child of the
            // layout.
            if (radioGroup.getParent() != null) {
                ((ViewGroup) radioGroup.getParent()).removeView(radioGroup);
            }
            layout.addView(radioGroup);
            buttons.add(radioButton);
            // If the stored selection is PopCorn, appState moves to category 1 and that button is
            // checked instead; the saved setting still gets this category's own name.
            if (category.equals(((BaseActivity) activity).appState.getSelectedCategory())) {
                Log.d("tigT", new RecordDatabase(activity).isCategoryLocked(category.getName())+"");
                if (category.getName().equals("PopCorn")) {
                    AppSettings.setSelectedCategory(activity, categories.get(i).getName());
                    ((BaseActivity) activity).appState.setSelectedCategory(categories.get(1));
                    // A button of category 1 built later in this loop is checked there.
                    if (popcorn != null) {
                        popcorn.setChecked(true);
                        if (focusFirstButton) {
                            popcorn.requestFocus(View.FOCUS_DOWN);
                        }
                    }
                }
                else {
                    radioButton.setChecked(true);
                    if (focusFirstButton) {
                        radioButton.requestFocus(View.FOCUS_DOWN);
                    }
                }
            }

            int finalI = i;
            // Clicks pass the PopCorn password check before the category is selected.
            radioButton.setOnClickListener(view -> onCategoryClick(radioButton, finalI, view));

            // Focus gains run the same check and then the posted focus restore.
            radioButton.setOnFocusChangeListener((view, focus) -> onCategoryFocusChange(radioButton, finalI, radioGroup, view, focus));

        }

        Category category = ((BaseActivity) activity).appState.getSelectedCategory();
        // Locked categories were skipped above, so a locked selection has no button; the selection
        // falls back to category 0 and its button, if that one was built.
        if (!AppSettings.isPopcorn(activity) && new RecordDatabase(activity).isCategoryLocked(category.getName())) {
            AppSettings.setSelectedCategory(activity, categories.get(0).getName());
            ((BaseActivity) activity).appState.setSelectedCategory(categories.get(0));
            // button ids are the category index plus 100
            RadioButton first = radioGroup.findViewById(100);
            if (first != null) {
                first.setChecked(true);
                if (focusFirstButton) {
                    first.requestFocus(View.FOCUS_DOWN);
                }
            }
        }
        // Checking a button updates the language and the TV header in onCategoryChecked.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onCategoryChecked(radioGroup, group, checkedId));

    }

    private void onCategoryFocusChange(RadioButton selectedButton, int position, RadioGroup radioGroup, View view, boolean onFocus) {
        // Only focus gains are handled, so the later code always sees onFocus as true.
        if (onFocus) {
            checkAccessThen(selectedButton,position, () -> {
                restoreFocusNow(radioGroup,view,onFocus,position);
            });
        }
    }

    private void restoreFocusNow(RadioGroup radioGroup, View view, boolean onFocus, int position) {
        restoreFocus(radioGroup, view, onFocus,position);
    }

    private void restoreFocus(RadioGroup radioGroup, View view, boolean onFocus, int position) {
        Log.d("tig", "fuc ");
        // Posting lets the current focus change settle before hasFocus and the video focus are
        // read.
        radioGroup.post(()->{

            boolean grpFocus = radioGroup.hasFocus();
            boolean videoFocus = ((BaseActivity) activity).appState.hasVideoFocus();
            if (restoreFocus) {
                restoreFocus = false;
                focusedId = view.getId();
            }

            // If a refocus is owed, video has no focus and the stored button exists, focus goes
            // back to it. Otherwise, when the group has lost focus but not to the video, this view
            // is stored and a refocus is owed, e.g. 103 stored here gets focus again on the next
            // focus event.
            if (!focusHandled && !(videoFocus) && radioGroup.findViewById(focusedId) != null && !restoreFocus) {
                focusHandled = true;
                radioGroup.findViewById(focusedId).requestFocus();

            } else if (!grpFocus && !videoFocus && !restoreFocus) {
                focusedId = view.getId();
                focusHandled = false;
            }

            if (listener != null) {
                int id1 = view.getId();
                // A view whose id minus 100 differs from position is ignored; id 103 at position 3
                // passes.
                if (onFocus) {
                    // button ids are the category index plus 100
                    id1 = id1-100;
                    if (id1 != position) {
                        return;
                    }
                }
                listener.onRadioToggled((RadioButton) view, onFocus, position);
            }
        });
    }

    /**
     * Item clicks clear the video focus and move focus into the open music or radio list before
     * telling the listener.
     */
    private void setupListListeners(ListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MusicFragment musicFragment = (MusicFragment) ((BaseActivity) activity).fragmentNavigator.findFragment("fragment_music");
                RadioFragment radioFragment = (RadioFragment) ((BaseActivity) activity).fragmentNavigator.findFragment("fragment_radio");
                ((BaseActivity) activity).appState.setVideoFocus(false);

                if (musicFragment != null) {
                    musicFragment.getMusicsFragment().focusList();
                } else if (radioFragment != null) {
                    radioFragment.getRadiosFragment().focusList();
                }

                listener.onItemClicked(parent, view, position, id);
            }
        });
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Selection is reported as both selected and clicked, so moving the D-pad
                // highlight acts like a click.
                listener.onItemSelected(adapterView, view, i, l);
                listener.onItemClicked(adapterView, view, i, l);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    public void buildListCategories(boolean focusFirstButton, boolean adapterChange) {
        ListView listView = rootView.findViewById(R.id.category_list);
        List<Category> categories = new ArrayList<>();
        // With adapterChange the adapter gets an empty list, so the list shows nothing.
        if (!adapterChange) {
            categories = ((BaseActivity) activity).sharedObject.getCategories();
            for (Category category : categories) {
                Log.d("CategoryFrag", "" + category);
            }
        }

        // Listeners are attached 20 ms later on the calling thread's looper, after the adapter
        // below is set.
        new Handler().postDelayed(() -> setupListListeners(listView), 20);

        CategoriesAdapter categoriesAdapter = new CategoriesAdapter(activity, categories);
        listView.setAdapter(categoriesAdapter);
        categoriesAdapter.notifyDataSetChanged();

    }

    private boolean onCategoryLongClick(Category category, View view) {
        String catName = category.getName();
        updateLockIcon(view, catName);
        // Returning false reports the long click as not consumed.
        return false;
    }

    private void updateLockIcon(View view, String catName) {
        SettingsFragment.requirePassword(activity, new SettingsFragment.PasswordCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onPasswordEntered(String password) {
                RecordDatabase recordDatabase = new RecordDatabase(activity);
                // toggleCategoryLock returns the new lock state, and the icon follows it. The
                // layout is re-measured only when the icon is removed.
                boolean locked = recordDatabase.toggleCategoryLock(catName);
                if (locked) {
                    ((RadioButton)view).setButtonDrawable(R.drawable.ic_lock);
                }
                else {
                    ((RadioButton)view).setButtonDrawable(null);
                    view.requestLayout();
                }
            }
        }, true);
    }

    private void onCategoryChecked(final RadioGroup radioGroup, final RadioGroup group, int checkedId) {
        RadioButton rb = radioGroup.findViewById(checkedId);
        Log.d("tigCh", rb.hasFocus()+"  "+((RadioButton) radioGroup.findViewById(checkedId)).isChecked());
        // After the listener runs, the language is reset to the first one and the TV header shows
        // the TV label with the checked button's text; the TV fragment must be open.
        listener.onRadioGroupChecked(group, checkedId);
        ((BaseActivity)activity).appState.setSelectedLanguage(((BaseActivity)activity).sharedObject.getLanguages().get(0));
        TvFragment tvFragment = (TvFragment)((BaseActivity)activity).fragmentNavigator.findFragment("fragment_tv");
        tvFragment.header.setLanguageText(getString(R.string.header_text,getString(R.string.tv), rb.getText()));
    }

    private static boolean tagUpKey(final RadioButton radioButton, View view, int keyCode, KeyEvent keyEvent) {
        // Only a DPAD_UP key-down tags the button; bindCategory reads and clears the tag when
        // focus leaves.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                radioButton.setTag("up");
            }
        }
        return false;
    }

    private void bindCategory(List<Category> categories, int position, final RadioButton radioButton, View view, boolean hasFocus) {
        // On any focus change, a remembered upButton other than this view gets the subtitle colour
        // back.
        if (upButton != null) {
            if (view.getId() != upButton.getId()) {
                upButton.setTextColor(activity.getResources().getColor(R.color.bvp_subtitle_color));
            }
            else  {
                view.getId();
                upButton.getId();
            }
        }
        // The listener gets both focus gains and losses with the category at this position.
        listener.onCategoryChecked((RadioButton) view, categories.get(position));
        if (hasFocus) {
            selectedId = view.getId();
            // Gaining focus also checks the button, which fires the group's check listener.
            radioButton.setChecked(true);
        }
        else {
            // Losing focus after DPAD_UP marks this button as upButton; the tag is then always
            // cleared.
            if (radioButton.getTag() != null && radioButton.getTag().equals("up")) {
                upButton = radioButton;
            }
            radioButton.setTag("");
            lastFocusId = view.getId();
        }
    }

    private static void applyCategoryName(OptionListener fragment, List<Category> categories, int position) {
        // Sends event 'c' with the category's name to the fragment.
        fragment.onEvent('c', categories.get(position).getName());
    }

    private void checkAccessThen(final RadioButton radioButton, int position, Runnable runnable) {
        Log.d("tig", "select : "+radioButton.getText());
        // Only the PopCorn button asks for a password, and only while isPopcorn is on; cancelling
        // clears its focus and check, and the action never runs. Every other button runs the
        // action at once.
        if (AppSettings.isPopcorn(activity) && radioButton.getText().equals("PopCorn")) {
            SettingsFragment.requirePassword(activity, new SettingsFragment.PasswordCallback() {
                @Override
                public void onCancel() {
                    radioButton.clearFocus();
                    radioButton.setChecked(false);
                }

                @Override
                public void onPasswordEntered(String password) {
                    if (runnable != null)
                        runnable.run();
                }
            }, true);
        }
        else if (runnable != null) {
            runnable.run();
        }
    }
    private void onCategorySelected(RadioButton radioButton, int position) {
        // Reports the category as toggled on, then resets the TV channel selection to index 0 if
        // the TV fragment is open.
        listener.onRadioToggled(radioButton, true, position);
        TvFragment fragment = (TvFragment) ((BaseActivity) activity).fragmentNavigator.findFragment("fragment_tv");
        if (fragment != null) {
            fragment.selectChannelIndex(0);
        }
    }

    private void onCategoryClick(RadioButton radioButton, int position, View view) {
        checkAccessThen(radioButton, position, () -> onCategorySelected(radioButton, position));
    }

    public LinearLayout getCategoriesLayout() {
        LinearLayout layout = rootView.findViewById(R.id.categories_layout);
        // Every builder calls this, so each rebuild first removes all old category views.
        layout.removeAllViews();
        return layout;
    }
}
