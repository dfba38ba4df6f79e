/*
 * Lists the user's installed non-system apps in a grid, games first, and lets them mark apps
 * hidden or shown. The hidden set is a list of package names held by AppMain and persisted with
 * Paper under the key "appEnablePair". onCreate reads that list into AppMain; LoadAppsTask then
 * scans installed packages on a background thread and hands the result to the adapter on the main
 * thread. The menu actions change both each App's enabled flag and AppMain's list. onBackPressed
 * writes the list back to storage, so changes are saved when leaving through back or the up arrow.
 */
package com.ralbetix.gamelauncher.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbetix.gamelauncher.AppMain;
import com.ralbetix.gamelauncher.R;
import com.ralbetix.gamelauncher.model.App;
import com.ralbetix.gamelauncher.util.GameLauncherPrefs;

import adapter.AppAdapter;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ManageHiddenAppActivity
extends AppCompatActivity {
    /**
     * Static flag set when this screen is created, readable by other classes without an instance.
     */
    public static boolean isVisible;
    private ArrayList<App> appList;
    private AppAdapter appAdapter;
    private GridLayoutManager layoutManager;
    private View loadingView;
    private boolean fromWelcomeScreen;
    private GameLauncherPrefs prefs;
    private RecyclerView recyclerView;

    /**
     * Linear scan of AppMain's hidden list using exact string equality; a null or empty list means
     * nothing is hidden, so it returns false.
     */
    public static boolean isAppHidden(String packageName) {
        if (AppMain.getInstance().getHiddenPackages() != null && AppMain.getInstance().getHiddenPackages().size() > 0) {
            for (int i = 0; i < AppMain.getInstance().getHiddenPackages().size(); ++i) {
                if (!AppMain.getInstance().getHiddenPackages().get(i).equals(packageName)) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * A case-sensitive substring test, and the caller lowercases only the meta-data value, so keys
     * are matched as written. For example, key "unity.version" with value "2020" becomes
     * "unity.version-2020" and matches "unity".
     */
    public static boolean looksLikeGame(String metadata) {
        return metadata.contains("game") || metadata.contains("unity") || metadata.contains("unreal") || metadata.contains("marmalade");
    }

    public ArrayList<App> loadInstalledApps() {
        ArrayList<App> apps = new ArrayList<App>();
        String ownPackageName = this.getApplicationContext().getPackageName();
        // Without GET_META_DATA applicationInfo.metaData would be null and no app would
        // be detected as a game.
        List<PackageInfo> list = this.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
        for (int i = 0; i < list.size(); ++i) {
            PackageInfo packageInfo = list.get(i);
            // Skips system apps, this app itself and the Play Games package, so none of them
            // appear in the list or can be hidden here.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || ownPackageName.equals(packageInfo.applicationInfo.packageName) || packageInfo.applicationInfo.packageName.equals("com.google.android.play.games")) continue;
            // An app counts as a game when any meta-data entry mentions a game engine
            boolean isGame = false;
            if (packageInfo.applicationInfo.metaData != null) {
                Iterator<String> iterator = packageInfo.applicationInfo.metaData.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Joining the key and lowercased value with a dash lets one substring test
                    // cover both.
                    if (ManageHiddenAppActivity.looksLikeGame(key + "-" + packageInfo.applicationInfo.metaData.get(key).toString().toLowerCase())) {
                        isGame = true;
                        break;
                    }
                }
            }
            // Label and icon are loaded through PackageManager for each package, part of the work
            // that runs off the main thread.
            String label = packageInfo.applicationInfo.loadLabel(this.getPackageManager()).toString();
            String packageName = packageInfo.packageName;
            Drawable icon = packageInfo.applicationInfo.loadIcon(this.getPackageManager());
            App app = new App(label, packageName, icon);
            app.setGame(isGame);
            // An app is enabled, meaning shown, exactly when its package is absent from the hidden
            // list.
            app.setEnabled(!ManageHiddenAppActivity.isAppHidden(packageName));
            // Each game is inserted at the front, so all games come before other apps, games in
            // reverse scan order and other apps in scan order. For example, scan order A (game),
            // B, C (game) yields C, A, B.
            if (isGame) {
                apps.add(0, app);
            } else {
                apps.add(app);
            }
        }
        return apps;
    }

    public void refreshAdapter() {
        // A new adapter replaces the old one instead of notifying it, so the whole grid is rebound
        // after bulk changes.
        this.appAdapter = new AppAdapter(this, this.appList);
        this.recyclerView.setAdapter(this.appAdapter);
    }

    @Override
    public void onBackPressed() {
        if (AppMain.getInstance().getHiddenPackages() != null) {
            // Persists the hidden list, an empty one too, so showing every app is kept.
            Paper.book().write("appEnablePair", AppMain.getInstance().getHiddenPackages());
        }
        // When opened from the welcome flow, back sets NewHomeActivity.showAdOnResume and starts
        // that activity; super still finishes this one.
        if (this.fromWelcomeScreen) {
            NewHomeActivity.showAdOnResume = true;
            this.startActivity(new Intent(this, NewHomeActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_game_list);
        isVisible = true;
        this.prefs = new GameLauncherPrefs(this);
        // Loads the saved hidden list before the scan starts, because loadInstalledApps reads it
        // through isAppHidden to set each app's enabled state.
        AppMain.getInstance().setHiddenPackages(Paper.book().read("appEnablePair"));
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.fromWelcomeScreen = this.getIntent().getBooleanExtra("fromWelcomeScreen", false);
        this.loadingView = this.findViewById(R.id.layoutLoading);
        toolbar.setTitle(this.getResources().getString(R.string.activity_manage_hidden_app));
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.recyclerView = this.findViewById(R.id.recyclerview);
        this.appList = new ArrayList<>();
        // An empty adapter is attached first so the grid has one while the scan runs.
        this.appAdapter = new AppAdapter(this, this.appList);
        this.recyclerView.setAdapter(this.appAdapter);
        this.recyclerView.setHasFixedSize(true);
        // Three columns, vertical, not reversed.
        this.layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The string argument is ignored by doInBackground.
        new LoadAppsTask().execute("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.reset, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Hides every app. Packages already in the list are not added again.
        if (menuItem.getItemId() == R.id.action_reset_all) {
            for (int i = 0; i < this.appList.size(); ++i) {
                this.appList.get(i).setEnabled(false);
                if (!isAppHidden(this.appList.get(i).getPackageName())) {
                    AppMain.getInstance().getHiddenPackages().add(this.appList.get(i).getPackageName());
                }
            }
            this.refreshAdapter();
        } else {
            // Items other than reset-all and select-all return here. The up arrow goes through
            // onBackPressed, so the list is saved the same way as a hardware back press.
            if (menuItem.getItemId() != R.id.action_select_all) {
                if (menuItem.getItemId() == android.R.id.home) {
                    this.onBackPressed();
                }
                return super.onOptionsItemSelected(menuItem);
            }
            for (int i = 0; i < this.appList.size(); ++i) {
                this.appList.get(i).setEnabled(true);
                // remove(Object) drops the first matching package name and does nothing if the
                // package was not hidden.
                AppMain.getInstance().getHiddenPackages().remove(this.appList.get(i).getPackageName());
            }
            this.refreshAdapter();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    class LoadAppsTask
    extends AsyncTask<String, Integer, ArrayList<App>> {

        @Override
        protected ArrayList<App> doInBackground(String ... params) {
            // Runs on a worker thread and touches no views, only PackageManager and the hidden
            // list.
            return ManageHiddenAppActivity.this.loadInstalledApps();
        }

        @Override
        protected void onPostExecute(ArrayList<App> apps) {
            super.onPostExecute(apps);
            // The first-time-scan flag is cleared once a scan finishes, even one that found
            // nothing.
            ManageHiddenAppActivity.this.prefs.setFirstTimeScan(false);
            ManageHiddenAppActivity.this.appList = apps;
            // With no apps, only a toast is shown, and the loading view stays visible while the
            // grid stays gone.
            if (ManageHiddenAppActivity.this.appList.size() > 0) {
                ManageHiddenAppActivity.this.recyclerView.setVisibility(View.VISIBLE);
                ManageHiddenAppActivity.this.loadingView.setVisibility(View.GONE);
                ManageHiddenAppActivity.this.refreshAdapter();
            } else {
                Toast.makeText(ManageHiddenAppActivity.this, "no app found", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the scan; the loading view replaces the grid until
            // onPostExecute swaps them back.
            ManageHiddenAppActivity.this.loadingView.setVisibility(View.VISIBLE);
            ManageHiddenAppActivity.this.recyclerView.setVisibility(View.GONE);
        }
    }

}
