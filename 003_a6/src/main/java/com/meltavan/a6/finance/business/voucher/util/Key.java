/*
 * Builds and expands colon-separated composite keys over map fields, where parseKey turns "{name}"
 * tokens into amount, foreign-amount and quantity field names.
 */
package com.meltavan.a6.finance.business.voucher.util;

import com.meltavan.platform.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Key {
	public static String getKey(Map m, String keys) {
		String[] ks = keys.split(":");
		String key = null;
		if (ks != null && ks.length > 0) {
			for (String k : ks) {
				if (key == null) {
					key = (String) m.get(k);
				} else {
					// Later values are appended through string conversion, so for "a:b" with a="1"
					// and b=2 the key is "1:2".
					key += ":" + m.get(k);
				}
			}
		}
		return key;
	}

	public static String getKeys(List<Map> hsxm) {
		String keys = null;
		if (hsxm != null && hsxm.size() > 0) {
			for (Map item : hsxm) {
				if ("0".equals((String) item.get("assisttype")))
					continue;
				if (keys == null) {
					// Items with assisttype "0" are skipped and each field name swaps GUID for
					// Code; null means no item was left.
					keys = item.get("cHsxmFName").toString().replace("GUID", "Code");
				} else {
					keys += ":" + item.get("cHsxmFName").toString().replace("GUID", "Code");
				}
			}
		}
		return keys;
	}

	public static List<String> parseKey(String key) {
		return parseKey(key, "*", "*");
	}

	/**
	 * A blank currency or unit drops that suffix, so "cCode:{iDebit}" with a blank currency and a
	 * set unit gives cCode, iDebitAMT and iDebitQTY. The one-argument form passes non-blank
	 * placeholders, so all three fields appear.
	 */
	public static List<String> parseKey(String key, String cCurGUID, String cUomGUID) {
		List<String> kl = new ArrayList<String>();
		String[] ks = key.split(":");
		if (ks != null && ks.length > 0) {
			for (String k : ks) {
				// {name} 展开为金额、外币金额和数量字段
				if (k.startsWith("{") && k.endsWith("}")) {
					k = k.substring(1, k.length() - 1);
					kl.add(k + "AMT");
					if (StringUtil.isNotBlank(cCurGUID)) {
						kl.add(k + "AMT_F");
					}
					if (StringUtil.isNotBlank(cUomGUID)) {
						kl.add(k + "QTY");
					}
				} else {
					kl.add(k);
				}
			}
		}
		return kl;
	}
}
