package com.selsavik.androidstdlib.utils;

import android.os.AsyncTask;

/**
 * An AsyncTask without parameters, progress or result.
 */
public abstract class SimpleAsyncTask extends AsyncTask<Void, Void, Void> {
}
