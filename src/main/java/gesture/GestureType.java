package gesture;

// The kinds of gesture a touch can be classified as.
public enum GestureType {
    /**
     * Each swipe direction is a separate constant, so the direction is part of the gesture kind.
     */
    TAP,
    SWIPE_UP,
    SWIPE_DOWN,
    SWIPE_LEFT,
    SWIPE_RIGHT
}
