/*
 * Writes print data into a jxl workbook, with one or more sheets for each add call. add splits the
 * rows of "pt_print" into chunks, and makeExcelSheet lays out each chunk: the title on row 0, the
 * memo on row 1, the header from row 2, then the body and an optional bottom line, after which
 * unused title and memo rows are removed. Layout, widths, alignments and types come from
 * colon-separated "pt_control_" strings in the bus map. close writes and releases the file, and
 * add also calls it when it fails.
 */
package com.meltavan.a6.finance.business.util.print;

import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.collections.MapUtils;

public class MutiSheetExcelExport {
	private WritableWorkbook book;
	private static final int MAX_EXPORT_LINES = 6000;
	private ExcelCellFormat format = new ExcelCellFormat();
	
	

	public MutiSheetExcelExport(String targetFileName) {
		try {
			File file = new File(targetFileName);
			File dir = new File(file, "..");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			book = Workbook.createWorkbook(file);

		} catch (IOException e) {
			throw new RuntimeException(e.getMessage());
		}

	}

	public void add(String sheetName, Map bus) {
		List<Map> dataList = (List<Map>) bus.get("pt_print");
		if (dataList == null) {
			dataList = new ArrayList<Map>();
		}
		int maxLines = MapUtils.getIntValue(bus, "excel_export_lines",MutiSheetExcelExport.MAX_EXPORT_LINES);
		try {			
			int dataMaxIndex = dataList.size();
			int sIndex = 0;
			int eIndex = 0;
			boolean isLast = false;
			// Rows are cut into chunks of at most maxLines, each on its own sheet. With 13000 rows
			// and a limit of 6000 the sheets are name1 (0–6000), name2 (6000–12000) and name3
			// (12000–13000). A list that fits in one chunk, including an empty list, gives one
			// sheet with the plain name.
			for(int n =1;;n++){
		        if (dataMaxIndex - sIndex <= maxLines) {
		        	eIndex = dataMaxIndex;
		        	isLast = true;
				}else{
					eIndex = sIndex+maxLines;
				}		
		        String name = sheetName;
		        if(n>1||!isLast){
		        	name = name + n;
		        }
				makeExcelSheet(name, dataList, sIndex, eIndex, bus);
				if(isLast){
					break;
				}else{
					sIndex = eIndex;
				}
			}				
		} catch (Exception e) {			
			// On failure the book is closed, which writes whatever sheets already exist, and a
			// CodeException is thrown.
			e.printStackTrace();
			this.close();
			throw new CodeException("ExcelExport.Fail");
		}
	}

	@SuppressWarnings("unchecked")
	private void makeExcelSheet(String sheetName, List<Map> dataList,
			int sIndex, int eIndex, Map bus) throws Exception {
		String printtitle = bus.get("pt_control_printtitle") == null ? "" : (String) bus
				.get("pt_control_printtitle");
		String printmemo = bus.get("pt_control_printmemo") == null ? "" : (String) bus
				.get("pt_control_printmemo");
		String printbottom = bus.get("pt_control_printbottom") == null ? "" : (String) bus
				.get("pt_control_printbottom");
		String[] colalign = MapUtils.getString(bus, "pt_control_printcolalign", "").split(":");
		String[] coltype = MapUtils.getString(bus, "pt_control_printcoltype", "").split(":");
		String[] colwidth = MapUtils.getString(bus, "pt_control_printcolwidth", "").split(":");
		String[] colname = MapUtils.getString(bus, "pt_control_printcolname", "").split(":");
		Map<String,String> staticFormat = MapUtils.getMap(bus,"printstaticformat",new HashMap());
		List<Map> header = (List) bus.get("pt_control_printheader");
        this.updteColWidth(colwidth);
		int colno = getHeaderColNum(colname, colwidth);
		int rowno = this.getHeaderRowNum(header);
		WritableSheet sheet = book.createSheet(sheetName,
				book.getNumberOfSheets());
		// 标题
		makePrintTitle(sheet, printtitle, colno);
		// 备注
		makePrintMemo(sheet, printmemo, colno);
		// 头部
		boolean ifcol = ifContainsCol(colname, colwidth);
		makeTop(sheet,header,colname,colwidth,ifcol);
		// 体
		int realIndex = makeBody(sheet, dataList, sIndex, eIndex, colalign,
				colname, coltype,staticFormat,rowno,ifcol);
		// 底部
		makePrintBottom(sheet, printbottom, realIndex, rowno, colno);

		removeBankRow(sheet,printtitle,printmemo);
	}
		
