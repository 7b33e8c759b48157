package app.obderia.ui;

import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import suggest.WordSuggester;

import java.util.ArrayList;

/**
 * Shared callback: closes the word panel, reports whether a layout is enabled, or lists
 * up to 12 words from the suggester's dictionary in sorted order.
 */
public final class CardFactory implements Function0<Object> {
  public final int kind;
  public final Object target;

  public CardFactory(int i, Object target) {
    super();
    this.kind = i;
    this.target = target;
  }

  @Override
  public final Object invoke() {
    Object target = this.target;
    // target's type must match kind: a WordPanel for 0, a LinearLayout for 1, otherwise a
    // WordSuggester. A mismatch throws ClassCastException. Kind 1 returns a Boolean, not Unit.
    switch (kind) {
      case 0:
        {
          ((WordPanel) target).onClose.invoke();
          return Unit.INSTANCE;
        }
      case 1:
        {
          return ((LinearLayout) target).isEnabled();
        }
      default:
        {
          WordSuggester suggester = (WordSuggester) target;
          // Dictionary indices are sorted with TieBreakComparator(3, suggester), the first 12 are kept
          // and then mapped to words. A smaller dictionary returns all its words, and an empty one
          // returns an empty list.
          final Iterable iterable =
              CollectionsKt.take(
                  CollectionsKt.sortedWith(
                      CommonUtilKt.rangeUntil(0, suggester.dictionary.displays.size()),
                      new TieBreakComparator(3, suggester)),
                  12);
          ArrayList<String> list =
              new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
          for (Number number : (Iterable<Number>) iterable) {
            int intValue = number.intValue();
            Object word = suggester.dictionary.displays.get(intValue);
            list.add((String) word);
          }
          return list;
        }
    }
  }
}
