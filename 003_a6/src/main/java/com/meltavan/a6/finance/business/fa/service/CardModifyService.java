/*
 * Manages changes to fixed-asset cards. It builds change records and their field-level change
 * lines from a card and the values entered for it, and validates adding, deleting and
 * batch-modifying changes against the current FA period, voucher links, a creator-only preference,
 * asset-code and barcode uniqueness, and depreciation state. Saving marks the before card not
 * current and inserts a new current card row with copied department and device rows. Asset-account
 * deltas are posted with direction +1 on save and with -1 when a change is deleted. The check
 * methods return or throw codes that match the ERROR_ constants, and every query runs through a
 * DbSvr.
 */
package com.meltavan.a6.finance.business.fa.service;

import com.meltavan.a6.finance.business.base.service.PeriodInfoService;
import com.meltavan.a6.finance.business.fa.model.Card;
import com.meltavan.a6.finance.business.fa.model.CardChange;
import com.meltavan.a6.finance.business.fa.model.CardDept;
import com.meltavan.a6.finance.business.fa.model.CardDevice;
import com.meltavan.a6.finance.business.fa.model.ChangeField;
import com.meltavan.a6.finance.business.fa.model.ChangeLine;
import com.meltavan.aos.account.util.AccountsUtil;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.SimpleKey;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang.StringUtils;

public class CardModifyService {

	/**
	 * Connection used by the instance methods; delCardModify opens its own service, and
	 * getUpdateFixEso uses the DbSvr passed to it.
	 */
	private DbSvr db;

	/** 非当前期间 */
	public static final int ERROR_NOTCURRENT_PERIOD = 1;
	/** 不是当前卡片 */
	public static final int ERROR_NOTCURRENT_CARD = 2;
	/** 本期折旧已审核 */
	public static final int ERROR_HASDEPR_MODIFY = 3;
	/** 该卡片已生成凭证 */
	public static final int ERROR_HASVOUCHER = 4;
	/** 非本人变动 */
	public static final int ERROR_OLNY_CREATOR = 5;
	/** 本期折旧未审核 */
	public static final int ERROR_HASNOTDEPR_MODIFY = 6;
	/**
	 * Codes 8 and 9 are returned by checkDelCardModify when restoring the before card would
	 * duplicate another current card's asset code or barcode.
	 */
	public static final int ERROR_MULTY_ASSETCODE = 8;
	public static final int ERROR_MULTY_BARCODE = 9;
	
	public CardModifyService() {
		db = DbSvr.getDbService(null);
	}

	public CardModifyService(DbSvr db) {
		this.db = db;
	}

	/**
	 * 新增卡片变动时的检查
	 * 
	 * @param cc
	 */
	public void checkAddCardModify(CardChange cc) {
		PeriodInfoService pis = new PeriodInfoService();
		/* 卡片新增时的验证:期间必须等于当前期间 */
		Map currentPeriod = pis.getCurrentPer("FA");
		// The change date must fall inside the current FA year and month; otherwise a
		// CodeException carries the not-current-period key and nothing else is checked.
		if (!pis.checkDateInPeriod(cc.getDChangeDate(),
				MapUtils.getIntValue(currentPeriod, "iYear"),
				MapUtils.getIntValue(currentPeriod, "iMonth"))) {
			throw new CodeException("finance_fa_cardmodify_notCurrentPeriod_add", new String[] {});
		}
	}

	/**
	 * 删除卡片变动时的检查
	 * 
	 * @param cCardChange
	 * @return
	 */
	public int checkDelCardModify(String cCardChange) {
		// A missing change record returns 0, so a change that no longer exists passes every check.
		CardChange cc = loadCardChange(cCardChange);
		if (cc == null) {
			return 0;
		}
		// 以下的逻辑判断是有顺序的。
		// 期间
		PeriodInfoService pis = new PeriodInfoService();
		// Checks run in a fixed order and the first failure's code is returned; 0 means every
		// check passed.
		if (!pis.checkCurrentPeriod(cc.getIYear(), cc.getIPeriod(), "FA")) {
			return ERROR_NOTCURRENT_PERIOD;
		}
		CardService cs = new CardService();
		// 当前资产卡片
		Card afterCard = cs.loadCard(cc.getCFAfterGUID());
		// Only the newest version of a card (the after card still flagged current) may have its
		// change removed, since deletion re-activates the before card.
		if (!afterCard.isCurrently()) {
			return ERROR_NOTCURRENT_CARD;
		}
		// 生成凭证的时候，不能进行删除和单据撤销
		if (db
				.isHasResult(
						"select cGUID from FAP_BILL_VOU_REL where cBillGUID=?",
						new Object[] { cCardChange })) {
			return ERROR_HASVOUCHER;
		}

		// 只能修改自己的变动记录
		if ("y".equalsIgnoreCase(Prefer.get("U3_FA_AltSelfChange"))
				&& (!cc.getCCreatorGUID().equals(SessionHelper.getCurrentUserId()))) {
			return ERROR_OLNY_CREATOR;
		}
		// 资产编码或者条形码 重复
		Card beforeCard = cs.loadCard(cc.getCFBeforeGUID());
		// 资产编码需要重新验证一次
		if (db.isHasResult("select 1 from FA_Cards where cAssetCode=? and cCardID!=? and iStatus=1 and iIsCurrently=1",
				new Object[] { beforeCard.getCassetcode(),
						beforeCard.getCcardid() })) {
			return ERROR_MULTY_ASSETCODE;
		}
		if (db.isHasResult("select 1 from FA_Cards where cBarCode=? and cCardID!=? and iStatus=1 and iIsCurrently=1",
				new Object[] { beforeCard.getCbarcode(),
						beforeCard.getCcardid() })) {
			return ERROR_MULTY_BARCODE;
		}

		// 以下为与折旧相关的验证
		int deprCheck = checkDelCardModifyForDepr(cc);
		if (deprCheck != 0) {
			return deprCheck;
		}
		return 0;

	}

