/*
 * Builds a year-end voucher that moves the balance of every leaf account under profit into
 * profitAllot, dated at the end of month 12 of the current GL year. For each leaf, posted-voucher
 * balances are read, split by assist items when either account uses account items or contacts.
 * Each nonzero balance row gives a pair of lines: one clears the balance on the leaf and the other
 * puts the opposite side on profitAllot. Lines are numbered and summed into debit and credit
 * totals. save() builds the voucher afresh and hands it to VouCrudExcludeRService.saveVou with
 * "save".
 */
package com.meltavan.a6.finance.business.acctclose.dao.close;

import com.meltavan.a6.finance.business.accountbook.util.DateUtil;
import com.meltavan.a6.finance.business.accountbook.util.MathUtil;
import com.meltavan.a6.finance.business.base.model.Account;
import com.meltavan.a6.finance.business.base.service.AccountService;
import com.meltavan.a6.finance.business.base.service.PeriodInfoService;
import com.meltavan.a6.finance.business.voucher.model.Voucher;
import com.meltavan.a6.finance.business.voucher.model.VoucherLine;
import com.meltavan.a6.finance.business.voucher.service.VouCrudExcludeRService;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 
 * 主要功能:本年利润结转凭证 
 * 
 */
public class ProfitVoucher {

	private DbSvr dbSvr;
	/**
	 * Parent account whose leaf children are cleared; profitAllot is the account that receives
	 * their balances.
	 */
	private Account profit;
	private Account profitAllot;

	private String cVouchTypeGUID;

	public ProfitVoucher(Account profit, Account profitAllot,String cVouTypeGUID) {
		this.profit = profit;
		this.profitAllot = profitAllot;
		
		cVouchTypeGUID = cVouTypeGUID;
		dbSvr = DbSvr.getDbService(null);
		
		// The voucher built here is dropped, and save() calls createVoucher again, so the balance
		// queries run both at construction and on save.
		createVoucher();
	}

