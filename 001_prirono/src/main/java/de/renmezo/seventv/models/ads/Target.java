/*
 * Targeting data held by AdDisplay, kept as a list of string arrays from the "prestitial" JSON
 * key; the getter returns null when the key is absent.
 */
package de.renmezo.seventv.models.ads;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Target {

    @JsonProperty("prestitial")
    private ArrayList<String[]> prestitial;

    public Target() {}

    public ArrayList<String[]> getPrestitial() { return this.prestitial; }
}
