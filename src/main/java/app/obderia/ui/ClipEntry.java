/*
 * Immutable value for one clip entry whose equals, hashCode and toString cover text, time and
 * pinned, so two entries match only when all three agree. SortComparator and TieBreakComparator
 * order such entries by pinned flag and then by time.
 */
package app.obderia.ui;

import kotlin.jvm.internal.Intrinsics;

// A saved text entry with its timestamp and pinned flag.
public final class ClipEntry {
    public final String text;
    public final long time;
    public final boolean pinned;

    public ClipEntry(String text, long time, boolean pinned) {
        this.text = text;
        this.time = time;
        this.pinned = pinned;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof ClipEntry)) {
            return false;
        } else {
            ClipEntry clipEntry = (ClipEntry) o;
            String text = clipEntry.text;
            if (!Intrinsics.areEqual(this.text, text)) {
                return false;
            } else {
                return this.time != clipEntry.time ? false : this.pinned == clipEntry.pinned;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Text must be non-null here, unlike in equals, since text.hashCode() throws on null.
        return (Long.hashCode(this.time) + this.text.hashCode() * 31) * 31 + Boolean.valueOf(this.pinned).hashCode();
    }

    @Override
    public final String toString() {
        String text = this.text;
        long time = this.time;
        boolean z = this.pinned;
        return "Entry(text=" + text + ", time=" + time + ", pinned=" + z + ')';
    }
}
