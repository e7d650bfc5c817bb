/*
 * Reformats an EditText in place on each change. It strips every separator, inserts one after each
 * group of characters, and moves the caret to match. Type 1 makes groups of four and type 2 makes
 * 3-4-4 groups; any other type only strips.
 */
package com.lanveria.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class NumberInputDivisionWatcher implements TextWatcher {

	public static final char DEFAULT_SEPARATING_CHARACTER = ' ';
	
	private String mLastStr = null;
    private EditText mEditText; 
    private char mSeparatingCh = DEFAULT_SEPARATING_CHARACTER;
    
    private int numberType = 1;
    
    public NumberInputDivisionWatcher(EditText editText, char separatingCh, int type) {
    	mEditText = editText;
    	mSeparatingCh = separatingCh;
    	numberType = type;
    }

    public char getSeparatingCh() {
    	return mSeparatingCh;
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    	
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    	String str = s.toString();
    	// setText below re-enters this method; the rebuilt text then equals mLastStr and returns
    	// here, which ends the recursion.
    	if (mLastStr != null && mLastStr.equals(str)) {
    		return;
    	}
    	
    	int newCursor = start + count;
    	int delIndex = -1;
    	int i = 0, strLen = str.length();
    	if (mLastStr != null) {
	    	// Example: deleting the space in "1234 5" (start 4) gives "12345"; delIndex 3 drops
	    	// the 4, so the result is "1235" with the caret at 3.
	    	if (before == 1 && count == 0 && start > 1 ) {
	    		if (mLastStr.charAt(start) == mSeparatingCh) {
	    			delIndex = start-1;
	    		}else if (str.charAt(start-1) == mSeparatingCh ) {
	    			delIndex = start-1;
	    		}
	    	}
    	}
    	
		StringBuilder strBuilder = new StringBuilder();
    	int cursor = newCursor;
    	int addCount = 0, reduceCount = 0;
    	int nonSepCount = 0;
    	for(i=0; ; i++) {
    		// the character before a deleted separator is dropped as well
    		if (i == delIndex) {
    			cursor--;
    			continue;
			}
    		
    		// At the raw caret, the caret shifts by separators added minus separators skipped so
    		// far: typing 5 after "1234" gives "1234 5" and moves the caret from 5 to 6.
    		if (i == newCursor) {
    			cursor = cursor + addCount - reduceCount;    			
    		}
    		
    		if (i >= strLen) {
    			break;
    		}
    		
			char ch = str.charAt(i);
			if (ch != mSeparatingCh) {
				strBuilder.append(ch);
				++nonSepCount;
				
				switch (numberType) {
				case 1:
					// A separator only goes before a following non-separator, so none trails; the
					// second test skips one before a character being dropped at the end.
					if (nonSepCount % 4 == 0 && !str.substring(i + 1).replace(String.valueOf(mSeparatingCh), "").isEmpty()
					&& !(delIndex == strLen-1 && i == delIndex-1)) {
						strBuilder.append(mSeparatingCh);
    					++addCount;
					}
					
					break;

				case 2:
					// Type 2 puts separators after the 3rd, 7th, 11th and later characters.
					if ((nonSepCount - 3) % 4 == 0 && !str.substring(i + 1).replace(String.valueOf(mSeparatingCh), "").isEmpty()
					&& !(delIndex == strLen-1 && i == delIndex-1)) {
						strBuilder.append(mSeparatingCh);
    					++addCount;
					}
					
					break;
				default:
					break;
				}
			}else {
				++reduceCount;
			}
    	}

    	str = strBuilder.toString();
    	mLastStr = str;

		mEditText.setText(str);
		// If the caret lies past the new text, setSelection throws and the whole text is selected
		// instead.
		try {
			mEditText.setSelection(cursor);
		} catch (Exception e) {
			mEditText.selectAll();
		}
    }
    
    @Override
    public void afterTextChanged(Editable editable) {
    }
}
