package net.selsavik.android.lib.datadownloading.imagedownloading;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;
import com.selsavik.androidstdlib.utils.SimpleAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import net.selsavik.android.lib.datadownloading.DataFetcher;
import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.core.KwNetworkApp;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;
import net.selsavik.android.lib.datadownloading.parser.ImageParser;
import net.selsavik.android.lib.datadownloading.utils.UrlUtils;

import org.apache.commons.io.IOUtils;

/**
 * A class which holds and downloads images. You can download images with the
 * getImageMethod and receive a callback message to a given handler if the
 * image is ready.
 * 
 */
public class ImageCache {

	public static final int CONVERTER_VALUE = 1024;
	
	public static final String WIDTH = "target width";
	public static final String HEIGHT = "target height";
	public static final String IS_IMAGE = "is image";
	/**
	 * Parameter key indicating whether images are scaled to fit the maximum
	 * size of OpenGl textures.
	 */
	public static final String LIMIT_FOR_TEXTURE_SIZE = "limit image size for use in textures";
	
	private static final double LOW_MEMORY_SHARE = 0.25;
	private static final double STANDARD_MEMORY_SHARE = 0.5;
	
	private static final int DEFAULT_MAX_SIMULTANEOUSLY_TASKS = 42;
	
	private static final int MIN_RAM = 20;

	/**
	 * Take the memory share to calculate the maximal size of the image cache.
	 * E.g. if 1/4 of the device's ram should be used, give 0.25 as share as
	 * parameter
	 * 
	 * @param share
	 *            The share of the devices ram which should be used as image
	 *            cache
	 * @param memClass
	 *            The device's heap size in megabyte
	 * @return The number of bytes corresponding to the share of the
	 *         <code>memClass</code>
	 */
	public static int calculateMaxMemory(double share, int memClass) {
		// memClass is in megabytes, so it is multiplied by 1024 twice to get bytes; e.g. a 64 MB
		// heap gives 67108864 bytes, and with share 0.5 the cache gets 33554432 bytes.
		double val = memClass * CONVERTER_VALUE * CONVERTER_VALUE;
		// The share is rounded up, so a fractional byte count never shrinks the cache below the
		// requested share.
		int initialMemoryCacheSize = (int) Math.ceil(val * share);
		DebugingUtils
				.log(ImageCache.class.getSimpleName(), ("Memcache initial Size is  + " + initialMemoryCacheSize
						/ CONVERTER_VALUE / CONVERTER_VALUE));
		return initialMemoryCacheSize;
	}
	
	/**
	 * Every lookup, insert and task-map access must build its key through this method, or the same
	 * image is stored and queued under different keys.
	 */
	protected static String createSizedIdentifier(
			BitmapDownloadParams bitmapDownloadParams) {
		return createSizedIdentifier(bitmapDownloadParams.getOriginalUrl(),
				bitmapDownloadParams.getWidth(), bitmapDownloadParams.getHeight());
	}

	protected static String createSizedIdentifier(String identifier,
			Integer width, Integer height) {
		// The key is the url followed by width and height with no separator, so a null width and
		// height append the text "nullnull"; e.g. "a.png" with 100 and 50 gives "a.png10050".
		StringBuilder imageIdentifier = new StringBuilder(String.valueOf(identifier));
		imageIdentifier.append(width);
		imageIdentifier.append(height);
		return imageIdentifier.toString();
	}

	protected static int getMemoryClass(Context ctx) {
		ActivityManager am = ((ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE));
		int result = am.getMemoryClass();
		return result;
	}

	protected LruCache<String, Bitmap> imageCache;
	private HashMap<String, BitmapDownloadParams> downloadingTasks;
	private HashMap<String, BitmapDownloadParams> waitingTasks;
	private Stack<String> waitingIdentifiers;
	private String urlBase;

	private int maxSimultaneouslyTasks;

