/* Stand-in for android-youtubeExtractor's Format (at.huber.youtubeExtractor), which no registry serves: the itag of
   a stream, which callers only log. */
package at.huber.youtubeExtractor;

public class Format {
    private final int itag;

    public Format(int itag) {
        this.itag = itag;
    }

    public int getItag() {
        return itag;
    }

    @Override
    public String toString() {
        return "itag " + itag;
    }
}
