/*
 * Maps StaticParameter.language_type to a lowercase language tag, returned as a string; any value
 * not listed in the switch keeps the default "zh".
 */
package com.solmelor.data;

public class Lang {
	public static final int ZH = 0;
	public static final int THAI = 1;
	
	public static final int ID = 2;// 印尼
	public static final int TH = 3;// 泰国
	public static final int EN = 4;// 英语
	public static String getLang() {
		String s = "zh";

		switch (StaticParameter.language_type) {
		case ZH:
			s = "zh";
			break;
		case ID:
			s = "id";
			break;
		case TH:
			s = "th";
			break;
		case THAI:
			s = "thai";
			break;
		case EN:
			s = "en";
			break;
		}
		return s;
	}
}
