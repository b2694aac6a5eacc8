package com.sf.sdk.monitor;

import com.sf.sdk.log.SdkLogger;
import com.sf.sdk.util.NetworkProbe;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Watches the API host: resolves it now and every five minutes, logging the addresses and the
 * lookup time.
 */
public class HostMonitor {
    private static final HostMonitor instance = new HostMonitor();

    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "sf-host-monitor");
        thread.setDaemon(true);
        return thread;
    });
    private ScheduledFuture<?> task;
    private String host;

    public static HostMonitor getInstance() {
        return instance;
    }

    /**
     * A repeated start for the same host keeps the running check; a new host replaces it.
     */
    public synchronized void start(final String host) {
        if (host == null || host.equals(this.host)) {
            return;
        }
        if (task != null) {
            task.cancel(false);
        }
        this.host = host;
        task = scheduler.scheduleWithFixedDelay(() -> SdkLogger.info("SFSDK", "Host monitor: " + NetworkProbe.resolve(host)),
                0, 5, TimeUnit.MINUTES);
    }
}