	/**
	 * 检查删除卡片变动的操作是否和资产折旧相冲突
	 * 
	 * @param cc
	 * @return
	 */
	public int checkDelCardModifyForDepr(CardChange cc) {
		// 资产折旧表中没有数据,可以操作
		Number audit = db
				.getNumberResult(
						"select iAuditStatus from FA_Depreciation where iYear=? and iPeriod=?",
						new Object[] { cc.getIYear(), cc.getIPeriod() });
		// No depreciation header for the change's year and period means depreciation has not run,
		// so the change may be removed.
		if (audit == null) {
			return 0;
		}		
		CardService cs = new CardService();
		// 当前资产卡片
		Card afterCard = cs.loadCard(cc.getCFAfterGUID());
		// 折旧卡片行中不包含该记录（未参与本期折旧），可以操作
		Number deprCardNum = db
				.getNumberResult(
						"select iNumber from FA_Cards card where cGUID=(select cCardGUID from FA_DeprLine deprLine where deprLine.cCardID=? and deprLine.cHeadGUID=(select cGUID from FA_Depreciation where iYear=? and iPeriod=?))",
						new Object[] { afterCard.getCcardid(),
								cc.getIYear(), cc.getIPeriod() });
		
		if (deprCardNum == null) {
			return 0;
		}				
		
		// 变动后卡片序号大于折旧卡片序号，说明计提折旧之后才变动的，可以继续操作
		if (Integer.parseInt(afterCard.getInumber()) > deprCardNum.intValue()) {
			return 0;
		}

		// 折旧已经审核，不能删除卡片
		if (audit.intValue() == 1) {
			return ERROR_HASDEPR_MODIFY;
		}
		
		// 折旧未审核，不能删除卡片
		if (audit.intValue() == 0) {
			return ERROR_HASNOTDEPR_MODIFY;
		}
		return 0;
	}

	/**
	 * 判断变动字段中是否包含可影响折旧的变动
	 * 
	 * @param cc
	 * @return
	 */
	public boolean isContainDeprModify(CardChange cc) {
		// isDepr=1 的变动字段影响折旧
		return db
				.isHasResult(
						"select cGUID from FA_ChangeField where cFieldCode in (select cChangeField from FA_CChangeLine where cHeadGUID=?) and isDepr=1",
						new Object[] { cc.getCguid() });
	}

	/**
	 * 依据所选的变动方式拼写变动字段信息
	 * 
	 * @param cc
	 * @param cardIndex
	 * @param list
	 * @param cardDepts
	 * @return
	 */
	public List<CardChange> getChangeLine(List<CardChange> cc, Map<String, Card> cardIndex, List<Map> list, List<CardDept> cardDepts) {
		// For each change, each entered field is compared with the before card's current value as
		// raw strings, before any scaling. Equal fields are skipped, and with more than one change
		// the asset code is skipped too, because one code cannot apply to several cards.
		List<CardChange> result = new ArrayList<CardChange>();
		Iterator<CardChange> iter = cc.iterator();
		while (iter.hasNext()) {
			CardChange cardchange = iter.next();
			Card beforeCard = cardIndex.get(cardchange.getCFBeforeGUID());
			for (Map line : list) {
				if (MapUtils.getString(beforeCard, line.get("cChangeField"),"")
						.equalsIgnoreCase(MapUtils.getString(line, "cfafter","")) ||
						(cc.size()>1 && MapUtils.getString(line, "cchangefield").equalsIgnoreCase("cassetcode"))) {
					continue;
				}
				ChangeLine cl = new ChangeLine(line);

				// 1：数值型，4：日期
				if (MapUtils.getIntValue(line, "idatatype") == 1) {
					int prec = Integer.parseInt(Prefer
							.get("GL_Param_CurrDecLen"));
					if (MapUtils.getString(line, "cchangefield").indexOf("Qty") != -1) {
						prec = Integer.parseInt(Prefer
								.get("U3_FA_AssetQtyDecLen"));
					} else if (MapUtils.getString(line, "cchangefield")
							.indexOf("Rate") != -1) {
						prec = 2;
					}

					cl.setCFBefore(new BigDecimal(MapUtils.getString(beforeCard,
							line.get("cChangeField"), "")).setScale(prec,
							BigDecimal.ROUND_HALF_UP).toPlainString());
					cl.setCFAfter(new BigDecimal(cl.getCFAfter()).setScale(prec,
							BigDecimal.ROUND_HALF_UP).toPlainString());
				} else if (MapUtils.getIntValue(line, "idatatype") == 4) {
					// Date fields take the before value in the card's own date string format.
					cl.setCFBefore(beforeCard.getDateString(line
							.get("cChangeField")));
				} else {
					cl.setCFBefore(MapUtils.getString(beforeCard, line
							.get("cChangeField"),""));
				}

				// Each kept line gets a fresh GUID and is tied to its change through the head
				// GUID.
				cl.setCguid(SimpleKey.getInstance().genKey());
				cl.setCHeadGUID(cardchange.getCguid());
				List<ChangeLine> cls = cardchange.getChangeLine();
				if (cls == null) {
					cls = new ArrayList<ChangeLine>();
				}
				cls.add(cl);
				// Any kept line that affects vouchers marks the whole change as affecting vouchers.
				if (MapUtils.getIntValue(line, "isVoucher") == 1) {		
					cardchange.setIsVoucher(1);
				} else if (cardchange.getIsVoucher() != 1) {
					cardchange.setIsVoucher(0);
				}
				cardchange.setChangeLine(cls);
			}

			// 使用部门及比例变动
			ChangeLine cardDeptModify = getDeptModifyChangeLine(beforeCard, cardDepts);
			// 有变动
			if(cardDeptModify!=null){
				List<ChangeLine> cls = cardchange.getChangeLine() == null ? new ArrayList<ChangeLine>() : cardchange.getChangeLine();
				if(StringUtils.isNotBlank(cardchange.getCguid())){
					cardDeptModify.setCHeadGUID(cardchange.getCguid());
				}
				cls.add(cardDeptModify);
				cardchange.setChangeLine(cls);
			}
						
			// A change that ended up with no lines is left out of the result.
			if (cardchange.getChangeLine() != null) {
				result.add(cardchange);
			}
		}
		return result;
	}

