/*
 * Picks one Platform subclass from the java.version and java.vendor properties when the class
 * initializes, and hands out that single instance.
 */
package prirono.platform;

/** Locates the binding for the running java version and vendor and passes it out. */
public final class PlatformLoader {
  private static final Platform platform;
  static {
    final String version=System.getProperty("java.version");
    final String vendor=System.getProperty("java.vendor");
    try {
    Class result;
    // Version prefixes are checked before the vendor, so only runtimes outside 1.5–1.7 reach the
    // Android test; anything else falls back to f.
    if(version.startsWith("1.5"))
      result=Class.forName("prirono.platform.f");
    else if(version.startsWith("1.6"))
      result=Class.forName("prirono.platform.g");
    else if(version.startsWith("1.7"))
      result=Class.forName("prirono.platform.g");
    else if(vendor.toLowerCase().contains("android"))
      result=Class.forName("prirono.platform.e");
    else {
      prirono.EngineLog.logInfo("Binds to java version 1.5 as this version is unknown: "+version+" "+vendor,12,"JDKBind");
      result=Class.forName("prirono.platform.f");
    }
    platform=(Platform)result.newInstance();
    } catch (Exception e) {
      // Failures abort class initialization.
      throw new RuntimeException(e);
    }
  }

  public static final Platform getPlatform() {
    return platform;
  }
}
