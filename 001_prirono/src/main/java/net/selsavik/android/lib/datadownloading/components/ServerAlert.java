/*
 * Serializable holder for an alert sent by the server, which ServerAlertScreen passes through an
 * intent extra under KEY and shows by title and message. Only alert mode, message and title have
 * setters here, so kind, refKind, refUrl and subtitle can only be read.
 */
package net.selsavik.android.lib.datadownloading.components;

import java.io.Serializable;

public class ServerAlert implements Serializable {

    /**
     * Intent extra key used both when launching the alert screen and when reading the alert back
     * in it.
     */
    public static final String KEY = "ServerAlert";
    /**
     * Fixed so alerts serialized into an intent can be read back by the same class definition.
     */
    private static final long serialVersionUID = 3051134020759090022L;
    private int alertMode;
    private String kind;
    private String message;
    private String refKind;
    private String refUrl;
    private String subtitle;
    private String title;

    public int getAlertMode() {
        return alertMode;
    }

    public String getKind() {
        return kind;
    }

    public String getMessage() {
        return message;
    }

    public String getRefKind() {
        return refKind;
    }

    public String getRefUrl() {
        return refUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setAlertMode(int alertMode) {
        this.alertMode = alertMode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
