package com.selsavik.androidstdlib.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Listed Formatted and Helping methods for using html as Text
 *
 */
public class HtmlUtils implements KwConstants {
    static List<String> hOpenedTags = Arrays.asList("<h2>", "<h3>", "<h4>", "<h5>", "<h6>", "<h7>", "<h8>", "<h9>", "<h10>", "<h11>", "<h12>", "<h13>", "<h14>", "<h15>");
    static List<String> hClosedTags = Arrays.asList("</h2>", "</h3>", "</h4>", "</h5>", "</h6>", "</h7>", "</h8>", "</h9>", "</h10>", "</h11>", "</h12>", "</h13>", "</h14>", "</h15>");
    static List<String> umlaute = Arrays.asList("ä", "Ä", "ü", "Ü", "ö", "Ö", "ß", "€");
    static List<String> htmlUml = Arrays.asList("&auml;", "&Auml;", "&uuml;", "&Uuml;", "&ouml;", "&Ouml;", "&szlig;", "&euro;");

    /**
     *
     * Converts Strong-Tags to Bold-Tags
     * @param text
     *         given input
     * @return text
     *          text with <strong> tags converted to <b>
     */
    public static String convertStrongTags(String text) {
        return text.replace("<strong>", "<b>").replace("</strong>", "</b>");
    }

    /**
     * Replaces tags within the html code
     *
     * @param oldTag
     *              tag to search
     * @param newTag
     *              tag that will be plugged in
     * @param text
     *              text to search
     * @return text
     *          text with newTags instead of oldTag
     */
    public static String replacedTagByTag(String oldTag, String newTag, String text) {
        // Returns "" if any argument is null or empty. The tags are used as regular expressions,
        // so regex metacharacters in oldTag take effect.
        return (StringUtils.isNullOrEmpty(oldTag, newTag, text)) ? "" : text.replaceAll("<" + oldTag + ">", "<" + newTag + ">").replaceAll("</" + oldTag + ">", "</" + newTag + ">");
    }

    /**
     * Replaces all tags starting with "<h" by:
     * <p><b>
     * and all tags starting with "</h" by the matching closing tags
     *
     * @param text
     *         text with H-Tags coded in HTML
     * @return text
     *          text without h-tags, tabs and new lines
     */
    public static String getFormattedText(String text) {
        if (StringUtils.isEmpty(text)) {
            return "";
        }

        // Each pass rewrites every occurrence of the first "<h..." tag. Any tag starting with
        // "<h", such as "<head>" or "<hr>", is also replaced by "<p><b>".
        while (text.contains("<h")) {
            int index = text.indexOf("<h");
            String temp = "";
            int i = 1;
            // This grows the substring one character at a time until it contains ">". If a "<h"
            // has no later ">", no later "<h" has one either, so the pass stops.
            if (text.indexOf(">", index) < 0) {
                break;
            }
            while (!temp.contains(">")) {
                temp = text.substring(index, index + i);
                ++i;
            }
            String replace = "<p><b>";
            // The tag text is replaced literally, so every pass removes at least one "<h".
            text = text.replace(temp, replace);

        }

        // This runs after the opening pass so that "</h" is not matched by the "<h" search. The
        // opening pass cannot match it, because "</h" does not contain "<h".
        while (text.contains("</h")) {
            int index = text.indexOf("</h");
            String temp = "";
            int i = 1;
            if (text.indexOf(">", index) < 0) {
                break;
            }
            while (!temp.contains(">")) {
                temp = text.substring(index, index + i);
                ++i;
            }
            String replace = "</b></p>";

            text = text.replace(temp, replace);
        }
        // Tabs and newlines are removed only after the tags have been rewritten.
        text = text.replaceAll(KwConstants.TAB_PLACEHOLDER, "");
        text = text.replaceAll(KwConstants.NEW_LINE_PLACEHOLDER, "");
        return text;
    }


    /**
     * Replaces tags H2-H15 by:
     * <p><b>
     *
     * @param text
     *         text with H-Tags coded in HTML
     * @return text
     *          text with overall h-2-h-15 Tags that are not used in textview
     */
    public static String getFormattedTextWithoutH1Tags(String text) {
        // "<h1>" is not in the list, so it is left as it is. "<h1>" is also not a prefix match for
        // "<h10>", because the list entries include the closing ">".
        for (String tag : hOpenedTags) {
            text = text.replaceAll(tag, "<p><b>");
        }
        for (String tag : hClosedTags) {
            text = text.replaceAll(tag, "</b></p>");
        }

        //clear other marks
        text = text.replaceAll(KwConstants.TAB_PLACEHOLDER, "");
        text = text.replaceAll(KwConstants.NEW_LINE_PLACEHOLDER, "");
        return text;
    }

    /**
     * umlaute and htmlUml are parallel lists, so index i in one must correspond to index i in the
     * other. Entries are applied in order and used as regexes.
     */
    public static String getGermanSpecialCharacterFormatted(String text) {
        for (int i = 0; i < umlaute.size(); ++i) {
            text = text.replaceAll(umlaute.get(i), htmlUml.get(i));
        }
        return text;
    }
}
