/*
 * Formats an ad can carry, set and read through AdInfo setFormat.
 */
package de.obvovan.vap;

public enum AdFormat {
    VAST1,
    VAST2,
    LEGACY_CALLBACK
}
