/*
 * Shows the channels returned by ChannelDatabaseHelper.getAllChannels in a vertical list.
 * onCreateView inflates the layout and gives the RecyclerView a LinearLayoutManager. Then
 * onActivityCreated, once the activity exists, reads the database and attaches a
 * ChannelListAdapter with its flag set to true. The list is read once each time the activity is
 * created and is not refreshed afterward.
 */
package com.live.taptv.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.live.taptv.R;
import com.live.taptv.adapter.ChannelListAdapter;
import com.live.taptv.utils.ChannelDatabaseHelper;

public class FavoritesFragment extends Fragment {
    public RecyclerView favoritesList;
    protected RecyclerView.LayoutManager layoutManager;
    private ChannelListAdapter favoritesAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorite, container, false);
        setupViews(v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ChannelDatabaseHelper db = new ChannelDatabaseHelper(getActivity());

        // The whole list is read here on the calling thread before the adapter is built.
        favoritesAdapter = new ChannelListAdapter(db.getAllChannels(), true);
        favoritesList.setAdapter(favoritesAdapter);

    }

    private void setupViews(View view) {
        favoritesList = (RecyclerView) view.findViewById(R.id.channel_list);

        layoutManager = new LinearLayoutManager(getActivity());
        favoritesList.setLayoutManager(layoutManager);
    }

}
