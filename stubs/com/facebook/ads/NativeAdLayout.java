// Stand-in for Audience Network's NativeAdLayout (com.facebook.ads): a plain FrameLayout that
// layouts can hold as the native ad's container.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
