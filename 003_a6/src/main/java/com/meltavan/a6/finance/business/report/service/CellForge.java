/*
 * Builds report cells from browser maps or database rows, reads fields out of text with the
 * PatternFactory patterns, writes a cell to a marker-delimited string with buildNote, and
 * maintains links between cells. A cell's dcells lists the cells its formula refers to, and its
 * bdcells lists the cells whose formulas refer to it. addBDependentCell records each reference on
 * both ends, and calculateChilds keeps the links in step when a formula changes. analyzeOCell
 * rewrites suffix cell references in formula text into cell ids.
 */
package com.meltavan.a6.finance.business.report.service;

import com.meltavan.a6.finance.business.report.modal.Cell;
import com.meltavan.a6.finance.business.report.modal.Report;
import com.meltavan.a6.finance.business.util.MapUtil;
import com.meltavan.a6.finance.business.util.PatternFactory;
import com.meltavan.a6.finance.business.util.ReportUtil;
import com.meltavan.platform.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 分析与处理cell
 */
public class CellForge {
	
	private static final Logger log = Logger.getLogger(CellForge.class);

	/**
	 * 计算cell类型为D（d）的单元格与其绑定单元格
	 * 
	 * @param model 计算单元类型
	 * */
	public static void calculateChilds(String model,Cell cell, Cell oldCell,Report report) {
		// The old cell's references are compared with the new ones, and any cell no longer
		// referenced has this cell's id removed from its bdcells. For example, a formula changed
		// from A+B to A drops the link on B.
		if (oldCell != null) {
			for (Iterator<String> itr = oldCell.getDcells().iterator(); itr.hasNext();) {
				String item = itr.next();
				if (!cell.getDcells().contains(item)) {
					//此时无绑定关系
					Cell changedCell = report.getCell(item);
					if(changedCell!=null){
						changedCell.getBdcells().remove(cell.getId());
					}
				}
			}
		}
		// Every cell that is currently referenced gets this cell's id added to its bdcells.
		for (Iterator<String> itr = cell.getDcells().iterator(); itr.hasNext();) {
			String item = itr.next();
			Cell changedCell = report.getCell(item);
			changedCell.addBdCell(cell.getId());
		}
	}

	/**
	 * 由前台传入的map生成单元格
	 * 
	 * @return 生成的单元格
	 * */
	public static Cell buildCellFromJS(Map mapData) {
		Cell cell = new Cell();
		String cellid = "";
		try {
			cellid = (String) mapData.get("id");
			String sheet = MapUtil.getString(mapData, "sheet");
			String col = MapUtil.getString(mapData, "col");
			String row = MapUtil.getString(mapData, "row");
			// Without an id, the cell is named from its position: sheet 1, column 2 and row 3 give
			// "_1_2_3_", the form that addBDependentCell splits back into its parts.
			if (StringUtil.isBlank(cellid)){
				cellid = "_" + sheet + "_" + col + "_" + row + "_";
			}
			String oformula = MapUtil.getString(mapData, "oformula");
			String bformula = oformula;
			// formatData and data default to "0" when absent, and bformula starts as a copy of the
			// entered formula.
			String formatData = MapUtil.getString(mapData, "formatData", "0");
			String compileFlag = MapUtil.getString(mapData, "compileFlag");
			String data = MapUtil.getString(mapData, "data", "0");
			// When present, bdcells is a list of ids. Duplicate ids collapse in the set.
			List<String> bdcells = (List<String>) mapData.get("bdcells");
			Set<String> set = new HashSet<String>();
			if(bdcells!=null&&!bdcells.isEmpty()){
				set.addAll(bdcells);
			}
			cell.setCompileFlag(compileFlag);
			cell.setId(cellid);
			cell.setSheet(sheet);
			cell.setCol(col);
			cell.setRow(row);
			cell.setOformula(oformula);
			cell.setBformula(bformula);
			cell.setFormatData(formatData);
			
			// Forward references start empty, and only the back-links sent by the browser are
			// kept.
			cell.setBdcells(set);
			cell.setDformulaIds(new ArrayList<String>());
			cell.setDcells(new HashSet<String>());
			cell.setData(data);
		} catch (Exception e) {
			log.debug("--------------" + cellid + "的单元格生成出错!--------------");
			e.printStackTrace();
			// Any failure while building is rethrown with the cell id in the message, so the
			// caller can tell which cell failed.
			throw new RuntimeException("cell " + cellid + " build failed", e);
		}
		return cell;
	}

