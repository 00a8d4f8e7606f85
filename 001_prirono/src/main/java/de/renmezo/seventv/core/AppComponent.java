/*
 * Process-wide singleton that subscribes to the default event bus and keeps the Configuration from
 * the latest ConfigurationEvent for any caller to read.
 */
package de.renmezo.seventv.core;

import de.renmezo.seventv.events.ConfigurationEvent;
import de.renmezo.seventv.models.Configuration;

public class AppComponent
{
    private static AppComponent instance;

    private Configuration configuration;

    public static synchronized AppComponent getInstance()
    {
        if (instance == null)
        {
            instance = new AppComponent();
        }
        return instance;
    }

    private AppComponent()
    {
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /**
     * Returns null until the first ConfigurationEvent arrives after getInstance has created and
     * registered the instance.
     */
    public Configuration getConfiguration()
    {
        return configuration;
    }

    public void onEvent(ConfigurationEvent configEvent)
    {
        configuration = configEvent.getConfiguration();
    }
}
