package app.obderia.ui;

// What a pointer is doing.
public enum TouchMode {NORMAL, POPUP, CURSOR, SELECT, DELETE, REPEAT, GLIDE, DONE}
