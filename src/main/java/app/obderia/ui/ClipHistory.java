/*
 * Holds the clipboard history as a list of ClipEntry values. The constructor loads the list once
 * from the "clip_history" preference string. save writes the current list back as a JSON array of
 * objects keyed t (text), ts (time) and p (pinned). clearUnpinned filters the list and then saves
 * it, while other classes may replace items directly and call save themselves.
 */
package app.obderia.ui;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clipboard history entries (text, timestamp and whether an entry is pinned), stored as JSON in
 * {@link Preferences}.
 */
public final class ClipHistory {
  public final Preferences prefs;
  /**
   * The whole list is replaced, never added to. After a parse failure it holds Kotlin's immutable
   * empty list.
   */
  public List<ClipEntry> items;

  public ClipHistory(Preferences prefs) {
    super();
    this.prefs = prefs;
    List<ClipEntry> entries;
    try {
      // A missing preference yields "[]", which gives an empty history.
      final String str = prefs.prefs.getString("clip_history", "[]");
      final JSONArray arr = new JSONArray(str);
      final IntRange range = CommonUtilKt.rangeUntil(0, arr.length());
      final ArrayList<JSONObject> objects =
          new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
      final IntIterator iterator = range.iterator();
      while (iterator.hasNext()) {
        final int index = iterator.nextInt();
        final JSONObject object = arr.getJSONObject(index);
        objects.add(object);
      }
      final ArrayList<ClipEntry> parsed =
          new ArrayList<>(CollectionsKt.collectionSizeOrDefault(objects, 10));
      entries = parsed;
      final Iterator<JSONObject> iterator1 = objects.iterator();
      while (iterator1.hasNext()) {
        final JSONObject obj = iterator1.next();
        final String text = obj.getString("t");
        final long time = obj.getLong("ts");
        // optBoolean returns false when "p" is absent, so an entry without a pin flag loads as
        // unpinned.
        final boolean pinned = obj.optBoolean("p");
        parsed.add(new ClipEntry(text, time, pinned));
      }
    } catch (final Exception unused) {
      entries = CollectionsKt.emptyList();
    }
    this.items = entries;
  }

  /** Drops every entry that is not pinned and saves the result. */
  public final void clearUnpinned() {
    final Iterable<ClipEntry> current = this.items;
    final ArrayList<ClipEntry> pinnedItems = new ArrayList<>();
    for (final ClipEntry element : current) {
      if (element.pinned) {
        pinnedItems.add(element);
      }
    }
    this.items = pinnedItems;
    // Only the stored data is updated here, and the caller still has to redraw the panel.
    this.save();
  }

  public final void save() {
    try {
      JSONArray arr = new JSONArray();
      final Iterator<ClipEntry> it = items.iterator();
      while (it.hasNext()) {
        final ClipEntry e = it.next();
        final JSONObject obj = new JSONObject();
        obj.put("t", e.text).put("ts", e.time).put("p", e.pinned);
        arr.put(obj);
      }
      prefs.prefs.edit().putString("clip_history", arr.toString()).apply();
    } catch (JSONException ex) {
      // A JSONException from put is rethrown unchecked, so save declares no throws clause.
      throw sneakyThrow(ex);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
