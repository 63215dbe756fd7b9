// Stand-in for Audience Network's MediaView (com.facebook.ads): an empty view that layouts can
// hold; no ad media is ever loaded here.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void destroy() {
    }
}
