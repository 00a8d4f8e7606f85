/*
 * Groups context-related events: ContextEvent hands an Android Context to its receivers, while
 * ContextStartEvent and ContextClearEvent carry no data and signal by their type alone.
 */
package de.renmezo.seventv.events;

import android.content.Context;

public class ContextEvents {
    public static class ContextEvent {
        private Context context;

        public ContextEvent(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }
    }

    public static class ContextStartEvent {
    }

    public static class ContextClearEvent {
    }
}
