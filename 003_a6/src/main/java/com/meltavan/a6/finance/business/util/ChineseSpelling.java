package com.meltavan.a6.finance.business.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Pinyin help codes: getFirstChar gives the initial of each Chinese character's (first) pinyin
 * reading, leaving other characters as they are, e.g. "库存现金" gives "kcxj".
 */
public class ChineseSpelling {

	private static final ChineseSpelling instance = new ChineseSpelling();

	public static ChineseSpelling getInstance() {
		return instance;
	}

	public String getFirstChar(String chs) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0].charAt(0));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
