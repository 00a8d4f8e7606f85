/*
 * Map of tracking parameters preset with cp1 and ck1 by the instance initializer; withParam
 * returns this without storing anything, so ParamKey values never reach the map.
 */
package de.renmezo.seventv.tracking;

import java.util.HashMap;

public class TrackingParams extends HashMap<String, String> {

    public enum ParamKey {
        CurrentPage,
        CurrentFormat,
        CurrentChannel
    }

    {
        put("cp1", "sampleportal");
        put("ck1", "sampleportal.example");
    }

    public TrackingParams withParam(ParamKey paramKey, String value) {
        return this;
    }

}
