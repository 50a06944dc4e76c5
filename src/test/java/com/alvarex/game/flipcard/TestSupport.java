package com.alvarex.game.flipcard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.alvarex.game.flipcard.fragments.GamesFragment;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/** What the tests share: a clean process state, the game server stand-in, waiting on the main looper. */
final class TestSupport {

    private TestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stand-ins and the game keep static state across tests in one sandbox: start each test anew. */
    static void resetProcess() throws Exception {
        setStatic(FirebaseAuth.class, "instance", null);
        setStatic(FirebaseDatabase.class, "instance", null);
        setStatic(GamesFragment.class, "cardClosed", new boolean[]{true, true, true, true});
        setStatic(GamesFragment.class, "sTimerRunning", false);
        String pkg = context().getPackageName();
        for (int sound : new int[]{R.raw.win, R.raw.fail}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
    }

    /** The game server stand-in on the port that R.string.server_adress names. */
    static GameServer startGameServer() throws Exception {
        int port = Uri.parse(context().getString(R.string.server_adress)).getPort();
        return new GameServer(port, new File("stubs/gameserver"));
    }

    /** Runs the main looper until the condition holds, for work that other threads hand back to it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met in time");
    }

    /** The value at path in the database stand-in, read as the app reads it. */
    static <T> T read(String path, Class<T> type) throws InterruptedException {
        List<T> value = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value.add(dataSnapshot.getValue(type));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        waitFor(() -> !value.isEmpty());
        return value.get(0);
    }

    /** Glide has put the picture in place of the placeholder, a BitmapDrawable (with a cross-fade, or at once from its cache). */
    static void waitForPicture(ImageView view) throws InterruptedException {
        waitFor(() -> view.getDrawable() != null && !(view.getDrawable() instanceof BitmapDrawable));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
