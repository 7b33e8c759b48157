package app.obderia.ui

import java.util.Arrays
import keyboard.Key
import keyboard.KeyType
import suggest.ScoredTrie

/** A keyboard surface that ignores every call, plus helpers for
 *  gesture paths, word casing and word frequency lists. */
class InputMath : KeyboardSurface {
    /**
     * Every surface call is ignored, and longPressKey always answers false.
     */
    override fun setDeleteCount(count: Int) {}
    override fun setBounds(left: Float, top: Float, right: Float, bottom: Float) {}
    override fun deleteWord() {}
    override fun finishGesture() {}
    override fun moveCursor(x: Int, y: Int, dragging: Boolean) {}
    override fun typeLabel(text: String, x: Float, y: Float, mirror: Boolean) {}
    override fun onGlide(xs: FloatArray, ys: FloatArray, count: Int) {}
    override fun setFolded(folded: Boolean) {}
    override fun startSelection() {}
    override fun undoDelete() {}
    override fun pressKey(key: Key) {}
    override fun longPressKey(type: KeyType): Boolean = false
    override fun pressKey(type: KeyType) {}
    override fun flush() {}
    companion object {
        @JvmStatic
        fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
            val dx = x1 - x2
            val dy = y1 - y2
            return Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
        }

        @JvmStatic
        fun pathLength(xs: FloatArray, ys: FloatArray, count: Int): Float {
            var total = 0f
            for (i in 1 until count)
                // Vertical steps count at 0.866 of their length: (0,0) to (0,10) measures 8.66.
                // Fewer than two points gives 0.
                total += distance(xs[i - 1], ys[i - 1] * 0.866f, xs[i], ys[i] * 0.866f)
            return total
        }

        @JvmStatic
        fun capitalizeFirst(word: String): String {
            if (word.isEmpty()) return word
            val head = word[0].toString().uppercase()
            // 'ß' uppercases to "SS" and becomes "Ss". Single-char cases use titlecase, so 'ǆ'
            // gives 'ǅ', not 'Ǆ'.
            val cased = if (head.length > 1) {
                // A letter that uppercases to several chars: first stays
                // upper, the rest lower, except for '\u0149'.
                if (word[0] == '\u0149') head else head[0] + head.substring(1).lowercase()
            } else Character.toTitleCase(word[0]).toString()
            return cased + word.substring(1)
        }

        /**
         * Zero gives -Infinity and negative input gives NaN.
         */
        @JvmStatic
        fun log2(x: Float): Float = (Math.log(x.toDouble()) / Math.log(2.0)).toFloat()

        /** Recase [word] to [typed]'s pattern, keeping the right
         *  letters uppercase (typed MTV => MTV). */
        @JvmStatic
        fun matchCase(typed: String, word: String): String {
            if (typed.isEmpty()) return word
            // Only letters count, so typed "3D" has one letter and, since '3' is not uppercase,
            // returns the word unchanged.
            val letters = typed.filter { it.isLetter() }
            // A single capital such as "I" skips this and goes through capitalizeFirst.
            if (letters.length > 1 && letters.all { it.isUpperCase() })
                return word.uppercase()
            // A word with capitals of its own keeps them.
            if (word.any { it.isUpperCase() }) return word
            return if (typed[0].isUpperCase()) capitalizeFirst(word) else word
        }

        /**
         * Always returns 32 points spaced 31 equal steps apart, and count must be at least 1. A
         * line from (0,0) to (31,0) gives x = 0, 1, …, 31.
         */
        @JvmStatic
        fun resamplePath(xs: FloatArray,
                                 ys: FloatArray, count: Int): Array<FloatArray> {
            val samplesX = FloatArray(32)
            val samplesY = FloatArray(32)
            // A tap has a single point, so every sample sits on it.
            if (count == 1) {
                Arrays.fill(samplesX, 0, 32, xs[0])
                Arrays.fill(samplesY, 0, 32, ys[0])
                return arrayOf(samplesX, samplesY)
            }
            var total = 0f
            for (i in 1 until count)
                total += distance(xs[i - 1], ys[i - 1], xs[i], ys[i])
            if (total == 0f) {
                Arrays.fill(samplesX, 0, 32, xs[0])
                Arrays.fill(samplesY, 0, 32, ys[0])
                return arrayOf(samplesX, samplesY)
            }
            val step = total / 31
            samplesX[0] = xs[0]
            samplesY[0] = ys[0]
            var curX = xs[0]
            var curY = ys[0]
            var index = 1
            var src = 1
            // Distance walked since the last emitted sample.
            var carried = 0f
            while (src < count && index < 32) {
                val segment = distance(curX, curY, xs[src], ys[src])
                val reached = carried + segment
                // src is not advanced here, so one long segment can yield several samples. The
                // segment > 0 check avoids dividing by zero.
                if (reached >= step && segment > 0f) {
                    val t = (step - carried) / segment
                    // Place the sample where the step ends on this segment.
                    curX += (xs[src] - curX) * t; curY += (ys[src] - curY) * t; samplesX[index] = curX; samplesY[index] = curY; index++
                    carried = 0f
                } else {
                    curX = xs[src]; curY = ys[src]; src++
                    carried = reached
                }
            }
            // Pad the remaining samples with the last point.
            while (index < 32) {
                // Float rounding can end the walk a sample short, and these copies of the last
                // point cover that.
                samplesX[index] = xs[count - 1];
                samplesY[index] = ys[count - 1]; index++
            }
            return arrayOf(samplesX, samplesY)
        }

        /** Parse "word<TAB>count" lines into a scored trie, scoring
         *  each word with its count divided by 100. */
        @JvmStatic
        fun loadWordFrequencies(lines: Sequence<String>): ScoredTrie {
            val words = ScoredTrie()
            for (line in lines) {
                val tab = line.indexOf('\t')
                // Skips lines with no tab and lines whose word is empty.
                if (tab <= 0) continue
                // Everything after the first tab must parse as an Int, so "hi\t250" scores 2.5
                // while "hi\t2\tx" is skipped.
                val frequency = line.substring(tab + 1).trim().toIntOrNull() ?: continue
                words.insert(line.substring(0, tab), frequency / 100f)
            }
            return words
        }
    }
}