    /**
     * Standard constructor for using standard settings:
     * 1. 50% of the memory for image cache
     * 2. 42 simultaneously tasks for downloading images
     *
     * For more options take one of the other constructors:
     * {@link #ImageCache(android.content.Context, double)}
     * or {@link #ImageCache(android.content.Context, boolean)}
     *
     * @param ctx the context
     * @see #ImageCache(android.content.Context, double)
     * @see #ImageCache(android.content.Context, boolean)
     */
	public ImageCache(Context ctx) {
		// Delegates with lowMemory false, which selects the 50% share and the task limit derived
		// from the heap size.
		this(ctx, false);
	}

    /**
     * Constructor for options:
     * 1. percentage of memory for image cache:
     *      high (50%, if second parameter is false) resp. low (25%, if second parameter is true)
     * 2. number of simultaneously tasks will be either 42 or 1 (only 1 if device has less than
     * {@value net.selsavik.android.lib.datadownloading.imagedownloading.ImageCache#MIN_RAM} megabyte)
     *
     * @param ctx the context
     * @param lowMemory is low memory mode used
     */
    public ImageCache(Context ctx, boolean lowMemory) {
        // The share argument only takes effect when lowMemory is false; with lowMemory true the
        // 25% share wins inside initImageCache.
        initImageCache(ctx, lowMemory, STANDARD_MEMORY_SHARE);
    }

    /**
     * Constructor for options:
     * 1. percentage of memory for image cache:
     * 2. number of simultaneously tasks will be either 42 or 1 (only 1 if device has less than
     * {@value net.selsavik.android.lib.datadownloading.imagedownloading.ImageCache#MIN_RAM} megabyte)
     *
     * @param ctx the context
     * @param imageCacheShareOfMemory the share of memory that should be used for the image cache
     */
    public ImageCache(Context ctx, double imageCacheShareOfMemory) {
        initImageCache(ctx, false, imageCacheShareOfMemory);
    }

    /**
	 * Clears all images from the image cache immediately.
	 * */
	public void clearImages() {
		imageCache.evictAll();
	}

    /**
     * Check if there already is an image for the given <code>prefix</code> in
     * the cache
     *
     * @param prefix the url
     * @return true if an image is associated with the
     *         {@link #createSizedIdentifier(String, Integer, Integer)} of the url
     * @see ImageCache#containsImage(String, Integer, Integer)
     */
    public boolean containsImage(String prefix) {
        return containsImage(prefix, null, null);
    }

    /**
     * Check if there already is an image for the given <code>prefix</code> in
     * the cache
     *
     * @param prefix the url
     * @param width the desired width
     * @param height the desired height
     * @return true if an image is associated with the
     *         {@link #createSizedIdentifier(String, Integer, Integer)} of the url
     */
    public boolean containsImage(String prefix, Integer width, Integer height) {
        // The url is completed with the url base before building the key, so callers may pass
        // either relative or full urls and still hit the same entry.
        prefix = getCompleteUrl(prefix);
        return imageCache.get(createSizedIdentifier(prefix, width, height)) != null;
    }
	
	/**
	 * Download an image from the given URL and notify the handler, when the
	 * image is ready. You can get the downloaded image from the cache with with
	 * {@link #getImageFromCache(String)}
	 * 
	 * @param prefix
	 *            The url of the image
	 * @param targetContext
	 *            The activity where the method is called (important for cancel,
	 *            see the Android document for details:
	 *            http://developer.android.com/guide
	 *            /topics/fundamentals/activities.html#LifeCycle )
	 * @param handler
	 *            The handler which should be notified if the image is shown
	 * */
    public void fetchImage(String prefix, Context targetContext, Handler handler) {
        fetchImage(prefix, targetContext, handler, null, null);
    }

    /**
     * Download an image from the given URL and notify the handler, when the
     * image is ready. You can get the downloaded image from the cache with with
     * {@link #getImageFromCache(String)}
     *
     * @param prefix
     *            The url of the image
     * @param targetContext
     *            The activity where the method is called (important for cancel,
     *            see the Android document for details:
     *            http://developer.android.com/guide
     *            /topics/fundamentals/activities.html#LifeCycle )
     * @param handler
     *            The handler which should be notified if the image is shown
     * @param width
     *            The width of the image which should be loaded ( is ignored
     *            only if the given resource is an image)
     * @param height
     *            The height of the image which should be loaded (is ignored only
     *            if the given resource is an image)
     * */
    public void fetchImage(String prefix, Context targetContext, Handler handler, Integer width,
                           Integer height) {
        fetchImage(prefix, targetContext, handler, width, height, null);
    }

