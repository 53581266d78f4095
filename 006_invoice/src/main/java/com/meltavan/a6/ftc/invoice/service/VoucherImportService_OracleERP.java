/*
 * Imports voucher rows from the first sheet of an uploaded Excel workbook into the table named at
 * construction. process opens the workbook, and importFromTemplate first runs getImportData, which
 * turns each sheet row into a column map: it resolves the supplier, the voucher type, the amount
 * sign, the row number and the accounting date, and creates missing suppliers and voucher types on
 * the way. importData then checks each map with checkData and builds a key from year, period,
 * voucher type, code, row and supplier or customer. Depending on cover, it either rejects keys
 * that already exist, or deletes and replaces the whole voucher, queueing inserts and updates that
 * run in one transaction at the end. It returns OK and error counts plus error lines.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.a6.ftc.invoice.interfaces.ImportProcess;
import com.meltavan.platform.core.Guid;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.info.CodeMsg;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.NoCaseProxyMap;
import com.meltavan.platform.util.StringUtil;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

/**
 * The OK and error counters are never reset, so a second importData call on the same instance
 * reports the sum of both runs.
 */
public class VoucherImportService_OracleERP implements ImportProcess {
	private int importOKNum=0;
	private int importErrorNum=0;
	/**
	 * Concatenated directly into SQL. TX_PaymentVoucher and TX_ReceivingVoucher switch the
	 * supplier or customer handling, and getAcctMap returns null for any other name.
	 */
	private String tableName;
	//false：追加；true：覆盖
	private String cover;
	private DbSvr db;

