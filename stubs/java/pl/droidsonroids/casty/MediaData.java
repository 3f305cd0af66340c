// Stand-in for the Casty library's pl.droidsonroids.casty.MediaData (not served): what is cast.
package pl.droidsonroids.casty;

import java.util.ArrayList;
import java.util.List;

public class MediaData {

    private final String url;
    /**
     * These fields, along with imageUrls, are only stored here and never read, whereas Casty uses
     * them to build the media it casts.
     */
    private int streamType;
    private String contentType;
    private int mediaType;
    private String title;
    private final List<String> imageUrls = new ArrayList<>();

    private MediaData(String url) {
        this.url = url;
    }

    /** For tests. */
    public String getUrl() {
        return url;
    }

    /** For tests. */
    public String getTitle() {
        return title;
    }

    public static class Builder {

        private final MediaData mediaData;

        public Builder(String url) {
            mediaData = new MediaData(url);
        }

        public Builder setStreamType(int streamType) {
            mediaData.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            mediaData.contentType = contentType;
            return this;
        }

        public Builder setMediaType(int mediaType) {
            mediaData.mediaType = mediaType;
            return this;
        }

        public Builder setTitle(String title) {
            mediaData.title = title;
            return this;
        }

        public Builder addPhotoUrl(String photoUrl) {
            mediaData.imageUrls.add(photoUrl);
            return this;
        }

        public MediaData build() {
            return mediaData;
        }
    }
}
