/*
 * Keeps downloaded data in two DiskLruCache stores, an internal one and an external one five times
 * larger, each entry holding a data file and an info file with a serialized map of selected
 * response headers plus a write time. Both stores open in a background task at construction, and
 * checkCache reopens them on demand before each read or write. getFromCache reads the info file,
 * which also puts conditional request headers and the stored time into the parameters, then
 * decides by ETag, Expires or image age whether to parse the data file or report a miss.
 * writeResponseStream and writeBitmap fill an entry under a per-identifier lock and commit it.
 */
package net.selsavik.android.lib.datadownloading.cache;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jakewharton.DiskLruCache;
import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.SimpleAsyncTask;
import com.selsavik.androidstdlib.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import net.selsavik.android.lib.datadownloading.DataFetcher;
import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;
import net.selsavik.android.lib.datadownloading.parser.KwDataParser;
import net.selsavik.android.lib.datadownloading.utils.filenames.StreamUtils;
import net.selsavik.android.lib.datadownloading.utils.NetworkUtils;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Implements a basic file cache, based upon the DiskLruCache implementation. Edits are locked to one thread per
 * identifier.
 */
public class FileCache implements DownloadCache {

    public static final String CONTENT_TYPE = "Content-Type";

    private static final String COULD_NOT_CREATE_FILE_CACHE = "Could not create File cache";

    private static final String COULD_NOT_PARSE_DATE = "Could not parse date";

    /**
     * Index of the data file in each entry; together with INFO_FILE_INDEX it matches the two
     * values per entry passed to DiskLruCache.open.
     */
    public static final int DATA_FILE_INDEX = 0;

    /**
     * Key under which the write time is stored in the info map, and under which the parsed Date is
     * put into the parameters for the image age check.
     */
    private static final String DATE = "Date";
    private static final String ETAG = "Etag";

    private static final String EXPIRES = "Expires";

    public static final String EXTERNAL = "external";

    /**
     * Size factor for the external store: a 20 MB cacheSize gives the external store 100 MB.
     */
    private static final int EXTERNAL_SIZE_MULTIPLICATOR = 5;

    /**
     * Parameter key; when its value is Boolean true, getFromCache reports a miss without touching
     * the disk.
     */
    public static final String FORCE_REFRESH = "FORCE_REFRESH";

    private static final int FULL_QUALITY = 100;
    /**
     * While online, an image is refetched only once its stored write time is more than this many
     * days old.
     */
    private static final int IMAGE_RELOAD_DELAY_IN_DAYS = 30;

    private static final int INFO_FILE_INDEX = 1;

    private static final String IO_PROBLEM = "IO Problem";

    private static final String KW_FILECACHE_PATH = "/kw_filecache/";

    private static final String LAST_MODIFIED = "Last-Modified";

    private static final String NO_FILE_CACHE_AVAILABLE = "No file cache available";

    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes, a value callers can pass as cacheSize.
     */
    public final static int TWENTY_MEG_FILE_CACHE = 20 * 1024 * 1024;

    /**
     * Internal store under the app cache dir; null until the background open has run, or if
     * opening failed.
     */
    private DiskLruCache backingCache;

    /**
     * External store; stays null when shouldUseExternal is false or opening failed, and getCache
     * then falls back to the internal store.
     */
    private DiskLruCache externalCache;

    /**
     * One lock per unique identifier, created on first use and kept in the map, so every writer of
     * one entry shares the same lock; the map itself is guarded by synchronizing on it.
     */
    HashMap<String, ReentrantLock> mDiskCacheEditLocks = new HashMap<String, ReentrantLock>();

    private boolean shouldUseExternal;

    /**
     * Byte limit for the internal store; the external store gets five times this.
     */
    private long cacheSize;

    private SimpleDateFormat format;

    public FileCache(Context context, long cacheSize, boolean shouldUseExternal) {
        this.shouldUseExternal = shouldUseExternal;
        // This pattern matches RFC 1123 HTTP dates such as "Sun, 06 Nov 1994 08:49:37 GMT".
        // SimpleDateFormat is not thread safe, so it is only used while synchronized on the format
        // instance.
        format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
        this.cacheSize = cacheSize;
        // Both stores are opened off the calling thread. A read or write that arrives before this
        // finishes opens them itself through checkCache, and because createFileCache is
        // synchronized and returns early for an open store, each store is opened only once.
        new SimpleAsyncTask() {

            @Override
            protected Void doInBackground(Void... params) {
                createFileCache(context, false);
                createFileCache(context, true);
                return null;
            }
        }.execute();

    }

