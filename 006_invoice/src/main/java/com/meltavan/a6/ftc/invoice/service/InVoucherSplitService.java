/*
 * Splits a voucher's tax lines across the counterpart lines they offset, so each result row
 * carries one supplier and a proportional share of the tax amount. Vouchers whose source is "fap"
 * go to a handler from VouGenInvBeforeFactory. Other vouchers are loaded by getVoucherline and
 * sorted by findNeedSplit into tax lines and counterpart lines, grouped by account and merged per
 * supplier. Each tax line then goes through splitOne. findNeedSplit and splitOne read and fill the
 * instance fields, so they rely on doSplit having reset and filled them first.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.a6.ftc.invoice.service.voucher.IVouGenInvBefore;
import com.meltavan.a6.ftc.invoice.service.voucher.VouGenInvBeforeFactory;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.db.DbSvr;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Splits the tax lines of a voucher across its counterpart lines. The collected lines live in
 * fields that each split starts afresh.
 */
public class InVoucherSplitService implements IVoucherSplitService {
	private DbSvr dbsvr = DbSvr.getDbService(null);

	// 需要拆分的
	private List<Map> needSplitLines = new ArrayList<Map>();

	// 所有对方对应科目行
	private Map<String, List<Map>> oppAccountLines = new HashMap<String, List<Map>>();

	/**
	 * Scale of every rounded share, read once from the preference when the service is created;
	 * with 2, shares are rounded half up to two decimals.
	 */
	private int dec = Integer.parseInt(Prefer.get("A6_TX_TaxRateDecLen"));

	@Override
	public List<Map> doSplit(String voucherId) {
		if(Util.getVouSource(voucherId).equals("fap")){
			VouGenInvBeforeFactory factory = new VouGenInvBeforeFactory();
			IVouGenInvBefore handler = factory.getHandler(voucherId, "in");
			return handler.handle();
		}else{
			List<Map> voucherlineList = getVoucherline(voucherId);
			// Reset on each call, so lines from an earlier voucher on the same instance are not
			// split again.
			needSplitLines = new ArrayList<Map>();
			oppAccountLines = new HashMap<String, List<Map>>();
			// 查找需要拆分的，及生成正常的
			findNeedSplit(voucherlineList);

			List<Map> resultList = new ArrayList<Map>();
			for (Map m : needSplitLines) {
				resultList.addAll(splitOne(m));
			}
			// splitOne never returns an empty list, so this happens only when no line is a tax
			// line, and that empty list is returned.
			if (resultList.isEmpty())
				return needSplitLines;
			return resultList;
		}
	}

	@Override
	public List<Map> getVoucherline(String voucherId) {
		return dbsvr.queryIdForList("deal_TXVoucher.queryVoucherline_payment", new Object[] { voucherId });
	}

	public void findNeedSplit(List<Map> voucherlineList) {

		for (Map m : voucherlineList) {
			// A tax line is marked by iTaxAccount "1"; every other line is a counterpart candidate
			// keyed by its own account id.
			String iTaxAccount = MapUtils.getString(m, "iTaxAccount");

			// 如果需要拆分
			if (null != iTaxAccount && "1".equals(iTaxAccount)) {
				needSplitLines.add(m);
			} else {
				// 正常凭证行，加入对方标记中，要拆分时使用
				String acctid = MapUtils.getString(m, "cAcctGUID");
				List list = oppAccountLines.get(acctid);
				if (null == list)
					list = new ArrayList<Map>();
				// Lines on one account with the same supplier end up as one merged entry.
				list = addOppLine(list, m);
				oppAccountLines.put(acctid, list);
			}
		}

	}

