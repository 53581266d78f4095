/*
 * Serializable bean that keeps one field's settings as plain String properties, each with a
 * get/set pair and no logic. Nothing here validates or converts, so numeric-looking values such as
 * width, size and showsize, and flag-like ones such as nonull, show and notrepeat, stay text. Any
 * parsing is left to whoever reads them.
 */
package com.meltavan.a6.finance.business.base.util;

import java.io.Serializable;

public class Field implements Serializable{

	/**
	 * Fixed so that instances serialized earlier still deserialize after recompiling; changing it
	 * makes those streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -3173465813301374167L;
	
	/**
	 * Every property starts as null, since there are no initializers and only the default
	 * constructor, so readers must allow for unset values.
	 */
	private String name;
	private String cnname;	
	private String webtype;	
	private String datatype;
	private String key;
	private String dateformat;
	private String seltable;
	private String selpage;
	/**
	 * Kept as Strings, so "100" and "abc" are stored alike.
	 */
	private String width;
	private String size;
	private String nonull;
	private String show;
	private String tabname;
	private String usemod;
	private String quoteavaiable;
	private String quoteavaiablesql;
	private String showsize;
	private String notrepeat;
	private String align;
	private String sort;


	/**
	 * The accessors are not in field order; each reads or writes its own field directly, with no
	 * copying or checks.
	 */
	public String getAlign() {
		return align;
	}
	public void setAlign(String align) {
		this.align = align;
	}
	public String getSort() {
		return sort;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	public String getNotrepeat() {
		return notrepeat;
	}
	public void setNotrepeat(String notrepeat) {
		this.notrepeat = notrepeat;
	}
	public String getShowsize() {
		return showsize;
	}
	public void setShowsize(String showsize) {
		this.showsize = showsize;
	}
	public String getQuoteavaiable() {
		return quoteavaiable;
	}
	public void setQuoteavaiable(String quoteavaiable) {
		this.quoteavaiable = quoteavaiable;
	}
	public String getQuoteavaiablesql() {
		return quoteavaiablesql;
	}
	public void setQuoteavaiablesql(String quoteavaiablesql) {
		this.quoteavaiablesql = quoteavaiablesql;
	}
	public String getUsemod() {
		return usemod;
	}
	public void setUsemod(String usemod) {
		this.usemod = usemod;
	}
	public String getCnname() {
		return cnname;
	}
	public void setCnname(String cnname) {
		this.cnname = cnname;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSeltable() {
		return seltable;
	}
	public void setSeltable(String seltable) {
		this.seltable = seltable;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public String getShow() {
		return show;
	}
	public void setShow(String show) {
		this.show = show;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getDatatype() {
		return datatype;
	}
	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}
	public String getWebtype() {
		return webtype;
	}
	public void setWebtype(String webtype) {
		this.webtype = webtype;
	}
	public String getDateformat() {
		return dateformat;
	}
	public void setDateformat(String dateformat) {
		this.dateformat = dateformat;
	}
	public String getNonull() {
		return nonull;
	}
	public void setNonull(String nonull) {
		this.nonull = nonull;
	}
	public String getTabname() {
		return tabname;
	}
	public void setTabname(String tabname) {
		this.tabname = tabname;
	}
	public String getSelpage() {
		return selpage;
	}
	public void setSelpage(String selpage) {
		this.selpage = selpage;
	}
	
}
