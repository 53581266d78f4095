/*
 * Clears fixed-asset cards and reverses such clearings, keeping the FA asset account in step.
 * clearCard compares the line's clear quantity with the card's quantity and picks the full or the
 * partial path. Each path marks the original card not current and inserts new card rows with
 * copied department and device rows, in one batch with executeAllEso. It also writes department
 * depreciation lines with the clear depreciation negated. It then runs the updateFixAccount query
 * for the current FA period. deleteClear undoes this by deleting the after cards and calling
 * deleteClearCard for each line, which makes the original current again and posts negated amounts.
 */
package com.meltavan.a6.finance.business.fa.service;

import com.meltavan.a6.finance.business.base.service.PeriodInfoService;
import com.meltavan.a6.finance.business.fa.model.Card;
import com.meltavan.a6.finance.business.fa.model.CardClear;
import com.meltavan.a6.finance.business.fa.model.CardDept;
import com.meltavan.a6.finance.business.fa.model.CardDevice;
import com.meltavan.a6.finance.business.fa.model.ClearLine;
import com.meltavan.a6.finance.business.fa.model.DeprLineDept;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections.map.CaseInsensitiveMap;

public class CardClearService {
	
	/**
	 * Only DepreciationService is handed this instance; the other services built in this class use
	 * their own no-arg constructors.
	 */
	private DbSvr db = null;

	public CardClearService() {
		db = DbSvr.getDbService(null);
	}
	
	public CardClearService(DbSvr db) {
		this.db = db;	
	}
	
	/**
	 * Throws CodeException if the clear date lies outside the current FA period. It also throws
	 * when the current period has no audited depreciation and preference U3_FA_ClearControlDepr is
	 * "y", in any letter case.
	 */
	public void checkAddCardClear(CardClear cc){
		//检查是否是当前期间
		PeriodInfoService pis = new PeriodInfoService();
		Map currentPeriod = pis.getCurrentPer("FA");
		if(!pis.checkDateInPeriod(cc.getDClearDate(),MapUtils.getIntValue(currentPeriod, "iYear"),MapUtils.getIntValue(currentPeriod, "iMonth"))){
			throw new CodeException("finance_fa_cardclear_notCurrentPeriod_add", new String[0]);
		}
		//检查如果当前期间没有折旧，并且选择控制清理必须折旧，弹出提示框
		DepreciationService ds = new DepreciationService();
		Map curr=pis.getCurrentPer("FA");
		if(!ds.checkHasAuditDepr(MapUtils.getIntValue(curr,"iYear"),MapUtils.getIntValue(curr, "iMonth"))) {
			if("y".equalsIgnoreCase(Prefer.get("U3_FA_ClearControlDepr"))) {
				throw new CodeException("finance_fa_cardclear_NotDepreciationCanNotClear", new String[0]);
			}
		}
	};