	public VoucherImportService_OracleERP(String tableName,String cover,DbSvr db) {
		this.tableName = tableName;
		// cover is compared to "true" and "false" ignoring case. Any other value takes neither
		// path, so no duplicate check or delete is done and every valid row is inserted.
		this.cover = cover;
		this.db = db;
	}
	/**
	 *  获取导入数据，遍历每一行，并把每一列放到一个Map中
	 * @param sheet
	 * @return List
	 */
	@SuppressWarnings("rawtypes")
	private List<Map> getImportData(Sheet sheet) {
		List<Map> datas = new ArrayList<Map>();
		// Each header cell in row 0 picks which branch handles the cells below it. Columns 7, 12
		// and 13 are also read by fixed position.
		int colNum = 19;//直接取19列
		Map supNoMap = getCustNoMap("CM_Supplier");//供应商代码
		Map supTaxNoMap = getCustTaxNoMap("CM_Supplier");//供应商纳税人登记号
		Map vouTypeMap = getVouTypeMap();//凭证类型
		Map acctMap = getAcctMap();// 获取科目对照Map
		// latestCode and latestRow carry row numbering from one sheet row to the next. 32767*10000
		// (327670000) marks that no row number has been taken yet for latestCode.
		String latestCode = null;//最新的凭证编码
		int latestRow = 32767*10000;//最新的凭证行数
		// Data starts under the header row and stops at the first row whose column 0 is blank, so
		// rows after a gap are ignored.
		for (int row = 1; row < sheet.getRows(); row++) {
			if(sheet.getCell(0, row) == null || sheet.getCell(0, row).getContents().trim().length()<=0) {
				break;
			}
			Map m = new HashMap();
			for (int col = 0; col < colNum; col++) {
				String colName = sheet.getCell(col, 0).getContents();
				String colValue = sheet.getCell(col, row).getContents().trim();
				if(colName.equals("备注")){//是供应商
					// The supplier name is the text before the first full-width or ASCII colon,
					// and the full-width one wins when both appear; "ABC：inv 12" gives "ABC".
					// Without a colon, or with an empty name, column 7 is used instead.
					boolean chinaColon =  colValue.indexOf('：')>-1;
					boolean enColon = colValue.indexOf(':') >-1;
					String cSupName = null;
					if(colValue != null && (chinaColon||enColon)){//取出供应商名称
						if(chinaColon){
							cSupName = colValue.subSequence(0, colValue.indexOf('：')).toString();
						}else if(enColon){
							cSupName = colValue.subSequence(0, colValue.indexOf(':')).toString();
						}
					}
					if(cSupName==null||cSupName.equalsIgnoreCase("")){
						cSupName = sheet.getCell(7, row).getContents().trim();
					}
					// An empty name is flagged non-existent for checkData to report. A new name is
					// created through addSup and cached in supNoMap, so later rows with that name
					// reuse the GUID; its cSupTaxNo stays null.
					if(supNoMap.get(cSupName) == null || supNoMap.get(cSupName).equals("")){
						if(cSupName==null||cSupName.equalsIgnoreCase("")){
							m.put("cSupFlag", "non-existent");
							m.put("cSupName", cSupName);
							m.put("cSupGUID", null);
						}else{
							String cSupGUID = new AutoSysnchronizationTemplete().addSup(cSupName);
							m.put("cSupGUID", cSupGUID);
							m.put("cSupTaxNo", null);
							supNoMap.put(cSupName, cSupGUID);
						}
					}else{
						m.put("cSupGUID", supNoMap.get(cSupName));
						m.put("cSupTaxNo", supTaxNoMap.get(supNoMap.get(cSupName)));
					}
				}
				if(colName.equals("行类型")){//是行类型
					// A missing type name is inserted into GL_VoucherType and cached. For an empty
					// name addVouType returns null and continue skips all amount handling, leaving
					// the row without cVouTypeGUID, iTaxAmount and iRedVoucher.
					if(vouTypeMap.get(colValue) == null || vouTypeMap.get(colValue).equals("")){
						String newVouTypeGUID = addVouType(colValue);
						if(newVouTypeGUID == null){
							continue;
						}
						vouTypeMap.put(colValue, newVouTypeGUID);
					}
					m.put("cVouTypeGUID",vouTypeMap.get(colValue));
					// A credit memo row takes its amount from column 13 and negates it; other row
					// types take column 12 as is. A credit memo amount of 100 is stored as -100
					// with iRedVoucher 1, and a plain amount of -50 also gives iRedVoucher 1.
					if(colValue.equalsIgnoreCase("贷项通知单")){
						String amountText = sheet.getCell(13, row).getContents().trim().replace(",", "");
						// Commas are stripped first, so "1,250.00" becomes 1250.00. Only empty
						// text or exactly "0" sets iTaxAmountFlag. Text BigDecimal cannot parse
						// throws, and process turns that into invoiceImportException for the whole
						// file.
						if(amountText==null ||amountText.equals("")||amountText.equals("0")){
							m.put("iTaxAmountFlag", "delThisRow");
						}else{
							BigDecimal iTaxAmount = new BigDecimal(amountText);
							m.put("iTaxAmount",  iTaxAmount.multiply(new BigDecimal(-1)));
							if(iTaxAmount.signum()==1){//贷项通知单增加负号后变成负数,为红字凭证
								m.put("iRedVoucher", 1);
							}else{
								m.put("iRedVoucher", 0);
							}
						}
					}else{
						String amountText =  sheet.getCell(12, row).getContents().trim().replace(",", "");
						if(amountText==null ||amountText.equals("")||amountText.equals("0")){
							m.put("iTaxAmountFlag", "delThisRow");
						}else{
							BigDecimal iTaxAmount = new BigDecimal(amountText);
							m.put("iTaxAmount", iTaxAmount);
							if(iTaxAmount.signum()==-1){//应收应付记录为负数时也为红字凭证
								m.put("iRedVoucher", 1);
							}else{
								m.put("iRedVoucher", 0);
							}
						}
						
					}
					// By now the name is normally in vouTypeMap, so the GUID is stored again. The
					// name itself is stored only when it is still absent from a non-empty map, and
					// checkData then reports it as not matching base data.
					if (colValue != null && !"".equals(colValue)) {
						if (vouTypeMap != null && vouTypeMap.size()>0 && vouTypeMap.get(colValue) == null) {
							//若不存在该凭证类型，则将行类型名称作为关联条件
							m.put("cVouTypeGUID", colValue);	
						} else {
							m.put("cVouTypeGUID", vouTypeMap.get(colValue));
						}
						
					}else{
						m.put("cVouTypeGUID", null);//凭证类型不能为空
					}
				} else if(colName.equals("总账凭证编号")){
					m.put("cCode", colValue);
					//自动生成行号
					int rtnRow = 0;
					int newRow = 1;
					if(colValue!=null && !colValue.equals("")){	
						// Rows of one voucher must be adjacent: a code that reappears after
						// another code restarts from the stored maximum and repeats row numbers
						// already handed out.
						if(!colValue.equals(latestCode)){//与上一行凭证编号不同
							latestCode = colValue;
							latestRow = 32767*10000;
						}
						if(latestRow==32767*10000){//和上一张不一样时
							//找当前行最大值
							rtnRow = getMaxPayVoucherRow(colValue);
							// At 32767 or above, iRows is left null and continue skips the put
							// below, so checkData reports a missing row number. latestRow keeps
							// the marker, so the next row with this code queries again.
							if(rtnRow >=32767){
								m.put("iRows", null);
								continue;
							}
							newRow = rtnRow+1;
							latestRow = newRow;
						}else{//和上一张一样时获取上一行的行数
							if(latestRow >= 32767){
								m.put("iRows", null);
								continue;
							}
							newRow = latestRow+1;
							latestRow = newRow;
						}
					}
					// An empty code reaches here with newRow 1 and leaves latestCode and latestRow
					// unchanged.
					m.put("iRows",newRow);
				} else if(colName.equals("会计计算日期")){
					// Slashes and dots become dashes before a day-first parse, so "15/03/2024" or
					// "15.03.2024" becomes "2024-03-15". A date that does not parse becomes an
					// empty string.
					String dVouDate  = sheet.getCell(col, row).getContents().trim().replace("/", "-").replace(".", "-");
					dVouDate = transferTimeFormat(dVouDate);
					m.put("dVouDate", dVouDate);
					// Nothing else in this file puts iYear or iMonth into the row map, and
					// checkData and the voucher key both read them after this merge.
					m.putAll(Util.getTimeMap(db,dVouDate));
				}
			}
			m.put("iStatus", 1); //未作废
			// The account comes from the code-to-account map of getAcctMap. iDataSource 3 marks
			// rows from this import: cover mode deletes only such rows, and row numbering ignores
			// them.
			m.put("cAcctGUID", acctMap.get("21710101"));//统一设置主科目为 21710101
			m.put("cGUID", SimpleKey.getInstance().genKey());
			m.put("iDataSource", "3");
			datas.add(m);
		}
		return datas;
	}

