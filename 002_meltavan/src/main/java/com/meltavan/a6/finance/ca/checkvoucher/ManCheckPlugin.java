/*
 * Posts chosen voucher lines by hand into the bank and cash statement records. setValue turns each
 * configured SQL id into a SqlInfo, and doSubmitAction does the main work through
 * CommonVoucherImporter. For the "checkModify" action it deletes the old statement rows and
 * reloads them. It then makes the row count match the submitted grid with comStatementList, which
 * counts rows per account, voucher and direction key, copies each grid row's edited fields onto
 * the reloaded row at the same position, and saves. checkConcurrency, exeDelete and exeInsert work
 * straight on the database from values on the bus, and exeInsert runs all its statements as one
 * batch.
 */
package com.meltavan.a6.finance.ca.checkvoucher;

import com.meltavan.a6.finance.business.ca.service.CommonVoucherImporter;
import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.util.DateUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * <strong>【最大原子功能】</strong> 手工过账
 * </p>
 * 
 * <pre>
 * <strong>业务说明：</strong>	
 *   手工过账。
 * <strong>使用说明：</strong>
 *    1.删除指定记录 ，删除流水记录表\删除现金流量表
 * <strong>实现说明：</strong>
 * </pre>
 * 
 */
public class ManCheckPlugin extends SqlPlugin implements SubmitListener
{
	/**
	 * The pure SQL of this and delcashSql must contain the literal word condition, which exeDelete
	 * replaces with the voucher/account filter it builds.
	 */
	public SqlInfo delcorpSql; // 公司、个人往来银行对账流水删除单据sql
	
	public SqlInfo delcashSql; // 现金流量表删除单据
	
	public SqlInfo inscorpSql; // 公司、个人往来银行对账流水
	
	public SqlInfo inscashSql; // 现金流量表
	
	public SqlInfo checkSql; // 判断对账信息未过账的sql
	
	/**
	 * Used only by exeInsert, which adds one execution of it per grid row to the same batch as
	 * that row's insert.
	 */
	public SqlInfo updVoucherlineSql;
	
	@Override
	public void setValue(String key, String value)
	{
		// Each value is an SQL id passed to createSqlWithId; unrecognised keys are ignored and
		// leave the matching field null.
		if ("delcorpSqlid".equals(key))
		{
			delcorpSql = createSqlWithId(value);
		}
		else if ("delcashSqlid".equals(key))
		{
			delcashSql = createSqlWithId(value);
		}
		else if ("inscorpSqlid".equals(key))
		{
			inscorpSql = createSqlWithId(value);
		}
		else if ("inscashSqlid".equals(key))
		{
			inscashSql = createSqlWithId(value);
		}
		else if ("checkSqlid".equals(key))
		{
			checkSql = createSqlWithId(value);
		}
		else if("updVoucherlineSqlid".equals(key)){
			updVoucherlineSql = createSqlWithId(value);
		}
	}
	
