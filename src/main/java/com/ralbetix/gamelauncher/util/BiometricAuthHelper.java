/*
 * Wraps an androidx BiometricPrompt for one AppCompatActivity and forwards its outcomes to a
 * BiometricCallback. The constructor builds the prompt once with the main executor, so callbacks
 * run on the UI thread. authenticate shows the prompt with a fresh PromptInfo each time. The
 * static isBiometricAvailable can be checked first to decide whether to offer it.
 */
package com.ralbetix.gamelauncher.util;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.ralbetix.gamelauncher.R;

import java.util.concurrent.Executor;

import listener.BiometricCallback;

public class BiometricAuthHelper {
	private AppCompatActivity activity;
	private BiometricPrompt biometricPrompt;
	private Executor executor;
	private BiometricPrompt.PromptInfo promptInfo;
	private BiometricCallback callback;

	public BiometricAuthHelper(AppCompatActivity activity, BiometricCallback callback) {
		this.activity = activity;
		this.callback = callback;

		executor =  ContextCompat.getMainExecutor(activity);

		biometricPrompt = new BiometricPrompt(activity, executor, new BiometricPrompt.AuthenticationCallback() {
			@Override
			public void onAuthenticationError(int errorCode, CharSequence errString) {
				super.onAuthenticationError(errorCode, errString);
				// Reached for hard errors and also when the user taps the cancel button, so
				// callers see cancelling as an error message.
				callback.onAuthenticationError(errString.toString());
			}

			@Override
			public void onAuthenticationFailed() {
				super.onAuthenticationFailed();
				// Fires when a biometric is read but not recognised; the prompt stays open for
				// another try.
				callback.onAuthenticationFailed();
			}

			@Override
			public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
				super.onAuthenticationSucceeded(result);
				callback.onAuthenticationSucceeded();
			}
		});
	}

	// This function returns 'true' if Biometric is available.
	// Otherwise it returns 'false' and logs known errors.
	public static boolean isBiometricAvailable(AppCompatActivity context) {
		boolean biometricLoginAvailable = false;

		BiometricManager biometricManager = BiometricManager.from(context);
		// Status codes other than the four listed fall through with no log and leave the result
		// false.
		switch (biometricManager.canAuthenticate()) {
			case BiometricManager.BIOMETRIC_SUCCESS:
				Log.d("MY_APP_TAG", "App can authenticate using biometrics.");
				biometricLoginAvailable = true;
				break;
			case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
				Log.e("MY_APP_TAG",
						"No biometric features available on this device.");
				break;
			case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
				Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
				break;
			case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
				Log.e("MY_APP_TAG", "The user hasn't associated any biometric credentials with their account.");
				break;
		}

		return biometricLoginAvailable;
	}

	public void authenticate(String description) {
		// The title is the app name, the subtitle is the caller's description, and the cancel
		// string labels the negative button, which the builder requires when device credentials
		// are not allowed.
		promptInfo = new BiometricPrompt.PromptInfo.Builder()
				.setTitle(activity.getString(R.string.app_name))
				.setSubtitle(description)
				.setNegativeButtonText(activity.getString(R.string.cancel))
				.build();
		biometricPrompt.authenticate(promptInfo);
	}

}
