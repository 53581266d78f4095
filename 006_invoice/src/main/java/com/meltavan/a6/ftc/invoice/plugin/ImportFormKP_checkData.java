/*
 * Decides whether each requested date range may be imported and reports the answer through the
 * form's return value. The bus value rms holds comma-separated entries, each made of ten
 * characters of start date followed by ten of end date. Each range must fall in an accounting
 * period and contain no summarized invoices; when cover is true, invoices that already have
 * vouchers are also listed as warnings. Every message goes to the page as errorMessage, and the
 * return is sumerror, genvouerror or ok.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.info.CodeMsg;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.command.JsCommand;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImportFormKP_checkData extends SqlPlugin implements SubmitListener {
	
	/**
	 * Query configured as sqlcheck and run with start date, end date and a flag value; each loop
	 * strips one of its two flag clauses, so those clauses must match the replaceAll patterns text
	 * for text.
	 */
	String sqlString;
	
	/**
	 * Query configured as sqlCheckPeriod, taking a start and end date; a null record means the
	 * range lies in no accounting period.
	 */
	String sqlString2;
	
	public void setValue(String key, String value) {
		if(key.equals("sqlcheck")){
			sqlString = value;
		}
		if(key.equals("sqlCheckPeriod")){
			sqlString2 = value;
		}
    }

	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		
		DbSvr db = DbSvr.getDbService(null);
		// num is never reset, so the count passed into each header message is the running total of
		// problems across all ranges checked so far.
		int num = 0;
		// Set once any range fails the period or summary check; it makes the result sumerror
		// rather than genvouerror.
		boolean sumFlag = false; 
		boolean genVouFlag = false;
		List<String> errors = new ArrayList<String>();
		String[] importDateS = bus.getString("rms").toString().split(",");
		for(int i=0, length = importDateS.length; i<length; i++) {
			List<String> error = new ArrayList<String>();
			// [?] matches a literal question mark, so this removes the voucher clause and leaves
			// the other flag placeholder to take the value 2.
			String sumCheckSql = sqlString.replaceAll(" and a.genVoucherFlag=[?]", "");
			String date = importDateS[i];
			// Each entry must be at least twenty characters long, with the start date in
			// characters 0 to 9 and the end date in 10 to 19.
			String dateFrom = date.substring(0, 10);
			String dateTo = date.substring(10, 20);
			Map map = db.getOneRecorder(sqlString2, new Object[]{dateFrom,dateTo});
			if(map==null){
				error.add("   "+ dateFrom + "至" + dateTo +" 不包含在会计期间内,不允许导入!\n");
				num ++;
				sumFlag = true;
			}
			List<Map> list = db.getListResult(sumCheckSql, new Object[]{dateFrom,dateTo,2});
			if(list!=null && list.size()>0){
				error.add("   "+ dateFrom + "至" + dateTo +" 存在销项发票汇总,不允许导入!\n");
				num ++;
				sumFlag = true;
			}
			if(!error.isEmpty()){
				errors.add(CodeMsg.getInstance().getMsg("ftcVaInvoiceException.invoiceKPImportErrorMsgReturn", new Object[]{num, dateFrom, dateTo}));
				errors.addAll(error);
			}
		}
		//选择了覆盖后提示
		if(bus.getString("cover").equals("true")){
			for(int i=0, length = importDateS.length; i<length; i++) {
				genVouFlag = false;
				List<String> error = new ArrayList<String>();
				// Here the sumFlag clause is removed instead, and the remaining flag placeholder
				// takes 3.
				String genVouCheckSql = sqlString.replaceAll(" and sumFlag=[?]", "");
				String date = importDateS[i];
				String dateFrom = date.substring(0, 10);
				String dateTo = date.substring(10, 20);
				// The warning line is always prepared, but it reaches errors only when some
				// invoice matched.
				error.add("   存在发票生成凭证，继续覆盖导入，可能导致\"发票-凭证\"不一致！");
				List<Map> list = db.getListResult(genVouCheckSql, new Object[]{dateFrom,dateTo,3});
				if(list!=null && list.size()>0){
					genVouFlag = true;
					num ++;
					for(Map m : list) {
						error.add("   发票代码："+m.get("cCode")+"  发票号码："+m.get("cInvoiceCode"));
					}
				}
				if(genVouFlag){
					errors.add(CodeMsg.getInstance().getMsg("ftcVaInvoiceException.invoiceKPImportErrorMsgReturn", new Object[]{num, dateFrom, dateTo}));
					errors.addAll(error);
				}
			}
		}
		
		JsCommand js = new JsCommand();
		StringBuffer errorMessage = new StringBuffer(26);
		for (String errortemp: errors) {
				// Each message is escaped for a JavaScript string and followed by a backslash-n
				// pair; errorMessage is sent even when it is empty.
				errorMessage.append(ImportFromRZXmlPlugin.escapeJsString(errortemp)).append("\\n");
        }
		js.addCommandSentence("PT.putBusValue('errorMessage','" + errorMessage.toString() + "');");
		form.sendCommand(js);
		
		// sumFlag only becomes true together with an error, so a non-empty list without it can
		// hold only voucher warnings.
		if(!errors.isEmpty() && sumFlag) {// 期间不在会计期间内或已做汇总，不允许导入
			form.setReturn("sumerror");
		}else if(!errors.isEmpty() && !sumFlag){// 考虑覆盖的情况，且存在发票生成凭证，弹出提示框
			form.setReturn("genvouerror");
		}else{// 正常导入，未做汇总，未有发票生成凭证
			form.setReturn("ok");
		}
	
	}

}