	private Voucher createVoucher() {

		Voucher voucher = new Voucher();

		voucher.setIaffix(0);
		voucher.setCcashierguid("");

		voucher.setCcreatorguid(SessionHelper.getCurrentUserId());

		voucher.setCvoutypeguid(cVouchTypeGUID);
		voucher.setItrantype("104");
		voucher.setCremark("利润分配结转");

		// 设置凭证日期
		PeriodInfoService pis = new PeriodInfoService();
		// The date is dEndDate of the leaf period for month 12 of the current GL year.
		// Timestamp.valueOf throws IllegalArgumentException unless the text is in JDBC timestamp
		// escape format.
		String date = dbSvr
				.getStringResult(
						"select dEndDate from GL_Period where iYear=? and iMonth=? and iLeaf=1",
						new Object[] { pis.getCurrentPer("GL").get("iYear"),12 });
		voucher.setDvoudate(Timestamp.valueOf(date));
		voucher.setDtrandate(Timestamp.valueOf(date));

		voucher.setIstatus(1);

		voucher.setCsystype("GL"); // 总账结转

		ArrayList<VoucherLine> vls = new ArrayList<VoucherLine>();

		AccountService accountService = new AccountService();
		
		List<Account> profitAccts = accountService.getAllLeafChildren(profit.getCguid());
		
		for(Account profitAcct:profitAccts){
			List<Map> balances = null;
			// The assist-item query gives rows that carry dimension columns, and setAcctItems then
			// copies them onto both lines of each pair.
			if((profitAcct.isAcctItem() || profitAllot.isAcctItem() || profitAcct.isContact() ||profitAllot.isContact())){
				balances = getBalanceWithAssistItem(profitAcct.getCguid());
			}else{
				balances = getBalanceNoAssistItem(profitAcct.getCguid());
			}
			
			if(balances != null && !balances.isEmpty()){
				for(Map balance:balances){
					// iBalance must be present and numeric. A missing key gives a null string, and
					// new BigDecimal(null) throws NullPointerException.
					BigDecimal iBalance = new BigDecimal(MapUtils.getString(balance, "iBalance"));
					
					if(iBalance.compareTo(BigDecimal.ZERO) == 0)
						continue;
					
					// setAcctItems copies this reformatted date onto a line only when the row
					// carries a supplier or customer.
					balance.put("dtrandate",
							DateUtil.date2str(DateUtil.str2datetime(date)));
					
					// The profit line always comes right before its matching profitAllot line, so
					// after addRows the pairs hold rows 1–2, 3–4 and so on.
					vls.add(createProfitVoucherLine(balance, profitAcct));
					vls.add(createProfitAllotVouherLine(balance));
				}
			}
		}
		
		// vls is never null here; it is empty when every balance was zero or no leaf returned
		// rows, and save() then returns null.
		if (vls == null || vls.isEmpty())
			return null;

		// 设置行号并且计算借贷方总和
		addRows(vls);
		voucher.setVoucherLine(vls);

		// Totals skip blank amounts. Each pair puts the same absolute amount on opposite sides, so
		// for a single balance of 500 with direction 1, the debit and credit totals both come to
		// 500.
		BigDecimal idebittotal = BigDecimal.ZERO;
		BigDecimal icredittotal = BigDecimal.ZERO;
		BigDecimal idebittotal_f = BigDecimal.ZERO;
		BigDecimal icredittotal_f = BigDecimal.ZERO;
		for (VoucherLine vl : vls) {
			if (StringUtils.isNotBlank(vl.getIdebitamt()))
				idebittotal = idebittotal.add(new BigDecimal(vl.getIdebitamt()));

			if (StringUtils.isNotBlank(vl.getIcreditamt()))
				icredittotal = icredittotal.add(new BigDecimal(vl.getIcreditamt()));

			if (StringUtils.isNotBlank(vl.getIdebitamt_f()))
				idebittotal_f = idebittotal_f.add(new BigDecimal(vl.getIdebitamt_f()));

			if (StringUtils.isNotBlank(vl.getIcreditamt_f()))
				icredittotal_f = icredittotal_f.add(new BigDecimal(vl.getIcreditamt_f()));

		}

		voucher.setIdebittotal(idebittotal.toPlainString());
		voucher.setIcredittotal(icredittotal.toPlainString());
		voucher.setIdebittotal_f(idebittotal_f.toPlainString());
		voucher.setIcredittotal_f(icredittotal_f.toPlainString());

		return voucher;
	}

	private void addRows(List<VoucherLine> vls) {
		// Row numbers start at 1 and follow list order.
		for (int i = 1; i <= vls.size(); i++) {
			VoucherLine vl = vls.get(i - 1);
			vl.setIrows(i);
		}
	}

