/*
 * Computes, stores, audits and reverses monthly fixed-asset depreciation for the current FA
 * period. depr builds a header with createDeprInfo and one line per card with getDeprLine. It
 * splits each line's amount across the card's departments with getDeprLineDept, then writes
 * everything through getDeprEso as one executeAllEso batch. auditDepr adds each stored line's
 * amount into the card and fixed-account totals and used periods, then marks the header audited;
 * unAuditDepr subtracts the same amounts and clears the mark. The check* methods return a message
 * when an action must not go ahead and null when it may; none of the action methods here calls
 * them.
 */
package com.meltavan.a6.finance.business.fa.service;

import com.meltavan.a6.finance.business.base.service.PeriodInfoService;
import com.meltavan.a6.finance.business.base.service.UtilService;
import com.meltavan.a6.finance.business.fa.model.Card;
import com.meltavan.a6.finance.business.fa.model.CardDept;
import com.meltavan.a6.finance.business.fa.model.DeprContext;
import com.meltavan.a6.finance.business.fa.model.DeprLine;
import com.meltavan.a6.finance.business.fa.model.DeprLineDept;
import com.meltavan.a6.finance.business.fa.model.FixAccount;
import com.meltavan.a6.finance.business.fa.model.WorkLoadLine;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.info.CodeMsg;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.system.log.LogService;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang.StringUtils;

public class DepreciationService {

	/**
	 * Shared by every helper service built in the constructors, so all of them work through the
	 * same DbSvr as this class.
	 */
	private DbSvr db = null;
	private CardService cs;
	private CardDeptService cds;
	private WorkLoadService wls;
	private PeriodInfoService pis;
	private UtilService us;

	public DepreciationService() {
		// The no-argument form asks DbSvr for its default service by passing null.
		db  = DbSvr.getDbService(null);
		cs = new CardService(db);
		cds = new CardDeptService(db);
		pis = new PeriodInfoService(db);
		us = new UtilService(db);
		wls = new WorkLoadService(db);
	}
	
	public DepreciationService(DbSvr db) {
		this.db  = db;
		cs = new CardService(db);
		cds = new CardDeptService(db);
		pis = new PeriodInfoService(db);
		us = new UtilService(db);
		wls = new WorkLoadService(db);
	}

	/**
	 * 判断未录入工作量的卡片
	 * @param iYear
	 * @param iPeriod
	 * @param cards
	 */
	public String checkUndoWorkLoad(int iYear, int iPeriod, List<Card> cards) {
		// Collects one "?" placeholder per card for the IN list built below.
		StringBuffer str = new StringBuffer();
		if (cards == null || cards.isEmpty()) {
			return null;
		}
		// Parameter order must match the SQL: year and period fill the subquery first, then the
		// card IDs fill the IN list in card order.
		List<Object> params = new ArrayList<Object>();
		params.add(iYear);
		params.add(iPeriod);
		for (int j = 0; j < cards.size(); j++) {
			Card card = cards.get(j);
			str.append("?,");
			params.add(card.getString("cCardID"));
		}
		// Drops the trailing comma, so three cards give "?,?,?"; the empty check above guarantees
		// there is at least one to drop.
		str.deleteCharAt(str.length() - 1);
		// Returns cards with the given method id whose card ID has no line under any workload
		// header of the period, limited to the passed cards.
		List<Map> unworkload = db.getListResult("select cards.cGUID, cards.cAssetCode from FA_Cards cards "
						+ "where cDeprMethodGUID='U3FA00000000000003' and cCardID not in "
						+ "(select wll.cCardID from FA_WorkLoad wl join FA_WorkLoadLine wll on wl.cGUID=wll.cHeadGUID where wl.iYear=? and wl.iPeriod=?)"
						+ " and cards.cCardID in (" + str + ")", params.toArray());
		if (!CollectionUtils.isEmpty(unworkload)) {
			StringBuffer strbuf = new StringBuffer();
			for (Map map : unworkload) {
				strbuf.append(map.get("cAssetCode")).append(",");
			}
			// Joins the asset codes with commas, e.g. "A01,A07"; the method returns null both for
			// no cards and for no missing workload.
			return strbuf.deleteCharAt(strbuf.length() - 1).toString();
		}
		return null;
	}

