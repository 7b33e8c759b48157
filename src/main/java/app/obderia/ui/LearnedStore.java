package app.obderia.ui;

import android.content.Context;

import app.obderia.ObdeRiaService;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Singleton holding the loaded suggesters by language and the languages still loading;
 * {@link #persistPending} hands a snapshot of the suggesters to a background task on a
 * single-thread executor.
 */
public final class LearnedStore {

    public static final LearnedStore INSTANCE = new LearnedStore();

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final HashMap cache = new HashMap<>();
    public static final HashSet loading = new HashSet<>();

    /** Snapshots the cached suggesters and processes them on the background executor. */
    public final void persistPending(ObdeRiaService svc) {
        Context ctx = svc.getApplicationContext();
        List entries;
        // The lock is this singleton, so other code touching cache must hold the same lock for
        // this read to be consistent.
        synchronized (this) {
            Collection values = cache.values();
            Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
            entries = CollectionsKt.toList(values);
        }
        // The single-thread executor runs queued tasks one at a time, in submission order. The
        // application context is passed so the task does not hold the service.
        executor.execute(new BackgroundTask(entries, ctx, 0));
    }

}
