package com.selsavik.androidstdlib.core;

import android.app.Application;

/**
 * Base of the library applications.
 */
public abstract class KwApplication extends Application {
}
