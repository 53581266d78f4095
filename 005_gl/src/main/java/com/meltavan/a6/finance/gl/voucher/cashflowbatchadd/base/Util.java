/*
 * Static helpers for general-ledger account-book reports. They roll detail-account amounts up to
 * parent accounts, merge opening balances with period totals, filter rows by display options,
 * build assist-item range selectors and format print and export output. Report rows are plain Maps
 * keyed by field names such as cAcctCode, iInitAMT and iEndAMT, and amounts are moved between them
 * with MapUtil and MathUtil using each row's currency and unit GUIDs. The merge methods expect
 * their input lists to be sorted on the same key, and they remove rows from those lists as they
 * go. getNoHappenInit writes "<month>_isSum" flags onto opening rows that getNoSumInit later
 * reads, so for a given month the first must run before the second.
 */
package com.meltavan.a6.finance.gl.voucher.cashflowbatchadd.base;

import com.meltavan.a6.common.dataRight.impl.RightConstructSqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.util.SessUtil;
import com.meltavan.platform.util.StringUtil;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicHelp.Inline;
import com.meltavan.platform.view.basicWidget.Combox;
import com.meltavan.platform.view.layout.BandLayout;
import com.meltavan.a6.finance.business.voucher.util.Key;
import com.meltavan.a6.finance.business.accountbook.util.MapUtil;
import com.meltavan.a6.finance.business.accountbook.util.MathUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 需要明确4个集合
 * 1、期初数据
 * 2、余额数据
 * 3、合计数据
 * 4、科目数据
 * 其中：期初和余额需要按 科目+辅助核算+币种外币+计量单位 合并（汇集）数量和金额
 * 	合计和余额差额需要按 科目+币种+外币 合并为科目级别数据
 */
public class Util {
	
	/**
	 * 将明细科目数据按key汇集，同时添加上级科目数据（累计金额到上级科目）
	 * @param srcResultList 明细科目数据
	 * @param sumField 需要累加的字段
	 * @param unsumField 生成key及复制的字段
	 */
	public static Map<String, Map> addMxzAcctToSupAcct(List<Map> srcResultList, String sumField, String unsumField){
		// Maps each detail full code to its parent codes. A single-segment code gets no entry, so
		// its row is summed only under its own key and adds nothing to any parent.
		Map<String, String[]> mxzAcctMap = new HashMap<String, String[]>();
		Set<String> parentCodes = new HashSet<String>();
		for(Map map : srcResultList){
			String cFullCode = map.get("cFullCode").toString();
			String[] supCodes = Util.getSupAcctCodes(cFullCode);
			if(supCodes != null && supCodes.length > 0){
				mxzAcctMap.put(cFullCode, supCodes);
				for(String code : supCodes){
					parentCodes.add(code);
				}
			}
		}
		Map<String, Map> parentAcctByCode = new HashMap<String, Map>();
		// One query reads currency and unit for every distinct parent; the Set keeps each code to
		// a single OR term.
		if(!parentCodes.isEmpty()){//取出上级科目的币种和计量单位
			StringBuilder sql = new StringBuilder("select cCode,cCurGUID,cUomGUID from gl_account where ");
			boolean first = true;
			for(String pCode : parentCodes){
				if(first){
					first = false;
				}else{
					sql.append(" or ");
				}
				sql.append("cCode='").append(pCode).append("' ");
			}
			List<Map> result = (List<Map>) DbSvr.getDbService(null).getListResult(sql.toString());
			for(Map map : result){
				parentAcctByCode.put(map.get("cCode").toString(), map);
			}
		}
		
		// A TreeMap with MyComparator keeps the returned rows ordered by key, not by input order.
		Map<String, Map> resultMap = new TreeMap<String, Map>(new MapUtil.MyComparator());
		for(Map map : srcResultList){
			// Rows whose unsumField values give the same key collapse into one entry.
			String key = Key.getKey(map, unsumField);
			Map sumMap = resultMap.get(key);
			if(sumMap == null){
				// The first row for a key is copied into a new map, so the later additions go to
				// the copy and not to the source row.
				Map newMap = new HashMap();
				newMap.putAll(map);
				resultMap.put(key, newMap);
			}else{
				// Each later row for the same key adds its sumField amounts using the row's own
				// currency and unit.
				MathUtil.addTo(map, sumMap, sumField, (String)map.get("cCurGUID"), (String)map.get("cUomGUID"));
			}
			
			String[] mxzAcctCodes = mxzAcctMap.get(map.get("cFullCode").toString());
			if(mxzAcctCodes == null){
				continue;
			}
			// Each parent gets a row built from the detail row but with the parent account's
			// currency and unit, so amounts are accumulated under the parent's settings.
			for(String pCode : mxzAcctCodes){
				Map mxzMap = parentAcctByCode.get(pCode);
				//上级科目的管理参数
				String mxzCurGUID = (String)mxzMap.get("cCurGUID");
				String mxzUomGUID = (String)mxzMap.get("cUomGUID");
				Map pMap = new HashMap();
				MapUtil.copyTo(map, pMap, unsumField, mxzCurGUID, mxzUomGUID);
				// cAcctCode is replaced by the parent code before the key is built, so children of
				// one parent merge into a single row. Example: detail rows 1001.01.0101 with 100
				// and 1001.02.0201 with 50, other key fields equal, both add to key "1001" for
				// 150, while "100101" and "100102" keep 100 and 50.
				pMap.put("cAcctCode", pCode);
				String pkey = Key.getKey(pMap, unsumField);
				Map pSumMap = resultMap.get(pkey);
				if(pSumMap == null){
					MapUtil.copyTo(map, pMap, sumField, mxzCurGUID, mxzUomGUID);
					resultMap.put(pkey, pMap);
				}else{
					MathUtil.addTo(map, pSumMap, sumField, mxzCurGUID, mxzUomGUID);
				}
			}
		}
		return resultMap;
	}

	
	/**
	 * 将期间的合计数据添加到期初数据中
	 * @param resultList 期初数据的集合
	 * @param initMap 期间合计的map集合
	 * @param sumField  相等的字段
	 * @return List
	 */
	public static List<Map> addVouSumToInit(List<Map> resultList, Map<String,Map> initMap, String sumField, String isZeroBalance, String isShowBeginYearBalance, String isShowEndYearBalance){
		// Only rows that survive the display filters are added to endList; the rows themselves are
		// changed in place.
		List<Map> endList = new ArrayList<Map>();
		Map endMap = null;
		for(Map resultMap : resultList){
			String curGUID = (String)resultMap.get("cCurGUID");
			String uomGUID = (String)resultMap.get("cUomGUID");
			//期末先取期初
			MapUtil.copyTo(resultMap, "{iInit}:iInitDir" , resultMap, "{iEnd}:iEndDir", curGUID, uomGUID);
			BigDecimal amt_end = MathUtil.getMapValue(resultMap, "iEndAMT");
			// e is the sign of the closing amount in base currency. It is read again after period
			// totals are applied, and the filters below test it.
			int e = amt_end.compareTo(BigDecimal.ZERO);
			if(initMap != null && !initMap.isEmpty()){
				// A row is matched to its period totals by the key built from sumField.
				Map map = initMap.get(Key.getKey(resultMap, sumField));
				if(map != null){
					//期间(本期)合计金额
					MapUtil.copyTo(map, resultMap, "{iDebit}:{iCredit}", curGUID, uomGUID);
					//本年累计金额
					MathUtil.addTo(map, "{iDebit}:{iCredit}", resultMap, "{iYearDebit}:{iYearCredit}", (String)resultMap.get("cCurGUID"), (String)resultMap.get("cUomGUID"));
					//期末余额（本位币）
					String iBalanceDir = resultMap.get("iBalanceDir").toString();
					// Closing is recalculated from opening plus period debit and credit under the
					// account's balance direction, and its direction is then set from the result.
					MathUtil.calculate(resultMap, "iEnd", map, resultMap, "iEnd", iBalanceDir);
					MathUtil.addDirByInit(resultMap, "iEnd", iBalanceDir);
					e = MathUtil.getMapValue(resultMap, "iEndAMT").compareTo(BigDecimal.ZERO);
				}else{
					// A row without period totals is dropped when isShowBeginYearBalance is "1".
					// Otherwise it is dropped when isZeroBalance is "1" and its closing amount is
					// zero.
					if("1".equals(isShowBeginYearBalance)){//指定显示年初数有余额的科目则不显示该科目
						continue;
					}else if("1".equals(isZeroBalance) && e == 0){//不显示期末余额为零的科目并且期末余额等于零
						continue;
					}
				}
			}else{//initMap为null
				// With no period totals at all, every row goes through the same two rules as an
				// unmatched row.
				if("1".equals(isShowBeginYearBalance)){
					continue;
				}else if("1".equals(isZeroBalance) && e == 0){//不显示期末余额为零的科目，并且期末余额零
					continue;
				}
			}
			// This last filter covers every remaining row, matched or not. With the flag "1", any
			// row whose closing amount is zero is removed.
			if("1".equals(isShowEndYearBalance) && e == 0){//指定显示年末余额，并且年末余额为零
				continue;
			}else{
				endList.add(resultMap);
			}
		}
		return endList;
	}
	
