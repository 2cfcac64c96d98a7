// Stand-in for Firebase Storage (not served here): see README, Stand-ins.
package com.google.firebase.storage;

import com.google.firebase.Seed;

import java.io.File;

/**
 * Stands in for Firebase Storage: objects are files in the folder named by the system property
 * firebase.storage.dir (default ${java.io.tmpdir}/firebase-storage).
 */
public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        // Needs no initialized FirebaseApp here, unlike Firebase, which throws without one.
        Seed.ensureLoaded();
        return INSTANCE;
    }

    static File folder() {
        return new File(System.getProperty("firebase.storage.dir", System.getProperty("java.io.tmpdir") + "/firebase-storage"));
    }

    /** Seed hook: makes the storage folder empty. */
    public static void empty() {
        empty(folder());
    }

    private static void empty(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            empty(f);
            f.delete();
        }
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