	// 拆分一个
	public List<Map> splitOne(Map oneVoucherline) {
		List<Map> resultList = new ArrayList<Map>();

		// 取得对方科目行
		String oppAccts = MapUtils.getString(oneVoucherline, "cOppAcctGUID");
		String cCode = MapUtils.getString(oneVoucherline, "cCode");
		String iRows = MapUtils.getString(oneVoucherline, "irows");

		String cVouTypeGUID = MapUtils.getString(oneVoucherline, "cVouTypeGUID");
		String cVouTypeName = MapUtils.getString(oneVoucherline, "cVouTypeName");
		String cAcctGUID = MapUtils.getString(oneVoucherline, "cAcctGUID");
		String dVouDate = MapUtils.getString(oneVoucherline, "dVouDate");

		String iYear = MapUtils.getString(oneVoucherline, "iYear");
		String iMonth = MapUtils.getString(oneVoucherline, "iMonth");
		String iStatus = MapUtils.getString(oneVoucherline, "iStatus");

		String cSupGUID = MapUtils.getString(oneVoucherline, "cSupGUID");

		// A tax line that already names a supplier needs no split and is returned as the only row.
		if (StringUtils.isNotBlank(cSupGUID)) {
			resultList.add(oneVoucherline);
			return resultList;
		}

		// Without counterpart accounts, or without lines on them, this line is returned unsplit.
		if (oppAccts != null) {
			// cOppAcctGUID is a comma list of account ids; the lines of each listed account are
			// gathered, and ids with no lines are skipped.
			String[] arr = oppAccts.split(",");
			List<Map> opplinelist = new ArrayList<Map>();
			for (String s : arr) {
				// 找到这个 其他类型的
				List l = oppAccountLines.get(s);
				if (l != null)
					opplinelist.addAll(l);
			}
			// 合计
			BigDecimal total = calcTotal(opplinelist);
			BigDecimal localTotal = calcLocalTotal(opplinelist);
			// 剩余
			BigDecimal remain = new BigDecimal(0);

			
			BigDecimal iDebitAMT=Util.setNormalZero((BigDecimal)MapUtils.getNumber(oneVoucherline, "iDebitAMT"));
			BigDecimal iCreditAMT=Util.setNormalZero((BigDecimal)MapUtils.getNumber(oneVoucherline, "iCreditAMT"));
			BigDecimal iDebitAMT_F=Util.setNormalZero((BigDecimal)MapUtils.getNumber(oneVoucherline, "iDebitAMT_F")); 
			BigDecimal iCreditAMT_F=Util.setNormalZero((BigDecimal)MapUtils.getNumber(oneVoucherline, "iCreditAMT_F"));
			
			// remain ends as the last non-zero of local debit, local credit, foreign debit and
			// foreign credit, so a foreign amount wins when present; it is the pool for the
			// foreign shares.
			if (iDebitAMT.compareTo(BigDecimal.ZERO) != 0)
				remain = iDebitAMT;
			if (iCreditAMT.compareTo(BigDecimal.ZERO) != 0)
				remain = iCreditAMT;
			if (iDebitAMT_F.compareTo(BigDecimal.ZERO) != 0)
				remain = iDebitAMT_F;
			if (iCreditAMT_F.compareTo(BigDecimal.ZERO) != 0)
				remain = iCreditAMT_F;

			// localRemain is the pool for the local shares: the credit amount if non-zero, else
			// the debit.
			BigDecimal localRemain = iCreditAMT.compareTo(BigDecimal.ZERO) != 0 ? iCreditAMT : iDebitAMT;

			int length = opplinelist.size();

			for (Map m : opplinelist) {

				Map resultMap = new HashMap();
				// Each result row starts as a copy of the tax line and takes the supplier and
				// voucher id from its counterpart line.
				resultMap.putAll(oneVoucherline);

				// 供应商
				resultMap.put("cSupGUID", m.get("cSupGUID"));

				// 科目ID 用拆分行的ID，标记
				resultMap.put("cAcctGUID", cAcctGUID);

				resultMap.put("cCode", cCode);
				resultMap.put("cVouGUID", m.get("cVouGUID"));
				resultMap.put("iRows", iRows);

				resultMap.put("cVouTypeGUID", cVouTypeGUID);
				resultMap.put("cVouTypeName", cVouTypeName);
				resultMap.put("dVouDate", dVouDate);

				// 年月状态
				resultMap.put("iYear", iYear);
				resultMap.put("iMonth", iMonth);
				resultMap.put("iStatus", iStatus);

				// 以下 按比例拆
				// 借方,贷方,借方外币，贷方外币
				BigDecimal iDAMT=Util.setNormalZero((BigDecimal)MapUtils.getNumber(m, "iDebitAMT"));
				BigDecimal iCAMT=Util.setNormalZero((BigDecimal)MapUtils.getNumber(m, "iCreditAMT"));
				BigDecimal iDAMT_F=Util.setNormalZero((BigDecimal)MapUtils.getNumber(m, "iDebitAMT_F"));
				BigDecimal iCAMT_F=Util.setNormalZero((BigDecimal)MapUtils.getNumber(m, "iCreditAMT_F"));
				
				
				// Every row but the last gets a rounded share: the tax amount times the
				// counterpart's opposite-side amount, over the base. E.g. a tax debit of 30
				// against credits of 100 and 200 with dec 2: the first row gets 30*100/300 =
				// 10.00, leaving 20.00 for the last. Rounding differences therefore land in the
				// last row.
				int i = opplinelist.indexOf(m);
				if (i != length - 1) {
					if (iDebitAMT.compareTo(BigDecimal.ZERO) != 0) {
						BigDecimal iDebitAMT_temp = iDebitAMT.multiply(iCAMT).divide(localTotal, this.dec,
								BigDecimal.ROUND_HALF_UP);

						resultMap.put("iDebitAMT", iDebitAMT_temp);

						localRemain = localRemain.subtract(iDebitAMT_temp);
					}

					if (iCreditAMT.compareTo(BigDecimal.ZERO) != 0) {
						BigDecimal iCreditAMT_temp = iCreditAMT.multiply(iDAMT).divide(localTotal,
								this.dec, BigDecimal.ROUND_HALF_UP);

						resultMap.put("iCreditAMT", iCreditAMT_temp);

						localRemain = localRemain.subtract(iCreditAMT_temp);
					}

					if (iDebitAMT_F.compareTo(BigDecimal.ZERO) != 0) {
						BigDecimal iDebitAMT_F_temp = iDebitAMT_F.multiply(iCAMT_F).divide(total,
								this.dec, BigDecimal.ROUND_HALF_UP);

						resultMap.put("iDebitAMT_F", iDebitAMT_F_temp);

						// Foreign-currency shares are subtracted from remain and local shares from
						// localRemain, so the last line gets each amount minus the earlier shares.
						remain = remain.subtract(iDebitAMT_F_temp);
					}

					if (iCreditAMT_F.compareTo(BigDecimal.ZERO) != 0) {
						BigDecimal iCreditAMT_F_temp = iCreditAMT_F.multiply(iDAMT_F).divide(total,
								this.dec, BigDecimal.ROUND_HALF_UP);

						resultMap.put("iCreditAMT_F", iCreditAMT_F_temp);

						remain = remain.subtract(iCreditAMT_F_temp);
					}
				} else {

					// The last row takes what is left in each pool instead of a computed share.
					if (iDebitAMT.compareTo(BigDecimal.ZERO) != 0) {
						resultMap.put("iDebitAMT", localRemain);
					}
					if (iCreditAMT.compareTo(BigDecimal.ZERO) != 0) {
						resultMap.put("iCreditAMT", localRemain);
					}

					if (iDebitAMT_F.compareTo(BigDecimal.ZERO) != 0) {
						resultMap.put("iDebitAMT_F", remain);
					}
					if (iCreditAMT_F.compareTo(BigDecimal.ZERO) != 0) {
						resultMap.put("iCreditAMT_F", remain);
					}
				}

				resultList.add(resultMap);
			}
		}
		// 没有对方科目行时返回原行
		if (resultList.isEmpty())
			resultList.add(oneVoucherline);
		return resultList;
	}

