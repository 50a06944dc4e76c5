/*
 * Drives the energy shop screen and the scheduled energy refill under Robolectric, checking stored
 * gem and energy counts, toasts and the notification. Each test starts from resetProcess, so
 * counts begin at their defaults; the assertions show energy starts at 10 when nothing has set it.
 * openShop builds the Energy activity with a gem count as a string extra and keeps its four-card
 * RecyclerView, which tap then clicks by adapter position, so openShop must run before tap. The
 * last test goes through Home instead, so the refilled count can be read both from preferences and
 * from Home's text.
 */
package com.alvarex.game.flipcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.alvarex.game.flipcard.utils.NotificationFireBaseJobService;
import com.alvarex.game.flipcard.utils.NotificationUtils;
import com.alvarex.game.flipcard.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The energy shop and the energy-back job. */
@RunWith(RobolectricTestRunner.class)
public class EnergyTest {

    private final Context context = TestSupport.context();
    private RecyclerView cards;

    @Before
    public void setUp() throws Exception {
        // Clears the Firebase singletons and the game's static card and timer flags left by
        // earlier tests in the same sandbox; without this, counts and sign-in state would carry
        // over between tests.
        TestSupport.resetProcess();
    }

    private void openShop(String gems) {
        // The gems extra is a string kept apart from the stored gem count; the tests pass the same
        // number to both so the screen and the preferences agree.
        Energy energy = Robolectric.buildActivity(Energy.class, new Intent(context, Energy.class).putExtra("gems", gems)).setup().get();
        // Runs queued main-looper work so the adapter has bound its card views before they are
        // looked up.
        TestSupport.idle();
        cards = energy.findViewById(R.id.albumRecycler);
        // Four packs: position 0 is the gem purchase, 1 is a pack not yet on sale and 3 is the
        // video reward, as the tests below use them.
        assertEquals(4, cards.getAdapter().getItemCount());
    }

    private RecyclerView.ViewHolder tap(int card) {
        // Returns null for a position that has not been laid out, so tap works only on cards the
        // RecyclerView has bound.
        RecyclerView.ViewHolder holder = cards.findViewHolderForAdapterPosition(card);
        holder.itemView.findViewById(R.id.thumbnail).performClick();
        // Lets toasts and dialogs posted by the click appear before the caller checks them.
        TestSupport.idle();
        return holder;
    }

    @Test
    public void fiveGemsBuyEightEnergy() {
        PreferenceUtils.setRemainingGems(context, 12);
        openShop("12");
        RecyclerView.ViewHolder holder = tap(0);

        // Worked case: 12 gems minus the 5-gem price leaves 7, and the starting 10 energy plus 8
        // gives 18.
        assertEquals(7, PreferenceUtils.getRemainingGems(context));
        assertEquals(18, PreferenceUtils.getRemainingEnergy(context));
        assertEquals("7 Available", ((TextView) holder.itemView.findViewById(R.id.count)).getText().toString());
        assertEquals("Energy +8", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fewerThanFiveGemsBuyNothingAndOtherPacksAreToCome() {
        PreferenceUtils.setRemainingGems(context, 4);
        openShop("4");
        tap(0);

        // With 4 gems the purchase is refused and neither count moves.
        assertEquals("Not Enough Gems!", ShadowToast.getTextOfLatestToast());
        assertEquals(4, PreferenceUtils.getRemainingGems(context));
        assertEquals(10, PreferenceUtils.getRemainingEnergy(context));
        tap(1);
        // Only the prefix is checked, so any text after it may change.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Coming Soon!"));
    }

    @Test
    public void watchedVideoRewardsEnergyAndTheNextOneLoads() {
        // The video reward does not depend on gems, so the stored gem count is left unset.
        openShop("5");
        tap(3);
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        // Dismissing the video dialog is what grants the reward: energy 10 becomes 11.
        video.dismiss();
        TestSupport.idle();

        assertEquals(11, PreferenceUtils.getRemainingEnergy(context));
        assertEquals("Energy +1", ShadowToast.getTextOfLatestToast());
        tap(3);
        // A second tap must build a fresh video dialog rather than reuse the dismissed one.
        assertNotEquals(video, ShadowDialog.getLatestDialog());
    }

    @Test
    public void scheduledJobGivesFourEnergyAndNotifies() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret77");
        // Home stays open so the test can see the job's refill reach its energy text.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        TestSupport.idle();

        NotificationUtils.scheduleNotification(context, 60 * 1000);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // The alarm uses the elapsed-realtime clock with the delay added at scheduling time, and
        // no looper time passes in between, so exact equality holds.
        assertEquals(SystemClock.elapsedRealtime() + 60 * 1000, alarm.getTriggerAtMs());
        Intent start = shadowOf(alarm.operation).getSavedIntent();
        // The alarm never fires by itself here: its saved intent is handed straight to the job
        // service, which is created and started once.
        Robolectric.buildService(NotificationFireBaseJobService.class, start).create().startCommand(0, 1);
        TestSupport.idle();

        // 10 starting energy plus the job's 4 gives 14.
        assertEquals(14, PreferenceUtils.getRemainingEnergy(context));
        assertEquals("14", ((TextView) home.findViewById(R.id.energyTextView)).getText().toString());
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Energy is Back!!", shadowOf(notification).getContentTitle().toString());
        // Tapping the notification must reopen Home.
        assertEquals(Home.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
