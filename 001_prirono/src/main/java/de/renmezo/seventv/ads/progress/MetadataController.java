/*
 * Holds the list of midroll breakpoint values as longs, rebuilt from video metadata or replaced
 * through the setter.
 */
package de.renmezo.seventv.ads.progress;

import de.renmezo.seventv.videodetail.VideoDetailFragment;
import de.renmezo.seventv.models.VideoMetadata;

import java.util.ArrayList;
import java.util.List;

public class MetadataController {

    protected List<Long> midrollBreakpoints = new ArrayList<Long>();

    public MetadataController(final VideoPlayerController playerHost, VideoDetailFragment fragment) {

    }

    protected void loadMidrolls(VideoMetadata videoMetadata) {

        // Replaces the list instead of appending to it; each value is multiplied by 1000, so 90
        // becomes 90000.
        midrollBreakpoints = new ArrayList<Long>();
        for (Integer breakPoint : videoMetadata.getMidrolls()) {
            midrollBreakpoints.add((long) ((float) breakPoint * 1000));
        }
    }

    public List<Long> getMidrollBreakpoints() {
        return midrollBreakpoints;
    }

    public void setMidrollBreakpoints(List<Long> midrollBreakpoints) {
        // Stores the given reference with no copy, so later changes by the caller show here.
        this.midrollBreakpoints = midrollBreakpoints;
    }
}
