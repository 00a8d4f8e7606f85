package de.obvovan.vap;

/**
 *
 * This is a list of all supported ad break types.
 *
 */
public enum AdBreakType {
    PREROLL,
    SPONSOR_OPENER,
    SPONSOR_OPENER_2,
    SPONSOR_CLOSER,
    SPONSOR_CLOSER_2,
    POSTROLL,
    NO_AD,
    MEDIA,
    MIDROLL_AD_1,
    MIDROLL_AD_2,
    MIDROLL_AD_3,
    MIDROLL_AD_4,
    MIDROLL_AD_5,
    MIDROLL_AD_6,
    MIDROLL_AD_7,
    MIDROLL_AD_8
}
