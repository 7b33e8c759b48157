/*
 * Three-value toggle state, so code checking it must handle LOCKED as well as ON.
 */
package app.obderia.ui;

public enum ToggleState {
  OFF,
  ON,
  LOCKED
}
