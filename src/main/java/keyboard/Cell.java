package keyboard;

import kotlin.jvm.internal.Intrinsics;

// A key in the grid: what it does, what it reads, how much room it gets.
public final class Cell {
    // what it does.
    public final KeyType type;
    // what it reads.
    public final String label;
    // width in key-widths. One is standard.
    public final float width;
    // Secondary label. Null when there isn't one.
    public final String secondary;
    // The cell shown below this one; may be null.
    public final Cell bottom;

    /**
     * Type and label must be non-null. Secondary and bottom may be null.
     */
    public Cell(KeyType type, String label, float width, String secondary, Cell bottom) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(label, "label");

        this.type = type;
        this.label = label;
        this.width = width;
        this.secondary = secondary;
        this.bottom = bottom;
    }

    //  Bits in the mask replace label, width, secondary and bottom with their defaults
    public Cell(KeyType type, String label, float width, String secondary, Cell bottom, int mask) {
        // Mask bits: 2 gives an empty label, 4 gives width 1, 8 gives a null secondary, 16 gives a
        // null bottom. Bit 1 is ignored and type is always kept. Example: mask 24 keeps label and
        // width and clears secondary and bottom.
        this(type, (mask & 2) != 0 ? "" : label, (mask & 4) != 0 ? 1 : width, (mask & 8) != 0 ? null : secondary, (mask & 16) != 0 ? null : bottom);
    }

    //  Copy of the cell at width 1.5
    public static Cell withDefaultWidth(Cell oldCell) {
        // These checks repeat the constructor's null checks on the copied type and label.
        KeyType type = oldCell.type;
        Intrinsics.checkNotNullParameter(type, "type");
        String label = oldCell.label;
        Intrinsics.checkNotNullParameter(label, "label");
        // Secondary and bottom are carried over by reference, not copied.
        return new Cell(type, label, 1.5F, oldCell.secondary, oldCell.bottom);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Cell)) {
            return false;
        }
        Cell cell = (Cell)other;
        if (this.type != cell.type) {
            return false;
        }
        if (!Intrinsics.areEqual(this.label, cell.label)) {
            return false;
        }
        // Float.compare treats NaN widths as equal and 0.0 and -0.0 as different, matching
        // Float.hashCode.
        if (Float.compare(this.width, cell.width) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(this.secondary, cell.secondary)) {
            return false;
        }
        // This compares the bottom chain recursively, as does hashCode and toString.
        return Intrinsics.areEqual(this.bottom, cell.bottom);
    }

    @Override
    public final int hashCode() {
        int hash = this.type.hashCode();
        hash = (hash * 31) + this.label.hashCode();
        hash = (hash * 31) + Float.hashCode(this.width);
        hash = (hash * 31) + (this.secondary == null ? 0 : this.secondary.hashCode());
        return (hash * 31) + (this.bottom == null ? 0 : this.bottom.hashCode());
    }

    @Override
    public final String toString() {
        return "Cell(type=" + this.type + ", label=" + this.label + ", w=" + this.width + ", secondary=" + this.secondary + ", bottom=" + this.bottom + ")";
    }
}
