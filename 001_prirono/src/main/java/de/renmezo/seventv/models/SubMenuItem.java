/*
 * Builds a menu entry from a FormatItem, copying its title, link, format id and channel
 * references. It derives icon resource names from those channels. The constructor is the only
 * place that fills the icons, and it does so only when at least one channel reference exists.
 */
package de.renmezo.seventv.models;

import java.util.ArrayList;
import java.util.List;

/**
 * model object representing a sub menu item built from a format item
 */
public class SubMenuItem extends MenuItem implements FormatIdItem {

    private List<String> channelReference;

    private String formatId;

    private String itemType;

    /**
     * Holds one name per channel reference, in order and with duplicates kept. It stays empty when
     * the item has no channels.
     */
    private List<String> iconList = new ArrayList<>();

    public SubMenuItem(FormatItem item) {
        this.title = item.getTitle();
        this.screenLink = item.getLink();
        // Records the source type as "FormatItem", not as this class's name.
        this.itemType = FormatItem.class.getSimpleName();
        this.formatId = item.getFormatId();
        this.channelReference = item.getChannelReference();
        if (channelReference != null && !channelReference.isEmpty()) {
            setIcons();
        }
    }

    @Override
    public List<String> getChannelReference() {
        return channelReference;
    }

    @Override
    public String getFormatId() {
        return formatId;
    }

    public String getItemType() {
        return itemType;
    }

    /**
     * icon and iconSelected both come from the first channel, so they always hold the same name.
     * For example, ["abc","prosiebenmaxx"] gives icon "abc_on_menu_small" and iconList
     * ["abc_on_menu_small","pro7maxx_on_menu_small"].
     */
    private void setIcons() {
        final String channel = channelReference.get(0);
        icon = getIconName(channel);
        iconSelected = getIconName(channel);
        for (String item : channelReference) {
            iconList.add(getIconName(item));
        }
    }

    /**
     * Only the exact, case-sensitive value "prosiebenmaxx" is renamed before the suffix is added.
     * A null channel yields "null_on_menu_small".
     */
    protected String getIconName(String channel) {
        if ("prosiebenmaxx".equals(channel)) {
            channel = "pro7maxx";
        }
        return channel + "_on_menu_small";
    }

    public List<String> getIconList() {
        return iconList;
    }
}
