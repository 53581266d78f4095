/*
 * Builds a one-row annual business inspection spreadsheet from submitted form values, or deletes
 * an earlier one. doSubmitAction copies each bus field into paramM, turning option codes such as
 * yes, no, open or stop into display text. exportExcel then writes a header row and one data row
 * to a file named after the year under the web root, and the root path goes back to the form. Both
 * writing and deleting first check with isInside that the target resolves inside the web root.
 */
package com.meltavan.a6.common.corporation;

import com.meltavan.platform.core.ProductInfo;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ExportPlugin  extends SqlPlugin implements  SubmitListener {
	
	/**
	 * Kept on the instance and filled again by each submit; exportExcel receives it as an argument
	 * and reads only the keys put here.
	 */
	Map paramM = new HashMap();
	public void setValue(String property, String sql) {
		
	}
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		
		// 获取服务路径
		String path = ProductInfo.getWebRealPath();
		// 判断删除，直接结束
		if ("true".equalsIgnoreCase(bus.getString("delete"))) {
			// Builds the same name exportExcel writes, so this removes the file an earlier export
			// produced for that year.
			deleteFile(path + bus.getString("date") + "年度工商年检.xls");
			return;
		}
		// 设置工商年度 年检数据的属性
		paramM.put("cAccName", bus.getString("cAccName"));
		paramM.put("date", bus.getString("date"));
		paramM.put("iCounpeople", bus.getString("iCounpeople"));
		paramM.put("iCreateDate", bus.getString("iCreateDate"));
		String iOffice = bus.getString("iOffice");
		String officeText = "否";
		// Two-way options: only yes gives the affirmative text; no, blank or any other value gives
		// the negative.
		if ("yes".equalsIgnoreCase(iOffice)) {
			officeText = "是";
		} 
		paramM.put("iOffice", officeText);
		paramM.put("iAssetAMT", bus.getString("iAssetAMT"));
		String iAudit = bus.getString("iAudit");
		String auditText = "无";
		// Three-way options: yes and no map to their own texts; anything else, including nothing
		// or null, maps to the none text.
		if ("yes".equalsIgnoreCase(iAudit)) {
			auditText = "是";
		} else if ("no".equalsIgnoreCase(iAudit)){
			auditText = "否";
		}
		paramM.put("iAudit", auditText);
		paramM.put("iYearRevAMT", bus.getString("iYearRevAMT"));
		paramM.put("iServRevAMT", bus.getString("iServRevAMT"));
		paramM.put("iLiabilityAMT", bus.getString("iLiabilityAMT"));
		String iContact = bus.getString("iContact");
		String contactText = "否";
		if ("yes".equalsIgnoreCase(iContact)) {
			contactText = "是";
		}
		paramM.put("iContact", contactText);
		String iCapEnough = bus.getString("iCapEnough");
		String capEnoughText = "否";
		if ("yes".equalsIgnoreCase(iCapEnough)) {
			capEnoughText = "是";
		}
		paramM.put("iCapEnough", capEnoughText);
		paramM.put("iEXTpeopleGen", bus.getString("iEXTpeopleGen"));
		paramM.put("iYearTAXAMT", bus.getString("iYearTAXAMT"));
		paramM.put("iSTUpeople", bus.getString("iSTUpeople"));
		paramM.put("iRetProfitAMT", bus.getString("iRetProfitAMT"));
		String iEnterprise = bus.getString("iEnterprise");
		String state = "筹建";
		// Open, stop and clearing each have their own text; any other value falls back to the
		// preparation status.
		if ("open".equalsIgnoreCase(iEnterprise)) {
			state = "开业";
		} else if ("stop".equalsIgnoreCase(iEnterprise)) {
			state = "停业";
		} else if ("clearing".equalsIgnoreCase(iEnterprise)) {
			state = "清算";
		}
		paramM.put("iEnterprise", state);
		paramM.put("iCapitalAMT", bus.getString("iCapitalAMT"));
		paramM.put("iProfitGenAMT", bus.getString("iProfitGenAMT"));
		paramM.put("iLCapitalAMT", bus.getString("iLCapitalAMT"));
		paramM.put("iUNemppeople", bus.getString("iUNemppeople"));
		String iChangeREG = bus.getString("iChangeREG");
		String changeRegText = "无";
		if ("yes".equalsIgnoreCase(iChangeREG)) {
			changeRegText = "是";
		} else if ("no".equalsIgnoreCase(iChangeREG)) {
			changeRegText = "否";
		}
		paramM.put("iChangeREG", changeRegText);
		String iBackup = bus.getString("iBackup");
		String backupText = "无";
		if ("yes".equalsIgnoreCase(iBackup)) {
			backupText = "是";
		} else if ("no".equalsIgnoreCase(iBackup)) {
			backupText = "否";
		}
		paramM.put("iBackup", backupText);
		paramM.put("iLLiabilityAMT", bus.getString("iLLiabilityAMT"));
		paramM.put("iEXTConpeople", bus.getString("iEXTConpeople"));
		paramM.put("iEmppeopleGen", bus.getString("iEmppeopleGen"));
		
		/**
		 * 生成excel，向前端返回服务器路径
		 */
		try {
			// A failed export is logged and raised, so no path is returned for it.
			exportExcel(paramM);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		// Only the web root is returned; the full file name is that root plus the date and the
		// fixed suffix.
		form.setReturn(path);
	}
	
	public void exportExcel(Map paramM) throws Exception {
		
		// 获取服务路径
		String path = ProductInfo.getWebRealPath();
		// The name is joined by plain concatenation, so a date containing ../ segments could point
		// elsewhere; the check below rejects any target that resolves outside the root.
		File target = new File(path + paramM.get("date") + "年度工商年检.xls");
		if (!isInside(new File(path), target)) {
			throw new IOException("invalid file name: " + target.getName());
		}
		// 创建工作簿
		OutputStream os = new FileOutputStream(target);
		WritableWorkbook wwb = Workbook.createWorkbook(os);
		// 创建工作表
		WritableSheet ws = wwb.createSheet("工商年检企业经营情况", 0);
		// 设置列宽
		ws.getSettings().setDefaultColumnWidth(15);
		// 表头
		String[] headers = { "企业名称","创建日期","年检期间(年度)", "资产总额(万元)", "长期投资(万元)","负债总额(万元)","长期负债或非流动负债(万元)"
				, "利润总额(万元)", "净利润(万元)","全年销售收入(万元)","服务营业收入(万元)","实收资本(万元)","纳税额(万元)","从业人员总数(人)","城镇居民人数(人)","安置本市大学生数(人)","安置本市城镇失业人员数(人)"
				,"外埠人员总数(人)","外埠城镇居民人数(人)","企业状况","改变登记事项是否办理变更登记","备案事项是否办理备案手续","经营专项审批或许可的项目是否取得审批或许可"
				,"注册资本是否按期足额缴付","是否在住所办公或经营","是否使用合同示范文本"};
		// 写入表头
		for (int i = 0; i < headers.length; i++) {
			// Headers fill row 0, and their order fixes the column layout the data row must
			// follow.
			ws.addCell(new Label(i, 0, headers[i]));
		}
		// 设置初始行数
		int row = 1;
		// 向单元格写入数据
		this.writeSheet(ws, 0, row, paramM.get("cAccName"));
		this.writeSheet(ws, 1, row, paramM.get("iCreateDate"));
		this.writeSheet(ws, 2, row, paramM.get("date"));
		this.writeSheet(ws, 3, row, paramM.get("iAssetAMT"));
		this.writeSheet(ws, 4, row, paramM.get("iLCapitalAMT"));
		this.writeSheet(ws, 5, row, paramM.get("iLiabilityAMT"));
		this.writeSheet(ws, 6, row, paramM.get("iLLiabilityAMT"));
		this.writeSheet(ws, 7, row, paramM.get("iProfitGenAMT"));
		this.writeSheet(ws, 8, row, paramM.get("iRetProfitAMT"));
		this.writeSheet(ws, 9, row, paramM.get("iYearRevAMT"));
		this.writeSheet(ws, 10, row, paramM.get("iServRevAMT"));
		this.writeSheet(ws, 11, row, paramM.get("iCapitalAMT"));
		this.writeSheet(ws, 12, row, paramM.get("iYearTAXAMT"));
		this.writeSheet(ws, 13, row, paramM.get("iEmppeopleGen"));
		this.writeSheet(ws, 14, row, paramM.get("iCounpeople"));
		this.writeSheet(ws, 15, row, paramM.get("iSTUpeople"));
		this.writeSheet(ws, 16, row, paramM.get("iUNemppeople"));
		this.writeSheet(ws, 17, row, paramM.get("iEXTpeopleGen"));
		this.writeSheet(ws, 18, row, paramM.get("iEXTConpeople"));
		this.writeSheet(ws, 19, row, paramM.get("iEnterprise"));
		this.writeSheet(ws, 20, row, paramM.get("iChangeREG"));
		this.writeSheet(ws, 21, row, paramM.get("iBackup"));
		this.writeSheet(ws, 22, row, paramM.get("iAudit"));
		this.writeSheet(ws, 23, row, paramM.get("iCapEnough"));
		this.writeSheet(ws, 24, row, paramM.get("iOffice"));
		this.writeSheet(ws, 25, row, paramM.get("iContact"));

		// 保存文件
		wwb.write();
		wwb.close();
		os.close();
	}
	
	//向sheet中写入数据
	private void writeSheet(WritableSheet ws,int col,int row,Object obj) throws Exception{
		String str = "";
		if(null != obj){
			str = obj.toString();
		}
		ws.addCell(new Label(col, row, str));
	}
	
	//删除文件
	private void deleteFile(String filePath){
		// Does nothing when the path escapes the web root, canonicalisation fails or the file is
		// absent.
		File file = new File(filePath);
		try {
			if (!isInside(new File(ProductInfo.getWebRealPath()), file)) {
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Same containment test as the download plugin: canonical paths resolve links and .. segments,
	 * and the trailing separator keeps a sibling directory sharing the root's prefix from passing.
	 */
	private static boolean isInside(File base, File f) throws IOException {
		String b = base.getCanonicalPath();
		String p = f.getCanonicalPath();
		String prefix = b.endsWith(File.separator) ? b : b + File.separator;
		return p.equals(b) || p.startsWith(prefix);
	}

}
