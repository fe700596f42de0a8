/*
 * Shares one lazily created GlobalMachineApiManager across callers and hands out its GSL and UDS
 * managers. Creation uses double-checked locking on the volatile field, so once the first connect
 * finishes, later calls return without taking the lock.
 */
package se.zalredex.machine.internal;

import android.content.Context;

import com.weldalia.zb.machine.GlobalMachineApiManager;
import com.weldalia.zb.signals.gsl.GslManager;
import com.weldalia.zb.uds.UdsManager;

public class ZbMachineConnection {
    /**
     * volatile makes the fully connected manager visible to threads that read it outside the lock.
     */
    private volatile static GlobalMachineApiManager machineApiManager;

    private ZbMachineConnection() { }

    private static GlobalMachineApiManager getMachineApiManager(Context appContext) {
        if (machineApiManager == null) {
            synchronized (GlobalMachineApiManager.class) {
                if (machineApiManager == null) {
                    // The application context is passed so the manager doesn't hold a
                    // shorter-lived caller context such as an Activity.
                    GlobalMachineApiManager manager = new GlobalMachineApiManager(
                            appContext.getApplicationContext(),
                            null,
                            -1L,
                            "com.weldalia.zb.machine");
                    // The first caller blocks here while holding the lock, so concurrent first
                    // callers wait as well; the manager is published only after its connect.
                    manager.connectSync(3000L, true);
                    machineApiManager = manager;
                }
            }
        }
        return machineApiManager;
    }

    public static GslManager getGslManager(Context appContext) {
        return getMachineApiManager(appContext).getGslManager();
    }

    public static UdsManager getUdsManager(Context appContext) {
        return getMachineApiManager(appContext).getUdsManager();
    }
}
