package com.google.firebase.storage;

/** Stands in for Firebase Storage's OnProgressListener. */
public interface OnProgressListener<T> {

    void onProgress(T snapshot);
}
