package com.meltavan.u3Voucher.util;

import java.util.Map;

/**
 * The auxiliary accounting items of a voucher line (department, employee, customer, supplier,
 * cAccItemGUID1..n).
 */
public class AuxiliaryUtil {

	/** Puts each item that has a value onto the entry. */
	public static void setAuxiliary(Map items, Map entry) {
		for (Object o : items.entrySet()) {
			Map.Entry item = (Map.Entry) o;
			if (item.getValue() != null) {
				entry.put(item.getKey(), item.getValue());
			}
		}
	}
}