	/**
	 * Always uses the current FA period, not anything in param; param only supplies an optional
	 * dOperateDate.
	 */
	public Map createDeprInfo(Map param) {
		// 根据当期的时间创建Depreciation对象
		Map curPeriodMap = pis.getCurrentPer("FA");
		int iYear = MapUtils.getIntValue(curPeriodMap, "iYear");
		int iMonth = MapUtils.getIntValue(curPeriodMap, "iMonth");

		// When the period already has a header, the stored row is returned so its existing cGUID
		// is reused; only dOperateDate may be replaced.
		if (checkHasDepr(iYear, iMonth)) {
			Map result = db
					.getOneRecorder(
							"select * from FA_Depreciation where iYear=? and iPeriod=?",
							new Object[] { iYear, iMonth });
			if (StringUtils.isNotBlank(MapUtils.getString(param, "dOperateDate"))) {
				result.put("dOperateDate", MapUtils.getString(param, "dOperateDate"));
			}
			return result;
		}
		// Case-insensitive so later lookups such as MapUtils.getString(..., "cGUID") match however
		// the key is cased.
		Map deprInfo = new CaseInsensitiveMap();
		// 折旧主表信息
		deprInfo.put("cGUID", SimpleKey.getInstance().genKey());
		deprInfo.put("iYear", MapUtils.getIntValue(curPeriodMap, "iYear"));
		deprInfo.put("iPeriod", MapUtils.getIntValue(curPeriodMap, "iMonth"));
		// Defaults to today as yyyy-MM-dd; a non-blank dOperateDate in param replaces it and also
		// becomes dCreatorDate.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String ds = sdf.format(new Date());
		if (StringUtils.isNotBlank(MapUtils.getString(param, "dOperateDate"))) {
			ds = MapUtils.getString(param, "dOperateDate");
		}
		deprInfo.put("dOperateDate", ds);
		deprInfo.put("cOperateGUID", SessionHelper.getCurrentUserId());
		deprInfo.put("cCreatorGUID", SessionHelper.getCurrentUserId());
		deprInfo.put("dCreatorDate", ds);
		deprInfo.put("iAuditStatus", 0);
		deprInfo.put("iStatus", 1);
		// nanoTime is a relative clock reading, not a wall-clock time, so it only serves as a
		// changing marker value.
		deprInfo.put("cTimeStamp", System.nanoTime());
		return deprInfo;
	}

	public DeprLine getDeprLine(String deprGUID, Card card) {
		// 根据计提方法创建折旧行
		DeprContext dc = new DeprContext(card.getDeprMethod());
		// 计提方法为 不留残值的时候判断是否需要特殊处理
		if (Prefer.get("U3_FA_DeprType").equalsIgnoreCase("finish")) {
			if (card.getIPeriodsUsed().intValue() + 1 == card.getILifePeriods().intValue()) {
				dc = new DeprContext("DEPR_REST_ALL");
			}
		}

		// The line comes back from the chosen DeprContext; the steps below add keys, the original
		// value and the accumulated total.
		DeprLine dl = dc.calMonthDepr(card);// 本期折旧额的计算
		// 计算出本期累计折旧额的值，需要取上期累计折旧额、此折旧行的本期折旧额之和
		dl.setCguid(SimpleKey.getInstance().genKey());
		dl.set("cHeadGUID", deprGUID);
		// 卡片编号，资产编号，原值，上期累计折旧
		dl.set("cCardGUID", card.getCguid());
		dl.setOrgVDepr(card.getBigDecimal("iValueAMT"));
		// Previous accumulated depreciation is iAccudepr_old unless that is zero, in which case
		// the card's current accumulated value is used.
		BigDecimal iAccudepr = card.getBigDecimal("iAccudepr_old");
		if (iAccudepr.compareTo(BigDecimal.ZERO) == 0) {
			iAccudepr = card.getAccudepr();
		}
		// 是否用修改折旧额
		if (MapUtils.getIntValue(card, "iisusemodifydepr", 0) == 1) {
			dl.setDepr(new BigDecimal(MapUtils.getString(card, "idepr", "0")));
		}
		// Runs after any override, so the total uses the final amount: previous 1000.00 plus 50.00
		// gives 1050.00.
		dl.setAccudepr(iAccudepr.add(dl.getDeprAMT()));
		return dl;
	}

	/**
	 * deptMap maps card GUIDs to their CardDept lists, as built by CardDeptService.getDeptMap.
	 */
	public List<DeprLineDept> getDeprLineDept(DeprLine dl, Map deptMap) {
		List<CardDept> deptList = (List<CardDept>) deptMap.get(dl.getCardGUID());
		String cDeprGUID = dl.getCguid();
		BigDecimal deprAMT = dl.getDeprAMT();
		BigDecimal sumDept = BigDecimal.ZERO;
		List<DeprLineDept> result = new ArrayList<DeprLineDept>();
		for (int i = 0; i < deptList.size(); i++) {
			CardDept deptInfo = deptList.get(i);
			DeprLineDept dld = new DeprLineDept();
			dld.setCguid(SimpleKey.getInstance().genKey());
			dld.set("cHeadGUID", cDeprGUID);
			dld.setDept(deptInfo.getDeptGUID());
			dld.setAcct(deptInfo.getAllotAcct());
			dld.setSrc(DeprLineDept.SRC_TYPE_DEPR);
			// Each department except the last gets amount × rate / 100, rounded half-up to two
			// places. The last gets the remainder so the shares sum exactly to the amount; with
			// 10.00 and three rates of 33.33, the shares are 3.33, 3.33 and 3.34.
			if (i != (deptList.size() - 1)) {
				BigDecimal deprVDept = deprAMT.multiply(deptInfo.getAllotRate().divide(new BigDecimal(100))).setScale(2,
						BigDecimal.ROUND_HALF_UP);
				sumDept = sumDept.add(deprVDept);
				dld.setDeptVDepr(deprVDept);
			} else {
				dld.setDeptVDepr(deprAMT.subtract(sumDept).setScale(2, BigDecimal.ROUND_HALF_UP));
			}
			result.add(dld);
		}
		return result;
	}

