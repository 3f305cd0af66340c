package com.live.taptv.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for "com.livetv.android.livetv.tvtap.UPDATE_LISTS", sent when the favourites change;
 * tells its listener to rebuild its list.
 */
public class ListsUpdateReceiver extends BroadcastReceiver {

    public interface OnListsUpdatedListener {
        void onListsUpdated();
    }

    private OnListsUpdatedListener listener;

    public ListsUpdateReceiver(OnListsUpdatedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onListsUpdated();
    }
}
