/*
 * Common supertype that lets one map hold every composer kind.
 */
package de.renmezo.seventv.screens.composers;

public abstract class ComposerBase{}