	/**
	 * Returns how many cards were processed, counting reused lines as well as freshly computed
	 * ones.
	 */
	public int depr(Map deprInfo) {

		// 获取当前期间信息
		Map curPeriodMap = pis.getCurrentPer("FA");
		// 获取当前期间体现的已经计提部分的数据
		List<Card> cards = cs.getPeriodDeprList(MapUtils.getIntValue(curPeriodMap, "iYear"), MapUtils.getIntValue(
				curPeriodMap, "iMonth"));
		// 获取卡片-部门映射,便于保存折旧行-管理部门
		Map deptMap = cds.getDeptMap(cards);
		
		// 获取卡片-折旧行的映射,便于之后计算本期需要计提的金额
		Map<String,DeprLine> deprMap = getDeprLineMap(cards,MapUtils.getIntValue(curPeriodMap, "iYear"),MapUtils.getIntValue(curPeriodMap, "iMonth"));		
		// 创建折旧总信息
		Map depreiation = createDeprInfo(deprInfo);

		// 遍历所有的卡片生成折旧数
		List<Map> deprLineInfo = new ArrayList<Map>();

		int count = 0;
		if (!CollectionUtils.isEmpty(cards)) {
			// Reuse applies only when the caller sets reCalModify and the card already has a line
			// this period.
			boolean reCalModify = MapUtils.getBooleanValue(deprInfo, "reCalModify", false);
			for (Card card : cards) {
				count++;
				// 需要重新计算且本期已有折旧行的情况下,沿用已有折旧行
				if(reCalModify && deprMap != null && deprMap.get(card.getCguid())!=null) {
					BigDecimal deprAMT = deprMap.get(card.getCguid()).getDeprAMT();
					BigDecimal behoveDepr = deprMap.get(card.getCguid()).getBehoveDepr();
					// 两个值不相等,就需要重新计算 
					if(!(deprAMT.compareTo(behoveDepr)==0)) {
						Map deprLine = new CaseInsensitiveMap();
						DeprLine dl = deprMap.get(card.getCguid());
						// 这里要重新设置折旧行表头的ID
						dl.setCHeadGUID(MapUtils.getString(depreiation, "cGUID"));
						deprLine.put("deprline", dl);

						// 处理计提的还是同样的部门,但是数值要重新计算下
						List<DeprLineDept> deprDeptList = getDeprLineDept(dl, deptMap);
						deprLine.put("deprlinedept", deprDeptList);
						deprLineInfo.add(deprLine);
						// Skips the fresh calculation so the stored amount survives while its
						// department split is rebuilt.
						continue;
					}
				}
				
				Map deprLine = new CaseInsensitiveMap();
				// 工作量到这里给值，需要手动返回给card
				if ("U3FA00000000000003"
						.equalsIgnoreCase(card.getDeprMethod())) {
					// 查询当期的工作量
					String iWLoadQty1 = db.getStringResult("select cast(b.iWLoadQty as varchar) from FA_WorkLoad a,FA_WorkLoadLine b"
									+ " where a.iYear=? and a.iPeriod=? and b.cCardID=? and a.iStatus=1 "
									+ "and a.cGUID=b.cHeadGUID",new Object[] {MapUtils.getIntValue(curPeriodMap, "iYear"),
																			  MapUtils.getIntValue(curPeriodMap, "iMonth"),
																			  card.getCcardid() });
					card.put("iWLoadQty", StringUtils.isBlank(iWLoadQty1) ? BigDecimal.ZERO : new BigDecimal(iWLoadQty1));
				}
				// 按折旧表头ID生成折旧行
				DeprLine dl = getDeprLine(MapUtils.getString(depreiation, "cGUID"), card);
				deprLine.put("deprline", dl);
				// 处理折旧到部门信息
				List<DeprLineDept> deprDeptList = getDeprLineDept(dl, deptMap);
				deprLine.put("deprlinedept", deprDeptList);
				deprLineInfo.add(deprLine);
			}
		}
		// 生成sql数组进行执行
		db.executeAllEso(getDeprEso(depreiation, deprLineInfo,deprMap));
	    LogService.log(CodeMsg.getInstance().getMsg("finance_fa_depr_str_depr"),CodeMsg.getInstance().getMsg("finance_fa_depr_str_depr"), CodeMsg.getInstance().getMsg("finance_fa_depr_str_deprWithPeriod",MapUtils.getIntValue(curPeriodMap, "iYear"), MapUtils.getIntValue(curPeriodMap, "iMonth")));
		return count;
	}

