// Stands in for Firebase Storage's FirebaseStorage: files kept in the local folder that the system property "storage.dir" names (default: firebase-storage under java.io.tmpdir).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** Read on each use, so a test may point the store at its own folder. */
    static File folder() {
        String folder = System.getProperty("storage.dir");
        return folder != null ? new File(folder) : new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
    }
}
