package net.selsavik.android.lib.datadownloading.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.io.InputStream;

import net.selsavik.android.lib.datadownloading.core.KwNetworkApp;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;

import org.apache.commons.io.IOUtils;

/**
 * Parse the InputStream as bitmap.
 *
 */
public class ImageParser implements KwDataParser
{

    /** If the parameter is set, this may be the maximum size in pixels of the image */
    private static final int MAX_TEXTURE_SIZE = 1024;

    /**
     * Convenience method for decoding Bitmaps gracefully. When running out of
     * memory, the application context, which has to be a
     * {@link KwNetworkApp}, is asked to reduce memory. The degrade strategy is
     * to return null.
     *
     * @param inputStream
     * @param context
     *            The application context.
     * @return
     */
    public static Bitmap decodeBitmap(InputStream inputStream, Context context)
    {

        // Returns null for a null stream, for data that cannot be decoded, or after running out of
        // memory.
        Bitmap result = null;
        try {
            if (inputStream != null) {
                result = BitmapFactory.decodeStream(inputStream, null, null);
            }
        } catch (OutOfMemoryError err) {
            if (context != null) {
                ((KwNetworkApp) context.getApplicationContext()).reduceMemory();
                DebugingUtils.e(ImageParser.class.getSimpleName(),
                        "Out of memory while creating image.", err);
            }
        }

        return result;
    }

    /**
     * Downscale the bitmap if necessary.<br>
     * If both a explicit measure of the bitmap is passed to the method, this
     * only works if the bitmap already fits into the measure. I.e. it is not
     * up-scaled.<br>
     * If only one dimension is given, the bitmap is scaled to the maximum size
     * in that dimension.<br>
     * If no dimensions are given, the limitation is active and the bitmap
     * exceeds the texture size given by the compile-time constant, the bitmap
     * is scaled to that texture size.
     *
     * @param result
     *            -needed for reading parameters
     * @param bitmap
     *            -the bitmap to scale
     * @return the scaled bitmap or the bitmap directly if no scaling is
     *         necessary according to the parameters given the download result
     */
    private static Bitmap resizeBitmap(DownloadResult result, Bitmap bitmap)
    {
        if (result == null || bitmap == null) {
            return bitmap;
        }

        Bitmap resultBitmap = bitmap;
        // These parameters must be Integer if present; another type throws a ClassCastException.
        Integer targetWidth = (Integer) result.getParams().getParameter("target width");
        Integer targetHeight = (Integer) result.getParams().getParameter("target height");

        int actualWidth = bitmap.getWidth();
        int actualHeight = bitmap.getHeight();

        // The texture limit applies only when no target size is given, the flag is set, and one
        // side is larger than 1024.
        boolean shouldScale = determineLimitToTextureSize(result, bitmap, targetWidth, targetHeight);

        if (shouldScale) {
            // The longer side is capped at 1024, e.g. 3000x2000 becomes width 1024, and the height
            // is derived below.
            if (actualHeight > actualWidth) {
                targetHeight = MAX_TEXTURE_SIZE;
                targetWidth = null;
            } else {
                targetWidth = MAX_TEXTURE_SIZE;
                targetHeight = null;
            }
        }

        boolean canScale = (targetWidth == null && targetHeight == null) ? false : true;

        if ((targetWidth != null) && (targetHeight != null)) {
            // Both targets larger than the bitmap means no upscaling; if only one is larger,
            // scaling still happens.
            if ((targetWidth > actualWidth) && (targetHeight > actualHeight)) {
                canScale = false;
            }
        }

        if (!canScale) {
            resultBitmap = bitmap;
        } else {
            // step 1: if only on dimension is given, determine the other one
            if (targetWidth == null && targetHeight != null) {
                // Keeps the aspect ratio, truncated: a 3000x2000 bitmap with width 1024 gives
                // height (int)(0.6667*1024) = 682.
                float scaleFactor = (float) actualWidth / (float) actualHeight;
                targetWidth = (int) (scaleFactor * targetHeight);
            } else if (targetHeight == null && targetWidth != null) {
                float scaleFactor = (float) actualHeight / (float) actualWidth;
                targetHeight = (int) (scaleFactor * targetWidth);
            }

            // although they were tested in the beginning, this could
            // have changed with the above operation!
            if (targetWidth != null && targetHeight != null) {
                // Scales only when both sides differ; if either side already matches, the original
                // bitmap is returned.
                if ((bitmap.getWidth() != targetWidth) && (bitmap.getHeight() != targetHeight)) {
                    resultBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight,
                            false);

                    // write the new bitmap into cache
                    result.getParams().getFileCache().writeBitmap(result, resultBitmap);
                }
            }

        }
        return resultBitmap;
    }

    private static boolean determineLimitToTextureSize(
            DownloadResult result,
            Bitmap bitmap,
            Integer targetWidth,
            Integer targetHeight)
    {
        Boolean simpleFlag = (Boolean) result.getParams().getParameter(
                "limit image size for use in textures");
        boolean simpleFlagRead = simpleFlag != null ? simpleFlag : false;

        // Explicit dimensions disable the texture limit.
        boolean shouldScale = (targetWidth != null || targetHeight != null) ? false
                : simpleFlagRead;

        /*
         * only if the bitmap does not fit into the texture size, it has to be
         * scaled.
         */
        int actualWidth = bitmap.getWidth();
        int actualHeight = bitmap.getHeight();

        if ((actualHeight <= MAX_TEXTURE_SIZE) && (actualWidth <= MAX_TEXTURE_SIZE)) {
            shouldScale = false;
        }
        return shouldScale;
    }

    @Override
    public void parseData(DownloadResult result)
    {
        parseData(result, null);
    }

    @Override
    public void parseData(DownloadResult result, Class<? extends Object> targetClass)
    {
        InputStream dataInputStream = result.getDataInputStream();

        Bitmap bitmap = null;

        try {
            bitmap = decodeBitmap(dataInputStream, result.getParams().getContext());
        } catch (OutOfMemoryError e) {
            DebugingUtils.log(getClass().getSimpleName(), "Out of memory");
        }

        // Closes the stream even when decoding fails.
        IOUtils.closeQuietly(dataInputStream);

        if (bitmap == null) {
            result.getResultEvent().setStatus(CommunicationEvent.CLIENT_ERROR);
        } else {

            /* now resize the bitmap if necessary */
            bitmap = resizeBitmap(result, bitmap);

            result.getResultEvent().setResult(bitmap);
            // Overwrites any earlier status with 200, including a 304 cache hit.
            result.getResultEvent().setStatus(CommunicationEvent.STATUS_OK);
        }
    }

    public void setContentEncoding (String contentEncoding) {}
}