	/**
	 * The title and memo are always laid out on rows 0 and 1, so a blank one leaves an empty row
	 * that is removed here. When both are blank, row 0 is removed twice because the memo row moves
	 * up after the first removal.
	 */
	private void removeBankRow(WritableSheet sheet,String printtitle,String printmemo) {
		if(printtitle.isEmpty()&&printmemo.isEmpty()){
			sheet.removeRow(0);
			sheet.removeRow(0);
		}else if(printtitle.isEmpty()){
			sheet.removeRow(0);
		}else if(printmemo.isEmpty()){
			sheet.removeRow(1);
		}
	}
	
	private int makeBody(WritableSheet sheet, List<Map> dataList, int sIndex,
					int eIndex, String[] colalign, String[] colname, String[] coltype,
					Map<String,String> staticFormat,int rowno,boolean ifcol) throws Exception {
		// When ifcol is false, the first column is a hidden row-number column. m skips its entries
		// and n shifts every later column one place left, so column 1 is written at sheet column
		// 0.
		int m = ifcol ? 0 : 1;
		int n = ifcol ? 0 : -1;
		int realIndex = 0;
		if (dataList != null && !dataList.isEmpty()) {
			for (int index = sIndex; index < eIndex; index++) {
				Map map = dataList.get(index);
				for (int i = m; i < colname.length; i++) {
					// A missing row number is filled with the 1-based position in the whole list
					// and stored back into the row map; for example, index 6000 on the second
					// sheet shows 6001. A value that does not parse as an integer is written as
					// text.
					if ("grid_columnnum".equals(colname[i])) {
						if(map.get(colname[i])==null){
							map.put("grid_columnnum", index+1);
							jxl.write.Number nb = new jxl.write.Number(i + n,
									rowno + 2 + realIndex,
									index+1, format.getNumFormat("0", colalign[i]));
							sheet.addCell(nb);
						}else{
							String value = map.get(colname[i]) == null ? String.valueOf(index + 1) :
								map.get(colname[i]).toString();
							try{
							   int columnnum = Integer.parseInt(value);
							   sheet.addCell(new jxl.write.Number(i + n,
										rowno + 2 + realIndex,
										columnnum, format.getNumFormat("0", colalign[i])));
							}catch(Exception e){
								map.put("grid_columnnum", value);
								Label col = new Label(i + n, rowno + 2 + realIndex,value, format
										.getFormat(colalign[i], "y"));
								sheet.addCell(col);							
							}
							
						}
					
					} else {
						String value = MapUtils.getString(map,colname[i]);
						if(StringUtil.isNotBlank(value)){
							if ("Number".equals(coltype[i])||"num".equals(coltype[i])) {
								// A per-row key, colname plus "printformat", overrides the static
								// format for that column. With neither, the number is written as
								// text exactly as given.
								String format = MapUtils.getString(map,colname[i]+"printformat",
										MapUtils.getString(staticFormat, colname[i],""));
								if(format.equals("")){
									Label col = new Label(i + n, rowno + 2 + realIndex, value, 
											this.format.getFormat(colalign[i], "y"));
									sheet.addCell(col);
								}else{
									// The number of decimal places is the count of digits after
									// the point in the pattern. "0.00" gives 2, so "3.456" rounds
									// half-up to 3.46, and a pattern without a point gives 0.
									int iAccuracy = 0;
									if(format.indexOf(".")>-1)
										iAccuracy = format.length()-format.indexOf(".")-1;
									BigDecimal d = new BigDecimal(value).setScale(iAccuracy, RoundingMode.HALF_UP);
									
									double numvalue=d.doubleValue();	
									jxl.write.Number nb = new jxl.write.Number(i + n,
											rowno + 2 + realIndex,
											numvalue, this.format.getNumFormat(format,colalign[i]));
									sheet.addCell(nb);
								}

							}else{
								Label col = new Label(i+n, rowno+2+realIndex, value, 
										format.getFormat(colalign[i], "y"));
								sheet.addCell(col);
							}							
						}else{
							Label col = new Label(i + n, rowno + 2 + realIndex, "", format
									.getFormat(colalign[i], "y"));
							sheet.addCell(col);
						}
					}
				}
				realIndex++;
			}
		}
		return realIndex;
	}