	/**
	 * 新导入流程的保存步骤: 读取上传的模板(第一个工作表)并导入
	 */
	@Override
	public Object process(Map context) {
		File file = null;
		// When several files are uploaded, only the last one in the map's iteration order is kept.
		for (Object f : ((Map) context.get("fileupload")).values()) {
			file = (File) f;
		}
		Workbook wb = null;
		try {
			wb = Workbook.getWorkbook(file);
			Map<String, Object> result = importFromTemplate(wb);
			if (result != null) {
				// The reported name is cut after its first underscore, so "1234_vouchers.xls"
				// gives "vouchers.xls". A null result (no rows or no usable key row) comes back
				// without these entries.
				result.put("importTemplateFileName", file.getName().substring(file.getName().indexOf("_") + 1));
				result.put("accountId", db.getDsId());
			}
			return result;
		} catch (CodeException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CodeException("ftcVaInvoiceException.invoiceImportException", new String[0]);
		} finally {
			if (wb != null) {
				wb.close();
			}
		}
	}

	/**
	 * 读取工作簿的第一个工作表并导入
	 * 
	 * @param rwb
	 * @return Map<String, Object> 返回导入异常错误DATA信息
	 */
	public Map<String, Object> importFromTemplate(Workbook rwb) {
		// Rows are fully built, with suppliers and voucher types already created, before
		// importData switches auto-commit off.
		Sheet sheet = rwb.getSheet(0);
		List<Map> datas = getImportData(sheet);
		return importData(datas);
	}

