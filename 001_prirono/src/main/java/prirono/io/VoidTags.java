package prirono.io;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The HTML void elements, written without an end tag. */
public final class VoidTags {
    private static final Set<String> TAGS = new HashSet<>(Arrays.asList("area", "base", "br", "col", "embed",
            "hr", "img", "input", "link", "meta", "param", "source", "track", "wbr"));

    /**
     * Exact, case-sensitive match: "br" is found, "BR" is not, and null gives false.
     */
    public static boolean contains(String name) {
        return TAGS.contains(name);
    }
}
