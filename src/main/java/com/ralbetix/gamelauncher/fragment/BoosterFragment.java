/*
 * Shows a device dashboard. When its view is created it binds the layout's views, loads a banner
 * ad unless ads were removed, fills in hardware, memory, screen and battery details once, and
 * wires the boost, change-home and info-icon clicks. While the fragment is resumed, a handler
 * re-posts a task every second that refreshes the memory gauge and the temperature labels. The
 * bound views exist only between onCreateView and onDestroyView, where the binder fills and then
 * clears them, so every view access must fall in that window.
 */
package com.ralbetix.gamelauncher.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralbetix.gamelauncher.R;
import com.ralbetix.gamelauncher.activity.BaseAdActivity;
import com.ralbetix.gamelauncher.activity.BoosterActivity;
import com.ralbetix.gamelauncher.activity.NewHomeActivity;
import com.ralbetix.gamelauncher.util.ConnectivityUtil;
import com.ralbetix.gamelauncher.util.DeviceInfoUtils;
import com.ralbetix.gamelauncher.util.GameLauncherPrefs;

import pl.pawelkleczkowski.customgauge.CustomGauge;

public class BoosterFragment extends Fragment {

    /**
     * Binding returned by ButterKnife.bind in onCreateView; onDestroyView calls unbind on it,
     * which nulls every bound field below.
     */
    private Unbinder unbinder;
    @BindView(R.id.layoutChangeHomeApp)
    LinearLayout layoutChangeHomeApp;
    @BindView(R.id.layoutBoost)
    LinearLayout layoutBoost;
    @BindView(R.id.textViewTemperature)
    TextView textViewTemperature;
    @BindView(R.id.textViewPercent)
    TextView textViewPercent;
    @BindView(R.id.gauge)
    CustomGauge customGauge;
    @BindView(R.id.textViewDeviceModel)
    TextView textViewDeviceModel;
    @BindView(R.id.textViewVersion)
    TextView textViewVersion;
    @BindView(R.id.textViewFreeRam)
    TextView textViewFreeRam;
    @BindView(R.id.textViewRamUsage)
    TextView textViewRamUsage;
    @BindView(R.id.textViewTotalRam)
    TextView textViewTotalRam;
    @BindView(R.id.textViewCPUModel)
    TextView textViewCPUModel;
    @BindView(R.id.textViewCPUCores)
    TextView textViewCPUCores;
    @BindView(R.id.textViewResolution)
    TextView textViewResolution;
    @BindView(R.id.textViewOpenGLVersion)
    TextView textViewOpenGLVersion;
    @BindView(R.id.textViewDensity)
    TextView textViewDensity;
    @BindView(R.id.textViewBatteryLevel)
    TextView textViewBatteryLevel;
    @BindView(R.id.textViewBatteryHealth)
    TextView textViewBatteryHealth;
    @BindView(R.id.textViewBatteryTemperature)
    TextView textViewBatteryTemperature;
    @BindView(R.id.textViewBatteryTechnology)
    TextView textViewBatteryTechnology;
    @BindView(R.id.imageViewInfoBoost)
    ImageView imageViewInfoBoost;
    @BindView(R.id.imageViewInfoHome)
    ImageView imageViewInfoHome;
    /**
     * Preference helper built in onCreateView; loadAd reads it, so it must be set before loadAd
     * runs.
     */
    private GameLauncherPrefs adsHelper;
    @BindView(R.id.adView)
    AdView adView;
    /**
     * Holds the most recently built info dialog, which the OK button dismisses; each
     * showInfoDialog call replaces it.
     */
    private AlertDialog infoDialog;

    // Handler to update memory usage and temperature every second
    private Handler handler = new Handler();
    /**
     * Each run reads the used-memory percent and battery temperature, pushes them into the gauge
     * and labels, and then schedules itself again 1000 ms later.
     */
    private Runnable statsUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                // Both values are fetched again on every tick, so the display tracks live memory
                // use rather than the snapshot taken in populateDeviceInfo.
                int percent = DeviceInfoUtils.getUsedMemoryPercent(requireContext());
                String temp = DeviceInfoUtils.getBatteryTemperature(requireContext());

                textViewTemperature.setText("DEVICE " + temp);
                // Overwrites the battery temperature label set once in populateDeviceInfo, keeping
                // it current.
                textViewBatteryTemperature.setText(temp);