	/**
	 * 
	 * 函数介绍：检查该清理单是否可以被删除，不可删除时返回错误信息
	 * @param cCardClear 清理单主键
	 * @return 错误信息，可删除时为null
	 */
	public Map checkDelCardClear(String cCardClear){
		// Checks run in a fixed order and the first failure's error map is returned: period,
		// current after cards, linked voucher, depreciation, creator.
		CardClear cc = loadCardClear(cCardClear);
		PeriodInfoService pis = new PeriodInfoService();
		// The document's year and period are stored as strings; Integer.parseInt throws
		// NumberFormatException if either is not numeric.
		if(!pis.checkCurrentPeriod(Integer.parseInt(cc.getIYear()), Integer.parseInt(cc.getIPeriod()), "FA")){
			Map error = new CaseInsensitiveMap();
			error.put("code", "finance_fa_cardclear_notCurrentPeriod");
			return error;
		}
		
		//检查新卡片是否是当前卡片
		CardService cs = new CardService();
		List<Card> afterCards = cs.getCardsByIds(cc.getClearLineList(), "cAfterGUID");
		for(Card afterCard : afterCards){
			// Fully cleared after cards are exempt from this check; any other after card that is
			// no longer current blocks deletion, and the error names it as "name-code".
			if(!afterCard.isCurrently()&&afterCard.getIAlterStatus()!=Card.ALTERSTATUS_ALLCLEAR){
				Map error = new CaseInsensitiveMap();
				error.put("code", "finance_fa_cardclear_notCurrentCard");
				error.put("param", new String[]{afterCard.getCassetname()+"-"+afterCard.getCassetcode()});
				return error;
			}
		}
		// Any row in FAP_BILL_VOU_REL pointing at this document blocks deletion, and the error
		// carries the clearing code.
		if(db.isHasResult("select cGUID from FAP_BILL_VOU_REL where cBillGUID=?",new Object[]{cCardClear})){
			Map error = new CaseInsensitiveMap();
			error.put("code", "finance_fa_cardclear_hasVoucher");
			error.put("param", new String[]{cc.getCClearCode()});
			return error;
		}
		
		Map checkDepr = this.checkDelCardClearForDepr(cCardClear);
		if(checkDepr!=null)return checkDepr;
		
		//检查是否只允许创建人删除
		if("y".equalsIgnoreCase(Prefer.get("U3_FA_AltSelfClear")) && !cc.getCCreatorGUID().equals(SessionHelper.getCurrentUserId())){
			Map error = new CaseInsensitiveMap();
			error.put("code", "finance_fa_cardclear_onlyCreator");
			return error;
		}
		return null;
	}
	
	/**
	 * 函数介绍：判断该清理单是否可被删除，必须要折旧后的卡片集合
	 * @param cCardClearGUID  清理单主键
	 * @return 错误信息，可删除时为null
	 */
	private Map checkDelCardClearForDepr(String cCardClearGUID){
		// Returns null when the named query finds no rows. Otherwise it reports only the first
		// row, with the same error code as the current-card check.
		List<Map> clearBeforeDepr = db.queryIdForList("finance_fa_cardclear_sql.getClearCardBeforeDepr", new Object[]{cCardClearGUID});
		if(CollectionUtils.isEmpty(clearBeforeDepr)){
			return null;
		}
		Map result = new CaseInsensitiveMap();
		result.put("code","finance_fa_cardclear_notCurrentCard");
		// Name and code are joined with no separator, so name "Lathe" and code "A01" give
		// "LatheA01".
		result.put("param",new String[]{clearBeforeDepr.get(0).get("cAssetName").toString()+clearBeforeDepr.get(0).get("cAssetCode").toString()});
		return result;
	}
	
	/**
	 * 函数介绍：根据清理单的主键查询该清理单记录
	 * @param cCardClearGUID 清理单表的GUID
	 * @return CardClear 清理单对象结果
	 */
	public CardClear loadCardClear(String cCardClearGUID){
		// Loads the header row and attaches every FA_ClearLine row whose cHeadGUID matches.
		CardClear cc = new CardClear(db.getOneRecorder("select * from FA_CardClear where cGUID=?", new Object[]{cCardClearGUID}));
		cc.setClearLineList(getClearLine(db.getListResult("select * from FA_ClearLine where cHeadGUID=?", new Object[]{cCardClearGUID})));
		return cc;
	}
	
	/**
	 * 函数介绍：将清理行集合的值对应到map中去
	 * @param cls 清理行对象集合
	 * @param key key
	 * @return Map 返回结果
	 */
	public Map<String,ClearLine> getClearLineIndex(List<ClearLine> cls,String key){
		// Keys match in any letter case. Lines with a null value for the key are skipped, and when
		// two lines share a value the later one wins.
		Map<String,ClearLine> clIndex = new CaseInsensitiveMap();
		for(ClearLine cl : cls){
			if(cl.get(key)!=null)
				clIndex.put(cl.get(key).toString(), cl);
		}
		return clIndex;
	}

