/*
 * Binds a list of Album cards into a RecyclerView and turns a tap on a card's thumbnail into an
 * action chosen by the card's position: trading gems for energy, showing a rewarded video ad, or a
 * message. The gem count is held in the adapter, starts from the constructor argument and is
 * lowered together with the stored preference on each purchase. Popup menu handling for a card is
 * provided by showPopupMenu and MyMenuItemClickListener.
 */
package com.alvarex.game.flipcard.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.alvarex.game.flipcard.R;
import com.alvarex.game.flipcard.model.Album;

import java.util.List;

public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.MyViewHolder> {

    private Context mContext;
    private List<Album> albumList;
    private RewardedVideoAd videoAd;
    /**
     * Starts from the constructor's gems argument; purchases are checked against this value, not
     * re-read from PreferenceUtils.
     */
    private int gemsCount;
    private String message;

    public class MyViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
        public TextView title, count;
        public ImageView overflow,thumbnail;

        public MyViewHolder(View view) {
            super(view);

            view.setOnClickListener(this);
            title = view.findViewById(R.id.title);
            count = view.findViewById(R.id.count);
            thumbnail = view.findViewById(R.id.thumbnail);

        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
        }
    }


    public AlbumsAdapter(Context mContext, List<Album> albumList, int gems, RewardedVideoAd videoAd) {
        this.mContext = mContext;
        this.albumList = albumList;
        this.gemsCount = gems;
        this.videoAd = videoAd;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the list itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Album album = albumList.get(position);
        holder.title.setText(album.getName());
        // The count text shows the album's message until a purchase on card 0 replaces it with the
        // remaining gems.
        holder.count.setText(album.getMessage());
        holder.thumbnail.setImageResource(album.getThumbnail());

        // The listener captures position at bind time, so the action follows the position the card
        // had when it was last bound.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (position) {
                    case 0:
                        // Costs 5 gems for 8 energy; with 12 gems, preferences get 7 gems and
                        // energy plus 8, the card reads "7 Available", and the field drops to 7 so
                        // the next tap checks against 7.
                        if(gemsCount < 5){
                            Toast.makeText(mContext, "Not Enough Gems!", Toast.LENGTH_LONG).show();
                        } else {
                            PreferenceUtils.setRemainingGems(mContext, gemsCount - 5);
                            holder.count.setText((gemsCount - 5)+" Available");
                            gemsCount = gemsCount - 5;
                            int energy = PreferenceUtils.getRemainingEnergy(mContext);
                            PreferenceUtils.setRemainingEnergy(mContext, energy+8);
                            Toast.makeText(mContext, "Energy +8", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        Toast.makeText(mContext, "Coming Soon!In Next Update", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(mContext, "Coming Soon! In Next Update", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        // show is only called once isLoaded reports true; otherwise the user is
                        // told the video is not ready.
                        if (videoAd.isLoaded()) {
                            videoAd.show();
                        } else {
                            Toast.makeText(mContext, "Video is not loaded yet!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Any position other than 0 to 3 lands here.
                    default:
                        Toast.makeText(mContext, "Wrong Choice", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows the album popup menu anchored to the given view
     */
    private void showPopupMenu(View view) {
        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_album, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener());
        popup.show();
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        public MyMenuItemClickListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Returning true marks the click as handled; unknown item ids return false so the
            // menu's default handling can take them.
            switch (menuItem.getItemId()) {
                case R.id.action_add_favourite:
                    Toast.makeText(mContext, "Added to favourite", Toast.LENGTH_SHORT).show();
                    return true;
                case R.id.action_play_next:
                    Toast.makeText(mContext, "Click On Image to Buy", Toast.LENGTH_SHORT).show();
                    return true;
                default:
            }
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }
}
