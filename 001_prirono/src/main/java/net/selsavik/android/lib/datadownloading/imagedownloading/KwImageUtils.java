package net.selsavik.android.lib.datadownloading.imagedownloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.selsavik.android.lib.datadownloading.core.KwNetworkApp;

/**
 * Methods for setting images to a view. The images are loaded, if they are not
 * in the cache. If no image is provided by the cache, the loader image of the
 * context is shown.
 */
public class KwImageUtils {
    //TODO this class should support setting a downloading image (SPINNER)
    public static final int IMAGE_SET = 1;
	/**
	 * IMAGE_NOT_SET is 0, the same value as HIDE_NOT_LOADED.
	 */
	public static final int IMAGE_NOT_SET = IMAGE_SET - 1;
	public static final int HIDE_NOT_LOADED = 0;

    public static void setImage(Context context, String imgUrl, ImageView imgView, Handler imageLoaded) {
        // A placeholder of -1 matches neither branch in handleImageNotAvailable, so the view is
        // left unchanged while loading.
        setImage(context, imgUrl, imgView, imageLoaded, -1);
    }

    /**
	 * Sets the passed image resource to the image view if the image is already
	 * in the cache or loads the image and set it as soon as the image is
	 * downloaded. If the image is not set yet, the placeholder resource
	 * will be set, till the download is done.
	 * 
	 * @param context
	 *            The context of the current activity which contains the image
	 *            view and where a cancel event for the download can be received
	 * @param imgUrl
	 *            The url of the image
	 * @param imgView
	 *            The image view where the image should be set
	 * @param imageLoaded
	 *            The handler which should be notified when the image is loaded
	 *            (its methods handleMessage is called with the constant
	 *            {@link #IMAGE_SET} when the image is successfully loaded or
	 *            with {@link #IMAGE_NOT_SET} when there occurred an error)
     * @param placeholderResource The resource id of the placeholder
	 */
    public static void setImage(final Context context, final String imgUrl, final ImageView imgView,
                                final Handler imageLoaded, final int placeholderResource) {
        // The tag holds the url last set by setBitmap, or the handler of a load still running; when
        // it equals the requested url, the view already shows this image and nothing is done.
        Object viewSet = imgView.getTag();

        if ((viewSet != null) && (viewSet instanceof String)
                && (((String) viewSet).equals(imgUrl))) {
            return;
        }
        final ImageCache imageCache = getImageCache(context);

        Bitmap image = imageCache.getImageFromCache(imgUrl);
        if (image == null) {
            Handler imageLoadedHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    // The message content is ignored; success is decided by whether the cache now
                    // holds the image.
                    if (imageCache.containsImage(imgUrl)) {
                        // Only the view's latest request, whose handler the tag still holds, sets
                        // the image.
                        if (imgView.getTag() == this) {
                            Bitmap bitmap = imageCache.getImageFromCache(imgUrl);
                            setBitmap(imgView, imageLoaded, bitmap, imgUrl);
                        }
                    } else if (imageLoaded != null) {
                        imageLoaded.sendEmptyMessage(IMAGE_NOT_SET);
                    }
                }
            };
            imgView.setTag(imageLoadedHandler);
            handleImageNotAvailable(context, imgUrl, imgView, placeholderResource, imageLoadedHandler);
        } else {
            setBitmap(imgView, imageLoaded, image, imgUrl);
        }
    }

    /**
     * Sets the passed image resource to the image view if the image is already
     * in the cache or loads the image and set it as soon as the image is
     * downloaded. If the image is not set yet, the placeholder resource
     * will be set, till the download is done.
     *
     * @param context
     *            The context of the current activity which contains the image
     *            view and where a cancel event for the download can be received
     * @param imgUrl
     *            The url of the image
     * @param imgView
     *            The image view where the image should be set
     * @param adapter
     *            The adapter that will receive notifyDataSetChanged if the
     *            image is loaded
     * @param imageLoaded
     *            The handler which should be notified when the image is loaded
     *            (its methods handleMessage is called with the constant
     *            {@link #IMAGE_SET} when the image is successfully loaded or
     *            with {@link #IMAGE_NOT_SET} when there occurred an error)
     */
    public static void setImageInList(Context context, String imgUrl, ImageView imgView,
                                      BaseAdapter adapter, Handler imageLoaded) {
        setImageInList(context, imgUrl, imgView, adapter, imageLoaded, -1);
    }

    /**
     * Sets the passed image resource to the image view if the image is already
     * in the cache or loads the image and set it as soon as the image is
     * downloaded. If the image is not set yet, the placeholder resource
     * will be set, till the download is done.
     *
     * @param context
     *            The context of the current activity which contains the image
     *            view and where a cancel event for the download can be received
     * @param imgUrl
     *            The url of the image
     * @param imgView
     *            The image view where the image should be set
     * @param adapter
     *            The adapter that will receive notifyDataSetChanged if the
     *            image is loaded
     * @param imageLoaded
     *            The handler which should be notified when the image is loaded
     *            (its methods handleMessage is called with the constant
     *            {@link #IMAGE_SET} when the image is successfully loaded or
     *            with {@link #IMAGE_NOT_SET} when there occurred an error)
     * @param placeholderResource The resource id of the placeholder
     */
    public static void setImageInList(final Context context, final String imgUrl,
                                      final ImageView imgView, final BaseAdapter adapter,
                                      final Handler imageLoaded, final int placeholderResource) {
        ImageCache imageCache = getImageCache(context);
        final Bitmap image = imageCache.getImageFromCache(imgUrl);
        if (image == null) {
            // A final copy of the cache for use inside the anonymous handler.
            final ImageCache cache = imageCache;
            handleImageNotAvailable(context, imgUrl, imgView, placeholderResource, new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if (cache.containsImage(imgUrl)) {
                        // In a list the view may have been recycled by now, so the adapter is told
                        // to refresh instead of setting the bitmap on this view.
                        adapter.notifyDataSetChanged();
                    } else if (imageLoaded != null) {
                        imageLoaded.sendEmptyMessage(IMAGE_NOT_SET);
                    }
                }
            });
        } else {
            setBitmap(imgView, imageLoaded, image, imgUrl);
        }

    }

	/**
	 * Sets the passed image resource to the image view if the image is already
	 * in the cache or loads the image and set it as soon as the image is
	 * downloaded.
	 * 
	 * @param context
	 *            The context of the current activity which contains the image
	 *            view and where a cancel event for the download can be received
	 * @param imgUrl
	 *            The url of the image
	 * @param imgView
	 *            The image view where the image should be set
	 * @deprecated
	 *            use {@link #setImageInListWithoutDataSetChanged(android.content.Context, String, android.widget.ImageView, android.os.Handler)} instead.
	 */
	@Deprecated
	public static void setImageInListWithoutDataSetChanged(Context ctx,
			String imgUrl, final ImageView imgView, BaseAdapter adapter,
			Handler imageLoaded) {
        setImageInListWithoutDataSetChanged(ctx, imgUrl, imgView, imageLoaded);
    }

    /**
     * Sets the passed image resource to the image view if the image is already
     * in the cache or loads the image and set it as soon as the image is
     * downloaded.
     *
     * @param context
     *            The context of the current activity which contains the image
     *            view and where a cancel event for the download can be received
     * @param imgUrl
     *            The url of the image
     * @param imgView
     *            The image view where the image should be set
     * @param imageLoaded
     *            the imaegLoaded parameter. It can be null
     */
    public static void setImageInListWithoutDataSetChanged(final Context ctx,
                                                           final String imgUrl, final ImageView imgView, final Handler imageLoaded) {
        final ImageCache imageCache = getImageCache(ctx);
        Bitmap bitmap = imageCache.getImageFromCache(imgUrl);
        if (bitmap == null) {

            Handler imageLoadedHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    // Only the view's latest request, whose handler the tag still holds, sets the
                    // image.
                    if (imageCache.containsImage(imgUrl) && imgView.getTag() == this) {
                        Bitmap image = imageCache.getImageFromCache(imgUrl);
                        setBitmap(imgView, imageLoaded, image, imgUrl);
                        imgView.requestLayout();
                    }
                }
            };
            imgView.setTag(imageLoadedHandler);
            imageCache.fetchImage(imgUrl, ctx, imageLoadedHandler);
        } else {
            setBitmap(imgView, imageLoaded, bitmap, imgUrl);
            imgView.requestLayout();
        }
    }

	private static ImageCache getImageCache(Context ctx) {
        return ((KwNetworkApp) ctx.getApplicationContext()).getImageCache();
	}
	
	private static void handleImageNotAvailable(Context ctx, String imgUrl,
			ImageView imgView, int loadingImage, Handler imageLoadedHandler) {
		// Only values above 1 are treated as resource ids; 0 hides the view until it loads, and 1
		// or negative values leave it unchanged.
		if (loadingImage > 1) {
			imgView.setImageResource(loadingImage);
		} else if (loadingImage == HIDE_NOT_LOADED) {
			imgView.setVisibility(View.INVISIBLE);
		}
		ImageCache imageCache = getImageCache(ctx);
		imageCache.fetchImage(imgUrl, ctx, imageLoadedHandler);
	}

    private static void setBitmap(ImageView imgView, Handler imageLoaded, Bitmap image, String imgUrl) {
        // The view is made visible again, since handleImageNotAvailable may have hidden it.
        imgView.setVisibility(View.VISIBLE);
        imgView.setImageBitmap(image);
        // The tag records the url shown, which setImage uses to skip redundant loads.
        imgView.setTag(imgUrl);
        if (imageLoaded != null) {
            imageLoaded.sendEmptyMessage(IMAGE_SET);
        }
    }
}
