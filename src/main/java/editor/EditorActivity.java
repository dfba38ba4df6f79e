/*
 * Publishes a game entry: it checks an entered open link against a list of known apps, finds or
 * crops an icon for it, uploads the icon to Firebase Storage and then writes an InstantApp
 * document to the "GameLauncher" Firestore collection. The Save button goes through
 * withStoragePermission("1001"), whose grant starts CheckAppTask. For a new link that task calls
 * extractIconFromScreenshot, which runs CropIconTask and ends in uploadIcon, when the activity was
 * opened by a share intent, and calls uploadIcon directly otherwise. uploadIcon chains the storage
 * upload, the download URL request and writeAppToDatabase. The known-app list comes from a Paper
 * cache or a Firestore query and gains each app written here.
 */
package editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.ralbetix.gamelauncher.R;
import com.ralbetix.gamelauncher.model.InstantApp;
import com.ralbetix.gamelauncher.service.UploadService;
import com.ralbetix.gamelauncher.util.DebugLogger;

import io.paperdb.Paper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EditorActivity extends PermissionActivity {

    private final String idKey = "id";

    private FirebaseFirestore firestore;
    /**
     * Apps compared by open link in isAppNotUploaded; it is read from the cache in onCreate, or
     * replaced by an empty list and then the query result in loadInstantApps.
     */
    ArrayList<InstantApp> instantApps;
    /**
     * appsLoaded becomes true once the list came from the cache or a non-empty query. fromShare is
     * set only by a send intent carrying text after '=', and it selects the screenshot-based icon
     * path in CheckAppTask and uploadIcon.
     */
    private boolean appsLoaded, fromShare;

    private TextView logView, jsonFileView, iconLinkView;
    private EditText openLinkInput, appNameInput;
    private ImageView appIconView;
    private Spinner categorySpinner;
    private String[] categories;
    /**
     * Ends with a separator so uploadIcon can append a file name by plain concatenation; it is
     * also the base directory checked by isInsideDir.
     */
    private final String screenshotDir = Environment.getExternalStorageDirectory() + "/DCIM/Screenshots/";
    private ProgressBar progressBar;
    private Button migrationButton;
    private StorageReference storageRef;
    private CollectionReference appsCollection;
    /**
     * Appends the "msg" extra of each "action.log" local broadcast to logView on a new line; it is
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver logReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logView.setText(logView.getText().toString() + "\n" + intent.getStringExtra("msg"));
        }
    };

    /**
     * Runs the duplicate check off the UI thread, then chooses the next step in onPostExecute,
     * which runs on the UI thread and may touch the views.
     */
    class CheckAppTask extends AsyncTask<Void, Void, Boolean> {

        String openLink;

        public CheckAppTask(String openLink) {
            this.openLink = openLink;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            DebugLogger.log("CheckValidAppAsyncTask onPreExecute");

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Reads instantApps from the background thread; loadInstantApps swaps in a whole new
            // list rather than changing this one.
            return isAppNotUploaded(openLink);
        }

        @Override
        protected void onPostExecute(Boolean notUploaded) {
            super.onPostExecute(notUploaded);
            DebugLogger.log("CheckValidAppAsyncTask onPostExecute");
            progressBar.setVisibility(View.GONE);
            if (notUploaded) {
                if (fromShare)
                    extractIconFromScreenshot();
                else
                    uploadIcon();
            } else {
                // For a link that is already known, the store screenshot and any file named after
                // the link are removed and both fields are cleared, so nothing is left for the
                // next entry.
                deleteScreenshots(openLinkInput.getText().toString());
                appNameInput.setText("");
                openLinkInput.setText("");
                Toast.makeText(EditorActivity.this, "App Already uploaded.", Toast.LENGTH_SHORT).show();

            }

        }
    }

    /**
     * Crops and saves the icon off the UI thread, then hands over to uploadIcon on the UI thread,
     * which looks for the file that saveIconPng wrote.
     */
    class CropIconTask extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap;
        File file;

        public CropIconTask(Bitmap bitmap, File file) {
            this.bitmap = bitmap;
            this.file = file;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // cropIcon returns null for an undecodable screenshot, and saveIconPng then fails
            // inside its try block and deletes the file; uploadIcon afterwards reports "icon not
            // found".
            saveIconPng(cropIcon(bitmap));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DebugLogger.log("CropAsyncTask onPostExecute");
            progressBar.setVisibility(View.GONE);
            uploadIcon();
        }
    }


    @Override
    public void onPermissionGranted(String actionId) {
        // The ids match those passed by the Save ("1001") and JSON save ("1002") buttons; the
        // "no_action" request from onCreate and the reset value "0" match neither, so they only
        // obtain the permission.
        if (actionId.equals("1001"))
            new CheckAppTask(openLinkInput.getText().toString()).execute();
        else if (actionId.equals("1002"))
            startUploadService();
    }

    @Override
    public void onPermissionDenied() {

    }

    /**
     * Files are matched by substring of the absolute path, so a name like "game1" also deletes
     * "game10.png"; an empty name matches every file in the folder, since contains("") is always
     * true.
     */
    public void deleteScreenshots(String screenshotName) {
        File dir = new File(screenshotDir);
        // listFiles returns null when the folder is missing, or cannot be read even though it
        // exists.
        File[] screenshots = dir.listFiles();
        if (screenshots != null) {
            for (File screenshot : screenshots) {
                if (screenshot.getAbsolutePath().contains("com.android.vending.png") || screenshot.getAbsolutePath().contains(screenshotName)) {
                    screenshot.delete();
                }
            }
        }
    }

    /**
     * When several paths contain the store screenshot name, the last one in listFiles order wins,
     * and that order is not defined. An unreadable or missing folder ends silently, with no toast.
     */
    public void extractIconFromScreenshot() {
        DebugLogger.log("extractAppIconFromScreenShot ");
        File file = null;
        File dir = new File(screenshotDir);
        File[] screenshots = dir.listFiles();
        if (screenshots != null) {
            for (File screenshot : screenshots) {
                if (screenshot.getAbsolutePath().contains("com.android.vending.png")) {
                    file = screenshot;
                }
            }
            if (file != null && file.exists()) {
                // The bitmap is decoded here on the UI thread; only cropping and saving run in
                // CropIconTask.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                new CropIconTask(bitmap, file).execute();

            } else {
                Toast.makeText(this, "screenshot not found", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * On failure the progress bar is hidden and instantApps stays an empty list, so every link is
     * then reported as not uploaded.
     */
    public void loadInstantApps() {
        progressBar.setVisibility(View.VISIBLE);
        instantApps = new ArrayList<>();
        // The cache is written and appsLoaded set only when the query returns documents; an empty
        // result leaves the progress bar showing. The list is swapped in whole, so a check running
        // meanwhile reads the old one.
        firestore.collection("GameLauncher").get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        if (!queryDocumentSnapshots.isEmpty()) {
                            List<DocumentSnapshot> list = queryDocumentSnapshots.getDocuments();
                            ArrayList<InstantApp> loaded = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                // toObject maps each document's fields onto a new InstantApp.
                                loaded.add(list.get(i).toObject(InstantApp.class));
                            }
                            instantApps = loaded;
                            Paper.book().write("editor_instant_games", instantApps);
                            appsLoaded = true;
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.v("jdoe", "onFailure" + e.toString());
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(EditorActivity.this, "apps not loaded: " + e, Toast.LENGTH_LONG).show();
                    }
                });
    }

    // Cuts the fixed 200x200 icon area out of the store screenshot
    public Bitmap cropIcon(Bitmap screenshot) {
        if (screenshot == null) return null;
        // Copies pixels x 80 to 279 and y 284 to 483 with no matrix and no filtering; createBitmap
        // throws IllegalArgumentException when the screenshot is narrower than 280 or shorter than
        // 484 pixels.
        return Bitmap.createBitmap(screenshot, 80, 284, 200, 200, null, false);
    }

    /**
     * Linear scan with exact, case-sensitive String.equals on the open link; an empty list returns
     * true.
     */
    public boolean isAppNotUploaded(String openLink) {
        for (InstantApp instantApp : instantApps) {
            if (instantApp.getOpenLink().equals(openLink))
                return false;
        }
        return true;
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the prefix test, and the
     * appended separator keeps a sibling such as ".../Screenshots2/x" from passing; for example, a
     * name "../x.png" resolves into DCIM and returns false. Any IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the icon as "<open link>.png" in screenshotDir, the same name uploadIcon reads in
     * share mode. A name escaping the folder, or an old file that cannot be deleted, ends the
     * method without writing anything.
     */
    public void saveIconPng(Bitmap icon) {
        File file = new File(screenshotDir, openLinkInput.getText().toString() + ".png");
        if (!isInsideDir(screenshotDir, file)) return;
        if (file.exists())
            if (!file.delete()) return;

        boolean fileCreated = false;
        try {
            // fileCreated stays false if createNewFile throws or returns false, and that alone
            // makes the final check delete the file.
            fileCreated = file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream out = null;
        boolean fileSaved = false;
        boolean streamClosed = false;
        try {
            out = new FileOutputStream(file);
            // The quality value 100 is ignored for PNG, which is lossless; compress returns false
            // when encoding fails.
            fileSaved = icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Flushing and closing happen in finally so the stream is released even if compress
            // throws; streamClosed is true only when both succeed.
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                    streamClosed = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A failed save deletes the file, so the upload that follows reports "icon not found".
        if (fileCreated && fileSaved && streamClosed)
            DebugLogger.log("icon saved successfully.");
        else
            file.delete();
    }


    /**
     * Picks the icon by mode: normally "<external storage>/GameLauncher/<app name>.png", in share
     * mode "<screenshotDir><open link>.png". For example, name "Chess" with link "chess1" reads
     * GameLauncher/Chess.png and stores it as appIcon/chess1.png.
     */
    public void uploadIcon() {
        DebugLogger.log("uploadInstantApp");
        progressBar.setVisibility(View.VISIBLE);
        if (appNameInput.getText().length() == 0 || openLinkInput.getText().length() == 0) {
            appNameInput.setError("something empty");
        } else {
            String saveDir = Environment.getExternalStorageDirectory() + "/GameLauncher/";
            String iconDir = saveDir;
            String fileLocation = saveDir + appNameInput.getText().toString() + ".png";
            if (fromShare) {
                iconDir = screenshotDir;
                fileLocation = screenshotDir + openLinkInput.getText().toString() + ".png";
            }
            final File iconFile = new File(fileLocation);
            // isInsideDir keeps names containing ".." from reaching outside the chosen folder.
            if (isInsideDir(iconDir, iconFile) && iconFile.exists()) {
                iconLinkView.setText(iconFile.getAbsolutePath());
            } else {
                Toast.makeText(this, "icon not found", Toast.LENGTH_LONG).show();
                return;
            }
            Uri iconUri = Uri.fromFile(iconFile);
            // Stored under appIcon/<open link>.png, so a second upload with the same link
            // overwrites the earlier icon.
            final StorageReference iconRef = storageRef.child("appIcon");
            UploadTask uploadTask = iconRef.child(openLinkInput.getText().toString() + ".png").putFile(iconUri);

            // Register observers to listen for when the upload is done or if it fails
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
               @Override
               public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                   // The download URL is requested under the same "<openLink>.png" name the icon
                   // was uploaded under.
                   iconRef.child(openLinkInput.getText().toString() + ".png")
                           .getDownloadUrl()
                           .addOnSuccessListener(new OnSuccessListener<Uri>() {
                               @Override
                               public void onSuccess(Uri uri) {
                                   DebugLogger.log("onSuccess: uri= " + uri.toString());
                                   DebugLogger.log("file uploaded..");
                                   // writeAppToDatabase reads the input fields when this callback
                                   // runs, so edits made during the upload end up in the document.
                                   writeAppToDatabase(uri.toString());
                               }
                           });
               }
           }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.v("jdoe", "exception:" + e.toString());
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(EditorActivity.this, "icon upload failed: " + e, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Started for action "1002" once storage permission is held.
     */
    public void startUploadService() {
        Intent intent = new Intent(this, UploadService.class);
        startService(intent);

    }

    /**
     * appsCollection.document() creates a random id on the client without writing anything; that
     * id becomes both the document key and the appId field. The spinner position is used as an
     * index into the R.array.category strings.
     */
    public void writeAppToDatabase(String iconUrl) {
        DebugLogger.log("EditorActivity writeToDatabase");
        InstantApp instantApp = new InstantApp();
        instantApp.setName(appNameInput.getText().toString());
        instantApp.setCategory(categories[categorySpinner.getSelectedItemPosition()]);
        instantApp.setIcon(iconUrl);
        instantApp.setOpenLink(openLinkInput.getText().toString());
        instantApp.setAppId(appsCollection.document().getId());
        appsCollection.document(instantApp.getAppId()).set(instantApp)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.v("jdoe", "DocumentSnapshot successfully written!");
                        // Known from now on, in this session and, through the cache, later ones.
                        instantApps.add(instantApp);
                        // The cache is written only when appsLoaded is true, so the empty list
                        // present while the first query runs never replaces it.
                        if (appsLoaded) Paper.book().write("editor_instant_games", instantApps);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The screenshots are deleted using the link before the field is
                                // cleared two lines below; reversing the order would pass an empty
                                // name and match every file.
                                deleteScreenshots(openLinkInput.getText().toString());
                                Toast.makeText(EditorActivity.this, "done", Toast.LENGTH_LONG).show();
                                appNameInput.setText("");
                                iconLinkView.setText("--Icon link--");
                                openLinkInput.setText("");
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.v("jdoe", "Error writing document", e);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(EditorActivity.this, "not saved: " + e, Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate creates the permission preferences, which withStoragePermission needs
        // below; views are bound before loadInstantApps shows the progress bar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        storageRef = FirebaseStorage.getInstance().getReference();
        appsCollection = FirebaseFirestore.getInstance().collection("GameLauncher");
        categories = getResources().getStringArray(R.array.category);
        progressBar = findViewById(R.id.progressBar);
        appIconView = findViewById(R.id.imageViewAppIcon);
        appNameInput = findViewById(R.id.editTextAppName);
        logView = findViewById(R.id.textViewLog);
        jsonFileView = findViewById(R.id.textViewJsonFile);
        iconLinkView = findViewById(R.id.textViewIconLink);
        openLinkInput = findViewById(R.id.editTextOpenLink);
        categorySpinner = findViewById(R.id.spinner_category);
        Button saveButton = findViewById(R.id.buttonSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                withStoragePermission("1001");
            }
        });
        Button jsonSaveButton = findViewById(R.id.buttonJsonSave);
        jsonSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                withStoragePermission("1002");
            }
        });
        migrationButton = findViewById(R.id.buttonMigration);
        migrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(EditorActivity.this, "its disabled...", Toast.LENGTH_LONG).show();
            }
        });

        LocalBroadcastManager.getInstance(this).registerReceiver(
                logReceiver, new IntentFilter("action.log"));
        // Asks for storage permission at start-up; the grant runs no action, since "no_action"
        // matches neither id.
        withStoragePermission("no_action");
        instantApps = Paper.book().read("editor_instant_games");

        if (instantApps == null) {
            // firestore is set only here, just before loadInstantApps, its only user.
            firestore = FirebaseFirestore.getInstance();
            //load apps from server.
            loadInstantApps();
        } else {
            appsLoaded = true;
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        // Only a share intent sets fromShare; for text "x?id=game1" the part after the first '='
        // gives "game1". With no '=', indexOf returns -1 and the whole text is kept; text ending
        // in '=' leaves an empty string and fromShare false.
        if (Intent.ACTION_SEND.equals(action)) {
            String textExtra = intent.getStringExtra(Intent.EXTRA_TEXT);
            // The shared link carries the open link after the first '='
            textExtra = textExtra.substring(textExtra.indexOf('=') + 1);
            if (textExtra.length() > 0) {
                fromShare = true;
                openLinkInput.setText(textExtra);
            } else {
                fromShare = false;
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // LocalBroadcastManager keeps one instance per application, so this unregisters from the
        // same manager that onCreate registered with.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(logReceiver);
    }
}
