/*
 * Fetches a schedule of events and writes it as text into a single TextView, grouped under
 * underlined date headings. onCreateView inflates the layout, and setupViews finds the TextView
 * and starts loadSchedule at once, so the request runs every time the view is created. The
 * response callback appends rows to eventsText, and errors are shown against the activity's
 * content view rather than the fragment's view.
 */
package com.live.taptv.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.live.taptv.R;
import com.live.taptv.utils.AdSettings;
import com.live.taptv.utils.AppUtils;
import com.live.taptv.utils.webservice.NetworkManager;
import com.live.taptv.utils.webservice.ResultCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaguePassScheduleFragment extends Fragment {
    private TextView eventsText;
    private AdSettings sessionManager;
    View view;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_leaguepass_schedule, container, false);
        setupViews(view);
        return view;
    }

    private void setupViews(View v){
        sessionManager = new AdSettings(getActivity());
        eventsText = (TextView) v.findViewById(R.id.events);
        loadSchedule();
    }

    /**
     * Appends to eventsText and never clears it, so each call adds another copy of the schedule
     * after what is already shown.
     */
    public void loadSchedule() {

        Map<String, String> postParams = new HashMap<>();
        postParams.put("username", "-1");
        NetworkManager.getInstance(getActivity()).postRequest("get_leaguepass_matches",
                AppUtils.buildRequestUrl(getActivity(), "http://tvchannels.example/api/index_new.php?case=get_live_matches", "-1"), postParams, new ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(Boolean isSuccess, JSONObject response) {
                        if (isSuccess != null) {
                            if (isSuccess) {
                                try {
                                    if (response.getInt("success") > 0) {
                                        // Here "msg" is a flat array of events, unlike the channel
                                        // responses where it wraps a "channels" array.
                                        JSONArray event_list = response.getJSONArray("msg");
                                        SpannableString spannableString;
                                        String tmpDate = "";
                                        // A heading is written whenever an event's start_date
                                        // differs from the one before, so events should arrive
                                        // sorted by date. Dates D1, D1, D2 give heading D1, two
                                        // rows, a dotted separator, heading D2 and one row, while
                                        // D1, D2, D1 would repeat the D1 heading.
                                        for (int m = 0; m < event_list.length(); m++) {
                                            // a new date starts a new underlined section
                                            if (!tmpDate.equals(event_list.getJSONObject(m).getString("start_date"))) {
                                                // The separator goes before every heading but the
                                                // first, so the text never starts with one.
                                                if (m != 0) {
                                                    eventsText.append("..............................................................");
                                                    eventsText.append("\n");
                                                }
                                                spannableString = new SpannableString(event_list.getJSONObject(m).getString("start_date"));
                                                // The underline covers the whole date string.
                                                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                                                eventsText.append(spannableString);
                                                eventsText.append("\n");
                                                eventsText.append("\n");
                                            }
                                            // Remembered after the heading check so the next event
                                            // is compared against this one's date.
                                            tmpDate = event_list.getJSONObject(m).getString("start_date");
                                            // Each row is start time, name and channel name
                                            // separated by three tabs and ended by a newline.
                                            eventsText.append(event_list.getJSONObject(m).getString("start_time"));
                                            eventsText.append("\t\t\t");
                                            eventsText.append(event_list.getJSONObject(m).getString("name"));
                                            eventsText.append("\t\t\t");
                                            eventsText.append(event_list.getJSONObject(m).getString("channel_name"));
                                            eventsText.append("\n");
                                        }
                                    } else {
                                        // Messages in this callback attach to the activity's root
                                        // content view, android.R.id.content.
                                        AppUtils.showMessage(getActivity().findViewById(android.R.id.content), "No events to show right now");
                                    }
                                } catch (JSONException e) {
                                    // A missing key in any event stops the loop; rows already
                                    // appended stay in the TextView.
                                    e.printStackTrace();
                                    AppUtils.showMessage(getActivity().findViewById(android.R.id.content), "Not Authorized user. Please contact at contact@tvchannels.example");
                                }
                            } else {
                                AppUtils.showMessage(getActivity().findViewById(android.R.id.content), "Somthing went wrong. Please try again.");
                            }
                        } else {
                            AppUtils.showMessage(getActivity().findViewById(android.R.id.content), "No Internet.");
                        }
                    }
                });
    }
}