	private void makePrintBottom(WritableSheet sheet, String printbottom,
			int realIndex, int rowno, int colno) throws Exception {
		if (StringUtil.isNotBlank(printbottom)) {
			Label bottom = new Label(0, realIndex+rowno+2, printbottom, format
					.getMemoFormat());
			sheet.addCell(bottom);
			sheet.mergeCells(0, realIndex+2+rowno, colno - 1, realIndex+2+rowno);
		}
	}

	private void makePrintMemo(WritableSheet sheet, String printmemo, int colno)
			throws Exception {
		if (StringUtil.isNotBlank(printmemo)) {
			Label memo = new Label(0, 1, printmemo, format.getMemoFormat());
			sheet.addCell(memo);
			sheet.mergeCells(0, 1, colno - 1, 1);
		}

	}

	private void makePrintTitle(WritableSheet sheet, String printtitle,
			int colno) throws Exception {
		if (StringUtil.isNotBlank(printtitle)) {
			Label title = new Label(0, 0, printtitle, format.getTitleFormat());
			sheet.addCell(title);
			sheet.mergeCells(0, 0, colno - 1, 0);
		}
	}

	/**
	 * Each header map is written at row rowIndex+1, so a first-level cell (rowIndex 1) lands on
	 * row 2, and it is merged across its colspan and rowspan. When ifcol is false, the first entry
	 * is skipped and columns shift left, while the width is still read from the unshifted position
	 * in colwidth.
	 */
	public void makeTop(WritableSheet sheet,List<Map>header,String[] colname,String[] colwidth,boolean ifcol) throws Exception {
		for (int i = ifcol ? 0 : 1; i < header.size(); i++) {
			int colIndex = ifcol ? Integer.parseInt(header.get(i).get("colIndex").toString())
					: Integer.parseInt(header.get(i).get("colIndex").toString()) - 1;
			int rowIndex = Integer.parseInt(header.get(i).get("rowIndex").toString());
			int colspan = Integer.parseInt(header.get(i).get("colspan").toString());
			int rowspan = Integer.parseInt(header.get(i).get("rowspan").toString());
			String name = header.get(i).get("value").toString();
			Label col = new Label(colIndex, rowIndex + 1, name, format.getFormat("center",
					"y"));
			sheet.addCell(col);
			if (colspan != 1) {
				sheet.mergeCells(colIndex, rowIndex + 1, colIndex + colspan - 1, rowIndex + 1);
			}
			if (rowspan != 1) {
				sheet.mergeCells(colIndex, rowIndex + 1, colIndex, rowIndex + rowspan);
			}
			sheet.setColumnView(colIndex,Integer.parseInt(colwidth[ifcol?colIndex:colIndex+1]));
		}
	}

	/**
	 * write and close are tried separately, so a failed write still closes the book; errors are
	 * only printed.
	 */
	public void close() {
		if (this.book != null) {
			try {
				this.book.write();
			} catch (Exception e) {
				e.printStackTrace();

			}
			try {
				this.book.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
	/**
	 * Each width is divided by 7 and rounded in place, so "70" becomes "10" and "60" becomes "9".
	 * A non-integer entry throws a NumberFormatException.
	 */
	private void updteColWidth(String[] colwidth){
		for(int i=0;i<colwidth.length;i++){
			double width =Integer.parseInt(colwidth[i].toString());
			double scaledWidth= width/7.0;
            colwidth[i] = String.valueOf((int)Math.round(scaledWidth));
		}
	}
	
	/**
	 * The row-number column counts as hidden only when it comes first and its width is "0".
	 * Because this check runs on the already scaled widths, any original width from 0 to 3 also
	 * rounds to "0".
	 */
	private boolean ifContainsCol(String[] colname, String[] colwidth) {
		boolean hasCol = true;
		if (colname[0].equals("grid_columnnum") && colwidth[0].equals("0")) {
			hasCol = false;
		} 
		return hasCol;
	}
	
	private int getHeaderColNum(String[] colname, String[] colwidth) {
		int colNum = colname.length;
		
		if (!ifContainsCol(colname, colwidth)) {
			colNum = colname.length - 1;
		}
		return colNum;
	}
	
	/**
	 * The rowIndex of the last header entry is taken as the header depth, so the list must be
	 * non-empty and end with an entry on the deepest row. Body rows then start at rowno+2.
	 */
	public int getHeaderRowNum(List<Map> header) {
		int rowNum = 1;
		rowNum = Integer.parseInt(header.get(header.size()-1).get("rowIndex").toString());
		return rowNum;
	}
}
