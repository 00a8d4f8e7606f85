/*
 * Contract for items that expose a format id and channel reference strings.
 */
package de.renmezo.seventv.models;

import java.util.List;

public interface FormatIdItem {
    String getFormatId();

    List<String> getChannelReference();
}
