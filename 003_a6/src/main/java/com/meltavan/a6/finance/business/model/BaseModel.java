/*
 * Base for model objects that carry an identifier string plus a loose map of extra fields. set and
 * addAllField write into the map, and the typed getters read it back through commons-collections
 * MapUtils, converting on the way out. setExtendFieldMap stores a new HashMap copy of its
 * argument, but getExtendFieldMap hands out the live map, so writes by callers change this object.
 */
package com.meltavan.a6.finance.business.model;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public abstract class BaseModel {
	private String cguid;
	private Map extendField = new HashMap();
	public String getCguid() {
		return cguid;
	}

	public void setCguid(String cguid) {
		this.cguid = cguid;
	}
	public void set(String key,Object value){
		extendField.put(key, value);
	}
	public String getString(String key) {
		return MapUtils.getString(extendField, key, "");
	}
	public String getString(String key,String defaultValue){
		return MapUtils.getString(extendField, key, defaultValue);
	}
	public BigDecimal getBigDecimal(String key){
		// MapUtils.getString yields null for a missing key, so new BigDecimal throws
		// NullPointerException here; non-numeric text throws NumberFormatException.
		return new BigDecimal(MapUtils.getString(extendField, key));
	}
	public int getIntValue(String key){
		return MapUtils.getIntValue(extendField, key);
	}
	public Map getExtendFieldMap() {
		return extendField;
	}
	public void setExtendFieldMap(Map map) {
		this.extendField = new HashMap(map);
	}
	public void addAllField(Map map){
		extendField.putAll(map);
	}
	public Map getMapObject(String key){
		return MapUtils.getMap(extendField, key);
	}
	public List getListObject(String key){
		return (List) MapUtils.getObject(extendField, key);
	}
}
