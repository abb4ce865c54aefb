/*
 * Robolectric tests for PlaydeckActivity that drive it through TestSupport's playdeck and play
 * helpers against the GamePc host, checking the Intent that Play starts and what ends up in
 * preferences. The first test depends on its order: pairing with the right PIN stores a
 * certificate in the kheloslot preferences, and that is why the second Play succeeds with a wrong
 * PIN. The Game activity built from that second Intent is what makes the last Play bring the
 * stream to the front instead of launching again. The other tests check that failures start
 * nothing and that malformed fields are flagged while the status text stays empty.
 */
package com.limelight.kheloslot;

import static com.limelight.TestSupport.play;
import static com.limelight.TestSupport.playdeck;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.limelight.Game;
import com.limelight.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GamePc;

@RunWith(RobolectricTestRunner.class)
public class PlaydeckActivityTest {
    @Test
    public void playPairsOnceThenStartsGameWithClampedSettings() throws Exception {
        GamePc pc = TestSupport.pc();
        // The settings ask for 50000 kbps and 640x480. The assertions below expect 30000 kbps and
        // 1280x720 to be stored while 30 fps is kept, and they expect the lowercase "racing" to
        // resolve to the app titled Racing with id 2.
        PlaydeckActivity activity = playdeck("racing", "1234", "{\"bitrateKbps\":50000,\"fps\":30,\"resolution\":\"640x480\"}", 4242L);
        Intent game = play(activity);
        assertNotNull(activity.status.getText().toString(), game);
        assertEquals(Game.class.getName(), game.getComponent().getClassName());
        assertEquals(2, game.getIntExtra("AppId", 0));
        assertEquals("Racing", game.getStringExtra("AppName"));
        assertEquals(4242L, game.getLongExtra("KheloSlotEnd", 0));
        assertTrue(activity.getSharedPreferences("kheloslot", Context.MODE_PRIVATE).contains("cert.localhost"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(30000, prefs.getInt("seekbar_bitrate_kbps", 0));
        assertEquals("30", prefs.getString("list_fps", null));
        assertEquals("1280x720", prefs.getString("list_resolution", null));

        // Paired now: the PIN is no longer asked for, even a wrong one.
        pc.pin = "9999";
        // Settings that are not JSON still start the game, and the bitrate expected afterwards is
        // 8000.
        Intent second = play(playdeck("Desktop", "", "not json", 0));
        assertNotNull(second);
        assertEquals(8000, prefs.getInt("seekbar_bitrate_kbps", 0));

        // With the stream open, Play brings it back.
        Robolectric.buildActivity(Game.class, second).setup();
        activity.play();
        Intent back = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags());
        assertNull(back.getExtras());
    }

    @Test
    public void wrongPinOrUnknownAppStartsNothing() throws Exception {
        TestSupport.pc();
        PlaydeckActivity activity = playdeck("Desktop", "4321", null, 0);
        assertNull(play(activity));
        assertTrue(activity.status.getText().toString().startsWith("Could not connect"));
        // A failed pairing must leave no key starting with "cert." behind.
        assertTrue(activity.getSharedPreferences("kheloslot", Context.MODE_PRIVATE).getAll().keySet().stream()
                .noneMatch(k -> k.startsWith("cert.")));

        activity = playdeck("Chess", "1234", null, 0);
        assertNull(play(activity));
        assertTrue(activity.status.getText().toString().contains("no stream called \"Chess\""));
    }

    @Test
    public void badFieldsAreRefusedOnTheField() {
        PlaydeckActivity activity = playdeck("Desktop", "12a4", null, 0);
        activity.play();
        assertNotNull(activity.pin.getError());
        assertEquals("", activity.status.getText().toString());
        activity.host.setText("pc:47989");
        activity.play();
        assertNotNull(activity.host.getError());
    }
}
