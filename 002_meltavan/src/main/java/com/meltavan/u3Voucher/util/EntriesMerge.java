package com.meltavan.u3Voucher.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gathers voucher lines, merging lines that differ only in their amounts: same side (debit or
 * credit), same account, currency, summary and every other value. The merged line holds the sums.
 */
public class EntriesMerge {

	private static final List<String> AMOUNTS = Arrays.asList("iDebitAMT", "iDebitAMT_F", "iCreditAMT", "iCreditAMT_F");

	private List<Map> entries = new ArrayList<Map>();

	/** The line's values other than the amounts, with the names of the amounts it has. */
	private Map key(Map entry) {
		Map key = new HashMap();
		for (Object name : entry.keySet()) {
			key.put(name, AMOUNTS.contains(name) ? "amount" : entry.get(name));
		}
		return key;
	}

	/** Adds the amounts of entry to the line it merges with, or adds it as a new line. */
	public void merge(Map entry) {
		Map key = key(entry);
		for (Map line : entries) {
			if (key.equals(key(line))) {
				for (String amount : AMOUNTS) {
					if (entry.containsKey(amount)) {
						line.put(amount, number(line.get(amount)).add(number(entry.get(amount))));
					}
				}
				return;
			}
		}
		add(entry);
	}

	/** Adds entry as a line of its own. */
	public void add(Map entry) {
		entries.add(entry);
	}

	public List getEntries() {
		return entries;
	}

	private static BigDecimal number(Object value) {
		return value == null || value.toString().trim().length() == 0 ? BigDecimal.ZERO : new BigDecimal(value.toString().trim());
	}
}
