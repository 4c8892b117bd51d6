package com.cylenex.iptv.data;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylenex.iptv.R;

/**
 * Custom dialog class for grabbing Password
 *
 */
public class PasswordDialog extends Dialog {

    /**
     * Begin Building Password Dialog
     *
     */
    public static class Builder {

        /**
         * Values are read only once, inside create(), so every setter must run before create() for
         * its value to appear.
         */
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private View contentView;
        private String password;

        /**
         * Constructor to create the dialog builder
         *
         * @param context
         *            Current context
         */
        public Builder(Context context) {
            this.context = context;

        }

        /**
         * Set the string to display in main text
         *
         * @param message
         *            String resource to display
         * @return Builder
         */
        public Builder setMessage(int message) {
            // The cast needs a plain-text string resource; getText returns a styled CharSequence,
            // which is not a String, when the resource holds markup. The same applies to the other
            // setters.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Add Positive Button to dialog
         *
         * @param positiveText
         *            String to display in Button
         * @param listener
         *            onClickListener for button
         * @return Builder
         */
        public Builder setPositiveButton(int positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        /**
         * Add Negative Button to dialog
         *
         * @param negativeText
         *            String to display in Button
         * @param listener
         *            onClickListener for button
         * @return Builder
         */
        public Builder setNegativeButton(int negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeText);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set the String to use for the dialog Title
         *
         * @param title
         *            String to display in Title
         * @return Builder
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Create the dialog
         *
         * @return PasswordDialog the new dialog to display to user
         */
        public PasswordDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Uses the app's R.style.Dialog theme instead of the platform dialog theme.
            final PasswordDialog dialog = new PasswordDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_inputpassword_layout, null);
            dialog.addContentView(layout, new ActionBar.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.title)).setText(title);


            PasswordInputView passwordInputView = layout.findViewById(R.id.passwordInputView);

            passwordInputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Updated on every edit, so the Builder always holds the latest full text. It
                    // lives on the Builder, so callers must keep the Builder to read it.
                    password = s.toString();
                    // Only the length is logged, never the typed text.
                    Log.i("tigpassword","passwordInputView" + s.toString().length());
                }
            });

            // With no text set the button is hidden. With text but no listener it shows but does
            // nothing on click.
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText);
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The dialog is not dismissed automatically; the listener gets the
                            // dialog and BUTTON_POSITIVE and must dismiss it itself.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            // A message takes precedence. The body is swapped for contentView only when no message
            // was set.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(contentView, new ActionBar.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            }
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Returns null until the user has typed at least once.
         */
        public String getPassword(){
            return password;
        }

    }

    /**
     * Constructor
     *
     * @param context
     *            Current context
     * @param theme
     *            Style resource for the dialog
     */
    public PasswordDialog(Context context, int theme) {
        super(context, theme);
    }
}
