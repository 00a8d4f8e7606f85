/*
 * Deprecated shared constants for delimiters, currency symbols, whitespace and a CET TimeZone;
 * implementing the interface brings these names into scope unqualified.
 */
package com.selsavik.androidstdlib.utils;

import java.util.TimeZone;

@Deprecated
public interface KwConstants {
    String CURRENCY_SYMBOL_EURO = "€";
    String CURRENCY_SYMBOL_DOLLAR = "$";
    /**
     * These hold real newline and tab characters, which replaceAll callers use as patterns to
     * strip them.
     */
    String NEW_LINE_PLACEHOLDER = "\n";
    String TAB_PLACEHOLDER = "\t";
    String DOT_DELIMITER = ".";
    String COMMA_DELIMITER = ",";
    String BACKSLASH_DELIMITER = "\\";
    String ASTERISK_DELIMITER = "*";
    String COLON_DELIMITER = ":";
    String SLASH_DELIMITER = "/";
    String SEMICOLON_DELIMITER = ";";
    String EMPTY_SPACE_PLACEHOLDER = " ";
    String PLACEHOLDER = "";
    TimeZone DEFAULT_TIMEZONE = TimeZone.getTimeZone("CET");

}
