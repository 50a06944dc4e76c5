/*
 * Shows a one-to-one chat between a sender and a receiver, whose ids and display name arrive as
 * Intent extras. onCreate reads the extras, records the receiver in a static field and loads a
 * banner ad. initUI then marks the receiver's texts as seen, derives a shared chat-room key and
 * connects a ChatAdapter that streams that room's messages into the list. sendMessage pushes a new
 * Message to the same database node and notifies the receiver. onDestroy clears the static field
 * and detaches the adapter, and both Back and the Up button return RESULT_OK to the caller.
 */
package com.alvarex.game.flipcard.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.alvarex.game.flipcard.R;
import com.alvarex.game.flipcard.chat.adapter.ChatAdapter;
import com.alvarex.game.flipcard.chat.model.Message;
import com.alvarex.game.flipcard.chat.utility.ChatUtility;
import com.alvarex.game.flipcard.utils.NetworkUtils;

import java.util.Date;

public class ChatScreen extends AppCompatActivity {
    private static final String TAG = "CORIDER#ChatScreen";

    /**
     * The field is set to the receiver's id in onCreate and reset to empty in onDestroy, so while
     * this screen exists it names the receiver of the open chat.
     */
    public static String RECEIVER_ID_FOR_NOTIFICATION = "";

    private String RECV_USERID = "";
    private String RECV_USERNAME = "";
    private String SEND_USERID = "";

    private ChatAdapter chatAdapter;
    private RecyclerView chatRecyclerView;
    private DatabaseReference dbRef;
    private EditText txtChatMessage;
    private Button btnSend;
    private Toolbar toolbar;
    private AdView mBannerAdView;
    private ChatUtility chatUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_screen);
        chatUtil = new ChatUtility(this, null);

        //Fetch Receiver's id
        RECV_USERID = getIntent().getStringExtra("recv_userid");
        RECEIVER_ID_FOR_NOTIFICATION = RECV_USERID;
        //Fetch Sender's id
        SEND_USERID = getIntent().getStringExtra("send_userid");
        // The ids must both be present because initUI compares them with compareTo to build the
        // room key.
        RECV_USERNAME = getIntent().getStringExtra("recv_username");
        Log.i(TAG, "[recv_userid]: " + RECV_USERID);
        Log.i(TAG, "[send_userid]: " + SEND_USERID);

        //Initialize Google Banner Ad
        mBannerAdView = findViewById(R.id.bannerAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mBannerAdView.loadAd(adRequest);

        initUI();
    }

    private void initUI() {
        //Mark the receiver's messages as seen
        chatUtil.setTextsAsSeen(RECV_USERID);

        //Chat room key is built from both user ids in sorted order
        String chatroomRef;
        // Putting the smaller id first gives both users the same room key whichever side opens it.
        // For ids "b" and "a", both sides get "a_b".
        if (RECV_USERID.compareTo(SEND_USERID) < 0)
            chatroomRef = RECV_USERID + "_" + SEND_USERID;
        else
            chatroomRef = SEND_USERID + "_" + RECV_USERID;

        dbRef = FirebaseDatabase.getInstance().getReference().child("chat/chats").child(chatroomRef);

        chatRecyclerView = findViewById(R.id.chatRecycler);
        // The adapter registers its database listener in its constructor, so messages start
        // loading as soon as it is created.
        chatAdapter = new ChatAdapter(this, dbRef, chatRecyclerView, SEND_USERID, RECV_USERNAME);
        chatRecyclerView.setAdapter(chatAdapter);

        //Layout Manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setReverseLayout(false);
        // Stacking from the end keeps the newest messages at the bottom, next to the input box,
        // even when the list is short.
        layoutManager.setStackFromEnd(true);
        chatRecyclerView.setLayoutManager(layoutManager);

        txtChatMessage = findViewById(R.id.edittext_chatbox);
        btnSend = findViewById(R.id.button_chatbox_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

    }


    //Code to send message to receiver
    private void sendMessage() {
        // TextUtils.isEmpty checks only the length, so an empty box sends nothing but
        // whitespace-only text is still sent.
        if (!TextUtils.isEmpty(txtChatMessage.getText().toString())) {
            Message message = new Message();
            message.setTime(new Date());
            message.setMessage(txtChatMessage.getText().toString());
            message.setReceiver(RECV_USERID);
            message.setSender(SEND_USERID);
            message.setSeen(false);

            if (dbRef != null) {
                // push() creates a new child under the room with a unique key. The adapter's
                // onChildAdded then appends the message, including the sender's own.
                dbRef.push().setValue(message);
                NetworkUtils.notifyReceiverForMessage(ChatScreen.this, RECV_USERID, SEND_USERID);
            } else {
                Toast.makeText(this, "THIS SHOULD NOT HAPPEN!!", Toast.LENGTH_SHORT).show();
            }

            // The box is cleared only after a non-empty message has been handled.
            txtChatMessage.setText(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK with an empty Intent to the activity that started this chat.
        Intent back = new Intent();
        setResult(Activity.RESULT_OK, back);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toolbar is set up again on each resume; it shows the receiver's name and hides the
        // profile image and save views that the shared toolbar layout contains.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.toolbarTitle)).setText(RECV_USERNAME);
        findViewById(R.id.imgUserProfile).setVisibility(View.GONE);
        findViewById(R.id.userSave).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        RECEIVER_ID_FOR_NOTIFICATION = "";
        chatAdapter.cleanupListener();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button sets the same RESULT_OK as Back, then the superclass handles the
            // navigation.
            case android.R.id.home:
                Intent back = new Intent();
                setResult(Activity.RESULT_OK, back);
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
