// Stand-in for Firebase Storage (not served here): see README, Stand-ins.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Seed;

import java.io.File;
import java.io.FileNotFoundException;

/** Stands in for Firebase Storage's StorageReference: a file path under the storage folder. */
public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference getRoot() {
        return new StorageReference("");
    }

    public StorageReference child(String path) {
        // Joins names as given, while Firebase normalizes slashes and rejects an empty child name.
        return new StorageReference(this.path + "/" + path);
    }

    File file() {
        return new File(FirebaseStorage.folder(), path);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, uri);
    }

    /** A file: Uri of the stored copy. */
    public Task<Uri> getDownloadUrl() {
        return Seed.task(() -> {
            if (!file().isFile()) throw new FileNotFoundException("Object does not exist at location.");
            return Uri.fromFile(file());
        });
    }
}
