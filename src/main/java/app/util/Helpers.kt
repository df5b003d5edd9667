/*
 * Stateless helpers that build strings, read trimmed view text, fill intent extras, format
 * BigDecimal values, compare response codes and fill encrypted request maps, which lets callers
 * such as BrandClickListener stay one-liners. The file-level suppression lets the code name
 * Result.Failure and cancelConsumed, which are internal to the Kotlin standard library and
 * kotlinx.coroutines.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util

import android.content.Intent
import android.graphics.Canvas
import android.net.Uri
import android.util.Log
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.fennotro.ecommerce.system.Global
import com.fennotro.ecommerce.system.server_request.ResponseCodes
import java.math.BigDecimal
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.cancelConsumed

object Helpers {
    /**
     * Stores a new empty list under key, replacing any old value, and returns that same list, so
     * items added later show up in the map.
     */
    fun newListInMap(map: MutableMap<Any?, Any?>, key: Any?): ArrayList<Any?> =
        ArrayList<Any?>().also { map[key] = it }
    /**
     * Any other value yields a new IntRef whose element is 0.
     */
    fun createIntRef(value: Any?): Ref.IntRef {
        // Rethrows the exception when the value holds a failed result
        if (value is Result.Failure) throw value.exception
        return kotlin.jvm.internal.Ref.IntRef()
    }
    /**
     * Any other value yields a new ObjectRef whose element is null, and T is not checked against
     * value.
     */
    fun <T> createObjectRef(value: Any?): Ref.ObjectRef<T> {
        // Rethrows the exception when the value holds a failed result
        if (value is Result.Failure) throw value.exception
        return kotlin.jvm.internal.Ref.ObjectRef<T>()
    }
    fun restoreCanvasCount(startMarker: Int, canvas: Canvas, savedCount: Int, endMarker: Int) {
        // Restores the canvas to the save level savedCount and drops every later save.
        canvas.restoreToCount(savedCount)
    }
    fun logWarning(capacity: Int, first: String?, second: String?, tag: String?) {
        // Joins first and then second, writing null parts as the text null; capacity only sets the
        // builder's starting size.
        Log.w(tag, StringBuilder(capacity).apply { append(first); append(second) }.toString())
    }
    fun <E> cancelConsumedChannel(startMarker: Int, channel: ReceiveChannel<E>, e: Throwable?, endMarker: Int) {
        channel.cancelConsumed(e)
    }
    fun putTrimmedTextExtra(view: TextView, viewName: String?, nullMessage: String?, intent: Intent, key: String?) {
        // The text is read and trimmed at call time, so "  Acme " is stored under key as "Acme".
        intent.putExtra(key, view.text.toString().trim())
    }
    fun setPlainDecimalText(view: TextView, viewName: String?, decimal: BigDecimal) {
        // No exponent form is used, so 1E+3 shows as 1000, and the scale is kept, so 1.50 stays
        // 1.50.
        view.text = decimal.toPlainString()
    }
    fun invokeOnCharAt(sequence: CharSequence, i: Int, function: (Char) -> Any?): Any? = function(sequence[i])
    fun appendFragmentLog(builder: StringBuilder, fragment: Fragment?, tag: String?) {
        // Appends to whatever the builder already holds and then logs the whole text at debug
        // level.
        builder.append(fragment)
        Log.d(tag, builder.toString())
    }
    fun appendStrippedDecimal(decimal: BigDecimal, builder: StringBuilder, suffix: String?) {
        // For example, 2.500 becomes 2.5 and 1E+2 becomes 100 before suffix is added.
        builder.append(decimal.stripTrailingZeros().toPlainString())
        builder.append(suffix)
    }
    /**
     * Only the field is trimmed, so " 12 " matches "12" but not " 12".
     */
    fun isTextEqual(text: TextInputEditText, name: String?, expected: String?): Boolean =
        text.text.toString().trim() == expected
    /**
     * Both checks compare against the code's string form, so a null s gives false.
     */
    fun isFailedCode(companion: ResponseCodes.Companion, s: String?): Boolean = s == companion.FAILED.toString()
    fun isSuccessfulCode(companion: ResponseCodes.Companion, s: String?): Boolean = s == companion.SUCCESS.toString()
    fun concatWithInt(capacity: Int, s: String?, i: Int): String =
        StringBuilder(capacity).apply { append(s); append(i) }.toString()
    fun concatTwo(capacity: Int, s1: String?, s2: String?): String =
        StringBuilder(capacity).apply { append(s1); append(s2) }.toString()
    fun concatThree(capacity: Int, s1: String?, s2: String?, s3: String?): String =
        StringBuilder(capacity).apply { append(s1); append(s2); append(s3) }.toString()
    /**
     * Gives lowercase hex without leading zeros and writes negatives in two's complement, so 255
     * gives ff and -1 gives ffffffff; the whole builder text is returned.
     */
    fun appendHex(i: Int, builder: StringBuilder): String = builder.append(Integer.toHexString(i)).toString()
    fun getTrimmedText(view: TextView, viewName: String?, nullMessage: String?): String =
        view.text.toString().trim()
    /**
     * For example, (5, 2, 3, 1) gives (5 - 2) * 3 + 1 = 10.
     */
    fun scaleWithOffset(f: Float, f1: Float, f2: Float, f3: Float): Float = (f - f1) * f2 + f3
    /**
     * A null s counts as the text null, so lengthPlus(null, 1) is 5.
     */
    fun lengthPlus(s: String?, i: Int): Int = s.toString().length + i
    fun appendViewValue(view: RecyclerView, builder: StringBuilder): String = builder.append(view).toString()
    fun putEncryptedText(
        text: TextInputEditText,
        name: String?,
        companion: Global.Companion,
        map: java.util.HashMap<String, String>,
        key: String,
        nextKey: String,
    ): String {
        // The key is stored as given and only the trimmed text is encrypted. The encrypted nextKey
        // is returned and never put in the map.
        map[key] = companion.encrypt(text.text.toString().trim())
        return companion.encrypt(nextKey)
    }
    fun putEncryptedAndEncrypt(
        companion: Global.Companion,
        value: String,
        map: java.util.HashMap<String, String>,
        key: String,
        nextKey: String,
    ): String {
        // The key is stored unencrypted. The encrypted nextKey is only returned.
        map[key] = companion.encrypt(value)
        return companion.encrypt(nextKey)
    }
    /**
     * Null parts print as null, so concatInt(null, 5) is null5.
     */
    fun concatInt(s: String?, i: Int): String = s + i
    fun concatIntAndString(s: String?, i: Int, s2: String?): String = s + i + s2
    fun concatLong(s: String?, l: Long): String = s + l
    fun concatUri(s: String?, uri: Uri?): String = s + uri
    fun concatFragment(s: String?, fragment: Fragment?, s2: String?): String = s + fragment + s2
    fun concatObject(s: String?, o: Any?): String = s + o
    fun concatStrings(s1: String?, s2: String?): String = s1 + s2
    /**
     * Returns i minus integer, so subtractFromInt(3, 10) is 7.
     */
    fun subtractFromInt(integer: Int, i: Int): Int = i - integer
    fun concatThreeStrings(s1: String?, s2: String?, s3: String?): String = s1 + s2 + s3
    /**
     * These three append to the caller's builder, which changes it, and return its full text.
     */
    fun appendIntAndChar(builder: StringBuilder, i: Int, c: Char): String {
        builder.append(i); builder.append(c); return builder.toString()
    }
    fun appendIntAndString(builder: StringBuilder, i: Int, s: String?): String {
        builder.append(i); builder.append(s); return builder.toString()
    }
    fun appendTwoStrings(builder: StringBuilder, s1: String?, s2: String?): String {
        builder.append(s1); builder.append(s2); return builder.toString()
    }
    fun newBuilderWithFour(capacity: Int, s1: String?, s2: String?, s3: String?, s4: String?): StringBuilder =
        StringBuilder(capacity).apply { append(s1); append(s2); append(s3); append(s4) }
    fun newEmptyBuilder(view: TextView, name: String?): StringBuilder = StringBuilder()
    fun newBuilderOf(s: String?): StringBuilder = StringBuilder().apply { append(s) }
    fun newBuilderWithInt(s1: String?, i: Int, s2: String?): StringBuilder = StringBuilder().apply { append(s1); append(i); append(s2) }
    fun newBuilderWithTwoInts(s1: String?, i1: Int, s2: String?, i2: Int, s3: String?): StringBuilder =
        StringBuilder().apply { append(s1); append(i1); append(s2); append(i2); append(s3) }
    fun newBuilderOfTwo(s1: String?, s2: String?): StringBuilder = StringBuilder().apply { append(s1); append(s2) }
    /**
     * The sign follows integer, so remainderOf(-7, 3) is -1, and an i of 0 throws
     * ArithmeticException.
     */
    fun remainderOf(integer: Int, i: Int): Int = integer % i
    fun newBuilderOfThree(s1: String?, s2: String?, s3: String?): StringBuilder = StringBuilder().apply { append(s1); append(s2); append(s3) }
    /**
     * In a LinkedHashMap a new key goes last in iteration order, while replacing an existing key
     * keeps its place.
     */
    fun newListInLinkedMap(map: LinkedHashMap<Any?, Any?>, key: Any?): ArrayList<Any?> =
        ArrayList<Any?>().also { map[key] = it }
}
