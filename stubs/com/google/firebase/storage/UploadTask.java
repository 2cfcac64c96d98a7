// Stand-in for Firebase Storage (not served here): see README, Stand-ins.
package com.google.firebase.storage;

import android.app.Activity;
import android.app.ActivityThread;
import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.Seed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * Stands in for Firebase Storage's UploadTask: copies the picked file (file: or content: Uri) to
 * the reference's file in chunks, one step per main-thread message, reporting progress.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    private static final int CHUNK = 8192;

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final Task<TaskSnapshot> task = source.getTask();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();
    private final StorageReference reference;
    private final Uri uri;
    private final File part;
    private byte[] bytes;
    private int done;
    private boolean paused, waiting;

    UploadTask(StorageReference reference, Uri uri) {
        this.reference = reference;
        this.uri = uri;
        part = new File(reference.file().getPath() + ".part");
        Seed.later(this::step);
    }

    private void step() {
        if (task.isComplete()) return;
        if (paused) {
            waiting = true;
            return;
        }
        try {
            if (bytes == null) {
                try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri)) {
                    bytes = in.readAllBytes();
                }
                part.getParentFile().mkdirs();
            }
            int n = Math.min(CHUNK, bytes.length - done);
            try (FileOutputStream out = new FileOutputStream(part, done > 0)) {
                out.write(bytes, done, n);
            }
            done += n;
        } catch (Exception e) {
            // Errors fail the task with their raw exception, where Firebase reports a
            // StorageException.
            source.setException(e);
            return;
        }
        for (OnProgressListener<? super TaskSnapshot> l : progressListeners) l.onProgress(new TaskSnapshot());
        if (done < bytes.length) Seed.later(this::step);
        else if (part.renameTo(reference.file())) source.setResult(new TaskSnapshot());
        else source.setException(new IOException("Could not store " + reference.file()));
    }

    public boolean isInProgress() {
        return !task.isComplete() && !paused;
    }

    public void pause() {
        // Returns nothing, where Firebase's pause returns whether the task could be paused.
        paused = true;
    }

    public void resume() {
        // Returns nothing, where Firebase's resume returns whether the task resumed.
        paused = false;
        if (waiting) {
            waiting = false;
            Seed.later(this::step);
        }
    }

    public void cancel() {
        // Fails with a CancellationException rather than Firebase's StorageException, and returns
        // nothing where Firebase returns whether cancelling worked.
        if (source.trySetException(new CancellationException("The operation was cancelled."))) part.delete();
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    // The rest of Task, delegated.
    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        return task.addOnSuccessListener(executor, listener);
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        return task.addOnSuccessListener(activity, listener);
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return task.addOnFailureListener(executor, listener);
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return task.addOnFailureListener(activity, listener);
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return task.isCanceled();
    }

    @Override
    public TaskSnapshot getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X {
        return task.getResult(type);
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    /** Stands in for UploadTask.TaskSnapshot: the bytes sent so far of the total. */
    public class TaskSnapshot {

        private final long transferred = done;

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return bytes.length;
        }

        public StorageMetadata getMetadata() {
            return new StorageMetadata(reference);
        }
    }
}
