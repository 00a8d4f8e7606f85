/*
 * Event object wrapping a single Configuration, fixed at construction and exposed read-only
 * through getConfiguration.
 */
package de.renmezo.seventv.events;

import de.renmezo.seventv.models.Configuration;

public class ConfigurationEvent {
    private Configuration configuration;

    public ConfigurationEvent(Configuration configuration) {
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
