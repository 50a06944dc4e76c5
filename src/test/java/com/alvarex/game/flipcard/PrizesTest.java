/*
 * Exercises the monthly prize shown from Home's crown, the per-month win lists and prize pictures
 * kept in the Firebase database, the last-winners text, and the NetworkUtils calls to the game
 * server. Each test resets static state and starts the server; base holds the server address from
 * the app's string resource, so every URL and picture link is built on it. db is the database root
 * the tests write before calling the code under test. Pictures are checked by waiting until Glide
 * replaces the placeholder drawable.
 */
package com.alvarex.game.flipcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.alvarex.game.flipcard.model.PrizeDetails;
import com.alvarex.game.flipcard.utils.DatabaseUtils;
import com.alvarex.game.flipcard.utils.NetworkUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import gameserver.GameServer;

/** The monthly prize, the win lists and the calls to the game server. */
@RunWith(RobolectricTestRunner.class)
public class PrizesTest {

    private GameServer server;
    private DatabaseReference db;
    private String base;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        server = TestSupport.startGameServer();
        // Pictures and endpoints are served under this address, the same one the app reads.
        base = TestSupport.context().getString(R.string.server_adress);
        db = FirebaseDatabase.getInstance().getReference();
    }

    @After
    public void tearDown() {
        // Frees the server's port for the next test.
        server.stop();
    }

    private ImageView imageInActivity() {
        // The ImageView sits in a set-up activity, giving picture loads a view on a live screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView image = new ImageView(activity);
        activity.setContentView(image);
        return image;
    }

    @Test
    public void crownShowsThisMonthsPrizePicture() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret77");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        TestSupport.idle();
        home.findViewById(R.id.imgLeader).performClick();
        TestSupport.idle(); // no dev/prizepic yet: the dialog keeps its placeholder

        // Only once dev/prizepic holds a URL does the crown dialog load a picture.
        db.child("dev/prizepic").setValue(base + "/pictures/prize.png");
        home.findViewById(R.id.imgLeader).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Prize for this month.", ((TextView) dialog.findViewById(R.id.tvWinMessage)).getText().toString());
        ImageView picture = dialog.findViewById(R.id.imgPrizePic);
        TestSupport.waitForPicture(picture);
    }

    @Test
    public void winListTakesUsersUpToMaxWinnersAndShowsItsPicture() throws Exception {
        Locale.setDefault(Locale.FRANCE); // the month key is English whatever the phone's language
        // The key the app reads: the English short month name in lower case.
        String month = new SimpleDateFormat("MMM", Locale.ENGLISH).format(new Date()).toLowerCase();
        PrizeDetails grand = new PrizeDetails();
        // A limit of two winners, so the third user added below is left out.
        grand.setMaxWinners(2);
        grand.setPrizePictureURL(base + "/pictures/prize.png");
        db.child("prize").child(month).child("grand").setValue(grand);

        DatabaseUtils dbUtils = new DatabaseUtils();
        // Three users for two places: only the first two are kept, in the order they were added.
        for (String user : new String[]{"u1", "u2", "u3"}) {
            dbUtils.addUserToWinList(user, "grand");
        }
        assertEquals(Arrays.asList("u1", "u2"), TestSupport.read("prize/" + month + "/grand", PrizeDetails.class).getWinnersIdList());

        ImageView picture = imageInActivity();
        PrizeDetails noPicture = new PrizeDetails();
        noPicture.setMaxWinners(1);
        // silver has no picture URL; showing it must not fail, and any picture that arrives
        // afterwards can only be grand's.
        db.child("prize").child(month).child("silver").setValue(noPicture);
        dbUtils.showPrizePicture(TestSupport.context(), "silver", picture);
        TestSupport.idle();
        dbUtils.showPrizePicture(TestSupport.context(), "grand", picture);
        TestSupport.waitForPicture(picture);
    }

    @Test
    public void lastMonthWinnersAreWrittenIntoTheText() {
        db.child("lastWinner").setValue("ann, bob");
        TextView text = new TextView(TestSupport.context());

        new DatabaseUtils().setLastMonthWinners(TestSupport.context(), text);
        TestSupport.idle();

        // The stored value is appended after a fixed prefix.
        assertEquals("Last Month Winner(s): ann, bob", text.getText().toString());
    }

    @Test
    public void networkCallsReachTheGameServer() throws Exception {
        // A 200 shows only that the server answers at that endpoint.
        assertEquals(200, NetworkUtils.getServerStatus(new URL(base + "/functions/prize/info")));
        JSONObject winner = new JSONObject().put("userId", "u9").put("level", 3);
        // The JSON body is posted and the raw reply comes back as a string.
        assertEquals("{\"status\":\"added\"}", NetworkUtils.getResponseFromHttpUrl(new URL(base + "/functions/winner/add"), winner));
        String prizes = new String(Files.readAllBytes(Paths.get("stubs/gameserver/prizes.json")), StandardCharsets.UTF_8);
        // prize/info serves prizes.json unchanged once both are read as UTF-8 text.
        assertEquals(prizes, NetworkUtils.getResponseFromHttpUrl(new URL(base + "/functions/prize/info"), new JSONObject()));

        // This post runs in the background, so the test waits until the server holds both winners,
        // the direct post first.
        NetworkUtils.addUserToWinnersList(TestSupport.context(), 5, "u7");
        TestSupport.waitFor(() -> server.getWinners().size() == 2);
        ObjectMapper json = new ObjectMapper();
        // Comparing parsed trees ignores key order and spacing.
        assertEquals(json.readTree(winner.toString()), json.readTree(server.getWinners().get(0)));
        assertEquals(json.readTree("{\"userId\":\"u7\",\"level\":5}"), json.readTree(server.getWinners().get(1)));
    }
}
