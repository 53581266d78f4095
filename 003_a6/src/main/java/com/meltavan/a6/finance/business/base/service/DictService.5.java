package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CM_BankLineDealing;
import com.meltavan.a6.finance.business.base.dealing.CM_EmployeeWADealing;
import com.meltavan.a6.finance.business.base.dealing.CM_MaterialDealing;
import com.meltavan.a6.finance.business.base.dealing.CM_StoreDealing;
import com.meltavan.a6.finance.business.base.dealing.CM_UnitDealing;
import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.dealing.FA_CAlterModeDealing;
import com.meltavan.a6.finance.business.base.dealing.GL_CurrencyDealing;
import com.meltavan.a6.finance.business.base.dealing.GL_PeriodDealing;
import com.meltavan.a6.finance.business.base.dealing.ItemGL_ReveOutAcctTypeDealing;
import com.meltavan.a6.finance.business.base.dealing.WA_ClassDealing;
import com.meltavan.a6.finance.business.base.dealing.WA_ItemDealing;
import com.meltavan.a6.finance.business.base.dealing.WA_TaxRateTableDealing;
import com.meltavan.a6.finance.business.base.util.DictUtil;
import com.meltavan.a6.finance.business.base.util.RelatingDelete;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.util.SessUtil;
import java.util.HashMap;
import java.util.Map;

/**
 * Edits and deletes dictionary leaf items. Both methods reply with a map holding sucflag ("true"
 * or "false") and msg. Exceptions inside the main try become a failed reply instead of being
 * thrown.
 */
public class DictService {

	private DictManager dictManager;

	private CM_UnitDealing UnitDealing;

	private FA_CAlterModeDealing FA_CAlterModeDealing;

	private GL_PeriodDealing PeriodDealing;

	private WA_TaxRateTableDealing TaxRateTableDealing;

	private CM_StoreDealing StoreDealing;// 仓库作特殊处理

	private CM_MaterialDealing MaterialDealing;// 存货作特殊处理

	private WA_ItemDealing ItemDealing;// 项目作特殊处理

	private WA_ClassDealing ClassDealing;// 职务分组作特殊处理
	

	private CommonDealing commonDealing;
	/** 人员特殊处理 */
	private CM_EmployeeWADealing employeeWADealing;

	/** 币种 */
	private GL_CurrencyDealing currencyDealing;

	private CM_BankLineDealing bankLineDealing;

	private ItemGL_ReveOutAcctTypeDealing itemGL_ReveOutAcctTypeDealing;

	/** idict meta版本几个字典项需要处理的 */
	private String dictVersionChange = "";


