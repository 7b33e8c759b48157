package app.obderia.ui;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import kotlin.text.StringsKt;

/** Runs one of two small background jobs, chosen by kind. */
public final class BackgroundTask2 implements Runnable {
    /**
     * Selects the job. 0 deletes files and any other value resumes voice input. The target's type
     * must match the kind, or the cast in run throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public BackgroundTask2(int kind, Object target) { this.kind = kind; this.target = target; }

    @Override public final void run() {
        switch (kind) {
            case 0: { // delete every learned_ file in the app's files directory
            Context ctx = (Context) target;
            File[] files = ctx.getFilesDir().listFiles();
            // listFiles returns null when the directory cannot be read, and then nothing is
            // deleted.
            if (files == null) return;
            List<File> targets = new ArrayList<>();
            for (File f : files) {
                if (StringsKt.startsWith(f.getName(), "learned_", false)) {
                    targets.add(f);
                }
            }
            // Delete results are ignored, so a file that cannot be removed stays in place.
            for (File f : targets) {
                //noinspection ResultOfMethodCallIgnored
                f.delete();
            }
            return; }
            default: { // resume voice input if it is still active
            VoiceInputListener voice = (VoiceInputListener) target;
            if (voice.listening) voice.startListening();
            return; }
        }
    }
}