    /**
     * Builds a result marked with status 304 and hands it to the DataFetcher stored under "data
     * fetcher", or to the default parser when there is none; the data stream is attached after
     * that call and closed before returning. Only the parsed result object is returned, and null
     * makes getFromCache treat the entry as a miss.
     */
    private static Object getFromFileCache(DownloadParameters params, DiskLruCache.Snapshot snapshot) {

        InputStream dataInputStream = snapshot.getInputStream(DATA_FILE_INDEX);
        DownloadResult downloadResult = new DownloadResult(params);
        downloadResult.getResultEvent().setStatus(304);
        DataFetcher iFetcher = (DataFetcher) params.getParameter("data fetcher");
        if (iFetcher != null) {
            downloadResult = iFetcher.handleResultStream(downloadResult);
            downloadResult.setDataInputStream(dataInputStream);
        } else {
            downloadResult = KwDataParser.ParserUtils.parseObjectFromStream(downloadResult);
            downloadResult.setDataInputStream(dataInputStream);
        }
        IOUtils.closeQuietly(dataInputStream);
        return downloadResult.getResultEvent().getResult();
    }

    /**
     * Uses the HttpURLConnection when the result has one and falls back to the Apache response
     * only otherwise; with neither, the map stays empty, so the entry is stored with just the Date
     * added by the caller.
     */
    private static HashMap<String, String> getHeaders(DownloadResult downloadResult) {
        HashMap<String, String> headers = new HashMap<String, String>();
        HttpURLConnection httpURLConnection = downloadResult.getConnection();
        if (httpURLConnection != null) {
            getHeadersFromConnection(headers, httpURLConnection);
        } else {
            HttpResponse response = downloadResult.getResponse();
            if (response != null) {
                getHeadersFromResponse(headers, response);
            }
        }
        return headers;
    }

    /**
     * Copies up to four headers, Expires, Etag, Last-Modified and Content-Type, and skips any that
     * are missing, so the map never holds null values.
     */
    private static void getHeadersFromConnection(HashMap<String, String> headers, HttpURLConnection httpURLConnection) {
        String expires = httpURLConnection.getHeaderField(EXPIRES);
        if (expires != null) {
            headers.put(EXPIRES, expires);
        }
        String etag = httpURLConnection.getHeaderField(ETAG);
        if (etag != null) {
            headers.put(ETAG, etag);
        }

        String lastModified = httpURLConnection.getHeaderField(LAST_MODIFIED);
        if (lastModified != null) {
            headers.put(LAST_MODIFIED, lastModified);
        }
        String contentType = httpURLConnection.getHeaderField(CONTENT_TYPE);
        if (contentType != null) {
            headers.put(CONTENT_TYPE, contentType);
        }
    }

    /**
     * Same four headers as the connection variant, taking the first occurrence of each from the
     * Apache response.
     */
    private static void getHeadersFromResponse(HashMap<String, String> headers, HttpResponse response) {
        Header header = response.getFirstHeader(EXPIRES);
        if (header != null) {
            headers.put(EXPIRES, header.getValue());
        }
        header = response.getFirstHeader(ETAG);
        if (header != null) {
            headers.put(ETAG, header.getValue());
        }
        header = response.getFirstHeader(LAST_MODIFIED);
        if (header != null) {
            headers.put(LAST_MODIFIED, header.getValue());
        }
        header = response.getFirstHeader(CONTENT_TYPE);
        if (header != null) {
            headers.put(CONTENT_TYPE, header.getValue());
        }
    }

