/* Stand-in for DotLoader (com.bhargavms.dotloader), which no registry serves: the loading screen only looks it up, so
   it is a plain View. */
package com.bhargavms.dotloader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DotLoader extends View {
    public DotLoader(Context context) {
        super(context);
    }

    public DotLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotLoader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