	/** 修改叶子结点 */
	public Map editDictItem(Map paramM) throws Exception {
		DbSvr dbsvr = DbSvr.getDbService(null);
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String path = SessUtil.getSession().getServletContext().getRealPath("/");
		// String concatenation turns a missing value into the text "null" instead of throwing.
		String dict = paramM.get("dict") + "";
		
		//idict 字典类型不同在此处区分
		if (dict.equalsIgnoreCase("FA_CardType")) {
			if (dictManager.getVersion().equalsIgnoreCase("G")) {
				dict = "FA_CardTypeG";
			}
		}
		//idict 字典类型不同在此处区分
		if (dict.equalsIgnoreCase("FA_UseStatus")) {
			if (dictManager.getVersion().equalsIgnoreCase("G")) {
				dict = "FA_UseStatusG";
			}
		}
		//idict 字典类型不同在此处区分
		if ("C".equalsIgnoreCase(dictManager.getVersion()) || "I".equalsIgnoreCase(dictManager.getVersion())) {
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
		// Holds the name after version remapping. Both methods set this instance field, so it
		// reflects the most recent call.
		dictVersionChange = dict;
		
		String[] dictItemArr = DictUtil.listToArray(paramM.get("dictItemArr"));
		Table table = DictUtil.getTable(path, dict);

		boolean sucflag = true;
		StringBuffer rsb = new StringBuffer();

		try {
			boolean ywsuc = true;
			if (table.getYwclass() != null && !table.getYwclass().equals("")) {
				IdictYwBus ywbus = null;
				try {
					ywbus = (IdictYwBus) Context.getBean(table.getYwclass());
				} catch (Exception e) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "请检查一下你的业务类是否正确配置在xml中");
					return rtnMap;
				}
				HashMap ywMap = ywbus.editItem(table, dictItemArr, dbsvr);
				// A missing rtnflag makes this throw, and the outer catch then reports the generic
				// conflict message.
				String rtnflag = ((String) ywMap.get("rtnflag")).toUpperCase();
				String rtnmsg = (String) ywMap.get("rtnmsg");
				if (table.getName().equalsIgnoreCase("WA_Item")) {
					String rtnUseMsg = (String) ywMap.get("rtnUseMsg");
					rtnMap.put("useMsg", rtnUseMsg);
				}
				if (rtnflag.equals("FALSE")) {
					ywsuc = false;
					sucflag = false;
					rsb.append(rtnmsg);
				} else {
					
					if(table.getName().equalsIgnoreCase("CM_Material")){
						Map mapMater = this.checkAfterDelButtonClicked(paramM);
						String[][] myWarehouseArr1 = null;
						// An empty list arrives as "[]", and null is then passed on as the
						// warehouse array.
						if (!(paramM.get("myWarehouseArr") + "").equals("[]")) {// 仓库数组
							myWarehouseArr1 = DictUtil.listToArrays(paramM.get("myWarehouseArr"));
						}
						// The material usage check runs only when checkAfterDelButtonClicked
						// reports false.
						if((mapMater.get("sucflag")+"").equalsIgnoreCase("false")){
							
							//判断是否能修改
							Map mapMater2 = MaterialDealing.getMaterialCheckUse(table, dictItemArr, myWarehouseArr1);
							
							if((mapMater2.get("sucflag")+"").equalsIgnoreCase("false")){
								String rtnmsgMapMater22 = (String) mapMater2.get("rtnmsg");
								ywsuc = false;
								sucflag = false;
								rsb.append(rtnmsgMapMater22);
								rtnMap.put("sucflag", "false");
								rtnMap.put("msg", rsb.toString());
								return rtnMap;						
							}
						}
					}else
					if (dict.equalsIgnoreCase("CM_UnitNew")) {// 计量单位已被使用时，不能修改默认计量单位及其类别、默认标记
						// 0 lets the edit go on. 1, 2 and any other value each stop it with their
						// own message.
						int cheekNumTem = getUnitBasicFlagCheck(table, dict, dictItemArr, "edit");
						if (cheekNumTem != 0) {
							rtnMap.put("sucflag", "false");
							if (cheekNumTem == 1) {
								rtnMap.put("msg", "该分组内的计量单位已经使用，不能重新设置默认计量单位！");
								return rtnMap;
							} else if (cheekNumTem == 2) {
								rtnMap.put("msg", "原来分组内的计量单位已经使用，不能修改默认计量单位的类别！");
								return rtnMap;
							} else {
								rtnMap.put("msg", "原来分组内的计量单位已经使用，不能修改计量单位的默认标记！");
								return rtnMap;
							}

						}

					}else if(dict.equalsIgnoreCase("CM_EmployeeWA") || dict.equalsIgnoreCase("CM_Employee")){ //人员与部门之间的检查
						//部门
						String [][] myWarehouseArr = null;
						if(!(paramM.get("myWarehouseArr")+"").equals("[]")&&!(paramM.get("myWarehouseArr")+"").equalsIgnoreCase("null")){// 部门数组
							myWarehouseArr = DictUtil.listToArrays(paramM.get("myWarehouseArr"));
						}
						Map mapMater = employeeWADealing.myWarehouseCheck(myWarehouseArr,dictItemArr);
						if((mapMater.get("sucflag")+"").equalsIgnoreCase("false")){
							
							ywsuc = false;
							sucflag = false;
							rsb.append(mapMater.get("rtnmsg")+"");
							rtnMap.put("sucflag", "false");
							rtnMap.put("msg", rsb.toString());
							return rtnMap;
						}
					}
					// The use check and the quote check run in this order, and the first one that
					// fails ends the edit.
					Map cumMap = this.checkUseMod(table, dictItemArr, dict);
					if ((cumMap.get("sucflag") + "").equalsIgnoreCase("false")) {
						rtnMap.put("sucflag", "false");
						rtnMap.put("msg", cumMap.get("msg") + "");
						return rtnMap;
					}
					Map cqvMap = commonDealing.checkQuoteaVaiable(table, dictItemArr, dbsvr);
					if ((cqvMap.get("sucflag") + "").equalsIgnoreCase("false")) {
						rtnMap.put("sucflag", "false");
						rtnMap.put("msg", cqvMap.get("msg") + "");
						return rtnMap;
					}

				}
			}
			// Saving is skipped when the business class rejected the item. In that case rsb
			// already holds its message.
			if (ywsuc) {// 如果上面的业务关联的方法执行not ok，这个就不执行
				try {
					//判断部分字典不允许重复添加
					Map cnrMap = commonDealing.checkNotRepeat(table,dictItemArr,dbsvr);
					if ((cnrMap.get("sucflag") + "").equalsIgnoreCase("false")) {
						rtnMap.put("sucflag", "false");
						rtnMap.put("msg", cnrMap.get("msg") + "，请确认后重新录入！");
						return rtnMap;
					}
					
					// Stays -1 unless a branch sets it. Branches whose save call returns nothing
					// set 1 themselves; the others take the returned value. Only exactly 1 counts
					// as success.
					int r = -1;
					if (table.getName().equalsIgnoreCase("GL_Account")) {
						r = 1;
						String AccountLine = paramM.get("AccountLine") + "";
						// Passes the last element of dictItemArr separately, as well as the whole
						// array.
						dictManager.GL_AccountEditOne(dictItemArr[dictItemArr.length - 1], table, dictItemArr,
								AccountLine);

					} else if (table.getName().equalsIgnoreCase("GL_Period")) {
						PeriodDealing.editGL_PeriodItem(table, dictItemArr);// 会计期间字典
						r = 1;;
					} else if (table.getName().equalsIgnoreCase("FA_CAlterMode")) {
						FA_CAlterModeDealing.editItem(table, dictItemArr, paramM.get("valueparameter") + "");// 变更方式字典
						r = 1;
					} else if (dict.equalsIgnoreCase("CM_UnitNew")) {
						UnitDealing.editItem(table, dictItemArr);// 计量单位修改业务
						r = 1;
					} else if (table.getName().toString().equalsIgnoreCase("CM_Storehouse")) {
						StoreDealing.editItem(table, dictItemArr, dbsvr);// 仓库特殊处理
						r = 1;
					} else if (table.getName().toString().equalsIgnoreCase("CM_Material")) {
						String [][] myWarehouseArr =null;
						if(!(paramM.get("myWarehouseArr")+"").equals("[]")){// 仓库数组
							myWarehouseArr = DictUtil.listToArrays(paramM.get("myWarehouseArr"));
						}
						MaterialDealing.editItem(table, dictItemArr, myWarehouseArr);// 存货特殊处理

						String freeTypeLine = paramM.get("freeTypeLine") + "";// 处理自由项管理存货的修改  删除原先的，再插入新的
						MaterialDealing.addMatFreeType(dictItemArr[dictItemArr.length - 1], freeTypeLine);
						
						dictManager.getVersion();

						// 处理存货的多计量单位换算率
						String[][] myMatUnitArr = null;
						if (!(paramM.get("myMatUnitArr") + "").equals("[]")) {// 多计量单位数组
							myMatUnitArr = DictUtil.listToArrays(paramM.get("myMatUnitArr"));
						}
						MaterialDealing.addMatUnitRate(dictItemArr[dictItemArr.length - 1], myMatUnitArr);

						r = 1;
					} else if (table.getName().toString().equalsIgnoreCase("WA_TaxRateTable")) {
						String [][] myWarehouseArr =null;
						if(!(paramM.get("myWarehouseArr")+"").equals("[]")){
							myWarehouseArr = DictUtil.listToArrays(paramM.get("myWarehouseArr"));
						}
						TaxRateTableDealing.editItem(table, dictItemArr, myWarehouseArr);// 税率表特殊处理
						r = 1;
					} else if (table.getName().toString().equalsIgnoreCase("CM_Employee") && (dict.equalsIgnoreCase("CM_EmployeeWA")||dict.equalsIgnoreCase("CM_Employee"))) {// 人员

						String [][] myWarehouseArr =null;
						if(!(paramM.get("myWarehouseArr")+"").equals("[]")&&!(paramM.get("myWarehouseArr")+"").equalsIgnoreCase("null")){// 部门数组
							myWarehouseArr = DictUtil.listToArrays(paramM.get("myWarehouseArr"));
						}
						String depChangFlagValue = paramM.get("depChangFlagValue")+"";

						employeeWADealing.editItem(table,dictItemArr,myWarehouseArr,depChangFlagValue);
						r = 1;

					} else if (table.getName().toString().equalsIgnoreCase("WA_Class")) {
						String [] oldItemArr = DictUtil.listToArray(paramM.get("oldItemArr"));
						ClassDealing.editItem(table, dictItemArr,oldItemArr);// 职务分组特殊处理
						r = 1;
					} else if (table.getName().toString().equalsIgnoreCase("WA_Item")) {
						ItemDealing.editItem(table, dictItemArr);// 项目修改特殊业务处理
						r = 1;
					} else if (table.getName().toString().equalsIgnoreCase("gl_summary")) {
						r = dictManager.editGl_summaryItem(table, dictItemArr);
					}else if(table.getName().toString().equalsIgnoreCase("GL_Currency")) {
						r = currencyDealing.editItem(table, dictItemArr);
					}else if(table.getName().toString().equalsIgnoreCase("CM_BankLine")){
						r = bankLineDealing.editItem(table,dictItemArr);
					}else if (table.getYwplugin() != null 
							&& !table.getYwplugin().equals("") 
							&& (table.getModpluginfun() + "").trim().equalsIgnoreCase("Y")) {
						IdictYwPlugin ywPlugin = null;
						try {
							ywPlugin = (IdictYwPlugin) Context.getBean(table.getYwplugin());
						} catch (Exception e) {
							rtnMap.put("sucflag", "false");
							rtnMap.put("msg", "请检查一下你的业务类是否正确配置在xml中");
							e.printStackTrace();
							return rtnMap;
						}
						ywPlugin.editItem(table, paramM);// 业务插件修改业务
						r = 1;
					} else {
						r = dictManager.editItem(table, dictItemArr);
					}
					// Runs after whichever branch saved the item, even one that left r other than
					// 1, and before r is judged. An exception here is caught below and reported as
					// a data conflict.
					dictManager.specDealEditLeaf(table, dictItemArr);// 特殊表字段处理
					
					if (r == 1) {
						sucflag = true;
					} else {
						sucflag = false;
						rsb.append("数据冲突，请确认后再拭！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					sucflag = false;
					rsb.append("数据冲突，请确认后再拭！");
				}
			}

			if (!sucflag) {
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", rsb.toString());
				return rtnMap;
			} else {
				rtnMap.put("sucflag", "true");
				rtnMap.put("msg", "");
				return rtnMap;
			}

		} catch (Exception e) {
			e.printStackTrace();
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "数据冲突，请确认后再拭！");
			return rtnMap;
		}
	}
	
