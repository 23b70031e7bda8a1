package com.cybezo.widget.fragmentslide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame the pages of a FragSlideManager are placed in; it needs an id.
 */
public class FragSlideContainerView extends FrameLayout {
    /**
     * Pages are added under the container's id, so it needs one from the layout or from code.
     */
    public FragSlideContainerView(Context context) {
        super(context);
    }

    public FragSlideContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
