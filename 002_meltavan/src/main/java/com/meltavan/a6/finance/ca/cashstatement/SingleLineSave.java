/*
 * Save handler for the single-line cash journal form. setValue maps configuration attributes to
 * five SqlInfo statements. doSubmitAction checks the exchange rate, the start date and the
 * account, puts the year and period on the bus, then calls exeInsert when cguid is blank and
 * exeUpdate otherwise. When preference U3_CA_MakeAccount is "y", both methods also write one
 * linked counterpart. This is either a bank journal row through insertCorpsql or a mirrored cash
 * row through insertsql, after AccountToExchRate has set the currency and rate of the opposite
 * account. Every step reads and overwrites the same DataMsgBus, so the order of the sends decides
 * what each statement binds.
 */
package com.meltavan.a6.finance.ca.cashstatement;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.a6.finance.business.util.SqlUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 单行编辑，保存和修改动作（参照）
 * 
 * @Package com.meltavan.a6.finance.ca.cashstatement
 * @ClassName: SingleLineSave.java
 */
public class SingleLineSave extends SqlPlugin implements SubmitListener {

	/**
	 * Used for the main cash row and also for the mirrored cash row that linkage creates.
	 */
	public SqlInfo insertsql;
	public SqlInfo updatesql;
	public SqlInfo insertCorpsql;
	/**
	 * Filled from the attribute named "deleteBankSqlid".
	 */
	public SqlInfo deleteCorpsql;
	public SqlInfo deleteCashsql;

	/**
	 * Each matching attribute fills one field, and other names are ignored. A statement must be
	 * configured before a submit reaches the method that uses it.
	 */
	@Override
	public void setValue(String attrib, String val) {
		if ("insertsqlid".equals(attrib)) {
			insertsql = this.createSqlWithId(val);
		}
		if ("updatesqlid".equals(attrib)) {
			updatesql = this.createSqlWithId(val);
		}
		if ("insertCorpsqlid".equals(attrib)) {
			insertCorpsql = this.createSqlWithId(val);
		}
		if ("deleteBankSqlid".equals(attrib)) {
			deleteCorpsql = this.createSqlWithId(val);
		}
		if ("deleteCashSqlid".equals(attrib)) {
			deleteCashsql = this.createSqlWithId(val);
		}
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// 判断是否有币种，无科目汇率，必须先设置科目汇率
		String currency = bus.getString("currency");
		String dDate = bus.getString("dDate");
		BigDecimal exchRate = CashUtil.getExchRate(currency, dDate);
		// compareTo ignores scale, so a rate of 0.00 counts as zero just as 0 does. equals would
		// treat them as different.
		if (exchRate.compareTo(new BigDecimal(0)) == 0) {
			throw new BusinessException("科目有外币核算,目前没有汇率,请先设置汇率。");
		}

		// Set before both branches, so the insert and update statements can bind the creator.
		bus.send("cCreatorGUID", SecurityService.getId());
		// 启用日期小于日记账日期
		dDate = bus.getString("dDate");
		String dBeginDate = CashUtil.getCashStartDate(bus
				.getString("cAccountGUID"));

		// 检测启用信息是否被删除了
		if (StringUtils.isBlank(dBeginDate)) {
			throw new BusinessException("启用信息被删除，请重新进行现金期初录入");
		}

		// Plain string comparison. It orders dates correctly only when both strings use the same
		// zero-padded year-month-day layout.
		if (dDate.compareTo(dBeginDate) < 0) {
			throw new BusinessException("日期不能小于启用日期！");
		}
		// 会计期间
		Map dateSet = CashUtil.getPeriodByDate(dDate);
		// The lowercase keys from the period map are resent under the names the configured SQL
		// binds.
		Object iYear = dateSet.get("iyear");
		Object iPeriod = dateSet.get("imonth");
		bus.send("iYear", iYear);
		bus.send("iPeriod", iPeriod);
		String cguid = bus.getString("cguid");

		if (StringUtils.isBlank(cguid)) // 添加
		{
			if (!CashUtil.isAccountValid(bus.getString("cAccountGUID"))) {
				throw new BusinessException("科目已被禁用，不能新增此科目日记账");
			}

			exeInsert(bus);
			// exeInsert leaves the generated key under cGUID. Writing it to the form makes the
			// next submit of the same row take the update path.
			form.updateWidgetValue("cguid", bus.get("cGUID"));
			Object cashObj = bus.get("cBankGUID");
			// cBankGUID is set only when a linked bank row was written. Otherwise an absent value
			// is shown as an empty string.
			String value = cashObj == null ? "" : cashObj.toString();
			form.updateWidgetValue("cBankGUID", value);
		} else// 状态为修改
		{
			// 获取界面的科目
			String cAccountGUID = bus.getString("cAccountGUID");
			// 获得数据库中的科目
			String cashSql = "select cAccountGUID from ca_cashstatement where cguid='"
					+ cguid.replace("'", "''") + "'";
			String accountInDB = SqlUtil.exeForString(cashSql);
			/*
			 * 如果两个科目不同，则判断新科目是否被禁用。
			 */
			if (accountInDB == null) {
				// A null result means no row with that id exists any more.
				throw new BusinessException("日记账已经被并发修改,请刷新后重新操作.");
			}
			// The enabled check runs only when the account changed, so a row already on a disabled
			// account can still be saved unchanged.
			if (!accountInDB.equals(cAccountGUID)) {
				if (!CashUtil.isAccountValid(cAccountGUID)) {
					throw new BusinessException("科目已被禁用，日记账科目不能修改为此科目");
				}
			}
			exeUpdate(bus);
			form.updateWidgetValue("cguid", cguid);
			Object cashObj = bus.get("cBankGUID");
			String value = cashObj == null ? "" : cashObj.toString();
			form.updateWidgetValue("cBankGUID", value);
		}
	}

