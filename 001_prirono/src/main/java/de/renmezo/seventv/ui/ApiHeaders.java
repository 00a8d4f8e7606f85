/*
 * Adds one general header to the given DataFetcher, reading both the header name and its value
 * from the string resources of the given context.
 */
package de.renmezo.seventv.ui;

import android.content.Context;

import de.obvovan.myvideo.R;

import net.selsavik.android.lib.datadownloading.DataFetcher;

/**
 * Utility class for setting HTTP headers.
 *
 */
public class ApiHeaders {

    public static void addApiHeaders(Context context, DataFetcher fetcher) {
        fetcher.addGeneralHeader(context.getResources().getString(R.string.papiTokenName),
            context.getResources().getString(R.string.papi_token));
    }
}
