/*
 * Imports vouchers from an uploaded jxl Excel template when the form is submitted. It first checks
 * the header row of the first sheet against the form. The pay-voucher form accepts its standard
 * headers or an alternative layout recognised by its first two headers; that layout forces cover
 * to true and uses VoucherImportService_OracleERP. The receiving-voucher form accepts only its
 * standard headers, and other form ids skip the check. The standard path uses
 * ImportService.importFromTemplateTaxAmtDec, and both services return the same "errors" and count
 * map, shown to the user as in the XML import.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.service.ImportService;
import com.meltavan.a6.ftc.invoice.service.VoucherImportService_OracleERP;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.info.CodeMsg;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.command.JsCommand;
import com.meltavan.platform.view.listener.SubmitListener;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import org.apache.commons.collections.MapUtils;

public class ImportFromTemplatePlugin extends SqlPlugin 
	implements SubmitListener {
	/**
	 * fileName is used only in the message when the uploaded file is missing.
	 */
	private String tableName;
	private String fileName;
	
	public void setValue(String name, String value) {
		if(name.equals("table")) {
			this.tableName = value;
		} else if(name.equals("fileName")){
			this.fileName = value;
		}
	}
	
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		int importOKNum = 0;
		int importErrorNum = 0;

		File file = null;
		FileInputStream fis = null;
		Workbook workbook = null;
		boolean flag = true;
		try {
			@SuppressWarnings("unchecked")
			Map<String, File> fileMap = (Map<String, File>) bus.getValue("fileupload");
			// Unlike the XML import, an empty upload returns quietly with no message.
			if(fileMap == null || fileMap.isEmpty()) 
				return;
			
			// The loop leaves the last value in iteration order, and only that file is imported.
			for (String key : fileMap.keySet()) {
				file = fileMap.get(key);
			}
			if(file == null || !file.exists()) 
				throw new CodeException("ftcVaInvoiceException.invoiceImportTemplate", new String[]{this.fileName});
			
			String cover=bus.getString("cover");
			fis=new FileInputStream(file);
			workbook=Workbook.getWorkbook(fis);
			Sheet sheet0=workbook.getSheets()[0];
			// Header texts come from row 0; a sheet with fewer than five columns fails the
			// title[2..4] checks with an index error, reported as the generic import exception.
			String[]title=new String[sheet0.getColumns()];
			for(int i=0;i<sheet0.getColumns();i++){
				title[i]=sheet0.getCell(i, 0).getContents();
			}
			sheet0=null;
			JsCommand jstemp = new JsCommand();
			if(form.getId().equals("ftc_bi_payVoucher_importFromTemplate")){
				// Any mismatch in columns 3 to 5 leads to the alternative check: first headers
				// "单据分类" and "备注" set cover true in the local variable and on the form widget, and
				// clear flag; any other header row shows the wrong-template alert and stops.
				if(!title[2].equals("税额合计")||!title[3].equals("供应商")||!title[4].equals("供应商纳税识别号")){
					if(title[0].equals("单据分类")&&title[1].equals("备注")){
						cover="true";
						form.updateWidgetValue("cover", true);
						flag = false;
					}else{
						jstemp.addCommandSentence("PT.alert('请下载并使用正确模板！');");
						form.sendCommand(jstemp);
						return;
					}
				}
			}else if(form.getId().equals("ftc_bi_receivingVoucher_importFromTemplate")){
				// The receiving form has no alternative layout, so a mismatch always stops with
				// the alert.
				if(!title[2].equals("税额合计")||!title[3].equals("客户")||
						!title[4].equals("客户纳税识别号") ){
					jstemp.addCommandSentence("PT.alert('请下载并使用正确模板！');");
					form.sendCommand(jstemp);
					return;
				}
			}
			DbSvr db = this.getDbService();
			Map errMap;
			// flag stays true unless the alternative pay-voucher layout was detected.
			if(flag){
				ImportService importSvr = ImportService.getInstance(this.tableName, cover, db);
				errMap = importSvr.importFromTemplateTaxAmtDec(workbook,form.getId());
			}else{
				VoucherImportService_OracleERP importSvr = new VoucherImportService_OracleERP(this.tableName, cover, db);
				errMap = importSvr.importFromTemplate(workbook);
			}
			List<String> errors = null;
			// A null or empty map leaves errors null and both counts zero, so the success alert
			// reports 0 of 0.
			if(MapUtils.isNotEmpty(errMap)){
				errors = (List<String>)errMap.get("errors");
				importOKNum = Integer.parseInt(errMap.get("importOKNum").toString());
				importErrorNum = Integer.parseInt(errMap.get("importErrorNum").toString());
			}
			JsCommand js = new JsCommand();
			if(errors != null && errors.size() != 0) {
				StringBuffer errorMessage=new StringBuffer(500);
				for (String error : errors) {
					// Uses the XML plugin's escaping so quotes or line breaks in error text keep
					// the generated JS string intact.
					errorMessage.append(ImportFromRZXmlPlugin.escapeJsString(String.valueOf(error))).append("\\n");
				}
				js.addCommandSentence("PT.putBusValue('errorMessage','"+errorMessage.toString()+"');");//存入到总线上，以便在新窗口中显示
				js.addCommandSentence("PT.confirm('"+ 
						CodeMsg.getInstance().getMsg("ftcVaInvoiceException.invoiceImportMsgReturn", 
								new Object[]{importOKNum + importErrorNum, importOKNum, importErrorNum}) + 
						"',function(){PT.showModalForm ('ftc_bi_errors');PT.closeModal('1');},function(){PT.closeModal('1');})");
			} else {
				js.addCommandSentence("PT.alert('"+ CodeMsg.getInstance().getMsg("ftcVaInvoiceException.invoiceImportOKMsgReturn", new Object[]{importOKNum + importErrorNum, importOKNum, importErrorNum}) + "',null,null,function(){PT.closeModal('1');});");
			}
			form.sendCommand(js);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(e instanceof CodeException)
				throw (CodeException)e;
			throw new CodeException("ftcVaInvoiceException.invoiceImportException", new String[0]);
		} finally {
			// The workbook is closed before the stream it was read from; close errors on the
			// stream are only printed.
			if(workbook!=null){
				workbook.close();
			}
			try {
				if(fis!=null){
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (file != null && file.exists()) {//如果临时文件没删除，则删除临时文件
				file.delete();
			}
		}
	}

}
