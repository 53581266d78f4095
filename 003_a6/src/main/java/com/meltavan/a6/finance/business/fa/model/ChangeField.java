package com.meltavan.a6.finance.business.fa.model;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.List;
import java.util.Map;

/**
 * 变动可选具体字段
 * 
 */
public class ChangeField extends BaseModel {
	
	// 可选字段的数据类型
	/**
	 * text
	 */
	public static final int DATATYPE_TXT = 0;
	
	/**
	 * numeric
	 */
	public static final int DATATYPE_NUM = 1;
	
	/**
	 * refer
	 */
	public static final int DATATYPE_REFER = 2;
	
	/**
	 * combox
	 */
	public static final int DATATYPE_COMBOX = 3;
	
	/**
	 * date
	 */
	public static final int DATATYPE_DATE = 4;
	
	/**
	 * idataType holds one of the DATATYPE_ constants, 0 to 4. The list is shared and fixed-size,
	 * so add and remove throw UnsupportedOperationException.
	 */
	public static List<String> defaultFields = Arrays.asList(new String[] {
			"cGUID", 
			"cFieldCode", 
			"cFieldName", 
			"isChange", 
			"isDepr",
			"isVoucher",
			"cVersion", 
			"cRemark",
			"cDefine1", 
			"cDefine2", 
			"cValidator", 
			"idataType",
			"iRequireFlag", 
			"cSearchUIName",
			"cSQLTableName"
	});

	/**
	 * 返回可选字段代码
	 * @return 可选字段代码
	 */
	public String getCFieldCode() {
		return getString("cFieldCode");
	}
	
	/**
	 * 返回可选字段的域设置
	 * @return 可选字段的域设置
	 */
	public String getCSQLTableName() {
		return getString("cSQLTableName");
	}
	
	/**
	 * 返回可选字段名称
	 * @return 可选字段名称
	 */
	public String getCFieldName() {
		return getString("cFieldName");
	}
	
	/**
	 * 返回可选字段的数据类型
	 * @return 可选字段的数据类型
	 */
	public int getIdataType() {
		// Compare the result with DATATYPE_TXT through DATATYPE_DATE; intValue drops any fraction.
		return getBigDecimal("idataType").intValue();
	}
	
	/**
	 * 返回可选字段是否必填（0否，1是）
	 * @return 可选字段是否必填
	 */
	public int getIRequireFlag() {
		// intValue truncates, so only a stored value of at least 1 reads as required.
		return getBigDecimal("iRequireFlag").intValue();
	}
	
	/**
	 * 返回可选字段查询设置
	 * @return 可选字段查询设置
	 */
	public String getCSearchUIName() {
		return getString("cSearchUIName");
	}
	
	/**
	 * 返回可选字段验证表达式
	 * @return 可选字段验证设置
	 */
	public String getCValidator() {
		return getString("cValidator");
	}
	
	/**
	 * 返回数据库字段
	 * @return defaultFields
	 */
	@Override
	public List<String> getDbFields() {
		return defaultFields;
	}
	/**
	 * 创建 ChangeField 实例.
	 *
	 * @param changeField
	 *            数据 Map。
	 */
	public ChangeField(Map changeField) {
		super(changeField);
	}
}