	/**
	 * 将期间的合计数据添加到期初数据中
	 * @param resultList 期初数据的集合
	 * @param initMap 期间合计的map集合
	 * @param sumField  相等的字段
	 * @return List
	 */
	public static List<Map> addVouSumToInit(List<Map> resultList, Map<String,Map> initMap, String sumField, String isZeroBalance, String isShowYearBalance){
		// The shorter overload passes its isShowYearBalance value as isShowBeginYearBalance and
		// fixes isShowEndYearBalance at "1", so rows with a zero closing amount are always
		// dropped.
		return addVouSumToInit(resultList, initMap, sumField, isZeroBalance, isShowYearBalance, "1");
	}
	
	/**
	 * 将期初和期间的合计数据汇总
	 * @param initResultList 期初数据
	 * @param vouSumResultList 期间合计数据
	 * @param sumUnField 比较的字段
	 * @return
	 */
	public static List<Map> addInitAndVouSum(List<Map> initResultList,List<Map> vouSumResultList, String sumUnField){
		// With noFilter true, every merged row is kept and the display options are never read.
		return addInitAndVouSum(initResultList, vouSumResultList, sumUnField, true, null, null, null, null);
	}

	/**
	 * 将期初和期间的合计数据汇总，并按显示条件过滤
	 * @param initResultList 期初数据
	 * @param vouSumResultList 期间合计数据
	 * @param sumUnField 比较的字段
	 * @return
	 */
	public static List<Map> addInitAndVouSum(List<Map> initResultList,List<Map> vouSumResultList, String sumUnField, String isShowAll, String isNoShowNoOccurBook, String compareDir, String acctDir){
		// With noFilter false, each merged row must pass isShow to be kept.
		return addInitAndVouSum(initResultList, vouSumResultList, sumUnField, false, isShowAll, isNoShowNoOccurBook, compareDir, acctDir);
	}

