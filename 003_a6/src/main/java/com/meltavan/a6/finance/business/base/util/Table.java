/*
 * Holds one table's settings as a serializable bean: names, paging and ordering values, function
 * and plugin names, and lists of tab, field and relation entries. Every member is a plain getter
 * or setter over a private field, so the object only carries values that other code fills in and
 * reads. The class does no validation, parsing or defaulting beyond the initial nulls and the zero
 * page size, so callers decide what each string means.
 */
package com.meltavan.a6.finance.business.base.util;

import java.io.Serializable;
import java.util.ArrayList;

public class Table implements Serializable {

	/**
	 * A fixed serialVersionUID lets a stream written before the class body changes still be read.
	 * The ArrayList contents must themselves be serializable for serialization of a Table to
	 * succeed.
	 */
	private static final long serialVersionUID = -140911903478037135L;

	/**
	 * Returns the stored list itself, not a copy, so a caller that adds to or removes from it
	 * changes this Table; the same holds for every ArrayList getter here.
	 */
	public ArrayList getRelatingdelete() {
		return this.relatingdelete;
	}

	/**
	 * Stores the given reference as is; passing null clears the value and later getters return
	 * null.
	 */
	public void setRelatingdelete(ArrayList value) {
		this.relatingdelete = value;
	}

	public String getCnname() {
		return this.cnname;
	}

	public void setCnname(String value) {
		this.cnname = value;
	}

	/**
	 * The list is raw (untyped), so its element type is fixed only by whatever code fills it, and
	 * callers must cast the elements they read.
	 */
	public ArrayList getField() {
		return this.field;
	}

