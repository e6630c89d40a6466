/*
 * Keeps an EditText holding a registration code of 25 letters or digits, shown as five groups of
 * five joined by hyphens. On each change the whole field is uppercased, stripped to letters and
 * digits and regrouped; a single-character deletion that removed a hyphen also removes the
 * character before it. The result is written back with the watcher detached, so the write does not
 * re-enter onTextChanged, and the cursor moves by the change in length. mPreviousCode holds the
 * last accepted text and is restored when input grows past 25 characters.
 */
package com.pelvetor.intesishome.customcontrols

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.util.Locale

class RegistrationCodeTextWatcher(
    private val editText: EditText
) : TextWatcher {

    /**
     * Null until the first accepted write; compared for hyphen loss and restored on overlong
     * input.
     */
    private var mPreviousCode: String? = null

    companion object {
        private const val SEPARATOR = "-"
        private const val GROUP_LENGTH = 5
        private const val REGISTRATION_CODE_LENGTH = (GROUP_LENGTH * 5)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Locale.ROOT keeps uppercasing independent of the device language.
        val oldRegistrationCode = editText.text.toString().uppercase(Locale.ROOT)

        val cleanedRegistrationCode = clearNonAllowedCharacters(oldRegistrationCode)

        val formattedCode = formatRegistrationCode(cleanedRegistrationCode)

        val inputCursorSelectionStart = editText.selectionStart

        // Only one character deleted can be a hyphen backspaced over; a deleted range or a paste
        // is just formatted.
        val newFormattedCode: String = if (before != 1 || count != 0) formattedCode else handleHyphenDeletion(
            oldRegistrationCode,
            formattedCode,
            inputCursorSelectionStart
        )

        removeAndSetAgainTextWatcherToCodeEditText(
            cleanedRegistrationCode,
            newFormattedCode,
            inputCursorSelectionStart,
            newFormattedCode.length - oldRegistrationCode.length
        )
    }

    private fun clearNonAllowedCharacters(registrationCode: String): String {
        return registrationCode.replace("[^A-Za-z0-9]".toRegex(), "")
    }

    private fun formatRegistrationCode(cleanCode: String): String {
        val formattedCode = StringBuilder()
        var count = 0
        for (character in cleanCode) {
            formattedCode.append(character)
            count++
            if (count == GROUP_LENGTH) {
                formattedCode.append(SEPARATOR)
                count = 0
            }
        }
        return if (cleanCode.length == REGISTRATION_CODE_LENGTH) formattedCode.substring(0, formattedCode.length - 1)
            else formattedCode.toString()
    }

    // When a hyphen was deleted, also remove the character before the cursor
    private fun handleHyphenDeletion(
        enteredCode: String,
        formattedCode: String,
        selectionStart: Int
    ): String {
        var newFormattedCode = formattedCode
        if (mPreviousCode != null && mPreviousCode!!.length > 1) {
            val previousHyphens = hyphenCount(mPreviousCode!!)
            val newHyphens = hyphenCount(enteredCode)
            if (newHyphens < previousHyphens && newFormattedCode.isNotEmpty()) {
                // Example: backspacing the hyphen in "ABCDE-F" leaves "ABCDEF", cursor 5; cutting
                // index 4 from "ABCDE-F" gives "ABCD-F", reformatted to "ABCDF-".
                val newCode = (newFormattedCode.substring(0, selectionStart - 1)
                        + newFormattedCode.substring(selectionStart))
                newFormattedCode = clearNonAllowedCharacters(newCode)
                newFormattedCode = formatRegistrationCode(newFormattedCode)
            }
        }
        return newFormattedCode
    }

    private fun hyphenCount(formattedCode: String): Int {
        return formattedCode.replace("[^-]".toRegex(), "").length
    }

    private fun removeAndSetAgainTextWatcherToCodeEditText(
        cleanedRegistrationCode: String,
        newFormattedCode: String,
        inputCursorSelectionStart: Int,
        cursorShift: Int
    ) {
        editText.removeTextChangedListener(this)

        // More than 25 cleaned characters, such as an overlong paste, is rejected by restoring
        // mPreviousCode, with the cursor at its end or at 0 if it is null.
        if (cleanedRegistrationCode.length <= REGISTRATION_CODE_LENGTH) {
            editText.setText(newFormattedCode)

            var newSelection = inputCursorSelectionStart + cursorShift
            // A deletion can make the shift push the cursor below zero, so it is clamped.
            if (newSelection < 0) {
                newSelection = 0
            }
            editText.setSelection(newSelection)

            mPreviousCode = newFormattedCode
        } else {
            editText.setText(mPreviousCode)
            editText.setSelection(mPreviousCode?.length ?: 0)
        }

        editText.addTextChangedListener(this)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {

    }
}
