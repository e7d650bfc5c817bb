/*
 * Builds a temporary text field laid over the activity at a given pixel rectangle, opens the soft
 * keyboard for it, and sends the final text to native code on the Lua thread. The constructor only
 * stores settings. show() creates the views, maps the mode, flag and return-type codes to Android
 * input types and IME actions, attaches a formatting watcher and a length filter, then fills in
 * the initial text. An IME action, a tap outside the box or the keyboard closing goes through
 * inputDone() with result code 1, and the back key goes through inputCancel() with code 0. Both
 * tear the views down through close() and report at most once per instance.
 */
package com.lanveria.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanveria.made.AppActivity;

public class AppEditBoxView implements android.view.View.OnClickListener
{
	
	public static final String EX_DICT_KEY_MODEEX = "modeEx";
	public static final String EX_DICT_KEY_RECTX = "editTextRectX";
	public static final String EX_DICT_KEY_RECTY = "editTextRectY";
	public static final String EX_DICT_KEY_RECTW = "editTextRectW";
	public static final String EX_DICT_KEY_RECTH = "editTextRectH";
	public static final String EX_DICT_KEY_FONTSIZE = "editTextFontSize";
	public static final String EX_DICT_KEY_FONTCOLOR = "editTextFontColor";
	public static final String EX_DICT_KEY_LAYOUTEX = "layoutEx";
	public static final String EX_DICT_KEY_MINLENGTH = "minLength";
	public static final String EX_DICT_KEY_INPUTTIPS = "inputTips";
	public static final String EX_DICT_KEY_MINLENGTHTIPS = "minLengthTips";
	public static final String EX_DICT_TABLE_NAME = "inputEditExTable";
	
	public static final int EX_LAYOUT_LINEARLAYOUT_FULL_WIDTH = 1;
	public static final int EX_LAYOUT_RELATIVELAYOUT_NOT_FULL_WIDTH = 2;
	
	/**
	 * Values of inputModeEx: NUMBER and PHONE_NUMBER attach NumberInputDivisionWatcher with types
	 * 1 and 2, widen the length limit and strip spaces from the result; NOT_USE and any other
	 * value attach NoEmojiWatcher.
	 */
	public static final int EX_INPUT_TYPE_NOT_USE = 0;
	public static final int EX_INPUT_TYPE_NUMBER = 1;
	public static final int EX_INPUT_TYPE_PHONE_NUMBER = 2;
	
    /**
     * Mode codes become InputType bits in show(); a code outside 0 to 7 leaves the mode bits at 0.
     */
    public static final int kEditBoxInputModeAny = 0; 
    /** 
     * Indicates the text entered is an e-mail address.
     */
    public static final int kEditBoxInputModeEmailAddr = 1;
    /**
     * Indicates the text entered is an integer number.
     */ 
    public static final int kEditBoxInputModeNumeric = 2; 
    /**
     * Indicates the text entered is a phone number.
     */
    public static final int kEditBoxInputModePhoneNumber = 3;
    /**
     * Indicates the text entered is a URL.
     */
    public static final int kEditBoxInputModeUrl = 4; 
    /**
     * Indicates the text entered is a real number.
     */
    public static final int kEditBoxInputModeDecimal = 5; 
    /**
     * Indicates the text entered is a single-line text.
     */
    public static final int kEditBoxInputModeSingleLine = 6; 
    /**
     * Indicates the text entered is a multi-line text.
     */
    public static final int kEditBoxInputModeMultLine = 7; 
    
    /**                                           
    * Indicates the text box contains sensitive data
    * that is not to be saved to dictionaries or recorded in a cache
    * In this mode, auto correction and auto completion are not enabled
    */
    public static final int kEditBoxInputFlagSensitive = 1;

    /**
    * Indicate the text box a password text field
    */
    public static final int kEditBoxInputFlagPassword = 0;

    /**
    * Indicate that the contents of the text box should be automatically capitalized at the word boundaries.
    */
    public static final int kEditBoxInputFlagInitialCapsWord = 2;

