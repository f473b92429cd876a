/*
 * Accepts a text edit only when it matches the regular expression. CONTENTS checks the existing
 * text with the new characters appended after it. INPUT checks the new characters alone. A
 * rejected edit is replaced by an empty string.
 */
package app.connect.listeners

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Pattern

class PinInputFilter(pattern: String, private val checkType: CheckType) : InputFilter {

    enum class CheckType {
        INPUT,
        CONTENTS
    }

    private val pattern: Pattern = Pattern.compile(pattern)

    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        var input = source?.toString() ?: ""

        if (checkType == CheckType.CONTENTS) {
            // The existing text is used whole, so dstart and dend are ignored.
            input = (dest?.toString() ?: "") + input
        }

        return if (pattern.matcher(input).matches()) null else ""
    }
}