	/**
	 * A merge-join that needs both lists sorted in the order MapUtil.compare gives on sumUnField;
	 * otherwise matching rows are not paired. Rows are taken from the front of both input lists
	 * and removed as they are used. The returned list holds the same Map objects, changed in
	 * place.
	 */
	private static List<Map> addInitAndVouSum(List<Map> initResultList,List<Map> vouSumResultList, String sumUnField, boolean noFilter, String isShowAll, String isNoShowNoOccurBook, String compareDir, String acctDir){
		/*
		 * 按给定的各顺序累加期初数和期间合计。设A和B分别为期初数和期间合计列表的头元素，循环比较这两个元素；
        （1）若相等，则修改A的期初数：将B的期初数累加至A的期初数上；若A的期初数为正数，则期末数同样加上B的期初数；若A的期初数为负数，则期末数减去B的期初数。A修改完后可存入积累列表C。之后于它们对应的列表中删除A和B。
        （2）若A大于B，则A的期初数为零，期末数为其期间合计；B追加借方发生与贷方发生；若B的期初数为正数，则期末数同样加上其期间合计；若B的期初数为负数，则期末数减去其期间合计。B修改完后可追加至积累列表C，至将其从列表中删除。
        （3）若A小于B，则B的期初数为零，期末数为其期初数；若B的期初数为正数，则期末数同样加上其期初数；若B的期初数为负数，则期末数减去其期初数；之后将B删除。
        执行循环，直到至少一方列表为空。之后把不为空的列表元素追加入C。
		 */
		List<Map> newList = new ArrayList<Map>();
		Map A=null;
		while(initResultList.size() > 0 && vouSumResultList.size() > 0){
			A = initResultList.get(0);
			String curGUID = (String)A.get("cCurGUID");
			String uomGUID = (String)A.get("cUomGUID");
			// Opening is copied to closing on the current head each pass. A head that stays for
			// several passes just gets the same values again.
			MapUtil.copyTo(A, "{iInit}", "{iEnd}", (String)A.get("cCurGUID"), (String)A.get("cUomGUID"));//期初金额复制到期末
			Map B = vouSumResultList.get(0);//第一个元素
			// Example: opening keys [a, c] and period keys [b, c]. a<b outputs a with closing
			// equal to opening. Then c>b outputs b as a new row with flat opening. Finally c=c
			// merges them, and both lists end empty.
			int c = MapUtil.compare(A, B, sumUnField);
			if(c > 0){// 设A大于B，则A的期初数为零
//				添加到期初中
				B.put("iInitDir", "平");
				MapUtil.copyTo(B, "{iDebit}:{iCredit}", "{iYearDebit}:{iYearCredit}"
							, (String)B.get("cCurGUID"), (String)B.get("cUomGUID"));//本年合计等于期间(本期)合计
//				新增加的数据B在期末中原值不变，借贷方向变平，所以期末的方向要重置
				MathUtil.calculate(null, "", B, B, "iEnd", B.get("iBalanceDir").toString());
				MathUtil.addDirByInit(B, "iEnd");//期末=期初+发生，判断期末的方向
//				添加至新集合中并移除vouSumResultList中的B
				if(noFilter || isShow(B, isShowAll, isNoShowNoOccurBook, compareDir, acctDir)){
					newList.add(B);
				}
				vouSumResultList.remove(0);
			}else if(c < 0){// 设A小于B，则B的期初数为零，若B的期初数为0，则B的方向是平
//				添加到新集合中并移除initResultList中的A
				if(noFilter || isShow(A, isShowAll, isNoShowNoOccurBook, compareDir, acctDir)){
					newList.add(A);
				}
				initResultList.remove(0);
			}else{//相等
				// Equal keys: B's period totals go into A and are added to A's year totals, then
				// closing and its direction are recalculated. B is dropped once its values have
				// moved.
				MapUtil.copyTo(B, A, "{iDebit}:{iCredit}", curGUID, uomGUID);
				MathUtil.addTo(B, "{iDebit}:{iCredit}", A, "{iYearDebit}:{iYearCredit}", curGUID, uomGUID);
				MathUtil.calculate(A, "iEnd", B, A, "iEnd", A.get("iBalanceDir").toString());
				MathUtil.addDirByInit(A, "iEnd");
//				添加到新集合中并移除vouSumResultList和initResultList中的B
				if(noFilter || isShow(A, isShowAll, isNoShowNoOccurBook, compareDir, acctDir)){
					newList.add(A);
				}
				vouSumResultList.remove(0);
				initResultList.remove(0);
			}
		}
		//循环判断结束，合计初始数据还是有数据的
		if(initResultList.size() > 0){
			for(Map row : initResultList){
				// Leftover opening rows have no activity, so their closing amounts and closing
				// direction are both copied from opening.
				MapUtil.copyTo(row, "{iInit}:iInitDir", "{iEnd}:iEndDir");
				if(noFilter || isShow(row, isShowAll, isNoShowNoOccurBook, compareDir, acctDir)){
					newList.add(row);
				}
			}
		}else if(vouSumResultList.size() > 0){
//			循环剩下的为期间合计数据
			for(Map row : vouSumResultList){
				// Leftover period rows are handled like the A-greater-than-B case. Their opening
				// direction is also derived here, since no opening row supplied one.
				MapUtil.copyTo(row, "{iDebit}:{iCredit}", "{iYearDebit}:{iYearCredit}");
				
				MathUtil.calculate(null, "", row, row, "iEnd", row.get("iBalanceDir").toString());

				MathUtil.addDirByInit(row, "iInit");//期初默认方向是平，只将期间合计相加为0与不是0后的借贷方向
				MathUtil.addDirByInit(row, "iEnd");
				if(noFilter || isShow(row, isShowAll, isNoShowNoOccurBook, compareDir, acctDir)){
					newList.add(row);
				}
			}
		}
		return newList;
	}
	
	/**
	 * 根据用户选取的框是否将科目数据（期初、本期合计和期末集合）添加到新集合中
	 * @param item  科目数据（期初、本期合计和期末集合）
	 * @param isShowAll 是否显示所有 
	 * @param isNoShowNoOccurBook 是否不显示无发生额但是有余额的科目
	 * @return 该科目数据是否添加到新集合中
	 */
	public static boolean isNoShow(Map item, String isShowAll, String isNoShowNoOccurBook) {
		// Returns true when the row should be kept, false when it should be hidden. Activity is
		// read from iDebitAMT and iCreditAMT.
		BigDecimal h_amt = MathUtil.getMapValue(item, "iDebitAMT");//借方本年合计
		int h = h_amt.compareTo(BigDecimal.ZERO);
		BigDecimal d_amt = MathUtil.getMapValue(item, "iCreditAMT");//贷方本年合计
		int d = d_amt.compareTo(BigDecimal.ZERO);
		
		if("1".equals(isNoShowNoOccurBook) && h == 0 && d == 0){//当不显示无发生额但是有余额的科目而本年合计金额和累计金额为零
			return false;
		}
		BigDecimal amt_e = MathUtil.getMapValue(item, "iEndAMT");//期末本位币金额
		int e = amt_e.compareTo(BigDecimal.ZERO);//期末本位币金额
		// Example with isShowAll "1": debit 0, credit 0, closing 0 returns false, but the same row
		// with closing 10 returns true.
		if("1".equals(isShowAll) &&  h == 0&& d == 0&& e == 0){//当显示所有科目而本年合计金额和累计金额和期末本位币金额都为零
			return false;
		}
		return true;
	}
	