	/**
	 * 保存
	 * 
	 * @param bus
	 */
	public void exeInsert(DataMsgBus bus) {
		// 自动生成的日记账的cGUID
		String cashGUID = SimpleKey.getInstance().genKey();
		bus.send("cTimeStamp", System.nanoTime());
		bus.send("cGUID", cashGUID);
		// 将内容保存到现金日记账表
		Eso cashEso = insertsql.getEso(bus);
		// The main row is inserted first, under cashGUID, so the counterpart written below can
		// point back to it through cToAccountRelation.
		getDbService().execute(cashEso);
		if ("y".equals(Prefer.get("U3_CA_MakeAccount")))// 该值为y的时候，联动生成银行或现金日记账
		{
			String BankTrue = bus.getString("BankTrue");
			String CashTrue = bus.getString("CashTrue");
			String bankGUID = "";
			if ("true".equals(BankTrue))// 勾选了"生成银行日记账"
			{
				// 判断输入日期是否大于启用日期，大于进行生成逻辑。
				String dDate = bus.getString("dDate");
				String bankAcctGUID = bus.getString("cBankAcctGUID") == null ? "" : bus.getString("cBankAcctGUID").toString();// 获得银行账户GUID
				// 判断启用冲突
				if (!bankAcctGUID.equals("")
						&& dDate.compareTo(CashUtil.getBankStartDate(
								bankAcctGUID, bus.getString("cToAcctGUID"))) >= 0) {
					bankGUID = SimpleKey.getInstance().genKey();
					// 币种
					AccountToExchRate(bus);
					// A direction of "1" becomes "-1", and any other value becomes "1". The
					// flipped value goes into ToiDCDir, so iDCDir keeps the main row's direction.
					String ToiDCDir = bus.getString("iDCDir").equals("1") ? "-1"
							: "1";
					bus.send("ToiDCDir", ToiDCDir);
					bus.send("cTimeStamp", System.nanoTime());
					bus.send("cBankGUID", bankGUID);
					bus.send("cToAccountRelation", cashGUID);// 关联来源日记账
					// The value 3 marks the row as cross-generated.
					bus.send("iDataSource", 3);
					Eso bankEso = insertCorpsql.getEso(bus);
					getDbService().execute(bankEso);
				}
			} else if ("true".equals(CashTrue))// 勾选了"生成现金日记账"
			{
				String cashGUIDNew = SimpleKey.getInstance().genKey();// 同时生成新cash日记账录的GUID
				// 币种
				AccountToExchRate(bus);
				String cAccountGUID = bus.getString("cAccountGUID");
				String cToAcctGUID = bus.getString("cToAcctGUID");
				// bus is shared by both inserts, so its fields are overwritten for the counterpart.
				// Afterwards cGUID is restored so the form gets the original id, but iDCDir and
				// the account fields stay swapped.
				bus.send("cGUID", cashGUIDNew);
				String iDCDir = bus.getString("iDCDir").equals("1") ? "-1" : "1";// 上一条和下一条要进行方向借贷方向的互换
				bus.send("iDCDir", iDCDir);
				bus.send("cTimeStamp", System.nanoTime());// 时间戳
				bus.send("cToAccountRelation", cashGUID);// 关联来源日记账
				bus.send("iDataSource", 3);// 数据来源交叉生成
				bus.send("cAccountGUID", cToAcctGUID);
				bus.send("cToAcctGUID", cAccountGUID);
				// 插入新的cash现金日记账记录
				Eso cashEso_New = insertsql.getEso(bus);
				getDbService().execute(cashEso_New);
				// 设置cGUID为原本的id
				bus.send("cGUID", cashGUID);
			}
		}
	}

