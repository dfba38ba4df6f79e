/*
 * Shows NewHomeActivity's web game categories in a single-column list that can include a native
 * ad; the flag given to newInstance picks mini-game or instant-game categories. onCreateView reads
 * the flag, sets up the list and status views, shows a no-connection state when offline, then
 * calls refreshData. refreshData attaches an adapter only once the matching list exists. A loaded
 * ad is kept in pendingAd so refreshData can pass it to an adapter built later. The retry button
 * asks the activity to load instant games again and switches the status views to a waiting state.
 */
package ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.ralbetix.gamelauncher.R;
import com.ralbetix.gamelauncher.activity.NewHomeActivity;
import app.adapter.WebAppAdapter;
import com.ralbetix.gamelauncher.util.ConnectivityUtil;
import com.ralbetix.gamelauncher.util.GameLauncherPrefs;

public class WebAppFragment extends NativeAdFragment {


    private WebAppAdapter adapter;
    private NewHomeActivity activity;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private Button retryButton;
    private TextView messageText;
    private LottieAnimationView animationView;
    private View loadingView;
    /**
     * Bundle key for the mini-games flag; it holds the same string as CategoryAppFragment's key
     * but is a separate field.
     */
    public static String TAG_FLAG = "tag_flag";
    /**
     * True selects mini-game categories, false instant-game categories.
     */
    private boolean showMiniGames;
    /**
     * Last ad from showNativeAd, replayed by refreshData into each new adapter.
     */
    private NativeAd pendingAd;

    private GameLauncherPrefs connectionChecker;

    public static WebAppFragment newInstance(boolean showMiniGames) {

        WebAppFragment fragment = new WebAppFragment();
        Bundle args = new Bundle();
        args.putBoolean(TAG_FLAG, showMiniGames);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_app, container, false);

        showMiniGames = getArguments().getBoolean(TAG_FLAG);

        connectionChecker = new GameLauncherPrefs(getContext());
        recyclerView = view.findViewById(R.id.recyclerView);
        // A single span puts each category on its own full row; unlike the app grids, this manager
        // is made once per view and is not rebuilt in refreshData.
        layoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        loadingView = view.findViewById(R.id.layoutLoading);

        animationView = view.findViewById(R.id.animation_view);
        messageText = view.findViewById(R.id.textViewMessage);
        retryButton = view.findViewById(R.id.buttonRetry);

        activity = (NewHomeActivity) getActivity();
        // The listener is set before the connectivity check below, which may make the button
        // visible.
        retryButton.setOnClickListener(v -> onRetryClicked(v));


        // When offline, the animation, message and retry button switch to the no-connection state.
        if (ConnectivityUtil.isConnected(getActivity())) {
            onConnected();
        } else {
            showNoConnection();
        }


        // Runs whatever the connectivity, so categories that are already loaded appear even when
        // offline.
        refreshData();

        if (!connectionChecker.isAdRemoved()) {
            loadNativeAds();
        }

        return view;
    }

    public void onConnected() {
    }

    /**
     * Puts the status area into its offline state with a retry button; onRetryClicked later hides
     * the button again once a connection is found.
     */
    public void showNoConnection() {
        animationView.setAnimation("anim/turn_on_wifi.json");
        animationView.playAnimation();
        messageText.setText(R.string.no_connection);
        retryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNativeAd(NativeAd ad) {
        // Stored before the checks, so an ad that arrives early is applied by the next
        // refreshData.
        pendingAd = ad;
        if (adapter == null || activity == null) {
            return;
        }

        adapter.setNativeAd(ad);
    }

    @Override
    public void refreshData() {
        // Each tab waits for its own list; while it is null the loading view stays visible.
        if (activity != null && showMiniGames && activity.listMiniGameCategories() != null) {
            adapter = new WebAppAdapter(activity, activity.listMiniGameCategories());
        } else if (activity != null && !showMiniGames && activity.listInstantCategories() != null) {
            adapter = new WebAppAdapter(activity, activity.listInstantCategories());
        } else {
            // Returning here leaves any earlier adapter attached and the loading view unchanged.
            return;
        }


        // The stored ad is set before the adapter is attached to the list.
        if (pendingAd != null)
            adapter.setNativeAd(pendingAd);
        recyclerView.setAdapter(adapter);
        loadingView.setVisibility(View.GONE);
    }

    private void onRetryClicked(View view) {
        // Only a NewHomeActivity host can reload instant games; with any other host the click does
        // nothing.
        if (getActivity() instanceof NewHomeActivity) {
            ((NewHomeActivity) getActivity()).loadInstantGames();
            // The reload has already been requested whatever the connectivity; this check only
            // picks the feedback: a loader, a please-wait message and a hidden retry button when
            // connected, otherwise a short toast while the offline state stays.
            if (ConnectivityUtil.isConnected(getActivity())) {
                animationView.setAnimation("anim/four_dot_loader.json");
                animationView.playAnimation();
                messageText.setText(R.string.please_wait);
                retryButton.setVisibility(View.GONE);
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
