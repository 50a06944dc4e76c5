/*
 * Holds the views of one received chat message row (profile image, sender name, message text and
 * time), looked up once from the inflated row so an adapter can fill them on each bind without
 * searching the layout again.
 */
package com.alvarex.game.flipcard.chat.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvarex.game.flipcard.R;

public class ChatReceivedViewHolder extends RecyclerView.ViewHolder {

    public ImageView imgReceiver;
    public TextView tvReceiverName;
    public TextView tvMessageReceived;
    public TextView tvTimeReceived;

    public ChatReceivedViewHolder(View itemView) {
        super(itemView);

        // Instantiating the views
        imgReceiver = itemView.findViewById(R.id.image_message_profile);
        tvReceiverName = itemView.findViewById(R.id.text_message_name);
        tvMessageReceived = itemView.findViewById(R.id.text_message_body);
        tvTimeReceived = itemView.findViewById(R.id.text_message_time);
    }
}