	/**
	 * 获取卡片变动
	 * 
	 * @param cards
	 *            卡片
	 * @param cardChange
	 *            卡片的通用变动值
	 * @return
	 */
	public List<CardChange> genCardChange(List<Card> cards, CardChange cardChange) {
		// Copies the template once per card; each copy gets a new GUID only when the template
		// already had one.
		List<CardChange> cardchanges = new ArrayList<CardChange>();
		// 生成期间信息
		PeriodInfoService gps = new PeriodInfoService();
		Map currMap = new CaseInsensitiveMap(gps.getCurrentPer("FA"));
		for (Card card : cards) {
			CardChange cc = new CardChange(cardChange);
			if (StringUtils.isNotBlank(cardChange.getCguid())) {
				cc.setCguid(SimpleKey.getInstance().genKey());
	
			}
			// The formatters are created per card because SimpleDateFormat is not thread-safe and
			// holds parse state.
			SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm:ss");
			SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// Keeps only the date part that parses from the entered change date and appends
				// the current clock time; if parsing fails, the trace is printed and the date
				// stays as entered.
				cc.setDChangeDate(sdf_date.format(sdf_date.parse(cc.getDChangeDate()))+" "+sdf_time.format(new Date()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Year and period come from the current FA period, not from the change date.
			cc.setIYear(MapUtils.getIntValue(currMap, "iYear"));
			cc.setIPeriod(MapUtils.getIntValue(currMap, "iMonth"));
			cc.setCFBeforeGUID(card.getCguid());
			// The after-card GUID is reserved here; getAfterCard later uses it as the cGUID of the
			// inserted row.
			cc.setCFAfterGUID(SimpleKey.getInstance().genKey());
			cc.setCCreatorGUID(SessionHelper.getCurrentUserId());
			cc.setIStatus(1);
			cardchanges.add(cc);
			
		}
		return cardchanges;
	}

	/**
	 * 判断资产账是否需要修改
	 * 
	 * @param cList
	 * @return
	 */
	public Map getFixAccountModify(List<ChangeLine> cList) {
		// The map is case-insensitive, so keys stored with the line's own casing can be read back
		// in lower case by getUpdateFixEso.
		Map result = new CaseInsensitiveMap();
		String needCalField = "ivalueamt,iaccudepr,iamiuvalueread";
		for (ChangeLine cLine : cList) {
			// Only original value, accumulated depreciation and impairment lines are kept, matched
			// by containment in the comma string. Each is stored as after minus before; for
			// example, ivalueamt 1000 to 1200 gives 200.
			if (needCalField.indexOf(cLine.getCChangeField().toLowerCase()) != -1) {
				// 变动后-变动前（区分增加减少）
				result.put(cLine.getCChangeField(), new BigDecimal(
						cLine.getCFAfter()).subtract(new BigDecimal(cLine
						.getCFBefore())));
			}
		}

		return result;
	}

	public List<ChangeLine> getChangeField(String cCardGUID, String modifyType) {
		// A blank mode falls back to the default alter mode for this system version.
		if (StringUtils.isBlank(modifyType)) {
			modifyType = getDefaultAlterModeGUID();
		}
		String sql = "select changefield.cGUID fieldGUID, changefield.cFieldCode cChangeField, cFieldName cChangeFieldName, changefield.cValidator, changefield.idataType, changefield.cSearchUIName, changefield.cSQLTableName, changefield.iRequireFlag, changefield.isVoucher from FA_ChangeField changefield join FA_CAlterModeLine altermodeline on altermodeline.cAlterItem=changefield.cFieldCode where altermodeline.cHeadGUID=? and cVersion like '%S%'";

		List<ChangeLine> changeFields = getChangeLineList(db.getListResult(sql,
				new Object[] { modifyType }), "fieldGUID", "cChangeFieldName",
				"cValidator", "idataType", "cSearchUIName", "cSQLTableName",
				"iRequireFlag", "isVoucher");
		// When the mode has no fields, null is returned rather than an empty list.
		if (changeFields == null || changeFields.isEmpty()) {
			return null;
		}
		CardService cs = new CardService();
		Card card = cs.loadCard(cCardGUID);
		// Before and after both start at the card's current value, so a field counts as changed
		// only if the user edits it.
		for (ChangeLine cl : changeFields) {
			cl.setCFBefore(MapUtils.getString(card, cl.getCChangeField()));
			cl.setCFAfter(MapUtils.getString(card, cl.getCChangeField()));
		}

		return changeFields;
	}

	public List<ChangeLine> loadChangeField(String cChangeGUID, String cCardGUID) {
		// Loads the lines saved for a change through a named query and keeps the listed keys on
		// each line.
		List<ChangeLine> changeFields = getChangeLineList(db.queryIdForList(
				"finance_fa_cardmodify.loadCardChangeField",
				new Object[] { cChangeGUID }), "fieldGUID", "cChangeFieldName",
				"cValidator", "idataType", "cSearchUIName", "cSQLTableName",
				"iRequireFlag", "isVoucher");

		if (changeFields == null || changeFields.isEmpty()) {
			return null;
		}
		CardService cs = new CardService();
		Card card = cs.loadCard(cCardGUID);
		for (ChangeLine cl : changeFields) {
			// Lines with both values blank are filled from the card, while stored values are left
			// untouched.
			if (StringUtils.isBlank(cl.getCFBefore())
					&& StringUtils.isBlank(cl.getCFAfter())) {
				cl.setCFBefore(MapUtils.getString(card, cl.getCChangeField()));
				cl.setCFAfter(MapUtils.getString(card, cl.getCChangeField()));
			}
		}
		return changeFields;
	}

	public boolean cardHaveChanged(String iYear, String iMonth) {
		// True when a card row still exists that was the before side of some change in the given
		// year and period.
		return db.isHasResult(
				"select cGUID from fa_cards where cGUID in(select cFBeforeGUID from FA_CardChange where iYear=? and iPeriod=?) ",
				new Object[] { iYear, iMonth });
	}

    /**
     * 获取默认的变动方式
     * @return
     */
	public String getDefaultAlterModeGUID() {
		// Picks the mode flagged default whose cVersion contains the system version code.
		String version = AccountsUtil.getSysVertionCode();
		return db
				.getStringResult(
						"select cGUID from FA_CAlterMode where iDefault=1 and cVersion like '%"
								+ version + "%'", new Object[] {});
	}
	
	/**
	 * A null input returns null and an empty input returns an empty list. The keys named in
	 * keepKeys are copied onto each line with set, after the ChangeLine is built from the map.
	 */
	public List<ChangeLine> getChangeLineList(List<Map> list, String... keepKeys) {
		if (list == null){
			return null;
		}
		List<ChangeLine> result = new ArrayList<ChangeLine>();
		for (Map map : list) {
			ChangeLine cl = new ChangeLine(map);
			for (String key:keepKeys){
				cl.set(key, map.get(key));
			}
			result.add(cl);
		}
		return result;
	}

	public CardChange loadCardChange(String cChangeGUID) {
		CardChange cc = new CardChange(db.getOneRecorder("select * from FA_CardChange where cGUID=?", new Object[] {cChangeGUID}));
		// A missing row produces an empty record, which is reported as null; otherwise the
		// change's lines are attached.
		if (MapUtils.isEmpty(cc)) return null;
		cc.setChangeLine(getChangeLineList(db.getListResult("select * from FA_CChangeLine where cHeadGUID=?", new Object[] {cChangeGUID})));
		return cc;
	}
	/**
	 * 资产卡片和页面录入的信息进行比较，判断使用部门、用途、项目、比例是否更改
	 * @param card		当前资产卡片，用来获取变动前的使用部门信息
	 * @param cardDepts	页面录入的使用部门、比例、用途、项目信息
	 * @return	有改动时返回部门变动行，否则返回null
	 */
	public ChangeLine getDeptModifyChangeLine(Card card, List<CardDept> cardDepts){
		// When no departments were entered, there is no department change.
		if(CollectionUtils.isEmpty(cardDepts)){
			return null;
		}
		List<CardDept> cds = card.getCardDept();
		// A different number of entries always counts as a change.
		if(cds.size()!=cardDepts.size()){
			return genDeptChangeLine(cds, cardDepts);
		} else{
			
			// With equal counts, each before entry must find an after entry with the same
			// department, account, project, remark and rate. Rates are compared with compareTo, so
			// 50 and 50.00 match. The first unmatched entry produces the line.
			for(CardDept beforeCd:cds){
				boolean isModify = true; 
				for(CardDept afterCd:cardDepts){
					if(beforeCd.getDeptGUID().equals(afterCd.getDeptGUID())&&
							beforeCd.getAllotAcct().equals(afterCd.getAllotAcct())&&
							beforeCd.getCAllotProject().equals(afterCd.getCAllotProject())&&
							beforeCd.getAllotRate().compareTo(afterCd.getAllotRate())==0&&
							beforeCd.getCRemark().equals(afterCd.getCRemark())){
						isModify = false;
						break;
					}
				}
				if(isModify){
					return genDeptChangeLine(cds, cardDepts);
				}
			}
			return null;
		}
	}
	/**
	 * 比较部门数据，有变动就形成一个ChangeLine
	 * @param before
	 * @param after
	 * @return
	 */
	public ChangeLine genDeptChangeLine(List<CardDept> before, List<CardDept> after){
		if(CollectionUtils.isEmpty(after)){
			return null;
		}
		// Full department, account and project tables are indexed by cGUID so that names can be
		// shown in place of GUIDs.
		List<Map> deptList = db.getListResult("select * from CM_Department",new Object[]{});
		Map<String, Map> deptIndex = new HashMap<String, Map>();
		for(Map dept : deptList) {
			deptIndex.put(MapUtils.getString(dept, "cGUID"), dept);
		}

		List<Map> acctList = db.getListResult("select * from GL_Account",new Object[]{});
		Map<String, Map> acctIndex = new HashMap<String, Map>();
		if (CollectionUtils.isNotEmpty(acctList)) {
			for(Map acct : acctList) {
				acctIndex.put(MapUtils.getString(acct, "cGUID"), acct);
			}			
		}
		
		List<Map> proList = db.getListResult("select * from FA_CardProject", new Object[]{});
		Map<String, Map> proIndex = new HashMap<String, Map>(); 
		if (CollectionUtils.isNotEmpty(proList)) {			
			for(Map pro : proList) {
				proIndex.put(MapUtils.getString(pro, "cGUID"), pro);
			}
		}
		
		ChangeLine cl = new ChangeLine();
		cl.setCguid(SimpleKey.getInstance().genKey());	
		cl.setCChangeField("cUseDeptGUID");
		
		// Each allocation is written as the department name, optionally followed by ",account" and
		// ",project", then ":rate%" and ";". For example, two departments at 60 and 40 give
		// "A:60.00%;B:40.00%".
		StringBuffer beforeStr = new StringBuffer();
		for(CardDept cd : before){			
			beforeStr.append(MapUtils.getString(deptIndex.get(cd.getDeptGUID()), "cName"));
			if(MapUtils.getString(acctIndex.get(cd.getAllotAcct()), "cName")!=null){
				beforeStr.append(",").append(MapUtils.getString(acctIndex.get(cd.getAllotAcct()), "cName"));
			}
			if(MapUtils.getString(proIndex.get(cd.getCAllotProject()), "cName")!=null){
				beforeStr.append(",").append(MapUtils.getString(proIndex.get(cd.getCAllotProject()), "cName"));
			}
			beforeStr.append(":").append(cd.getAllotRate().setScale(2, BigDecimal.ROUND_HALF_UP)).append("%").append(";");
		}
		
		StringBuffer afterStr = new StringBuffer();
		for(CardDept cd : after){
			afterStr.append(MapUtils.getString(deptIndex.get(cd.getDeptGUID()), "cName"));
			if(MapUtils.getString(acctIndex.get(cd.getAllotAcct()), "cName")!=null){
				afterStr.append(",").append(MapUtils.getString(acctIndex.get(cd.getAllotAcct()), "cName"));
			}
			if(MapUtils.getString(proIndex.get(cd.getCAllotProject()), "cName")!=null){
				afterStr.append(",").append(MapUtils.getString(proIndex.get(cd.getCAllotProject()), "cName"));
			}
			afterStr.append(":").append(cd.getAllotRate().setScale(2, BigDecimal.ROUND_HALF_UP)).append("%").append(";");
		}
		// Removes the trailing ";" and sets a value only when there was at least one entry, so an
		// empty side stays unset.
		if(beforeStr.length()>0){
			beforeStr.deleteCharAt(beforeStr.length()-1);
			cl.setCFBefore(beforeStr.toString());
		}
		if(afterStr.length()>0){
			afterStr.deleteCharAt(afterStr.length()-1);
			cl.setCFAfter(afterStr.toString());
		}
		return cl;
	}

	public List<ChangeField> getChangeFields( String cAlterMode){
		// Same alter-mode query as getChangeField, but full rows are returned as ChangeField
		// objects.
		if (StringUtils.isBlank(cAlterMode)) {
			cAlterMode = getDefaultAlterModeGUID();
		}
		String sql = "select * from FA_ChangeField changefield join FA_CAlterModeLine altermodeline on altermodeline.cAlterItem=changefield.cFieldCode where altermodeline.cHeadGUID=? and cVersion like '%S%'";
		List<Map> list = db.getListResult(sql, new Object[] { cAlterMode });
		List<ChangeField> result = new ArrayList<ChangeField>();
		for (Map map : list) {
			result.add(new ChangeField(map));
		}
		return result;
	}
	/**
	 * 删除卡片变动记录，修改原卡片相关信息，删除变动后卡片信息
	 * @param cCardChange
	 */
	public void delCardModify(String cCardChange) {
		// Undoes a saved change: deletes the after card, makes the before card current again,
		// posts the account deltas with direction -1 and removes depreciation allocation rows. The
		// FA_CardChange and FA_CChangeLine rows remain; deleteModify removes them.
		DbSvr db = DbSvr.getDbService(null); 
		CardModifyService cms = new CardModifyService(db);
        CardService cs = new CardService(db);
        //FA_CardChange 
        CardChange cc = cms.loadCardChange(cCardChange);
        if (cc == null){
        	return;
        }
        
        //删除当前卡片        
        cs.deleteCard(cc.getCFAfterGUID());

        //修改目前卡片的 iIsCurrently 为1；
        Card beforeCard = cs.loadCard(cc.getCFBeforeGUID());
        
        db.update("update FA_Cards set iIsCurrently=? where cGUID=?", new Object[]{1,cc.getCFBeforeGUID()});
        
        // 如果是修正资产账，修改资产账信息
        db.execute(getUpdateFixEso(beforeCard,db,cms.getFixAccountModify(cc.getChangeLine()),BigDecimal.ONE.negate()));
        
        List<ChangeLine> ccl = cc.getChangeLine();
        for(ChangeLine cl : ccl){
        	// Depreciation allocation rows are keyed by the GUID of the accumulated-depreciation
        	// change line.
        	if("iAccudepr".equalsIgnoreCase(cl.getCChangeField())){
        		//删除折旧归属表中的数据
                db.update("delete from FA_DeprLineDept where cHeadGUID=?", new Object[]{cl.getCguid()});        		
        	}
        }
	}
	public Eso getUpdateFixEso(Card card, DbSvr db, Map numModify, BigDecimal dir) {
		// iRelNumber takes the card's iNumber so the named update SQL can read it from the card.
		card.set("iRelNumber", card.getInumber());
		// An increase in original value goes to debit and a decrease to credit, both multiplied by
		// dir. setScale(9) has no rounding mode, so a delta with more than nine decimals throws
		// ArithmeticException.
		if (numModify.get("ivalueamt")!=null) {
			BigDecimal valueModify = new BigDecimal(MapUtils.getString(numModify,"ivalueamt","0"));
			if (valueModify.signum() == 1) {
				card.set("idebitorgamt", valueModify.multiply(dir).setScale(9));
				card.set("icreditorgamt", BigDecimal.ZERO.setScale(9));
			} else {
				card.set("idebitorgamt", BigDecimal.ZERO.setScale(9));
				card.set("icreditorgamt", valueModify.negate().multiply(dir).setScale(9));
			}
		}else{
			card.set("idebitorgamt", BigDecimal.ZERO.setScale(9));
			card.set("icreditorgamt", BigDecimal.ZERO.setScale(9));
		}
		// For accumulated depreciation and for impairment the sides are reversed: a decrease goes
		// to debit and an increase to credit. Example: iaccudepr delta -50 with dir 1 gives
		// idebitdepr 50 and icreditdepr 0.
		if (numModify.get("iaccudepr")!=null) {
			BigDecimal valueModify = new BigDecimal(MapUtils.getString(numModify,"iaccudepr","0"));
			if (valueModify.signum() == -1) {
				card.set("idebitdepr", valueModify.negate().multiply(dir).setScale(9));
				card.set("icreditdepr", BigDecimal.ZERO.setScale(9));
			} else {
				card.set("idebitdepr", BigDecimal.ZERO.setScale(9));
				card.set("icreditdepr", valueModify.multiply(dir).setScale(9));
			}
		}else{
			card.set("idebitdepr", BigDecimal.ZERO.setScale(9));
			card.set("icreditdepr", BigDecimal.ZERO.setScale(9));
		}
		if (numModify.get("iamiuvalueread")!=null) {
			BigDecimal valueModify = new BigDecimal(MapUtils.getString(numModify,"iamiuvalueread","0"));
			if (valueModify.signum() == -1) {
				card.set("idebitamiuvr", valueModify.negate().multiply(dir).setScale(9));
				card.set("icreditamiuvr", BigDecimal.ZERO.setScale(9));
			} else {
				card.set("idebitamiuvr", BigDecimal.ZERO.setScale(9));
				card.set("icreditamiuvr", valueModify.multiply(dir).setScale(9));
			}
		}else{
			card.set("idebitamiuvr", BigDecimal.ZERO.setScale(9));
			card.set("icreditamiuvr", BigDecimal.ZERO.setScale(9));
		}

		PeriodInfoService pis  = new PeriodInfoService(); 
		Map currentMap = pis.getCurrentPer("FA");
		// The change year and month are always the current FA period at the time of posting.
		card.set("changeyear", MapUtils.getString(currentMap, "iYear"));
		card.set("changemonth", MapUtils.getString(currentMap, "iMonth"));
		SqlInfo si = db.getSQLInfo("finance_fa_cardmodify.updateFixAccount");
		return si.getEso(card);
	}

	/**
	 * 生成卡片变动
	 * @param modifyCard
	 * @param cc
	 */
	public void genCardChange(Card modifyCard, CardChange cc) {
        // 生成期间信息
        PeriodInfoService gps = new PeriodInfoService();
        // Stamps a single change the way the list form does, but keeps the change GUID and the
        // date as given.
        Map currMap = new CaseInsensitiveMap(gps.getCurrentPer("FA"));

        cc.setIYear(MapUtils.getIntValue(currMap, "iYear"));
        cc.setIPeriod(MapUtils.getIntValue(currMap, "iMonth"));
        cc.setCFBeforeGUID(modifyCard.getCguid());
        cc.setCFAfterGUID(SimpleKey.getInstance().genKey());
        cc.setCCreatorGUID(SessionHelper.getCurrentUserId());
        cc.setIStatus(1);
	}
	
	/**
	 * 保存修改信息。保存生效的修改信息。过程是：以原卡片生成录入信息，并将录入信息放入原始卡片，生成录入卡片（生效状态，录入人为当前登陆操作人员）
	 * 
	 */
	public void saveModifyCard(CardChange cc, Card beforeCard, List<Map> cardDepts) {

		// Every write is collected and executed together at the end, so a validation failure in
		// checkAfterCard leaves nothing written.
		List<Eso> eso = new ArrayList<Eso>();

		CardDeptService cds = new CardDeptService();
		// 先将原卡片“当前”状态修改
		beforeCard.setIsCurrently(0);
		Crud updateBeforeCard = new Crud("FA_Cards");
		updateBeforeCard.defineValue("iIsCurrently", beforeCard);
		updateBeforeCard.defineCondition("cGUID", beforeCard);
		eso.add(updateBeforeCard.getUpdateEso());

		// 录入生效的当前卡片
		Card afterCard = getAfterCard(cc, beforeCard);

		// 检查生效当前卡片和原卡片中，唯一索引是否有变化（是否重复）
		checkAfterCard(afterCard, db);
		// Changes that touch voucher-relevant fields mark the new card with the
		// depreciation-modify alter status.
		if (cc.getIsVoucher() == 1) {
			afterCard.setAlterStatus(Card.ALTERSTATUS_DEPR_MODIFY);
		} else {
			afterCard.setAlterStatus(Card.ALTERSTATUS_MODIFY);
		}
		Crud insertAfterCard = new Crud("FA_Cards");
		insertAfterCard.defineValue(afterCard);
		eso.add(insertAfterCard.getInsertEso());

		// 根据页面录入的使用部门信息生成实体
		eso.addAll(getSaveModifyCardDeptEso(afterCard, cds
				.getCardDepts(cardDepts) == null ? beforeCard.getCardDept() : cds
				.getCardDepts(cardDepts)));

		// 资产设备保存部分
		eso.addAll(getSaveModifyCardDeviceEso(afterCard,beforeCard.getCardDevice()));
		
		db.executeAllEso(eso);
	}

	private Card getAfterCard(CardChange cc, Card beforeCard) {
		// Starts from a copy of the before card, takes the reserved after GUID and drops iNumber,
		// so the inserted row does not carry the old number.
		Card afterCard = new Card(beforeCard);
		afterCard.setCguid(cc.getCFAfterGUID());
		afterCard.remove("iNumber");
		afterCard.setIsCurrently(1);
		List<ChangeLine> changeList = cc.getChangeLine();
		for (ChangeLine changeLine : changeList) {
			// The department line is skipped because departments are saved as separate FA_CardDept
			// rows, not as a card column.
			if(!changeLine.getCChangeField().equalsIgnoreCase("cUseDeptGUID")){
				afterCard.set(changeLine.getCChangeField(), changeLine.getCFAfter());
			}
		}
		return afterCard;
	}

	/**
	 * Uniqueness is checked against rows already stored; rows sharing the card's cCardID are
	 * excluded, so the before version does not clash.
	 */
	private void checkAfterCard(Card afterCard, DbSvr db) {
		// 资产编码或者条形码 重复
		if (db.isHasResult("select 1 from FA_Cards where cAssetCode=? and cCardID!=? and iStatus=1 and iIsCurrently=1",
				new Object[] { afterCard.getCassetcode(),
						afterCard.getCcardid() })) {
			throw new CodeException("finance_fa_cardmodify_codeRepeat", new String[]{afterCard.getCassetcode()});
		}
		if (db.isHasResult("select 1 from FA_Cards where cBarCode=? and cCardID!=? and iStatus=1 and iIsCurrently=1",
				new Object[] { afterCard.getCbarcode(),
						afterCard.getCcardid() })) {
			throw new CodeException("finance_fa_cardmodify_barcodeRepeat", new String[]{afterCard.getCbarcode()});
		}
		
		// 资产账面原值 不能小于累计折旧
		if (afterCard.getIValueAMT().compareTo(afterCard.getAccudepr()) < 0) {
			throw new CodeException("finance_fa_cardmodify_netAmount", new String[]{afterCard.getCassetcode()});
		}
		// 资产账面原值 不能小于(累计折旧+减值准备)
		if (afterCard.getIValueAMT().compareTo(afterCard.getAccudepr().add(afterCard.getIAMiuValueRead())) < 0) {
			throw new CodeException("finance_fa_cardmodify_netAmount", new String[]{afterCard.getCassetcode()});
		}
		// 已使用期间 不能大于预计使用期间
		if (afterCard.getILifePeriods().compareTo(afterCard.getIPeriodsUsed()) < 0) {
			throw new CodeException("finance_fa_cardmodify_period", new String[]{afterCard.getCassetcode()});
		}
	}


	
	private List<Eso> getSaveModifyCardDeptEso(Card card, List<CardDept> cardDepts){
		List<Eso> result = new ArrayList<Eso>();
		for(CardDept cardDept : cardDepts){
			cardDept.setCguid(SimpleKey.getInstance().genKey());
			cardDept.setHeadGUID(card.getCguid());
			// Each row gets a fresh GUID, points at the new card and takes System.nanoTime as its
			// timestamp. Only the listed columns are inserted.
			cardDept.put("cTimeStamp", System.nanoTime());
			
			Crud insertCardDept = new Crud("FA_CardDept");
			insertCardDept.defineValue("cGUID;cHeadGUID;cDeptGUID;iAllotRate;cRemark;cDefine1;cTimeStamp", cardDept);
			result.add(insertCardDept.getInsertEso());
		}
		return result;
		
	}
	
	
	private List<Eso> getSaveModifyCardDeviceEso(Card afterCard, List<CardDevice> cardDevices) {
		if(cardDevices==null || cardDevices.isEmpty()){
			return new ArrayList<Eso>();
		}
		List<Eso> result = new ArrayList<Eso>();
		for(CardDevice cardDevice : cardDevices){
			cardDevice.setCguid(SimpleKey.getInstance().genKey());
			cardDevice.setHeadGUID(afterCard.getCguid());
			cardDevice.put("cTimeStamp", System.nanoTime());
			
			Crud insertCardDept = new Crud("FA_CardDevice");
			// Unlike department rows, device rows insert every field the object holds.
			insertCardDept.defineValue(cardDevice);
			result.add(insertCardDept.getInsertEso());
		}
		return result;
		
	}	
	
	public void saveModifyFixAccount(CardChange cc) {
        // 如果是修正资产账，修改资产账信息
        Card newCard = getNewCard(cc);
        db.execute(getUpdateFixEso(newCard, db, getFixAccountModify(cc.getChangeLine()), BigDecimal.ONE));
	}

	private Card getNewCard(CardChange cc) {
		if (cc == null) {
			return null;
		}
		new CardService(db);
		return new Card(db
				.getOneRecorder(
						"select * from FA_Cards where cGUID = ?",
						new Object[] {  cc.getCFAfterGUID() }));
	}

	public void deleteModify(String cChangeGUID) {
		// Lines are deleted before their header.
		db.update("delete from FA_CChangeLine where cHeadGUID=?", new Object[]{cChangeGUID});
		db.update("delete from FA_CardChange where cGUID=?", new Object[]{cChangeGUID});
	}
	
	/**
	 * 批量修改前的验证
	 * 1. 是否同一期间
	 * 2. 是否当前期间
	 * 其他验证可以参照修改
	 * 
	 * @param cChangeGUIDs
	 */
	public void checkBatchModify(List<String> cChangeGUIDs) {
		
		// Each GUID is wrapped in single quotes with embedded quotes doubled and joined by commas.
		// For example, a and b'c give 'a','b''c'. The list replaces every "@" in the named SQL.
		StringBuffer str = new StringBuffer();
		for(String cChangeGUID:cChangeGUIDs) {
			// 单引号转义，防止拼接SQL时被注入
			str.append("'").append(StringUtils.replace(cChangeGUID, "'", "''")).append("',");
		}
		if (str.length() > 0) {
			str.deleteCharAt(str.length()-1);
		}
		List<Map> checkResult = db.getListResult(db.getSQL("finance_fa_cardmodify.checkBatchModify").replaceAll("@", str.toString()), new Object[]{});
		// 假如没有变动信息，批量修改信息完全不影响凭证生成，假如有变动信息，就有可能生成凭证
		if (CollectionUtils.isEmpty(checkResult)) {
			return;
		} else if (checkResult.size()>1) {
			throw new CodeException("finance_fa_cardmodify_batchModify_notSame", new String[]{});
		}
		
		Map checkPeriod = checkResult.get(0);
	    PeriodInfoService pis = new PeriodInfoService();
	    
		Map curPeriod = pis.getCurrentPer("FA");
		// Year and period are compared as strings with the current FA period, and a mismatch uses
		// the update1 key.
		if(!MapUtils.getString(checkPeriod, "iYear").equals(MapUtils.getString(curPeriod, "iYear"))
				||!MapUtils.getString(checkPeriod, "iPeriod").equals(MapUtils.getString(curPeriod, "iMonth")) ){
			throw new CodeException("finance_fa_cardmodify_update1", new String[]{});
		}
		
		int checkCode ;
		// Each change then goes through the full delete checks. A nonzero code N becomes the key
		// "finance_fa_cardmodify_update" + N; for example, code 3 gives update3.
		for (String cChangeGUID:cChangeGUIDs) {
			checkCode = checkDelCardModify(cChangeGUID);
			if (checkCode!=0) {
				throw new CodeException("finance_fa_cardmodify_update" + checkCode, new String[]{});
			}
		}
	}
}
