package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CM_BankLineDealing;
import com.meltavan.a6.finance.business.base.dealing.CM_EmployeeWADealing;
import com.meltavan.a6.finance.business.base.dealing.CM_MaterialDealing;
import com.meltavan.a6.finance.business.base.dealing.CM_StoreDealing;
import com.meltavan.a6.finance.business.base.dealing.CM_UnitDealing;
import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.dealing.FA_CAlterModeDealing;
import com.meltavan.a6.finance.business.base.dealing.GL_CurrencyDealing;
import com.meltavan.a6.finance.business.base.dealing.ItemGL_ReveOutAcctTypeDealing;
import com.meltavan.a6.finance.business.base.dealing.WA_ClassDealing;
import com.meltavan.a6.finance.business.base.dealing.WA_ItemDealing;
import com.meltavan.a6.finance.business.base.dealing.WA_TaxRateTableDealing;
import com.meltavan.a6.finance.business.base.util.DictUtil;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.util.SessUtil;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictService {
	private DictManager dictManager;
	private CM_UnitDealing UnitDealing;
	private FA_CAlterModeDealing FA_CAlterModeDealing;
	private WA_TaxRateTableDealing TaxRateTableDealing;
	private CM_StoreDealing StoreDealing;
	private CM_MaterialDealing MaterialDealing;
	private WA_ItemDealing ItemDealing;
	private WA_ClassDealing ClassDealing;
	private CommonDealing commonDealing;
	private CM_EmployeeWADealing employeeWADealing;
	private GL_CurrencyDealing currencyDealing;
	private CM_BankLineDealing bankLineDealing;
	private ItemGL_ReveOutAcctTypeDealing itemGL_ReveOutAcctTypeDealing;

	private String dictVersionChange = "";

	/**
	 * Adds one dictionary row and returns a map with "sucflag" and, on failure, "msg". Early
	 * returns carry only those two keys; other paths also add "cTimeStamp", "dictItemArr" and
	 * "AccountGUID".
	 */
	public Map addDictItem(Map paramMap) throws Exception {

		Map<String, Object> rtnMap = new HashMap<String, Object>();
		DbSvr dbsvr = DbSvr.getDbService(null);
		boolean sucflag = true;
		// Concatenating with "" turns a missing "dict" key into the text "null" instead of
		// throwing.
		String dict = paramMap.get("dict") + "";
		
		
		
		if(dict.equalsIgnoreCase("FA_CardType")){
			if(dictManager.getVersion().equalsIgnoreCase("G")){
				dict = "FA_CardTypeG";
			}
		}
		if(dict.equalsIgnoreCase("FA_UseStatus")){
			if(dictManager.getVersion().equalsIgnoreCase("G")){
				dict = "FA_UseStatusG";
			}
		}		
		
		
		// The real dictionary name comes from "dict2". The check branch further down runs only
		// when it is GL_ReveOutAcctType1, 2 or 3.
		if (dict.equalsIgnoreCase("GL_ReveOutAcctType")) {
			dict = paramMap.get("dict2") + "";
		}
		if ("C".equalsIgnoreCase(dictManager.getVersion()) || "I".equalsIgnoreCase(dictManager.getVersion())) {
			// C版、I版中改用A3字典
			if (dict.equalsIgnoreCase("CM_Material")) {
				dict = "CM_MaterialA3";
			} else if (dict.equalsIgnoreCase("CM_Storehouse")) {
				dict = "CM_StorehouseA3";
			} else if (dict.equalsIgnoreCase("CM_CustomerNew")) {
				dict = "CM_CustomerA3";
			} else if (dict.equalsIgnoreCase("CM_SupplierNew")) {
				dict = "CM_SupplierA3";
			}
		}
		// Holds the resolved name from the most recent call on this instance.
		dictVersionChange = dict;
		String[] dictItemArr = DictUtil.listToArray(paramMap.get("dictItemArr"));

		String path = SessUtil.getSession().getServletContext().getRealPath("/");

		Table table = DictUtil.getTable(path, dict);
		StringBuffer rsb = new StringBuffer();
		String GUID = "";
		// Returned to the caller and passed to GL_AccountAddOne, so both see the same value.
		String cTimeStamp = System.nanoTime() + "";
		try {
			boolean ywsuc = true;
			// 业务类
			if (table.getYwclass() != null && !table.getYwclass().equals("")) {
				IdictYwBus ywbus = null;

				// If the configured bean is missing or is not an IdictYwBus, the method stops
				// before any check or insert.
				try {
					ywbus = (IdictYwBus) Context.getBean(table.getYwclass());
				} catch (Exception e) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "请检查一下你的业务类是否正确配置在xml中");
					return rtnMap;
				}

				// 业务处理
				HashMap ywMap = ywbus.addItem(table, dictItemArr, dbsvr);
				// Only "FALSE", in any case, counts as a business failure. Any other value goes on
				// to the extra checks.
				String rtnflag = ((String) ywMap.get("rtnflag")).toUpperCase();
				String rtnmsg = (String) ywMap.get("rtnmsg");

				if (rtnflag.equals("FALSE")) {
					ywsuc = false;
					sucflag = false;
					rsb.append(rtnmsg);
				} else {
					// 其它检查
					// 其它业务的时候，需要进行的业务处理
					if (table.getName().toString().equalsIgnoreCase("CM_Material")) {
						String[][] myWarehouseArr = null;
						// A value whose text is "[]" means no warehouses were sent. This branch,
						// unlike the employee one, does not also skip the text "null".
						if (!(paramMap.get("myWarehouseArr") + "").equals("[]")) {
							myWarehouseArr = DictUtil.listToArrays(paramMap.get("myWarehouseArr"));
						}
						// 存货仓库
						Map mapMater = MaterialDealing.myWarehouseCheck(myWarehouseArr);
						if ((mapMater.get("sucflag") + "").equalsIgnoreCase("false")) {
							ywsuc = false;
							sucflag = false;
							rsb.append(mapMater.get("rtnmsg") + "");
						}
					} else if (dict.equalsIgnoreCase("CM_UnitNew")) {

						// 判断该分组内的计量单位是否已经使用
						if (getUnitBasicFlagCheck(table, dict, dictItemArr, "add") != 0) {
							rtnMap.put("sucflag", "false");
							rtnMap.put("msg", "该分组内的计量单位已经使用，不能新增默认计量单位！");
							return rtnMap;
						}
					} else if (dict.equalsIgnoreCase("CM_EmployeeWA") || dict.equalsIgnoreCase("CM_Employee")) {
						// 业务员档案
						String[][] myWarehouseArr = null;
						if (!(paramMap.get("myWarehouseArr") + "").equals("[]")
								&& !(paramMap.get("myWarehouseArr") + "").equalsIgnoreCase("null")) {
							myWarehouseArr = DictUtil.listToArrays(paramMap.get("myWarehouseArr"));
						}
						Map mapMater = employeeWADealing.myWarehouseCheck(myWarehouseArr, dictItemArr);
						if ((mapMater.get("sucflag") + "").equalsIgnoreCase("false")) {
							ywsuc = false;
							sucflag = false;
							rsb.append(mapMater.get("rtnmsg") + "");
						}
					} else if (dict.equalsIgnoreCase("GL_ReveOutAcctType1") || dict.equalsIgnoreCase("GL_ReveOutAcctType2")
							|| dict.equalsIgnoreCase("GL_ReveOutAcctType3")) {
						Map mapitem = itemGL_ReveOutAcctTypeDealing.checkAddItem(paramMap, table);
						if (!(mapitem.get("rtnflag") + "").equalsIgnoreCase("true")) {
							rtnMap.put("sucflag", "false");
							rtnMap.put("msg", mapitem.get("rtnmsg") + "");
							return rtnMap;
						}					
					}else if(dict.equalsIgnoreCase("CM_Position")){
						// 所属仓库已禁用时不能新增货位
						String sql = "select iStatus from CM_Storehouse where cGUID='"
								+ String.valueOf(dictItemArr[2]).replace("'", "''") + "'";
						List<Map> list = dictManager.getList(sql);
						if(!list.isEmpty()){
							String iStatus = list.get(0).get("iStatus")+"";
							// Status "2" marks a disabled storehouse.
							if(iStatus.equalsIgnoreCase("2")){
								rtnMap.put("sucflag", "false");
								rtnMap.put("msg", "该仓库已被禁用,不能新增货位");
								return rtnMap;
							}
						}
					}

					// 再次检查
					Map cqvMap = commonDealing.checkQuoteaVaiable(table, dictItemArr, dbsvr);
					if ((cqvMap.get("sucflag") + "").equalsIgnoreCase("false")) // 不合格
					{
						rtnMap.put("sucflag", "false");
						rtnMap.put("msg", cqvMap.get("msg") + "");
						return rtnMap;
					}
				}
			}

			// When there is no business class, ywsuc stays true and these checks always run.
			if (ywsuc) {
				// 检查自身重复
				Map cnrMap = commonDealing.checkNotRepeat(table, dictItemArr, dbsvr);
				if ((cnrMap.get("sucflag") + "").equalsIgnoreCase("false")) // 重复
				{
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", cnrMap.get("msg") + "，请确认后重新录入！");
					return rtnMap;
				}

				// 如果是GUID得到的新值
				if (table.getGuidfield() != null && table.getGuidfield().trim().length() > 0) {
					GUID = SimpleKey.getInstance().genKey();
					dictItemArr[dictItemArr.length - 1] = GUID;
				}

				// This runs after the GUID is set, so the lookup sees the final values.
				List itemlist = dictManager.getItem(table, dictItemArr); // 判断重复
				if (itemlist != null && itemlist.size() >= 1) {
					sucflag = false;
					rsb.append("该条记录已经存在于数据库中");
				} else {

					try {
						// 是否插入成功的值
						int r = -1;

						// Branches are tried in order and the first match wins. Table-specific
						// handlers take precedence over the plugin, and the plugin over the
						// generic insert.
						if (table.getName().toString().equalsIgnoreCase("GL_Account")) {
							String AccountLine = paramMap.get("AccountLine") + "";
							r = 1;
							dictManager.GL_AccountAddOne(GUID, table, dictItemArr, AccountLine, cTimeStamp);
						} else if (table.getName().toString().equalsIgnoreCase("GL_Period")) {
							r = dictManager.addGL_PeriodItem(table, dictItemArr);
						} else if (table.getName().toString().equalsIgnoreCase("FA_CAlterMode")) {
							FA_CAlterModeDealing.addItem(table, dictItemArr, paramMap.get("valueparameter") + "");
							r = 1;
						} else if (dict.equalsIgnoreCase("CM_UnitNew")) {
							UnitDealing.addItem(table, dictItemArr);
							r = 1;
						} else if (table.getName().toString().equalsIgnoreCase("CM_Storehouse")) {

							// 存货仓库
							StoreDealing.addItem(table, dictItemArr, dbsvr);
							r = 1;
						} else if (table.getName().toString().equalsIgnoreCase("CM_Material")) {
							String[][] myWarehouseArr = null;
							if (!(paramMap.get("myWarehouseArr") + "").equals("[]")) {
								myWarehouseArr = DictUtil.listToArrays(paramMap.get("myWarehouseArr"));
							}
							// 存货仓库
							MaterialDealing.addItem(table, dictItemArr, myWarehouseArr);
							// 存货存货自由项
							String freeTypeLine = paramMap.get("freeTypeLine") + "";
							MaterialDealing.addMatFreeType(dictItemArr[dictItemArr.length - 1], freeTypeLine);
							dictManager.getVersion();
							// 存货多计量单位
							if (!(paramMap.get("myMatUnitArr") + "").equals("[]")) {
								String[][] myMatUnitArr = DictUtil.listToArrays(paramMap.get("myMatUnitArr"));
								MaterialDealing.addMatUnitRate(dictItemArr[dictItemArr.length - 1], myMatUnitArr);
							}
							r = 1;
						} else if (table.getName().toString().equalsIgnoreCase("WA_TaxRateTable")) {

							String[][] myWarehouseArr = null;
							if (!(paramMap.get("myWarehouseArr") + "").equals("[]")) {
								myWarehouseArr = DictUtil.listToArrays(paramMap.get("myWarehouseArr"));
							}
							// 税率表
							TaxRateTableDealing.addItem(table, dictItemArr, myWarehouseArr);
							r = 1;
						} else if (table.getName().toString().equalsIgnoreCase("CM_Employee")
								&& (dict.equalsIgnoreCase("CM_EmployeeWA") || dict.equalsIgnoreCase("CM_Employee"))) {
							String[][] myWarehouseArr = null;
							if (!(paramMap.get("myWarehouseArr") + "").equals("[]")
									&& !(paramMap.get("myWarehouseArr") + "").equalsIgnoreCase("null")) {
								myWarehouseArr = DictUtil.listToArrays(paramMap.get("myWarehouseArr"));
							}
							employeeWADealing.addItem(table, dictItemArr, myWarehouseArr);
							r = 1;
						} else if (table.getName().toString().equalsIgnoreCase("WA_Class")) {
							ClassDealing.addItem(table, dictItemArr);
							r = 1;
						} else if (table.getName().toString().equalsIgnoreCase("WA_Item")) {
							ItemDealing.addItem(table, dictItemArr);
							r = 1;
						} else if (table.getName().toString().equalsIgnoreCase("gl_summary")) {
							r = dictManager.addGl_summaryItem(table, dictItemArr, dbsvr);
						} else if (table.getName().toString().equalsIgnoreCase("GL_Currency")) {
							r = currencyDealing.addItem(table, dictItemArr);
						} else if (table.getName().toString().equalsIgnoreCase("CM_BankLine")) {
							r = bankLineDealing.addItem(table, dictItemArr);
						} else if (table.getName().toString().equalsIgnoreCase("GL_ReveOutAcctType")) {
							r = itemGL_ReveOutAcctTypeDealing.addItem(table, dictItemArr, paramMap);
						} else if (table.getYwplugin() != null && !table.getYwplugin().equals("")
								&& (table.getAddpluginfun() + "").trim().equalsIgnoreCase("Y")) {
							// 单个字典操作
							IdictYwPlugin ywPlugin = null;
							try {
								ywPlugin = (IdictYwPlugin) Context.getBean(table.getYwplugin());
							} catch (Exception e) {
								rtnMap.put("sucflag", "false");
								rtnMap.put("msg", "请检查一下你的业务类是否正确配置在xml中");
								e.printStackTrace();
								return rtnMap;
							}
							ywPlugin.addItem(table, paramMap);
							r = 1;
						} else {
							r = dictManager.addItem(table, dictItemArr, dbsvr);
						}
						if (r == 1) {
							sucflag = true;
						} else {
							sucflag = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						sucflag = false;
						rsb.append("数据项冲突，请确认后重新操作！");
					}

				}
			}
			if (!sucflag) {
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", rsb.toString());
			} else {
				rtnMap.put("sucflag", "true");
			}

		} catch (Exception e) {
			sucflag = false;
			rsb.append("数据项冲突，请确认后重新操作！");
			e.printStackTrace();
		}
		rtnMap.put("cTimeStamp", cTimeStamp);
		rtnMap.put("dictItemArr", dictItemArr);
		// Empty when the table has no GUID field or when no insert was attempted.
		rtnMap.put("AccountGUID", GUID);
		return rtnMap;
	}


}