	/** 清理卡片 */
	public List<Card> clearCard(Card card, ClearLine cl) {
		List<Card> result = new ArrayList<Card>();
		// compareTo ignores scale, so a clear quantity of 10.00 against a card quantity "10" takes
		// the full path. A quantity of 4 against "10" takes the partial path and yields two cards.
		if(cl.getIClearQTY().compareTo(new BigDecimal(card.getIassetqty()))==0)
			result.add(clearCardForAll(card,cl));
		else
			result.addAll(clearCardForPart(card,cl));
		return result;
	}

	/** 处理部分清理 */
	private Collection<? extends Card> clearCardForPart(Card card, ClearLine cl) {
		List<Card> result = new ArrayList<Card>();
		List<Eso> esos = new ArrayList<Eso>();
		//处理被清理卡片，设置不是当前卡片
		card.setIsCurrently(0);
		// Only the iIsCurrently column is updated, keyed by the original card's cGUID.
		Crud update_crud = new Crud("FA_Cards");
		update_crud.defineValue("iIsCurrently", card);
		update_crud.defineCondition("cGUID", card);
		esos.add(update_crud.getUpdateEso());
		//清理新卡片,抽离清理后的卡片
		Card clearCard = new Card(card);
		clearCard.setClearStatus(Card.CLEARSTATUS_CLEARED);
		clearCard.setAlterStatus(Card.ALTERSTATUS_PARTCLEAR);
		clearCard.setCguid(cl.getCAfterPartGUID());
		clearCard.setRelatingGUID(cl.getCHeadGUID());
		clearCard.setIassetqty(cl.getIClearQTY().toPlainString());
		clearCard.setIValueAMT(cl.getIClearOrgAMT());
		clearCard.setIAccudepr(cl.getIClearDeprAMT());
		clearCard.setIAMiuValueRead(cl.getICMReadAMT());
		clearCard.setIYAccudeprAMT(cl.getIClearDeprAMT());
		int pre=Integer.parseInt(Prefer.get("GL_Param_CurrDecLen"));//取得市场币种精度 
		// Residual value is prorated as residual × clear qty ÷ qty, rounded half-up to
		// GL_Param_CurrDecLen digits. With residual 1000, qty 3, clear 1 and 2 digits this gives
		// 333.33, and the remaining card gets 666.67 at 219, so the two parts sum to the original.
		BigDecimal clearResiDueVal=card.getIResiDueVal().multiply(cl.getIClearQTY()).divide(new BigDecimal(card.getIassetqty()),pre,BigDecimal.ROUND_HALF_UP);
		clearCard.setIresiDueVal(clearResiDueVal);
		// iNumber is dropped so the insert does not reuse the original's number. The stored number
		// is read back by reloading the card before the account update.
		clearCard.remove("iNumber");
		Crud newCard = new Crud("FA_Cards");
		newCard.defineValue(clearCard);
		esos.add(newCard.getInsertEso());
		
		CardDeptService cdepts = new CardDeptService();
		// Department rows are copied under fresh keys, headed by the new card.
		List<CardDept> cardDepts = cdepts.copyCardDept(clearCard.getCguid(), card.getCardDept());
		for(CardDept cd : cardDepts){
			Crud cdCrud = new Crud("FA_CardDept");
			cdCrud.defineValue(cd);
			esos.add(cdCrud.getInsertEso());
		}
		clearCard.setCardDept(cardDepts);
		
		CardDeviceService cdevices = new CardDeviceService();
		List<CardDevice> cardDevices = cdevices.copyCardDevice(clearCard.getCguid(), card.getCardDevice());
		for(CardDevice cd : cardDevices){
			Crud cdCrud = new Crud("FA_CardDevice");
			cdCrud.defineValue(cd);
			esos.add(cdCrud.getInsertEso());
		}
		clearCard.setCardDevice(cardDevices);
		
		result.add(clearCard);
		
		DepreciationService deprs = new DepreciationService(db);
		// Department depreciation lines are keyed by the clear line GUID and take the cleared
		// depreciation as a negative amount.
		deprs.saveDeprLineDept(cl.getCguid(), cardDepts, cl.getIClearDeprAMT().negate(),DeprLineDept.SRC_TYPE_CLEAR);
		
		//创建剩余的卡片
		Card restCard = new Card(card);
		restCard.setClearStatus(Card.CLEARSTATUS_UNCLEAR);
		restCard.setAlterStatus(Card.ALTERSTATUS_PARTCLEAR);
		restCard.setCguid(cl.getCAfterGUID());
		restCard.setRelatingGUID(cl.getCHeadGUID());
		restCard.setIsCurrently(1);
		restCard.setIassetqty(new BigDecimal(card.getIassetqty()).subtract(cl.getIClearQTY()).toPlainString());
		restCard.setIValueAMT(card.getIValueAMT().subtract(cl.getIClearOrgAMT()));
		restCard.setIAccudepr(card.getAccudepr().subtract(cl.getIClearDeprAMT()));
		restCard.setIAMiuValueRead(card.getIAMiuValueRead().subtract(cl.getICMReadAMT()));
		// Year accumulated depreciation is floored at zero. For example, 300 minus a cleared 500
		// gives 0, not -200.
		restCard.setIYAccudeprAMT(card.getIYAccudeprAMT().subtract(cl.getIClearDeprAMT()).compareTo(BigDecimal.ZERO)>0?card.getIYAccudeprAMT().subtract(cl.getIClearDeprAMT()):BigDecimal.ZERO);
		restCard.setIresiDueVal(card.getIResiDueVal().subtract(clearResiDueVal));
		restCard.remove("iNumber");
		Crud restCardCrud = new Crud("FA_Cards");
		restCardCrud.defineValue(restCard);
		esos.add(restCardCrud.getInsertEso());
		List<CardDept> restCardDepts = cdepts.copyCardDept(restCard.getCguid(), card.getCardDept());
		for(CardDept cd : restCardDepts){
			Crud cdCrud = new Crud("FA_CardDept");
			cdCrud.defineValue(cd);
			esos.add(cdCrud.getInsertEso());
		}
		restCard.setCardDept(restCardDepts);
		List<CardDevice> restCardDevices = cdevices.copyCardDevice(restCard.getCguid(), card.getCardDevice());
		for(CardDevice cd : restCardDevices){
			Crud cdCrud = new Crud("FA_CardDevice");
			cdCrud.defineValue(cd);
			esos.add(cdCrud.getInsertEso());
		}
		restCard.setCardDevice(restCardDevices);
		
		result.add(restCard);
		// The rows must be written before the reload at 244, which reads the new card's number.
		db.executeAllEso(esos);
		
		//更新资产账目
		CardService cs = new CardService();
		Card clearNewCard = cs.loadCard(restCard.getCguid());
		// The account update receives the current FA period, the cleared amounts as positive
		// values and the remaining card's balances.
		SqlInfo si = db.getSQLInfo("finance_fa_cardclear_sql.updateFixAccount");
		Map param = new CaseInsensitiveMap();
		PeriodInfoService pis = new PeriodInfoService();
		Map currentMap = pis.getCurrentPer("FA");
		param.put("clearyear", MapUtils.getString(currentMap,"iYear"));
		param.put("clearmonth", MapUtils.getString(currentMap,"iMonth"));
		param.put("icreditorgamt", cl.getIClearOrgAMT());
		param.put("idebitdepr", cl.getIClearDeprAMT());
		param.put("idebitamiuvr", cl.getICMReadAMT());
		param.put("irelnumber", clearNewCard.getInumber());
		param.put("ccardid", card.getCcardid());
		param.put("iyaccudepramt", restCard.getIYAccudeprAMT());
		param.put("iaccudepr", restCard.getAccudepr());
		param.put("iamiuvalueread", restCard.getIAMiuValueRead());
		param.put("ivalueamt", restCard.getIValueAMT());
		param.put("iresidueval", restCard.getIResiDueVal());
		db.execute(si.getEso(param));
		return result;
	}

