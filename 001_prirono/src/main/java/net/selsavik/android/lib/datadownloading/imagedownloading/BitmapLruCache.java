/*
 * Keeps bitmaps under string keys and measures the cache in bytes: each entry counts as its
 * bitmap's pixel byte size, so the cache's maximum size is a byte budget.
 */
package net.selsavik.android.lib.datadownloading.imagedownloading;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

public class BitmapLruCache extends LruCache<String, Bitmap> {

    @Override
	protected int sizeOf(String key, Bitmap value) {
		return getBitmapSize(key, value);
	}

	public BitmapLruCache(int initialSize) {
		super(initialSize);
	}

    @SuppressLint("NewApi")
    protected int getBitmapSize(String key, Bitmap value) {
        int size;
        // Bitmap.getByteCount exists only from API 12. Older versions compute the same figure as
        // row bytes times height, so 400 bytes per row over 100 rows gives 40000.
        if (Build.VERSION.SDK_INT > 11 ) {
            size = value.getByteCount();
        } else {
            size = value.getRowBytes() * value.getHeight();
        }
        return size;
    }
}
