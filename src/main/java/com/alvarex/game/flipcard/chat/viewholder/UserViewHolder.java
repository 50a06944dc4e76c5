/*
 * Holds three text views of one user row: the username, a status text and an unread message count,
 * looked up once from the row layout for reuse on every bind.
 */
package com.alvarex.game.flipcard.chat.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvarex.game.flipcard.R;

public class UserViewHolder extends RecyclerView.ViewHolder {

    public TextView username;
    public TextView status;
    public TextView unreadTextCount;

    public UserViewHolder(View itemView) {
        super(itemView);

        username = itemView.findViewById(R.id.tvOnlineUsername);
        status = itemView.findViewById(R.id.tvOnline);
        unreadTextCount = itemView.findViewById(R.id.unreadCount);
    }

}
