/*
 * Turns a LayoutSpec into a KeyIndex of positioned keys for hexagonal or rectangular keyboards.
 * buildLayout picks rows of Cells for the page, shape and split setting and groups them into
 * layers, each paired with a Cluster. For hex layouts it pads those rows through padRows and
 * insertKey so that neighbouring rows stagger evenly. positionKeys then walks every layer from
 * left to right, centering each row, giving each key its coordinates, digit hint and alternates
 * from alternatesFor, and adding up the total width. The static tables are only read here, and the
 * methods keep no state between calls apart from the lists they are handed.
 */
package keyboard;

import app.obderia.ui.CommonUtilKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public final class KeyboardLayouts {
    public static final KeyboardLayouts INSTANCE = new KeyboardLayouts();

    /**
     * Stash pool for hex letter pages: padRows and the split hex builder take filler keys from it,
     * skipping any label already on the keyboard.
     */
    public static final List<String> punctuation = CollectionsKt.listOf(new String[]{",", ".", "?", "'", "-", "!", ";", ":", "/"});
    /**
     * Stash pool used the same way on the non-letter pages.
     */
    public static final List<String> brackets = CollectionsKt.listOf(new String[]{"<", ">", "[", "]", "{", "}", "=", "|", "%"});
    /**
     * Digit hint rows indexed by keyboard row: positionKeys reads entry rowIndex, so only the
     * first three rows can get digit hints.
     */
    public static final List<String> digits = CollectionsKt.listOf(new String[]{"1234567890", "@#$_&-+()/", "*\"':;!?~`|"});
    // Accented variants offered for a base letter.
    public static final Map accentMap = MapsKt.mapOf(new Pair[]{new Pair('a', "àáâäæãåā"), new Pair('c', "çćč"), new Pair('e', "èéêëēęė"), new Pair('i', "ìíîïī"), new Pair('n', "ñń"), new Pair('o', "òóôöõøœō"), new Pair('s', "ßśš"), new Pair('u', "ùúûüū"), new Pair('y', "ÿý"), new Pair('z', "žźż"), new Pair('l', "ł"), new Pair('g', "ğ"), new Pair('d', "ð"), new Pair('t', "þ"), new Pair('r', "ř")});
    // Related symbols offered for a symbol key.
    public static final Map symbolAccents = MapsKt.mapOf(new Pair[]{new Pair(".", "…·"), new Pair(",", ";"), new Pair("?", "¿!"), new Pair("!", "¡"), new Pair("'", "\"‘’“”«»"), new Pair("-", "–—_"), new Pair("$", "€£¥¢₹₩"), new Pair("%", "‰"), new Pair("+", "±"), new Pair("=", "≠≈"), new Pair("/", "\\÷"), new Pair("*", "×†★"), new Pair("(", "[{<"), new Pair(")", "]}>"), new Pair("&", "§"), new Pair("#", "№"), new Pair("0", "°∅"), new Pair("1", "¹½⅓¼"), new Pair("2", "²⅔"), new Pair("3", "³¾"), new Pair("<", "≤«"), new Pair(">", "≥»"), new Pair("^", "ˆ"), new Pair("~", "≈")});
    /**
     * Left-hand token rows of the split THUMB_HEX letters page, read by parseRows: plain tokens
     * become single keys, upper-case words such as "SPACE" become special keys, and tokens with a
     * pipe become split keys.
     */
    public static final List qwertyRows = CollectionsKt.listOf(new List[]{CollectionsKt.listOf(new String[]{"w", "e", "t"}), CollectionsKt.listOf(new String[]{"q", "a", "r", "g"}), CollectionsKt.listOf(new String[]{",;|.:", "SPACE", "f"}), CollectionsKt.listOf(new String[]{"z", "s", "d", "n"}), CollectionsKt.listOf(new String[]{"x", "c", "v"})});
    /**
     * Right-hand token rows of the same split layout; each row lines up with the row of the same
     * index in qwertyRows.
     */
    public static final List rightHandRows = CollectionsKt.listOf(new List[]{CollectionsKt.listOf(new String[]{"y", "i", "o"}), CollectionsKt.listOf(new String[]{"g", "u", "l", "p"}), CollectionsKt.listOf(new String[]{"h", "SPACE", "!\"|?'"}), CollectionsKt.listOf(new String[]{"n", "m", "j", "k"}), CollectionsKt.listOf(new String[]{"b", "EMOJI", "ENTER"})});
    /**
     * Centre symbol panel placed between the two halves; most of its tokens contain a pipe, and
     * each of those yields two half-height keys.
     */
    public static final List symbolRows = CollectionsKt.listOf(new List[]{CollectionsKt.listOf(new String[]{"£¥|$€", "~°|^§", ">»|<«", "[|({", "]|)}"}), CollectionsKt.listOf(new String[]{"1", "2", "3", "4"}), CollectionsKt.listOf(new String[]{"=|+·", "5", "6", "7", "||/\\"}), CollectionsKt.listOf(new String[]{"_|-–", "8", "9", "¡|¿"}), CollectionsKt.listOf(new String[]{"%|&", "@", "0", "#", "`|*"})});
    /**
     * Unsplit THUMB_HEX letters page: the left and right token rows joined row by row, with SYM
     * and MIC keys added to the middle row.
     */
    public static final List alphaRows = CollectionsKt.listOf(new List[]{CollectionsKt.listOf(new String[]{"w", "e", "t", "y", "i", "o"}), CollectionsKt.listOf(new String[]{"q", "a", "r", "g", "u", "l", "p"}), CollectionsKt.listOf(new String[]{"SYM", ",;|.:", "SPACE", "f", "h", "SPACE", "!\"|?'", "MIC"}), CollectionsKt.listOf(new String[]{"z", "s", "d", "n", "m", "j", "k"}), CollectionsKt.listOf(new String[]{"x", "c", "v", "b", "EMOJI", "ENTER"})});

    /**
     * Builds the long-press list in a fixed order: the given secondary first, then accents for the
     * lower-cased first character of label, then symbol variants looked up by the whole label. For
     * example "E" with secondary "3" gives "3" followed by the seven accented e letters, and "?"
     * with no secondary gives "¿" and "!". The label must be non-empty because its first character
     * is read.
     */
    public static ArrayList<String> alternatesFor(String label, String secondary) {
        ArrayList<String> alternates = new ArrayList<>();
        if (secondary != null) {
            alternates.add(secondary);
        }
        // accentMap is keyed by Character, so the lower-cased char is boxed to match; a label such
        // as "1" finds nothing here.
        String accents = (String) accentMap.get(Character.toLowerCase(label.charAt(0)));
        if (accents != null) {
            for (int i = 0; i < accents.length(); i++) {
                alternates.add(String.valueOf(accents.charAt(i)));
            }
        }
        // Only a whole-label match counts, so a label of several characters never picks up a
        // single-symbol entry.
        String symAccents = (String) symbolAccents.get(label);
        if (symAccents != null) {
            for (int i2 = 0; i2 < symAccents.length(); i2++) {
                alternates.add(String.valueOf(symAccents.charAt(i2)));
            }
        }
        return alternates;
    }

    /**
     * Converts layers of Pair(rows of Cells, Cluster) into Keys measured in key units: x grows
     * across layers, and y is the row index plus an offset inside the row. Each row is centered
     * within its layer's widest row; hex widths count cells, while rectangular widths add up
     * Cell.width. The final running offset becomes the KeyIndex width, and the largest row count
     * is stored with it. insertDigits turns on digit hints for the letters page.
     */
    public static KeyIndex positionKeys(List layers, KeyShape shape, LayoutSpec spec, boolean insertDigits) {
        ArrayList keys = new ArrayList<>();
        Iterator iterator = layers.iterator();
        // An empty layers list has no row count to take, so it fails here rather than building an
        // empty index.
        if (!iterator.hasNext()) {
            throw new NoSuchElementException();
        }
        // rowCount ends as the largest number of rows found in any layer.
        int rowCount = ((List) ((Pair) iterator.next()).getFirst()).size();
        while (iterator.hasNext()) {
            int size = ((List) ((Pair) iterator.next()).getFirst()).size();
            if (rowCount < size) {
                rowCount = size;
            }
        }
        // gap is the running x offset: each layer starts at gap, and its width is added after it,
        // so at the end gap holds the total width.
        float gap = 0.0F;
        int ordinal = 0;
        for (Object rawLayer : layers) {
            int layerIndex = ordinal + 1;
            // Guard against the layer index wrapping negative.
            if (ordinal < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            Pair pair = (Pair) rawLayer;
            List rows = (List) pair.getFirst();
            Cluster cluster = (Cluster) pair.getSecond();
            // Worked example: layers 5 and 6 wide with splitGap 1 and no CENTER. The first starts
            // at 0 and gap becomes 5, then 6 before the second layer, which starts at 6, and the
            // total is 12. A CENTER neighbour uses 0.35 instead of splitGap.
            if (ordinal > 0) {
                Cluster previous = (Cluster) ((Pair) layers.get(ordinal - 1)).getSecond();
                // Clusters next to the center panel sit closer together
                gap += cluster != Cluster.CENTER && previous != Cluster.CENTER ? spec.splitGap : 0.35F;
            }
            Iterator rowIterator = rows.iterator();
            if (!rowIterator.hasNext()) {
                throw new NoSuchElementException();
            }
            List rowCells = (List) rowIterator.next();
            // Layer width is the width of the widest row; HEX counts cells and RECT sums widths
            // through rowWidth. A layer with no rows throws just above.
            float layerWidth = shape == KeyShape.HEX ? rowCells.size() : rowWidth(rowCells);
            while (rowIterator.hasNext()) {
                List rowCells2 = (List) rowIterator.next();
                layerWidth = Math.max(layerWidth, shape == KeyShape.HEX ? rowCells2.size() : rowWidth(rowCells2));
            }
            int rowIndex = 0;
            for (Object rawRow : rows) {
                int nextRow = rowIndex + 1;
                if (rowIndex < 0) {
                    throw new ArithmeticException("Index overflow has happened.");
                }
                List singleRow = (List) rawRow;
                // Centers the row inside its layer and then shifts it by gap; for example, a layer
                // 7 wide holding a 6-key hex row starts at 0.5 plus gap, which gives the half-key
                // stagger.
                float cellLeft = (layerWidth - (shape == KeyShape.HEX ? singleRow.size() : rowWidth(singleRow))) / 2.0F + gap;
                // On the letters page, letter keys get digit hints from the matching digits row
                String digitRow;
                if (spec.page == Page.LETTERS && insertDigits) {
                    // getOrNull gives null for rows past the third, which switches hints off
                    // there.
                    digitRow = (String) CollectionsKt.getOrNull(digits, rowIndex);
                } else {
                    digitRow = null;
                }
                // idxLeft counts the letter keys already passed in this row of this layer, and
                // restarts at zero for each row.
                int idxLeft = 0;
                for (Cell cell : (List<Cell>) singleRow) {
                    // keyX is the center of the cell, because cellLeft is its left edge and moves
                    // on by each cell's width.
                    float keyX = cell.width / 2.0F + cellLeft;
                    String digitHint = null;
                    // Digit hints go only to letter CHAR keys outside the CENTER panel, and only
                    // when a digit row exists for this row.
                    if (cell.type == KeyType.CHAR && cluster != Cluster.CENTER && Character.isLetter(cell.label.charAt(0)) && digitRow != null) {
                        // letterCount is the number of letters in the alphabet's left string for
                        // this row; it stays 0 if the alphabet has no such row or no left string.
                        Pair rowPair = (Pair) CollectionsKt.getOrNull(spec.alphabet.rows, rowIndex);
                        String leftLetters;
                        int letterCount = 0;
                        if (rowPair != null && (leftLetters = (String) rowPair.getFirst()) != null) {
                            for (int index = 0; index < leftLetters.length(); index++) {
                                if (Character.isLetter(leftLetters.charAt(index))) {
                                    letterCount++;
                                }
                            }
                        }
                        // The right half continues the digits after the letters of the left half
                        int digitIndex;
                        // Example: a left string "qwert" gives letterCount 5, so the second letter
                        // of a RIGHT row gets digitIndex 6 and shows "7" from "1234567890"; an
                        // index past the end of the row gets no hint.
                        if (cluster == Cluster.RIGHT) {
                            digitIndex = letterCount + idxLeft;
                        } else {
                            digitIndex = idxLeft;
                        }
                        if (digitIndex >= 0 && digitIndex < digitRow.length()) {
                            digitHint = String.valueOf(digitRow.charAt(digitIndex));
                        }
                    }
                    // Counted after the hint is read, so the first letter uses index 0; the count
                    // runs even when hints are off.
                    if (cell.type == KeyType.CHAR && Character.isLetter(cell.label.charAt(0))) {
                        idxLeft++;
                    }
                    float widthOfCell = cell.width;
                    Cell bottom = cell.bottom;
                    if (bottom != null) {
                        // A split key yields a top and a bottom half key
                        for (Object rawPart : CollectionsKt.listOf(new Pair[]{new Pair(1, cell), new Pair(2, bottom)})) {
                            Pair part = (Pair) rawPart;
                            int v = ((Number) part.getFirst()).intValue();
                            Cell half = (Cell) part.getSecond();
                            KeyType type = half.type;
                            float y = rowIndex + (v == 1 ? 0.25F : 0.75F);
                            String label = half.label;
                            String hint = half.secondary;
                            ArrayList<String> alternates = alternatesFor(label, hint);
                            keys.add(new Key(type, label, keyX, y, cell.width, 0.5F, shape, hint, alternates, cluster, v));
                        }
                        // The whole cell moves cellLeft on once, since both halves share one
                        // column.
                        cellLeft += widthOfCell;
                        continue;
                    }
                    float y2 = rowIndex + 0.5F;
                    // A digit hint replaces the cell's own secondary, so it also becomes the first
                    // alternate.
                    String hint = digitHint == null ? cell.secondary : digitHint;
                    List alternates;
                    // Only character keys get long-press alternates; special keys get an empty
                    // list.
                    if (cell.type == KeyType.CHAR) {
                        alternates = alternatesFor(cell.label, hint);
                    } else {
                        alternates = CollectionsKt.emptyList();
                    }
                    // Full-height keys use variant 0, which sets them apart from the 1 and 2 used
                    // by split halves.
                    keys.add(new Key(cell.type, cell.label, keyX, y2, cell.width, 1.0F, shape, hint, alternates, cluster, 0));
                    cellLeft += widthOfCell;
                }
                rowIndex = nextRow;
            }
            // The layer's widest row width is added so the next layer starts past it.
            gap += layerWidth;
            ordinal = layerIndex;
        }
        Page page = spec.page;
        boolean split = spec.split;
        return new KeyIndex(keys, gap, rowCount, shape, split, page);
    }

    /**
     * Character cell with no hint and no bottom half.
     */
    public static Cell charKey(String label) {
        return new Cell(KeyType.CHAR, label, 0.0F, null, null, 28);
    }

    /**
     * One character key per UTF-16 char of labels, in order; an empty string gives an empty list.
     */
    public static ArrayList<Cell> charKeys(String labels) {
        ArrayList<Cell> destination = new ArrayList<>(labels.length());
        for (int i2 = 0; i2 < labels.length(); i2++) {
            destination.add(charKey(String.valueOf(labels.charAt(i2))));
        }
        return destination;
    }

    // Lengthens rows with keys from stashPool (or spaces on the last row) so the rows line up on the grid.
    public static void padRows(ArrayList rows, List stashPool) {
        // Gathers every CHAR label across all rows so that the filler pool below only offers
        // labels not yet on the keyboard, keeping the order of stashPool.
        ArrayList flat = new ArrayList<>();
        Iterator iterator = rows.iterator();
        while (iterator.hasNext()) {
            CollectionsKt.addAll(flat, (Iterable) iterator.next());
        }
        ArrayList charCells = new ArrayList<>();
        for (Object element : flat) {
            if (((Cell) element).type == KeyType.CHAR) {
                charCells.add(element);
            }
        }
        ArrayList labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(charCells, 10));
        for (Object element : charCells) {
            labels.add(((Cell) element).label);
        }
        Set used = new LinkedHashSet<>(labels);
        ArrayList unused = new ArrayList<>();
        for (Object element : stashPool) {
            if (!used.contains(element)) {
                unused.add(element);
            }
        }
        ArrayList pool = new ArrayList(unused);
        int lastIndex = rows.size() - 1;
        // First pass, from the third row down: each row is lengthened until it has at least as
        // many keys as the row two above it. A list with fewer than three rows skips this pass.
        if (2 <= lastIndex) {
            int i = 2;
            while (true) {
                int colsAbove = ((List) rows.get(i - 2)).size();
                while (((List) rows.get(i)).size() < colsAbove) {
                    // The last row receives SPACE cells instead of pool keys.
                    insertKey((List) rows.get(i), i == lastIndex, pool);
                }
                if (i == lastIndex) {
                    break;
                }
                i++;
            }
        }
        // Second pass: row i must have the parity of (row 0 size + i), so adjacent rows alternate
        // between odd and even lengths. Example: if row 0 has 7 keys, row 1 needs an even count
        // and row 2 an odd one. One insert flips the parity, so at most one key is added per row.
        if (1 <= lastIndex) {
            int i2 = 1;
            while (true) {
                int parity = (((List) rows.get(0)).size() + i2) % 2;
                if (((List) rows.get(i2)).size() % 2 != parity) {
                    insertKey((List) rows.get(i2), i2 == lastIndex, pool);
                }
                if (i2 == lastIndex) {
                    return;
                }
                i2++;
            }
        }
    }

    /**
     * Inserts one filler cell into row. With toSpace it adds a SPACE just before the first
     * existing SPACE, or at the end if there is none. Otherwise it adds a character key right
     * after the last CHAR cell, or at the front when the row has none. That key's label comes from
     * the front of stashPool, which it removes, or is "-" once the pool is empty.
     */
    public static void insertKey(List row, boolean toSpace, ArrayList stashPool) {
        int index = 0;
        int found = -1;
        if (toSpace) {
            Iterator iterator = row.iterator();
            while (iterator.hasNext()) {
                if (((Cell) iterator.next()).type == KeyType.SPACE) {
                    found = index;
                    break;
                }
                index++;
            }
            row.add(found < 0 ? row.size() : found, new Cell(KeyType.SPACE, null, 0.0F, null, null, 30));
            return;
        }
        ListIterator iterator = row.listIterator(row.size());
        while (iterator.hasPrevious()) {
            if (((Cell) iterator.previous()).type == KeyType.CHAR) {
                // After previous(), nextIndex is the index of the cell just returned.
                found = iterator.nextIndex();
                break;
            }
        }
        int idx = found + 1;
        // Removing the label from the pool means each stash label is used at most once per pool;
        // later inserts fall back to "-".
        String key = (String) (stashPool.isEmpty() ? "-" : stashPool.remove(0));
        row.add(idx, charKey(key));
    }

    /**
     * Chooses and assembles the rows for spec, then hands them to positionKeys. HEX with the
     * THUMB_HEX alphabet on the letters page uses the fixed token tables. Other HEX pages build
     * rows from the page's alphabet strings and pad them. All other specs are laid out as RECT.
     */
    public final KeyIndex buildLayout(LayoutSpec spec) {
        KeyShape shape = spec.shape;
        Page page = spec.page;
        boolean split = spec.split;
        if (shape == KeyShape.HEX) {
            // The fixed tables are parsed afresh on each call; insertDigits is false below, so
            // these layouts never get digit hints.
            if (spec.alphabet.id.equals(Alphabets.THUMB_HEX.id) && page == Page.LETTERS) {
                List layers;
                if (split) {
                    layers = CollectionsKt.listOf(new Pair[]{new Pair(parseRows(qwertyRows), Cluster.LEFT), new Pair(parseRows(symbolRows), Cluster.CENTER), new Pair(parseRows(rightHandRows), Cluster.RIGHT)});
                } else {
                    layers = CommonUtilKt.singletonListOf(new Pair(parseRows(alphaRows), Cluster.MAIN));
                }
                return positionKeys(layers, KeyShape.HEX, spec, false);
            }
            // bottomRowKeys must return at least three Pairs; each Pair holds the left and right
            // strings of one letter row.
            List rows = bottomRowKeys(spec);
            String first = (String) ((Pair) rows.get(0)).getFirst();
            String second = (String) ((Pair) rows.get(0)).getSecond();
            String third = (String) ((Pair) rows.get(1)).getFirst();
            String fourth = (String) ((Pair) rows.get(1)).getSecond();
            String fifth = (String) ((Pair) rows.get(2)).getFirst();
            String sixth = (String) ((Pair) rows.get(2)).getSecond();
            ArrayList layers = new ArrayList<>();
            List micKeys;
            if (spec.micKey) {
                micKeys = CommonUtilKt.singletonListOf(new Cell(KeyType.MIC, "mic", 0.0F, null, null, 28));
            } else {
                micKeys = CollectionsKt.emptyList();
            }
            List backKeys;
            if (spec.backspaceKey) {
                backKeys = CommonUtilKt.singletonListOf(new Cell(KeyType.BACKSPACE, null, 0.0F, null, null, 30));
            } else {
                backKeys = CollectionsKt.emptyList();
            }
            // Unsplit hex has four rows. Row one holds both strings. Row two puts a SPACE between
            // its strings and an optional backspace after them. Row three starts with the mode
            // key. The bottom row has toggle, emoji, optional mic, two stash keys around two
            // spaces, clipboard and enter.
            if (!split) {
                List stash;
                // The stash labels differ by page; they count as used, so padRows does not repeat
                // them.
                if (page == Page.LETTERS) {
                    stash = CollectionsKt.listOf(new String[]{"'", "?"});
                } else {
                    stash = CollectionsKt.listOf(new String[]{",", "."});
                }
                ArrayList firstRow = new ArrayList(charKeys(first + second));
                ArrayList secondRow = new ArrayList(CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(charKeys(third), new Cell(KeyType.SPACE, null, 0.0F, null, null, 30)), charKeys(fourth)), backKeys));
                ArrayList thirdRow = new ArrayList(CollectionsKt.plus(CommonUtilKt.singletonListOf(modeKey(page)), charKeys(fifth + sixth)));
                List bottomRow = CollectionsKt.plus(CollectionsKt.listOf(new Cell[]{toggleModeKey(page), new Cell(KeyType.EMOJI, "emoji", 0.0F, null, null, 28)}), micKeys);
                List bottomTail = CollectionsKt.listOf(new Cell[]{charKey((String) stash.get(0)), new Cell(KeyType.SPACE, null, 0.0F, null, null, 30), new Cell(KeyType.SPACE, null, 0.0F, null, null, 30), charKey((String) stash.get(1)), new Cell(KeyType.CLIPBOARD, "clip", 0.0F, null, null, 28), new Cell(KeyType.ENTER, "enter", 0.0F, null, null, 28)});
                ArrayList pad = CollectionsKt.arrayListOf(new List[]{firstRow, secondRow, thirdRow, new ArrayList(CollectionsKt.plus(bottomRow, bottomTail))});
                // Letters pages pad from punctuation and other pages from brackets, skipping
                // labels already present.
                padRows(pad, page == Page.LETTERS ? punctuation : brackets);
                layers.add(new Pair(pad, Cluster.MAIN));
                return positionKeys(layers, KeyShape.HEX, spec, true);
            }
            // Split hex gives each half four rows; rightStash is "'" on the letters page and "."
            // elsewhere.
            String leftStash = page == Page.LETTERS ? "-" : ",";
            String rightStash = page != Page.LETTERS ? "." : "'";
            ArrayList left = new ArrayList(charKeys(first));
            ArrayList center = new ArrayList(charKeys(third));
            // The SPACE goes at index 2, or at the end when the row has fewer than two keys.
            center.add(Math.min(2, center.size()), new Cell(KeyType.SPACE, null, 0.0F, null, null, 30));
            ArrayList leftLower = new ArrayList(charKeys(fifth));
            ArrayList leftRightRow0 = CollectionsKt.arrayListOf(new Cell[]{modeKey(page), toggleModeKey(page), new Cell(KeyType.EMOJI, "emoji", 0.0F, null, null, 28), charKey(leftStash), new Cell(KeyType.SPACE, null, 0.0F, null, null, 30), new Cell(KeyType.SPACE, null, 0.0F, null, null, 30)});
            ArrayList leftHalf = CollectionsKt.arrayListOf(new List[]{left, center, leftLower, leftRightRow0});
            ArrayList right2 = new ArrayList(charKeys(second));
            ArrayList right3 = new ArrayList(charKeys(fourth));
            right3.add(Math.min(2, right3.size()), new Cell(KeyType.SPACE, null, 0.0F, null, null, 30));
            right3.addAll(backKeys);
            ArrayList leftRightRow1 = new ArrayList(CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.listOf(new Cell[]{new Cell(KeyType.SPACE, null, 0.0F, null, null, 30), new Cell(KeyType.SPACE, null, 0.0F, null, null, 30)}), micKeys), CollectionsKt.listOf(new Cell[]{charKey(rightStash), new Cell(KeyType.CLIPBOARD, "clip", 0.0F, null, null, 28), new Cell(KeyType.ENTER, "enter", 0.0F, null, null, 28)})));
            ArrayList rightHalf = CollectionsKt.arrayListOf(new List[]{right2, right3, new ArrayList(charKeys(sixth)), leftRightRow1});
            // The labels in both halves decide which pool entries are still unused.
            ArrayList flat = new ArrayList<>();
            for (Object row : CollectionsKt.plus(leftHalf, rightHalf)) {
                CollectionsKt.addAll(flat, (Iterable) row);
            }
            ArrayList charCells = new ArrayList<>();
            for (Object element : flat) {
                if (((Cell) element).type == KeyType.CHAR) {
                    charCells.add(element);
                }
            }
            ArrayList labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(charCells, 10));
            for (Object element : charCells) {
                labels.add(((Cell) element).label);
            }
            Set used = new LinkedHashSet<>(labels);
            List source = page == Page.LETTERS ? punctuation : brackets;
            ArrayList unused = new ArrayList<>();
            for (Object element : source) {
                if (!used.contains(element)) {
                    unused.add(element);
                }
            }
            ArrayList pool = new ArrayList(unused);
            // The third row of each half is filled up to the length of its first row from one
            // shared pool, left half first, so the right half gets what the left did not take.
            while (((List) leftHalf.get(2)).size() < ((List) leftHalf.get(0)).size()) {
                String key = (String) (pool.isEmpty() ? "-" : pool.remove(0));
                ((List) leftHalf.get(2)).add(charKey(key));
            }
            while (((List) rightHalf.get(2)).size() < ((List) rightHalf.get(0)).size()) {
                String key2 = (String) (pool.isEmpty() ? "-" : pool.remove(0));
                ((List) rightHalf.get(2)).add(charKey(key2));
            }
            // padRows builds its own filtered copy of the list it is given, so these two calls
            // leave pool unchanged.
            padRows(leftHalf, pool);
            padRows(rightHalf, pool);
            layers.add(new Pair(leftHalf, Cluster.LEFT));
            // The optional digit panel goes between the halves as a CENTER layer, which also sets
            // both gaps beside it to 0.35.
            if (spec.centerPanel) {
                List panelPad = CollectionsKt.listOf(new List[]{charKeys("$123%"), charKeys("-456+="), charKeys("/789*"), charKeys("&,0.#:")});
                layers.add(new Pair(panelPad, Cluster.CENTER));
            }
            layers.add(new Pair(rightHalf, Cluster.RIGHT));
            return positionKeys(layers, KeyShape.HEX, spec, true);
        }
        // Rectangular layouts use the same alphabet strings, but widths come from Cell widths and
        // the space bar is sized to fill its row.
        List rows2 = bottomRowKeys(spec);
        String first2 = (String) ((Pair) rows2.get(0)).getFirst();
        String second3 = (String) ((Pair) rows2.get(0)).getSecond();
        String third2 = (String) ((Pair) rows2.get(1)).getFirst();
        String fourth2 = (String) ((Pair) rows2.get(1)).getSecond();
        String fifth2 = (String) ((Pair) rows2.get(2)).getFirst();
        String sixth2 = (String) ((Pair) rows2.get(2)).getSecond();
        Cell wideMode = Cell.withDefaultWidth(modeKey(page));
        List sideStart;
        // The backspace is 1.5 wide and goes at the end of the third letter row.
        if (spec.backspaceKey) {
            sideStart = CommonUtilKt.singletonListOf(new Cell(KeyType.BACKSPACE, null, 1.5F, null, null, 26));
        } else {
            sideStart = CollectionsKt.emptyList();
        }
        ArrayList layers2 = new ArrayList<>();
        if (!split) {
            ArrayList first3 = charKeys(first2 + second3);
            ArrayList second4 = charKeys(third2 + fourth2);
            List third3 = CollectionsKt.plus(CollectionsKt.plus(CommonUtilKt.singletonListOf(wideMode), charKeys(fifth2 + sixth2)), sideStart);
            // maxWidth is the widest of the three letter rows; the bottom row is fitted to it.
            float maxWidth = Math.max(rowWidth(first3), Math.max(rowWidth(second4), rowWidth(third3)));
            List fourth3 = CollectionsKt.listOf(new Cell[]{Cell.withDefaultWidth(toggleModeKey(page)), new Cell(KeyType.EMOJI, "emoji", 0.0F, null, null, 28), charKey(",")});
            Cell innerDot = charKey(".");
            List tail = CollectionsKt.plus(spec.micKey ? CollectionsKt.listOf(new Cell[]{innerDot, new Cell(KeyType.MIC, "mic", 0.0F, null, null, 28)}) : CommonUtilKt.singletonListOf(innerDot), new Cell(KeyType.ENTER, "enter", 1.5F, null, null, 24));
            // The space bar fills the rest of the widest row
            float spaceWidth = CommonUtilKt.coerceAtLeast(maxWidth - rowWidth(fourth3) - rowWidth(tail), 2.0F);
            // Bottom row order is toggle, emoji, comma, space, dot, optional mic, enter. For
            // example, a widest row of 10 and other bottom keys totalling 5.5 give a space of 4.5;
            // a result under 2 is raised to 2.
            List rowsAll = CollectionsKt.listOf(new List[]{first3, second4, third3, CollectionsKt.plus(CollectionsKt.plus(fourth3, new Cell(KeyType.SPACE, "space", spaceWidth, null, null, 24)), tail)});
            layers2.add(new Pair(rowsAll, Cluster.MAIN));
        } else {
            // Split rectangular: the left half takes the left strings, with the mode key leading
            // row three; the right half takes the right strings, with the optional backspace
            // ending row three.
            List left2 = CollectionsKt.listOf(new List[]{charKeys(first2), charKeys(third2), CollectionsKt.plus(CommonUtilKt.singletonListOf(wideMode), charKeys(fifth2))});
            List right4 = CollectionsKt.listOf(new List[]{charKeys(second3), charKeys(fourth2), CollectionsKt.plus(charKeys(sixth2), sideStart)});
            Iterator iterator = left2.iterator();
            if (!iterator.hasNext()) {
                throw new NoSuchElementException();
            }
            float leftMax = rowWidth((List) iterator.next());
            while (iterator.hasNext()) {
                leftMax = Math.max(leftMax, rowWidth((List) iterator.next()));
            }
            // Each half counts as at least 5.5 wide when its space bar is sized.
            float leftWidth = CommonUtilKt.coerceAtLeast(leftMax, 5.5F);
            Iterator iterator1 = right4.iterator();
            if (!iterator1.hasNext()) {
                throw new NoSuchElementException();
            }
            float rightMax = rowWidth((List) iterator1.next());
            while (iterator1.hasNext()) {
                rightMax = Math.max(rightMax, rowWidth((List) iterator1.next()));
            }
            float rightWidth = CommonUtilKt.coerceAtLeast(rightMax, 5.5F);
            List leftBottom = CollectionsKt.listOf(new Cell[]{Cell.withDefaultWidth(toggleModeKey(page)), new Cell(KeyType.EMOJI, "emoji", 0.0F, null, null, 28), charKey(",")});
            List tail2;
            if (spec.micKey) {
                tail2 = CollectionsKt.listOf(new Cell[]{charKey("."), new Cell(KeyType.MIC, "mic", 0.0F, null, null, 28)});
            } else {
                tail2 = CommonUtilKt.singletonListOf(charKey("."));
            }
            List rightBottom = CollectionsKt.plus(tail2, new Cell(KeyType.ENTER, "enter", 1.5F, null, null, 24));
            // The left space fills its half after toggle, emoji and comma, and the right one fills
            // its half after dot, optional mic and enter, each with a minimum of 1.5. The right
            // space opens its row, so both space bars sit on the inner edges of their halves.
            float spaceWidth = CommonUtilKt.coerceAtLeast(leftWidth - rowWidth(leftBottom), 1.5F);
            List left3 = CollectionsKt.plus(left2, CommonUtilKt.singletonListOf(CollectionsKt.plus(leftBottom, new Cell(KeyType.SPACE, "space", spaceWidth, null, null, 24))));
            layers2.add(new Pair(left3, Cluster.LEFT));
            if (spec.centerPanel) {
                List symbolPanel = CollectionsKt.listOf(new List[]{charKeys("123-"), charKeys("456+"), charKeys("789*"), charKeys(",0./")});
                layers2.add(new Pair(symbolPanel, Cluster.CENTER));
            }
            float spaceWidth2 = CommonUtilKt.coerceAtLeast(rightWidth - rowWidth(rightBottom), 1.5F);
            List right5 = CollectionsKt.plus(right4, CommonUtilKt.singletonListOf(CollectionsKt.plus(CommonUtilKt.singletonListOf(new Cell(KeyType.SPACE, "space", spaceWidth2, null, null, 24)), rightBottom)));
            layers2.add(new Pair(right5, Cluster.RIGHT));
        }
        // Both rectangular variants are positioned as RECT.
        return positionKeys(layers2, KeyShape.RECT, spec, true);
    }

    /**
     * Picks the key that opens the third letter row, by Page ordinal. Ordinal 0, the page
     * bottomRowKeys maps to the spec's alphabet, gets shift; ordinals 1 and 2 get SYMBOLS_ALT keys
     * with different labels. Reordering the Page constants changes these results.
     */
    public static Cell modeKey(Page page) {
        switch (page.ordinal()) {
            case 0:
                return new Cell(KeyType.SHIFT, "shift", 0.0F, null, null, 28);
            case 1:
                return new Cell(KeyType.SYMBOLS_ALT, "=\\<", 0.0F, null, null, 28);
            case 2:
                return new Cell(KeyType.SYMBOLS_ALT, "?123", 0.0F, null, null, 28);
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Page toggle on the bottom row: the letters page offers symbols, and every other page offers
     * letters.
     */
    public static Cell toggleModeKey(Page page) {
        if (page == Page.LETTERS) {
            return new Cell(KeyType.SYMBOLS, "?123", 0.0F, null, null, 28);
        }
        return new Cell(KeyType.LETTERS, "ABC", 0.0F, null, null, 28);
    }

    /**
     * Row strings for the page: ordinal 0 uses the spec's own alphabet, while 1 and 2 use the
     * fixed SYMBOLS and SYMBOLS_ALT alphabets, so symbol pages ignore the chosen alphabet.
     */
    public static List bottomRowKeys(LayoutSpec spec) {
        switch (spec.page.ordinal()) {
            case 0:
                return spec.alphabet.rows;
            case 1:
                return Alphabets.SYMBOLS.rows;
            case 2:
                return Alphabets.SYMBOLS_ALT.rows;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Sums the Cell widths as a double, then narrows to float; an empty row gives 0.
     */
    public static float rowWidth(List row) {
        Iterator iterator = row.iterator();
        double sum = 0.0;
        while (iterator.hasNext()) {
            sum += (double) ((Cell) iterator.next()).width;
        }
        return (float) sum;
    }

    /**
     * Turns token rows into Cell rows, keeping their order and row count; the special words map to
     * fixed keys, and any other token becomes a character key.
     */
    public static ArrayList parseRows(List rows) {
        ArrayList destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rows, 10));
        Iterator iterator = rows.iterator();
        while (iterator.hasNext()) {
            Iterable row = (List) iterator.next();
            ArrayList cells = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(row, 10));
            for (String spec : (Iterable<String>) row) {
                Cell keyCell;
                switch (spec) {
                    case "MIC":
                        keyCell = new Cell(KeyType.MIC, "mic", 0.0F, null, null, 28);
                        break;
                    case "SYM":
                        keyCell = new Cell(KeyType.SYMBOLS, "?123", 0.0F, null, null, 28);
                        break;
                    case "EMOJI":
                        keyCell = new Cell(KeyType.EMOJI, "emoji", 0.0F, null, null, 28);
                        break;
                    case "ENTER":
                        keyCell = new Cell(KeyType.ENTER, "enter", 0.0F, null, null, 28);
                        break;
                    case "SPACE":
                        keyCell = new Cell(KeyType.SPACE, null, 0.0F, null, null, 30);
                        break;
                    default: {
                        // "top|bottom" makes a key split into two halves
                        int pipe = StringsKt.indexOf(spec, '|', 1, false);
                        if (spec.length() > 1 && pipe > 0) {
                            String top = spec.substring(0, pipe);
                            String bottom = spec.substring(pipe + 1);
                            String topLabel = StringsKt.take(top, 1);
                            String topHint = StringsKt.drop(top, 1);
                            // A one-character top part has no hint and stays null, so
                            // alternatesFor adds nothing for it.
                            if (topHint.length() == 0) {
                                topHint = null;
                            }
                            String bottomLabel = StringsKt.take(bottom, 1);
                            String bottomRest = StringsKt.drop(bottom, 1);
                            String bottomHint = bottomRest.length() == 0 ? null : bottomRest;
                            Cell bottomCell = new Cell(KeyType.CHAR, bottomLabel, 0.0F, bottomHint, null, 20);
                            keyCell = new Cell(KeyType.CHAR, topLabel, 0.0F, topHint, bottomCell, 4);
                        } else {
                            // A token with no pipe after its first character, including a lone
                            // "|", keeps the whole string as its label.
                            keyCell = new Cell(KeyType.CHAR, spec, 0.0F, null, null, 28);
                        }
                        break;
                    }
                }
                cells.add(keyCell);
            }
            destination.add(cells);
        }
        return destination;
    }
}
