// Stands in for Amplify's feedback-prompt tracker: promptIfReady shows the given prompt view at once.
package com.github.stkent.amplify.tracking;

import android.view.View;

public final class Amplify {
    private static final Amplify sharedInstance = new Amplify();

    private Amplify() {
    }

    public static Amplify getSharedInstance() {
        return sharedInstance;
    }

    public void promptIfReady(View promptView) {
        promptView.setVisibility(View.VISIBLE);
    }
}
