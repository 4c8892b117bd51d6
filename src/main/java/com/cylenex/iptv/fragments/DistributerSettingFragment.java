/*
 * Shows the distributor's name, phone and site from the activity's shared Login and lets the user
 * type a message to send. The typed text goes through requestManager.sendRequest after the
 * fragment's own callback has been registered. A reply read as a Login with status ACTIVE shows a
 * success toast, and a failure shows an alert with the error text plus a toast. onCreateView must
 * look up every view before bindDistributor and bindSendClick use them.
 */
package com.cylenex.iptv.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.cylenex.iptv.BaseActivity;
import com.cylenex.iptv.R;
import com.cylenex.iptv.callbacks.ResultCallback;
import com.cylenex.iptv.models.login.Login;
import com.sdsmdg.tastytoast.TastyToast;

public class DistributerSettingFragment extends android.support.v4.app.Fragment {

    private TextView nameText;
    private TextView phoneText;
    private TextView siteText;
    private TextView sendText;
    private CardView nameCard;
    private CardView phoneCard;
    private CardView siteCard;

    /**
     * Fills the three text views only when a Login is stored; otherwise they keep their layout
     * text. One Animation instance is shared by all four views, so they move together.
     */
    private void bindDistributor() {
        Login login = ((BaseActivity) getContext()).sharedObject.getLogin();
        if (login != null) {
            nameText.setText(login.getName());
            phoneText.setText(login.getPhone());
            siteText.setText(login.getSite());
        }
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.from_down_to_top_animation);
        nameCard.setAnimation(animation);
        phoneCard.setAnimation(animation);
        siteCard.setAnimation(animation);
        sendText.setAnimation(animation);
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * The dialog is closed right after the request is sent, not when the reply arrives.
     */
    private void sendMessage(EditText input, DialogInterface dialog, int which) {
        String pass = input.getText().toString();
        login(pass);
        dialog.cancel();
    }

    private void onSendClick(View view) {
        showSendDialog();
    }

    /**
     * Sends the given text through the activity's requestManager, after registering a callback
     * that handles the reply.
     */
    private void login(String pass) {
        ResultCallback response = new ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(Object result) {
                // The answer may come after this screen was left.
                if (!isAdded()) return;
                Login login = (Login) result;
                // A null reply is only logged, and the user sees nothing.
                if (login == null) {
                    Log.d("tig", "null ");
                } else {
                    // Only an ACTIVE status gives feedback; any other status is silently ignored.
                    if (login.getStatus().equals("ACTIVE")) {
                        TastyToast.makeText(getContext(), getString(R.string.success), 1, 1);
                    }

                }
            }

            @Override
            public void onError(Throwable t) {
                if (!isAdded()) return;
                // Neither button does anything beyond closing the dialog.
                DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(t.getMessage()).setPositiveButton(R.string.sure, dialogClickListener)
                        .setNegativeButton(R.string.cancel, dialogClickListener).create().show();

                Log.d("tig", "Eror : " + t.getMessage());
                TastyToast.makeText(getContext(), "No Internet connection !!!!", 1, 3);

            }

            @Override
            public void onComplete() {
            }
        };
        ((BaseActivity) getContext()).requestManager.setCallback(response);
        ((BaseActivity) getContext()).requestManager.sendRequest(pass, false, true);

    }

    private void bindSendClick() {
        sendText.setOnClickListener(this::onSendClick);
    }

    /**
     * Builds the message dialog around a bare EditText with white text. The positive button hands
     * the input to sendMessage, and the negative button only cancels.
     */
    private void showSendDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogLTR);
        builder.setTitle(R.string.send_msg);

        final EditText input = new EditText(getContext());
        input.setTextColor(Color.WHITE);
        builder.setView(input);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            sendMessage(input, dialog, which);
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            cancelDialog(dialog, which);
        });
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Every view field is assigned before bindDistributor runs, since that method writes to
        // all of them.
        View view = inflater.inflate(R.layout.fragment_distributer_setting, container, false);
        nameText = view.findViewById(R.id.dist_name);
        phoneText = view.findViewById(R.id.dist_phone);
        siteText = view.findViewById(R.id.dist_site);
        nameCard = view.findViewById(R.id.dist_name_layout);
        phoneCard = view.findViewById(R.id.dist_phone_layout);
        siteCard = view.findViewById(R.id.dist_site_layout);
        sendText = view.findViewById(R.id.dist_send_layout);
        bindDistributor();
        bindSendClick();
        return view;
    }

}