	/*
	 * 原币金额 计算换算率
	 */
	public VoucherLine createProfitVoucherLine(Map balance,Account profitAcct) {

		// The price scale comes from the GL_Param_PriceDecLen preference; Integer.parseInt throws
		// NumberFormatException if it is not an integer.
		int priceDec = Integer.parseInt(Prefer.get("GL_Param_PriceDecLen"));
		
		BigDecimal iBalance = new BigDecimal(MapUtils.getString(balance,"iBalance"));
		BigDecimal iBalance_F = new BigDecimal(MapUtils.getString(balance,"iBalance_F"));
		BigDecimal iBalanceQTY = new BigDecimal(MapUtils.getString(balance,"iBalanceQTY")); 		
		
		VoucherLine vl = new VoucherLine();
		
		vl.setCsummary("利润分配结转");
		vl.setCacctguid(MapUtils.getString(balance,"cAcctGUID"));
		
		// iBalanceDir (1 when absent) times the sign of iBalance decides the side. With direction
		// 1, a balance of 500 gives product 1 and a credit of 500, while -200 gives product -1 and
		// a debit of 200. A zero balance falls to the debit branch with amount 0.
		if(MapUtils.getIntValue(balance,"iBalanceDir", 1) * iBalance.signum() == 1){
			vl.setIcreditamt(iBalance.abs().toPlainString());
			vl.setIcreditamt_f(iBalance_F.abs().toPlainString());
			vl.setIcreditqty(iBalanceQTY.abs().toPlainString());
			
			vl.setIdebitamt("0");
			vl.setIdebitamt_f("0");
			vl.setIdebitqty("0");
		}else{
			vl.setIdebitamt(iBalance.abs().toPlainString());
			vl.setIdebitamt_f(iBalance_F.abs().toPlainString());
			vl.setIdebitqty(iBalanceQTY.abs().toPlainString());
			
			vl.setIcreditamt("0");
			vl.setIcreditamt_f("0");
			vl.setIcreditqty("0");
		}
		
		vl.setIcheckamt("0");
		vl.setIcheckamt_f("0");
		// A line whose account has a unit needs a price to be saved; without a quantity it is 0.
		vl.setIunitprice("0");
		
		if(StringUtils.isNotBlank(profitAcct.getCcurguid())){
			vl.setCcurguid(profitAcct.getCcurguid());
			// Rate precision comes from the row's iPrecision, and MapUtils.getIntValue yields 0
			// when it is absent, so the rate is then rounded to a whole number. Accounts without a
			// currency take the native currency at rate 1.
			vl.setIcurrate(getCurRate(iBalance, iBalance_F, MapUtils.getString(balance,"cOperator"), MapUtils.getIntValue(balance,"iPrecision")));
		}else{
			vl.setCcurguid(dbSvr.getStringResult("select cGUID from GL_Currency where iNative=1", new Object[0]));
			vl.setIcurrate("1");
		}
		
		if(iBalanceQTY.compareTo(BigDecimal.ZERO) != 0){
			vl.setCuomguid(MapUtils.getString(balance,"cUomGUID"));
			// Worked example: iBalance_F 100 and quantity 3 with priceDec 2 give a unit price of
			// 33.33 (half up). Price and unit are only worked out when the quantity is nonzero.
			vl.setIunitprice(iBalance_F.divide(iBalanceQTY, priceDec, BigDecimal.ROUND_HALF_UP).toPlainString());
		}
		
		setAcctItems(vl,balance);
		
		return vl;
	}
	