    /**
    * Indicate that the contents of the text box should be automatically capitalized at the sentence boundaries.
    */
    public static final int kEditBoxInputFlagInitialCapsSentence = 3;

    /**
    * Indicate that the contents of the text box should contain all caps.
    */
    public static final int kEditBoxInputFlagInitialCapsAllCharacters = 4;
    
    /**
    * Indicate the text box a visible password text field
    */
    public static final int kEditBoxInputFlagVisiblePassword = 5;

    /** 
     * Indicates the keyboard of editbox's return type is default.
     */
    public static final int kKeyboardReturnTypeDefault = 0; 
    /**
     * Indicates the keyboard of editbox's return type is Done.
     */
    public static final int kKeyboardReturnTypeDone = 1; 
    /**
     * Indicates the keyboard of editbox's return type is Send.
     */
    public static final int kKeyboardReturnTypeSend = 2;
    /**
     * Indicates the keyboard of editbox's return type is Search.
     */
    public static final int kKeyboardReturnTypeSearch = 3;
    /**
     * Indicates the keyboard of editbox's return type is Go.
     */
    public static final int kKeyboardReturnTypeGo = 4;

	private final int mReturnType;
	private final String mMessage;
	/**
	 * Character limit counted without separators; 0 or less installs no length filter at all.
	 */
	private final int mMaxLength;
	
	private int mInputMode;
	private int mInputFlag;
	private int mInputModeEx;
	/**
	 * Position and size in pixels inside the full-size wrapper layout, font size in pixels, and
	 * color as an ARGB int given to setTextColor.
	 */
	private int mRectX, mRectY, mRectW, mRectH, mFontSize, mFontColor;
	
	/**
	 * InputType bits from the mode and flag switches; show() ORs them for setInputType, and the
	 * password key listener reports the same OR from getInputType.
	 */
	private int mInputModeConstraints;
	private int mInputFlagConstraints;
	
	/**
	 * Full-size wrapper added to AppActivity.mActivity.mOtherFrameLayout; its click listener
	 * commits the input, and close() sets it back to null.
	 */
	private FrameLayout mLayout;
    private EditText mInputEditText;
    
    /**
     * Largest hidden height seen by the layout listener; a nonzero value means the keyboard has
     * appeared, so a later height of 0 is read as the keyboard closing.
     */
    private int keyboardHeight = 0;
    /**
     * Set by the first inputDone or inputCancel, so the result goes to native code only once even
     * if back, tap and layout events all fire.
     */
    private boolean isCallAction = false;
    /**
     * Kept so close() can unregister this same listener instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

	/**
	 * Only stores settings; no view exists until show(). message must be non-null and is trimmed,
	 * so " abc " becomes "abc" as the initial text.
	 */
	public AppEditBoxView(Context context,
			String title,
			String message,
			int inputMode,
			int inputFlag,
			int returnType,
			int maxLength,
			int adjustHeight,
			int inputModeEx,
			String layoutEx,
			int layoutType,
			String tipsEx,
			int rectX,
			int rectY,
			int rectW,
			int rectH,
			int fontSize,
			int fontColor) {
		mMessage = message.trim();
		mInputMode = inputMode;
		mInputFlag = inputFlag;
		mReturnType = returnType;
		mMaxLength = maxLength;
		mInputModeEx=inputModeEx;
		mRectX = rectX;
		mRectY = rectY;
		mRectW = rectW;
		mRectH = rectH;
		mFontSize = fontSize;
		mFontColor = fontColor;
	}
    
    /**
     * Creates a new EditText and wrapper on each call and configures them before setting text and
     * opening the keyboard.
     */
    public void show() {
    	mInputEditText = new EditText(AppActivity.mActivity);
    	mInputEditText.setBackgroundColor(Color.TRANSPARENT);
    	mInputEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
    	mInputEditText.setTextColor(mFontColor);
    	mInputEditText.setCursorVisible(true);
        // Boxes no taller than two lines of text center vertically: with a 24px font, a 48px box
        // centers and a 60px box aligns top-left.
        if ( mRectH <= mFontSize*2) {
        	mInputEditText.setGravity(Gravity.CENTER_VERTICAL);
        }
        else {
        	mInputEditText.setGravity(Gravity.LEFT);
        }
        // extraFlag keeps the no-extract bit so each return-type branch below can OR in its action
        // without dropping it.
        mInputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE);
        int extraFlag = mInputEditText.getImeOptions();
        
