/*
 * Runs on its own thread. It reads the PC's certificate, stored as Base64 in shared preferences
 * under cert. plus the host, builds an NvHTTP pinned to it, and passes every app list to listener.
 * Between polls it waits on pollEvent for up to POLL_INTERVAL_MS. stop sets stopped and notifies,
 * so a waiting loop ends at once instead of after the full wait.
 */
package com.limelight.computers;

import android.content.Context;
import android.util.Base64;

import com.limelight.Game$1;
import com.limelight.binding.crypto.AndroidCryptoProvider;
import com.limelight.nvstream.http.ComputerDetails;
import com.limelight.nvstream.http.NvHTTP;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Fetches a paired PC's app list over HTTPS, then waits on pollEvent until the next poll is due or
 * someone wakes it. A failed poll runs failure and ends the polling.
 */
public final class ComputerManagerService$ApplistPoller implements Runnable {
    public static final long POLL_INTERVAL_MS = 3000;

    public final Object pollEvent = new Object();
    public final Context context;
    public final String host;
    public final Game$1 listener;
    public final Runnable failure;
    public volatile boolean stopped;

    public ComputerManagerService$ApplistPoller(Context context, String host, Game$1 listener, Runnable failure) {
        this.context = context;
        this.host = host;
        this.listener = listener;
        this.failure = failure;
    }

    @Override
    public void run() {
        try {
            byte[] der = Base64.decode(context.getSharedPreferences("kheloslot", Context.MODE_PRIVATE)
                    .getString("cert." + host, ""), Base64.NO_WRAP);
            // 47989 is the plain HTTP port, and httpsPort 0 selects NvHTTP's default. getAppList
            // always requests over HTTPS against this pinned certificate.
            NvHTTP http = new NvHTTP(new ComputerDetails.AddressTuple(host, 47989), 0,
                    (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der)),
                    new AndroidCryptoProvider(context));
            while (!stopped) {
                listener.onApps(http.getAppList());
                synchronized (pollEvent) {
                    // A notify, a timeout or a spurious wake-up all lead back to the stopped
                    // check.
                    pollEvent.wait(POLL_INTERVAL_MS);
                }
            }
        } catch (Exception e) {
            // Errors after stop are not reported. Otherwise failure runs once and the loop does
            // not resume.
            if (!stopped) failure.run();
        }
    }

    public void stop() {
        // The flag is set before notifying so the woken loop sees it. volatile makes the write
        // visible to the polling thread.
        stopped = true;
        synchronized (pollEvent) {
            pollEvent.notify();
        }
    }
}
