/*
 * Checks the editor activity and the batch upload service. The editor adds one "GameLauncher"
 * catalogue record from a shared Play Store link, with its icon cropped from a store screenshot or
 * taken from a named file. The service uploads every record in GameLauncher/DataEntry.json with
 * its icon. Before each test, the storage.dir property is pointed at a fresh temporary folder,
 * where uploaded icons land under appIcon/, and external-storage write permission is granted.
 * Tests write PNGs and JSON under external storage, drive the editor through share intents, and
 * read results back with stored() and entry(). After each test, records this file created are
 * removed from the Firestore instance.
 */
package com.ralbetix.gamelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ralbetix.gamelauncher.model.InstantApp;
import com.ralbetix.gamelauncher.service.UploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import editor.EditorActivity;

/** Jobs 28 and 29: the editor adds one catalogue entry from a share, and uploads DataEntry.json in a batch. */
@RunWith(RobolectricTestRunner.class)
public class EditorUploadTest extends AppHost {
    /**
     * A shared text is this prefix plus a package id; the editor uses the part after "id=" as the
     * open link.
     */
    private static final String PLAY_LINK = "https://play.google.com/store/apps/details?id=";
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private Application app;
    private File external;

    @Before
    public void setUp() throws Exception {
        System.setProperty("storage.dir", storage.getRoot().getPath());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        external = Environment.getExternalStorageDirectory();
    }

    @After
    @SuppressWarnings("unchecked")
    public void removeUploadedEntries() throws Exception {
        // Clears the property so later tests in the process do not write into a deleted folder.
        System.clearProperty("storage.dir");
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // The private collections map runs from collection name to document id to fields. Only
        // records whose openLink starts with com.example.upload. are dropped, so others stay, such
        // as the blocktower record the second test expects to find already uploaded.
        Field collections = FirebaseFirestore.class.getDeclaredField("collections");
        collections.setAccessible(true);
        synchronized (firestore) {
            ((Map<String, Map<String, Map<String, Object>>>) collections.get(firestore)).get("GameLauncher").values()
                    .removeIf(entry -> String.valueOf(entry.get("openLink")).startsWith("com.example.upload."));
        }
    }