	/**
	 * 由数据库记录生成单元格
	 * 
	 * @return 生成的单元格
	 * */
	public static Cell buildCellFromDB(Map<String, String> map) {
		Cell cell = new Cell();
		cell.setId(map.get("id"));
		cell.setCol(map.get("col"));
		// Commas are removed from cOriginalData, which becomes the cell's data, so "1,234.50" is
		// stored as "1234.50". formatData keeps cdata unchanged, commas included.
		String data = MapUtil.getString(map,"cdata");
		String cOriginalData = MapUtil.getString(map,"cOriginalData");
		if(!StringUtils.isBlank(cOriginalData)){
			cOriginalData = cOriginalData.replaceAll(",", "");
		}
		if(!StringUtils.isBlank(data)){
			data = data.replaceAll(",", "");
		}
		cell.setData(cOriginalData);
		cell.setRow(map.get("row"));
		cell.setSheet(map.get("sheet"));
		cell.setOformula(map.get("oformula"));
		cell.setBformula(cell.getOformula());
		cell.setFormatData(map.get("cdata"));
		// 此处直接转为对象
		Set<String> set = getBdCell(map.get("bdcells"));
		// bdcells arrives as a semicolon-separated string and is split into a set by getBdCell.
		cell.setBdcells(set);
		cell.setDformulaIds(new ArrayList<String>());
		cell.setDcells(new HashSet<String>());
		return cell;
	}