    /**
     * Download an image from the given URL and notify the handler, when the
     * image is ready. You can get the downloaded image from the cache with with
     * {@link net.selsavik.android.lib.datadownloading.imagedownloading.ImageCache#getImageFromCache(String)}
     *
     * @param prefix
     *            The url of the image
     * @param targetContext
     *            The activity where the method is called (important for cancel,
     *            see the Android document for details:
     *            http://developer.android.com/guide
     *            /topics/fundamentals/activities.html#LifeCycle )
     * @param handler
     *            The handler which should be notified if the image is shown
     * @param width
     *            The width of the image which should be loaded ( is ignored
     *            only if the given resource is an image)
     * @param height
     *            The height of the image which should be loaded (is ignored only
     *            if the given resource is an image)
     * @param params
     *            The Parameters that can be used for scaling/modifying the
     *            image returned from the server
     * */
    public void fetchImage(String prefix, Context targetContext, Handler handler, Integer width,
                           Integer height, Map<String, String> params) {
        getImage(prefix, targetContext, handler, width, height, false, params);
    }

	/**
	 * Download an image from the given URL and notify the handler, when the
	 * image is ready. You can get the downloaded image from the cache with
	 * {@link #getImageFromCache(String)}
	 * 
	 * @param prefix
	 *            The url of the image
	 * @param targetContext
	 *            The activity where the method is called (important for cancel,
	 *            see the Android document for details:
	 *            http://developer.android.com/guide
	 *            /topics/fundamentals/activities.html#LifeCycle )
	 * @param handler
	 *            The handler which should be notified if the image is shown
	 * */
	public void fetchImageForExternalCache(String prefix, Context targetContext,
			Handler handler) {
		fetchImageForExternalCache(prefix, targetContext, handler, null, null);
	}

	/**
	 * Download an image from the given URL and notify the handler, when the
	 * image is ready. You can get the downloaded image from the cache with
	 * {@link #getImageFromCache(String)}
	 * 
	 * @param prefix
	 *            The url of the image
	 * @param targetContext
	 *            The activity where the method is called (important for cancel,
	 *            see the Android document for details:
	 *            http://developer.android.com/guide
	 *            /topics/fundamentals/activities.html#LifeCycle )
	 * @param handler
	 *            The handler which should be notified if the image is shown
	 * @param width
	 *            The width of the image which should be loaded ( is ignored
	 *            only if the given resource is an image)
	 * @param height
	 *            The height of the image which should be loaded (is ignored only
	 *            if the given resource is an image)
	 * */
	public void fetchImageForExternalCache(String prefix, Context targetContext,
			Handler handler, Integer width, Integer height) {
		fetchImageForExternalCache(prefix, targetContext, handler, width, height,
				null);
	}

	/**
	 * Download an image from the given URL and notify the handler, when the
	 * image is ready. You can get the downloaded image from the cache with
	 * {@link #getImageFromCache(String)}
	 * 
	 * @param prefix
	 *            The url of the image
	 * @param targetContext
	 *            The activity where the method is called (important for cancel,
	 *            see the Android document for details:
	 *            http://developer.android.com/guide
	 *            /topics/fundamentals/activities.html#LifeCycle )
	 * @param handler
	 *            The handler which should be notified if the image is shown
	 * @param width
	 *            The width of the image which should be loaded ( is ignored
	 *            only if the given resource is an image)
	 * @param height
	 *            The height of the image which should be loaded (is ignored only
	 *            if the given resource is an image)
	 * @param params
	 *            The Parameters that can be used for scaling/modifying the
	 *            image returned from the server
	 * */
	public void fetchImageForExternalCache(String prefix, Context targetContext,
			Handler handler, Integer width, Integer height,
			Map<String, String> params) {
		getImage(prefix, targetContext, handler, width, height, true, params);
	}

