// Stand-in for Firebase Storage (not served here): see README, Stand-ins.
package com.google.firebase.storage;

/** Stands in for Firebase Storage's StorageMetadata: names the stored object. */
public class StorageMetadata {

    private final StorageReference reference;

    StorageMetadata(StorageReference reference) {
        this.reference = reference;
    }

    public StorageReference getReference() {
        return reference;
    }
}