    private List<Eso> getDeprEso(Map depreiation, List<Map> deprLineInfo,Map<String, DeprLine> deprMap) {
    	List<Eso> esos = new ArrayList<Eso>();
    	// 这里如果是重新计提的情况下,首先要标记出来 本期已经存在折旧的情况
    	int iYear = MapUtils.getIntValue(depreiation, "iYear");
		int iMonth = MapUtils.getIntValue(depreiation, "iPeriod");
    	// Evaluated while the statements are built, before the batch runs, so it reflects whether
    	// a header existed before this run.
    	boolean isRecal = checkHasDepr(iYear, iMonth);
    	
    	Crud depr_crud = new Crud("FA_Depreciation");
		depr_crud.defineValue(depreiation);
		// A new period inserts the header; an existing one updates it by cGUID, which
		// createDeprInfo took from the stored row.
		if(!isRecal) {
			esos.add(depr_crud.getInsertEso());
		}else{
			// 重新计提的情况下
			depr_crud.defineCondition("cGUID",new Object[]{depreiation.get("cGUID")});
			esos.add(depr_crud.getUpdateEso());
		}
		// 重新计提不管之前有没有 都删掉
		Crud deprline_crud_del = new Crud("FA_DeprLine");
		deprline_crud_del.defineCondition("cHeadGUID", new Object[]{depreiation.get("cGUID")});
		esos.add(deprline_crud_del.getDeleteEso());
		
		for (Map deprLine : deprLineInfo) {
		   DeprLine dl = (DeprLine) deprLine.get("deprline");
		   Crud deprline_crud = new Crud("FA_DeprLine");
		   deprline_crud.defineValue(dl);
		   esos.add(deprline_crud.getInsertEso());
		   
		   List<DeprLineDept> deprLineDept = (List<DeprLineDept>) deprLine.get("deprlinedept");
		   // Only when the period already had a header: removes, once per line and before its new
		   // department rows go in, the department rows stored under the line this card had before.
		   if(isRecal && deprMap.get(dl.getCardGUID())!=null){
			    Crud deprLineDept_del = new Crud("FA_DeprLineDept");
			    deprLineDept_del.defineCondition("cHeadGUID", new Object[]{deprMap.get(dl.getCardGUID()).getCguid()});
			    esos.add(deprLineDept_del.getDeleteEso());
		   }
		   // Each department row was linked to its line's new cGUID by getDeprLineDept.
		   for (DeprLineDept dld : deprLineDept) {
			   
			    Crud deprLineDept_insert = new Crud("FA_DeprLineDept");
			    deprLineDept_insert.defineValue(dld);
			    esos.add(deprLineDept_insert.getInsertEso());
		   }
		}
		return esos;
	}

	public boolean checkHasDepr(int iYear,int iMonth){
		// True when the period has a header, whatever its audit status.
		return db.isHasResult("select 1 from FA_Depreciation where iYear=? and iPeriod=?",new Object[]{iYear,iMonth});
	}
	/**判断 是否 是否已经审核折旧
	 * @param iYear
	 * @param iMonth
	 * @return
	 */
	public boolean checkHasAuditDepr(int iYear,int iMonth){
		return db.isHasResult("select 1 from FA_Depreciation where iYear=? and iPeriod=? and iAuditStatus=1",new Object[]{iYear,iMonth});
	}
	
	/**
	 * Empty input gives an empty map rather than null, so callers can index into it directly.
	 */
	public Map<String,DeprLine> getDeprLineMap(List<Card> cards,int iYear,int iMonth) {
		StringBuffer str = new StringBuffer();
		if(cards==null || cards.isEmpty()) {
			return new HashMap<String, DeprLine>();
		}
		List<Object> params = new ArrayList<Object>();
		for (Card card : cards) {
			// Builds one "@field=? or " clause per card, with the card GUIDs added as parameters
			// in the same order.
			str.append("@field=").append("?").append(" or ");
			params.add(card.getCguid());
		}
		params.add(iYear);
		params.add(iMonth);
		// delete(length-4, length-1) strips the final "or" and leaves one space, so two cards give
		// "(cCardGUID=? or cCardGUID=? )". Year and month, added last, fill the header subquery.
		String sql = new StringBuffer("select * from FA_DeprLine where (").append(str.delete(str.length()-4, str.length()-1).toString().replaceAll("@field", "cCardGUID")).append(")").append( " and cHeadGUID=(select cGUID from FA_Depreciation depr where depr.iYear=? and depr.iPeriod=?)" ).toString();
		List<Map> cardDeprLine = db.getListResult(sql, params.toArray());
		if(cardDeprLine==null) {
			return new HashMap<String, DeprLine>();
		}
		Map<String,DeprLine> result = new HashMap<String, DeprLine>();
		for (Map cardDepr : cardDeprLine) {
			String cCardGUID = MapUtils.getString(cardDepr, "cCardGUID");
			// Keyed by cCardGUID; if one card had two rows, the later row would replace the
			// earlier.
			result.put(cCardGUID, new DeprLine(cardDepr));
		}
		return result;
	}
	
