package com.ralbetix.gamelauncher.util;

public class DebugLogger {
	// Debug logging is switched off; messages are discarded.
	public static void log(String message) {
	}

}
