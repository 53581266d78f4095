/*
 * Builds the header layout for an Excel export from a comma-separated list of column codes, each
 * of which must be a key of initColMap. A subclass's init fills initColMap with leaf templates.
 * parse clones each requested template, places it and its parent through dealCol, and returns one
 * map per top-level column, with a group's leaves under its "children" key.
 */
package com.meltavan.a6.finance.business.util.print;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GridPrintHeader {

	private List<GridPrintCol> allCols; // 所有的单元格,包括节点和叶子

	protected Map<String, GridPrintCol> initColMap; // 所有叶子结点

	private int cIndex;

	public GridPrintHeader() {
		init();
	}

	public abstract void init();

	public List<Map> parse(String colCodeStrs) {
		cIndex = 0;
		allCols = new ArrayList<GridPrintCol>();
		String[] colCodes = colCodeStrs.split(",");
		GridPrintCol col = null;
		for (String code : colCodes) {
			col  = initColMap.get(code).clone();
			dealCol(col, 0);
			this.cIndex++;
		}
		List<Map> grid = new ArrayList<Map>();
		Map<String, List> childMap = new HashMap<String, List>();
		for (GridPrintCol c : allCols) {
			if (c.leaf) {
				if (c.parentCol != null) {
					List childList = childMap.get(c.parentCol.code);
					if (childList == null) {
						childList = new ArrayList();
						childMap.put(c.parentCol.code, childList);
						Map parentInfo = c.parentCol.getExcelColInfo();
						parentInfo.put("children", childList);
						grid.add(parentInfo);
					}
					childList.add(c.getExcelColInfo());
				} else {
					grid.add(c.getExcelColInfo());
				}
			}
		}
		allCols=null;
		return grid;
	}

	/**
	 * A parent already placed by an earlier leaf is reused and widened. For example, two leaves
	 * under "icredit" give that parent colspan 2 and the cIndex of the first leaf.
	 */
	private GridPrintCol getParentCol(GridPrintCol parentCol) {
		for (GridPrintCol col : allCols) {
			if (col.equals(parentCol)) {
				col.colspan++;
				return col;
			}
		}
		parentCol.cIndex = this.cIndex;
		return parentCol;
	}

	private int dealCol(GridPrintCol col, int h) {
		int i = 0;
		if (col.parentCol != null) {
			i += dealCol(this.getParentCol(col.parentCol), h);
		}
		if (col.leaf) {
			col.cIndex = this.cIndex;
		}
		col.rIndex += i;
		if (!allCols.contains(col)) {
			allCols.add(col);
		}
		return h + 1;
	}
}