	public  Map<String, Object>  importData(List<Map> datas){
		int rowNum = 1;//从第一行开始
		List<String> errors = new ArrayList<String>();
		String updateFields = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Map<String, Map> custSupMap = new HashMap<String, Map>();
		// The cover deletes below are kept only together with the inserts and updates.
		db.setAutoCommit(false);
		try {
			// An empty list returns null before anything is written, and the finally block still
			// restores auto-commit.
			if( datas == null || datas.size() == 0) {
				return  null;
			}
			Map<String, String> vouKeyMap = getVouKeyMap();
			List<com.meltavan.platform.db.Eso> insertEsos = new ArrayList<com.meltavan.platform.db.Eso>();
			List<com.meltavan.platform.db.Eso> updateEsos = new ArrayList<com.meltavan.platform.db.Eso>();
			Map keyRow = null;
			int haveVouType = -1;
			// The column list for every row is taken from one key row: the first row with both
			// cVouTypeGUID and cSupTaxNo and an amount. If there is none, the first row with a
			// voucher type is used. If there is neither, null is returned.
			for(int i = 0; i < datas.size(); i ++){
				if(!checkRowIsHaveVouTypeGUID(datas.get(i))){//行类型为空
					continue;
				}
				if(haveVouType< 0){//行类型不为空
					haveVouType = i;
				}
				if(!checkRowIsHaveTaxNo(datas.get(i)) || datas.get(i).containsKey("iTaxAmountFlag")){//当行类型不为空时，已经取得行类型对应的供应商/客户纳税人识别号
					continue;
				}
				// Resetting haveVouType stops the fallback below from replacing the row chosen
				// here.
				haveVouType = -1;
				keyRow = datas.get(i);
				break;
			}
			if(haveVouType != -1){
				keyRow = datas.get(haveVouType);
			}
			if( keyRow == null){
				return null;
			}
			// Every row is written with the key row's columns, in that map's key set order. A key
			// the key row lacks is dropped, and a key the row lacks is written as null.
			// iTaxAmountFlag is written under the name iTaxAmount.
			int colSize = keyRow.size();
			String[] fieldArray = new String[colSize];
			int i = 0;
			for( Object key : keyRow.keySet()){
				fieldArray[i++] = "iTaxAmountFlag".equals(key.toString()) ? "iTaxAmount" : key.toString();
			}
			// The names keep fieldArray's order, which is also the order the value arrays are
			// filled in.
			String insertFields = StringUtil.join( fieldArray, ';');

			// 付款/收款凭证表去掉 cSupName、cSupFlag 字段
			if( "TX_PaymentVoucher".equals( tableName)  ||  "TX_ReceivingVoucher".equals( tableName)) {
				if( insertFields.contains( "cSupName")) {
					insertFields = insertFields.replace( "cSupName", "");
					colSize--;
				}
				if( insertFields.contains( "cSupFlag")) {
					insertFields = insertFields.replace( "cSupFlag", "");
					colSize--;
				}
				while ( insertFields.contains( ";;")) {
					insertFields = insertFields.replace( ";;", ";");
				}
			}
			// cGUID is always in the key row because getImportData sets it on every row, and
			// updates leave it out.
			if(insertFields.contains("cGUID;")){
				updateFields = insertFields.replace("cGUID;", "");
			}else if(insertFields.contains(";cGUID")){
				updateFields = insertFields.replace(";cGUID", "");
			}else if (insertFields.contains("cGUID")){
				updateFields = insertFields.replace("cGUID", "");
			}
			for(Map row : datas){
				try {
					row = new NoCaseProxyMap(row);
					List<String> rowErrors = checkData(row);
					//生成统一验证键值
					StringBuffer sBuffer = new StringBuffer(100);
					sBuffer.append(row.get("iYear")).append(",")
					.append(row.get("iMonth")).append(",").append(row.get("cVouTypeGUID")).append(",")
					.append(row.get("cCode")).append(",").append(row.get("iRows"));
					Object showCustSupName = "无/或无基础数据";
					if(tableName.equalsIgnoreCase("TX_PaymentVoucher")&&(row.get("cSupGUID")!=null && !row.get("cSupGUID").equals(""))){
						sBuffer.append(",").append(row.get("cSupGUID"));//追加供应商条件
						if(row.get("cSupGUID")!=null){
							// The supplier or customer name is used only in error messages, and
							// the whole table is re-read for each such row.
							custSupMap = Util.getCustSupMap("CM_Supplier");//获得供应商
							showCustSupName = custSupMap.get(row.get("cSupGUID")).get("cName");
						}
					}else if(tableName.equalsIgnoreCase("TX_ReceivingVoucher")&&(row.get("cCustGUID")!=null && !row.get("cCustGUID").equals(""))){
						sBuffer.append(",").append(row.get("cCustGUID"));//追加客户条件
						if(row.get("cCustGUID")!=null){
							custSupMap = Util.getCustSupMap("CM_Customer");//获得客户
							showCustSupName = custSupMap.get(row.get("cCustGUID")).get("cName");
						}
					}
					String voukey = sBuffer.toString();
					// A row with errors adds a header message, its errors and a blank separator to
					// errors, and the import continues with the next row.
					if ( rowErrors != null && rowErrors.size() > 0) {
						importErrorNum ++;
						errors.add(CodeMsg.getInstance().getMsg("ftcVaInvoiceException.voucherImportErrorMsgReturn", new Object[]{(rowNum+1), row.get("iYear"),row.get("iMonth"),row.get("cCode"),row.get("iRows"),showCustSupName}));
						errors.addAll(rowErrors);
						errors.add("");
						rowNum++;
						continue;
					}
					//不覆盖的情况下，不存在才能导入
					if(cover.equalsIgnoreCase("false")&&vouKeyMap.containsKey(voukey)){
						importErrorNum ++;
						errors.add(CodeMsg.getInstance().getMsg("ftcVaInvoiceException.voucherImportErrorMsgReturn", new Object[]{(rowNum+1), row.get("iYear"),row.get("iMonth"),row.get("cCode"),row.get("iRows"),showCustSupName}));
						errors.add(CodeMsg.getInstance().getMsg("ftcVaInvoiceException.voucherImportErrorMsg"));
						errors.add("");
						rowNum++;
						continue;
					}
					//整张凭证覆盖
					if(cover.equalsIgnoreCase("true") && row.get("cCode")!=null && !row.get("cCode").equals("")&&db.getNumberResult("select count(1) from " + tableName + " where iDataSource=3 and cCode=?", row.get("cCode")).intValue()>0){
						db.update("delete from " + tableName + " where iDataSource = 3 and cCode=?", row.get("cCode"));
						vouKeyMap = getVouKeyMap();
					}
					//允许覆盖情况下，存在才能覆盖 
					if(cover.equalsIgnoreCase("true") && vouKeyMap.containsKey(voukey)) {
						// 更新
						Object[] insertValues = new Object[colSize -1];//去掉cGuid
						int colNum = 0;
		
						for (String col : fieldArray) {
							if( "cBillCode".equalsIgnoreCase( col)) { // 去掉cBillCode 字段
								continue;
							}
							if( "cSupName".equalsIgnoreCase( col)) { // 去掉cSupName 字段
								continue;
							}
							if( "cSupFlag".equalsIgnoreCase( col)) {
								continue;
							}
							if( col.equalsIgnoreCase("cGUID")) {
								continue;
							}
							if(col.equalsIgnoreCase("dVouDate")){
								// The row holds dates as yyyy-MM-dd text, and sdf turns them back
								// into Date here.
								insertValues[colNum ++] = sdf.parse(row.get(col).toString());
								continue;
							}
							insertValues[colNum ++] = row.get(col);
						}
		
						Crud crud = new Crud( tableName);
						crud.define(updateFields, insertValues);
						crud.defineCondition("cGUID", vouKeyMap.get(voukey));
						updateEsos.add( crud.getUpdateEso());
					} else {
						// 新增
						Object[] insertValues = new Object[colSize];
						int colNum = 0;
						for (String col : fieldArray) {
							if( "cBillCode".equalsIgnoreCase( col)) { // 去掉cBillCode 字段
								continue;
							}
							if( "cSupName".equalsIgnoreCase( col)) { // 去掉cSupName 字段
								continue;
							}
							if( "cSupFlag".equalsIgnoreCase( col)) {
								continue;
							}
							if(col.equalsIgnoreCase("dVouDate")){
								insertValues[colNum ++] = sdf.parse(row.get(col).toString());
								continue;
							}
							insertValues[colNum ++] = row.get(col);
						}
		
						Crud crud = new Crud( tableName);
						crud.define(insertFields, insertValues);
						insertEsos.add( crud.getInsertEso());
						// Recording the new cGUID lets a later row with the same key be rejected
						// in append mode or become an update in cover mode.
						vouKeyMap.put(voukey, row.get("cGUID").toString());
					}
					importOKNum ++;
					rowNum++;
				} catch ( Exception e) {
					e.printStackTrace();
					// Any exception aborts the whole import. No batched insert or update has run
					// yet, and the cover-mode deletes are rolled back.
					throw new CodeException("ftcVaInvoiceException.invoiceDoInvTimeException", new String[] {rowNum + ""});
				}
			}
			// Inserts run before updates, so an update aimed at a row queued earlier in this sheet
			// finds it. The commit covers these and any cover-mode deletes.
			db.executeAllEso( insertEsos);// 再批量插入
			db.executeAllEso(updateEsos);//批量更新
			db.commit();
			Map<String,Object> errMap = new HashMap<String,Object>();
			errMap.put("importOKNum", importOKNum);
			errMap.put("importErrorNum", importErrorNum);
			errMap.put("errors", errors);
			return errMap;
		} catch (Exception e) {
			e.printStackTrace();
			db.rollback();
			if(e instanceof CodeException){
				throw (CodeException)e;
			}
			throw new CodeException("ftcVaInvoiceException.invoiceImportException");
		} finally {
			// Auto-commit is restored on every exit, including the early null returns.
			db.setAutoCommit(true);
		}
	}

