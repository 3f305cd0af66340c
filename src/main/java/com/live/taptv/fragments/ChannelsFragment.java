/*
 * Shows TV channels as a grid or a list, taking the layout from the "s_UISettings" preference and
 * the data source from the "cat_id" and "country" arguments. onCreateView reads these, then
 * setupViews finds the RecyclerView for the mode and starts one loader. The loader is either a
 * NetworkManager POST for all channels, a category, a country or both, or a local read of recently
 * watched channels. Each network callback parses "msg.channels" into the shared channels field and
 * attaches a new ChannelAdapter to the active view. A ListsUpdateReceiver registered per view
 * rebuilds the adapter from channels on each update broadcast.
 */
package com.live.taptv.fragments;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.live.taptv.R;
import com.live.taptv.adapter.ChannelAdapter;
import com.live.taptv.model.ChannelList;
import com.live.taptv.model.Channels;
import com.live.taptv.utils.AdSettings;
import com.live.taptv.utils.AppUtils;
import com.live.taptv.utils.ComplexPreferences;
import com.live.taptv.utils.ListsUpdateReceiver;
import com.live.taptv.utils.webservice.NetworkManager;
import com.live.taptv.utils.webservice.ResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelsFragment extends Fragment implements ListsUpdateReceiver.OnListsUpdatedListener {
    /**
     * Only the RecyclerView matching displayMode is looked up in setupViews; the other stays null,
     * so every use of listView or gridView sits behind a displayMode check.
     */
    private RecyclerView listView;
    private RecyclerView gridView;
    /**
     * Replaced rather than reconfigured: onActivityCreated sets the first one and
     * onConfigurationChanged swaps in a grid manager with a different column count.
     */
    protected RecyclerView.LayoutManager layoutManager;
    protected ChannelAdapter adapter;
    private ContentLoadingProgressBar loader;
    /**
     * Starts empty and is swapped for a new list at the start of each loader, then filled by the
     * response; onListsUpdated builds its adapter over whatever this holds at that moment.
     */
    private ArrayList<Channels> channels = new ArrayList<>();
    private AdSettings sessionManager;
    /**
     * Taken from the "cat_id" argument with 0 as default; zero or negative means no category
     * filter, and setupViews branches on it.
     */
    private int categoryId;
    private View rootView;
    /**
     * Empty means no country filter; a non-empty value is sent as the "country" POST parameter and
     * also feeds the request URL.
     */
    private String country = "";
    /**
     * Set to null once unregistered, so onDestroy can tell whether onDestroyView already removed
     * it and avoid a second unregister.
     */
    private ListsUpdateReceiver updateReceiver;

    /**
     * Read once per view from the default SharedPreferences, defaulting to "Grid"; every later
     * grid-or-list decision compares against this value.
     */
    private String displayMode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read first because it decides which layout to inflate and which view setupViews looks
        // up.
        displayMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("s_UISettings", "Grid");

        View v;
        if (displayMode.equals("List"))
            v = inflater.inflate(R.layout.fragment_related_channels, container, false);
        else                    //Grid
            v = inflater.inflate(R.layout.fragment_channels, container, false);


        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments Bundle; both values are read before setupViews because it picks the loader
        // from them.
        categoryId = getArguments().getInt("cat_id", 0);
        country = getArguments().getString("country", "");

        // Built before setupViews because every network loader posts sessionManager.getValue() as
        // the "username" parameter.
        sessionManager = new AdSettings(getContext());
        // Created here so setupViews can register it with the activity.
        updateReceiver = new ListsUpdateReceiver(this);
        setupViews(v);
        rootView = v;
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Layout managers are attached here, after setupViews found the views; the grid starts at
        // 3 columns, the same count onConfigurationChanged uses for portrait.
        if (displayMode.equals("Grid")) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
            gridView.setLayoutManager(layoutManager);
        } else {
            layoutManager = new LinearLayoutManager(getContext());
            listView.setLayoutManager(layoutManager);
        }
    }

    /**
     * Picks the loader from the arguments. A cat_id of 0 or less loads by country when one is
     * given and all channels otherwise, and 20 reads the local list. Any other positive id loads
     * by category, adding the country when given. For example, cat_id 5 with a country calls
     * loadChannelsByCategoryAndCountry(5, country), while cat_id 0 with no country calls
     * loadAllChannels.
     */
    private void setupViews(View view) {
        // The loader widget is looked up in both layouts.
        loader = (ContentLoadingProgressBar) view.findViewById(R.id.loader);
        if (displayMode.equals("Grid")) {
            gridView = (RecyclerView) view.findViewById(R.id.channel_grid);
            // Fixed size lets the RecyclerView skip re-measuring itself when the adapter contents
            // change.
            gridView.setHasFixedSize(true);
        } else {
            listView = (RecyclerView) view.findViewById(R.id.channel_list);
        }
        if (categoryId <= 0) {
            if (!country.equals("")) loadChannelsByCountry(country);
            else loadAllChannels();
        } else if (categoryId == 20) {
            // category 20 shows the recently watched channels stored locally
            loadRecentlyWatched();
        } else {
            if (!country.equals("")) loadChannelsByCategoryAndCountry(categoryId, country);
            else loadChannelsByCategory(categoryId);
        }

        // One registration per created view for the UPDATE_LISTS action; onDestroyView removes it,
        // so recreating the view does not leave an older registration behind.
        getActivity().registerReceiver(updateReceiver, new IntentFilter("com.livetv.android.livetv.tvtap.UPDATE_LISTS"));
    }

    /**
     * Only grid mode reacts: landscape gets a new GridLayoutManager with 4 columns, portrait one
     * with 3, and any other orientation keeps the current manager.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (displayMode.equals("Grid")) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutManager = new GridLayoutManager(getActivity(), 4);
                gridView.setLayoutManager(layoutManager);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutManager = new GridLayoutManager(getActivity(), 3);
                gridView.setLayoutManager(layoutManager);
            }
            super.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Sends only the username; the response arrives later in the callback, which is where channels
     * gets filled and the adapter attached, so nothing is listed until then.
     */
    private void loadAllChannels() {
        channels = new ArrayList<>();
        loader.setVisibility(View.VISIBLE);
        Map<String, String> postParams = new HashMap<>();
        postParams.put("username", sessionManager.getValue());
        NetworkManager.getInstance(getActivity()).postRequest("get_all_channels",
                AppUtils.buildRequestUrl(getContext(), "http://tvchannels.example/api/index_new.php?case=get_all_channels", "-1"), postParams, new ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(Boolean isSuccess, JSONObject response) {
                        // Hidden first so the spinner goes away on every outcome, including the
                        // error branches.
                        loader.setVisibility(View.GONE);
                        // The callback's Boolean has three states: null is reported as no
                        // connection, false as a failed request, and true means response holds a
                        // body to parse.
                        if (isSuccess != null) {
                            if (isSuccess) {
                                try {
                                    // A "success" value of 0 or less shows the empty message and
                                    // leaves the views as they were.
                                    if (response.getInt("success") > 0) {
                                        JSONObject jobj;
                                        // Expects {"success":n,"msg":{"channels":[...]}}. A
                                        // missing key anywhere, including in a single channel,
                                        // throws JSONException and lands in the catch below. After
                                        // that no adapter is built, even if earlier channels were
                                        // already added.
                                        JSONArray chArray = response.getJSONObject("msg").getJSONArray("channels");
                                        for (int i = 0; i < chArray.length(); i++) {
                                            jobj = chArray.getJSONObject(i);
                                            // Each channel needs pk_id, channel_name, img, cat_id,
                                            // cat_name and country; the four empty strings fill
                                            // constructor slots this response does not provide,
                                            // and the play link is set separately.
                                            Channels channel = new Channels(jobj.getString("pk_id"),
                                                    jobj.getString("channel_name"),
                                                    jobj.getString("img"), "", "", "", "",
                                                    jobj.getString("cat_id"),
                                                    jobj.getString("cat_name"),
                                                    jobj.getString("country"));
                                            channel.setLinktoplay(jobj.getString("link_to_play"));
                                            channels.add(channel);
                                        }
                                        // The adapter's first flag is true for the grid and false
                                        // for the list; the second stays false in this fragment,
                                        // while RelatedChannelsFragment passes true.
                                        if (displayMode.equals("Grid")) {
                                            adapter = new ChannelAdapter(true, false, channels);
                                            gridView.setAdapter(adapter);
                                            // The view is made visible only after its adapter is
                                            // set, so an empty or failed load leaves it as the
                                            // layout defines it.
                                            gridView.setVisibility(View.VISIBLE);
                                        } else {
                                            adapter = new ChannelAdapter(false, false, channels);
                                            listView.setAdapter(adapter);
                                            listView.setVisibility(View.VISIBLE);
                                        }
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

    /**
     * Same flow and response handling as loadAllChannels, with cat_id added to the POST; the URL
     * argument joins the id with "-1", so catId 7 gives "7-1".
     */
    private void loadChannelsByCategory(int catId) {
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
                        loader.setVisibility(View.GONE);
                        if (isSuccess != null) {
                            if (isSuccess) {
                                try {
                                    // Parsing here matches loadAllChannels line for line; a change
                                    // to the channel fields has to be made in all four loaders
                                    // here and in RelatedChannelsFragment.
                                    if (response.getInt("success") > 0) {
                                        JSONObject jobj;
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
                                        if (displayMode.equals("Grid")) {
                                            adapter = new ChannelAdapter(true, false, channels);
                                            gridView.setAdapter(adapter);
                                            gridView.setVisibility(View.VISIBLE);
                                        } else {
                                            adapter = new ChannelAdapter(false, false, channels);
                                            listView.setAdapter(adapter);
                                            listView.setVisibility(View.VISIBLE);
                                        }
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

    /**
     * Posts username, cat_id and country under the "get_channel_by_country_revised" request name;
     * the URL argument is built from the country, so "X" gives "X-1", and the category travels
     * only in the POST body.
     */
    private void loadChannelsByCategoryAndCountry(int catId, String country) {
        channels = new ArrayList<>();
        loader.setVisibility(View.VISIBLE);
        Map<String, String> postParams = new HashMap<>();
        postParams.put("username", sessionManager.getValue());
        postParams.put("cat_id", String.valueOf(catId));
        postParams.put("country", country);
        NetworkManager.getInstance(getActivity()).postRequest("get_channel_by_country_revised",
                AppUtils.buildRequestUrl(getContext(), "http://tvchannels.example/api/index_new.php?case=get_channel_by_catid", country + "-1"),
                postParams, new ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(Boolean isSuccess, JSONObject response) {
                        loader.setVisibility(View.GONE);
                        if (isSuccess != null) {
                            if (isSuccess) {
                                try {
                                    if (response.getInt("success") > 0) {
                                        JSONObject jobj;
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
                                        if (displayMode.equals("Grid")) {
                                            adapter = new ChannelAdapter(true, false, channels);
                                            gridView.setAdapter(adapter);
                                            gridView.setVisibility(View.VISIBLE);
                                        } else {
                                            adapter = new ChannelAdapter(false, false, channels);
                                            listView.setAdapter(adapter);
                                            listView.setVisibility(View.VISIBLE);
                                        }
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

    /**
     * Same request name and URL as loadChannelsByCategoryAndCountry, but without a cat_id
     * parameter; the response is parsed the same way.
     */
    private void loadChannelsByCountry(String country) {
        channels = new ArrayList<>();
        loader.setVisibility(View.VISIBLE);
        Map<String, String> postParams = new HashMap<>();
        postParams.put("username", sessionManager.getValue());
        postParams.put("country", country);
        NetworkManager.getInstance(getActivity()).postRequest("get_channel_by_country_revised",
                AppUtils.buildRequestUrl(getContext(), "http://tvchannels.example/api/index_new.php?case=get_channel_by_catid", country + "-1"),
                postParams, new ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(Boolean isSuccess, JSONObject response) {
                        loader.setVisibility(View.GONE);
                        if (isSuccess != null) {
                            if (isSuccess) {
                                try {
                                    if (response.getInt("success") > 0) {
                                        JSONObject jobj;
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
                                        if (displayMode.equals("Grid")) {
                                            adapter = new ChannelAdapter(true, false, channels);
                                            gridView.setAdapter(adapter);
                                            gridView.setVisibility(View.VISIBLE);
                                        } else {
                                            adapter = new ChannelAdapter(false, false, channels);
                                            listView.setAdapter(adapter);
                                            listView.setVisibility(View.VISIBLE);
                                        }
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
    public void onDestroyView() {
        super.onDestroyView();
        // each new view registers a new receiver, so this view's one goes with it
        getActivity().unregisterReceiver(updateReceiver);
        // Nulling it tells onDestroy the receiver is already gone; unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        updateReceiver = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only acts when the receiver is still held, that is when onDestroyView has not already
        // unregistered it.
        if (updateReceiver != null) {
            getActivity().unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }

    /**
     * Does not fetch again: it builds a fresh adapter over the current channels list and attaches
     * it, so the view is redrawn from the data already loaded; before any response arrives that
     * list is empty.
     */
    @Override
    public void onListsUpdated() {
        if (displayMode.equals("Grid")) {
            adapter = new ChannelAdapter(true, false, channels);
            adapter.notifyDataSetChanged();
            gridView.setAdapter(adapter);
        } else {
            adapter = new ChannelAdapter(false, false, channels);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }

    /**
     * Reads synchronously, so the loader is shown and hidden within this call. The stored
     * ChannelList is copied and reversed, so the last stored entry comes first: stored A, B, C
     * shows C, B, A. When nothing is stored under "RECENTLY_WATCHED_LIST", a toast is shown and no
     * adapter is attached.
     */
    private void loadRecentlyWatched() {
        loader.setVisibility(View.VISIBLE);
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(getActivity(), "mypref", Context.MODE_PRIVATE);
        ChannelList savedChannels = complexPreferences.getObject("RECENTLY_WATCHED_LIST", ChannelList.class);
        if (savedChannels != null) {
            // Copying first means the reverse below does not touch the list held by savedChannels.
            channels = new ArrayList<>(savedChannels.getChannels());
            Collections.reverse(channels);
            if (displayMode.equals("Grid")) {
                adapter = new ChannelAdapter(true, false, channels);
                gridView.setAdapter(adapter);
                gridView.setVisibility(View.VISIBLE);
            } else {
                adapter = new ChannelAdapter(false, false, channels);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
            }
        } else
            Toast.makeText(getActivity(), "No channel viewed recently!", Toast.LENGTH_LONG).show();

        loader.setVisibility(View.GONE);
    }

}
