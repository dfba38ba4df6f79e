/*
 * Uploads the app entries listed in GameLauncher/DataEntry.json on external storage. For each
 * entry it uploads GameLauncher/<openLink>.png to Firebase Storage, fetches the icon's download
 * URL, then writes the entry with that URL as a new document in the GameLauncher Firestore
 * collection. The chain uploadIcon, UploadIconListener, UploadUriListener, uploadApp runs
 * asynchronously per entry. totalCount, uploadedCount and failedCount are shared by all those
 * callbacks, and each path through the chain ends in one success or failure count. The service
 * stops once the two counts add up to totalCount.
 */
package com.ralbetix.gamelauncher.service;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.ralbetix.gamelauncher.R;
import com.ralbetix.gamelauncher.model.InstantApp;

import com.google.firebase.FirebaseApp;

import editor.EditorActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.core.app.NotificationCompat;

public class UploadService extends Service {
    private CollectionReference appsCollection;
    private StorageReference storageRef;
    private int totalCount;
    private int uploadedCount;
    private int failedCount;

    /**
     * Appends '\n' after every line, so a file without a final newline gains one. folderPath is
     * resolved under the external storage root. On any IOException, including a missing file, it
     * prints the stack trace and returns what was read so far, which is empty if opening failed.
     */
    public static String readTextFile(String folderPath, String fileName) {
        File sdcard = Environment.getExternalStorageDirectory();
        File folder = new File(sdcard, folderPath);
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(new File(folder, fileName)));
            while (true) {
                String line = br.readLine();
                if (line != null) {
                    text.append(line);
                    text.append('\n');
                } else {
                    br.close();
                    return text.toString();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return text.toString();
        }
    }

    /**
     * Logs an entry that could not be uploaded and counts it, so the service still stops once
     * every entry is either written or failed.
     */
    public void entryFailed(String message) {
        broadcastLog(message);
        failedCount++;
        stopWhenAllDone();
    }

    /**
     * Stops once every entry has been written or has failed, and resets the counts for the next
     * batch.
     */
    private void stopWhenAllDone() {
        // For example, with three entries where one icon is missing and two uploads succeed, the
        // sum goes 0+1, then 1+1, then 2+1 = 3, and the service stops.
        if (uploadedCount + failedCount == totalCount) {
            uploadedCount = 0;
            failedCount = 0;
            dismissNotification();
            stopSelf();
        }
    }

    public void dismissNotification() {
        // Passing true also removes the progress notification posted by showNotification.
        stopForeground(true);
    }

    public void broadcastLog(String message) {
        // Sent only within this app's process, with the text in the msg extra.
        Intent intent = new Intent("action.log");
        intent.putExtra("msg", message);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    public void showNotification(String msg) {
        PendingIntent pendingIntent;
        Intent intent = new Intent(getApplicationContext(), EditorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // From Android M on, the pending intent is made immutable; earlier versions get no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
        }
        // The fixed id 786 makes each call replace the same notification, and it keeps the service
        // in the foreground while uploads run.
        startForeground(786, new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(getResources().getString(R.string.app_name)).setContentText(msg).setAutoCancel(true).setContentIntent(pendingIntent).build());
    }

    public void uploadIcon(final InstantApp app) {
        // The icon is expected at GameLauncher/<openLink>.png; a missing one is logged and that
        // entry counts as failed.
        File file = new File(Environment.getExternalStorageDirectory() + "/GameLauncher/", app.getOpenLink() + ".png");
        if (!file.exists()) {
            entryFailed(file.getAbsoluteFile() + " not exist.");
            return;
        }
        Uri imageUri = Uri.fromFile(file);
        StorageReference imagesRef = storageRef.child("appIcon");
        imagesRef.child(file.getName()).putFile(imageUri).addOnSuccessListener(new UploadIconListener(this, imagesRef, file, app)).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // The notification is removed on any icon upload failure, even while other entries
                // are still uploading.
                UploadService.this.dismissNotification();
                Log.v("morgan", "exception:" + exception.toString());
                UploadService.this.entryFailed(exception.toString());
            }
        });
    }

    public void uploadApp(InstantApp app) {
        // document() with no path makes a new random id. The id is stored on the app before the
        // write, so the saved document carries its own id.
        app.setAppId(appsCollection.document().getId());
        appsCollection.document(app.getAppId()).set(app).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The count after the increment is shown, so the first success reads "1/N
                // uploaded."
                uploadedCount++;

                showNotification(uploadedCount + "/" + totalCount + " uploaded.");
                stopWhenAllDone();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                UploadService.this.entryFailed(exception.toString());
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FirebaseApp.initializeApp(this);
        this.appsCollection = FirebaseFirestore.getInstance().collection("GameLauncher");
        this.storageRef = FirebaseStorage.getInstance().getReference();
        // Each entry of the JSON list on external storage is uploaded with its icon
        try {
            // totalCount includes entries whose icon file is missing; they count as failed.
            JSONArray array = new JSONArray(readTextFile("/GameLauncher/", "DataEntry.json"));
            // Set before any upload starts, because a missing icon calls entryFailed at once and
            // stopWhenAllDone compares against this total.
            this.totalCount = array.length();
            for (int index = 0; index < array.length(); index++) {
                JSONObject entry = array.getJSONObject(index);
                InstantApp app = new InstantApp();
                app.setName(entry.getString("name"));
                app.setOpenLink(entry.getString("openLink"));
                app.setCategory(entry.getString("category"));
                // Each call returns at once, and the rest of the entry's upload happens in
                // callbacks after this loop ends.
                uploadIcon(app);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            broadcastLog(e.toString());
        }
        return START_STICKY;
    }
}
