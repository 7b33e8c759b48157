package app.obderia.ui;

import android.content.Context;
import android.content.DialogInterface;

import app.obderia.SettingsActivity;
import suggest.LexiconStore;
import suggest.WordSuggester;

import java.util.Collection;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class ClearDataListener implements DialogInterface.OnClickListener {
    public final SettingsActivity settings;

    public ClearDataListener(SettingsActivity settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Context context = this.settings;
        LearnedStore store = LearnedStore.INSTANCE;
        // The application context is taken so the queued task does not hold on to the activity.
        Context appContext = context.getApplicationContext();
        List list;
        // The suggesters are copied while the store lock is held. Each suggester's lock is then
        // taken only after that lock is released, so both are never held at once.
        synchronized (store) {
            Collection collection = LearnedStore.cache.values();
            list = CollectionsKt.toList(collection);
        }
        // Wipe every loaded suggester's learned data and mark it for saving.
        for (Object o : list) {
            WordSuggester suggester = (WordSuggester) o;
            synchronized (suggester) {
                LexiconStore history = suggester.model;
                history.wordCounts.clear();
                history.bigramCounts.clear();
                history.dirty = true;
                // The learned trie is rebuilt while the suggester's lock is still held, so no other
                // thread sees the cleared model beside the old learned words.
                suggester.rebuildLearned();
            }
        }
        LearnedStore.executor.execute(new BackgroundTask2(0, appContext));
    }
}
