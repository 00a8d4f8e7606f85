/*
 * Events for a group of screens: data-free retry, timeout, error and close signals, a ToggleEvent
 * with an enabled flag, a VisibilityEvent reporting a visible flag, and a ChannelSelectEvent
 * naming a channel together with a target Class.
 */
package de.renmezo.seventv.events;

public class ScreenGroupEvents {
    public static class RetryEvent {
    }

    public static class ToggleEvent {
        private boolean enabled;

        public ToggleEvent(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class TimeoutEvent {
    }

    public static class ErrorEvent {
    }

    public static class CloseEvent {
    }

    /**
     * Has no constructor argument or setter for visible, so isVisible returns the field's default,
     * false.
     */
    public static class VisibilityEvent {
        private boolean visible;

        public boolean isVisible() {
            return visible;
        }
    }

    public static class ChannelSelectEvent {
        private String channelName;
        private Class<?> targetClass;

        public ChannelSelectEvent(String channelName, Class<?> targetClass) {
            this.channelName = channelName;
            this.targetClass = targetClass;
        }

        public String getChannelName() {
            return channelName;
        }

        public Class<?> getTargetClass() {
            return targetClass;
        }
    }
}
