package com.lanveria.jsontoview.util;

import android.util.Patterns;
import android.widget.EditText;

import com.facebook.R;

public class VerifyTool {

	/**
	 * Checks one field, tagged verifyId: it must not be empty; a tag with "phone" needs a phone
	 * number, one with "mail" an e-mail address. A failed check marks the field when showTip is
	 * set. Returns result and this field's check.
	 */
	public boolean verify(boolean result, String verifyId, EditText editText, String value, boolean showTip) {
		value = value == null ? "" : value.trim();
		int error = 0;
		if (value.length() == 0) {
			error = R.string.jsontoview_verify_empty;
		} else if (verifyId.contains("phone") && !Patterns.PHONE.matcher(value).matches()) {
			error = R.string.jsontoview_verify_format;
		} else if (verifyId.contains("mail") && !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
			error = R.string.jsontoview_verify_format;
		}
		if (error != 0 && showTip) {
			editText.setError(editText.getContext().getString(error));
		}
		return result && error == 0;
	}
}
