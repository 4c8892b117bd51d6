/*
 * An EditText fixed to a number keyboard with masked digits.
 */
package com.cylenex.iptv.data;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The PasswordDialog's input field: digits, shown masked.
 */
public class PasswordInputView extends EditText {

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so it overrides any inputType from the XML attributes.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }
}
