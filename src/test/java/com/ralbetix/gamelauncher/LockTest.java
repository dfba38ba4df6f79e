/*
 * Robolectric tests for the passcode and fingerprint locks. The locks guard settings, the
 * change-home action, the child-mode switch and exit from the home screen. The tests also cover
 * the exit paths and child mode's default-launcher prompt and recent-apps recovery. The static
 * helpers work the on-screen pad through its keys' content descriptions and read its shown and
 * error states; they are package-visible for reuse. Each test forces the device offline first and
 * sets lock preferences either through settings or directly. It then triggers a guarded action and
 * checks, with next() and nextName(), that the action starts only after the right code or a
 * successful biometric prompt.
 */
package com.ralbetix.gamelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.ralbetix.gamelauncher.activity.ExitActivity;
import com.ralbetix.gamelauncher.activity.NewHomeActivity;
import com.ralbetix.gamelauncher.activity.SettingActivity;
import com.ralbetix.gamelauncher.util.GameLauncherPrefs;
import com.ralbetix.gamelauncher.widget.PassCodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Jobs 18-21: the passcode and fingerprint locks, exit, and child mode.
 */
@RunWith(RobolectricTestRunner.class)
public class LockTest extends AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Uses the same preferences the activities read, so values set here take effect in activities
     * built afterwards.
     */
    private final GameLauncherPrefs prefs = new GameLauncherPrefs(app);

    /** Offline, the home screen loads no catalogue. */
    @Before
    public void offline() {
        // With null network info there is no active network, so the home screen skips the
        // catalogue and the tests don't wait on it.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** Taps the pad's keys, one per character. */
    static void type(Activity activity, String keys) {
        PassCodeView pad = activity.findViewById(R.id.pass_code_view);
        for (char key : keys.toCharArray()) {
            ArrayList<View> found = new ArrayList<>();
            // Each key is found by a content description equal to its character,
            // PassCodeView.DELETE included. The get(0) throws if no key carries that character.
            pad.findViewsWithText(found, String.valueOf(key), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            found.get(0).performClick();
        }
        // Idling after the last key lets the pad's posted work, its code check and slide, finish
        // before callers look at it.
        AppHost.idle();
    }

    /** Whether the pad is up, once its slide has run. */
    static boolean padShown(Activity activity) {
        // Idles first so a running slide has finished before the visibility is read.
        AppHost.idle();
        return activity.findViewById(R.id.layoutPasscode).getVisibility() == View.VISIBLE;
    }

    /** The error state: the dots are tinted. */
    static boolean padError(Activity activity) {
        // The dots row is the pad's first child. Only the first dot's tint is read, as the error
        // marker.
        ViewGroup dots = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.pass_code_view)).getChildAt(0);
        return ((ImageView) dots.getChildAt(0)).getColorFilter() != null;
    }

    static void openSettingsFromMenu(NewHomeActivity home) {
        // Calls the handler directly with the toolbar's settings item, the same path a tap on the
        // menu item takes.
        home.onOptionsItemSelected(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings));
        AppHost.idle();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private String nextName() {
        Intent intent = next();
        // The home-category test comes first, so a launcher intent is named by its category and
        // getComponent is read only for other intents. The result is null when nothing was
        // started.
        return intent == null ? null : intent.hasCategory(Intent.CATEGORY_HOME) ? Intent.CATEGORY_HOME : intent.getComponent().getClassName();
    }

    /**
     * Sets all three preferences a passcode lock needs, without going through the settings screen.
     */
    private void usePassCode(String code) {
        prefs.setLockEnable(true);
        prefs.setUsePassCode(true);
        prefs.setPassCode(code);
    }

    private NewHomeActivity home() {
        NewHomeActivity home = AppHost.launchHome().get();
        // Drops launches made while the home starts, so next() reports only what the test
        // triggers.
        shadowOf(app).clearNextStartedActivities();
        return home;
    }

    @Test
    public void passCodeSetInSettingsGuardsSettingsExitChildModeAndChangeHome() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Choosing the passcode lock opens the pad to set a code. Four digits save it and close
        // the pad, enabling the lock in passcode mode.
        settings.findViewById(R.id.radioButtonPassCode).performClick();
        assertTrue(padShown(settings));
        type(settings, "2580");
        assertFalse(padShown(settings));
        assertTrue(prefs.isLockEnable() && prefs.isUsePassCode());
        assertEquals("2580", prefs.getPassCode());

        NewHomeActivity home = home();
        openSettingsFromMenu(home);
        assertTrue(padShown(home));
        // A wrong code tints the dots, keeps the pad up and starts nothing.
        type(home, "1111");
        assertTrue(padError(home));
        assertTrue(padShown(home));
        assertNull(next());
        // The right code runs the pending action, here opening settings, and closes the pad.
        type(home, "2580");
        assertEquals(SettingActivity.class.getName(), nextName());
        assertFalse(padShown(home));

        // Changing the home app is guarded too; after the code it starts a launcher intent.
        home.findViewById(R.id.layoutChangeHomeApp).performClick();
        assertTrue(padShown(home));
        assertNull(next());
        type(home, "2580");
        assertEquals(Intent.CATEGORY_HOME, nextName());

        View childSwitch = home.findViewById(R.id.switchChildMode);
        childSwitch.performClick();
        assertTrue(padShown(home));
        // The switch doesn't change child mode before the code is entered.
        assertFalse(prefs.isChildMode());
        type(home, "2580");
        assertTrue(prefs.isChildMode());

        // closing the pad with Back drops its action: the code then exits
        openSettingsFromMenu(home);
        // The first Back closes the pad and drops the pending settings action. Two more Backs
        // request exit, which is itself guarded, so the pad returns.
        home.onBackPressed();
        assertFalse(padShown(home));
        home.onBackPressed();
        home.onBackPressed();
        assertTrue(padShown(home));
        assertFalse(home.isFinishing());
        // Clears earlier launches so the null check at 351 shows that the code only finished the
        // home.
        shadowOf(app).clearNextStartedActivities();
        type(home, "2580");
        assertNull(next());
        assertTrue(home.isFinishing());
    }

    @Test
    public void passCodePadKeepsFourDigitsDeletesAndClearsTheError() {
        usePassCode("1234");
        NewHomeActivity home = home();
        openSettingsFromMenu(home);
        // 1235 against the saved 1234 sets the error state.
        type(home, "1235");
        assertTrue(padError(home));
        // the next key clears the error and starts a new code
        type(home, "1");
        assertFalse(padError(home));
        // After 1, the keys 2 and 9 are typed, DELETE removes the 9, and 3 follows. That leaves 1,
        // 2, 3, too short to check, so nothing starts until 4 completes 1234.
        type(home, "29" + PassCodeView.DELETE + "3");
        assertNull(next());
        type(home, "4");
        assertEquals(SettingActivity.class.getName(), nextName());
    }

    @Test
    public void fingerprintChosenInSettingsGuardsSettings() {
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View fingerprint = settings.findViewById(R.id.radioButtonFingerprint);
        assertEquals(View.VISIBLE, fingerprint.getVisibility());
        fingerprint.performClick();
        AppHost.idle();
        // A successful prompt stores the lock as fingerprint-only and shows the success toast.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        AppHost.idle();
        assertTrue(prefs.isLockEnable() && prefs.isUseFingerprint() && !prefs.isUsePassCode());
        assertEquals(app.getString(R.string.fingerprint_set_success), ShadowToast.getTextOfLatestToast());

        NewHomeActivity home = home();
        openSettingsFromMenu(home);
        // Under the fingerprint lock the guarded action waits for the prompt and no pad appears.
        assertNull(next());
        assertFalse(padShown(home));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        AppHost.idle();
        assertEquals(SettingActivity.class.getName(), nextName());

        // a cancelled prompt drops its action: the next success exits
        openSettingsFromMenu(home);
        // Cancelling the prompt drops the settings action. The two Backs then request exit, and
        // the next success finishes the home without opening settings.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        AppHost.idle();
        home.onBackPressed();
        home.onBackPressed();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        AppHost.idle();
        assertNull(next());
        assertTrue(home.isFinishing());
    }

    @Test
    public void backTwiceExitsThroughExitActivityOrTheLock() {
        // Without a lock, the first Back shows the exit message and the second finishes the home.
        NewHomeActivity home = home();
        home.onBackPressed();
        assertEquals(app.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // When hidden from recents, exit goes through ExitActivity, which finishes as soon as it
        // is set up.
        prefs.setHideFromRecent(true);
        home = home();
        home.onBackPressed();
        home.onBackPressed();
        Intent exit = next();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(ExitActivity.class, exit).setup().get().isFinishing());

        // With a passcode set, the two Backs bring up the pad instead of exiting.
        usePassCode("1234");
        home = home();
        home.onBackPressed();
        home.onBackPressed();
        assertTrue(padShown(home));
        assertFalse(home.isFinishing());
        assertNull(next());
    }

    @Test
    public void childModeNeedsALockAsksForTheLauncherAndHoldsTheHomeScreen() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Without a lock the child-mode hint is visible; once a passcode lock exists it is gone.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.textViewChildModeHint).getVisibility());

        usePassCode("1234");
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.textViewChildModeHint).getVisibility());
        // another app is the default home: turning child mode on asks to make this one the default
        ComponentName other = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, homeFilter);
        app.getPackageManager().addPreferredActivity(homeFilter, IntentFilter.MATCH_CATEGORY_EMPTY, null, other);
        shadowOf(app).clearNextStartedActivities();
        settings.findViewById(R.id.switchChildMode).performClick();
        AppHost.idle();
        // Child mode stays off while the dialog is open; only OK turns it on and starts the
        // launcher intent.
        assertFalse(prefs.isChildMode());
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewOk).performClick();
        assertTrue(prefs.isChildMode());
        assertEquals(Intent.CATEGORY_HOME, nextName());

        // in child mode the home screen offers to turn it off, and the recent-apps key brings it back,
        // also once the parent has exited with the code and the home screen has started again
        ActivityController<NewHomeActivity> exited = AppHost.launchHome();
        // A separate home exits with the code and is destroyed before a fresh home starts, so
        // child mode must survive that exit.
        exited.get().onBackPressed();
        exited.get().onBackPressed();
        type(exited.get(), "1234");
        assertTrue(exited.get().isFinishing());
        exited.pause().stop().destroy();
        NewHomeActivity home = home();
        // With child mode on, the fresh home shows the removal offer.
        AlertDialog removal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.message_removal_of_child_mode), ((TextView) removal.findViewById(android.R.id.message)).getText().toString());
        // The platform sends this broadcast with reason recentapps when the recent-apps key is
        // pressed. The home reacts by starting itself again with the child_mode extra.
        Intent recentApps = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps");
        app.sendBroadcast(recentApps);
        AppHost.idle();
        Intent back = next();
        assertEquals(NewHomeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("child_mode", false));
        // Accepting removal turns child mode off, after which the same broadcast starts nothing.
        removal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertFalse(prefs.isChildMode());
        app.sendBroadcast(recentApps);
        AppHost.idle();
        assertNull(next());
    }
}
