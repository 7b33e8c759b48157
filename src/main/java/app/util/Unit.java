package app.util;

/**
 * Marker values: the "not yet initialized" sentinel and the unit value.
 */
public final class Unit {
    /**
     * The sentinel is compared by identity; kinds other than 1 print with Object.toString.
     */
    public static final Unit UNINITIALIZED = new Unit(0);
    public static final Unit INSTANCE = new Unit(1);
    public final int kind;

    public Unit(int kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        switch (kind) {
            case 1:
                return "kotlin.Unit";
            default:
                return super.toString();
        }
    }
}
