/*
 * Describes one cell of a print header of up to two levels. A leaf carries a data column's code,
 * width, alignment and type, while a group cell has only a code and caption and is reached through
 * a leaf's parentCol. GridPrintHeader clones leaf templates, fills in their row and column
 * positions and spans, and turns them into maps through getExcelColInfo. The getPrint methods give
 * colon-terminated pieces for leaves and empty strings for group cells.
 */
package com.meltavan.a6.finance.business.util.print;

import com.meltavan.aos.preference.common.Prefer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class GridPrintCol implements Cloneable {

	boolean leaf;
	
    String code;
    String name;
    String width;
    String align;
    String type;
    int rowspan;
    int colspan;
    int rIndex;
    int cIndex;
    public GridPrintCol parentCol;
    private GridPrintCol(){}
    
	public GridPrintCol(String code, String name, String width, String align, String type,int rowspan) {
		this.code = code;
		this.name = name;
		this.width = width;
		this.align = align;
		this.type = type;
		this.rowspan = rowspan;
		this.colspan = 1;
		this.rIndex = 1;
		this.leaf = true;
	}
	
	public GridPrintCol(String code, String name,int rowspan) {
		this.code = code;
		this.name = name;
		this.rowspan = rowspan;
		this.colspan = 1;
		this.rIndex = 1;
		this.leaf = false;
	}
	
	
	/**
	 * The decimal-places preference is chosen by the code's suffix. For example, "icreditamt" ends
	 * in "amt" and takes gl_param_currdeclen, codes ending in "qty" take quantity places, and
	 * codes ending in "up" take price places.
	 */
	public Map getExcelColInfo(){
		Map col = new HashMap();
		String lowerCode = code.toLowerCase();
		String prec =null;
		if(lowerCode.endsWith("amt")||lowerCode.endsWith("amt_f")){
			prec = "gl_param_currdeclen";
		}else if(lowerCode.endsWith("qty")){
			prec = "gl_param_qtydeclen";
		}else if(lowerCode.endsWith("up")){
			prec = "gl_param_pricedeclen";
		}
		col.put("prec", Prefer.get(prec));
		col.put("cid", code);
		col.put("text", name);
		col.put("dType", type);
		col.put("colIndex", cIndex); 
		col.put("colspan", colspan);
		col.put("rowIndex", rIndex);
		col.put("rowspan", rowspan);
		col.put("width", width);
		return col;
	}
		
	public Map getPrintHeader() {
		Map header = new HashMap();
		header.put("value", name);
		header.put("colIndex", cIndex); 
		header.put("colspan", colspan);
		header.put("rowIndex", rIndex);
		header.put("rowspan", rowspan);
		return header;
	}
	
	public String getPrintColName() {
		if (leaf) {
			return code+":";
		} else {
			return "";
		}
	}
	
	public String getPrintColAlign() {
		if (leaf) {
			return align+":";
		} else {
			return "";
		}
	}
	
	public String getPrintColWidth() {
		if (leaf) {
			return width + ":";
		} else {
			return "";
		}
	}
			
	public String getPrintColType() {
		if (leaf) {
			return type+":";
		} else {
			return "";
		}
	}
	
	/**
	 * Two cells are equal when their codes match, which is how GridPrintHeader recognises a group
	 * cell it has already placed.
	 */
	public boolean equals(Object obj){
		if (this == obj)
			return true;
		if (!(obj instanceof GridPrintCol)) {
			return false;
		}
		GridPrintCol col = (GridPrintCol) obj;
		if (this.code.equals(col.code)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Each declared field is copied by reflection and the parent is cloned recursively, so span
	 * and index changes made on the copy never reach the template or its parent. A reflection
	 * failure is rethrown as a RuntimeException.
	 */
	public GridPrintCol clone(){
		GridPrintCol cc = new GridPrintCol();

		// 逐字段复制, 父节点做深拷贝
		Field[] fs = this.getClass().getDeclaredFields();
		for(Field f : fs){
			try {
				if(f.getName().equals("parentCol")){
					GridPrintCol pc = (GridPrintCol)f.get(this);
					if(pc!=null)
						f.set(cc, pc.clone());						
				}else{					
					f.set(cc, f.get(this));
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException();
			}
		}
		
		return cc ;
	}
	
	public static void main(String[] args) {
		GridPrintCol icredit = new GridPrintCol("icredit","贷方",1);  
		GridPrintCol icreditamt = new GridPrintCol("icreditamt","金额","60","left","Number",1); 
		icreditamt.parentCol = icredit;
		icreditamt.clone();
		System.out.println();

	}
}
