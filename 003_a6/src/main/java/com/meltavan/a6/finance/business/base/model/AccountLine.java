/*
 * Holds one account line row as five bean fields. The Map constructor fills them from a row whose
 * keys are lower-cased first, then keeps the original row through setExtendFieldMap for any column
 * that has no field.
 */
package com.meltavan.a6.finance.business.base.model;

import com.meltavan.a6.finance.business.model.BaseModel;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

public class AccountLine extends BaseModel{

	private String cacctguid;
	private String cacctitemtypeguid;
	private String crelview;
	private int istatus;
	private String ctimestamp;

	public String getCacctguid() {
		return cacctguid;
	}
	public void setCacctguid(String cacctguid) {
		this.cacctguid = cacctguid;
	}
	public String getCacctitemtypeguid() {
		return cacctitemtypeguid;
	}
	public void setCacctitemtypeguid(String cacctitemtypeguid) {
		this.cacctitemtypeguid = cacctitemtypeguid;
	}
	public String getCrelview() {
		return crelview;
	}
	public void setCrelview(String crelview) {
		this.crelview = crelview;
	}
	public int getIstatus() {
		return istatus;
	}
	public void setIstatus(int istatus) {
		this.istatus = istatus;
	}
	public String getCtimestamp() {
		return ctimestamp;
	}
	public void setCtimestamp(String ctimestamp) {
		this.ctimestamp = ctimestamp;
	}
	
	public AccountLine(){
		
	}
	
	 /**
	  * Populate failures are printed and swallowed, so the line may be only partly filled.
	  * setExtendFieldMap still runs with the original map.
	  */
	 public AccountLine(Map fields){
	        try {
	            BeanUtils.populate(this, lowerCaseKeys(fields));
	        } catch (IllegalAccessException e) {
	            e.printStackTrace();
	        } catch (InvocationTargetException e) {
	            e.printStackTrace();
	        }
	        setExtendFieldMap(fields);
	    }

	/**
	 * String keys are lower-cased with Locale.ENGLISH, so the result does not depend on the
	 * default locale; for example, cAcctGUID becomes cacctguid. Non-String keys pass through
	 * unchanged and a null map gives null. Keys that differ only in case collapse into one entry,
	 * and the one iterated last wins.
	 */
	private static Map lowerCaseKeys(Map fields){
		if (fields == null) {
			return null;
		}
		Map lower = new HashMap();
		for (Object o : fields.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			Object key = entry.getKey();
			lower.put(key instanceof String ? ((String) key).toLowerCase(Locale.ENGLISH) : key, entry.getValue());
		}
		return lower;
	}
	
}
