/*
 * Value type for one suggestion strip entry, holding its text and its SuggestionKind. equals and
 * hashCode both use these two fields, so equal text with a different kind is a different item.
 */
package app.obderia.ui;

import java.util.Objects;

public final class StripItem {
  public final String text;
  public final SuggestionKind kind;

  public StripItem(String str, SuggestionKind suggestionKind) {
    super();
    this.text = str;
    this.kind = suggestionKind;
  }

  @Override
  public final boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof StripItem suggestion)) {
      return false;
    }
    if (!Objects.equals(this.text, suggestion.text)) {
      return false;
    }
    return this.kind == suggestion.kind;
  }

  @Override
  public final int hashCode() {
    // Text is weighted by 31 here. Neither field may be null, since hashCode is called on both.
    return this.kind.hashCode() + this.text.hashCode()
        * 31;
  }

  @Override
  public final String toString() {
    return "StripItem(text=" + this.text + ", kind=" + this.kind + ")";
  }
}
