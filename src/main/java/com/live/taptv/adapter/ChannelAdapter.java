/*
 * Binds a list of channels to RecyclerView items, inflating either the small grid layout or the
 * full list layout. Each bind starts an async image load through the shared image loader, shows a
 * progress loader until the load ends, and sets the favourite toggle from the database. One holder
 * handles both taps: the toggle writes to the database and broadcasts UPDATE_LISTS, and a card tap
 * chooses a player activity from the settings and the channel's link type. The database helper is
 * created in onCreateViewHolder, so binding and clicks rely on a holder having been created first.
 */
package com.live.taptv.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.live.taptv.R;
import com.live.taptv.model.Channels;
import com.live.taptv.ui.ExoMediaPlayerHTTPActivity;
import com.live.taptv.ui.IJKMediaPlayerRTMPActivity;
import com.live.taptv.ui.MXPlayerActivity;
import com.live.taptv.utils.ChannelDatabaseHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Lists channels as grid cards or list rows. A tap opens the channel in the player the settings
 * choose; the favourite toggle adds the channel to, or removes it from, the favourites and
 * broadcasts UPDATE_LISTS.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

    /**
     * Held as given, not copied, so a change made by the caller needs a notify call before the
     * views match it.
     */
    private ArrayList<Channels> channels;
    private DisplayImageOptions imageOptions;
    private boolean isGrid;
    private boolean fromFragment;
    private ChannelDatabaseHelper dbHelper;

    public ChannelAdapter(boolean isGrid, boolean fromFragment, ArrayList<Channels> channels) {
        this.isGrid = isGrid;
        // When true, opening a channel finishes the hosting activity before the player starts.
        this.fromFragment = fromFragment;
        this.channels = channels;

        // Built once and shared by all rows: no_img shows while loading and on failure, and images
        // are cached in memory and on disk. RGB_565 uses 2 bytes per pixel instead of 4, and the
        // fade lasts 300 ms.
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

    class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context context;
        public CardView channelCard;
        public ImageView channelImg;
        public TextView channelName;
        public TextView catName;
        public ToggleButton favToggle;
        public ContentLoadingProgressBar loader;
        private ImageButton deleteButton;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            channelCard = (CardView) itemView.findViewById(R.id.channel_card);
            channelImg = (ImageView) itemView.findViewById(R.id.channel_img);
            channelName = (TextView) itemView.findViewById(R.id.channel_name);
            catName = (TextView) itemView.findViewById(R.id.cat_name);
            favToggle = (ToggleButton) itemView.findViewById(R.id.is_fav);
            loader = (ContentLoadingProgressBar) itemView.findViewById(R.id.loader);
            deleteButton = (ImageButton) itemView.findViewById(R.id.btn_delete);
            channelCard.setOnClickListener(this);
            favToggle.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so the channel is right even after items have
            // moved.
            Channels channel = channels.get(getAdapterPosition());
            if (v.getId() == R.id.is_fav) {
                // The toggle has already flipped: checked now means "make it a favourite".
                if (favToggle.isChecked()) {
                    dbHelper.addChannel(channel);
                } else {
                    dbHelper.deleteChannel(channel.getPkId());
                }
                // Sent after both adding and removing, so other lists refresh either way.
                context.sendBroadcast(new Intent("com.livetv.android.livetv.tvtap.UPDATE_LISTS"));
                return;
            }

            // Same player choice as ChannelListAdapter: "MX Player" opens MXPlayerActivity, else
            // link type "1" opens the IJK player and any other value the ExoPlayer activity.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Intent intent;
            // An unset setting reads as "GO", which is not "MX Player", so the link type decides
            // the player.
            if (prefs.getString("s_PlayerSettings", "GO").equals("MX Player")) {
                intent = new Intent(context, MXPlayerActivity.class).putExtra("channel", channel);
            } else if (channel.getLinktoplay().equals("1")) {
                intent = new Intent(context, IJKMediaPlayerRTMPActivity.class).putExtra("channel", channel);
            } else {
                intent = new Intent(context, ExoMediaPlayerHTTPActivity.class).putExtra("channel", channel);
            }
            if (fromFragment) {
                // Inside a player the player is replaced, so back does not return to it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                ((AppCompatActivity) context).finish();
            }
            context.startActivity(intent);
        }
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every new holder creates a new helper and replaces the field; all rows share the most
        // recent one.
        dbHelper = new ChannelDatabaseHelper(parent.getContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(parent.getContext());
        View v = LayoutInflater.from(parent.getContext())
                .inflate(isGrid ? R.layout.channel_list_small : R.layout.channel_list_adapter, parent, false);
        // Only the "Teal" theme changes the category badge background; any other value, or none,
        // keeps the layout's own background.
        if (prefs.getString("s_themeSettings", "").equals("Teal")) {
            v.findViewById(R.id.cat_name).setBackgroundResource(R.drawable.badge2);
        }
        return new ChannelViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ChannelViewHolder holder, int position) {
        Channels channel = channels.get(position);
        holder.channelName.setText(channel.getChannelName());
        holder.catName.setText(channel.getCatName());

        // One of the loader and the image is visible at a time; the image shows once loading ends.
        ImageLoader.getInstance().displayImage("http://channels.example/images/" + channel.getChannelImg(), holder.channelImg, imageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The image is hidden while its load runs, so the loader takes its place.
                holder.loader.setVisibility(View.VISIBLE);
                holder.channelImg.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure the image comes back showing no_img, the fail image set in the
                // options.
                holder.loader.setVisibility(View.GONE);
                holder.channelImg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.loader.setVisibility(View.GONE);
                holder.channelImg.setVisibility(View.VISIBLE);
            }
        });

        // Both are set on every bind because holders are reused between rows.
        holder.favToggle.setVisibility(View.VISIBLE);
        // Read from the database on every bind, so a reused holder never keeps the previous
        // channel's checked state. The click handler then sees the state after the toggle has
        // flipped.
        holder.favToggle.setChecked(dbHelper.isFavorite(channel.getPkId()));
        holder.deleteButton.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }
}
