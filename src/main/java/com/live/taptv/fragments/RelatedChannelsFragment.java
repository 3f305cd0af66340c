/*
 * Lists the channels in the same category as the channel given in the "channel" argument.
 * onCreateView reads that Parcelable, setupViews builds a vertical list with an empty
 * ChannelAdapter and registers a ListsUpdateReceiver, and onActivityCreated starts the category
 * request. The response callback replaces the adapter with one over the parsed channels. The
 * receiver is unregistered in onPause and registered again in onResume, and onListsUpdated
 * rebuilds the adapter from the current list.
 */
package com.live.taptv.fragments;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.live.taptv.R;
import com.live.taptv.adapter.ChannelAdapter;
import com.live.taptv.model.Channels;
import com.live.taptv.utils.AdSettings;
import com.live.taptv.utils.AppUtils;
import com.live.taptv.utils.ListsUpdateReceiver;
import com.live.taptv.utils.webservice.NetworkManager;
import com.live.taptv.utils.webservice.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedChannelsFragment extends Fragment implements ListsUpdateReceiver.OnListsUpdatedListener {
    private RecyclerView channelList;
    private RecyclerView.LayoutManager layoutManager;
    private ChannelAdapter adapter;
    private ContentLoadingProgressBar loader;
    /**
     * Assigned a new list at the start of each load and filled only by the response callback;
     * onListsUpdated builds its adapter over it.
     */
    private ArrayList<Channels> channels;
    /**
     * Its getCatId must hold an integer string, since onActivityCreated parses it with
     * Integer.parseInt, which throws NumberFormatException otherwise.
     */
    private Channels channel;
    private AdSettings sessionManager;
    /**
     * Null whenever the receiver is unregistered; onResume, onPause and onDestroy check or set it
     * so each registration is matched by one unregister.
     */
    private ListsUpdateReceiver updateReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_related_channels, container, false);
        channel = getArguments().getParcelable("channel");
        setupViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after setupViews built the list; a category id of "12" posts cat_id
        // 12.
        loadRelatedChannels(Integer.parseInt(channel.getCatId()));
    }

    private void setupViews(View v) {
        updateReceiver = new ListsUpdateReceiver(this);
        sessionManager = new AdSettings(getContext());
        channelList = (RecyclerView) v.findViewById(R.id.channel_list);
        loader = (ContentLoadingProgressBar) v.findViewById(R.id.loader);
        layoutManager = new LinearLayoutManager(getContext());
        channelList.setLayoutManager(layoutManager);
        // An empty adapter is attached up front so the list has one before the response; the flags
        // are (false, true), where ChannelsFragment's list uses (false, false).
        adapter = new ChannelAdapter(false, true, new ArrayList<Channels>());
        channelList.setAdapter(adapter);
        // Registered here on view creation; the first onResume then finds updateReceiver non-null
        // and does not register a second time.
        getActivity().registerReceiver(updateReceiver, new IntentFilter("com.livetv.android.livetv.tvtap.UPDATE_LISTS"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause unregisters the receiver; register it again when the screen comes back
        if (updateReceiver == null) {
            updateReceiver = new ListsUpdateReceiver(this);
            getActivity().registerReceiver(updateReceiver, new IntentFilter("com.livetv.android.livetv.tvtap.UPDATE_LISTS"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (updateReceiver != null) {
            getActivity().unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }

    /**
     * Same request and response handling as ChannelsFragment.loadChannelsByCategory; catId 12
     * builds the URL with "12-1".
     */
    private void loadRelatedChannels(int catId) {
        channels = new ArrayList<>();
        loader.setVisibility(View.VISIBLE);
        Map<String, String> postParams = new HashMap<>();
        postParams.put("username", sessionManager.getValue());
        postParams.put("cat_id", String.valueOf(catId));
        NetworkManager.getInstance(getActivity()).postRequest("get_channel_by_catid",
                AppUtils.buildRequestUrl(getContext(), "http://tvchannels.example/api/index_new.php?case=get_channel_by_catid", String.valueOf(catId) + "-1"),
                postParams, new ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(Boolean isSuccess, JSONObject response) {
                        // Hidden before branching so it goes away on every outcome.
                        loader.setVisibility(View.GONE);
                        // null is reported as no connection and false as a failed request; only
                        // true reaches the parser.
                        if (isSuccess != null) {
                            if (isSuccess) {
                                try {
                                    if (response.getInt("success") > 0) {
                                        JSONObject jobj;
                                        // A missing key in any channel throws JSONException into
                                        // the catch below, and no adapter is set even if earlier
                                        // channels were already added.
                                        JSONArray chArray = response.getJSONObject("msg").getJSONArray("channels");
                                        for (int i = 0; i < chArray.length(); i++) {
                                            jobj = chArray.getJSONObject(i);
                                            Channels channel = new Channels(jobj.getString("pk_id"),
                                                    jobj.getString("channel_name"),
                                                    jobj.getString("img"), "", "", "", "",
                                                    jobj.getString("cat_id"),
                                                    jobj.getString("cat_name"),
                                                    jobj.getString("country"));
                                            channel.setLinktoplay(jobj.getString("link_to_play"));
                                            channels.add(channel);
                                        }
                                        // Replaces the empty adapter from setupViews with one over
                                        // the parsed list.
                                        adapter = new ChannelAdapter(false, true, channels);
                                        channelList.setAdapter(adapter);
                                        channelList.setVisibility(View.VISIBLE);
                                    } else {
                                        AppUtils.showMessage(getView(), "No channel to show right now!");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    AppUtils.showMessage(getView(), "Not Authorized user. Please contact at contact@tvchannels.example");
                                }
                            } else {
                                AppUtils.showMessage(getView(), "Somthing went wrong. Please try again.");
                            }
                        } else {
                            AppUtils.showMessage(getView(), "No Internet.");
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPause normally clears the receiver first, so this branch only runs while it is still
        // registered.
        if (updateReceiver != null) {
            getActivity().unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }

    @Override
    public void onListsUpdated() {

        // Does not fetch again; a new adapter over the current channels list is attached,
        // redrawing the data already loaded.
        adapter = new ChannelAdapter(false, true, channels);
        adapter.notifyDataSetChanged();
        channelList.setAdapter(adapter);
    }
}
