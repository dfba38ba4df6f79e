/*
 * Runs after an icon file has finished uploading to Firebase Storage and asks for that file's
 * download URL. It hands the URL to UploadUriListener, which puts it on the app and has the
 * service write the app to Firestore. The listener keeps the service, the icon folder reference,
 * the local file and the app so the next step can reach them.
 */
package com.ralbetix.gamelauncher.service;

import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.ralbetix.gamelauncher.model.InstantApp;

import java.io.File;

class UploadIconListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    final InstantApp app;
    final File iconFile;
    final StorageReference iconRef;
    final UploadService uploadService;

    UploadIconListener(UploadService uploadService, StorageReference iconRef, File iconFile, InstantApp app) {
        this.uploadService = uploadService;
        this.iconRef = iconRef;
        this.iconFile = iconFile;
        this.app = app;
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        StorageReference imageRef = this.iconRef.child(this.iconFile.getName());
        // A failed URI lookup leaves the entry unwritten, and it counts as failed.
        imageRef.getDownloadUrl().addOnSuccessListener(new UploadUriListener(this))
                .addOnFailureListener(e -> this.uploadService.entryFailed(e.toString()));
    }
}
