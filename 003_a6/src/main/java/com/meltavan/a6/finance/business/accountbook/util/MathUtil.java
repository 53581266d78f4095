/*
 * Decimal arithmetic on Map records whose figures sit under keys made of an item prefix plus amt,
 * amt_f or qty. It covers balances, direction labels, unit prices and exchange rates. Every read
 * goes through getMapValue, so a null map, a missing key or a null value counts as zero, and any
 * other value is parsed from its text. The *To methods write their results back into the target
 * map. The key-spec overloads expand specs through Key.parseKey, using the given currency and
 * unit. addTo with a dir, and getVouHappen, throw BusinessException for any direction other than
 * "1" or "-1".
 */
package com.meltavan.a6.finance.business.accountbook.util;

import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.util.StringUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class MathUtil {

	private static int precision=8;
	
	/**
	 * Zero at scale 8. compareTo ignores scale, so it matches a zero of any scale.
	 */
	public static BigDecimal zero=BigDecimal.ZERO.setScale(precision);
	
	public static int compareToZero(Map map,String key){
		return getMapValue(map, key).compareTo(zero);
	}
	
	public static int compareToZero(BigDecimal value){
		return value.compareTo(zero);
	}
	
	public static int compare(Map m1,Map m2,String k){
		return compare(m1,k,m2,k);
	}
	
	/**
	 * -1 ： m1<m2 <br/>
	 * 0 ： m1==m2 <br/>
	 * 1 ： m1>m2
	 */
	public static int compare(Map m1,String k1,Map m2,String k2){
		return getMapValue(m1, k1).compareTo(getMapValue(m2, k2));
	}
	
	/**
	 * A BigDecimal is returned as is. Any other value goes through new BigDecimal(toString()), so
	 * text that is not numeric throws NumberFormatException.
	 */
	public static BigDecimal getMapValue(Map m, String key){
		if(m==null)
			return zero;
		Object value=m.get(key);
		if(value==null)
			return zero;
		if(value instanceof BigDecimal)
			return (BigDecimal)value;
		// 其它类型按字符串转换为BigDecimal
		return new BigDecimal(value.toString());
	}
	
	public static BigDecimal add(Map m1,String k1,Map m2,String k2){
		return getMapValue(m1, k1).add(getMapValue(m2, k2));
	}
	
	public static BigDecimal add(Map m1,Map m2,String k){
		return getMapValue(m1, k).add(getMapValue(m2, k));
	}
	
	public static BigDecimal subtract(Map m1,String k1,Map m2,String k2){
		return getMapValue(m1, k1).subtract(getMapValue(m2, k2));
	}
	
	public static BigDecimal subtract(Map m1,Map m2,String k){
		return getMapValue(m1, k).subtract(getMapValue(m2, k));
	}
	
	public static BigDecimal add(Map m,String k1,String k2){
		return getMapValue(m,k1).add(getMapValue(m,k2));
	}
	
	public static BigDecimal subtract(Map m,String k1,String k2){
		return getMapValue(m,k1).subtract(getMapValue(m,k2));
	}
	
	/**
	 * Computes the stored value plus bd times dir. For example, a stored 50, bd 20 and dir "-1"
	 * give 30, which is stored and returned.
	 */
	public static BigDecimal addTo(BigDecimal bd,Map map, String key,String dir){
		bd=getMapValue(map, key).add(bd.multiply(new BigDecimal(dir)));
		map.put(key, bd);
		return bd;
	}
	
	public static BigDecimal addTo(BigDecimal bd,Map map,String key){
		bd=getMapValue(map, key).add(bd);
		map.put(key, bd);
		return bd;
	}
	
	public static BigDecimal addTo(Map map,String key,BigDecimal bd){
		return addTo(bd, map, key);
	}
	
	public static BigDecimal subtractTo(Map map,String key,BigDecimal bd){
		bd=getMapValue(map, key).subtract(bd);
		map.put(key, bd);
		return bd;
	}

	/**
	 * The operand order is reversed from subtractTo(Map,String,BigDecimal): this computes bd minus
	 * the stored value.
	 */
	public static BigDecimal subtractTo(BigDecimal bd,Map map,String key){
		bd=bd.subtract(getMapValue(map, key));
		map.put(key, bd);
		return bd;
	}
	
	public static BigDecimal multiply(BigDecimal bd,String n){
		return bd.multiply(new BigDecimal(n));
	}

	/**
	 * Returns early on a null fk or tm. When the parsed lists differ in length, nothing is
	 * changed. Otherwise each target key gets its own value plus the matching source value, and a
	 * null fm counts as zero.
	 */
	public static void addTo(Map fm,String fk,Map tm,String tk,String cCurGUID,String cUomGUID){
		if(fk==null || tm==null)
			return;
		List<String> fs=Key.parseKey(fk, cCurGUID, cUomGUID);
		List<String> ts=Key.parseKey(tk, cCurGUID, cUomGUID);
		if(fs.size()==ts.size()){
			for(int index=0;index<fs.size();index++){
				tm.put(ts.get(index), add(tm, ts.get(index), fm, fs.get(index)));
			}
		}
	}

	public static void addTo(Map map,String fk,String tk,String cCurGUID,String cUomGUID){
		addTo(map,fk,map,tk,cCurGUID,cUomGUID);
	}
	
	public static void addTo(Map from,Map to,String key,String cCurGUID,String cUomGUID){
		addTo(from,key,to,key,cCurGUID,cUomGUID);
	}

	public static void subtractTo(Map fm,String fk,Map tm,String tk,String cCurGUID,String cUomGUID){
		if(fk==null || tm==null)
			return;
		List<String> fs=Key.parseKey(fk, cCurGUID, cUomGUID);
		List<String> ts=Key.parseKey(tk, cCurGUID, cUomGUID);
		if(fs.size()==ts.size()){
			for(int index=0;index<fs.size();index++){
				tm.put(ts.get(index), subtract(tm, ts.get(index), fm, fs.get(index)));
			}
		}
	}
	
	public static void subtractTo(Map map,String fk,String tk,String cCurGUID,String cUomGUID){
		subtractTo(map,fk,map,tk,cCurGUID,cUomGUID);
	}
	
	public static void subtractTo(Map fm,Map tm,String k,String cCurGUID,String cUomGUID){
		subtractTo(fm,k,tm,k,cCurGUID,cUomGUID);
	}
	
	public static void addTo(Map fm,String fk,Map tm,String tk,String dir,String cCurGUID,String cUomGUID){
		if("1".equals(dir)){
			addTo(fm, fk, tm, tk, cCurGUID, cUomGUID);
		}else if("-1".equals(dir)){
			subtractTo(fm, fk, tm, tk, cCurGUID, cUomGUID);
		}else{
			throw new BusinessException("no dir in MathUtil.addTo");
		}
	}
	
	public static void addTo(Map fm,Map tm,String key,String dir,String cCurGUID,String cUomGUID){
		addTo(fm, key, tm, key, dir, cCurGUID, cUomGUID);
	}
	
	public static void addTo(Map map,String fk,String tk,String dir,String cCurGUID,String cUomGUID){
		addTo(map, fk, map, tk, dir, cCurGUID, cUomGUID);
	}
	
	/**
	 * Divides with 100 significant digits, then rounds half-up to the GL_Param_PriceDecLen
	 * preference. For example, 10/3 with "2" gives 3.33. A zero divisor throws
	 * ArithmeticException.
	 */
	public static BigDecimal divide(BigDecimal a,BigDecimal b){
		return a.divide(b, new MathContext(100)).setScale(Integer.parseInt(Prefer.get("GL_Param_PriceDecLen")), RoundingMode.HALF_UP);
	}

	/**
	 * With dir "1", the result is debit minus credit. For example, idebitamt 300 and icreditamt
	 * 100 give 200. With "-1", it is credit minus debit.
	 */
	public static BigDecimal getVouHappen(Map map,String type,String dir){
		if("1".equals(dir)){
			return subtract(map, "idebit"+type,"icredit"+type);
		}else if("-1".equals(dir)){
			return subtract(map, "icredit"+type,"idebit"+type);
		}else{
			throw new BusinessException("no dir in MathUtil.getVouHappen");
		}
	}

	/**
	 * Writes resItem+"amt" as the init amount plus the voucher movement. The amt_f and qty results
	 * are written only when a currency or a unit is given. When res is null, the results go into a
	 * new local map that the caller never sees.
	 */
	public static void calculate(Map init,String initItem,Map vou,Map res,String resItem,String dir,String cCurGUID,String cUomGUID){
		if(res==null)
			res=new HashMap();
		res.put(resItem+"amt", getMapValue(init, initItem+"amt").add(getVouHappen(vou,"amt",dir)));
		if(cCurGUID!=null)
			res.put(resItem+"amt_f", getMapValue(init, initItem+"amt_f").add(getVouHappen(vou,"amt_f",dir)));
		if(cUomGUID!=null)
			res.put(resItem+"qty", getMapValue(init, initItem+"qty").add(getVouHappen(vou,"qty",dir)));
	}
	
	/**
	 * As above, with the currency and unit taken from res (cCurGUID, cUomGUID).
	 */
	public static void calculate(Map init,String initItem,Map vou,Map res,String resItem,String dir){
		calculate(init, initItem, vou, res, resItem, dir, MapUtils.getString(res, "cCurGUID"), MapUtils.getString(res, "cUomGUID"));
	}
	
	public static void negate(Map map,String keys){
		if(map==null)
			return;
		List<String> fs=Key.parseKey(keys, "*", "*");
		for(int index=0;index<fs.size();index++){
			map.put(fs.get(index), getMapValue(map,fs.get(index)).negate());
		}
	}
	
	public static void setInitDirs(Map row,String items,String iBalanceDir){
		for(String item : items.split(":")){
			setInitDir(row,item,iBalanceDir);
		}
	}
	
	/**
	 * A zero amount gives 平 whatever the direction. Otherwise the label follows iBalanceDir, not
	 * the sign of the amount. Any other direction throws, but only for a non-zero amount.
	 */
	public static void setInitDir(Map row,String item,String iBalanceDir){
		String dirKey=item+"dir";
		if(getMapValue(row,item+"amt").compareTo(BigDecimal.ZERO)==0){
			row.put(dirKey, "平");
		}else if("1".equals(iBalanceDir)){
			row.put(dirKey, "借");
		}else if("-1".equals(iBalanceDir)){
			row.put(dirKey, "贷");
		}else{
			throw new BusinessException("no dir in MathUtil.setInitDir");
		}
	}
	
	public static void addDirByInit(Map row,String item,String iBalanceDir){
		setInitDir(row, item, iBalanceDir);
	}
	
	/**
	 * The direction is the row's own iBalanceDir.
	 */
	public static void addDirByInit(Map row,String item){
		addDirByInit(row, item, MapUtils.getString(row, "iBalanceDir"));
	}
	
	/**
	 * A set of "1" switches to the end-balance logic, which labels by sign.
	 */
	public static void setInitDirs(Map row,String items,String iBalanceDir,String set){
		if("1".equals(set))
			setEndDirs(row,items,iBalanceDir);
		else
			setInitDirs(row,items,iBalanceDir);
	}

	public static void setInitDir(Map row,String item,String iBalanceDir,String set){
		if("1".equals(set))
			setEndDir(row,item,iBalanceDir);
		else
			setInitDir(row,item,iBalanceDir);
	}
	
	public static void setEndDirs(Map row,String items,String iBalanceDir){
		for(String item : items.split(":")){
			setEndDir(row,item,iBalanceDir);
		}
	}
	
	/**
	 * The label comes from the amount's sign times the direction. For example, -50 with dir 1
	 * gives 贷, and -50 with dir -1 gives 借. A negative amount then flips amt, amt_f and qty, so
	 * all three are stored as the amount's absolute value. A null or non-numeric direction throws
	 * NumberFormatException.
	 */
	public static void setEndDir(Map row,String item,String iBalanceDir){
		short dir=Short.parseShort(iBalanceDir);
		BigDecimal iEndAMT=getMapValue(row, item+"amt");
		BigDecimal iEndAMT_F=getMapValue(row, item+"amt_f");
		BigDecimal iEndQTY=getMapValue(row, item+"qty");
		int cp=iEndAMT.compareTo(BigDecimal.ZERO);
		if(cp*dir==0){
			row.put(item+"dir", "平");
		}else if(cp*dir>0){
			row.put(item+"dir", "借");
		}else{
			row.put(item+"dir", "贷");
		}
		if(cp<0){
			iEndAMT=iEndAMT.negate();
			iEndAMT_F=iEndAMT_F.negate();
			iEndQTY=iEndQTY.negate();
		}
		row.put(item+"amt", iEndAMT);
		row.put(item+"amt_f", iEndAMT_F);
		row.put(item+"qty", iEndQTY);
	}
	
	/**
	 * Uses the same sign-times-direction rule as setEndDir but changes nothing.
	 */
	public static String getDirStr(BigDecimal amt,String iBalanceDir){
		int cp=compareToZero(amt);
		int dir=Integer.parseInt(iBalanceDir);
		if(cp*dir==0){
			return "平";
		}else if(cp*dir>0){
			return "借";
		}else{
			return "贷";
		}
	}

	/**
	 * Without a unit, no unit price is set.
	 */
	public static void setUPs(Map map,String items,String cCurGUID,String cUomGUID){
		if(cUomGUID==null)
			return;
		String[] its=items.split(":");
		for(String item : its){
			setUP(map, item, cCurGUID, cUomGUID);
		}
	}

	/**
	 * A zero quantity leaves the up key untouched. With a currency, the foreign amount is used.
	 * For example, amt_f 100 and qty -8 at two places give 12.50.
	 */
	public static void setUP(Map map,String item,String cCurGUID,String cUomGUID){
		BigDecimal qty=getMapValue(map, item+"qty");
		if(qty.compareTo(BigDecimal.ZERO)==0)
			return;
		if(StringUtil.isNotBlank(cCurGUID)){
			map.put(item+"up", divide(getMapValue(map, item+"amt_f"), qty).abs());
		}else{
			map.put(item+"up", divide(getMapValue(map, item+"amt"), qty).abs());
		}
	}
	
	public static void setUPs(Map map,String items){
		String[] its=items.split(":");
		for(String item : its){
			setUP(map,item);
		}
	}
	
	/**
	 * A zero quantity stores zero. Otherwise amt_f is used, falling back to amt when amt_f is
	 * zero.
	 */
	public static void setUP(Map map,String item){
		BigDecimal qty=getMapValue(map, item+"qty");
		if(compareToZero(qty)==0){
			map.put(item+"up", zero);
		} else {
			BigDecimal amt=getMapValue(map,item+ "amt_f");
			if(compareToZero(amt)==0)
				amt=getMapValue(map,item+ "amt");
			map.put(item+"up", divide(amt, qty).abs());
		}
	}
	
	/**
	 * erMap caches the query result for each account code, including a null result, so an account
	 * without a currency is queried only once. With operator "*", iender is iendamt/iendamt_f. For
	 * example, 100/15 at precision 4 gives 6.6667. With "/", the division is inverted. The rate is
	 * set only when both amounts are non-zero.
	 */
	public static void addER(Map map,Map<String,Map> erMap,String cAcctCode){
		if(StringUtil.isNotBlank(cAcctCode)){
			Map m = null;
			if(!erMap.keySet().contains(cAcctCode)){
				m = DbSvr.getDbService(null).getOneRecorder("select cur.iPrecision,cur.cOperator from gl_account acct left join gl_currency cur on acct.cCurGUID=cur.cGUID where acct.cCode=? and acct.cCurGUID is not null ", new Object[]{cAcctCode});
				erMap.put(cAcctCode, m);
			}else{
				m = erMap.get(cAcctCode);
			}
			if(m==null)
				return;
			int iPrecision=Integer.parseInt(MapUtils.getString(m, "iprecision","1"));
			String cOperator=MapUtils.getString(m,"coperator");
			BigDecimal iEndAMT=getMapValue(map, "iendamt");
			BigDecimal iEndAMT_F=getMapValue(map, "iendamt_f");
			if(iEndAMT.compareTo(zero)!=0 && iEndAMT_F.compareTo(zero)!=0 ){
				if("*".equals(cOperator)){
					map.put("iender", iEndAMT.divide(iEndAMT_F, iPrecision, BigDecimal.ROUND_HALF_UP).toString());
				}else if("/".equals(cOperator)){
					map.put("iender", iEndAMT_F.divide(iEndAMT, iPrecision, BigDecimal.ROUND_HALF_UP).toString());
				}
			}
		}
	}
	
	public static void addER(Map map,Map<String,Map> erMap){
		if(map==null)
			return;
		String cAcctCode = MapUtils.getString(map, "cacctcode");
		addER(map,erMap,cAcctCode);
	}
	
	/**
	 * setScale without a rounding mode throws ArithmeticException if digits would be lost.
	 */
	public static String toString(BigDecimal bd,int scale){
		return bd.setScale(scale).toString();
	}
	
}