        // Size comes from the rect, and the margins place the box at (mRectX, mRectY) inside the
        // wrapper, replacing the FILL_PARENT values.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
        		FrameLayout.LayoutParams.FILL_PARENT);
        params.leftMargin=mRectX;
        params.topMargin=mRectY;
        params.width=mRectW;
        params.height=mRectH;
        
        mInputEditText.setLayoutParams(params);
        
        // The wrapper covers the whole parent so taps outside the text box reach onClick.
        mLayout = new FrameLayout(AppActivity.mActivity);
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mLayout.setLayoutParams(layoutParams);
        mLayout.addView(mInputEditText);
        AppActivity.mActivity.mOtherFrameLayout.addView(mLayout);
        mLayout.requestFocus();
        mLayout.setOnClickListener(this);
		mInputEditText.setClickable(true);
        // Detects the keyboard closing: the hidden height is the root view height minus the
        // visible window frame. For example, root 1920 with frame 0..1100 gives 820, stored as
        // keyboardHeight; a later frame 0..1920 gives 0, which resets the maximum and commits
        // through inputDone.
        mInputEditText.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				Rect visibleRect = new Rect();
				mInputEditText.getWindowVisibleDisplayFrame(visibleRect);
				
				int height = mInputEditText.getRootView().getHeight() - (visibleRect.bottom - visibleRect.top);
				Log.i("","-----------height="+height);
				
				if (height > keyboardHeight) {
					keyboardHeight = height;
				}
				
				if (keyboardHeight > 0 && height == 0) {
					keyboardHeight = 0;
					inputDone();
				}
				
				// Runs on every layout pass and keeps the text field in front of the wrapper's
				// other children.
				mInputEditText.bringToFront();
			}
		});
        
    	// set inputType
        switch (mInputMode) {
        // Any and MultLine include the multi-line flag; the other modes do not.
        case kEditBoxInputModeAny:
        	mInputModeConstraints = InputType.TYPE_CLASS_TEXT
        			| InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            break;
        case kEditBoxInputModeEmailAddr:
        	mInputModeConstraints = InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            break;
        case kEditBoxInputModeNumeric:
        	mInputModeConstraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
            break;
        case kEditBoxInputModePhoneNumber:
        	mInputModeConstraints = InputType.TYPE_CLASS_PHONE;
            break;
        case kEditBoxInputModeUrl:
        	mInputModeConstraints = InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_URI;
            break;
        case kEditBoxInputModeDecimal:
        	mInputModeConstraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            break;
        case kEditBoxInputModeSingleLine:
        	mInputModeConstraints = InputType.TYPE_CLASS_TEXT;
            break;
        case kEditBoxInputModeMultLine:
        	mInputModeConstraints = InputType.TYPE_CLASS_TEXT | 
        		InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        	// MultLine replaces the gravity chosen above, so text always starts top-left.
        	mInputEditText.setGravity(Gravity.LEFT);
            break;
        }
        
    	// set inputTag
        switch (mInputFlag) {
        // These bits are ORed with the mode bits at setInputType; a flag value not listed leaves
        // them at 0, so only the mode bits apply.
        case kEditBoxInputFlagPassword:
        	mInputFlagConstraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            break;
        case kEditBoxInputFlagSensitive:
        	mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            break;
        case kEditBoxInputFlagInitialCapsSentence:
        	mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            break;
        case kEditBoxInputFlagInitialCapsWord:
        	mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
            break;
        case kEditBoxInputFlagInitialCapsAllCharacters:
        	mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
            break;
        case kEditBoxInputFlagVisiblePassword:
        	mInputFlagConstraints = InputType.TYPE_CLASS_TEXT
        			|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            break;
        }
    	mInputEditText.setInputType(mInputModeConstraints|mInputFlagConstraints);

        // set return type
        switch (mReturnType) {        
        // Each return type picks the IME action on the keyboard's action key; unknown codes fall
        // back to IME_ACTION_NONE, the same as the default.
        case kKeyboardReturnTypeDefault:
        	mInputEditText.setImeOptions(extraFlag|EditorInfo.IME_ACTION_NONE);
            break;
        case kKeyboardReturnTypeDone:
        	mInputEditText.setImeOptions(extraFlag|EditorInfo.IME_ACTION_DONE);
            break;
        case kKeyboardReturnTypeSend:
        	mInputEditText.setImeOptions(extraFlag|EditorInfo.IME_ACTION_SEND);
            break;
        case kKeyboardReturnTypeSearch:
        	mInputEditText.setImeOptions(extraFlag|EditorInfo.IME_ACTION_SEARCH);
            break;
        case kKeyboardReturnTypeGo:
        	mInputEditText.setImeOptions(extraFlag|EditorInfo.IME_ACTION_GO);
            break;
        default:
        	mInputEditText.setImeOptions(extraFlag|EditorInfo.IME_ACTION_NONE);
            break;
        }
        
        // Runs after setInputType; for the password flags it swaps in a key listener with a fixed
        // set of accepted characters.
        setExtraKeyListener();
        
        // to set listener of input complete
        mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.i("", "-------------actionId=" + actionId);
				// The condition reduces to actionId == IME_NULL with no event or a non-ACTION_DOWN
				// event: an IME_NULL event commits only on its key-down, and any other action id,
				// such as Done or Send, commits at once.
				if (actionId == EditorInfo.IME_NULL 
						&& (actionId != EditorInfo.IME_NULL || event == null || event.getAction() != KeyEvent.ACTION_DOWN)) {
					return false;
				}

				inputDone();
				return true;
			}
		});
        
        mInputEditText.setOnKeyListener(new View.OnKeyListener() {
        	
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back cancels with code 0 and is consumed, so no other back handling sees it.
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					inputCancel();
					return true;					
                }
				return false;
			}
		});
        
        // Watcher and length filter go on before setText, so the initial message is formatted and
        // limited like typed input.
        selectInputModeEx(mInputModeEx);
        setInputMaxLength();
        mInputEditText.requestFocus();
        
    	mInputEditText.setText(mMessage);
    	// Caret goes to the end of the text, which the watcher may have reformatted.
    	mInputEditText.setSelection(mInputEditText.length());
    	
    	openKeyboard();
    }

	/**
	 * Reached by taps on the wrapper; it commits unless the text field is GONE.
	 */
	@Override
	public void onClick(View v) {
		if (mInputEditText != null && mInputEditText.getVisibility() != View.GONE) {
			inputDone();
		}
	}
	
	/**
	 * Same steps as inputDone, but reports code 0; the current text is still sent.
	 */
	private void inputCancel() {
		if (!isCallAction) {
			String inputText = mInputEditText.getText().toString();
			inputText = checkInputModeEx(inputText);
			
			// getBytes uses the platform default charset, and the bytes are built here, so the
			// Runnable on the Lua thread never reads the view.
			final byte[] returnStr = inputText.toString().getBytes();
			Log.i("inputCancel", "---------------inputCancel returnStr=" + returnStr);
			close();
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				
				@Override
				public void run() {
					Log.i("run", "---------------inputCancel returnStr=" + returnStr);
					AppActivity.nativeCloseIme(returnStr, 0);
				}
			});
			
			isCallAction = true;
		}
	}
	
	/**
	 * Reports code 1; called from the editor action, from outside taps and from the
	 * keyboard-closed check in the layout listener.
	 */
	private void inputDone() {
		if (!isCallAction) {
			String inputText = mInputEditText.getText().toString();
			inputText = checkInputModeEx(inputText);
			
			final byte[] returnStr = inputText.toString().getBytes();
			close();
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				
				@Override
				public void run() {
					AppActivity.nativeCloseIme(returnStr,1);
				}
			});
			
			isCallAction = true;
		}
	}

	/**
	 * Needs show() to have run. It hides the keyboard, unregisters the layout listener so it can
	 * no longer call inputDone, detaches the wrapper and nulls mLayout, so a second call would
	 * throw.
	 */
	public void close(){
		closeKeyboard();
		mInputEditText.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
		mLayout.removeAllViews();
		AppActivity.mActivity.mOtherFrameLayout.removeView(mLayout);
		mLayout = null;
	}
    
  //隐藏键盘
    private void closeKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)AppActivity.mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
    }
    
    //显示键盘
    private void openKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)AppActivity.mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Called last in show(), after the field has requested focus and holds its text.
        imm.showSoftInput(mInputEditText, 0);
    }
    
    /**
     * Widens the limit to leave room for the separators the watcher inserts. NUMBER adds (n-1)/4:
     * 16 becomes 19, matching "1234 5678 9012 3456". PHONE adds n/4: 11 becomes 13, matching "123
     * 4567 8901".
     */
    private void setInputMaxLength() {
    	if (mMaxLength > 0) {
    		int maxLength = mMaxLength;
    		switch (mInputModeEx) {
			case EX_INPUT_TYPE_NUMBER:
				if (maxLength > 4) {
					maxLength += (maxLength-1)/4;
				}
				break;
				
			case EX_INPUT_TYPE_PHONE_NUMBER:
				if (maxLength > 3) {
					maxLength += maxLength/4;
				}
				
				break;

			default:
				break;
			}
    		
    		InputFilter[] inputFilters = new InputFilter[] { new InputFilter.LengthFilter(maxLength) };
    		mInputEditText.setFilters(inputFilters);
    	}
    }
    
    /**
     * In the two number modes it removes every space, undoing the watcher's default separators;
     * other modes return the text unchanged.
     */
    private String checkInputModeEx(String inputText) {
    	switch (mInputModeEx) {
		case EX_INPUT_TYPE_NOT_USE:
			
			break;
			
		case EX_INPUT_TYPE_NUMBER:
			inputText = inputText.replaceAll(String.valueOf(' '), "");
			break;
			
		case EX_INPUT_TYPE_PHONE_NUMBER:
			inputText = inputText.replaceAll(String.valueOf(' '), "");
			break;

		default:
			break;
		}
    	
    	return inputText;
    }
    
    /**
     * Only for the two password flags: the listener accepts ASCII letters and digits, and its
     * getInputType returns the mode and flag bits, so the keyboard type set earlier stays in
     * effect.
     */
    private void setExtraKeyListener() {
    	if (mInputFlag == kEditBoxInputFlagVisiblePassword
    			|| mInputFlag == kEditBoxInputFlagPassword ) {
    		mInputEditText.setKeyListener(new NumberKeyListener() {
    			
    			private  final char[]  chars= "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    			
    			@Override
    			protected char[] getAcceptedChars() {
    				return chars;
    			}
    			
    			@Override
    			public int getInputType() {
    				return mInputModeConstraints | mInputFlagConstraints;
    			}
    		});
    	}
    }
    
    /**
     * Attaches one text watcher per show() call: type 1 for groups of four, type 2 for 3-4-4 phone
     * grouping, NoEmojiWatcher otherwise.
     */
    private void selectInputModeEx(int inputModeEx) {
    	switch (inputModeEx) {
		case EX_INPUT_TYPE_NUMBER:
			TextWatcher watcher = new NumberInputDivisionWatcher(mInputEditText, NumberInputDivisionWatcher.DEFAULT_SEPARATING_CHARACTER, 1);
			mInputEditText.addTextChangedListener(watcher);
			break;
			
		case EX_INPUT_TYPE_PHONE_NUMBER:
			TextWatcher phoneWatcher = new NumberInputDivisionWatcher(mInputEditText, NumberInputDivisionWatcher.DEFAULT_SEPARATING_CHARACTER, 2);
			mInputEditText.addTextChangedListener(phoneWatcher);
			break;

		case EX_INPUT_TYPE_NOT_USE:
		default:
			TextWatcher noEmojiWatcher = new NoEmojiWatcher(mInputEditText);
			mInputEditText.addTextChangedListener(noEmojiWatcher);
			break;
		}
    }
}
