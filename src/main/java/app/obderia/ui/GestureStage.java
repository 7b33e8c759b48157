/*
 * Names six gesture stages; EnumSwitchMaps numbers only the first four.
 */
package app.obderia.ui;

public enum GestureStage {
    TOP, LEFT, RIGHT, MOVE, RESET, DONE
}
