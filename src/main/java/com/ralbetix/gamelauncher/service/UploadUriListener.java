/*
 * Final step of an icon upload: stores the icon's download URL on the app held by the
 * UploadIconListener, then passes the app to UploadService.uploadApp for the Firestore write.
 */
package com.ralbetix.gamelauncher.service;

import com.google.android.gms.tasks.OnSuccessListener;

import android.net.Uri;
import android.util.Log;

class UploadUriListener implements OnSuccessListener<Uri> {
    final UploadIconListener iconListener;

    UploadUriListener(UploadIconListener iconListener) {
        this.iconListener = iconListener;
    }

    @Override
    public void onSuccess(Uri uri) {
        Log.d("Constraints", "onSuccess: uri= " + uri.toString());
        Log.v("morgan", "file uploaded..");
        this.iconListener.app.setIcon(uri.toString());
        this.iconListener.uploadService.uploadApp(this.iconListener.app);
    }
}
