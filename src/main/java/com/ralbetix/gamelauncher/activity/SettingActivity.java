/*
 * A settings screen that ties six switches and two lock-type radio buttons to values stored
 * through GameLauncherPrefs, writing each user change back to the preferences. onCreate looks up
 * the views, records the screen height for the slide animations and wires the listeners; onResume
 * reads the preferences back into the widgets through refreshSwitches. Paths that change several
 * values at once, such as passcode entry or fingerprint success, end by calling onResume so the
 * screen is redrawn. Lock setup goes through a chooser dialog to either a passcode pad that slides
 * up and commits after four characters, or to biometric authentication. Child mode needs this app
 * to be the resolved home activity, and Do Not Disturb needs notification policy access; both can
 * send the user to system screens and pick up the result on return.
 */
package com.ralbetix.gamelauncher.activity;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralbetix.gamelauncher.R;
import com.ralbetix.gamelauncher.util.BiometricAuthHelper;
import com.ralbetix.gamelauncher.util.DebugLogger;
import com.ralbetix.gamelauncher.util.GameLauncherPrefs;
import com.ralbetix.gamelauncher.widget.PassCodeView;

import listener.BiometricCallback;
import permission.OverlayPermission;

public class SettingActivity extends AppCompatActivity {

    private Switch boredSwitch;
    private Switch dndSwitch;
    private Switch hideRecentSwitch;
    private Switch lockSwitch;
    private Switch hideAppSwitch;
    private Switch childModeSwitch;
    private GameLauncherPrefs preferences;
    /**
     * Panel holding the passcode pad. showWithAnimation slides it in, and hideWithAnimation slides
     * it out and sets it GONE once a four-character code is entered.
     */
    private View passcodeLayout;
    private int screenWidth;
    /**
     * Display height in pixels, read once in onCreate. Both slide animations use it as their
     * vertical offset, so the panel starts or ends fully below the visible area.
     */
    private int screenHeight;
    private RadioGroup lockTypeGroup;
    private RadioButton fingerprintButton;
    private RadioButton passCodeButton;
    private BiometricAuthHelper biometricHelper;
    /**
     * Holds whichever dialog was created last. Each show*Dialog method overwrites it, and the
     * button handlers dismiss through this field, so they act on the most recently created dialog.
     */
    private AlertDialog dialog;
    private PassCodeView passCodeView;
    /**
     * Set when the user is sent to the notification policy settings. onResume reads it and clears
     * it after syncing the DND preference, so the sync happens only once per trip.
     */
    private boolean pendingPolicyAccess;
    private TextView childModeHint;
    private RelativeLayout childModeLayout;
    private NotificationManager notificationManager;

    /**
     * Request code matched in onActivityResult to enable the lock when overlay permission comes
     * back granted.
     */
    private final int overlayRequestCode = 0x6f;
    private boolean promptShown = false;

    // Briefly enables a second home activity so the system shows the home chooser.
    public static void openHomeChooser(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName fakeHome = new ComponentName(context, FakeLauncherActivity.class);

        // DONT_KILL_APP keeps this process running while the component state changes, both here
        // and on the restore below.
        packageManager.setComponentEnabledSetting(fakeHome, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(homeIntent);

        // The component returns to its manifest default right after startActivity, so the extra
        // home entry exists only long enough for the chooser to be triggered.
        packageManager.setComponentEnabledSetting(fakeHome, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }

    /**
     * Called when the DND switch is turned on. If access is already granted, the preference is
     * saved at once. Otherwise the explanation dialog leads to the system settings, and onResume
     * records the outcome. Below API 23 nothing is saved, and onCreate hides the DND row on those
     * versions.
     */
    public void requestNotificationPolicy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (notificationManager.isNotificationPolicyAccessGranted()) {
                preferences.setDnd(true);
                return;
            }
            showNotificationPolicyDialog();
        }
    }

    /**
     * There are three cases. If enable is true and another package resolves as home, the method
     * records the home-button flag and opens the chooser. If enable is true and this package is
     * already home, it only logs. If enable is false, it does nothing.
     */
    public void setDefaultLauncher(boolean enable) {
        if (!enable || !getDefaultLauncherPackage().equals(getPackageName())) {
            if (enable) {
                preferences.setHomeButtonClicked(true);
                SettingActivity.openHomeChooser(this);
            }
            return;
        }
        DebugLogger.log("Game Launcher is set as default launcher...");
    }