	/** 处理全部清理 */
	private Card clearCardForAll(Card card, ClearLine cl) {
		List<Eso> esos = new ArrayList<Eso>();
		//处理被清理卡片，设置不是当前卡片
		card.setIsCurrently(0);
		Crud update_crud = new Crud("FA_Cards");
		update_crud.defineValue("iIsCurrently", card);
		update_crud.defineCondition("cGUID", card);
		esos.add(update_crud.getUpdateEso());
		//清理新卡片
		Card clearCard = new Card(card);
		clearCard.setClearStatus(Card.CLEARSTATUS_CLEARED);
		clearCard.setAlterStatus(Card.ALTERSTATUS_ALLCLEAR);
		clearCard.setCguid(cl.getCAfterGUID());
		clearCard.setRelatingGUID(cl.getCHeadGUID());
		clearCard.remove("iNumber");
		Crud newCard = new Crud("FA_Cards");
		newCard.defineValue(clearCard);
		esos.add(newCard.getInsertEso());
		
		CardDeptService cdepts = new CardDeptService();
		List<CardDept> cardDepts = cdepts.copyCardDept(clearCard.getCguid(), card.getCardDept());
		for(CardDept cd : cardDepts){
			Crud cdCrud = new Crud("FA_CardDept");
			cdCrud.defineValue(cd);
			esos.add(cdCrud.getInsertEso());
		}
		clearCard.setCardDept(cardDepts);
		
		CardDeviceService cdevices = new CardDeviceService();
		List<CardDevice> cardDevices = cdevices.copyCardDevice(clearCard.getCguid(),card.getCardDevice());
		for(CardDevice cd : cardDevices){
			Crud cdCrud = new Crud("FA_CardDevice");
			cdCrud.defineValue(cd);
			esos.add(cdCrud.getInsertEso());
		}
		clearCard.setCardDevice(cardDevices);
		
		//保存部门
		DepreciationService deprs = new DepreciationService(db);
		deprs.saveDeprLineDept(cl.getCguid(), cardDepts, cl.getIClearDeprAMT().negate(),DeprLineDept.SRC_TYPE_CLEAR);
		db.executeAllEso(esos);
		
		//更新资产账目
		CardService cs = new CardService();
		// The cleared card is reloaded after the batch so that its number and balances feed the
		// account update.
		Card clearNewCard = cs.loadCard(clearCard.getCguid());
		SqlInfo si = db.getSQLInfo("finance_fa_cardclear_sql.updateFixAccount");
		Map param = new CaseInsensitiveMap();
		PeriodInfoService pis = new PeriodInfoService();
		Map currentMap = pis.getCurrentPer("FA");
		param.put("clearyear", MapUtils.getString(currentMap,"iYear"));
		param.put("clearmonth", MapUtils.getString(currentMap,"iMonth"));
		param.put("icreditorgamt", cl.getIClearOrgAMT());
		param.put("idebitdepr", cl.getIClearDeprAMT());
		param.put("idebitamiuvr", cl.getICMReadAMT());
		param.put("irelnumber", clearNewCard.getInumber());
		param.put("ccardid", card.getCcardid());
		param.put("iyaccudepramt", clearNewCard.getIYAccudeprAMT());
		param.put("iaccudepr", clearNewCard.getAccudepr());
		param.put("iamiuvalueread", clearNewCard.getIAMiuValueRead());
		param.put("ivalueamt", clearNewCard.getIValueAMT());
		param.put("iresidueval", clearNewCard.getIResiDueVal());
		db.execute(si.getEso(param));
		return clearCard;
	}

