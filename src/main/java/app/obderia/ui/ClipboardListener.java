/*
 * Records text copied to the system clipboard into the service's clip history and then refreshes
 * the clipboard panel, running each time the primary clip changes. The "clipboard" preference
 * gates everything, and the service supplies the preferences, the ClipboardManager, the shared
 * ClipHistory and the optional ClipboardPanel. A new clip is placed first and replaces any entry
 * with the same text. The history is split into pinned and unpinned entries, and the unpinned part
 * is trimmed. The result is re-sorted and saved through ClipHistory.save().
 */
package app.obderia.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.BaseBundle;
import android.os.Build;

import app.obderia.ObdeRiaService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ClipboardListener implements android.content.ClipboardManager.OnPrimaryClipChangedListener {
    public final ObdeRiaService service;

    public ClipboardListener(ObdeRiaService obdeRiaService) {
        this.service = obdeRiaService;
    }

    @Override // android.content.ClipboardManager.OnPrimaryClipChangedListener
    public final void onPrimaryClipChanged() {
        String text;
        ClipboardManager clipboardManager;
        ClipData primaryClip;
        Object existing;
        ObdeRiaService obdeRiaService = this.service;
        // The preference defaults to true, so clips are recorded unless the user turns it off;
        // when it is off the method returns without even rebuilding the panel.
        if (obdeRiaService.getPrefs().prefs.getBoolean("clipboard", true)) {
            Object systemService = obdeRiaService.getSystemService("clipboard");
            // Any object that is not a ClipboardManager, null included, ends up as null and makes
            // the method return quietly.
            if (systemService instanceof ClipboardManager) {
                clipboardManager = (ClipboardManager) systemService;
            } else {
                clipboardManager = null;
            }
            if (clipboardManager != null) {
                // The platform can refuse clipboard access with a SecurityException; that case is
                // handled exactly like an empty clipboard.
                try {
                    primaryClip = clipboardManager.getPrimaryClip();
                } catch (SecurityException unused) {
                    primaryClip = null;
                }
                if (primaryClip != null) {
                    int sdk = Build.VERSION.SDK_INT;
                    // The IS_SENSITIVE description extra exists only from API 33, so on older
                    // systems every clip is recorded.
                    if (sdk >= 33) {
                        // Clips marked as sensitive are not recorded
                        BaseBundle extras = primaryClip.getDescription().getExtras();
                        if ((extras != null && extras.getBoolean("android.content.extra.IS_SENSITIVE")) != false) {
                            return;
                        }
                    }
                    // Only the first item is read, so a clip with several items contributes just
                    // that one.
                    ClipData.Item itemAt = primaryClip.getItemAt(0);
                    if (itemAt != null) {
                        // coerceToText uses the service as the Context to turn non-text items,
                        // such as URIs, into text.
                        CharSequence coerceToText = itemAt.coerceToText(obdeRiaService);
                        if (coerceToText != null) {
                            text = coerceToText.toString();
                        } else {
                            text = null;
                        }
                        if (text != null) {
                            ClipHistory clipHistory = obdeRiaService.clipHistory;
                            // Blank text and text longer than 5000 characters are not stored, but
                            // the panel below is still rebuilt for them.
                            if (!StringsKt.isBlank(text) && text.length() <= 5000) {
                                // Finds the first entry with identical text so that its pinned
                                // flag can be carried over to the new entry.
                                Iterator it = clipHistory.items.iterator();
                                while (true) {
                                    if (it.hasNext()) {
                                        Object next = it.next();
                                        if (((ClipEntry) next).text.equals(text)) {
                                            existing = next;
                                            break;
                                        }
                                    } else {
                                        existing = null;
                                        break;
                                    }
                                }
                                ClipEntry clipEntry = (ClipEntry) existing;
                                Iterable entries = clipHistory.items;
                                // Drops every entry equal to the new text, so re-copying moves the
                                // clip to the front instead of duplicating it.
                                ArrayList others = new ArrayList();
                                for (Object entry : entries) {
                                    if (!((ClipEntry) entry).text.equals(text)) {
                                        others.add(entry);
                                    }
                                }
                                // The new clip goes first and keeps the pinned flag of an equal older entry
                                List merged = CollectionsKt.plus(CommonUtilKt.singletonListOf(new ClipEntry(text, System.currentTimeMillis(), clipEntry != null ? clipEntry.pinned : false)), others);
                                // The filters keep the merged order within each group, and the new
                                // entry is first among its group.
                                ArrayList pinned = new ArrayList();
                                for (Object entry : merged) {
                                    if (((ClipEntry) entry).pinned) {
                                        pinned.add(entry);
                                    }
                                }
                                ArrayList unpinned = new ArrayList();
                                for (Object entry : merged) {
                                    if (!((ClipEntry) entry).pinned) {
                                        unpinned.add(entry);
                                    }
                                }
                                // Pinned entries are all kept, unpinned ones are capped at 30
                                List kept = CollectionsKt.plus(pinned, CollectionsKt.take(unpinned, 30));
                                // The final order comes from the comparator, not from the
                                // pinned-then-unpinned concatenation; save() then persists the
                                // list.
                                clipHistory.items = CollectionsKt.sortedWith(kept, new TieBreakComparator(0, new SortComparator(0)));
                                clipHistory.save();
                            }
                            // The panel exists only while it is shown, so a null panel just means
                            // there is nothing to refresh.
                            ClipboardPanel clipboardPanel = obdeRiaService.clipboardPanel;
                            if (clipboardPanel != null) {
                                clipboardPanel.rebuild();
                                return;
                            }
                            return;
                        }
                    }
                }
            }
        }
    }
}
