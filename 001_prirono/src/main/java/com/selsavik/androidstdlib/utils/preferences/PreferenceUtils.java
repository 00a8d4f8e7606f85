/*
 * Wraps a SharedPreferences editor in a SimpleAsyncTask subclass whose doInBackground calls
 * commit, so the editor's pending changes are written as background work.
 */
package com.selsavik.androidstdlib.utils.preferences;

import android.content.SharedPreferences;

import com.selsavik.androidstdlib.utils.SimpleAsyncTask;

@Deprecated
public class PreferenceUtils {

    /**
     * commits preference changes in the background
     */
    private static final class WritePreferencesTask extends SimpleAsyncTask {


        /**
         * The caller must make the changes on this editor before the task runs, because the task
         * only commits them.
         */
        private final SharedPreferences.Editor prefs;

        private WritePreferencesTask(SharedPreferences.Editor prefs) {
            this.prefs = prefs;
        }


        @Override
        protected Void doInBackground(Void... params) {
            prefs.commit();
            return null;
        }

    }

}
