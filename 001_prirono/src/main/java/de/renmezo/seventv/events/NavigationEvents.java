/*
 * Navigation signals with no payload: menu open and close, login, back press, screen change, reset
 * and refresh. TrialLandingFragment subscribes to MenuCloseEvent, which refetches the trial
 * status, and to MenuOpenEvent, which re-enables its purchase button.
 */
package de.renmezo.seventv.events;

public class NavigationEvents {
    public static class MenuCloseEvent {
        public MenuCloseEvent() {
        }
    }

    public static class MenuOpenEvent {
        public MenuOpenEvent() {
        }
    }

    public static class LoginEvent {
        public LoginEvent() {
        }
    }

    public static class BackPressEvent {
        public BackPressEvent() {
        }
    }

    public static class ScreenChangeEvent {
        public ScreenChangeEvent() {
        }
    }

    public static class ResetEvent {
        public ResetEvent() {
        }
    }

    public static class RefreshEvent {
        public RefreshEvent() {
        }
    }
}