	/**
	 * 校验数据合法性
	 * 
	 * @param m
	 * @return List<String> 处理后有错误返回错误信息，无错误为空列表
	 */
	@SuppressWarnings("rawtypes")
	public List<String> checkData(Map m) {
		List<String> errors = new ArrayList<String>();
		// Voucher types are re-read by GUID for every checked row.
		Map vouTypeNameMap = getVouTypeNameMap();//凭证类型
		boolean vouTypeNullFlag = false;
		//已汇总凭证不能再导入
		if (hasSum(m.get("iYear"), m.get("iMonth"))) {
			errors.add("凭证所在期间已经存在汇总记录。");
			return errors;
		}
		//根据表类型和行列名称提示错错误  以key-value储存
		Map<String, String> titleNameMap = new HashMap<String, String>();
		titleNameMap.put("dVouDate", "凭证日期");
		titleNameMap.put("cCode", "凭证号码");
		titleNameMap.put("iRows", "凭证行");
		titleNameMap.put("iYear", "年");
		titleNameMap.put("iMonth", "期间");
		titleNameMap.put("iTaxAmount", "税额合计");
		titleNameMap.put("cSupTaxNo", "供应商纳税人登记号");
		titleNameMap.put("cCustTaxNo", "客户纳税人登记号");
		titleNameMap.put("iRedVoucher", "红字凭证（1-是，0-否）");
		List<String> nnCols = new ArrayList<String>();
		nnCols.add("dVouDate");
		nnCols.add("cCode");
		nnCols.add("iRows");
		nnCols.add("iYear");
		nnCols.add("iMonth");
		nnCols.add("cVouTypeGUID");
		nnCols.add("iRedVoucher");
		List<String> numCols = new ArrayList<String>();
		numCols.add("iTaxAmount");
		numCols.add("iRows");

		// Each required key that is missing or blank gets one message. iRedVoucher is set only
		// when an amount was parsed, so its message is left out when the type or amount is already
		// reported.
		for (String key : nnCols) {
			if (m.get(key) == null || m.get(key).toString().trim().length() == 0) {
				//插入错误信息
				if("cCode".equalsIgnoreCase(key)){
					errors.add("凭证号码不能为空");
				} else if("iRows".equalsIgnoreCase(key)){
					errors.add("凭证行不能为空");
				} else if("iYear".equalsIgnoreCase(key)){
					errors.add("会计年不能为空且必须在预置会计年中");
				} else if("iMonth".equalsIgnoreCase(key)){
					errors.add("会计期间不能为空且必须在预置会计期间中");
				} else if("cCustTaxNo".equalsIgnoreCase(key)){
					if(tableName.equalsIgnoreCase("TX_ReceivingVoucher")){
						errors.add("客户纳税人登记号列不能为空");
					}
				} else if("cSupTaxNo".equalsIgnoreCase(key)){
					if(tableName.equalsIgnoreCase("TX_PaymentVoucher")){
						errors.add("供应商纳税人登记号列不能为空");
					}
				} else if("cVouTypeGUID".equalsIgnoreCase(key)){
					vouTypeNullFlag = true;
					errors.add("凭证类型不能为空");
				} else if ("iRedVoucher".equalsIgnoreCase(key)) {
					//凭证类型为空或金额已标记为空时不再提示
					if(!vouTypeNullFlag && m.get("iTaxAmountFlag") == null){
						errors.add(titleNameMap.get(key.toString()) + "列不能为空");
					}
				}else {
					errors.add(titleNameMap.get(key.toString()) + "列不能为空");
				}
				
			}
		}
		// The checks below run only for keys present in the map.
		for (Object key : m.keySet()) {
			if (numCols.contains(key)) {
				// 检查数字列
				// 税额合计
				if ("iTaxAmount".equalsIgnoreCase(key.toString())) {
					// Only a value printing as "0" counts as zero. A BigDecimal from "0.00" prints
					// "0.00" and passes.
					if(m.get(key) == null || m.get(key).toString().trim().length() == 0||m.get(key).toString().equals("0")){
						errors.add("该凭证的税额合计不能为空或者为0(根据行类型对应借方/贷方)");
						continue;
					}
				}
				try {
					new BigDecimal(m.get(key).toString());
				} catch (Exception e) {
					//插入数字类型错误
					errors.add(titleNameMap.get(key.toString()) + "列必须为数值");
				}
			}

			// 检查时间列
			//凭证日期
			if ("dVouDate".equalsIgnoreCase(key.toString())) {
				if(m.get(key) != null){
					String dVouDate = m.get(key).toString();
					// The date must fall inside a leaf period of GL_Period, with both ends
					// included.
					Map periodM = db.getOneRecorder("select * from GL_Period where iLeaf=1 and dBeginDate <= ? and dEndDate >= ?", dVouDate, dVouDate);
					if(periodM == null){
						errors.add("该凭证的日期不在凭证表的会计年会计期间内");
						continue;
					}
				
				}
			}
			//对应金额为空或为0
			if("iTaxAmountFlag".equals(key.toString()) && m.get("iTaxAmountFlag") != null && m.get("iTaxAmountFlag").equals("delThisRow")){
				errors.add("对应行类型的借方或贷方金额为空或为0");
			}
			//红字凭证标识
			if ("iRedVoucher".equalsIgnoreCase(key.toString())) {
				if (m.get(key) != null && !m.get(key).toString().equals("1") && !m.get(key).toString().equals("0")) {
					errors.add("该凭证的红字凭证标识不符合规定");
				}
			}

			// 作废标识
			if ("iStatus".equalsIgnoreCase(key.toString()) ) {
				if ( m.get(key) != null && !m.get(key).toString().equals("1")&& !m.get(key).toString().equals("2")) {
					errors.add("该凭证的作废标识不符合规定");
				}
			}
			//检查凭证类型
			if ("cVouTypeGUID".equalsIgnoreCase(key.toString())) {
				if(m.get(key) != null){
					// The value must be a voucher type GUID, so a type name left in cVouTypeGUID
					// fails here. With an empty GL_VoucherType table the check is skipped.
					if((vouTypeNameMap != null && vouTypeNameMap.size()>0)&&vouTypeNameMap.get(m.get(key)) == null)
					errors.add("凭证类型关联不到基础数据");
				}
			}
			
			//检查根据备注找不到的供应商
			if("cSupFlag".equals(key.toString())){
				if(m.get("cSupFlag") != null && m.get("cSupFlag").equals("non-existent")){
					errors.add("根据备注,找不到供应商:"+m.get("cSupName"));
				}
			}
			
		}
		return errors;
	}

