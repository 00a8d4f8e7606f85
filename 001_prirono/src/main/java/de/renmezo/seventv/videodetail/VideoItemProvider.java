/*
 * Supplies the current video item; VideoDetailFragment keeps hosts that implement it.
 */
package de.renmezo.seventv.videodetail;

import de.renmezo.seventv.models.videoitem.VideoItem;

public interface VideoItemProvider {

    public VideoItem getVideoItem();
}
