/*
 * Wraps the matrix command of one grid on a form so column definitions can be added and then
 * written back in a chosen order. The constructor loads the grid's existing column names,
 * lowercased, into allColList, and addMCol and setIndex add names or pin them to fixed positions
 * in colIndexMap. flush must come last: it orders the columns through sort, which empties
 * allColList, and then flushes the command, so a second flush does nothing.
 */
package com.meltavan.a6.finance.business.util;

import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.MCol;
import com.meltavan.platform.view.MatrixCmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MapUtils;

public class XGrid {
	protected String gridId;
	protected AbstractForm form;
	protected MatrixCmd cmd;
	//// 记录所有MCol信息
	protected List<String> allColList;

	//// 指定列索引
	protected Map<Integer, String> colIndexMap;

	public XGrid(String gridId, DataMsgBus bus) {
		this(gridId,bus.getForm(),bus);
	}

	public XGrid(String gridId, AbstractForm form, DataMsgBus bus) {
		this.gridId = gridId;
		this.cmd = form.getMatrixCmd(gridId, bus);
		this.form = form;
		allColList = new ArrayList<String>();
		colIndexMap = new HashMap<Integer, String>();
		List<Map> cols = cmd.getAllItem(form.getId(), "");
		for (Map col : cols) {
			String name = MapUtils.getString(col, "name", "").toLowerCase();
			allColList.add(name);
		}
	}

	public void addMCol(int index, MCol col) {
		String name = col.getName().toLowerCase();
		if (!allColList.contains(name)) {
			allColList.add(name);
		}
		colIndexMap.put(index, name);
		cmd.defMCol(col);
	}

	public void addMCol(MCol col) {
		String name = col.getName().toLowerCase();
		if (!allColList.contains(name)) {
			allColList.add(name);
		}
		cmd.defMCol(col);
	}

	public void flush() {
		if (!this.allColList.isEmpty()) {
			this.sort();
			this.cmd.flush();
		}
	}

	public void setIndex(int index, String name) {
		this.colIndexMap.put(index, name.toLowerCase());
	}

	/**
	 * Pinned names go to their indices first, then the unpinned names fill the gaps in list order.
	 * For example, columns a, b, c, d with index 0 pinned to c come out as c, a, b, d.
	 */
	private void sort() {
		int size = this.allColList.size();
		String[] cols = new String[size];
		Set<Integer> indexSet = this.colIndexMap.keySet(); 
		for (int index : indexSet) {
			String name = this.colIndexMap.get(index);
			cols[index] = name;
			this.allColList.remove(name);
		}
		for(int index=0;index<size;index++){
			if(!indexSet.contains(index)){
				String name = this.allColList.get(0);
				cols[index] = name;
				this.allColList.remove(name);				
			}
		}
		this.cmd.setSeq(cols);
	}
}
