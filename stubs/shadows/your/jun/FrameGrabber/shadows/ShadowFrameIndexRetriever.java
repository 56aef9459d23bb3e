/*
 * Stand-in for the device's decoder of frames by index, which Robolectric's MediaMetadataRetriever
 * shadow lacks (getFrameAtIndex, getFramesAtIndex). Frame i of a data source is the i-th frame
 * registered for it with ShadowMediaMetadataRetriever.addFrame, in time order; the frame count is
 * its METADATA_KEY_VIDEO_FRAME_COUNT. A range outside that count is refused as the platform does.
 * It also counts the retrievers opened on a path and not released, so a test can see a leak.
 */
package your.jun.FrameGrabber.shadows;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@Implements(MediaMetadataRetriever.class)
public class ShadowFrameIndexRetriever extends ShadowMediaMetadataRetriever {

    @Implementation
    protected Bitmap getFrameAtIndex(int frameIndex) {
        return getFramesAtIndex(frameIndex, 1).get(0);
    }

    @Implementation
    protected List<Bitmap> getFramesAtIndex(int frameIndex, int numFrames) {
        // With no video frame count registered, this throws NumberFormatException, while the
        // platform throws IllegalStateException for a source without video.
        int frameCount = Integer.parseInt(extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT));
        if (frameIndex < 0 || numFrames < 1 || frameIndex >= frameCount || frameIndex > frameCount - numFrames) {
            throw new IllegalArgumentException("Invalid frameIndex " + frameIndex + " or numFrames " + numFrames);
        }
        Map<DataSource, Map<Long, Bitmap>> frames = ReflectionHelpers.getStaticField(ShadowMediaMetadataRetriever.class, "frames");
        DataSource dataSource = ReflectionHelpers.getField(this, "dataSource");
        List<Bitmap> inTimeOrder = new ArrayList<>(new TreeMap<>(frames.get(dataSource)).values());
        return new ArrayList<>(inTimeOrder.subList(frameIndex, frameIndex + numFrames));
    }

    /** Retrievers given a path and not released yet. */
    public static int unreleased;

    @Implementation
    protected void setDataSource(String path) {
        unreleased++;
        super.setDataSource(path);
    }

    @Implementation
    protected void release() {
        unreleased--;
    }

    @Resetter
    public static void reset() {
        unreleased = 0;
        ShadowMediaMetadataRetriever.reset();
    }
}
