/*
 * Turns a VAST XML string into plain lists and fields with a pull parser, walking down VAST, Ad,
 * InLine, Creatives, Creative and then Linear or CompanionAds, with one reader method per level.
 * Every reader starts on its element's start tag and loops with nextChild over the children. It
 * hands known children to a deeper reader or to readText and passes the rest to skip, so each
 * reader returns with the parser on its own end tag. The instance fields collect results as the
 * walk goes, and inLine and linear make only the first InLine ad and the first Linear creative
 * count. The result feeds the pickers and VastModel.Processor.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parts of a VAST (2.0/3.0) InLine ad that the player uses, as read from the document
 */
public class Vast {

    /**
     * These URL lists keep document order and never hold empty strings, since addUrl drops them
     * after readText has trimmed them.
     */
    public final List<String> impressionUrls = new ArrayList<>();
    public final List<String> errorUrls = new ArrayList<>();
    /**
     * Null when the Linear has no ClickThrough or only whitespace in it; a later ClickThrough
     * overwrites an earlier one, even with null.
     */
    @Nullable
    public String clickThroughUrl;
    public final List<String> clickTrackingUrls = new ArrayList<>();
    /**
     * Linear tracking URLs by event name (start, firstQuartile, complete, ...)
     */
    public final Map<String, List<String>> trackingEvents = new HashMap<>();
    public final List<MediaFile> mediaFiles = new ArrayList<>();
    public final List<Icon> icons = new ArrayList<>();
    /**
     * Companions from every Creative of the InLine ad, kept even when they have no resource;
     * CompanionAdPicker filters those out.
     */
    public final List<Companion> companions = new ArrayList<>();

    /**
     * Set once an InLine element is seen; process then skips later Ad elements, and it fails when
     * this stays false.
     */
    private boolean inLine;
    /**
     * Set by the first Linear, so Linear elements in later creatives are skipped and media, icons,
     * clicks and tracking come from one creative only.
     */
    private boolean linear;

    public static class MediaFile {
        /**
         * Stays empty until readText fills it with trimmed text; MediaPicker drops files whose URL
         * is still empty.
         */
        @NonNull
        public String url = "";
        @Nullable
        public String type;
        /**
         * Width and height are 0 when the attribute is missing or not a plain integer, as
         * intAttribute decides.
         */
        public int width;
        public int height;
    }

    public static class Icon {
        /**
         * When an icon has several resource children, the last one read wins.
         */
        @Nullable
        public VastResource resource;
        public int width;
        public int height;
        /**
         * ms from the start of playback, 0 when absent, -1 when unreadable
         */
        public int offsetMs;
        @Nullable
        public String clickThroughUrl;
        public final List<String> clickTrackingUrls = new ArrayList<>();
        public final List<String> viewTrackingUrls = new ArrayList<>();
    }

    public static class Companion {
        @Nullable
        public VastResource resource;
        public int width;
        public int height;
        @Nullable
        public String clickThroughUrl;
        public final List<String> clickTrackingUrls = new ArrayList<>();
        public final List<String> creativeViewUrls = new ArrayList<>();
    }

    /**
     * Parses the first InLine ad of a VAST document
     *
     * @throws IOException when the xml is malformed or holds no InLine ad
     */
    @NonNull
    public static Vast process(@NonNull String xml) throws IOException {
        final Vast vast = new Vast();
        try {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // nextTag skips the prolog and whitespace to the root element. require throws
            // XmlPullParserException unless that element is a VAST start tag, in any namespace.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "VAST");
            while (nextChild(parser)) {
                // Once an InLine ad is read, later Ad elements are skipped. An Ad holding only a
                // Wrapper leaves inLine false, so the next Ad is still tried.
                if ("Ad".equals(parser.getName()) && !vast.inLine) {
                    vast.readAd(parser);
                } else {
                    skip(parser);
                }
            }
        } catch (XmlPullParserException e) {
            // Parser errors, including a document that ends inside an element met by skip, all
            // leave as IOException, the only checked exception process declares.
            throw new IOException("Malformed VAST document", e);
        }
        // Also reached for an empty VAST root or one holding only Wrapper ads.
        if (!vast.inLine) {
            throw new IOException("The VAST document holds no InLine ad");
        }
        return vast;
    }

