/*
 * Runs as a delayed task for the toolbar strip. Mode 0 clears the hint and redraws. Any other mode
 * acts as a long press: it finds the item at downIndex and marks longPressed. Unless the item is
 * clipboard text, it then deletes the word from the learned counts and the ignore set, rebuilds
 * learned data, shows a hint and refreshes suggestions.
 */
package app.obderia.ui;

import app.obderia.ObdeRiaService;
import kotlin.collections.CollectionsKt;
import suggest.LexiconStore;
import suggest.WordSuggester;

import java.util.HashSet;
import java.util.Locale;

/**
 * Delayed strip task: either clears the pressed-item hint, or, on a long press, removes the
 * pressed word from the learned words.
 */
public final class WordRemovalTask implements Runnable {
  public final ToolbarView owner;
  public final int mode;

  public WordRemovalTask(ToolbarView toolbarView, int i) {
    this.mode = i;
    this.owner = toolbarView;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        {
          ToolbarView toolbarView = owner;
          toolbarView.hint = null;
          toolbarView.invalidate();
          return;
        }
      default:
        {
          ToolbarView toolbarView2 = owner;
          StripItem item;
          // While toolbarOpen is set, no item is taken, so the long press does nothing.
          if (toolbarView2.toolbarOpen) {
            item = null;
          } else {
            item = (StripItem) CollectionsKt.getOrNull(
                toolbarView2.layoutItems(), toolbarView2.downIndex);
          }
          if (item != null) {
            toolbarView2.longPressed = true;
            final ObdeRiaService service = toolbarView2.service;
            final InputController controller = service.controller;
            // Clipboard items are not learned words, so there is nothing to remove.
            if (item.kind != SuggestionKind.CLIP) {
              final WordSuggester suggester = controller.suggester;
              if (suggester != null) {
                String word = item.text;
                // Holding the suggester's lock keeps the removal, the ignore-set update and the
                // rebuild together.
                synchronized (suggester) {
                  LexiconStore model = suggester.model;
                  if (model.wordCounts.remove(word) != null) {
                    model.dirty = true;
                  }
                  HashSet ignoredWords = suggester.ignoredWords;
                  // The ignore set is matched in root-locale lowercase, so "Hello" removes
                  // "hello".
                  String lower = word.toLowerCase(Locale.ROOT);
                  ignoredWords.remove(lower);
                  suggester.rebuildLearned();
                }
              }
              controller
                  .service.showHint("Removed “" + item.text + "” from learned words");
              // The hint and the refresh still run when no suggester exists.
              controller.updateSuggestions();
            }
          }
          return;
        }
    }
  }
}