    // Check if at best the local storage should be used.
    // if the expire date is due or overdue and the device is online
    // return false, meaning the data should be fetched from the net
    private static boolean shouldLoadLocalData(DownloadParameters params, Date expiresDate) {
        // Example: online, with an image stored on day 0, the limit is day 30; before day 30 the
        // stored copy is used, from then on false is returned. Online, a non-image without a
        // parsable future Expires date always gets false.
        if (!NetworkUtils.isOnline(params.getContext())) {
            // device is offline right now, whatever be it, use the local data
            return true;
        }

        // here we have the device is online
        Boolean isImage = (Boolean) params.getParameter("is image");
        
        if (isImage != null && isImage) {
            //we have an image, in this case we renew only every month something
            Date date = (Date) params.getParameter(DATE);
            if (date != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.add(Calendar.DAY_OF_YEAR, IMAGE_RELOAD_DELAY_IN_DAYS);
                if (cal.after(Calendar.getInstance())) {
                    return true;
                }
            } else {
                //we do not have any stored date, use the local data
                return true;
            }
        } else if (expiresDate != null && expiresDate.after(new Date())) {
            // the expire data is still valid => use the data
            return true;
        }

        // in any other case, fetch new data
        return false;
    }

    /**
     * Serializes the whole map as one object into the info file, where loadHeadersFromInfoFile
     * reads it back with readObject. Being static synchronized, writes from every instance share
     * one class-level lock. A write failure is only logged and the caller still goes on to commit.
     */
    synchronized private static void writeHeaders(HashMap<String, String> headers, DiskLruCache.Editor mDiskLruCacheEditor) {
        ObjectOutputStream objectOutputStream = null;
        try {
            OutputStream infoOutputStream = mDiskLruCacheEditor.newOutputStream(INFO_FILE_INDEX);
            objectOutputStream = new ObjectOutputStream(infoOutputStream);
            objectOutputStream.writeObject(headers);
            objectOutputStream.flush();
        } catch (IOException e) {
            DebugingUtils.debug(FileCache.class.getSimpleName(), "IOException", e);
        } finally {
            IOUtils.closeQuietly(objectOutputStream);
        }

    }

    /**
     * This method, clear and onLowMemory have no effect here; entries are stored only through
     * writeResponseStream and writeBitmap.
     */
    @Override
    public void cacheData(DownloadResult downloadResult) {
        // ignore
    }

    public void clear() {
        // intentionally empty
    }

    /**
     * Closes both stores; checkCache reopens them on the next access, so closing doesn't end
     * caching for good. An IOException from the first close skips closing the second.
     */
    public void close() {
        try {
            if (backingCache != null) {
                backingCache.close();
            }
            if (externalCache != null) {
                externalCache.close();
            }
        } catch (IOException e) {
            DebugingUtils.debug(this.getClass().getSimpleName(), "Could not close cache", e);
        }
    }

    /**
     * Returns the raw snapshot for the identifier, or null when there is no store, no entry or a
     * read error; the caller receives an open snapshot and has to close it.
     */
    public DiskLruCache.Snapshot getCachedFileStream(DownloadParameters params) {

        checkCache(params);
        DiskLruCache.Snapshot snapshot = null;
        DiskLruCache diskLruCache = getCache(params);
        if (diskLruCache == null) {
            DebugingUtils.e(getClass().getSimpleName(), NO_FILE_CACHE_AVAILABLE);
        } else {
            String uniqueIdentifier = params.getUniqueIdentifier();
            try {
                snapshot = diskLruCache.get(uniqueIdentifier);

            } catch (IOException e) {
                DebugingUtils.debug(getClass().getSimpleName(), IO_PROBLEM, e);
            }
        }

        return snapshot;
    }