    @Test
    public void sharedPlayStoreLinkIsAddedWithTheIconCroppedFromTheScreenshot() throws Exception {
        // A 360x640 screenshot contains the whole red square at x 80 to 279 and y 284 to 483, the
        // area the editor is expected to crop.
        File screenshot = image(new File(external, "DCIM/Screenshots/Screenshot_20240105_com.android.vending.png"), 360, 640);
        EditorActivity editor = share(PLAY_LINK + "com.example.upload.skyhopper");
        assertEquals("com.example.upload.skyhopper", text(editor, R.id.editTextOpenLink));
        // Spinner position 4 is stored as category "Kids", as the record check below shows.
        save(editor, "Sky Hopper", 4);

        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // failing.
        assertTrue(AppHost.waitFor(() -> "done".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        File icon = stored("com.example.upload.skyhopper");
        BufferedImage cropped = ImageIO.read(icon);
        assertEquals(200, cropped.getWidth());
        // ANDing the top-left and bottom-right pixels gives pure red only when both hold full red,
        // so the 200-pixel crop sits exactly on the painted square.
        assertEquals(0xff0000, cropped.getRGB(0, 0) & cropped.getRGB(199, 199) & 0xffffff);
        assertEquals("Sky Hopper/Kids/" + Uri.fromFile(icon), entry("com.example.upload.skyhopper"));
        // The screenshot is deleted once used, and the link field is cleared for the next entry.
        assertFalse(screenshot.exists());
        assertEquals("", text(editor, R.id.editTextOpenLink));

        // A later launch refuses the link just added.
        save(share(PLAY_LINK + "com.example.upload.skyhopper"), "Sky Hopper", 4);
        assertTrue(AppHost.waitFor(() -> "App Already uploaded.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
    }

    @Test
    public void knownLinkIsRefusedAndAnIconFromGameLauncherIsUsedOutsideAShare() throws Exception {
        File screenshot = image(new File(external, "DCIM/Screenshots/Screenshot_20240105_com.android.vending.png"), 360, 640);
        EditorActivity editor = share(PLAY_LINK + "com.example.instant.blocktower");
        // The link is already in the collection, so the save is refused. The screenshot is still
        // deleted, and no icon is stored.
        save(editor, "Block Tower", 1);
        assertTrue(AppHost.waitFor(() -> "App Already uploaded.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertFalse(screenshot.exists());
        assertFalse(stored("com.example.instant.blocktower").exists());

        // Nothing after "id=": not a share, so the icon is GameLauncher/<name>.png under external storage.
        File icon = image(new File(external, "GameLauncher/Moon Rover.png"), 96, 96);
        EditorActivity typed = share(PLAY_LINK);
        ((EditText) typed.findViewById(R.id.editTextOpenLink)).setText("com.example.upload.moonrover");
        save(typed, "Moon Rover", 4);
        assertTrue(AppHost.waitFor(() -> "done".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // Equal lengths show that the icon was copied without cropping.
        assertEquals(icon.length(), stored("com.example.upload.moonrover").length());
        assertEquals("Moon Rover/Kids/" + Uri.fromFile(stored("com.example.upload.moonrover")), entry("com.example.upload.moonrover"));
    }

    @Test
    public void jsonButtonUploadsEveryEntryWithItsIconAndStops() throws Exception {
        dataEntries("[{\"name\": \"Rocket Ride\", \"openLink\": \"com.example.upload.rocketride\", \"category\": \"Action\"},"
                + " {\"name\": \"Pony Farm\", \"openLink\": \"com.example.upload.ponyfarm\", \"category\": \"Kids\"}]");
        image(new File(external, "GameLauncher/com.example.upload.rocketride.png"), 64, 64);
        image(new File(external, "GameLauncher/com.example.upload.ponyfarm.png"), 64, 64);
        // The editor opened with a bare link is enough to reach the JSON button that starts the
        // service.
        ServiceController<UploadService> upload = startUpload(share(PLAY_LINK));

        // The service stops itself only after it has gone through every entry in the file.
        assertTrue(AppHost.waitFor(() -> shadowOf(upload.get()).isStoppedBySelf()));
        assertEquals("Rocket Ride/Action/" + Uri.fromFile(stored("com.example.upload.rocketride")), entry("com.example.upload.rocketride"));
        assertEquals("Pony Farm/Kids/" + Uri.fromFile(stored("com.example.upload.ponyfarm")), entry("com.example.upload.ponyfarm"));
        assertTrue(shadowOf(upload.get()).isForegroundStopped());
    }

    @Test
    public void entryWithoutItsIconIsLoggedToTheEditorAndTheUploadStopsAfterTheOthers() throws Exception {
        dataEntries("[{\"name\": \"Rocket Ride\", \"openLink\": \"com.example.upload.rocketride\", \"category\": \"Action\"},"
                + " {\"name\": \"Lost Icon\", \"openLink\": \"com.example.upload.losticon\", \"category\": \"Kids\"},"
                + " {\"name\": \"Pony Farm\", \"openLink\": \"com.example.upload.ponyfarm\", \"category\": \"Kids\"}]");
        image(new File(external, "GameLauncher/com.example.upload.rocketride.png"), 64, 64);
        image(new File(external, "GameLauncher/com.example.upload.ponyfarm.png"), 64, 64);
        EditorActivity editor = share(PLAY_LINK);
        ServiceController<UploadService> upload = startUpload(editor);

        // The first record written shows as one of three.
        for (int i = 0; i < 100 && shadowOf(upload.get()).getLastForegroundNotification() == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("1/3 uploaded.", shadowOf(upload.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        assertTrue(AppHost.waitFor(() -> shadowOf(upload.get()).isStoppedBySelf()));
        File missing = new File(external, "GameLauncher/com.example.upload.losticon.png");
        // A missing icon is reported in the editor log as its absolute path followed by " not
        // exist.", and the other entries are still uploaded.
        assertTrue(text(editor, R.id.textViewLog).contains(missing.getAbsolutePath() + " not exist."));
        assertNotNull(entry("com.example.upload.rocketride"));
        assertNotNull(entry("com.example.upload.ponyfarm"));
    }

    @Test
    public void failedIconUploadIsLoggedToTheEditorAndTheUploadStops() throws Exception {
        dataEntries("[{\"name\": \"Rocket Ride\", \"openLink\": \"com.example.upload.rocketride\", \"category\": \"Action\"}]");
        image(new File(external, "GameLauncher/com.example.upload.rocketride.png"), 64, 64);
        System.setProperty("storage.dir", storage.newFile().getPath()); // a file, so the store can't be written
        EditorActivity editor = share(PLAY_LINK);
        ServiceController<UploadService> upload = startUpload(editor);

        assertTrue(AppHost.waitFor(() -> shadowOf(upload.get()).isStoppedBySelf()));
        // Since the icon cannot be written, no record is stored either: the record is added only
        // after its icon upload succeeds.
        assertTrue(text(editor, R.id.textViewLog).contains("Exception"));
        assertNull(entry("com.example.upload.rocketride"));
    }

    /** The icon as uploaded to the Storage stand-in. */
    private File stored(String openLink) {
        // Uploaded icons are stored as appIcon/<openLink>.png under the storage.dir root.
        return new File(storage.getRoot(), "appIcon/" + openLink + ".png");
    }

    /** Starts the editor as a share of text/plain does. */
    private static EditorActivity share(String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setClassName(RuntimeEnvironment.getApplication(), EditorActivity.class.getName());
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, send).setup().get();
        // Idling after setup lets work posted during creation, such as filling the link field, run
        // before the test reads the screen.
        AppHost.idle();
        return editor;
    }

    private static void save(EditorActivity editor, String name, int category) {
        ((EditText) editor.findViewById(R.id.editTextAppName)).setText(name);
        ((Spinner) editor.findViewById(R.id.spinner_category)).setSelection(category);
        editor.findViewById(R.id.buttonSave).performClick();
    }

    private ServiceController<UploadService> startUpload(EditorActivity editor) {
        // The button only records a service start; Robolectric does not run it, so the service is
        // built from the recorded intent.
        editor.findViewById(R.id.buttonJsonSave).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), started.getComponent().getClassName());
        ServiceController<UploadService> upload = Robolectric.buildService(UploadService.class, started).create();
        // onStartCommand is called by hand, with start id 1.
        upload.get().onStartCommand(started, 0, 1); // the uploads' callbacks come as the main looper runs
        return upload;
    }

    private void dataEntries(String json) throws Exception {
        File file = new File(external, "GameLauncher/DataEntry.json");
        // mkdirs because the GameLauncher folder may not exist yet under the fresh external
        // storage.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** A PNG of the size, red where the store screenshot has its 200x200 icon. */
    private static File image(File file, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The loop bounds are clipped to the image size, so images smaller than the square's
        // corner get no red at all.
        for (int x = 80; x < Math.min(width, 280); x++) {
            for (int y = 284; y < Math.min(height, 484); y++) {
                image.setRGB(x, y, 0xff0000);
            }
        }
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        return file;
    }

    private static String text(EditorActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    /** The "GameLauncher" record with the open link, as "name/category/icon" (null if none). */
    private static String entry(String openLink) {
        // Scans every document in the collection and returns the first one whose open link
        // matches.
        for (DocumentSnapshot document : FirebaseFirestore.getInstance().collection("GameLauncher").get().getResult().getDocuments()) {
            InstantApp app = document.toObject(InstantApp.class);
            if (openLink.equals(app.getOpenLink())) {
                return app.getName() + "/" + app.getCategory() + "/" + app.getIcon();
            }
        }
        return null;
    }
}
