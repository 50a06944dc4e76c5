/*
 * Feeds a RecyclerView with the messages of one chat room read from a Firebase Realtime Database
 * node. The constructor attaches a ChildEventListener that appends each child, existing or new, to
 * two parallel lists and scrolls to the end. Each message is drawn as sent or received depending
 * on whether its sender matches the current user. cleanupListener detaches that listener.
 */
package com.alvarex.game.flipcard.chat.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.alvarex.game.flipcard.R;
import com.alvarex.game.flipcard.chat.model.Message;
import com.alvarex.game.flipcard.chat.viewholder.ChatReceivedViewHolder;
import com.alvarex.game.flipcard.chat.viewholder.ChatSentViewHolder;
import com.alvarex.game.flipcard.model.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ChatAdapter";

    private Context mContext;
    private DatabaseReference mDatabaseReference;
    private ChildEventListener mChildEventListener;
    private RecyclerView mRecycler;

    /**
     * These lists run in parallel: index i of mChatIds is the database key of the message at index
     * i of mChats. They only grow, always together.
     */
    private List<String> mChatIds = new ArrayList<>();
    private List<Message> mChats = new ArrayList<>();
    private String currentUserId;

    private User currentUser;
    private String recv_userName;


    public ChatAdapter(Context context, DatabaseReference databaseReference, RecyclerView recycler, String currentSenderId, String receiverName) {
        mContext = context;
        mDatabaseReference = databaseReference;
        mRecycler = recycler;
        currentUserId = currentSenderId;
        recv_userName = receiverName;

        // Create child event listener
        ChildEventListener childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                // Firebase calls this once for each existing child in key order and then for each
                // new one, so the list starts in push order.
                Log.d(TAG, "onChildAdded:" + dataSnapshot.getKey());

                Message chat = dataSnapshot.getValue(Message.class);

                mChatIds.add(dataSnapshot.getKey());
                mChats.add(chat);
                // The new item always goes at the last index; for example, a third message is
                // inserted at position 2 and the list scrolls to it.
                notifyItemInserted(mChats.size() - 1);
                mRecycler.smoothScrollToPosition(getItemCount() - 1);
            }

            // Changes, removals and moves do nothing here, so the lists keep each message as it
            // was first received.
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
                Log.w(TAG, "userLoad:onCancelled", databaseError.toException());
                // A cancelled listener gets no further events, so the user is told with a toast
                // and the list stays as loaded.
                Toast.makeText(mContext, "Error in loading Chats!", Toast.LENGTH_SHORT).show();
            }
        };
        mDatabaseReference.addChildEventListener(childEventListener);

        // Store reference to listener so it can be removed later
        mChildEventListener = childEventListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Sender ids are compared without regard to case. Type 0 is a message from the current
        // user and type 1 is any other sender.
        if (mChats.get(position).getSender().equalsIgnoreCase(currentUserId)) {
            return 0; // sent
        } else {
            return 1; // received
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Both layouts are inflated on every call, but only the one matching viewType is returned.
        View viewReceived = inflater.inflate(R.layout.message_recieved, parent, false);
        View viewSent = inflater.inflate(R.layout.message_sent, parent, false);

        if (viewType == 0) {
            return new ChatSentViewHolder(viewSent);
        }
        return new ChatReceivedViewHolder(viewReceived);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's layout position picks the message, and the holder's view type decides the
        // cast, so the cast always matches the holder made in onCreateViewHolder.
        Message chat = mChats.get(holder.getLayoutPosition());
        if (holder.getItemViewType() == 0) {
            ChatSentViewHolder sentViewHolder = (ChatSentViewHolder) holder;
            sentViewHolder.tvMessageSent.setText(chat.getMessage());
            Date date = chat.getTime();
            // Only the time of day is shown, on a 24-hour clock in the default time zone, such as
            // 14:05:09; the date is dropped.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            String timeStr = formatter.format(date);
            sentViewHolder.tvTimeSent.setText(timeStr);
        } else {
            ChatReceivedViewHolder receivedViewHolder = (ChatReceivedViewHolder) holder;
            receivedViewHolder.tvMessageReceived.setText(chat.getMessage());
            receivedViewHolder.tvReceiverName.setText(recv_userName);
            Date date = chat.getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            String timeStr = formatter.format(date);
            receivedViewHolder.tvTimeReceived.setText(timeStr);
        }

    }

    @Override
    public int getItemCount() {
        return mChats.size();
    }

    /**
     * Detaches the listener added in the constructor, after which no more messages are appended.
     */
    public void cleanupListener() {
        if (mChildEventListener != null) {
            mDatabaseReference.removeEventListener(mChildEventListener);
        }
    }
}
