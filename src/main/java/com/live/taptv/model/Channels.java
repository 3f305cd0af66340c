/*
 * Describes one TV channel with its name, image, category, country and several HTTP and RTMP
 * stream addresses, and is Parcelable so it can be passed between Android components. The
 * constructor fills every field except the second and third RTMP streams and the play link, which
 * callers add through setters afterwards. writeToParcel and the Parcel constructor write and read
 * the same thirteen strings in the same order, and that matching order is what lets a Channels
 * object survive the round trip.
 */
package com.live.taptv.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Channels implements Parcelable {

    private String pkId, channelName, linktoplay, channelImg, httpStream, rtmpStream, httpStream2, httpStream3,rtmpStream2, rtmpStream3, catId, catName, country ;
    /**
     * Argument order differs from field order: the three HTTP streams come before the single RTMP
     * stream, so passing values in another order silently swaps stream addresses.
     */
    public Channels(String pkId,String channelName, String channelImg, String httpStream, String httpStream2,String httpStream3, String rtmpStream, String catId, String catName, String country) {
        this.pkId=pkId;
        this.channelName=channelName;
        this.channelImg=channelImg;
        this.httpStream=httpStream;
        this.httpStream2=httpStream2;
        this.httpStream3=httpStream3;
        this.rtmpStream=rtmpStream;
        this.catId=catId;
        this.catName=catName;
        this.country=country;
    }

    /**
     * Reads must follow writeToParcel exactly, because Parcel strings carry no names and a string
     * read out of order lands in the wrong field; fields that were null when written come back
     * null.
     */
    protected Channels(Parcel in) {
        pkId = in.readString();
        channelName = in.readString();
        channelImg = in.readString();
        httpStream = in.readString();
        httpStream2 = in.readString();
        httpStream3 = in.readString();
        rtmpStream = in.readString();
        rtmpStream2 = in.readString();
        rtmpStream3 = in.readString();

        catId = in.readString();
        catName = in.readString();
        country = in.readString();
        linktoplay = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Channels from a Parcel and to
     * allocate arrays of them.
     */
    public static final Creator<Channels> CREATOR = new Creator<Channels>() {
        @Override
        public Channels createFromParcel(Parcel in) {
            return new Channels(in);
        }

        @Override
        public Channels[] newArray(int size) {
            return new Channels[size];
        }
    };

    public String getPkId() {
        return pkId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelImg() {
        return channelImg;
    }

    public String getHttpStream() {
        return httpStream;
    }

    public String getHttpStream2() {
        return httpStream2;
    }

    public String getHttpStream3() {
        return httpStream3;
    }

    public String getRtmpStream() {
        return rtmpStream;
    }

    public String getRtmpStream2() {
        return rtmpStream2;
    }

    public String getRtmpStream3() {
        return rtmpStream3;
    }

    public String getLinktoplay() {
        return linktoplay;
    }

    public String getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public String getCountryName() {
        return country;
    }

    /**
     * The second and third RTMP streams and the play link are only filled through these setters,
     * never by the constructor.
     */
    public void setRtmpStream2(String stream) {
        rtmpStream2 = stream;
    }

    public void setRtmpStream3(String stream) {
        rtmpStream3 = stream;
    }

    public void setLinktoplay(String link) {linktoplay = link;}

    /**
     * Returns 0 because no field is a file descriptor or other special Parcel object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adding a field means writing it here and reading it in the Parcel constructor at the same
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkId);
        dest.writeString(channelName);
        dest.writeString(channelImg);
        dest.writeString(httpStream);
        dest.writeString(httpStream2);
        dest.writeString(httpStream3);
        dest.writeString(rtmpStream);
        dest.writeString(rtmpStream2);
        dest.writeString(rtmpStream3);

        dest.writeString(catId);
        dest.writeString(catName);
        dest.writeString(country);
        dest.writeString(linktoplay);
    }
}
