/*
 * Event carrying one string, stored under the name screenLink and read through getScreenLink.
 */
package de.renmezo.seventv.events;

public class ScreenPathEvent {
    private String screenLink;

    public ScreenPathEvent(String screenLink) {
        this.screenLink = screenLink;
    }

    public String getScreenLink() {
        return screenLink;
    }
}