    /**
     * Needs to be called from a background thread!!! Otherwise the network stack will complain
     */
    @Override
    public DownloadResult getFromCache(DownloadParameters params) {
        // Only a Boolean true forces a miss; any other value falls through to the normal lookup.
        Object object = params.getParameter(FORCE_REFRESH);
        if (object != null && object instanceof Boolean && (Boolean) object) {
           return null;
        } 
        
        checkCache(params);
        DiskLruCache cache = getCache(params);
        if (cache == null) {
            DebugingUtils.e(getClass().getSimpleName(), NO_FILE_CACHE_AVAILABLE);
            return null;
        }
        DiskLruCache.Snapshot cachedData = null;
        try {
            cachedData = cache.get(params.getUniqueIdentifier());
        } catch (IOException e) {
            DebugingUtils.debug(getClass().getSimpleName(), IO_PROBLEM, e);
        }
        if (cachedData == null) {
            // no data in the cache
            return null;
        } else {
            // Has to run before shouldLoadLocalData: reading the info file puts the stored Date
            // into params, which the image age check reads, and adds If-None-Match and
            // If-Modified-Since to the request headers used by the network fetch that follows a
            // miss.
            HashMap<String, String> headers = loadHeadersFromInfoFile(params, cachedData);
            // With an Etag stored and "use_etag" set, this makes a network request; a server ETag
            // that differs from the stored one ends here as a miss.
            if (!shouldLoadFromCache(params, headers)) {
                return null;
            }
            // The stored content type is passed on in the params so whoever uses the result knows
            // what the data is.
            String contentType = headers.get("Content-Type");
            if (!TextUtils.isEmpty(contentType)) {
                params.addParameter("Content-Type", contentType);
            }

            Boolean useEtag = (Boolean) params.getParameter("use_etag");
            // A true "use_etag" skips the freshness check, since the ETag comparison above already
            // accepted the copy; otherwise being offline, an unexpired Expires date or a young
            // enough image decides.
            if ((useEtag != null && useEtag) || shouldLoadLocalData(params, getExpiresDate(headers))) {
                Object fromFileCache = getFromFileCache(params, cachedData);
                if (fromFileCache == null) {
                    cachedData.close();
                    return null;
                }

                // make and return DownloadResult
                CommunicationEvent event = new CommunicationEvent();
                // Status 304 marks the result as served from disk, and the stored headers travel
                // with it.
                event.setStatus(304);
                event.setResult(fromFileCache);
                event.setResponseHeaders(headers);
                DownloadResult downloadResult = new DownloadResult(params);
                downloadResult.setResultEvent(event);
                cachedData.close();

                return downloadResult;
            }
            // A stale entry is closed and reported as a miss; the conditional headers added to
            // params earlier stay there for the network request.
            cachedData.close();
        }
        return null;
    }

    /**
     * True only when the external store exists and is open; with external use off it is always
     * false.
     */
    public boolean isExternalCacheAvail() {
        return externalCache != null && !externalCache.isClosed();
    }

    @Override
    public void onLowMemory() {
        // no utility
    }

    /**
     * Removes only from the store that getCache picks for these parameters, so an entry under the
     * same identifier in the other store remains.
     */
    public void remove(DownloadParameters params) {
        try {
            checkCache(params);
            DiskLruCache cache = getCache(params);
            if (cache == null) {
                DebugingUtils.e(getClass().getSimpleName(), NO_FILE_CACHE_AVAILABLE);
                return;
            }
            cache.remove(params.getUniqueIdentifier());
        } catch (IOException e) {
            DebugingUtils.e(getClass().getSimpleName(), "Could not remove entry", e);
        }
    }

