/*
 * Fills a per-form temp table with vouchers imported for one cash account and lets the inherited
 * grid query page through it. The submit action decides the table's life. "delete" drops it and
 * stops. "refresh" drops it and rebuilds it. "truncate" empties it and refills it. Any other
 * action reuses the rows already there. getList gets the statements from CommonVoucherImporter and
 * maps their debit/credit amounts, direction, account details and date (chosen by preference) into
 * statement fields.
 */
package com.meltavan.a6.finance.ca.cashstatement;

import com.meltavan.a6.finance.business.ca.service.CommonVoucherImporter;
import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.query.CommonGridQueryPlugin;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Common.busutil.ApUtil;
import com.meltavan.u3Common.busutil.DBUtil;
import com.meltavan.u3Common.busutil.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 导入凭证
 */
public class VoucherImportPlugin extends CommonGridQueryPlugin {
	
	private Logger logger = Logger.getLogger(VoucherImportPlugin.class);
	
	/**
	 * Column template for rapidBatchInsert: reads ca_cashstatement, aliases iAmount to each debit
	 * and credit amount name, and puts literals in place of cToAcctRefer and cBankAcctGUID.
	 */
	public String sqlinfo = "select CONVERT(varchar(10), dDate, 120) dDate, CONVERT(varchar(10), dDate, 120) dVouDate,"
			+ "cVouTypeGUID, cVouTypeCode ,cVouTypeID,cVouCode , cToAcctGUID,'a' cToAcctRefer,'b' cBankAcctGUID,iExchRate,"
			+ "iAmount iAmountJF_F,iAmount iAmountJF,iAmount iAmountDF_F," +
			"iAmount iAmountDF,cSummary,iDCDir,iAmount,iAmount_F,iInitFlag,iDataSource,cVouGUID,cVoucherGUID,cTimeStamp ,cCreatorGUID "
			+ "from ca_cashstatement";

	/**
	 * Ignores outside settings; the sql setting is instead handed to the parent through
	 * super.setValue during submit.
	 */
	@Override
	public void setValue(String name, String value) {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// Stays empty when the temp table already holds rows, and the count at the end relies on
		// that.
		List<Map> list = new ArrayList<Map>();
		//临时表名
		String tempTableName = DBUtil.getTempTableName(form.getId());
		String action = bus.getString("action");
		
		// "refresh" drops the table so the block below rebuilds it from scratch; "delete" only
		// drops it and returns without running a query.
		if ("delete".equals(action)||"refresh".equals(action)) {
			if (DBUtil.isTableExists(tempTableName)) {
				Date d = new Date();
				DBUtil.dropTable(tempTableName);
				logger.debug("删除临时表:" + DateUtil.getDistance(d, new Date()) + "ms");
			}
			if ("delete".equals(action)) return;
		} else if ("truncate".equals(action)) {
			if (DBUtil.isTableExists(tempTableName)) {
				Date d = new Date();
				DBUtil.truncateTable(tempTableName);
				logger.debug("清空临时表:" + DateUtil.getDistance(d, new Date()) + "ms");
			}
		}
		// Rebuilds only when the table is missing or empty; the fourth argument asks for creation
		// only when the table does not exist yet.
		if (!DBUtil.isTableExists(tempTableName)||DBUtil.getRecordCount(tempTableName) == 0) {
			Date d = new Date();
			list = getList(form,bus);
			logger.debug("执行业务逻辑:" + DateUtil.getDistance(d, new Date()) + "ms");
			d = new Date();
			DBUtil.rapidBatchInsert(tempTableName, list, new SqlInfo(sqlinfo), !DBUtil.isTableExists(tempTableName), true);
			logger.debug("插入业务数据到临时表:" + DateUtil.getDistance(d, new Date()) + "ms");
		}
		//查询临时表数据
		String sql = "select  * from [tempdb].." + tempTableName;
		// With no rows at all, the grid query gets one placeholder row whose cGUID is 'NULL'.
		if (!DBUtil.isTableExists(tempTableName) || DBUtil.getRecordCount(tempTableName) == 0) {
			sql = "select 'NULL' as cGUID";
		}
		super.setValue("sql",  sql);
		Date d = new Date();
		// The inherited grid query runs the sql set just above, which is logged as the paging
		// query.
		super.doSubmitAction(form, bus);
		logger.debug("分页查询:" + DateUtil.getDistance(d, new Date()) + "ms");
		// Shows the count of rows just built; when the table was reused, list is empty and the
		// table's count is shown instead, for example 40 cached rows show 40.
		form.updateWidgetValue("importcount", list.isEmpty() && DBUtil.isTableExists(tempTableName) ? DBUtil.getRecordCount(tempTableName) : list.size());
	}
	
