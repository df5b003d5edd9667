// Stand-in for OtpView by mukesh (com.mukesh), which no registry here serves: only the members this app calls.
package com.mukesh

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * A text field for a one-time code. Its length is the android:maxLength given in XML, or 6 (the
 * length of the app's codes); each time the text reaches that length the listener gets it.
 */
class OtpView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    private var listener: OnOtpCompletionListener? = null
    private val length: Int =
        filters.filterIsInstance<InputFilter.LengthFilter>().firstOrNull()?.max ?: DEFAULT_LENGTH

    init {
        if (filters.none { it is InputFilter.LengthFilter }) filters = filters + InputFilter.LengthFilter(length)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == length) listener?.onOtpCompleted(s.toString())
            }
        })
    }

    fun setOtpCompletionListener(listener: OnOtpCompletionListener?) {
        this.listener = listener
    }

    private companion object {
        const val DEFAULT_LENGTH = 6
    }
}
