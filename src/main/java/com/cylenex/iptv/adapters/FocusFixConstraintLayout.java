/*
 * ConstraintLayout whose clearFocus is ignored while the layout has no parent and otherwise works
 * as usual.
 */
package com.cylenex.iptv.adapters;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

public class FocusFixConstraintLayout extends ConstraintLayout {

    public FocusFixConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void clearFocus() {
        if (getParent() != null) {
            super.clearFocus();
        }
    }
}
