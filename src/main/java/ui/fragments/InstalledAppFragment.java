/*
 * Shows NewHomeActivity's installed-app list as a home-mode grid of 4 columns in portrait or 7 in
 * landscape, with one full-width native ad row. onCreateView picks the column count from the
 * current orientation, binds the views and calls refreshData. onConfigurationChanged updates the
 * count and calls refreshData again, so the grid is rebuilt at the new width. Unless ads are
 * marked removed a native ad is requested, and showNativeAd keeps it in pendingAd so each later
 * refresh can pass it to the new adapter.
 */
package ui.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.ralbetix.gamelauncher.R;
import com.ralbetix.gamelauncher.activity.NewHomeActivity;
import app.adapter.AppAdapter;
import com.ralbetix.gamelauncher.util.DebugLogger;
import com.ralbetix.gamelauncher.util.GameLauncherPrefs;

public class InstalledAppFragment extends NativeAdFragment {

    private AppAdapter adapter;
    /**
     * Holds the last ad from showNativeAd; it is kept across refreshes because refreshData
     * replaces the adapter each time.
     */
    private Object pendingAd;
    private NewHomeActivity activity;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private View loadingView;
    private TextView emptyText;
    private GameLauncherPrefs connectionChecker;
    /**
     * Static, so every instance shares it and it keeps the last value set; an orientation that is
     * neither landscape nor portrait leaves it unchanged.
     */
    public static int columnCount = 4;

    /**
     * The argument bundle is empty; this fragment takes no parameters.
     */
    public static InstalledAppFragment newInstance() {
        InstalledAppFragment fragment = new InstalledAppFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_installed_app, container, false);

        // The count is chosen before refreshData below builds the grid with it.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnCount = 7;
        } else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columnCount = 4;
        }

        connectionChecker = new GameLauncherPrefs(getContext());
        recyclerView = view.findViewById(R.id.recyclerView);
        loadingView = view.findViewById(R.id.layoutLoading);

        // The cast requires a NewHomeActivity host, which also supplies the installed-app list.
        activity = (NewHomeActivity) getActivity();

        emptyText = view.findViewById(R.id.textViewNoApp);

        // Returns early while the activity's list is still null, leaving the loading view visible.
        refreshData();

        if (!connectionChecker.isAdRemoved()) {
            loadNativeAds();
        }

        return view;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rotating to landscape sets 7, so refreshData makes a 7-span manager in which the ad row
        // spans all 7.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnCount = 7;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            columnCount = 4;
        }


        DebugLogger.log("InstalledAppFragment onConfigurationChanged factor=" + columnCount);

        refreshData();
    }


    @Override
    public void showNativeAd(NativeAd ad) {
        // Stored first, so the ad is kept even when no adapter exists yet and the next refreshData
        // applies it.
        pendingAd = ad;
        if (activity != null && adapter != null) {
            adapter.setNativeAd(ad, true);
        }
    }


    @Override
    public void refreshData() {
        if (activity == null || activity.listInstalledApps() == null)
            return;

        DebugLogger.log("InstalledAppFragment onDataReady factor=" + columnCount);

        // A fresh adapter on every refresh; of these fragments, only this one switches home mode
        // on.
        adapter = new AppAdapter(activity, activity.listInstalledApps(), 0);
        adapter.setHomeMode(true);
        layoutManager = new GridLayoutManager(activity, columnCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        layoutManager.setSpanSizeLookup(spanSizeLookup);

        // Replays the stored ad into the new adapter before it is attached, passing false where
        // showNativeAd passes true.
        if (pendingAd != null)
            adapter.setNativeAd(pendingAd, false);


        recyclerView.setAdapter(adapter);
        loadingView.setVisibility(View.GONE);


        // No text is set here, so the empty view shows whatever text it already holds.
        if (activity.listInstalledApps().size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Reads adapter and columnCount at call time, so after a rotation the ad row spans the new
     * column count.
     */
    GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // the native ad item takes the whole row
            if (adapter.getAdIndex() == position) {
                return columnCount;
            } else {
                return 1;
            }
        }
    };
}