    /**
     * Download an image from the given URL and notify the handler, when the
     * image is ready. You can get the downloaded image from the cache with with
     * {@link #getImageFromCache(String)}
     *
     * @param filepathToImage the path to the existing image
     * @param targetContext The activity where the method is called (important for cancel,
     *                      see the Android document for details:
     *                      http://developer.android.com/guide
     *                      /topics/fundamentals/activities.html#LifeCycle )
     * @param handler       The handler which should be notified if the image is shown
     * */
    public void fetchImageFromDisk(final String filepathToImage, final Context targetContext, final Handler handler) {
        // A cached entry for the path without size short-circuits the disk read and reports
        // success with message 1 right away.
        if (containsImage(filepathToImage)) {
            handler.sendEmptyMessage(1);
            return;
        }
        final BitmapDownloadParams bitMapParams = new BitmapDownloadParams(filepathToImage, targetContext, handler, null, null);
        // The file cache is taken from the data fetcher on the calling thread, before the
        // background task starts.
        bitMapParams.setFileCache(getDataFetcher(targetContext).getFileCache());
        new SimpleAsyncTask() {
            @Override
            protected Void doInBackground(Void... params) {
                File targetFile = new File(filepathToImage);
                if (targetFile.exists()) {
                    // loadImage returns null when parsing fails, and addBitmapToCache ignores
                    // null, yet message 1 is still sent; receivers should check the cache rather
                    // than trust the message.
                    Bitmap bitmap = loadImage(filepathToImage, bitMapParams, targetFile);
                    addBitmapToCache(createSizedIdentifier(bitMapParams), bitmap);
                    handler.sendEmptyMessage(1);
                } else {
                    DebugingUtils.e(getClass().getSimpleName(), "file does not exist :( (path: " + filepathToImage + ")");
                    handler.sendEmptyMessage(0);
                }
                return null;
            }
        }.execute();
    }

	/**
	 * The max size of the image cache in bytes
	 * 
	 * @return The max size of the image cache in bytes
	 * */
	public int getCacheMaxSize() {
		// Guards the case where the cache has not been created yet.
		if (imageCache == null) {
			return 0;
		}
		return imageCache.maxSize();
	}

	/**
	 * The current size of the image cache in bytes
	 * 
	 * @return The current size of the image cache in bytes
	 * */
	public int getCacheSize() {
		if (imageCache == null) {
			return 0;
		}
		return imageCache.size();
	}

    /**
     * Get the image from the cache if it is present
     *
     * @param prefix the url
     * @return The image or null if the image is not present
     * @see #getImageFromCache(String, Integer, Integer)
     */
    public Bitmap getImageFromCache(String prefix) {
        return getImageFromCache(prefix, null, null);
    }

    /**
     * Get the image from the cache if it is present
     *
     * @param prefix the url of the image
     * @param width the width of the downloaded image
     * @param height the height of the downloaded image
     * @return The image or nul if the image is not present
     */
    public Bitmap getImageFromCache(String prefix, Integer width, Integer height) {
        // An empty or null url returns null before the url base is applied, so no key is built
        // from it.
        if (StringUtils.isEmpty(prefix)) {
            return null;
        }
        prefix = getCompleteUrl(prefix);
        Bitmap image = imageCache.get(createSizedIdentifier(prefix, width, height));
        return image;
    }

    /**
     * Remove the image for the <code>prefix</code> from the cache
     *
     * @param prefix the url of the image
     * @return true if an image for the <code>prefix</code> was in the cache,
     *         otherwise false
     * @see #removeImage(String, Integer, Integer)
     */
    public boolean removeImage(String prefix) {
        return removeImage(prefix, null, null);
    }

    /**
     * Remove the image for the <code>prefix</code> from the cache
     *
     * @param prefix the url of the image
     * @param width the width of the image
     * @param height the height of the image
     * @return true if an image for the <code>prefix</code> was in the cache,
     *         otherwise false
     */
    public boolean removeImage(String prefix, Integer width, Integer height) {
        prefix = getCompleteUrl(prefix);
        Bitmap image = imageCache.remove(createSizedIdentifier(prefix, width, height));
        return (image != null);
    }