	public void auditDepr() {
		// 获取期间
		Map curPeriodMap = pis.getCurrentPer("FA");
		int iYear = MapUtils.getIntValue(curPeriodMap, "iYear");
		int iMonth = MapUtils.getIntValue(curPeriodMap, "iMonth");
		// 取出所有的折旧行数
		List<DeprLine> deprList = getDeprList(iYear, iMonth);
		// 取出所有的卡片数据
		Map<String, Card> cardMap = cs.getHasDeprCardMap(iYear, iMonth);
		// 取出所有的固定资产信息
		Map<String, FixAccount> cardFixMap = cs.getHasDeprFixMap(iYear, iMonth);
		// 生成eso数组
		List<Eso> deprEsos = new ArrayList<Eso>();
		
		// Workload lines for the period indexed by card ID, used below to advance the
		// workload-based used period.
		Map<String, WorkLoadLine> workLineIndex = wls.indexWorkLoad(wls.getWorkLoadByPeriod(iYear, iMonth), "ccardid");
		if (CollectionUtils.isNotEmpty(deprList)) {
		for (DeprLine dl : deprList) {
			// 对卡片累计折旧累加本期值，对卡片已使用期间进行增加
			Card card = cardMap.get(dl.getCardGUID());
			// Every line must have its card in the map; otherwise the whole audit stops with
			// finance_fa_depr_needRecal before any statement runs.
			if(card==null) {
				throw new CodeException("finance_fa_depr_needRecal");
			}
			// The line's amount is added to both the lifetime and the year-to-date accumulated
			// values.
			card.addAccudepr(dl.getDeprAMT());
			card.addYearAccudepr(dl.getDeprAMT());

			// For the given method id, usage grows by the period's workload quantity, which is
			// zero when the card has no workload line; other methods advance by addUsedPeriod().
			if (card.getDeprMethod().equalsIgnoreCase("U3FA00000000000003")) {
			    // 工作量法的时候，根据本期工作量处理
				BigDecimal iTWLoadQty = BigDecimal.ZERO;
				WorkLoadLine wll = workLineIndex.get(card.getCcardid());
				if(wll!=null){
					iTWLoadQty = wll.getIWloadQTY();
				}
				card.addUsedPeriod(iTWLoadQty);
			} else {
				card.addUsedPeriod();
			}

			// 将卡片的更新放入到eso里面
			Crud updateCard_crud = new Crud("FA_Cards");
			// Only these three columns are written back to the card.
			updateCard_crud.defineValue("iAccudepr;iYAccudeprAMT;iPeriodsUsed", card);
			updateCard_crud.defineCondition("cGUID", new Object[] { card.getCguid() });
			deprEsos.add(updateCard_crud.getUpdateEso());
			// 对固定资产进行处理
			FixAccount fix = cardFixMap.get(dl.getCardID());
			fix.addAccudepr(dl.getDeprAMT());// 累计折旧
			fix.addCreditDepr(dl.getDeprAMT());// 贷方累计折旧
			// The period amount is set, not added, while the accumulated and credit totals are
			// increased.
			fix.setDepr(dl.getDeprAMT());// 本月折旧

			fix.addYAccudeprAMT(dl.getDeprAMT());

			if (fix.getCDeprMethodGUID().equalsIgnoreCase("U3FA00000000000003")) {
				BigDecimal iTWLoadQty = BigDecimal.ZERO;
				WorkLoadLine wll = workLineIndex.get(fix.getCcardid());
				if(wll!=null){
					iTWLoadQty = wll.getIWloadQTY();
				}
				fix.addUsedPeriod(iTWLoadQty);
			} else {
				fix.addUsedPeriod();
			}
			Crud updatefix_crud = new Crud("FA_FixAccount");
			updatefix_crud.defineValue("iAccudepr;iCreditdepr;iDepr;iPeriodsUsed;iYAccudeprAMT", fix);
			updatefix_crud.defineCondition("cGUID", new Object[] { fix.getCguid() });
			deprEsos.add(updatefix_crud.getUpdateEso());
		}}
		// 最后需要设置 折旧月表的已审核标记
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		// Added last, so the audit mark goes in the same batch as every card and account update.
		deprEsos.add(new Eso(
				"update FA_Depreciation set iAuditStatus=1,dAuditDate=?,cAuditGUID=? where iYear=? and iPeriod=?",
				new Object[] {sdf.format(new Date()),SessionHelper.getCurrentUserId(),iYear,iMonth}));
		db.executeAllEso(deprEsos);
	    LogService.log(CodeMsg.getInstance().getMsg("finance_fa_depr_str_depr"),CodeMsg.getInstance().getMsg("finance_fa_depr_str_audit"), CodeMsg.getInstance().getMsg("finance_fa_depr_str_auditWithPeriod",iYear, iMonth));
	}

