package monitor;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Polls the usage events on the main thread and reports the activity in front each time it
 * changes: to the listener added for its package, else the one added for its class name, else
 * the foreground listener.
 */
public class ForegroundMonitor {

    public interface Listener {
        void onForeground(String packageName, String activity);
    }

    /**
     * How far back the first poll looks for the app already in front.
     */
    private static final long FIRST_LOOK_BACK = 60 * 60 * 1000;
    /**
     * Later polls overlap the previous one by this much, so no event falls between two polls.
     */
    private static final long OVERLAP = 1000;
    private final HashMap<String, Listener> listeners = new HashMap<>();
    private Listener foregroundListener;
    private long interval = 1000;
    private Handler handler;
    private UsageStatsManager usageStatsManager;
    private long lastPoll;
    private String current;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            checkForeground();
            handler.postDelayed(this, interval);
        }
    };

    public void addPackage(String name, Listener listener) {
        listeners.put(name, listener);
    }

    public ForegroundMonitor setForegroundListener(Listener listener) {
        foregroundListener = listener;
        return this;
    }

    public ForegroundMonitor setInterval(long ms) {
        interval = ms;
        return this;
    }

    public void start(Context context) {
        usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        handler = new Handler(Looper.getMainLooper());
        handler.post(poll);
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(poll);
        }
    }

    private void checkForeground() {
        long now = System.currentTimeMillis();
        UsageEvents events = usageStatsManager.queryEvents(lastPoll == 0 ? now - FIRST_LOOK_BACK : lastPoll - OVERLAP, now + 1);
        lastPoll = now;
        UsageEvents.Event event = new UsageEvents.Event();
        String packageName = null;
        String activity = null;
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                packageName = event.getPackageName();
                activity = event.getClassName();
            }
        }
        if (packageName == null || (packageName + "/" + activity).equals(current)) {
            return;
        }
        current = packageName + "/" + activity;
        Listener listener = listeners.get(packageName);
        if (listener == null) {
            listener = listeners.get(activity);
        }
        if (listener == null) {
            listener = foregroundListener;
        }
        if (listener != null) {
            listener.onForeground(packageName, activity);
        }
    }
}
