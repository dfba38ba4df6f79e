package com.ralbetix.gamelauncher;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.ralbetix.gamelauncher.activity.NewHomeActivity;
import com.ralbetix.gamelauncher.util.AppOpenManager;
import com.ralbetix.gamelauncher.util.DebugLogger;
import com.ralbetix.gamelauncher.util.InHouseAdManager;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: sets up Paper, Firebase and the ads, and holds the Volley queue, the hidden
 * packages and the games of the category CategoryActivity shows.
 */
public class AppMain extends Application {

    private static AppMain instance;
    private RequestQueue requestQueue;
    private final DebugLogger errorLogger = new DebugLogger();
    private final ArrayList<Object> categoryInstantApps = new ArrayList<>();
    private final ArrayList<Object> categoryMiniGames = new ArrayList<>();
    private ArrayList<String> hiddenPackages = new ArrayList<>();
    private NewHomeActivity homeActivity;

    public static AppMain getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Paper.init(this);
        // Without google-services values in the resources the default app is built from the
        // package name; the Firestore and Storage stand-ins need no project.
        if (FirebaseApp.initializeApp(this) == null) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder().setApplicationId(getPackageName()).build());
        }
        new AppOpenManager(this);
        InHouseAdManager.getInstance().setup(this);
    }

    /**
     * With the system property catalogue.address set (e.g. http://127.0.0.1:8123), every request
     * goes there instead: https://host/path?q becomes ADDRESS/host/path?q.
     */
    private static String rewriteUrl(String url) {
        String address = System.getProperty("catalogue.address");
        if (address == null || !url.contains("://")) {
            return url;
        }
        return address + "/" + url.substring(url.indexOf("://") + 3);
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(AppMain::rewriteUrl));
        }
        requestQueue.add(req);
    }

    public DebugLogger getErrorLogger() {
        return errorLogger;
    }

    public ArrayList<Object> getCategoryInstantApps() {
        return categoryInstantApps;
    }

    public ArrayList<Object> getCategoryMiniGames() {
        return categoryMiniGames;
    }

    /**
     * The category's instant games followed by its mini games.
     */
    public List<Object> getAllApps() {
        List<Object> apps = new ArrayList<>(categoryInstantApps);
        apps.addAll(categoryMiniGames);
        return apps;
    }

    public List<Object> getGameApps() {
        return categoryInstantApps;
    }

    public List<Object> getNonGameApps() {
        return categoryMiniGames;
    }

    public ArrayList<String> getHiddenPackages() {
        return hiddenPackages;
    }

    /**
     * A null list (nothing stored under "appEnablePair") leaves an empty one.
     */
    public void setHiddenPackages(ArrayList<String> packages) {
        hiddenPackages = packages != null ? packages : new ArrayList<>();
    }

    public void setHomeActivity(NewHomeActivity activity) {
        homeActivity = activity;
    }
}
