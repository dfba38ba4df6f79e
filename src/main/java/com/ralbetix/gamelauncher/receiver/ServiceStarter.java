/*
 * Starts ParentalControlService whenever this receiver gets any broadcast, after logging. The
 * intent's action is not checked, and the service's own start logic decides whether monitoring
 * begins.
 */
package com.ralbetix.gamelauncher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralbetix.gamelauncher.service.ParentalControlService;
import com.ralbetix.gamelauncher.util.DebugLogger;

public class ServiceStarter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLogger.log("ServiceStarter onReceive");
        context.startService(new Intent(context, ParentalControlService.class));
    }
}
