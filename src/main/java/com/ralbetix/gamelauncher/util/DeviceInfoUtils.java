/*
 * Static helpers that read device facts from system services, the sticky battery broadcast and
 * files under /proc and /sys, and turn them into numbers or display strings. No state is kept
 * between calls; each method queries the system afresh. getUsedMemoryPercent combines
 * getTotalMemory and getAvailableMemory.
 */
package com.ralbetix.gamelauncher.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class DeviceInfoUtils {
	private static final int ONE_KB = 1024;
	/**
	 * Binary multiples: 1024 raised to the second, third and fourth power.
	 */
	private static final double ONE_MB = 1.048576E6;
	private static final double ONE_GB = 1.073741824E9;
	private static final double ONE_TB = 1.099511627776E12;

	public static String formatBytes(long bytes) {
		DecimalFormat dec = new DecimalFormat("#.##");
		double size = bytes;
		double sizeInK = size / ONE_KB;
		double sizeInM = size / ONE_MB;
		double sizeInG = size / ONE_GB;
		double sizeInT = size / ONE_TB;
		String result = "";
		// Each test is strictly greater than 1, so exactly 1024 bytes falls through to "1024
		// Bytes" while 1536 gives "1.5 KB"; the pattern keeps at most two decimals and drops
		// trailing zeros.
		if (sizeInT > 1) {
			result = dec.format(sizeInT) + " TB";
		} else if (sizeInG > 1) {
			result = dec.format(sizeInG) + " GB";
		} else if (sizeInM > 1) {
			result = dec.format(sizeInM) + " MB";
		} else if (sizeInK > 1) {
			result = dec.format(sizeInK) + " KB";
		} else {
			result = dec.format(bytes) + " Bytes";
		}
		return result;
	}

	public static long getAvailableMemory(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}

	public static String getBatteryHealth(Context context){
		// Any other value, including a missing extra, gives UNKNOWN.
		int health = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)).getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
		return health == BatteryManager.BATTERY_HEALTH_COLD ? "COLD" : health == BatteryManager.BATTERY_HEALTH_DEAD ? "DEAD" : health == BatteryManager.BATTERY_HEALTH_GOOD ? "GOOD" : health == BatteryManager.BATTERY_HEALTH_OVERHEAT ? "OVERHEAT" : health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE ? "OVER VOLTAGE" : "UNKNOWN";
	}

	public static String getBatteryLevel(Context context) {
		// A null receiver returns the last sticky battery broadcast without registering anything.
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
		int scale = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;
		// Truncates level/scale to a whole percent, so 45 of 100 gives "45%"; with no broadcast
		// both values are -1 and the ratio reads as 100%.
		return ((int) (((double) level / (double) scale) * 100.0)) + "%";
	}

	public static String getBatteryTechnology(Context context){
		return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)).getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
	}

	public static String getBatteryTemperature(Context context){
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// The extra is in tenths of a degree Celsius, so 312 becomes "31.2℃".
		return new DecimalFormat("#.##").format(batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f) + "℃";
	}

	public static String getCpuModel() {

		String result = "";
		String cpuInfoPath = "/proc/cpuinfo";
		StringBuffer info = new StringBuffer();
		File cpuInfoFile = new File(cpuInfoPath);
		if (cpuInfoFile.exists()) {
			try {

				BufferedReader reader = new BufferedReader(new FileReader(cpuInfoFile));
				while (true) {
					String line = reader.readLine();
					if (line != null) {
						// only the first matching line is used
						if (line.toLowerCase().startsWith("model name") || line.toLowerCase().startsWith("hardware")) {
							info.append(line);
							reader.close();
							break;
						}
					} else {
						reader.close();
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		result = info.toString();

		// Keeps the text after the first colon, up to any second colon, with its leading
		// whitespace, so "Hardware\t: Foo" gives " Foo"; with no matching line the result is
		// empty.
		if (info.toString().contains(":"))
			result = info.toString().split(":")[1];

		return result;
	}

	public static String getScreenDensity(Context context){
		// The default density is 1.0, so a density of 2.75 gives "440dpi".
		return ((int) ((context.getResources().getDisplayMetrics().density) * DisplayMetrics.DENSITY_DEFAULT)) + "dpi";
	}

	public static int getCpuCoreCountFromFiles() {
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				// Matches cpu0, cpu1 and so on, but not entries such as cpufreq or cpuidle.
				return Pattern.matches("cpu[0-9]+", pathname.getName());
			}
		}
		try {
			return new File("/sys/devices/system/cpu/").listFiles(new CpuFilter()).length;
		} catch (Exception e) {
			return 1;
		}
	}

	public static int getCpuCoreCount(){
		int cpuCount = 1;
		// On API 17 and later the runtime's processor count is used; older versions count the /sys
		// entries.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			cpuCount = Runtime.getRuntime().availableProcessors();
		} else {
			cpuCount = getCpuCoreCountFromFiles();
		}
		return cpuCount;
	}

	public static String getOpenGlVersion(Context context){
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		// When no GL ES version is declared the result falls back to "v1"; otherwise it reads like
		// "v3.2".
		return configurationInfo.reqGlEsVersion != ConfigurationInfo.GL_ES_VERSION_UNDEFINED
				? "v" + configurationInfo.getGlEsVersion(): "v1";
	}

	public static int getUsedMemoryPercent(Context context){

		long totalMemory = getTotalMemory(context);
		long availMemory = getAvailableMemory(context);

		// Held as a double so the division is not integer division; 8 GB total with 3 GB free
		// gives 62, because 62.5 is truncated.
		double used = totalMemory - availMemory;

		return (int) (used / totalMemory * 100);
	}

	public static String getScreenResolution(Context context){
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);

		int width = outMetrics.widthPixels;
		int height = outMetrics.heightPixels;

		// Height comes first, so a portrait 1080 by 2340 screen reads "2340 x 1080 px".
		String resolution = height + " x " + width + " px";

		return resolution;
	}

	public static long getTotalMemory(Context context){
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo.totalMem;
	}
}
