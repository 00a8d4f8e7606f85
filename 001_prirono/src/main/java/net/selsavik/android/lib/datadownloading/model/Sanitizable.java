/*
 * Implemented by models whose sanitize call reports whether they remain usable.
 */
package net.selsavik.android.lib.datadownloading.model;

public interface Sanitizable {

    boolean sanitize();
}
