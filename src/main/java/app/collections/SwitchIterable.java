package app.collections;

import iterators.WrappingIterator;
import java.util.Iterator;
import java.util.List;
import sequences.Sequence;
import sequences.SequenceIterator;
import sequences.SourceSequence;

/**
 * Sequence whose iterator depends on its kind: a list's iterator, a wrapping iterator over this
 * sequence, or an iterator over a wrapped source sequence.
 */
public final class SwitchIterable implements Sequence {
    /**
     * Kind 0 expects a List source, kind 1 does not use source, and any other kind expects a
     * SourceSequence; a mismatched source throws ClassCastException in iterator().
     */
    public final int kind;
    public final Object source;

    public SwitchIterable(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        switch (kind) {
            case 0:
                return ((List) this.source).iterator();
            case 1:
                return new WrappingIterator(this);
            default:
                {
                    SourceSequence sequence = (SourceSequence) this.source;
                    SequenceIterator inner = new SequenceIterator(sequence);
                    return new SequenceIterator(inner);
                }
        }
    }
}