    /**
     * Rewrites the entry's data file from the bitmap, reusing the headers already stored for the
     * identifier; the stored Content-Type picks JPEG or PNG at full quality, and for any other or
     * missing type nothing is written to the data file before the commit.
     */
    public synchronized void writeBitmap(DownloadResult downloadResult, Bitmap bitmap) {
        if (bitmap == null || downloadResult == null) {
            return;
        }
        DownloadParameters params = downloadResult.getParams();
        checkCache(params);

        DiskLruCache cache = getCache(downloadResult);
        if (cache == null) {
            return;
        }
        try {
            String uniqueIdentifier = params.getUniqueIdentifier();
            DiskLruCache.Snapshot snapshot = cache.get(uniqueIdentifier);
            // Reading the headers also adds the conditional headers and Date to params. The
            // snapshot is closed before edit is requested; DiskLruCache.edit returns null while
            // another editor is open for the same key.
            HashMap<String, String> headers = loadHeadersFromInfoFile(params, snapshot);
            if (snapshot != null) {
                snapshot.close();
            }
            ReentrantLock lock = getLockForDiskCacheEdit(uniqueIdentifier);
            lock.lock();
            try {
                DiskLruCache.Editor mDiskLruCacheEditor = cache.edit(uniqueIdentifier);
                if (mDiskLruCacheEditor == null) {
                    DebugingUtils.e(this.getClass().getSimpleName(), "Argh no entry editor");
                    // This exception isn't caught by either IOException handler, so it reaches the
                    // caller; the finally below still releases the lock.
                    throw new IllegalStateException("no entry editor");
                }
                String contentType = headers.get(CONTENT_TYPE);

                OutputStream data = mDiskLruCacheEditor.newOutputStream(DATA_FILE_INDEX);
                if ("image/jpg".equals(contentType) || "image/jpeg".equals(contentType)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, FULL_QUALITY, data);
                } else if ("image/png".equals(contentType)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, FULL_QUALITY, data);
                }

                synchronized (format) {
                    // The write time is refreshed, so the 30-day image window restarts from now.
                    headers.put(DATE, format.format(new Date()));
                }
                writeHeaders(headers, mDiskLruCacheEditor);
                downloadResult.getParams().addParameter(CONTENT_TYPE, contentType);
                IOUtils.closeQuietly(data);
                mDiskLruCacheEditor.commit();
            } catch (IOException e) {
                DebugingUtils.log(getClass().getSimpleName(), e.getMessage(), e);
            } finally {
                lock.unlock();
            }