	/**
	 * 
	 * @param form
	 * @param bus
	 * @see com.meltavan.platform.view.listener.SubmitListener#doSubmitAction(com.meltavan.platform.view.AbstractForm,
	 *      com.meltavan.platform.view.DataMsgBus)
	 */
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus)
	{
		String actionStr = bus.getCurrentAction();
		CommonVoucherImporter.getInstance().checkEqual(bus.getList("grid"), bus.getMapObject("accountMap")); // 若对账流水单据未被过账抛异常
		if ("checkModify".equals(actionStr))
		{
			CommonVoucherImporter.getInstance().judgeStatementContrast(bus.getMapObject("accountMap")); // 判断选中的分录行是否全部勾选银行对账信息
			// The old rows must be removed before getStatementList rebuilds them, so the saved
			// list replaces the rows instead of doubling them.
			CommonVoucherImporter.getInstance().exeDelete(bus.getMapObject("accountMap"), bus.getString("type"));
			List<Map> statenmentlist =  CommonVoucherImporter.getInstance().getStatementList(bus.getMapObject("accountMap"));//显示的对账流水
			// The rows are copied into a typed list so comStatementList and the loop below can
			// insert, remove and put values without unchecked casts.
			List<Map<String, Object>> finallyList = new ArrayList<Map<String, Object>>();
			for (Map map : statenmentlist) {
				finallyList.add(map);
			}
			List grid = bus.getList("grid");
			// This guard is needed because comStatementList returns an empty list when both sizes
			// are equal, and calling it then would lose every row.
			if(grid.size()!= statenmentlist.size()){
				finallyList = comStatementList(finallyList, grid);
			}
			
			// Rows are paired by index with grid, so the grid must be at least as long as
			// finallyList and in the same order, or grid.get throws IndexOutOfBoundsException.
			for (int j = 0; j < finallyList.size(); j++) {
				BigDecimal iDebitAMT_F = new BigDecimal(((Map)grid.get(j)).get("iDebitAMT_F").toString());
				BigDecimal iCreditAMT_F = new BigDecimal(((Map)grid.get(j)).get("iCreditAMT_F").toString());
				BigDecimal iExchrate = new BigDecimal(((Map)grid.get(j)).get("iExchrate").toString());
				// The base amount is the foreign amount times the rate, with BigDecimal scale
				// adding up. For example 100.00 × 6.5 gives 650.000, and a zero credit stays zero.
				BigDecimal iDebitAMT = iDebitAMT_F.multiply(iExchrate);	
				BigDecimal iCreditAMT = iCreditAMT_F.multiply(iExchrate);
				// The grid's values overwrite whatever the reloaded statement row held for these
				// keys, so the user's edits win.
				finallyList.get(j).put("dDate", ((Map)grid.get(j)).get("dDate"));
				finallyList.get(j).put("cSummary", ((Map)grid.get(j)).get("cSummary"));
				finallyList.get(j).put("iDebitAMT_F", ((Map)grid.get(j)).get("iDebitAMT_F"));
				finallyList.get(j).put("iCreditAMT_F",((Map)grid.get(j)).get("iCreditAMT_F"));	
				finallyList.get(j).put("iDebitAMT", iDebitAMT);
				finallyList.get(j).put("iCreditAMT", iCreditAMT);
				finallyList.get(j).put("cBillType", ((Map)grid.get(j)).get("cBillType"));
				finallyList.get(j).put("cBillCode", ((Map)grid.get(j)).get("cBillCode"));
				finallyList.get(j).put("cToAcctGUID", ((Map)grid.get(j)).get("cToAcctGUID"));
				finallyList.get(j).put("cBankAcctGUID", ((Map)grid.get(j)).get("cBankAcctGUID"));
				finallyList.get(j).put("cSettleModeGUID",((Map)grid.get(j)).get("cSettleModeGUID"));
				finallyList.get(j).put("cSettleNo", ((Map)grid.get(j)).get("cSettleNo"));
				
			}
			CommonVoucherImporter.getInstance().saveStatment(finallyList, "CA");
		}
		else
		{
			// Any other action saves the grid rows as they were submitted, with no delete or
			// realignment.
			CommonVoucherImporter.getInstance().saveStatment(bus.getList("grid"), "CA");
		}
	}
	/**
	 * 流水
	 * @param list1
	 * @param list2
	 * 		同一个凭证和科目余额方向相同的记录条数
	 * @return
	 */
	public List<Map<String, Object>> comStatementList(List<Map<String, Object>> list1, List<Map<String, Object>> list2){
		// When the sizes are equal this list is returned empty; callers must only call with
		// differing sizes.
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		if(list1.size() == list2.size()){	
		}else{
			// The result starts as the reloaded rows, and rows are then added or removed per key
			// so the count for each key matches the grid.
			list.addAll(list1);
			Map<String, Object> addedacctGuids = new HashMap<String, Object>();
			Map<String, Object> acctguidiDcDirSame1 = acctguidiDcDirSame(list1);
			Map<String, Object> acctguidiDcDirSame2 = acctguidiDcDirSame(list2);
			// The differences are grid count minus list1 count for each key. A positive number
			// means copies are needed and a negative one means rows must go.
			addedacctGuids = getAddedacctGuids(acctguidiDcDirSame2, acctguidiDcDirSame1);
			String key = null;
			int sum = 0;
			for (int j = 0; j < list1.size(); j++) {
				// The key must be built exactly as in acctguidiDcDirSame, or the lookup below
				// finds nothing and toString throws NullPointerException. That also happens when a
				// key of list1 is absent from the grid.
				key = list1.get(j).get("cAcctGUID").toString() + list1.get(j).get("cVoucherGUID").toString() + getiDcDir(list1.get(j).get("iDebitAMT").toString());
				int count = Integer.parseInt(addedacctGuids.get(key).toString());
				// sum holds the net rows already inserted (or negatively removed) before this
				// point, which shifts where later rows sit in list.
				sum += count;
				int m = sum;
				// Since count and m fall together, the index stays j plus the earlier net shift
				// plus one, right after the original row. For example, with list1 [A, B] and a
				// grid of three A-key rows and one B, A's count is 2. Two copies go in at index 1,
				// giving [A, A', A', B].
				while(count>0){
					// 复制一份（键同样不分大小写），紧跟原行之后插入
					list.add(j+m-count+1, new com.meltavan.platform.util.NoCaseMap<String, Object>(list1.get(j)));
					count = count - 1;
					m = m - 1;
					// Setting the key to 0 makes later rows of list1 with the same key add or
					// remove nothing, so each key is adjusted once, at its first row.
					addedacctGuids.put(key, 0);
				}
				// With list1 [A, A, B] and grid [A, B], A's count is -1, so sum and m are -1 and
				// remove(0 - (-1)) drops the second A, giving [A, B].
				while(count<0){
					list.remove(j-m);
					count++;
					m++;
					addedacctGuids.put(key, 0);
				}
			}
		}
		
		return list;
	}
	/**
	 * 科目、凭证、方向相同的缺少的条数
	 * @param countMap1
	 * @param countMap2
	 * @return
	 */
	public Map<String, Object> getAddedacctGuids(Map<String, Object> countMap1, Map<String, Object> countMap2){
		// Every key of countMap1 must also be in countMap2, or countMap2.get(k).toString() throws
		// NullPointerException. For example, 3 against 1 stores 2, and 1 against 2 stores -1.
		Map<String, Object> map = new HashMap<String, Object>();
		int count = 0;
		Object v2 = null;
		for (String k : countMap1.keySet()) {
			count = Integer.parseInt(countMap1.get(k).toString()) - Integer.parseInt(countMap2.get(k).toString());
			map.put(k, count);
		}
		return map;
	}
	/**
	 * 统计科目、凭证、方向相同的记录
	 * 一个map包含科目、凭证、方向相同的记录条数
	 * @param rows
	 * @return
	 */
	public Map<String, Object> acctguidiDcDirSame(List<Map<String, Object>> rows){
		// Counts rows per account + voucher + direction key. For example, two debit rows of one
		// account on one voucher give that key the value 2. Each row needs cAcctGUID, iDebitAMT
		// and cVoucherGUID set, or toString throws NullPointerException.
		Map<String, Object> map = new HashMap<String, Object>();
		String diDcdir = null;
		String acctguid = null;
		String voucherguid = null;
		for(Map<String, Object> row : rows){
			acctguid = row.get("cAcctGUID").toString();
			diDcdir = row.get("iDebitAMT").toString();
			voucherguid = row.get("cVoucherGUID").toString();
			acctguid = acctguid + voucherguid + getiDcDir(diDcdir);
			if(map.get(acctguid) != null){
				int count = Integer.parseInt(map.get(acctguid).toString());
				count += 1;
				map.put(acctguid, count);
			}else{
				map.put(acctguid, 1);
			}
		}
		return map;	
	}
	/**
	 * 查询余额方向
	 * @param iDebitAmt
	 * 		iDebitAmt 为 0 时返回 2，否则返回 1
	 * @return
	 */
	public int getiDcDir(String iDebitAmt){
		// Text that is not a number throws NumberFormatException. compareTo ignores scale, so
		// "0.00" yields 2, while "15.5" or "-3" yield 1.
		BigDecimal debitAmt = new BigDecimal(iDebitAmt);
		int count = 0;
		if(debitAmt.compareTo(new BigDecimal(0)) == 0){
			count = 2;
		}else{
			count = 1;
		}
		return count;
	}
	
	/**
	 * 并发控制，只限定前台
	 * @param bus
	 */
	public void checkConcurrency(DataMsgBus bus)
	{
		// Both values are comma-separated lists paired by position, the nth voucher with the nth
		// account.
		String cVouGUID = bus.getString("cVouGUID"); // 分录凭证id串
		String cAcctGUID = bus.getString("accountGUID"); // 科目
		String sqlstr = "select distinct iCAImport from GL_VoucherLine where ";
		StringBuilder sb = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		// The multi-pair branch is taken only when a comma appears after the first character.
		if (cVouGUID.indexOf(",") > 0)
		{
			String[] cVouGUIDs = cVouGUID.split(",");
			// The account list must have at least as many entries as the voucher list, or
			// cAcctGUIDs[k] throws ArrayIndexOutOfBoundsException.
			String[] cAcctGUIDs = cAcctGUID.split(",");
			for (int k = 0; k < cVouGUIDs.length; k++)
			{
				// For "v1,v2" and "a1,a2" this builds "(cVouGUID=? AND cAcctGUID=?) or (cVouGUID=?
				// AND cAcctGUID=?)" with params v1, a1, v2, a2.
				if (sb.length() != 0)
					sb.append(" or ");
				sb.append("(").append("cVouGUID=? AND ")
						.append("cAcctGUID=?)");
				params.add(cVouGUIDs[k]);
				params.add(cAcctGUIDs[k]);
			}
		}
		else
		{
			sb.append("cVouGUID=? AND ")
					.append("cAcctGUID=?");
			params.add(cVouGUID);
			params.add(cAcctGUID);
		}
		List<Map> list = getDbService().getListResult(sqlstr + sb.toString(), params.toArray());
		// The check passes only when the matched lines share exactly one distinct iCAImport value
		// and that value is not "1". A mix of values is treated as already posted.
		if (list == null || list.isEmpty())
			throw new BusinessException("凭证已经被删除，不能进行手工过账！");
		else if (!(list.size() == 1 && !"1".equals(list.get(0).get("iCAImport").toString())))
			throw new BusinessException("凭证已经被过账，请关闭本页面后重新选择凭证！");
	}
	
	/**
	 * 处理删除操作
	 * @param bus
	 */
	public void exeDelete(DataMsgBus bus){
		// The filter text has values inlined, with each single quote doubled. For {v1: [a1, a2]}
		// the result is "cVoucherGUID='v1' and (cAccountGUID='a1' or cAccountGUID='a2')", and
		// several vouchers are joined with " or ".
		StringBuilder sb = new StringBuilder();
		Map<String, List<String>> deleteItem = bus.getMapObject("accountMap");
		Set<String> keySet = deleteItem.keySet();
		for (String voucherID : keySet)
		{
			List<String> list = deleteItem.get(voucherID);
			sb.append("cVoucherGUID='").append(voucherID.replace("'", "''")).append("' and (");
			for (String account : list)
			{
				sb.append("cAccountGUID='").append(account.replace("'", "''")).append("' or ");
			}
			// Cuts the trailing " or " (4 characters) left by the account loop before closing the
			// bracket.
			sb.delete(sb.length() - 4, sb.length()).append(") or ");
		}
		// delete works on sb itself and returns it. An empty accountMap leaves sb empty, so
		// delete(-4, 0) throws StringIndexOutOfBoundsException.
		StringBuilder cVoucherGUIDAnd = sb.delete(sb.length() - 4, sb.length());
		String sql1 = delcorpSql.getPureSql().replace("condition", cVoucherGUIDAnd);
		String sql2 = delcashSql.getPureSql().replace("condition", cVoucherGUIDAnd);
		
		// The new SqlInfo is built from the substituted text, then bound against the bus. The two
		// deletes run one after the other as separate executions.
		SqlInfo sqlInfo = new SqlInfo(sql1);
		Eso esocorp = sqlInfo.getEso(bus);
		getDbService().execute(esocorp);
		sqlInfo = new SqlInfo(sql2);
		Eso esocash = sqlInfo.getEso(bus);
		getDbService().execute(esocash);
	}
	
	/**
	 * 手工过账处理银行对账信息
	 * 
	 * @param bus
	 */
	@Deprecated
	public void exeInsert(DataMsgBus bus)
	{
		// Each row is checked and then turned into an insert plus a voucher-line update. Nothing
		// runs until the single executeAllEso at the end, so an exception on any row leaves the
		// database untouched.
		List grid = bus.getList("grid");
		List lstSql = new ArrayList();
		for (Object o : grid)
		{
			String cvoucherguid;
			String cacctguid;
			Map item = (Map) o;
			cvoucherguid = item.get("cVoucherGUID").toString();
			cacctguid = item.get("cAcctGUID").toString();
			String curGuid = CashUtil.getCurrency(cacctguid); // 币种
			String voudate = DateUtil.date2Str(CashUtil.getVoucherDate(cvoucherguid)); // 制单日期
			String ddate = item.get("dDate").toString(); // 登账日期
			if(!CashUtil.isAccountValid(cacctguid)){
				throw new BusinessException("科目被禁用");
			}
			if(!CashUtil.isAccountInited(cacctguid)){
				throw new BusinessException("科目启用信息被删除");
			}
			if (CashUtil.isCashAccount(cacctguid)){
				String cashStartDate = CashUtil.getCashStartDate(cacctguid);
				if (StringUtils.isBlank(cashStartDate))
					throw new BusinessException("现金科目启用信息被删除");
				// Dates are compared as strings, so the order is only right when both sides share
				// the same fixed-width format.
				if (ddate.compareTo(cashStartDate) < 0)
					throw new BusinessException("登账日期不能小于现金科目启用日期(" + cashStartDate + ")");
				if (voudate.compareTo(cashStartDate) < 0)
					throw new BusinessException("凭证日期不能小于现金科目启用日期(" + cashStartDate + ")");
			}else if(CashUtil.isBankAccount(cacctguid)){
				String cbankacctguid = item.get("cBankAcctGUID").toString();
				String bankStartDate = CashUtil.getBankStartDate(cbankacctguid, cacctguid);
				if (CashUtil.isBankAccountClosed(cbankacctguid))
					throw new BusinessException("银行账户被禁用");
				if (StringUtils.isBlank(bankStartDate))
					throw new BusinessException("银行启用信息被删除");
				if (ddate.compareTo(bankStartDate) < 0)
					throw new BusinessException("登账日期不能小于银行启用日期(" + bankStartDate + ")");
				if (voudate.compareTo(bankStartDate) < 0)
					throw new BusinessException("凭证日期不能小于现金科目启用日期(" + bankStartDate + ")");
			}
			// getEso(bus) is called only after every send for the row, so each row's statements
			// take that row's values from the bus.
			bus.send("ccurguid", curGuid);
			bus.send("iexchrate", item.get("iExchrate").toString());
			BigDecimal iDebitAMT_F = new BigDecimal(item.get("iDebitAMT_F").toString());
			BigDecimal iCreditAMT_F = new BigDecimal(item.get("iCreditAMT_F").toString());
			BigDecimal iExchrate = new BigDecimal(item.get("iExchrate").toString());
			// A zero foreign debit marks the row as credit (-1) and uses the credit amounts. Any
			// other debit value, negative included, is treated as debit (1). The base amounts come
			// from the row, not from the rate.
			if (iDebitAMT_F.compareTo(new BigDecimal(0)) == 0)
			{
				// 贷方金额
				bus.send("idcdir", -1);
				bus.send("iamount_f", iCreditAMT_F);
				BigDecimal iCreditAMT = new BigDecimal(item.get("iCreditAMT").toString());
				bus.send("iamount", iCreditAMT);
			}
			else
			{
				// 借方金额
				bus.send("idcdir", 1);
				bus.send("iamount_f", iDebitAMT_F);
				BigDecimal iDebitAMT = new BigDecimal(item.get("iDebitAMT").toString());
				bus.send("iamount", iDebitAMT);
			}
			// The year and period come from the voucher date, not from the posting date dDate.
			Map periodMap = CashUtil.getPeriodByDate(voudate);
			int iyear = Integer.parseInt(periodMap.get("iyear").toString());
			int iperiod = Integer.parseInt(periodMap.get("imonth").toString());
			bus.send("iyear", iyear);
			bus.send("iperiod", iperiod);
			bus.send("cguid", SimpleKey.getInstance().genKey());
			bus.send("iDataSource", 0);
			bus.send("cvoucherguid", item.get("cVoucherGUID"));
			bus.send("cvoutypeguid", item.get("cVouTypeGUID"));
			bus.send("cvoutypecode", item.get("cVouTypeCode"));
			bus.send("dvoudate", voudate);
			bus.send("ddate", item.get("dDate"));
			bus.send("cacctguid", cacctguid);
			bus.send("csettlemodeguid", item.get("cSettleModeGUID"));
			bus.send("csettleno", item.get("cSettleNo"));
			bus.send("cbankacctguid", item.get("cBankAcctGUID"));
			bus.send("ctoacctguid", item.get("cToAcctGUID"));
			bus.send("ccreatorguid", SecurityService.getId());
			bus.send("logindate", CashUtil.getLoginDate("CA"));
			bus.send("cbilltype", item.get("cBillType"));
			bus.send("cbillcode", item.get("cBillCode"));
			bus.send("cSummary",item.get("cSummary"));
			bus.send("iStatus",1);
			// Bank accounts go to inscorpSql. Cash accounts and any other account go to
			// inscashSql.
			if (CashUtil.isBankAccount(cacctguid))
			{
				SqlInfo inssql = inscorpSql;
				Eso ineso = inssql.getEso(bus);
				lstSql.add(ineso);
			}
			else
			{
				SqlInfo inssql = inscashSql;
				Eso ineso = inssql.getEso(bus);
				lstSql.add(ineso);
			}
			
			
			
			SqlInfo updSql = updVoucherlineSql;
			Eso eso = updSql.getEso(bus);
			lstSql.add(eso);
		}
		getDbService().executeAllEso(lstSql);
	}
}