	/**
	 * @Title: analyzeOCell
	 * @Description: 解析后缀CELL
	 * @param cellId
	 * @param labelMap
	 *            标签对应sheet id的Map
	 * @param text
	 *            需要解析的字符串
	 * @return 解析后的字符串
	 */
	@SuppressWarnings({ "unchecked" })
	public static String analyzeOCell(String cellId,Map labelMap, String text) {
		Pattern p = PatternFactory.orientcell;
		Matcher m = p.matcher(text);
		StringBuffer sb = new StringBuffer();
		String dCellId;
		while (m.find()) {
			// Each match is converted to an id by ReportUtil.transferCelltoId, given cellId and
			// labelMap, and spliced back into the text.
			dCellId = ReportUtil.transferCelltoId(cellId,labelMap, text.substring(m.start(), m.end()));
			m.appendReplacement(sb, dCellId);
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 设置公式中引用其它单元格的单元格id，被引用单元格不存在时新建
	 * 
	 * @param cellId
	 *            被引用单元格id
	 * @param oCell
	 *            公式所在单元格
	 * @param report
	 *            所属的报表域
	 * 
	 * @throws Exception
	 * */
	public static void addBDependentCell(String cellId, Cell oCell,Report report) throws Exception {
		
		if(oCell==null){
			return;
		}
		// A referenced cell missing from the report is created with data 0, formula "0" and
		// compileFlag "1", so later lookups find it.
		Cell cell = report.getCell(cellId);
		if(cell==null){
			cell = new Cell(cellId);
			cell.setData(0d);
			cell.setOformula("0");
			cell.setBformula("0");
			cell.setCompileFlag("1");
			// The id is split on underscores: "_1_2_3_" gives "", "1", "2" and "3", so indexes 1
			// to 3 hold the sheet, column and row. The id must follow that form.
			String[] strId = cellId.split("_");
			cell.setSheet(strId[1]);
			cell.setCol(strId[2]);
			cell.setRow(strId[3]);
			report.addCell(cell);
		}
		// The link is recorded on both ends: the referenced cell gains a back-link to the formula
		// cell, and the formula cell gains the reference.
		cell.addBdCell(oCell.getId());
		oCell.addDCell(cellId);
	}

	/**
	 * 将字符串中的绑定单元格加入cell
	 * 
	 * @param text
	 *            待格式化的绑定单元格
	 * */
	public static void addBdcell(Cell cell, String text) {
		Matcher m = PatternFactory.bdcell.matcher(text);
		// Only the first match is used; its text is split on semicolons, and each id is added as a
		// back-link.
		if (m.find()) {
			String[] bdcell = m.group().split(";");
			for (String item : bdcell) {
				cell.addBdCell(item);
			}
		}
	}

	/**
	 * 将字符串中的引用单元格加入cell
	 * 
	 * @param text
	 *            待格式化的引用单元格
	 * */
	public static void addDcell(Cell cell, String text) {
		Matcher m = PatternFactory.dcell.matcher(text);
		// As with back-links, only the first match is read, and it is split on semicolons.
		if (m.find()) {
			String[] dcell = m.group().split(";");
			for (String item : dcell) {
				cell.addDCell(item);
			}
		}
	}

	/**
	 * 将字符串中的data转化为Object并设置到cell
	 * 
	 * @param text
	 *            待格式化的data
	 * */
	public static void addData(Cell cell, String text) {
		Matcher m = PatternFactory.data.matcher(text);
		if (m.find()) {
			Object value = null;
			// Numeric text becomes a Double, so "12.5" becomes 12.5; anything Double.valueOf
			// rejects is kept as the matched string.
			try{
				value=Double.valueOf(m.group());
			}catch(Exception e){
				value = m.group();
			}
			cell.setData(value);
		}
	}

	/**
	 * 将字符串中的公式设置到cell
	 * 
	 * @param text
	 *            待格式化的公式
	 * */
	public static void addOFormula(Cell cell, String text) {
		Matcher m = PatternFactory.formula.matcher(text);
		if (m.find()) {
			cell.setOformula(m.group());
		} else {
			// When no formula matches, the formula is set to an empty string.
			cell.setOformula("");
		}
	}

	/**
	 * 生成cell的标识字符串
	 * 
	 * @param cell
	 *            cell
	 * @return String cell标识字符串
	 * */
	public static String buildNote(Cell cell) {
		StringBuffer buf = new StringBuffer("");
		// The note has the form ~formula…~formula~data…~data~formatdata…~formatdata, followed by
		// ~bdcell and ~dcell sections only when those sets are non-empty.
		buf.append("~formula").append(cell.getOformula()).append("~formula");
		buf.append("~data").append(cell.getData().toString()).append("~data");
		buf.append("~formatdata").append(cell.getFormatData()).append("~formatdata");
		String bdCells = "";
		for (Iterator<String> itr = cell.getBdcells().iterator(); itr.hasNext();) {
			bdCells += itr.next() + ";";
		}
		// Ids are joined with semicolons and the trailing one is removed, so a set holding a and b
		// gives "a;b", in the set's iteration order.
		if (StringUtils.isNotBlank(bdCells)) {
			buf.append("~bdcell").append(bdCells.substring(0, bdCells.length() - 1)).append("~bdcell");
		}
		String dCells = "";
		for (Iterator<String> itr = cell.getDcells().iterator(); itr.hasNext();) {
			dCells += itr.next() + ";";
		}
		if (StringUtils.isNotBlank(dCells)) {
			buf.append("~dcell").append(dCells.substring(0, dCells.length() - 1)).append("~dcell");
		}
		return buf.toString();
	}

	/**
	 * 将绑定单元格的集合转换为Set类型
	 * 
	 * @param bdcells
	 *            待格式化的绑定单元格
	 * 
	 * @return Set <String>绑定单元格
	 * */
	public static Set<String> getBdCell(ArrayList<String> bdcells) {
		Set<String> set = new HashSet<String>();
		// Duplicate ids in the list collapse into one entry in the set.
		for (String cellid : bdcells) {
			set.add(cellid);
		}
		return set;
	}

	/**
	 * 将绑定单元格的字符串转换为Set类型
	 * 
	 * @param bdcells
	 *            待格式化的绑定单元格
	 * 
	 * @return Set <String>
	 * */
	public static Set<String> getBdCell(String bdcells) {
		Set<String> set = new HashSet<String>();
		// Blank input gives an empty set; otherwise "a;b;a" gives {a, b}.
		if(StringUtil.isBlank(bdcells)){
			return set;
		}
		String[] cellArr=bdcells.split(";");
		for(String cell:cellArr){
			set.add(cell);
		}
		return set;
	}

	
}