	//获取当前的凭证键值
	@SuppressWarnings("rawtypes")
	private Map<String, String> getVouKeyMap() {
		// Maps each stored row of the target table to its cGUID under the key layout importData
		// builds. When two rows share a key, the last one read wins.
		Map<String, String> keyMap = new HashMap<String, String>();
		StringBuffer sqlBuffer = new StringBuffer(100);
		sqlBuffer.append("select cGUID,iYear,iMonth,cVouTypeGUID,cCode,iRows");
		if(tableName.equalsIgnoreCase("TX_PaymentVoucher")){
			sqlBuffer.append(",cSupGUID");
		}else if(tableName.equalsIgnoreCase("TX_ReceivingVoucher")){
			sqlBuffer.append(",cCustGUID");	
		}
		List<Map> l = db.getListResult(sqlBuffer.append(" from ").append(tableName).toString());
		if(l != null && l.size()>0){
			for(Map m : l){
				StringBuffer sBuffer = new StringBuffer(100);
				sBuffer.append(m.get("iYear")).append(",")
				.append(m.get("iMonth")).append(",").append(m.get("cVouTypeGUID")).append(",")
				.append(m.get("cCode")).append(",").append(m.get("iRows"));
				if(tableName.equalsIgnoreCase("TX_PaymentVoucher")&&(m.get("cSupGUID")!=null && !m.get("cSupGUID").equals(""))){
					sBuffer.append(",").append(m.get("cSupGUID"));//追加供应商条件
				}else if(tableName.equalsIgnoreCase("TX_ReceivingVoucher")&&(m.get("cCustGUID")!=null && !m.get("cCustGUID").equals(""))){
					sBuffer.append(",").append(m.get("cCustGUID"));//追加客户条件
				}
				keyMap.put(sBuffer.toString(), m.get("cGUID").toString());
			}
		}
		return keyMap;
	}