            // The journal is flushed after the lock is released; a failure here only logs "Can not
            // save".
            cache.flush();
        } catch (IOException e) {
            DebugingUtils.log(this.getClass().getSimpleName(), "Can not save");
        }
    }

    /**
     * Writes the Input Stream to the cache. Should be run from a background thread. Will lock the stream for writing
     * multiple process should not be competing, but the runtime is safe if a different download request is writing to
     * the same cache
     * 
     */
    public synchronized void writeResponseStream(DownloadResult downloadResult, InputStream response) {
        // Copies the whole response stream into the data file, then stores the headers taken from
        // the result's connection or response plus the current time in the info file, and commits.
        // The response stream is closed by this method only after a successful copy.
        DownloadParameters params = downloadResult.getParams();
        checkCache(params);

        DiskLruCache cache = getCache(downloadResult);
        if (cache == null) {
            // Status 499 on the result means nothing was cached, either because no store exists or
            // because the entry is already being edited; the return inside the try below still
            // runs the finally that unlocks.
            downloadResult.getResultEvent().setStatus(499);
            return;
        }

        ReentrantLock lock = getLockForDiskCacheEdit(params.getUniqueIdentifier());
        lock.lock();
        try {
            DiskLruCache.Editor mDiskLruCacheEditor = cache.edit(params.getUniqueIdentifier());
            if (mDiskLruCacheEditor == null) {
                DebugingUtils.e(this.getClass().getSimpleName(), "Argh no entry editor " + params.getUniqueIdentifier());
                downloadResult.getResultEvent().setStatus(499);
                return;
            }

            // copy stream
            OutputStream out = mDiskLruCacheEditor.newOutputStream(DATA_FILE_INDEX);
            try {
                // On a copy failure the partial entry is discarded with abort and the exception
                // goes to the outer handler, which logs it; the lock is still released in finally.
                StreamUtils.copyStream(response, out);
            } catch (IOException e) {
                IOUtils.closeQuietly(out);
                mDiskLruCacheEditor.abort();
                throw e;
            }
            IOUtils.closeQuietly(response);
            IOUtils.closeQuietly(out);

            // Content-Type from these headers is also put back into params, so the caller sees the
            // type of what was cached.
            HashMap<String, String> headers = getHeaders(downloadResult);
            synchronized (format) {
                headers.put(DATE, format.format(new Date()));
            }
            writeHeaders(headers, mDiskLruCacheEditor);
            downloadResult.getParams().addParameter(CONTENT_TYPE, headers.get(CONTENT_TYPE));
            try {
                // An IllegalStateException from commit or flush is logged and not passed on to the
                // caller.
                mDiskLruCacheEditor.commit();
                cache.flush();
            } catch (IllegalStateException e) {
                DebugingUtils.e(this.getClass().getSimpleName(), "Could not complete write", e);
            }
        } catch (IOException e) {
            DebugingUtils.log(this.getClass().getSimpleName(), e.getMessage(), e);
        } finally {
            lock.unlock();
        }
    }

    protected DiskLruCache getBackingCache() {
        return backingCache;
    }

    protected DiskLruCache getExternalCache() {
        return externalCache;
    }

    /**
     * Reopens each store that is missing or closed; called at the start of each public access, so
     * a close or a failed background open is repaired on next use.
     */
    private void checkCache(DownloadParameters params) {
        if (backingCache == null || backingCache.isClosed()) {
            createFileCache(params.getContext(), false);
        }
        if (externalCache == null || externalCache.isClosed()) {
            createFileCache(params.getContext(), true);
        }
    }

    /**
     * Does nothing when the requested store is already open, or when it is the external one and
     * external use is off; otherwise opens it in the "/kw_filecache/" folder. Synchronized, so
     * concurrent callers open a store only once.
     */
    private synchronized void createFileCache(Context context, boolean external) {
        if (external && !shouldUseExternal) {
            return;
        }
        DiskLruCache current = external ? externalCache : backingCache;
        if (current != null && !current.isClosed()) {
            return;
        }

        File cacheDirectory = context.getCacheDir();
        if (cacheDirectory == null) {
            DebugingUtils.debug(getClass().getSimpleName(), "No cache dir? ",
                    new IllegalStateException("No Cache dir found"));
            return;
        }
        // If the external cache dir is unavailable, the external store uses this internal path,
        // still with the fivefold size.
        String path = cacheDirectory.getAbsolutePath() + KW_FILECACHE_PATH;
        long size = cacheSize;
        if (external) {
            File externalCacheDirectory = context.getExternalCacheDir();
            if (externalCacheDirectory != null) {
                path = externalCacheDirectory.getAbsolutePath() + KW_FILECACHE_PATH;
            }
            size *= EXTERNAL_SIZE_MULTIPLICATOR;
        }
        File cacheDir = new File(path);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // The app version code is passed to DiskLruCache as its app version, so entries written
        // under another version code are discarded on open; if it can't be read, 0 is used.
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DebugingUtils.debug(getClass().getSimpleName(), "Could not get App Version", e);
        }

        try {
            if (external) {
                // Two values per entry: the data file and the info file.
                externalCache = DiskLruCache.open(cacheDir, version, 2, size);
            } else {
                backingCache = DiskLruCache.open(cacheDir, version, 2, size);
            }
        } catch (IOException e) {
            // A failed open leaves the field as it was, so getCache may return null and callers
            // then report that no file cache is available.
            DebugingUtils.e(getClass().getSimpleName(), COULD_NOT_CREATE_FILE_CACHE, e);
        } catch (IllegalArgumentException e) {
            DebugingUtils.e(getClass().getSimpleName(), COULD_NOT_CREATE_FILE_CACHE, e);
        }
    }

    /**
     * The external store is picked only when the "external" parameter is Boolean true and that
     * store exists; otherwise the internal store is returned, which may be null.
     */
    private DiskLruCache getCache(DownloadParameters params) {
        Object ext = params.getParameter(EXTERNAL);
        boolean useExternal = ext != null ? (Boolean) ext : false;
        if (useExternal && externalCache != null) {
            return externalCache;
        }
        return backingCache;
    }

    private DiskLruCache getCache(DownloadResult downloadResult) {
        return getCache(downloadResult.getParams());
    }

    /**
     * Returns null when there are no headers, no Expires value, or a value that doesn't fit the
     * RFC 1123 pattern; shouldLoadLocalData then decides without an expiry.
     */
    private Date getExpiresDate(HashMap<String, String> headers) {
        if (headers == null) {
            return null;
        }
        String expiresString = headers.get(EXPIRES);
        if (StringUtils.isEmpty(expiresString)) {
            return null;
        }

        Date expires = null;
        try {
            synchronized (format) {
                expires = format.parse(expiresString);
            }
        } catch (ParseException e) {
            DebugingUtils.debug(getClass().getSimpleName(), COULD_NOT_PARSE_DATE, e);
        }
        return expires;
    }

    /**
     * The same identifier always yields the same lock object; lookup and creation run in one
     * synchronized block, so two threads can't create separate locks for one key.
     */
    private ReentrantLock getLockForDiskCacheEdit(String uniqueIdentifier) {
        ReentrantLock lock;
        synchronized (mDiskCacheEditLocks) {
            lock = mDiskCacheEditLocks.get(uniqueIdentifier);
            if (lock == null) {
                lock = new ReentrantLock();
                mDiskCacheEditLocks.put(uniqueIdentifier, lock);
            }
        }
        return lock;
    }

    /**
     * Always returns a map, empty when the snapshot or the info file is missing or the stored
     * object can't be read; the side effects on params only happen when an info file exists.
     */
    private HashMap<String, String> loadHeadersFromInfoFile(DownloadParameters params, DiskLruCache.Snapshot snapshot) {
        InputStream infoStream = null;
        if (snapshot != null) {
            infoStream = snapshot.getInputStream(INFO_FILE_INDEX);
        } else {
            DebugingUtils.e(this.getClass().getSimpleName(), "Snapshot is null");
        }
        HashMap<String, String> headers;
        if (infoStream == null) {
            headers = new HashMap<String, String>();

        } else {
            headers = new HashMap<String, String>();
            ObjectInputStream reader = null;
            
            try {
                reader = new ObjectInputStream(infoStream);
                // The object written by writeHeaders is read back as the header map; on any read
                // failure the empty map from above is kept.
                headers = (HashMap<String, String>) reader.readObject();

            } catch (StreamCorruptedException e) {
                DebugingUtils.debug(getClass().getSimpleName(), "Stream Corrupted", e);
            } catch (IOException e) {
                DebugingUtils.debug(getClass().getSimpleName(), "IO Problem", e);
            } catch (ClassNotFoundException e) {
               DebugingUtils.debug(getClass().getSimpleName(), "Class not found", e);
            } finally {
                IOUtils.closeQuietly(reader);
            }

            // The stored Etag and Last-Modified become If-None-Match and If-Modified-Since on the
            // parameters' request header map, only when that map exists and the value is
            // non-empty.
            String etag = headers.get(ETAG);
            HashMap<String, String> requestHeaders = params.getHeaders();
            if (requestHeaders != null) {
                if (StringUtils.isNotEmpty(etag)) {
                    requestHeaders.put("If-None-Match", etag);
                }
                String lastModified = headers.get(LAST_MODIFIED);
                if (StringUtils.isNotEmpty(lastModified)) {
                    requestHeaders.put("If-Modified-Since", lastModified);
                }
            }
            // The stored write time is parsed and put into params under "Date" for the image age
            // check in shouldLoadLocalData.
            String dateStr = headers.get(DATE);
            if (StringUtils.isNotEmpty(dateStr)) {
                try {
                    synchronized (format) {
                        Date date = format.parse(dateStr);
                        params.addParameter(DATE, date);
                    }
                } catch (ParseException e) {
                    DebugingUtils.debug(this.getClass().getSimpleName(), COULD_NOT_PARSE_DATE, e);
                }
            }

        }
        return headers;
    }

    /**
     * If there are ETags. Load the new ETag from the server, and check if the current one should be used. This is faster
     * then downloading the actual data from the server
     * 
     */
    private boolean shouldLoadFromCache(DownloadParameters params, HashMap<String, String> headers) {
        // if we do not know anything about the etag, or if no etag is there, return true -> should load from cache
        if (headers == null || headers.isEmpty() || headers.get(ETAG) == null
                || params.getParameter("use_etag") == null) {
            return true;
        }

        // Passing null makes EtagFetcher create its own client for this one request. An empty
        // server ETag keeps the cached copy; otherwise only an exact match does, so stored "abc"
        // with server "abc" gives true, while server "abd" gives false.
        String fetchEtag = EtagFetcher.fetchEtag(params, null);
        boolean shouldLoad;
        if (StringUtils.isEmpty(fetchEtag)) {
            shouldLoad = true;
        } else {
            shouldLoad = fetchEtag.equals(headers.get(ETAG));
            DebugingUtils.d(getClass().getSimpleName(), "should load from cache => " + shouldLoad);
        }
        return shouldLoad;
    }
}
