/*
 * A plain WebView subclass. The two constructors cover creation from code, as WebFragment does,
 * and inflation from a layout with attributes.
 */
package org.roam.webcore;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of a browser page.
 */
public class FusionCoreWebView extends WebView {

    public FusionCoreWebView(Context context) {
        super(context);
    }

    public FusionCoreWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
