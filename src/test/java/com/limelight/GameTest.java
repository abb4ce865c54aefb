/*
 * Robolectric tests of the streaming activity against the shared GamePc. Each test drives the PC
 * with pc.send and checks the lines the PC received. start waits for either outcome of a launch, a
 * connection or a failure dialog, so the test itself decides which one was expected; dialogMessage
 * waits for the newest alert and returns its text. The tests cover the status, message and end
 * commands, slot expiry, a failed launch and the one-time notice after a failed video start.
 */
package com.limelight;

import static com.limelight.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GamePc;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    static Game start(Intent intent) throws InterruptedException {
        Game game = Robolectric.buildActivity(Game.class, intent).setup().get();
        // Returning on either flag avoids the ten-second timeout when a test makes the launch fail
        // on purpose.
        await(() -> game.connected || game.displayedFailureDialog);
        return game;
    }

    static String dialogMessage() throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return org.robolectric.Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void streamStartsFollowsTheHostAndEnds() throws Exception {
        GamePc pc = TestSupport.pc();
        // showStats in the settings JSON turns on the performance overlay checked below. A slot
        // end of 0 means no slot, so the timer stays GONE.
        Game game = start(TestSupport.gameIntent("{\"showStats\":true}", 0));
        assertTrue(game.connected);
        assertNull(game.spinner);
        await(() -> game.grabbedInput);
        assertEquals(View.GONE, game.hud.timer.getVisibility());
        // The start line carries the PreferenceConfiguration defaults: 1280x720, 60 fps and 8000
        // kbps.
        await(() -> pc.received.stream().anyMatch(l -> l.startsWith("start 1280x720x60 8000")));
        assertEquals(1, pc.currentGame);

        // status 1 shows the slow-connection overlay and status 0 hides it again; a message line
        // becomes a toast.
        pc.send("status 1");
        await(() -> game.notificationOverlayView.getVisibility() == View.VISIBLE);
        assertEquals(game.getString(in.kheloslot.app.R.string.slow_connection_msg), game.notificationOverlayView.getText().toString());
        pc.send("status 0");
        await(() -> game.notificationOverlayView.getVisibility() == View.GONE);
        pc.send("message Server restarting soon");
        await(() -> "Server restarting soon".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> game.performanceOverlayView.getText().toString().startsWith("1280x720 at 60 fps"));

        // Ctrl+Alt+Shift+Z releases the input, and again grabs it.
        KeyEvent combo = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z, 0,
                KeyEvent.META_CTRL_ON | KeyEvent.META_ALT_ON | KeyEvent.META_SHIFT_ON);
        // Only the release of the input is awaited here; the stream stays up for the end command.
        game.onKeyDown(KeyEvent.KEYCODE_Z, combo);
        await(() -> !game.grabbedInput);

        // An end line from the PC finishes the activity.
        pc.send("end 3");
        await(game::isFinishing);
    }

    @Test
    public void slotExpiryEndsTheStream() throws Exception {
        Intent intent = TestSupport.gameIntent(null, 1);
        // gameIntent forwards the Playdeck slotEnd as the KheloSlotEnd extra. The test then
        // replaces it with now plus 2000 ms, so the slot runs out well inside await's ten seconds.
        assertEquals(1, intent.getLongExtra("KheloSlotEnd", 0));
        Game game = start(intent.putExtra("KheloSlotEnd", System.currentTimeMillis() + 2000));
        assertFalse(game.isFinishing());
        await(game::isFinishing);
        assertEquals("Time's up", game.hud.timer.getText().toString());
        assertEquals("Your slot is over. Thanks for playing.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachablePcShowsTheFailureWithItsPorts() throws Exception {
        // HttpsPort 1 sends the launch request to port 1 instead of the PC's own port, so the
        // launch fails and start returns on the failure dialog.
        Game game = start(TestSupport.gameIntent(null, 0).putExtra("HttpsPort", 1));
        String message = dialogMessage();
        assertTrue(message, message.startsWith("Failed to start app launch (error -1)"));
        // The message lists the ports one per line, and this failure does not add the text about
        // blocking.
        assertTrue(message, message.contains("\nTCP 47984"));
        assertFalse(message, message.contains("blocking"));
        assertFalse(game.connected);
    }

    @Test
    public void videoFailureIsNoticedOnceOnTheNextStart() throws Exception {
        Intent intent = TestSupport.gameIntent(null, 0);
        Game game = start(intent);
        // Robolectric's stream view has no surface for the dialog's decoder check: the dialog is marked shown.
        game.displayedFailureDialog = true;
        // Failing the video stage records a failure that the next start is expected to notice.
        game.stageFailed("video stream", 0, -1);
        ShadowToast.reset();
        // The second start finds one unnoticed failure: it shows the decoder toast and stores
        // LastNotifiedCrashCount 1. The third start finds the count already noticed and shows no
        // toast.
        start(intent);
        assertEquals(game.getString(in.kheloslot.app.R.string.video_decoder_init_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(game).getInt("LastNotifiedCrashCount", 0));
        ShadowToast.reset();
        start(intent);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
