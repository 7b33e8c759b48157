package keyboard;

// Whether keys are honeycomb cells or plain rects.
public enum KeyShape {
    /**
     * Only RECT changes distanceToKey. HEX measures from the key centre.
     */
    HEX, RECT
}
