/*
 * Robolectric tests of the app list and the shortcut path against the shared GamePc. Each test
 * first calls TestSupport.gameIntent, which pairs through the Playdeck screen and stores the PC's
 * certificate, so AppView and ShortcutTrampoline find localhost already paired. The first test
 * drives the grid, the context menu and the exit on lost pairing; the second runs the trampoline
 * for a reachable host and an unresolvable one.
 */
package com.limelight;

import static com.limelight.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.GridView;

import in.kheloslot.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppViewTest {
    @Test
    public void showsTheAppsOpensOneAndEndsWhenThePcStopsAnswering() throws Exception {
        TestSupport.gameIntent(null, 0);
        AppView view = Robolectric.buildActivity(AppView.class, new Intent().putExtra("Host", "localhost")).setup().get();
        // Waits for the fragment and for both apps, Desktop and Racing, because the app list
        // arrives asynchronously after the activity is set up.
        await(() -> view.getFragmentManager().findFragmentById(R.id.appFragmentContainer) != null && view.apps.size() == 2);
        GridView grid = (GridView) view.getFragmentManager().findFragmentById(R.id.appFragmentContainer).getView();
        // Position 1 is the second app, Racing, so its launch must carry AppId 2.
        grid.performItemClick(null, 1, 1);
        Intent game = shadowOf(view).getNextStartedActivity();
        assertEquals(Game.class.getName(), game.getComponent().getClassName());
        assertEquals(2, game.getIntExtra("AppId", 0));

        // The context menu's item pins a shortcut to the trampoline for that app.
        view.onContextItemSelected(new RoboMenuItem() {
            @Override public ContextMenu.ContextMenuInfo getMenuInfo() {
                // The menu info supplies position 1 in the same way the grid would, so the
                // shortcut is built for the same app as the click above.
                return new AdapterView.AdapterContextMenuInfo(null, 1, 1);
            }
        });
        Intent shortcut = view.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        assertEquals(ShortcutTrampoline.class.getName(), shortcut.getComponent().getClassName());
        assertEquals(2, shortcut.getIntExtra("AppId", 0));

        // Closing the context menu resumes updates and polls at once: the PC no longer knows the client.
        TestSupport.pc().paired.clear();
        view.suspendGridUpdates = true;
        view.onContextMenuClosed(null);
        assertFalse(view.suspendGridUpdates);
        // The immediate poll fails, and AppView finishes with the lost_connection toast.
        await(view::isFinishing);
        assertEquals(view.getString(R.string.lost_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortcutOpensTheStreamOrSaysThePcIsGone() throws Exception {
        TestSupport.gameIntent(null, 0);
        Intent shortcut = new Intent().putExtra("Host", "localhost").putExtra("AppId", 2).putExtra("AppName", "Racing");
        ShortcutTrampoline trampoline = Robolectric.buildActivity(ShortcutTrampoline.class, shortcut).setup().get();
        await(trampoline::isFinishing);
        assertEquals(2, shadowOf(trampoline).getNextStartedActivity().getIntExtra("AppId", 0));

        SharedPreferences prefs = trampoline.getSharedPreferences("kheloslot", Context.MODE_PRIVATE);
        // Copying the localhost certificate to the nowhere.invalid key makes the trampoline treat
        // that host as paired. The failure therefore comes from the name never resolving (the
        // .invalid domain is reserved), not from a missing certificate.
        prefs.edit().putString("cert.nowhere.invalid", prefs.getString("cert.localhost", null)).commit();
        trampoline = Robolectric.buildActivity(ShortcutTrampoline.class, shortcut.putExtra("Host", "nowhere.invalid")).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // When the host cannot be reached, no Game is started and the alert shows instead.
        assertNull(shadowOf(trampoline).getNextStartedActivity());
    }
}
