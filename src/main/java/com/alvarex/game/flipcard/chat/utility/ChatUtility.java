package com.alvarex.game.flipcard.chat.utility;

import android.content.Context;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.alvarex.game.flipcard.chat.model.Message;

/**
 * Works on the messages between the signed-in user and another user: marks the other's as seen,
 * and counts those not yet seen into the TextView given (null where no count is shown).
 */
public class ChatUtility {

    private TextView unreadCountView;

    public ChatUtility(Context context, TextView unreadCountView) {
        this.unreadCountView = unreadCountView;
    }

    /**
     * The room key is the smaller id, "_", then the larger, the same key that ChatScreen builds.
     */
    private DatabaseReference chatRoom(String otherUserId) {
        String currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String room = otherUserId.compareTo(currentUserId) < 0
                ? otherUserId + "_" + currentUserId
                : currentUserId + "_" + otherUserId;
        return FirebaseDatabase.getInstance().getReference().child("chat/chats").child(room);
    }

    public void setTextsAsSeen(final String otherUserId) {
        chatRoom(otherUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    if (isUnreadFrom(child.getValue(Message.class), otherUserId)) {
                        child.getRef().child("seen").setValue(true);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    public void showUnreadCount(final String otherUserId) {
        chatRoom(otherUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int unread = 0;
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    if (isUnreadFrom(child.getValue(Message.class), otherUserId)) {
                        unread++;
                    }
                }
                unreadCountView.setText(unread > 0 ? String.valueOf(unread) : "");
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private boolean isUnreadFrom(Message message, String otherUserId) {
        return otherUserId.equals(message.getSender()) && !message.isSeen();
    }
}