	@SuppressWarnings("rawtypes")
	private Map getVouTypeMap() {
		// Maps name to GUID. With duplicate names, the last row read wins.
		Map vouTypeMap = new HashMap();
		List<Map> list = db.getListResult("select cGUID,cName from GL_VoucherType");
		if(list !=null){
			for(Map m: list){
				vouTypeMap.put(m.get("cName"), m.get("cGUID"));
			}
		}
		return vouTypeMap;
	}

	/**
	 * An empty or null name inserts nothing and returns null. A name of up to 50 characters is
	 * both code and name, and from 51 to 100 characters the code keeps the first 49. Above 100,
	 * the code keeps 49 and the name 99, so a 120-character name stores a 49-character code. The
	 * new GUID doubles as cTimeStamp.
	 */
	private String addVouType(String vouTypeName) {
		String cGUID  = "";
		String cCode = "";
		String cName = "" ;
		int iNumber = 1;
		String cTimeStamp = "";
		int iVoucherLimit = 0;
		int iDefault = 0;		
		int iStatus = 1;
		if(vouTypeName != null && !vouTypeName.equalsIgnoreCase("")){
			if(vouTypeName.length()<=50){
				cGUID  = Guid.g();
				cCode = vouTypeName;
				cName = vouTypeName;
				iNumber = getVouTypeMaxNumber();
				cTimeStamp = cGUID;
			}else if(vouTypeName.length()>50&&vouTypeName.length()<=100){
				cGUID  = Guid.g();
				cCode = vouTypeName.substring(0, 49);
				cName = vouTypeName;
				iNumber = getVouTypeMaxNumber();
				cTimeStamp = cGUID;
			}else if(vouTypeName.length()>100){
				cGUID  = Guid.g();
				cCode = vouTypeName.substring(0, 49);
				cName = vouTypeName.substring(0, 99);
				iNumber = getVouTypeMaxNumber();
				cTimeStamp = cGUID;
			}
			String insertSQL = "insert into GL_VoucherType (cGUID,cCode,cName,iVoucherLimit,iDefault,iStatus,cTimeStamp,iNumber) values(?,?,?,?,?,?,?,?)";
			db.update(insertSQL, cGUID,cCode,cName,iVoucherLimit,iDefault,iStatus,cTimeStamp,iNumber);
			return cGUID;
		}
		return null;
	}

	private int getVouTypeMaxNumber() {
		int rtn = 1;
		// Returns the highest iNumber plus one; a maximum of 7 gives 8. An empty table yields a
		// null max and returns 1.
		Map m = db.getOneRecorder("select max(inumber) maxNum from GL_VoucherType");
		if(m != null && m.get("maxNum")!= null && !m.get("maxNum").equals("")){
			rtn = Integer.parseInt(m.get("maxNum").toString()) + 1;
		}
		return rtn;
	}
	//凭证类型（按cGUID）
	@SuppressWarnings("rawtypes")
	private Map getVouTypeNameMap() {
		// The reverse of getVouTypeMap, mapping GUID to name, so checkData can test that
		// cVouTypeGUID holds a real GUID.
		Map vouTypeMap = new HashMap();
		List<Map> list = db.getListResult("select cGUID,cName from GL_VoucherType");
		if(list != null && list.size()>0){
			for(Map m: list){
				vouTypeMap.put(m.get("cGUID"), m.get("cName"));
			}
		}
		return vouTypeMap;
	}

