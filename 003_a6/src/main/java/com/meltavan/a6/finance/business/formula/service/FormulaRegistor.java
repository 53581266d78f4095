/*
 * Fills the shared formulaForge bean's formula list. regAllFormula first removes previously
 * registered custom formulas whose iRegister is not "0". It then adds the four tax formula beans,
 * but only on the first call, since the static flag is cleared after that. Finally it appends
 * every custom formula from customFormulaService whose iRegister is not "0". Tax formulas
 * therefore stay in the list across calls, while custom formulas are refreshed each time.
 */
package com.meltavan.a6.finance.business.formula.service;

import com.meltavan.a6.finance.business.formula.modal.BasicFormula;
import com.meltavan.a6.finance.business.formula.modal.CustomFormula;
import com.meltavan.a6.finance.business.formula.modal.sql.TaxAmountFormula;
import com.meltavan.a6.finance.business.formula.modal.sql.TaxRateFormula;
import com.meltavan.a6.finance.business.formula.modal.sql.invoice.JxfpFormula;
import com.meltavan.a6.finance.business.formula.modal.sql.invoice.XxfpFormula;
import com.meltavan.platform.util.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 公式注册器
 */

public class FormulaRegistor {
	
	/**
	 * 是否注册税公式标识
	 */
	public static boolean flag = true;
	private static Logger log = Logger.getLogger(FormulaRegistor.class);
	
	

	/**
	 * 注册公式类
	 * @param formula
	 *            公式类实例
	 */
	public static void regToForge(BasicFormula formula) {
		// The forge's own list is changed in place and then set back, so the list must already be
		// non-null. Each call appends, so the same formula registered twice appears twice.
		FormulaForge forge = (FormulaForge) Context.getBean("formulaForge");
		ArrayList<BasicFormula> formulas = forge.getFormulas();
		formulas.add(formula);
		forge.setFormulas(formulas);
		log.debug("注册公式类：" + formula.toString());
	}
	
	/**
	 * 注册所有公式
	 */
	public static void regAllFormula(){
		FormulaForge forge = (FormulaForge) Context.getBean("formulaForge");
		ArrayList<BasicFormula> formulas = forge.getFormulas();
		// Drops custom formulas registered earlier (iRegister not "0"), so repeated calls do not
		// duplicate them.
		Iterator<BasicFormula> it=formulas.iterator();
		while(it.hasNext()) {  
			BasicFormula bf=it.next();
			if (CustomFormula.class.isInstance(bf)) {
				CustomFormula c = (CustomFormula) bf;  
				if(!"0".equals(c.getiRegister())) it.remove();  
			}
		}  	
		
		// flag is static, so the tax formulas are added once per class load. They are not
		// CustomFormula instances, so the removal loop above never drops them.
		if(flag){
			//注册税公式
			regTaxFormula();			
			flag = false;
		}
		
		//注册自定义公式
		regCustomFormula();
				
	}
	
	
	/**
	 * 注册税公式
	 */
	public static void regTaxFormula(){
		//进项发票
		BasicFormula formula = (JxfpFormula) Context.getBean("jxfpFormula");		
		regToForge(formula);
		//销项发票
		formula = (XxfpFormula) Context.getBean("xxfpFormula");
		regToForge(formula);
		//税率
		formula = (TaxRateFormula) Context.getBean("taxRateFormula");
		regToForge(formula);
		//税额
		formula = (TaxAmountFormula) Context.getBean("taxAmountFormula");
		regToForge(formula);
	}

	/**
	 * 注册自定义公式
	 */
	public static void regCustomFormula(){
		// Custom formulas with iRegister "0" are skipped, which matches the removal loop keeping
		// exactly those. Repeated calls therefore leave one copy of each registered custom
		// formula.
		CustomFormulaService service = (CustomFormulaService) Context.getBean("customFormulaService");
		List<CustomFormula> list = service.getFormulas();
		if(list.size() == 0)
			return;
		for(CustomFormula b:list) {
			String iregister = b.getiRegister();
			if("0".equals(iregister)) continue;
			regToForge(b);
			
		}
	}
}
