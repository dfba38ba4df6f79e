package com.ralbetix.gamelauncher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started in a fresh task that it removes from the recent apps as it finishes, which ends the
 * app without leaving it in recents.
 */
public class ExitActivity extends Activity {

    public static void exitAndRemoveFromRecents(Activity activity) {
        Intent intent = new Intent(activity, ExitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAndRemoveTask();
    }
}
