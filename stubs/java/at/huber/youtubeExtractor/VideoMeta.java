/* Stand-in for android-youtubeExtractor's VideoMeta (at.huber.youtubeExtractor), which no registry serves: what is
   known of the video. The stand-in extractor finds nothing, so it hands none out and no caller reads one. */
package at.huber.youtubeExtractor;

public class VideoMeta {
}