	/**
	 * Returns the lines under the header for the period, or an empty list, never null.
	 */
	private List<DeprLine> getDeprList(int iYear, int iMonth) {
		String sql = "select * from FA_DeprLine where cHeadGUID = (select cGUID from FA_Depreciation where iYear=? and iPeriod=?)";
		List<Map> deprList = db.getListResult(sql, new Object[] { iYear, iMonth });
		List<DeprLine> result = new ArrayList<DeprLine>();
		if (CollectionUtils.isEmpty(deprList)) {
			return result;
		}
		for (Map map : deprList) {
			result.add(new DeprLine(map));
		}
		return result;
	}

	/**
	 * Mirrors auditDepr step by step, subtracting what audit added, so both must read the same
	 * lines and workload for the period.
	 */
	public void unAuditDepr() {
		// 获取期间
		Map curPeriodMap = pis.getCurrentPer("FA");
		int iYear = MapUtils.getIntValue(curPeriodMap, "iYear");
		int iMonth = MapUtils.getIntValue(curPeriodMap, "iMonth");
		// 取出所有的折旧行数
		List<DeprLine> deprList = getDeprList(iYear, iMonth);
		// 取出所有的卡片数据
		Map<String, Card> cardMap = cs.getHasDeprCardMap(iYear, iMonth);
		// 取出所有的固定资产信息
		Map<String, FixAccount> cardFixMap = cs.getHasDeprFixMap(iYear, iMonth);
		// 生成eso数组
		List<Eso> deprEsos = new ArrayList<Eso>();
		
		Map<String, WorkLoadLine> workLineIndex = wls.indexWorkLoad(wls.getWorkLoadByPeriod(iYear, iMonth), "ccardid");
		for (DeprLine dl : deprList) {
			// 对卡片的累计折旧进行扣减，对已折旧期间进行减一的操作
			Card card = cardMap.get(dl.getCardGUID());
			//减去本期的折旧
			card.subAccudepr(dl.getDeprAMT());
			//减去本年的累计折旧
			card.subYearAccudepr(dl.getDeprAMT());
			if (card.getDeprMethod().equalsIgnoreCase("U3FA00000000000003")) {
			    // 工作量法的时候，根据本期工作量处理
				BigDecimal iTWLoadQty = BigDecimal.ZERO;
				WorkLoadLine wll = workLineIndex.get(card.getCcardid());
				if(wll!=null){
					iTWLoadQty = wll.getIWloadQTY();
				}
				// Workload-based usage is reduced by the same quantity audit added, by adding its
				// negation.
				card.addUsedPeriod(iTWLoadQty.negate());
			} else {
				card.subUsedPeriod();
			}

			// 将卡片的更新放入到eso里面
			Crud updateCard_crud = new Crud("FA_Cards");
			updateCard_crud.defineValue("iAccudepr;iYAccudeprAMT;iPeriodsUsed", card);
			updateCard_crud.defineCondition("cGUID", new Object[] { card.getCguid() });
			deprEsos.add(updateCard_crud.getUpdateEso());
			// 对固定资产进行处理
			FixAccount fix = cardFixMap.get(dl.getCardID());
			
			fix.subAccudepr(dl.getDeprAMT());// 累计折旧
			fix.subCreditDepr(dl.getDeprAMT());// 贷方累计折旧
			// The period amount goes back to zero rather than to any earlier value.
			fix.setDepr(BigDecimal.ZERO);// 本月折旧
			fix.subYAccudeprAMT(dl.getDeprAMT());
			if (fix.getCDeprMethodGUID().equalsIgnoreCase("U3FA00000000000003")) {
				BigDecimal iTWLoadQty = BigDecimal.ZERO;
				WorkLoadLine wll = workLineIndex.get(fix.getCcardid());
				if(wll!=null){
					iTWLoadQty = wll.getIWloadQTY();
				}
				fix.addUsedPeriod(iTWLoadQty.negate());
			} else {
				fix.subUsedPeriod();
			}
			Crud updatefix_crud = new Crud("FA_FixAccount");
			updatefix_crud.defineValue("iAccudepr;iCreditdepr;iDepr;iPeriodsUsed;iYAccudeprAMT", fix);
			updatefix_crud.defineCondition("cGUID", new Object[] { fix.getCguid() });
			deprEsos.add(updatefix_crud.getUpdateEso());
		}
		// 最后需要清除 折旧月表的已审核标记
		deprEsos.add(new Eso(
				"update FA_Depreciation set iAuditStatus=0,dAuditDate=null where iYear=? and iPeriod=?",
				new Object[] { iYear, iMonth }));
		db.executeAllEso(deprEsos);
	    LogService.log(CodeMsg.getInstance().getMsg("finance_fa_depr_str_depr"),CodeMsg.getInstance().getMsg("finance_fa_depr_str_unaudit"), CodeMsg.getInstance().getMsg("finance_fa_depr_str_unauditWithPeriod",iYear, iMonth));

	}

