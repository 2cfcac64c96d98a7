// Part of the Firebase stand-ins (not Firebase API): see README, Stand-ins.
package com.google.firebase;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.Gson;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Not part of Firebase: starts the stand-ins from the JSON seed file named by the system property
 * firebase.seed (default stubs/seed.json), and runs their work later on the main thread.
 */
public final class Seed {

    private static boolean loaded;

    private Seed() {
    }

    /** Reloads accounts and database, signs out, drops value listeners, empties the storage folder. */
    @SuppressWarnings("unchecked")
    public static void reset() {
        loaded = true;
        Map<String, Object> seed;
        try (Reader in = new FileReader(System.getProperty("firebase.seed", "stubs/seed.json"), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, Map.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FirebaseAuth.load((List<Map<String, Object>>) seed.get("accounts"));
        FirebaseDatabase.load(seed.get("database"));
        FirebaseStorage.empty();
    }

    public static void ensureLoaded() {
        if (!loaded) reset();
    }

    public static void later(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    /** A Task completed later on the main thread with the result of work, or failed with what it throws. */
    public static <T> Task<T> task(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        later(() -> {
            try {
                source.setResult(work.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
