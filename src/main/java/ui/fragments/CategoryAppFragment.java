/*
 * Shows one category of AppMain's apps (all, games or non-games) in a grid whose column count is
 * read from CategoryActivity.columnCount, with room for one full-width native ad row. onCreateView
 * reads the category from the arguments, binds the views and calls refreshData. refreshData
 * rebuilds the adapter and grid from the current lists and switches the loading and empty views.
 * Afterwards, unless ads are marked removed, a native ad is requested through NativeAdFragment,
 * and a loaded ad reaches the current adapter through showNativeAd.
 */
package ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.ralbetix.gamelauncher.AppMain;
import com.ralbetix.gamelauncher.R;
import com.ralbetix.gamelauncher.activity.CategoryActivity;
import app.adapter.AppAdapter;
import com.ralbetix.gamelauncher.util.DebugLogger;
import com.ralbetix.gamelauncher.util.GameLauncherPrefs;

public class CategoryAppFragment extends NativeAdFragment {

    /**
     * Bundle key for the category number; newInstance writes it and onCreateView reads it back.
     */
    public static String TAG_FLAG = "tag_flag";
    /**
     * Null until the first refreshData that finds data, then replaced on each such call;
     * showNativeAd and the span lookup read it.
     */
    private AppAdapter adapter;
    private GridLayoutManager layoutManager;

    private CategoryActivity activity;
    /**
     * 0 selects all apps, 1 games and 2 non-games in refreshData's switch.
     */
    private int category;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private View loadingView;
    /**
     * Used here only to ask isAdRemoved before native ads are requested.
     */
    private GameLauncherPrefs connectionChecker;


    /**
     * category must be 0, 1 or 2; any other value leaves the adapter null in refreshData.
     */
    public static CategoryAppFragment newInstance(int category) {
        // The category travels in the arguments bundle, so it is still there when the system
        // recreates the fragment through its no-argument constructor.
        CategoryAppFragment fragment = new CategoryAppFragment();
        Bundle args = new Bundle();
        args.putInt(TAG_FLAG, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_installed_app, container, false);

        // Must be set before refreshData below, which switches on it.
        category = getArguments().getInt(TAG_FLAG);

        recyclerView = view.findViewById(R.id.recyclerView);

        loadingView = view.findViewById(R.id.layoutLoading);

        emptyText = view.findViewById(R.id.textViewNoApp);


        // The cast requires the host to be a CategoryActivity, which then serves as the adapter's
        // context.
        activity = (CategoryActivity) getActivity();
        connectionChecker = new GameLauncherPrefs(getContext());

        DebugLogger.log("CategoryAppFragment onCreateView");
        // Fills the grid now if AppMain already holds its lists; otherwise it returns early and
        // the loading view stays up until refreshData is called again.
        refreshData();

        // The ad arrives asynchronously and only reaches an adapter that already exists.
        if (!connectionChecker.isAdRemoved()) {
            loadNativeAds();
        }

        return view;
    }

    @Override
    public void showNativeAd(NativeAd ad) {
        // An ad that arrives before any adapter has been built is not kept.
        if (adapter != null) {
            adapter.setNativeAd(ad, true);
        }
    }

    @Override
    public void refreshData() {
        // Nothing changes until AppMain holds both the game and the non-game list, so the loading
        // view stays visible meanwhile.
        if(AppMain.getInstance().getGameApps() == null || AppMain.getInstance().getNonGameApps() == null)
            return;


        DebugLogger.log("CategoryAppFragment onDataReady factor=" + CategoryActivity.columnCount);
        switch (category) {
            case 0:
                //all
                adapter = new AppAdapter(activity, AppMain.getInstance().getAllApps(), 0);
                break;
            case 1:
                //game
                adapter = new AppAdapter(activity, AppMain.getInstance().getGameApps(), 0);
                break;
            case 2:
                //non game
                adapter = new AppAdapter(activity, AppMain.getInstance().getNonGameApps(), 0);
                break;
        }

        // A new manager is made on every refresh so the current CategoryActivity.columnCount
        // applies; with 3 columns each app cell spans 1 and the ad row spans 3.
        layoutManager = new GridLayoutManager(activity, CategoryActivity.columnCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.setAdapter(adapter);

        // Hidden as soon as data is present, even when the chosen list turns out to be empty.
        loadingView.setVisibility(View.GONE);


        // The empty text is hidden again on a later refresh that finds apps.
        if ((category == 0 && AppMain.getInstance().getAllApps().size() == 0)
                || (category == 1 && AppMain.getInstance().getGameApps().size() == 0)
                || (category == 2 && AppMain.getInstance().getNonGameApps().size() == 0)) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getResources().getString(R.string.no_app));
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * The grid calls this per position; it reads the adapter field at call time, so it follows
     * whichever adapter refreshData built last.
     */
    GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // the native ad item takes the whole row
            if (adapter.getAdIndex() == position) {
                return CategoryActivity.columnCount;
            } else {
                return 1;
            }
        }
    };
}
