/*
 * Compares numbers within a tolerance on instances made by getMathUtil, and offers static helpers
 * that add, subtract and sign-convert BigDecimal amounts held in row maps. Row values are read
 * through getMapValue, so an absent map or key counts as zero, and keys follow a prefix plus AMT,
 * AMT_F and QTY pattern. The balance helpers convert between two forms: a signed amount, and a
 * nonnegative amount with a direction marker. setDebitDirEnd and addDebitEndToInit make
 * credit-side values negative before summing, and addEndAndDir restores the nonnegative form with
 * a marker afterwards.
 */
package com.meltavan.a6.finance.business.voucher.util;

import com.meltavan.platform.util.StringUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MathUtil {
	/**
	 * 运算误差
	 */
	private BigDecimal maxErro;
	/**
	 * 数字精确度
	 */
	private int precision;

	public BigDecimal getMaxErro() {
		return maxErro;
	}

	public void setMaxErro(BigDecimal maxErro) {
		this.maxErro = maxErro;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	/**
	 * 转换成double来比较
	 * 
	 * @param a
	 *            数字a
	 * @param b
	 *            数字b
	 * @return 0:相等 1:a>b -1:a<b
	 */
	public int compareNumber(Number a, Number b) {
		// Both values are widened to double first, so the comparison runs on double values with
		// compareDouble's tolerance, not on exact decimal values.
		return compareDouble(a.doubleValue(), b.doubleValue());
	}

	/**
	 * double的比较
	 * 
	 * @param a
	 *            数字a
	 * @param b
	 *            数字b
	 * @return 0:相等 1:a>b -1:a<b
	 */

	public int compareDouble(double a, double b) {
		// The tolerance is read on every call, so setMaxErro must have been called first
		// (getMathUtil does this). With the default of about 1e-8, 1.000000005 and 1.0 compare as
		// 0.
		if (Math.abs(a - b) <= getMaxErro().doubleValue()) {
			return 0;
		}
		if (a - b > 0d) {
			return 1;
		}
		return -1;
	}

	/**
	 * BigDecimal的比较
	 * 
	 * @param a
	 *            数字a
	 * @param b
	 *            数字b
	 * @return 0:相等 1:a>b -1:a<b
	 */	
	public int compareBigDecimal(BigDecimal a, BigDecimal b) {
		// Differences within maxErro count as equal; only larger gaps reach compareTo, which
		// ignores scale and returns -1, 0 or 1.
		if (a.subtract(b).abs().compareTo(getMaxErro()) <= 0) {
			return 0;
		}
		return a.compareTo(b);
	}

	/**
	 * 原样返回数值
	 * 
	 * @param num
	 *            数值
	 * @return 传入的数值
	 */
	public Number round(Number num) {

		return num;
	}

	/**
	 * 取大值
	 * 
	 * @param l1
	 *            比较数字1
	 * @param l2
	 *            比较数字2
	 * @return
	 */
	public static long getMax(long l1, long l2) {
		if (l1 > l2) {
			return l1;
		}
		return l2;
	}

	/**
	 * 取小值
	 * 
	 * @param l1
	 *            比较数字1
	 * @param l2
	 *            比较数字2
	 * @return
	 */
	public static long getMin(long l1, long l2) {
		if (l1 > l2) {
			return l2;
		}
		return l1;
	}
	
	/**
	 * Sets the tolerance and precision before returning. An instance from a bare constructor has a
	 * null maxErro, and the compare methods then throw NullPointerException.
	 */
	public static MathUtil getMathUtil() {
		MathUtil mathUtil=new MathUtil();
		mathUtil.init();
		return mathUtil; 
	}
	
	private void init() {
	
		 setMaxErro(new BigDecimal(0.00000001));
		 setPrecision(8);
	}
	
	/**
	 * A null map or missing key yields zero, so the add and subtract helpers never see null. A
	 * present value must already be a BigDecimal or the cast throws ClassCastException.
	 */
	public static BigDecimal getMapValue(Map m, String key){
		if(m==null)
			return BigDecimal.ZERO;
		BigDecimal value = (BigDecimal) m.get(key);
		if(value==null)
			value = BigDecimal.ZERO;
		return value;
	}
	
	
	public static BigDecimal add(Map m1, Map m2, String k1, String k2){
		return getMapValue(m1, k1).add(getMapValue(m2, k2));
	}
	
	public static BigDecimal add(Map m1, String k1, Map m2, String k2){
		return getMapValue(m1, k1).add(getMapValue(m2, k2));
	}
	
	public static BigDecimal add(Map m1, Map m2, String k){
		return add(m1, m2, k, k);
	}
	
	public static BigDecimal add(Map m, String k1, String k2){
		return add(m, m, k1, k2);
	}
	
	/**
	 * Both keys are expanded by Key.parseKey with the currency and unit GUIDs and paired by index;
	 * nothing happens when the lists differ in length. An empty target is filled by MapUtil.copy;
	 * otherwise each target key becomes source plus target, e.g. 30 and 70 give 100.
	 */
	public static void addTo(Map from, String fk, Map to, String tk, String cCurGUID, String cUomGUID){
		if(from==null || to==null) return;
		List<String> fs = Key.parseKey(fk, cCurGUID, cUomGUID);
		List<String> ts = Key.parseKey(tk, cCurGUID, cUomGUID);
		if(fs.size() == ts.size()){
			if(to.isEmpty()){
				MapUtil.copy(from, fk, to, tk);
			}else{
				if(fs != null && fs.size()>0){
					for(int index = 0; index < fs.size(); index ++){
						to.put(ts.get(index), add(from, fs.get(index), to, ts.get(index)));
					}
				}
			}
		}
	}
	
	public static void addTo(Map from, Map to, String key, String cCurGUID, String cUomGUID){
		addTo(from, key, to, key, cCurGUID, cUomGUID);
	}
	
	public static void addTo(Map from, String fk, Map to, String tk){
		if(from==null || to==null) return;
		// The currency and unit GUIDs are taken from the target map, so the target decides how the
		// keys are expanded.
		addTo(from, fk, to, tk, (String) to.get("cCurGUID"), (String)to.get("cUomGUID"));
	}
	
	public static void addTo(Map from, Map to, String key){
		addTo(from, key, to, key);
	}
	
	public static void addTo(Map map, String fk, String tk){
		addTo(map, fk, map, tk);
	}
	
	public static void addTo(Map fm, Map tm, String key, String iBalanceDir){
		addTo(fm, key, tm, key, iBalanceDir);
	}
	
	/**
	 * The source is scaled by the direction before adding: iBalanceDir is parsed as a BigDecimal,
	 * so "-1" subtracts, e.g. target 100, source 30, direction -1 gives 70. A non-numeric
	 * direction throws NumberFormatException.
	 */
	public static void addTo(Map fm, String fk, Map tm, String tk, String iBalanceDir){
		if(fk==null || tm==null) return;
		BigDecimal dir = new BigDecimal(iBalanceDir);
		List<String> fs = Key.parseKey(fk);
		List<String> ts = Key.parseKey(tk);
		if(fs.size() == ts.size()){
			if(fs != null && fs.size()>0){
				for(int index = 0; index < fs.size(); index ++){
					tm.put(ts.get(index), getMapValue(tm, ts.get(index)).add(dir.multiply(getMapValue(fm, fs.get(index)))));
				}
			}
		}
	}
	
	/**
	 * 将包含某字符串的元素移除
	 */
	public static void removeKeycContains(Map map,String str){
		if(map==null || map.keySet()==null)return;
			// Removing through the key-set iterator deletes the entry from the map itself and
			// avoids ConcurrentModificationException during the loop.
			for(Iterator it = map.keySet().iterator(); it.hasNext();){
				Object key = it.next();
				if(key.toString().contains(str)){
					it.remove();
				}
			}
	}
	
	public static Map subtractTo(Map map, String tks, String sks, String cCurGUID, String cUomGUID){
		return subtractTo(map, tks, map, sks, cCurGUID, cUomGUID);
	}
	
	/**
	 * Both key strings are colon-separated prefixes paired by position. Each target prefix always
	 * loses the source's AMT, loses AMT_F only when cCurGUID is non-null, and loses QTY only when
	 * cUomGUID is non-null. tm comes back unchanged if either map is null or the lists differ in
	 * length.
	 */
	public static Map subtractTo(Map tm, String tks, Map sm, String sks, String cCurGUID, String cUomGUID){
		if(tm==null || sm==null) return tm;
		String ts[] = tks.split(":");
		String ss[] = sks.split(":");
		if(ts.length==ss.length){
			if(ts != null && ts.length>0){
				for(int index = 0; index < ts.length; index ++){

					tm.put(ts[index] + "AMT", getMapValue(tm, ts[index] + "AMT").subtract(getMapValue(sm, ss[index] + "AMT")));
					if(cCurGUID != null)
						tm.put(ts[index] + "AMT_F", getMapValue(tm, ts[index] + "AMT_F").subtract(getMapValue(sm, ss[index] + "AMT_F")));
					if(cUomGUID != null)
						tm.put(ts[index] + "QTY", getMapValue(tm, ts[index] + "QTY").subtract(getMapValue(sm, ss[index] + "QTY")));
				}
			}
		}
		return tm;
	}
	
	public static BigDecimal subtract(Map m1, Map m2, String k1, String k2){
		return getMapValue(m1, k1).subtract(getMapValue(m2, k2));
	}
	
	public static BigDecimal subtract(Map m1, Map m2, String k){
		return subtract(m1, m2, k, k);
	}
	
	public static BigDecimal subtract(Map m, String k1, String k2){
		return subtract(m, m, k1, k2);
	}
	
	
	public static BigDecimal divide(BigDecimal a, BigDecimal b){
		// Divides at 100 significant digits, then rounds to 8 places half-down, e.g. 10/3 gives
		// 3.33333333. A zero divisor throws ArithmeticException.
		return a.divide(b, new MathContext(100)).setScale(8, BigDecimal.ROUND_HALF_DOWN);
	}
	
	/**
	 * 根据方向计算期末
	 * @param row
	 * @param item
	 * @param iBalanceDir
	 * @return
	 */
	public static BigDecimal calculate(Map row, String item, String iBalanceDir){
		// Closing = opening + (iDebit - iCredit) x direction, e.g. opening 100, iDebit 30, iCredit
		// 50, dir -1 gives 120.
		return getMapValue(row, "iInit" + item).add(subtract(row, "iDebit" + item, "iCredit" + item).multiply(new BigDecimal(iBalanceDir)));
	}
	
	/**
	 * Order matters: both ends are made signed before the sum so that credit-side balances
	 * subtract. Afterwards e2's iEnd fields are turned back into a nonnegative amount plus a
	 * direction marker, using direction 1. Both maps are changed.
	 */
	public static void addEndTo(Map e1, Map e2){
		setDebitDirEnd(e1);
		setDebitDirEnd(e2);
		addTo(e1, e2, "{iEnd}", "*", "*");
		//重标方向。
		addDirByEnd(e2, "1");
	}
	
	public static void setDebitDirEnd(Map map){
		//若期末方向为贷，将其设置为负
		String iEndDir = map.get("iEndDir").toString();
		if("\u8d37".equals(iEndDir)){
			map.put("iEndAMT", getMapValue(map, "iEndAMT").negate());
			map.put("iEndAMT_F", getMapValue(map, "iEndAMT_F").negate());
			map.put("iEndQTY", getMapValue(map, "iEndQTY").negate());
		}
	}
	
	public static void addDirByInit(Map row, String item){
		String dirKey = item + "Dir";
		String iBalanceDir = row.get("iBalanceDir").toString();
		// A zero amount gets the zero marker whatever the direction. Otherwise the marker follows
		// only iBalanceDir ("1" or anything else), not the sign of the amount.
		if (getMapValue(row, item + "AMT").compareTo(BigDecimal.ZERO) == 0){
			row.put(dirKey, "\u5e73");
		} else if (iBalanceDir.equals("1")) {
			row.put(dirKey, "\u501f");
		} else {
			row.put(dirKey, "\u8d37");
		}
	}
	
	/**
	 * 将期末加到期初，并标注期初方向
	 * @param dbInit
	 * @param init
	 */
	public static void addDebitEndToInit(Map dbInit, Map init){
		//若方向为负(贷方)，将其设置为负
		if("-1".equals(init.get("iBalanceDir").toString())){
			dbInit.put("iEndAMT", getMapValue(dbInit, "iEndAMT").negate());
			dbInit.put("iEndAMT_F", getMapValue(dbInit, "iEndAMT_F").negate());
			dbInit.put("iEndQTY", getMapValue(dbInit, "iEndQTY").negate());
		}
		addTo(dbInit, "{iEnd}", init, "{iInit}", "*", "*");
		// The opening direction is set after the sum, so it reflects the combined amount.
		addDirByInit(init, "iInit");
		//移除期末相关字段
		MapUtil.remove(init, "{iEnd}:iEndDir");
	}
	
	/**
	 * 根据期末的值计算方向
	 * @param row
	 * @param items
	 * @param iBalanceDir
	 */
	public static void addDirByEnd(Map row, String items, String iBalanceDir){
		// items is a colon-separated list of prefixes, each processed against the same direction.
		if(items != null && items.split(":") != null && items.split(":").length>0){
			for(String item: items.split(":")){
				addEndAndDir(row, item, iBalanceDir);
			}
		}
	}
	
	public static void addDirByEnd(Map row, String iBalanceDir){
		addEndAndDir(row, "iEnd", iBalanceDir);
	}
	
	private static void addEndAndDir(Map row, String item, String iBalanceDir){
		
		// A non-numeric or out-of-range direction throws NumberFormatException.
		short dir = Short.parseShort(iBalanceDir);
		BigDecimal iEndAMT = getMapValue(row, item + "AMT");
		BigDecimal iEndAMT_F = getMapValue(row, item + "AMT_F");
		BigDecimal iEndQTY = getMapValue(row, item + "QTY");
		int cp = iEndAMT.compareTo(BigDecimal.ZERO);
		// The marker comes from the amount's sign times the direction: AMT -50 with direction -1
		// gives 1 and the positive marker; with direction 1 it gives the negative marker.
		if (cp * dir == 0) {		//若为0，则为平
			row.put(item + "Dir", "\u5e73");
		} else if (cp * dir > 0) {	//若大于0，则为借
			row.put(item + "Dir", "\u501f");
		} else {					//若小于0，则为贷
			row.put(item + "Dir", "\u8d37");
		}
		// All three values are negated by the sign of AMT alone, so AMT ends nonnegative, e.g. -50
		// becomes 50. AMT_F and QTY simply follow AMT's flip.
		if(cp < 0){
			iEndAMT = iEndAMT.negate();
			iEndAMT_F = iEndAMT_F.negate();
			iEndQTY = iEndQTY.negate();
		}

		row.put(item + "AMT", iEndAMT);
		row.put(item + "AMT_F", iEndAMT_F);
		row.put(item + "QTY", iEndQTY);
	}
	
	/**
	 * 将期末的值根据方向转换为正数，并标注方向
	 * @param row
	 */
	public static void addDirByEnd(Map row){
		// The row must hold iBalanceDir; only the iEnd prefix is handled.
		addDirByEnd(row, row.get("iBalanceDir").toString());
	}
	
	public static void addUP(Map map, String item){
		String cUomGUID = (String)map.get("cUomGUID");
		// A unit price is set only when cUomGUID is present. It is skipped for zero quantity so
		// divide is never called with zero.
		if(!StringUtil.isNotBlank(cUomGUID)) return;
		
		BigDecimal qty = getMapValue(map, item + "QTY");
		if(qty.compareTo(BigDecimal.ZERO)==0) return;
		
		String cCurGUID = (String)map.get("cCurGUID");
		if(StringUtil.isNotBlank(cCurGUID)){
			map.put(item + "UP", divide(getMapValue(map, item + "AMT_F"), qty));
		}else{
			map.put(item + "UP", divide(getMapValue(map, item + "AMT"), qty));
		}
	}

}
