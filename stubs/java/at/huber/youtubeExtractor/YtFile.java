/* Stand-in for android-youtubeExtractor's YtFile (at.huber.youtubeExtractor), which no registry serves: one stream
   found for a video, its format and URL. The stand-in extractor finds none. */
package at.huber.youtubeExtractor;

public class YtFile {
    private final Format format;
    private final String url;

    public YtFile(Format format, String url) {
        this.format = format;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Format getFormat() {
        return format;
    }
}
