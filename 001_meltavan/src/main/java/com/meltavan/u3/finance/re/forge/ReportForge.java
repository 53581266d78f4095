/*
 * Rebuilds a Report from stored rows and settings. buildCells creates cells with their formulas
 * and both dependency lists. buildFormulas fills the report's SQL and program formula maps.
 * buildLabels sets up the label and sheet lookups in both directions. buildParams wraps the raw
 * parameter map.
 */
package com.meltavan.u3.finance.re.forge;

import com.meltavan.u3.finance.re.Cell;
import com.meltavan.u3.finance.re.FormulaUnit;
import com.meltavan.u3.finance.re.Report;
import com.meltavan.u3.finance.re.ReportParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 报表打造锻炉<br />
 * 将从各处获取的信息锻造成报表<br />
 *
 */
public class ReportForge {
	/**
	 * 创建报表中的所有单元格
	 * 
	 * @param report
	 * @param cellsdata
	 */
	public static void buildCells(Report report,List<Map> cellsdata){
		for(Map celldata:cellsdata){
			Cell cell = new Cell((String)celldata.get("cCellId"),report);
			// The cell is registered before its fields are set.
			report.addCell(cell);
			cell.setOFormula((String)celldata.get("cFormula"));
			cell.setBFormula((String)celldata.get("cBFormula"));
			String idList = (String)celldata.get("cDCells");
			if(StringUtils.isNotBlank(idList)){
				// Ids are separated by ';', e.g. "A1;B2" adds A1 and B2. A blank value adds
				// nothing.
				String[] ids = idList.split(";");
				for(String cellid:ids){
					cell.addDCell(cellid);
				}
			}
			idList = (String)celldata.get("cBdCells");
			if(StringUtils.isNotBlank(idList)){
				String[] ids = idList.split(";");
				for(String cellid:ids){
					cell.addBdCell(cellid);
				}
			}
		}
		
	}
	
	/**
	 * 创建报表中的公式
	 * 
	 * @param report
	 * @param formulasdata
	 */
	public static void buildFormulas(Report report,List<Map> formulasdata){
		Map<String,FormulaUnit> sqlformulas = report.getSqlformula();
		Map<String,FormulaUnit> programeformulas = report.getProgrameformula();
		for(Map formulaRow:formulasdata){
			// A null iType throws on unboxing. 0 goes to the SQL map and any other value to the
			// program map; a repeated id replaces the earlier unit.
			Integer itype = (Integer)formulaRow.get("iType");
			String ctext = (String)formulaRow.get("cText");
			String cfoid = (String)formulaRow.get("cFomulaId");
			String cttype = (String)formulaRow.get("cType");
			if(itype==0){
				sqlformulas.put(cfoid, FormulaUnit.build(cttype,ctext)); 
			}else{
				programeformulas.put(cfoid, FormulaUnit.build(cttype,ctext)); 
			}
		}
	}
	
	
	/**
	 * 对所有表头进行赋值
	 * @param report
	 * @param label
	 */
	public static void buildLabels(Report report,String label){
		// "L1:S1;L2:S2" maps L1 to S1 and L2 to S2, with the reverse in sheettolabel. Entries
		// without exactly one ':' are skipped, and when a key repeats, the later entry wins.
		String[] labels = label.split(";");
		Map labeltosheet = new HashMap();
		Map sheettolabel = new HashMap();
		for(String entry:labels){
			String[] values = entry.split(":");
			if(values!=null&&values.length==2){
				labeltosheet.put(values[0], values[1]);
				sheettolabel.put(values[1], values[0]);
			}
		}
		report.setLabelToSheet(labeltosheet);
		report.setSheetToLabel(sheettolabel);
	}

	
	/**
	 * 设置报表参数
	 * @param report
	 * @param params
	 */
	public static void buildParams(Report report,Map params){
		// The report gets a new ReportParams, so any earlier one is replaced.
		report.setParams(ReportParams.build(params));
	}
}
