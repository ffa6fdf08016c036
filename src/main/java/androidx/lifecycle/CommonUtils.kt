/*
 * Static helpers with no shared state: a Jaro-Winkler similarity score for two strings, a null
 * guard, small wrappers over kotlinx flow operators, a table from shape names to drawable resource
 * ids, a UTF-8 byte counter, stack trace rendering and a set-only-once atomic update. The class
 * itself is a Gson ObjectConstructor that produces an empty concurrent map. Every helper is
 * independent of the others, so they can be called in any order and from any thread.
 */
package androidx.lifecycle

import android.text.TextUtils
import com.google.gson.internal.ObjectConstructor
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Arrays
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first as collectFirst

class CommonUtils : ObjectConstructor<Any> {
    companion object {
        /**
         * Returns a score from 0.0 to 1.0. Null on either side gives 0.0 and equal strings give
         * 1.0. Otherwise the shorter string goes first, so the prefix loop below never indexes
         * past its end. Example: "MARTHA" against "MARHTA" gives 0.9611.
         */
        @JvmStatic
        fun similarity(query: String?, targetPackage: String?): Double {
            fun jaroWinkler(str1: String, str2: String): Double {
                // Despite the parameter names, `longer` receives the first string, which is the
                // shorter one. It returns matches, unmatched positions and the common prefix
                // length, in that order.
                fun matchingCharacters(longer: String, shorter: String): IntArray {
                    var matches: Int = 0
                    // Characters count as matching only within this window, which is half the
                    // second string's length minus one. For six-letter strings that is 2.
                    val matchDistance: Int = Math.max(((shorter.length) / 2) - 1, 0)
                    val longerMatch: IntArray = IntArray(longer.length)
                    Arrays.fill(longerMatch, -1)
                    val shorterMatch: BooleanArray = BooleanArray(shorter.length)
                    for (i in 0 until longer.length) {
                        val char: Char = longer[i]
                        val start: Int = Math.max(i - matchDistance, 0)
                        val end: Int = Math.min(i + matchDistance + 1, shorter.length)
                        for (j in start until end) {
                            // Each position in the second string may be claimed once, and it goes
                            // to the earliest matching character. Without the flag, repeated
                            // letters would be counted twice.
                            if (!shorterMatch[j] && (char == shorter[j])) {
                                longerMatch[i] = j
                                shorterMatch[j] = true
                                matches++
                                break
                            }
                        }
                    }
                    // This collects the matched characters of each string in their own order, so
                    // the comparison below can spot out-of-order pairs.
                    val longerChars: CharArray = CharArray(matches)
                    val shorterChars: CharArray = CharArray(matches)
                    var k: Int = 0
                    for (i in 0 until longer.length) {
                        if (longerMatch[i] != -1) {
                            longerChars[k] = longer[i]
                            ++k
                        }
                    }
                    k = 0
                    for (i in 0 until shorter.length) {
                        if (shorterMatch[i]) {
                            shorterChars[k] = shorter[i]
                            ++k
                        }
                    }
                    // Each swapped pair produces two mismatches, and the formula halves the count.
                    // "MARTHA"/"MARHTA" has mismatches at T/H and H/T, giving 2, which counts as 1
                    // transposition.
                    var transpositions: Int = 0
                    for (i in 0 until matches) {
                        if (longerChars[i] != shorterChars[i]) {
                            transpositions++
                        }
                    }
                    var prefix: Int = 0
                    // At most four leading characters count toward the Winkler boost, and counting
                    // stops at the first difference. "MAR" gives 3.
                    for (i in 0 until Math.min(4, longer.length)) {
                        if (str1[i] == str2[i]) {
                            prefix++
                        } else {
                            break
                        }
                    }
                    return intArrayOf(matches, transpositions, prefix)
                }

                val mch: IntArray = matchingCharacters(str1, str2)
                val matches: Int = mch[0]
                // Returning here avoids dividing by zero matches. It is also the path for an empty
                // first string paired with a non-empty one.
                if (matches == 0) return 0.0
                val transpositions: Int = mch[1]
                val prefix: Int = mch[2]
                // This is the Jaro mean of three ratios. For the example above it is (6/6 + 6/6 +
                // (6-1)/6) / 3 ≈ 0.9444.
                val jaro: Double = ((((matches) / (str1.length).toDouble()) + ((matches) / (str2.length).toDouble()) + (((matches) - ((transpositions) / 2.0)) / (matches).toDouble())) / 3.0)
                // The prefix boost applies only at 0.7 and above. It adds 0.1 per prefix character
                // times the remaining gap: 0.9444 + 0.3 × 0.0556 ≈ 0.9611.
                return if (jaro < 0.7) jaro else jaro + (0.1 * prefix * (1.0 - jaro))
            }

            if (query == null || targetPackage == null) return 0.0
            if (TextUtils.equals(query, targetPackage)) return 1.0
            if (query.length > targetPackage.length) return jaroWinkler(targetPackage, query)
            return jaroWinkler(query, targetPackage)
        }

        /**
         * The message is built before the call, even when the value is non-null. A null value
         * throws NullPointerException with that text.
         */
        @JvmStatic
        fun <T: Any?> checkNotNull(`value`: T?, lazyMessage: String) {
            if (`value` == null) {
                throw NullPointerException(lazyMessage)
            }
        }

        // State flows are already distinct; other flows get a distinct wrapper, reusing an existing default one.
        @JvmStatic
        fun <T: Any?> Flow<T>.asSharedFlow(): Flow<T> {
            if (this is StateFlow<*>) return this
            return distinctUntilChanged()
        }

        /**
         * This delegates to kotlinx first(), which throws NoSuchElementException if the flow
         * completes without emitting.
         */
        @JvmStatic
        suspend fun <T: Any?> Flow<T>.first(): T {
            return collectFirst()
        }

        /**
         * A StateFlow never completes, so this suspends until some current or later value
         * satisfies the predicate.
         */
        @JvmStatic
        suspend fun <T: Any?> StateFlow<T>.firstMatching(predicate: suspend (T) -> Boolean): T {
            return collectFirst(predicate)
        }

        /**
         * Maps a shape name to a drawable id. "none" maps to 0.
         */
        @JvmStatic
        fun getShapeResId(shapeName: String): Int =
                when (shapeName) {
                    "none" -> 0
                    "circle" -> 2131231131
                    "circle_dash" -> 2131231132
                    "circle_gradient" -> 2131231133
                    "circle_holo" -> 2131231134
                    "circle_outline" -> 2131231135
                    "circle_slice" -> 2131231136
                    "diamond" -> 2131231137
                    "droid" -> 2131231138
                    "emblem" -> 2131231139
                    "file" -> 2131231140
                    "flower" -> 2131231141
                    "folder" -> 2131231142
                    "heart" -> 2131231143
                    "hexagon" -> 2131231144
                    "medal" -> 2131231145
                    "paw" -> 2131231146
                    "pebble" -> 2131231147
                    "pentagon" -> 2131231148
                    "rect" -> 2131231149
                    "rect_outline" -> 2131231150
                    "round_rect" -> 2131231151
                    "round_rect_outline" -> 2131231152
                    "shield" -> 2131231153
                    "squircle" -> 2131231154
                    "star" -> 2131231155
                    "sun" -> 2131231156
                    "tag" -> 2131231157
                    "tapered_rect" -> 2131231158
                    "teardrop" -> 2131231159
                    "vessel" -> 2131231160
                    "briefcase" -> 2131231129
                    "bulb" -> 2131231130
                    "bell" -> 2131231128
                    else -> {
                        // Any unrecognised name falls back to the same id as "circle".
                        2131231131
                    }
                }

        /**
         * True for exactly nine names, "none" included.
         */
        @JvmStatic
        fun isSpecialShape(shapeName: String) =
                shapeName == "none" || shapeName == "diamond" || shapeName == "sun" || shapeName == "file" ||
                        shapeName == "shield" || shapeName == "flower" || shapeName == "pebble" || shapeName == "tapered_rect" ||
                        shapeName == "vessel"

        /**
         * Counts the bytes the string would take in UTF-8 without encoding it. For example, "a€😀"
         * gives 1 + 3 + 4 = 8.
         */
        @JvmStatic
        fun utf8Length(string: String): Long {
            var i = 0
            val length = string.length

            var result = 0L
            while (i < length) {
                var c = string[i].code
                when {
                    // Handle ASCII (single-byte case).
                    c < 128 -> {
                        result++
                        i++
                    }

                    // Handle two-byte sequences.
                    c < 2048 -> {
                        result += 2
                        i++
                    }

                    // Handle three-byte sequences.
                    c < 0xD800 || c > 0xDFFF -> {
                        result += 3
                        i++
                    }

                    // Handle surrogates.
                    else -> {
                        // At the end of the string there is no next char, so 0 stands in. It fails
                        // the low-surrogate range test and the char is treated as unpaired.
                        val low =
                            if (i + 1 < length) {
                                string[i + 1].code
                            } else {
                                0
                            }
                        if (c > 0xDBFF || low !in 0xDC00..0xDFFF) {
                            // This isn't a valid surrogate pair, so it counts as a single byte.
                            result += 1
                            i++
                        } else {
                            result += 4
                            // A valid high/low pair is one code point, so both chars are consumed
                            // for its four bytes.
                            i += 2
                        }
                    }
                }
            }
            return result
        }

        @JvmStatic
        fun stackTraceToString(throwable: Throwable): String {
            val writer = StringWriter()
            val printWriter = PrintWriter(writer)
            throwable.printStackTrace(printWriter)
            // Flushing pushes any buffered text into the StringWriter before it is read.
            printWriter.flush()

            val result = writer.toString()

            return result
        }

        /**
         * Stores newValue only if the reference is still null. If another value is already
         * present, it returns and leaves that first value in place.
         */
        @JvmStatic
        fun setOnce(atomic: AtomicReference<RuntimeException>, newValue: RuntimeException) {
            while (true) {
                if (atomic.compareAndSet(null, newValue)) {
                    return
                } else if (atomic.get() != null && atomic.get() != null) {
                    return
                }
            }
        }
    }

    /**
     * Gson calls this for each instance it needs, so every call yields a new, empty
     * ConcurrentHashMap. That map rejects null keys and values.
     */
    override fun construct(): Any = ConcurrentHashMap<Any, Any>()
}