                customGauge.setValue(percent);
                // For a percent of 63 the gauge is set to 63 and the label reads "63%".
                textViewPercent.setText(percent + "%");

            } catch (Exception e) {
                // A failure in one tick is only printed; the finally block still schedules the
                // next tick, so one bad read does not end the loop.
                e.printStackTrace();
            } finally {
                // Schedule next update in 1 second
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Fills the static details once per view creation and attaches the click handlers; it needs
     * the bound views, so it runs after ButterKnife.bind.
     */
    private void populateDeviceInfo() {
        textViewDeviceModel.setText(Build.MODEL);
        textViewVersion.setText(Build.VERSION.RELEASE);

        long totalMem = DeviceInfoUtils.getTotalMemory(requireActivity()); // total RAM bytes
        long availableMem = DeviceInfoUtils.getAvailableMemory(requireActivity()); // available RAM bytes

        textViewFreeRam.setText(DeviceInfoUtils.formatBytes(availableMem));
        // Used RAM is total minus available: with 4,000,000,000 total and 1,500,000,000 available
        // bytes, formatBytes receives 2,500,000,000.
        textViewRamUsage.setText(DeviceInfoUtils.formatBytes(totalMem - availableMem));
        textViewTotalRam.setText(DeviceInfoUtils.formatBytes(totalMem));

        textViewCPUModel.setText(DeviceInfoUtils.getCpuModel());
        // Appending "" turns the core count into a string; passing the int itself to setText would
        // make TextView treat it as a string resource id.
        textViewCPUCores.setText(DeviceInfoUtils.getCpuCoreCount() + "");

        textViewResolution.setText(DeviceInfoUtils.getScreenResolution(requireActivity()));
        textViewOpenGLVersion.setText(DeviceInfoUtils.getOpenGlVersion(requireActivity()));
        textViewDensity.setText(DeviceInfoUtils.getScreenDensity(requireActivity()));

        textViewBatteryLevel.setText(DeviceInfoUtils.getBatteryLevel(requireActivity()));
        textViewBatteryHealth.setText(DeviceInfoUtils.getBatteryHealth(requireActivity()));
        textViewBatteryTemperature.setText(DeviceInfoUtils.getBatteryTemperature(requireActivity()));
        textViewBatteryTechnology.setText(DeviceInfoUtils.getBatteryTechnology(requireActivity()));

        layoutBoost.setOnClickListener(this::onBoostClick);
        layoutChangeHomeApp.setOnClickListener(this::onChangeHomeClick);
        imageViewInfoBoost.setOnClickListener(this::onBoostInfoClick);
        imageViewInfoHome.setOnClickListener(this::onHomeInfoClick);
    }

    private void onBoostClick(View view) {
        // Sets the shared static flag on BaseAdActivity before the booster screen starts.
        BaseAdActivity.adsEnabled = true;
        Intent intent = new Intent(requireActivity(), BoosterActivity.class);
        requireActivity().startActivity(intent);
    }

    private void onChangeHomeClick(View view) {
        // The cast requires the host activity to be a NewHomeActivity; under any other host it
        // throws ClassCastException.
        NewHomeActivity activity = (NewHomeActivity) requireActivity();
        activity.requestUnlock();
    }

    private void onBoostInfoClick(View view) {
        showInfoDialog(getString(R.string.info_boost));
    }

    private void onHomeInfoClick(View view) {
        showInfoDialog(getString(R.string.info_change_home));
    }

    private void onInfoDialogOkClick(View view) {
        this.infoDialog.dismiss();
    }

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static BoosterFragment newInstance() {
        BoosterFragment fragment = new BoosterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts the refresh loop; onPause removes it, so it runs between resume and pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Start updating stats
        handler.post(statsUpdater);
    }

    /**
     * Requests a banner only when ads are not marked removed and the device is online; otherwise
     * the ad view is left untouched.
     */
    public void loadAd() {
        if (adsHelper.isAdRemoved()) {
            return;
        }

        if (ConnectivityUtil.isConnected(requireActivity())) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The banner is made visible only once an ad has actually loaded.
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }
            });
        }
    }

    /**
     * Inflates the info layout without a parent, puts the message into its text view and shows a
     * new dialog on each call, storing it so the OK handler can dismiss it.
     */
    public void showInfoDialog(String message) {
        LayoutInflater layoutInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.info_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setView(dialogView);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        TextView textViewInfo = dialogView.findViewById(R.id.textViewInfo);
        textViewInfo.setText(message);

        buttonOk.setOnClickListener(this::onInfoDialogOkClick);
        infoDialog = builder.create();
        infoDialog.show();
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or process death.
     */
    public BoosterFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booster, container, false);
        // Binding comes first because every later call here touches the bound views.
        unbinder = ButterKnife.bind(this, view);
        // The helper must exist before loadAd, which checks it.
        adsHelper = new GameLauncherPrefs(requireActivity());
        loadAd();
        populateDeviceInfo();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The ad view is destroyed before unbind, because unbind sets the adView field to null.
        adView.destroy();
        unbinder.unbind();
    }

    /**
     * Removing the pending callback pairs with the post in onResume, so no tick runs while the
     * fragment is paused or after its views are unbound.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Stop updates
        handler.removeCallbacks(statsUpdater);
    }
}
