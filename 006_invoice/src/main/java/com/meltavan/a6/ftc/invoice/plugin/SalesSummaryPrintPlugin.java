/*
 * Submit hook for the sales summary print: it rewrites any matnum, itaxamount or intaxamount value
 * written in E notation as a plain decimal string, then hands the list to the print service.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.print.Print;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class SalesSummaryPrintPlugin implements SubmitListener {

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		List<Map> list=bus.getList("list");
		if(list!=null){
			for (Map m : list) {
				// Each of matnum, itaxamount and intaxamount that contains E is converted.
				if(null!=m.get("matnum") && !"".equals(m.get("matnum")) && m.get("matnum").toString().contains("E") ){
					m.put("matnum", delScientificNotation(m.get("matnum").toString()));
				}
				if(null!=m.get("itaxamount") && !"".equals(m.get("itaxamount")) && m.get("itaxamount").toString().contains("E") ){
					m.put("itaxamount", delScientificNotation(m.get("itaxamount").toString()));
				}
				if(null!=m.get("intaxamount") && !"".equals(m.get("intaxamount")) && m.get("intaxamount").toString().contains("E") ){
					m.put("intaxamount", delScientificNotation(m.get("intaxamount").toString()));
				}
			}
		}
	    // Runs even when the bus has no list, passing null on.
	    Print.setPrintList(bus, list);
	}
	/**
	 * 将科学计数法数值转成字符串
	 * @param value 科学计数法数值
	 * @return String 数值字符串
	 */
	public  String delScientificNotation(String value) {
		String rtn = value ;
		try{
		    BigDecimal number = new BigDecimal(value);
		    rtn = number.toPlainString(); 
		    // For 1.0E-n, toPlainString keeps a trailing zero: 1.0E-4 becomes 0.00010, so the last
		    // character is cut to give 0.0001.
		    if(value.startsWith("1.0E-")){
		    	rtn=rtn.substring(0,rtn.length()-1);
		    }
		}catch(Exception e){
			System.out.println("不能将科学计数法数值："+value+"转成字符串.......");
			e.printStackTrace();
		}
		// On unparseable input the original string is returned.
		return rtn;
	}
}
