/*
 * Keeps the shared FormulaForge bean's formula list in step with the tax formula beans and the
 * custom formulas from CustomFormulaService. regAllFormula strips custom formulas not marked "0"
 * from the list, registers the four tax formula beans while the static flag is still true, then
 * appends the current custom formulas. Because the flag is static, the tax formulas are added on
 * the first call only, while custom formulas are reloaded on every call.
 */
package com.meltavan.a6.ftc.tr.formula.service;

import com.meltavan.a6.ftc.tr.formula.custom.CustomFormula;
import com.meltavan.a6.ftc.tr.formula.custom.CustomFormulaService;
import com.meltavan.a6.ftc.tr.formula.invoice.JxfpFormula;
import com.meltavan.a6.ftc.tr.formula.invoice.XxfpFormula;
import com.meltavan.a6.ftc.tr.formula.tax.TaxAmountFormula;
import com.meltavan.a6.ftc.tr.formula.tax.TaxRateFormula;
import com.meltavan.platform.util.Context;
import com.meltavan.u3.finance.re.BasicFormula;
import com.meltavan.u3.finance.re.forge.FormulaForge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 公式注册类
 */
@SuppressWarnings("all")
public class FormulaRegistor {
    /**
     * Stays true until regAllFormula has registered the tax formulas. Setting it back to true
     * makes the next regAllFormula register them again.
     */
    public static boolean flag = true;
	private static Logger log = Logger.getLogger(FormulaRegistor.class);

	/**
	 * Reads the forge's list, appends to it and hands it back through setFormulas. Nothing checks
	 * for an entry already present, so registering the same formula twice adds it twice.
	 */
	public static void regToForge(BasicFormula formula){
		FormulaForge forge = (FormulaForge) Context.getBean("formulaForge");
		ArrayList<BasicFormula> list = forge.getFormulas();
		list.add(formula);
		forge.setFormulas(list);
		log.debug("注册公式类："+formula.toString());
	}

	/**
	 * 注册所有公式 
	 */
	public static void regAllFormula(){
		FormulaForge forge = (FormulaForge) Context.getBean("formulaForge");
		List<BasicFormula> list = forge.getFormulas();
		Iterator<BasicFormula> iterator = list.iterator();
		while (iterator.hasNext()) {//移除已注册的自定义公式
			BasicFormula formula = iterator.next();
			// Custom formulas not marked "0" are removed, so the custom set can be reloaded from
			// the service without duplicates; the tax formulas stay registered.
			if (CustomFormula.class.isInstance(formula) && !"0".equals(((CustomFormula)formula).getiRegister())) {
			    iterator.remove();
			}
		}
		// The flag is cleared only after regTaxFormula returns, so if a bean lookup throws, it
		// stays true and the next call retries.
		if(flag){//首次调用
		    regTaxFormula();
		    flag=false;
		}
		regCustomFormula();
	}

	/**
	 * 注册税费公式
	 */
	public static void regTaxFormula(){
		JxfpFormula jxfpFormula = (JxfpFormula) Context.getBean("jxfpFormula");
		regToForge(jxfpFormula);
		XxfpFormula xxfpFormula = (XxfpFormula) Context.getBean("xxfpFormula");
		regToForge(xxfpFormula);
		TaxRateFormula taxRateFormula = (TaxRateFormula) Context.getBean("taxRateFormula");
		regToForge(taxRateFormula);
		TaxAmountFormula taxAmountFormula = (TaxAmountFormula) Context.getBean("taxAmountFormula");
		regToForge(taxAmountFormula);
	}

	/**
	 * 注册自定义公式
	 */
	public static void regCustomFormula() {
		CustomFormulaService customFormulaService = (CustomFormulaService) Context.getBean("customFormulaService");
		List<CustomFormula> list = customFormulaService.getFormulas();
		if (list.size() == 0) {//若未找到公式，则返回
			return;
		}
		for (CustomFormula formula : list) {
			// Skipping "0"-marked formulas here matches the removal loop in regAllFormula, which
			// leaves those same formulas in place.
			if ("0".equals(formula.getiRegister())) {
				continue;
			}
			regToForge(formula);
		}
	}
}
