/*
 * Copies an Excel template from the web root's templates folder into a per-user export folder and
 * fills the first sheet with rows from the subclass's orgData. It then zips that folder into
 * export\<user>.zip, whose relative path is written to the form's filePath widget. setValue must
 * supply fileName, keyRow and startRow before a submit. doSubmitAction sets wwb and keys before
 * calling orgData and ExportToExcel, which reads both. The finally block writes and closes the
 * workbook and zips the folder even after an exception.
 */
package com.meltavan.a6.ftc.invoice.export;

import com.meltavan.a6.ftc.invoice.service.FileUtil;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.core.ProductInfo;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import jxl.Cell;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * 导出功能基类
 */

public abstract class AbstractExportPlugin extends SqlPlugin implements SubmitListener {

	/**
	 * 导出的模板名称
	 */
	protected String fileName;
	/**
	 * 键值所在行数
	 */
	protected int keyRow;
	
	/**
	 * 起始行数
	 */
	protected int startRow;
	
	/**
	 * Writable copy of the template, created over the same destination file; it is filled by
	 * ExportToExcel and written and closed in the finally block.
	 */
	private WritableWorkbook wwb = null;
	
	/**
	 * Cells of the template row keyRow; each cell's trimmed text names a record key, and the
	 * cell's column index is the column that key's value goes to.
	 */
	private Cell[] keys;

	@Override
	public void setValue(String name, String value) {
		// 发票模板名称
		if ("fileName".equals(name)) {
			this.fileName = value;
		}
		// 键值所在行数
		else if ("keyRow".equals(name)) {
			// Integer.parseInt throws NumberFormatException for a non-numeric value, so keyRow and
			// startRow must be plain integers.
			this.keyRow = Integer.parseInt(value);
		}
		// 起始行数
		else if ("startRow".equals(name)) {
			this.startRow = Integer.parseInt(value);
		}
		
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		
		// 发票模版
		File file = null;
		// 输入流
		FileInputStream fis = null;
		// excel工作薄
		Workbook wb = null;
		// 项目分区路径
		String path = null;
		// 当前用户
		String user = null;
		// 当地用户目录的路径
		String userPath = null;
		
		try {
			
			// 项目分区路径
		    path = ProductInfo.getWebRealPath();
		    // 当前用户
			user = SessionHelper.getCurrentUserName();
			// 当地用户目录的路径
			userPath = path + "export\\"  + user;
			// 建目录
			FileUtil.makeDir(userPath);
			// 模板来源路径
			
			String srcFile = path + "templates\\" + fileName;
			// 存放模板的路径
			String dstFile = userPath + "\\" + fileName;
			
			// 文件路径
			form.updateWidgetValue("filePath", "\\export\\" + user + ".zip");
			// 复制文件
			FileUtil.copyOneFile(srcFile, dstFile);
			// 发票模板
			file = new File (dstFile);
			if(!file.exists()) {
				// 模板文件不存在
				throw new CodeException("ftcVaInvoiceException.invoiceCopyException",
				                        new String[] {fileName});
			}
			// 输入流
			fis = new FileInputStream(file);
			// excel工作薄
			wb = Workbook.getWorkbook(fis);
			// jxl.Workbook调用createWorkbook方法创建一个可写的Excel工作薄对象
			wwb  = Workbook.createWorkbook(new File(dstFile), wb);
			// jxl row indexes start at zero, so keyRow 2 reads the third row of the first sheet.
			keys = wb.getSheet(0).getRow(keyRow);
			
			
			// 组织数据
			List<Map> datas = orgData(form, bus);

			// 导出到excel
			ExportToExcel(datas);
		} catch (Exception e) {
			e.printStackTrace();
			// A CodeException keeps its own message key, such as the missing-template one with the
			// file name. Any other exception is replaced by the generic export-failure code.
			if(e instanceof CodeException){
				throw (CodeException)e;
			}
			if(e instanceof CodeException){
				throw (CodeException)e;
			}
			// 发票导出失败
			throw new CodeException("ftcVaInvoiceException.invoiceExportException", new String[]{});
		} finally {
			
			// The workbook must be written and closed before zipping, or the zip would hold the
			// unfilled template.
			try {
				if (wwb != null) {
					wwb.write();
					wwb.close();
				}
				if (wb != null) {
					wb.close();
				}
				if (fis != null) {
					fis.close();
				}
				// 压缩文件名称
				String zipName = path + "export\\" + user + ".zip";
				// 压缩文件
				FileUtil.zip(userPath, zipName);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			
		}

		
	}
	
	
	/**
	 * 导出数据到Excel
	 * @param result result
	 */
	private void ExportToExcel(List<Map> result) throws IOException, WriteException{
		// 得到sheet
		WritableSheet sheet = wwb.getSheet(0);
		// 字体
		WritableFont font = new WritableFont(WritableFont.createFont("宋体"), 10);
		// 格式
		WritableCellFormat format = new WritableCellFormat(font, NumberFormats.TEXT);
		  	
		
		// Record p goes to sheet row p + startRow. With startRow 3, the first record lands on row
		// index 3 and the second on 4.
		for(int p = 0; p < result.size(); p++) {
			
			Map m = result.get(p);
			
			for(int q = 0; q < keys.length; q++) {
				
				String key = keys[q].getContents().trim();
				// Keys that are missing or null in a record leave that template cell unchanged.
				if(m.get(key) != null) {
					String value;
					// 特殊处理0E-8
					if(m.get(key) instanceof BigDecimal && ((BigDecimal) m.get(key)).signum() == 0
							&& m.get(key).toString().contains("0E")) {
						// A zero BigDecimal can print in exponent form, such as "0E-8", so it is
						// written as "0.00000000" instead.
						value = "0.00000000";
					}else {
						// Every value is written as a text Label with the TEXT number format, so
						// numbers reach the sheet as text.
						value = m.get(key).toString();
					}
					// 行
					Label label = new Label(q, p + startRow, value, format);
					// 单元格内容显示格式
					sheet.addCell(label);
				}
			}
		}
		
	}
	
	
	/**
	 * 组织数据
	 * @param form Form
	 * @param bus DataMsgBus
	 * @return 组织后的数据
	 */
	public abstract List<Map> orgData(AbstractForm form, DataMsgBus bus);
	
}