	/** 将结果集转为ClearLine对象集合 */
	public List<ClearLine> getClearLine(List<Map> list) {
		List<ClearLine> result = new ArrayList<ClearLine>();
		for(Map map : list)
			result.add(new ClearLine(map));
		return result;
	}

	/** 删除清理卡片，更新资产账目 */
	public void deleteClearCard(Card card, ClearLine cl) {
		List<Eso> esos = new ArrayList<Eso>();
		card.setIsCurrently(1);
		Crud update_crud = new Crud("FA_Cards");
		update_crud.defineValue("iIsCurrently", card);
		update_crud.defineCondition("cGUID", card);
		esos.add(update_crud.getUpdateEso());
		
		//更新资产账目
		SqlInfo si = db.getSQLInfo("finance_fa_cardclear_sql.updateFixAccount");
		Map param = new CaseInsensitiveMap();
		PeriodInfoService pis = new PeriodInfoService();
		Map currentMap = pis.getCurrentPer("FA");
		param.put("clearyear", MapUtils.getString(currentMap,"iYear"));
		param.put("clearmonth", MapUtils.getString(currentMap,"iMonth"));
		param.put("icreditorgamt", cl.getIClearOrgAMT().negate());
		param.put("idebitdepr", cl.getIClearDeprAMT().negate());
		param.put("idebitamiuvr", cl.getICMReadAMT().negate());
		param.put("irelnumber", card.getInumber());
		param.put("ccardid", card.getCcardid());
		param.put("iyaccudepramt", card.getIYAccudeprAMT());
		param.put("iaccudepr", card.getAccudepr());
		param.put("iamiuvalueread", card.getIAMiuValueRead());
		param.put("ivalueamt", card.getIValueAMT());
		param.put("iresidueval", card.getIResiDueVal());
		esos.add(si.getEso(param));
		db.executeAllEso(esos);
	}