	/**
	 * 联动修改
	 * 
	 * @param bus
	 */
	public void exeUpdate(DataMsgBus bus) {
		// Both delete statements run before the update and before any new counterpart. Clearing
		// both checkboxes therefore leaves the edited row with no linked rows.
		bus.send("cTimeStamp", System.nanoTime());// 更新时间戳
		// 得到update语句
		Eso cashEso = updatesql.getEso(bus);

		// 删除原有的已生成的现金日记账和银行日记账的联动数据
		Eso deleteCashEso1 = deleteCashsql.getEso(bus);
		getDbService().execute(deleteCashEso1);
		Eso deleteCashEso2 = deleteCorpsql.getEso(bus);
		getDbService().execute(deleteCashEso2);

		getDbService().execute(cashEso);

		if ("y".equals(Prefer.get("U3_CA_MakeAccount")))// 该值为y的时候，联动生成银行或现金日记账
		{
			String BankTrue = bus.getString("BankTrue");
			String CashTrue = bus.getString("CashTrue");
			String bankGUID = "";
			if ("true".equals(BankTrue))// 勾选了"生成银行日记账"
			{
				// 判断输入日期是否大于启用日期，大于进行生成逻辑。
				String dDate = bus.getString("dDate");
				String bankAcctGUID = bus.getString("cBankAcctGUID") == null ? "" : bus.getString(
						"cBankAcctGUID").toString();// 获得银行账户GUID
				// 判断启用冲突
				if (!bankAcctGUID.equals("")
						&& dDate.compareTo(CashUtil.getBankStartDate(
								bankAcctGUID, bus.getString("cToAcctGUID"))) >= 0) {
					bankGUID = SimpleKey.getInstance().genKey();
					// 币种
					AccountToExchRate(bus);
					String ToiDCDir = bus.getString("iDCDir").equals("1") ? "-1"
							: "1";
					bus.send("ToiDCDir", ToiDCDir);
					bus.send("cTimeStamp", System.nanoTime());
					bus.send("cBankGUID", bankGUID);
					// Links to whatever id the bus holds under cGUID at this point.
					bus.send("cToAccountRelation", bus.get("cGUID"));// 关联来源日记账
					bus.send("iDataSource", 3);
					Eso bankEso = insertCorpsql.getEso(bus);
					getDbService().execute(bankEso);
				}
			} else if ("true".equals(CashTrue))// 勾选了"生成现金日记账"
			{
				AccountToExchRate(bus);
				String cAccountGUID = bus.getString("cAccountGUID");
				String cToAcctGUID = bus.getString("cToAcctGUID");
				String iDCDir = bus.getString("iDCDir").equals("1") ? "-1" : "1";// 上一条和下一条要进行方向借贷方向的互换
				bus.send("iDCDir", iDCDir);// 日记账借贷
				bus.send("cTimeStamp", System.nanoTime());// 时间戳
				// The link uses the form's cguid key, while the bank branch reads cGUID.
				bus.send("cToAccountRelation", bus.getString("cguid"));// 关联来源日记账
				bus.send("iDataSource", 3);// 数据来源交叉生成
				bus.send("cAccountGUID", cToAcctGUID);
				bus.send("cToAcctGUID", cAccountGUID);
				// The fresh key replaces cGUID after the link fields are set and is not restored.
				// doSubmitAction writes its own cguid variable back to the form.
				bus.send("cGUID", SimpleKey.getInstance().genKey());
				Eso cashEso_New = insertsql.getEso(bus);
				getDbService().execute(cashEso_New);
			}
		}
	}

	/**
	 * 设置币种
	 */
	public void AccountToExchRate(DataMsgBus bus) {
		// Takes the currency of the opposite account, because the counterpart row is booked on
		// that account.
		String AcctRelation = bus.getString("cToAcctGUID");
		String newcurrency = CashUtil.getCurrency(AcctRelation);// 设置科目（截获）
		String oldcurrency = ObjectUtils.toString(bus.get("currency"));
		bus.send("currency", newcurrency);// 币种设置，用于外币核算内扣减

		String dDate = bus.getString("dDate");// 业务日期
		// A blank oldiExchRate or iAmount_F becomes 0, because the BigDecimal constructor rejects
		// an empty string.
		BigDecimal iExchRate = new BigDecimal(StringUtils.isEmpty(ObjectUtils.toString(bus
				.get("oldiExchRate"))) ? "0" : ObjectUtils.toString(bus
				.get("oldiExchRate")));
		BigDecimal iAmount_F = new BigDecimal(StringUtils.isEmpty(ObjectUtils.toString(bus
				.get("iAmount_F"))) ? "0" : ObjectUtils.toString(bus
				.get("iAmount_F")));// 外币值

		String iAmount = bus.getString("iAmount");// 金额无币种为主币
		// iAmount must hold a numeric string, or the BigDecimal constructor throws.
		BigDecimal iAmount_m = new BigDecimal(iAmount);

		// A missing old currency becomes "" through ObjectUtils.toString. So any non-empty new
		// currency triggers a fresh rate and amount; equal currencies keep the form's old values.
		if (!oldcurrency.equals(newcurrency))// 旧币种（选中记录的币种）和新币种（截取的科目对应币种）不同时，汇率重新获取
		{
			iExchRate = CashUtil.getExchRate(newcurrency, dDate);// 新的汇率
			iAmount_F = CashUtil.getAMT_F(iAmount_m, newcurrency, dDate);// 外币值
		}
		bus.send("iExchRate", iExchRate);// 汇率
		String otherCash = bus.getString("otherCash");
		// When otherCash is "true", the computed foreign amount is replaced by zero.
		if( "true".equals(otherCash)){
			// 外币值始终为0
			bus.send("iAmount_F", new BigDecimal(0));
		}else{
			bus.send("iAmount_F", iAmount_F);// 金额外币
		}	
	}

}
