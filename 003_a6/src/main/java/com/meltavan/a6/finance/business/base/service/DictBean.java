/*
 * Carries the state of one dictionary list screen between the server and the page. It holds the
 * Table being shown, column descriptor strings (captions, names, widths, data types), paging
 * counters, generated HTML for the edit and filter areas, and the rows a query returned. It holds
 * no logic: every member is a plain field with a getter and setter, and nothing checks that the
 * values agree with each other.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.util.Table;

import java.util.List;

public class DictBean
	{
		private String msg;
		private String xml;//保存列表表格在searchwitch的xml
		private Table table;
		private String cnnameStr;//字段中文表头
		private String nameStr;//字段名称
		private String widthStr;//字段所占宽度
		private String datatypeStr;//字段数据类型
		private String webtypeStr;
		private String select_hl;
		private String AccountLineArr;//------存储option 科目分类+“；”+科目名称
		private String sel_AcctItemType; 
		/**
		 * current, pagesize and totalrow are plain ints that stay 0 until set, and nothing here
		 * derives one from another.
		 */
		private int    current;
		private int    pagesize;
		private int    totalrow;
		private String addedithtml;//------- 动态生成的输入框
		private String filterhtml;//------- 存储过滤框中的Html
		/**
		 * Stored and returned by reference, so the caller of setTabArray and the caller of
		 * getTabArray share the same array.
		 */
		private String [][] tabArray;
		/**
		 * A raw List with no element type; what it holds depends on the query that filled it.
		 */
		private List   datalist;//Ajax查询后返回的数据部分数据 
	
		
		public String[][] getTabArray() {
			return tabArray;
		}
		public void setTabArray(String[][] tabArray) {
			this.tabArray = tabArray;
		}
		public String getXml() {
			return xml;
		}
		public void setXml(String xml) {
			this.xml = xml;
		}
		public String getWidthStr() {
			return widthStr;
		}
		public void setWidthStr(String widthStr) {
			this.widthStr = widthStr;
		}
		public String getDatatypeStr() {
			return datatypeStr;
		}
		public void setDatatypeStr(String datatypeStr) {
			this.datatypeStr = datatypeStr;
		}
		// Ajax查询后返回信息
		public int getCurrent() {
			return current;
		}
		public void setCurrent(int current) {
			this.current = current;
		}
		public int getPagesize() {
			return pagesize;
		}
		public void setPagesize(int pagesize) {
			this.pagesize = pagesize;
		}
		public int getTotalrow() {
			return totalrow;
		}
		public void setTotalrow(int totalrow) {
			this.totalrow = totalrow;
		}
		public String getWebtypeStr() {
			return webtypeStr;
		}
		public void setWebtypeStr(String webtypeStr) {
			this.webtypeStr = webtypeStr;
		}
		public String getAddedithtml() {
			return addedithtml;
		}
		public void setAddedithtml(String addedithtml) {
			this.addedithtml = addedithtml;
		}
		public String getNameStr() {
			return nameStr;
		}
		public void setNameStr(String nameStr) {
			this.nameStr = nameStr;
		}
		public String getCnnameStr() {
			return cnnameStr;
		}
		public void setCnnameStr(String cnnameStr) {
			this.cnnameStr = cnnameStr;
		}
		public Table getTable() {
			return table;
		}
		public void setTable(Table table) {
			this.table = table;
		}
		public String getMsg() {
			return msg;
		}
		public void setMsg(String msg) {
			this.msg = msg;
		}
		
		public String getFilterhtml() {
			return filterhtml;
		}
		public void setFilterhtml(String filterhtml) {
			this.filterhtml = filterhtml;
		}
		
		public List getDatalist() {
			return datalist;
		}
		public void setDatalist(List datalist) {
			this.datalist = datalist;
		}
	
		// 存储过滤框中的select的列表内容
		public String getSelect_hl() {
			return select_hl;
		}
		public void setSelect_hl(String select_hl) {
			this.select_hl = select_hl;
		}
		public String getAccountLineArr() {
			return AccountLineArr;
		}
		/**
		 * Writes the field AccountLineArr, whose name starts with a capital letter, unlike the
		 * setter's parameter.
		 */
		public void setAccountLineArr(String accountLineArr) {
			AccountLineArr = accountLineArr;
		}
		
		//-------------------增加存储结算方式科目的option.
		public String getSel_AcctItemType() {
			return sel_AcctItemType;
		}
		public void setSel_AcctItemType(String sel_AcctItemType) {
			this.sel_AcctItemType = sel_AcctItemType;
		}

}
