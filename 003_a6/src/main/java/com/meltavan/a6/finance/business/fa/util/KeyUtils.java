/*
 * Generates codes from key sources: asset codes, codes from the platform sequences FA002, FA003
 * and FA004, and card codes from a named BusinessKey. Each kind comes as a read/gen pair on the
 * same source. The read methods call readNextKey or getNextKeyBySequenceCode, and the gen methods
 * call genKey or getKeyBySequenceCode. Asset codes follow one of two paths, chosen by the
 * A6_FA_GenAssetCodeType preference: either the kind-code prefix plus the "assetCode" BusinessKey,
 * or sequence FA001 fed with the caller's data through a DataMsgBus.
 */
package com.meltavan.a6.finance.business.fa.util;

import com.meltavan.aos.bill.keygen.KeygenUtil;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.keygen.BusinessKey;
import com.meltavan.platform.view.DataMsgBus;

import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections.map.CaseInsensitiveMap;

public class KeyUtils {
	private static BusinessKey assetCodeBk = BusinessKey.initAsNamedKey("assetCode", 5);

	private static BusinessKey cardCodeBk = BusinessKey.initAsNamedKey("cardCode", 3);

	public static String readNextAssetCode(Map data) {
		return readNextAssetCode(data, "cKindCode");
	}

	/**
	 * A preference value of "fa" in any case picks the prefix-plus-BusinessKey path. Any other
	 * value, including an unset one, sends the raw data map to sequence FA001.
	 */
	public static String readNextAssetCode(Map data, String kindCodeField) {
		Map map = new CaseInsensitiveMap(data);
		String attrStr = Prefer.get("A6_FA_GenAssetCodeType");
		if ("fa".equalsIgnoreCase(attrStr)) {
			return readNextAssetCodeForFaSys(data, kindCodeField);
		}
		DataMsgBus bus = new DataMsgBus();
		bus.sendout(data);
		return KeygenUtil.getNextKeyBySequenceCode("FA001", bus);
	}

	public static String genNextAssetCode(Map data) {
		return genNextAssetCode(data, "cKindCode");
	}

	public static String genNextAssetCode(Map data, String kindCodeField) {
		Map map = new CaseInsensitiveMap(data);
		String attrStr = Prefer.get("A6_FA_GenAssetCodeType");
		if ("fa".equalsIgnoreCase(attrStr)) {
			return genAssetCodeForFaSys(data, kindCodeField);
		}
		DataMsgBus bus = new DataMsgBus();
		bus.sendout(data);
		return KeygenUtil.getKeyBySequenceCode("FA001", bus);
	}

	/**
	 * kindCodeField is looked up case-insensitively, so "cKindCode" also finds a "CKINDCODE"
	 * entry. A missing or null kind code gives an empty prefix. For example, a kind code of "02"
	 * yields "02" followed by the generated key.
	 */
	public static String genAssetCodeForFaSys(Map data, String kindCodeField) {
		Map map = new org.apache.commons.collections.map.CaseInsensitiveMap(data);
		String key = MapUtils.getString(map, kindCodeField, "");
		return key + assetCodeBk.genKey(map);
	}

	public static String readNextAssetCodeForFaSys(Map data, String kindCodeField) {
		Map map = new org.apache.commons.collections.map.CaseInsensitiveMap(data);
		String key = MapUtils.getString(map, kindCodeField, "");
		return key + assetCodeBk.readNextKey(map);
	}

	public static String readNextModifyCode(DataMsgBus bus) {
		return KeygenUtil.getNextKeyBySequenceCode("FA002", bus);
	}

	public static String genNextModifyCode(DataMsgBus bus) {
		return KeygenUtil.getKeyBySequenceCode("FA002", bus);
	}

	public static String readNextClearCode(DataMsgBus bus) {
		return KeygenUtil.getNextKeyBySequenceCode("FA003", bus);
	}

	public static String genNextClearCode(DataMsgBus bus) {
		return KeygenUtil.getKeyBySequenceCode("FA003", bus);
	}

	public static String genNextBarCode(DataMsgBus bus) {
		return KeygenUtil.getKeyBySequenceCode("FA004", bus);
	}

	public static String readNextBarCode(DataMsgBus bus) {
		return KeygenUtil.getNextKeyBySequenceCode("FA004", bus);
	}

	/**
	 * Card codes pass a null context map, so no record data reaches the key generator, unlike
	 * asset codes.
	 */
	public static String readNextCardCode() {
		return cardCodeBk.readNextKey(null);
	}

	public static String genNextCardCode() {
		return cardCodeBk.genKey(null);
	}
}
