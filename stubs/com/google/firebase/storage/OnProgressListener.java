// Stand-in for Firebase Storage (not served here): see README, Stand-ins.
package com.google.firebase.storage;

/** Stands in for Firebase Storage's OnProgressListener. */
public interface OnProgressListener<T> {

    void onProgress(T snapshot);
}
