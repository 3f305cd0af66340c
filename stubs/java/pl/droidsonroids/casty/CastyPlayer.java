// Stand-in for the Casty library's pl.droidsonroids.casty.CastyPlayer (not served): it keeps the
// media it is asked to cast.
package pl.droidsonroids.casty;

public class CastyPlayer {

    private MediaData mediaData;

    CastyPlayer() {
    }

    /**
     * Only stores the media, whereas Casty starts playing it on the connected Cast device.
     */
    public void loadMediaAndPlay(MediaData mediaData) {
        this.mediaData = mediaData;
    }

    /** The media last given to loadMediaAndPlay (for tests). */
    public MediaData getMediaData() {
        return mediaData;
    }
}
