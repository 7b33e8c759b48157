package app.obderia.ui;

import android.content.Context;
import android.content.DialogInterface;

import app.obderia.SettingsActivity;
import suggest.UserHistory;
import suggest.WordSuggester;

import java.util.Collection;
import java.util.List;

public final class ClearDataListener implements DialogInterface.OnClickListener {
    public final SettingsActivity settings;

    public ClearDataListener(SettingsActivity settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Context context = this.settings;
        LexiconStore store = LexiconStore.INSTANCE;
        // The application context is taken so the queued task does not hold on to the activity.
        Context appContext = context.getApplicationContext();
        List list;
        // The suggesters are copied while the store lock is held. Each suggester's lock is then
        // taken only after that lock is released, so both are never held at once.
        synchronized (store) {
            Collection collection = LexiconStore.suggesters.values();
            list = f.e_2.E(collection);
        }
        // Wipe every loaded suggester's learned data and mark it for saving.
        for (Object o : list) {
            WordSuggester suggester = (WordSuggester) o;
            synchronized (suggester) {
                UserHistory history = suggester.history;
                history.words.clear();
                history.pairs.clear();
                history.dirty = true;
                // Saving happens while the suggester's lock is still held, so no other thread sees
                // the cleared state before it is marked dirty.
                suggester.save();
            }
        }
        LexiconStore.executor.execute(new StorageTask(0, appContext));
    }
}