	/**
	 * With "*" the rate is iBalance_F / iBalance, otherwise iBalance / iBalance_F. For iBalance
	 * 700, iBalance_F 100 and precision 4, this gives 0.1429 or 7.0000. A zero divisor throws
	 * ArithmeticException.
	 */
	private String getCurRate(BigDecimal iBalance,BigDecimal iBalance_F,String cOperator,int precision){
		if("*".equals(cOperator)){
		    return iBalance_F.divide(iBalance, precision, BigDecimal.ROUND_HALF_UP).toPlainString();
		}
		return iBalance.divide(iBalance_F, precision, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * Fills the named statement's placeholders. {cAcctGUID} is quoted, {iYear} and {iMonth} come
	 * from the current GL period, and {isHasPosted} limits the balance to vouchers that have a
	 * poster.
	 */
	private List<Map> getBalanceNoAssistItem(String cAcctGUID){
		PeriodInfoService pis = new PeriodInfoService();
		Map currMap = pis.getCurrentPer("GL");
		
    	SqlInfo si = dbSvr.getSQLInfo("finance_gl_account.getAcctBalance");
    	
    	String sql = si.getSql().replaceAll("\\{cAcctGUID\\}", "'"+cAcctGUID+"'")
    						    .replaceAll("\\{iYear\\}",MapUtils.getString(currMap, "iYear"))
    						    .replaceAll("\\{iMonth\\}", MapUtils.getString(currMap, "iMonth"));
    	
    	sql = sql.replaceAll("\\{isHasPosted\\}", "and v.cPosterGUID is not null ");
    	
    	return dbSvr.executeQuery(new SqlInfo(sql).getEso(null));
    }
    
    /**
     * Same substitutions as getBalanceNoAssistItem, applied to the assist-item statement.
     */
    private List<Map> getBalanceWithAssistItem(String cAcctGUID){
    	PeriodInfoService pis = new PeriodInfoService();
		Map currMap = pis.getCurrentPer("GL");
		
    	SqlInfo si = dbSvr.getSQLInfo("finance_gl_account.getAcctBalanceWithAssistItem");
    	
    	String sql = si.getSql().replaceAll("\\{cAcctGUID\\}", "'"+cAcctGUID+"'")
    						    .replaceAll("\\{iYear\\}",MapUtils.getString(currMap, "iYear"))
    						    .replaceAll("\\{iMonth\\}", MapUtils.getString(currMap, "iMonth"));
    	
    	sql = sql.replaceAll("\\{isHasPosted\\}", "and v.cPosterGUID is not null ");
    	
    	return dbSvr.executeQuery(new SqlInfo(sql).getEso(null));
    }
	
	/**
	 * Mirrors createProfitVoucherLine with debit and credit swapped, so each pair balances. The
	 * account, currency, rate settings and unit come from profitAllot rather than from the balance
	 * row.
	 */
	public VoucherLine createProfitAllotVouherLine(Map balance) {
		int priceDec = Integer.parseInt(Prefer.get("GL_Param_PriceDecLen"));
			
		BigDecimal iBalance = new BigDecimal(MapUtils.getString(balance,"iBalance"));
		BigDecimal iBalance_F = new BigDecimal(MapUtils.getString(balance,"iBalance_F"));
		BigDecimal iBalanceQTY = new BigDecimal(MapUtils.getString(balance,"iBalanceQTY")); 
		
		VoucherLine vl = new VoucherLine();
		
		vl.setCacctguid(profitAllot.getCguid());
		vl.setCsummary("利润分配结转");
		
		if(MapUtils.getIntValue(balance,"iBalanceDir", 1) * iBalance.signum() == 1){
			vl.setIdebitamt(iBalance.abs().toPlainString());
			vl.setIdebitamt_f(iBalance_F.abs().toPlainString());
			vl.setIdebitqty(iBalanceQTY.abs().toPlainString());
			
			vl.setIcreditamt("0");
			vl.setIcreditamt_f("0");
			vl.setIcreditqty("0");
		}else{
			vl.setIcreditamt(iBalance.abs().toPlainString());
			vl.setIcreditamt_f(iBalance_F.abs().toPlainString());
			vl.setIcreditqty(iBalanceQTY.abs().toPlainString());
			
			vl.setIdebitamt("0");
			vl.setIdebitamt_f("0");
			vl.setIdebitqty("0");
		}
		
		vl.setIcheckamt("0");
		vl.setIcheckamt_f("0");
		// A line whose account has a unit needs a price to be saved; without a quantity it is 0.
		vl.setIunitprice("0");
		
		if(StringUtils.isNotBlank(profitAllot.getCcurguid())){
			vl.setCcurguid(profitAllot.getCcurguid());
			// Unlike the profit line, the rate operator and precision here are read from
			// profitAllot, not from the balance row.
			vl.setIcurrate(getCurRate(iBalance, iBalance_F, profitAllot.getString("cOperator"), profitAllot.getIntValue("iPrecision")));
		}else{
			vl.setCcurguid(dbSvr.getStringResult("select cGUID from GL_Currency where iNative=1", new Object[0]));
			vl.setIcurrate("1");
		}
		
		// Unlike the profit line, the unit is set whenever profitAllot has one; the unit price
		// is worked out only from a nonzero quantity.
		if(StringUtils.isNotBlank(profitAllot.getCuomguid())){
			vl.setCuomguid(profitAllot.getCuomguid());
			if(iBalanceQTY.compareTo(BigDecimal.ZERO) != 0)
				vl.setIunitprice(iBalance_F.divide(iBalanceQTY, priceDec, BigDecimal.ROUND_HALF_UP).toPlainString());
		}

		setAcctItems(vl,balance);

		return vl;
	}

	/**
	 * Returns null without saving when there are no nonzero balances; otherwise it returns
	 * whatever saveVou returns.
	 */
	public Map save() {
		Voucher voucher = createVoucher();
		if (voucher == null)
			return null;
		
		VouCrudExcludeRService vces = new VouCrudExcludeRService();
		return vces.saveVou(voucher, "save");
	}

	/**
	 * Copies each dimension that is non-null in the row onto the line, using keys exactly as
	 * spelled here. Only supplier and customer rows also set dtrandate.
	 */
	private void setAcctItems(VoucherLine vouLine, Map acctItem) {
		if (acctItem.get("cSupGUID") != null) {
			vouLine.setCsupguid(MapUtils.getString(acctItem, "cSupGUID"));
			vouLine.setDtrandate(MapUtils.getString(acctItem, "dtrandate"));
		}
		if (acctItem.get("CFuntionOutGUID") != null) {
			vouLine.setCfuntionoutguid(MapUtils.getString(acctItem,"CFuntionOutGUID"));
		}
		if (acctItem.get("CRevenueGUID") != null) {
			vouLine.setCrevenueguid(MapUtils.getString(acctItem, "CRevenueGUID"));
		}
		if (acctItem.get("cEmpGUID") != null) {
			vouLine.setCempguid(MapUtils.getString(acctItem, "cEmpGUID"));
		}
		if (acctItem.get("CEcomomicOutGUID") != null) {
			vouLine.setCecomomicoutguid(MapUtils.getString(acctItem,"CEcomomicOutGUID"));
		}
		if (acctItem.get("cCustGUID") != null) {
			vouLine.setCcustguid(MapUtils.getString(acctItem, "cCustGUID"));
			vouLine.setDtrandate(MapUtils.getString(acctItem, "dtrandate"));
		}
		if (acctItem.get("cDeptGUID") != null) {
			vouLine.setCdeptguid(MapUtils.getString(acctItem, "cDeptGUID"));
		}
		if (acctItem.get("cMateGUID") != null) {
			vouLine.setCmateguid(MapUtils.getString(acctItem, "cMateGUID"));
		}
		if (acctItem.get("cStorGUID") != null) {
			vouLine.setCstorguid(MapUtils.getString(acctItem, "cStorGUID"));
		}
		if (acctItem.get("cAccItemGUID1") != null) {
			vouLine.setCaccitemguid1(MapUtils.getString(acctItem,"cAccItemGUID1"));
		}
		if (acctItem.get("cAccItemGUID2") != null) {
			vouLine.setCaccitemguid2(MapUtils.getString(acctItem,"cAccItemGUID2"));
		}
		if (acctItem.get("cAccItemGUID3") != null) {
			vouLine.setCaccitemguid3(MapUtils.getString(acctItem,"cAccItemGUID3"));
		}
		if (acctItem.get("cAccItemGUID4") != null) {
			vouLine.setCaccitemguid4(MapUtils.getString(acctItem,"cAccItemGUID4"));
		}
		if (acctItem.get("cAccItemGUID5") != null) {
			vouLine.setCaccitemguid5(MapUtils.getString(acctItem,"cAccItemGUID5"));
		}
		if (acctItem.get("cAccItemGUID6") != null) {
			vouLine.setCaccitemguid6(MapUtils.getString(acctItem,"cAccItemGUID6"));
		}
		if (acctItem.get("cAccItemGUID7") != null) {
			vouLine.setCaccitemguid7(MapUtils.getString(acctItem,"cAccItemGUID7"));
		}
		if (acctItem.get("cAccItemGUID8") != null) {
			vouLine.setCaccitemguid8(MapUtils.getString(acctItem,"cAccItemGUID8"));
		}
		if (acctItem.get("cAccItemGUID9") != null) {
			vouLine.setCaccitemguid9(MapUtils.getString(acctItem,"cAccItemGUID9"));
		}
		if (acctItem.get("cAccItemGUID10") != null) {
			vouLine.setCaccitemguid10(MapUtils.getString(acctItem,"cAccItemGUID10"));
		}
		if (acctItem.get("cprojectguid") != null) {
			vouLine.setCprojectguid(MapUtils.getString(acctItem,"cprojectguid"));
		}
	}
	
	public String toString(BigDecimal bd){
		return MathUtil.toString(bd,2);
	}
}