    /**
     * The url-base which is prepended to all urls that are supposed to be requested by the Communication Manager
     * @param urlBase The url base
     * */
    public void setUrlBase(String urlBase) {
        // The base is checked before it is stored, so a rejected base leaves the previous value in
        // place.
        UrlUtils.checkBaseUrl(urlBase);

        this.urlBase = urlBase;
    }

    /**
     * Heaps under 20 MB are limited to one download at a time; every other heap gets 42.
     */
    private void calculcateNumberOfTasks(int heapSize) {
        maxSimultaneouslyTasks = DEFAULT_MAX_SIMULTANEOUSLY_TASKS;
        if (heapSize < MIN_RAM) {
            maxSimultaneouslyTasks = 1;
        }
    }

    private void enqueSetBitmapTask(BitmapDownloadParams bitmapDownloadParams) {
        String identifier = createSizedIdentifier(bitmapDownloadParams);
        // A request whose key is already running or waiting only adds its handler to the existing
        // entry, so one download serves all callers of the same url and size.
        if (downloadingTasks.containsKey(identifier)) {
            downloadingTasks.get(identifier).addHandler(bitmapDownloadParams.getHandler());
        } else if (waitingTasks.containsKey(identifier)) {
            waitingTasks.get(identifier).addHandler(bitmapDownloadParams.getHandler());
        } else if (downloadingTasks.size() < maxSimultaneouslyTasks) {
            retrieveBitmap(bitmapDownloadParams);
        } else {
            waitingTasks.put(identifier, bitmapDownloadParams);
            // Waiting keys are kept on a stack, so the most recently queued request is started
            // first.
            waitingIdentifiers.push(identifier);
        }
    }

    private void initImageCache(Context context, boolean lowMemory, double shareOfMemory) {
        // This runs before calculcateNumberOfTasks, so maxSimultaneouslyTasks is still 0 here and
        // serves only as the map's initial capacity.
        downloadingTasks = new HashMap<String, BitmapDownloadParams>(maxSimultaneouslyTasks);
        waitingTasks = new HashMap<String, BitmapDownloadParams>();
        waitingIdentifiers = new Stack<String>();
        int memoryClass = getMemoryClass(context);
        // The task limit must be set before any request is enqueued, since enqueSetBitmapTask
        // compares against it.
        calculcateNumberOfTasks(memoryClass);
        // lowMemory overrides any caller-supplied share with 0.25.
        double memoryShare = lowMemory ? LOW_MEMORY_SHARE : shareOfMemory;
        initLruCache(calculateMaxMemory(memoryShare, memoryClass));
    }

    private void initLruCache(int initialMemorySize) {
        DebugingUtils.log(getClass().getSimpleName(), "Created new image cache with memory " + initialMemorySize);
        imageCache = new BitmapLruCache(initialMemorySize);
    }

    private void removeFinishedTask(BitmapDownloadParams bitmapDownloadParams) {
        String identifier = createSizedIdentifier(bitmapDownloadParams);
        // The finished key is removed first so the freed slot counts when the next waiting request
        // is enqueued.
        downloadingTasks.remove(identifier);
        if (!waitingTasks.isEmpty()) {
            // waitingTasks and waitingIdentifiers are filled together in enqueSetBitmapTask, so a
            // non-empty map means the stack has a key to pop.
            String toStartIdentifier = waitingIdentifiers.pop();
            BitmapDownloadParams toStart = waitingTasks.remove(toStartIdentifier);
            // The popped request goes through enqueSetBitmapTask again, so it starts now or is
            // merged into an existing download with the same key.
            enqueSetBitmapTask(toStart);
        }
    }

    protected void addBitmapToCache(String identifier, Bitmap image) {
        if (image != null) {
            // Locks on the cache so the check and the put happen together; an existing bitmap for
            // the key is never replaced.
            synchronized (imageCache) {
                if (imageCache.get(identifier) == null) {
                    imageCache.put(identifier, image);
                }
            }
        }
    }

    protected String getCompleteUrl(String prefix) {
        return UrlUtils.generateUrl(urlBase, prefix);
    }

