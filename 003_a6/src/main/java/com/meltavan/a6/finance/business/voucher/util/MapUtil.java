/*
 * Copies, removes, compares and tests map fields named by colon-separated key strings, using
 * Key.parseKey to expand brace tokens. By default, the source map's own currency and unit guids
 * decide whether foreign-amount and quantity fields take part in a copy.
 */
package com.meltavan.a6.finance.business.voucher.util;

import com.meltavan.platform.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapUtil {
	public static void copy(Map from, Map to, String keys) {
		copy(from, keys, to, keys);
	}

	public static void copy(Map from, String fk, Map to, String tk) {
		if (from == null) {
			// With a null source no currency or unit guid is known, so only the amount field of
			// each brace token is cleared.
			copy(from, fk, to, tk, null, null);
		} else {
			copy(from, fk, to, tk, (String) from.get("cCurGUID"),
					(String) from.get("cUomGUID"));
		}
	}

	public static void copy(Map from, Map to, String tk, String cCurGUID,
			String cUomGUID) {
		copy(from, tk, to, tk, cCurGUID, cUomGUID);
	}

	public static void copy(Map from, String fk, Map to, String tk,
			String cCurGUID, String cUomGUID) {
		if (to == null)
			return;
		if (StringUtil.isBlank(fk) || StringUtil.isBlank(tk)) {
			return;
		}
		if (StringUtil.isNotBlank(fk) && StringUtil.isNotBlank(tk)) {
			List<String> fs = Key.parseKey(fk, cCurGUID, cUomGUID);
			List<String> ts = Key.parseKey(tk, cCurGUID, cUomGUID);
			// Source and target fields pair up by position after expansion. Differing counts throw
			// a RuntimeException, and a null source writes null into every target field.
			if (fs.size() == ts.size()) {
				if (from == null) {
					if (fs != null && fs.size() > 0) {
						for (int index = 0; index < fs.size(); index++) {
							to.put(ts.get(index), null);
						}
					}
				} else {
					if (fs != null && fs.size() > 0) {
						for (int index = 0; index < fs.size(); index++) {
							to.put(ts.get(index), from.get(fs.get(index)));
						}
					}
				}
				return;
			} else {
				throw new RuntimeException();
			}
		} else {
			throw new RuntimeException();
		}
	}
	public static void remove(Map map, String key) {
		// The non-blank flags make each brace token remove all three suffixed fields.
		List<String> fs = Key.parseKey(key, "true", "true");
		if (fs != null && fs.size() > 0) {
			for (String k : fs) {
				map.remove(k);
			}
		}
	}

	public static boolean equal(Map m1, Map m2, String keys) {
		boolean res = false;
		if (m1 != null && m2 != null) {
			String[] ks = keys.split(":");
			if (ks != null && ks.length > 0) {
				for (String key : ks) {
					Object v1 = m1.get(key);
					Object v2 = m2.get(key);
					// Every listed key must be non-null in both maps with equal string forms; a
					// null map or any missing value gives false.
					if (v1 != null && v2 != null
							&& v1.toString().equals(v2.toString())) {
						res = true;
					} else {
						res = false;
						break;
					}
				}
			}
		}
		return res;
	}

	public static int compare(Map m1, Map m2, String keys) {
		// Null maps and null values sort last; otherwise the first differing key decides by
		// String.compareTo, and non-String values fail the cast.
		if (m1 == null) {
			return 1;
		} else if (m2 == null) {
			return -1;
		} else {
			String[] ks = keys.split(":");
			int cp = 0;
			if (ks != null && ks.length > 0) {
				for (String key : ks) {
					String s1 = (String) m1.get(key);
					String s2 = (String) m2.get(key);
					if (s1 == null && s2 == null) {
						continue;
					} else if (s1 == null) {
						return 1;
					} else if (s2 == null) {
						return -1;
					}
					cp = s1.compareTo(s2);
					if (cp != 0) {
						return cp;
					}
				}
			}
			return 0;
		}
	}

	public static Map getInitByRow(Map row) {
		Map init = new HashMap();
		init.put("iInitDir", "平");
		if (row == null)
			return init;
		// putAll runs after the default is set, so a row's own iInitDir wins; the debit and credit
		// fields are then dropped.
		init.putAll(row);
		remove(init, "{iDebit}:{iCredit}");
		return init;
	}

	public static void main(String[] args) {
	}
}
