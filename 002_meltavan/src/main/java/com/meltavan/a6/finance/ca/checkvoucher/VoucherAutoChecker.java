/*
 * Posts the selected voucher lines automatically and reports the outcome. For each selected grid
 * row, checkVoucher first decides whether the voucher must be posted by hand. Rows still marked
 * not imported ("0") are grouped by voucher into account lists. The statement rows fetched for
 * those groups and the posting date are copied into case-insensitive maps and saved. Messages
 * collected on the bus and a summary of the counts are then shown on the form.
 */
package com.meltavan.a6.finance.ca.checkvoucher;

import com.meltavan.a6.finance.business.ca.service.CommonVoucherImporter;
import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.ApUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

/**
 * <p>
 * 	<strong>【最大原子功能】</strong>	凭证自动过账
 * </p>
 * <pre>
 *  <strong>业务说明：</strong>     自动过账操作
 *  <strong>使用说明：</strong>    自动过账
 *  <strong>实现说明：</strong>	
 * </pre>
 */
public class VoucherAutoChecker extends SqlPlugin implements SubmitListener
{
	/**
	 * This plugin takes no configuration, so every key is ignored.
	 */
	@Override
	public void setValue(String key, String value)
	{
	}

	@Override
	public void doSubmitAction(AbstractForm absform, DataMsgBus bus)
	{
		String dDate = bus.getString("dDate"); // 登账日期
		List grid = bus.getList("grid");
		Set<String> checkedVouGuids = new HashSet<String>();
		Map<String, List<String>> vouAcctMap = new HashMap<String, List<String>>();
		int selectedRecord = 0; // 选择的条数
		int vouAccted = 0; // 过账成功的条数
		int laterCheckRecord = 0; // 未引入银行的，需要后期引入银行再过账的
		for (Object o : grid)
		{
			Map item = (Map) o;
			// Both values must be present on every row, selected or not, or toString throws
			// NullPointerException.
			String select = item.get("select").toString();
			String iCAImport = item.get("iCAImport").toString();
			if ("1".equals(select))
			{
				selectedRecord++;
				if (checkVoucher(item))
				{
					laterCheckRecord++;
					continue;
				}
				// Selected rows with any other iCAImport value are counted as selected only. The
				// else branch below reports them as already posted.
				if ("0".equals(iCAImport))
				{
					checkedVouGuids.add(item.get("cVouGUID").toString());
					List<String> list ;
					// Account GUIDs are grouped per voucher GUID in grid order, with duplicates
					// kept. vouAccted counts rows, not vouchers.
					if (vouAcctMap.get(item.get("cVouGUID")
							.toString()) == null)
					{
						list = new ArrayList<String>();
					}
					else
					{
						list = vouAcctMap.get( item.get("cVouGUID").toString());
					}
					list.add(item.get("cAcctGUID").toString());
					vouAcctMap.put(item.get("cVouGUID").toString(), list);
					vouAccted++;
				}
			}
		}
		// This runs even when no row qualified, in which case an empty map is passed.
		List<Map> statementList = CommonVoucherImporter.getInstance().getStatementList((Map)vouAcctMap, dDate);
		List<Map<String, Object>> finallyList = convert(statementList);
		CommonVoucherImporter.getInstance().saveStatment(finallyList, "CA");
		List msgs = bus.getList("msg");
		if (msgs != null && !msgs.isEmpty())
		{
			for (Object a : msgs)
			{
				Map item = (Map) a;
				for (Object key : item.keySet())
				{
					// Each message key is a voucher cGUID, and it is looked up to show the voucher
					// code instead.
					Map ret = ApUtil.loadMain("GL_Voucher", "cGUID", key);
					String sourceCode = ret.get("cCode").toString();
					absform.sendMessage("凭证(编号：" + sourceCode + "):" + item.get(key));
				}
			}
		}
		if (!checkedVouGuids.isEmpty())
		{
			// For example, 5 selected rows with 1 needing manual posting and 3 imported give
			// "共选择5条记录，过账成功3条" plus a note about the 1.
			absform.sendMessage("自动过账完成，共选择" + selectedRecord + "条记录，" + "过账成功" + vouAccted + "条。");
			if (laterCheckRecord != 0)
			{
				absform.sendMessage("[其中" + laterCheckRecord + "条凭证无法自动过账，请使用手动过账方式过账。]");
			}
		}
		else
		{
			// For example, 4 selected rows with 1 needing manual posting and none imported report
			// 3 as already posted.
			int postedCount = selectedRecord - laterCheckRecord;
			if (postedCount != 0)
				absform.sendMessage(postedCount + "条凭证已经完成过账，不能重复过账,");
			if (laterCheckRecord != 0)
			{
				absform.sendMessage(laterCheckRecord + "条凭证无法自动过账，请使用手动过账");
			}
		}
	}

	private List<Map<String, Object>> convert(List<Map> source)
	{
		List<Map<String, Object>> target = new ArrayList<Map<String, Object>>();
		for (Map m : source)
		{
			// A copy whose keys, as the rows', match without regard to case.
			Map tmp = new com.meltavan.platform.util.NoCaseMap(m);
			target.add(tmp);
		}
		return target;
	}

	/**
	 * <p>
	 * 判断凭证是否无法自动过账. 校验包含 科目及余额方向两部分
	 * </p>
	 * 
	 * @param entry
	 *            分录信息
	 * @return <strong>true</strong>——无法自动过账<br>
	 *         <strong>false</strong>——可以自动过账
	 */
	private boolean checkVoucher(Map entry)
	{
		// Every line of the entry's voucher is checked. The first line whose account fails
		// checkBankAcct makes the whole voucher need manual posting.
		List<Map> entries = (List<Map>) ApUtil.loadDetail("GL_VoucherLine", new String[]
		{ "cVouGUID" }, new Object[]
		{ entry.get("cVouGUID") });
		for (Map m : entries)
		{
			String cAcctGUID = ObjectUtils.toString(m.get("cAcctGUID"));
			if (!checkBankAcct(cAcctGUID))
				return true;
			if ("1".equals(ObjectUtils.toString(m.get("iOppSign"))))
				continue;
		}
		return false;
	}

	/**
	 * <p>
	 * 检验银行账户是否符合过账条件
	 * </p>
	 * 
	 * @param acctGUID
	 *            科目guid
	 * @return 是否满足过账条件
	 */
	private boolean checkBankAcct(String acctGUID)
	{
		// Non-bank accounts always pass. A bank account passes only when getBankAccounts returns a
		// non-null result.
		if (!CashUtil.isBankAccount(acctGUID))
			return true;
		if (CommonVoucherImporter.getInstance().getBankAccounts(acctGUID) != null)
			return true;
		return false;
	}
}
