/*
 * Category of a strip entry; CLIP entries are skipped by learned-word removal.
 */
package app.obderia.ui;

public enum SuggestionKind {
  TYPED,
  PRIMARY,
  CORRECTION,
  ALT,
  PREDICTION,
  CLIP,
  ACTION
}