	/** 删除叶子结点 */
	public Map delDictItem(Map paramM) throws Exception {
		DbSvr dbsvr = DbSvr.getDbService(null);
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String path = SessUtil.getSession().getServletContext().getRealPath("/");
		String dict = paramM.get("dict") + "";
		
		//idict 字典类型不同在此处区分
		if ("C".equalsIgnoreCase(dictManager.getVersion()) || "I".equalsIgnoreCase(dictManager.getVersion())) {
			if (dict.equalsIgnoreCase("CM_Material")) {
				dict = "CM_MaterialA3";
			}
		}
		dictVersionChange = dict;
		
		String[][] dictArr = DictUtil.listToArrays(paramM.get("dictItemArr"));
		//模版类型
		Table table = DictUtil.getTable(path, dict);

		boolean sucflag = true;
		StringBuffer rsb = new StringBuffer();

		try {
			// Each row is handled on its own. A failure on one row is recorded in rsb and the loop
			// goes on, so the reply can carry several messages.
			for (int i = 0; i < dictArr.length; i++) {
				String[] item = dictArr[i];
				boolean ywsuc = true;
				if (table.getYwclass() != null && !table.getYwclass().equals("")) {
					IdictYwBus ywbus = null;
					try {
						// A failed bean lookup returns at once, dropping messages already gathered
						// for earlier rows.
						ywbus = (IdictYwBus) Context.getBean(table.getYwclass());
					} catch (Exception e) {
						rtnMap.put("sucflag", "false");
						rtnMap.put("msg", "请检查一下你的业务类是否正确配置在xml中");
						return rtnMap;
					}
					HashMap ywMap = ywbus.delItem(table, item, dbsvr);
					String rtnflag = ((String) ywMap.get("rtnflag")).toUpperCase();
					String rtnmsg = (String) ywMap.get("rtnmsg");
					if (rtnflag.equals("FALSE")) {
						ywsuc = false;
						sucflag = false;
						rsb.append(rtnmsg + "\n");
					}
				}
				if (ywsuc) {
					boolean itemFlag = true;
					
					//字典类型的关联
					if (table.getRelatingdelete() != null) {
						for (int j = 0; j < table.getRelatingdelete().size(); j++) {
							RelatingDelete relating = (RelatingDelete) table.getRelatingdelete().get(j);
							//判断字典项是否被关联引用
							Map map = this.getRelaingItem(table, relating, item, dbsvr);
							String sucflagTem = map.get("sucflag") + "";
							String msgTem = map.get("msg") + "";
							if (sucflagTem.equalsIgnoreCase("true")) {
								sucflag = false;
								itemFlag = false;
								rsb.append("该数据").append(msgTem).append("，不能删除！");
								break;
							}
						}
					}

					if (itemFlag) {
						int r = -1;// 删除时r为删除的记录数
						
						if (dict.equalsIgnoreCase("CM_UnitNew")) {// 计量单位
							boolean flag = true;
							// Unit deletion calls the overload that takes a flag, passed as true.
							r = dictManager.delItems(table, item, flag);
						} else if (table.getName().equalsIgnoreCase("GL_Period")) {// 判断是否为会计期间
							r = dictManager.delItems(table, item);
						} else if (table.getName().equalsIgnoreCase("CM_Employee")) {
							r = employeeWADealing.delItems(table, item);
						}
						else if (table.getName().equalsIgnoreCase("GL_ReveOutAcctType")) {//判断是否为收支科目
							// setiLeaf gets the row's last element before the type's own delete
							// runs. r is then set to 1 without a row count.
							dictManager.setiLeaf(table,item[item.length - 1]);
							itemGL_ReveOutAcctTypeDealing.delItems(table, item);
							r = 1;
						}  else {
							r = dictManager.delItems(table, item);
						}
						
						// r is the number of rows deleted, so both 0 and more than 1 are reported
						// as a conflict for this item.
						if (r != 1) {
							sucflag = false;
							rsb.append(item).append("数据冲突，请确认后再拭！\n");
						}
					}
				}
			}

			if (!sucflag) {
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", rsb.toString());
			} else {
				rtnMap.put("sucflag", "true");
				rtnMap.put("msg", "");
			}
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "数据冲突，请确认后再拭！");
		}

		return rtnMap;
	}

}
