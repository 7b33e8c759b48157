/*
 * Builds every layout once in the static initializer and exposes them as constants, and fromId
 * scans ALL for a matching id. Each row is a Pair of two strings that together give the row's
 * characters, such as "qwert" and "yuiop".
 */
package keyboard;

import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public abstract class Alphabets {
    // The QWERTY layout, also the fallback for unknown ids.
    public static final Alphabet QWERTY;

    // Thumb layout: same rows as QWERTY under its own id.
    public static final Alphabet THUMB_HEX;

    // All selectable letter layouts, in order.
    public static final List<Alphabet> ALL;

    // The symbols layout.
    public static final Alphabet SYMBOLS;

    // The alternate symbols layout.
    public static final Alphabet SYMBOLS_ALT;

    // Looks up a layout by id; returns QWERTY if no layout has that id.
    public static Alphabet fromId(String id) {
        // Linear scan in ALL order; the first layout whose id equals the argument wins, and the
        // loop stops there.
        Iterable all = (Iterable) ALL;
        Object element = null;
        Iterator iterator = all.iterator();

        while (true) {
            if (iterator.hasNext()) {
                Object candidate = iterator.next();
                Alphabet alphabet = (Alphabet) candidate;
                // equals is called on the layout's id, so a null argument matches nothing and
                // yields QWERTY.
                if (!alphabet.id.equals(id)) {
                    continue;
                }

                element = candidate;
                break;
            }

            break;
        }

        // Ids missing from ALL fall back: fromId("sym") returns QWERTY because SYMBOLS and
        // SYMBOLS_ALT are not in ALL.
        Alphabet result = element != null ? (Alphabet) element : QWERTY;
        return result;
    }

    static {
        // qRows is shared by QWERTY and THUMB_HEX, so their rows are equal while their different
        // ids keep the two layouts unequal.
        List qRows = CollectionsKt.listOf(new Pair[]{new Pair("qwert", "yuiop"), new Pair("asdfg", "hjkl"), new Pair("zxcvb", "nm")});
        QWERTY = new Alphabet("qwerty", "QWERTY", qRows);

        Alphabet qwertz = new Alphabet(
                "qwertz", "QWERTZ",
                CollectionsKt.listOf(new Pair[]{new Pair("qwert","zuiop"), new Pair("asdfg","hjkl"), new Pair("yxcvb","nm")})
        );
        Alphabet azerty = new Alphabet(
                "azerty", "AZERTY",
                CollectionsKt.listOf(new Pair[]{new Pair("azert","yuiop"), new Pair("qsdfg","hjklm"), new Pair("wxcvb","n")})
        );
        Alphabet colemak = new Alphabet(
                "colemak", "Colemak",
                CollectionsKt.listOf(new Pair[]{new Pair("qwfpg","jluy"), new Pair("arstd","hneio"), new Pair("zxcvb","km")})
        );
        Alphabet dvorak = new Alphabet(
                "dvorak", "Dvorak",
                CollectionsKt.listOf(new Pair[]{new Pair("',.py","fgcrl"), new Pair("aoeui","dhtns"), new Pair(";qjkx","bmwvz")})
        );

        THUMB_HEX = new Alphabet("thumbhex", "Thumb honeycomb (Typewise-style)", qRows);
        // ALL must be built after QWERTY and THUMB_HEX are assigned; built earlier, those slots
        // would hold null, since static fields start as null.
        ALL = CollectionsKt.listOf(new Alphabet[]{QWERTY, qwertz, azerty, colemak, dvorak, THUMB_HEX});

        Alphabet symbols = new Alphabet(
                "sym", "?123",
                CollectionsKt.listOf(new Pair[]{new Pair("12345","67890"), new Pair("@#$_&","-+()"), new Pair("*\"':",";!?/")})
        );
        Alphabet symbolsAlt = new Alphabet(
                "sym2", "=\\<",
                CollectionsKt.listOf(new Pair[]{new Pair("~`|•√","π÷×¶∆"), new Pair("£¢€¥^","°={}"), new Pair("\\%©®","™✓[]")})
        );

        // The symbol layouts are reachable only through these constants, not through fromId.
        SYMBOLS = symbols;
        SYMBOLS_ALT = symbolsAlt;
    }
}
