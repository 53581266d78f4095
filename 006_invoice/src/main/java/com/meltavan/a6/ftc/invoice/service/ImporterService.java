/*
 * Imports uploaded invoice or voucher spreadsheets in two steps, chosen by the form id in the
 * context. A fetch process first reads the rows into context["invoices"]. A save process then
 * stores them, and its result is returned. For the payment-voucher form, the first sheet's header
 * row decides between the standard template and a fixed-column OracleERP layout; the OracleERP
 * layout is saved directly without the fetch step.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.a6.ftc.invoice.interfaces.ImportProcess;
import com.meltavan.a6.ftc.invoice.interfaces.ImporterFetcher;
import com.meltavan.a6.ftc.invoice.interfaces.impl.ExcelTplFetchProcesser;
import com.meltavan.a6.ftc.invoice.interfaces.impl.InputInvFetchProcesser;
import com.meltavan.a6.ftc.invoice.interfaces.impl.InputInvImporterProcesser;
import com.meltavan.a6.ftc.invoice.interfaces.impl.InputVoucherFetchProcesser;
import com.meltavan.a6.ftc.invoice.interfaces.impl.OutputInvFetchProcesser;
import com.meltavan.a6.ftc.invoice.interfaces.impl.OutputInvImporterProcesser;
import com.meltavan.a6.ftc.invoice.interfaces.impl.OutputVoucherFetchProcesser;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * 上传发票
 * 
 */
public class ImporterService {

	/**
	 * Set by setProcess on every importProcess call, then run in that order: fetch, then save.
	 */
	ImportProcess fetcherProcess = null;

	ImportProcess saveProcess = null;

	// 导入处理流程
	public Object importProcess(Map context) {

		// Any exception from choosing, fetching or saving is printed and rethrown as the single
		// invoice import error code.
		try {

			// 判断是进项还是销项
			setProcess(context);

			return saveProcess.process(context);

		} catch (Exception e) {
			e.printStackTrace();
			throw new CodeException("ftcVaInvoiceException.invoiceImportException", new String[0]);
		}

	}

	private void setProcess(Map context) {
		String formid = context.get("_proc_formid").toString();
		String fileType = getFileType(formid, context);
		List<Map> headerMaps = Util.getTableColName(formid, fileType);
		// One template reader, built from the form's column header mappings, feeds whichever fetch
		// process the branch picks.
		ImporterFetcher imf = new ExcelTplFetchProcesser(headerMaps);

		if (formid.equals("ftc_bi_input_importFromTemplate")) {
			fetcherProcess = new InputInvFetchProcesser(imf);
			context.put("invoices", fetcherProcess.process(context));
			saveProcess = new InputInvImporterProcesser();
		} else if (formid.equals("ftc_bi_output_importFromTemplate")) {
			fetcherProcess = new OutputInvFetchProcesser(imf);
			context.put("invoices", fetcherProcess.process(context));
			saveProcess = new OutputInvImporterProcesser();
		} else if (formid.equals("ftc_bi_payVoucher_importFromTemplate") && "payVoucher".equals(fileType)) {
			fetcherProcess = new InputVoucherFetchProcesser(imf);
			context.put("invoices", fetcherProcess.process(context));
			// The context's cover option, default false, is passed on as the string "true" or
			// "false".
			saveProcess = new VoucherImportService("TX_PaymentVoucher", String.valueOf(MapUtils.getBooleanValue(context, "cover", false)), DbSvr.getDbService(null));
		} else if (formid.equals("ftc_bi_receivingVoucher_importFromTemplate")) {
			fetcherProcess = new OutputVoucherFetchProcesser(imf);
			context.put("invoices", fetcherProcess.process(context));
			saveProcess = new VoucherImportService("TX_ReceivingVoucher", String.valueOf(MapUtils.getBooleanValue(context, "cover", false)), DbSvr.getDbService(null));
		} else if (formid.equals("ftc_bi_payVoucher_importFromTemplate") && "OracleERPVoucher".equals(fileType)) {
			// OracleERP凭证按其固定列读取, 总是覆盖
			saveProcess = new VoucherImportService_OracleERP("TX_PaymentVoucher", "true", DbSvr.getDbService(null));
		}
	}

	/**
	 * 付款凭证模板: 表头前两列为“单据分类”“备注”的是OracleERP凭证, 否则为付款凭证
	 */
	private String getFileType(String formid, Map context) {
		// Only the payment-voucher form has two layouts; other forms get null, and their branches
		// in setProcess do not look at it.
		if (!formid.equals("ftc_bi_payVoucher_importFromTemplate")) {
			return null;
		}
		Map<String, File> uploads = (Map<String, File>) context.get("fileupload");
		if (MapUtils.isEmpty(uploads)) {
			return "payVoucher";
		}
		// With several uploads, the file inspected is the last one the map's iteration yields.
		File file = null;
		for (File f : uploads.values()) {
			file = f;
		}
		List<String[][]> sheets = ReadExcelService.readExcel(file);
		String[][] sheet0 = sheets.isEmpty() ? null : sheets.get(0);
		// At least one row with two cells is required, so an empty workbook or sheet falls back to
		// payVoucher.
		if (sheet0 != null && sheet0.length > 0 && sheet0[0].length > 1
				&& "单据分类".equals(sheet0[0][0]) && "备注".equals(sheet0[0][1])) {
			return "OracleERPVoucher";
		}
		return "payVoucher";
	}
}
