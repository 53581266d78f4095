package com.meltavan.a6.finance.ca.bankcontrast;

import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.util.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述： 对帐算法的抽象类，两个对外调用的接口(contrast(对帐)、check(勾兑))
 * 这两个方法的原理有相似之处，抽取出来封装到抽象类里面，具体算法由子类实现
 */
public abstract class AbstractContrastor {
	/**
	 * 
	 * 功能描述：对帐
	 * 
	 * @param bankRows
	 *            银行数据
	 * @param corpRows
	 *            企业数据
	 * @param paramMap
	 *            对帐参数
	 * @param systemDate
	 *            系统日期
	 * @return 返回值说明map的key为1的存银行的对帐数据，key为2的存企业的对帐数据
	 */
	public abstract Map<String, List<Map>> contrast(List<Map> bankRows,
			List<Map> corpRows, Map paramMap, String systemDate);

	/**
	 * 功能描述：建立hash表
	 * 
	 * @param bank
	 *            银行数据
	 * @return 返回值说明 hash表，以银行的iAmount按币种精度四舍五入后的值为key
	 */
	public Map<String, List<Map>> buildKeyMap(List<Map> bank) {
		// Groups bank rows by amount rounded HALF_UP to GL_Param_CurrDecLen places. With 2 places,
		// 100.005 gives key "100.01" and 100 gives "100.00". toPlainString avoids exponent form,
		// so keys match corp amounts rounded the same way. Rows that share a key keep their input
		// order.
		Map<String, List<Map>> bankMap = new HashMap<String, List<Map>>();
		List list = new ArrayList();
		for (Map map : bank) {
			BigDecimal amount = new BigDecimal(map.get("iAmount").toString());
			// GL_Param_CurrDecLen must parse as an int, and every row needs a non-null iAmount.
			amount = amount.setScale(Integer.parseInt(Prefer
					.get("GL_Param_CurrDecLen")), BigDecimal.ROUND_HALF_UP);
			String amountKey = amount.toPlainString();
			if (bankMap.get(amountKey) == null) {
				List mList = new ArrayList();
				mList.add(map);
				bankMap.put(amountKey, mList);
			} else {
				bankMap.get(amountKey).add(map);
			}
		}
		return bankMap;
	}

	/**
	 * 
	 * 功能描述：插入对帐日期和对帐状态（是否对帐标志）
	 * 
	 * @param bank
	 *            银行数据
	 * @param corp
	 *            企业数据
	 * @param flag
	 *            对帐状态
	 * @param systemDate
	 *            系统日期（设置的对帐日期）
	 */
	public void insertContrastDate(Map bank, Map corp, String flag,
			String systemDate) {
		// Keeps the chosen date with the current time of day. systemDate "2009-06-30" plus "
		// 14:05:09" gives "2009-06-30 14:05:09". systemDate must hold only the date part.
		String realDate = DateUtil.date2Str(new Date(),"yyyy-MM-dd HH:mm:ss");
		realDate = systemDate + realDate.substring(10, realDate.length());
		bank.put("iBankContrast", flag);
		bank.put("dContrastDate", realDate);
		corp.put("iBankContrast", flag);
		corp.put("dContrastDate", realDate);

	}

	/**
	 * 
	 * 功能描述：手动对帐插入勾兑标记
	 * 
	 * @param bank
	 *            银行数据
	 * @param corp
	 *            企业数据
	 */
	public void insertCheckFlag(Map bank, Map corp) {
		bank.put("iCheckFlag", "1");// 勾兑
		corp.put("iCheckFlag", "1");
	}

	/**
	 * 功能描述：设置默认参数
	 * 
	 * @param paramMap
	 *            参数map
	 */
	public void setDefaultParam(Map paramMap) {
		// Defaults are strings because judge compares them with toString and "1". The default
		// window is 12 days.
		paramMap.put("iDateDiffer", "12");
		paramMap.put("iSettleModeSame", "1");
		paramMap.put("iSettleNoSame", "1");
		paramMap.put("iRemarkSame", "1");
	}

	/**
	 * 功能描述：勾兑
	 * 
	 * @param rows
	 *            勾兑数据
	 * @param systemDate
	 *            系统日期
	 * @return 勾兑结果
	 */
	public abstract List<Map> check(List<Map> rows, String systemDate);

	public static void main(String[] args) throws Exception {
		String date = DateUtil.date2Str(Calendar.getInstance().getTime(), "yyyy-MM-dd hh:mm:ss");
		System.out.println(date);
		System.out.println(date.substring(10, date.length()));
		  
	}
}
