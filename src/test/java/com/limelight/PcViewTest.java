/*
 * Robolectric tests of the PC list, pairing, the network test and manual adding, all against the
 * shared GamePc. dialog(title) waits by title because several dialogs may appear in turn, and only
 * the expected one should be read. The network test takes its server from the kheloslot.conntest
 * system property, which the test clears at the end.
 */
package com.limelight;

import static com.limelight.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.limelight.preferences.AddComputerManually;

import in.kheloslot.app.R;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PcViewTest {
    /** The latest dialog once its title is title. */
    static AlertDialog dialog(String title) throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void listsTheFoundPcAndPairsOnTap() throws Exception {
        TestSupport.pc();
        PcView view = Robolectric.buildActivity(PcView.class).setup().get();
        // hosts is filled by discovery, which TestSupport.pc points at localhost through
        // kheloslot.mdns.
        await(() -> !view.hosts.isEmpty() && view.findViewById(R.id.pcListView) != null);
        String host = view.hosts.get(0);
        // The host may be stored as a name or as an address, so the test resolves it and only
        // requires it to be loopback.
        assertTrue(host, InetAddress.getByName(host).isLoopbackAddress());
        ((ListView) view.findViewById(R.id.pcListView)).performItemClick(null, 0, 0);
        AlertDialog pin = dialog(view.getString(R.string.pair_pin_title));
        ((EditText) shadowOf(pin).getView()).setText("1234");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(view).peekNextStartedActivity() != null);
        Intent appView = shadowOf(view).getNextStartedActivity();
        assertEquals(AppView.class.getName(), appView.getComponent().getClassName());
        assertEquals(host, appView.getStringExtra("Host"));
        // Pairing stores the certificate under the key cert. followed by the host, the same key
        // the other tests read.
        assertTrue(view.getSharedPreferences("kheloslot", Context.MODE_PRIVATE).contains("cert." + host));
    }

    @Test
    public void networkTestReportsBlockedPortsOrNoTestServer() throws Exception {
        TestSupport.pc();
        PcView view = Robolectric.buildActivity(PcView.class).setup().get();
        await(() -> view.findViewById(R.id.netTestButton) != null);
        String done = view.getString(R.string.nettest_title_done);
        // Port 1 on localhost gives no test server, so the result is inconclusive rather than a
        // failure.
        System.setProperty("kheloslot.conntest", "localhost:1");
        view.findViewById(R.id.netTestButton).performClick();
        assertEquals(view.getString(R.string.nettest_text_inconclusive), shadowOf(dialog(done)).getMessage().toString());

        // The stand-in PC as the test server: its TCP ports answer, no UDP port does.
        ShadowAlertDialog.reset();
        // With the GamePc's port as the test server, its TCP ports answer and the four listed UDP
        // ports do not. The failure text therefore ends with those four ports, one per line.
        System.setProperty("kheloslot.conntest", "localhost:47989");
        view.findViewById(R.id.netTestButton).performClick();
        assertEquals(view.getString(R.string.nettest_text_failure) + "UDP 47998\nUDP 47999\nUDP 48000\nUDP 48010",
                shadowOf(dialog(done)).getMessage().toString());
        System.clearProperty("kheloslot.conntest");
    }

    @Test
    public void addingAPcChecksAndSavesIt() throws Exception {
        TestSupport.pc();
        AddComputerManually add = Robolectric.buildActivity(AddComputerManually.class).setup().get();
        // An empty host is rejected: an error is set on the field and the activity keeps running.
        add.add();
        assertNotNull(add.hostText.getError());
        add.hostText.setText("localhost");
        add.add();
        await(add::isFinishing);
        assertEquals(add.getString(R.string.addpc_success), ShadowToast.getTextOfLatestToast());
        // The saved host goes into the hosts string set in the kheloslot preferences.
        assertTrue(add.getSharedPreferences("kheloslot", Context.MODE_PRIVATE).getStringSet("hosts", null).contains("localhost"));
    }
}
