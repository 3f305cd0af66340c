package com.live.taptv.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.live.taptv.model.Channels;

import java.util.ArrayList;

/**
 * The favourite channels, one row per channel, listed in the order they were added.
 */
public class ChannelDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "favorites.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CHANNELS = "favorite_channels";

    public ChannelDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CHANNELS + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "pk_id TEXT, channel_name TEXT, img TEXT, "
                + "http_stream TEXT, http_stream2 TEXT, http_stream3 TEXT, "
                + "rtmp_stream TEXT, rtmp_stream2 TEXT, rtmp_stream3 TEXT, "
                + "cat_id TEXT, cat_name TEXT, country TEXT, link_to_play TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANNELS);
        onCreate(db);
    }

    public void addChannel(Channels channel) {
        ContentValues values = new ContentValues();
        values.put("pk_id", channel.getPkId());
        values.put("channel_name", channel.getChannelName());
        values.put("img", channel.getChannelImg());
        values.put("http_stream", channel.getHttpStream());
        values.put("http_stream2", channel.getHttpStream2());
        values.put("http_stream3", channel.getHttpStream3());
        values.put("rtmp_stream", channel.getRtmpStream());
        values.put("rtmp_stream2", channel.getRtmpStream2());
        values.put("rtmp_stream3", channel.getRtmpStream3());
        values.put("cat_id", channel.getCatId());
        values.put("cat_name", channel.getCatName());
        values.put("country", channel.getCountryName());
        values.put("link_to_play", channel.getLinktoplay());
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_CHANNELS, null, values);
        db.close();
    }

    public boolean isFavorite(String pkId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_CHANNELS, new String[]{"id"}, "pk_id = ?", new String[]{pkId}, null, null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return found;
    }

    public void deleteChannel(String pkId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_CHANNELS, "pk_id = ?", new String[]{pkId});
        db.close();
    }

    public ArrayList<Channels> getAllChannels() {
        ArrayList<Channels> channels = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_CHANNELS, null, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            Channels channel = new Channels(
                    cursor.getString(cursor.getColumnIndex("pk_id")),
                    cursor.getString(cursor.getColumnIndex("channel_name")),
                    cursor.getString(cursor.getColumnIndex("img")),
                    cursor.getString(cursor.getColumnIndex("http_stream")),
                    cursor.getString(cursor.getColumnIndex("http_stream2")),
                    cursor.getString(cursor.getColumnIndex("http_stream3")),
                    cursor.getString(cursor.getColumnIndex("rtmp_stream")),
                    cursor.getString(cursor.getColumnIndex("cat_id")),
                    cursor.getString(cursor.getColumnIndex("cat_name")),
                    cursor.getString(cursor.getColumnIndex("country")));
            channel.setRtmpStream2(cursor.getString(cursor.getColumnIndex("rtmp_stream2")));
            channel.setRtmpStream3(cursor.getString(cursor.getColumnIndex("rtmp_stream3")));
            channel.setLinktoplay(cursor.getString(cursor.getColumnIndex("link_to_play")));
            channels.add(channel);
        }
        cursor.close();
        db.close();
        return channels;
    }
}
