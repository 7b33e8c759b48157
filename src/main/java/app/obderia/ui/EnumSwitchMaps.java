/*
 * Builds arrays once, at class load, that turn an enum ordinal into a 1-based case number; an
 * ordinal with no entry maps to 0.
 */
package app.obderia.ui;

import keyboard.KeyType;

// Lookup tables mapping enum ordinals to switch case indices.
public abstract class EnumSwitchMaps {
    /**
     * GestureStage ordinals 0 to 3 (TOP, LEFT, RIGHT, MOVE) map to ordinal plus one, and RESET and
     * DONE stay 0.
     */
    public static final int[] gestureStageMap;

    static {
        int[] keyTypeMap = new int[KeyType.values().length];
        keyTypeMap[0] = 1;
        keyTypeMap[1] = 2;
        keyTypeMap[4] = 3;
        keyTypeMap[2] = 4;
        keyTypeMap[3] = 5;
        keyTypeMap[9] = 6;
        keyTypeMap[8] = 7;
        keyTypeMap[10] = 8;
        keyTypeMap[5] = 9;
        keyTypeMap[6] = 10;
        keyTypeMap[7] = 11;
        int[] stageMap = new int[GestureStage.values().length];
        stageMap[0] = 1;
        stageMap[1] = 2;
        stageMap[2] = 3;
        stageMap[3] = 4;
        gestureStageMap = stageMap;
        int[] touchModeMap = new int[TouchMode.values().length];
        touchModeMap[1] = 1;
        touchModeMap[2] = 2;
        touchModeMap[3] = 3;
        touchModeMap[4] = 4;
        touchModeMap[6] = 5;
        touchModeMap[0] = 6;
        touchModeMap[5] = 7;
        touchModeMap[7] = 8;
    }
}
