package app.obderia.ui;

// Compact toolbar actions for settings, clipboard, voice, emoji, resize, and hide mode.

public enum ToolbarAction {
  /**
   * Declaration order fixes each constant's ordinal and the order of values().
   */
  SETTINGS,
  CLIPBOARD,
  MIC,
  EMOJI,
  RESIZE,
  HIDE
}