	/**
	 * 根据用户选取的框是否将科目数据（期初、本期合计和期末集合）添加到新集合中
	 * @param item  科目数据（期初、本期合计和期末集合）
	 * @param isShowAll 是否显示所有 
	 * @param isNoShowNoOccurBook 是否不显示无发生额但是有余额的科目
	 * @param compareDir 是否进行余额方向的比较
	 * @param acctDir 科目方向
	 * @return 该科目数据是否添加到新集合中
	 */
	private static boolean isShow(Map item, String isShowAll, String isNoShowNoOccurBook, String compareDir,
			String acctDir) {
		// Applies the same two rules as isNoShow, then an optional check on the side of the
		// closing balance.
		BigDecimal h_amt = MathUtil.getMapValue(item, "iDebitAMT");//借方本年合计
		int h = h_amt.compareTo(BigDecimal.ZERO);
		BigDecimal d_amt = MathUtil.getMapValue(item, "iCreditAMT");//贷方本年合计
		int d = d_amt.compareTo(BigDecimal.ZERO);
		
		if("1".equals(isNoShowNoOccurBook) && h == 0 && d == 0){//当不显示无发生额但是有余额的科目而本年合计金额和累计金额为零
			return false;
		}
		BigDecimal amt_e = MathUtil.getMapValue(item, "iEndAMT");//期末本位币金额
		int e = amt_e.compareTo(BigDecimal.ZERO);//期末本位币金额
		if("1".equals(isShowAll) &&  h == 0&& d == 0&& e == 0){//当显示所有科目而本年合计金额和累计金额和期末本位币金额都为零
			return false;
		}
		// The direction check runs only when compareDir is exactly "true", and iBalanceDir must
		// then parse as an int.
		if("true".equals(compareDir)){//只显示满足条件的科目。当要对该科目进行余额方向的判断。余额方向 1借方  -1贷方 0平；不过科目方向也是按照这个枚举定义的
			int b_dir = Integer.parseInt(item.get("iBalanceDir").toString());
			if(acctDir.equals("平") && e != 0){//当acctDir为平，期末余额必定为零
				return false;
			}else if(acctDir.equals("借") && e * b_dir <= 0){//当acctDir为借，余额方向必定是借方
				return false;
			}else if(acctDir.equals("贷") && e * b_dir >= 0){//当acctDir为贷，余额方向必定是贷方
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 根据币种和计量单位获取表格的格式列表
	 * @param curGUID 币种
	 * @param uomGUID 计量单位
	 * @param append 为真时追加到末尾，否则插入到开头
	 * @return
	 */
	public static List<Map> getGridFormatorList(String curGUID, String uomGUID, boolean append){
		// Options depend on which GUIDs are set. With both set and append true the list is slwb,
		// wbje, slje, jine; with append false it is jine, slje, wbje, slwb. Currency only gives
		// wbje and jine, unit only gives slje and jine, each reversed when append is false.
		// Neither gives jine alone.
		List<Map> list = new ArrayList<Map>();
		if(StringUtil.isBlank(curGUID) && StringUtil.isBlank(uomGUID)){
			Map jine = new HashMap();
			jine.put("code", "jine");
			jine.put("name", "金额式");
			list.add(jine);
		}else if(StringUtil.isNotBlank(curGUID) && StringUtil.isNotBlank(uomGUID)){
			Map slwb = new HashMap();
			slwb.put("code", "slwb");
			slwb.put("name", "数量外币式");
			list.add(slwb);
			Map wbje = new HashMap();
			wbje.put("code", "wbje");
			wbje.put("name", "外币金额式");
			if(append){
				list.add(wbje);
			}else{
				list.add(0, wbje);
			}
			Map slje = new HashMap();
			slje.put("code", "slje");
			slje.put("name", "数量金额式");
			if(append){
				list.add(slje);
			}else{
				list.add(0, slje);
			}
			Map jine = new HashMap();
			jine.put("code", "jine");
			jine.put("name", "金额式");
			if(append){
				list.add(jine);
			}else{
				list.add(0, jine);
			}
		}else if(StringUtil.isNotBlank(curGUID)){
			Map wbje = new HashMap();
			wbje.put("code", "wbje");
			wbje.put("name", "外币金额式");
			list.add(wbje);
			Map jine = new HashMap();
			jine.put("code", "jine");
			jine.put("name", "金额式");
			if(append){
				list.add(jine);
			}else{
				list.add(0, jine);
			}
		}else{
			Map slje = new HashMap();
			slje.put("code", "slje");
			slje.put("name", "数量金额式");
			if(append){
				list.add(slje);
			}else{
				list.add(0, slje);
			}
			Map jine = new HashMap();
			jine.put("code", "jine");
			jine.put("name", "金额式");
			if(append){
				list.add(jine);
			}else{
				list.add(0, jine);
			}
		}
		return list;
	}
	
	/**
	 *  用于科目全路径拆分，例如输入： "1001.01.0101" 返回上级科目： "1001","100101"
	 *  @param fullCode
	 * 	@return
	 */
	public static String[] getSupAcctCodes(String fullCode){
		// Parent codes are running prefixes with the dots removed, and the full code itself is
		// left out. A code with a single segment returns null.
		String[] codes = fullCode.split("[.]");
		int n = codes.length;
		if(n > 1){
			String[] acctCodes = new String[n - 1];
			String result = "";
			// Each parent is the previous one plus the next segment. For "1001.01.0101" that gives
			// "1001", then "1001"+"01"="100101".
			for(int i = 0;i < n - 1;i++){
				if(i == 0){
					acctCodes[i] = codes[i];
				}else{
					acctCodes[i] = acctCodes[i - 1] + codes[i];
				}
			}
			return acctCodes;
		}
		return null;
	}
	
	public static String[] getAllAcctCodes(String fullCode){
		// Works like getSupAcctCodes but includes the full code, so "1001.01.0101" gives "1001",
		// "100101" and "1001010101". It returns null only when the split yields no segments, as
		// for ".".
		String[] codes = fullCode.split("[.]");
		int n = codes.length;
		if(n > 0){
			String[] acctCodes = new String[n];
			String result = "";
			for(int i = 0;i < n;i++){
				if(i == 0){
					acctCodes[i] = codes[i];
				}else{
					acctCodes[i] = acctCodes[i - 1] + codes[i];
				}
			}
			return acctCodes;
		}
		return null;
	}
	
	public static void getSubHsxmRange(DataMsgBus bus){
		// Turns each entered code prefix into real codes, writing them back into the same hsxm row
		// maps.
		List<Map> list = (List<Map>)bus.getList("hsxm");
		if(list == null){
			return;
		}
		String hsxmTName = null;
		String cHsxmCode = null;
		String cHsxmCodeTo = null;
		DbSvr db = DbSvr.getDbService(null);
		for(Map map : list){
			// Rows whose Test value is "0" are left unchanged.
			if("0".equals(map.get("Test"))){
				continue;
			}
			hsxmTName = (String)map.get("cHsxmTName");
			cHsxmCode = (String)map.get("cHsxmCode");
			cHsxmCodeTo = (String)map.get("cHsxmCodeTo");
			if(cHsxmCode != null){
				// The ascending order puts the lowest code with the from-prefix first, and the
				// descending order below puts the highest code with the to-prefix first. The table
				// name is validated before it is joined into the SQL.
				map.put("cHsxmCode",db.getStringResult("select cCode from "+checkTableName(hsxmTName)+" where cCode like ? order by cCode ", new Object[]{cHsxmCode+"%"}));
			}
			if(cHsxmCodeTo != null){
				map.put("cHsxmCodeTo",db.getStringResult("select cCode from "+checkTableName(hsxmTName)+" where cCode like ? order by cCode desc ", new Object[]{cHsxmCodeTo+"%"}));
			}
		}
	}
	
	/**
	 * 校验表名只由字母、数字、下划线及用于限定的点组成
	 * @param tableName 表名
	 * @return 表名
	 */
	private static String checkTableName(String tableName){
		// Accepts word characters with optional dot-separated parts: "dbo.CM_Material" passes,
		// while "a b" or a null name throws IllegalArgumentException.
		if(tableName == null || !tableName.matches("\\w+(\\.\\w+)*")){
			throw new IllegalArgumentException("表名不正确: " + tableName);
		}
		return tableName;
	}
	
	public static void getSubAccountRange(DataMsgBus bus){
		// Replaces maxNum on the bus with the highest cFullCode that starts with it. A blank
		// maxNum leaves the bus unchanged.
		if(StringUtil.isNotBlank(bus.getString("maxNum"))){
			bus.send("maxNum", DbSvr.getDbService(null).getStringResult("select top 1 cFullCode from gl_account where cFullCode like ? order by cFullCode desc", new Object[]{bus.getString("maxNum")+"%"}));
		}
	}
	
	/**
	 * 通过传入的键值得到 科目+指定辅助核算项目生成的key
	 * @param map 传入的键值
	 * @param acctCodeField 表明科目的编码，一般都是cAcctCode
	 * @param itemFields 格式为 aa,bb 例如"cCusGUID,cDept"
	 * @return 科目的值加%后接各项目的值
	 */
	public static String getAcctItemKey(Map map, String acctCodeField, String itemFields){
		// Values are joined with no separator after the %. Example: cAcctCode "1001" with fields
		// "cDept,cCus" gives "1001%" plus the dept value plus the cus value. A missing value adds
		// the text "null".
		String result = map.get(acctCodeField)+"%";
		for(String str : itemFields.split(",")){
			result += map.get(str);
		}
		return result;
	}
	
	/**
	 * 3.2.未发生有余额处理（处理后：清空此类数据并按科目汇集）
		输入参数：一个科目
		a）新建一个空集合存储汇集后无发生额有余额的数据集合
		b）遍历期初数据，相等科目+辅助核算（除当前科目）的数据，查找“目前月份_happen”是否存在 或 “目前月份_isSum” 不存在		
		i.如果存在，则左边下一个
		ii.如果不存在，继续处理
				1.根据科目方向是借/贷方，将期初年金额汇集在一条科目数据中，方向为借/贷方
				2.业务完成后，将此期初数据“目前月份_isSum”标志为Y
		c）如果一个都没有汇集出来，返回空
		d）返回汇集后的科目对应集合
	 * @param acctMap 科目数据，其month为目前月份
	 * @param initColl 期初数据
	 * @param acctCode 比较的科目字段
	 * @param month 月份
	 * @return 汇集后的科目数据
	 */
	public static Map getNoHappenInit(Map acctMap, Collection<Map> initColl, String acctCode, String month){
		// Sums the opening amounts of all rows for the account that have no activity in the month,
		// and returns null when no row qualifies.
		Map result = null;
		for(Map initMap : initColl){
			if(MapUtil.equal(acctMap, initMap, acctCode)){
				//当期初数据在此期间没有明细数据时进行移动到此期间
				if(!"Y".equals(initMap.get(acctMap.get("month")+"_happen"))){
					//初始化需要返回的年初数据
					if(result == null){
						result = new HashMap();
						result.put(acctCode, initMap.get(acctCode));
					}
					//期初本位币金额，外币金额，数量金额，根据是否含辅助核算，辅助核算按照相同的辅助核算项累计，不在乎其他外币的金额
					if("1".equals(acctMap.get("iBalanceDir").toString())){//期初方向为借方
						result.put("iInitAMT", MathUtil.add(result, initMap, "iInitAMT"));
						result.put("iInitAMT_F", MathUtil.add(result, initMap, "iInitAMT_F"));
						result.put("iInitQTY", MathUtil.add(result, initMap, "iInitQTY"));
					}else{
						result.put("iInitAMT", MathUtil.subtract(result, initMap, "iInitAMT"));
						result.put("iInitAMT_F", MathUtil.subtract(result, initMap, "iInitAMT_F"));
						result.put("iInitQTY", MathUtil.subtract(result, initMap, "iInitQTY"));
					}
					//标志汇集
					initMap.put(acctMap.get("month")+"_isSum", "Y");
				}
			}
		}
		return result;
	}

	/**
	 * 如果科目(包括辅助核算)的某月没有被汇集，则将其汇集在一起
	 * @param initColl 待统计的初始数据
	 * @param month 取数的当前月
	 * @return
	 */
	public static Map getNoSumInit(Collection<Map> initColl, String month){
		// Sums every opening row that is neither summed nor active for the month, across all
		// accounts, and returns null if there is none. The result carries no account code.
		Map result = null;
		for(Map initMap : initColl){
			if(!"Y".equals(initMap.get(month+"_isSum"))&&!"Y".equals(initMap.get(month+"_happen"))){
				if(result == null){
					result = new HashMap();
				}
				// Unlike getNoHappenInit, the add-or-subtract choice is made per row from that
				// row's own direction.
				if("1".equals(initMap.get("iBalanceDir").toString())){
					result.put("iInitAMT", MathUtil.add(result, initMap, "iInitAMT"));
					result.put("iInitAMT_F", MathUtil.add(result, initMap, "iInitAMT_F"));
					result.put("iInitQTY", MathUtil.add(result, initMap, "iInitQTY"));
				}else{
					result.put("iInitAMT", MathUtil.subtract(result, initMap, "iInitAMT"));
					result.put("iInitAMT_F", MathUtil.subtract(result, initMap, "iInitAMT_F"));
					result.put("iInitQTY", MathUtil.subtract(result, initMap, "iInitQTY"));
				}
			}
		}
		return result;
	}

	/**
	 * 获取系统时间
	 * @return
	 */
	public static Map getSystemDate(){
		// Returns the first row of the named query, which holds the current year and period.
		return DbSvr.getDbService(null).queryFirstRow("finance_gl_acctbook_period.select_ym");
	}
	
	/**
	 * 获取所有初始数据
	 * @param cAcctCode 科目代码
	 * @param iStartYear 起始年
	 * @param iStartPeriod 起始期间
	 * @param iEndYear 结束年
	 * @param iEndPeriod 结束期间
	 * @return
	 */
	public static Map getInitMap(String cAcctCode, short iStartYear, short iStartPeriod, short iEndYear, short iEndPeriod){

		return null;
	}
	
	/**
	 * 税务系统接口的标示为sys=tx
	 * @param bus
	 * @return
	 */
	public static boolean isTx(DataMsgBus bus) {
		//tx表示是从税务过来的
		String sys = bus.getString("sys");
		// The match ignores case, and on a match iTaxAccount=1 is also put on the bus as a side
		// effect.
		if(sys!=null&&sys.equalsIgnoreCase("tx")){
			bus.send("iTaxAccount", 1);
			return true;
		}
		return false;
	}

	/**
	 * 当传入外币guid 为 该单位的本位币时，返回null
	 * @param bus
	 * @return
	 */
	public static String isNative(DataMsgBus bus){
		// Reads cCurGUID from the bus and applies the same rule as the String overload.
		return isNative(bus.getString("cCurGUID"));
	}
	
	/**
	 * 为前面的方法提供参数，让同样是用币种，但是没有DataMsgBus的地方也能方便使用
	 * @param cCurGUID 币种编码
	 * @return 当币种cCurGUID为空时，就直接返回空值；否则，当存在本位币并且cCurGUID等于本位币时，才返回null,否则将返回cCurGUID
	 * @see #isNative(DataMsgBus)
	 */
	public static String isNative(String cCurGUID){
		// A blank currency returns null, the same as the base currency.
		if(StringUtil.isBlank(cCurGUID)){
			return null;
		}
		// The base currency GUID is cached in the session under GL_NATIVEGUID, so the query runs
		// once per session.
		String nativeCode = (String)SessUtil.getAttribute("GL_NATIVEGUID");
		if(nativeCode == null){
			nativeCode = DbSvr.getDbService(null).queryForString("finance_gl_acctbook_basic.getNative");
			if(nativeCode == null){
				// No base currency configured is an error rather than a null result.
				throw new RuntimeException("无本位币");
			}
			SessUtil.setAttribute("GL_NATIVEGUID", nativeCode);
		}
		if(cCurGUID.equals(nativeCode)){
			return null;
		}else{
			return cCurGUID;
		}
	}
	/**
	 * 
	 * 获取Hsxm项目范围内的编码
	 * 
	 * @param hsxm 核算项目
	 * @param layoutName
	 * @param formId form名
	 * @param showFromTo 是否显示起止范围
	 * @param isFired 是否已有数据
	 * @param widths 各控件的宽度
	 * @param bus
	 * @return
	 */
	public static BandLayout getHsxmLayout(List<Map> hsxm, String layoutName, String formId, boolean showFromTo, boolean isFired, Map<String, String> widths, DataMsgBus bus) {
		// Builds one or two combo boxes per assist item, filled with leaf codes inside the current
		// range and restricted by data rights.
		BandLayout layout = new BandLayout();
		layout.setName(layoutName);
		StringBuilder sql = null;
		List<Map> options = null;
		String tableName = null;
		for (Map hsxmMap : hsxm) {
			// Items whose assisttype is "0" get no control.
			if("0".equals((String)hsxmMap.get("assisttype"))){
				continue;
			}
			// The table name is validated before it is placed into the SQL.
			tableName = checkTableName(hsxmMap.get("cHsxmTName").toString());
			if("CM_Material".equalsIgnoreCase(tableName)){
				// For the CM_Material table, the spec is appended in parentheses to the display
				// name.
				sql = new StringBuilder("select cCode code, cName+case when cSpec is null then ' ' else '('+cSpec+')' end name from ");
			}else
				sql = new StringBuilder("select cCode code, cName name from ");
			sql.append(tableName);
			// Only leaf items are listed; the {itemStatus:1} placeholder is left in the SQL text
			// for SqlInfo to resolve from the bus.
			sql.append(" where iLeaf=1 and iStatus>=1 and iStatus<={itemStatus:1} ");
			String remark = (String)hsxmMap.get("cRemark");
			// cRemark is appended as a raw SQL condition.
			if(StringUtil.isNotBlank(remark)){//追加厂商（供应商）中cVenType的类型声明
				sql.append(" and ").append(remark);
			}
			//例如：cProductGUID ==》cProductCode
			String itemCodeCaption = hsxmMap.get("cHsxmFName").toString().replace("GUID", "Code");
			String fromCode = bus.getString(itemCodeCaption);
			// A blank value or "----" falls back to the range stored on the item.
			if(StringUtil.isBlank(fromCode) || fromCode.equals("----")){//为----时，当成null
				fromCode = (String)hsxmMap.get("cHsxmCode");
			}
			if(StringUtil.isNotBlank(fromCode)){
				// Single quotes are doubled so the code stays a single SQL string literal.
				sql.append(" and cCode>='").append(fromCode.replace("'", "''")).append("'");
			}
			String toCode = bus.getString(itemCodeCaption+"To");
			if(StringUtil.isBlank(toCode) || toCode.equals("----")){
				toCode = (String)hsxmMap.get("cHsxmCodeTo");
			}
			if(StringUtil.isNotBlank(toCode)){
				sql.append(" and cCode<='").append(toCode.replace("'", "''")).append("'");
			}
			sql.append(" order by cCode");
			SqlInfo si = new SqlInfo(sql.toString());
			
			Eso e = si.getEso(bus);
			//加入数据权限
			e = RightConstructSqlPlugin.getInstance().getDataRightSqlByEso(e);
			options = DbSvr.getDbService(null).executeQuery(e);
			
			String caption = (hsxmMap.get("cHsxmlx")).toString();//名称
			if(showFromTo){
				// The "to" box gets its own copy of the option list rather than sharing the same
				// list object.
				List<Map> optionsCopy = new ArrayList<Map>();
				optionsCopy.addAll(options);
				Combox combox = new Combox();
				combox.setName(itemCodeCaption);
				combox.setCaption(caption);
				Combox.setStaticOptions(bus, combox.getName(), options);
				combox.setLabelWidth(widths.get("f_label_width"));
				combox.setWidth(widths.get("f_width"));
				combox.setOnchange("w('" + formId + "').itemChange('f');");
				layout.addEntry(combox);
				
				combox = new Combox();
				combox.setName(itemCodeCaption+"To");
				combox.setCaption("至");
				combox.setLabelWidth(widths.get("t_label_width"));
				combox.setWidth(widths.get("t_width"));
				Combox.setStaticOptions(bus, combox.getName(), optionsCopy);
				combox.setInline(Inline.last);
				combox.setOnchange("w('" + formId + "').itemChange('t');");
				layout.addEntry(combox);
				
				// On first load with options, the range defaults to the first and last codes in
				// the list.
				if(!isFired && !options.isEmpty()){
					bus.send(itemCodeCaption, options.get(0).get("code"));
					bus.send(itemCodeCaption+"To", options.get(options.size()-1).get("code"));
				}
				
			}else{
				Combox combox = new Combox();
				combox.setName(itemCodeCaption);
				combox.setCaption(caption);
				Combox.setStaticOptions(bus, combox.getName(), options);
				// Every third single box ends its line. Example: with two entries already in the
				// layout, (2+1)%3 = 0, so the new box is set Inline.last.
				int pos = (layout.getEntry(bus).size()+1) % 3;
				combox.setLabelWidth(widths.get("label_width"));
				combox.setWidth(widths.get("width"));
				if(pos == 0){
					combox.setInline(Inline.last);
				}
				
				combox.setOnchange("w('" + formId + "').itemChange();");
				layout.addEntry(combox);
				
				// A single box is defaulted with from and to both set to the first code.
				if(!isFired&& !options.isEmpty()){
					bus.send(itemCodeCaption, options.get(0).get("code"));
					bus.send(itemCodeCaption+"To", options.get(0).get("code"));
				}
				
			}
		}

		return layout;
	}
	
	/**
	 * 上方法的重载
	 * @param hsxm
	 * @param layoutName
	 * @param formId
	 * @param showFromTo
	 * @param isFired 是否已有数据
	 * @param bus
	 * @return
	 */
	public static BandLayout getHsxmLayout(List<Map> hsxm, String layoutName, String formId, boolean showFromTo, boolean isFired, DataMsgBus bus) {
		// Default widths for the overload that takes a widths map: the f_/t_ keys apply to range
		// boxes and the plain keys to single boxes.
		Map<String, String> widths = new HashMap();
		widths.put("f_label_width", "130px");//左开始范围的label宽度
		widths.put("f_width", "150px");//左combox宽度
		widths.put("t_label_width", "50px");//右结束范围的label宽度
		widths.put("t_width", "170px");//右combox宽度
		widths.put("label_width", "100px");//不启用范围的label宽度，范围的caption不用
		widths.put("width", "150px");//不启用范围的combox宽度
		return getHsxmLayout(hsxm, layoutName, formId, showFromTo, isFired, widths, bus);
	}
	

	/**
	 * 获取参照匹配原则的value
	 * @param value 参照输入的value
	 * @return
	 */
	public static String getREFStyle(String value) {
		//将内存中的值刷新一次，这里要这么做是因为有些别的地方可能会修改这些参数
		Prefer.reLoad("REF_MatchStyle");
		// Match style "1" gives value%, "2" gives %value and "12" gives %value%. Any other style
		// returns the value unchanged.
		String matchStyle = Prefer.get("REF_MatchStyle");
		((DbSvr)Context.getBean("dbsvr")).getStringResult("select realvalue from PT_csgl where code='REF_MatchStyle'");
		if ("1".equals(matchStyle)) { // 前段匹配
			value = value + "%";
		} else if ("2".equals(matchStyle)) { // 后端匹配
			value = "%" + value;
		} else if("12".equals(matchStyle)){ // 过程（中间）匹配
			value = "%" + value + "%";
		}
		return value;
	}
	
	/**
	 * 获取参照最大显示行数的value
	 * @return 系统参数有时会更改，不要使用内存值，所以使用Prefer
	 */
	public static String getREFMaxCount() {
		//将内存中的值刷新一次，这里要这么做是因为有些别的地方可能会修改这些参数
		Prefer.reLoad("REF_MaxCount");
		// The preference is reloaded first so a changed setting is seen without a restart.
		return Prefer.get("REF_MaxCount");
	}

	/**
	 * 为打印界面头部加上币种和计量单位
	 * @param header
	 * @param cAcctCode
	 */
	public static void addBzUomToPrintHeader(Map header, String cAcctCode) {
		Map paramMap = new HashMap();
		paramMap.put("cAcctCode", cAcctCode);
		Eso stmt = SqlInfo.createWithId("finance_gl_acctbook_account.getAcctInfoByCode").getEso(paramMap);
		// The header is left unchanged for a blank code or an unknown account.
		if(StringUtil.isNotBlank(cAcctCode)){
			Map acctMap = DbSvr.getDbService(null).getOneRecorder(stmt.getSql(), stmt.getParams());
			if(acctMap != null){
				header.put("curr", acctMap.get("cCurName"));
				header.put("uom", acctMap.get("cUomName"));
			}
		}
	}
	
	
	/**
	 * 根据明细账的辅助核算按照没有发生额科目有数据的辅助情况补充出来
	 * @param hsxmList
	 * @param acctMap
	 * @return
	 */
	public static List<Map> getNoMxzAssistByMxzAssist(List<Map> hsxmList, Map acctMap) {
		// hsxmList must be ordered by itemsKey, since only adjacent rows with equal keys are
		// merged.
		List<Map> newList = new ArrayList<Map>();
		if(hsxmList == null || hsxmList.isEmpty()){
			return newList;
		}
		// iBlanceDir is read but not used below.
		String iBlanceDir = acctMap.get("iBalanceDir").toString();
		String curGUID = (String)acctMap.get("cCurGUID");
		String uomGUID = (String)acctMap.get("cUomGUID");
		Map old = null;
		for(Map map : hsxmList){
			// The first row of each itemsKey group takes the account's fields and is returned.
			// Each later row in the same group adds its debit and credit into that first row
			// instead of being returned.
			if(MapUtil.compare(map, old, "itemsKey") != 0){//与上一条的辅助不同
				MapUtil.copy(acctMap, map, "cAcctCode:cAcctName:cFullCode:iBalanceDir:cCurGUID:cUomGUID::cAcctTypeGUID");
				MapUtil.remove(map, curGUID,uomGUID);
				newList.add(map);
				old = map;
			}else{
				//相同辅助的借贷金额累加到第一条里面，以免丢失数据
				MathUtil.addTo(map, old, "{iDebit}:{iCredit}", curGUID, uomGUID);
			}
		}
		return newList;
	}
	
	
	/**
	 * 将数据权限中的按部门，按人，按操作员设置等的ID添加到人员、部门和用户的字段记录中
	 * @param hsxmList
	 */
	public static void addDataSetToHxsm(List<Map> hsxmList) {
		// Rewrites the cHsxmUIName column of each row with the data-right reference name.
		setDataRightReferId(hsxmList, "cHsxmUIName");
	}
	
	/**
	 * 为核算项目中添加对应的数据权限的ID
	 * @param map 核算项目的单条数据
	 * @param colName 参照编码的名称
	 */
	public static void setDataRightReferId(Map map, String colName){
		// Wraps the single row in a list so one lookup table serves both overloads.
		if(map == null){
			return;
		}
		List<Map> list = new ArrayList<Map>();
		list.add(map);
		setDataRightReferId(list, colName);
	}
	
	/**
	 * 为核算项目中添加对应的数据权限的ID
	 * @param list 核算项目的列表
	 * @param colName 参照编码的名称
	 */
	public static void setDataRightReferId(List<Map> list, String colName){
		if(list == null){
			return;
		}
		// Maps plain reference names to their "_s" data-right variants, for example refer_user to
		// refer_user_s.
		Map<String, String> map = new HashMap<String, String>();
		map.put("refer_user", "refer_user_s");	
		map.put("refer_customer", "refer_customer_s");	
		map.put("refer_supply", "refer_supply_s");
		map.put("refer_department", "refer_department_s"); 
		map.put("refer_employee", "refer_employee_s");
		map.put("refer_material", "refer_material_s");  
		map.put("refer_storehouse", "refer_storehouse_s"); 
		// The loop adds refer_acctItem01 to refer_acctItem09 with a leading zero, and
		// refer_acctItem10 without one.
		for(int i=1;i<=10;i++){
			if(i < 10){
				map.put("refer_acctItem0"+i, "refer_acctItem0"+i+"_s");
			}else{
				map.put("refer_acctItem10", "refer_acctItem10_s");
			}
		}
		
		// Null or empty rows are skipped. Values not in the table are kept as they are.
		for(Map m : list){
			if(m==null||m.isEmpty()){
				continue;
			}
			String key = m.get(colName).toString();
			if(map.keySet().contains(key)){
				m.put(colName, map.get(key));
			}
		}
	}

	/**
	 * 获取当前打印 （金额式、外币式、数量式）的对应小数位和小数位format
	 * @param sumFields 金额字段，以:分隔
	 * @param sumQTYFields 数量字段，以:分隔
	 * @param priceFields 单价字段，以:分隔
	 * @return
	 */
	public static Map<String, String> getPrintDecLen(String sumFields, String sumQTYFields, String priceFields) {
		
		// Example: sumFields "iDebitAMT:iCreditAMT" and sumQTYFields "iQTY" give accuracy
		// "iDebitAMT:GL_Param_CurrDecLen;iCreditAMT:GL_Param_CurrDecLen;iQTY:GL_Param_QtyDecLen;".
		// Every field gets format "#,##0.00".
		Map<String, String> result = new HashMap<String, String>();
		StringBuilder decLen = new StringBuilder();
		StringBuilder decFormat = new StringBuilder();
		if(StringUtil.isNotBlank(sumFields)){
			for(String key : sumFields.split(":")){
				decLen.append(key).append(":").append("GL_Param_CurrDecLen;");
				decFormat.append(key).append(":").append("#,##0.00;");
			}
		}
		if(StringUtil.isNotBlank(sumQTYFields)){
			for(String key : sumQTYFields.split(":")){
				decLen.append(key).append(":").append("GL_Param_QtyDecLen;");
				decFormat.append(key).append(":").append("#,##0.00;");
			}
		}
		if(StringUtil.isNotBlank(priceFields)){
			for(String key : priceFields.split(":")){
				decLen.append(key).append(":").append("GL_Param_PriceDecLen;");
				decFormat.append(key).append(":").append("#,##0.00;");
			}
		}
		result.put("accuracy", decLen.toString());
		result.put("format", decFormat.toString());
		return result;
	}
	
	
	/**
	 * 将科目全名称根据科目级别添加左边的空格
	 * @param map
	 * @param nameField 科目名称的字段
	 * @param printType 打印 还是 导出
	 */
	public static void formatAcctName(Map map, String nameField, String printType){//公用
		// iLevel must be stored as a Short, because the cast fails on any other type.
		short level = (Short)map.get("iLevel");//科目级别
		StringBuilder acctNameBuilder = null;
		// Adds one indent unit per level above 1. Example: level 3 gives four spaces for print, or
		// six &nbsp; for export. Level 1 leaves the name unchanged.
		if(level > 1){
			acctNameBuilder = new StringBuilder();
			for(int i=level;i>1;i--){
				if(printType.contains("print")){//打印是空格
					acctNameBuilder = acctNameBuilder.append("  ");//多个space表示占位符空格，方便实现各种缩进
				}else{//导出是占位符
					acctNameBuilder = acctNameBuilder.append("&nbsp;&nbsp;&nbsp;");
				}
			}
			map.put(nameField, acctNameBuilder.append(map.get(nameField)).toString());
		}
	}
	
	
	/**
	 * 将开始年、开始期间、结束年、结束期间转换为xxxx年x期 至 xxxx年x期
	 * @param startYearObj
	 * @param startPeriodObj
	 * @param endYearObj
	 * @param endPeriodObj
	 * @return
	 */
	public static String getQijianByPeriod(Object startYearObj, Object startPeriodObj, Object endYearObj, Object endPeriodObj){
		// Example: arguments a, 1, b, 12 give "a年1期 至 b年12期". Each argument must be non-null.
		return startYearObj.toString() + "年" + startPeriodObj.toString() + "期 至 " + endYearObj.toString() + "年" + endPeriodObj.toString() + "期";
	}
	
	/**
	 * 将开始日期和结束日期转换为 开始日期 -- 结束日期
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public static String getQijianByDate(String startDate, String endDate){
		// Plain concatenation, so a null date appears as "null".
		return startDate + " -- " + endDate;
	}

	/**
	 * Callback whose varargs carry whatever the caller passes, so an implementation must agree
	 * with its caller on the order and types of params.
	 */
	public interface ResultHandler{
		/**
		 * 对取出的某行数据进行处理
		 * @return 返回真则继续，返回假立即返回
		 */
		public boolean doHandler(Object... params);
	}
}
