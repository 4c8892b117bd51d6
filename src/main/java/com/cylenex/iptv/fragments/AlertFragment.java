/*
 * Builds an alert panel whose colors follow alertType and whose header and message come from
 * string resources. initViews clears the activity's appState.enabled flag, looks up the views,
 * picks one of four color sets, sets the texts and routes the close button to the listener
 * inherited from BaseFragment. onViewReady does nothing, so all setup happens in initViews.
 */
package com.cylenex.iptv.fragments;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.BaseFragment;
import com.cylenex.iptv.R;

public class AlertFragment extends BaseFragment {

    /**
     * These view fields are looked up in initViews and stay null until it runs.
     */
    public TextView titleView;
    public ImageView iconView;
    public ImageButton closeButton;
    public TextView messageView;
    public ConstraintLayout rootLayout;
    /**
     * headerText and messageText are overwritten with resource strings in initViews, so values
     * assigned before it are replaced. Values assigned after it do not reach the views unless they
     * are set on the views directly.
     */
    public String headerText ;
    public String messageText;
    // 1 = success, 2 = warning, 3 = danger, 4 = info
    private int alertType = 3;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_alert;
    }

    /**
     * Runs the whole setup and needs the host activity to be a BaseActivity. Nothing in this class
     * sets appState.enabled back to true.
     */
    @Override
    public void initViews(View view) {
        ((BaseActivity) activity).appState.enabled = false;
        rootView = view;
        tag = "fragment_alert";
        rootLayout = rootView.findViewById(R.id.fragment_alert);
        titleView = rootView.findViewById(R.id.alert_header);
        iconView = rootView.findViewById(R.id.alert_icon);
        closeButton = rootView.findViewById(R.id.alert_close_button);
        messageView = rootView.findViewById(R.id.alert_message);
        headerText = activity.getResources().getString(R.string.alert);
        messageText= activity.getResources().getString(R.string.error_head);

        // Nothing in this class reassigns alertType, so this switch takes the danger branch. A
        // value outside 1 to 4 would match no case and leave the layout's own colors.
        switch (alertType){
            case 3:
                rootLayout.setBackgroundResource(R.color.alert_danger_background);
                titleView.setBackgroundResource(R.color.alert_danger_header_background);
                // setTextColor takes a color value, so getColor resolves the resource first,
                // whereas setBackgroundResource takes the resource id directly.
                messageView.setTextColor(activity.getResources().getColor(R.color.alert_danger_text));
                titleView.setTextColor(activity.getResources().getColor(R.color.alert_danger_text));
                break;
            case 4:
                rootLayout.setBackgroundResource(R.color.alert_info_background);
                titleView.setBackgroundResource(R.color.alert_info_header_background);
                messageView.setTextColor(activity.getResources().getColor(R.color.alert_info_text));
                titleView.setTextColor(activity.getResources().getColor(R.color.alert_info_text));
                break;
            case 1:
                rootLayout.setBackgroundResource(R.color.alert_success_background);
                titleView.setBackgroundResource(R.color.alert_success_header_background);
                messageView.setTextColor(activity.getResources().getColor(R.color.alert_success_text));
                titleView.setTextColor(activity.getResources().getColor(R.color.alert_success_text));
                break;
            case 2:
                rootLayout.setBackgroundResource(R.color.alert_warning_background);
                titleView.setBackgroundResource(R.color.alert_warning_header_background);
                messageView.setTextColor(activity.getResources().getColor(R.color.alert_warning_text));
                titleView.setTextColor(activity.getResources().getColor(R.color.alert_warning_text));
                break;
        }
        // The texts are set after the colors. Both strings were loaded from resources just above,
        // so the alert always shows the generic alert header and error message.
        messageView.setText(messageText);
        titleView.setText(headerText);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tag ("fragment_alert") tells the listener which fragment raised the
                // close.
                listener.onButtonClicked(v,tag);
            }
        });
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {

    }

}
