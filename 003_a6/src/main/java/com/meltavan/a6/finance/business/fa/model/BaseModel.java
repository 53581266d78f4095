/*
 * Holds one row of fixed-asset data as a map keyed by column name. Typed readers turn the stored
 * values into text, numbers or yyyy-MM-dd date text. Each subclass lists its database columns
 * through getDbFields.
 */
package com.meltavan.a6.finance.business.fa.model;

import com.meltavan.platform.util.NoCaseMap;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 固定资产对象的基类：对象即一行数据，一个键不区分大小写的 Map（cGUID 为主键）。
 */
public abstract class BaseModel extends NoCaseMap<String, Object> {

	public BaseModel() {
	}

	public BaseModel(Map map) {
		super(map);
	}

	public String getCguid() {
		return getString("cGUID");
	}

	public void setCguid(String cguid) {
		set("cGUID", cguid);
	}

	public void set(String key, Object value) {
		put(key, value);
	}

	/** 值的文本，没有值时为 null */
	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	/** 数值，没有值时为 0 */
	public BigDecimal getBigDecimal(String key) {
		Object value = get(key);
		// Null, empty and whitespace-only values all read as zero. Other non-BigDecimal values go
		// through toString, so Integer 5 becomes 5, while text such as "abc" throws
		// NumberFormatException.
		if (value == null || value.toString().trim().length() == 0)
			return BigDecimal.ZERO;
		return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
	}

	/** 日期的文本 yyyy-MM-dd，没有值时为 null */
	public String getDateString(Object key) {
		Object value = get(key);
		if (value == null)
			return null;
		if (value instanceof Date)
			return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
		String s = value.toString().trim();
		// Date values are formatted directly. Any other value keeps only its first ten characters,
		// so text shaped like yyyy-MM-dd HH:mm:ss is cut to its yyyy-MM-dd part, and shorter text
		// is returned unchanged.
		return s.length() > 10 ? s.substring(0, 10) : s;
	}

	public Map toMap() {
		// This returns the model itself, not a new map, so a caller that changes the result
		// changes the model.
		return this;
	}

	/** 对象对应的数据库字段 */
	public abstract List getDbFields();
}