	@SuppressWarnings("rawtypes")
	private Map getCustNoMap(String tableName) {
		Map custNoMap = new HashMap();
		// Maps name to GUID. The table name is concatenated into the SQL, and the only caller
		// passes CM_Supplier.
		List<Map> list = db.getListResult("select cName,cGUID from "+tableName);
		if(null != list && list.size()>0){
			for(Map m: list){
				custNoMap.put(m.get("cName"), m.get("cGUID"));
			}
		}
		return custNoMap;
	}

	@SuppressWarnings("rawtypes")
	private Map getCustTaxNoMap(String tableName) {
		Map custNoMap = new HashMap();
		// Maps GUID to cRegCode, which getImportData stores as the supplier's tax number.
		List<Map> list = db.getListResult("select cRegCode,cGUID from "+tableName);
		if(null != list && list.size()>0){
			for(Map m: list){
				custNoMap.put(m.get("cGUID"), m.get("cRegCode"));
			}
		}
		return custNoMap;
	}

	//获取科目对照Map
	@SuppressWarnings("rawtypes")
	private Map getAcctMap() {
		Map acctMap = new HashMap();
		//根据表名确定iVatTaxSign对应值
		String iVatTaxSign = null;
		// The iVatTaxSign filter is 6 for receiving vouchers and 2 for payment vouchers. Any other
		// table returns null, not an empty map.
		if("TX_ReceivingVoucher".equalsIgnoreCase(tableName)){
			iVatTaxSign = "6";
		}else if("TX_PaymentVoucher".equalsIgnoreCase(tableName)){
			iVatTaxSign = "2";
		}else{
			return null;
		}
		List<Map> list = db.getListResult("select cCode,cAcctGUID from TX_TXACCOUNT where iVatTaxSign = ?",iVatTaxSign);
		if(list != null && list.size()>0){
			for(Map m: list){
				acctMap.put(m.get("cCode"), m.get("cAcctGUID"));
			}
		}
		return acctMap;
	}
	/**
	 * 判断期间是否已经汇总
	 * 
	 * @param iYear
	 * @param iMonth
	 * @return boolean
	 */
	private boolean hasSum(final Object iYear,final Object iMonth) {
		// True when any row of the period has a non-empty cSumOutVATID.
		return db.getNumberResult("select count(1) from " + tableName + " where iYear = ? and iMonth = ? and cSumOutVATID !='' and cSumOutVATID is not null", iYear ,iMonth).intValue() > 0;
	}

	/**
	 * 对Excel中的日期进行转换
	 * 
	 * @param timeStr
	 * @return String 转换后的日期
	 */
	private String transferTimeFormat(String timeStr) {
		// Expects day, month and year separated by dashes, as getImportData prepares it. A parse
		// error only prints a stack trace, and the caller gets "".
		SimpleDateFormat dayFirstDateFormat = new SimpleDateFormat("dd-MM-yyyy");
		Date date = null;
		try {
			date = dayFirstDateFormat.parse(timeStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String retTime = "";
		if (date != null) {
			retTime = new SimpleDateFormat("yyyy-MM-dd").format(date);
		} else {
			retTime = "";
		}
		return retTime;
	}


	//判断是否有行类型
	@SuppressWarnings("rawtypes")
	private boolean checkRowIsHaveVouTypeGUID(Map m){
		boolean flag = false;
		for( Object key : m.keySet()){
			//如果列名中有cVouTypeGUID
			if(key.toString().contains("cVouTypeGUID")){
				flag=true;
				break;
			}
		}
		return flag;
	}

	//判断是否有供应商纳税人登记号
	@SuppressWarnings("rawtypes")
	private boolean checkRowIsHaveTaxNo(Map m){
		boolean flag = false;
		for( Object key : m.keySet()){
			if(key.toString().contains("cSupTaxNo")){
				flag=true;
				break;
			}
		}
		return flag;
	}

	//返回当前编号最大行
	private int getMaxPayVoucherRow(String cCode) {
		// ISNULL turns no match into 0, so a new code starts at row 1. The lookup always reads
		// TX_PaymentVoucher, whatever tableName is, and skips iDataSource 3 rows.
		return db.getNumberResult("select ISNULL(max(iRows),0) from TX_PaymentVoucher where iDataSource !=3 and cCode=?", cCode).intValue();
	}

}
