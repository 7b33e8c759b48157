package app.collections;

import java.util.Iterator;
import text.TextSequence;
import text.TextSequenceIterator;

/**
 * Iterable over either the indexed elements of a list adapter or a text sequence, depending on its kind.
 */
public final class SequenceIterable implements Iterable {
    /**
     * Kind 0 expects a ListAdapter source and any other kind a TextSequence; a mismatched source
     * throws ClassCastException in iterator().
     */
    public final int kind;
    public final Object source;

    public SequenceIterable(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        switch (kind) {
            case 0:
                // Reads the adapter's list directly instead of calling produce().
                return new IndexingIterator(((ListAdapter) this.source).list.iterator());
            default:
                {
                    TextSequence sequence = (TextSequence) this.source;
                    return new TextSequenceIterator(sequence);
                }
        }
    }
}
