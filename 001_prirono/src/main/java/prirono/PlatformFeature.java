package prirono;

/**
 * A feature that a platform may offer.
 */
public interface PlatformFeature {
}
