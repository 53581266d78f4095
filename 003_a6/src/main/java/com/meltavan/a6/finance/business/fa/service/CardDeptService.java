/*
 * Manages the department allocation rows of FA cards in FA_CardDept. It validates allocation
 * rates, converts query rows to CardDept objects, groups rows by card, copies rows onto new cards,
 * and inserts or deletes them. copyCardDept builds copies without writing them, leaving callers
 * such as the clearing service to insert them, while saveCardDepts inserts a list in one batch.
 */
package com.meltavan.a6.finance.business.fa.service;

import com.meltavan.a6.finance.business.fa.model.Card;
import com.meltavan.a6.finance.business.fa.model.CardDept;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.SimpleKey;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class CardDeptService {

	private DbSvr db;
	
	public CardDeptService(){
		db = DbSvr.getDbService(null);
	}
	
	public CardDeptService(DbSvr db){
		this.db = db;
	}
	
	/**
	 * 检查所有部门的分配比率，分配比率信息的必输项
	 * @param cardDepts 所有分配部门
	 */
	public void checkCardDept(List<CardDept> cardDepts){
		// Rules: the list is non-empty, every row has a department, no department repeats
		// (compared in any letter case), each rate is above zero, and the rates sum to exactly
		// 100. Errors carry 1-based row numbers, and a repeat reports the later row. Rates 60 and
		// 40 pass; 60 and 30 fail on the sum.
		if(cardDepts == null || cardDepts.size() < 1)
			throw new CodeException("finance_fa_dept", new String[0]);
		BigDecimal allotRateSum = BigDecimal.ZERO;
		for(int i = 0; i < cardDepts.size(); i++){
			CardDept cardDept = cardDepts.get(i);
			if(StringUtils.isBlank(cardDept.getDeptGUID()))
				throw new CodeException("finance_fa_deptRow", new String[]{Integer.toString(i + 1)});
			for(int j = i + 1; j < cardDepts.size(); j++){
				CardDept cardDept_check = cardDepts.get(j);
				if(cardDept.getDeptGUID().equalsIgnoreCase(cardDept_check.getDeptGUID()))
					throw new CodeException("finance_fa_thesamedept",new String[]{String.valueOf(j + 1)});
			}
			if(cardDept.getAllotRate().compareTo(BigDecimal.ZERO) <= 0)
				throw new CodeException("finance_fa_deptiAllotRateMin",new String[]{String.valueOf(i + 1)});
			allotRateSum = allotRateSum.add(cardDept.getAllotRate());
		}
		if(allotRateSum.compareTo(new BigDecimal(100)) != 0)
			throw new CodeException("finance_fa_deptiAllotRateSum", new String[0]);
	}
	
	/**
	 * 将卡片分配部门map集合转换为卡片分配部门集合
	 * @param cardDepts 分配部门map对象
	 * @param keepKeys 需要保留的key
	 * @return List<CardDept>  卡片分配部门集合
	 */
	public List<CardDept> getCardDepts(List<Map> cardDepts,String ... keepKeys){
		// Returns null rather than an empty list for null or empty input. The keepKeys are copied
		// from the raw row, which keeps display columns such as the department name from the
		// joined query.
		if(CollectionUtils.isEmpty(cardDepts))
			return null;
		List<CardDept> cardDeptList = new ArrayList<CardDept>();
		for(Map cardDept : cardDepts){
			CardDept cd = new CardDept(cardDept);
			for(String key : keepKeys){
				cd.set(key, cardDept.get(key));
			}
			cardDeptList.add(cd);
		}
		return cardDeptList;
	}
	
	/**
	 * 根据卡片中间表的id，删除FA_CARDDEPT表里的分配部门信息
	 * @param cGUID 卡片中间表的GUID
	 */
	public void deleteCardDept(String cGUID){
		db.update("delete from FA_CardDept where cHeadGUID=?", new Object[]{cGUID});
	}
	
	/**
	 * 查询卡片对应的分配部门，按卡片GUID分组
	 * @param cards 卡片集合
	 * @return 卡片GUID到分配部门集合的map，cards为null时返回null
	 */
	public Map getDeptMap(List<Card> cards) {
		// Callers must pass at least one card. With an empty list the placeholder buffer is empty,
		// and deleteCharAt(-1) throws StringIndexOutOfBoundsException.
		StringBuffer str = new StringBuffer();
		if(cards==null){
			return null;
		}
		List<Object> params = new ArrayList<Object>();
		for(Card card : cards) {
			str.append("?,");
			params.add(card.getCguid());
		}
		String sql = "select * from FA_CardDept where cHeadGUID in ("+str.deleteCharAt(str.length()-1)+")";
		List<Map> cardDeptLine = db.getListResult(sql, params.toArray());
		
		Map result = new HashMap();
		// Rows are grouped by cHeadGUID, so cards with no department rows have no entry in the
		// map.
		for(Map cardDept:cardDeptLine){
			String cCardGUID = MapUtils.getString(cardDept, "cHeadGUID");
			List<CardDept> cardDeptList = null;
			if(result.get(cCardGUID) == null){
				cardDeptList = new ArrayList<CardDept>();
			}else{
				cardDeptList = (List)result.get(cCardGUID);
			}
			cardDeptList.add(new CardDept(cardDept));
			result.put(cCardGUID, cardDeptList);
		}
		return result;
	}
	
	/**
	 * Each copy gets a new SimpleKey key and is headed by cguid. Nothing is written to the
	 * database here, and a null source list throws NullPointerException.
	 */
	public List<CardDept> copyCardDept(String cguid,List<CardDept> cardDepts){
		List<CardDept> deptList=new ArrayList<CardDept>();
    	for(CardDept cd:cardDepts){
    		CardDept cdLine = new CardDept(cd);
			cdLine.setCguid(SimpleKey.getInstance().genKey());
			cdLine.setHeadGUID(cguid);
			deptList.add(cdLine);
    	}
    	return deptList;
	}
	
	public List<CardDept> getCardDept(String cCardGUID){
		return getCardDepts(db.queryIdForList("finance_fa_cardmodify.loadCardDeptForView", new Object[]{cCardGUID}), "cDeptGUID_name",	"cDeptGUID_code", "cAllotAcctGUID_name", "cAllotAcctGUID_code", "cDefine1_name", "cDefine1_code");
	}
	
	public void saveCardDepts(List<CardDept> cds){
		List<Eso> esos = new ArrayList<Eso>(); 
		for(CardDept cd : cds){
			Crud insertCardDept = new Crud("FA_CardDept");
			insertCardDept.defineValue(cd);
			esos.add(insertCardDept.getInsertEso());
		}
		db.executeAllEso(esos);
	}
	
	/**
	 * Indexes rows by their own GUID; a repeated GUID keeps the later row.
	 */
	public Map<String,CardDept> getCardDeptIndex(List<CardDept> cds){
		Map<String,CardDept> result = new HashMap<String,CardDept>();
		for(CardDept cd : cds)
			result.put(cd.getCguid(), cd);
		return result;
	}
}
