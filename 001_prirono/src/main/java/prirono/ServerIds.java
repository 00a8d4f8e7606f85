/*
 * Defines the known server id strings and collects each one in a shared registry set as its
 * constant is initialised.
 */
package prirono;

import prirono.collections.ObjectSet;
import prirono.xml.XmlAttributed;

public final class ServerIds
{
    public static final ObjectSet registry;
    public static final String boosterId;
    public static final String gridServerId;
    public static final String unicastServerId;

    /**
     * Reads the superid attribute and falls back to s when it is absent.
     */
    public static final String getSuperId(final XmlAttributed xmlAttributed, final String s) {
        return xmlAttributed.getAttribute("superid", s);
    }

    static {
        registry = new ObjectSet();
        boosterId = register("booster");
        gridServerId = register("gridserver");
        unicastServerId = register("unicastserver");
    }

    /**
     * Adds the id to the registry and returns the same string.
     */
    private static final String register(final String element) {
        ServerIds.registry.add(element);
        return element;
    }
}
