package prirono;

import prirono.io.AttributeParser;
import prirono.xml.XmlElement;
import prirono.platform2.PlatformRegistry;
import prirono.collections.NodeList;
import prirono.collections.ObjectHashMap;

/** Creates contexts from a configuration element, and keeps the last one created as the default.
 */
public final class ContextFactory
{

    /**
     * Set by every createContext call, and read without synchronization.
     */
    private static AbstractConnection defaultContext;

    /** Returns the last context created, or creates one from an empty configuration.
     * @return A context.
     */
    public static AbstractConnection getDefaultContext()
    {

        AbstractConnection result;
        // Once a context exists, later calls return it and the configuration below is not used.
        if (defaultContext != null) result = defaultContext;
        else
        {

            ObjectHashMap emptyMap = new ObjectHashMap();
            emptyMap.put("srcaddr", "255.255.255.255");
            XmlElement el = new XmlElement("e", emptyMap,

                                                new NodeList(), new prirono.io.CharBuffer("empty configuration"));
            // createContext also stores the result, so the fallback is built at most once per
            // default.
            result = createContext(el, null, null, null);
        }
        return result;
    }

    /**
     * Creates and starts a context and makes it the default.
     * @param config the configuration element.
     * @param appName Root name of the application.
     * @param deviceId The deviceId or null.
     */
    public static AbstractConnection createContext(XmlElement config, String appName,
                                                       String deviceId, String sessionPeerId)
    {

        Placeholder configHolder = new Placeholder();
        // The proxy platform is passed only when "UseProxy" parses as true; a missing or
        // unreadable value counts as false.
        AndroidSdkApp contxt = new AndroidSdkApp(null, appName, sessionPeerId,
                                             config, deviceId, false, configHolder, AbstractTransport.DEFAULT,
                                             SocketFactories.createTcpFactory(config),
                                             SocketFactories.createUdpFactory(config,
                0), AttributeParser
                                                     .getBooleanLenient(config, "UseProxy", false) ?
                                             PlatformRegistry.getPlatform() : null,
                                             PlatformRegistry.getPlatform(), null, null);
        // The context is started before it becomes the default, so getDefaultContext never returns
        // one that has not been started.
        contxt.startBackground();
        defaultContext = contxt;
        return contxt;
    }

}
