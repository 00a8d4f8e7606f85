/*
 * Two fixed lookup sets of HTML element names: those whose content is kept as text, and the
 * block-level elements. Lookups match exactly and are case-sensitive.
 */
package prirono.io;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** HTML elements whose content is text, and block elements. */
public final class HtmlElements {
    private static final Set<String> TEXT = new HashSet<>(Arrays.asList("pre", "textarea", "script", "style", "title"));
    /**
     * Built once at class initialisation; no code here adds to them or removes from them later.
     */
    private static final Set<String> BLOCK = new HashSet<>(Arrays.asList("address", "article", "aside",
            "blockquote", "body", "dd", "div", "dl", "dt", "fieldset", "figure", "footer", "form", "h1", "h2",
            "h3", "h4", "h5", "h6", "head", "header", "hr", "html", "li", "main", "nav", "ol", "p", "section",
            "table", "tbody", "td", "tfoot", "th", "thead", "tr", "ul"));

    /**
     * Only exact lowercase names match, so "PRE" gives false.
     */
    public static boolean isTextElement(String name) {
        return TEXT.contains(name);
    }

    public static boolean isBlockElement(String name) {
        return BLOCK.contains(name);
    }
}
