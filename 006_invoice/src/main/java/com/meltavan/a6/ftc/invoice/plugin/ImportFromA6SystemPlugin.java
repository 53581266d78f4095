/*
 * Imports tax-invoice rows built from posted ledger vouchers. A form submit carries the selected
 * voucher lines; the plugin queries their data, reshapes each row and hands the list to
 * ImportService, then sends a JavaScript result dialog back to the form. Up to ten selected lines
 * are queried directly through an in-list, while more are first written to a temporary table. The
 * configured target table name drives the rest: payment and receiving voucher targets split each
 * voucher's tax across its supplier or customer lines, and every row then passes through
 * dealResult, which derives tax rates and time fields and assigns a new cGUID. setValue must run
 * first, since both query paths and every branch read the fields it sets.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.service.ImportService;
import com.meltavan.a6.ftc.invoice.service.TempTableService;
import com.meltavan.a6.ftc.invoice.service.Util;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.info.CodeMsg;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.NoCaseMap;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.command.JsCommand;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

/**
 * 从系统中已经生成发票海关代征税凭证导入发票<br>
 * 一般是从应交增值税凭证或应收/应付账款获得
 */
public class ImportFromA6SystemPlugin extends SqlPlugin implements SubmitListener{

	/**
	 * 生成清单的表
	 */
	private String tableName;

	/**
	 * 查询源账生成清单的SQL信息
	 */
	private SqlInfo sqlInfo;

	/**
	 * 查询源账生成清单的SQL信息(查询代征税即进项双红)
	 */
	private SqlInfo tempTableSqlInfo;
	
	/**
	 * Receives plugin configuration by name: tableName picks the import target, sqlid builds the
	 * query used for up to ten selected lines, and tempTableSqlid builds the one used for more.
	 * Any other name is ignored.
	 */
	@Override
	public void setValue(String name, String value) {
		if(name.equals("tableName")){
			tableName = value;
		}else if(name.equals("sqlid")){
			sqlInfo = this.createSqlWithId(value);
		}else if(name.equals("tempTableSqlid")){
			tempTableSqlInfo = this.createSqlWithId(value);
		}
	}