	public List<Map> getList(AbstractForm form, DataMsgBus bus) {
		// Reloads the preference first, so a changed date mode takes effect on the next import.
		Prefer.reLoad("U3_CA_CashTallyDate");
		String cashDateMode = Prefer.get("U3_CA_CashTallyDate");
		
		String cAccountGUID = bus.getString("cAccountGUID");
		List<Map> list = new ArrayList<Map>();
		// When the check fails for the account, the list stays empty and nothing is imported.
		if (CommonVoucherImporter.getInstance().check(cAccountGUID)) {
			list = CommonVoucherImporter.getInstance().getStatements(bus, new String[] {cAccountGUID});
		}
		for (Map m : list) {
			String cAcctGUID = m.get("cAcctGUID").toString();
			m.put("cCreatorGUID", SecurityService.getId());
			m.put("cCode", m.get("cVouTypeCode"));
			m.put("cAcctCode", CashUtil.getAcctCode(cAcctGUID));
			m.put("iDataSource", "1");
			m.put("iInitFlag", "2");
			m.put("cVoucherGUID", m.get("cGUID"));
			m.put("iExchRate", m.get("iCurRate"));
			m.put("iAmountJF_F", m.get("iDebitAMT_F"));
			m.put("iAmountJF", m.get("iDebitAMT"));
			m.put("iAmountDF_F", m.get("iCreditAMT_F"));
			m.put("iAmountDF", m.get("iCreditAMT"));
			// Totals take the debit amount unless it is zero, then the credit amount; the
			// direction is 1 for debit and -1 otherwise. Example: debit 0 and credit 150 give
			// iAmount 150 and iDCDir -1.
			m.put("iAmount_F", ApUtil.getBigDecimal(m.get("iDebitAMT_F")).compareTo(BigDecimal.ZERO) == 0 ? m.get("iCreditAMT_F") : m.get("iDebitAMT_F"));
			m.put("iAmount", ApUtil.getBigDecimal(m.get("iDebitAMT")).compareTo(BigDecimal.ZERO) == 0 ? m.get("iCreditAMT") : m.get("iDebitAMT"));
			m.put("iDCDir", ApUtil.getBigDecimal(m.get("iDebitAMT")).compareTo(BigDecimal.ZERO) == 0 ? -1 : 1);
			m.put("cToAcctRefer", CashUtil.getAcctName(m.get("cToAcctGUID") == null? null: m.get("cToAcctGUID").toString()));
			m.put("cBankAcctGUID", CashUtil.getBankAccount(cAcctGUID));
			m.put("cBankAcctName", (CashUtil.getBankAcctName(CashUtil.getBankAccount(cAcctGUID))));
			m.put("cSettleModeGUID", m.get("cSettleTypeGUID"));
			// "sys" uses the CA login date, "new" leaves the date blank, "vou" uses the voucher
			// date, and any other mode keeps the importer's dDate.
			if ("sys".equals(cashDateMode)) {
				m.put("dDate", CashUtil.getLoginDate("CA"));
			} else if ("new".equals(cashDateMode)) {
				m.put("dDate", "");
			} else if ("vou".equals(cashDateMode)) {
				m.put("dDate", m.get("dVouDate"));
			}
		}
		
		return list;
	}
}