	/** 删除清理业务 */
	public void deleteClear(String cClearGUID) {
		// The lines and before cards are read before any after cards are deleted. Each line then
		// restores its before card and removes its department depreciation lines.
		List<Map> clearLines = db.getListResult("select * from FA_ClearLine where cHeadGUID=?", new Object[]{cClearGUID});
		List<ClearLine> cls = getClearLine(clearLines);
		CardService cs = new CardService();
		//被清理卡片
		Map<String,Card> beforeCards = cs.getIndexMapById(cs.getCardsByIds(clearLines, "cBeforeGUID"));
		//删除清理后的卡片
		cs.deleteCardByIds(clearLines, "cAfterGUID");
		cs.deleteCardByIds(clearLines, "cAfterPartGUID");
		DepreciationService ds = new DepreciationService(db);
		for(ClearLine cl : cls){
			deleteClearCard(beforeCards.get(cl.getCBeforeGUID()),cl);
			ds.deleteDeprLineDept(cl.getCguid());
		}
	}

	/** 获取清理行 */
	public List<ClearLine> loadClearLines(String cClearGUID) {
		// Returns every line of the document as ClearLine objects, built from raw rows by
		// getClearLine.
		return getClearLine(db.getListResult("select * from FA_ClearLine where cHeadGUID=?", new Object[]{cClearGUID}));
	}
	
	/**
	 * 判断指定年度、期间是否有卡片被清理
	 * @param iInitYear 年度
	 * @param iInitMonth 期间
	 * @return 有被清理的卡片时为true
	 */
	public boolean cardHaveCleared(String iInitYear, String iInitMonth){
		//查询是否出现清理卡片
		return db.isHasResult("select cGUID from fa_cards where cGUID in(select b.cBeforeGUID from FA_CardClear a,FA_ClearLine b where a.iYear=? and a.iPeriod=? and a.cGUID=b.cHeadGUID) ", new Object[]{iInitYear,iInitMonth});
	}
}
