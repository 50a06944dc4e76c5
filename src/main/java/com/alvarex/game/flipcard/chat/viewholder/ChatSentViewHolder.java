/*
 * Holds the message text and time views of one sent chat message row, found once when the row is
 * created so binding can set them directly.
 */
package com.alvarex.game.flipcard.chat.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvarex.game.flipcard.R;

public class ChatSentViewHolder extends RecyclerView.ViewHolder {

    public TextView tvMessageSent, tvTimeSent;

    public ChatSentViewHolder(View itemView) {
        super(itemView);

        // Instantiating the TextViews
        tvMessageSent = itemView.findViewById(R.id.text_message_body_sent);
        tvTimeSent = itemView.findViewById(R.id.text_message_time_sent);
    }
}
