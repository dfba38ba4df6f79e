/*
 * Routes process lifecycle events to AppOpenManager: only ON_START reaches onStart, and ON_ANY
 * dispatch returns at once. When a MethodCallsLogger is passed, the call runs only if the logger
 * approves it, so onStart runs once per event.
 */
package com.ralbetix.gamelauncher.util;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {

	final AppOpenManager appOpenManager;

	AppOpenManager_LifecycleAdapter(AppOpenManager appOpenManager) {
		this.appOpenManager = appOpenManager;
	}

	@Override
	public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
	              boolean onAny, MethodCallsLogger logger) {
		boolean hasLogger = logger != null;
		if (onAny) {
			return;
		}
		if (event == Lifecycle.Event.ON_START) {
			if (!hasLogger || logger.approveCall("onStart", 1)) {
				appOpenManager.onStart();
			}
			return;
		}
	}
}
