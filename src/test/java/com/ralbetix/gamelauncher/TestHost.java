package com.ralbetix.gamelauncher;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import java.io.File;

import catalogue.CatalogueServer;

/**
 * The host's part that Android and the app's servers would play: the catalogue server on this
 * machine and the Firestore data file, named to the app through its settings (system properties),
 * and the sticky battery broadcast that a device always holds.
 */
public class TestHost {
    public static synchronized void startServices() throws Exception {
        if (System.getProperty("catalogue.address") == null) {
            System.setProperty("catalogue.address", CatalogueServer.start(new File("stubs/data")));
        }
        System.setProperty("firestore.data", new File("stubs/data/firestore.json").getAbsolutePath());
    }

    public static void startDevice(Context context) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
    }
}