	/**
	 * 获取折旧月表
	 * @param iYear
	 * @param iPeriod
	 * @return
	 */
	public Map getDeprInfo(int iYear,int iPeriod){
		// Runs the named query with year and period and returns only the first row.
		return db.queryIdFirstRow("finance_fa_deprmaintain.getDepreciationInfo",new Object[]{iYear,iPeriod});
	}

	/**
	 * 保存折旧分摊信息（仅新增）
	 * @param cHeadGUID
	 * @param deptList
	 * @param deprAMT
	 * @param iSrcType
	 */
	public void saveDeprLineDept(String cHeadGUID, List<CardDept> deptList,
			Number deprAMT, int iSrcType) {
		// Computes the department rows and inserts them in one batch; an empty result writes
		// nothing.
		List<DeprLineDept> dlds = genDeprLineDept(cHeadGUID, deptList, deprAMT,
				iSrcType);
		if (CollectionUtils.isEmpty(dlds)) {
			return;
		}
		List<Eso> esos = new ArrayList<Eso>();
		for (DeprLineDept dld : dlds) {
			Crud dldCrud = new Crud("FA_DeprLineDept");
			dldCrud.defineValue(dld);
			esos.add(dldCrud.getInsertEso());
		}
		db.executeAllEso(esos);
	}

