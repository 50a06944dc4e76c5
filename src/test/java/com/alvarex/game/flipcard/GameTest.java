/*
 * Plays rounds of the card quiz in Home's game tab against a local game server, checking energy,
 * gems, level, attempts, dialogs, sounds, the answer timer and the refill alarm. setUp resets
 * static state, starts the server on the stubs/gameserver folder and creates a user who is then
 * signed in; tearDown stops the server so the next test can bind the same port. The helpers chain:
 * tapCard clicks a card and waits for its quiz popup, answer picks the right or a wrong option
 * using the expected answer from questions.json, and playLevel does that for all four cards. The
 * activity controller is kept so a test can recreate Home.
 */
package com.alvarex.game.flipcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.auth.FirebaseAuth;
import com.alvarex.game.flipcard.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import gameserver.GameServer;

/** A round of the quiz in Home's game tab, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Index i of CARDS is the card whose question is entry i of a level in questions.json.
     */
    private static final int[] CARDS = {R.id.card1, R.id.card2, R.id.card3, R.id.card4};
    /**
     * Option buttons in the quiz popup, searched in this order by answer.
     */
    private static final int[] OPTIONS = {R.id.btnOption1, R.id.btnOption2, R.id.btnOption3, R.id.btnOption4};

    private GameServer server;
    private ActivityController<Home> controller;
    private Home home;
    private final Context context = TestSupport.context();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcess();
        server = TestSupport.startGameServer();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret77");
    }

    @After
    public void tearDown() {
        // Frees the server's port for the next test.
        server.stop();
    }

    private void openHome() {
        controller = Robolectric.buildActivity(Home.class).setup();
        home = controller.get();
        // Lets work posted during setup finish before views are looked up.
        TestSupport.idle();
    }

    private static JsonNode question(int level, int card) throws Exception {
        // questions.json is keyed by level as a string, each key holding an array of questions in
        // card order; level 1, card 0 reads the first entry under "1".
        return new ObjectMapper().readTree(new File("stubs/gameserver/questions.json")).get(String.valueOf(level)).get(card);
    }

    private static PopupWindow latestPopup() {
        // The most recently shown popup in the whole application, or null until one has been
        // shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps a card and waits for its quiz popup. */
    private View tapCard(int card) throws Exception {
        // The earlier popup may still report showing, so the wait needs a different popup object,
        // not just any visible one.
        PopupWindow before = latestPopup();
        home.findViewById(CARDS[card]).performClick();
        // The quiz appears only after a call to the game server off the main thread, so the main
        // looper is pumped until the popup shows.
        TestSupport.waitFor(() -> latestPopup() != before && latestPopup().isShowing());
        return latestPopup().getContentView();
    }

    private void answer(View quiz, int level, int card, boolean right) throws Exception {
        String answer = question(level, card).get("answer").asText();
        for (int option : OPTIONS) {
            Button button = quiz.findViewById(option);
            // With right true this clicks the option equal to the answer; with right false it
            // clicks the first option that differs. If no option matches, nothing is clicked and
            // the method returns quietly.
            if (button.getText().toString().equals(answer) == right) {
                button.performClick();
                TestSupport.idle();
                return;
            }
        }
    }

    private void playLevel(int level) throws Exception {
        for (int card = 0; card < 4; card++) {
            answer(tapCard(card), level, card, true);
        }
    }

    private TextView text(int id) {
        return home.findViewById(id);
    }

    @Test
    public void wonLevelGivesGemsCompletesTheLevelAndShowsItsPrize() throws Exception {
        openHome();
        home.findViewById(R.id.card1).performClick();
        // The loading bar shows while the server is checked and is hidden once the quiz popup is
        // up.
        assertEquals(View.VISIBLE, home.findViewById(R.id.serverCheckLoadingBar).getVisibility());
        TestSupport.waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        View quiz = latestPopup().getContentView();
        assertEquals(question(1, 0).get("question").asText(), ((TextView) quiz.findViewById(R.id.tvQuizQuestion)).getText().toString());
        for (int i = 0; i < 4; i++) {
            assertEquals(question(1, 0).get("options").get(i).asText(), ((Button) quiz.findViewById(OPTIONS[i])).getText().toString());
        }
        assertEquals(View.INVISIBLE, home.findViewById(R.id.serverCheckLoadingBar).getVisibility());
        // Opening a card costs one energy: 10 becomes 9.
        assertEquals("9", text(R.id.energyTextView).getText().toString());
        // The first card's popup was taken by hand above, so it is answered here and tapCard
        // handles cards 1 to 3.
        answer(quiz, 1, 0, true);
        for (int card = 1; card < 4; card++) {
            answer(tapCard(card), 1, card, true);
        }

        // Four cards cost 4 energy, 10 to 6; winning raises gems to 7 and moves the level from 1
        // to 2.
        assertEquals(7, PreferenceUtils.getRemainingGems(context));
        assertEquals(6, PreferenceUtils.getRemainingEnergy(context));
        assertEquals(2, PreferenceUtils.getCurrentLevel(context));
        assertEquals("Level: 2", text(R.id.tv_currentLevel).getText().toString());
        Dialog complete = ShadowDialog.getLatestDialog();
        assertEquals("Completed!", ((TextView) complete.findViewById(R.id.prizeDescriptionTextView)).getText().toString());
        // The completion dialog shows the level just finished, not the new one.
        assertEquals("1", ((TextView) complete.findViewById(R.id.tv_levelValue)).getText().toString());

        // Confirming opens a second dialog, the prize with its picture.
        complete.findViewById(R.id.positiveButton).performClick();
        Dialog prize = ShadowDialog.getLatestDialog();
        assertNotEquals(complete, prize);
        assertTrue(prize.isShowing());
        ImageView picture = prize.findViewById(R.id.imgPrizePic);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The winner is posted to the server in the background, so the test waits for it; JSON
        // trees are compared so key order and spacing do not matter.
        TestSupport.waitFor(() -> server.getWinners().size() == 1);
        assertEquals(new ObjectMapper().readTree("{\"userId\":\"" + uid + "\",\"level\":1}"), new ObjectMapper().readTree(server.getWinners().get(0)));
        TestSupport.waitForPicture(picture);
    }

    @Test
    public void prizeNeedsFewAttemptsAndLevelFifteenWrapsToOne() throws Exception {
        // Level 15 with an attempt count of 2 sets up a win that gives no prize.
        PreferenceUtils.setCurrentLevel(context, 15);
        PreferenceUtils.setAttemptCount(context, 2);
        openHome();
        playLevel(15);

        // Winning level 15 wraps to level 1 and resets attempts to 1.
        assertEquals(1, PreferenceUtils.getCurrentLevel(context));
        assertEquals(1, PreferenceUtils.getAttemptCount(context));
        Dialog complete = ShadowDialog.getLatestDialog();
        complete.findViewById(R.id.positiveButton).performClick();
        // The dialog shown after confirming has no prize picture view, so it is not the prize
        // dialog.
        assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.imgPrizePic));
        // Gives any background winner post time to arrive before checking that none did.
        Thread.sleep(200);
        assertTrue(server.getWinners().isEmpty());
    }

    @Test
    public void wrongAnswerEndsTheRoundAndPlayAgainCountsAttempts() throws Exception {
        openHome();
        List<MediaPlayer> sounds = new ArrayList<>();
        // Every MediaPlayer created from here on is collected; the first is the sound played for
        // the answer.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        answer(tapCard(0), 1, 0, false);
        // resetProcess gave the sound files a 100 ms length, so one second of looper time lets the
        // sound finish and its player reach END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sounds.get(0)).getState());

        Button playAgain = home.findViewById(R.id.btnPlayAgain);
        assertEquals(View.VISIBLE, playAgain.getVisibility());
        // After a loss the quiz is closed and every card stays disabled until play again.
        assertFalse(latestPopup().isShowing());
        for (int card : CARDS) {
            assertFalse(home.findViewById(card).isEnabled());
        }
        playAgain.performClick();
        // Play again after a loss at level 1 keeps the level and raises attempts from 1 to 2.
        assertEquals(2, PreferenceUtils.getAttemptCount(context));
        assertEquals(1, PreferenceUtils.getCurrentLevel(context));
        assertTrue(home.findViewById(R.id.card1).isEnabled());

        // A loss at level 10 sends play again back to level 1 with attempts reset to 1.
        PreferenceUtils.setCurrentLevel(context, 10);
        answer(tapCard(0), 10, 0, false);
        playAgain.performClick();
        assertEquals(1, PreferenceUtils.getCurrentLevel(context));
        assertEquals(1, PreferenceUtils.getAttemptCount(context));
    }

    @Test
    public void noAnswerInTenSecondsEndsTheRound() throws Exception {
        openHome();
        // Threads alive before the tap are set aside, so only threads the tap starts are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        tapCard(0);
        List<Thread> timers = new ArrayList<>(Thread.getAllStackTraces().keySet());
        // Executor threads carry the default pool-N-thread-M names, which singles out the timer
        // thread.
        timers.removeIf(thread -> before.contains(thread) || !thread.getName().startsWith("pool-"));
        assertEquals(1, timers.size());

        // Nine seconds of looper time leave the quiz open; the tenth closes it as a loss.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(latestPopup().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(latestPopup().isShowing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnPlayAgain).getVisibility());
        assertFalse(home.findViewById(R.id.card2).isEnabled());
        timers.get(0).join(12000); // the progress bar's thread ends with its 10 s (real time)
        assertFalse(timers.get(0).isAlive());
    }

    @Test
    public void noEnergyStartsTheTimerSchedulesTheJobAndOffersRefill() throws Exception {
        // With no energy, tapping a card starts the two-hour countdown instead of a quiz.
        PreferenceUtils.setRemainingEnergy(context, 0);
        openHome();
        home.findViewById(R.id.card1).performClick();
        TestSupport.idle();

        assertEquals(View.VISIBLE, text(R.id.remainingTImeTextView).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two hours less the two idled seconds reads 01:59:58, so only the prefix is fixed.
        assertTrue(text(R.id.remainingTImeTextView).getText().toString().startsWith("01:59:5"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm was set before the two seconds passed, so its expected trigger is the click
        // time plus 7200 s, within one second.
        assertEquals(SystemClock.elapsedRealtime() - 2000 + 7200 * 1000L, alarm.getTriggerAtMs(), 1000);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Energy Finished", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The positive button opens the Energy shop with the current gem count as a string extra.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Intent energy = shadowOf(home).getNextStartedActivity();
        assertEquals(Energy.class.getName(), energy.getComponent().getClassName());
        // 5 is the gem count when nothing has been stored since resetProcess.
        assertEquals("5", energy.getStringExtra("gems"));
    }

    @Test
    public void interstitialShowsOnPlayAgainAfterThreeMoreClicks() throws Exception {
        openHome();
        Button playAgain = home.findViewById(R.id.btnPlayAgain);
        answer(tapCard(0), 1, 0, false);
        Dialog before = ShadowDialog.getLatestDialog();
        // After a round with one card opened, play again shows no new dialog.
        playAgain.performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());

        answer(tapCard(0), 1, 0, true);
        answer(tapCard(1), 1, 1, false);
        // After a further round with two cards opened, play again shows the interstitial as a new
        // dialog.
        playAgain.performClick();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertNotEquals(before, ad);
        assertTrue(ad.isShowing());

        ad.dismiss();
        TestSupport.idle();
        // After the ad is dismissed, a one-card round and play again show no new dialog.
        answer(tapCard(0), 1, 0, false);
        playAgain.performClick();
        assertEquals(ad, ShadowDialog.getLatestDialog());
    }

    @Test
    public void recreatedHomeKeepsTheOpenedCard() throws Exception {
        openHome();
        answer(tapCard(0), 1, 0, true);
        // Lets the opened card's flip finish before Home is recreated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        controller.recreate();
        home = controller.get();
        TestSupport.idle();

        ImageView first = home.findViewById(R.id.card1);
        ImageView second = home.findViewById(R.id.card2);
        // Card 1 keeps its front drawable across recreation while card 2 still shows its back;
        // resetProcess closed every card, so only this test's answer opened card 1.
        assertEquals(R.drawable.card_front_d, shadowOf(first.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.card_back, shadowOf(second.getDrawable()).getCreatedFromResId());
    }
}
