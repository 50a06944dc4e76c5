package com.alvarex.game.flipcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.alvarex.game.flipcard.chat.ChatScreen;
import com.alvarex.game.flipcard.chat.model.Message;
import com.alvarex.game.flipcard.model.User;
import com.alvarex.game.flipcard.notifications.MyFirebaseMessagingService;
import com.alvarex.game.flipcard.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import gameserver.GameServer;

/** Two players signed up through the stand-ins: the online list, a conversation, a push. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private final Context context = TestSupport.context();
    private GameServer server;
    private String bob;
    private String ann;
    private DatabaseReference room;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        server = TestSupport.startGameServer();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("bob@example.com", "secret77");
        bob = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference().child("users").child(bob).setValue(new User(bob, "bob", "bob@example.com"));
        Robolectric.buildActivity(Home.class).setup();
        TestSupport.idle();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret77");
        ann = FirebaseAuth.getInstance().getCurrentUser().getUid();
        room = FirebaseDatabase.getInstance().getReference().child("chat/chats")
                .child(ann.compareTo(bob) < 0 ? ann + "_" + bob : bob + "_" + ann);
        send(bob, ann, "hi ann", false);
        send(bob, ann, "are you there?", false);
        send(ann, bob, "old news", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void send(String from, String to, String text, boolean seen) {
        Message message = new Message();
        message.setSender(from);
        message.setReceiver(to);
        message.setMessage(text);
        message.setTime(new Date(1700000000000L));
        message.setSeen(seen);
        room.push().setValue(message);
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void onlineListShowsTheOtherUserWithUnreadCountAndOpensTheChat() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        TestSupport.idle();
        RecyclerView users = home.findViewById(R.id.rvUsers);

        assertEquals("Online Users: 1", text(home.findViewById(android.R.id.content), R.id.tvOnlineUserCount));
        assertEquals(1, users.getAdapter().getItemCount());
        assertEquals("bob", text(row(users, 0), R.id.tvOnlineUsername));
        assertEquals("Online", text(row(users, 0), R.id.tvOnline));
        assertEquals("2", text(row(users, 0), R.id.unreadCount));

        row(users, 0).performClick();
        Intent chat = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ChatScreen.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob, chat.getStringExtra("recv_userid"));
        assertEquals(ann, chat.getStringExtra("send_userid"));
        assertEquals("bob", chat.getStringExtra("recv_username"));

        Robolectric.buildActivity(ChatScreen.class, chat).setup();
        TestSupport.idle();
        shadowOf(home).receiveResult(chat, Activity.RESULT_OK, new Intent());
        TestSupport.idle();
        assertEquals("", text(row(users, 0), R.id.unreadCount));
    }

    @Test
    public void conversationShowsTheRoomSendsMarksSeenAndNotifies() throws Exception {
        Intent intent = new Intent(context, ChatScreen.class)
                .putExtra("recv_userid", bob).putExtra("send_userid", ann).putExtra("recv_username", "bob");
        ChatScreen screen = Robolectric.buildActivity(ChatScreen.class, intent).setup().get();
        TestSupport.idle();
        RecyclerView list = screen.findViewById(R.id.chatRecycler);

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("hi ann", text(row(list, 0), R.id.text_message_body));
        assertEquals("bob", text(row(list, 0), R.id.text_message_name));
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(new Date(1700000000000L)), text(row(list, 0), R.id.text_message_time));
        assertEquals("old news", text(row(list, 2), R.id.text_message_body_sent));
        for (Object message : TestSupport.read("chat/chats/" + room.getKey(), Map.class).values()) {
            assertEquals(true, ((Map<?, ?>) message).get("seen"));
        }
        assertNotNull(screen.findViewById(R.id.bannerAdView).getBackground());
        assertEquals("bob", text(screen.findViewById(R.id.toolbar), R.id.toolbarTitle));

        EditText box = screen.findViewById(R.id.edittext_chatbox);
        screen.findViewById(R.id.button_chatbox_send).performClick();
        TestSupport.idle();
        assertEquals(3, list.getAdapter().getItemCount());

        box.setText("hello bob");
        screen.findViewById(R.id.button_chatbox_send).performClick();
        TestSupport.idle();
        assertEquals("", box.getText().toString());
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(4, TestSupport.read("chat/chats/" + room.getKey(), Map.class).size());
        TestSupport.waitFor(() -> server.getNotifications().size() == 1);
        assertEquals(new ObjectMapper().readTree("{\"userId\":\"" + bob + "\",\"senderId\":\"" + ann + "\"}"),
                new ObjectMapper().readTree(server.getNotifications().get(0)));

        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        screen.setResult(Activity.RESULT_CANCELED);
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    private static RemoteMessage push(String senderId) {
        return new RemoteMessage("server", Collections.singletonMap("senderId", senderId),
                new RemoteMessage.Notification("bob", "hi ann"));
    }

    @Test
    public void pushFromAnotherChatIsNotifiedAndFromTheOpenOneIsNot() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        ChatScreen.RECEIVER_ID_FOR_NOTIFICATION = bob;
        service.onMessageReceived(push(bob));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        ChatScreen.RECEIVER_ID_FOR_NOTIFICATION = "";
        service.onMessageReceived(push(bob));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("bob", shadowOf(notification).getContentTitle().toString());
        assertEquals("hi ann", shadowOf(notification).getContentText().toString());
        assertEquals(Home.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        PreferenceUtils.setPushTokenSent(context, true);
        service.onNewToken("new-token");
        assertFalse(PreferenceUtils.isPushTokenAlreadySent(context));
    }
}
