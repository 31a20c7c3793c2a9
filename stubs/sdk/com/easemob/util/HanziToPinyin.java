// Stand-in for the Easemob SDK's HanziToPinyin (com.easemob.util.HanziToPinyin): one token a
// character; a Chinese character's token is its pinyin, read through pinyin4j.
package com.easemob.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

public class HanziToPinyin {
	private static final HanziToPinyin instance = new HanziToPinyin();
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public static class Token {
		/** 汉字为拼音 (大写, 无声调), 其它为原文 */
		public String target;

		Token(String target) {
			this.target = target;
		}
	}

	private HanziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static HanziToPinyin getInstance() {
		return instance;
	}

	/** 每个字一个 token */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		// Every character, Latin or not, becomes its own token, while Easemob's HanziToPinyin
		// joins a run of Latin letters into one token.
		for (int i = 0; i < input.length(); i++) {
			String[] pinyin = toPinyin(input.charAt(i));
			tokens.add(new Token(pinyin != null && pinyin.length > 0 ? pinyin[0] : input.substring(i, i + 1)));
		}
		return tokens;
	}

	private String[] toPinyin(char c) {
		try {
			return PinyinHelper.toHanyuPinyinStringArray(c, format);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}
}
