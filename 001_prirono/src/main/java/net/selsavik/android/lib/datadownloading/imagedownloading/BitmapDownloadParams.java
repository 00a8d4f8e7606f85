/*
 * Download parameters for an image that record a target width and height and fan out notifications
 * to several handlers. The constructor registers the first handler and builds a main handler whose
 * dispatchMessage sends an empty message with code 1 to every listed handler, ignoring the
 * incoming message. Further handlers are appended with addHandler. The unique identifier mixes the
 * dimensions into the base identifier, so one URL at different sizes gets different identifiers.
 */
package net.selsavik.android.lib.datadownloading.imagedownloading;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.utils.hashing.Hasher;

public class BitmapDownloadParams extends DownloadParameters {

    private LinkedList<Handler> handlerList;
    private Integer height;
    private Handler mainHandler;
    private Integer width;

    public BitmapDownloadParams(final String originalURL,
                                final Context ctx,
                                Handler handler,
                                Integer width,
                                Integer height) {
        setContext(ctx);
        handlerList = new LinkedList<Handler>();
        handlerList.add(handler);
        // The no-argument Handler constructor binds to the Looper of the constructing thread, so
        // this object must be built on a thread that has one.
        mainHandler = new Handler() {

            @Override
            public void dispatchMessage(Message msg) {
                // notify every registered handler
                for (Handler h : handlerList) {
                    h.sendEmptyMessage(1);
                }
            }

        };
        addParameter("is image", true);
        addParameter("target width", width);
        addParameter("target height", height);
        this.width = width;
        this.height = height;
        this.setUrl(originalURL);
    }

    /**
     * Duplicates are not filtered, so a handler added twice is notified twice.
     */
    public void addHandler(Handler handler) {
        handlerList.add(handler);
    }

    public Handler getHandler() {
        return mainHandler;
    }

    public Integer getHeight() {
        return height;
    }

    /**
     * With width 120 and height 80 the hashed input is "12080" followed by the base identifier;
     * with both null the base identifier is returned unhashed.
     */
    @Override
    public String getUniqueIdentifier() {
        String unique;
        String widthStr = width != null ? Integer.toString(width) : "";
        String heightStr = height != null ? Integer.toString(height) : "";
        if (width != null || height != null) {
            unique = Hasher.hash(widthStr + heightStr + super.getUniqueIdentifier());
        }
        else {
            unique = super.getUniqueIdentifier();
        }
        return unique;
    }

    public Integer getWidth() {
        return width;
    }

}
