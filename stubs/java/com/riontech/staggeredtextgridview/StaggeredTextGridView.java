// Stand-in for StaggeredTextGridView (not served here): the app only shows or hides it, so an empty View.
package com.riontech.staggeredtextgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StaggeredTextGridView extends View {

    public StaggeredTextGridView(Context context) {
        super(context);
    }

    public StaggeredTextGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaggeredTextGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
