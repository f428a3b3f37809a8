package com.lantalio.imsdk.view;

import android.content.Context;
import android.widget.TextView;

/**
 * A text view that shows an icon given as text.
 */
public class IconView extends TextView {
    /**
     * There is no (Context, AttributeSet) constructor, so this view can be made in code but not
     * inflated from XML.
     */
    public IconView(Context context) {
        super(context);
    }
}
