package com.lanveria.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Removes emoji (pictographs, symbols and dingbats, flags, and the joiners and selectors that build
 * them) from the text as it is typed or set.
 */
public class NoEmojiWatcher implements TextWatcher {

    private EditText mEditText;

    public NoEmojiWatcher(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Deleting re-enters this method; by then nothing is left to remove.
        for (int i = editable.length(); i > 0; ) {
            int cp = Character.codePointBefore(editable, i);
            int n = Character.charCount(cp);
            if (isEmoji(cp)) {
                editable.delete(i - n, i);
                return;
            }
            i -= n;
        }
    }

    private static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)
                || (cp >= 0x2300 && cp <= 0x23FF) || (cp >= 0x2B00 && cp <= 0x2BFF)
                || (cp >= 0xFE00 && cp <= 0xFE0F) || (cp >= 0xE0020 && cp <= 0xE007F)
                || cp == 0x200D || cp == 0x20E3;
    }
}