	/**
	 * Merges by supplier, and two missing suppliers count as equal. On a match, the existing
	 * entry's four amounts are increased in place and the new line is dropped, e.g. credits of 100
	 * and 50 for one supplier become one entry of 150. Otherwise the line is appended. The same
	 * list is returned.
	 */
	public List addOppLine(List<Map> hasExistList, Map newOppLine) {
		String newOppCustId = MapUtils.getString(newOppLine, "cSupGUID");
		for (Map m : hasExistList) {
			String custId = MapUtils.getString(m, "cSupGUID");
			if (StringUtils.equals(custId, newOppCustId)) {

				// 如果存在，那么累加
				BigDecimal iDebitAMT = Util.setNormalZero((BigDecimal)MapUtils.getNumber(m, "iDebitAMT"));
				BigDecimal iCreditAMT = Util.setNormalZero((BigDecimal)MapUtils.getNumber(m, "iCreditAMT"));
				BigDecimal iDebitAMT_F = Util.setNormalZero((BigDecimal)MapUtils.getNumber(m, "iDebitAMT_F"));
				BigDecimal iCreditAMT_F =Util.setNormalZero((BigDecimal)MapUtils.getNumber(m, "iCreditAMT_F"));
				
				BigDecimal oppiDebitAMT = Util.setNormalZero((BigDecimal)MapUtils.getNumber(newOppLine, "iDebitAMT"));
				BigDecimal oppiCreditAMT = Util.setNormalZero((BigDecimal)MapUtils.getNumber(newOppLine, "iCreditAMT"));
				BigDecimal oppiDebitAMT_F = Util.setNormalZero((BigDecimal)MapUtils.getNumber(newOppLine, "iDebitAMT_F"));
				BigDecimal oppiCreditAMT_F =Util.setNormalZero((BigDecimal)MapUtils.getNumber(newOppLine, "iCreditAMT_F"));
				
				m.put("iDebitAMT", iDebitAMT.add(oppiDebitAMT));
				m.put("iCreditAMT", iCreditAMT.add(oppiCreditAMT));
				m.put("iDebitAMT_F", iDebitAMT_F.add(oppiDebitAMT_F));
				m.put("iCreditAMT_F", iCreditAMT_F.add(oppiCreditAMT_F));

				return hasExistList;
			}
		}
		// 不存在，加入
		hasExistList.add(newOppLine);
		return hasExistList;
	}