	/**
	 * 生成折旧行管理部门数据,在该方法只计算部门的折旧额,不负责管理部门设置累计折旧点
	 * 
	 * @param cHeadGUID
	 * @param deptList
	 * @param deprAMT
	 * @param iSrcType
	 * @return
	 */
	public List<DeprLineDept> genDeprLineDept(String cHeadGUID,
			List<CardDept> deptList, Number deprAMT, int iSrcType) {
		// The amount goes through its string form, so a Double 0.1 becomes exactly 0.1 rather than
		// its binary expansion.
		List<DeprLineDept> result = new ArrayList<DeprLineDept>();
		BigDecimal iAccudepr = new BigDecimal(deprAMT.toString());

		BigDecimal sumDept = BigDecimal.ZERO;
		for (int i = 0; i < deptList.size(); i++) {
			CardDept dept = deptList.get(i);
			BigDecimal iAllotDept = null;
			// Here the share is amount × rate, divided by 100 to two places half-up; the last
			// department again takes the unrounded remainder. With 10 and rates 33.33, 33.33 and
			// 33.34, the shares are 3.33, 3.33 and 3.34.
			if (i == deptList.size() - 1) {
				iAllotDept = iAccudepr.subtract(sumDept);
			} else {
				iAllotDept = iAccudepr.multiply(
						new BigDecimal(dept.get("iAllotRate").toString()))
						.divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);
				sumDept = sumDept.add(iAllotDept);
			}
			DeprLineDept dld = new DeprLineDept();
			dld.setCguid(SimpleKey.getInstance().genKey());
			dld.setHeadGUID(cHeadGUID);
			// Reads department and rate from the map keys cDeptGUID and iAllotRate, and sets no
			// allot account, unlike getDeprLineDept.
			dld.setDept(MapUtils.getString(dept, "cDeptGUID"));
			dld.setDeptVDepr(iAllotDept);
			dld.setSrc(iSrcType);
			result.add(dld);
		}
		return result;
	}

	public void deleteDeprLineDept(String cHeadGUID) {
		db.update("delete from FA_DeprLineDept where cHeadGUID=?",
				new Object[] { cHeadGUID });
	}

	public String checkDepr(int iYear, int iMonth) {
		// A stored "0" blocks depreciation; a missing row or any other value lets the checks
		// continue.
		String iInitState = db.getStringResult("select cast(iInitState as varchar) from CO_SysInit where cSubSysCode='FA'",new Object[0]);
		if("0".equals(iInitState)) {
			return CodeMsg.getInstance().getMsg("finance_fa_depr_NotInitFASystem");
		}
		// 判断是否是当前期间
		PeriodInfoService pis = new PeriodInfoService();
		Map curPeriodMap = pis.getCurrentPer("FA");
		int curYear = MapUtils.getIntValue(curPeriodMap, "iYear");
		int curMonth = MapUtils.getIntValue(curPeriodMap, "iMonth");
		// Depreciation is only allowed for the current FA period; the message carries the current
		// year and month.
		if ((iYear != curYear) || (iMonth != curMonth)) {
			return CodeMsg.getInstance().getMsg("finance_fa_depr_notCurrentPeriodWithArg",curYear, curMonth);
		}
		// 判断是否已经存在已审核的计提
		if (this.checkHasAuditDepr(iYear, iMonth)) {
			return CodeMsg.getInstance().getMsg("finance_fa_depr_hasAuditDeprForDepr");
		}
		return null;
	}

	/**
	 * Checks run in a fixed order: header exists, audited, not closed, no voucher, not cleared,
	 * not changed. The first failure's message is returned, and null means unaudit may proceed.
	 */
	public String checkUnAuditDepr(int iYear, int iMonth) {
		// 检查： 1.是否已经存在计提 2.是否已经存在审核 注意需要判断都是对应参数iYear iMONTH
		if (!this.checkHasDepr(iYear, iMonth)) {
			return CodeMsg.getInstance().getMsg("finance_fa_depr_noDeprForUnAudit");
		}
		if (!this.checkHasAuditDepr(iYear, iMonth)) {
			return CodeMsg.getInstance().getMsg("finance_fa_depr_unAuditForUnAudit");
		}

		// 判断是否已经结账
		if (us.isClosing("FA", String.valueOf(iYear),
				String.valueOf(iMonth))) {
			return CodeMsg.getInstance().getMsg("finance_fa_depr_hasClosingForUnAudit");
		}

		if(hasVoucher(iYear, iMonth)){
			return CodeMsg.getInstance().getMsg("finance_fa_depr_hasVoucher");
		}
		
		if (isCleared(iYear, iMonth)) {
			return CodeMsg.getInstance().getMsg("finance_fa_depr_hasClearForUnAudit");
		}
		
		if(isChanged(iYear, iMonth)){
			return CodeMsg.getInstance().getMsg("finance_fa_depr_hasModifyForUnAudit");
		}
		return null;

	}

	/**
	 * Passes year and month as a named-parameter map to the named query and reports whether it
	 * returned any row.
	 */
	private boolean hasVoucher(int iYear, int iMonth) {
		Map param = new HashMap();
		param.put("iYear", iYear);
		param.put("iMonth", iMonth);
		return db.queryIdHasResult("finance_fa_deprmaintain.checkDeprHasVoucher",param);
	}

	/**
	 * Audit needs an existing, unaudited header in a period that is not closed; null means it may
	 * proceed.
	 */
	public String checkAuditDepr(int iYear, int iMonth) {
		// 检查： 1.是否已经存在计提 2.是否已经存在审核 注意需要判断都是对应参数iYear iMONTH
		if (!this.checkHasDepr(iYear, iMonth)) {
			return CodeMsg.getInstance().getMsg("finance_fa_depr_noDeprForAudit");
		}
		if (this.checkHasAuditDepr(iYear, iMonth)) {
			return CodeMsg.getInstance().getMsg("finance_fa_depr_hasAuditForAudit");
		}
		// 判断是否已经结账
		if (us.isClosing("FA", String.valueOf(iYear),
				String.valueOf(iMonth))) {
			return CodeMsg.getInstance().getMsg("finance_fa_depr_hasClosingForAudit");
		}
		return null;
	}
	
	/**
	 * True when the named query finds any row for the period's year and month.
	 */
	public boolean isChanged(int iYear, int iMonth) {
		Map param = new HashMap();
		param.put("iYear", iYear);
		param.put("iMonth", iMonth);
		return db.queryIdHasResult("finance_fa_deprmaintain.checkModifyAfterDepr",param);
	}
	
	/**
	 * True when the named query finds any row for the period's year and month.
	 */
	public boolean isCleared(int iYear, int iMonth){
		Map param = new HashMap();
		param.put("iYear", iYear);
		param.put("iMonth", iMonth);
		return db.queryIdHasResult("finance_fa_deprmaintain.checkClearAfterDepr",
				param);
	}
	
	public void deleteDeprDeptLine(String cDeprGUID) {
		/* 删除折旧行管理部门 */
		db.executeId("finance_fa_deprmaintain.deleteDeprLineDept",new Object[] { cDeprGUID});
	}

	public boolean isDeprInPeriod(String cCardID, int iYear, int iMonth) {
		// Joins lines to headers through cHeadGUID, so a line counts only when its header belongs
		// to the given year and period.
		String sql="select deprLine.cGUID from FA_DeprLine deprLine join FA_Depreciation depr on depr.cGUID=deprLine.cHeadGUID where deprLine.cCardID=? and depr.iYear=? and depr.iPeriod=?";
		return db.isHasResult(sql, new Object[] { cCardID, iYear, iMonth });
	}
	
	
}
