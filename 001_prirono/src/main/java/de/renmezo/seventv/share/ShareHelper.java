/*
 * Builds and launches a share for an item: it requests a share URL for the item id from the
 * content API and, on success, opens a plain-text ACTION_SEND chooser whose text combines
 * promotional strings, the link and a store link made from the package name. The share button
 * passed in is enabled again when the request finishes, whatever its outcome. When no
 * configuration is available no request is made, so the button is not enabled again here.
 */
package de.renmezo.seventv.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaBaseActivity;
import de.renmezo.seventv.core.AppComponent;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.models.Configuration;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;

import com.selsavik.androidstdlib.utils.NetworkUtils;
import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

/**
 * Helper class for detail share button
 */

public class ShareHelper {

    public static void share(Context context, String title, String id, boolean showTeaserOnError, View btnShare) {

        // Only the fetch starts here; the share itself is launched from the fetch callback.
        fetchShareUrl(context, title, id, btnShare);

    }

    protected static void showNoConnectionError(Context context) {
        // Only a MegaBaseActivity can show the error; other contexts get no feedback.
        if (context instanceof MegaBaseActivity) {
            ((MegaBaseActivity) context).showFragment(5, null);

        }
    }

    private static void fetchShareUrl(final Context context, final String title, String id, final View view) {
        Configuration config = AppComponent.getInstance().getConfiguration();
        if (config != null) {
            // The share_url resource is a format string filled with the content API version first
            // and the item id second.
            String shareUrl = String.format(context.getResources().getString(R.string.share_url), config.getContentApiVersion(), id);
            MegaApplication megaApplication = (MegaApplication) (context.getApplicationContext());
            megaApplication.getDataFetcher().fetchData(shareUrl, new FetchListener() {
                @Override
                public void onFetchDataFinished(CommunicationEvent event) {
                    // Enables the button again before the result is examined, so failed requests
                    // also make it clickable.
                    if(view!=null) {
                        view.setEnabled(true);
                        view.setClickable(true);
                    }
                    // Both 200 and 304 count as success; any other status shows the connection
                    // error only when the network is unavailable and is otherwise ignored.
                    if(event.getStatus() == HttpURLConnection.HTTP_OK || event.getStatus() == HttpURLConnection.HTTP_NOT_MODIFIED){
                        onShareUrlFetched(context, title, event);
                    }else{
                        if(NetworkUtils.isNetworkUnavailable(context))
                        {
                            showNoConnectionError(context);
                        }
                    }
                }
            }, Object.class);
        }
    }

    protected static void onShareUrlFetched(Context context, String itemTitle, CommunicationEvent event) {
        String shareUrl = "";

        Object o = event.getResult();

        // A link is only taken when the result is a LinkedHashMap holding a video_link entry.
        if (o instanceof LinkedHashMap) {
            LinkedHashMap<String,String> result = (LinkedHashMap<String,String>)o;
            shareUrl = result.get("video_link");
        }

        // Falls back to the item title when no link came back, so the share text still names the
        // item.
        if (TextUtils.isEmpty(shareUrl)){
            shareUrl = itemTitle;
        }

        // The download_link string is followed directly by the package name to form the store
        // link.
        String text = context.getString(R.string.share_text_app) + "\n\n" + shareUrl +
                "\n\n" + context.getString(R.string.share_get_app) + "\n" +
                context.getString(R.string.download_link) + context.getApplicationContext().getPackageName();

        startShareIntent(context, itemTitle, text);
    }


    private static void startShareIntent(Context context, String headLine, String text) {

        // The subject is the app name, a dash and the item title.
        String subject = context.getString(R.string.app_name) + " - " + headLine;

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_helper)));
    }


}
