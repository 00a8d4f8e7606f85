/*
 * Reports the app heap limit and storage space in megabytes. The public storage methods pick a
 * directory from Environment, get a byte count from a private StatFs helper, and divide it by
 * MB_IN_BYTES. The helpers use StatFs's long getters on API 18 and above and its int getters below
 * that.
 */
package com.selsavik.androidstdlib.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Methods regarding with the MemoryManagement
 *
 */
public class MemoryUtils {

    /**
     * 1,048,576 bytes. Callers cast it to double so the fraction survives, e.g. 1,572,864 bytes
     * gives 1.5.
     */
    public static final int MB_IN_BYTES = 1 * 1024 * 1024;

    /**
     * get the device class in MB based on memory management of GC. This method
     * will not tell you actually size of memory, but the memory limit for
     * memory management.
     *
     * @param context
     *            application context
     * @return memory class in MB
     */
    public static int getDeviceMemoryClass(Context context) {
        ActivityManager mng = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass gives the per-app heap limit in megabytes, not the device's physical RAM.
        return mng.getMemoryClass();
    }

    public static double getRemainingMemoryExternal() {
        File path = Environment.getExternalStorageDirectory();
        // Returns 0.0 when there is no external storage directory, instead of building a StatFs on
        // a missing path.
        if (path != null && path.exists()) {
            return getRemainingMemoryInByte(path) / (double) MB_IN_BYTES;
        }
        return 0.0;
    }

    public static double getRemainingMemoryInternal() {
        File path = Environment.getRootDirectory();
        return getRemainingMemoryInByte(path) / (double) MB_IN_BYTES;
    }

    public static double getRemainingMemoryInternalData() {
        File path = Environment.getDataDirectory();
        return getRemainingMemoryInByte(path) / (double) MB_IN_BYTES;
    }

    public static double getTotalMemoryInternalData() {
        File path = Environment.getDataDirectory();
        return getTotalDataMemoryInByte(path) / (double) MB_IN_BYTES;
    }

    /**
     * TargetApi silences lint about the API-18 getters; the SDK_INT check below keeps them off
     * older devices.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long getRemainingMemoryInByte(File path) {
        StatFs stat = new StatFs(path.getAbsolutePath());

        if (Build.VERSION.SDK_INT >= 18) {
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        }
        // The cast to long happens before the multiply, so the int product cannot overflow; e.g.
        // 1,000,000 blocks × 4096 bytes = 4,096,000,000, which is above the int maximum.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long getTotalDataMemoryInByte(File path) {
        StatFs stat = new StatFs(path.getAbsolutePath());
        if (Build.VERSION.SDK_INT >= 18) {
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        }
        // Same rule: cast to long before multiplying.
        return (long) stat.getBlockCount() * stat.getBlockSize();
    }

}