	/**
	 * Base for the foreign shares: the summed foreign credits, or the summed foreign debits when
	 * the credits sum to zero.
	 */
	public BigDecimal calcTotal(List<Map> list) {
		BigDecimal iDebitAMT_F = new BigDecimal(0); 
		BigDecimal iCreditAMT_F = new BigDecimal(0);
		for (Map m : list) {
			iDebitAMT_F = iDebitAMT_F.add(Util.setNormalZero((BigDecimal)MapUtils.getNumber(m, "iDebitAMT_F")));
			iCreditAMT_F = iCreditAMT_F.add(Util.setNormalZero((BigDecimal)MapUtils.getNumber(m, "iCreditAMT_F")));
		}
		if (iCreditAMT_F.compareTo(BigDecimal.ZERO) == 0)
			return iDebitAMT_F;
		return iCreditAMT_F;
	}

	/**
	 * Same choice for the local amounts, giving the base of the local shares.
	 */
	private BigDecimal calcLocalTotal(List<Map> list) {
		BigDecimal iDebitAMT = new BigDecimal(0);
		BigDecimal iCreditAMT = new BigDecimal(0);
		for (Map m : list) {
			iDebitAMT = iDebitAMT.add(Util.setNormalZero((BigDecimal)MapUtils.getNumber(m, "iDebitAMT")));
			iCreditAMT = iCreditAMT.add(Util.setNormalZero((BigDecimal)MapUtils.getNumber(m, "iCreditAMT")));
		}
		if (iCreditAMT.compareTo(BigDecimal.ZERO) == 0)
			return iDebitAMT;
		return iCreditAMT;
	}

	/**
	 * Manual run over two voucher ids on one instance.
	 */
	public static void main(String[] args) {
		IVoucherSplitService service = new InVoucherSplitService();
		List<Map> l = service.doSplit("292656887029991354");

		System.out.println(l);

		for (Map m : l) {
		
			System.out.println("iDebitAMT=" + m.get("iDebitAMT"));
			System.out.println("iCreditAMT=" + m.get("iCreditAMT"));
			System.out.println("iDebitAMT_F=" + m.get("iDebitAMT_F"));
			System.out.println("iCreditAMT_F=" + m.get("iCreditAMT_F"));
			System.out.println("------------");
		}

		// On the non-fap path this call resets the collected lines, so its result holds only rows
		// of the second voucher.
		l = service.doSplit("292656887029991206");

		System.out.println(l);

		for (Map m : l) {
			System.out.println("iDebitAMT=" + m.get("iDebitAMT"));
			System.out.println("iCreditAMT=" + m.get("iCreditAMT"));
			System.out.println("iDebitAMT_F=" + m.get("iDebitAMT_F"));
			System.out.println("iCreditAMT_F=" + m.get("iCreditAMT_F"));
			System.out.println("------------");
		}
	}

}
