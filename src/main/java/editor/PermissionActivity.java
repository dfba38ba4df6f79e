/*
 * Base activity that runs an action chosen by the subclass once WRITE_EXTERNAL_STORAGE is held.
 * withStoragePermission stores the action id in pendingAction and either calls onPermissionGranted
 * at once or starts one of three request paths: a rationale dialog, a dialog leading to the app
 * settings screen, or a plain system request. The result returns through
 * onRequestPermissionsResult (code 100), onActivityResult (code 101) or onPostResume, and a grant
 * passes pendingAction on and resets it to "0". A "permissionStatus" preference flag records that
 * a request has been made before.
 */
package editor;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class PermissionActivity extends AppCompatActivity {

    private SharedPreferences prefs;
    /**
     * Set only when the user is sent to the settings screen, so onPostResume checks the permission
     * again only in that case.
     */
    private boolean permissionPending = false;
    private String pendingAction;

    /**
     * The flag written below after any request path sends later calls to the settings dialog when
     * no rationale is due. For example: the first call makes a plain request; after a denial with
     * "don't ask again" the rationale check is false and the flag is true, so the next call offers
     * the settings screen.
     */
    public void withStoragePermission(final String action) {
        pendingAction = action;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(PermissionActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        PermissionActivity.this.onPermissionDenied();
                    }
                });
                builder.show();
            } else if (prefs.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)) {
                // Asked before and denied permanently: send the user to the app settings
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        permissionPending = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, 101);
                        Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();

                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        PermissionActivity.this.onPermissionDenied();
                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            // commit writes synchronously, so the flag is stored before the dialog or system
            // request returns.
            editor.commit();
        } else {
            // A granted permission runs the action at once, and pendingAction is reset so a later
            // callback cannot run it twice.
            onPermissionGranted(action);
            pendingAction = "0";
        }
    }

    public abstract void onPermissionGranted(String actionId);

    public abstract void onPermissionDenied();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen returns no permission result, so the permission is checked again
        // directly.
        if (requestCode == 101) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(pendingAction);
                pendingAction = "0";
                permissionPending = false;
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs exists only after this runs, so subclasses must call super.onCreate before
        // withStoragePermission.
        prefs = getSharedPreferences("permissionStatus", MODE_PRIVATE);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // permissionPending is cleared once the grant is handled, here or in onActivityResult, so
        // a later resume runs nothing again.
        if (permissionPending) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(pendingAction);
                pendingAction = "0";
                permissionPending = false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // An empty grantResults array, as for an interrupted request, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(pendingAction);
                    pendingAction = "0";
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Need Storage Permission");
                    builder.setMessage("This app needs storage permission");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(PermissionActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            PermissionActivity.this.onPermissionDenied();
                        }
                    });
                    builder.show();
                } else {
                    // Reached on a denial with no rationale due, usually a permanent one; the next
                    // withStoragePermission call takes the settings path.
                    onPermissionDenied();
                    Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