	/**
	 * Runs the import for one submit. The bus holds the selected lines as parallel lists: index a
	 * of cGUIDs, cCode, iRows, cVouTypeGUID, cSupOrCustGUID and cSupOrCustTaxNo describes the same
	 * voucher line, and the later matching steps rely on that order.
	 */
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// These stay 0 when ImportService returns no result map, so the dialog then reports 0 of
		// 0.
		int importOKNum = 0;
		int importErrorNum = 0;
		List<Map> datas = null;
		try{
			DbSvr db = this.getDbService();
			String cover = bus.getString("cover");
			List cGUIDs = (List) bus.get("cGUIDs");
			List cCodes = (List) bus.get("cCode");
			List iRows = (List) bus.get("iRows");
			List cSupOrCustGUID = (List) bus.get("cSupOrCustGUID");//如果生成的是应收应付账款,保存客商id。
			List cSupOrCustTaxNo = (List) bus.get("cSupOrCustTaxNo");//如果生成的是应收应付账款,保存客商税号
			List cVouTypeGUIDs = (List) bus.get("cVouTypeGUID");//凭证类型id

			// Ten is the cut-over: 10 selected GUIDs go into an in-list inside the query itself,
			// while 11 or more are written to a temporary table that the second configured query
			// reads.
			if(cGUIDs.size() <= 10){
				datas = this.simpleQuery(cGUIDs, bus, db, cCodes, iRows, cSupOrCustGUID, cSupOrCustTaxNo, cVouTypeGUIDs);
				if(null != datas){
					for (Object o : datas) {
						// A row with no value under idatasource is marked with data source 2; a
						// row that already carries one keeps it.
						if(((Map)o).get("idatasource") == null){
							((Map)o).put("iDataSource", "2");
						}
					}
				}
			}else{
				// The temporary-table path needs the form id to name its table.
				datas = tempTableQuery(form.getId(), cGUIDs, bus, db, cCodes, iRows, cSupOrCustGUID, cSupOrCustTaxNo, cVouTypeGUIDs);
				if(null != datas){
					for (Object o : datas) {
						if(((Map)o).get("idatasource") == null){
							((Map)o).put("iDataSource", "2");
						}
					}
				}
			}
			// The service receives the whole row list at once. It reports back a map holding the
			// error texts under errors and the counts under importOKNum and importErrorNum.
			ImportService importSvr = ImportService.getInstance(tableName, cover, db);
			Map errMap = importSvr.importData(datas);
			List<String> errors = null;
			if(errMap != null){
				errors = (List<String>) errMap.get("errors");
				// The counts are parsed from their text, so a missing count throws and ends as the
				// generic import error below.
				importOKNum = Integer.parseInt(errMap.get("importOKNum").toString());
				importErrorNum = Integer.parseInt(errMap.get("importErrorNum").toString());
			}

			JsCommand js = new JsCommand();

			// With at least one error, the texts are stored on the client bus and a confirm dialog
			// offers to open the ftc_bi_errors form. Otherwise a plain alert shows the counts.
			// Either dialog closes modal 1 when dismissed.
			if (errors != null && errors.size() != 0) {
				StringBuffer errorMessage = new StringBuffer(500);
				// Backslashes must be doubled before quotes are escaped; in the other order, the
				// backslash put in front of each quote would itself be doubled and leave the quote
				// bare. Each error is followed by a literal backslash-n pair, which the JS string
				// turns into a line break.
				for (String error : errors) {
					// 转义后放入JS单引号字符串
					errorMessage.append(String.valueOf(error).replace("\\", "\\\\").replace("'", "\\'")).append("\\n");
				}
				js.addCommandSentence("PT.putBusValue('errorMessage','" + errorMessage.toString() + "');");
				// The message arguments are the total, the OK count and the error count, in that
				// order: 7 imported and 2 failed give 9, 7, 2.
				js.addCommandSentence("PT.confirm('"
						+ CodeMsg.getInstance().getMsg("ftcVaInvoiceException.invoiceImportMsgReturn",
								new Object[] { importOKNum + importErrorNum, importOKNum, importErrorNum })
						+ "',"
						+ "function(){PT.showModalForm ('ftc_bi_errors');PT.closeModal('1');},function(){PT.closeModal('1');}"
						+ ")");
			}else{
				js.addCommandSentence("PT.alert('"
						+ CodeMsg.getInstance().getMsg(
								"ftcVaInvoiceException.invoiceImportOKMsgReturn",
								new Object[] { importOKNum + importErrorNum, importOKNum, importErrorNum })
						+ "',null,null,"
						+ "function(){PT.closeModal('1');}"
						+ ");");
			}
			// Nothing reaches the client until this call, so an exception thrown earlier leaves
			// the form without a dialog.
			form.sendCommand(js);
		}catch(Exception e){
			// A CodeException passes through with its own message code. Any other exception is
			// printed and replaced by the generic invoice-import error code, so the caller sees a
			// CodeException either way.
			e.printStackTrace();
			if(e instanceof CodeException)
				throw (CodeException)e;
			else
				throw new CodeException("ftcVaInvoiceException.invoiceImportException");
		}

	}

    /**
     * 制单日期+清单联动所需的字段
     * @param grid
     */
	@SuppressWarnings("unused")
	private void convert(List<Map> grid, DbSvr db) {

		dealResult(grid, db);
		for (Map m : grid) {
            m.remove("_height");
            m.remove("_id");
            m.remove("iTaxPresion");
            m.remove("cAcctName");

            m.remove("cSupName");
            m.remove("cCustName");
            m.put("iDataSource", "4");

            SimpleKey localSimpleKey = com.meltavan.platform.keygen.SimpleKey.getInstance();
            String cBillCode = localSimpleKey.genKey();
            m.put("cBillCode", cBillCode);

            m.put("dInvoiceDate", m.get("dDate"));
            m.remove("dDate");
 
			if(tableName.equalsIgnoreCase("TX_ReceivingVoucher") &&
			   m.get("cCustGUID") == null) {
			    m.put("cCustGUID", null);
			    m.put("cCustTaxNo", null);
	        }

			if(tableName.equalsIgnoreCase("TX_PaymentVoucher") &&
			   m.get("cSupGUID") == null) {
			    m.put("cSupGUID", null);
			    m.put("cSupTaxNo", null);
	        }
		}
	}

	/**
	 *  直接从原系统生成发票的场合查询已经生成发票代征税的凭证
	 *
	 */
	private List<Map> simpleQuery(List cGUIDs, DataMsgBus bus, DbSvr db, List cCodes, List iRows, List cSupOrCustGUID, List cSupOrCustTaxNo,
            List cVouTypeGUIDs){
		// The configured SQL holds the word whereSql as a placeholder. It is replaced by the $in
		// macro over s.cGUID naming cGUIDs, the same key the bus holds the selection under, and
		// getEso(bus) then builds the statement from the bus.
		String sql = this.sqlInfo.getPureSql();
		sql = sql.replace("whereSql", "$in(s.cGUID,cGUIDs)");
		SqlInfo newSql = this.createSql(sql);
		Eso eso = newSql.getEso(bus);
		List<Map> result = db.executeQuery(eso);
		List<Map> res = new ArrayList<Map>();
		// A null result gives an empty list, which still goes through the table-specific steps
		// below.
		if(result !=null){
			QueryGLPayVoucherPlugin payVoucherPlugin = new QueryGLPayVoucherPlugin();
			for(Map m : result){
				// pt_control_c_fid names the calling form. The GL receiving list and the sales
				// invoice list take customer columns; any other form, or none, is treated as
				// supplier-side.
				if(null != bus.getString("pt_control_c_fid") && ("ftc_bi_GLReceivingVoucherList".equalsIgnoreCase(bus.getString("pt_control_c_fid")) || "ftc_bi_saInvList".equalsIgnoreCase(bus.getString("pt_control_c_fid")))){
					m.put("cCustGUID", m.get("ccustguid"));
					m.put("cCustTaxNo", m.get("ccusttaxno"));
				}else{
					m.put("cSupGUID", m.get("csupguid"));
					m.put("cSupTaxNo", m.get("csuptaxno"));
				}
				// The query returns lowercase column keys. These copies put the values under the
				// mixed-case keys that the later steps and the import read.
				m.put("iTaxAmount", m.get("itaxamount"));
				m.put("iRedVoucher", m.get("iredvoucher"));
				m.put("dVouDate", m.get("dvoudate"));
				m.put("iRows", m.get("irows"));
				m.put("cCode", m.get("ccode"));
				m.put("iMonth", m.get("imonth"));
				m.put("iYear", m.get("iyear"));
				m.put("cVouGUID", m.get("cvouguid"));

				m = payVoucherPlugin.changeValue(m, "iTaxAmount");
				//进项税额转出字段iDeduction 值全为-1(不抵扣)
				if(tableName.equalsIgnoreCase("TX_InputVATInvoice")){
					m.put("iDeduction", "-1");
				}
				// A zero BigDecimal can print in exponent form such as 0E-8. Any value whose text
				// contains 0E is replaced by the string 0 before import.
				if (null != m.get("iNTaxAmount")
						&& m.get("iNTaxAmount").toString().contains("0E")) {
					m.put("iNTaxAmount", "0");
				}
				if (null != m.get("iTaxAmount")
						&& m.get("iTaxAmount").toString().contains("0E")) {
					m.put("iTaxAmount", "0");
				}
				if (null != m.get("iTaxRate")
						&& m.get("iTaxRate").toString().contains("0E")) {
					m.put("iTaxRate", "0");
				}
				res.add(m);
			}
		}
		// Payment and receiving voucher targets first split each row's tax over the voucher's
		// supplier or customer lines; every target then goes through dealResult.
		if (tableName.equalsIgnoreCase("TX_PaymentVoucher")) {
			List<Map> reslist = updatePaymentVoucher(res,db,cGUIDs,cCodes,iRows, cSupOrCustGUID, cSupOrCustTaxNo, cVouTypeGUIDs);
			return dealResult(reslist,db);
		}else{
			if (tableName.equalsIgnoreCase("TX_ReceivingVoucher")) {
				List<Map> reslist = updateReceivingVoucher(res,db,cGUIDs,cCodes,iRows, cSupOrCustGUID, cSupOrCustTaxNo, cVouTypeGUIDs);
				return dealResult(reslist,db);
			}
			return dealResult(res,db);
		}
	}

	/**
	 * Loads every row of the named table into a map keyed by its cGUID value; callers read
	 * cRegCode from each row as the party's tax number. An empty or null result gives an empty
	 * map. The parameter shadows the tableName field, and the query runs on
	 * DbSvr.getDbService(null) rather than on a connection passed by the caller.
	 */
	protected Map getCustNoMap(String tableName){
		Map custNoMap = new HashMap();
		DbSvr db = DbSvr.getDbService(null);
		List<Map> list = db.getListResult("select * from " + tableName, new Object[]{});
		if(list != null){
			for (Map m : list) {
				custNoMap.put(m.get("cGUID"), m);
			}
		}
		return custNoMap;
	}

	/**
	 * Shapes rows the same way as simpleQuery, but for 11 or more selections. The GUIDs go into a
	 * temporary table named after the form id, with one String column cGUID. The configured SQL's
	 * tempTable placeholder is replaced with that name, and the finally block drops the table
	 * whether the query succeeds or throws.
	 */
	@SuppressWarnings("unchecked")
	private List<Map> tempTableQuery(String formid, List cGUIDs, DataMsgBus bus, DbSvr db,
			List cCodes, List iRows, List cSupOrCustGUID, List cSupOrCustTaxNo,
            List cVouTypeGUIDs) {
		String tempTable = null;
		try {
			tempTable = TempTableService.getTempTableName(formid);
			Map tableMap = new HashMap();
			tableMap.put("cGUID", "String");
			TempTableService.createTable(tempTable, tableMap, db);
			List<Map> guidList = new ArrayList<Map>();
			StringBuffer cguidsafter = new StringBuffer("");
			// A GUID is skipped when its text already occurs anywhere in the concatenation of
			// GUIDs kept so far, so selecting the same line twice inserts it once.
			for (Object guid : cGUIDs) {
				//去除重复的cGUID
				if(cguidsafter.toString().contains(guid.toString())){
					continue;
				}else {
					Map m = new HashMap();
					m.put("cGUID", guid);
					guidList.add(m);
					cguidsafter.append(guid);
				}

			}
			TempTableService.insertData(tempTable, guidList, db);


			String sql = this.tempTableSqlInfo.getPureSql();
			sql = sql.replace("tempTable", tempTable);
			SqlInfo newSql = this.createSql(sql);
			// No bus is passed here, so the query gets its selection only from the temporary
			// table.
			List<Map> result = db.executeQuery(newSql.getEso(null));
			List<Map> res = new ArrayList<Map>();
			for(Map m : result){
				// The GL receiving list and the sales invoice list count as customer-side here.
				if(null != bus.getString("pt_control_c_fid") && ("ftc_bi_GLReceivingVoucherList".equalsIgnoreCase(bus.getString("pt_control_c_fid")) || "ftc_bi_saInvList".equalsIgnoreCase(bus.getString("pt_control_c_fid")))){
					m.put("cCustGUID", m.get("ccustguid"));
					m.put("cCustTaxNo", m.get("ccusttaxno"));
				}else{
					m.put("cSupGUID", m.get("csupguid"));
					m.put("cSupTaxNo", m.get("csuptaxno"));
				}
				m.put("iTaxAmount", m.get("itaxamount"));
				m.put("iRedVoucher", m.get("iredvoucher"));
				m.put("dVouDate", m.get("dvoudate"));
				m.put("iRows", m.get("irows"));
				m.put("cCode", m.get("ccode"));
				m.put("iMonth", m.get("imonth"));
				m.put("iYear", m.get("iyear"));
				m.put("cVouGUID", m.get("cvouguid"));

				//进项税额转出字段iDeduction 值全为-1(不抵扣)
				if(tableName.equalsIgnoreCase("TX_InputVATInvoice")){
					m.put("iDeduction", "-1");
				}
				if (null != m.get("iNTaxAmount")
						&& m.get("iNTaxAmount").toString().contains("0E")) {
					m.put("iNTaxAmount", "0");
				}
				if (null != m.get("iTaxAmount")
						&& m.get("iTaxAmount").toString().contains("0E")) {
					m.put("iTaxAmount", "0");
				}
				if (null != m.get("iTaxRate")
						&& m.get("iTaxRate").toString().contains("0E")) {
					m.put("iTaxRate", "0");
				}
				res.add(m);
			}
			if (tableName.equalsIgnoreCase("TX_PaymentVoucher")) {
				List<Map> reslist = updatePaymentVoucher(res,db,cGUIDs,cCodes,iRows, cSupOrCustGUID, cSupOrCustTaxNo, cVouTypeGUIDs);
				return dealResult(reslist,db);
			}else{
				if (tableName.equalsIgnoreCase("TX_ReceivingVoucher")) {
					List<Map> reslist = updateReceivingVoucher(res,db,cGUIDs,cCodes,iRows, cSupOrCustGUID, cSupOrCustTaxNo, cVouTypeGUIDs);
					return dealResult(reslist,db);
				}
				return dealResult(res,db);
			}

		} catch (Exception e) {
			// Errors are rethrown as in doSubmitAction, and the finally block still drops the
			// temporary table before the exception leaves the method.
			e.printStackTrace();
			if(e instanceof CodeException)
				throw (CodeException)e;
			else
				throw new CodeException("ftcVaInvoiceException.invoiceImportException");
		}finally{
			TempTableService.dropTable(tempTable, db);
		}
	}

	/**
	 * Finishes each row in place and returns the same list. For the input and output VAT targets
	 * it sets iTaxRate to tax over net amount, rounded half up to the number of decimals given by
	 * the tax-rate decimal-length preference; input VAT rows with itaxinvocat 2 use tax over net
	 * plus tax instead. Example with 4 decimals, tax 13 and net 100: 0.1300, or 13 / 113 = 0.1150
	 * for category 2.
	 */
	@SuppressWarnings({ "unchecked"})
	private List<Map> dealResult(List<Map> result, DbSvr db){
		for(Map m : result){
			if(tableName.equalsIgnoreCase("TX_InputVATInvoice") || tableName.equalsIgnoreCase("TX_OutputVATInvoice")){
				try {
					int dec = Integer.parseInt(Prefer.get("A6_TX_TaxRateDecLen"));
					BigDecimal iTaxAmount = new BigDecimal(ObjectUtils.toString(m.get("iTaxAmount")));
					BigDecimal iNTaxAmount = new BigDecimal(ObjectUtils.toString(m.get("iNTaxAmount")));
					if(tableName.equalsIgnoreCase("TX_InputVATInvoice") && m.get("itaxinvocat") != null && ObjectUtils.toString(m.get("itaxinvocat")).equals("2")){
						m.put("iTaxRate", iTaxAmount.divide(iNTaxAmount.add(iTaxAmount), dec, BigDecimal.ROUND_HALF_UP));
					}else{
						m.put("iTaxRate", iTaxAmount.divide(iNTaxAmount, dec, BigDecimal.ROUND_HALF_UP));
					}
				} catch (Exception e) {
					// A missing preference, an empty or non-numeric amount, or a zero divisor all
					// end here and give rate 0.
					m.put("iTaxRate", 0);
				}
				if(tableName.equalsIgnoreCase("TX_InputVATInvoice")){
					m.put("iCheckTime", m.get("dInvoiceDate"));
				}
				// 关联日期时间
				m.putAll(Util.getTimeMap(db, m.get("dInvoiceDate").toString()));
			}else{
				// 关联日期时间
				m.putAll(Util.getTimeMap(db, m.get("dVouDate").toString()));
			}
			// Every row gets a newly generated cGUID, replacing whatever cGUID the query returned.
			m.put("cGUID", com.meltavan.platform.keygen.SimpleKey.getInstance().genKey());
		}
		return result;
	}
	
	/**
	 * Maps each GL_VoucherLine cGUID to its voucher's cVouguid, so a selected line GUID from the
	 * bus can be compared with a row's cVouGUID. It reads the whole table on every call.
	 */
	private Map<String, String> voulMap(DbSvr db){
		List<Map> voulList = db.getListResult("select cGUID ,cVouguid from GL_VoucherLine", new Object[]{});
		Map<String, String> voulMap = new HashMap<String, String>();
		if(voulList != null){
			for (Map m : voulList) {
				voulMap.put(m.get("cGUID").toString(), m.get("cVouguid").toString());
			}
		}
		return voulMap;
    }
	
	/**
	 * Splits each payment voucher's tax over its supplier lines, keeps only the pieces that match
	 * a selected line, applies the supplier id and tax number sent with the selection, and drops
	 * zero-tax rows. sumTax is debit minus credit on tax accounts with iVatTaxSign 2. sumSup is
	 * credit minus debit on supplier lines that share the tax row's irows or are posted to one of
	 * the listed account names.
	 */
	@SuppressWarnings("unchecked")
	private List<Map> updatePaymentVoucher(List<Map> sourceList, DbSvr db,
			List cGUIDs, List cCodes, List iRows, List cSupOrCustGUID, List cSupOrCustTaxNo,
            List cVouTypeGUIDs) {
		List<Map> res = new ArrayList<Map>();
		Map<String, String> voulMap = voulMap(db);
		String cCode = null;
		for (Map m : sourceList) {
            // Rows without a cCode are dropped before any splitting.
            if (m.get("cCode") == null) {
                continue;
            }

            if (m.get("cCode") != null) {
                cCode = m.get("cCode").toString();
            }

			res.add(m);
		}
		
		Map<String, Map> supNoMap = this.getCustNoMap("CM_Supplier");
		String cVouGUID = "";
		String sumTaxSql = "select (sum(iDebitAMT)-sum(iCreditAMT)) iDebitAMT from GL_VoucherLine s inner join TX_TXAccount a on s.cAcctGUID = a.cAcctGUID and a.iVatTaxSign=2 where cVouGUID=?";		
		String sumSupSql = "select (sum(iCreditAMT)-sum(iDebitAMT))iCreditAMT from GL_VoucherLine s left join GL_Account a on s.cAcctGUID = a.cGUID  inner join CM_Supplier sup on s.cSupGUID=sup.cGUID where s.cSupGUID is not null and (s.iRows=? or a.cName IN('应付账款','应收账款','应收票据','应付账款','应付票据','银行存款','现金','预付账款','预收账款')) and cVouGUID=?";
		String OppAcctSql = "select s.cGUID cGUID,s.cSupGUID cSupGUID,(s.iCreditAMT-s.iDebitAMT) as iCreditAMT,s.iRows iRows from GL_VoucherLine s inner join TX_TXAccount a on s.cAcctGUID = a.cAcctGUID and a.iVatTaxSign=2 where cVouGUID=?";

		String OppAcctSql2 = "select s.cGUID cGUID,s.cSupGUID cSupGUID,(s.iCreditAMT-s.iDebitAMT) as iCreditAMT,s.cAcctGUID,a.cName,s.iRows iRows from GL_VoucherLine s left join GL_Account a on s.cAcctGUID = a.cGUID  where s.cSupGUID is not null and (s.iRows=? or a.cName IN('应付账款','应收账款','应收票据','应付账款','应付票据','银行存款','现金','预付账款','预收账款')) and cVouGUID=?";

		List<Map> reslist = new ArrayList<Map>();
		BigDecimal iTaxAmount = null;
		for (Map m : res) {
			cVouGUID = m.get("cVouGUID").toString();
			Map sumMap = db.getOneRecorder(sumTaxSql, new Object[]{cVouGUID});
			BigDecimal sumTax = new BigDecimal(sumMap.get("iDebitAMT").toString());

			Map sumSupMap = db.getOneRecorder(sumSupSql, new Object[]{m.get("irows"), cVouGUID});
			// When the supplier sum is null because no supplier line matched, the row is kept
			// unsplit and skips the selection match below.
			if(sumSupMap.get("iCreditAMT") == null){
				reslist.add(m);
				continue;
			}
			BigDecimal sumSup = new BigDecimal(sumSupMap.get("iCreditAMT").toString());

			sumMap = db.getOneRecorder(OppAcctSql, new Object[]{cVouGUID});
			BigDecimal SupAMT = null;
			List<Map> OppAcctList = db.getListResult(OppAcctSql2,new Object[]{m.get("irows"),cVouGUID});
			int i = 0;
			BigDecimal sumiTaxAmount = new BigDecimal("0");
			boolean taxHasSup = false;
			// taxHasSup is set when a supplier-side line has the tax row's own row number, meaning
			// the tax line itself names the supplier. The row is then not split: one copy is made
			// and the loop stops after it.
			for (Map oppRow : OppAcctList) {
				if(oppRow.get("irows").toString().equals(m.get("irows").toString())){
					taxHasSup = true;
				}
			}
			for (Map oppRow : OppAcctList) {
				Map resmap = new NoCaseMap();
				i++;
				resmap.putAll(m);
				// Otherwise each supplier line gets a copy of the tax row carrying that line's
				// supplier, its registered tax number from CM_Supplier, its row number, and a
				// share of sumTax in proportion to its amount.
				if(!taxHasSup){
					SupAMT = new BigDecimal(oppRow.get("iCreditAMT").toString());
					resmap.put("cSupGUID", oppRow.get("cSupGUID"));
					if(oppRow.get("cSupGUID") != null && supNoMap != null && supNoMap.get(oppRow.get("cSupGUID")) != null){
						resmap.put("cSupTaxNo", supNoMap.get(oppRow.get("cSupGUID")).get("cRegCode"));
					}else{
						resmap.put("cSupTaxNo",null);
					}
					resmap.put("irows", oppRow.get("irows"));
					if (i < OppAcctList.size()) {
						if(sumSup.compareTo(new BigDecimal("0"))==0){
							iTaxAmount = new BigDecimal("0");
						}else{
							// The share is sumTax times SupAMT over sumSup, rounded half up to
							// sumTax's scale. Example: SupAMT 30.00, sumSup 90.00 and sumTax
							// 13.00 give 4.33 for this row.
							iTaxAmount = sumTax.multiply(SupAMT).divide(sumSup, sumTax.scale(), BigDecimal.ROUND_HALF_UP);
						}
						sumiTaxAmount = sumiTaxAmount.add(iTaxAmount);
					}
					// Every line but the last gets a rounded share, added into sumiTaxAmount, and
					// the last takes what is left, so the shares add up to sumTax exactly.
					// Example: sumTax 13.00 over three lines of 30.00 gives 4.33, 4.33 and 13.00 -
					// 8.66 = 4.34. With sumSup 0, the earlier shares are 0 and the last line gets
					// all of sumTax.
					if(i == OppAcctList.size()){
						iTaxAmount = sumTax.subtract(sumiTaxAmount);
					}
					resmap.put("itaxamount", iTaxAmount);
				}
				// iRedVoucher is 0 for a positive tax amount and 1 for zero or a negative amount.
				if(new BigDecimal(resmap.get("itaxamount").toString()).compareTo(BigDecimal.ZERO)==1){
					resmap.put("iRedVoucher",0);
				}else{
					resmap.put("iRedVoucher",1);
				}
				//凭证id
				String cvouguid = resmap.get("cVouGUID").toString();
				//只保留与所选凭证行匹配的记录
				if(null != cCodes){
					// A copy is kept when its voucher owns selected line a and its iRows and
					// voucher type equal that line's. A copy without cCode needs no code match,
					// while a copy with cCode must equal cCodes[a]. For split copies iRows is the
					// supplier line's row number, so only supplier lines that were themselves
					// selected survive; break stops after the first match.
					for(int a=0;a<cCodes.size();a++){
						if(cvouguid.equals(voulMap.get(cGUIDs.get(a).toString()))&& null==resmap.get("cCode") && resmap.get("iRows").toString().equals(iRows.get(a).toString()) && resmap.get("cvoutypeguid").toString().equals(cVouTypeGUIDs.get(a).toString())){
							reslist.add(resmap);
							break;
						}
						if(cvouguid.equals(voulMap.get(cGUIDs.get(a).toString())) && null!= resmap.get("cCode") && resmap.get("cCode").equals(cCodes.get(a))  && resmap.get("iRows").toString().equals(iRows.get(a).toString()) && resmap.get("cvoutypeguid").toString().equals(cVouTypeGUIDs.get(a).toString())){
							reslist.add(resmap);
							break;
						}
					}
				}
				// resmap is already in reslist by reference, so the tax number set here still
				// reaches the kept copy. The break ends the loop after this single copy.
				if(taxHasSup){
					if(resmap.get("csupguid") != null && supNoMap != null && supNoMap.get(resmap.get("csupguid")) != null){
						resmap.put("csuptaxno", supNoMap.get(resmap.get("csupguid")).get("cRegCode"));
					}else{
						resmap.put("csuptaxno",null);
					}
					break;
				}
			}
		}
		List<Map> nonZeroTaxList = new ArrayList<Map>();
		//用所选行传入的客商id和税号覆盖，并去掉税额为0的记录
		if(reslist!=null && reslist.size()>0){
			for(int i = 0; i<reslist.size(); i++) {
				String cvouguid = reslist.get(i).get("cVouGUID").toString();
				// Rows kept unsplit earlier go through this pass too. When several selected lines
				// match a row, the last one's values win.
				for(int j = 0; j<cGUIDs.size();j++){
					if(cvouguid.equals(voulMap.get(cGUIDs.get(j).toString()).toString()) && reslist.get(i).get("cCode").toString().equals(cCodes.get(j).toString()) && reslist.get(i).get("iRows").toString().equals(iRows.get(j).toString()) && reslist.get(i).get("cvoutypeguid").toString().equals(cVouTypeGUIDs.get(j).toString())) {
						reslist.get(i).put("cSupGUID", cSupOrCustGUID.get(j));
						reslist.get(i).put("cSupTaxNo", cSupOrCustTaxNo.get(j));
					}
				}
				// The amount is compared as a float, so a value such as 0.00 or 0E-8 counts as
				// zero and the row is left out.
				if(Float.parseFloat(reslist.get(i).get("iTaxAmount").toString()) != 0) {
					nonZeroTaxList.add(reslist.get(i));
				}
			}
		}
		return nonZeroTaxList;
	}

	/**
	 * Works like updatePaymentVoucher, but for the customer side. sumTax is credit minus debit on
	 * tax accounts with iVatTaxSign 6. sumCust is debit minus credit on customer lines that share
	 * the tax row's irows or are posted to the listed accounts. Customer tax numbers come from
	 * CM_Customer.
	 */
	@SuppressWarnings("unchecked")
	private List<Map> updateReceivingVoucher(List<Map> sourceList, DbSvr db,
			List cGUIDs, List cCodes, List iRows, List cSupOrCustGUID,
            List cSupOrCustTaxNo, List cVouTypeGUIDs) {
		Map<String, String> voulMap = voulMap(db);
		Map<String, Map> custNoMap = this.getCustNoMap("CM_Customer");
		String cVouGUID = "";
		List<Map> res = new ArrayList<Map>();
		String cCode = null;
        for (Map m : sourceList) {
            if (m.get("cCode") == null) {
                continue;
            }

            if (m.get("cCode") != null) {
                cCode = m.get("cCode").toString();
            }

            res.add(m);
        } 
		
		String sumTaxSql = "select (sum(iCreditAMT)-sum(iDebitAMT)) iCreditAMT from GL_VoucherLine s inner join TX_TXAccount a on s.cAcctGUID = a.cAcctGUID and a.iVatTaxSign=6 where cVouGUID=?";		
		String sumCustSql = "select (sum(iDebitAMT)-sum(iCreditAMT)) iDebitAMT from GL_VoucherLine s left join GL_Account a on s.cAcctGUID = a.cGUID  inner join CM_Customer cus on s.cCustGUID=cus.cGUID where  s.cCustGUID is not null and (s.iRows=? or a.cName IN('应付账款','应收账款','应收票据','应付账款','应付票据','银行存款','现金','预付账款','预收账款')) and cVouGUID=?";
		String OppAcctSql = "select s.cGUID cGUID,s.cCustGUID cCustGUID,(s.iDebitAMT-s.iCreditAMT) as iDebitAMT,s.iRows iRows from GL_VoucherLine s inner join TX_TXAccount a on s.cAcctGUID = a.cAcctGUID and a.iVatTaxSign=6  where cVouGUID=?";
		String OppAcctSql2 = "select s.cGUID cGUID,s.cCustGUID cCustGUID,(s.iDebitAMT-s.iCreditAMT) as iDebitAMT,s.cAcctGUID,a.cName,s.iRows iRows from GL_VoucherLine s left join GL_Account a on s.cAcctGUID = a.cGUID where s.cCustGUID is not null and (s.iRows=? or a.cName IN('应付账款','应收账款','应收票据','应付账款','应付票据','银行存款','现金','预付账款','预收账款')) and cVouGUID=?";

		List<Map> reslist = new ArrayList<Map>();
		BigDecimal iTaxAmount = null;
		for (Map m : res) {
			cVouGUID = m.get("cVouGUID").toString();
			Map sumMap = db.getOneRecorder(sumTaxSql, new Object[]{cVouGUID});
			if (sumMap.get("iCreditAMT").toString().contains("0E")) {
				sumMap.put("iDebitAMT", 0);
			}
			BigDecimal sumTax = new BigDecimal(sumMap.get("iCreditAMT").toString());

			sumMap = db.getOneRecorder(OppAcctSql, new Object[]{cVouGUID});
			
			Map sumSupMap = db.getOneRecorder(sumCustSql, new Object[]{m.get("irows"), cVouGUID});
			// When no customer line matched, the row is kept unsplit and skips the selection
			// match.
			if(sumSupMap.get("iDebitAMT") == null){
				reslist.add(m);
				continue;
			}
			BigDecimal sumCust = new BigDecimal(sumSupMap.get("iDebitAMT").toString());
			BigDecimal SupAMT = null;
			List<Map> OppAcctList = db.getListResult(OppAcctSql2,new Object[]{m.get("irows"),cVouGUID});
			int i = 0;
			BigDecimal sumiTaxAmount = new BigDecimal("0");
			boolean taxHasSup = false;
			for (Map oppRow : OppAcctList) {
				if(oppRow.get("irows").toString().equals(m.get("irows").toString())){
					taxHasSup = true;
				}
			}
			// A customer line carrying the tax row's own row number leaves the row unsplit, and
			// the loop stops after one copy.
			for (Map oppRow : OppAcctList) {
				Map resmap = new NoCaseMap();
				i++;
				resmap.putAll(m);
				if(!taxHasSup){
					SupAMT = new BigDecimal(oppRow.get("iDebitAMT").toString());
					resmap.put("cCustGUID", oppRow.get("cCustGUID"));
					if(oppRow.get("cCustGUID") != null && custNoMap != null && custNoMap.get(oppRow.get("cCustGUID")) != null){
						resmap.put("cCustTaxNo", custNoMap.get(oppRow.get("cCustGUID")).get("cRegCode"));
					}else{
						resmap.put("cCustTaxNo",null);
					}
					resmap.put("iRows", oppRow.get("iRows"));
					// The last line takes sumTax minus the earlier rounded shares. With sumCust 0,
					// the earlier shares are 0 and the last line gets all of sumTax.
					if(i < OppAcctList.size()) {
						if (sumCust.compareTo(new BigDecimal("0"))==0) {
							iTaxAmount = new BigDecimal("0");
						} else {
							// The share is rounded half up to sumTax's scale here too. Each row
							// except the last gets this share.
							iTaxAmount = sumTax.multiply(SupAMT).divide(sumCust, sumTax.scale(), BigDecimal.ROUND_HALF_UP);
						}
						sumiTaxAmount = sumiTaxAmount.add(iTaxAmount);
					}else if(i == OppAcctList.size()){
						iTaxAmount = sumTax.subtract(sumiTaxAmount);
					}
					resmap.put("iTaxAmount", iTaxAmount);
				}
				if(new BigDecimal(resmap.get("itaxamount").toString()).compareTo(BigDecimal.ZERO)==1){
					resmap.put("iRedVoucher",0);
				}else{
					resmap.put("iRedVoucher",1);
				}
				//凭证id
				String cvouguid = resmap.get("cVouGUID").toString();
				//只保留与所选凭证行匹配的记录
				if(null != cCodes){
					// Copies are matched against the selected lines index by index, the same way
					// as for payments.
					for(int a=0;a<cCodes.size();a++){
						if(cvouguid.equals(voulMap.get(cGUIDs.get(a).toString()))&& null==resmap.get("cCode")  && resmap.get("iRows").toString().equals(iRows.get(a).toString()) && resmap.get("cvoutypeguid").toString().equals(cVouTypeGUIDs.get(a).toString())){
							reslist.add(resmap);
							break;
						}
						if(cvouguid.equals(voulMap.get(cGUIDs.get(a).toString())) && null!= resmap.get("cCode") && resmap.get("cCode").equals(cCodes.get(a))  && resmap.get("iRows").toString().equals(iRows.get(a).toString()) && resmap.get("cvoutypeguid").toString().equals(cVouTypeGUIDs.get(a).toString())){
							reslist.add(resmap);
							break;
						}
					}
				}
				// The copy is already in reslist, so the customer tax number set here reaches the
				// output.
				if(taxHasSup){
					if(resmap.get("cCustGUID") != null && custNoMap != null && custNoMap.get(resmap.get("cCustGUID")) != null){
						resmap.put("cCustTaxNo", custNoMap.get(resmap.get("cCustGUID")).get("cRegCode"));
					}else{
						resmap.put("cCustTaxNo",null);
					}
					break;
				}
			}
		}
		List<Map> nonZeroTaxList = new ArrayList<Map>();
		//用所选行传入的客商id和税号覆盖，并去掉税额为0的记录
		if(reslist!=null && reslist.size()>0){
			for(int i = 0; i<reslist.size(); i++) {
				String cvouguid = reslist.get(i).get("cVouGUID").toString();
				// The form's customer id and tax number overwrite each matched row, and the last
				// matching selection wins.
				for(int j = 0; j<cGUIDs.size();j++){
					if(cvouguid.equals(voulMap.get(cGUIDs.get(j).toString()).toString()) && reslist.get(i).get("cCode").toString().equals(cCodes.get(j).toString()) && reslist.get(i).get("iRows").toString().equals(iRows.get(j).toString()) && reslist.get(i).get("cvoutypeguid").toString().equals(cVouTypeGUIDs.get(j).toString())) {
						reslist.get(i).put("cCustGUID", cSupOrCustGUID.get(j));
						reslist.get(i).put("cCustTaxNo", cSupOrCustTaxNo.get(j));
					}
				}
				// Rows whose tax amount parses to zero as a float are dropped.
				if(Float.parseFloat(reslist.get(i).get("iTaxAmount").toString()) != 0) {
					nonZeroTaxList.add(reslist.get(i));
				}
			}
		}
		return nonZeroTaxList;
	}

}