    public void updateChildModeOverlay() {
        // Because && binds tighter than ||, this reads as: lock disabled, or neither fingerprint
        // nor passcode chosen. In that case a dark overlay and a hint cover the child mode row.
        // For example, lock on with passcode chosen takes the other branch and clears both.
        if (!preferences.isLockEnable() || !preferences.isUseFingerprint() && !preferences.isUsePassCode()) {
            childModeLayout.setBackground(getResources().getDrawable(R.color.colorBlackOverlay90));
            childModeHint.setVisibility(View.VISIBLE);
            return;
        }
        childModeHint.setVisibility(View.GONE);
        childModeLayout.setBackground(null);
    }

    /**
     * Asks the package manager which activity would handle the home intent under
     * MATCH_DEFAULT_ONLY and returns that activity's package, or null when nothing resolves.
     * Callers compare the result with getPackageName() to tell whether this app is currently home.
     */
    public String getDefaultLauncherPackage() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            return resolveInfo.activityInfo.packageName;
        }
        return null;
    }

    public void setupPassCodeView() {
        passCodeView = findViewById(R.id.pass_code_view);
        passCodeView.setKeyTextColor(getResources().getColor(R.color.colorTextPrimary));
        passCodeView.setEmptyDrawable(R.drawable.empty_dot);
        passCodeView.setFilledDrawable(R.drawable.filled_dot);
        passCodeView.setOnTextChangeListener(new PassCodeView.OnTextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // Commits once four characters are entered. Passcode becomes the lock type in
                // place of fingerprint, the code is stored, the pad is cleared and slid away, the
                // lock is enabled, and onResume re-syncs the switches and radio buttons from the
                // new values.
                if (text.length() == 4) {
                    SettingActivity.this.preferences.setUsePassCode(true);
                    SettingActivity.this.preferences.setUseFingerprint(false);
                    SettingActivity.this.preferences.setPassCode(text);
                    SettingActivity.this.passCodeView.reset();
                    hideWithAnimation(passcodeLayout, 300);
                    SettingActivity.this.preferences.setLockEnable(true);
                    SettingActivity.this.onResume();
                }
            }
        });
    }

    public void refreshSwitches() {
        boredSwitch.setChecked(preferences.isBoredButton());
        dndSwitch.setChecked(preferences.isDnd());
        hideRecentSwitch.setChecked(preferences.isHideFromRecent());
        lockSwitch.setChecked(preferences.isLockEnable());
        hideAppSwitch.setChecked(preferences.isHideApp());
        // The child mode listener is detached while its saved state is restored. This keeps a
        // stored true value from rerunning the default-launcher check and opening its dialog on
        // every resume.
        childModeSwitch.setOnCheckedChangeListener(null);
        childModeSwitch.setChecked(preferences.isChildMode());
        childModeSwitch.setOnCheckedChangeListener(childModeListener);
        // Passcode wins if both flags are set. If neither is set, neither radio button is changed
        // here.
        if (preferences.isUsePassCode()) {
            passCodeButton.setChecked(true);
        } else if (preferences.isUseFingerprint()) {
            fingerprintButton.setChecked(true);
        }
        updateChildModeOverlay();
    }

    /**
     * Turning child mode on saves it only when this app is already home. Otherwise the
     * default-launcher dialog asks first and saves it from its OK button. The switch stays checked
     * while the dialog is open; cancelling leaves the preference as it was, and the next
     * refreshSwitches shows the stored value.
     */
    CompoundButton.OnCheckedChangeListener childModeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                if (!getDefaultLauncherPackage().equals(getPackageName())) {
                    SettingActivity.this.showDefaultLauncherDialog();
                    return;
                } else {
                    SettingActivity.this.preferences.setChildMode(true);
                    return;
                }
            }
            SettingActivity.this.preferences.setChildMode(false);
        }
    };

    /**
     * OK saves child mode and the asked-default flag before calling setDefaultLauncher(true),
     * which opens the home chooser. Cancel only dismisses. The dialog is not cancelable, so one of
     * the two buttons must close it.
     */
    public void showDefaultLauncherDialog() {
        View content = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_default_launcher, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(content);
        builder.setCancelable(false);
        TextView textViewCancel = content.findViewById(R.id.textViewCancel);
        TextView textViewOk = content.findViewById(R.id.textViewOk);
        textViewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.dialog.dismiss();
                SettingActivity.this.preferences.setChildMode(true);
                SettingActivity.this.preferences.setAskedDefaultLauncher(true);
                SettingActivity.this.setDefaultLauncher(true);
            }
        });
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    private void onResetHomeClick(View v) {
        SettingActivity.openHomeChooser(this);
    }

    /**
     * Shown when the lock switch is turned on with no lock type stored. OK leads to biometric
     * authentication or to the passcode pad, depending on the checked radio button. The lock
     * itself is enabled later, by the passcode listener or by the biometric success callback.
     */
    public void showExitLockDialog() {
        View content = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_exit_lock, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(content);
        builder.setCancelable(false);
        final RadioGroup radioGroup = content.findViewById(R.id.radioGroupLockType);
        boolean isBiometricAvailable = BiometricAuthHelper.isBiometricAvailable(this);
        // Without biometrics, the fingerprint option is hidden, and passcode is the only visible
        // choice.
        if (!isBiometricAvailable) {
            content.findViewById(R.id.radioButtonFingerprint).setVisibility(View.INVISIBLE);
        }
        TextView textViewCancel = content.findViewById(R.id.textViewCancel);
        TextView textViewOk = content.findViewById(R.id.textViewOk);
        textViewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.dialog.dismiss();
                if (radioGroup.getCheckedRadioButtonId() == R.id.radioButtonFingerprint) {
                    // biometricHelper is left null in onCreate when biometrics are unavailable, so
                    // nothing starts in that case.
                    if (SettingActivity.this.biometricHelper != null) {
                        SettingActivity.this.biometricHelper.authenticate(getString(R.string.biometric_subtitle_enable));
                    }
                } else {
                    showWithAnimation(passcodeLayout, 300);
                }
            }
        });
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    public void showNotificationPolicyDialog() {
        View content = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(content);
        Button buttonOk = content.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before leaving so that onResume reads the real access state on return. It is
                // set even when the settings screen fails to open, and onResume then simply stores
                // whatever access the system reports.
                SettingActivity.this.pendingPolicyAccess = true;
                try {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                SettingActivity.this.dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    public void showPurchaseDialog() {
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.purchase_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        Button buttonPurchase = view.findViewById(R.id.buttonPurchase);
        Button buttonRestore = view.findViewById(R.id.buttonRestore);
        TextView textViewCancel = view.findViewById(R.id.textViewCancel);

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        buttonPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        buttonRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Slides the view down by screenHeight pixels over durationMillis. onAnimationEnd then sets it
     * GONE, so it no longer takes space or touches once it is off screen.
     */
    public void hideWithAnimation(final View view, int durationMillis) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, screenHeight);
        translateAnimation.setDuration(durationMillis);
        view.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * The view is made visible first so it can draw during the slide. It then moves from
     * screenHeight pixels below its place up to it; for a 1920-pixel screen it starts 1920 pixels
     * down. setFillAfter keeps the final position after the animation ends.
     */
    public void showWithAnimation(View view, int durationMillis) {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, screenHeight, 0.0f);
        translateAnimation.setDuration(durationMillis);
        translateAnimation.setFillAfter(true);
        view.startAnimation(translateAnimation);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLogger.log("onActivityResult requestCode=" + requestCode);
        // Only the overlay request code is handled. The lock is enabled whenever the permission
        // check passes on return, regardless of resultCode.
        if (requestCode == overlayRequestCode && OverlayPermission.isGranted(this)) {
            preferences.setLockEnable(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        preferences = new GameLauncherPrefs(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Metrics are read once here, so screenHeight keeps the value from creation time for all
        // later slide animations.
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        passcodeLayout = findViewById(R.id.layoutPasscode);
        // This must run after setContentView and after passcodeLayout is found, because its
        // listener slides that panel away.
        setupPassCodeView();
        childModeLayout = findViewById(R.id.layoutChildMode);
        boredSwitch = findViewById(R.id.switchBoredButton);
        dndSwitch = findViewById(R.id.switchDND);
        lockSwitch = findViewById(R.id.switchLock);
        hideAppSwitch = findViewById(R.id.switchHideApp);
        hideRecentSwitch = findViewById(R.id.switchHideRecent);
        childModeSwitch = findViewById(R.id.switchChildMode);
        TextView appVersion = findViewById(R.id.appVersion);
        appVersion.setText(getResources().getString(R.string.app_version) + " 7.0");

        View layoutDND = findViewById(R.id.layoutDND);
        // The DND row is hidden below API 23, matching the version checks in
        // requestNotificationPolicy and onResume.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            layoutDND.setVisibility(View.GONE);
        }

        boredSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                preferences.setBoredButton(isChecked);
            }
        });

        hideRecentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                preferences.setHideFromRecent(isChecked);
            }
        });

        dndSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    requestNotificationPolicy();
                } else {
                    preferences.setDnd(false);
                }
            }
        });

        // Turning the lock on saves it only when a lock type is already stored; otherwise the
        // chooser dialog starts setup, and the lock is enabled when setup finishes. Turning it off
        // also unchecks child mode, whose listener then saves child mode as false.
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (preferences.isUsePassCode() || preferences.isUseFingerprint()) {
                        preferences.setLockEnable(true);
                    } else {
                        showExitLockDialog();
                    }
                } else {
                    preferences.setLockEnable(false);
                    childModeSwitch.setChecked(false);
                }
                // The overlay follows the stored values, so while setup is still pending it keeps
                // showing the hint.
                updateChildModeOverlay();
            }
        });

        childModeSwitch.setOnCheckedChangeListener(childModeListener);
        
        hideAppSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                preferences.setHideApp(isChecked);
            }
        });

        childModeHint = findViewById(R.id.textViewChildModeHint);
        ImageView manageHiddenApp = findViewById(R.id.imageViewManageHiddenApp);
        manageHiddenApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingActivity.this, ManageHiddenAppActivity.class));
            }
        });

        lockTypeGroup = findViewById(R.id.radioGroupLockType);
        fingerprintButton = findViewById(R.id.radioButtonFingerprint);
        passCodeButton = findViewById(R.id.radioButtonPassCode);
        
        // Each tap reopens the pad, even when passcode is already selected, so a new code can
        // replace the stored one.
        passCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWithAnimation(passcodeLayout, 300);
            }
        });

        // Starts the same biometric prompt as the lock dialog; the success callback below stores
        // the choice.
        fingerprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (biometricHelper != null) {
                    biometricHelper.authenticate(getString(R.string.biometric_subtitle_enable));
                } else {
                    showToast("Unknown error while asking for fingerprint.");
                }
            }
        });

        boolean isBiometricAvailable = BiometricAuthHelper.isBiometricAvailable(this);
        // INVISIBLE rather than GONE keeps the radio group layout stable. biometricHelper stays
        // null in this case.
        if (!isBiometricAvailable) {
            fingerprintButton.setVisibility(View.INVISIBLE);
        } else {
            // On success, fingerprint replaces passcode as the lock type and the lock is enabled;
            // onResume then reloads the widgets. The failure and error callbacks do nothing, so
            // the stored settings stay unchanged and the radio button shows the old choice after
            // the next refresh.
            biometricHelper = new BiometricAuthHelper(this, new BiometricCallback() {
                @Override
                public void onAuthenticationSucceeded() {
                    preferences.setUseFingerprint(true);
                    preferences.setUsePassCode(false);
                    preferences.setLockEnable(true);
                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.fingerprint_set_success), Toast.LENGTH_LONG).show();
                    onResume();
                }
                @Override
                public void onAuthenticationFailed() {
                }
                @Override
                public void onAuthenticationError(String error) {
                }
            });
        }

        // Lets the user pick a home app again through the same chooser trick that
        // setDefaultLauncher uses.
        findViewById(R.id.textViewResetHome).setOnClickListener(this::onResetHomeClick);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLogger.log("onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar up arrow behaves like the back button.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (menuItem.getItemId() == R.id.action_remove_ad) {
            showPurchaseDialog();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The remove-ad item is hidden each time the menu is prepared.
        menu.findItem(R.id.action_remove_ad).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sync with the real access state only after a trip to the policy settings. DND is saved
        // here when access was granted, and refreshSwitches then shows it.
        if (pendingPolicyAccess && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            preferences.setDnd(notificationManager.isNotificationPolicyAccessGranted());
            pendingPolicyAccess = false;
        }
        // This runs on every resume, including the direct calls after passcode or fingerprint
        // setup, so the widgets match whatever was just stored.
        refreshSwitches();
    }
}
