package com.alvarex.game.flipcard.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.alvarex.game.flipcard.R;
import com.alvarex.game.flipcard.chat.ChatScreen;
import com.alvarex.game.flipcard.chat.FlipcardChatConstants;
import com.alvarex.game.flipcard.chat.utility.ChatUtility;
import com.alvarex.game.flipcard.chat.viewholder.UserViewHolder;
import com.alvarex.game.flipcard.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds the online-users list from the users under chat/online, leaving out the signed-in user.
 * Each row shows the name and the count of that user's messages not yet seen; a tap opens the chat
 * with that user for a result.
 */
public class UserAdapter extends RecyclerView.Adapter<UserViewHolder> {
    private static final String TAG = "UserAdapter";

    private Context mContext;
    private Fragment mFragment;
    private TextView mUserCountView;
    private RecyclerView mRecycler;
    private String currentUserId;

    private List<User> mUsers = new ArrayList<>();

    public UserAdapter(Context context, Fragment fragment, TextView userCountView, DatabaseReference userRef, RecyclerView recycler, String currentUserId) {
        mContext = context;
        mFragment = fragment;
        mUserCountView = userCountView;
        mRecycler = recycler;
        this.currentUserId = currentUserId;

        userRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                if (dataSnapshot.getKey().equals(UserAdapter.this.currentUserId)) {
                    return;
                }
                mUsers.add(dataSnapshot.getValue(User.class));
                notifyItemInserted(mUsers.size() - 1);
                mUserCountView.setText("Online Users: " + mUsers.size());
                mRecycler.scrollToPosition(mUsers.size() - 1);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "onlineUsers:onCancelled", databaseError.toException());
                Toast.makeText(mContext, "Error in loading Users!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.online_user_row, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        final User user = mUsers.get(position);
        holder.username.setText(user.getUsername());
        holder.status.setText("Online");
        new ChatUtility(mContext, holder.unreadTextCount).showUnreadCount(user.getUserId());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChatScreen.class);
                intent.putExtra("recv_userid", user.getUserId());
                intent.putExtra("send_userid", currentUserId);
                intent.putExtra("recv_username", user.getUsername());
                mFragment.startActivityForResult(intent, FlipcardChatConstants.CHATSCREEN_ACTIVITY);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }
}
