/*
 * Copies between map entries and the bean properties of a BaseModel through Commons BeanUtils, and
 * turns any failure into a CodeException.
 */
package com.meltavan.a6.finance.business.ca.util;

import com.meltavan.a6.finance.business.model.BaseModel;
import com.meltavan.platform.exception.CodeException;

import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

public class ConvertUtil {
	public static BaseModel convertMap2Model(Map map,BaseModel model) {
		try {			
			BeanUtils.populate(model, map);
			return model;
		} catch (Exception e) {			
			throw new CodeException("finance_ca_service_exception_35");
		} 
	}
	public static Map couvertModel2Map(BaseModel model){
		try {			
			// describe returns each readable property as a string value.
			return BeanUtils.describe(model);
		} catch (Exception e) {			
			throw new CodeException("参数错误");
		} 
	}
}
