/*
 * Validates, loads, copies, saves and deletes fixed-asset cards and their rows in FA_Cards,
 * FA_FixAccount, FA_CardDept and FA_CardDevice, and builds the SQL that picks the cards to
 * depreciate in a period. Validation comes in layers that callers combine: checkTempSaveCard
 * enforces upper bounds and period dates, checkSaveCard enforces positive amounts and required
 * fields, and checkAddCard and checkModifyCard enforce unique barcodes and asset codes, generating
 * fresh codes in a loop instead of failing when the card or the asset-code preference allows it.
 * Many rules switch on preference values read through Prefer. Writes are Crud-built insert, update
 * or delete statements, and child rows are removed before their FA_Cards row. copySaveCards
 * inserts cards before their FixAccount rows so it can read back each stored iNumber for the link.
 */
package com.meltavan.a6.finance.business.fa.service;

import com.meltavan.a6.finance.business.base.service.PeriodInfoService;
import com.meltavan.a6.finance.business.base.service.UtilService;
import com.meltavan.a6.finance.business.fa.model.Card;
import com.meltavan.a6.finance.business.fa.model.CardDept;
import com.meltavan.a6.finance.business.fa.model.CardDevice;
import com.meltavan.a6.finance.business.fa.model.DeprLineDept;
import com.meltavan.a6.finance.business.fa.model.FixAccount;
import com.meltavan.a6.finance.business.fa.util.KeyUtils;
import com.meltavan.a6.finance.business.util.ListMapUtils;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.DateUtil;
import com.meltavan.platform.view.DataMsgBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class CardService {

	/**
	 * Both constructors build the four helper services over this same DbSvr instance. Some methods
	 * instead create their own helpers with no-argument constructors.
	 */
	private DbSvr db;
	private PeriodInfoService pis;
	private UtilService us;
	private CardDeptService cds;
	private CardDeviceService cdevices;

	/**
	 * Uses DbSvr.getDbService(null) for the connection object and builds every helper over it.
	 */
	public CardService() {
		db = DbSvr.getDbService(null);
		pis = new PeriodInfoService(db);
		us = new UtilService(db);
		cds = new CardDeptService(db);
		cdevices = new CardDeviceService(db);
	}

	/**
	 * Lets a caller pass in the DbSvr, so this service and its helpers run their statements
	 * through the caller's instance.
	 */
	public CardService(DbSvr db) {
		this.db = db;
		pis = new PeriodInfoService(db);
		us = new UtilService(db);
		cds = new CardDeptService(db);
		cdevices = new CardDeviceService(db);
	}

	/**
	 * Inserts one FA_FixAccount row whose columns come from the FixAccount's entries.
	 */
	public void addCardFixAccount(FixAccount cardFix) {
		Crud insert = new Crud("FA_FixAccount");
		insert.defineValue(cardFix);
		db.execute(insert.getInsertEso());
	}

	/**
	 * Deletes the device and department rows before the FA_Cards row they hang from by cHeadGUID,
	 * so no child row is left pointing at a missing card.
	 */
	public void deleteCard(String cCardGUID) {
		db.update("delete from FA_CardDevice where cHeadGUID=?",
				new Object[] { cCardGUID });
		db.update("delete from FA_CardDept where cHeadGUID=?",
				new Object[] { cCardGUID });
		db.update("delete from FA_Cards where cGUID=?",
				new Object[] { cCardGUID });
	}

	/**
	 * Finds the card ID through FA_Cards by GUID, so it must run while the FA_Cards row still
	 * exists; after deleteCard the subquery matches nothing and no FixAccount row is deleted.
	 */
	public void deleteFixAccount(String cCardGUID) {
		db.update(
				"delete from FA_FixAccount where cCardID=(select cCardID from FA_Cards where cGUID=?)",
				new Object[] { cCardGUID });
	}

	/**
	 * A null department or device list leaves the stored child rows untouched, while an empty list
	 * clears them, because the delete runs before the save. The FA_Cards row is always inserted,
	 * never updated.
	 */
	public void saveCard(Card card) {
		if (card.getCardDept() != null) {
			cds.deleteCardDept(card.getCguid());
			cds.saveCardDepts(card.getCardDept());
		}
		if (card.getCardDevice() != null) {
			cdevices.deleteCardDevices(card.getCguid());
			cdevices.saveCardDevices(card.getCardDevice());
		}
		if (card.getFixAccount() != null) {
			addCardFixAccount(card.getFixAccount());
		}
		Crud insertCard = new Crud("FA_Cards");
		insertCard.defineValue(card);
		db.execute(insertCard.getInsertEso());
	}

	/**
	 * Removes every FixAccount row linked to one card through iRelNumber, whatever its year and
	 * period.
	 */
	public void delCardFixAccount(String iRelNumber) {
		Crud del = new Crud("FA_FixAccount");
		del.defineCondition("iRelNumber", new Object[] { iRelNumber });
		db.execute(del.getDeleteEso());
	}

	public void updateCardFixAccount(FixAccount cardFix) {
		Crud update = new Crud("FA_FixAccount");
		// cGUID is removed from the caller's object so the update does not write it. Only the
		// card's row of the object's year and period is matched.
		cardFix.remove("cGUID");
		update.defineValue(cardFix);
		update.defineCondition("cCardID;iYear;iPeriod", cardFix);
		db.execute(update.getUpdateEso());
	}

	/**
	 * 暂存校验
	 * 
	 * @param card
	 */
	public void tempSaveCard(Card card) {
		// Validates only and then clears cNewYear and cNewPeriod on the passed card; nothing is
		// written to the database here.
		checkTempSaveCard(card);
		card.setCnewyear(null);
		card.setCnewperiod(null);
	}

	/**
	 * 校验暂存卡片
	 * 
	 * @param card
	 */
	public void checkTempSaveCard(Card card) {
		// The checks run in order and stop at the first failure: module state, required kind and
		// name, name length, upper bounds, period dates, and finally the usage consistency rules.
		if (!(us.isStart("FA"))) {
			throw new CodeException("finance_fa_fanotstart");
		}
		// An opening-balance (init) card is refused once isTerminated("FA") returns true, with the
		// extra text appended to the message.
		if (card.isInitCard() && us.isTerminated("FA")) {
			throw new CodeException("finance_fa_inited", "，不能保存期初卡片");
		}

		if (StringUtils.isBlank(card.getCkindguid())) {
			throw new CodeException("finance_fa_notNull", "资产类别");
		}
		if (StringUtils.isBlank(card.getCassetname())) {
			throw new CodeException("finance_fa_notNull", "资产名称");
		}
		// Each character outside the single-byte range becomes four characters before the length
		// is taken, so such characters count as four against the limit of 100. Example: a name of
		// 30 such characters measures 120 and is rejected, while a name of 100 ASCII characters
		// passes.
		if (card.getCassetname().replaceAll("[^\\x00-\\xff]", "'xx'").length() > 100) {
			throw new CodeException("finance_fa_assetName_tooLong");
		}
		// Each numeric field is compared against a fixed maximum of twelve nines, and a value
		// above it throws finance_fa_biger with the field label and the limit.
		if (card.getBigDecimal("iAssetQTY")
				.compareTo(new BigDecimal("999999999999")) > 0) {
			throw new CodeException("finance_fa_biger", "资产数量", "999999999999");
		}
		if (card.getBigDecimal("iOrgAMT").compareTo(
				new BigDecimal("999999999999")) > 0) {
			throw new CodeException("finance_fa_biger", "原币金额", "999999999999");
		}
		if (card.getBigDecimal("iOrgValueBuyAmt").compareTo(
				new BigDecimal("999999999999")) > 0) {
			throw new CodeException("finance_fa_biger", "购进原始值", "999999999999");
		}
		if (card.getBigDecimal("iExchRate").compareTo(
				new BigDecimal("999999999999")) > 0) {
			throw new CodeException("finance_fa_biger", "汇率", "999999999999");
		}
		if (card.getBigDecimal("iExtraChargeAmt").compareTo(
				new BigDecimal("999999999999")) > 0) {
			throw new CodeException("finance_fa_biger", "记账费用", "999999999999");
		}
		if (card.getBigDecimal("iDeprBuyAmt").compareTo(
				new BigDecimal("999999999999")) > 0) {
			throw new CodeException("finance_fa_biger", "原始累计折旧",
					"999999999999");
		}
		if (card.getBigDecimal("iValueAmt").compareTo(
				new BigDecimal("999999999999")) > 0) {
			throw new CodeException("finance_fa_biger", "资产原值", "999999999999");
		}
		if (card.getBigDecimal("iAccudepr").compareTo(
				new BigDecimal("999999999999")) > 0) {
			throw new CodeException("finance_fa_biger", "累计折旧", "999999999999");
		}
		if (card.getBigDecimal("iLifeYears").compareTo(
				new BigDecimal("999999999999")) > 0) {
			throw new CodeException("finance_fa_biger", "预计使用年限",
					"999999999999");
		}
		if (card.getBigDecimal("iLifePeriods").compareTo(
				new BigDecimal("999999999999")) > 0) {
			throw new CodeException("finance_fa_biger", "预计使用期间/预计使用工作量",
					"999999999999");
		}
		if (card.getBigDecimal("iPeriodsUsed").compareTo(
				new BigDecimal("999999999999")) > 0) {
			throw new CodeException("finance_fa_biger", "已使用期间/已使用工作量",
					"999999999999");
		}
		if (card.getBigDecimal("iResiDueValRate").compareTo(
				new BigDecimal("999999999999")) > 0) {
			throw new CodeException("finance_fa_biger", "预计净残值率",
					"999999999999");
		}
		if (card.getBigDecimal("iResiDueVal").compareTo(
				new BigDecimal("999999999999")) > 0) {
			throw new CodeException("finance_fa_biger", "预计净残值", "999999999999");
		}
		if (card.getBigDecimal("iNetResiduals").compareTo(
				new BigDecimal("999999999999")) > 0) {
			throw new CodeException("finance_fa_biger", "净值", "999999999999");
		}
		if (card.getBigDecimal("iYAccudeprAmt").compareTo(
				new BigDecimal("999999999999")) > 0) {
			throw new CodeException("finance_fa_biger", "本年累计折旧",
					"999999999999");
		}
		if (card.getBigDecimal("iAMiuValueRead").compareTo(
				new BigDecimal("999999999999")) > 0) {
			throw new CodeException("finance_fa_biger", "减值准备", "999999999999");
		}
		if (card.getBigDecimal("iNetPlaces").compareTo(
				new BigDecimal("999999999999")) > 0) {
			throw new CodeException("finance_fa_biger", "净额", "999999999999");
		}
		// No current FA period means the module counts as not started, with the same error as the
		// isStart check.
		Map currentPeriod = pis.getCurrentPer("FA");
		if (MapUtils.isEmpty(currentPeriod)) {
			throw new CodeException("finance_fa_fanotstart");
		}

		// The current period's year and month fetch its begin date, which is the boundary for both
		// the accounting date and the begin-use date below; a null date on the card skips its
		// check.
		String iYear = MapUtils.getString(currentPeriod, "iYear");
		String iMonth = MapUtils.getString(currentPeriod, "iMonth");
		Map currentPeriodDate = pis.getPeriodDateMap(iYear, iMonth);
		Date dOverDate = DateUtil.str2Date(card.getDacctdate());
		Date dBeginDate = DateUtil.str2Date(MapUtils.getString(
				currentPeriodDate, "dBeginDate"));
		Date dBeginUseDate = DateUtil.str2Date(card.getDBeginUseDate());
		// Opening-balance cards must predate the current period, so a date on or after its begin
		// date fails. New cards must fall inside or after it, so a date before its begin date
		// fails.
		if (card.isInitCard()) {
			if (dOverDate != null && dOverDate.compareTo(dBeginDate) >= 0) {
				throw new CodeException("finance_fa_init_dAcctDate", iYear
						+ "-" + iMonth, dBeginDate.toString());
			}
			if (dBeginUseDate != null
					&& dBeginUseDate.compareTo(dBeginDate) >= 0) {
				throw new CodeException("finance_fa_init_dBeginDate", iYear
						+ "-" + iMonth, dBeginDate.toString());
			}
		} else {
			if (dOverDate != null && dOverDate.compareTo(dBeginDate) < 0) {
				throw new CodeException("finance_fa_add_dAcctDate", iYear + "-"
						+ iMonth, dBeginDate.toString());
			}
			if (dBeginUseDate != null
					&& dBeginUseDate.compareTo(dBeginDate) < 0) {
				throw new CodeException("finance_fa_add_dBeginDate", iYear
						+ "-" + iMonth, dBeginDate.toString());
			}
		}

		// Example: 60 life periods with 61 used fails, and 60 with 60 passes.
		if (card.getILifePeriods().compareTo(card.getIPeriodsUsed()) < 0) {
			throw new CodeException("finance_fa_lifePeriods");
		}
		// Accumulated depreciation and used periods must be zero together or nonzero together.
		// Example: accudepr 0 with 3 periods used fails, 1200 with 3 passes, and 0 with 0 passes.
		// compareTo ignores scale, so 0.00 counts as zero.
		if ((card.getAccudepr().compareTo(BigDecimal.ZERO) == 0) ^ (card.getIPeriodsUsed().compareTo(BigDecimal.ZERO) == 0)) {
			throw new CodeException("finance_fa_accudepr_usedPeriods");
		}
	}

	/**
	 * 卡片保存校验
	 * 
	 * @param card
	 */
	public void checkSaveCard(Card card) {
		// Unlike the temp-save check, this one requires quantity, original amount, exchange rate,
		// asset value, life years and life periods to be strictly positive. The remaining amounts
		// may be zero but not negative.
		if (card.getBigDecimal("iAssetQTY").compareTo(BigDecimal.ZERO) <= 0) {
			throw new CodeException("finance_fa_need_biger", "资产数量", "0");
		}
		if (card.getBigDecimal("iOrgAMT").compareTo(BigDecimal.ZERO) <= 0) {
			throw new CodeException("finance_fa_need_biger", "原币金额", "0");
		}
		if (card.getBigDecimal("iOrgValueBuyAmt").compareTo(BigDecimal.ZERO) < 0) {
			throw new CodeException("finance_fa_need_biger", "购进原始值", "0");
		}
		if (card.getBigDecimal("iExchRate").compareTo(BigDecimal.ZERO) <= 0) {
			throw new CodeException("finance_fa_need_biger", "汇率", "0");
		}
		if (card.getBigDecimal("iExtraChargeAmt").compareTo(BigDecimal.ZERO) < 0) {
			throw new CodeException("finance_fa_need_biger", "记账费用", "0");
		}
		if (card.getBigDecimal("iDeprBuyAmt").compareTo(BigDecimal.ZERO) < 0) {
			throw new CodeException("finance_fa_need_biger", "原始累计折旧", "0");
		}
		if (card.getBigDecimal("iValueAmt").compareTo(BigDecimal.ZERO) <= 0) {
			throw new CodeException("finance_fa_need_biger", "资产原值", "0");
		}
		if (card.getBigDecimal("iAccudepr").compareTo(BigDecimal.ZERO) < 0) {
			throw new CodeException("finance_fa_need_biger", "累计折旧", "0");
		}
		if (card.getBigDecimal("iLifeYears").compareTo(BigDecimal.ZERO) <= 0) {
			throw new CodeException("finance_fa_need_biger", "预计使用年限", "0");
		}
		if (card.getBigDecimal("iLifePeriods").compareTo(BigDecimal.ZERO) <= 0) {
			throw new CodeException("finance_fa_need_biger",
					"预计使用期间/预计使用工作量", "0");
		}
		if (card.getBigDecimal("iPeriodsUsed").compareTo(BigDecimal.ZERO) < 0) {
			throw new CodeException("finance_fa_need_biger",
					"已使用期间/已使用工作量", "0");
		}
		if (card.getBigDecimal("iResiDueValRate").compareTo(BigDecimal.ZERO) < 0) {
			throw new CodeException("finance_fa_need_biger", "预计净残值率", "0");
		}
		if (card.getBigDecimal("iResiDueVal").compareTo(BigDecimal.ZERO) < 0) {
			throw new CodeException("finance_fa_need_biger", "预计净残值", "0");
		}
		if (card.getBigDecimal("iNetResiduals").compareTo(BigDecimal.ZERO) < 0) {
			throw new CodeException("finance_fa_need_biger", "净值", "0");
		}
		if (card.getBigDecimal("iYAccudeprAmt").compareTo(BigDecimal.ZERO) < 0) {
			throw new CodeException("finance_fa_need_biger", "本年累计折旧", "0");
		}
		if (card.getBigDecimal("iAMiuValueRead").compareTo(BigDecimal.ZERO) < 0) {
			throw new CodeException("finance_fa_need_biger", "减值准备", "0");
		}
		if (card.getBigDecimal("iNetPlaces").compareTo(BigDecimal.ZERO) < 0) {
			throw new CodeException("finance_fa_need_biger", "净额", "0");
		}
		// GL_Param_CurrDecLen gives the number of decimals the residual value is rounded to; a
		// non-numeric preference makes parseInt throw.
		int cur_prec = Integer.parseInt(Prefer.get("GL_Param_CurrDecLen"));
		// The stored residual value must equal value times rate/100, rounded HALF_UP to that
		// precision. Example: value 10000, rate 5 and precision 2 give 500.00, so a stored 500
		// passes (compareTo ignores scale) and 499.99 fails. Dividing by 100 always terminates, so
		// divide() cannot throw here.
		if (card.getIValueAMT()
				.multiply(card.getIresiDueValRate().divide(new BigDecimal(100)))
				.setScale(cur_prec, BigDecimal.ROUND_HALF_UP).compareTo(card.getIResiDueVal()) != 0) {
			throw new CodeException("finance_fa_residueval_error");
		}
		if (StringUtils.isBlank(card.getCstatusGUID())) {
			throw new CodeException("finance_fa_noStatus");
		}
		if (StringUtils.isBlank(card.getCalterModeGUID())) {
			throw new CodeException("finance_fa_noAlterMode");
		}
		if (StringUtils.isBlank(card.getCbarcode())) {
			throw new CodeException("finance_fa_noBarCode");
		}
		if (StringUtils.isBlank(card.getCeconomicUse())) {
			throw new CodeException("finance_fa_noEconomicUse");
		}
		if (StringUtils.isBlank(card.getDacctdate())) {
			throw new CodeException("finance_fa_noAcctDate");
		}
		if (StringUtils.isBlank(card.getDBeginUseDate())) {
			throw new CodeException("finance_fa_noBeginDate");
		}
		if (StringUtils.isBlank(card.getCdeprMethodGUID())) {
			throw new CodeException("finance_fa_noDeprMethod");
		}
		if (StringUtils.isBlank(card.getCdeprRule())) {
			throw new CodeException("finance_fa_noDeprRule");
		}
		// The tax checks apply only to cards that are not opening-balance cards: tax must be below
		// the original amount, and the rate must be in [0, 100).
		if (!card.isInitCard()) {
			if (card.getItax().compareTo(card.getIorgAMT()) >= 0) {
				throw new CodeException("finance_fa_tax_orgamt");
			}
			if (card.getItaxRate().compareTo(BigDecimal.ZERO) < 0
					|| card.getItaxRate().compareTo(new BigDecimal(100)) >= 0) {
				throw new CodeException("finance_fa_taxrate");
			}
		}
	}

	/**
	 * 编辑卡片校验，不通过抛出异常
	 * 
	 * @param card
	 */
	public void checkModifyCard(Card card) {
		// Runs the period, ownership, depreciation and voucher checks first and then the
		// code-uniqueness checks, which may change the barcode or asset code on the passed card.
		preCheckModifyCard(card);
		// A barcode clash counts only against other cards (different cCardID) with iStatus=1. A
		// temp card gets a newly generated barcode, retried until one is unused; any other card
		// fails. The bus is rebuilt from the card's current entries on each pass.
		if (!(checkMultBarCode(card.getCbarcode(), card.getCcardid()))) {
			if (card.isTempCard()) {
				do {
					DataMsgBus bus = new DataMsgBus();
					bus.putAll(card);
					card.setCbarcode(KeyUtils.genNextBarCode(bus));
				} while (!checkMultBarCode(card.getCbarcode(), card.getCcardid()));
			} else {
				throw new CodeException("finance_fa_cBarCodeIsAlive",
						card.getCbarcode());
			}
		}
		// The asset code must not be used by any other card ID, whatever that card's status.
		if (!checkMultAssetCode(card.getCassetcode(), card.getCcardid())) { // 检测资产编码不合法

			// Reads the asset-code input type straight from AOS_PREF_VALUE rather than through
			// Prefer. Only genCanInput or genCanNotInput, compared case-insensitively, together
			// with a temp card, leads to regeneration.
			String assetEditType = db
					.getStringResult(
							"select cvalue from AOS_PREF_VALUE where ccode = 'A6_FA_AssetCodeInputType'",
							new Object[] {});

			// 检测是否能自动生成 ，且是暂存卡片，那么暂存卡片，需要重新生成资产编码
			if (("genCanInput".equalsIgnoreCase(assetEditType) || "genCanNotInput"
					.equalsIgnoreCase(assetEditType)) && card.isTempCard()) {
				// genNextAssetCode is called for its effect on the card, and readNextAssetCode
				// then supplies the code that is set and re-checked.
				do {
					KeyUtils.genNextAssetCode(card);
					card.setCassetcode(KeyUtils.readNextAssetCode(card));
				} while (!checkMultAssetCode(card.getCassetcode(),
						card.getCcardid()));
			} else {
				throw new CodeException("finance_fa_cAssetCodeIsAlive",
						card.getCassetcode());
			}
		}
	}

	/**
	 * Shared gate for editing. Each rule throws its own CodeException, and the rules run in this
	 * order: creator, currency flag, period, depreciation, voucher.
	 */
	public void preCheckModifyCard(Card card) {
		// When U3_FA_AltSelfCard is "y", in any case, only the user whose ID matches the card's
		// creator GUID may edit it.
		if ("y".equalsIgnoreCase(Prefer.get("U3_FA_AltSelfCard"))
				&& !SessionHelper.getCurrentUserId().equals(
						card.getCCreatorGUID())) {
			throw new CodeException("finance_fa_cardisNOTyouCreate");
		}
		if (!card.isCurrently()) {
			throw new CodeException("finance_fa_add_not_currently_update");
		}
		// Only cards that are neither opening-balance nor temp cards are tied to a period. This
		// uses a locally built PeriodInfoService rather than the field.
		if (!card.isInitCard() && !card.isTempCard()) {
			PeriodInfoService pis = new PeriodInfoService();
			Map currentMap = pis.getCurrentPer("FA");
			Map cardPeriod = pis.getDatePeriodMap(card.getDacctdate());
			// The card's period, derived from its accounting date, is compared with the current
			// one, year first and then month. Example: with the current period at year Y month 6,
			// a card in Y month 4 or in Y-1 month 12 fails, and a card in Y month 6 passes.
			if (MapUtils.getIntValue(cardPeriod, "iYear") < MapUtils
					.getIntValue(currentMap, "iYear")
					|| (MapUtils.getIntValue(currentMap, "iYear") == MapUtils
							.getIntValue(cardPeriod, "iYear") && MapUtils
							.getIntValue(cardPeriod, "iMonth") < MapUtils
							.getIntValue(currentMap, "iMonth"))) {
				throw new CodeException("finance_fa_add_not_currentPeriod_update",
						MapUtils.getString(currentMap, "iYear") + "."
								+ MapUtils.getString(currentMap, "iMonth"));
			}
		}
		// Any depreciation line for the card blocks editing, audited or not.
		String sqlhasDepr = "select 1 from FA_DeprLine deprLine join FA_Depreciation depr on depr.cGUID=deprLine.cHeadGUID where deprLine.cCardID=?";
		if (db.isHasResult(sqlhasDepr, new Object[] { card.getCcardid() })) {
			throw new CodeException("finance_fa_cardhaveDepr");
		}
		// A voucher link of bill type '601' under the FA system code blocks editing.
		String sqlhasVou = "select cGUID from FAP_BILL_VOU_REL where cBillGUID=? and cSysCode='FA' and cBillType='601'";
		if (db.isHasResult(sqlhasVou, new Object[] { card.getCguid() })) {
			throw new CodeException("finance_fa_cardhaveVouchered");
		}
	}

	/**
	 * Returns null for a null list and an empty list for an empty one. After a Card is built from
	 * each row, every keepKeys name is set again from the row's value, so those keys reach the
	 * card even if it holds null there.
	 */
	public List<Card> getCardList(List<Map> list, String... keepKeys) {
		if (list == null) {
			return null;
		}
		List<Card> result = new ArrayList<Card>();
		for (Map map : list) {
			Card card = new Card(map);
			for (String key : keepKeys) {
				card.set(key, map.get(key));
			}
			result.add(card);
		}
		return result;
	}

	/**
	 * getOneRecorder's result is wrapped as-is, so a GUID with no row yields whatever Card(Map)
	 * makes of that result.
	 */
	public Card loadCard(String cGUID) {
		return new Card(db.getOneRecorder("select * from FA_Cards where cGUID=?",
				new Object[] { cGUID }));
	}

	/**
	 * Assembles a card with one FixAccount row plus its department and device lists, keyed by the
	 * card GUID.
	 */
	public Card loadCardWithAll(String cGUID) {
		Card card = loadCard(cGUID);
		FixAccount fa = null;
		// For an opening-balance card the earliest FixAccount row is taken: the smallest year and,
		// within that year, the smallest period. The card ID is bound four times, once per
		// placeholder.
		if (card.isInitCard()) {
			fa = new FixAccount(
					db.getOneRecorder(
							"select * from FA_FixAccount where cCardID=? and iYear=(select min(iYear) from fa_fixaccount where cCardID=?) and iPeriod=(select min(iPeriod) from fa_fixaccount where cCardID=? and iYear=(select min(iYear) from fa_fixaccount where cCardID=?))",
							new Object[] { card.getCcardid(),
									card.getCcardid(), card.getCcardid(),
									card.getCcardid() }));
		} else {
			// Other cards take the row of the year and period stored in the card's cNewYear and
			// cNewPeriod.
			fa = new FixAccount(db.getOneRecorder(
					"select * from FA_FixAccount where cCardID=? and iYear=? and iPeriod=?",
					new Object[] { card.getCcardid(), card.getCnewyear(),
							card.getCnewperiod() }));
		}
		card.setFixAccount(fa);
		card.setCardDept(cds.getCardDepts(db.getListResult(
				"select * from FA_CardDept where cHeadGUID=?",
				new Object[] { cGUID })));
		card.setCardDevice(cdevices.getCardDevices(db.getListResult(
				"select * from FA_CardDevice where cHeadGUID=?",
				new Object[] { cGUID })));
		return card;
	}

	/**
	 * Runs the period SQL with the year and period bound to its two placeholders, swaps in initial
	 * values per preference, and keeps the depreciation-specific columns on each Card.
	 */
	public List<Card> getPeriodDeprList(int iYear, int iPeriod) {

		List<Map> list = db.getListResult(getPeriodDeprSQL(iYear, iPeriod),
				new Object[] { iYear, iPeriod });
		processData(list, iYear, iPeriod);
		return getCardList(list, "iaccudepr_old", "idepr",
				"iisusemodifydepr");
	}

	/**
	 * Builds the depreciation candidate query from four preferences. The template holds a
	 * {UseControlDepr} slot for the iIfDepr source and an {other} slot for extra filters.
	 */
	public String getPeriodDeprSQL(int iYear, int iPeriod) {
		String ValueControlDepr = Prefer.get("U3_FA_ValueControlDepr");
		String NewCardDep = Prefer.get("U3_FA_NewDepr");
		String UseControlDepr = Prefer.get("U3_FA_UseControlDepr");
		String ClearDepr = Prefer.get("U3_FA_ClearDepr");

		// Joins each card to its FixAccount row for the period and left-joins the previous
		// period's row as lastFix. With SQL Server's dividend-signed %, iPeriod 1 gives
		// (1-13)%12+12 = 12 and a year offset of 12/12 = 1, so period 12 of the year before;
		// iPeriod 5 gives -8+12 = 4 and offset 0, so period 4 of the same year. Only cards with
		// used periods below life periods qualify.
		String sql = "select b.cDeprRule,b.iFundRate,a.iInitFlag,a.cGUID,a.cCardID,a.cAssetCode,b.iValueAmt,b.iYAccudeprAmt,"
				+ "b.iLifeYears,b.iLifePeriods,b.iPeriodsUsed,b.iAccudepr,b.iResiDueVal,b.iAMiuValueRead,b.cDeprMethodGUID,"
				+ "b.iInitOrgAmt,b.iInitdepr,lastFix.iDepr,b.iInitAMiuVR,b.iInitLifePeriods,b.cInitStatusGUID,"
				+ "b.iInitResiDueVal,b.iCreditdepr,b.iRelNumber,b.iResiDueValRate,lastFix.iIsUseModifyDepr, a.cNewYear, a.cNewPeriod, "
				+ "{UseControlDepr}"
				+ " from  FA_Cards a join FA_FixAccount b on a.iNumber=b.iRelNumber"
				+ " left join FA_FixAccount lastFix on a.cCardID=lastFix.cCardID"
				+ " and lastFix.iYear=b.iYear-((b.iPeriod-13)%12+12)/12 and lastFix.iPeriod=(b.iPeriod-13)%12+12 "
				+ "where b.iPeriodsUsed<b.iLifePeriods and b.iYear=? and b.iPeriod=? "
				+ "{other}";

		// "y" takes the depreciation flag from the current status GUID; any other value takes it
		// from the initial status GUID.
		if ("y".equals(UseControlDepr)) {
			sql = sql
					.replaceAll(
							"\\{UseControlDepr\\}",
							"(select FA_UseStatus.iIfDepr from FA_UseStatus where FA_UseStatus.cGUID=b.cStatusGUID) as iIfDepr");
		} else {
			sql = sql
					.replaceAll(
							"\\{UseControlDepr\\}",
							"(select FA_UseStatus.iIfDepr from FA_UseStatus where FA_UseStatus.cGUID=b.cInitStatusGUID) as iIfDepr");
		}

		// Each filter replaces {other} with its condition followed by a fresh {other}, so later
		// filters can still append. The slot is removed at the end.
		if ("n".equals(ValueControlDepr)) {
			sql = sql
					.replaceAll(
							"\\{other\\}",
							"and (b.iValueAmt-b.iAccudepr-isnull(b.iResidueVal,0)-isnull(b.iAMiuValueRead,0))>0 {other}");
		}

		// Unlike the bound year and period, this value and the clearing filter's year and period
		// are concatenated into the text as ints, so the query keeps exactly two placeholders.
		if ("y".equals(NewCardDep)) {
			sql = sql.replaceAll("\\{other\\}", "and (a.cNewYear<>" + iYear
					+ " or a.cNewPeriod<>" + iPeriod
					+ " or a.iInitFlag=0) {other}");
		}

		// Excludes cards whose GUID appears as cBeforeGUID on a clear line of this year and
		// period.
		if ("n".equals(ClearDepr)) {
			sql = sql
					.replaceAll(
							"\\{other\\}",
							"and a.cCardid not in (select e.cCardID from FA_Cards e where e.cGUID in(select g.cBeforeGUID from FA_CardClear f,FA_ClearLine g where f.iYear="
									+ iYear
									+ " and f.iPeriod="
									+ iPeriod
									+ " and f.cGUID=g.cHeadGUID)) {other}");
		}

		// Removes the leftover slot once every enabled filter has been appended.
		sql = sql.replaceAll("\\{other\\}", "");
		// The outer filter drops rule 3 cards and keeps rule 1 cards only when iifdepr is nonzero.
		// Rows with any other rule pass whatever their flag.
		sql = "select * from (" + sql
				+ ") cards where cards.cDeprRule<>3 "
				+ "and (cards.cDeprRule<>1 or cards.iifdepr<>0)";
		return sql;
	}

	/**
	 * Edits the row maps in place. Each row must carry iInitFlag, cnewyear and cnewperiod as
	 * numbers, or intValue fails.
	 */
	private void processData(List<Map> list, int iYear, int iPeriod) {
		if (list == null) {
			return;
		}
		String orgValueControlDepr = Prefer.get("U3_FA_OrgValueControlDepr");
		String deprControlDepr = Prefer.get("U3_FA_DeprControlDepr");
		String aMiuControlDepr = Prefer.get("U3_FA_AMiuControlDepr");
		String resiDueControlDepr = Prefer.get("U3_FA_ResiDueControlDepr");
		String usePeriodControlDepr = Prefer
				.get("U3_FA_UsePeriodControlDepr");

		pis.getInitPeriod("FA");

		for (Map card : list) {
			// For each control preference set to "n", a row that is not an opening-balance card
			// entered in exactly this year and period gets its current value saved under an _old
			// key and replaced by the initial value. Example: iInitFlag 0 always swaps, whereas
			// flag 1 with the same new year and period keeps the current value.
			if ("n".equals(orgValueControlDepr)) {
				if (MapUtils.getNumber(card, "iInitFlag").intValue() != 1
						|| MapUtils.getNumber(card, "cnewyear").intValue() != iYear
						|| MapUtils.getNumber(card, "cnewperiod").intValue() != iPeriod) {
					card.put("iValueAMT_old", card.get("iValueAMT"));
					card.put("iValueAMT", card.get("iInitOrgAmt"));
				}
			}
			if ("n".equals(deprControlDepr)) {
				if (MapUtils.getNumber(card, "iInitFlag").intValue() != 1
						|| MapUtils.getNumber(card, "cnewyear").intValue() != iYear
						|| MapUtils.getNumber(card, "cnewperiod").intValue() != iPeriod) {
					card.put("iAccudepr_old", card.get("iAccudepr"));
					card.put("iAccudepr", card.get("iInitdepr"));
				}
			}
			if ("n".equals(aMiuControlDepr)) {
				if (MapUtils.getNumber(card, "iInitFlag").intValue() != 1
						|| MapUtils.getNumber(card, "cnewyear").intValue() != iYear
						|| MapUtils.getNumber(card, "cnewperiod").intValue() != iPeriod) {
					card.put("iAMiuValueRead_old", card.get("iAMiuValueRead"));
					card.put("iAMiuValueRead", card.get("iInitAMiuVR"));
				}
			}
			if ("n".equals(resiDueControlDepr)) {
				if (MapUtils.getNumber(card, "iInitFlag").intValue() != 1
						|| MapUtils.getNumber(card, "cnewyear").intValue() != iYear
						|| MapUtils.getNumber(card, "cnewperiod").intValue() != iPeriod) {
					card.put("iResiDueVal_old", card.get("iResiDueVal"));
					card.put("iResiDueVal", card.get("iInitResiDueVal"));
				}
			}
			if ("n".equals(usePeriodControlDepr)) {
				if (MapUtils.getNumber(card, "iInitFlag").intValue() != 1
						|| MapUtils.getNumber(card, "cnewyear").intValue() != iYear
						|| MapUtils.getNumber(card, "cnewperiod").intValue() != iPeriod) {
					card.put("iLifePeriods_old", card.get("iLifePeriods"));
					card.put("iLifePeriods", card.get("iInitLifePeriods"));
				}
			}
		}
	}

	/**
	 * Same placeholder binding as getPeriodDeprList, but with no value swapping and no extra keys
	 * kept.
	 */
	public List<Card> getWorkLoadList(int iYear, int iPeriod) {
		List<Map> list = db.getListResult(getWorkLoadSQL(iYear, iPeriod),
				new Object[] { iYear, iPeriod });
		return getCardList(list);
	}

	/**
	 * Same slot scheme as getPeriodDeprSQL, restricted to one fixed depreciation method GUID and
	 * selecting only the identity, rule and flag columns, with no lastFix join.
	 */
	public String getWorkLoadSQL(int iYear, int iPeriod) {
		String ValueControlDepr = Prefer.get("U3_FA_ValueControlDepr");
		String NewCardDep = Prefer.get("U3_FA_NewDepr");
		String UseControlDepr = Prefer.get("U3_FA_UseControlDepr");
		String ClearDepr = Prefer.get("U3_FA_ClearDepr");

		String sql = "select a.iInitFlag,a.cGUID,a.cCardID,a.cAssetCode,b.cDeprRule, "
				+ "{UseControlDepr}"
				+ " from FA_Cards a,FA_FixAccount b where a.iNumber=b.iRelNumber"
				+ " and b.iPeriodsUsed<b.iLifePeriods and b.iYear=? and b.iPeriod=?"
				+ " and b.cDeprMethodGUID='U3FA00000000000003'" + " {other}";

		// Same status source choice as the period SQL, with the lowercase column names used by the
		// outer filter.
		if ("y".equals(UseControlDepr)) {
			sql = sql.replaceAll("\\{UseControlDepr\\}",
					"(select iifdepr from fa_usestatus where fa_usestatus.cGUID=b.cStatusGUID) as iifdepr");
		} else {
			sql = sql
					.replaceAll(
							"\\{UseControlDepr\\}",
							"(select iifdepr from fa_usestatus where fa_usestatus.cGUID=b.cInitStatusGUID) as iifdepr");
		}

		if ("n".equals(ValueControlDepr)) {
			// 增加折旧至零，不提折旧条件，净残值与累计折旧额之差。
			sql = sql.replaceAll("\\{other\\}",
					"and (b.iValueAmt-b.iAccudepr-b.iResidueVal)>0 {other}");
		}

		if ("y".equals(NewCardDep)) {
			sql = sql.replaceAll("\\{other\\}", "and (a.cNewYear<>" + iYear
					+ " or a.cNewPeriod<>" + iPeriod
					+ " or a.iInitFlag=0) {other}");
		}

		if ("n".equals(ClearDepr)) {
			sql = sql
					.replaceAll(
							"\\{other\\}",
							"and a.cCardid not in(select e.cCardID from FA_Cards e where e.cGUID in(select g.cBeforeGUID from FA_CardClear f,FA_ClearLine g where f.iYear="
									+ iYear
									+ " and f.iPeriod="
									+ iPeriod
									+ " and f.cGUID=g.cHeadGUID)) {other}");
		}

		// Clears the slot and applies the same rule 3 and rule 1 filter as the period query.
		sql = sql.replaceAll("\\{other\\}", "");
		sql = "select * from (" + sql
				+ ") cards where cards.cDeprRule<>3 "
				+ "and (cards.cDeprRule<>1 or cards.iifdepr<>0)";
		return sql;

	}

	/**
	 * Cards that have any depreciation line under a depreciation header of the given year and
	 * period, matched on cCardGUID.
	 */
	public List<Card> getHasDeprCardList(int iYear, int Month) {
		String sql = "select * from FA_Cards"
				+ " where cGUID in (select cCardGUID from FA_DeprLine"
				+ " join FA_Depreciation"
				+ " on FA_DeprLine.cHeadGUID=FA_Depreciation.cGUID"
				+ " where FA_Depreciation.iYear=? and FA_Depreciation.iPeriod=?)";
		List<Map> list = db.getListResult(sql, new Object[] { iYear, Month });
		return getCardList(list);
	}

	/**
	 * FixAccount rows of the given year and period for cards that have a depreciation line in that
	 * period. Year and month are bound twice, once for the subquery and once for the outer filter.
	 */
	public List<FixAccount> getHasDeprFixList(int iYear, int iMonth) {
		String sql = "select * from FA_FixAccount"
				+ " where cCardID in (select cCardID from FA_DeprLine"
				+ " join FA_Depreciation"
				+ " on FA_DeprLine.cHeadGUID=FA_Depreciation.cGUID"
				+ " where FA_Depreciation.iYear=? and FA_Depreciation.iPeriod=?)"
				+ " and FA_FixAccount.iYear=? and FA_FixAccount.iPeriod=?";
		List<Map> list = db.getListResult(sql, new Object[] { iYear, iMonth,
				iYear, iMonth });
		return getCardFixList(list);
	}

	/**
	 * Returns null for a null list; otherwise wraps each row in a FixAccount.
	 */
	private List<FixAccount> getCardFixList(List<Map> list) {
		if (list == null) {
			return null;
		}
		List<FixAccount> result = new ArrayList<FixAccount>();
		for (Map map : list) {
			FixAccount cardfix = new FixAccount(map);
			result.add(cardfix);
		}
		return result;
	}

	/**
	 * 查询本期已计提折旧的卡片MAP，
	 * 
	 * @param iYear
	 * @param iMonth
	 * @return map:key is card cguid,value is card
	 */
	public Map<String, Card> getHasDeprCardMap(int iYear, int iMonth) {
		// Never returns null. A card GUID appearing twice keeps the last card.
		List<Card> cardlist = getHasDeprCardList(iYear, iMonth);
		Map<String, Card> result = new HashMap<String, Card>();
		if (CollectionUtils.isEmpty(cardlist)) {
			return result;
		}
		for (Card card : cardlist) {
			result.put(card.getCguid(), card);
		}
		return result;
	}

	/**
	 * 查询本期已计提折旧的卡片信息的信息fix MAP
	 * 
	 * @param iYear
	 * @param iMonth
	 * @return map:key is cardguid,value is cardfix
	 */
	public Map<String, FixAccount> getHasDeprFixMap(int iYear, int iMonth) {
		// Keyed by the FixAccount's card ID rather than by GUID. Duplicates keep the last row.
		List<FixAccount> fixlist = getHasDeprFixList(iYear, iMonth);
		Map<String, FixAccount> result = new HashMap<String, FixAccount>();
		if (CollectionUtils.isEmpty(fixlist)) {
			return result;
		}
		for (FixAccount fix : fixlist) {
			result.put(fix.getCcardid(), fix);
		}
		return result;
	}

	/**
	 * Emits one placeholder per row in an IN list and binds each row's key value. An empty list
	 * returns early because "in ()" is invalid SQL.
	 */
	public List<Card> getCardsByIds(List<? extends Map> list, String key) {
		if (list.isEmpty()) {
			return new ArrayList<Card>();
		}
		StringBuffer str = new StringBuffer();
		List<Object> params = new ArrayList<Object>();

		for (Map line : list) {
			str.append("?").append(",");
			params.add(MapUtils.getString(line, key));
		}
		// Drops the trailing comma left by the loop.
		if (str.length() > 0) {
			str.deleteCharAt(str.length() - 1);
		}
		return getCardList(db.getListResult(
				"select * from FA_Cards where cGUID in (" + str + ")",
				params.toArray()));
	}

	/**
	 * 查询单据中卡片卡片下面的所有的信息，包含部门，设备
	 * 
	 * @param list
	 * @param key
	 * @return
	 */
	public List<Card> getCardsAllByIds(List<Map> list, String key) {
		// The cards come from getCardsByIds, then their department and device rows are fetched in
		// two batched queries instead of one query per card.
		List<Card> cards = getCardsByIds(list, key);
		if (list.isEmpty()) {
			return cards;
		}
		// These local services are built without a DbSvr and shadow the field cds.
		CardDeptService cds = new CardDeptService();
		CardDeviceService cdevs = new CardDeviceService();
		StringBuffer str = new StringBuffer();
		List<Object> params = new ArrayList<Object>();

		for (Map line : list) {
			str.append("?").append(",");
			params.add(MapUtils.getString(line, key));
		}
		if (str.length() > 0) {
			str.deleteCharAt(str.length() - 1);
		}
		// Groups the child rows by cHeadGUID, so each card picks up its own list. A card without
		// rows gets null from the index.
		Map<String, List<Map>> cardDeptIndex = ListMapUtils.groupListMap(
				db.getListResult("select * from FA_CardDept where cHeadGUID in (" + str + ")",
						params.toArray()), "cHeadGUID");
		Map<String, List<Map>> cardDeviceIndex = ListMapUtils.groupListMap(
				db.getListResult("select * from FA_CardDevice where cHeadGUID in (" + str
						+ ")", params.toArray()), "cHeadGUID");

		// Departments go through getCardDepts and devices through getCardDevice.
		for (Card card : cards) {
			card.setCardDept(cds.getCardDepts(cardDeptIndex.get(card.getCguid())));
			card.setCardDevice(cdevs
					.getCardDevice(cardDeviceIndex.get(card.getCguid())));
		}

		return cards;
	}

	/**
	 * @param cCardGUID
	 * @return 卡片归属部门信息
	 */
	public List<CardDept> loadCardDept(String cCardGUID) {
		// Builds its own CardDeptService, which shadows the field.
		CardDeptService cds = new CardDeptService();
		return cds.getCardDepts(db.getListResult(
				"select * from FA_CardDept where cHeadGUID=?",
				new Object[] { cCardGUID }));
	}

	/**
	 * 将卡片集合按照cgui为key转换为map
	 * 
	 * @param cards
	 * @return
	 */
	public Map<String, Card> getIndexMapById(List<Card> cards) {
		// Returns null, not an empty map, for a null or empty list. Duplicate GUIDs keep the last
		// card.
		if (CollectionUtils.isEmpty(cards)) {
			return null;
		}
		Map<String, Card> result = new HashMap<String, Card>();
		for (Card c : cards) {
			result.put(c.getCguid(), c);
		}
		return result;
	}
	/**
	 * 取得一个可用的资产编码
	 * @param bus
	 * @return
	 */
	 
	public String genAssetCode(DataMsgBus bus) {
		// A generated code is returned only when the asset-code input type is genCanInput or
		// genCanNotInput (case-sensitive here). Otherwise the result is "", which copyCard treats
		// as blank and replaces.
		if("genCanInput".equals(Prefer.get("A6_FA_AssetCodeInputType")) || "genCanNotInput".equals(Prefer.get("A6_FA_AssetCodeInputType"))) {
			return KeyUtils.genNextAssetCode(bus);
		}
		return "";
	}
	/**
	 * 下一个可用的资产编码
	 * @param bus
	 * @return
	 */
	public String genNextAssetCode(DataMsgBus bus) {
		// Same preference gate as genAssetCode, but reads the next code through readNextAssetCode.
		if("genCanInput".equals(Prefer.get("A6_FA_AssetCodeInputType")) || "genCanNotInput".equals(Prefer.get("A6_FA_AssetCodeInputType"))) {
			return KeyUtils.readNextAssetCode(bus);
		}
		return "";
	}
	/**
	 * 取得一个可用的条形码
	 * @param bus
	 * @return
	 */
	public String genBarCode(DataMsgBus bus) {
		// Barcodes are generated whatever the preferences say.
		return KeyUtils.genNextBarCode(bus);
	}
	/**
	 * 下一个可用的条形码
	 * @param bus
	 * @return
	 */
	public String genNextBarCode(DataMsgBus bus) {
		return KeyUtils.readNextBarCode(bus);
	}
	/**
	 * 克隆卡片
	 * @param sCard
	 * @return
	 */
	public Card copyCard(Card sCard, DataMsgBus bus) {
		// Builds an unsaved clone. The new card's GUID, card ID and FixAccount GUID all share one
		// generated key, so a FixAccount row written from it would link to the clone's card ID.
		Card result = new Card(sCard);
		FixAccount fa = new FixAccount(sCard.getFixAccount());
		List<CardDept> dCardDept = new ArrayList<CardDept>();
		List<CardDevice> dCardDevice = new ArrayList<CardDevice>();
		List<CardDept> sCardDept = sCard.getCardDept();
		List<CardDevice> sCardDevice = sCard.getCardDevice();
		// One key per copy, so repeated calls from copyCards give each copy its own card ID.
		String cGUID = SimpleKey.getInstance().genKey();
		String cAssetCode = genAssetCode(bus);
		// When preferences disable generation, the code comes from genAssetCodeForFaSys using the
		// bus's cKindCode.
		if(StringUtils.isBlank(cAssetCode)) {
			cAssetCode = KeyUtils.genAssetCodeForFaSys(bus, "cKindCode");
		}
		result.setCguid(cGUID);
		result.setCassetcode(cAssetCode);
		result.setCbarcode(genBarCode(bus));
		result.setCcardcode(KeyUtils.genNextCardCode());
		result.setCcardid(cGUID);
		result.setCCreatorGUID(SessionHelper.getCurrentUserId());
		result.setDCreateDate(new Date());
		result.setIsCurrently(1);
		// iNumber is removed so the insert does not reuse the source card's number; copySaveCards
		// reads the stored number back after insertion.
		result.remove("iNumber");
		fa.setCassetCode(cAssetCode);
		fa.setCcardid(cGUID);
		fa.setCguid(cGUID);
		result.setFixAccount(fa);
		// Each department and device copy gets a fresh GUID and points its head GUID at the new
		// card. Null or empty source lists leave the clone's lists as copied from the source.
		if (CollectionUtils.isNotEmpty(sCardDept)) {
			for (CardDept cd : sCardDept) {
				CardDept dcd = new CardDept(cd);
				dcd.setCguid(SimpleKey.getInstance().genKey());
				dcd.setHeadGUID(cGUID);
				dCardDept.add(dcd);
			}
			result.setCardDept(dCardDept);
		}
		if (!CollectionUtils.isEmpty(sCardDevice)) {
			for (CardDevice cd : sCardDevice) {
				CardDevice dcd = new CardDevice(cd);
				dcd.setCguid(SimpleKey.getInstance().genKey());
				dcd.setHeadGUID(cGUID);
				dCardDevice.add(dcd);
			}
			result.setCardDevice(dCardDevice);
		}
		return result;
	}
	/**
	 * 克隆多张卡片
	 * @param sCard 克隆的源头
	 * @param num 克隆的数量
	 * @return
	 */
	public List<Card> copyCards(Card sCard, int num, DataMsgBus bus) {
		List<Card> cards = new ArrayList<Card>();
		// Returns an empty list when num is 0 or negative. Each copy draws new codes and keys.
		for(int i = 0; i < num; i++) {
			cards.add(copyCard(sCard, bus));
		}
		return cards;
	}
	/**
	 * 克隆并保存卡片
	 * @param sCard 源头卡片
	 * @param num 卡片数量
	 * @return
	 */
	public List<Card> copySaveCards(Card sCard, int num, DataMsgBus bus) {
		// Writes the copies in two batches. Cards, departments, department depreciation lines and
		// devices go first; FixAccount rows follow once the cards' stored iNumber values can be
		// read back.
		List<Card> cards = copyCards(sCard, num, bus);
		List<FixAccount> fixs = new ArrayList<FixAccount>();
		List<Eso> esos = new ArrayList<Eso>();
		
		StringBuffer str = new StringBuffer();
		DepreciationService ds = new DepreciationService();
		
		for(Card c : cards) {
			// Builds a quoted GUID list that is inlined into the read-back query instead of being
			// bound.
			str.append("'").append(c.getCguid()).append("'").append(",");
			FixAccount fix = new FixAccount(c.getFixAccount());
			fix.setCassetCode(c.getCassetcode());
			fix.setCcardid(c.getCcardid());
			// The FixAccount row gets its own GUID here, replacing the card GUID copyCard put on
			// it.
			fix.setCguid(SimpleKey.getInstance().genKey());
			fixs.add(fix);
			List<CardDept> cardDepts = c.getCardDept();
			List<CardDevice> cardDevices = c.getCardDevice();
			// Removes the nested lists from the card map so that Crud does not try to write them
			// as FA_Cards columns.
			c.remove("fixaccount");
			c.remove("carddept");
			c.remove("carddevice");
			
			Crud insertCard = new Crud("FA_Cards");
			insertCard.defineValue(c);
			esos.add(insertCard.getInsertEso());
			
			if(CollectionUtils.isNotEmpty(cardDepts)) {
				for(CardDept cardDept : cardDepts) {
					Crud insertCardDept = new Crud("FA_CardDept");
					cardDept.setHeadGUID(c.getCguid());
					insertCardDept.defineValue(cardDept);
					esos.add(insertCardDept.getInsertEso());
				}
				// Department depreciation lines are derived from the card's departments and
				// accumulated depreciation and written in the same first batch.
				List<DeprLineDept> dlds = ds.genDeprLineDept(c.getCcardid(), cardDepts, c.getAccudepr(), 0);
				for(DeprLineDept dld : dlds) {
					Crud dldCrud = new Crud("FA_DeprLineDept");
					dldCrud.defineValue(dld);
					esos.add(dldCrud.getInsertEso());
				}  
			}
			if(!CollectionUtils.isEmpty(cardDevices)) {
				for(CardDevice cardDevice : cardDevices) {
					Crud insertCardDevice = new Crud("FA_CardDevice");
					cardDevice.setHeadGUID(c.getCguid());
					insertCardDevice.defineValue(cardDevice);
					esos.add(insertCardDevice.getInsertEso());
				}
			}
		}
		db.executeAllEso(esos);
		esos.clear();
		// The list is longer than one character only when at least one card was copied; with no
		// copies the second batch is skipped.
		if(str.length() > 1) {
			str.deleteCharAt(str.length() - 1);
			Map<String, Card> newCards = getIndexMapById(getCardList(db.getListResult("select * from FA_Cards where cGUID in (" + str + ")", new Object[] {})));
			for(FixAccount fix : fixs) {
				Card newCard = newCards.get(fix.getCcardid());
				// Each FixAccount links to its card through the iNumber read back from FA_Cards,
				// which is why the cards had to be stored first.
				fix.setRelNumber(newCard.getInumber());
				Crud insertFix = new Crud("FA_FixAccount");
				insertFix.defineValue(fix);
				esos.add(insertFix.getInsertEso());
			}
			db.executeAllEso(esos);
		}
		
		return cards;
	}
	
	/**
	 * 克隆卡片并暂存为新卡片
	 * @param sCard
	 * @param num
	 * @return
	 */
	public List<Card> copyTempSaveCards(Card sCard, int num, DataMsgBus bus) {
		// Writes each copy as a temp card in one batch: card, department and device rows only.
		List<Card> cards = copyCards(sCard, num, bus);
		List<FixAccount> fixs = new ArrayList<FixAccount>();
		List<Eso> esos = new ArrayList<Eso>();
		
		StringBuffer str = new StringBuffer();
		
		for(Card c : cards) {
			str.append("'").append(c.getCguid()).append("'").append(",");
			fixs.add(c.getFixAccount());
		
			// iStatus 0 marks the copy as unsaved, and removing the new year and period leaves
			// those columns out of the insert.
			c.setIStatus(0);
			c.remove("cNewYear");
			c.remove("cNewPeriod");
			
			Crud insertCard = new Crud("FA_Cards");
			List<CardDept> cardDepts = c.getCardDept();
			List<CardDevice> cardDevices = c.getCardDevice();
			c.remove("fixaccount");
			c.remove("carddept");
			c.remove("carddevice");
			
			insertCard.defineValue(c);
			esos.add(insertCard.getInsertEso());
			
			if(CollectionUtils.isNotEmpty(cardDepts)) {
				for(CardDept cardDept : cardDepts) {
					Crud insertCardDept = new Crud("FA_CardDept");
					insertCardDept.defineValue(cardDept);
					esos.add(insertCardDept.getInsertEso());
				}
			}
			if(!CollectionUtils.isEmpty(cardDevices)) {
				for(CardDevice cardDevice : cardDevices) {
					Crud insertCardDevice = new Crud("FA_CardDevice");
					insertCardDevice.defineValue(cardDevice);
					esos.add(insertCardDevice.getInsertEso());
				}
			}
		}
		db.executeAllEso(esos);
		return cards;
	}
	
	/**
	 * 判断卡片编码是否重复
	 * @param cAssetCode 卡片编码
	 * @return false:存在相同的，true：不存在
	 */
	public boolean checkMultAssetCode(String cAssetCode) {
		// Returns true when no card at all uses the code.
		return !db.isHasResult("select cguid from FA_Cards where cAssetCode=?", new Object[]{cAssetCode});
	}
	/**
	 * 判断卡片编码是否重复
	 * @param cAssetCode 卡片编码
	 * @param cCardID 卡片ID
	 * @return false:存在相同的，true：不存在
	 */
	public boolean checkMultAssetCode(String cAssetCode, String cCardID) {
		// Ignores rows with the given card ID, so a card's own code is not counted as a clash.
		return !db.isHasResult("select cguid from FA_Cards where ccardid<>? and cAssetCode=?", new Object[]{cCardID, cAssetCode});
	}
	/**
	 * 判断条形码是否重复
	 * @param cBarCode 卡片条形码
	 * @return false:存在相同的，true：不存在
	 */
	public boolean checkMultBarCode(String cBarCode) {
		// Only cards with iStatus=1 count, so temp copies with status 0 never block a barcode.
		return !db.isHasResult("select cguid from FA_Cards where cBarCode=? and iStatus=1", new Object[]{cBarCode});
	}
	/**
	 * 判断条形码是否重复
	 * @param cBarCode 卡片条形码
	 * @param cCardID 卡片ID
	 * @return false:存在相同的，true：不存在
	 */
	public boolean checkMultBarCode(String cBarCode, String cCardID) {
		// Combines both rules: other card IDs only, and only those with iStatus=1.
		return !db.isHasResult("select cguid from FA_Cards where ccardid<>? and cBarCode=? and iStatus=1", new Object[]{cCardID, cBarCode});
	}
	/**
	 * 根据卡片GUID删除卡片及其关联的归属部门、设备
	 * @param list 所有卡片
	 * @param key 主键
	 */
	public void deleteCardByIds(List<Map> list, String key) {
		// Rows whose key is null are skipped, and a list with no usable keys deletes nothing.
		StringBuffer str = new StringBuffer();
		List<Object> params = new ArrayList<Object>();
		
		for (Map line : list) {
			if(line.get(key) == null) {
				continue;
			}
			str.append("?").append(",");
			params.add(MapUtils.getString(line, key));
		}
		// Same child-first delete order as deleteCard, using one bound IN list for all three
		// statements.
		if (str.length() > 0) {
			str.deleteCharAt(str.length() - 1);
			db.update("delete from FA_CardDevice where cHeadGUID in (" + str + ")", params.toArray());
			db.update("delete from FA_CardDept where cHeadGUID in (" + str + ")", params.toArray());
			db.update("delete from FA_Cards where cGUID in (" + str + ")", params.toArray());
		}
	}
	/**
	 * 新增卡片校验
	 * @param card
	 */
	
	public void checkAddCard(Card card) {
		// Regenerates the barcode until no card with iStatus=1 uses it. There is no card-ID
		// exclusion, so the card's own stored row would also count.
		while(!(checkMultBarCode(card.getCbarcode()))) {
			DataMsgBus bus = new DataMsgBus();
			bus.putAll(card);
			card.setCbarcode(KeyUtils.genNextBarCode(bus));
		}
		// Only audited depreciation (iAuditStatus=1) blocks adding here, whereas the modify and
		// delete checks block on any depreciation line.
		String sqlhasDepr = "select 1 from FA_DeprLine deprLine join FA_Depreciation"
				+ " depr on depr.cGUID=deprLine.cHeadGUID where deprLine.cCardID"
				+ "=? and depr.iAuditStatus=1";
		if (db.isHasResult(sqlhasDepr, new Object[] { card.getCcardid() })) {
			throw new CodeException("finance_fa_cardhaveDepr");
		}
		// A clashing asset code is regenerated under genCanInput or genCanNotInput without regard
		// to temp status; otherwise finance_fa_cAssetCodeIsAlive is thrown.
		if (!checkMultAssetCode(card.getCassetcode())) {
			String assetEditType = db.getStringResult("select cvalue from AOS_PREF_VALUE where ccode = 'A6_FA_AssetCodeInputType'", new Object[]{});
			if("genCanInput".equalsIgnoreCase(assetEditType) || "genCanNotInput".equalsIgnoreCase(assetEditType)) {
				do {
					KeyUtils.genNextAssetCode(card);
					card.setCassetcode(KeyUtils.readNextAssetCode(card));
				} while (!checkMultAssetCode(card.getCassetcode()));
			} else {
				throw new CodeException("finance_fa_cAssetCodeIsAlive",
						card.getCassetcode());
			}
		}
		
	}
	/**
	 * 卡片删除校验
	 * @param card
	 */
	public void checkDelCard(Card card) {
		// Uses the same creator, currency-flag and period rules as preCheckModifyCard, but with
		// delete-specific error codes.
		if ("y".equalsIgnoreCase(Prefer.get("U3_FA_AltSelfCard"))
				&& !SessionHelper.getCurrentUserId().equals(
						card.getCCreatorGUID())) {
			throw new CodeException("finance_fa_notCurrent_delete");
		}
		if (!card.isCurrently()) {
			throw new CodeException("finance_fa_add_not_currently_delete");
		}
		// Example: with the current period at year Y month 3, a non-temp, non-opening card dated Y
		// month 2 cannot be deleted.
		if (!card.isInitCard() && !card.isTempCard()) {
			PeriodInfoService pis = new PeriodInfoService();
			Map currentMap = pis.getCurrentPer("FA");
			Map cardPeriod = pis.getDatePeriodMap(card.getDacctdate());
			if (MapUtils.getIntValue(cardPeriod, "iYear") < MapUtils
					.getIntValue(currentMap, "iYear")
					|| (MapUtils.getIntValue(currentMap, "iYear") == MapUtils
							.getIntValue(cardPeriod, "iYear") && MapUtils
							.getIntValue(cardPeriod, "iMonth") < MapUtils
							.getIntValue(currentMap, "iMonth"))) {
				throw new CodeException(
						"finance_fa_add_not_currentPeriod_delete",
						MapUtils.getString(currentMap, "iYear") + "."
								+ MapUtils.getString(currentMap, "iMonth"));
			}
		}
		String sqlhasDepr = "select 1 from FA_DeprLine deprLine join FA_Depreciation"
				+ " depr on depr.cGUID=deprLine.cHeadGUID where deprLine.cCardID"
				+ "=?";
		if (db.isHasResult(sqlhasDepr, new Object[] { card.getCcardid() })) {
			throw new CodeException("finance_fa_cardhaveDepr");
		}
		// This check looks for voucher links of bill type '60'.
		String sqlhasVou = "select cGUID from FAP_BILL_VOU_REL where cBillGUID=? and cSysCode='FA' and cBillType='60'";
		if (db.isHasResult(sqlhasVou, new Object[] { card.getCguid() })) {
			throw new CodeException("finance_fa_hasVou_for_del");
		}
	}
	
	/**
	 * 获取指定卡片、年、月的卡片固定资产信息
	 * @param cardId
	 * @param iYear
	 * @param iMonth
	 * @return
	 */
	public FixAccount loadCardFixAccount(String cardId, String iYear, String iMonth) {
		// Matches the card ID, year and period exactly; the strings are bound as passed.
		Map cardMap = db.getOneRecorder("select * from FA_FixAccount" +
				" where cCardID=? and iYear=? and iPeriod=?", 
				new Object[]{cardId, iYear, iMonth});
		return new FixAccount(cardMap);
	}
	
	/**
	 * 获取指定卡片GUID、年、月的卡片固定资产信息
	 * @return
	 */
	public FixAccount loadCardFixAccountByCardGUID(String cGUID, String iYear, String iMonth) {
		Map cardMap = db.getOneRecorder("select * from FA_FixAccount" +
				" where cCardID=(select cCardID from FA_Cards" + 
				" where cGUID=?) and iYear=? and iPeriod=?", 
				new Object[]{cGUID, iYear, iMonth});
		return new FixAccount(cardMap);
	}
	
	/**
	 * 获取指定卡片最早前年、月的卡片固定资产信息
	 * @param cardId
	 * @return
	 */
	public FixAccount loadCardFirstFixAccount(String cardId) {
		// top 1 with ascending year and then period picks the earliest row.
		Map cardMap = db.getOneRecorder("select top 1 * from FA_FixAccount" +
				" where cCardID=? order by iYear, iPeriod",
				new Object[]{cardId});
		return new FixAccount(cardMap);
	}
	
	/**
	 * 获取指定卡片GUID最早前年、月的卡片固定资产信息
	 * @param cGUID
	 * @return
	 */
	public FixAccount loadCardFirstFixAccountByCardGUID(String cGUID) {
		Map cardMap = db.getOneRecorder("select top 1 * from FA_FixAccount" +
				" where cCardID=(select cCardID from FA_Cards where cGUID=?)" +
				" order by iYear, iPeriod",
				new Object[]{cGUID});
		return new FixAccount(cardMap);
	}
	
	/**
	 * 获取指定卡片最晚前年、月的卡片固定资产信息
	 * @param cardId
	 * @return
	 */
	public FixAccount loadCardLastFixAccount(String cardId) {
		// Descending order on both columns picks the latest stored period.
		Map cardMap = db.getOneRecorder("select top 1 * from FA_FixAccount" +
				" where cCardID=? order by iYear desc, iPeriod desc",
				new Object[]{cardId});
		return new FixAccount(cardMap);
	}
	
	/**
	 * 获取指定卡片GUID最晚前年、月的卡片固定资产信息
	 * @param cGUID
	 * @return
	 */
	public FixAccount loadCardLastFixAccountByCardGUID(String cGUID) {
		Map cardMap = db.getOneRecorder("select top 1 * from FA_FixAccount" +
				" where cCardID=(select cCardID from FA_Cards where cGUID=?)" +
				" order by iYear desc, iPeriod desc",
				new Object[]{cGUID});
		return new FixAccount(cardMap);
	}
}