    protected void getImage(boolean external, Map<String, String> params, BitmapDownloadParams bitmapDownloadParams) {
        // A request with no url or no context is answered at once on the calling thread with a
        // plain message and never reaches the download queue.
        if (StringUtils.isEmpty(bitmapDownloadParams.getUrl()) || bitmapDownloadParams.getContext() == null) {
            Handler handler = bitmapDownloadParams.getHandler();
            handler.dispatchMessage(handler.obtainMessage());
            DebugingUtils.e(getClass().getSimpleName(),
                    "Message dispatched to handler without adding an image to the cache!");
            return;
        }
        if (external) {
            // Marks the request for the external variant before it is queued.
            bitmapDownloadParams.addParameter("external", true);
        }
        if (params != null) {
            bitmapDownloadParams.setParams(params);
        }
        enqueSetBitmapTask(bitmapDownloadParams);
    }

    protected void getImage(String prefix, Context targetContext, Handler handler,
                            Integer width, Integer height, boolean external, Map<String, String> params) {
        // The url is completed here, so the stored params and every key derived from them carry
        // the full url.
        prefix = getCompleteUrl(prefix);
        BitmapDownloadParams bitmapDownloadParams = new BitmapDownloadParams(prefix, targetContext, handler,
                width, height);
        getImage(external, params, bitmapDownloadParams);
    }

    protected void retrieveBitmap(final BitmapDownloadParams downloadBitmapParams) {
        final Handler handler = downloadBitmapParams.getHandler();
        // The cache is checked again when the task starts, since a waiting request may have been
        // served by an earlier download.
        Bitmap image = getImageFromCache(downloadBitmapParams.getUrl(),
                downloadBitmapParams.getWidth(), downloadBitmapParams.getHeight());
        if (image != null) {
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
            removeFinishedTask(downloadBitmapParams);
        } else {
            String identifier = createSizedIdentifier(downloadBitmapParams);
            // The task is registered before fetchData is called, so duplicate requests arriving
            // meanwhile are merged into it.
            downloadingTasks.put(identifier, downloadBitmapParams);
            DataFetcher downloadManager = getDataFetcher(downloadBitmapParams.getContext());
            downloadBitmapParams.setFinishedListener(new FetchListener() {
                @Override
                public void onFetchDataFinished(CommunicationEvent event) {
                    // The slot is freed before the result is handled, so the next waiting request
                    // starts even when this download failed.
                    removeFinishedTask(downloadBitmapParams);
                    if (CommunicationEvent.isUsable(event, Bitmap.class)) {
                        Bitmap bitmap = (Bitmap) event.getResult();
                        addBitmapToCache(createSizedIdentifier(downloadBitmapParams), bitmap);
                    }
                    if (handler != null) {
                        // Message 1 is sent on success and failure alike; handlers learn the
                        // outcome by looking in the cache.
                        handler.sendEmptyMessage(1);
                    }
                }
            });
            downloadManager.fetchData(downloadBitmapParams);
        }
    }

    private Bitmap loadImage(final String filepathToImage, BitmapDownloadParams bitMapParams, File targetFile) {
        Bitmap bitmap = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(targetFile);
            ImageParser imageParser = new ImageParser();
            DownloadResult result = new DownloadResult(bitMapParams);
            result.setDataInputStream(in);
            imageParser.parseData(result);
            CommunicationEvent resultEvent = result.getResultEvent();
            if (CommunicationEvent.isUsable(resultEvent)) {
                bitmap = (Bitmap) resultEvent.getResult();
            }
        } catch (FileNotFoundException e) {
            DebugingUtils.log(getClass().getSimpleName(), "Could not find image file ( (path: " + filepathToImage + " )", e);
        } finally {
            // The stream is closed in every case, including when opening it failed and it is still
            // null.
            IOUtils.closeQuietly(in);
        }
        return bitmap;
    }

    /**
     * Returns the used data Fetcher. This can be overwritten, if one has
     * extended data fetcher
     *
     * @param context The Context, with which datafether can be retrived
     * @return The DataFetcher to be used
     */
    protected DataFetcher getDataFetcher(Context context) {
        // The application context must be a KwNetworkApp, otherwise this cast throws.
        return ((KwNetworkApp) context.getApplicationContext()).getDataFetcher();
    }
}
