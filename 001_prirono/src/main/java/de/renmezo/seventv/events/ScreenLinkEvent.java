/*
 * Event carrying one screen link string, set at construction and read through getScreenLink.
 */
package de.renmezo.seventv.events;

public class ScreenLinkEvent {
    private String screenLink;

    public ScreenLinkEvent(String screenLink) {
        this.screenLink = screenLink;
    }

    public String getScreenLink() {
        return screenLink;
    }
}
