/*
 * Feeds an expandable list in which each group is a match with exactly one child row. The group
 * row shows the match's name, date, times, series and type image, and a live label blinks when the
 * match is flagged live. The child row is cleared and refilled on every call, with one small card
 * per channel of the match or a notice when there are none. Tapping a card opens a player screen
 * chosen from the stored player preference and the channel's link type.
 */
package com.live.taptv.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.live.taptv.R;
import com.live.taptv.model.Channels;
import com.live.taptv.model.Match;
import com.live.taptv.ui.ExoMediaPlayerHTTPActivity;
import com.live.taptv.ui.IJKMediaPlayerRTMPActivity;
import com.live.taptv.ui.MXPlayerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class MatchListAdapter extends BaseExpandableListAdapter {

    /**
     * The caller's list, used directly. Group positions index into it.
     */
    private ArrayList<Match> matches;
    private LayoutInflater inflater;
    private DisplayImageOptions imageOptions;



    /**
     * The context is kept for the adapter's lifetime and is used to build the inflater. The image
     * options match the channel list: no_img placeholder, memory and disk caching, RGB_565
     * decoding and a 300 ms fade.
     */
    public MatchListAdapter(Context context,ArrayList<Match> allMatches) {
        this.context=context;
        inflater = LayoutInflater.from(context);
        matches = allMatches;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    @Override
    public int getGroupCount() {
        return matches.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child, because every channel of a match is drawn inside that single row
        // rather than as separate children.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return matches.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // With one child per group, childPosition is 0 here, so this returns the match's first
        // channel.
        return matches.get(groupPosition).getChannels().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // A fresh row is inflated and its views are looked up once. Recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.live_match_list_header_view_changed,parent, false);
            holder.matchName = (TextView) convertView.findViewById(R.id.match_name);
            holder.typeImg = (ImageView)convertView.findViewById(R.id.match_type_img);
            holder.date= (TextView) convertView.findViewById(R.id.date);
            holder.startTime = (TextView)convertView.findViewById(R.id.start_time);
            holder.endTime = (TextView)convertView.findViewById(R.id.end_time);
            holder.liveLabel = (TextView)convertView.findViewById(R.id.live);
            holder.series = (TextView)convertView.findViewById(R.id.series);
            holder.liveContainer = (LinearLayout)convertView.findViewById(R.id.live_container);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.matchName.setText(matches.get(groupPosition).getName());
        holder.date.setText(matches.get(groupPosition).getStartDate());
        holder.startTime.setText(matches.get(groupPosition).getStartTime());
        holder.endTime.setText(matches.get(groupPosition).getEndTime());
        holder.series.setText(matches.get(groupPosition).getSeries());




        // The type image URL is the fixed image base plus the match's image name.
        ImageLoader.getInstance().displayImage("http://channels.example/images/"+matches.get(groupPosition).getMatchTypeImg(), holder.typeImg, imageOptions);
        // Only the string "1" counts as live. Any other value hides the live container.
        if(matches.get(groupPosition).getIsLive().equals("1"))
        {
            holder.liveContainer.setVisibility(View.VISIBLE);
            //Create animation
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(500); //You can manage the blinking time with this parameter
            anim.setStartOffset(20);
            // REVERSE with INFINITE repeats fades the label in over 500 ms and out over 500 ms,
            // endlessly, so it blinks about once a second.
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            holder.liveLabel.startAnimation(anim);
        }else{
            holder.liveContainer.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.live_match_list_child_view, parent, false);
            holder.container = (LinearLayout)convertView.findViewById(R.id.child_list_container);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // The single child row holds a card for every channel of the match
        holder.container.removeAllViews();
        ArrayList<Channels> channels;
        // The container was emptied above because a recycled row can still hold the cards of
        // another match, and new cards would otherwise pile up after them.
        if(matches.get(groupPosition).getChannels().size()>0){
            channels =matches.get(groupPosition).getChannels();
            for(int i =0;i<channels.size();i++){
                LayoutInflater inflater = (LayoutInflater)convertView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so the card's root layout attributes are ignored and it
                // takes the container's default parameters when added.
                final View childView= inflater.inflate(R.layout.channel_list_small,null);
                CardView channelCard = (CardView)childView.findViewById(R.id.channel_card);
                TextView channelName =(TextView)childView.findViewById(R.id.channel_name);
                ImageView channelImg = (ImageView)childView.findViewById(R.id.channel_img);
                channelName.setText(channels.get(i).getChannelName());
                ImageLoader.getInstance().displayImage("http://channels.example/images/"+channels.get(i).getChannelImg(), channelImg, imageOptions);
                // Captured on each pass of the loop so that each card's listener opens its own
                // channel.
                final Channels ch = channels.get(i);
                final View finalConvertView = convertView;
                channelCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same routing as the channel list: "MX Player" opens MXPlayerActivity,
                        // otherwise link type "1" opens the RTMP player and any other value the
                        // HTTP player. The preference is read at tap time.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(v.getContext());

                        if(prefs.getString("s_PlayerSettings","GO").equals("MX Player")){
                            finalConvertView.getContext().startActivity(new Intent(finalConvertView.getContext(), MXPlayerActivity.class).putExtra("channel",ch));
                        }else{
                            if(ch.getLinktoplay().equals("1")){
                                finalConvertView.getContext().startActivity(new Intent(finalConvertView.getContext(), IJKMediaPlayerRTMPActivity.class).putExtra("channel",ch));
                            }
                            else{
                                finalConvertView.getContext().startActivity(new Intent(finalConvertView.getContext(), ExoMediaPlayerHTTPActivity.class).putExtra("channel",ch));
                            }
                        }
                    }
                });
                holder.container.addView(childView);
            }
        }else{
            // With no channels yet, the row holds a white notice instead of cards. It has 10 px
            // padding and a 10 px right margin.
            TextView t = new TextView(convertView.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0,0,10,0);
            t.setLayoutParams(params);
            t.setText("Streams will only appear 1 hour before the start of the match.");
            t.setPadding(10,10,10,10);
            t.setTextColor(Color.parseColor("#FFFFFF"));
            holder.container.addView(t);
        }


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Set once in the constructor and declared here, after the methods.
     */
    Context context;



    /**
     * Caches the header views of one group row so that getGroupView avoids repeated lookups.
     */
    private static class GroupViewHolder {
        public ImageView typeImg;
        public TextView date;
        public TextView startTime;
        public TextView endTime;
        public TextView liveLabel;
        public TextView series;
        public TextView matchName;
        public LinearLayout liveContainer;

    }
    /**
     * Holds only the container that getChildView clears and refills on each call.
     */
    private static class ChildViewHolder{
        LinearLayout container;
    }

}
