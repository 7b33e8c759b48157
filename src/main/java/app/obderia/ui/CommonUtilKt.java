/*
 * Static helpers shared by the keyboard UI: float and int clamping, null-first comparison,
 * character folding and word extraction for suggestions, list and set builders, UTF-8 file
 * reading, chunked string writing and theme selection. readText relies on closeFinally so that a
 * failure while reading still closes the reader and keeps both exceptions. resolveTheme chooses
 * among the fixed palettes built here and fills in the accent colour looked up from
 * Preferences.accentColors. foldToBaseLetter stores its results in the HashMap held by
 * SpellingCost, so every caller shares one cache.
 */
package app.obderia.ui;

import android.content.ContextWrapper;
import android.os.Build;

import suggest.SpellingCost;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.text.Normalizer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.text.Charsets;

public abstract class CommonUtilKt {

    /**
     * Closes the resource after a use block. With no pending cause, a close failure propagates
     * unchanged. With a cause, a close failure is attached to the cause as a suppressed exception
     * and swallowed, so the caller can rethrow the original. A close exception identical to the
     * cause is not attached, because a throwable cannot suppress itself.
     */
    public static final void closeFinally(final Closeable closeable, final Throwable cause)
            throws IOException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        if (cause == null) {
            closeable.close();
        } else {
            try {
                closeable.close();
            } catch (Throwable closeException) {
                if (cause != closeException) {
                    // Below API 19 addSuppressed is reached reflectively.
                    Integer sdkVersion = Build.VERSION.SDK_INT;
                    if (sdkVersion != null && sdkVersion.intValue() < 19) {
                        Method addSuppressed = Throwable.class.getMethod("addSuppressed", Throwable.class);
                        if (addSuppressed != null) {
                            addSuppressed.invoke(cause, closeException);
                        }
                    } else {
                        cause.addSuppressed(closeException);
                    }
                }
            }
        }
    }

    /** Returns the [minimumValue] if this value is less than the [minimumValue], or this value otherwise. */
    public static float coerceAtLeast(float f, float minimumValue) {
        return f < minimumValue ? minimumValue : f;
    }

    /**
     * Clamps f into [minimumValue, maximumValue]; e.g. coerceIn(5f, 0f, 3f) returns 3f and
     * coerceIn(-1f, 0f, 3f) returns 0f. An inverted range throws before any comparison. A NaN f
     * fails both comparisons and is returned as NaN.
     */
    public static float coerceIn(float f, float minimumValue, float maximumValue) {
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.');
        }
        if (f < minimumValue) {
            return minimumValue;
        }
        return f > maximumValue ? maximumValue : f;
    }

    /**
     * Int clamp to [0, maximumValue]: coerceInZeroTo(-2, 10) gives 0 and coerceInZeroTo(15, 10)
     * gives 10. A negative maximum throws because the range would be empty.
     */
    public static int coerceInZeroTo(int i, int maximumValue) {
        int zero = 0;
        if (maximumValue >= zero) {
            return i < zero ? zero : i > maximumValue ? maximumValue : i;
        }
        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum 0.");
    }

    /**
     * Null-first ordering: the same reference, including two nulls, compares equal, and a lone
     * null sorts before any value. Otherwise the first value's compareTo decides.
     */
    public static int compareNullable(final Comparable comparable, final Comparable comparable2) {
        int zero = 0;
        if (comparable == comparable2) {
            return zero;
        }
        if (comparable == null) {
            return -1;
        }
        if (comparable2 == null) {
            return 1;
        }
        return comparable.compareTo(comparable2);
    }

    /**
     * Fixed dark colours with the caller's accent in the eighth argument and the last argument
     * true, the same layout as the amoled theme built in resolveTheme.
     */
    public static KbTheme darkPalette(final int accent) {
        return new KbTheme(-15855854, -13684682, -14474199, -11908011, -10723478, -855308, -6645086, accent, -15855854, -12171183, -14013647, true);
    }

    /**
     * Folds a character to a lowercase base letter for spelling comparison. NFD splits a
     * precomposed letter into a base plus combining marks; the first char is taken as the base and
     * lowercased. E.g. 'É' becomes "E" plus an acute mark, giving 'e'. Results are stored per
     * input char in SpellingCost.cache, so each distinct char is normalised once.
     */
    public static char foldToBaseLetter(final char c) {
        HashMap cache = SpellingCost.cache;
        Character key = Character.valueOf(c);
        Object folded = cache.get(key);
        if (folded == null) {
            String normalizedDecomposition = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD);
            Intrinsics.checkNotNull(normalizedDecomposition);
            Character firstOrNull;
            // An empty decomposition falls back to lowercasing the original char.
            if (normalizedDecomposition.length() == 0) {
                firstOrNull = null;
            } else {
                firstOrNull = normalizedDecomposition.charAt(0);
            }
            char lowerCase = Character.toLowerCase(firstOrNull != null ? firstOrNull.charValue() : c);
            // ß has no NFD decomposition; fold it to s.
            if (lowerCase == (char) 223) {
                lowerCase = 's';
            }
            folded = Character.valueOf(lowerCase);
            cache.put(key, folded);
        }
        return (Character) folded;
    }

    /**
     * Accepts both Java whitespace and Unicode space separators, so non-breaking spaces, which
     * Character.isWhitespace rejects, also count as word boundaries.
     */
    public static boolean isWhitespaceChar(final char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * Letters and apostrophes form words, so "don't" is one word, while digits and hyphens end a
     * word.
     */
    public static boolean isWordChar(final char c) {
        return Character.isLetter(c) || c == '\'';
    }

    /**
     * Returns the last word before any trailing plain spaces, or null. Only ' ' is skipped, so a
     * trailing tab or newline leaves a non-word char last and yields null. E.g. "say 'hi' " skips
     * the space, scans back over "'hi'" to the space before it, then trims the apostrophes to
     * "hi".
     */
    public static String extractLastWord(String str) {
        int i = str.length() - 1;
        while (i >= 0 && str.charAt(i) == ' ') {
            i--;
        }
        if (i < 0) {
            return null;
        }
        // Text ending in punctuation, such as "hi.", has no word directly at its end.
        if (!CommonUtilKt.isWordChar(str.charAt(i))) {
            return null;
        }
        int end = i + 1;
        while (i >= 0 && CommonUtilKt.isWordChar(str.charAt(i))) {
            i--;
        }
        String word = str.subSequence(i + 1, end).toString();
        Intrinsics.checkNotNullParameter(word, "<this>");
        // Trim apostrophes from both ends of the word.
        int start = 0;
        int last = word.length() - 1;
        boolean startFound = false;
        // A single loop first advances start past leading apostrophes, then, once a non-apostrophe
        // is found, moves last back over trailing ones. For "''", start passes last and the slice
        // is empty.
        while (start <= last) {
            char ch = word.charAt(startFound ? last : start);
            boolean isApostrophe = ch == '\'';
            if (!startFound) {
                if (!isApostrophe) {
                    startFound = true;
                } else {
                    start++;
                }
            } else {
                if (!isApostrophe) {
                    break;
                }
                last--;
            }
        }
        String trimmed = word.subSequence(start, last + 1).toString();
        // A word made only of apostrophes trims to empty and is reported as null.
        return trimmed.length() == 0 ? null : trimmed;
    }

    /**
     * Same argument layout as darkPalette, with light colours and the last argument false.
     */
    public static KbTheme lightPalette(final int accent) {
        return new KbTheme(-1775893, -1, -3288872, -4933438, -5854540, -15395302, -9736584, accent, -1249550, -1, -2959908, false);
    }

    /**
     * Wraps Collections.singletonList, which returns an immutable one-element list.
     */
    public static List singletonListOf(final Object element) {
        final List list = Collections.singletonList(element);
        Intrinsics.checkNotNullExpressionValue(list, "singletonList(...)");
        return list;
    }

    /**
     * Reads the whole file as UTF-8 in 8192-char chunks until read returns -1. On failure the
     * reader is closed through closeFinally, which attaches any close exception to the original
     * error before it is rethrown. On success the reader is closed normally, and a close failure
     * propagates.
     */
    public static String readText(final File file) throws IOException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        final Charset charset = Charsets.UTF_8;
        Intrinsics.checkNotNullParameter(charset, "charset");
        final InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), charset);
        String text;
        try {
            StringWriter writer = new StringWriter();
            char[] buffer = new char[8192];
            for (int read = inputStreamReader.read(buffer); read >= 0; read = inputStreamReader.read(buffer)) {
                writer.write(buffer, 0, read);
            }
            text = writer.toString();
            Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
        } catch (Throwable error) {
            closeFinally(inputStreamReader, error);
            throw error;
        }
        inputStreamReader.close();
        return text;
    }

    /**
     * Builds the keyboard theme from the "accent" and "theme" preferences and the system night
     * mode.
     */
    public static KbTheme resolveTheme(final ContextWrapper contextWrapper, final Preferences preferences) {
        Intrinsics.checkNotNullParameter(preferences, "prefs");
        // Linear search for the accent pair whose key equals the stored accent name, defaulting to
        // "blue". The preference is read again for each entry compared.
        final Iterator iterator = Preferences.accentColors.iterator();
        Object obj;
        do {
            if (!iterator.hasNext()) {
                obj = null;
                break;
            }
            obj = iterator.next();
        } while (!Intrinsics.areEqual(((Pair) obj).getFirst(), preferences.readString("accent", "blue")));
        final Pair accent = (Pair) obj;
        // An unknown accent name falls back to the colour of the first accentColors entry, so that
        // list must not be empty.
        final int intValue = ((Number) (accent != null ? accent.getSecond() : ((Pair) Preferences.accentColors.get(0)).getSecond())).intValue();
        // Masks uiMode with Configuration.UI_MODE_NIGHT_MASK (0x30) and compares the result with
        // UI_MODE_NIGHT_YES (0x20).
        final boolean nightMode = (contextWrapper.getResources().getConfiguration().uiMode & 0x30) == 32;
        final String string = preferences.readString("theme", "system");
        // "amoled" uses its own fixed colours, and "dark" and "light" force a palette. Any other
        // value, including the default "system", follows night mode.
        if (string.equals("amoled")) {
            return new KbTheme(-16777216, -14803423, -15461354, -12829630, -11184804, -855308, -7697774, intValue, -16777216, -13290182, -14935009, true);
        }
        if (string.equals("dark")) {
            return CommonUtilKt.darkPalette(intValue);
        }
        if (string.equals("light")) {
            return CommonUtilKt.lightPalette(intValue);
        }
        return nightMode ? CommonUtilKt.darkPalette(intValue) : CommonUtilKt.lightPalette(intValue);
    }

    /**
     * Picks the smallest form: an empty set, an immutable singleton, or a LinkedHashSet. The
     * LinkedHashSet keeps first-seen order, drops duplicates and is sized by mapCapacity so all
     * elements fit without rehashing.
     */
    public static Set setOf(Object... elements) {
        int length = elements.length;
        switch (length) {
            case 0: {
                return SetsKt.emptySet();
            }
            case 1: {
                Set single = Collections.singleton(elements[0]);
                Intrinsics.checkNotNullExpressionValue(single, "singleton(...)");
                return single;
            }
            default: {
                Set set = new LinkedHashSet<>(MapsKt.mapCapacity(elements.length));
                for (int index = 0; index < elements.length; index++) {
                    set.add(elements[index]);
                }
                return set;
            }
        }
    }

    /**
     * Half-open range with step 1: (0, 3) covers 0, 1, 2. A limit of Integer.MIN_VALUE returns
     * IntRange.EMPTY because limit - 1 would overflow.
     */
    public static IntRange rangeUntil(int count, int limit) {
        if (limit <= Integer.MIN_VALUE) {
            return IntRange.Companion.getEMPTY();
        }
        // A limit at or below count also gives an empty range; e.g. (5, 5) becomes 5..4.
        return new IntRange(count, limit - 1);
    }

    /**
     * Writes s to the stream in the given charset. Strings under 16384 chars are encoded in one
     * getBytes call. Longer strings are encoded in 8192-char chunks, so the full byte array is
     * never built at once, and malformed or unmappable input is replaced rather than failing.
     */
    public static final void writeStringTo(final FileOutputStream fileOutputStream, final String s, final Charset charset) throws IOException {
        Intrinsics.checkNotNullParameter(charset, "charset");
        if (s.length() < 16384) {
            final byte[] bytes = s.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            fileOutputStream.write(bytes);
            return;
        }
        final CharsetEncoder encoder = charset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
        final int bufferSize = 8192;
        final CharBuffer charBuffer = CharBuffer.allocate(bufferSize);
        Intrinsics.checkNotNull(encoder);
        // Sized for 8192 chars at the charset's worst-case bytes per char, e.g. 8192 * 3 for
        // UTF-8, so one chunk's output fits.
        final ByteBuffer byteBuffer = ByteBuffer.allocate(bufferSize * (int) (float) Math.ceil(encoder.maxBytesPerChar()));
        Intrinsics.checkNotNullExpressionValue(byteBuffer, "allocate(...)");
        // Chars left unencoded by the previous chunk, kept at the start of the buffer.
        int carried = 0;
        int end;
        for (int start = 0; start < s.length(); start = end) {
            // Fresh chars fill the space after any carried char; e.g. with one carried char, up to
            // 8191 new chars are copied into positions 1 onward.
            final int min = Math.min(bufferSize - carried, s.length() - start);
            end = start + min;
            final char[] array = charBuffer.array();
            Intrinsics.checkNotNullExpressionValue(array, "array(...)");
            s.getChars(start, end, array, carried);
            ((Buffer) charBuffer).limit(min + carried);
            // endOfInput lets the encoder finish on the last chunk. On earlier chunks it may leave
            // a trailing high surrogate unread until its low surrogate arrives.
            final boolean endOfInput = end == s.length();
            carried = 1;
            if (encoder.encode(charBuffer, byteBuffer, endOfInput).isUnderflow()) {
                fileOutputStream.write(byteBuffer.array(), 0, byteBuffer.position());
                // Leftover input, such as that surrogate, is moved to index 0 and counted as one
                // carried char for the next chunk; otherwise nothing is carried.
                if (charBuffer.position() != charBuffer.limit()) {
                    charBuffer.put(0, charBuffer.get());
                }
                else {
                    carried = 0;
                }
                ((Buffer) charBuffer).clear();
                ((Buffer) byteBuffer).clear();
                continue;
            }
            // Any result other than underflow, which with replacement enabled means overflow,
            // stops the write with an IllegalStateException.
            throw new IllegalStateException("Check failed.");
        }
    }
}
