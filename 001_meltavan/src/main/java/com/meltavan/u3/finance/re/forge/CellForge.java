/*
 * Keeps the dependency graph between report cells as two id sets per cell. dCells holds the cells
 * a formula reads; bdCells holds the cells that read this one, so each link is recorded on both
 * sides. Callers such as FormulaForge register links through addBDependentCell and rebuild reverse
 * links through calculateChilds. buildNote turns a cell into a note of marker-wrapped sections.
 * The add* helpers each take one piece back from text with a PatternFactory pattern.
 */
package com.meltavan.u3.finance.re.forge;

import com.meltavan.u3.finance.re.Cell;
import com.meltavan.u3.finance.re.Report;
import com.meltavan.u3.finance.re.ReportResult;
import com.meltavan.u3.finance.re.util.PatternFactory;
import com.meltavan.u3.finance.re.util.ReportUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.lang.StringUtils;

/**
 * 单元格打造锻炉
 * 解析公式的相关依赖关系
 *
 */
public class CellForge {
	
	/**
	 * 解析单元格的所有依赖单元格<br>
	 * 
	 * 将oriCell的所有子单元格重新解析，然后与parent比较，将差集结果处理后放入返回值。
	 * 
	 * @param cellid 根单元格
	 * @param oriCell 当前单元格
	 * @param parent 原始单元格（可以为null）
	 * @return 解析后的结果列表
	 */
	public static ArrayList<Map<String,String>> calculateChilds(String model,Cell oriCell, Cell parent){
		// The result is keyed by model and collects every cell whose links change.
		ReportResult result = new ReportResult(model);
		
		oriCell.evaluateChilds(result);
		
		//找出oricell和parent的差集结果
		if(parent!=null)
		{
			//remove the parent of children 
			for(Iterator<String> liter=parent.getDCells().iterator();liter.hasNext();)
			{
				String dCellId = liter.next();
				
				// A child the cell no longer reads loses the cell from its bdCells and is
				// reported. A missing child is skipped.
				if(!oriCell.getDCells().contains(dCellId))
				{
					Cell child = oriCell.getReport().getCell(dCellId);
					if(child!=null)
					{
						child.getBdCells().remove(oriCell.getId());
						result.addResult(dCellId, child);
					}
				}
			}
		}
		
		for(Iterator<String> liter=oriCell.getDCells().iterator();liter.hasNext();)
		{
			String dCellId = liter.next();
			// Each current dCell id must resolve to a cell in the report, since the result is used
			// without a check.
			Cell child = oriCell.getReport().getCell(dCellId);
			child.addBdCell(oriCell.getId());

			result.addResult(dCellId, child);
		}

		return result.buildResult();
	}
	
	/**
	 * 将公式中的相对单元格引用转换为单元格id
	 * @param cellId  单元格位置
	 * @param labeltosheet  表头到表页的对应关系
	 * @param text  函数
	 * @return
	 */
	public static String analyzeOCell(String cellId,Map labeltosheet,String text){
			Matcher m = PatternFactory.orientcell.matcher(text);
			StringBuffer sb = new StringBuffer();
			while(m.find()){
				// The id goes through appendReplacement, so a '$' or '\' in it would be read as a
				// group reference or escape.
				m.appendReplacement(sb, ReportUtil.transferCelltoId(cellId,labeltosheet,text.substring(m.start(),m.end())));
			}
			m.appendTail(sb);
			return sb.toString();
	}
	
	/**
	 * 添加指定依赖单元格
	 * 
	 * @param dCellId
	 * @throws Exception
	 */
	public static void addBDependentCell(String dCellId,Cell cell) throws Exception
	{
		// A null cell makes this a no-op.
		if(cell==null)
			return;
		Report report = cell.getReport();
		Cell dCell = report.getCell(dCellId);
		if(dCell==null)
		{
			// A referenced cell that does not exist yet is created with data 0.0, so both sides of
			// the link exist.
			dCell = new Cell(dCellId,report);
			dCell.setData(new Double(0));
			report.addCell(dCell);
		}
		dCell.addBdCell(cell.getId());

		cell.addDCell(dCellId);
	}
	
	/**
	 * 该公式中是否有压入库，如果有，则在cell上面加上压入库信息
	 * @param cell
	 * @param text
	 */
	public static void addBdcell(Cell cell,String text){
		Matcher m = PatternFactory.bdcell.matcher(text);
		// Only the first match is used; its text is split on ';' into ids.
		if(m.find()){
			String idText=m.group();
			String[] ids = idText.split(";");
			for(String cellid:ids){
				cell.addBdCell(cellid);
			}
		}
	}
	
	/**
	 * 如果是组成公式的数值，则解析出来
	 * @param cell
	 * @param text
	 */
	public static void addDcell(Cell cell,String text){
		Matcher m = PatternFactory.dcell.matcher(text);
		// Same as addBdcell, but the ids go into dCells.
		if(m.find()){
			String idText=m.group();
			String[] ids = idText.split(";");
			for(String cellid:ids){
				cell.addDCell(cellid);
			}
		}
	}
	
	/**
	 * 数据
	 * @param cell
	 * @param str
	 */
	public static void addData(Cell cell,String str){
		Matcher m = PatternFactory.data.matcher(str);
		if(m.find()){
			Object o = null;
			try{
				// Numeric text becomes a Double, other text stays a String. No match leaves the
				// data unchanged.
				o = Double.valueOf(m.group());
			}catch(Exception e){
				o = m.group();
			}
			cell.setData(o);
		}
	}
	
	/**
	 * 公式
	 * @param cell
	 * @param str
	 */
	public static void addOFormula(Cell cell,String str){
		Matcher m = PatternFactory.formula.matcher(str);
		if(m.find()){
			cell.setOFormula(m.group());
		}else{
			// No match gives "" rather than null.
			cell.setOFormula("");
		}
	}

	/**
	 * 生成备注
	 * @param cell
	 */
	public static String buildNote(Cell cell){
		StringBuffer buffer = new StringBuffer("");
		buffer.append("~formula").append(cell.getOFormula()).append("~formula");
		// Data must be non-null, or toString throws.
		buffer.append("~data").append(cell.getData().toString()).append("~data");
		buffer.append("~formatdata").append(cell.getFormatData()).append("~formatdata");
		String ids = "";
		for(Iterator<String> i=cell.getBdCells().iterator();i.hasNext();){
			// Ids are joined with ';' and the last one is cut off, e.g. A1 and B2 give
			// "~bdcellA1;B2~bdcell". An empty set leaves the section out.
			ids+=i.next()+";";
		}
		if(StringUtils.isNotBlank(ids))
			buffer.append("~bdcell").append(ids.substring(0,ids.length()-1)).append("~bdcell");
	
		ids="";
		for(Iterator<String> i=cell.getDCells().iterator();i.hasNext();){
			ids+=i.next()+";";
		}
		if(StringUtils.isNotBlank(ids))
			buffer.append("~dcell").append(ids.substring(0,ids.length()-1)).append("~dcell");
		
		return buffer.toString();
		
	}
}