	public void setField(ArrayList value) {
		this.field = value;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getWhereitem() {
		return this.whereitem;
	}

	public void setWhereitem(String value) {
		this.whereitem = value;
	}

	/**
	 * Returns 0 until setPagesize is called, because the field is a primitive int with no
	 * initializer; this class never rejects zero or negative sizes.
	 */
	public int getPagesize() {
		return this.pagesize;
	}

	public void setPagesize(int value) {
		this.pagesize = value;
	}

	public ArrayList getTab() {
		return this.tab;
	}

	public void setTab(ArrayList value) {
		this.tab = value;
	}

	public ArrayList getRelating() {
		return this.relating;
	}

	public void setRelating(ArrayList value) {
		this.relating = value;
	}

	public String getCreatefunc() {
		return this.createfunc;
	}

	public void setCreatefunc(String value) {
		this.createfunc = value;
	}

	public String getDeletefunc() {
		return this.deletefunc;
	}

	public void setDeletefunc(String value) {
		this.deletefunc = value;
	}

	public String getModifyfunc() {
		return this.modifyfunc;
	}

	public void setModifyfunc(String value) {
		this.modifyfunc = value;
	}

	public String getFieldkey() {
		return this.fieldkey;
	}

	public void setFieldkey(String value) {
		this.fieldkey = value;
	}

	/**
	 * Like the other string getters, returns null until the matching setter has been called, since
	 * every String field starts as null.
	 */
	public String getJclx() {
		return this.jclx;
	}

	public void setJclx(String value) {
		this.jclx = value;
	}

	public String getRalfield() {
		return this.ralfield;
	}

	public void setRalfield(String value) {
		this.ralfield = value;
	}

	public String getYwclass() {
		return this.ywclass;
	}

	public void setYwclass(String value) {
		this.ywclass = value;
	}

	public String getOrderfield() {
		return this.orderfield;
	}

	public void setOrderfield(String value) {
		this.orderfield = value;
	}

	public String getOrderflag() {
		return this.orderflag;
	}

	public void setOrderflag(String value) {
		this.orderflag = value;
	}

	public String getZjmfield() {
		return this.zjmfield;
	}

	public void setZjmfield(String value) {
		this.zjmfield = value;
	}

	public String getZjmralfield() {
		return this.zjmralfield;
	}

	public void setZjmralfield(String value) {
		this.zjmralfield = value;
	}

	public String getDmfield() {
		return this.dmfield;
	}

	public void setDmfield(String value) {
		this.dmfield = value;
	}

	public String getMcfield() {
		return this.mcfield;
	}

	public void setMcfield(String value) {
		this.mcfield = value;
	}

	public String getGuidfield() {
		return this.guidfield;
	}

	public void setGuidfield(String value) {
		this.guidfield = value;
	}

	public ArrayList getFull() {
		return this.full;
	}

	public void setFull(ArrayList value) {
		this.full = value;
	}

	public String getUsemodfunc() {
		return this.usemodfunc;
	}

	public void setUsemodfunc(String value) {
		this.usemodfunc = value;
	}

	/**
	 * The getter and its setter, setTreetab, are placed apart in the class but read and write the
	 * same treetab field.
	 */
	public ArrayList getTreetab() {
		return this.treetab;
	}

	public String getAddpluginfun() {
		return this.addpluginfun;
	}

	public void setAddpluginfun(String value) {
		this.addpluginfun = value;
	}

	public String getDelpluginfun() {
		return this.delpluginfun;
	}

	public void setDelpluginfun(String value) {
		this.delpluginfun = value;
	}

	public String getGetlistpluginfun() {
		return this.getlistpluginfun;
	}

	public void setGetlistpluginfun(String value) {
		this.getlistpluginfun = value;
	}

	public String getHasline() {
		return this.hasline;
	}

	public void setHasline(String value) {
		this.hasline = value;
	}

	public String getInvpluginfun() {
		return this.invpluginfun;
	}

	public void setInvpluginfun(String value) {
		this.invpluginfun = value;
	}

	/**
	 * The value is kept as a String, not a boolean, and nothing in the class checks which strings
	 * are used, so any comparison against it belongs to the callers.
	 */
	public String getIstree() {
		return this.istree;
	}

	public void setIstree(String value) {
		this.istree = value;
	}

	public String getJsname() {
		return this.jsname;
	}

	public void setJsname(String value) {
		this.jsname = value;
	}

	public String getModpluginfun() {
		return this.modpluginfun;
	}

	public void setModpluginfun(String value) {
		this.modpluginfun = value;
	}

	public String getMultibranchcompany() {
		return this.multibranchcompany;
	}

	public void setMultibranchcompany(String value) {
		this.multibranchcompany = value;
	}

	public String getSearchpluginfun() {
		return this.searchpluginfun;
	}

	public void setSearchpluginfun(String value) {
		this.searchpluginfun = value;
	}

	public String getUnderrefcheck() {
		return this.underrefcheck;
	}

	public void setUnderrefcheck(String value) {
		this.underrefcheck = value;
	}

	public String getUninvpluginfun() {
		return this.uninvpluginfun;
	}

	public void setUninvpluginfun(String value) {
		this.uninvpluginfun = value;
	}

	public String getYwplugin() {
		return this.ywplugin;
	}

	public void setYwplugin(String value) {
		this.ywplugin = value;
	}

	/**
	 * Pairs with getTreetab and stores the reference directly, so later changes to the passed list
	 * are visible through the getter.
	 */
	public void setTreetab(ArrayList value) {
		this.treetab = value;
	}

	/**
	 * Stored as text; the class does not interpret it, so any check on its value is done by code
	 * that reads it.
	 */
	public String getFirstfieldisindex() {
		return this.firstfieldisindex;
	}

	public void setFirstfieldisindex(String value) {
		this.firstfieldisindex = value;
	}

	/**
	 * Every String field is set to null explicitly, so an unset property reads as null rather than
	 * as an empty string.
	 */
	private String name = null;
	private String usemodfunc = null;
	private String cnname = null;
	private String whereitem = null;
	/**
	 * The only primitive field, so unlike the others it can never be null.
	 */
	private int pagesize;
	private String orderfield = null;
	private String orderflag = null;
	private String deletefunc = null;
	private String modifyfunc = null;
	private String createfunc = null;
	private String jclx = null;
	private String fieldkey = null;
	private String ralfield = null;
	private String ywclass = null;
	private String zjmfield = null;
	private String zjmralfield = null;
	private String dmfield = null;
	private String mcfield = null;
	private String guidfield = null;
	private String firstfieldisindex = null;
	private String jsname = null;
	private String istree = null;
	private String hasline = null;
	private String ywplugin = null;
	private String getlistpluginfun = null;
	private String addpluginfun = null;
	private String modpluginfun = null;
	private String delpluginfun = null;
	private String invpluginfun = null;
	private String uninvpluginfun = null;
	private String searchpluginfun = null;
	private String underrefcheck = null;
	private String multibranchcompany = null;
	/**
	 * The six list fields start as null rather than empty, so code reading them before a setter
	 * has run must handle null.
	 */
	private ArrayList tab = null;
	private ArrayList field = null;
	private ArrayList full = null;
	private ArrayList relating = null;
	private ArrayList relatingdelete = null;
	private ArrayList treetab = null;
}
