/*
 * Shows saved channels as cards in a RecyclerView, opens the tapped channel in a player screen,
 * and removes favorites through each card's delete button. Binding fills in the name, the category
 * and a remotely loaded logo. The holder's click handler picks the player from a stored preference
 * and the channel's link type. Removal works one of two ways. One deletes from the database at
 * once and sends a broadcast. The other offers a Snackbar undo and keeps removed channels in a
 * pending list until clearPendingRemovals deletes them. The database helper and preferences fields
 * are assigned only in inflateHolder, so a holder must be created before either removal path
 * touches the database.
 */
package com.live.taptv.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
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
import android.widget.Toast;
import android.widget.ToggleButton;

import com.live.taptv.R;
import com.live.taptv.model.Channels;
import com.live.taptv.ui.ExoMediaPlayerHTTPActivity;
import com.live.taptv.ui.FavoriteActivity;
import com.live.taptv.ui.IJKMediaPlayerRTMPActivity;
import com.live.taptv.ui.MXPlayerActivity;
import com.live.taptv.utils.ChannelDatabaseHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ChannelViewHolder> {

    /**
     * The caller's list, used directly. Removals and undo re-insertions change it in place, and
     * its indexes are the adapter positions.
     */
    private  ArrayList<Channels> channels;
    private DisplayImageOptions imageOptions;
    /**
     * When true, opening a player also finishes the current activity and starts the player without
     * a transition animation.
     */
    private boolean fromFragment;

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return  inflateHolder(viewGroup,i);
    }

    public ChannelListAdapter(ArrayList<Channels> channels,boolean isFragment) {
        this.channels = channels;

        // Shows the no_img drawable while loading and on failure, and caches in memory and on
        // disk. It decodes with RGB_565, which uses 2 bytes per pixel instead of 4 for ARGB_8888,
        // and fades each image in over 300 ms.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        this.fromFragment=isFragment;

    }


    class  ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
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
            // Kept so that clicks can start activities. The fromFragment path casts it to
            // AppCompatActivity, so rows must be inflated inside one.
            this.context = itemView.getContext();
            channelCard = (CardView)itemView.findViewById(R.id.channel_card);
            channelImg = (ImageView)itemView.findViewById(R.id.channel_img);
            channelName = (TextView)itemView.findViewById(R.id.channel_name);
            catName = (TextView)itemView.findViewById(R.id.cat_name);
            favToggle = (ToggleButton)itemView.findViewById(R.id.is_fav);
            loader   = (ContentLoadingProgressBar)itemView.findViewById(R.id.loader);
            deleteButton = (ImageButton)itemView.findViewById(R.id.btn_delete);
            // One listener serves both the card and the delete button, and onClick tells them
            // apart.
            channelCard.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(v instanceof  CardView)
            {
                // Read on every tap, so a changed player setting applies to the next click without
                // rebinding.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(v.getContext());

                // "MX Player" wins whatever the channel. Otherwise a link type of "1" opens the
                // RTMP player and any other value opens the HTTP player. For example, the default
                // "GO" with link type "0" opens the HTTP player.
                if(prefs.getString("s_PlayerSettings","GO").equals("MX Player")){
                    if(!fromFragment){
                        context.startActivity(new Intent(context, MXPlayerActivity.class).putExtra("channel",channels.get(getAdapterPosition())));
                    }else{
                        // finish() only schedules the current activity to close, so startActivity
                        // on the same context still runs afterwards.
                        Intent intent =new Intent(context, MXPlayerActivity.class).putExtra("channel",channels.get(getAdapterPosition()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        ((AppCompatActivity)context).finish();
                        context.startActivity(intent);


                    }
                }else{
                    if(channels.get(getAdapterPosition()).getLinktoplay().equals("1")){
                        if(!fromFragment){
                            context.startActivity(new Intent(context, IJKMediaPlayerRTMPActivity.class).putExtra("channel",channels.get(getAdapterPosition())));
                        }else{
                            Intent intent =new Intent(context, IJKMediaPlayerRTMPActivity.class).putExtra("channel",channels.get(getAdapterPosition()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            ((AppCompatActivity)context).finish();
                            context.startActivity(intent);


                        }
                    }
                    else{
                        if(!fromFragment){
                            context.startActivity(new Intent(context, ExoMediaPlayerHTTPActivity.class).putExtra("channel",channels.get(getAdapterPosition())));
                        }else{
                            Intent intent =new Intent(context, ExoMediaPlayerHTTPActivity.class).putExtra("channel",channels.get(getAdapterPosition()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            ((AppCompatActivity)context).finish();
                            context.startActivity(intent);


                        }
                    }

                }
            }
           if(v.getId() == R.id.btn_delete){
               // In the favorites screen the removal can be undone and the database delete waits.
               // Anywhere else the record is deleted at once and a toast confirms it.
               if(context instanceof FavoriteActivity){
                   removeWithUndo(getAdapterPosition(),((FavoriteActivity)context).channelList);
               }else{
                   removeFavorite(getAdapterPosition(),context);
                   Toast.makeText(context,"Favorite Removed.",Toast.LENGTH_LONG).show();
               }

           }

        }

    }
    /**
     * Every row shows the delete button and hides the favorite toggle, whichever screen the list
     * is in.
     */
    public void  bindHolder(final ChannelViewHolder holder, final int position){
        holder.channelName.setText(channels.get(position).getChannelName());
        holder.catName.setText(channels.get(position).getCatName());

        // The logo URL is the fixed image base plus the channel's image name. The listener shows
        // the loader and hides the image until loading ends, whether it succeeded or failed.
        ImageLoader.getInstance().displayImage("http://channels.example/images/" + channels.get(position).getChannelImg(), holder.channelImg,imageOptions,new
                SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.loader.setVisibility(View.VISIBLE);
                        holder.channelImg.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        holder.loader.setVisibility(View.GONE);
                        holder.channelImg.setVisibility(View.VISIBLE);                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        holder.loader.setVisibility(View.GONE);
                        holder.channelImg.setVisibility(View.VISIBLE);
                    }
                });
        holder.favToggle.setVisibility(View.GONE);
        holder.deleteButton.setVisibility(View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return  channels.size();
    }

    /**
     * Channels removed with undo still available. Their database rows stay until
     * clearPendingRemovals runs.
     */
    private ArrayList<Channels> pendingRemovals = new ArrayList<>();
   private ChannelDatabaseHelper dbHelper;

    private SharedPreferences prefs;

    /**
     * Removes the row at once and offers UNDO on a long Snackbar anchored to the given view. Undo
     * puts the same object back at its old index. Removing position 2 of five shifts the later
     * rows up, and undo inserts at 2 again, scrolls there and drops the channel from the pending
     * list.
     */
    public  void  removeWithUndo(final int position,final RecyclerView view){
        final Channels ch = channels.get(position);
        Snackbar.make(view, "Favorite removed.", Snackbar.LENGTH_LONG)
                .setAction("UNDO", new View.OnClickListener(){
                  @Override
                  public void onClick(View v){
                      channels.add(position,ch);
                      notifyItemInserted(position);
                      view.scrollToPosition(position);
                      pendingRemovals.remove(ch);
                  }
                }).show();
        channels.remove(ch);
        notifyItemRemoved(position);
        pendingRemovals.add(ch);
    }
    /**
     * Removes the row and deletes the channel's database record by primary key straight away, with
     * no undo.
     */
    public  void  removeFavorite(int position,Context context){
        final Channels ch = channels.get(position);
        channels.remove(ch);
        notifyItemRemoved(position);
        dbHelper.deleteChannel(ch.getPkId());
        // Lets screens listening for this action reload their lists after the delete.
        context.sendBroadcast(new Intent("com.livetv.android.livetv.tvtap.UPDATE_LISTS"));

    }
    // Deletes from the database the favorites whose removal was not undone.
    public void  clearPendingRemovals(){
        for(Channels che : pendingRemovals){
            dbHelper.deleteChannel(che.getPkId());
            channels.remove(che);
        }
        // Emptied so that a later call does not delete the same channels again.
        pendingRemovals.clear();
    }
    /**
     * Called once per new holder. Each call replaces the shared database helper and preferences
     * fields with ones built from the parent's context.
     */
    public  ChannelViewHolder  inflateHolder(ViewGroup parent, int viewType){
        dbHelper = new ChannelDatabaseHelper(parent.getContext());
        prefs = PreferenceManager.getDefaultSharedPreferences(parent.getContext());
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.channel_list_adapter,
                        parent, false);
        // The theme is read only at inflation, so recycled holders keep the badge chosen when they
        // were created.
        if(prefs.getString("s_themeSettings","").equals("Teal")){
            v.findViewById(R.id.cat_name).setBackgroundResource(R.drawable.badge2);
        }
        ChannelViewHolder holder = new ChannelViewHolder(v);
        return holder;
    }
}
