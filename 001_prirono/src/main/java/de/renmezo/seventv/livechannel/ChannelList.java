/*
 * Holds the live channels as a ring of linked nodes with a movable current position, for stepping
 * through channels one at a time. Only channels with a non-empty livestream link get a node, in
 * the order given. The constructor first creates the nodes and then links each one to its
 * neighbours. The switch methods and selectChannel only move the current pointer and never change
 * the ring.
 */
package de.renmezo.seventv.livechannel;

import android.text.TextUtils;

import de.renmezo.seventv.models.MenuChannel;

import java.util.ArrayList;
import java.util.List;

public class ChannelList {

    public ChannelNode getCurrentChannel() {
        return currentNode;
    }

    private List<ChannelNode> channelNodes = new ArrayList<>();
    private ChannelNode currentNode;

    /**
     * currentChannel must not be null. If several channels share that name, the last one becomes
     * current. If none matches, currentNode stays null until selectChannel finds a match.
     */
    public ChannelList(List<MenuChannel> allChannels, String currentChannel) {

        // create nodes for all available channels
        for (int i = 0; i < allChannels.size(); i++) {
            MenuChannel channel = allChannels.get(i);
            // take only channels, with a link
            if (!TextUtils.isEmpty(channel.getLivestreamLink())) {
                ChannelNode node = new ChannelNode(channel);
                if (currentChannel.equals(channel.getName())) {
                    currentNode = node;
                    channelNodes.add(currentNode);
                } else {
                    channelNodes.add(node);
                }
            }

        }
        // bind nodes
        for (int i = 0; i < channelNodes.size(); i++) {
            ChannelNode node = channelNodes.get(i);
            if (i == 0 && channelNodes.size() > 1) {
                node.previous = channelNodes.get(channelNodes.size() - 1);
            }

            if (i > 0) {
                node.previous = channelNodes.get(i - 1);
            }

            if (i < channelNodes.size() - 1) {
                node.next = channelNodes.get(i + 1);
            }

            if (channelNodes.size() > 1 && i == channelNodes.size() - 1) {
                node.next = channelNodes.get(0);
            }
        }
    }

    /**
     * Returns false and keeps the position when there is no next node. That only happens with a
     * single node.
     */
    public boolean switchToNext() {
        if (currentNode.next == null) {
            return false;
        } else {
            currentNode = currentNode.next;
            return true;
        }
    }

    public boolean switchToPrevious() {
        if (currentNode.previous == null) {
            return false;
        } else {
            currentNode = currentNode.previous;
            return true;
        }
    }

    /**
     * The whole list is scanned, so with duplicate names the last match wins. An unknown name
     * leaves the current node unchanged.
     */
    public void selectChannel(String channelName) {
        for (ChannelNode node : channelNodes) {
            if (channelName.equals(node.getChannelName())) {
                currentNode = node;
            }
        }

    }

    public static class ChannelNode {
        public ChannelNode(MenuChannel channel) {
            menuChannel = channel;
        }

        public ChannelNode previous;

        public MenuChannel getMenuChannel() {
            return menuChannel;
        }

        public ChannelNode next;

        private MenuChannel menuChannel;

        public String getChannelName() {
            return menuChannel.getName();
        }
    }

    public static class MenuChannelHolder{
        private MenuChannel menuChannel;

        public MenuChannel getMenuChannel() {
            return menuChannel;
        }
    }
}