    /**
     * Called on an Ad start tag; InLine children are read, and Wrapper or anything else is skipped
     * whole.
     */
    private void readAd(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (nextChild(parser)) {
            if ("InLine".equals(parser.getName())) {
                inLine = true;
                readInLine(parser);
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Impression and Error text goes straight into the URL lists. Creatives is walked here, one
     * level deeper, so only its Creative children reach readCreative.
     */
    private void readInLine(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (nextChild(parser)) {
            final String name = parser.getName();
            if ("Impression".equals(name)) {
                addUrl(impressionUrls, readText(parser));
            } else if ("Error".equals(name)) {
                addUrl(errorUrls, readText(parser));
            } else if ("Creatives".equals(name)) {
                while (nextChild(parser)) {
                    if ("Creative".equals(parser.getName())) {
                        readCreative(parser);
                    } else {
                        skip(parser);
                    }
                }
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Companions are collected from every creative, but only the first Linear anywhere in the ad
     * is read, because linear is an instance field shared across all creatives.
     */
    private void readCreative(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (nextChild(parser)) {
            final String name = parser.getName();
            if ("Linear".equals(name) && !linear) {
                linear = true;
                readLinear(parser);
            } else if ("CompanionAds".equals(name)) {
                while (nextChild(parser)) {
                    if ("Companion".equals(parser.getName())) {
                        companions.add(readCompanion(parser));
                    } else {
                        skip(parser);
                    }
                }
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Fills the shared instance fields; a second TrackingEvents block adds to the same
     * trackingEvents lists rather than replacing them.
     */
    private void readLinear(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (nextChild(parser)) {
            final String name = parser.getName();
            if ("TrackingEvents".equals(name)) {
                readTrackingEvents(parser, trackingEvents);
            } else if ("VideoClicks".equals(name)) {
                while (nextChild(parser)) {
                    if ("ClickThrough".equals(parser.getName())) {
                        clickThroughUrl = emptyToNull(readText(parser));
                    } else if ("ClickTracking".equals(parser.getName())) {
                        addUrl(clickTrackingUrls, readText(parser));
                    } else {
                        skip(parser);
                    }
                }
            } else if ("MediaFiles".equals(name)) {
                while (nextChild(parser)) {
                    if ("MediaFile".equals(parser.getName())) {
                        final MediaFile mediaFile = new MediaFile();
                        // Attributes must be read before readText, because they are only available
                        // on the start tag and nextText moves the parser past it.
                        mediaFile.type = parser.getAttributeValue(null, "type");
                        mediaFile.width = intAttribute(parser, "width");
                        mediaFile.height = intAttribute(parser, "height");
                        mediaFile.url = readText(parser);
                        mediaFiles.add(mediaFile);
                    } else {
                        skip(parser);
                    }
                }
            } else if ("Icons".equals(name)) {
                while (nextChild(parser)) {
                    if ("Icon".equals(parser.getName())) {
                        icons.add(readIcon(parser));
                    } else {
                        skip(parser);
                    }
                }
            } else {
                skip(parser);
            }
        }
    }

    @NonNull
    private static Icon readIcon(XmlPullParser parser) throws IOException, XmlPullParserException {
        final Icon icon = new Icon();
        // Attributes are read while the parser still sits on the Icon start tag, before nextChild
        // moves on.
        icon.width = intAttribute(parser, "width");
        icon.height = intAttribute(parser, "height");
        final String offset = parser.getAttributeValue(null, "offset");
        // A missing offset gives 0; e.g. "00:00:05.500" gives 5500, and a value that is not a
        // clock time gives -1.
        icon.offsetMs = offset == null ? 0 : parseTime(offset);
        while (nextChild(parser)) {
            final String name = parser.getName();
            // readResource consumes the element only when it is a resource. For any other name it
            // returns null without moving the parser, so the branches below still see that
            // element's start tag.
            final VastResource resource = readResource(parser);
            if (resource != null) {
                icon.resource = resource;
            } else if ("IconClicks".equals(name)) {
                while (nextChild(parser)) {
                    if ("IconClickThrough".equals(parser.getName())) {
                        icon.clickThroughUrl = emptyToNull(readText(parser));
                    } else if ("IconClickTracking".equals(parser.getName())) {
                        addUrl(icon.clickTrackingUrls, readText(parser));
                    } else {
                        skip(parser);
                    }
                }
            } else if ("IconViewTracking".equals(name)) {
                addUrl(icon.viewTrackingUrls, readText(parser));
            } else {
                skip(parser);
            }
        }
        return icon;
    }

    @NonNull
    private static Companion readCompanion(XmlPullParser parser) throws IOException, XmlPullParserException {
        final Companion companion = new Companion();
        companion.width = intAttribute(parser, "width");
        companion.height = intAttribute(parser, "height");
        while (nextChild(parser)) {
            final String name = parser.getName();
            final VastResource resource = readResource(parser);
            if (resource != null) {
                companion.resource = resource;
            } else if ("CompanionClickThrough".equals(name)) {
                companion.clickThroughUrl = emptyToNull(readText(parser));
            } else if ("CompanionClickTracking".equals(name)) {
                addUrl(companion.clickTrackingUrls, readText(parser));
            } else if ("TrackingEvents".equals(name)) {
                // A fresh map per companion keeps companion tracking apart from the Linear events;
                // only the creativeView URLs are kept and other events are dropped.
                final Map<String, List<String>> events = new HashMap<>();
                readTrackingEvents(parser, events);
                if (events.containsKey("creativeView")) {
                    companion.creativeViewUrls.addAll(events.get("creativeView"));
                }
            } else {
                skip(parser);
            }
        }
        return companion;
    }

    /**
     * Reads the current element when it is a resource, else returns null and reads nothing
     */
    @Nullable
    private static VastResource readResource(XmlPullParser parser) throws IOException, XmlPullParserException {
        final String name = parser.getName();
        final VastResource.Type type;
        if ("StaticResource".equals(name)) {
            type = VastResource.Type.STATIC;
        } else if ("HTMLResource".equals(name)) {
            type = VastResource.Type.HTML;
        } else if ("IFrameResource".equals(name)) {
            type = VastResource.Type.IFRAME;
        } else {
            return null;
        }
        // The value is the trimmed element text. nextText throws if the element holds child tags
        // instead of text, and process reports that as a malformed document.
        return new VastResource(type, readText(parser));
    }

    /**
     * Appends to the given map. A Tracking without an event attribute is read and dropped, and an
     * event whose URL is blank still gets a key with an empty list.
     */
    private static void readTrackingEvents(XmlPullParser parser, Map<String, List<String>> events)
            throws IOException, XmlPullParserException {
        while (nextChild(parser)) {
            if ("Tracking".equals(parser.getName())) {
                final String event = parser.getAttributeValue(null, "event");
                // The text is read before the event check so the parser always ends on the
                // Tracking end tag, which keeps the outer loop aligned.
                final String url = readText(parser);
                if (event != null) {
                    if (!events.containsKey(event)) {
                        events.put(event, new ArrayList<String>());
                    }
                    addUrl(events.get(event), url);
                }
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Moves to the next child element of the current one
     *
     * @return false when the end of the current element is reached instead
     */
    private static boolean nextChild(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Passes over text, comments and other events. The parser must sit on the parent's start
        // tag or a child's end tag, so the first END_TAG met is the parent's; END_DOCUMENT also
        // ends the loop.
        int event;
        do {
            event = parser.next();
        } while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG
                && event != XmlPullParser.END_DOCUMENT);
        return event == XmlPullParser.START_TAG;
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Called on a start tag: depth starts at 1 for that tag and the loop stops on its matching
        // end tag, e.g. <a><b/></a> goes 2, 1, 0.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    // Without this, a document ending inside the skipped element would loop
                    // forever, because next keeps returning END_DOCUMENT.
                    throw new XmlPullParserException("Unexpected end of the VAST document");
                default:
                    break;
            }
        }
    }

    @NonNull
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // nextText needs a start tag and leaves the parser on the matching end tag; trim removes
        // the whitespace and newlines that often surround URLs.
        return parser.nextText().trim();
    }

    private static void addUrl(List<String> urls, String url) {
        // TextUtils.isEmpty is also true for null, so neither null nor empty strings are added.
        if (!TextUtils.isEmpty(url)) {
            urls.add(url);
        }
    }

    @Nullable
    private static String emptyToNull(String text) {
        return TextUtils.isEmpty(text) ? null : text;
    }

    private static int intAttribute(XmlPullParser parser, String name) {
        try {
            // A missing attribute gives null and so a NullPointerException on trim, which is
            // caught like a non-number; e.g. width="640" gives 640, while width="640px" or no
            // width gives 0.
            return Integer.parseInt(parser.getAttributeValue(null, name).trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Parses HH:MM:SS or HH:MM:SS.mmm into ms, -1 when unreadable
     */
    private static int parseTime(String time) {
        // E.g. "01:02:03.5" splits into three parts: 1*3600 + 2*60 + 3.5 = 3723.5 s, which rounds
        // to 3723500 ms. Input with fewer or more than three parts, such as "5%", gives -1.
        final String[] parts = time.trim().split(":");
        if (parts.length != 3) {
            return -1;
        }
        try {
            return (int) Math.round((Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                    + Double.parseDouble(parts[2])) * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
