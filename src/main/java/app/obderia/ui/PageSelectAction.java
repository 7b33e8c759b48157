/*
 * Switches the word panel to page index. It sets selectedTab, notifies the grid adapter, scrolls
 * the grid back to its first item and rebuilds the tabs so the highlight moves.
 */
package app.obderia.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Word panel page-selection action adapter. */
public final class PageSelectAction implements Function0<Object> {
  public final WordPanel panel;
  public final int index;

  public PageSelectAction(WordPanel wordPanel, int pageIndex) {
    super();
    this.panel = wordPanel;
    this.index = pageIndex;
  }

  @Override
  public final Object invoke() {
    WordPanel wordPanel = this.panel;
    wordPanel.selectedTab = this.index;
    wordPanel.gridAdapter.notifyDataSetChanged();
    wordPanel.grid.setSelection(0);
    wordPanel.rebuildTabs();
    return Unit.INSTANCE;
  }
}
