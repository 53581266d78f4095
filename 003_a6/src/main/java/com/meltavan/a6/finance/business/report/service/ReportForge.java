/*
 * Static helpers that fill a Report from row maps: cells with their formulas and dependency lists,
 * formulas sorted into the SQL or program map, label and sheet lookups, and params.
 */
package com.meltavan.a6.finance.business.report.service;

import com.meltavan.a6.finance.business.formula.modal.FormulaUnit;
import com.meltavan.a6.finance.business.report.modal.Cell;
import com.meltavan.a6.finance.business.report.modal.Report;
import com.meltavan.a6.finance.business.report.modal.ReportParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ReportForge {

	/**
	 * Each row makes a new Cell, added to the report before its formulas are set. Both cDCells and
	 * cBdCells are split on ";" and passed to addDCell, so "A1;B2" adds two entries.
	 */
	public static void buildCells(Report report, List<Map> cellList) {

		for (Map map : cellList) {

			Cell cell = new Cell((String) map.get("cCellId"));
			report.addCell(cell);
			cell.setOformula((String) map.get("cFormula"));
			cell.setBformula((String) map.get("cBFormula"));

			String dbCell = (String) map.get("cDCells");
			if (StringUtils.isNotBlank(dbCell)) {
				String[] arrayCell = dbCell.split(";");
				for (String item : arrayCell) {
					cell.addDCell(item);
				}
			}

			String bCell = (String) map.get("cBdCells");
			if (StringUtils.isNotBlank(bCell)) {
				String[] arrayCell = bCell.split(";");
				for (String item : arrayCell) {
					cell.addDCell(item);
				}
			}

		}
	}

	/**
	 * Writes into the report's existing formula maps, so these must be set before the call. An
	 * iType of 0 goes to the SQL map and any other value to the program map. A null iType throws
	 * on unboxing, and a repeated id overwrites the earlier entry.
	 */
	public static void buildFormulas(Report report, List<Map> formulaList) {
		Map<String, FormulaUnit> sqlformula = report.getSqlformula();
		Map<String, FormulaUnit> programeformula = report.getProgrameformula();
		for (Map map : formulaList) {
			Integer flag = (Integer) map.get("iType");
			String formula = (String)map.get("cText");
			String id = (String)map.get("cFomulaId");
			String type = (String)map.get("cType");
			if(flag==0){
				sqlformula.put(id, FormulaUnit.build(type, formula));
			}else{
				programeformula.put(id, FormulaUnit.build(type, formula));
			}
		}
	}

	/**
	 * "L1:S1;L2:S2" maps L1 to S1 and L2 to S2, with the reverse pair in sheetToLabel. Items
	 * without exactly one ":" are skipped, and duplicates keep the last pair.
	 */
	public static void buildLabels(Report report, String label) {
		String[] array = label.split(";");
		Map<String, String> labelToSheet = new HashMap();
		Map<String, String> sheetToLabel = new HashMap();
		for (String item : array) {
			String[] pair = item.split(":");
			if (pair != null && pair.length==2) {
				labelToSheet.put(pair[0], pair[1]);
				sheetToLabel.put(pair[1], pair[0]);
			}
		}
		report.setLabelToSheet(labelToSheet);
		report.setSheetToLabel(sheetToLabel);
	}

	/**
	 * ReportParams.build turns the raw map into the report's params.
	 */
	public static void buildParams(Report report, Map paramMap) {

		report.setParams(ReportParams.build(paramMap));
	}

}
