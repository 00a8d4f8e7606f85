package de.renmezo.seventv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view whose history the lower action bar's back and forward actions walk.
 */
public class ScrollDetectWebView extends WebView {

    /**
     * For creation in code; inflating from layout XML uses the constructor that takes attributes.
     */
    public ScrollDetectWebView(Context context) {
        super(context);
    }

    public ScrollDetectWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
