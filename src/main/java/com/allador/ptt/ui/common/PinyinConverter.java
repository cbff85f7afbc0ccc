/*
 * Stateless single instance; toPinyin walks the text one char at a time and appends each
 * character's first pinyin reading, or the character itself.
 */
package com.allador.ptt.ui.common;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Spells Chinese characters in pinyin without tones; other characters are kept as they are.
 */
public class PinyinConverter {
	private static final PinyinConverter instance = new PinyinConverter();

	public static PinyinConverter getInstance() {
		return instance;
	}

	public String toPinyin(String text) {
		StringBuilder sb = new StringBuilder();
		for (char ch : text.toCharArray()) {
			String[] spellings = PinyinHelper.toHanyuPinyinStringArray(ch);
			if (spellings != null && spellings.length > 0) {
				// pinyin4j gives readings with tone digits, e.g. zhong1, which becomes zhong; a
				// character with several readings uses only the first.
				sb.append(spellings[0].replaceAll("[0-9]", ""));
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}
}
