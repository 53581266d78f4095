package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CM_BankLineDealing;
import com.meltavan.a6.finance.business.base.dealing.CM_EmployeeWADealing;
import com.meltavan.a6.finance.business.base.dealing.CM_MaterialDealing;
import com.meltavan.a6.finance.business.base.dealing.CM_StoreDealing;
import com.meltavan.a6.finance.business.base.dealing.CM_UnitDealing;
import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.dealing.FA_CAlterModeDealing;
import com.meltavan.a6.finance.business.base.dealing.GL_AccountDealing;
import com.meltavan.a6.finance.business.base.dealing.GL_CurrencyDealing;
import com.meltavan.a6.finance.business.base.dealing.GL_PeriodDealing;
import com.meltavan.a6.finance.business.base.dealing.ItemGL_ReveOutAcctTypeDealing;
import com.meltavan.a6.finance.business.base.dealing.WA_ClassDealing;
import com.meltavan.a6.finance.business.base.dealing.WA_ItemDealing;
import com.meltavan.a6.finance.business.base.dealing.WA_TaxRateTableDealing;
import com.meltavan.a6.finance.business.base.util.DictUtil;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.SessUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.Context;
import com.meltavan.a6.finance.business.base.util.RelatingDelete;
import com.meltavan.a6.finance.business.base.util.FlagValue;
import java.util.Iterator;
import com.meltavan.a6.finance.business.base.util.Tab;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import com.meltavan.platform.system.log.LogService;

/**
 * Holds collaborators that are injected only through setters, with no constructor; each field
 * stays null until its setter has been called.
 */
public class DictService {
	boolean test = true;
	
    /**
     * Runs a query string and returns rows as a List of Maps read by column name.
     */
	//基础档案数据访问对象
	private DictManager dictManager;
	private CM_UnitDealing UnitDealing;
	/**
	 * This field shares its type's simple name, so inside this class FA_CAlterModeDealing as an
	 * expression means the field, and static members of that type need the fully qualified name.
	 */
	private FA_CAlterModeDealing FA_CAlterModeDealing;
	private GL_PeriodDealing PeriodDealing;
	///个税税率表处理对象
	private WA_TaxRateTableDealing TaxRateTableDealing;
	private CM_StoreDealing StoreDealing;
	//存货处理对象
	private CM_MaterialDealing MaterialDealing;
    /**
     * Supplies the query behind the WA_Item formula reference list.
     */
	private WA_ItemDealing ItemDealing;
	private WA_ClassDealing ClassDealing;
	private TreeCommonBus treeCommonBus;
    /**
     * Supplies the current company id that scopes customer and supplier department and employee
     * lists.
     */
	private CommonDealing commonDealing;
	/** 人员特殊处理 */
	//单位任职信息处理对象
	private CM_EmployeeWADealing employeeWADealing;
	/** 币种 */
	private GL_CurrencyDealing currencyDealing;
	private CM_BankLineDealing bankLineDealing;
	private GL_AccountDealing accountDealing;
	private ItemGL_ReveOutAcctTypeDealing itemGL_ReveOutAcctTypeDealing;

	public void setItemGL_ReveOutAcctTypeDealing(ItemGL_ReveOutAcctTypeDealing itemGL_ReveOutAcctTypeDealing) {
		this.itemGL_ReveOutAcctTypeDealing = itemGL_ReveOutAcctTypeDealing;
	}
	public void setAccountDealing(GL_AccountDealing accountDealing) {
		this.accountDealing = accountDealing;
	}
	public void setBankLineDealing(CM_BankLineDealing bankLineDealing) {
		this.bankLineDealing = bankLineDealing;
	}
	public void setCurrencyDealing(GL_CurrencyDealing currencyDealing) {
		this.currencyDealing = currencyDealing;
	}
	public void setCommonDealing(CommonDealing commonDealing) {
		this.commonDealing = commonDealing;
	}
	public void setTreeCommonBus(TreeCommonBus tree) {
		this.treeCommonBus = tree;
	}

	/**
	 * No this. is needed because the capitalized field name differs from the parameter; giving the
	 * parameter the field's exact name would turn this into a self-assignment.
	 */
	public void setPeriodDealing(GL_PeriodDealing periodDealing) {
		PeriodDealing = periodDealing;
	}
	/**
	 * The setter name does not match the field, so the property is exposed as manager, not
	 * dictManager.
	 */
	public void setManager(DictManager manager) {
		this.dictManager = manager;
	}
	public void setUnitDealing(CM_UnitDealing unit) {
		this.UnitDealing = unit;
	}
	public void setAlterModeDealing(FA_CAlterModeDealing cAlterModeDealing) {
		FA_CAlterModeDealing = cAlterModeDealing;
	}
	public void setStoreDealing(CM_StoreDealing storeDealing) {
		StoreDealing = storeDealing;
	}
	public void setMaterialDealing(CM_MaterialDealing materialDealing) {
		MaterialDealing = materialDealing;
	}
	public void setClassDealing(WA_ClassDealing classDealing) {
		ClassDealing = classDealing;
	}
	public void setTaxRateTableDealing(WA_TaxRateTableDealing taxRateTableDealing) {
		TaxRateTableDealing = taxRateTableDealing;
	}
	public void setItemDealing(WA_ItemDealing itemDealing) {
		ItemDealing = itemDealing;
	}
	public void setEmployeeWADealing(CM_EmployeeWADealing employeeWADealing) {
		this.employeeWADealing = employeeWADealing;
	}

	/** idict meta版本几个字典项需要处理的 */
    /**
     * Compared with CM_Unit to decide whether a CM_Unit cClassGUID field gets the fixed hidden
     * value.
     */
	// 记录点击事件后可能变化的字典名
	private String dictVersionChange="";
	
	


	public Map loadDict(Map paramM) {
		DbSvr dbsvr = DbSvr.getDbService(null);
		DictBean db = new DictBean();
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String path = SessUtil.getSession().getServletContext().getRealPath("/");
		String msg = "";
		Table table = null;// 定义数据表
		String dict = paramM.get("dict") + "";
		String dict2 = paramM.get("dict2") + "";
		String groatSpec = paramM.get("groatSpec") + "";
		// 支持损益类型：GL_ReveOutAcctType1,GL_ReveOutAcctType2,GL_ReveOutAcctType3
		if (dict.equalsIgnoreCase("GL_ReveOutAcctType"))
			dict = dict2;
		// 支持A3字段转换：CM_MaterialA3,CM_StorehouseA3,CM_CustomerA3,CM_SupplierA3
		if (("C".equalsIgnoreCase(dictManager.getVersion()) || "I"
				.equalsIgnoreCase(dictManager.getVersion()))) {
			if (dict.equalsIgnoreCase("CM_Material"))// 存货档案
				dict = "CM_MaterialA3";
			if (dict.equalsIgnoreCase("CM_Storehouse"))// 仓库档案
				dict = "CM_StorehouseA3";
			if (dict.equalsIgnoreCase("CM_CustomerNew"))// 客户档案
				dict = "CM_CustomerA3";
			if (dict.equalsIgnoreCase("CM_SupplierNew"))// 供应商档案
				dict = "CM_SupplierA3";
		}
		dictVersionChange = dict;
		int current = Integer.parseInt(paramM.get("current") + "");// 当前页值
		int pagesize = Integer.parseInt(paramM.get("pagesize") + "");// 每页显示数据量
		String orderfield = "";// 排序字段
		String orderflag = "";// 排序方式
		// 树
		String treeGUID = paramM.get("treeGUID") + "";
		String treeField = paramM.get("treeField") + "";
		String flag = paramM.get("flag") + "";
		// 树型关联数据表-GUID字段-参照字段
		String treeTableName = paramM.get("treeTableName") + "";
		String treeTableGUIDField = paramM.get("treeTableGUIDField") + "";
		String treeTableRefField = paramM.get("treeTableRefField") + "";
		// 以上是前台传递
		int totalrow = 0;
		StringBuffer whereitemTree = new StringBuffer();

		try {
			table = DictUtil.getTable(path, dict);// 获取Table表
		} catch (Exception e) {
			msg = "找不到基础设置定义文件或文件定义错误！";
			e.printStackTrace();
			rtnMap.put("msg", msg);
			return rtnMap;
		}
		commonDealing.nullUpdate(table, dbsvr);

		if (orderfield == null || orderfield.equals(""))
			orderfield = table.getOrderfield();// 首次加载以系统设置的排序方式进行排序
		if (orderflag == null || orderflag.equals(""))
			orderflag = table.getOrderflag();
		// 1.获取总记录数
		try {
			if (!(treeGUID.equalsIgnoreCase("null")) && (flag.equals("1"))) {
				totalrow = dictManager.getTotalRow(table, treeGUID, treeField);// 有参照字段传入treeField
			} else if ((dict.equalsIgnoreCase("GL_ReveOutAcctType1")
					|| dict.equalsIgnoreCase("GL_ReveOutAcctType2") || dict
					.equalsIgnoreCase("GL_ReveOutAcctType3"))) {
				// 有条件参照
				if (treeGUID.equalsIgnoreCase("null")
						|| treeGUID.equalsIgnoreCase("")) {
					treeGUID = "000000";
				}
				whereitemTree.append("cParentID='").append(treeGUID.replace("'", "''")).append(
						"' and ").append(table.getWhereitem());
				totalrow = dictManager.getPageDataTotalrowSenior(table,
						whereitemTree.toString());// 有参照字段传入treeField
			} else {
				if (!(treeGUID.equalsIgnoreCase("null")) && (flag.equals("2"))) {
					whereitemTree.append(commonDealing.getLeafGUIDStrSql(
							treeTableRefField, treeTableGUIDField, treeField,
							treeTableName, treeGUID, dbsvr));
					totalrow = dictManager.getPageDataTotalrowSenior(table,
							whereitemTree.toString());
				} else {
					if ("GL_AcctItemType".equalsIgnoreCase(table.getName())) {
						List listAcc = null;
						if (dictManager.getVersion().equalsIgnoreCase("S")) {
							listAcc = dictManager
									.getList("select * from GL_AcctItemType where iStatus=1 and cVersion like '%S%' ");

						} else if (dictManager.getVersion()
								.equalsIgnoreCase("G")) {
							listAcc = dictManager
									.getList("select * from GL_AcctItemType where iStatus=1 and cVersion like '%G%' ");

						} else if (dictManager.getVersion()
								.equalsIgnoreCase("B")
								|| ("C".equalsIgnoreCase(dictManager
										.getVersion()))) {
							listAcc = dictManager
									.getList("select * from GL_AcctItemType where iStatus=1 and cVersion like '%B%' ");
						}
						if (listAcc != null)
							totalrow = listAcc.isEmpty() ? 0 : listAcc.size();

					} else if ("PR_AcctItemType".equalsIgnoreCase(table
							.getName())) {
						List listAcc = null;
						if (dictManager.getVersion().equalsIgnoreCase("S")) {
							listAcc = dictManager
									.getList("select * from PR_AcctItemType where iStatus=1 and cVersion like '%S%' ");
						} else if (dictManager.getVersion()
								.equalsIgnoreCase("G")) {
							listAcc = dictManager
									.getList("select * from PR_AcctItemType where iStatus=1 and cVersion like '%G%' ");
						} else if (dictManager.getVersion()
								.equalsIgnoreCase("B")
								|| ("C".equalsIgnoreCase(dictManager
										.getVersion()))) {
							listAcc = dictManager
									.getList("select * from PR_AcctItemType where iStatus=1 and cVersion like '%B%' ");
						}
						if (listAcc != null)
							totalrow = listAcc.isEmpty() ? 0 : listAcc.size();

					} else if ("CM_FreeTypeDefine".equalsIgnoreCase(table
							.getName())) {
						List listAcc = null;
						if (dictManager.getVersion().equalsIgnoreCase("S")) {
							listAcc = dictManager
									.getList("select * from CM_FreeTypeDefine where cVersion like '%S%' ");
						} else if (dictManager.getVersion()
								.equalsIgnoreCase("G")) {
							listAcc = dictManager
									.getList("select * from CM_FreeTypeDefine where cVersion like '%G%' ");
						} else if (dictManager.getVersion()
								.equalsIgnoreCase("B")) {
							listAcc = dictManager
									.getList("select * from CM_FreeTypeDefine where cVersion like '%B%' ");
						}
						if (listAcc != null)
							totalrow = listAcc.isEmpty() ? 0 : listAcc.size();

					} else if ("CM_DefineType".equalsIgnoreCase(table.getName())) {
						List listAcc = null;
						if (dictManager.getVersion().equalsIgnoreCase("S")) {
							listAcc = dictManager
									.getList("select * from CM_DefineType where cVersion like '%S%' ");
						} else if (dictManager.getVersion()
								.equalsIgnoreCase("G")) {
							listAcc = dictManager
									.getList("select * from CM_DefineType where cVersion like '%G%' ");
						} else if (dictManager.getVersion()
								.equalsIgnoreCase("B")) {
							listAcc = dictManager
									.getList("select * from CM_DefineType where cVersion like '%B%' ");
						}
						if (listAcc != null)
							totalrow = listAcc.isEmpty() ? 0 : listAcc.size();
					} else {
						// 其他字典
						totalrow = dictManager.getTotalRow(table);
					}
				}
			}
		} catch (Exception e) {
			msg = "数据检索出错，请检查数据表，删除不良数据！";
			e.printStackTrace();
		}
		// 2.处理记录页大小//
		if (pagesize == 0) {
			pagesize = table.getPagesize();
		}
		if (pagesize == -1) {
			pagesize = totalrow;
			if (dict.equalsIgnoreCase("CM_EmployeeWA")) {
				String specFlag = paramM.get("specFlag") + "";
				if (specFlag
						.equalsIgnoreCase("CM_EmployeeWA"))
					pagesize = 14;
			}
		}
		current = dealCurrent(totalrow, current, pagesize);// 处理记录当前页//

		// 数据结果集
		List datalist = new ArrayList();
		// 3.获取所需的数据结果集//
		try {
			if (!(treeGUID.equalsIgnoreCase("null"))
					&& (flag.equals("1")))

			{
				datalist = dictManager.getPageData(table, current, pagesize,
						orderfield, orderflag, totalrow, treeGUID, treeField);// 传入treeField就是按照树型取记录
			} else if ((dict.equalsIgnoreCase("GL_ReveOutAcctType1")
					|| dict.equalsIgnoreCase("GL_ReveOutAcctType2") || dict
					.equalsIgnoreCase("GL_ReveOutAcctType3"))) {
				// 有条件参照
				if (treeGUID.equalsIgnoreCase("null")
						|| treeGUID.equalsIgnoreCase("")) {
					treeGUID = "000000";
				}
				datalist = dictManager.getPageDataSenior(table, current,
						pagesize, orderfield, orderflag, totalrow,
						whereitemTree.toString(), treeField);// 传入treeField就是按照树型取记录
			} else if (!(treeGUID.equalsIgnoreCase("null"))
					&& (flag.equals("2"))) {

				datalist = dictManager.getPageDataSenior(table, current,
						pagesize, orderfield, orderflag, totalrow, whereitemTree
								.toString(), treeField);
				if (dict.equalsIgnoreCase("CM_EmployeeWA")
						|| dict.equalsIgnoreCase("CM_SupplierNew")
						|| dict.equalsIgnoreCase("CM_SupplierA3")
						|| dict.equalsIgnoreCase("CM_Employee")
						|| dict.equalsIgnoreCase("CM_CustomerNew")
						|| dict.equalsIgnoreCase("CM_CustomerA3")
						|| dict.equalsIgnoreCase("CM_Material")
						|| dict.equalsIgnoreCase("CM_MaterialA3")) {
					boolean iLeafFlag = false;
					String whereItemLea = "";
					if (dict.equalsIgnoreCase("CM_Material")
							|| dict.equalsIgnoreCase("CM_MaterialA3"))
						whereItemLea = "iLeaf=1 and iValid=1";
					else
						whereItemLea = "iLeaf=1 and iStatus=1";

					iLeafFlag = commonDealing.getLeafFlag("iLeaf", "cGUID",
							treeTableName, whereItemLea, treeGUID, dbsvr);// 选中树为叶子节点的处理
					rtnMap.put("iLeafFlag", iLeafFlag + "");
					boolean openFlag = employeeWADealing.checkWAOpen();
					rtnMap.put("openFlag", openFlag + "");// 做过工资信息已经初始化
				}
			} else {
				if ("GL_AcctItemType".equalsIgnoreCase(table.getName())) {
					if (dictManager.getVersion().equalsIgnoreCase("S")) {
						datalist = dictManager
								.getPageData(table, current, pagesize,
										orderfield, orderflag, totalrow,
										"select * from GL_AcctItemType where iStatus=1 and cVersion like '%S%' ");

					} else if (dictManager.getVersion().equalsIgnoreCase("G")) {
						datalist = dictManager
								.getPageData(table, current, pagesize,
										orderfield, orderflag, totalrow,
										"select * from GL_AcctItemType where iStatus=1 and cVersion like '%G%' ");
					} else if (dictManager.getVersion().equalsIgnoreCase("B")
							|| ("C".equalsIgnoreCase(dictManager.getVersion()))) {
						totalrow = 4;
						datalist = dictManager
								.getList("select * from GL_AcctItemtype where iStatus=1 and cVersion like '%B%'"
										+ "order by cGUID asc");
					}

				} else if ("PR_AcctItemType".equalsIgnoreCase(table.getName())) {
					if (dictManager.getVersion().equalsIgnoreCase("S")) {
						datalist = dictManager
								.getPageData(table, current, pagesize,
										orderfield, orderflag, totalrow,
										"select * from PR_AcctItemType where iStatus=1 and cVersion like '%S%' ");
					} else if (dictManager.getVersion().equalsIgnoreCase("G")) {
						datalist = dictManager
								.getPageData(table, current, pagesize,
										orderfield, orderflag, totalrow,
										"select * from PR_AcctItemType where iStatus=1 and cVersion like '%G%' ");
					} else if (dictManager.getVersion().equalsIgnoreCase("B")
							|| ("C".equalsIgnoreCase(dictManager.getVersion()))) {
						totalrow = 4;
						datalist = dictManager
								.getList("select * from PR_AcctItemType where iStatus=1 and cVersion like '%B%'"
										+ "order by cGUID asc");
					}

				} else if ("CM_FreeTypeDefine".equalsIgnoreCase(table.getName())) {
					if (dictManager.getVersion().equalsIgnoreCase("S")) {
						datalist = dictManager
								.getPageData(table, current, pagesize,
										orderfield, orderflag, totalrow,
										"select * from CM_FreeTypeDefine where cVersion like '%S%' ");
					} else if (dictManager.getVersion().equalsIgnoreCase("G")) {
						datalist = dictManager
								.getPageData(table, current, pagesize,
										orderfield, orderflag, totalrow,
										"select * from CM_FreeTypeDefine where cVersion like '%G%' ");

					} else if (dictManager.getVersion().equalsIgnoreCase("B")) {
						datalist = dictManager
								.getList("select * from CM_FreeTypeDefine where cVersion like '%B%' ");
					}

				} else if ("CM_DefineType".equalsIgnoreCase(table.getName())) {
					if (dictManager.getVersion().equalsIgnoreCase("S")) {
						datalist = dictManager
								.getPageData(table, current, pagesize,
										orderfield, orderflag, totalrow,
										"select * from CM_DefineType where cVersion like '%S%' ");
					} else if (dictManager.getVersion().equalsIgnoreCase("G")) {
						datalist = dictManager
								.getPageData(table, current, pagesize,
										orderfield, orderflag, totalrow,
										"select * from CM_DefineType where cVersion like '%G%' ");
					} else if (dictManager.getVersion().equalsIgnoreCase("B")) {
						datalist = dictManager
								.getList("select * from CM_DefineType where cVersion like '%B%' ");
					}
				} else if ("CM_MaterialDefine".equalsIgnoreCase(table.getName())) {
					datalist = dictManager
							.getList("select * from CM_MaterialDefine");
				} else
					datalist = dictManager.getPageData(table, current, pagesize,
							orderfield, orderflag, totalrow);
			}
		} catch (Exception e) {
			msg = "数据检索出错，请检查数据表，删除不良数据！";
			e.printStackTrace();
		}

		// 4.构造结果XML//执行自定义函数
		String dictXmlStr = "";
		try {
			if ("GL_ExchangRate".equalsIgnoreCase(table.getName())
					|| "GL_Currency".equalsIgnoreCase(table.getName())) {
				dictXmlStr = getListXml(datalist, table);
				Map iMonthForCurrencyMap = getiMonthForCurrency(paramM);
				String iMonthTem = iMonthForCurrencyMap.get("otherString_0")
						+ "";
				String iYearTem = iMonthForCurrencyMap.get("otherString_1")
						+ "";
				rtnMap.put("otherString_0", iMonthTem);// 会计期间
				rtnMap.put("otherString_1", iYearTem);// 会计期间
			} else {
				dictXmlStr = getListXmlNew(datalist, table);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean hflag = false;
		for (int i = 0; i < table.getField().size(); i++) {
			Field f = (Field) table.getField().get(i);
			if (f.getShow().equalsIgnoreCase("H")) {
				hflag = true;
			}
		}
		rtnMap.put("hflag", hflag);
		db.setXml(dictXmlStr);
		setOtherStr(table, db);// 设置其他属性
		db.setCurrent(current);
		db.setPagesize(pagesize);
		db.setTotalrow(totalrow);
		db.setTable(table);
		db.setMsg(msg);
		if (table.getName().toString().equalsIgnoreCase("GL_AcctItemType")) {
			String VersionCode = dictManager.getVersion() + "";
			if (VersionCode.equalsIgnoreCase("S")) {
				String sql = "select * from GL_AcctItemType where iStatus=1 and cVersion like '%S%' order by cCode asc ";
				rtnMap.put("treeXML", setXmlBasicTreeData(sql, "cSQLTableName",
						"cName", true, "辅助核算", table.getName()));
			} else if (VersionCode.equalsIgnoreCase("B")
					|| ("C".equalsIgnoreCase(dictManager.getVersion()))) {
				String sql = "select cSQLTableName,cName from GL_AcctItemType where iStatus=1 and cVersion like '%B%' ";
				rtnMap.put("treeXML", setXmlBasicTreeData(sql, "cSQLTableName",
						"cName", true, "辅助核算", table.getName()));
			} else if (VersionCode.equalsIgnoreCase("G")) {
				String sql = "select * from GL_AcctItemType where iStatus=1 and cVersion like '%G%' order by cCode asc ";
				rtnMap.put("treeXML", setXmlBasicTreeData(sql, "cSQLTableName",
						"cName", true, "辅助核算", table.getName()));
			}

		}
		if (table.getName().toString().equalsIgnoreCase("PR_AcctItemType")) {
			String VersionCode = dictManager.getVersion() + "";
			if (VersionCode.equalsIgnoreCase("S")) {
				String sql = "select * from PR_AcctItemType where iStatus=1 and cVersion like '%S%' order by cCode asc ";
				rtnMap.put("treeXML", setXmlBasicTreeData(sql, "cSQLTableName",
						"cName", true, "辅助核算", table.getName()));
			} else if (VersionCode.equalsIgnoreCase("B")
					|| ("C".equalsIgnoreCase(dictManager.getVersion()))) {
				String sql = "select cSQLTableName,cName from PR_AcctItemType where iStatus=1 and cVersion like '%B%' ";
				rtnMap.put("treeXML", setXmlBasicTreeData(sql, "cSQLTableName",
						"cName", true, "辅助核算", table.getName()));
			} else if (VersionCode.equalsIgnoreCase("G")) {
				String sql = "select * from PR_AcctItemType where iStatus=1 and cVersion like '%G%' order by cCode asc ";
				rtnMap.put("treeXML", setXmlBasicTreeData(sql, "cSQLTableName",
						"cName", true, "辅助核算", table.getName()));
			}
		}
		if (table.getName().toString().equalsIgnoreCase("CM_FreeTypeDefine")) {
			String VersionCode = dictManager.getVersion() + "";
			if (VersionCode.equalsIgnoreCase("S")) {
				String sql = "select * from CM_FreeTypeDefine where cVersion like '%S%' order by cCode asc ";
				rtnMap.put("treeXML", setXmlBasicTreeData(sql, "cSQLTableName",
						"cName", true, "辅助项", table.getName()));
			} else if (VersionCode.equalsIgnoreCase("B")) {
				String sql = "select cSQLTableName,cName from CM_FreeTypeDefine where cVersion like '%B%' ";
				rtnMap.put("treeXML", setXmlBasicTreeData(sql, "cSQLTableName",
						"cName", true, "辅助项", table.getName()));
			} else if (VersionCode.equalsIgnoreCase("G")) {
				String sql = "select * from CM_FreeTypeDefine where cVersion like '%G%' order by cCode asc ";
				rtnMap.put("treeXML", setXmlBasicTreeData(sql, "cSQLTableName",
						"cName", true, "辅助项", table.getName()));
			}
		}
		if (table.getName().toString().equalsIgnoreCase("CM_DefineType")) {
			String VersionCode = dictManager.getVersion() + "";
			if (VersionCode.equalsIgnoreCase("S")) {
				String sql = "select * from CM_DefineType where cVersion like '%S%' order by cCode asc ";
				rtnMap.put("treeXML", setXmlBasicTreeData(sql, "cSQLTableName",
						"cName", true, "自定义", table.getName()));
			} else if (VersionCode.equalsIgnoreCase("B")) {
				String sql = "select cSQLTableName,cName from CM_DefineType where cVersion like '%B%' ";
				rtnMap.put("treeXML", setXmlBasicTreeData(sql, "cSQLTableName",
						"cName", true, "自定义", table.getName()));
			} else if (VersionCode.equalsIgnoreCase("G")) {
				String sql = "select * from CM_DefineType where cVersion like '%G%' order by cCode asc ";
				rtnMap.put("treeXML", setXmlBasicTreeData(sql, "cSQLTableName",
						"cName", true, "自定义", table.getName()));
			}
		}

		if (table.getName().toString().equalsIgnoreCase("CM_Position"))// 货位
		{
			String sql = "select cGUID,cName from CM_Storehouse where iPositionFlag=1";
			rtnMap.put("treeXML", setXmlBasicTreeData(sql, "cGUID", "cName",
					true, "仓库", table.getName()));
		}
		if (table.getName().toString().equalsIgnoreCase("CM_BankLine"))// 开户行
		{
			String sql = "select cGUID,cName from CM_Bank";
			rtnMap.put("treeXML", setXmlBasicTreeData(sql, "cGUID", "cName",
					true, "银行", table.getName()));
		}
		if (table.getName().toString().equalsIgnoreCase("CM_Unit")
				&& dict.equalsIgnoreCase("CM_UnitNew"))// 计量单位
		{
			String sql = "select cGUID,cName from CM_UnitClass where iStatus=1";
			rtnMap.put("treeXML", setXmlBasicTreeData(sql, "cGUID", "cName",
					true, "分类", table.getName()));
		}
		if (table.getName().toString().equalsIgnoreCase("CM_Customer")
				&& (dict.equalsIgnoreCase("CM_CustomerNew") || dict
						.equalsIgnoreCase("CM_CustomerA3")))// 客户分类
		{
			String sql = "select cGUID,cName,cCode,iLeaf from CM_CustomerClass where  iStatus=1 and cParentID";
			rtnMap.put("treeXML", setXmlSeniorTreeData(sql, "cGUID", "cCode",
					true, "分类", "000000", "iLeaf", "cName", "cCode"));
		}
		if (table.getName().toString().equalsIgnoreCase("CM_Employee")
				&& (dict.equalsIgnoreCase("CM_EmployeeWA") || dict
						.equalsIgnoreCase("CM_Employee")))// 部门
		{
			String cOrg = commonDealing.getComPany();
			String sql = "select cGUID,cName,iLeaf,cCode  from CM_Department where  iStatus=1 and ccompguid='"
					+ cOrg + "'" + " and cParentID";
			rtnMap.put("treeXML", setXmlSeniorTreeData(sql, "cGUID", "cCode",
					true, "部门", "000000", "iLeaf", "cName", "cCode"));
		}
		if (table.getName().toString().equalsIgnoreCase("CM_Supplier")
				&& (dict.equalsIgnoreCase("CM_SupplierNew") || dict
						.equalsIgnoreCase("CM_SupplierA3")))// 供应商分类
		{
			String sql = "select cGUID,cName,iLeaf,cCode from CM_SupplierClass where  iStatus=1 and cParentID";
			rtnMap.put("treeXML", setXmlSeniorTreeData(sql, "cGUID", "cCode",
					true, "分类", "000000", "iLeaf", "cName", "cCode"));
		}

		if (table.getName().toString().equalsIgnoreCase("CM_Material"))// 存货分类
		{
			String sql = "select cGUID,cName,iLeaf,cCode  from CM_MatClass where  iValid=1 and cParentID";
			rtnMap.put("treeXML", setXmlSeniorTreeData(sql, "cGUID", "cCode",
					true, "分类", "000000", "iLeaf", "cName", "cCode"));
		}
		if (table.getName().toString().equalsIgnoreCase("GL_ReveOutAcctType")
				&& groatSpec.equals("0"))// 收支分类GL_ReveOutAcctType
		{
			// 收入
			String sqlSD = "select *  from GL_ReveOutAcctType where  iRecGiveType=1 and cParentID";
			rtnMap.put("treeXML1", setXmlSeniorTreeData(sqlSD, "cGUID",
					"cCode", true, "收入分类", "000000", "iLeaf", "cName", "cCode"));
			// 支出功能
			String sqlGN = "select *  from GL_ReveOutAcctType where  iRecGiveType=2 and cParentID";
			rtnMap.put("treeXML2", setXmlSeniorTreeData(sqlGN, "cGUID",
					"cCode", true, "支出功能分类", "000000", "iLeaf", "cName",
					"cCode"));
			// 支出经济
			String sqlJJ = "select *  from GL_ReveOutAcctType where  iRecGiveType=3 and cParentID";
			rtnMap.put("treeXML3", setXmlSeniorTreeData(sqlJJ, "cGUID",
					"cCode", true, "支出经济分类", "000000", "iLeaf", "cName",
					"cCode"));

		}
		// 工资帐套
		if (table.getName().toString().equalsIgnoreCase("WA_Class"))
		{
			Map map = ClassDealing.getPeriod();
			rtnMap.put("iInitYear", map.get("iYear") + "");
			rtnMap.put("iInitMonth", map.get("iMonth") + "");// 当前账套的会计期间初始值
		}
		// 员工档案处理
		if (dict.equalsIgnoreCase("CM_EmployeeWA")) {
			// 工资处理启用
			boolean openFlag = employeeWADealing.checkWAOpen();
			rtnMap.put("openFlag", openFlag + "");// 做过工资信息已经初始化
		}

		// 期初数据置位
		if (dict.equalsIgnoreCase("GL_Currency")) {
			boolean inItState = commonDealing.checkGLInit(dbsvr);
			if (!inItState) {// 总账未期初
				String currencyTypeString = "原本位币";
				Map addMap = currencyDealing.checkEditMore("", currencyTypeString, dbsvr);
				if ((addMap.get("rtnflag") + "").equalsIgnoreCase("false")) {
					rtnMap.put("inItState", "true");
				} else {
					rtnMap.put("inItState", "false");
				}
			} else
			{
				rtnMap.put("inItState", inItState + "");
			}
		}

		if (table.getName().equalsIgnoreCase("CM_Material")) {// 存货档案，获取存货默认税率
			rtnMap.put("rateDef", MaterialDealing.getRate());
			// 增加版本管控
			rtnMap.put("vVersion", dictManager.getVersion());
		}
		if (table.getName().equalsIgnoreCase("CM_Storehouse")) {// 仓库档案
			// 增加版本管控
			rtnMap.put("vVersion", dictManager.getVersion());
			// 判断供应链是否启用
			rtnMap.put("STStartup", MaterialDealing.checkSTStartup() + "");
		}

		if (table.getName().equalsIgnoreCase("CM_UnitClass")) {// 计量单位分类
			rtnMap.put("vVersion", dictManager.getVersion());
		}
		if (table.getName().equalsIgnoreCase("CM_Customer")
				|| table.getName().equalsIgnoreCase("CM_Supplier")) {// 客户、供应商档案
			// 增加版本管控
			rtnMap.put("vVersion", dictManager.getVersion());
		}

		rtnMap.put("xml", dictXmlStr);
		rtnMap.put("current", current);
		rtnMap.put("pagesize", pagesize);
		rtnMap.put("totalrow", totalrow);
		rtnMap.put("table", table);
		rtnMap.put("msg", msg);
		rtnMap.put("nameStr", db.getNameStr());// 字段名称字符串
		rtnMap.put("cnnameStr", db.getCnnameStr());// 字段中文名字符串
		rtnMap.put("widthStr", db.getWidthStr());// 字段显示宽度字符串
		rtnMap.put("webtypeStr", db.getWebtypeStr());// 录入类型字符串
		rtnMap.put("datatypeStr", db.getDatatypeStr());// 字段数据类型字符串
		rtnMap.put("addedithtml", db.getAddedithtml());// 添加或修改字段内容
		rtnMap.put("tabArray", db.getTabArray());// 字段内容在页面上显示的位置
		rtnMap.put("sel_AcctItemType", db.getSel_AcctItemType());

		return rtnMap;
	}






	/**
	 * 处理分页current
	 */
	private int dealCurrent(int totalrow, int current, int pagesize) {
		// Returns 1 when there are no rows or no page size, which also avoids dividing by zero
		// below.
		int newcurrent = 1;
		int pagenum = 1;
		if (pagesize == 0 || totalrow == 0)
			return newcurrent;
		// Page count is rounded up, e.g. 25 rows at 10 per page gives 3 pages. A current page of 4
		// is then past the end and falls back to 1.
		if (totalrow % pagesize == 0) {
			pagenum = totalrow / pagesize;
		} else {
			pagenum = totalrow / pagesize + 1;
		}
		// Only a page past the end is reset. A current of 0 or below is returned unchanged.
		if (pagenum < current) {
			newcurrent = 1;
		} else {
			newcurrent = current;
		}
		return newcurrent;
	}

	public Map loadTreeXml(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		DbSvr dbsvr = DbSvr.getDbService(null);
		// A missing "dict" key becomes the text "null" rather than throwing.
		String dict = paramM.get("dict") + "";

		// 字典替换，分大小版本
		if (dict.equalsIgnoreCase("FA_CardType")) {
			if (dictManager.getVersion().equalsIgnoreCase("G")) { // 版本判断在dictManager中
				dict = "FA_CardTypeG";
			}
		}
		if (dict.equalsIgnoreCase("FA_UseStatus")) {
			if (dictManager.getVersion().equalsIgnoreCase("G")) { // 版本判断在dictManager中
				dict = "FA_UseStatusG";
			}
		}

		Table table = null;
		try {
			table = DictUtil.getTable("", dict);
		} catch (Exception e) {
			String msg = "找不到基础设置定义文件或文件定义错误！";
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", msg);
			e.printStackTrace();
			return rtnMap;
		}

		// 修复空字段
		commonDealing.nullUpdate(table, dbsvr);

		String dictXmlStr = "";
		if (table.getName().equalsIgnoreCase("GL_Account")) { // 会计科目
			dictXmlStr = getGLAccountTreeXml(table);
		} else {
			dictXmlStr = getTreeXmlNew(table);
		}
		rtnMap.put("xml", dictXmlStr);
		rtnMap.put("sucflag", "true");
		return rtnMap;
	}

	public Map loadTreeDict(Map paramM) {
		DbSvr dbsvr = DbSvr.getDbService(null);
		DictBean db = new DictBean();
		String dictXmlStr = "";
		String dict = paramM.get("dict") + "";
		// 字典替换，分大小版本
		if (dict.equalsIgnoreCase("FA_CardType")) {
			if (dictManager.getVersion().equalsIgnoreCase("G")) { // 版本判断在dictManager中
				dict = "FA_CardTypeG";
			}
		}
		if (dict.equalsIgnoreCase("FA_UseStatus")) {
			if (dictManager.getVersion().equalsIgnoreCase("G")) { // 版本判断在dictManager中
				dict = "FA_UseStatusG";
			}
		}
		// Holds the swapped name on this instance and is overwritten on every call.
		dictVersionChange = dict;

		Map<String, Object> rtnMap = new HashMap<String, Object>();

		String path = SessUtil.getSession().getServletContext().getRealPath("/");
		String msg = "";
		Table table = null;
		int totalrow = 0;
		try {
			table = DictUtil.getTable(path, dict);
			totalrow = dictManager.getTotalRow(table);
		} catch (Exception e) {
			msg = "找不到基础设置定义文件或文件定义错误！";
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", msg);
			e.printStackTrace();
			return rtnMap;
		}

		// 处理层次
		commonDealing.iLevelUpdate(table, dbsvr);

		// 修复空字段
		commonDealing.nullUpdate(table, dbsvr);

		if (table.getName().equalsIgnoreCase("GL_Account")) { // 会计科目
			dictXmlStr = getGLAccountTreeXml(table);
			Map mapTem = GL_Account_getCustomerAndSupplyer();
			rtnMap.put("customerItemIndex", mapTem.get("customerItemIndex") + "");
			rtnMap.put("supplierItemIndex", mapTem.get("supplierItemIndex") + "");

			// When this check is true, the trade initialisation is skipped and no resultmessageA
			// or resultmessageB is returned.
			if (accountDealing.checkHasAccFun()) {
				rtnMap.put("otherString_have", "false");
			} else {
				Map ppAccMap = getTradeInit(paramM);
				String ppAccSucflag = ppAccMap.get("sucflag") + "";
				String ppAccMsg = ppAccMap.get("msg") + "";
				rtnMap.put("resultmessageA", ppAccSucflag);
				rtnMap.put("resultmessageB", ppAccMsg);
				rtnMap.put("otherString_have", "true");
			}

		} else {
			dictXmlStr = getTreeXmlNew(table);
		}

		boolean hflag = false;
		for (int i = 0; i < table.getField().size(); i++) {
			Field f = (Field) table.getField().get(i);
			// Set if any field is shown as "H", compared case-insensitively. The loop still visits
			// every field.
			if (f.getShow().equalsIgnoreCase("H")) {
				hflag = true;
			}
		}

		if (table.getName().equalsIgnoreCase("GL_Account")) { // 会计科目
			rtnMap.put("vVersion", dictManager.getVersion());
		}

		rtnMap.put("hflag", hflag);

		setOtherStr(table, db);
		db.setTotalrow(totalrow);

		rtnMap.put("xml", dictXmlStr);
		rtnMap.put("totalrow", totalrow);
		rtnMap.put("table", table);
		rtnMap.put("msg", msg);

		rtnMap.put("AccountLineArr", db.getAccountLineArr());
		rtnMap.put("nameStr", db.getNameStr());
		rtnMap.put("cnnameStr", db.getCnnameStr());
		rtnMap.put("widthStr", db.getWidthStr());
		rtnMap.put("webtypeStr", db.getWebtypeStr());
		rtnMap.put("datatypeStr", db.getDatatypeStr());
		rtnMap.put("addedithtml", db.getAddedithtml());
		rtnMap.put("tabArray", db.getTabArray());

		return rtnMap;
	}

	public DictBean loadSelDict(Map allmap) {
		String dict = (String) allmap.get("dict");
		HashMap condition = (HashMap) allmap.get("condition");
		HashMap resultitem = (HashMap) allmap.get("resultitem");
		// A missing "current" or "pagesize" key becomes "null", and Integer.parseInt then throws
		// NumberFormatException.
		int current = Integer.parseInt(allmap.get("current") + "");
		int pagesize = Integer.parseInt(allmap.get("pagesize") + "");
		DictBean db = new DictBean();
		String path = SessUtil.getSession().getServletContext().getRealPath("/");
		String msg = "";
		Table table = null;
		try {
			table = DictUtil.getTable(path, dict);
		} catch (Exception e) {
			// The error is only recorded here and loading continues. A later failure overwrites
			// this message, so only the last error is kept.
			msg = "找不到基础设置定义文件或文件定义错误！";
			e.printStackTrace();
		}
		int totalrow = 0;
		try {
			totalrow = dictManager.getCondRow(table, condition, resultitem);
		} catch (Exception e) {
			msg = "数据检索出错，请检查数据表，删除不良数据！";
			e.printStackTrace();
		}
		// 0 takes the table's default size, and -1 means all rows on one page. Because the 0 check
		// runs first, a table default of -1 also ends up as totalrow.
		if (pagesize == 0) {
			pagesize = table.getPagesize();
		}
		if (pagesize == -1) {
			pagesize = totalrow;
		}
		List datalist = new ArrayList();
		// 查询本页数据
		try {
			datalist = dictManager.getCondPageData(table, condition, resultitem, current, pagesize, totalrow);
		} catch (Exception e) {
			msg = "数据检索出错，请检查数据表，删除不良数据！";
			e.printStackTrace();
		}

		String dictXmlStr = getListXml(datalist, table);
		db.setXml(dictXmlStr);
		setSelOtherStr(table, db, resultitem);
		db.setCurrent(current);
		db.setPagesize(pagesize);
		db.setTotalrow(totalrow);
		db.setTable(table);
		db.setMsg(msg);
		return db;
	}

	public List loadSelectDict(String table, String[] condition, String[] resultitem) {
		return dictManager.getSelectData(table, condition, resultitem);
	}

	public DictBean loadZjm(String dict, String zjm) {
		DictBean db = new DictBean();
		String path = SessUtil.getSession().getServletContext().getRealPath("/");
		Table table = null;
		String msg = "";
		try {
			table = DictUtil.getTable(path, dict);
		} catch (Exception e) {
			msg = "找不到基础设置定义文件或文件定义错误！";
			db.setMsg(msg);
			return db;
		}
		List datalist = dictManager.getZjmData(table, zjm);
		String xml = "";
		// XML is built only when more than one row matches. A single match leaves xml empty, but
		// the row is still set on the bean.
		if (datalist != null && datalist.size() > 1) {
			xml = getListXml(datalist, table);
		}

		db.setTable(table);
		db.setDatalist(datalist);
		db.setTotalrow(datalist == null ? 0 : datalist.size());
		db.setXml(xml);
		setOtherStr(table, db);
		return db;
	}

	/**
	 * 会计账户id过滤条件数据
	 */
	public List filterAcData(String dict, String id) {
		String path = SessUtil.getSession().getServletContext().getRealPath("/");
		Table table = null;
		try {
			table = DictUtil.getTable(path, dict);
		} catch (Exception e) {

		}
		return dictManager.getZjmData(table, id);
	}

	/**
	 * 根据自定义条件获取结果数据以及总行数
	 */
	public List loadAC(String table, String[] queryfArr, int pagesize, String value) {
		int totalrow = 0;
		try {
			// If counting fails, totalrow stays 0 and the data query still runs.
			totalrow = dictManager.getTotalRow(table, queryfArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dictManager.getAcData(table, queryfArr, pagesize, value, totalrow);
	}

	/**
	 * 自动完成查询结果数据以及总行数
	 */
	public List loadAC(String table, String dmfield, String mcfield, int pagesize, String value) {
		// The code field is searched first, then the name field.
		String queryfArr[] = { dmfield, mcfield };
		int totalrow = 0;
		try {
			totalrow = dictManager.getTotalRow(table, queryfArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dictManager.getAcData(table, queryfArr, pagesize, value, totalrow);
	}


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
								String materialUseMsg = (String) mapMater2.get("rtnmsg");
								ywsuc = false;
								sucflag = false;
								rsb.append(materialUseMsg);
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

	
		
	 
	public Map delDictTreeItem(Map paramM) throws Exception{
		DbSvr dbsvr = DbSvr.getDbService(null);  
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String path = SessUtil.getSession().getServletContext().getRealPath("/");
		String dict = paramM.get("dict")+"";
		 
		//G版本使用单独的字典
		if(dict.equalsIgnoreCase("FA_CardType") && dictManager.getVersion().equalsIgnoreCase("G")){
			dict = "FA_CardTypeG";
		}
		if(dict.equalsIgnoreCase("FA_UseStatus") && dictManager.getVersion().equalsIgnoreCase("G")){
			dict = "FA_UseStatusG";
		}
		// Holds the dictionary name of the latest delete on this instance, after the G remap.
		dictVersionChange = dict;
		String[] dictArr = DictUtil.listToArray(paramM.get("dictItemArr"));
		Table table = DictUtil.getTable(path, dict);
		
		try {
			try {
				//做主要的操作
				HashMap hMap = treeCommonBus.delItem(table, dictArr, dbsvr);
				String hFlag = ((String)hMap.get("rtnflag")).toUpperCase();
				String hMsg = hMap.get("rtnmsg")+"";
				if(hFlag.equals("FALSE")){
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", hMsg);
					return rtnMap;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			//看有无继续操作
			if(table.getYwclass()!=null && !table.getYwclass().equals("")){
				//如果字典项存在特殊操作，交给配置的业务类处理
				IdictYwBus ywbus = null;
				try {//从容器中将配置的bean拿出来
					ywbus = (com.meltavan.a6.finance.business.base.service.IdictYwBus)Context.getBean(table.getYwclass());
				} catch (Exception e) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "请检查一下你的业务类是否正确配置在xml中");
					return rtnMap;
				}
				HashMap ywMap = ywbus.delItem(table, dictArr, dbsvr);
				// A missing rtnflag here throws, which the outer catch turns into the generic
				// conflict message.
				String rtnflag = ((String)ywMap.get("rtnflag")).toUpperCase();
				String rtnmsg =  ywMap.get("rtnmsg")+"";
				if(rtnflag.equals("FALSE")){
					//如果数据被调用，则直接返回
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", rtnmsg);
					return rtnMap;
				}
			}
			
			for(int m=0;m<dictArr.length;m++){
				if(table.getName().equalsIgnoreCase("GL_Period")){
					// Single quotes are doubled, so a'b becomes a''b inside the literal.
					String sql = "select iYear,iLeaf from GL_period where cGUID='"+quoteLiteral(dictArr[m])+"'";
					List list = dictManager.getList(sql);
					if(!list.isEmpty()){
						String iLeaf = ((Map)list.get(0)).get("iLeaf")+"";
						String iYear = ((Map)list.get(0)).get("iYear")+"";
						// For periods, a non-leaf item removes its whole year, while a leaf
						// removes only its own subtree. A GUID with no matching period row is
						// skipped.
						if(!iLeaf.equals("1")){
							//非叶子节点时删除整年
							dictManager.GL_Period_delOneYear(table,iYear);
						}else{
							//先删除下面的数据，递归删除树
							delTreeNode(table, dictArr[m]);
						}
					}
				}else{
						//先修改一下上一节点的结果，看整个树结构记录里面除掉这个点是否还有节点，没有修改本身为叶子节点
						dictManager.setiLeaf(table, dictArr[m]);
						//先删除下面的数据，递归删除树
						delTreeNode(table, dictArr[m]);
						// Initial cash flow amounts are removed only for the selected item's GUID,
						// after its subtree is gone.
						if(table.getName().equalsIgnoreCase("GL_CashFlowItem")){
							String sqlDelInit = "delete from GL_CashflowInitAmt where cCashFlowItemGUID = ?"; 
							dbsvr.update(sqlDelInit, new Object[]{dictArr[m]});
						}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "数据冲突，请确认后再拭！");
			return rtnMap;
		}
		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		return rtnMap;
	}
	
	//字符串常量中的单引号转义
	private static String quoteLiteral(String value){
		return value == null ? "" : value.replace("'", "''");
	}
	
	//递归删除节点及其子节点
	private OperBean delTreeNode(Table table,String nodeId){
		// Deletes in post-order, so children are always removed before their parent. The result is
		// always null.
		OperBean operBean = null;
		List selList = dictManager.getDelSelData(table, nodeId);//查询子节点
		if(!selList.isEmpty()){
			for(int i =0;i<selList.size();i++){
				Map tempMap = (Map)selList.get(i);
				//如果存在子节点，则递归搜索，无子节点说明可以开始删除
				delTreeNode(table,(String)tempMap.get(table.getFieldkey()));
			}
				dictManager.delTreeData(table, nodeId);//子节点删完后删除本节点
		}else{
				dictManager.delTreeData(table, nodeId);//删除本节点
		}
		return operBean;
	}
	
	
	/**
	 * In the result, sucflag "true" means the items are referenced, so they must not be deleted.
	 * Only the first referencing row is used to build the message.
	 */
	public Map getRelaingItem(Table table,RelatingDelete relating,String[] item,DbSvr dbsvr){
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		List l = dictManager.getRelaingItem(table,relating,item,dbsvr);
		
		if(!l.isEmpty()){//判断其中的标识位
			//默认获取第一条数据
			Map m = (Map)l.get(0);
			//如果被引用，那么指定哪个数据被引用
			StringBuffer msg = new StringBuffer();
			if(relating.getShowfield()!=null && relating.getShowfield()!=""){
				if(relating.getFlagname()!=null && relating.getFlagname()!=""){
					boolean selFlag = true;
					for(int i=0;i<relating.getFlagvalues().size();i++){
						//遍历标识值list，如果一样的话，就生成对应的msg
						FlagValue fv = (FlagValue)relating.getFlagvalues().get(i);
						// A matching flag gives a message naming the display field's value and the
						// flag's label. If no flag matches, a generic message is used.
						if(fv.getFlagvalue().equalsIgnoreCase((m.get(relating.getFlagname()))+"")){
							msg.append("被").append(relating.getShowfieldcnname()).append("为【").append(m.get(relating.getShowfield())).append("】"+"的");
							msg.append(fv.getFlagshow());
							msg.append("引用");
							selFlag = false;
							break;
						}
					}
					//没有匹配的标识值
					if(selFlag){
						msg.append("被其他数据引用");
					}
					
					
				}else{
					msg.append("被").append(relating.getShowfieldcnname()).append("为【").append(m.get(relating.getShowfield())).append("】的").append(relating.getTablecnname()).append("引用");
				}
			}else{
				msg.append("被").append(relating.getTablecnname()).append("引用");
			}
			rtnMap.put("msg", msg.toString());
			rtnMap.put("sucflag", "true");
		}else{
			//为空表示没有被引用
			rtnMap.put("sucflag", "false");
		}
		return rtnMap;
	}
	
	//把datalist转换为表格用的xml
	private String getListXml(List datalist,Table table){
		StringBuffer tempSB = new StringBuffer();
		tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows>");
		int iPrecision = 0;
		
		if(datalist != null && !datalist.isEmpty()){
			// The precision comes from the currency of the first row only and is applied to every
			// row.
			if(table.getName().toString().equalsIgnoreCase("GL_ExchangRate")){
				Map map = (Map)datalist.get(0);
				String cCurGUID = (map.get("cCurGUID"))+"";
				List cCurList = dictManager.getiPrecision(cCurGUID);
				if(!cCurList.isEmpty()){
					Map mapPrecision = (Map)cCurList.get(0);
					// A null precision becomes "null" here and makes parseInt throw.
					iPrecision = Integer.parseInt((mapPrecision.get("iPrecision"))+"");
				}
			}
			for(int i=0;i<datalist.size();i++){
				// Without a guid field, row ids are 1-based positions. Cell order always follows
				// the map's key order.
				if(table.getGuidfield() == null || table.getGuidfield().trim().length()==0){
					tempSB.append("<row id=\"").append((i+1)).append("\">");
					Map tempMap = (Map)datalist.get(i);
					String value = "";
					Iterator iter = tempMap.keySet().iterator();
				     while (iter.hasNext()) { 
				    	 String key = (String) iter.next();
				    	 if(tempMap.get(key)!=null){
				    		 value = tempMap.get(key)+"";
				    	 }else{
				    		 value = "";  
				    	 }
				    	 tempSB.append("<cell><![CDATA[").append(value).append("]]></cell>");
				      } 
					tempSB.append("</row>");
				}else{
					//有guid字段时，用guid作为行id
					StringBuffer guidSB = new StringBuffer();
					Map tempMap = (Map)datalist.get(i);
					String value="";
					String guidId = "";
					boolean validatorNative = false;
				     Iterator iter = tempMap.keySet().iterator();
				     
				     while (iter.hasNext()) { 
				    	 String key = (String) iter.next();
				    	 if(key.equals(table.getGuidfield())){
				    		 // If the guid field is absent, the row id is empty; if its value is
				    		 // null, the id is "null".
				    		 guidId = tempMap.get(key)+"";
				    	 }
				    	 if(tempMap.get(key)!=null){
				    		 value = tempMap.get(key)+"";
				    	 }else{
				    		 value="";
				    	 }
				    	 // Every flag below that blanks a native currency depends on
				    	 // validatorNative, which is set only when the iNative key comes earlier
				    	 // in this map's iteration order than iPrecision, iFix, cOperator and
				    	 // iMaxError. It starts false again for each row.
				    	 if(table.getName().toString().equalsIgnoreCase("GL_Currency") && key.equalsIgnoreCase("iNative")){
				    		//判断是否本位币
				    		 if(value.equals("1")){
				    			 validatorNative = true;
				    			 value = "是";
				    		 }else if(value.equals("0")){
				    			 value = "否";
				    			 validatorNative = false;
				    		 }
				    	 } 
				    	//如果本位币，则精度为空
				    	 if(table.getName().toString().equalsIgnoreCase("GL_Currency") && key.equalsIgnoreCase("iPrecision") && validatorNative ){
				    		 value = "";
				    	 }
				    	 
				    	 //是否固定汇率，本位币不显示
				    	 if(table.getName().toString().equalsIgnoreCase("GL_Currency") && key.equalsIgnoreCase("iFix")){
				    		 if(value.equals("1")){
				    			 value = "是";
				    		 }else if(value.equals("0")){
				    			 value = "否";
				    		 }
				    		 if(validatorNative){
				    			 value = "";
				    		 }
				    	 }
				    	 //外币算法：显示算法，有乘除
				    	 if(table.getName().toString().equalsIgnoreCase("GL_Currency") && key.equalsIgnoreCase("cOperator")){
				    		 if(value.equals("*")){
				    			 value = "外币*汇率=本位币";
				    		 }else if(value.equals("/")){
				    			 value = "外币/汇率=本位币";
				    		 }
				    		 if(validatorNative){
				    			 value = "";
				    		 }
				    	 }
				    	 
				    	 //日期只保留日期部分
				    	 if(table.getName().toString().equalsIgnoreCase("GL_ExchangRate") && key.equalsIgnoreCase("dCurDate")){
				    		 String tem[] = value.split(" ");
				    		 value = tem[0];
				    	 }
				    	 
				    	 if(table.getName().toString().equalsIgnoreCase("GL_Currency") && key.equalsIgnoreCase("iMaxError") ){
				    		 if(value.equals("")||value.equalsIgnoreCase("null")){
				    			 value = "";
				    		 }else{
				    			 // Expands a negative exponent into plain decimals, for example
				    			 // "1.5E-4" becomes "0." plus three zeros plus "1" plus "5",
				    			 // giving "0.00015", and "1.0E-4" gives "0.0001". Values without
				    			 // "E-" pass through unchanged.
				    			 String[] valueTemArr = value.split("E-");
				    			 if(valueTemArr.length>1){
				    				 //大于1表明底下有科学计数法
				    				 //根据科学计数法的最后一位，说明小数位应该是多少位，这样前面的位数去掉符号保留全部，自动补齐精度位数
				    				 value = "0.";
				    				 for(int k=0;k<(Integer.parseInt(valueTemArr[1]))-1;k++){
				    					 value += "0";
				    				 }
				    				 //先取第一位分割。分割后依然保存以前的小数点和精度
				    				 value += valueTemArr[0].split("\\.")[0];
				    				 String[] valueTemArrTem = valueTemArr[0].split("\\.");
				    				 if(valueTemArrTem.length>1 && valueTemArrTem[1].matches(".*[1-9].*")){
				    					 value += valueTemArrTem[1];
				    				 }
				    			 }
				    		 }
				    		 if(validatorNative){
				    			 value = "";
				    		 }
				    	 }
				    	 
				    	 //如果类型是汇率，那么就要有精度位数控制
				    	 //这里要把iCurRate做一个科学计数法得值转换
				    	 if(table.getName().toString().equalsIgnoreCase("GL_ExchangRate") && (key.equalsIgnoreCase("iCurRate") || key.equalsIgnoreCase("iAdjRate"))){
				    		 if(value.equals("")||value.equalsIgnoreCase("null")){
				    			 value = "";
				    		 }else{
				    			 String[] valueTemArr = value.split("E-");
				    			 if(valueTemArr.length>1){
				    				 //大于1表明底下有科学计数法
				    				 //根据科学计数法的最后一位，说明小数位应该是多少位，这样前面的位数去掉符号保留全部，自动补齐精度位数
				    				 value = "0.";
				    				 for(int k=0;k<(Integer.parseInt(valueTemArr[1]))-1;k++){
				    					 value += "0";
				    				 }
				    				 //先取第一位分割。分割后依然保存以前的小数点和精度
				    				 value += valueTemArr[0].split("\\.")[0];
				    				 String[] valueTemArrTem = valueTemArr[0].split("\\.");
				    				 if(valueTemArrTem.length>1 && valueTemArrTem[1].matches(".*[1-9].*")){
				    					 value += valueTemArrTem[1];
				    				 }
				    			 }
				    			 //都转换成字符串，去截取小数点
				    			 String[] valueArr = value.split("\\.");
				    			 if(valueArr.length>1){
				    				 //判断在小数点下面，如果长度超出设定位数的话，可以截取，小于可以不办法动
				    				 if(iPrecision>valueArr[1].length()){
				    					 //设置位数大于实际数量
				    				 }else{
				    					 String valueTem = valueArr[1].substring(0, iPrecision);
				    					 value = valueArr[0]+"."+valueTem;
				    				 }
				    			 }
				    		 }  
				    	 }
				    	 
				    guidSB.append("<cell><![CDATA[").append(value).append("]]></cell>");
				      } 
				     
					tempSB.append("<row id=\"").append(guidId).append("\">");
					tempSB.append(guidSB);
					tempSB.append("</row>");
				}
				
			}
		}
		tempSB.append("</rows>"); 
		return tempSB.toString();
	}
	





   
    /**
     * Fills db from table in two passes. The first pass collects field lists; the second emits one
     * form div per tab. Fields are read in list order, and layout rules that depend on a
     * neighbouring field use that order.
     */
    private void setOtherStr(Table table, DictBean db) {

        StringBuffer nameSB = new StringBuffer();// 字段名
        StringBuffer cnnameSB = new StringBuffer();// 中文名
        StringBuffer widthSB = new StringBuffer();
        StringBuffer datatypeSB = new StringBuffer();
        StringBuffer webtypeSB = new StringBuffer();
        StringBuffer addedithtmlSB = new StringBuffer();
        boolean first = true;
        boolean first2 = true;
        // One row per tab in tab order, holding the tab name in [0] and the tab title in [1].
        String[][] tabArray = new String[table.getTab().size()][2];
        // The first pass walks every field regardless of tab. nameStr and datatypeStr get one
        // entry per field, hidden ones included. cnnameStr, widthStr and webtypeStr skip fields
        // whose show is H, so the two groups can differ in length. Example: fields a (shown), b
        // (H), c (shown) give names "a,b,c" but cnnames for a and c only.
        for (int i = 0; i < table.getField().size(); i++) {
            Field field = (Field) table.getField().get(i);
            // A datatype outside 0 to 3 still appends an empty entry, so datatypeStr stays
            // position-aligned with nameStr.
            String datatype_temp = "";
            if (field.getDatatype().equals("0")) {
                datatype_temp = "str";
            } else if (field.getDatatype().equals("1")) {
                datatype_temp = "int";
            } else if (field.getDatatype().equals("2")) {
                datatype_temp = "date";
            } else if (field.getDatatype().equals("3")) {
                // Codes 2 and 3 both map to "date".
                datatype_temp = "date";
            }
            String webtype_temp = "";
            // Only the list string reports these four web types as "ed". The form builder below
            // switches on the raw web type.
            if (field.getWebtype().equals("calendar")
                    || field.getWebtype().equals("co")
                    || field.getWebtype().equals("ch")
                    || field.getWebtype().equals("cb")) {
                webtype_temp = "ed";
            } else {
                webtype_temp = field.getWebtype();
            }
            // A separate first flag is kept for each group, because hidden fields advance only the
            // name/datatype lists.
            if (first) {
                nameSB.append(field.getName());
                datatypeSB.append(datatype_temp);
                first = false;
            } else {
                nameSB.append(",").append(field.getName());
                datatypeSB.append(",").append(datatype_temp);
            }
            // The H test is case-insensitive. Any other show value, including empty, counts as
            // visible.
            if (!field.getShow().equalsIgnoreCase("H")) {
                if (first2) {
                    cnnameSB.append(field.getCnname());
                    widthSB.append(field.getWidth());// 宽
                    webtypeSB.append(webtype_temp);
                    first2 = false;
                } else {
                    cnnameSB.append(",").append(field.getCnname());
                    widthSB.append(",").append(field.getWidth());// 宽
                    webtypeSB.append(",").append(webtype_temp);
                }
            }
        }
        // Each tab becomes a div whose id is the tab name. All fields are scanned again for every
        // tab, so a field whose tabname matches no tab stays in the lists but never reaches the
        // form.
        for (int t = 0; t < table.getTab().size(); t++) {
            Tab tab = (Tab) table.getTab().get(t);
            String tabname = tab.getName();
            String tabtext = tab.getText();
            String AccountLineArr_tem = "";
            // 页签名称和标题
            tabArray[t][0] = tabname;
            tabArray[t][1] = tabtext;
            // 添加tab内容
            addedithtmlSB.append("<div id=\"").append(tabname).append(
                    "\"    class=\"ylayout-inactive-content\">");
            addedithtmlSB
                    .append("<table><tr><td width=\"17%\"></td><td width=\"33%\"></td><td width=\"17%\"></td><td width=\"33%\"></td></tr>");
            // Counts grid slots of the form, where one slot is a label cell plus a control cell.
            // The table has four columns (17/33/17/33 percent), so two slots make a row. A field
            // opens <tr> when the count is even before it and closes the row when the count is
            // even after it. Example: visible fields A, B, C give count 0 at A (opens a row), 2
            // after B (closes it) and 2 at C (opens the next).
            int fieldInTab_num = 0;
            // 数量核算
            boolean cVersionTem = false;
            boolean cVersionTem_0 = false;
            for (int i = 0; i < table.getField().size(); i++) {
                Field field = (Field) table.getField().get(i);
                // 判断tab名称
                if (field.getTabname().equals(tabname)) {
                    // Opens a row when this field starts the left-hand slot.
                    if (fieldInTab_num % 2 == 0)
                        addedithtmlSB.append("<tr>");
                    // 插入数量核算复选框，当前字段在下一轮重新处理
                    if (cVersionTem
                            && table.getName().toString().equalsIgnoreCase(
                                    "GL_Account")) {
                        // The pending checkbox is checked before any other rule, so it is inserted
                        // even when the next field is cFormula or a hidden one. It is posted as
                        // ifcUOMGUID with value 1 only when ticked.
                        addedithtmlSB.append("<td vAlign=\"middle\"  align=\"right\" >");
                        addedithtmlSB.append("数量核算&nbsp;&nbsp;").append("</td>");
                        addedithtmlSB
                                .append(
                                        "<td><input class=\"checkBoxInput\" type=\"checkbox\" style='width:20' name=\"")
                                .append("ifcUOMGUID");
                        addedithtmlSB.append("\" ").append("value='")
                                .append("1").append("'");
                        addedithtmlSB.append(" >").append("</td>");
                        // Rule: the quantity-accounting checkbox takes the place of the current
                        // field. Stepping i back makes the loop hand the same field over again on
                        // the next pass, now with the flag cleared. The counter advances by one
                        // slot for the checkbox, so the re-handled field lands in the following
                        // slot.
                        i--;
                        fieldInTab_num++;
                        cVersionTem = false;
                    } else if (field.getName().toString()
                            .equalsIgnoreCase("cFormula")
                            && table.getName().equalsIgnoreCase("WA_Item")) {
                        // cFormula of WA_Item is posted through the hidden input. The visible
                        // control next to it is a separate select named cFormulaSel.
                        addedithtmlSB
                                .append(
                                        "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                .append(field.getName().toString()).append(
                                        "\">");
                        addedithtmlSB.append("<td vAlign=\"middle\"  align=\"right\" >");
                        addedithtmlSB.append("项目参照&nbsp;&nbsp;").append("</td>");
                        addedithtmlSB
                                .append(
                                        "<td vAlign=\"middle\"><select style=\"width:180\" name=\"cFormulaSel\">");
                        String sql_cf = ItemDealing.getReferSql();
                        List list_cf = dictManager.getList(sql_cf);
                        // The leading empty option leaves the select without a chosen item.
                        addedithtmlSB.append("<option value=\"").append("")
                                .append("\">").append("").append("</option>");
                        // An empty result leaves only the blank option. Option values and texts
                        // come from cGUID and cItemName, escaped.
                        if (!list_cf.isEmpty()) {
                            for (int k = 0; k < list_cf.size(); k++) {
                                Map map_cf = (Map) list_cf.get(k);
                                addedithtmlSB.append("<option value=\"").append(
                                        htmlText(map_cf.get("cGUID"))).append("\">")
                                        .append(htmlText(map_cf.get("cItemName")))
                                        .append("</option>");
                            }
                        }
                        addedithtmlSB.append("</select></td>");
                        fieldInTab_num++;
                    } else {
                        // iAdjustRate之后插入数量核算
                        if (field.getName().toString().equalsIgnoreCase(
                                "iAdjustRate")
                                && table.getName().equalsIgnoreCase(
                                        "GL_Account")) {
                            // iAdjustRate itself is still rendered normally on this pass. Only the
                            // following field triggers the checkbox.
                            cVersionTem = true;
                        }
                        // iCash之后补一组空单元格
                        if (cVersionTem_0
                                && table.getName().toString().equalsIgnoreCase(
                                        "GL_Account")) {
                            addedithtmlSB.append("<td>&nbsp;").append("")
                                    .append("</td>");
                            addedithtmlSB.append("<td>&nbsp;").append("</td>");
                            // Same re-handling rule as the checkbox. The two blank cells fill one
                            // whole slot after iCash, the counter moves one slot, and the current
                            // field is processed again on the next pass with cVersionTem_0
                            // cleared.
                            i--;
                            fieldInTab_num++;
                            cVersionTem_0 = false;
                        }
                        else {
                            if (field.getName().toString().equalsIgnoreCase(
                                    "iCash")
                                    && table.getName().equalsIgnoreCase(
                                            "GL_Account")) {
                                // Same deferred pattern as iAdjustRate: iCash renders now, and the
                                // next field of the tab is preceded by an empty slot.
                                cVersionTem_0 = true;
                            }
                            // 计量单位的分类取固定值000000
                            if (field.getName().toString().equalsIgnoreCase(
                                    "cClassGUID")
                                    && table.getName()
                                            .equalsIgnoreCase("CM_Unit")
                                    && dictVersionChange
                                            .equalsIgnoreCase("CM_Unit")) {

                                // The fixed class value is written only when both the table and
                                // dictVersionChange name CM_Unit. Otherwise cClassGUID goes
                                // through the normal rules.
                                addedithtmlSB
                                        .append(
                                                "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                        .append(field.getName().toString())
                                        .append("\" value=\"000000\">");

                            } else {
                                // 以下字段不需录入，作为隐藏域输出
                                if (field.getName().toString().equalsIgnoreCase(
                                        "iLeaf")) {
                                    // Hidden fields get no cell and do not advance fieldInTab_num,
                                    // so they never shift the two-slot grid. In this chain the
                                    // first match wins. iLeaf, cTimeStamp, the table's guid field,
                                    // iLevel, iSpecFlag, iDefault and iSysFlag are hidden for
                                    // every table; the later names are hidden only for the table
                                    // they are paired with.
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase("cTimeStamp")) {
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase(table.getGuidfield())) {
                                    // The guid column name comes from the table definition and is
                                    // compared case-insensitively.
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase("iLevel")) {
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase("iSpecFlag")) {
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase("iDefault")) {
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase("iSysFlag")) {
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase("iCodeGrade")
                                        && table.getName().equalsIgnoreCase(
                                                "CM_MatClass")) {
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase("iIsDefault")
                                        && table.getName().equalsIgnoreCase(
                                                "WA_TaxRateTable")) {
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase("iValid")
                                        && table.getName().equalsIgnoreCase(
                                                "CM_MatClass")) {
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase("iDefaultField")
                                        && table.getName().equalsIgnoreCase(
                                                "WA_Item")) {
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase("iDisplay")
                                        && table.getName().equalsIgnoreCase(
                                                "WA_Item")) {
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase("iDefaultFlag")
                                        && table.getName().equalsIgnoreCase(
                                                "CM_Position")) {
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                }
                                else if (field.getName().toString()
                                        .equalsIgnoreCase("cParentID")
                                        && !table.getName().equalsIgnoreCase(
                                                "GL_Account")
                                        && !field.getWebtype().trim()
                                                .equalsIgnoreCase("co")) {
                                    // cParentID is hidden except in GL_Account, where it becomes a
                                    // select, and when its web type is co, where it gets a
                                    // reference control.
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                } else if (table.getName().equalsIgnoreCase(
                                        "GL_AcctItemType")
                                        && field.getName().equalsIgnoreCase(
                                                "iFix")) {
                                    addedithtmlSB
                                            .append(
                                                    "<input type=\"hidden\"  style=\"width:180\" name=\"")
                                            .append(field.getName().toString())
                                            .append("\">");
                                } else {
                                    // A textarea that would fall into the right-hand slot is
                                    // pushed to a new row. Two empty cells pad out the current row
                                    // before the label is written.
                                    if (field.getWebtype().equals("ta")
                                            && fieldInTab_num % 2 != 0) {
                                        addedithtmlSB
                                                .append("<td ></td><td ></td></tr><tr>");
                                        addedithtmlSB
                                                .append(
                                                        "<td vAlign=\"middle\"  align=\"right\" >")
                                                .append(field.getCnname());
                                        // Required fields, with nonull y in any case, get a red
                                        // asterisk. The others get two non-breaking spaces
                                        // instead.
                                        if (field.getNonull().equalsIgnoreCase(
                                                "y"))
                                            addedithtmlSB
                                                    .append("<font color=red>*</font>");
                                        else
                                            addedithtmlSB
                                                    .append("&nbsp;&nbsp;");
                                        addedithtmlSB.append("</td>");
                                    } else {
                                    	// 物料定义页签的标题单元格带id
                                        if(table.getName().equalsIgnoreCase("CM_Material")&&"defineTab".equalsIgnoreCase(tabname)){
                                        	// Only labels in the defineTab tab of CM_Material
                                        	// carry an id, formed as M plus the field name.
                                        	addedithtmlSB.append("<td vAlign=\"middle\"  align=\"right\" id=\"M"+field.getName()+"\">").append(field.getCnname());
                                        }else{
                                        	addedithtmlSB.append("<td vAlign=\"middle\"  align=\"right\" >").append(field.getCnname());
                                        }
                                        if (field.getNonull().equalsIgnoreCase(
                                                "y"))
                                            addedithtmlSB
                                                    .append("<font color=red>*</font>");
                                        else
                                            addedithtmlSB
                                                    .append("&nbsp;&nbsp;");
                                        addedithtmlSB.append("</td>");
                                    }
                                    // Dispatch uses the raw web type. A type matched by none of
                                    // the branches below writes only the label cell, yet still
                                    // takes a slot.
                                    String webtype = field.getWebtype();
                                    // 文本框
                                    if (webtype.equals("ed")
                                            || webtype.equals("txt")
                                            || webtype.equals("price")
                                            || webtype.equals("tree")
                                            || webtype.equals("dyn")) {
                                        // Three text-type cases. GL_Account cParentID becomes an
                                        // empty select with no options. GL_VoucherType cAcctLimit
                                        // becomes a list box with a side column, spanning four
                                        // rows. Everything else becomes a plain text input.
                                        if (table.getName().equalsIgnoreCase(
                                                "GL_Account")
                                                && field.getName()
                                                        .equalsIgnoreCase(
                                                                "cParentID")) {
                                            addedithtmlSB
                                                    .append(
                                                            "<td><select style=\"width:180\" name=\"")
                                                    .append(field.getName())
                                                    .append("\">")
                                                    .append("</select></td>");
                                        } else if (table.getName()
                                                .equalsIgnoreCase(
                                                        "GL_VoucherType")
                                                && field.getName()
                                                        .equalsIgnoreCase(
                                                                "cAcctLimit")) {
                                            // 凭证类型的科目限制：列表框加按钮区
                                            addedithtmlSB
                                                    .append(
                                                            "<td rowSpan=\"4\" height=80 vAlign=\"middle\"><table><tr vAlign=\"middle\">"
                                                                    + "<td vAlign=\"middle\"><select style=\"width:116\" size=\"6 \"  name=\"")
                                                    .append(field.getName())
                                                    .append("\" ></select></td>")
                                                    .append(
                                                            "<td vAlign=\"middle\"><table><tr vAlign=\"middle\"><td vAlign=\"middle\">"
                                                                    + "<div id=\"090825Voub1\"></div></td></tr>")
                                                    .append(" <tr><td>&nbsp;</td></tr>  ")
                                                    .append(
                                                            "<tr><td><div id=\"090825Voub2\"></div></td></tr>")
                                                    .append(" <tr><td>&nbsp;</td></tr>  ")
                                                    .append(
                                                            "<tr><td><div id=\"090825Voub3\"></div></td></tr></table>")
                                                    .append("</td></tr></table></td>");
                                        } else {
                                            addedithtmlSB
                                                    .append(
                                                            "<td><input type=\"text\"  style=\"width:180\" name=\"")
                                                    .append(field.getName())
                                                    .append("\"></td>");
                                        }
                                        // 文本域
                                    } else if (webtype.equals("ta")) {
                                        // The parity here is still the value before this field's
                                        // increment. When it is odd, the label branch above has
                                        // already padded the old row and opened a new one. The
                                        // textarea then fills that new row alone, closed with two
                                        // empty cells. Example: count 1 puts the label and
                                        // textarea in a fresh row, and the count becomes 2, so the
                                        // next field opens another row.
                                        if (fieldInTab_num % 2 == 0)
                                            addedithtmlSB
                                                    .append("<td>")
                                                    .append(
                                                            "<TEXTAREA name=\"")
                                                    .append(
                                                            field
                                                                    .getName())
                                                    .append(
                                                            "\" style=\"width:180;height:100;\">")
                                                    .append("</TEXTAREA>")
                                                    .append("</td>");
                                        else
                                            addedithtmlSB
                                                    .append("<td>")
                                                    .append(
                                                            "<TEXTAREA name=\"")
                                                    .append(
                                                            field
                                                                    .getName())
                                                    .append(
                                                            "\" style=\"width:180;height:100;\">")
                                                    .append("</TEXTAREA>")
                                                    .append(
                                                            "</td><td></td><td></td></tr>");
                                        // 单选框
                                    } else if (webtype.equals("ch")
                                            || webtype.equals("acheck")) {
                                        addedithtmlSB.append("<td>");
                                        // The seltable string is split on "~". Element 0 selects
                                        // the format, and the later positions mean different
                                        // things per format.
                                        String[] selTableArr = field
                                                .getSeltable().split("~");
                                        // Format 0 is "0~code:text#code:text". Every option must
                                        // contain a colon, or indexing codevalue[1] throws. The
                                        // first radio is checked, and ids are the field name plus
                                        // the option index.
                                        if (selTableArr[0].equals("0")) {// 0固定选择框
                                            String[] options = selTableArr[1]
                                                    .split("#");
                                            for (int j = 0; j < options.length; j++) {
                                                String[] codevalue = options[j]
                                                        .split(":");
                                                addedithtmlSB
                                                        .append(
                                                                "<input class=\"checkBoxInput\" type=\"radio\" name=\"")
                                                        .append(
                                                                field.getName())
                                                        .append("\" value=\"")
                                                        .append(codevalue[0])
                                                        .append("\" id=\"")
                                                        .append(
                                                                field.getName())
                                                        .append(j)
                                                        .append("\"");
                                                if (j == 0) {
                                                    addedithtmlSB
                                                            .append(" checked >");
                                                } else {
                                                    addedithtmlSB
                                                            .append(" >");
                                                }
                                                addedithtmlSB
                                                        .append(codevalue[1]);
                                            }
                                        } else if (selTableArr[0].equals("1")) {
                                            // Format 1 is "1~valueColumn~textColumn~query". The
                                            // query result rows are read by those column names,
                                            // and the first row's radio is checked.
                                            List dictList = dictManager
                                                    .getList(selTableArr[3]);// 读入对应的码值表
                                            for (int j = 0; j < dictList
                                                    .size(); j++) {
                                                Map codeValueMap = (Map) dictList
                                                        .get(j);
                                                addedithtmlSB
                                                        .append(
                                                                "<input type=\"radio\" name=\"")
                                                        .append(
                                                                field.getName())
                                                        .append("\" value=\"")
                                                        .append(
                                                                htmlText(codeValueMap
                                                                        .get(selTableArr[1])));
                                                if (j == 0) {
                                                    addedithtmlSB
                                                            .append("\" checked >");
                                                } else {
                                                    addedithtmlSB
                                                            .append("\" >");
                                                }
                                                addedithtmlSB
                                                        .append(htmlText(codeValueMap
                                                                .get(selTableArr[2])));
                                            }
                                        }
                                        // Formats other than 0 and 1 leave the radio cell empty.
                                        addedithtmlSB.append("</td>");
                                        // 复选框
                                    } else if (webtype.equals("cb")) {
                                        // Only format 0 produces a checkbox, carrying the value
                                        // from element 1. Other formats write no control cell,
                                        // though the slot is still counted.
                                        String[] tempArr = field.getSeltable()
                                                .split("~");
                                        if (tempArr[0].equals("0")) {// 0固定选择框
                                            addedithtmlSB
                                                    .append(
                                                            "<td><input class=\"checkBoxInput\" type=\"checkbox\" style='width:20' name=\"")
                                                    .append(field.getName());
                                            addedithtmlSB.append("\" ").append(
                                                    "value='").append(
                                                    tempArr[1]).append("'");
                                            addedithtmlSB.append(" >").append(
                                                    "</td>");
                                        }
                                    }
                                    // 日期
                                    else if (webtype.equals("calendar")) {
                                        // Calendar inputs get the id name plus "1" and pick dates
                                        // in year-month-day form. GL_Period dBeginDate also runs
                                        // setModBeginDate when focus leaves.
                                        if (table.getName()
                                                .equalsIgnoreCase("GL_Period")
                                                && field.getName()
                                                        .equalsIgnoreCase(
                                                                "dBeginDate")) {
                                            addedithtmlSB
                                                    .append(
                                                            "<td><input type='text'  style=\"width:180\" ")
                                                    .append(" name='").append(
                                                            field.getName())
                                                    .append("'  id='").append(
                                                            field.getName())
                                                    .append("1")
                                                    .append(
                                                            "' onclick=\"showCalendar(this,'%Y-%m-%d',null,true);\" onblur = \"setModBeginDate();\"/>");
                                            addedithtmlSB.append("</td>");
                                        }
                                        else if (table
                                                .getName()
                                                .equalsIgnoreCase("CM_Material")
                                                && field
                                                        .getName()
                                                        .equalsIgnoreCase(
                                                                "dAvgPriceDate")) {
                                            // dAvgPriceDate of CM_Material is a plain text input
                                            // with no popup and no fixed width.
                                            addedithtmlSB.append(
                                                    "<td><input type='text' ")
                                                    .append(" name='").append(
                                                            field.getName())
                                                    .append("'  /></td>");
                                        } else {
                                            addedithtmlSB.append(
                                                    "<td><input type='text'  style=\"width:180\" ")
                                                    .append(" name='").append(
                                                            field.getName())
                                                    .append("'  id='").append(
                                                            field.getName())
                                                    .append("1")
                                                    .append(
                                                            "' onclick=\"showCalendar(this,'%Y-%m-%d',null,true);\" />");
                                            addedithtmlSB.append("</td>");
                                        }
                                    } else if (webtype.equals("co")) {
                                    	// 固定资产类别中的科目参照
										if (table.getName().equalsIgnoreCase("FA_CardType") && field.getName().equalsIgnoreCase("cAssetAcctGUID")) {
											// The three FA_CardType account fields each open their
											// own ExecSetMod1/2/3 picker. All three check and
											// focus against GL_Account.
											addedithtmlSB.append("<td align=\"left\" vAlign=\"middle\"><input" + " style=\"width:160px\"  ondblclick=\"ExecSetMod1();\"" + " onblur=\"checkReferCon(this,'GL_Account','cCode','S','L');\"  " + "onfocus=\"checkReferOnfocus(this,'GL_Account','cGUID','S','L');\""
													+ " name='" + field.getName() + "'>");
											addedithtmlSB.append("<button class=\"referButton\" tabIndex=\"-1\" name=\"gl_summImgBtn\"  onClick=\"ExecSetMod1();\" align=\"top\" >" + "</button>").append("</input>").append("</td>");
										} 
                                                                                else if (table.getName().equalsIgnoreCase("FA_CardType") && field.getName().equalsIgnoreCase("cDeprAcctGUID")) {
                                                                                    addedithtmlSB.append("<td align=\"left\" vAlign=\"middle\"><input" + " style=\"width:160\"  ondblclick=\"ExecSetMod2();\"" + " onblur=\"checkReferCon(this,'GL_Account','cCode','S','L');\"  " + " " + "onfocus=\"checkReferOnfocus(this,'GL_Account','cGUID','S','L');\"" + " "
													+ " name='" + field.getName() + "'>");
                                                                                    addedithtmlSB.append("<button class=\"referButton\" tabIndex=\"-1\" name=\"gl_summImgBtn\"  onClick=\"ExecSetMod2();\" align=\"top\" >" + "</button>").append("</input>").append("</td>");
										}
                                                else if (table.getName().equalsIgnoreCase("FA_CardType") && field.getName().equalsIgnoreCase("cAMVReadGUID")) {                                  
													addedithtmlSB.append("<td align=\"left\" vAlign=\"middle\"><input" + " style=\"width:160\"  ondblclick=\"ExecSetMod3();\"" + " onblur=\"checkReferCon(this,'GL_Account','cCode','S','L');\"  " + " " + "onfocus=\"checkReferOnfocus(this,'GL_Account','cGUID','S','L');\"" + " "
													+ " name='" + field.getName() + "'>");
													addedithtmlSB.append("<button class=\"referButton\" tabIndex=\"-1\" name=\"gl_summImgBtn\"  onClick=\"ExecSetMod3();\" align=\"top\" >" + "</button>").append("</input>").append("</td>");
												}
                                        else if (table
                                                .getName()
                                                .equalsIgnoreCase("CM_BankLine")
                                                && field
                                                        .getName()
                                                        .equalsIgnoreCase(
                                                                "cAcctGUID")) {
                                            // The bank line account reference also calls
                                            // getAccCurName on blur, next to the usual GL_Account
                                            // check.
                                            addedithtmlSB.append("<td align=\"left\" vAlign=\"middle\"><input" +
                                            		" style=\"width:160\"  ondblclick=\"ExecSetMod();\" " +
                                            		"onblur=\"checkReferCon(this,'GL_Account','cCode','S','L');getAccCurName();\" " +
                                            		"  " +
                                            		"onfocus=\"checkReferOnfocus(this,'GL_Account','cGUID','S','L');\"" + "  name='" + field.getName() + "'>");
 											addedithtmlSB.append("<button class=\"referButton\" tabIndex=\"-1\" name=\"gl_summImgBtn\" onClick=\"ExecSetMod();\" align=\"top\" >" + "</button>").append("</input>").append("</td>");
                                        } else if (field.getName()
                                                .toString()
                                                .equalsIgnoreCase("cDeptGUID")
                                                && table.getName()
                                                        .equalsIgnoreCase(
                                                                "CM_Employee")) {
                                            // Employee department reference against CM_Department.
                                            // Leaving the field also calls onchangeDep.
                                            addedithtmlSB.append("<td align=\"left\" vAlign=\"middle\"><input" +
                                            		" style=\"width:160\"  ondblclick=\"ExecSetDep();\" " +
                                            		"onblur=\"checkReferCon(this,'CM_Department','cCode','S','L');onchangeDep();\"" +
                                            		" onfocus=\"checkReferOnfocus(this,'CM_Department','cGUID','S','L');\" " + " name='" 
													+ field.getName() + "'>");
											addedithtmlSB.append("<button class=\"referButton\" tabIndex=\"-1\"  name=\"gl_summImgBtn\" onClick=\"ExecSetDep();\" align=\"top\" >" + "</button>").append("</input>").append("</td>");
                                        } else if (!((field.getName()
                                                .toString()
                                                .equalsIgnoreCase("cAreaID")
                                                || field.getName()
                                                        .toString()
                                                        .equalsIgnoreCase(
                                                                "cAreaGUID")) && (table
                                                .getName()
                                                .equalsIgnoreCase(
                                                        "CM_Customer") || table
                                                .getName()
                                                .equalsIgnoreCase(
                                                        "CM_Supplier")))) {

                                            // Reached for every co field except cAreaID and
                                            // cAreaGUID of CM_Customer or CM_Supplier. Those two
                                            // fall through to the area reference at the end of
                                            // this chain.
                                            if (field.getName()
                                                    .toString()
                                                    .equalsIgnoreCase(
                                                            "cSupGUID")
                                                    && table
                                                            .getName()
                                                            .equalsIgnoreCase(
                                                                    "CM_Material")) {
                                                // 默认供货商参照
                                            	addedithtmlSB.append("<td align=\"left\" vAlign=\"middle\"><input" +
                                                		" style=\"width:160\"  " +
                                                		"ondblclick=\"ExecSetSupplyer();\" " +
                                                		"onblur=\"checkReferCon(this,'CM_Supplier','cCode','S','N');\"" +
                                                		"  onfocus=\"checkReferOnfocus(this,'CM_Supplier','cGUID','S','N');\" "+"name='" 
														+ field.getName() + "'>");
												addedithtmlSB.append("<button class=\"referButton\" tabIndex=\"-1\" name=\"gl_summImgBtn\" onClick=\"ExecSetSupplyer();\" align=\"top\" >" + "</button>").append("</input>").append("</td>");
                                            } else if (field.getName()
                                                    .toString()
                                                    .equalsIgnoreCase(
                                                            "cPositionGUID")
                                                    && table
                                                            .getName()
                                                            .equalsIgnoreCase(
                                                                    "CM_Material")) {
                                            	addedithtmlSB.append("<td align=\"left\" vAlign=\"middle\"><input" +
                                                		" style=\"width:160\"  " +
                                                		"ondblclick=\"ExecSetPosition();\" " +
                                                		"onblur=\"checkReferCon(this,'CM_Position','cCode','N','N');\"" +
                                                		"  onfocus=\"checkReferOnfocus(this,'CM_Position','cGUID','N','N');\" "+"name='" 
														+ field.getName() + "'>");
												addedithtmlSB.append("<button class=\"referButton\" tabIndex=\"-1\" name=\"gl_summImgBtn\" onClick=\"ExecSetPosition();\" align=\"top\" >" + "</button>").append("</input>").append("</td>");
                                            } else if (field.getName()
                                                    .toString()
                                                    .equalsIgnoreCase(
                                                            "cmDepartment")
                                                    && table
                                                            .getName()
                                                            .equalsIgnoreCase(
                                                                    "CM_Material")) {
                                            	addedithtmlSB.append("<td align=\"left\" vAlign=\"middle\"><input" +
                                                		" style=\"width:160\"  " +
                                                		"ondblclick=\"ExecSetDep1();\" " +
                                                		"onblur=\"checkReferCon(this,'CM_Department','cCode','S','L');\"" +
                                                		" onfocus=\"checkReferOnfocus(this,'CM_Department','cGUID','S','L');\" "+"name='" 
														+ field.getName() + "'>");
												addedithtmlSB.append("<button class=\"referButton\" tabIndex=\"-1\" name=\"gl_summImgBtn\" onClick=\"ExecSetDep1();\" align=\"top\" >" + "</button>").append("</input>").append("</td>");
											}
                                            else if (table.getName()
                                                    .equalsIgnoreCase(
                                                            "FA_CAlterMode")
                                                    && field.getName()
                                                            .equalsIgnoreCase(
                                                                    "cAcctGUID")) {
												addedithtmlSB.append("<td align=\"left\" vAlign=\"middle\"><input" +
                                            	" style=\"width:160\"  ondblclick=\"ExecSetMod1();\" " +
                                            	"onblur=\"checkReferCon(this,'GL_Account','cCode','S','L');\" " +
                                            	"   onfocus=\"checkReferOnfocus(this,'GL_Account','cGUID','S','L');\"   " +
                                            	"name='" + field.getName() + "'>");
												addedithtmlSB.append("<button class=\"referButton\" tabIndex=\"-1\" name=\"gl_summImgBtn\"  onClick=\"ExecSetMod1();\" align=\"top\" >" + "</button>").append("</input>").append("</td>");
                                            }
                                            else if (table.getName()
                                                    .equalsIgnoreCase(
                                                            "gl_summary")
                                                    && field.getName()
                                                            .equalsIgnoreCase(
                                                                    "cRelaAcct")) {
                                                // The gl_summary cRelaAcct input opens setMod on
                                                // double-click and has no reference button.
                                                addedithtmlSB.append(
                                                        "<td align=\"left\"><input " +
                                            			" style=\"width:160\"  ondblclick=\"setMod();\" name='")
										                .append(field.getName()).append(
							                                    "'/>");
											}
											else if (table.getName()
                                                    .equalsIgnoreCase(
                                                            "CM_Material")
                                                    && field.getName()
                                                            .equalsIgnoreCase(
                                                                    "cUnitGUID")) {
                                            	// 默认计量单位：按计量单位分类分组列出
                                                addedithtmlSB
                                                        .append(
                                                                "<td vAlign=\"middle\"><select style=\"width:180\" name=\"")
                                                        .append(
                                                                field.getName())
                                                        .append("\">");

                                                // Default unit select of CM_Material. For each
                                                // active unit class, a header option with value "0"
                                                // and the class name framed in dashes comes first,
                                                // then that class's active units. Example: a class
                                                // with two units adds three options, header first.
                                                // Choosing a header posts 0. One extra query runs
                                                // per class.
                                                StringBuffer sqlTem0 = new StringBuffer();
                                                sqlTem0
                                                        .append(
                                                                "select cGUID,cName from CM_UnitClass  where  iStatus=1 ");
                                                List dictList = dictManager
                                                .getList(sqlTem0.toString());
                                                if (!dictList.isEmpty()) {
                                                    for (int j = 0; j < dictList
                                                            .size(); j++) {
                                                        Map codeValueMap = (Map) dictList
                                                                .get(j);
                                                        addedithtmlSB
                                                                .append(
                                                                        "<option value=\"")
                                                                .append("0")
                                                                .append("\">")
                                                                .append(
                                                                        "----")
                                                                .append(
                                                                        htmlText(codeValueMap
                                                                                .get("cName")))
                                                                .append(
                                                                        "----")
                                                                .append(
                                                                        "</option>");
                                                        StringBuffer sqlTem1 = new StringBuffer();
                                                        sqlTem1
                                                                .append(
                                                                        "select cGUID,cName from CM_Unit  where  iStatus=1 and ")
                                                                .append(
                                                                        " cClassGUID='")
                                                                .append(
                                                                        codeValueMap
                                                                                .get("cGUID"))
                                                                .append("'");
                                                        List dictList1 = dictManager.getList(sqlTem1.toString());
                                                        if (!dictList1
                                                                .isEmpty()) {
                                                            for (int k = 0; k < dictList1
                                                                    .size(); k++) {
                                                                Map codeValueMap1 = (Map) dictList1
                                                                        .get(k);
                                                                addedithtmlSB
                                                                        .append(
                                                                                "<option value=\"")
                                                                        .append(
                                                                                htmlText(codeValueMap1
                                                                                        .get("cGUID")))
                                                                        .append(
                                                                                "\">")
                                                                        .append(
                                                                                " ")
                                                                        .append(
                                                                                htmlText(codeValueMap1
                                                                                        .get("cName")))
                                                                        .append(
                                                                                "</option>");
                                                            }
                                                        }
                                                    }
                                                }
                                                addedithtmlSB
                                                        .append("</select></td>");
                                            }
                                            else {
                                                // 下拉框，状态字段置灰
                                                if (field
                                                        .getName()
                                                        .toString()
                                                        .equalsIgnoreCase(
                                                                "iStatus")) {
                                                    // iStatus is rendered disabled. Browsers leave
                                                    // disabled controls out of a form submission, so
                                                    // this select posts no value.
                                                    addedithtmlSB
                                                            .append(
                                                                    "<td vAlign=\"middle\"><select style=\"width:180\" name=\"")
                                                            .append(
                                                                    field
                                                                            .getName())
                                                            .append(
                                                                    "\"  disabled>");
                                                } else {
                                                    addedithtmlSB
                                                            .append(
                                                                    "<td vAlign=\"middle\"><select style=\"width:180\" name=\"")
                                                            .append(
                                                                    field
                                                                            .getName())
                                                            .append("\">");
                                                }
                                                // Select options by seltable format: 0 fixed list, 1
                                                // one query, 2 two queries, 3 fixed first option
                                                // plus a query, 4 years.
                                                String[] selTableArr = field
                                                        .getSeltable().split(
                                                                "~");
                                                // Same fixed-list layout as the radio case, but with
                                                // no option preselected.
                                                if (selTableArr[0].equals("0")) {// 0固定选择框
                                                    String[] options = selTableArr[1]
                                                            .split("#");
                                                    for (int j = 0; j < options.length; j++) {
                                                        String[] codevalue = options[j]
                                                                .split(":");
                                                        addedithtmlSB
                                                                .append(
                                                                        "<option value=\"")
                                                                .append(
                                                                        codevalue[0])
                                                                .append(
                                                                        "\">")
                                                                .append(
                                                                        codevalue[1])
                                                                .append(
                                                                        "</option>");
                                                    }
                                                } else if (selTableArr[0]
                                                        .equals("1")) {
                                                    List dictList = dictManager
                                                            .getList(selTableArr[3]);// 读入对应的码值表
                                                    // Format 1: columns at 1 and 2 give the value and
                                                    // text of each row of the query at 3.
                                                    if (!dictList.isEmpty()) {
                                                        for (int j = 0; j < dictList
                                                                .size(); j++) {
                                                            Map codeValueMap = (Map) dictList
                                                                    .get(j);
                                                            addedithtmlSB
                                                                    .append(
                                                                            "<option value=\"")
                                                                    .append(
                                                                            htmlText(codeValueMap
                                                                                    .get(selTableArr[1])))
                                                                    .append(
                                                                            "\">")
                                                                    .append(
                                                                            htmlText(codeValueMap
                                                                                    .get(selTableArr[2])))
                                                                    .append(
                                                                            "</option>");

                                                        }
                                                    }

                                                } else if (selTableArr[0]
                                                        .equals("2")) {
                                                    // Format 2 layout is
                                                    // "2~valueColumn~label~query~valueColumn2~textColumn2~query2".
                                                    // Every row of the first query gets the same literal
                                                    // label from element 2. The second query's rows
                                                    // follow, with their own columns.
                                                    List dictList = dictManager
                                                            .getList(selTableArr[3]);// 读入对应的码值表
                                                    for (int j = 0; j < dictList
                                                            .size(); j++) {
                                                        Map codeValueMap = (Map) dictList
                                                                .get(j);

                                                        addedithtmlSB.append(
                                                                "<option value=\"")
                                                                .append(
                                                                        htmlText(codeValueMap
                                                                                .get(selTableArr[1])))
                                                                .append(
                                                                        "\">")
                                                                .append(
                                                                        selTableArr[2])
                                                                .append(
                                                                        "</option>");

                                                    }
                                                    List dictList_0 = dictManager
                                                            .getList(selTableArr[6]);// 读入对应的码值表
                                                    for (int j = 0; j < dictList_0
                                                            .size(); j++) {
                                                        Map codeValueMap = (Map) dictList_0
                                                                .get(j);

                                                        addedithtmlSB.append(
                                                                "<option value=\"")
                                                                .append(
                                                                        htmlText(codeValueMap
                                                                                .get(selTableArr[4])))
                                                                .append(
                                                                        "\">")
                                                                .append(
                                                                        htmlText(codeValueMap
                                                                                .get(selTableArr[5])))
                                                                .append(
                                                                        "</option>");

                                                    }

                                                } else if (selTableArr[0]
                                                        .equals("3")) {
                                                    // Format 3 layout is
                                                    // "3~firstValue~firstText~valueColumn~textColumn~query".
                                                    // The fixed first option always leads the list.
                                                    addedithtmlSB.append(
                                                            "<option value=\"")
                                                            .append(
                                                                    selTableArr[1])
                                                            .append("\">")
                                                            .append(
                                                                    selTableArr[2])
                                                            .append("</option>");
                                                    // 客户、供应商的部门和人员只取本公司的
                                                    String sql = selTableArr[5];
                                                    // For CM_Customer and CM_Supplier, the department
                                                    // and employee lists replace the configured query.
                                                    // They take only active leaf rows of the current
                                                    // company, ordered by name, while keeping the value
                                                    // and text columns from elements 3 and 4.
                                                    if (field
                                                            .getName()
                                                            .toString()
                                                            .equalsIgnoreCase(
                                                                    "cDeptGUID")
                                                            && (table
                                                                    .getName()
                                                                    .equalsIgnoreCase(
                                                                            "CM_Customer") || table
                                                                    .getName()
                                                                    .equalsIgnoreCase(
                                                                            "CM_Supplier"))) {
                                                        String cOrg = commonDealing
                                                                .getComPany();
                                                        sql = "select cGUID,cName from CM_Department where iStatus=1 and iLeaf=1 and "
                                                                + "ccompguid='"
                                                                + cOrg
                                                                + "' order by cName";
                                                    } else if (field.getName()
                                                            .toString()
                                                            .equalsIgnoreCase(
                                                                    "cEmpGUID")
                                                            && (table
                                                                    .getName()
                                                                    .equalsIgnoreCase(
                                                                            "CM_Customer") || table
                                                                    .getName()
                                                                    .equalsIgnoreCase(
                                                                            "CM_Supplier"))) {
                                                        String cOrg = commonDealing
                                                                .getComPany();
                                                        sql = "select cGUID,cName from CM_Employee where iStatus=1 and iLeaf=1 and "
                                                                + "ccompguid='"
                                                                + cOrg
                                                                + "' order by cName";
                                                    }
                                                    List dictList_0 = dictManager
                                                            .getList(sql);// 读入对应的码值表
                                                    if (!dictList_0.isEmpty()) {
                                                        for (int j = 0; j < dictList_0
                                                                .size(); j++) {
                                                            Map codeValueMap = (Map) dictList_0
                                                                    .get(j);

                                                            addedithtmlSB
                                                                    .append(
                                                                            "<option value=\"")
                                                                    .append(
                                                                            htmlText(codeValueMap
                                                                                    .get(selTableArr[3])))
                                                                    .append(
                                                                            "\">")
                                                                    .append(
                                                                            htmlText(codeValueMap
                                                                                    .get(selTableArr[4])))
                                                                    .append(
                                                                            "</option>");

                                                        }
                                                    }

                                                }
                                                // 年份：从起始年份到当前年份
                                                else if (selTableArr[0]
                                                        .equals("4")) {
                                                    // Format 4 is "4~startYear". The start year is
                                                    // always the first option.
                                                    addedithtmlSB.append(
                                                            "<option value=\"")
                                                            .append(
                                                                    selTableArr[1])
                                                            .append("\">")
                                                            .append(
                                                                    selTableArr[1])
                                                            .append("</option>");
                                                    Calendar cal = Calendar
                                                            .getInstance();
                                                    int year = cal
                                                            .get(Calendar.YEAR);
                                                    // A non-numeric start year makes parseInt throw
                                                    // NumberFormatException.
                                                    int yearsel = Integer
                                                            .parseInt(selTableArr[1]);
                                                    // Adds each year after the start up to the current
                                                    // year. Example: start Y and current year Y+3 give
                                                    // Y, Y+1, Y+2, Y+3. A start at or after the current
                                                    // year leaves only the start year.
                                                    if (year > yearsel) {
                                                        for (int k = 0; k < year
                                                                - yearsel; k++) {
                                                            addedithtmlSB
                                                                    .append(
                                                                            "<option value=\"")
                                                                    .append(
                                                                            yearsel
                                                                                    + 1
                                                                                    + k)
                                                                    .append(
                                                                            "\">")
                                                                    .append(
                                                                            yearsel
                                                                                    + 1
                                                                                    + k)
                                                                    .append(
                                                                            "</option>");
                                                        }
                                                    }
                                                }
                                                addedithtmlSB.append("</select></td>");
                                            }
                                        } else {
                                            // 客户、供应商的地区参照
                                            addedithtmlSB.append("<td align=\"left\" vAlign=\"middle\"><input" +
                                            		" style=\"width:160\"  ondblclick=\"ExecSetArea();\" " +
                                            		"onblur=\"checkReferCon(this,'CM_AreaClass','cCode','N','L');\"" +
                                            		"  onfocus=\"checkReferOnfocus(this,'CM_AreaClass','cGUID','N','L');\" " + "name='"
													+ field.getName() + "'>");
											// Area reference for cAreaID and cAreaGUID of
											// customers and suppliers, checked against
											// CM_AreaClass.
											addedithtmlSB.append("<button class=\"referButton\" tabIndex=\"-1\" name=\"gl_summImgBtn\"  onClick=\"ExecSetArea();\" align=\"top\" >" + "</button>").append("</input>").append("</td>");
                                        }
                                    }
                                    // Every visible field takes exactly one slot here, whatever
                                    // its control type.
                                    fieldInTab_num++;
                                    // 银行账户科目后附加对应币种
                                    if (table.getName().equalsIgnoreCase("CM_BankLine")
                                            && field.getName().equalsIgnoreCase("cAcctGUID")) {
                                    		// The bank account's currency label and disabled input
                                    		// are appended without advancing the counter. They fit
                                    		// the row only when cAcctGUID sits in the left-hand
                                    		// slot. Being disabled, the input is not part of the
                                    		// submitted form.
                                    		addedithtmlSB.append("<td vAlign=\"middle\" align=\"right\">对应币种&nbsp;&nbsp;</td>")
                                                    .append("<td><input type='text'  style=\"width:180\" ")
                                                    .append(" name='")
                                                    .append("cAcctCur")
                                                    .append("'  id='")
                                                    .append("cAcctCur")
                                                    .append("1")
                                                    .append("'  disabled" + "/>");
                                            addedithtmlSB.append("</td>");
                                    }
                                    
                                    // Closes the row once the right-hand slot has been filled.
                                    if (fieldInTab_num % 2 == 0)
                                        addedithtmlSB.append("</tr>");
                                }
                            }
                        }
                    }
                }
            } // 组合成table表单结束
            // Ends this tab's field grid. The blocks below add per-table containers inside the
            // same tab div.
            addedithtmlSB.append("</table>");

            // 自定义辅助核算容器
            if (table.getName().equalsIgnoreCase("GL_AcctItemType")
                    || "PR_AcctItemType".equalsIgnoreCase(table.getName())) {
                // Appended inside every tab's div for these two tables, not only one tab.
                addedithtmlSB.append("<div id=\"").append("zdy_fzhs").append(
                        "\"  class=\"ylayout-inactive-content\">");
                addedithtmlSB.append("</div>");

            }

            // For FA_CAlterMode this block is appended inside every tab's div.
            if (table.getName().equalsIgnoreCase("FA_CAlterMode")) {
                addedithtmlSB
                        .append("<table width=\"100%\" height=\"100%\" id=\"alterMode\" style=\"\"><tr width=\"100%\" height=\"100%\"><td width=\"80%\" height=\"100%\" vAlign=\"top\"><div><div id=\"")
                        .append("MatStkQTY_Mode")
                        .append(
                                "\" style=\"MARGIN-Left: 4px;MARGIN-Right: 5px;MARGIN-Top: 5px;\" height=\"200\"></div></div></td><td width=\"20%\" vAlign=\"top\"><br><div id=\"090825Calb1\"></div><br><br><div id=\"090825Calb2\">")
                        .append(
                                "</div></td> </tr></table>");
            }
            // For CM_Material and the other tables that follow, each container is added only in
            // the tab whose name matches, ignoring case.
            if (table.getName().equalsIgnoreCase("CM_Material")
                    && tabname.equalsIgnoreCase("qtxxtab")) {
                addedithtmlSB
                        .append("<table width=\"100%\" height=\"100%\"><tr width=\"100%\" height=\"100%\"><td width=\"80%\" height=\"100%\" vAlign=\"top\"><div><div id=\"")
                        .append("MatStkQTY_Mode")
                        .append(
                                "\" style=\"MARGIN-Left: 4px;MARGIN-Right: 5px;\" MARGIN-Top: 5px;\" height=\"185\"></div></div></td><td width=\"20%\" vAlign=\"top\"><br><div id=\"090825Matb1\"></div><br><br><div id=\"090825Matb2\">")
                        .append(
                                "</div></td> </tr></table>");
            }

            if (table.getName().equalsIgnoreCase("CM_Material")
                    && tabname.equalsIgnoreCase("freeTab")) {
                addedithtmlSB
                        .append("<table width=\"100%\" height=\"100%\"><tr width=\"100%\" height=\"100%\"><td width=\"98%\" height=\"100%\" vAlign=\"top\"><div id=\"")
                        .append("MatFree_Mode")
                        .append(
                                "\" style=\"MARGIN-Left: 4px;MARGIN-Right: 4px;\"  height=\"260\"></div></td></tr></table>");
            }
            if (table.getName().equalsIgnoreCase("CM_Material")
                    && tabname.equalsIgnoreCase("dwhsxxTab")) {
                addedithtmlSB
                        .append("<table width=\"100%\" height=\"100%\"><tr width=\"100%\" height=\"100%\"><td width=\"80%\" height=\"100%\" vAlign=\"top\"><div><div id=\"")
                        .append("MatUnitConversion")
                        .append(
                                "\" style=\"MARGIN-Left: 4px;MARGIN-Right: 5px;\" MARGIN-Top: 5px;\" height=\"185\"></div></div></td><td width=\"20%\" vAlign=\"top\"><br></td></tr></table>");
            }

            if (table.getName().equalsIgnoreCase("CM_Employee")
                    && tabname.equalsIgnoreCase("gzxxtab")) {
                addedithtmlSB
                        .append("<table width=\"100%\" height=\"100%\"><tr width=\"100%\" height=\"100%\"><td width=\"80%\" height=\"100%\" vAlign=\"top\"><div><div id=\"")
                        .append("MatStkQTY_Mode")
                        .append(
                                "\"  style=\"MARGIN-Left: 4px;MARGIN-Right: 5px;MARGIN-Top: 3px;MARGIN-Botton: 5px;\" height=\"158\"></div></div></td><td width=\"20%\" vAlign=\"top\"><br><div id=\"090825Empb1\"></div><br><br><div id=\"090825Empb2\">")
                        .append(
                                "</div></td> </tr></table>");
            }

            if (table.getName().equalsIgnoreCase("GL_Account")
                    && tabname.equalsIgnoreCase("hsxmtab")) {
                addedithtmlSB
                        .append("<table width=\"100%\" height=\"100%\"><tr width=\"100%\" height=\"100%\"><td width=\"98%\" height=\"100%\" vAlign=\"top\"><div><div id=\"")
                        .append("MatStkQTY_Mode")
                        .append(
                                "\" style=\"MARGIN-Left: 4px;MARGIN-Right: 4px;\"  height=\"320\"></div></div></td></tr></table>");
            }

            // Closes the div opened for this tab. Everything since the tab start lies inside it.
            addedithtmlSB.append("</div>"); // tab结束符
        } // 页签结束

        // 辅助核算类型需要额外的下拉内容
        if (table.getName().equalsIgnoreCase("GL_AcctItemType")
                || "PR_AcctItemType".equalsIgnoreCase(table.getName())) {
            // Stored only for the two item-type tables. For other tables this method does not set
            // it.
            String sel = getSel_AcctItemType().toString();
            db.setSel_AcctItemType(sel);
        }

        // 将这些信息赋值给DictBean对象
        db.setNameStr(nameSB.toString());// 数据库对应的名称字
        db.setCnnameStr(cnnameSB.toString());// 该字段对应的中文名称
        db.setWidthStr(widthSB.toString());// 该字段对应的宽度
        db.setWebtypeStr(webtypeSB.toString());// 该字段对应的类型
        db.setDatatypeStr(datatypeSB.toString());
        // The whole add/edit form markup, one div per tab in tab order.
        db.setAddedithtml(addedithtmlSB.toString());
        // Tab names and titles in the same order as the tab divs.
        db.setTabArray(tabArray);
    }

    /**
     * Escapes the five HTML-special characters so a database value can sit inside a quoted
     * attribute or text. Example: a & "b" becomes a &amp; &quot;b&quot;. A null value comes out as
     * the text "null", via String.valueOf.
     */
    private static String htmlText(Object value) {
        String text = String.valueOf(value);
        // Sized to the input length. The buffer grows when entities lengthen the text.
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

	//按选中的字段设置nameStr、cnnameStr、widthStr、webtypeStr、datatypeStr、addedithtml、tabArray
	private void setSelOtherStr(Table table, DictBean db, HashMap resultitem) {

		StringBuffer nameSB = new StringBuffer();
		StringBuffer cnnameSB = new StringBuffer();
		StringBuffer widthSB = new StringBuffer();
		StringBuffer datatypeSB = new StringBuffer();
		StringBuffer webtypeSB = new StringBuffer();

		StringBuffer addedithtmlSB = new StringBuffer();

		boolean first = true;

		String tabArray[][] = new String[table.getTab().size()][2];

		for (int i = 0; i < resultitem.size(); i++) { 
			String value = (String) resultitem.get(String.valueOf(i));

			Field field = null;

			for (int j = 0; j < table.getField().size(); j++) {
				Field field1 = (Field) table.getField().get(j);

				if (field1.getName().equals(value)) {
					field = field1;
					break;
				}
			}

			String datatype_temp = "";

			if (field.getDatatype().equals("0"))
				datatype_temp = "str";
			else if (field.getDatatype().equals("1"))
				datatype_temp = "int";
			else if (field.getDatatype().equals("2"))
				datatype_temp = "date";
			else if (field.getDatatype().equals("3"))
				datatype_temp = "date";

			String webtype_temp = "";

			if (field.getWebtype().equals("calendar")
					|| field.getWebtype().equals("co"))
				webtype_temp = "ed";
			else
				webtype_temp = field.getWebtype();

			if (first) {
				nameSB.append(field.getName());
				cnnameSB.append(field.getCnname());
				widthSB.append(field.getWidth());
				webtypeSB.append(webtype_temp);
				datatypeSB.append(datatype_temp);

				first = false;
			} else {
				nameSB.append(",").append(field.getName());
				cnnameSB.append(",").append(field.getCnname());
				widthSB.append(",").append(field.getWidth());
				webtypeSB.append(",").append(webtype_temp);
				datatypeSB.append(",").append(datatype_temp);
			}
		}

		db.setNameStr(nameSB.toString());
		db.setCnnameStr(cnnameSB.toString());
		db.setWidthStr(widthSB.toString());
		db.setWebtypeStr(webtypeSB.toString());
		db.setDatatypeStr(datatypeSB.toString());

		db.setAddedithtml(addedithtmlSB.toString());
		db.setTabArray(tabArray);
	}

	
	/*
	 * 获得总帐科目树的XML
	 */
	private String getGLAccountTreeXml(Table table) {
		StringBuffer tempSB = new StringBuffer();
		String rootvalue = "";
		String rootname = "";
		String rootiLeaf = "";
		tempSB
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows>");
		List firstNode = dictManager.getGLAccountTreeRoot();
		if (!firstNode.isEmpty()) {
			for (int i = 0; i < firstNode.size(); i++) {
				Map rootvalueMap = (Map) firstNode.get(i);
				rootvalue = rootvalueMap.get("cGUID") + "";
				rootname = rootvalueMap.get("cName") + "";
				rootiLeaf = rootvalueMap.get("iLeaf") + "";
				try {
					tempSB.append(getGLAccountTreeAllXml(table, rootvalue,
							rootname, rootiLeaf));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		tempSB.append("</rows>");
		
		return tempSB.toString();
	}
	
	private String getGLAccountTreeAllXml(Table table, String rootvalue,
			String rootname, String rootiLeaf) {
		StringBuffer tempSB = new StringBuffer();
		String value = "";
		//如果是叶子，设置小图标
		tempSB.append("<row id=\"" + "GL_AccountType"+rootvalue + "\" >");
		if (rootiLeaf.equalsIgnoreCase("0")) {
			tempSB
					.append(
							"<cell image=\"../../../../../../gl/GLrdBase/imgs/folder.gif\"><![CDATA[")
					.append(rootname).append("]]></cell>");
		} else {
			if (dictManager.checkHasGLAccountSubTreeRoot(rootvalue)) {
				tempSB
						.append(
								"<cell image=\"../../../../../../gl/GLrdBase/imgs/folder.gif\"><![CDATA[")
						.append(rootname).append("]]></cell>");
			} else {
				tempSB.append("<cell image=\"leaf.gif\"><![CDATA[").append(
						rootname).append("]]></cell>");
			}
		}

		for (int i = 0; i < table.getField().size() - 3; i++) {
			Field field = (Field) table.getField().get(i + 1);
			if (!field.getShow().equalsIgnoreCase("H")) {
				tempSB.append("<cell><![CDATA[").append(value).append("]]></cell>");
			}
		}
		tempSB.append("<cell><![CDATA[").append(rootiLeaf).append(
				"]]></cell>");
		//为了传值
		tempSB.append("<cell><![CDATA[").append(rootvalue).append(
		"]]></cell>");

		if (rootiLeaf.equalsIgnoreCase("1")) {	
			tempSB.append(getGLAccountSubTreeXml(table, rootvalue));
		} else {
			List l = dictManager.getGLAccountSortDownLevelListSql(rootvalue);
			for (int j = 0; j < l.size(); j++) {
				Map tm = (Map) l.get(j);
				rootvalue=tm.get("cGUID").toString();
				rootname=tm.get("cName").toString();
				rootiLeaf=tm.get("iLeaf").toString();
				tempSB.append(getGLAccountTreeAllXml(table, rootvalue,
						rootname, rootiLeaf));
			}
		}
		tempSB.append("</row>");
		return tempSB.toString();
	}
	
	/*
	 * 获取总账科目子树Xml
	 */
	private String getGLAccountSubTreeXml(Table table, String SortRootvalue) {
		StringBuffer tempSB = new StringBuffer();		
		String field1 = table.getFieldkey();		
		String field2 = table.getRalfield();

		String rootvalue = "000000";
		tempSB
				.append(getGLAccountSubTreeAllXml(table, field1,
						field2, rootvalue,SortRootvalue));
		return tempSB.toString();
	}
	
	/*
	 * 获取总账科目子树Xml
	 */
	private String getGLAccountSubTreeAllXml(Table table, String field1,
			String field2, String rootvalue,String SortRootvalue) {
		List l = dictManager.getDownLevelListSql(table, 
				field2, rootvalue, "cAcctTypeGUID",SortRootvalue);
		
		StringBuffer tempSB = new StringBuffer();
		if (!l.isEmpty()) {
			for (int i = 0; i < l.size(); i++) {
				Map m = (Map) l.get(i);
				String id = "";

				if (table.getGuidfield() != null
						&& table.getGuidfield().trim().length() > 0) {
					id = m.get(table.getGuidfield()).toString();
				} else {
					id = m.get(field1).toString();
				}
				
				tempSB.append("<row id=\"" + id + "\" >");

				for (int ii = 0; ii < table.getField().size(); ii++) {
					Field f = (Field) table.getField().get(ii);
					if (!f.getShow().equalsIgnoreCase("H")) {
						String value = "";
						if (m.get(f.getName()) == null)
							value = "";
						else
							value = m.get(f.getName()).toString().trim();

						if (f.getName().toString().equalsIgnoreCase(
								"iBalanceDir")) {
							if (value.toString().equals("1")) {
								value = "借";
							} else if (value.toString().equals("-1")) {
								value = "贷";
							}
						}
						if (f.getName().toString()
								.equalsIgnoreCase("iAdjustRate")) {
							if (value.toString().equals("1")) {
								value = "是";
							} else if (value.toString().equals("0")) {
								value = "否";
							}
						}
						if (f.getName().toString().equalsIgnoreCase(
								"iProfitLoss")) {
							if (value.toString().equals("1")) {
								value = "是";
							} else if (value.toString().equals("0")) {
								value = "否";
							}
						}
						if (f.getName().toString().equalsIgnoreCase("iCash")) {
							if (value.toString().equals("1")) {
								value = "是";
							} else if (value.toString().equals("0")) {
								value = "否";
							}
						}
						if (f.getName().toString().equalsIgnoreCase("iBank")) {
							if (value.toString().equals("1")) {
								value = "是";
							} else if (value.toString().equals("0")) {
								value = "否";
							}
						}
						if (f.getName()
								.toString().equalsIgnoreCase("iJournal")) {
							if (value.toString().equals("1")) {
								value = "是";
							} else if (value.toString().equals("0")) {
								value = "否";
							}
						}
						if (f.getName()
								.toString().equalsIgnoreCase("iContact")) {
							if (value.toString().equals("1")) {
								value = dictManager.getIContactString(id,0);
								if (value.equals("否")) {
									value = "是";
								}
							} else if (value.toString().equals("0")) {
								value = "否";
							}
						}
						if (f.getName()
								.toString().equalsIgnoreCase("iCashFlow")) {
							if (value.toString().equals("1")) {
								value =   "是";
								
							} else if (value.toString().equals("0")) {
								value =  "否";
							}
						}
						if (f.getName()
								.toString().equalsIgnoreCase("iAcctItem")) {
							if (value.toString().equals("1")) {
								value = dictManager.getIContactString(id,1);
								if (value.equals("否")) {
									value = "是";
								}
							} else if (value.toString().equals("0")) {
								value = dictManager.getIContactString(id,1);
							}
						}
						if (f.getName()
								.toString().equalsIgnoreCase("iCashFlowDir")) {
							if (value.toString().equals("0")) {
								value = "无限制";
								
							} else if (value.toString().equals("1")) {
								value = "借方流入";
							}else if (value.toString().equals("2")) {
								value = "借方流出";
							}
						}
						if (f.getName()
								.toString().equalsIgnoreCase("iBookType")) {
							if (value.toString().equals("1")) {
								value = "金额式";
								
							} else if (value.toString().equals("2")) {
								value = "外币金额式";
							}else if (value.toString().equals("3")) {
								value = "数量金额式";
							}else if (value.toString().equals("4")) {
								value = "外币数量式";
							}
						}
						if (f.getName()
								.toString().equalsIgnoreCase("cCtrlAcct")) {
							if (value.toString().equalsIgnoreCase("AR")) {
								value = "应收系统";
								
							} else if (value.toString().equalsIgnoreCase("AP")) {
								value = "应付系统";
							}else if (value.toString().equalsIgnoreCase("IA")) {
								value = "存货核算";
							}
						}
						if (f.getName()
								.toString().equalsIgnoreCase("cTimeStamp")) {
							if (value.toString().equals("")) {
								value = "null";								
							} 
						}
						
						if (f.getName().toString().equalsIgnoreCase("iStatus")) {
							if (value.toString().equalsIgnoreCase("1")) {
								value = "有效";								
							}
							else if (value.toString().equalsIgnoreCase("2")) {
								value = "禁用";
							}
						}
						
						if (f.getName().toString().equalsIgnoreCase("cUOMGUID")) {
							List cUOMGUid=dictManager.getcUOMGUID();
							if(!cUOMGUid.isEmpty()){
								for(int k=0;k<cUOMGUid.size();k++){
										Map mm = (Map) cUOMGUid.get(k);
										if((mm.get("cGUID")+"").equalsIgnoreCase(value))
										{
											value=(mm.get("cName")+"");
										}
										
								}
							}
							
						}
						if (f.getName().toString().equalsIgnoreCase("cCurGUID")) {
							if(value.toString().trim().equals("") || value==null)
							{
								value="";
							}else
							{
								List list = dictManager.getGLAccountCCurGUID(value);
								if (!list.isEmpty()) {
									Map map = (Map) list.get(0);
									if (map.get("cName") != null) {
										value = (String) map.get("cName");
									}
								}
							}
						}
						
						// 树形列：非叶子节点用文件夹图标，叶子节点用叶子图标
						if (f.getWebtype().equalsIgnoreCase("tree")
								&& (m.get("iLeaf") + "").equalsIgnoreCase("0")) {
							tempSB
									.append(
											"<cell image=\"../../../../../../gl/GLrdBase/imgs/folder.gif\"><![CDATA[")
									.append(value).append("]]></cell>");

						} else if (f.getWebtype().equalsIgnoreCase("tree")
								&& m.get("iLeaf").toString().equalsIgnoreCase(
										"1")) {
							tempSB.append("<cell image=\"leaf.gif\"><![CDATA[")
									.append(value).append("]]></cell>");
						} else {
							tempSB.append("<cell><![CDATA[").append(value)
									.append("]]></cell>");
						}
					}
				}

				if (m.get("iLeaf").toString().equalsIgnoreCase("0")) {
					tempSB.append(getGLAccountSubTreeAllXml(table, field1, field2,
							m.get(field1).toString(),SortRootvalue));
				}

				tempSB.append("</row>");
			}
		}
		return tempSB.toString();
	}

	public Map getCheckItem_Currency(Map paramM) {

		DictBean db = new DictBean();
		
		Map<String,Object> rtnMap=new HashMap<String,Object>();
		String cGUID =paramM.get("id_curr")+"";
		int current = Integer.parseInt(paramM.get("nowpage_hl")+"");
		//合并会计期间
		String iMonth=paramM.get("iMonth_hl")+"";
		String iYear=paramM.get("iYear_hl")+"";
		String iFix=paramM.get("iFix_hl")+"";

		String msg = "";
		Table table = null;
		try {
			table = DictUtil.getTable("", "GL_ExchangRate");//到文件当中查找文件
		} catch (Exception e) {
			msg = "找不到基础设置定义文件或文件定义错误！";
			rtnMap.put("msg", msg);
			return rtnMap;
		}
		//设置显示的最多行数
		int pagesize = table.getPagesize();
		// 总共的行数
		int totalrow = 0;
		
		Calendar calendar = Calendar.getInstance();
		Date trialTime = new Date();
		calendar.setTime(trialTime);

		
		//判断是否通过币种及相对应的日期得到的，若是此时的日期应为那个日期
		totalrow = dictManager.getDropList(cGUID,iYear,iMonth,iFix);
		String dictXmlStr = "";
		List listRa = null;
		StringBuffer select_hl=new StringBuffer();//汇率日期拼接的HTML
		String sqlGetYear="select iYear from GL_period group by iYear order by iYear";
		List listGetYear= dictManager.getList(sqlGetYear);
		current = dealCurrent(totalrow, current, pagesize);
		
		if (totalrow == 0) {
			listRa = null;
		} else {
			try {
				listRa = dictManager.getRate(table, current,
						pagesize, "", "", null, totalrow,iYear,iMonth,iFix,cGUID);
			} catch (Exception e) {
				msg = "数据检索出错，请检查数据表，删除不良数据！";
				e.printStackTrace();
			}
		}
		
		if(iFix.equals("1"))//判断合并会计期间标志取值0：单月；1：整体
		{
			if(listGetYear.isEmpty())
			{
				select_hl.append("<select name=GL_ExchangRate style='width:60' >");
				select_hl.append("<option value='").append("").append("'>")
				.append("").append("</option>");
				select_hl.append("</select> 年");
				select_hl.append("<input type=\"hidden\" name=GL_ExchMonth style='width:60;visibility:hidden;' value=\"\" disabled>");
				
			}else{
				select_hl.append("<select name=GL_ExchangRate style='width:60' >");
				for (int i=0; i<listGetYear.size();i++){
					Map map=(Map)listGetYear.get(i);
					if ((map.get("iYear") + "").equals(iYear))
						select_hl.append("<option value='")	.append(iYear).append("' selected>").append(iYear).append("</option>");
					else
						select_hl.append("<option value='") .append(map.get("iYear") + "").append("'>")
						 .append(map.get("iYear") + "").append("</option>");
				}
				select_hl.append("</select>年");
				select_hl.append("<input type=\"hidden\" name=GL_ExchMonth style='width:60;visibility:hidden;' value=\"\" disabled>");
			}
		}else{
			if(listGetYear.isEmpty())
			{
				select_hl.append("<select name=GL_ExchangRate style='width:60' >");
				select_hl.append("<option value='").append("").append("'>")
				.append("").append("</option>");
				select_hl.append("</select> 年&nbsp;&nbsp;");
				
				select_hl.append("<select name=GL_ExchMonth style='width:60'>");
				select_hl.append("<option value='").append("").append("'>")
				.append("").append("</option>");
				select_hl.append("</select>月");
			}else{
				select_hl.append("<select name=GL_ExchangRate style='width:60' >");
				for (int i=0; i<listGetYear.size();i++){
					Map map=(Map)listGetYear.get(i);
					if ((map.get("iYear") + "").equals(iYear))
						select_hl.append("<option value='")	.append(iYear).append("' selected>").append(iYear).append("</option>");
					else
						select_hl.append("<option value='") .append(map.get("iYear") + "").append("'>")
						 .append(map.get("iYear") + "").append("</option>");
				}
				select_hl.append("</select>年&nbsp;&nbsp;");
				
				select_hl.append("<select name=GL_ExchMonth style='width:60' >");
				for (int i=1;i<13;i++)
				{
					if (iMonth.equals(i+""))
						select_hl.append("<option value='")	.append(iMonth).append("' selected>").append(iMonth).append("</option>");
				
				else
					select_hl.append("<option value='").append(i).append("'>")
					 .append(i).append("</option>");
				}
				select_hl.append("</select>月");
			}
		}
		try {
			dictXmlStr = getListXml(listRa, table);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(iFix.equals("1"))//判断合并会计期间标志取值0：单月；1：整体
		{
			for(int i = 0; i < table.getField().size(); i++) {
				Field f = (Field) table.getField().get(i);

				if(f.getName().equalsIgnoreCase("iMonth"))
				{
					f.setShow("Y");
				}
				if(f.getName().equalsIgnoreCase("dCurDate"))
				{
					f.setShow("N");
				}
			}
		}
		setOtherStr_hl(table, db);
		
		db.setPagesize(pagesize);
		db.setTable(table);
		db.setTotalrow(totalrow);
		db.setXml(dictXmlStr);
		db.setSelect_hl(select_hl+"");
		
		rtnMap.put("xml", dictXmlStr);
		rtnMap.put("current", current);
		rtnMap.put("pagesize", pagesize);
		rtnMap.put("totalrow", totalrow);
		rtnMap.put("table", table);
		rtnMap.put("msg", msg);
		rtnMap.put("select_hl", select_hl.toString());
		
		rtnMap.put("nameStr", db.getNameStr());
		rtnMap.put("cnnameStr", db.getCnnameStr());
		rtnMap.put("widthStr", db.getWidthStr());
		rtnMap.put("webtypeStr", db.getWebtypeStr());
		rtnMap.put("datatypeStr", db.getDatatypeStr());

		rtnMap.put("addedithtml", db.getAddedithtml());
		rtnMap.put("tabArray", db.getTabArray());
		return rtnMap;
	
	}
	/**币别*/
	public Map getInvCheckItem_Currency(Map paramM) {
		DictBean db=new DictBean();
		Map<String,Object> rtnMap=new HashMap<String,Object>();
		String cGUID=paramM.get("id_curr")+"";
		int current = Integer.parseInt(paramM.get("nowpage_hl") + "");
		String iMonth=paramM.get("iMonth_hl")+"";
		String iYear=paramM.get("iYear_hl")+"";
		String iFix=paramM.get("iFix_hl")+"";
		SessUtil.getSession().getServletContext().getRealPath("/");//工程路径：Document Root  
		String msg = "";           //定义异常提示语
		Table table = null;
		try {
			table = DictUtil.getTable("", "GL_ExchangRate");
		} catch (Exception e) {
			msg = "找不到基础设置定义文件或文件定义错误！";
			rtnMap.put("msg", msg);
			return rtnMap;
		}

		int pagesize = table.getPagesize();
		int totalrow = 0;   
		Calendar calendar =Calendar.getInstance();
		Date trialTime = new Date();
		calendar.setTime(trialTime);
		
		totalrow = dictManager.getInvDropList(cGUID,iYear,iMonth,iFix); // 获取记录总数
		String dictXmlStr="";
		List listRa = null;				// 存有各表中所有的数据 
		StringBuffer select_hl = new StringBuffer();
		String sqlGetYear="select iYear from GL_period group by iYear";
		List listGetYear =dictManager.getList(sqlGetYear);
		if (totalrow == 0) {
			listRa = null;
		} else {			
			try {
				//listRa是一个map集合
				listRa = dictManager.getInvRate(table, current, pagesize, "", "", null, totalrow, iYear, iMonth,iFix,cGUID);
			} catch (Exception e) {
				msg = "数据检索出错，请检查数据表，删除不良数据！";
				e.printStackTrace();
			}
		}
		//建立下拉列表  
		if(iFix.equals("1")){
		   if(listGetYear.isEmpty()){
		     select_hl.append("<select name=GL_ExchangRate style='width:60' >");
		     select_hl.append("<option value='").append("").append("'>").append("").append("</option>");
		     select_hl.append("</select> 年&nbsp;&nbsp;");
		     select_hl.append("<select name=GL_ExchMonth style='width:60;visibility:hidden;' disabled>");
		     select_hl.append("<option value='").append("").append("'>").append("").append("</option>");
		    
		     select_hl.append("</select>");
		   }else{
		     select_hl.append("<select name=GL_ExchangRate style='width:60' >");
			 for (int i=0;i<listGetYear.size();i++){
				 Map map = (Map)listGetYear.get(i);
				 if((map.get("iYear")+"").equals(iYear)){
				     select_hl.append("<option value='").append(iYear).append("' selected>").append(iYear).append("</option>");
			 
				 }else{
				     select_hl.append("<option value='").append(map.get("iYear")+"").append("'>").append(map.get("iYear")+"").append("</option>");
			 
				 }
			}
		     select_hl.append("</select>年&nbsp;&nbsp;");
		     select_hl.append("<select name=GL_ExchMonth style='width:60;visibility:hidden;' disabled>");
		     select_hl.append("<option value='").append("").append("'>").append("").append("</option>");
		    
		     select_hl.append("</select>");
		   }
		   }else{
		    if(listGetYear.isEmpty()){
			   
			     select_hl.append("<select name=GL_ExchangRate style='width:60' >");
			     select_hl.append("<option value='").append("").append("'>").append("").append("</option>");
			     select_hl.append("</select> 年&nbsp;&nbsp;");
			     select_hl.append("<select name=GL_ExchMonth style='width:60'>");
			     select_hl.append("<option value='").append("").append("'>").append("").append("</option>");
			     
			     select_hl.append("</select>月");
			   }else{
			     select_hl.append("<select name=GL_ExchangRate style='width:60' >");
				 for (int i=0;i<listGetYear.size();i++){
					 Map map = (Map)listGetYear.get(i);
					 if((map.get("iYear")+"").equals(iYear)){
					     select_hl.append("<option value='").append(iYear).append("' selected>").append(iYear).append("</option>");
				 
					 }else{
					     select_hl.append("<option value='").append(map.get("iYear")+"").append("'>").append(map.get("iYear")+"").append("</option>");
				 
					 }
				}
			     select_hl.append("</select>年&nbsp;&nbsp;");
			     select_hl.append("<select name=GL_ExchMonth style='width:60' >");
			     for (int i=1;i<13;i++){
					 if(iMonth.equals(i+"")){
					     select_hl.append("<option value='").append(iMonth).append("' selected>").append(iMonth).append("</option>");
				 
					 }else{
						 select_hl.append("<option value='").append(i).append("'>").append(i).append("</option>");
				 
					 }
			     }			     
			     select_hl.append("</select>月");
			    }
		  }
		dictXmlStr = getListXml(listRa, table);
		if(iFix.equals("1")){
			for(int i = 0; i < table.getField().size(); i++) {
				Field f = (Field) table.getField().get(i);
				if (f.getName().equalsIgnoreCase("iMonth")){
						f.setShow("Y");
				}
				if (f.getName().equalsIgnoreCase("dCurDate")){
					f.setShow("N");
			    }
			}	
		}
		setOtherStr_hl(table,db);
		db.setPagesize(pagesize);
		db.setTable(table);
		db.setTotalrow(totalrow);
		db.setXml(dictXmlStr);
		db.setSelect_hl(select_hl.toString());
		rtnMap.put("xml", dictXmlStr);
	    rtnMap.put("current", current);
	    rtnMap.put("pagesize", pagesize);
	    rtnMap.put("totalrow", totalrow);
	    rtnMap.put("table", table);
	    rtnMap.put("msg", msg);
	    rtnMap.put("select_hl", select_hl.toString());
	  //新增
	    rtnMap.put("nameStr", db.getNameStr());
	    rtnMap.put("cnnameStr", db.getCnnameStr());
	    rtnMap.put("widthStr", db.getWidthStr());
	    rtnMap.put("webtypeStr", db.getWebtypeStr());
	    rtnMap.put("datatypeStr", db.getDatatypeStr());
	    rtnMap.put("addedithtml", db.getAddedithtml());
	    rtnMap.put("tabArray", db.getTabArray());
	    //表数据有过滤字段的时候，过滤html
	    rtnMap.put("filterhtml", db.getFilterhtml());
		return rtnMap;
	}
	
	private void setOtherStr_hl(Table table,DictBean db) {
		StringBuffer nameSB = new StringBuffer();
		StringBuffer cnnameSB = new StringBuffer();
		StringBuffer widthSB = new StringBuffer();
		StringBuffer datatypeSB = new StringBuffer();
		StringBuffer webtypeSB = new StringBuffer();
		StringBuffer addedithtmlSB = new StringBuffer();
		StringBuffer filterSB = new StringBuffer();
		boolean first = true;
		String[][] tabArray = new String[table.getTab().size()][2];
		
		for(int i = 0, m = table.getField().size(); i < m; i++) {
			Field field = (Field) table.getField().get(i);
			String datatype_temp = "";
			if (field.getDatatype().equals("0")) {
				datatype_temp = "str";
			} else if (field.getDatatype().equals("1")) {
				datatype_temp = "int";
			} else if (field.getDatatype().equals("2")) {
				datatype_temp = "date";
			} else if (field.getDatatype().equals("3")) {
				datatype_temp = "date";
			}

			String webtype_temp = "";
			if (field.getWebtype().equals("calendar")||field.getWebtype().equals("co")||field.getWebtype().equals("ch")||field.getWebtype().equals("cb")) {
				webtype_temp = "ed";
			} else {
				webtype_temp = field.getWebtype();
			}

			if (first) {
				nameSB.append(field.getName());
				cnnameSB.append(field.getCnname());				
				widthSB.append(field.getWidth());
				webtypeSB.append(webtype_temp);
				datatypeSB.append(datatype_temp);
				first = false;
			} else {
				nameSB.append(",").append(field.getName());
				cnnameSB.append(",").append(field.getCnname());
				widthSB.append(",").append(field.getWidth());
				webtypeSB.append(",").append(webtype_temp);
				datatypeSB.append(",").append(datatype_temp);
			}
		}
		//combox的tab生成
		for(int t=0;t<table.getTab().size();t++){
			Tab tab = (Tab) table.getTab().get(t);
			String tabname = tab.getName();
			String tabtext = tab.getText();
			tabArray[t][0]=tabname;
			tabArray[t][1]=tabtext;
			addedithtmlSB.append("<div id=\"").append(tabname).append("\"    class=\"ylayout-inactive-content\">");
			addedithtmlSB.append("<table><tr><td width=\"15%\"></td><td width=\"35%\"></td><td width=\"15%\"></td><td width=\"35%\"></td></tr>");
			//下面生成当前tab的相关内容
			int fieldInTab_num = 0;
			for(int i = 0, m = table.getField().size(); i < m; i++) {
				Field field = (Field) table.getField().get(i);
				if(field.getTabname().equals(tabname) && !field.getName().equals(table.getGuidfield())){
					if(fieldInTab_num%2==0){
						//新增行							
						addedithtmlSB.append("<tr>");

						filterSB.append("<tr>");
					}	
					
					if (field.getName().equalsIgnoreCase("dCurDate")&&field.getShow().equalsIgnoreCase("N")){
						addedithtmlSB.append("<input type=\"hidden\"  style=\"width:180\" name=\"").append("dCurDate").append("_hl").append("\">");
					    
					}else{
						if(field.getNonull().equalsIgnoreCase("y")){
						   addedithtmlSB.append("<td vAlign=\"middle\"  align=\"right\"  >").append(field.getCnname()).append("<font color=red>*</font>").append("</td>");
					    }else{
						   addedithtmlSB.append("<td vAlign=\"middle\"  align=\"right\" >").append(field.getCnname()).append("&nbsp;&nbsp;").append("</td>");
					    }				    
					    String webtype = field.getWebtype();
					    if (webtype.equals("ed") || webtype.equals("txt") || webtype.equals("price") || webtype.equals("tree") || webtype.equals("dyn")) {
					    	addedithtmlSB.append("<td><input type=\"text\"  style=\"width:180\" name=\"").append(field.getName()).append("_hl").append("\"></td>");
					    	
					    } else if (webtype.equals("co")) {	//下拉框
					    	if(field.getName().toString().equalsIgnoreCase("iStatus")){
					    		addedithtmlSB.append("<td><select style=\"width:180\" name=\"").append(field.getName()).append("_hl").append("\"  disabled>");
					    	}else{
					    		addedithtmlSB.append("<td><select style=\"width:180\" name=\"").append(field.getName()).append("_hl").append("\">");
					        }
				            String[] selTableArr = field.getSeltable().split("~");
				            if (selTableArr[0].equals("0")) { //表示自定义选项
				    	        String[] options = selTableArr[1].split("#");      		            
				    	        for (int j = 0; j < options.length; j++) {
				    	        	String[] optionParts = options[j].split(":");
				    	        	addedithtmlSB.append("<option value=\"").append(optionParts[0]).append("\">").append(optionParts[1]).append("</option>");
				     	        }
				            } else if (selTableArr[0].equals("1")) {//表示选项取自数据表
				    	        List dictList = dictManager.getList(selTableArr[3]);
				    	        if (!dictList.isEmpty()) {
				    	        	for (int j = 0; j < dictList.size(); j++) {
				    	        		Map codeValueMap = (Map)dictList.get(j);
				    	        		addedithtmlSB.append("<option value=\"").append(codeValueMap.get(selTableArr[1])).append("\">")
				    	                .append(codeValueMap.get(selTableArr[2])).append("</option>");
				    	        	}
				    	        }
				             }
				    	     addedithtmlSB.append("</select></td>");				    	   
					    }else if(webtype.equals("calendar")){
					    	addedithtmlSB.append("<td><input type='text'  style=\"width:180\"  name='").append(field.getName()).append("_hl").append( "'  id='").append(field.getName()).append("1' onclick=\"showCalendar(this,'%Y-%m-%d',null,true);\" />");
					    	addedithtmlSB.append("</td>");
					    }
						fieldInTab_num++;	

						if(fieldInTab_num%2==0){
							addedithtmlSB.append("</tr>");

							filterSB.append("</tr>");
						}
					}
				}			
			}
			addedithtmlSB.append("</table>");
			filterSB.append("</table>");
		}	
		//设置了主键时添加隐藏的主键字段
		if(table.getGuidfield() != null && table.getGuidfield().trim().length() > 0){
			addedithtmlSB.append("<input type=\"hidden\"  style=\"width:180\" name=\"").append(table.getGuidfield()).append("_hl").append("\">");
		}			
		//构造结束值div闭合
		addedithtmlSB.append("</div>");
		filterSB.append("</div>");
		db.setNameStr(nameSB.toString());
	    db.setCnnameStr(cnnameSB.toString());
	    db.setWidthStr(widthSB.toString());
	    db.setWebtypeStr(webtypeSB.toString());
	    db.setDatatypeStr(datatypeSB.toString());
	    db.setAddedithtml(addedithtmlSB.toString());	
	    db.setFilterhtml(filterSB.toString());			
	    db.setTabArray(tabArray);
	}
	
	/***
	 * 科目中获取参照数据
	 */
	public Map getGL_AccountLine(Map paramM) {
		Map<String,Object> rtnMap=new HashMap<String,Object>();
		String id=paramM.get("id")+"";
		String rettem = "";
		boolean first = true;
		StringBuffer acc_cGUID = new StringBuffer();
		StringBuffer acc_cAcctItemTypeGUID = new StringBuffer();	
		List l = dictManager.getGL_AccountLine(id);
		if(!l.isEmpty()){
			for(int i = 0; i < l.size(); i++){
				Map m = (Map)l.get(i);
				if(first){
					acc_cGUID.append(m.get("cGUID")+"");
					acc_cAcctItemTypeGUID.append(m.get("cAcctItemTypeGUID")+"");
					first = false;
				}else{
					acc_cGUID.append(",").append(m.get("cGUID")+"");
					acc_cAcctItemTypeGUID.append(",").append(m.get("cAcctItemTypeGUID")+"");
				}
			}
		}	
		rettem = acc_cGUID.toString() + "-" + acc_cAcctItemTypeGUID.toString();
		rtnMap.put("rettem", rettem);		
		return rtnMap;
	}
	/***
	 * 科目参照行子表编辑
	 */
	public Map setGL_AccountLine_edit(Map paramM) {
		Map<String,Object> rtnMap=new HashMap<String,Object>();
		String id=paramM.get("id")+"";
		String AccountLine=paramM.get("AccountLine")+"";
		String[] ItemArr= new String[5];
		String[] AccountLineArr=AccountLine.split(",");
		dictManager.delGL_AccountLine(id);
		if(AccountLine.trim().equals(""))
			return rtnMap;
		for(int i=0;i<AccountLineArr.length;i++){
			String GUID = SimpleKey.getInstance().genKey();
			ItemArr[0]=GUID;
			ItemArr[1]=id;
			ItemArr[2]=AccountLineArr[i];
			ItemArr[3]="0";
			ItemArr[4]="1";
			dictManager.setGL_AccountLine(ItemArr);
		}
		return rtnMap;
	}
	public String ifTree(String id){
		List l = dictManager.iftree(id);	
		if(l.isEmpty()){
			return "0";
		}
		return "1";
	}
	/***
	 * 科目获取辅助核算代码信息
	 */
	public Map getfuhs_html(Map paramM) {
		Map<String,Object> rtnMap=new HashMap<String,Object>();
		String id=paramM.get("id")+"";
		StringBuffer addedithtmlSB = new StringBuffer();
		//表格框架
		addedithtmlSB.append("<table><tr><td width=\"15%\"></td><td width=\"35%\"></td><td width=\"15%\"></td><td width=\"35%\"></td></tr>");
		addedithtmlSB.append("<tr><td  vAlign=\"top\"  align=\"right\" >参照数据&nbsp;</td>");
		addedithtmlSB.append("<td><select style=\"width:180\" name=\"select_GL_AcctItemType\">");	
		addedithtmlSB.append("<option value=\"\"></option>");
		//获取辅助核算信息
		List list_1 = dictManager.getSelAcctItemType();
		List list_2 = dictManager.getfzhsRef(id);//获取参照数据信息
		String ref = "";//表名称
		String fix = "";//是否固定 1固定 0不固定
		String def = "";//是否默认其他参数  1是 0否
		String cRefrenceData="";//固定的表名称
		if(!list_2.isEmpty()){
			Map m = (Map)list_2.get(0);
			ref = m.get("cSQLTableName")+"";
			fix = m.get("iFix")+"";
			def = m.get("iDefault")+"";
			cRefrenceData = m.get("cRefrenceData")+"";			
		}
		if(def.equals("1")){
			List list_3 = dictManager.getSelAcctItemTypeAll();//获取所有的辅助核算信息
			if(!list_3.isEmpty()){
				for (int i=0; i<list_3.size(); i++){
					Map codeValueMap = (Map)list_3.get(i);
					if (ref.equals(codeValueMap.get("cFSQLTableName")+"")){
						addedithtmlSB.append("<option value=\"").append(codeValueMap.get("cFSQLTableName")+"").append("\" selected>");
					}else{
						addedithtmlSB.append("<option value=\"").append(codeValueMap.get("cFSQLTableName")+"").append("\">");
					}
					addedithtmlSB.append(codeValueMap.get("cAcctItemName")+"").append("</option>");
				}
			}
			addedithtmlSB.append("</select></td>");
			addedithtmlSB.append("<td></td><td></td></tr>");
			addedithtmlSB.append("<tr><td>&nbsp</td><td></td><td></td><td></td></tr>").append("</table>");	
			rtnMap.put("inHTML", addedithtmlSB.toString());	
			return rtnMap;
		}
		if(!list_1.isEmpty()){
			for (int m=0; m<list_1.size(); m++){
				Map codeValueMap = (Map)list_1.get(m);
				if (fix.equals("1") && (ref.equals(codeValueMap.get("cFSQLTableName")+"") || cRefrenceData.equals(codeValueMap.get("cFSQLTableName")+""))){
					addedithtmlSB.append("<option value=\"").append(codeValueMap.get("cFSQLTableName")+"").append("\" selected>");
				}else{
					addedithtmlSB.append("<option value=\"").append(codeValueMap.get("cFSQLTableName")+"").append("\">");
				}
				addedithtmlSB.append(codeValueMap.get("cAcctItemName")+"").append("</option>");
			}
		}
		addedithtmlSB.append("</select></td>");
		addedithtmlSB.append("<td></td><td></td></tr>");
		addedithtmlSB.append("<tr><td>&nbsp</td><td></td><td></td><td></td></tr>").append("</table>");
		
		if(!"null".equals(cRefrenceData) && !"".equals(cRefrenceData)){			
			rtnMap.put("inHTML", addedithtmlSB.toString());	
			return rtnMap;
		}
		//获取表信息
		addedithtmlSB.append("<table border=1 width=\"60%\"><tr><td width=\"25%\">列名</td><td width=\"25%\">类型</td><td width=\"25%\">长度</td><td width=\"25%\">允许空</td></tr>");
		List list_3 = dictManager.getfuhsTable(id);
		
		if(!(list_3.isEmpty()) && !(fix.equals("1"))){
			for (int i=0; i<list_3.size(); i++){
				Map m = (Map)list_3.get(i);
				addedithtmlSB.append("<tr><td>").append(m.get("cFieldName") + "").append("</td><td>");
				if ((m.get("iFieldType")+"").equals("1")){
					addedithtmlSB.append("逻辑").append("</td>");
				}else if((m.get("iFieldType")+"").equals("2")){
					addedithtmlSB.append("日期").append("</td>");
				}else if((m.get("iFieldType")+"").equals("3")){
					addedithtmlSB.append("文本").append("</td>");
				}else if((m.get("iFieldType")+"").equals("4")){
					addedithtmlSB.append("整数").append("</td>");
				}else if((m.get("iFieldType")+"").equals("5")){
					addedithtmlSB.append("实数").append("</td>");
				}
				addedithtmlSB.append("<td>").append(m.get("iFieldLen") + "").append("</td>");
				if ((m.get("iNull") + "").equals("1")){
					addedithtmlSB.append("<td>").append("允许").append("</td>");
				}else{
					addedithtmlSB.append("<td>").append("不允许").append("</td>");
				}
			}
		}else{
			addedithtmlSB.append("<tr><td>&nbsp</td><td>&nbsp</td><td>&nbsp</td><td>&nbsp</td></tr>");
			addedithtmlSB.append("<tr><td>&nbsp</td><td>&nbsp</td><td>&nbsp</td><td>&nbsp</td></tr>");
		}
		addedithtmlSB.append("</table>");
		rtnMap.put("inHTML", addedithtmlSB.toString());	
		return rtnMap;
	}
	
	/***
	 * 获取凭证分类自由项参照子表信息
	 */
	public Map getIfFreeType(Map paramM) {
		Map<String,Object> rtnMap=new HashMap<String,Object>();
		String id=paramM.get("id")+"";
		String rettem = "";
		boolean first = true;
		StringBuffer mat_cGUID = new StringBuffer();
		StringBuffer mat_cFreeTypeGUID = new StringBuffer();
			
		List l = dictManager.getIfFreeTypeLine(id);
		if(!l.isEmpty()){
			for(int i = 0; i < l.size(); i++){
				Map m = (Map)l.get(i);
				if(first){
					mat_cGUID.append(m.get("cGUID")+"");
					mat_cFreeTypeGUID.append(m.get("cFreeTypeGUID")+"");
					first = false;
				}else{
					mat_cGUID.append(",").append(m.get("cGUID")+"");
					mat_cFreeTypeGUID.append(",").append(m.get("cFreeTypeGUID")+"");
				}
			}
		}
		rettem = mat_cGUID.toString() + "-" + mat_cFreeTypeGUID.toString();
		rtnMap.put("rettem", rettem);		
		return rtnMap;
	}
			


	/**
	 * 返回一个固定的空白表格html
	 * */
	public Map getFree_html(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String id = paramM.get("id") + "";
		StringBuffer addedithtmlSB = new StringBuffer();

		addedithtmlSB
				.append("<table><tr><td width=\"15%\"></td><td width=\"35%\">"
						+ "</td><td width=\"15%\"></td><td width=\"35%\"></td></tr>");
		addedithtmlSB
				.append("<tr><td>&nbsp</td><td></td><td></td><td></td></tr>")
				.append("</table>");

		rtnMap.put("inHTML", addedithtmlSB.toString());
		return rtnMap;
	}

	/**
	 * 获得自定义核算项目的html
	 * 
	 * */
	public String getSel_AcctItemType() {
		StringBuffer selType = new StringBuffer();
		selType
				.append("<select name=GL_AcctItemType style='width:105' onchange=changeItemType() size=28>"
						+ "<option value='GL_AcctItemType' selected>核算项目类型</option>");
		List list = dictManager.getSelType();
		if (!list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				Map m = (Map) list.get(i);
				selType.append("<option value='")
						.append(m.get("cSQLTableName") + "").append("'>")
						.append(m.get("cName") + "").append("</option>");
			}
		}
		selType.append("</select>");
		return selType.toString();
	}

	public Map setRef(Map paramM) {
		String id = paramM.get("id") + "";
		String refId = paramM.get("ref") + "";
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		/**
		 * 修改参照档案时,自定义核算项目表中必须没有数据,
		 * 才允许修改参照档案
		 */
		String oldRef = getFzhsRefrenceData(id);
		if (!refId.equals(oldRef)) {
			String sqlSel = "select cSQLTableName from GL_AcctItemType where cGUID = '"
					+ id.replace("'", "''") + "'";
			List<Map> l = dictManager.getList(sqlSel);
			String tableName = "";
			if (l != null && !l.isEmpty()) {
				Map m = l.get(0);
				tableName = m.get("cSQLTableName") + "";
			}
			String s = "select 1 from " + tableName;
			List l1 = dictManager.getList(s);
			if (l1 == null || l1.isEmpty()) {

			} else {
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", "此自定义核算项目下已存在数据，请先删除数据再设置参照数据");
				return rtnMap;
			}
			if ("CM_BankLine".equalsIgnoreCase(refId)) {

				String s1 = "select 1 from " + refId
						+ " where cCode like '%[-.]%'";
				List l2 = dictManager.getList(s1);
				if (l2 == null || l2.isEmpty()) {

				} else {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg",
							"参照数据中[代码]有不符合规则的字符，请先修改再设置参照数据");
					return rtnMap;
				}

			}

		}

		dictManager.setfzhsRef1(id, refId);
		if (refId.trim().equals("") || refId.equals(oldRef)) {

		} else {
			setRefDataForFzhs(id, refId);
		}
		rtnMap.put("sucflag", "true");
		return rtnMap;
	}

	/**
	 * 新增或修改科目时检查代码和名称是否重复
	 */
	public String check_GL_Account(String dict, String[] dictItemArr,
			String flag) {
		String msg = "";
		if (!flag.equals("0")) {
			try {
				Table table = DictUtil.getTable("", dict);
				// 修改时GUID为字段列表对应的最后一个元素
				List rows = dictManager
						.checkUse_GL_AcctItem_edit(dictItemArr[table.getField()
								.size() - 1]);
				String code = dictItemArr[0].trim();// 代码
				String name = dictItemArr[1].trim();// 名称

				if (!rows.isEmpty()) {
					for (int i = 0; i < rows.size(); i++) {
						Map rowMap = (Map) rows.get(i);
						if (rowMap.get("cCode").equals(code)) {
							msg = "科目代码重复，请重新输入！";
							return msg;
						}
						if (rowMap.get("cName").equals(name)) {
							msg = "科目名称重复，请重新输入！";
							return msg;
						}
					}
					return msg;
				} else {
					return msg;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return msg;
		} else {
			List rows = dictManager.checkUse_GL_AcctItem_add();

			String code = dictItemArr[0].trim();// 代码
			String name = dictItemArr[1].trim();// 名称
			if (!rows.isEmpty()) {
				for (int i = 0; i < rows.size(); i++) {
					Map rowMap = (Map) rows.get(i);
					if (rowMap.get("cCode").equals(code)) {
						msg = "科目代码重复，请重新输入！";
						return msg;
					}
					if (rowMap.get("cName").equals(name)) {
						msg = "科目名称重复，请重新输入！";
						return msg;
					}
				}
				return msg;
			} else {
				return msg;
			}
		}

	}

	/**
	 * 检查科目的各项使用情况,返回各项检查的标志
	 * 
	 * @param paramM
	 * @return
	 */
	public Map checkUse_GL_Account(Map paramM) {
		String id = paramM.get("id") + "";
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		HashMap<String, String> hm_0 = new HashMap<String, String>();
		HashMap<String, String> hm_1 = new HashMap<String, String>();
		HashMap<String, String> hm_2 = new HashMap<String, String>();
		HashMap<String, String> hm_3 = new HashMap<String, String>();
		HashMap<String, String> hm_4 = new HashMap<String, String>();
		HashMap<String, String> hm_5 = new HashMap<String, String>();
		HashMap<String, String> hm_6 = new HashMap<String, String>();
		try {
			hm_0 = dictManager.checkUse_GL_Account_0(id);
			hm_1 = dictManager.checkUse_GL_Account_1(id);
			hm_2 = dictManager.checkUse_GL_Account_2(id);
			hm_3 = dictManager.checkUse_GL_Account_3(id);
			hm_4 = dictManager.checkUse_GL_Account_4(id);
			hm_5 = dictManager.checkUse_GL_Account_5(id);
			hm_6 = dictManager.checkUse_GL_Account_6(id);
			rtnMap.put("otherString_0", hm_0.get("rtnflag") + "");
			rtnMap.put("otherString_1", hm_1.get("rtnflag") + "");
			rtnMap.put("otherString_2", hm_2.get("rtnflag") + "");
			rtnMap.put("otherString_3", hm_3.get("rtnflag") + "");
			rtnMap.put("otherString_4", hm_4.get("rtnflag") + "");
			rtnMap.put("otherString_5", hm_5.get("rtnflag") + "");
			rtnMap.put("otherString_6", hm_6.get("rtnflag") + "");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rtnMap;
	}

	public Map getcTimeStamp(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String table = paramM.get("table") + "";
		String id = paramM.get("id") + "";
		String whereItem = paramM.get("whereItem") + "";
		String sql = "";
		if (whereItem.equalsIgnoreCase("null") || whereItem.equalsIgnoreCase("")) {
			sql = "select cTimeStamp from " + table + " where cGUID='" + id.replace("'", "''")
					+ "'";
		} else {
			sql = "select cTimeStamp from " + table + " where cGUID='" + id.replace("'", "''")
					+ "' and " + whereItem;
		}
		List list = dictManager.getList(sql);
		if (list.isEmpty()) {
			rtnMap.put("sucflag", "false");
		} else {
			Map map = (Map) list.get(0);
			String cTimeStampTem = map.get("cTimeStamp") + "";
			if (cTimeStampTem.equalsIgnoreCase("null")) {
				cTimeStampTem = "null";
			}
			rtnMap.put("sucflag", "true");
			rtnMap.put("otherString_0", cTimeStampTem);
		}
		return rtnMap;
	}

	/**
	 * 添加核算项前的检查,同时返回科目是否有核算项、
	 * 是否被用在CA_InitBankBookPara以及是否被其他模块使用
	 * 
	 * @param paramM
	 * @return
	 */
	public Map checkUse_GL_AccountAdd(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String id = paramM.get("id") + "";
		HashMap<String, String> hm_0 = new HashMap<String, String>();
		try {
			hm_0 = dictManager.checkUse_GL_AccountAdd_0(id);
			boolean c = dictManager.checkHasAccItem(id);
			rtnMap.put("sucflag", hm_0.get("rtnflag") + "");
			if (c) {
				rtnMap.put("ifHasAccItem", "true");
			} else {
				rtnMap.put("ifHasAccItem", "false");
			}
			rtnMap.put("msg", hm_0.get("rtnmsg") + "");
			/**
			 * 检查当前会计科目是否被用在CA_InitBankBookPara
			 * 
			 * */
			StringBuffer sqlCa = new StringBuffer();
			sqlCa.append(
					"select cGUID from CA_InitBankBookPara where cAccountGUID='")
					.append(id.replace("'", "''")).append("'");
			List listCa = dictManager.getList(sqlCa.toString());
			if (!listCa.isEmpty()) {
				rtnMap.put("msgCA", "true");
			} else {
				rtnMap.put("msgCA", "false");
			}
			Map m = accountDealing.isUsedByOther(id);
			if ("true".equals(m.get("otherUsedFlag") + "")) {

				rtnMap.put("msgOther", m.get("msg") + "");
			} else {
				rtnMap.put("msgOther", "false");
			}
		} catch (Exception e) {
			e.printStackTrace();
			rtnMap.put("sucflag", "true");
			rtnMap.put("msg", "");
		}

		return rtnMap;
	}

	/**
	 * 检查核算项的使用情况,结果放入OperBean
	 * 
	 * @param id
	 * @return
	 */
	public OperBean checkUse_GL_AcctItemBookVou(String id) {
		OperBean ob = new OperBean();
		HashMap<String, String> hm_0 = new HashMap<String, String>();
		try {
			hm_0 = dictManager.checkUse_GL_AccountAdd_0(id);
			ob.setSucflag(hm_0.get("rtnflag") + "");
			ob.setMsg(hm_0.get("rtnmsg") + "");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ob;
	}

	/**
	 * 修改科目页面,选中科目后 "修改" 所需的校验
	 * 
	 * @param paramM
	 * @return
	 */
	public Map checkUse_GL_AccountEdit_Finish_0(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String id = paramM.get("id") + "";
		HashMap<String, String> hm_0 = new HashMap<String, String>();
		try {
			hm_0 = dictManager.checkUse_GL_AccountEdit_Finish_0(id);
			rtnMap.put("sucflag", hm_0.get("rtnflag") + "");
			rtnMap.put("msg", hm_0.get("rtnmsg") + "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rtnMap;
	}

	/**
	 * 修改科目页面,选中科目后 "修改" 所需的校验;
	 * 科目已有核算项时直接返回 sucflag 为 false
	 * 
	 * @param paramM
	 * @return
	 */
	public Map checkUse_GL_AccountEdit_Finish_1(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();

		String id = paramM.get("id") + "";
		HashMap<String, String> hm_0 = new HashMap<String, String>();
		try {
			String ret = "";
			List list_0 = dictManager.checkUse_GL_AcctItem_0(id);
			ret = checkUse_GL_AcctItemOne_0(list_0);
			if (ret.equals("true")) {
				rtnMap.put("sucflag", "false");
				return rtnMap;
			} else {
				hm_0 = dictManager.checkUse_GL_AccountEdit_Finish_1(id);
				rtnMap.put("sucflag", hm_0.get("rtnflag") + "");
				rtnMap.put("msg", hm_0.get("rtnmsg") + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtnMap;
	}

	public Map checkUse_GL_AccountEdit_UnFinish_0(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		try {
			rtnMap = checkUse_GL_AcctItem(paramM);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtnMap;
	}

	public Map checkUse_GL_AccountEdit_UnFinish_1(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		try {
			rtnMap = checkUse_GL_AccountEdit_Finish_0(paramM);
		} catch (Exception e) {

		}
		return rtnMap;
	}

	/**
	 * 依次检查科目的核算项及相关记录,任一项已使用则返回 sucflag 为 true
	 * 
	 * @param paramM
	 * @return
	 */
	public Map checkUse_GL_AcctItem(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String id = paramM.get("id") + "";// 科目GUID
		String ret = "false";
		List list_0 = dictManager.checkUse_GL_AcctItem_0(id);
		ret = checkUse_GL_AcctItemOne_0(list_0);
		if (ret.equals("true")) {
			rtnMap.put("sucflag", ret);
			return rtnMap;
		} else {
			List list_1 = dictManager.checkUse_GL_AcctItem_1(id);
			ret = checkUse_GL_AcctItemOne(list_1);
			if (ret.equals("true")) {
				rtnMap.put("sucflag", ret);
				return rtnMap;
			} else {
				List list_2 = dictManager.checkUse_GL_AcctItem_2(id);
				ret = checkUse_GL_AcctItemOne(list_2);
				if (ret.equals("true")) {
					rtnMap.put("sucflag", ret);
					return rtnMap;
				} else {
					List list_3 = dictManager.checkUse_GL_AcctItem_3(id);
					ret = checkUse_GL_AcctItemOne(list_3);
					if (ret.equals("true")) {
						rtnMap.put("sucflag", ret);
						return rtnMap;
					} else {
						rtnMap.put("sucflag", ret);
						return rtnMap;
					}
				}
			}
		}
	}

	/**
	 * 判断列表是否非空
	 * 
	 * @param list
	 * @return
	 */
	public String checkUse_GL_AcctItemOne_0(List list) {
		String ret = "false";
		if (list.isEmpty()) {
			ret = "false";
			return ret;
		} else {
			ret = "true";
			return ret;
		}
	}

	/**
	 * 检查列表中是否有记录引用了部门、客户、供应商、职员或自定义核算项
	 * 
	 * @param list
	 * @return
	 */
	public String checkUse_GL_AcctItemOne(List list) {
		String ret = "false";
		if (list.isEmpty()) {
		} else {
			for (int i = 0; i < list.size(); i++) {
				Map m = (Map) list.get(i);
				ret = (m.get("cDeptGUID") + "").equalsIgnoreCase("null") ? "false"
						: "true";
				if (ret.equals("true")) {
					return ret;
				} else {
				}
				ret = (m.get("cCustGUID") + "").equalsIgnoreCase("null") ? "false"
						: "true";
				if (ret.equals("true")) {
					return ret;
				} else {
				}
				ret = (m.get("cSupGUID") + "").equalsIgnoreCase("null") ? "false"
						: "true";
				if (ret.equals("true")) {
					return ret;
				} else {
				}
				ret = (m.get("cEmpGUID") + "").equalsIgnoreCase("null") ? "false"
						: "true";
				if (ret.equals("true")) {
					return ret;
				} else {
				}
				for (int j = 1; j < 11; j++) {
					String tem = "cAccItemGUID" + j;
					ret = (m.get(tem) + "").equalsIgnoreCase("null") ? "false"
							: "true";
					if (ret.equals("true")) {
						return ret;
					} else {
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 往会计科目里插入一个记录
	 * 
	 * @param paramM
	 *            AccountLine, dict, dictItemArr, parentId, flag
	 * @return
	 * @throws Exception
	 */
	public Map addGL_Account(Map paramM) throws Exception {
		DbSvr dbsvr = DbSvr.getDbService(null);

		String AccountLine = paramM.get("AccountLine") + "";
		String dict = paramM.get("dict") + "";
		dictVersionChange = dict;
		String[] dictItemArr = DictUtil.listToArray(paramM.get("dictItemArr"));

		String parentId = paramM.get("parentId") + "";
		String flag = paramM.get("flag") + "";

		// 返回的键值对
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		Table table = DictUtil.getTable("", dict);
		String GUID = "";
		String cTimeStamp = System.nanoTime() + "";
		try {
			// 扩充业务 【可配置】
			if (table.getYwclass() == null || table.getYwclass().equals("")) {
			} else {
				IdictYwBus ywbus = null;
				try {
					ywbus = (IdictYwBus) Context.getBean(table.getYwclass());
				} catch (Exception e) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "请检查一下你的业务类是否正确配置在xml中");
					return rtnMap;
				}
				HashMap ywMap = ywbus.addItem(table, dictItemArr, dbsvr);
				String rtnflag = ((String) ywMap.get("rtnflag")).toUpperCase();
				String rtnmsg = (String) ywMap.get("rtnmsg");
				if (rtnflag.equals("FALSE")) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", rtnmsg);
					return rtnMap;
				}
			}

			// 生成GUID
			GUID = SimpleKey.getInstance().genKey();
			// 用GUID覆盖最后一项
			dictItemArr[dictItemArr.length - 1] = GUID;
			String cCodeMod = "";
			String cNameMod = "";
			// 取出代码和名称字段的值
			for (int j = 0; j < table.getField().size(); j++) {
				Field f = (Field) table.getField().get(j);
				if (f.getName().equalsIgnoreCase("cCode")) {
					cCodeMod = dictItemArr[j];
				}
				if (f.getName().equalsIgnoreCase("cName")) {
					cNameMod = dictItemArr[j];
				}
			}
			if (flag.equals("0")) {
				dictManager.GL_AccountModefy_no_GL_AcctItem(GUID, parentId,
						cCodeMod, cNameMod, table, dictItemArr, AccountLine,
						cTimeStamp);
			} else {
				dictManager.GL_AccountModefy_has_GL_AcctItem(GUID, parentId,
						cCodeMod, cNameMod, table, dictItemArr, AccountLine,
						cTimeStamp);
			}
			rtnMap.put("sucflag", "true");
			rtnMap.put("msg", "");
			rtnMap.put("cTimeStamp", cTimeStamp);
			rtnMap.put("AccountGUID", GUID);
		} catch (Exception e) {
			String msg = "数据项冲突，请确认后重新操作！";
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", msg);
		}
		return rtnMap;
	}




    /**
     * 辅助核算部门类别增加科目
     */
    public Map addEditDadAccByFzhs(Map params) throws Exception {
        DbSvr dbsvr = DbSvr.getDbService(null);

        String AccountLine = params.get("AccountLine")+""; // 所属辅助核算类别
        String dict = params.get("dict")+""; // 表名
        dictVersionChange = dict;
        String[] dictItemArr = DictUtil.listToArray(params.get("dictItemArr")); // 前台所有数据
        String[] newItemArr = new String[dictItemArr.length];
        String flag = params.get("flag")+"";
        String sonId = params.get("sonId")+"";


        String sql = "select * from GL_Account where cGUID='" + sonId+"'";
        List lSon = commonDealing.getList(sql,dbsvr);


        Map<String, Object> rtnMap = new HashMap<String, Object>();

        // 1.获取当前表信息
        Table table = DictUtil.getTable("", dict);

        String GUID = "";
        String cTimeStamp = System.nanoTime() + "";

        // 自动获取编码
        Map mTemp = new HashMap();
        mTemp.put("id", dictItemArr[dictItemArr.length - 1]);
        mTemp.put("tableCname", "科目");
        Map mNextCode = accountDealing.autoNextCode(mTemp);

        Map newAcc = (Map)lSon.get(0);
        for (int j = 0; j < table.getField().size(); j++) { //准备插入的数据
            Field f = (Field)table.getField().get(j);
            if (f.getName().equalsIgnoreCase("cCode")) {
                newItemArr[j] = mNextCode.get("msg") + ""; //自动编码
            } else if (f.getName().equalsIgnoreCase("cName")) {
                newItemArr[j] = dictItemArr[j]+"辅助核算"; //名称
            } else if (f.getName().equalsIgnoreCase("iBalanceDir")) {
                newItemArr[j] = dictItemArr[j]; //余额方向
            } else if (f.getName().equalsIgnoreCase("iContact")) {
                newItemArr[j] = "1"; //往来科目
            } else if (f.getName().equalsIgnoreCase("iAcctItem")) {
                newItemArr[j] = "1"; //核算项目
            } else if (f.getName().equalsIgnoreCase("cTimeStamp")) {
                newItemArr[j] = cTimeStamp;
            } else if ("null".equals(newAcc.get(f.getName())+"")){
                newItemArr[j] = "";
            } else {
                newItemArr[j] = newAcc.get(f.getName()) + "";
            }
        }

        try {

            //流程附加方法
            if (table.getYwclass() != null && !table.getYwclass().equals("")) {
                IdictYwBus ywbus = null;
                try {
                    ywbus = (IdictYwBus) Context.getBean(table.getYwclass());
                } catch (Exception e) {
                    rtnMap.put("sucflag", "false");
                    rtnMap.put("msg", "请检查一下你的业务类是否正确配置在xml中");
                    return rtnMap;
                }
                // 1.调用业务类的方法
                HashMap ywMap = ywbus
                        .addItem(table, newItemArr, dbsvr);
                // 2.判断业务类中方法的返回结果
                String rtnflag = ((String) ywMap.get("rtnflag")).toUpperCase();
                String rtnmsg = (String) ywMap.get("rtnmsg");
                if (rtnflag.equals("FALSE")) {
                    rtnMap.put("sucflag", "false");
                    rtnMap.put("msg", rtnmsg);
                    return rtnMap;
                }
            }

            //在表中增加当前的记录 到gl_account中
            GUID = SimpleKey.getInstance().genKey();
            newItemArr[newItemArr.length-1] = GUID;  //设置guid

            //增加记录 到gl_accountbook中
            String nowPeriod = accountDealing.getNowPeriod();
            String[] strArr = nowPeriod.split("-");

            // 1.查出帐簿科目
            String sql_1 = "select cGUID from GL_Account where iLeaf=1 and cParentID='"+dictItemArr[dictItemArr.length-1]+"'";
            String sql_2 = "select cGUID from GL_Account where iLeaf=0 and cParentID='"+dictItemArr[dictItemArr.length-1]+"'";

            List<Map> rows_1 = commonDealing.getList(sql_1,dbsvr);
            List<Map> rows_2 = commonDealing.getList(sql_2,dbsvr);

            // 2. 检查是否有正在使用过账簿和辅助核算的科目
            accountDealing.checkVouAndFzhs(rows_1,rows_2);

            //父节点都设为禁用状态
            StringBuffer sqlLeaf1 = new StringBuffer();
            StringBuffer sqlLeaf0 = new StringBuffer();
            for(int k=0;k<rows_1.size();k++){ //iLeaf==1
                Map mCruUom = rows_1.get(k);
                if(k!=rows_1.size()-1){
                    sqlLeaf1.append(mCruUom.get("cGUID")+",");
                }else {
                    sqlLeaf1.append(mCruUom.get("cGUID")+")");
                }
            }
            for(int z=0;z<rows_2.size();z++){ //iLeaf==0
                Map mCruUom = rows_2.get(z);
                if(z!=rows_2.size()-1){
                    sqlLeaf0.append(mCruUom.get("cGUID")+",");
                }else {
                    sqlLeaf0.append(mCruUom.get("cGUID")+")");
                }
            }

            StringBuffer sqlInvalid = new StringBuffer();
            sqlInvalid.append("update GL_Account set iStatus = '2' where cParentID in('"+dictItemArr[dictItemArr.length-1]+"'");
            if(rows_2.isEmpty()){
                sqlInvalid.append(")");
            }else {
                sqlInvalid.append(",").append(sqlLeaf0);
            }
            commonDealing.updateSql(sqlInvalid.toString(), dbsvr);

            // 3.1.查询当前已有辅助核算类别的数据汇总  用于更新
            StringBuffer sqlSumAmt = new StringBuffer();
            sqlSumAmt.append("select sum(glab.iInitAMT_F) iInitAMT_F,sum(glab.iInitAMT) iInitAMT,")
                    .append("sum(glab.iYearDebitAMT_F) iYearDebitAMT_F,sum(glab.iYearDebitAMT) iYearDebitAMT,")
                    .append("sum(glab.iYearCreditAMT_F) iYearCreditAMT_F,sum(glab.iYearCreditAMT) iYearCreditAMT,")
                    .append("sum(glab.iDebitAMT_F) iDebitAMT_F,sum(glab.iDebitAMT) iDebitAMT,")
                    .append("sum(glab.iCreditAMT_F) iCreditAMT_F,sum(glab.iCreditAMT) iCreditAMT")
                    .append(" from GL_AccountBook glab INNER JOIN GL_Account gla ON glab.cAcctGUID = gla.cGUID")
                    .append(" where glab.iYear = '"+strArr[0]+"' and glab.iMonth = '"+strArr[1]+"'")
                    .append(" and gla.cParentID in('"+dictItemArr[dictItemArr.length-1]+"'");
            if(rows_2.isEmpty()){
                sqlSumAmt.append(")");
            }else {
                sqlSumAmt.append(",").append(sqlLeaf0);
            }

            List<Map> lSum =  commonDealing.getList(sqlSumAmt.toString(), dbsvr);

            // 3.2.在账薄表gl_accountbook中删除数据
            String sqlDelAccBook = "delete from GL_AccountBook where cAcctGUID in("+sqlLeaf1.toString()+" and iYear = '"+strArr[0]+"' and iMonth = '"+strArr[1]+"'";
            commonDealing.updateSql(sqlDelAccBook, dbsvr);

            //3.3..在表中增加当前的记录 到gl_account中
            dictManager.GL_AccountAddOne(GUID, table, newItemArr, AccountLine, cTimeStamp);

            //更新账簿
            Map mSum =  lSum.get(0);

            StringBuffer sqlUpdAccBook = new StringBuffer();
            sqlUpdAccBook.append("update GL_AccountBook set iInitAMT_F = "+mSum.get("iInitAMT_F")).append(",iInitAMT = "+mSum.get("iInitAMT"))
                    .append(",iYearDebitAMT_F = "+mSum.get("iYearDebitAMT_F")).append(",iYearDebitAMT = "+mSum.get("iYearDebitAMT"))
                    .append(",iYearCreditAMT_F = "+mSum.get("iYearCreditAMT_F")).append(",iYearCreditAMT = "+mSum.get("iYearCreditAMT"))
                    .append(",iDebitAMT_F = "+mSum.get("iDebitAMT_F")).append(",iDebitAMT = "+mSum.get("iDebitAMT"))
                    .append(",iCreditAMT_F = "+mSum.get("iCreditAMT_F")).append(",iCreditAMT = "+mSum.get("iCreditAMT"))
                    .append(" where cAcctGUID = '"+GUID+"'");
            commonDealing.updateSql(sqlUpdAccBook.toString(), dbsvr);


            //增加辅助核算

            if(!flag.equals("yes")){

                if(flag.equals("no")){

                    AccountLine.split(",");

                    // 4.查询关联的辅助核算
                    String sqlIdFieldName = "select cIDFieldName from GL_AcctItemType where cGUID in("+AccountLine+")";
                    List lIdField = commonDealing.getList(sqlIdFieldName, dbsvr);

                    String[] cIdFieldArr = new String[lIdField.size()];
                    for(int i=0;i<lIdField.size();i++){
                        Map m = (Map)lIdField.get(i);
                        cIdFieldArr[i] = m.get("cIDFieldName")+"";
                    }

                    // 5.查询旧的辅助账薄信息
                    String sqlAssBook = "select glab.* from GL_AssistBook glab where glab.cAcctGUID in("+sqlLeaf1.toString()+" and glab.iYear = '"+strArr[0]+"' and glab.iMonth = '"+strArr[1]+"'";
                    List<Map> lAssBook = commonDealing.getList(sqlAssBook,dbsvr);

                    // 6.合并辅助核算账簿的旧数据
                    for(int i = 0;i<lAssBook.size();i++){
                        Map mAss =  lAssBook.get(i);
                        for(int j=i+1;j<lAssBook.size();j++){
                            boolean b = true;
                            Map mAssOther =  lAssBook.get(j);
                            for(String s:cIdFieldArr){
                                if(!((mAss.get(s)+"").equals(mAssOther.get(s)+""))){
                                    b = false;
                                    break;
                                }
                            }
                            if(b){
                                float iInitAMT_F = Float.parseFloat(mAss.get("iInitAMT_F")+"") + Float.parseFloat(mAssOther.get("iInitAMT_F")+"");
                                mAss.put("iInitAMT_F", iInitAMT_F);

                                float iInitAMT = Float.parseFloat(mAss.get("iInitAMT")+"") + Float.parseFloat(mAssOther.get("iInitAMT")+"");
                                mAss.put("iInitAMT", iInitAMT);

                                float iYearDebitAMT_F = Float.parseFloat(mAss.get("iYearDebitAMT_F")+"") + Float.parseFloat(mAssOther.get("iYearDebitAMT_F")+"");
                                mAss.put("iYearDebitAMT_F", iYearDebitAMT_F);

                                float iYearDebitAMT = Float.parseFloat(mAss.get("iYearDebitAMT")+"") + Float.parseFloat(mAssOther.get("iYearDebitAMT")+"");
                                mAss.put("iYearDebitAMT", iYearDebitAMT);

                                float iYearCreditAMT_F = Float.parseFloat(mAss.get("iYearCreditAMT_F")+"") + Float.parseFloat(mAssOther.get("iYearCreditAMT_F")+"");
                                mAss.put("iYearCreditAMT_F", iYearCreditAMT_F);

                                float iYearCreditAMT = Float.parseFloat(mAss.get("iYearCreditAMT")+"") + Float.parseFloat(mAssOther.get("iYearCreditAMT")+"");
                                mAss.put("iYearCreditAMT", iYearCreditAMT);

                                float iDebitAMT_F = Float.parseFloat(mAss.get("iDebitAMT_F")+"") + Float.parseFloat(mAssOther.get("iDebitAMT_F")+"");
                                mAss.put("iDebitAMT_F", iDebitAMT_F);

                                float iDebitAMT = Float.parseFloat(mAss.get("iDebitAMT")+"") + Float.parseFloat(mAssOther.get("iDebitAMT")+"");
                                mAss.put("iDebitAMT", iDebitAMT);

                                float iCreditAMT_F = Float.parseFloat(mAss.get("iCreditAMT_F")+"") + Float.parseFloat(mAssOther.get("iCreditAMT_F")+"");
                                mAss.put("iCreditAMT_F", iCreditAMT_F);

                                float iCreditAMT = Float.parseFloat(mAss.get("iCreditAMT")+"") + Float.parseFloat(mAssOther.get("iCreditAMT")+"");
                                mAss.put("iCreditAMT", iCreditAMT);

                                lAssBook.remove(j);
                                j--; // 删除后下一条记录前移到当前位置
                            }
                        }
                    }

                    // 7. 在账薄表gl_assistbook中插入辅助核算记录
                    for(Map m: lAssBook){
                        Set s = m.keySet();
                        Object[] oKey = s.toArray();

                        String assBookGUID = SimpleKey.getInstance().genKey();

                        StringBuffer sqlInsertAssBook = new StringBuffer();
                        StringBuffer sqlInsertAssBook1 = new StringBuffer();
                        sqlInsertAssBook.append("insert into GL_AssistBook(");

                        sqlInsertAssBook1.append(" values(");

                        for(int z=0;z<oKey.length;z++){
                            if(z!=oKey.length-1){
                                // 插入已有的辅助核算账簿记录
                                sqlInsertAssBook.append(oKey[z]+",");
                                if("cGUID".equals(oKey[z]+"")){ //生成辅助核算记录的Guid
                                    sqlInsertAssBook1.append(assBookGUID + ",");
                                }else if("cAcctGUID".equals(oKey[z]+"")){ //生成辅助核算的科目
                                    sqlInsertAssBook1.append(GUID+",");
                                }else {
                                    sqlInsertAssBook1.append(m.get(oKey[z])+ ",");
                                }
                            }else {
                                sqlInsertAssBook.append(oKey[z]+")");

                                sqlInsertAssBook1.append(m.get(oKey[z])+ ")");
                            }
                        }
                        sqlInsertAssBook.append(sqlInsertAssBook1);
                        commonDealing.updateSql(sqlInsertAssBook.toString(), dbsvr);

                    }

                    // 8.1.在账薄表gl_assistbook中删除数据
                    String sqlDelAssBook = "delete from GL_AssistBook where cAcctGUID in("+sqlLeaf1.toString()+" and iYear = '"+strArr[0]+"' and iMonth = '"+strArr[1]+"'";
                    commonDealing.updateSql(sqlDelAssBook, dbsvr);
                }
            }

            rtnMap.put("sucflag", "true");
            rtnMap.put("msg", "");
            rtnMap.put("cTimeStamp",cTimeStamp);
            rtnMap.put("AccountGUID", GUID);
        }
        catch (Exception e) {
            String msg = "数据项冲突，请确认后重新操作！";
            rtnMap.put("sucflag", "false");
            rtnMap.put("msg", msg);
        }

        return rtnMap;

    }


	// 初始化会计科目Html
	public Map getTradeInit(Map paramM) {
		DbSvr dbsvr = DbSvr.getDbService(null);
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		// 行业列表
		List list = dictManager.getTradeInit();
		List initList = dictManager.getTradeInit_0();
		StringBuffer msg=new StringBuffer();
		if (!initList.isEmpty()) {
			if (!list.isEmpty()) {
				try {
					rtnMap.put("sucflag", "true");
					Map mm=null;
					Map m=null;
					String tradeName = "";
					StringBuffer optionSB=new StringBuffer();
					if(initList.isEmpty()){
						for (int i = 0; i < list.size(); i++) {
							 m = (Map) list.get(i);
							 optionSB.append("<option value=\"").append(m.get("cCode")+"").append("\">")
							 .append(m.get("cName")+"").append("</option>");
						}
					}else{
						 mm = (Map) initList.get(0);
						for (int i = 0; i < list.size(); i++) {
							m = (Map) list.get(i);
							if((mm.get("cTradeFinCode")+"").equalsIgnoreCase(m.get("cCode")+"")){//当前制度
								optionSB.append("<option value=\"").append(m.get("cCode")+"").append("\"  selected >")
								.append(m.get("cName")+"").append("</option>"); 
								tradeName=m.get("cName")+"";
							}else{
								optionSB.append("<option value=\"").append(m.get("cCode")+"").append("\">")
								.append(m.get("cName")+"").append("</option>"); 
							}
						}
					}
					
					// 总账是否有数据
					boolean showFlag = commonDealing.checkAccountViewData("GL_Account", dbsvr);
					// 界面控件
					msg.append("<table style=\"border-width:0px;\" cellspacing=\"0px\"   cellpadding=\"0px\" width=\"100%\"><tr width=\"100%\"><td width=\"17%\"  height=\"24px\" align=\"center\">当前行业会计制度:</td>" +
							"<td width=\"83%\"  height=\"24px\">");
					if(showFlag){
						msg.append(tradeName);
					}else{
						msg.append("");
					}
					msg.append("</td></tr>");
					
					msg.append("<tr width=\"100%\"><td width=\"17%\" vAlign=\"top\" height=\"290\">")
					.append("<DIV class=titleLayoutContainer style=\"WIDTH: 100%;padding-bottom:0px;margin-left:5px;\">")
					.append("<DIV class=titleLayoutBar style=\"WIDTH: 100%;padding-left:0px;\">")
					.append("<SPAN style=\"WIDTH: 118px;margin-left:7px; LINE-HEIGHT: 23px\" unselectable=\"on\">待选行业会计制度</SPAN>")
					.append("<select ")
					.append("size=19 style=\"width:125px;\" name=\"init_type\" onchange='var obj=document.getElementById(\"viewAccountInitData\");obj.className=\"\";obj.removeAttribute(\"style\");obj.innerHTML=\"<br><br>1、系统支持40种不同行业会计制度科目体系的导入。<br><br>2、总账系统初始化未完成，期初余额未录入,可以重复导入科目。<br><br>3、总账系统初始化已完成，或期初余额已经录入，不可以重复导入科目。<br><br>4、录入了凭证, 不可以重复导入科目。<br><br><br><br><br><br><br><br><br>\";'>")
					.append(optionSB)
					.append("</select>")
					.append("</DIV>")
					.append("</DIV>")
					.append("</td><td width=\"83%\"   vAlign=\"top\">")
		 			.append("<table width=\"100%\"  cellspacing=\"0px\" cellpadding=\"0px\" style=\"border-width:0px;\">")
					.append("<tr><td  vAlign=\"top\" height=\"267px\">")
					.append("<div height=\"267px\" id=\"viewAccountInitDataBF\" width=\"100%\" style=\"margin-left:5px;margin-right:5px;margin-bottom:5px;\"><div id=\"viewAccountInitData\"  height=\"267\" width=\"100%\"><br><br>" +
					 "1、系统支持40种不同行业会计制度科目体系的导入。<br><br>" +
					 "2、总账系统初始化未完成，期初余额未录入,可以重复导入科目。<br><br>" +
					 "3、总账系统初始化已完成，或期初余额已经录入，不可以重复导入科目。<br><br>" +
					 "4、录入了凭证, 不可以重复导入科目。<br><br><br><br><br><br><br><br><br></div></div>")
					.append("</td></tr><tr><td  vAlign=\"top\">")
					.append("<div style=\"border-top:1px solid #9DB7D0;padding-left:5px;padding-top:5px;\">")
					.append("<table  border=0 cellSpacing=0><tr><td>")
					.append("<INPUT type=radio name=\"fileImport\" class=\"checkBoxInput\" value='0' onclick='funImport1()' CHECKED>数据库导入<INPUT type=radio value='1' name=\"fileImport\"  class=\"checkBoxInput\"  onclick='funImport2()'>Excel模版文件导入")
					// 文件
					.append("<input name=\"importFile\" type=\"file\"  contentEditable=\"false\"  disabled>")
					.append("</td><td>")
					.append("<div style=\"margin-Top:2px;\" id=\"090825Impb1\">")
					// 按钮
					.append("<button class=\"btn2\" value=\"上传\" style=\"margin-left:5px;\"\tid=\"submitButton\" onclick='startStatusCheck()' disabled>上传</button>")
					.append("</div>")
					.append("</td></tr></table>")
					.append("</div>")
					.append("<div>")
					.append("<label style=\"margin-left:205px\" id=\"fileNameLabel\"> &nbsp;</label>")//上传文件显示位置
					.append("</div>")
					.append("</td></tr></table></td></tr></table>");
					rtnMap.put("msg", msg.toString());
				} catch (Exception e) {
					e.printStackTrace();
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "请设置企业信息");
				}
			}else{
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", "请设置企业信息");
			}
		}else{
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "请设置企业信息");
		}
		return rtnMap;
	}

	
	//初始化现金流量项目
	public Map getGL_CashFlowItemInitHtml(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		 List tradeList=dictManager.getTradeInit_1();
		 StringBuffer msg=new StringBuffer();
		if (!tradeList.isEmpty()) {
			try {
				rtnMap.put("sucflag", "true");
				Map mm = (Map) tradeList.get(0);
				msg.append("<table border=\"0\" cellspacing=\"0px\"   cellpadding=\"0px\" width=\"100%\" >")
				.append("<tr><td width=\"17%\"  align=\"center\"  height=\"24px\">当前行业会计制度:</td><td width=\"83%\">")
				.append(mm.get("cName")+"").append("</td></tr>")
				.append("<tr><td  vAlign=\"top\" height=\"280\">")
				.append("<DIV class=titleLayoutContainer style=\"WIDTH: 100%;margin-left:5px;\">")
				.append("<DIV class=titleLayoutBar style=\"WIDTH: 100%;padding-left:0px;\">")
				.append("<SPAN style=\"WIDTH: 100%;margin-left:7px; LINE-HEIGHT: 23px\" unselectable=\"on\">现金流量表</SPAN>")						
				.append("<select size=19 style=\"width:100%\" name=\"init_type\" onchange='var obj=document.getElementById(\"viewAccountInitData\");obj.className=\"\";obj.removeAttribute(\"style\");obj.innerHTML=\"\";'>");
				if(!(mm.get("cCode")+"").equals("12")){
					msg.append("<option value=\"00\" selected>").append("一般企业").append("</option>");			
					msg.append("<option value=\"12\">").append("保险公司").append("</option>");
				}else{
					msg.append("<option value=\"00\">").append("一般企业").append("</option>");			
					msg.append("<option value=\"12\" selected>").append("保险公司").append("</option>");
				}
				msg.append("</select>")					
				.append("</DIV>")
				.append("</DIV>")
				.append("</td><td  vAlign=\"top\" height=\"315\"><div height=\"315\" width=\"100%\"  style=\"margin-left:5px;margin-right:5px;\"><div id=\"viewAccountInitData\"  height=\"315\" width=\"100%\"></div></div></td></tr></table>");

				rtnMap.put("msg", msg.toString());
			} catch (Exception e) {
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", "请设置企业信息");
			}
		}else{
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "请设置企业信息");
		}
		return rtnMap;
	}	

	//检查科目是否有数据
	public Map check_GL_Account_HasCode(Map paramM){
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		List list=dictManager.check_GL_Account_HasCode();
		String msg="";
		if (list.isEmpty()) {
			rtnMap.put("sucflag", "true");
			rtnMap.put("msg", "");
		} else {
			msg = "科目已录入数据，不能初始化！";
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", msg);
		}
		return rtnMap;
	}
	//导入科目
	public Map setInit_GL_Account(Map paramM){
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		DbSvr dbsvr = DbSvr.getDbService(null);
		String id=paramM.get("id")+"";
		
		String msg = "";
		try {
			String flag = dictManager.GL_Account_setInit(id, dbsvr);
			if (flag.equals("true")) {
				rtnMap.put("sucflag", "true");
				rtnMap.put("msg", "");
			} else {
				msg = "科目导入失败！";
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", msg);
			}
		} catch (Exception e) {
			msg = "科目导入失败！";
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", msg);
		}
		return rtnMap;
	}

	// 初始化年度设置
	public Map getInitGL_PeriodData(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		StringBuffer rthtml = new StringBuffer();
		int num = 2007;
		Calendar calendar = Calendar.getInstance();
		Date trialTime = new Date();
		calendar.setTime(trialTime);
		// 启用年度
		String stateSql = "select iInitState,iYear from CO_SysInit where cSubSysCode='GL' or cSubSysCode='gl'";
		List stateList = dictManager.getList(stateSql);
		int iYear = calendar.get(Calendar.YEAR);
		if (!stateList.isEmpty()) {
			Map yearMap = (Map) stateList.get(0);
			if (yearMap.get("iYear") != null) {
				iYear = Integer.parseInt(yearMap.get("iYear") + "");
			}
		}

		rthtml.append("<table border=\"0\" width=\"100%\">")
					.append("<tr><td>启用会计年度</td><td>")
					.append("<select style=\"width:180\" id=\"init_iYear21\" name=\"init_iYear2\" onchange=\"var obj=document.getElementById('init_iYear21');var obj2=document.getElementById('cBeginDate12');obj2.value=obj.value+'-01-01';\">");

		int iYearTem = iYear-15;
		for (int i = 0; i < 21; i++) {
			num = iYearTem + i;
			if ((iYear + "").equals(num + "")) {
				rthtml.append("<option value=\"").append(num + "").append(
						"\" selected>").append(num + "").append("</option>");
			} else {
				rthtml.append("<option value=\"").append(num + "").append(
						"\">").append(num + "").append("</option>");
			}
		}
		rthtml.append("</select></td></tr>");
		// 开始日期
		rthtml.append("<tr><td>开始日期</td><td><table><tr><td>");
		rthtml.append("<input type='text' style=\"width:180\" id='cBeginDate12' name='cBeginDate' value=\"").append(iYear).append("-01").append("-01")
					.append("\" onclick=\"showCalendar(this,'%Y-%m-%d',null,true);\" />")
					.append("</td></tr></table></td></tr>");
		
		rthtml.append("<tr><td>会计期间数</td><td><INPUT type=radio class=\"checkBoxInput\" name=\"num\" CHECKED>12</td></tr>");
		rthtml.append("</table>");
		
		rtnMap.put("rthtml", rthtml.toString());
		return rtnMap;
	}

	// 初始化年度设置
	public Map getInitGL_PeriodData_oneyear(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		StringBuffer rthtml = new StringBuffer();
		// 启用年度
		String sql = "select min(iYear)as iYearL, max(iYear)as iYearH,min(dBeginDate)as dBeginDateL, max(dEndDate)as dEndDateH from gl_period where iLeaf=1";
		List list = dictManager.getList(sql);
		if (!list.isEmpty()) {
			Map map = (Map) list.get(0);
			// iYearOne2
			rthtml.append("<input type=\"hidden\" style=\"width:180\" name=\"init_iYearOne2\" ")
					.append(" value=\"").append(Integer.parseInt(map.get("iYearH")+"")+1).append(
							"\"").append(">");
			
			rthtml.append("<table border=\"0\" width=\"100%\">");
			
			// 开始日期
			rthtml.append("<tr><td>").append("开始日期").append("</td><td>");
			rthtml.append("<table><tr><td>").append("<input type='text' style=\"width:180\" id='cBeginDate22' name='cBeginDateOne' value=\"").append(PeriodDealing.getBeginDate(map.get("dEndDateH")+"")).append("\" onclick=\"showCalendar(this,'%Y-%m-%d',null,true);\" />").append("</td></tr></table></td></tr>");
			
			rthtml.append("<tr><td>会计期间数</td><td><INPUT type=radio class=\"checkBoxInput\" name=\"num\" CHECKED>12</td></tr>");
			rthtml.append("</table>");
			
		}
		rtnMap.put("rthtml", rthtml.toString());
		return rtnMap;
	}


	// 检查表中是否有数据
	public Map check_HasCode(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String tableName=paramM.get("tableName")+"";
		if (!tableName.matches("[A-Za-z0-9_.]+")) {
			rtnMap.put("sucflag", "false");
			return rtnMap;
		}
		List list = dictManager.checkEmpty(tableName);
		if (list.isEmpty()) {
			rtnMap.put("sucflag", "true");
		} else {
			rtnMap.put("sucflag", "false");
		}
		return rtnMap;
	}

	// 检查现金流量项目是否有数据
	public Map check_HasCodeCashFlowItem(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String tableName=paramM.get("tableName")+"";
		if (!tableName.matches("[A-Za-z0-9_.]+")) {
			rtnMap.put("sucflag", "false");
			return rtnMap;
		}
		List list = dictManager.checkEmpty(tableName);
		if (list.isEmpty()) {
			rtnMap.put("sucflag", "true");
		} else {
			rtnMap.put("sucflag", "false");
			Map map = dictManager.check_import_CashFlowItem();
			if ((map.get("rtnflag")+"").equalsIgnoreCase("false")) {
				rtnMap.put("otherString_0", "false");
			}
		}
		return rtnMap;
	}

	// 初始化会计期间
	public Map setInit_GL_Period(Map paramM) {
		String iYear=paramM.get("iYear")+"";
		String iMonth=paramM.get("iMonth")+"";
		String iDate=paramM.get("iDate")+"";
		String iYear2=paramM.get("iYear2")+"";
		
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String sql = "select * from gl_period";
		List list = dictManager.getList(sql);
		String sucflag="";
		try {
			if (list.isEmpty()) {
				PeriodDealing.setInit_GL_Period(Integer.parseInt(iYear),Integer.parseInt(iMonth),Integer.parseInt(iDate),Integer.parseInt(iYear2));
				sucflag="true";
			} else {
				sucflag = "false";
			}
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			return rtnMap;
		}
		rtnMap.put("sucflag", sucflag);
		return rtnMap;
	}	

	// 初始化会计期间
	public Map setInit_GL_PeriodOneyear(Map paramM) {
		String iYear=paramM.get("iYear")+"";
		String iMonth=paramM.get("iMonth")+"";
		String iDate=paramM.get("iDate")+"";
		String iYear2=paramM.get("iYear2")+"";
		int flag=1 ;
		
		String dateCheckM=Integer.parseInt(iMonth)<10? "0"+Integer.parseInt(iMonth):Integer.parseInt(iMonth)+"";
		String dateCheckD=Integer.parseInt(iDate)<10? "0"+Integer.parseInt(iDate):Integer.parseInt(iDate)+"";
		String dateCheck=iYear+"-"+dateCheckM+"-"+ dateCheckD;
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		//检查年度输入是否正确
		int year=Integer.parseInt(iYear2) ;
		String sql="select cGUID from GL_Period  where iYear="+ year ;
		List list = dictManager.getList(sql);
		if (!list.isEmpty()) {
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "该年度已存在，请确认后重新输入！");
			return rtnMap;
		}
		//检查上一年度的期间是否存在
		String sqlLast="select dEndDate from GL_Period where iLeaf=1 and iYear="+(year-1)+" order by iMonth asc" ;
		List lastList = dictManager.getList(sqlLast);
		if (lastList.isEmpty()) {
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "会计期间必须连续，请确认后重新输入！");
			return rtnMap;
		}
		//检查输入开始日期是否晚于上一个期间 
		if(!PeriodDealing.checkPeriodAfterBefore(dateCheck)){
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "开始日期必须在最后一个期间的开始日期之后，请确认后重新输入！");
			return rtnMap;
		}
			flag=1 ;
		//检查期间结束日期的合法性
		String dateCheckMsg=PeriodDealing.checkEndDateMod(dateCheck) ;
		if(!dateCheckMsg.equals("")){
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", dateCheckMsg);
			return rtnMap;
		}
		
		try {
			PeriodDealing.SetInit_GL_PeriodOne(Integer.parseInt(iYear),Integer.parseInt(iMonth),Integer.parseInt(iDate),Integer.parseInt(iYear2),flag);
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "数据冲突，请确认后再拭！");
			return rtnMap;
		}
		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		return rtnMap;
	}	
	



    /**
     * Builds the list grid XML: a head with afterInit calls and column definitions, then one row
     * per data map. A null datalist gives a header with no rows.
     */
    private String getListXmlNew(List datalist, Table table) {

        StringBuffer tempSB = new StringBuffer();
        tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows><head>");
        boolean initTemFlag = false;
        StringBuffer temAfterInit1 = new StringBuffer();
        // j counts visible columns: an "H" field is never emitted, so its j-- cancels the j++
        // below and later columns keep their positions. An "N" field is still emitted and then
        // hidden by index. For fields [H, A, N], N gets index 1, or 2 when the row-number column
        // is added in front.
        int j = 0;
        for (int i = 0; i < table.getField().size(); i++) {
            Field field = (Field) table.getField().get(i);
            if (field.getShow().equalsIgnoreCase("H")) {
                j--;
            } else if (field.getShow().equalsIgnoreCase("N")) {
                // The row-number column is inserted at position 0, so every hidden-column index
                // moves right by one to stay on the right column.
                if ((table.getFirstfieldisindex() + "").equalsIgnoreCase("Y")) {
                    temAfterInit1.append("<call command=\"setColumnHidden\"><param>").append(j + 1)
                            .append("</param><param>true</param></call>");
                } else {
                    temAfterInit1.append("<call command=\"setColumnHidden\"><param>").append(j)
                            .append("</param><param>true</param></call>");
                }
                initTemFlag = true;
            }
            j++;
        }
        // The same dictVersionChange value keys both the saving and the loading of column widths,
        // so widths are read back under the key they were saved with.
        temAfterInit1.append("<call command=\"enableAutoSizeSaving\"><param>true</param><param>")
                .append(dictVersionChange).append("</param></call>")
                .append("<call command=\"loadSizeFromCookie\"><param>").append(dictVersionChange)
                .append("</param></call>");
        tempSB.append("<afterInit>").append(temAfterInit1).append("</afterInit>");
        // The row-number column has to be the first column in the header, matching the first cell
        // written in each data row.
        if ((table.getFirstfieldisindex() + "").equalsIgnoreCase("Y")) {
            tempSB.append("<column width=\"").append("40\"").append(" type=\"").append("ro\"")
                    .append(" align=\"center\" sort=\"na\" name=\"GRID_COLUMNNUM\">").append("\u5e8f\u53f7");
            tempSB.append("</column>");
        }
        for (int i = 0; i < table.getField().size(); i++) {
            Field f = (Field) table.getField().get(i);
            if (f.getShow().equalsIgnoreCase("H")) {

            } else {
                // Concatenating with "" turns null into the text "null". That is why align and
                // sort are also checked for "null" before defaulting to left and na.
                String cnname = f.getCnname() + "";
                String width = f.getWidth() + "";
                String align = (f.getAlign() + "").trim();
                align = (align.equalsIgnoreCase("null") || align.equals("")) ? "left" : align;
                String sort = (f.getSort() + "").trim();
                sort = (sort.equalsIgnoreCase("null") || sort.equals("")) ? "na" : sort;
                String webtype = f.getWebtype() + "";
                StringBuffer option = new StringBuffer();
                // These types are shown as plain "ed" columns in the header only. Row formatting
                // below still checks the field's own webtype, so calendar trimming and ta
                // truncation still apply.
                if (webtype.equalsIgnoreCase("calendar") || webtype.equalsIgnoreCase("ch") || webtype.equalsIgnoreCase("ta")) {
                    webtype = "ed";
                }
                if (webtype.equalsIgnoreCase("cb")) {// 复选框
                    tempSB.append("<column width=\"").append(width + "\"").append(" type=\"").append("co\"")
                            .append(" align=\"").append(align).append("\" sort=\"").append(sort).append("\"> ")
                            .append(cnname);
                    // This column gets options only when token 0 is "0": tokens 1 and 2 are then
                    // the two option values. Otherwise the column has no options.
                    String[] options = f.getSeltable().split("~");
                    if (options[0].equals("0")) {
                        option.append("<option value=\"").append(options[1]).append("\">").append("\u662f")
                                .append("</option>");
                        option.append("<option value=\"").append(options[2]).append("\">").append("\u5426")
                                .append("</option>");
                    }
                    tempSB.append(option.toString() + "</column>");
                } else if (webtype.equalsIgnoreCase("cbcb")) {// 复选框
                    tempSB.append("<column width=\"").append(width + "\"").append(" type=\"").append("ch\"")
                            .append(" align=\"center\" sort=\"str\"> ").append(cnname);
                    tempSB.append("</column>");
                } else {
                    // These code and name columns always sort as strings, whatever sort is
                    // configured.
                    if (f.getName().equalsIgnoreCase("cCode") || f.getName().equalsIgnoreCase("cName")
                            || f.getName().equalsIgnoreCase("cMatCode") || f.getName().equalsIgnoreCase("cMatName")
                            || f.getName().equalsIgnoreCase("cItemName") || f.getName().equalsIgnoreCase("cTaxRateName")
                            || f.getName().equalsIgnoreCase("cBankCode") || f.getName().equalsIgnoreCase("cBankName")
                            || f.getName().equalsIgnoreCase("cClassName")) {
                        tempSB.append("<column width=\"").append(width + "\"").append(" type=\"").append(webtype + "\"")
                                .append(" align=\"").append(align).append("\" sort=\"str\"> ").append(cnname);
                    } else {
                        tempSB.append("<column width=\"").append(width + "\"").append(" type=\"").append(webtype + "\"")
                                .append(" align=\"").append(align).append("\" sort=\"").append(sort).append("\"> ")
                                .append(cnname);
                    }
                    // Options come from selpage when it is non-empty, otherwise from seltable. The
                    // string is split on "~" and token 0 selects the mode. Any other mode value
                    // leaves the column with no options.
                    if (webtype.equalsIgnoreCase("co")) {// 下拉框
                        String[] selTableArr = null;
                        if (f.getSelpage() != null && !f.getSelpage().equals("")) {
                            selTableArr = f.getSelpage().split("~");
                        } else {
                            selTableArr = f.getSeltable().split("~");
                        }
                        // Mode 0 is an inline list "0~code:label#code:label". For example
                        // "0~1:A#2:B" gives two options. Every entry must contain a colon, or
                        // codevalue[1] is out of range.
                        if (selTableArr[0].equals("0")) {
                            String[] options = selTableArr[1].split("#");
                            for (int j1 = 0; j1 < options.length; j1++) {
                                String[] codevalue = options[j1].split(":");
                                option.append("<option value=\"").append(codevalue[0]).append("\">")
                                        .append(codevalue[1]).append("</option>");
                            }
                        } else if (selTableArr[0].equals("1")) {
                            List dictList = null;

                            dictList = dictManager.getList(selTableArr[3]);
                            if (!dictList.isEmpty()) {
                                for (int j1 = 0; j1 < dictList.size(); j1++) {
                                    Map codeValueMap = (Map) dictList.get(j1);
                                    // A missing label key shows as the text "null" rather than an
                                    // empty option.
                                    String value = codeValueMap.get(selTableArr[2]) + "";
                                    option.append("<option value=\"").append(codeValueMap.get(selTableArr[1]))
                                            .append("\">").append(value).append("</option>");
                                }
                            }
                        } else if (selTableArr[0].equals("2")) {
                            List dictList = dictManager.getList(selTableArr[3]);
                            for (int j1 = 0; j1 < dictList.size(); j1++) {
                                Map codeValueMap = (Map) dictList.get(j1);
                                option.append("<option value=\"").append(codeValueMap.get(selTableArr[1]))
                                        .append("\">").append(selTableArr[2]).append("</option>");
                            }
                            List dictListExtra = dictManager.getList(selTableArr[6]);
                            for (int j1 = 0; j1 < dictListExtra.size(); j1++) {
                                Map codeValueMap = (Map) dictListExtra.get(j1);
                                option.append("<option value=\"").append(codeValueMap.get(selTableArr[4]))
                                        .append("\">").append(codeValueMap.get(selTableArr[5])).append("</option>");
                            }
                        } else if (selTableArr[0].equals("3")) {
                            option.append("<option value=\"").append(selTableArr[1]).append("\">")
                                    .append(selTableArr[2]).append("</option>");
                            List dictListExtra = dictManager.getList(selTableArr[5]);
                            if (!dictListExtra.isEmpty()) {
                                for (int j1 = 0; j1 < dictListExtra.size(); j1++) {
                                    Map codeValueMap = (Map) dictListExtra.get(j1);
                                    option.append("<option value=\"").append(codeValueMap.get(selTableArr[3]))
                                            .append("\">").append(codeValueMap.get(selTableArr[4])).append("</option>");
                                }
                            }
                        } else if (selTableArr[0].equals("4")) {
                            option.append("<option value=\"").append(selTableArr[1]).append("\">")
                                    .append(selTableArr[1]).append("</option>");
                            Calendar cal = Calendar.getInstance();
                            int year = cal.get(Calendar.YEAR);
                            int yearsel = Integer.parseInt(selTableArr[1]);
                            if (year > yearsel) {
                                for (int k = 0; k < year - yearsel; k++) {
                                    option.append("<option value=\"").append(yearsel + 1 + k).append("\">")
                                            .append(yearsel + 1 + k).append("</option>");
                                }
                            }
                        }
                    } // 下拉列表
                    tempSB.append(option.toString() + "</column>");
                }
            }
        }
        tempSB.append(" <settings><colwidth>px</colwidth></settings></head>");
        if (datalist != null) {
            for (int i = 0; i < datalist.size(); i++) {
                StringBuffer guidSB = new StringBuffer();
                Map tempMap = (Map) datalist.get(i);
                String value = "";
                // A row without the guid field gets the id "null".
                String guidId = tempMap.get(table.getGuidfield()) + "";
                // Keeps each row's cell count equal to the header. When the row-number column
                // exists, its cell comes first and is numbered from 1.
                if ((table.getFirstfieldisindex() + "").equalsIgnoreCase("Y")) {
                    guidSB.append("<cell>").append("<![CDATA[").append(i + 1).append("]]></cell>");// 序号列的值
                }
                // This must skip exactly the same "H" fields as the header loops. Otherwise the
                // cells in a row no longer line up with the columns.
                for (int j1 = 0; j1 < table.getField().size(); j1++) {
                    Field f = (Field) table.getField().get(j1);
                    if (f.getShow().equalsIgnoreCase("H")) {

                    } else {
                        if (tempMap.get(f.getName()) != null) {
                            value = tempMap.get(f.getName()) + "";
                            // Only a non-empty cAcctLimit of GL_VoucherType is passed through
                            // getAccName. An empty one stays empty.
                            if (table.getName().equalsIgnoreCase("GL_VoucherType")
                                    && f.getName().equalsIgnoreCase("cAcctLimit")) {
                                if (!value.equals(""))
                                    value = getAccName(value);
                            }

                            String webtype = ((Field) table.getField().get(j1)).getWebtype();
                            // Keeps only the text before the first space, so a date-time value
                            // shows just its date part.
                            if (webtype.equalsIgnoreCase("calendar")) {
                                value = value.split(" ")[0];
                            }
                        } else {
                            value = "";
                        }
                        // This also runs on the empty string written for a missing value.
                        if (f.getDatatype().equals("2")) {
                            value = getNumberChange(value);
                        }
                        if (table.getName().equalsIgnoreCase("WA_Item") && f.getName().equalsIgnoreCase("cFormula")) {
                            // 计算公式列不显示值
                            try {
                                value = "";
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (f.getWebtype().equalsIgnoreCase("ta")) {
                            // 处理备注字段显示的问题
                            int showsize = Integer.parseInt(f.getShowsize());
                            // Length is measured with length2 and the text is cut to showsize in
                            // that same measure, then "...." is appended.
                            if (commonDealing.length2(value) > showsize) {
                                value = commonDealing.length2Str(value, showsize) + "....";
                            }
                        }
                        guidSB.append("<cell>").append("<![CDATA[").append(value).append("]]></cell>");
                    }
                }
                // Cells are gathered first so the row element can be written in one piece after
                // the id is known.
                tempSB.append("<row id=\"").append(guidId).append("\">");
                tempSB.append(guidSB);
                tempSB.append("</row>");
            }
        }
        tempSB.append("</rows>");
        return tempSB.toString();
    }

    /**
     * Tree variant of the grid. It has no row-number column, so hidden-column indices are not
     * shifted, and its rows come from getTreeAllXmlNew rather than a passed list.
     */
    private String getTreeXmlNew(Table table) {
        StringBuffer tempSB = new StringBuffer();
        tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows><head>");
        boolean initTemFlag = false;
        StringBuffer temAfterInit1 = new StringBuffer();
        int j = 0;
        for (int i = 0; i < table.getField().size(); i++) {
            Field field = (Field) table.getField().get(i);
            if (field.getShow().equalsIgnoreCase("H")) {
                j--;
            } else if (field.getShow().equalsIgnoreCase("N")) {
                temAfterInit1.append("<call command=\"setColumnHidden\"><param>").append(j)
                        .append("</param><param>true</param></call>");
                initTemFlag = true;
            }
            j++;
        }
        temAfterInit1.append("<call command=\"enableAutoSizeSaving\"><param>true</param><param>")
                .append(dictVersionChange).append("</param></call>")
                .append("<call command=\"loadSizeFromCookie\"><param>").append(dictVersionChange)
                .append("</param></call>");
        tempSB.append("<afterInit>").append(temAfterInit1).append("</afterInit>");
        for (int i = 0; i < table.getField().size(); i++) {
            Field f = (Field) table.getField().get(i);
            if (f.getShow().equalsIgnoreCase("H")) {

            } else {
                String cnname = f.getCnname() + "";
                String width = f.getWidth() + "";
                String webtype = f.getWebtype() + "";
                String align = (f.getAlign() + "").trim();
                align = (align.equalsIgnoreCase("null") || align.equals("")) ? "left" : align;
                String sort = (f.getSort() + "").trim();
                sort = (sort.equalsIgnoreCase("null") || sort.equals("")) ? "na" : sort;
                StringBuffer option = new StringBuffer();
                if (webtype.equalsIgnoreCase("calendar") || webtype.equalsIgnoreCase("ch") || webtype.equalsIgnoreCase("ta")) {
                    webtype = "ed";
                }
                if (webtype.equalsIgnoreCase("cb")) {// 复选框
                    tempSB.append("<column width=\"").append(width + "\"").append(" type=\"").append("co\"")
                            .append(" align=\"").append(align).append("\" sort=\"").append(sort).append("\"> ")
                            .append(cnname);
                    // No mode token is read in the tree grid. Tokens 0 and 1 are taken directly as
                    // the two option values.
                    String[] options = f.getSeltable().split("~");
                    option.append("<option value=\"").append(options[0]).append("\">").append("\u662f")
                            .append("</option>");
                    option.append("<option value=\"").append(options[1]).append("\">").append("\u5426")
                            .append("</option>");
                    tempSB.append(option.toString() + "</column>");
                } else {
                    // cCode and cName are forced to left alignment and string sort in the tree.
                    if (f.getName().equalsIgnoreCase("cCode") || f.getName().equalsIgnoreCase("cName")) {
                        tempSB.append("<column width=\"").append(width + "\"").append(" type=\"").append(webtype + "\"")
                                .append(" align=\"left\" sort=\"str\"> ").append(cnname);
                    } else {
                        tempSB.append("<column width=\"").append(width + "\"").append(" type=\"").append(webtype + "\"")
                                .append(" align=\"").append(align).append("\" sort=\"").append(sort).append("\"> ")
                                .append(cnname);
                    }
                    if (webtype.equalsIgnoreCase("co")) {// 下拉框
                        String[] selTableArr = null;
                        if (f.getSelpage() != null) {
                            selTableArr = f.getSelpage().split("~");
                        } else {
                            selTableArr = f.getSeltable().split("~");
                        }
                        if (selTableArr[0].equals("0")) {
                            String[] options = selTableArr[1].split("#");
                            for (int j1 = 0; j1 < options.length; j1++) {
                                String[] codevalue = options[j1].split(":");
                                option.append("<option value=\"").append(codevalue[0]).append("\">")
                                        .append(codevalue[1]).append("</option>");
                            }
                        } else if (selTableArr[0].equals("1")) {
                            List dictList = dictManager.getList(selTableArr[3]);
                            if (!dictList.isEmpty()) {
                                for (int j1 = 0; j1 < dictList.size(); j1++) {
                                    Map codeValueMap = (Map) dictList.get(j1);
                                    option.append("<option value=\"").append(codeValueMap.get(selTableArr[1]))
                                            .append("\">").append(codeValueMap.get(selTableArr[2])).append("</option>");
                                }
                            }
                        } else if (selTableArr[0].equals("2")) {
                            List dictList = dictManager.getList(selTableArr[3]);
                            for (int j1 = 0; j1 < dictList.size(); j1++) {
                                Map codeValueMap = (Map) dictList.get(j1);
                                option.append("<option value=\"").append(codeValueMap.get(selTableArr[1]))
                                        .append("\">").append(selTableArr[2]).append("</option>");
                            }
                            List dictListExtra = dictManager.getList(selTableArr[6]);
                            for (int j1 = 0; j1 < dictListExtra.size(); j1++) {
                                Map codeValueMap = (Map) dictListExtra.get(j1);
                                option.append("<option value=\"").append(codeValueMap.get(selTableArr[4]))
                                        .append("\">").append(codeValueMap.get(selTableArr[5])).append("</option>");
                            }
                        } else if (selTableArr[0].equals("3")) {
                            option.append("<option value=\"").append(selTableArr[1]).append("\">")
                                    .append(selTableArr[2]).append("</option>");
                            List dictListExtra = dictManager.getList(selTableArr[5]);
                            if (!dictListExtra.isEmpty()) {
                                for (int j1 = 0; j1 < dictListExtra.size(); j1++) {
                                    Map codeValueMap = (Map) dictListExtra.get(j1);
                                    option.append("<option value=\"").append(codeValueMap.get(selTableArr[3]))
                                            .append("\">").append(codeValueMap.get(selTableArr[4])).append("</option>");
                                }
                            }
                        } else if (selTableArr[0].equals("4")) {
                            option.append("<option value=\"").append(selTableArr[1]).append("\">")
                                    .append(selTableArr[1]).append("</option>");
                            Calendar cal = Calendar.getInstance();
                            int year = cal.get(Calendar.YEAR);
                            int yearsel = Integer.parseInt(selTableArr[1]);
                            if (year > yearsel) {
                                for (int k = 0; k < year - yearsel; k++) {
                                    option.append("<option value=\"").append(yearsel + 1 + k).append("\">")
                                            .append(yearsel + 1 + k).append("</option>");
                                }
                            }
                        }
                    } // 下拉列表
                    tempSB.append(option.toString() + "</column>");
                }
            }
        }
        tempSB.append(" <settings><colwidth>px</colwidth></settings></head>");

        String field1 = table.getFieldkey();
        String field2 = table.getRalfield();
        // The whole tree is built from the fixed root value downward.
        tempSB.append(getTreeAllXmlNew(table, field1, field2, "000000"));

        tempSB.append("</rows>");
        return tempSB.toString();
    }

    /**
     * Writes one row per item under rootvalue. A row whose iLeaf is "0" gets its children nested
     * inside it by recursion, using its own field1 value as the next root. So field1 is the key
     * that child rows carry in field2.
     */
    private String getTreeAllXmlNew(Table table, String field1, String field2, String rootvalue) {
        List l = null;

        if ((table.getGetlistpluginfun() + "").trim().equalsIgnoreCase("Y")) {
            try {
                IdictYwPlugin ywPlugin = null;
                ywPlugin = (IdictYwPlugin) Context.getBean(table.getYwplugin());
                Map paramM = new HashMap();
                paramM.put("field2", field2);
                paramM.put("rootvalue", rootvalue);
                l = ywPlugin.getListItem(table, paramM);
            } catch (Exception e) {
                e.printStackTrace();
                l = dictManager.getDownLevelListSql(table, field2, rootvalue, "", "");
            }
        } else {
            l = dictManager.getDownLevelListSql(table, field2, rootvalue, "", "");
        }

        StringBuffer tempSB = new StringBuffer();
        // l must not be null here. The plugin's getListItem has to return an empty list rather
        // than null.
        if (!l.isEmpty()) {
            for (int ii = 0; ii < l.size(); ii++) {
                Map m = (Map) l.get(ii);
                String id = "";
                // The row id prefers the guid field when one is configured. Recursion still uses
                // field1, so ids and parent keys can differ.
                if (table.getGuidfield() != null && table.getGuidfield().trim().length() > 0) {
                    id = m.get(table.getGuidfield()) + "";
                } else {
                    id = m.get(field1) + "";
                }
                tempSB.append("<row id=\"").append(id).append("\" >");
                for (int i = 0; i < table.getField().size(); i++) {
                    Field f = (Field) table.getField().get(i);
                    if (f.getShow().equalsIgnoreCase("H")) {

                    } else {
                        String value = "";
                        if (m.get(f.getName()) != null) {
                            value = (m.get(f.getName()) + "").trim();
                            String webtype = f.getWebtype();
                            if (webtype.equalsIgnoreCase("calendar")) {
                                value = value.split(" ")[0];
                            }
                        }
                        // These two FA_CardType columns are converted only when non-empty. A field
                        // with datatype "2" is converted again below.
                        if (table.getName().equalsIgnoreCase("FA_CardType") && (f.getName().equalsIgnoreCase("iTUseY")
                                || f.getName().equalsIgnoreCase("iResValRate")) && !value.equals("")) {
                            value = getNumberChange(value);
                        }
                        if (f.getDatatype().equals("2")) {
                            value = getNumberChange(value);
                            // The standard-operation unit price is padded after getNumberChange,
                            // so padding works on the converted text.
                            if (table.getName().equalsIgnoreCase("CM_StdOperation")
                                    && f.getName().equalsIgnoreCase("iUnitPrice")) {
                                value = dealStdOper(value);
                            }
                        }

                        value = value.replaceAll("&", "&amp;");
                        // iLeaf "0" draws a folder and "1" a leaf. Any other value gives a plain
                        // cell, and the row then gets no children.
                        if (f.getWebtype().equalsIgnoreCase("tree") && (m.get("iLeaf") + "").equalsIgnoreCase("0")) {// 树型结构
                            tempSB.append("<cell image=\"../../../../../../gl/GLrdBase/imgs/folder.gif\"><![CDATA[")
                                    .append(value).append("]]></cell>");
                        } else if (f.getWebtype().equalsIgnoreCase("tree")
                                && (m.get("iLeaf") + "").equalsIgnoreCase("1")) {// 树型结构
                            tempSB.append("<cell image=\"leaf.gif\"><![CDATA[").append(value).append("]]></cell>");
                        } else
                            tempSB.append("<cell><![CDATA[").append(value).append("]]></cell>");
                    }
                }
                // Child rows must be appended before this row's closing tag; that nesting is what
                // builds the tree.
                if ((m.get("iLeaf") + "").equals("0")) {
                    tempSB.append(getTreeAllXmlNew(table, field1, field2, m.get(field1) + ""));
                }
                tempSB.append("</row>");
            }
        }
        return tempSB.toString();
    }

    /**
     * Pads a price with trailing zeros up to the iDecimalDigit configured for iPrice0. For
     * example, with 4 digits "12.5" becomes "12.5000" and "12" becomes "12.0000". Longer fractions
     * are left as they are, never cut.
     */
    private String dealStdOper(String value) {
        // Returns before the query, so empty values cost no lookup.
        if (value.equals("")) {
            return "";
        }
        String rtnValue = value;
        StringBuffer sql = new StringBuffer();
        sql.append("select t.iDecimalDigit iDecimalDigit from PR_Elements t where t.cField='iPrice0'");
        List list = dictManager.getList(sql.toString());
        // With no configuration row, the value is returned unchanged. iDecimalDigit must parse as
        // an int.
        if (list != null && !list.isEmpty()) {
            String numStr = ((Map) list.get(0)).get("iDecimalDigit") + "";
            int num = Integer.parseInt(numStr);
            String[] valueArr = value.split("\\.");
            if (valueArr.length > 1) {
                if (valueArr[1].length() < num) {
                    int numT = num - valueArr[1].length();
                    StringBuffer point = new StringBuffer();
                    for (int i = 0; i < numT; i++) {
                        point.append("0");
                    }
                    rtnValue = value + point;
                }
            } else {
                StringBuffer point = new StringBuffer();
                for (int i = 0; i < num; i++) {
                    point.append("0");
                }
                // With 0 digits a whole number stays without a decimal point.
                if (num != 0)
                    rtnValue = value + "." + point;
            }
        }
        return rtnValue;
    }

    /**
     * Joins the cGUID and cName values of the matching rows into two comma lists, in query order.
     * Two rows give "g1,g2" and "n1,n2".
     */
    public Map getcAcctLimit(Map paramM) {
        Map<String, Object> rtnMap = new HashMap<String, Object>();
        // A missing key is passed on as the text "null", not as null.
        String cNameString = paramM.get("cNameString") + "";
        String id = paramM.get("id") + "";
        List list = dictManager.getcAcctLimit(cNameString, id);
        StringBuffer cGUIDString = new StringBuffer();
        StringBuffer cNameStringNew = new StringBuffer();
        // first keeps a comma from leading the lists.
        boolean first = true;
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                Map map = (Map) list.get(i);
                if (first) {
                    cGUIDString.append(map.get("cGUID") + "");
                    cNameStringNew.append(map.get("cName") + "");
                    first = false;
                } else {
                    cGUIDString.append("," + map.get("cGUID"));
                    cNameStringNew.append("," + map.get("cName"));
                }
            }
        }
        // With a null or empty result both entries are empty strings.
        rtnMap.put("otherString_0", cGUIDString + "");
        rtnMap.put("otherString_1", cNameStringNew + "");
        return rtnMap;
    }





	/**
	 * Joins the cName of every returned row with commas. For example, rows A and B give "A,B". No
	 * rows give "", and a null cName appears as "null".
	 */
	public String getAccName(String cGUIDString){
		 List list = dictManager.getAccName(cGUIDString);
		 StringBuffer cNameString = new StringBuffer();
		 boolean first = true;
		 if(!list.isEmpty()){
			 for(int i=0;i<list.size();i++){
				 Map map = (Map)list.get(i);
				 if(first){
					 cNameString.append(map.get("cName")+"");
					 first = false;
				 }else{
					 cNameString.append(","+map.get("cName"));
				 }
			 }
		 }
		 return cNameString.toString();
	}
	
	public Map getGL_VoucherTypeInitHtml(Map paramM){
		Map rtnMap = new HashMap();
		StringBuffer initHtml = new StringBuffer();
		// The radio values 1 to 4 are the iType values that setInit_GL_VoucherType accepts, and 1
		// is preselected.
		initHtml.append("<table border=\"0\" width=\"100%\"><tr><td>分类方式:</td><td></td><tr>")
		.append("<tr><td><INPUT type=radio name=\"init_iType\"  value='1' checked></td><td>记账凭证</td><tr>")
		.append("<tr><td><INPUT type=radio name=\"init_iType\"  value='2'></td><td>收款凭证、付款凭证、转账凭证</td><tr>")
		.append("<tr><td><INPUT type=radio name=\"init_iType\"  value='3'></td><td>现金凭证、银行凭证、转账凭证</td><tr>")
		.append("<tr><td><INPUT type=radio name=\"init_iType\"  value='4'></td><td>现金收款、现金付款、银行收款、银行付款、转账凭证</td><tr>")
		.append("</table>");
		rtnMap.put("initHtml", initHtml+"");
		return rtnMap;
	}
	
	/**
	 * This only seeds voucher types into an empty gl_voucherType table. If any row exists, nothing
	 * is written and sucflag is "false". An iType other than "1" to "4" writes nothing but is
	 * still logged and reported as "true".
	 */
	public Map setInit_GL_VoucherType(Map paramM){
		Map rtnMap = new HashMap();
		String iType = paramM.get("iType")+"";
		String sql = "select * from gl_voucherType";
		List list = dictManager.getList(sql);
		if(!list.isEmpty()){
			rtnMap.put("sucflag", "false");
			return rtnMap ;
		}else{
			int r=-1;
			String[] AccArr = new String[6];
			String[] AccArr_1 = new String[6];
			String[] AccArr_2 = new String[6];
			String[] AccArr_3 = new String[6];
			String[] AccArr_4 = new String[6];
			// The branches match the radio values offered by getGL_VoucherTypeInitHtml. Every row
			// gets its own generated key.
			if(iType.equals("1")){
				AccArr[0] = SimpleKey.getInstance().genKey();
				AccArr[1] = "记";
				AccArr[2] = "记账凭证";
				AccArr[3] = "1";
				AccArr[4] = "1";
				AccArr[5] = "0";
				r = dictManager.setGL_VoucherTypeInit(AccArr);
				
			}else if(iType.equals("2")){
				AccArr[0] = SimpleKey.getInstance().genKey();
				AccArr[1] = "收";
				AccArr[2] = "收款凭证";
				AccArr[3] = "1";
				AccArr[4] = "1";
				AccArr[5] = "0";
				r = dictManager.setGL_VoucherTypeInit(AccArr);
				AccArr_1[0] = SimpleKey.getInstance().genKey();
				AccArr_1[1] = "付";
				AccArr_1[2] = "付款凭证";
				AccArr_1[3] = "1";
				AccArr_1[4] = "1";
				AccArr_1[5] = "0";
				r = dictManager.setGL_VoucherTypeInit(AccArr_1);
				AccArr_2[0] = SimpleKey.getInstance().genKey();
				AccArr_2[1] = "转";
				AccArr_2[2] = "转账凭证";
				AccArr_2[3] = "1";
				AccArr_2[4] = "1";
				AccArr_2[5] = "0";
				r = dictManager.setGL_VoucherTypeInit(AccArr_2);
			}else if(iType.equals("3")){
				AccArr[0] = SimpleKey.getInstance().genKey();
				AccArr[1] = "现";
				AccArr[2] = "现金凭证";
				AccArr[3] = "1";
				AccArr[4] = "1";
				AccArr[5] = "0";
				r = dictManager.setGL_VoucherTypeInit(AccArr);
				AccArr_1[0] = SimpleKey.getInstance().genKey();
				AccArr_1[1] = "银";
				AccArr_1[2] = "银行凭证";
				AccArr_1[3] = "1";
				AccArr_1[4] = "1";
				AccArr_1[5] = "0";
				r = dictManager.setGL_VoucherTypeInit(AccArr_1);
				AccArr_2[0] = SimpleKey.getInstance().genKey();
				AccArr_2[1] = "转";
				AccArr_2[2] = "转账凭证";
				AccArr_2[3] = "1";
				AccArr_2[4] = "1";
				AccArr_2[5] = "0";
				r = dictManager.setGL_VoucherTypeInit(AccArr_2);
			}else if(iType.equals("4")){
				AccArr[0] = SimpleKey.getInstance().genKey();
				AccArr[1] = "现收";
				AccArr[2] = "现金收款";
				AccArr[3] = "1";
				AccArr[4] = "1";
				AccArr[5] = "0";
				r = dictManager.setGL_VoucherTypeInit(AccArr);
				AccArr_1[0] = SimpleKey.getInstance().genKey();
				AccArr_1[1] = "现付";
				AccArr_1[2] = "现金付款";
				AccArr_1[3] = "1";
				AccArr_1[4] = "1";
				AccArr_1[5] = "0";
				r = dictManager.setGL_VoucherTypeInit(AccArr_1);
				AccArr_2[0] = SimpleKey.getInstance().genKey();
				AccArr_2[1] = "银收";
				AccArr_2[2] = "银行收款";
				AccArr_2[3] = "1";
				AccArr_2[4] = "1";
				AccArr_2[5] = "0";
				r = dictManager.setGL_VoucherTypeInit(AccArr_2);
				AccArr_3[0] = SimpleKey.getInstance().genKey();
				AccArr_3[1] = "银付";
				AccArr_3[2] = "银行付款";
				AccArr_3[3] = "1";
				AccArr_3[4] = "1";
				AccArr_3[5] = "0";
				r = dictManager.setGL_VoucherTypeInit(AccArr_3);
				AccArr_4[0] = SimpleKey.getInstance().genKey();
				AccArr_4[1] = "转账";
				AccArr_4[2] = "转账凭证";
				AccArr_4[3] = "1";
				AccArr_4[4] = "1";
				AccArr_4[5] = "0";
				r = dictManager.setGL_VoucherTypeInit(AccArr_4);
			}
				
			LogService.log("凭证字", "初始化", "凭证字初始化");

			rtnMap.put("sucflag", "true");
			return rtnMap ;
		}
	}
	
	public Map searchCell(Map paramM){
		/**参数*/
		String dict = paramM.get("dict")+"";
		// This records the dictionary of the latest search on the shared instance, so concurrent
		// calls overwrite each other's value.
		dictVersionChange = dict;
		// A missing key becomes the text "null" through the string concatenation, not an empty
		// string.
		String cCode = paramM.get("findcCode")+"";
		String cName = paramM.get("findcName")+"";
		String cCodeField = paramM.get("cCodeField")+"";
		String cNameField = paramM.get("cNameField")+"";
		Map rtnMap = new HashMap();
		String msg="";
		Table table = null;
		try {
			// Any failure to load the table definition is reported as a missing or invalid
			// definition file, and no search is run.
			table = DictUtil.getTable("",dict);
		} catch (Exception e) {
			msg = "找不到基础设置定义文件或文件定义错误！";
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", msg);
			return rtnMap;
		}
		String xml = "";
		// Account searches skip the escaping below and pass the raw text. The same search runs
		// again inside getGLAccountSearchXml, so the empty check only decides the error message.
		if(table.getName().equalsIgnoreCase("GL_Account")){
			List list = dictManager.searchCell(table,cCode,cName,cCodeField,cNameField);
			if (list.isEmpty()) {
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", "科目不存在，请重新输入！");
				rtnMap.put("xml", xml);
				return rtnMap;
			}
			xml = this.getGLAccountSearchXml(table, cCode , cName ,cCodeField,cNameField);
		}else{
			StringBuffer cCodeSB = new StringBuffer();
			// Each '[' is escaped as '[[]' before '_' and '%' are wrapped, so the brackets added
			// for those are not escaped again. For example, 'a_[1' becomes 'a[_][[]1'. Reversing
			// the order would turn '[_]' into '[[]_]'.
			for (int i = 0; i < cCode.length(); i++) {
				if ((cCode.charAt(i) + "").equals("[")) {
					cCodeSB.append("[[]");
				} else {
					cCodeSB.append(cCode.charAt(i));
				}
			}
			cCode = cCodeSB.toString();
			StringBuffer cNameSB = new StringBuffer();
			for (int i = 0; i < cName.length(); i++) {
				if ((cName.charAt(i) + "").equals("[")) {
					cNameSB.append("[[]");
				} else {
					cNameSB.append(cName.charAt(i));
				}
			}
			cName = cNameSB.toString();

			// replaceAll takes a regex, but '_' and '%' have no special meaning there, so they are
			// replaced literally.
			cCode = cCode.replaceAll("_", "[_]");
			cName = cName.replaceAll("_", "[_]");

			cCode = cCode.replaceAll("%", "[%]");
			cName = cName.replaceAll("%", "[%]");


			if(table.getName().equalsIgnoreCase("CM_Material")){
				String cSupCode = paramM.get("findSupCode")+"";
				cSupCode = cSupCode.replaceAll("_", "[_]") ;
				cSupCode = cSupCode.replaceAll("%", "[%]") ;
				xml = MaterialDealing.getSearchXml(table, cCode , cName,cSupCode,paramM);
			}else{
				xml = this.getSearchXml(table, cCode , cName,cCodeField,cNameField);
			}
		}
		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		rtnMap.put("xml", xml);
		return rtnMap;
	}
	
	/**
	 * Only MA_Workcenter and MA_Stdoperation are searched. Any other table returns sucflag "true"
	 * with an empty xml.
	 */
	public Map searchMaCell(Map paramM){
		/**参数*/
		String dict = paramM.get("dict")+"";
		dictVersionChange = dict;
		String cCode = paramM.get("findcCode")+"";
		String cName = paramM.get("findcName")+"";
		String cCodeField = paramM.get("findOthercCode")+"";
		String cNameField = paramM.get("findOthercName")+"";
		Map rtnMap = new HashMap();
		String msg="";
		Table table = null;
		try {
			table = DictUtil.getTable("",dict);
		} catch (Exception e) {
			msg = "找不到基础设置定义文件或文件定义错误！";
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", msg);
			return rtnMap;
		}
		String xml = "";
		if(table.getName().equalsIgnoreCase("MA_Workcenter")||table.getName().equalsIgnoreCase("MA_Stdoperation")){
			StringBuffer cCodeSB = new StringBuffer();
			for (int i = 0; i < cCode.length(); i++) {
				if ((cCode.charAt(i) + "").equals("[")) {
					cCodeSB.append("[[]");
				} else {
					cCodeSB.append(cCode.charAt(i));
				}
			}
			cCode = cCodeSB.toString();
			StringBuffer cNameSB = new StringBuffer();
			for (int i = 0; i < cName.length(); i++) {
				if ((cName.charAt(i) + "").equals("[")) {
					cNameSB.append("[[]");
				} else {
					cNameSB.append(cName.charAt(i));
				}
			}
			cName = cNameSB.toString();

			cCode = cCode.replaceAll("_", "[_]");
			cName = cName.replaceAll("_", "[_]");

			cCode = cCode.replaceAll("%", "[%]");
			cName = cName.replaceAll("%", "[%]");
			xml = this.getSearchXml(table, cCode , cName,cCodeField,cNameField);
		}
		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		rtnMap.put("xml", xml);
		return rtnMap;
	}
	
	private String getSearchXml(Table table,String cCode,String cName,String cCodeField,String cNameField){
		StringBuffer tempSB = new StringBuffer();
		tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows>");
		List list = new ArrayList();
		// Only the exact text "Y" routes the search to the plugin bean. If the plugin fails, the
		// trace is printed and the list stays empty, so the result is an empty rows element rather
		// than an error.
		if (table.getSearchpluginfun()!=null&&(table.getSearchpluginfun()+"").equals("Y")) {
			IdictYwPlugin ywPlugin = null;
			try {
				ywPlugin = (IdictYwPlugin) Context.getBean(table.getYwplugin());
				Map paramM = new HashMap();
				paramM.put("cCode", cCode);
				paramM.put("cName", cName);
				paramM.put("cCodeField", cCodeField);
				paramM.put("cNameField", cNameField);
				list = ywPlugin.searchItem(table,paramM);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			list=dictManager.searchCell(table, cCode , cName,cCodeField,cNameField);
		}

		if (!list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				Map map = (Map) list.get(i);
				StringBuffer guidSB = new StringBuffer();
				String guidId = "";
				// Cells follow the table's field order with hidden fields left out, so the column
				// layout must match that order.
				for (int j = 0; j < table.getField().size(); j++) {
					Field f = (Field) table.getField().get(j);
					if(f.getShow().equalsIgnoreCase("H")){
						continue;
					}
					String value="";
					if(map.get(f.getName())==null)
						value = "";
					else {
						value=map.get(f.getName())+"";
						String webtype = f.getWebtype();
						// Calendar values keep only the text before the first space, so "x y"
						// becomes "x".
						if(webtype.equalsIgnoreCase("calendar")){
							value = value.split(" ")[0];
						}
					}
					// This runs only for shown fields, so a table whose guid field is marked "H"
					// gets rows with id "".
					if ((f.getName() + "").equalsIgnoreCase(table.getGuidfield() + "")) {
						guidId = value;
					}
					if(f.getWebtype().equalsIgnoreCase("ta")){
						// showsize must parse as an int, or this throws NumberFormatException.
						// Longer text is cut by length2Str to showsize and "...." is appended.
						int showsize = Integer.parseInt(f.getShowsize());
						if(commonDealing.length2(value)>showsize)
							value = commonDealing.length2Str(value, showsize)+"....";
					}
					if(f.getDatatype().equals("2")){
						value = this.getNumberChange(value);
					}
					guidSB.append("<cell>").append("<![CDATA["+value+"]]>").append("</cell>");
				}
				tempSB.append("<row id=\"").append(guidId).append("\">");
				tempSB.append(guidSB.toString());
				tempSB.append("</row>");
			}
		}
		tempSB.append("</rows>");
		return tempSB.toString();
	}
	
	private String getGLAccountSearchXml(Table table,String cCode,String cName,String cCodeField,String cNameField){
		StringBuffer tempSB = new StringBuffer();
		tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows>");
		List list=dictManager.searchCell(table, cCode , cName,cCodeField,cNameField);
		if (!list.isEmpty()) {
			for (int j = 0; j < list.size(); j++) {
				Map m = (Map) list.get(j);
				StringBuffer guidSB = new StringBuffer();
				// The row id is read from the row before the field loop, so the iContact and
				// iAcctItem lookups below have it even when the guid field is hidden or comes
				// later in the field list.
				String guidId = m.get(table.getGuidfield()+"")+"";
				for (int i = 0; i < table.getField().size(); i++) {
					Field f = (Field) table.getField().get(i);
					if(f.getShow().equalsIgnoreCase("H")){
						continue;
					}
					String value="";
					if(m.get(f.getName())==null)
						value = "";
					else {
						value = m.get(f.getName())+"";
						String webtype = f.getWebtype();
						if(webtype.equalsIgnoreCase("calendar")){
							value = value.split(" ")[0];
						}
					}
					if ((f.getName() + "").equalsIgnoreCase(table.getGuidfield() + "")) {
						guidId = value;
					}
					// Coded columns are turned into display labels. A value outside the listed
					// codes is shown as stored.
					if(f.getName().toString().equalsIgnoreCase("iBalanceDir")){
						if(value.toString().equals("1")){
							value="借";
						}else if(value.toString().equals("-1")){
							value = "贷";
						}
					}
					if(f.getName().toString().equalsIgnoreCase("iAdjustRate")){
						if(value.toString().equals("1")){
							value="是";
						}else if(value.toString().equals("0")){
							value = "否";
						}
					}
					if(f.getName().toString().equalsIgnoreCase("iProfitLoss")){
						if(value.toString().equals("1")){
							value="是";
						}else if(value.toString().equals("0")){
							value = "否";
						}
					}
					if(f.getName().toString().equalsIgnoreCase("iCash")){
						if(value.toString().equals("1")){
							value="是";
						}else if(value.toString().equals("0")){
							value = "否";
						}
					}
					if(f.getName().toString().equalsIgnoreCase("iBank")){
						if(value.toString().equals("1")){
							value="是";
						}else if(value.toString().equals("0")){
							value = "否";
						}
					}
					if(f.getName().toString().equalsIgnoreCase("iJournal")){
						if(value.toString().equals("1")){
							value="是";
						}else if(value.toString().equals("0")){
							value = "否";
						}
					}
					if(f.getName().toString().equalsIgnoreCase("iContact")){
						if(value.toString().equals("1")){
							value=dictManager.getIContactString(guidId,0);
						}else if(value.toString().equals("0")){
							value = "否";
						}
					}
					if(f.getName().toString().equalsIgnoreCase("iCashFlow")){
						if(value.toString().equals("1")){
							value="是";
						}else if(value.toString().equals("0")){
							value = "否";
						}
					}
					// Both 1 and 0 resolve through the same lookup, so the stored flag does not
					// change the text shown.
					if(f.getName().toString().equalsIgnoreCase("iAcctItem")){
						if(value.toString().equals("1")){
							value=dictManager.getIContactString(guidId,1);
						}else if(value.toString().equals("0")){
							value = dictManager.getIContactString(guidId,1);
						}
					}
					if(f.getName().toString().equalsIgnoreCase("iCashFlowDir")){
						if(value.toString().equals("0")){
							value="无限制";
						}else if(value.toString().equals("1")){
							value = "借方流入";
						}else if(value.toString().equals("2")){
							value = "借方流出";
						}
					}
					if(f.getName().toString().equalsIgnoreCase("iBookType")){
						if(value.toString().equals("1")){
							value="金额式";
						}else if(value.toString().equals("2")){
							value = "外币金额式";
						}else if(value.toString().equals("3")){
							value = "数量金额式";
						}else if(value.toString().equals("4")){
							value = "外币数量式";
						}
					}
					if(f.getName().toString().equalsIgnoreCase("cCtrlAcct")){
						if(value.toString().equalsIgnoreCase("AR")){
							value="应收系统";
						}else if(value.toString().equalsIgnoreCase("AP")){
							value = "应付系统";
						}else if(value.toString().equalsIgnoreCase("IA")){
							value = "存货核算";
						}
					}
					if(f.getName().toString().equalsIgnoreCase("iStatus")){
						if(value.toString().equalsIgnoreCase("1")){
							value="有效";
						}else if(value.toString().equalsIgnoreCase("2")){
							value = "禁用";
						}
					}
					// An empty time stamp is sent as the text "null" rather than an empty cell.
					if(f.getName().toString().equalsIgnoreCase("cTimeStamp")&&value.toString().equals("")){
						value="null";
					}
					if(f.getName().toString().equalsIgnoreCase("cUOMGUID")){
						// All units are scanned and the last one whose cGUID matches wins. If none
						// matches, the GUID itself is shown.
						List cUOMGUid = dictManager.getcUOMGUID();
						if(!cUOMGUid.isEmpty()){
								for(int k=0;k<cUOMGUid.size();k++){
									Map mm = (Map)cUOMGUid.get(k);
									if((mm.get("cGUID")+"").equalsIgnoreCase(value)){
										value = mm.get("cName")+"";
									}
								}
						}
					}
					if(f.getName().toString().equalsIgnoreCase("cCurGUID")){
						// A blank currency stays empty. Otherwise the first matching row's cName
						// replaces the GUID when it is not null.
						if(value.toString().trim().equals("")||value==null){
							value="";
						}else{
							List li = dictManager.getGLAccountCCurGUID(value);
							if(!li.isEmpty()){
								Map map = (Map)li.get(0);
								if(map.get("cName")!=null)
									value = (String) map.get("cName");
							}	
						}
					}
					guidSB.append("<cell>").append("<![CDATA["+value+"]]>").append("</cell>");
				}
				tempSB.append("<row id=\"").append(guidId).append("\">");
				tempSB.append(guidSB.toString());
				tempSB.append("</row>");
			}
		}
		tempSB.append("</rows>");
		return tempSB.toString();
	}
	


	public void testRefresh() {
		this.dictManager.testFresh();
		this.dictManager.testFresh_1("GL_Account");
	}

	/**
	 * Returns an empty string when a sub-account may be added, otherwise the reason. The first
	 * voucher row with an auditor or poster value decides, and the audit check comes before the
	 * post check.
	 */
	public String checkVoucherAccount(String id) {
		List list = this.dictManager.checkVoucherAccount(id);
		String msg = "";
		if (!list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				Map map = (Map) list.get(i);
				String auditor = map.get("cAuditorGUID") + "";
				String poster = map.get("cPosterGUID") + "";
				if (!auditor.equals("")) {
					msg = "该科目所录入的凭证已审核,不能添加下级科目!";
					return msg;
				}
				if (!poster.equals("")) {
					msg = "该科目所录入的凭证已记账,不能添加下级科目!";
					return msg;
				}
			}
		}

		Map m = this.dictManager.checkVoucherAccount_0(id);
		// The flag is compared ignoring case, so "TRUE" and "true" both allow the sub-account.
		if ((m.get("rtnflag") + "").equalsIgnoreCase("true")) {
			return msg;
		}
		msg = "该科目在总账中已经存在数据，不能添加下级科目!";
		return msg;
	}

	public Map setInit_GL_CashFlowItem(Map paramM) {
		DbSvr dbsvr = DbSvr.getDbService(null);
		Map<String, Object> rtnMap = new HashMap<>();
		String id = paramM.get("id") + "";
		String msg = "";
		String flag = this.dictManager.setInit_GL_CashFlowItem(id, dbsvr);
		// This comparison is exact, so only lowercase "true" counts as success.
		if (flag.equals("true")) {
			rtnMap.put("sucflag", "true");
			rtnMap.put("msg", msg);
		} else {
			msg = "导入失败！";
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", msg);
		}
		return rtnMap;
	}

	public Map invDictTreeItem(Map paramM) throws Exception {
		DbSvr dbsvr = DbSvr.getDbService(null);
		Map<String, Object> rtnMap = new HashMap<>();
		String dict = paramM.get("dict") + "";
		// Records the last dictionary handled by this instance, overwritten on every call.
		dictVersionChange = dict;
		String[] dictArr = DictUtil.listToArray(paramM.get("dictItemArr"));
		String path = SessUtil.getSession().getServletContext().getRealPath("/");
		Table table = DictUtil.getTable(path, dict);
		try {
			String rtnflag;
			String rtnmsg;
			HashMap ywMap;
			// The business-class veto and the descendant check run only when the table names a
			// business class. Without one, items go straight to invItems.
			if ((table.getYwclass() != null) && (!table.getYwclass().equals(""))) {
				IdictYwBus ywbus = null;
				try {
					ywbus = (IdictYwBus) Context.getBean(table.getYwclass());
				} catch (Exception e) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "请检查一下你的业务类是否正确配置在xml中");
					return rtnMap;
				}
				ywMap = ywbus.invItem(table, dictArr, dbsvr);

				// A missing "rtnflag" makes toUpperCase throw, which the outer catch turns into
				// the conflict message.
				rtnflag = ((String) ywMap.get("rtnflag")).toUpperCase();
				rtnmsg = ywMap.get("rtnmsg") + "";
				if (rtnflag.equals("FALSE")) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", rtnmsg);
					return rtnMap;
				}
				// Every item is checked before any is disabled, so a failed descendant check
				// changes nothing here.
				for (int j = 0; j < dictArr.length; j++) {
					rtnflag = this.dictManager.chackInv(table, dictArr[j]).toUpperCase();
					if (rtnflag.equals("FALSE")) {
						rtnmsg = "该级次数据的下级条目中含有有效数据，不能禁用！";
						rtnMap.put("sucflag", "false");
						rtnMap.put("msg", rtnmsg);
						return rtnMap;
					}
				}
			}
			int r = -1;
			// Stops at the first item whose update count is not 1. Items before it have already
			// been passed to invItems.
			for (int i = 0; i < dictArr.length; i++) {
				r = this.dictManager.invItems(table, dictArr[i]);
				if (r != 1) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "该数据不存在!\n");
					return rtnMap;
				}
			}
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "数据冲突，请确认后再拭！");
			return rtnMap;
		}
		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		return rtnMap;
	}

	public Map unInvDictTreeItem(Map paramM) throws Exception {
		Map<String, Object> rtnMap = new HashMap<>();
		String dict = paramM.get("dict") + "";
		dictVersionChange = dict;
		String[] dictArr = DictUtil.listToArray(paramM.get("dictItemArr"));
		String path = SessUtil.getSession().getServletContext().getRealPath("/");
		Table table = DictUtil.getTable(path, dict);
		try {
			String rtnflag = "";
			String rtnmsg = "";
			// All items are checked for a disabled parent before any is enabled.
			for (int j = 0; j < dictArr.length; j++) {
				rtnflag = this.dictManager.chackUnInv(table, dictArr[j]).toUpperCase();
				if (rtnflag.equals("FALSE")) {
					rtnmsg = "该级次数据的上级条目为禁用数据，不能启用！";
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", rtnmsg);
					return rtnMap;
				}
			}
			int r;
			for (int m = 0; m < dictArr.length; m++) {
				r = this.dictManager.unInvItems(table, dictArr[m]);
				if (r != 1) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "该数据不存在!\n");
					return rtnMap;
				}
			}
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "数据冲突，请确认后再拭！");
			return rtnMap;
		}
		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		return rtnMap;
	}

	public Map invGL_Currency(Map paramM) throws Exception {
		DbSvr dbsvr = DbSvr.getDbService(null);
		Map<String, Object> rtnMap = new HashMap<>();
		String dict = paramM.get("dict") + "";
		dictVersionChange = dict;

		String[] dictArr = DictUtil.listToArray(paramM.get("dictItemArr"));
		String path = SessUtil.getSession().getServletContext().getRealPath("/");
		Table table = DictUtil.getTable(path, dict);
		try {
			HashMap ywMap;

			// Unlike invDictTreeItem, currencies get no descendant check after the business-class
			// veto.
			if ((table.getYwclass() != null) && (!table.getYwclass().equals(""))) {
				IdictYwBus ywbus = null;
				try {
					ywbus = (IdictYwBus) Context.getBean(table.getYwclass());
				} catch (Exception e) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "请检查一下你的业务类是否正确配置在xml中");
					return rtnMap;
				}
				ywMap = ywbus.invItem(table, dictArr, dbsvr);
				String rtnflag = ((String) ywMap.get("rtnflag")).toUpperCase();
				String rtnmsg = ywMap.get("rtnmsg") + "";
				if (rtnflag.equals("FALSE")) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", rtnmsg);
					return rtnMap;
				}
			}
			int r = -1;
			for (int i = 0; i < dictArr.length; i++) {
				r = this.dictManager.invGL_Currency(table, dictArr[i]);
				if (r != 1) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "该数据不存在!\n");
					return rtnMap;
				}
			}
			rtnMap.put("sucflag", "true");
			rtnMap.put("msg", "");
			return rtnMap;
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "数据冲突，请确认后再拭!\n");
		}
		return rtnMap;
	}

	public Map unGL_Currency(Map paramM) throws Exception {
		Map<String, Object> rtnMap = new HashMap<>();
		String dict = paramM.get("dict") + "";
		dictVersionChange = dict;
		String[] dictArr = DictUtil.listToArray(paramM.get("dictItemArr"));
		String path = SessUtil.getSession().getServletContext().getRealPath("/");
		Table table = DictUtil.getTable(path, dict);
		try {
			int r = -1;
			// No pre-check runs here: each currency is re-enabled in turn until one update count
			// is not 1.
			for (int i = 0; i < dictArr.length; i++) {
				r = this.dictManager.unInvGL_Currency(table, dictArr[i]);
				if (r != 1) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "该数据不存在!\n");
					return rtnMap;
				}
			}
			rtnMap.put("sucflag", "true");
			rtnMap.put("msg", "");
			return rtnMap;
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "数据冲突，请确认后再拭!\n");
		}
		return rtnMap;
	}

	public Map check_import_GL_Account(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<>();
		DbSvr dbsvr = DbSvr.getDbService(null);
		Map map = this.dictManager.check_import_GL_Account(dbsvr);
		String rtnflag = map.get("rtnflag") + "";
		String msg_e = map.get("rtnmsg") + "";
		if (rtnflag.equalsIgnoreCase("true")) {
			rtnMap.put("sucflag", "true");
			rtnMap.put("msg", "");
		} else {
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", msg_e);
		}
		return rtnMap;
	}

	public Map getCashBatchData(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<>();
		List haveList = this.dictManager.getHasCashAccount_have();
		List notHaveList = this.dictManager.getHasCashAccount_notHave();
		boolean first = true;
		StringBuffer haveGUID = new StringBuffer("");
		StringBuffer notHaveGUID = new StringBuffer("");
		StringBuffer haveName = new StringBuffer("");
		StringBuffer notHaveName = new StringBuffer("");
		// Builds comma-joined lists, with code and name separated by two spaces. For example, rows
		// (g1, 1001, Cash) and (g2, 1002, Bank) give "g1,g2" and "1001  Cash,1002  Bank". An empty
		// list gives "".
		if (!haveList.isEmpty()) {
			for (int i = 0; i < haveList.size(); i++) {
				Map map = (Map) haveList.get(i);
				if (first) {
					haveGUID.append(map.get("cGUID") + "");
					haveName.append(map.get("cCode") + "  " + map.get("cName") + "");
					first = false;
				} else {
					haveGUID.append(",").append(map.get("cGUID") + "");
					haveName.append(",").append(map.get("cCode") + "  " + map.get("cName") + "");
				}
			}
		}
		if (!notHaveList.isEmpty()) {
			first = true;
			for (int i = 0; i < notHaveList.size(); i++) {
				Map map = (Map) notHaveList.get(i);
				if (first) {
					notHaveGUID.append(map.get("cGUID") + "");
					notHaveName.append(map.get("cCode") + "  " + map.get("cName") + "");
					first = false;
				} else {
					notHaveGUID.append(",").append(map.get("cGUID") + "");
					notHaveName.append(",").append(map.get("cCode") + "  " + map.get("cName") + "");
				}
			}
		}
		rtnMap.put("otherString_0", haveGUID.toString());
		rtnMap.put("otherString_1", haveName.toString());
		rtnMap.put("otherString_2", notHaveGUID.toString());
		rtnMap.put("otherString_3", notHaveName.toString());
		return rtnMap;
	}

	public Map InitCashBatchData(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<>();
		String[] Arr = DictUtil.listToArray(paramM.get("dictItemArr"));
		String idCashWait = paramM.get("idCashWait") + "";
		String nameCashWait = paramM.get("nameCashWait") + "";
		try {
			String sucFlag;
			Map map = this.dictManager.chackCashBatchData(idCashWait, nameCashWait);
			sucFlag = map.get("rtnflag") + "";
			String rtnmsg = map.get("rtnmsg") + "";
			if (sucFlag.equalsIgnoreCase("false")) {
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", rtnmsg);
				return rtnMap;
			}
			// An empty idCashWait splits to one empty element, not an empty array.
			String[] waitArr = idCashWait.split(",");
			this.dictManager.CashBatchData(Arr, waitArr);
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "设置失败!");
			e.printStackTrace();
			return rtnMap;
		}
		// The success map carries no "msg" key.
		rtnMap.put("sucflag", "true");
		return rtnMap;
	}

	public Map getAccountParameter(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<>();
		String realHava = "";
		String addAddit = "";
		String GUID = "";
		int size = 0;
		boolean first = true;
		boolean second = true;
		boolean third = true;
		List list = this.dictManager.getAccountParameter();
		if (!list.isEmpty()) {
			size = list.size();
		}
		List listInfor = this.dictManager.getAccountParameterInfo();
		if (listInfor.isEmpty()) {
			rtnMap.put("sucflag", "true");
			rtnMap.put("msg", "");
			return rtnMap;
		}
		// The first `size` rows go to otherString_0 and the rest to otherString_1. All GUIDs go to
		// otherString_2. For example, lengths 4,2,2 with two parameter rows give "4,2", "2" and
		// three GUIDs.
		for (int i = 0; i < listInfor.size(); i++) {
			Map map = (Map) listInfor.get(i);
			if (i < size) {
				if (first) {
					realHava = map.get("iLength") + "";
					first = false;
				} else {
					realHava = realHava + "," + map.get("iLength") + "";
				}
			} else if (second) {
				addAddit = map.get("iLength") + "";
				second = false;
			} else {
				addAddit = addAddit + "," + map.get("iLength") + "";
			}
			if (third) {
				GUID = map.get("cGUID") + "";
				third = false;
			} else {
				GUID = GUID + "," + map.get("cGUID") + "";
			}
		}
		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		rtnMap.put("otherString_0", realHava);
		rtnMap.put("otherString_1", addAddit);
		rtnMap.put("otherString_2", GUID);
		return rtnMap;
	}

	public Map delAccountParameter(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<>();
		// This parse is outside the try, so a missing or non-numeric level throws to the caller
		// instead of returning a failure map.
		int level = Integer.parseInt(paramM.get("level") + "");
		String id = paramM.get("id") + "";
		String GUID = "";
		int r;
		try {
			// quotes in the id are doubled so it stays inside the SQL literal
			String sql = "select * from  CO_ClassDataCodeLength where cGUID='" + id.replace("'", "''") + "'";
			List existingList = this.dictManager.getList(sql);
			List infoList = this.dictManager.getAccountParameterInfo();
			if (existingList.isEmpty()) {
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", "该级次参数已被他人修改或删除,请确认后重新操作!");
				return rtnMap;
			}
			if (infoList.isEmpty()) {
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", "该级次参数已被他人修改或删除,请确认后重新操作!");
				return rtnMap;
			}
			// Only a level at least as deep as the number of defined levels can be deleted. With 3
			// levels, level 3 passes and level 2 is refused.
			if (infoList.size() > level) {
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", "该级次参数的下级仍有数据,请确认后重新操作!");
				return rtnMap;
			}
			List list = this.dictManager.getAccountParameter();
			if (!list.isEmpty()) {
				// A level that falls within the size of the account parameter list is in use and
				// is refused.
				if (level <= list.size()) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "该级次有科目数据不能删除!");
					return rtnMap;
				}
				r = this.dictManager.delAccountParameter(id);
				if (r != 1) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "该级次参数已被他人修改或删除,请确认后重新操作!");
					return rtnMap;
				}
			} else {
				r = this.dictManager.delAccountParameter(id);
				if (r != 1) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "该级次参数已被他人修改或删除,请确认后重新操作!");
					return rtnMap;
				}
			}
			// infoList was read before the delete, so its last entry is left out to match the
			// removed deepest level.
			if (!infoList.isEmpty()) {
				boolean first = true;
				for (int i = 0; i < infoList.size() - 1; i++) {
					Map map = (Map) infoList.get(i);
					if (first) {
						GUID = map.get("cGUID") + "";
						first = false;
					} else {
						GUID = GUID + "," + map.get("cGUID") + "";
					}
				}
				rtnMap.put("otherString_0", GUID);
				rtnMap.put("sucflag", "true");
				rtnMap.put("msg", "");
				return rtnMap;
			}
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "该级次参数已被他人修改或删除,请确认后重新操作!");
			e.printStackTrace();
			return rtnMap;
		}
		rtnMap.put("otherString_0", GUID);
		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		return rtnMap;
	}

	public Map initAccountParameter(Map paramM) {
		String lengths = paramM.get("lengths") + "";
		Map<String, Object> rtnMap = new HashMap<>();
		try {
			this.dictManager.initAccountParameter(lengths);
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "设置失败!");
			return rtnMap;
		}
		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		return rtnMap;
	}
	/**
	 * 预览会计科目初始化数据
	 * 
	 * @return
	 */
	public Map viewAccountInitData(Map paramM) {
		String id = paramM.get("id") + "";
		Map rtnMap = new HashMap();
		StringBuffer tempSB = new StringBuffer();
		tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows>");
		try {
			id = dictManager.checkTradeId(id);
			List typeNode = dictManager.getAccountTypeViewRoot(id);
			if (!typeNode.isEmpty()) {
				for(int i=0;i<typeNode.size();i++){
					Map map=(Map)typeNode.get(i);
					String cName=map.get("cName")+"";
					String typeCode = map.get("cCode")+"";
					tempSB.append("<row id=\"").append("GL_AccountType")
							.append(i+"").append("\">");
					if (dictManager.checkAccountViewRoot(id, typeCode)) {
						tempSB.append(
								"<cell image=\"../../../../../../gl/GLrdBase/imgs/folder.gif\"><![CDATA[")
								.append(cName)
								.append("]]></cell>");
					} else {
						tempSB.append(
								"<cell image=\"leaf.gif\"><![CDATA[")
								.append(cName)
								.append("]]></cell>");
					}
					tempSB.append("<cell ").append("><![CDATA[").append("")
							.append("]]></cell>");
					tempSB.append("<cell><![CDATA[").append("")
							.append("]]></cell>");
					tempSB.append("<cell><![CDATA[").append("")
							.append("]]></cell>");
					tempSB.append("<cell><![CDATA[").append("")
							.append("]]></cell>");
					tempSB.append("<cell><![CDATA[").append("")
							.append("]]></cell>");
					tempSB.append("<cell><![CDATA[").append("")
							.append("]]></cell>");
					tempSB.append(viewAccountXml(id, typeCode));
					tempSB.append("</row>");
				}
			}
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "预览失败!");// 失败时的提示信息
			return rtnMap;
		}
		tempSB.append("</rows>");
		rtnMap.put("sucflag", "true");// 为指示add及修改操作成功失败的标志
		rtnMap.put("msg", "");
		rtnMap.put("otherString_0", tempSB.toString());
		return rtnMap;
	}
	
	
	public String viewAccountXml(String id,String typeCode){
		StringBuffer tempSB = new StringBuffer();
		List list = dictManager.getAccountViewRoot(id,typeCode);
		if (!list.isEmpty()) {
			for(int i=0;i<list.size();i++){
				Map map=(Map)list.get(i);
				String  parentCode=map.get("cCode")+"";
				tempSB.append(viewAccountAllXml(id,typeCode,parentCode));
			}
		}
		return tempSB.toString();
	}
	
	
	public String viewAccountAllXml(String id,String typeCode, String parentCode) {
		StringBuffer tempSB = new StringBuffer();
		tempSB.append("<row id=\"").append(parentCode).append("\" >");
		List listLeaf = dictManager.getAccountViewDataLeaf(id,typeCode, parentCode);
		String value = "";
		if (!listLeaf.isEmpty()) {
			Map map = (Map) listLeaf.get(0);
			value = map.get("cCode") + "";
			String iLeaf =map.get("iLeaf")+"";
			if(!iLeaf.equals("1")){
				tempSB.append(
						"<cell image=\"../../../../../../gl/GLrdBase/imgs/folder.gif\"><![CDATA[")
						.append(value).append("]]></cell>");
			}else{
				tempSB.append("<cell image=\"leaf.gif\"><![CDATA[").append(value).append("]]></cell>");
			}
			 value=map.get("cName")+"";
			 tempSB.append("<cell><![CDATA[").append(value).append("]]></cell>");
			 value=map.get("iBalanceDir")+"";
			 if (value.equals("1")) {
				value = "借方";
			}
			else {
				value = "贷方";
			}
        	 tempSB.append("<cell><![CDATA[").append(value).append("]]></cell>");
        	  value=map.get("iBank")+"";
        	 if(value.equals("1")){
        		 value="是"; 
        		 }else{
        		 value="否"; 
        	 }
        	 tempSB.append("<cell><![CDATA[").append(value).append("]]></cell>");
        	 value=map.get("iCash")+"";
        	 if(value.equals("1")){
        		 value="是"; 
        	 }else{value="否"; 
        	 }
        	 tempSB.append("<cell><![CDATA[").append(value).append("]]></cell>");
        	 value=map.get("iJournal")+"";
        	 if(value.equals("1")){
        		 value="是"; 
        	 }else{value="否"; 
        	 }
        	 tempSB.append("<cell><![CDATA[").append(value).append("]]></cell>");
        	 
        	 
  			  if (!iLeaf.equals("1")) {
					List list = dictManager.getAccountViewData(id,typeCode, parentCode);
					if (!list.isEmpty()) {
						for (int i = 0; i < list.size(); i++) {
							Map mapList = (Map) list.get(i);
							tempSB
									.append(viewAccountAllXml(id,typeCode,mapList.get(
													"cCode") + ""));
						}
					}
				}
			}
		tempSB.append("</row>");
		return tempSB.toString();
	}

	/**
	 * 预览现金流量项目数据
	 * 
	 * @return
	 */
	public Map viewCashFlowInitData(Map paramM) {
		String id = paramM.get("id") + "";
		Map rtnMap = new HashMap();
		StringBuffer tempSB = new StringBuffer();
		tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows>");
		try {
			List list = dictManager.getCashFlowViewRoot(id);
			if (!list.isEmpty()) {
				for(int i=0;i<list.size();i++){
					Map map=(Map)list.get(i);
					String  parentCode=map.get("cCode")+"";
					tempSB.append(viewCashFlowAllXml(id,parentCode));
				}
			}
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "预览失败!");// 失败时的提示信息
			return rtnMap;
		}
		tempSB.append("</rows>");
		rtnMap.put("sucflag", "true");// 为指示add及修改操作成功失败的标志
		rtnMap.put("otherString_0", tempSB.toString());
		return rtnMap;
	}

	public String viewCashFlowAllXml(String id, String parentCode) {
		StringBuffer tempSB = new StringBuffer();
		tempSB.append("<row id=\"").append(parentCode).append("\" >");
		List listLeaf = dictManager.getCashFlowViewDataLeaf(id, parentCode);
		List list = dictManager.getCashFlowViewData(id, parentCode);
		String value = "";
		if (!listLeaf.isEmpty()) {
			Map map = (Map) listLeaf.get(0);
			value = map.get("cCode") + "";
			if (dictManager.checkCashFlowViewData(id, value)) {
				tempSB
						.append(
								"<cell image=\"../../../../../../gl/GLrdBase/imgs/folder.gif\"><![CDATA[")
						.append(value).append("]]></cell>");
			} else {
				tempSB.append("<cell image=\"leaf.gif\"><![CDATA[").append(
						value).append("]]></cell>");
			}
			tempSB.append("<cell><![CDATA[").append(map.get("cName")).append(
					"]]></cell>");
			value = map.get("iflowDirect") + "";
			if (value.equals("1")) {
				value = "流入";
			} else if (value.equals("-1")) {
				value = "流出";
			} else {
				value = "";
			}
			tempSB.append("<cell><![CDATA[").append(value).append("]]></cell>");
			value = map.get("iAppend") + "";
			if (value.equals("1")) {
				value = "附表";
			} else {
				value = "主表";
			}
			tempSB.append("<cell><![CDATA[").append(value).append("]]></cell>");
		}
		if (!list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				Map mapList = (Map) list.get(i);
				tempSB.append(viewCashFlowAllXml(id, mapList.get("cCode")
						+ ""));
			}
		}
		tempSB.append("</row>");
		return tempSB.toString();
	}

	/**
	 * 检查科目是否可修改
	 * 
	 * @return
	 */
	public Map checkAccountItemModInit(Map paramM) {
		Map rtnMap = new HashMap();
		String id = paramM.get("id")+"";
		boolean ifEnd=dictManager.checkAccountInit(id);
		String flag="";
		if(ifEnd)
		{
			flag="true";
		}
		else
		{
			flag="false";
		}
		rtnMap.put("otherString_0", flag);
		return rtnMap;
	}

	
	//科目汇总科目
	public Map getGL_SummaryAccGUID(Map paramM) {
		String name = paramM.get("name")+"";
		String id = paramM.get("id")+"";
		Map map2=null;
		Map rtnMap = new HashMap();
		List list = dictManager.summaryRefAccount_0(name.trim(),id);
		if(list.isEmpty()){
			rtnMap.put("otherString_0", "");
		}else{
			 map2 = (Map) list.get(0);
			rtnMap.put("otherString_0",(map2.get("cCode")+"").trim());
		 }
			return rtnMap;
	}
	//获取导出TABLE等信息
	public Map exportCell(Map paramM){
		Map rtnMap = new HashMap();
		Table table = null;
		String xml = "";
		try {
			
			int[] widthArr = new int[] { 150, 130, 80, 80, 100, 100, 80, 100, 80, 80, 80, 100, 100, 80,100,100,100,80 };
			String[] nameArr = new String[] { "代码", "名称", "余额方向", "助记码", "科目类别",
					"外币核算", "期末调汇", "计量单位", "现金科目", "银行科目", "记日记账", "账簿格式", "受控科目",
					"现金流量项目","流入流出方向","往来业务核算","其它辅助核算","状态"};
			String[] titleEn = new String[] { "cCode", "cName", "iBalanceDir",
					"cHelpCode", "cAcctTypeGUID", "cCurGUID", "iAdjustRate",
					"cUOMGUID", "iCash", "iBank", "iJournal", "iBookType",
					"cCtrlAcct", "iCashFlow","iCashFlowDir","iContact","iAcctItem","iStatus" };
			String[] align = new String[] { "left", "left", "center", "left",
					"left", "left", "center", "left", "center", "center",
					"center", "left", "center", "center","center","center","center","center"};
			String[] color = new String[] { "", "", "", "", "", "", "", "", "",
					"", "", "", "", "","","","","" };

			table = DictUtil.getTable("", "GL_AccountExport");
			String sql = "select cGUID from GL_Account";
			List list = dictManager.getList(sql);
			if (list.isEmpty()) {
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", "请先导入科目！");
				return rtnMap;
			}
			List listResult = getGLAccountTreeXmlExport(table);
			xml = commonDealing.getXmlExport(widthArr, nameArr, titleEn, align,
					color, listResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		 rtnMap.put("otherString_0",xml);
		return rtnMap;
	}
	
	private List getGLAccountTreeXmlExport(Table table) {
		List listResult = new ArrayList();
		String rootvalue = "";
		Map rootvalueMap = null;
		String rootname = "";
		String field1 = "";
		String field2 = "";
		field1 = table.getFieldkey(); // Code
		field2 = table.getRalfield();// ParentCode
		// 树根
		String sql = "select cGUID,cName from GL_AccountType where iLeaf=1 order by cCode";
		List firstNode = dictManager.getList(sql);
		if (!firstNode.isEmpty()) {
			for (int i = 0; i < firstNode.size(); i++) {
				rootvalueMap = (Map) firstNode.get(i);
				rootvalue = rootvalueMap.get("cGUID") + "";
				rootname = rootvalueMap.get("cName") + "";
				// 子树跟
				List firstNode_0 = dictManager.getGLAccountSubTreeRoot(rootvalue);
				Map rootvalueMap2 = null;
				String rootvalue2 = "";
				if (!firstNode_0.isEmpty()) {
					for (int j = 0; j < firstNode_0.size(); j++) {
						rootvalueMap2 = (Map) firstNode_0.get(j);
						rootvalue2 = rootvalueMap2.get("cGUID") + "";
						listResult.addAll(getGLAccountSubTreeAllXmlExport(
								table, field1, field2, rootvalue2,rootname));
					}
				}
			}
		}
		return listResult;
	}
	/**
	 * 递归取出子树各行的导出数据,根不区分
	 */

	private List getGLAccountSubTreeAllXmlExport(Table table, String field1,
			String field2, String rootvalue, String SortRootName) {
		List listResult = new ArrayList();
		Map m = dictManager.getItem(table, field1, rootvalue);
		List l = dictManager.getDownLevelListSql(table, field2, rootvalue);
		String id="";
		if (table.getGuidfield() != null && table.getGuidfield().trim().length() > 0) {
			id=m.get(table.getGuidfield())+"";
		}else{
			id=m.get(field1)+"";
		}
		for (int i = 0; i < table.getField().size(); i++) {
			Field f = (Field) table.getField().get(i);
			String value = " ";
			if (m.get(f.getName()) == null) {
				 value = "";

			} else {
				value = m.get(f.getName()) + "";
			}
				if (f.getName().toString().equalsIgnoreCase("iBalanceDir")) {
					if (value.toString().equals("1")) {
						value = "借";
					} else {
						if (value.toString().equals("-1")) {
							value = "贷";
						}
					}
				}
				if (f.getName().toString().equalsIgnoreCase("iAdjustRate")) {
					if (value.toString().equals("1")) {
						value = "是";
					} else {
						if (value.toString().equals("0")) {
							value = "否";
						}
					}
				}
				if (f.getName().toString().equalsIgnoreCase("iProfitLoss")) {
					if (value.toString().equals("1")) {
						value = "是";
					} else {
						if (value.toString().equals("0")) {
							value = "否";
						}
					}
				}
				if (f.getName().toString().equalsIgnoreCase("iCash")) {
					if (value.toString().equals("1")) {
						value = "是";
					} else {
						if (value.toString().equals("0")) {
							value = "否";
						}
					}

				}
				if (f.getName().toString().equalsIgnoreCase("iBank")) {
					if (value.toString().equals("1")) {
						value = "是";
					} else {
						if (value.toString().equals("0")) {
							value = "否";
						}
					}

				}
				if (f.getName().toString().equalsIgnoreCase("iJournal")) {
					if (value.toString().equals("1")) {
						value = "是";
					} else {
						if (value.toString().equals("0")) {
							value = "否";
						}
					}

				}
				// 往来业务核算导出
				if(f.getName().toString().equalsIgnoreCase("iContact")){
					if (value.toString().equals("1")) {
						value = dictManager.getIContactString(id,0);
						if(value.equals("否")){
							value="是";
						}
					} else {
						if (value.toString().equals("0")) {
							value = "否";
						}
					}
				}
				if(f.getName().toString().equalsIgnoreCase("iCashFlow")){
					if (value.toString().equals("1")) {
							value = "是";
					} else {
						if (value.toString().equals("0")) {
							value = "否";
						}
					}
				}
				if(f.getName().toString().equalsIgnoreCase("iAcctItem")){
					if (value.toString().equals("1")) {
						//是个布尔值，但是它的值不取决这本身，而取决于其他的辅银核算之间,如果有的话，则为是，否则为否
						value = dictManager.getIContactString(id,1);
						if(value.equals("否")){
							value="是";
						}
					} else {
						if (value.toString().equals("0")) {
							value=dictManager.getIContactString(id,1);
						}
					}
				}
				if(f.getName().toString().equalsIgnoreCase("iCashFlowDir")){
					if (value.toString().equals("0")) {
						value = "无限制";
					} else {
						if (value.toString().equals("1")) {
							value = "借方流入";
						}else{
								if(value.toString().equals("2")){
									value = "借方流出";
								}
						}
					}
				}
				if (f.getName().toString().equalsIgnoreCase("iBookType")) {
					if (value.toString().equals("1")) {
						value = "金额式";
					} else {
						if (value.toString().equals("2")) {
							value = "外币金额式";
						} else {
							if (value.toString().equals("3")) {
								value = "数量金额式";
							} else if (value.toString().equals("4")) {
								value = "外币数量式";
							}

						}
					}

				}
				if (f.getName().toString().equalsIgnoreCase("cCtrlAcct")) {
					if (value.toString().equalsIgnoreCase("AR")) {
						value = "应收系统";
					} else {
						if (value.toString().equalsIgnoreCase("AP")) {
							value = "应付系统";
						} else {
							if (value.toString().equalsIgnoreCase("IA")) {
								value = "存货核算";
							}
						}
					}
				}

				if (f.getName().toString().equalsIgnoreCase("iStatus")) {
					if (value.toString().equalsIgnoreCase("1")) {
						value = "有效";
					} else {
						if (value.toString().equalsIgnoreCase("2")) {
							value = "禁用";
						}
					}
				}
				if (f.getName().toString().equalsIgnoreCase("cUOMGUID")) {
					List cUOMGUid = dictManager.getcUOMGUID();
					
					
					if (!cUOMGUid.isEmpty()) {
						for (int k = 0; k < cUOMGUid.size(); k++) {
							Map mm=(Map)cUOMGUid.get(k); 
							if((mm.get("cGUID")+"").equalsIgnoreCase(value)){
								value=mm.get("cName")+"";
							}
						}
					}
					if (value.toString().equalsIgnoreCase("1")) {
						value = "有效";
					} else{
						if (value.toString().equalsIgnoreCase("2")) {
							value = "禁用";
						}
						}
					}
				
			
			if(f.getName().toString().equalsIgnoreCase("cCurGUID")){
				if(value.toString().trim().equals("")||value==null){
					value="";
				}else{
					List list = dictManager.getGLAccountCCurGUID(value);
					if (!list.isEmpty()) {
						Map map =(Map)list.get(0);
						if(map.get("cName")!=null){
							value=(String) map.get("cName");
						}
							
					}
					
					
				}
			}
			if(f.getName().toString().equalsIgnoreCase("cAcctTypeGUID")){
				value=SortRootName;
			}
			m.put(f.getName(), value);
		}
		listResult.add(m);
		if (!l.isEmpty()) {
			for (int j = 0; j < l.size(); j++) {
				Map tm = (Map) l.get(j);
				listResult.addAll(getGLAccountSubTreeAllXmlExport(table, field1,
						field2, tm.get(field1) + "",SortRootName));
			}
		}
		return listResult;
	}
	public Map checkGL_currencyOperator(Map paramM){
		Map rtnMap = new HashMap();
		String id = paramM.get("id")+"";
		// 转义单引号,防止拼接SQL时注入
		String safeId = id.replace("'", "''");
		String sql="select cGUID from GL_VoucherLine where cCurGUID='"+safeId+"'";
		String sql_1="select cGUID from GL_AccountBook where cCurGUID='"+safeId+"'";
		String sql_2="select cGUID from GL_Account where cCurGUID='"+safeId+"'";
		String sql_3="select cGUID from GL_ExchangRate where cCurGUID='"+safeId+"'";
		List list_0=dictManager.getList(sql);
			if(!list_0.isEmpty()){
			rtnMap.put("sucflag","false");
			return rtnMap;
		}
		List list_1=dictManager.getList(sql_1);
		if(!list_1.isEmpty()){
		rtnMap.put("sucflag","false");
		return rtnMap;
	    }
		List list_2=dictManager.getList(sql_2);
		if(!list_2.isEmpty()){
		rtnMap.put("sucflag","false");
		return rtnMap;
		}
		List list_3=dictManager.getList(sql_3);
		if(!list_3.isEmpty()){
			rtnMap.put("sucflag","false");
			return rtnMap;
			}
		rtnMap.put("sucflag","true");
		return rtnMap;
	}






	
	/**
	 * 
	 * 
	 * 方法用途: 查询币种名称及单位，传到前台生成下拉框<br>
	 * 
	 * @param paramM
	 * @return
	 */

	public Map getCurrAndCUOM(Map paramM) {

		// Returns four comma-joined strings: currency GUIDs, currency names, unit GUIDs and unit
		// names. Each GUID list lines up by position with its name list; two currencies give
		// "g1,g2" and "n1,n2". The native currency and rows whose iStatus is not 1 are left out.
		// An empty query gives "".
		Map<String, Object> rtnMap = new HashMap<String, Object>();

		// 获取币种信息
		String currencySql = "select cGUID,cName from GL_Currency where (iNative!=1) and (iStatus=1) order by cCode";
		// 获取单位信息
		String unitSql = "select cName,cGUID from  CM_Unit where iStatus=1 order by cCode";

		// 获取币种列表
		List currencyList = dictManager.getList(currencySql);
		// 获取单位列表
		List unitList = dictManager.getList(unitSql);

		// 获取币种guid列表
		StringBuffer currencyGuids = new StringBuffer();
		// 获取币种名称列表
		StringBuffer currencyNames = new StringBuffer();
		// 获取单位编码列表
		StringBuffer unitGuids = new StringBuffer();
		// 获取单位名称列表
		StringBuffer unitNames = new StringBuffer();

		// 币种列表数据输出准备
		if (currencyList.isEmpty()) {
			currencyGuids.append("");
			currencyNames.append("");

		} else {
			// The first flag keeps the comma off the front. A null column is appended as the text
			// "null".
			boolean first = true;
			for (int i = 0; i < currencyList.size(); i++) {
				Map map = (Map) currencyList.get(i);
				if (first) {
					currencyGuids.append(map.get("cGUID")
							+ "");
					currencyNames.append(map.get("cName")
							+ "");
					first = false;
				} else {
					currencyGuids.append(",").append(
							map.get("cGUID")
									+ "");
					currencyNames.append(",").append(
							map.get("cName")
									+ "");
				}
			}
		}
		// 单位列表数据输出准备
		if (unitList.isEmpty()) {
			unitGuids.append("");
			unitNames.append("");
		} else {
			boolean first = true;
			for (int i = 0; i < unitList.size(); i++) {
				Map map = (Map) unitList.get(i);
				if (first) {
					unitGuids.append(map.get("cGUID")
							+ "");
					unitNames.append(map.get("cName")
							+ "");
					first = false;
				} else {
					unitGuids.append(",").append(
							map.get("cGUID")
									+ "");
					unitNames.append(",").append(
							map.get("cName")
									+ "");
				}
			}
		}
		rtnMap.put("otherString_0", currencyGuids.toString());
		rtnMap.put("otherString_1", currencyNames.toString());
		rtnMap.put("otherString_2", unitGuids.toString());
		rtnMap.put("otherString_3", unitNames.toString());
		return rtnMap;
	}

	/**
	 * 
	 * 
	 * 方法用途: 查询当前期，传到前台<br>
	 * 
	 * @param paramM
	 * @return
	 */

	public Map getiMonthForCurrency(Map paramM) {

		// With a GL row, otherString_0 is the month and otherString_1 the year, both Integer.
		// Without one, otherString_0 is the String "false" and otherString_1 is absent.
		Map<String, Object> rtnMap = new HashMap<String, Object>();

		int iYear = 0;
		int iMonth = 0;

		// 获取总账期间信息
		String daySql = "select iInitState,iYear,iMonth from CO_SysInit where cSubSysCode='GL' or cSubSysCode='gl'";

		// 系统已经经过账套数据初始化，获取账套期间信息
		List dayList = dictManager.getList(daySql);

		// Only the first row is used. A null iYear or iMonth becomes "null" and makes parseInt
		// throw, and that exception is not caught here.
		if (!dayList.isEmpty()) {
			Map dayMap = (Map) dayList.get(0);
			iYear = Integer.parseInt(dayMap.get("iYear") + "");
			iMonth = Integer.parseInt(dayMap.get("iMonth") + "");

			rtnMap.put("otherString_0", iMonth);
			rtnMap.put("otherString_1", iYear);
		} else {
			// 总账尚未初始化
			rtnMap.put("otherString_0", "false");
		}
		return rtnMap;
	}

	/**
	 * 确定删除之前
	 * 
	 * @param paramM
	 * @return
	 */

	public Map checkAfterDelButtonClicked(Map paramM) {
		// Checks run in this order: the business class delItem, then either the relation checks
		// or, for tree tables, treeCommonBus.delItem. The first failure returns sucflag "false"
		// with a message. If no business class is configured, nothing is checked and success is
		// returned.
		DbSvr dbsvr = DbSvr.getDbService(null);
		// 直接返回客户端，方法公用时，有些会传入数据库操作db，有些的不传，需要搞清楚
		Map<String, Object> rtnMap = new HashMap<String, Object>();

		String dict = paramM.get("dict") + "";
		// 当来自于版本切换或账套初始化的切换时，修改传入的字典项名称
		if ("C".equalsIgnoreCase(DictManager.getVersion())
				|| "I".equalsIgnoreCase(DictManager.getVersion())) {
			if (dict.equalsIgnoreCase("CM_Material")) {
				dict = "CM_MaterialA3";
			}
		}
		dictVersionChange = dict;
		String[] item = DictUtil.listToArray(paramM.get("dictItemArr"));
		try {
			Table table = DictUtil.getTable("", dict);
			if (table.getYwclass() != null && !table.getYwclass().equals("")) {
				IdictYwBus ywbus = null;
				try {
					ywbus = (IdictYwBus) Context.getBean(table.getYwclass());
				} catch (Exception e) {
					rtnMap.put("sucflag", "false");
					rtnMap
							.put("msg", "请检查一下你的业务类是否正确配置在xml中");
					return rtnMap;
				}

				// 物料档案：检查存货核算明细账中是否已有该物料
				if (dict.equalsIgnoreCase("CM_Material")
						|| dict.equalsIgnoreCase("CM_MaterialA3")) {
					// Only item[0] is checked. otherString_0 is a flag for the caller: "false"
					// when ledger rows exist and IA has iInitState=1, otherwise "true". It does
					// not stop the delete check.
					StringBuffer materialSql = new StringBuffer();
					materialSql
							.append(
									"select cGUID from  IA_SubsidiaryLedger where cMatGUID='")
							.append(escapeSqlValue(item[0])).append("'");
					List materialList = dictManager.getList(materialSql
							.toString());
					if (!materialList.isEmpty()) {
						// 存货模块已启用时标志位为false
						String initSql = "select * from  CO_SysInit where cSubSysCode='IA' and iInitState=1";
						List initList = commonDealing.getList(initSql, dbsvr);
						if (!initList.isEmpty()) {
							rtnMap.put("otherString_0", "false");
						} else {
							rtnMap.put("otherString_0", "true");
						}
					} else {
						// 不存在核算明细,那么标志位为true
						rtnMap.put("otherString_0", "true");
					}
				}
				// 如果有检测的处理,必须在此写入，如果有别的处理也需要初始化错误信息
				HashMap ywMap = ywbus.delItem(table, item, dbsvr);
				// svr中添加如果某种字典删除后需要改变其他字典信息
				if (dict.equalsIgnoreCase("CM_UnitNew")) {
					// 如果删除的是单位的话
					Map t = CM_UnitNewAfterDelClick(item[item.length - 1]);
					// These keys are lowercase "otherstring_". Because HashMap keys are
					// case-sensitive, they are separate from the "otherString_0" flag set above,
					// and both can be present.
					rtnMap.put("otherstring_0", t.get("otherstring_0") + "");
					rtnMap.put("otherstring_1", t.get("otherstring_1") + "");
				}

				// If rtnflag is missing, this throws and ends in the generic conflict message
				// below.
				String rtnflag = ((String) ywMap.get("rtnflag")).toUpperCase();
				String rtnmsg = (String) ywMap.get("rtnmsg");
				if (rtnflag.equals("FALSE")) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", rtnmsg + "\n");
					return rtnMap;
				} else {
					// 数据库操作放在在这里进行

					if (table.getRalfield() == null
							|| table.getRalfield().trim().length() <= 0) {
						// 开启映射关系删除
						if (table.getRelatingdelete() != null) {
							for (int j = 0; j < table.getRelatingdelete()
									.size(); j++) {
								RelatingDelete relating = (RelatingDelete) table
										.getRelatingdelete().get(j);
								// A sucflag of "true" from getRelaingItem means a referencing row
								// was found, which blocks the delete. The first such hit returns.
								Map map = getRelaingItem(table, relating, item,
										dbsvr);
								String sucflagTem = map.get("sucflag") + "";
								String msgTem = map.get("msg") + "";
								StringBuffer rsb = new StringBuffer();
								if (sucflagTem.equalsIgnoreCase("true")) {
									rsb.append("该数据").append(msgTem).append(
											"，不能删除！");
									rtnMap.put("sucflag", "false");
									rtnMap.put("msg", rsb.toString() + "\n");
									return rtnMap;
								}
							}
						}
					} else {
						// 级次表处理
						HashMap hMap = treeCommonBus.delItem(table, item, dbsvr);
						String hFlag = ((String) hMap.get("rtnflag"))
								.toUpperCase();
						String hMsg = hMap.get("rtnmsg") + "";
						if (hFlag.equals("FALSE")) {
							rtnMap.put("sucflag", "false");
							rtnMap.put("msg", hMsg);
							return rtnMap;
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "数据冲突，请确认后再拭！");
			return rtnMap;
		}
		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		return rtnMap;
	}

	/**
	 * 检查条目是否被关联表引用
	 * 
	 * @param paramM
	 * @return
	 */

	public Map checkUseCommon(Map paramM) {

		// dictItemArr must already be a String[] here, because it is cast rather than passed
		// through DictUtil.listToArray. dbsvrQ lets a caller pass in its own DbSvr.
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		DbSvr dbsvr = null;
		if (paramM.get("dbsvrQ") == null) {
			dbsvr = DbSvr.getDbService(null);
		} else {
			dbsvr = (DbSvr) paramM.get("dbsvrQ");
		}
		String dict = paramM.get("dict") + "";
		dictVersionChange = dict;
		String[] itemTem = (String[]) paramM.get("dictItemArr");
		// 只取最后一个条目检测
		String[] item = new String[1];
		item[0] = itemTem[itemTem.length - 1];

		try {
			Table table = DictUtil.getTable("", dict);
			if (table.getRelatingdelete() != null) {
				for (int j = 0; j < table.getRelatingdelete().size(); j++) {
					RelatingDelete relating = (RelatingDelete) table
							.getRelatingdelete().get(j);

					// 存货档案中删除物料分类，出现与存货科目无关联数据的字段check为false的情况的处理。
					if ("CM_MatClass".equalsIgnoreCase(table.getName())
							&& "IA_MaterialAccount".equalsIgnoreCase(relating
									.getTablename())) {
						continue;
					}
					// 开启映射关系删除
					Map map = getRelaingItem(table, relating, item, dbsvr);
					String sucflagTem = map.get("sucflag") + "";
					String msgTem = map.get("msg") + "";
					StringBuffer rsb = new StringBuffer();
					if (sucflagTem.equalsIgnoreCase("true")) {
						rsb.append(msgTem);
						rtnMap.put("sucflag", "false");
						rtnMap.put("msg", rsb.toString());
						return rtnMap;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "");
			return rtnMap;
		}
		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		return rtnMap;
	}

	/**
	 * 判断传入的两个id，是否有血缘关系
	 * 
	 * @param paramM
	 * @return
	 */

	public Map checkSubordinate(Map paramM) {
		// checkArr[0] is the starting item and checkArr[1] the possible ancestor. The result is
		// true only when checkArr[1] appears on the parent chain of checkArr[0].
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		DbSvr dbsvr = null;
		if (paramM.get("dbsvrQ") == null) {
			dbsvr = DbSvr.getDbService(null);
		} else {
			dbsvr = (DbSvr) paramM.get("dbsvrQ");
		}
		String dict = paramM.get("dict") + "";
		dictVersionChange = dict;
		String[] itemTem = DictUtil.listToArray(paramM.get("checkArr"));
		String sqlSub = "";
		String result = "";
		// dict is concatenated into the SQL as a table name, which cannot be bound as a parameter,
		// so only names made of word characters are accepted.
		if (!dict.matches("\\w+")) {
			rtnMap.put("sucflag", "false");
			return rtnMap;
		}
		// Each pass moves one level up the cParentID chain. It stops with true on reaching
		// checkArr[1], and with false on "null" (no row or a null parent, since null + "" gives
		// "null") or on "000000". There is no other exit. checkArr[0] is overwritten as the walk
		// proceeds.
		while (true) {
			sqlSub = "select cParentID from " + dict + " where cGUID=?";
			result = dbsvr.getStringResult(sqlSub, new Object[] { itemTem[0] }) + "";
			if ("null".equalsIgnoreCase(result)) {
				rtnMap.put("sucflag", "false");
				return rtnMap;
			} else if (result.equals(itemTem[1])) {
				rtnMap.put("sucflag", "true");
				return rtnMap;

			} else if ("000000".equals(result)) {
				rtnMap.put("sucflag", "false");
				return rtnMap;

			}
			itemTem[0] = result;

		}

	}

	/**
	 * 执行修改前检查，如果字段在有关联的情况下不能修改，则不可修改
	 * 
	 * @param table
	 * @param dict
	 * @param dictItemArr
	 * @return
	 */
	public Map checkUseMod(Table table, String[] dictItemArr, String dict) {

		// dictItemArr holds the edited values in the same order as table.getField(), with the
		// record key as its last element. This only runs when usemodfunc is Y, and only fields
		// marked usemod N are compared with their stored value.
		boolean useflag = false;
		boolean useflagfirst = true;
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		StringBuffer msgSB = new StringBuffer();
		if (table.getUsemodfunc() != null
				&& !table.getUsemodfunc().trim().equals("")
				&& table.getUsemodfunc().trim().equalsIgnoreCase(
						"Y")) {
			for (int i = 0; i < table.getField().size(); i++) {
				Field field = (Field) table.getField().get(i);
				if (field.getUsemod() != null
						&& !field.getUsemod().trim().equals("")
						&& field.getUsemod().trim().equalsIgnoreCase(
								"N")) {
					StringBuffer sql = new StringBuffer();
					sql.append("select ").append(field.getName()).append(
							" from ").append(table.getName()).append(
							" where ").append(table.getGuidfield()).append(
							"='").append(escapeSqlValue(dictItemArr[dictItemArr.length - 1]))
							.append("'");
					List list = dictManager.getList(sql.toString());
					if (!list.isEmpty()) {
						Map map = (Map) list.get(0);
						String value = map.get(field.getName()) + "";
						// A stored null is read as "", so an empty edit counts as unchanged.
						if (value.equalsIgnoreCase("null")) {
							value = "";
						}
						if (!value.equalsIgnoreCase(dictItemArr[i].trim())) {
							// checkUseCommon looks only at the record key, so its answer is the
							// same for every changed field. A true result already returned above,
							// so by the second changed field useflag is always false and the
							// method returns success without checking again.
							if (!useflagfirst) {
								// 如果上一个字段有错，则这一个上一条重复
								if (useflag) {
									rtnMap.put("sucflag", "false");
									rtnMap.put("msg", msgSB.toString());
									return rtnMap;
								} else {
									rtnMap.put("sucflag", "true");
									return rtnMap;
								}
							} else {

								Map<String, Object> paramM = new HashMap<String, Object>();
								paramM.put("dict", dict);
								paramM.put("dictItemArr", dictItemArr);
								Map cucMap = checkUseCommon(paramM);
								if ((cucMap.get("sucflag") + "")
										.equalsIgnoreCase("false")) {
									useflag = true;
								}
								if (useflag) {
									msgSB.append(cucMap.get("msg") + "，[").append(
											field.getCnname()).append("]")
											.append("不能被修改!");
									rtnMap.put("sucflag", "false");
									rtnMap.put("msg", msgSB.toString());
									return rtnMap;
								} else {
									// 第一个修改的字段没问题
									useflagfirst = false;
								}

							}

						}
					}
				}
			}
		}
		rtnMap.put("sucflag", "true");
		return rtnMap;
	}

	/**
	 * 
	 * 方法用途: <br>
	 * 检验是否可以禁用<br>
	 * 
	 * @param paramM
	 * @return
	 */
	public Map checkAfterInvButtonClicked(Map paramM) {
		DbSvr dbsvr = DbSvr.getDbService(null);
		// 直接返回客户端，方法公用时，有些会传入数据库操作db，有些的不传，需要搞清楚
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String dict = paramM.get("dict") + "";
		dictVersionChange = dict;
		String[] item = DictUtil.listToArray(paramM.get("dictItemArr"));
		try {
			Table table = DictUtil.getTable("", dict);
			if (table.getYwclass() != null && !table.getYwclass().equals("")) {
				IdictYwBus ywbus = null;
				try {
					ywbus = (IdictYwBus) Context.getBean(table.getYwclass());
				} catch (Exception e) {
					rtnMap.put("sucflag", "false");
					rtnMap
							.put("msg", "请检查一下你的业务类是否正确配置在xml中");
					return rtnMap;
				}

				// 如果有检测的处理,必须在此写入，如果有别的处理也需要初始化错误信息
				HashMap ywMap = ywbus.invItem(table, item, dbsvr);
				String rtnflag = ((String) ywMap.get("rtnflag")).toUpperCase();
				String rtnmsg = (String) ywMap.get("rtnmsg");
				// For GL_ReveOutAcctType the invItem flag is replaced by each checkInvItem result,
				// compared in lowercase. After the loop rtnflag holds the last item's flag, and
				// the FALSE test below sees that flag instead.
				if (table.getName().equalsIgnoreCase("GL_ReveOutAcctType")) {
					for (int j = 0; j < item.length; j++) {
						Map igMap = itemGL_ReveOutAcctTypeDealing.checkInvItem(item[j]);
						rtnflag = igMap.get("rtnflag") + "";
						if (rtnflag.equals("false")) {
							rtnMap.put("sucflag", "false");
							rtnMap.put("msg", igMap.get("rtnmsg") + "");
							return rtnMap;
						}
					}
				}

				if (rtnflag.equals("FALSE")) {
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", rtnmsg + "\n");
					return rtnMap;
				} else {
					// 数据库操作放在在这里进行
					if (table.getRalfield() != null
							&& table.getRalfield().trim().length() > 0) {
						// 检查下级条目中是否含有有效数据
						for (int j = 0; j < item.length; j++) {
							rtnflag = dictManager
									.chackInv(table, item[j]).toUpperCase();
							if (rtnflag.equals("FALSE")) {
								rtnmsg = "该级次数据的下级条目中含有有效数据，不能禁用！";
								rtnMap.put("sucflag", "false");
								rtnMap.put("msg", rtnmsg);
								return rtnMap;
							}
						}
					}

					for (int m = 0; m < item.length; m++) {
						String sql = "select * from " + table.getName()
								+ " where " + table.getGuidfield() + "= '"
								+ escapeSqlValue(item[m]) + "'";
						List list = dictManager.getList(sql);
						// 确认选择的记录还保存在数据库中
						if (list.isEmpty()) {
							rtnmsg = "该数据不存在,请确认后重新操作！";
							rtnMap.put("sucflag", "false");
							rtnMap.put("msg", rtnmsg);
							return rtnMap;
						}
						//增加的业务处理
						if(dict.equalsIgnoreCase("WA_Class")){
							return ClassDealing.checkForbid(item[m]);
						}

									}

				}
			}
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "数据冲突，请确认后再拭！");
			return rtnMap;
		}
		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		return rtnMap;
	}

	/**
	 * 
	 * 方法用途: <br>
	 * 检验是否可以启用<br>
	 * 
	 * @param paramM
	 * @return
	 */
	public Map checkAfterRevalidButtonClicked(Map paramM) {
		// Checks run in this order: parent enabled (tree tables only), GL_ReveOutAcctType rules,
		// then for each item its existence and the status of its department or class.
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String dict = paramM.get("dict") + "";
		dictVersionChange = dict;
		String[] item = DictUtil.listToArray(paramM.get("dictItemArr"));
		try {
			Table table = DictUtil.getTable("", dict);
			String rtnflag = "";
			String rtnmsg = "";

			// 是否存在上级映射关系
			if (table.getRalfield() != null
					&& table.getRalfield().trim().length() > 0) {
				for (int j = 0; j < item.length; j++) {
					rtnflag = dictManager.chackUnInv(table, item[j])
							.toUpperCase();
					if (rtnflag.equals("FALSE")) {
						rtnmsg = "该级次数据的上级条目为禁用数据，不能启用！";
						rtnMap.put("sucflag", "false");
						rtnMap.put("msg", rtnmsg);
						return rtnMap;
					}
				}
			}
			if (table.getName().equalsIgnoreCase("GL_ReveOutAcctType")) {
				for (int j = 0; j < item.length; j++) {
					Map igMap = itemGL_ReveOutAcctTypeDealing.checkUnInvItem(item[j],table);
					rtnflag = igMap.get("rtnflag") + "";
					if (rtnflag.equals("false")) {
						rtnMap.put("sucflag", "false");
						rtnMap.put("msg", igMap.get("rtnmsg") + "");
						return rtnMap;
					}
				}
			}

			for (int m = 0; m < item.length; m++) {
				String sql = "select * from " + table.getName() + " where "
						+ table.getGuidfield() + "= '" + escapeSqlValue(item[m]) + "'";
				List list = dictManager.getList(sql);
				// 确认选择的记录还保存在数据库中
				if (list.isEmpty()) {
					rtnmsg = "该数据不存在,请确认后重新操作！";
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", rtnmsg);
					return rtnMap;
				}
				
				//职员所属部门已禁用时不能启用
				if(dict.equalsIgnoreCase("CM_Employee")){
					// An iStatus of 2 on the department or class is the disabled state that blocks
					// re-enabling, as the messages state.
					String sqlCheckCM_Employee = "select * from CM_Department where cGUID=(select cDeptGUID from CM_Employee where CM_Employee.cGUID='"+escapeSqlValue(item[m])+"') and iStatus=2";
					if(!dictManager.getList(sqlCheckCM_Employee).isEmpty()){
						rtnmsg = "部门已经禁用,请确认后重新操作！";
						rtnMap.put("sucflag", "false");
						rtnMap.put("msg", rtnmsg);
						return rtnMap;
					}
				}
				//供应商分类与供应商的关系
				if(dict.equalsIgnoreCase("CM_Supplier")){
					String sqlCheckCM_Employee = "select * from CM_SupplierClass where cGUID=(select cClassGUID from CM_Supplier where CM_Supplier.cGUID='"+escapeSqlValue(item[m])+"') and iStatus=2";
					if(!dictManager.getList(sqlCheckCM_Employee).isEmpty()){
						rtnmsg = "类别已经禁用,请确认后重新操作！";
						rtnMap.put("sucflag", "false");
						rtnMap.put("msg", rtnmsg);
						return rtnMap;
					}
				}
				//客户分类与客户的关系
				if(dict.equalsIgnoreCase("CM_Customer")){
					String sqlCheckCM_Employee = "select * from CM_CustomerClass where cGUID=(select cClassGUID from CM_Customer where CM_Customer.cGUID='"+escapeSqlValue(item[m])+"') and iStatus=2";
					if(!dictManager.getList(sqlCheckCM_Employee).isEmpty()){
						rtnmsg = "类别已经禁用,请确认后重新操作！";
						rtnMap.put("sucflag", "false");
						rtnMap.put("msg", rtnmsg);
						return rtnMap;
					}
				}

			}
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "数据冲突，请确认后再拭！");
			return rtnMap;
		}

		rtnMap.put("sucflag", "true");
		rtnMap.put("msg", "");
		return rtnMap;
	}

	/**
	 * Doubles single quotes so the value stays inside a '...' literal, e.g. ab'c becomes ab''c. A
	 * null input returns null, which concatenates as the text null.
	 */
	private static String escapeSqlValue(String value) {
		return value == null ? null : value.replace("'", "''");
	}


	/**
	 * 描述：
	 * 查询指定科目类型下启用的科目，返回逗号分隔的cGUID、名称和级次
	 */
	public Map getGL_parentIdAcc(Map paramM){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		String id = paramM.get("id")+"";
		
		String sql = "select cGUID,cName,iLevel from GL_Account where cAcctTypeGUID='"+id+"' and iStatus=1";
		List list = dictManager.getList(sql);
		
		StringBuffer cGUIDString = new StringBuffer(); 
		StringBuffer cNameString = new StringBuffer(); 
		StringBuffer iLevelString = new StringBuffer(); 
		boolean first = true;
		
		if(list.isEmpty()){
			rtnMap.put("sucflag", "false");
			rtnMap.put("cGUIDString", "null");
			rtnMap.put("cNameString", "null");
			rtnMap.put("iLevelString", "null");
			return rtnMap;
		}
		else{
			for(int i=0;i<list.size();i++){
				Map map = (Map)list.get(i);
				if(first){
					cGUIDString.append(map.get("cGUID")+"");
					cNameString.append(map.get("cName")+"");
					iLevelString.append(map.get("iLevel")+"");
					first = false;
				}
				else{
					cGUIDString.append(",").append(map.get("cGUID")+"");
					cNameString.append(",").append(map.get("cName")+"");
					iLevelString.append(",").append(map.get("iLevel")+"");
				}
			}
			rtnMap.put("sucflag", "true");
			rtnMap.put("cGUIDString", cGUIDString.toString());
			rtnMap.put("cNameString", cNameString.toString());
			rtnMap.put("iLevelString", iLevelString.toString());
			return rtnMap;
		}
	}
	
	/**
	 * 描述：
	 * 用来为科目的添加下级科目做准备
	 * 1抓取上级科目的信息，用来为建立科目赋值默认信息或计算其他变化信息
	 */
	public Map getGL_parentAccInfor(Map paramM){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		String id = paramM.get("id")+"";			//id是当前行项目的cGUID，不是父id
		
		boolean first = true;
		
		Table table = null;
		StringBuffer sql_0 = new StringBuffer();
		sql_0.append("select ");
		
		try {
			table = DictUtil.getTable("", "GL_Account");
		} catch (Exception e) {
		}
		for(int i=0;i<table.getField().size();i++){
			Field field = (Field)table.getField().get(i);
			if(first){
				sql_0.append(field.getName());
				first = false;
			}
			else{
				sql_0.append(",").append(field.getName());
			}
		}
		sql_0.append(" from ").append(table.getName()).append(" where cGUID='").append(id).append("'");
		
		
		List list_0 = dictManager.getList(sql_0.toString());
		if(list_0.isEmpty()){
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "该科目不存在，不能添加下级科目！");
			return rtnMap;
		}
		else{
			Map map = (Map)list_0.get(0);
			if(!(map.get("iStatus")+"").equals("1")){
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", "该科目已经被禁用，不能添加下级科目！");
				return rtnMap;
			}
			rtnMap.put("sucflag", "true");
			for(int i=0;i<table.getField().size();i++){
				Field field = (Field)table.getField().get(i);
				if(field.getName().equalsIgnoreCase("cTimeStamp")){
					if((map.get(field.getName())+"").equals("")){
						rtnMap.put(field.getName(), "null");
					}
					else{
						rtnMap.put(field.getName(), map.get(field.getName())+"");
					}
				}
				else{
					String value = map.get(field.getName())+"";
					if(value.trim().equalsIgnoreCase("null")){
						value = "";
					}
					rtnMap.put(field.getName(), value);
				}
			}
		}
		return rtnMap;
	}
	
	/**
	 * 描述：
	 * 用来为科目的编辑做准备
	 * 1抓取科目及其上级科目的信息
	 */
	public Map getGL_parentAccInforEdit(Map paramM){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		String id = paramM.get("id")+"";			//id是当前行项目的cGUID，不是父id
		
		boolean first = true;
		
		Table table = null;
		StringBuffer sql_0 = new StringBuffer();
		sql_0.append("select ");
		
		try {
			table = DictUtil.getTable("", "GL_Account");
		} catch (Exception e) {
		}
		for(int i=0;i<table.getField().size();i++){
			Field field = (Field)table.getField().get(i);
			if(first){
				sql_0.append(field.getName());
				first = false;
			}
			else{
				sql_0.append(",").append(field.getName());
			}
		}
		sql_0.append(" from ").append(table.getName()).append(" where cGUID='").append(id).append("'");
		
		
		List list_0 = dictManager.getList(sql_0.toString());
		if(list_0.isEmpty()){
			rtnMap.put("sucflag", "false");
			rtnMap.put("msg", "该科目不存在，不能添加下级科目！");
			return rtnMap;
		}
		else{
			Map map = (Map)list_0.get(0);
			rtnMap.put("sucflag", "true");
			for(int i=0;i<table.getField().size();i++){
				Field field = (Field)table.getField().get(i);
				if(field.getName().equalsIgnoreCase("cTimeStamp")){
					if((map.get(field.getName())+"").equals("")){
						rtnMap.put(field.getName(), "null");
					}
					else{
						rtnMap.put(field.getName(), map.get(field.getName())+"");
					}
				}
				else{
					String value = map.get(field.getName())+"";
					if(value.trim().equalsIgnoreCase("null")){
						value = "";
					}
					rtnMap.put(field.getName(), value);
				}
			}
			
			
			
			//取上级科目的时间戳、币种和计量单位
			String ppStamp = "";
			String cCurString = "null";
			String cUnitString = "null";
			StringBuffer sqlPPStamp = new StringBuffer();
			sqlPPStamp.append("select * from ").append(table.getName()).append(" where cGUID=(select cParentID from  ")
				.append(table.getName()).append(" where cGUID='").append(id).append("')");
			List listPPStamp = dictManager.getList(sqlPPStamp.toString());
			if(!listPPStamp.isEmpty()){
				ppStamp = ((Map)listPPStamp.get(0)).get("cTimeStamp")+"";
				cCurString = ((Map)listPPStamp.get(0)).get("cCurGUID")+"";
				cUnitString = ((Map)listPPStamp.get(0)).get("cUOMGUID")+"";
				if(ppStamp.equals("")){
					ppStamp = "null";
				}
				if(cCurString.equalsIgnoreCase("null")){
					cCurString = "null";
				}
				if(cUnitString.equalsIgnoreCase("null")){
					cUnitString = "null";
				}
			}
			else{
				ppStamp = "null";
			}
			
			rtnMap.put("cCurString", cCurString);
			rtnMap.put("cUnitString", cUnitString);
			
			//判断是否可以修改期初余额
			String sql_21 = "select iInitState from CO_SysInit where (cSubSysCode='GL' or cSubSysCode='gl') and iInitState=1";
			List list_21 = dictManager.getList(sql_21);
			if(list_21.isEmpty()){
				rtnMap.put("closeFlag", "false");
			}
			else{
				rtnMap.put("closeFlag", "true");
			}
			rtnMap.put("ppStamp", ppStamp);
		}
		return rtnMap;
	}
	
	
	/**
	 * 描述：
	 * 用来为类型的编辑做准备
	 */
	public Map getAcctItemTypeInfo(Map paramM){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		String dict = paramM.get("dict")+"";			//要查询的字典名
		Table table = new Table();
		try {
			table = DictUtil.getTable("", dict);
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			return rtnMap;
		}
		
		String id = paramM.get("id")+"";			//辅助核算的表名，有些是特殊标识
		String sql = "";
		if(id.equalsIgnoreCase("GL_ReveOutAcctType1")){
			sql = "select * from "+dict+" where cIDFieldName='CRevenueGUID'";
		}
		else if(id.equalsIgnoreCase("GL_ReveOutAcctType2")){
			sql = "select * from "+dict+" where cIDFieldName='CFuntionOutGUID'";
		}
		else if(id.equalsIgnoreCase("GL_ReveOutAcctType3")){
			sql = "select * from "+dict+" where cIDFieldName='CEcomomicOutGUID'";
		}
		else{
			sql = "select * from "+dict+" where cSQLTableName='"+id+"'";
		}
		List list = dictManager.getList(sql);
		if(list.isEmpty()){
			rtnMap.put("sucflag", "false");
			return rtnMap;
		}
		else{
			Map map = (Map)list.get(0);
			String value = "";
			StringBuffer nameString = new StringBuffer();
			boolean first = true;
			
			for(int i=0;i<table.getField().size();i++){
				Field field = (Field)table.getField().get(i);
				if((map.get(field.getName()) + "").equals("null")){
					value = "";
				}
				else{
					value = map.get(field.getName())+"";
				}
				if(first){
					nameString.append(field.getName());
					first = false;
				}
				else{
					nameString.append(",").append(field.getName());
				}
				rtnMap.put(field.getName(), value);
			}
			rtnMap.put("nameString", nameString.toString());
			//下面额外返回对应的函数html
			Map<String,Object> parmMap = new HashMap<String,Object>();
			parmMap.put("id", map.get("cGUID")+"");
			Map Htmlmap = getfuhs_html(parmMap);
			rtnMap.put("inHTML", Htmlmap.get("inHTML"));
			rtnMap.put("sucflag", "true");
			return rtnMap;
		}
	}
	
	/**
	 * 描述：
	 * 用来为类型的编辑做准备
	 */
	public Map getFreeTypeInfo(Map paramM){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		Table table = new Table();
		try {
			table = DictUtil.getTable("", "CM_FreeTypeDefine");
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			return rtnMap;
		}
		
		String id = paramM.get("id")+"";			//辅助项的表名
		String sql = "";
		sql = "select * from CM_FreeTypeDefine where cSQLTableName='"+id+"'";
		List list = dictManager.getList(sql);
		if(list.isEmpty()){
			rtnMap.put("sucflag", "false");
			return rtnMap;
		}
		else{
			Map map = (Map)list.get(0);
			String value = "";
			StringBuffer nameString = new StringBuffer();
			boolean first = true;
			
			for(int i=0;i<table.getField().size();i++){
				Field field = (Field)table.getField().get(i);
				if((map.get(field.getName()) + "").equals("null")){
					value = "";
				}
				else{
					value = map.get(field.getName())+"";
				}
				if(first){
					nameString.append(field.getName());
					first = false;
				}
				else{
					nameString.append(",").append(field.getName());
				}
				rtnMap.put(field.getName(), value);
			}
			rtnMap.put("nameString", nameString.toString());
			//下面额外返回对应的函数html
			Map<String,Object> parmMap = new HashMap<String,Object>();
			parmMap.put("id", map.get("cGUID")+"");
			Map Htmlmap = getFree_html(parmMap);
			rtnMap.put("inHTML", Htmlmap.get("inHTML"));
			rtnMap.put("sucflag", "true");
			return rtnMap;
		}
	}
	
	/**
	 * 描述：
	 * 用来为类型保存做准备
	 */
	public Map setAcctItemTypeInfo(Map paramM){
		DbSvr dbsvr = DbSvr.getDbService(null); 
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		String dict = paramM.get("dict")+"";			//要查询的字典名
		String id = paramM.get("id")+"";			//id是当前行项目的cGUID
		String cCode = paramM.get("cCode")+"";			//编码
		String cName = paramM.get("cName")+"";			//名称
		String ref = paramM.get("ref")+"";			//参照的id
		String iDefiDefault = paramM.get("iDefiDefault")+"";			//是否默认
		String sql = "";
		try {
			Table table = DictUtil.getTable("", dict);
			IdictYwBus ywbus = null;
			try {
				ywbus = (IdictYwBus)Context.getBean(table.getYwclass());
			} catch (Exception e) {
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", "请检查一下你的业务类是否正确配置在xml中");
				return rtnMap;
			}
			
			String []dictItemArr = {cCode,cName,iDefiDefault,"1",id};
			HashMap ywMap = ywbus.editItem(table,dictItemArr,dbsvr);
			String rtnflag = ((String)ywMap.get("rtnflag")).toUpperCase();
			String rtnmsg = (String)ywMap.get("rtnmsg");
			if (rtnflag.equals("FALSE")){
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", rtnmsg.toString());
				return rtnMap;
			}
			
			//参照数据有变化时，先检查是否允许修改
			String oldRef = getFzhsRefrenceData(id);
			if(!ref.equals(oldRef)){
				//核算项目表中已有数据时不允许修改参照
				String sqlSel = "";
				if(dict.equalsIgnoreCase("PR_AcctItemType")){
					sqlSel = "select cSQLTableName from PR_AcctItemType where cGUID = '" + id + "'";
				}else{
					sqlSel = "select cSQLTableName from GL_AcctItemType where cGUID = '" + id + "'";
				}
				List<Map> l = this.dictManager.getList(sqlSel);
				String tableName = "";
				if(l != null && !l.isEmpty()){
					Map m = l.get(0);
					tableName = (m.get("cSQLTableName")+"");
				}
				String s = "select 1 from " + tableName;
				List l1 = this.dictManager.getList(s);
				if(l1 != null && !l1.isEmpty()){
					rtnMap.put("sucflag", "false");
					rtnMap.put("msg", "此自定义核算项目下已存在数据，请先删除数据再设置参照数据");
					return rtnMap;
				}
				
				if("CM_BankLine".equalsIgnoreCase(ref)){
					//参照CM_BankLine时，检查编码中是否含有不符合规则的字符
					String s1 = "select 1 from " + ref + " where cCode like '%[-.]%'";
					List l2 = this.dictManager.getList(s1);
					if(l2 != null && !l2.isEmpty()){
						rtnMap.put("sucflag", "false");
						rtnMap.put("msg", "参照数据中[代码]有不符合规则的字符，请先修改再设置参照数据");
						return rtnMap;
					}
				}
			}
			
			sql = "update "+dict+" set cCode='"+cCode+"',cName='"+cName+"' where cGUID='"+id+"'";
			
			
			dictManager.updateSql(sql);
			
			dictManager.setfzhsRef1(id, ref);
			
			if(!ref.trim().equals("") && !ref.equals(oldRef)){
				setRefDataForFzhs(id,ref);
			}
			
			dictManager.SpeceditItem(table,dictItemArr);
			//返回树的xml数据
			String selString = getSel_AcctItemType();
			DictManager manager = dictManager;
			String VersionCode = manager.getVersion();
			if (VersionCode.equalsIgnoreCase("S")){
				rtnMap.put("treeXML", setXmlBasicTreeData("select cSQLTableName,cName from "+dict+" where iStatus=1 and cVersion like '%S%'  order by cCode asc","cSQLTableName","cName",true,"辅助核算",table.getName()));
			}else if(VersionCode.equalsIgnoreCase("B")){
				rtnMap.put("treeXML", setXmlBasicTreeData("select cSQLTableName,cName from "+dict+" where iStatus=1 and cVersion like '%B%' ","cSQLTableName","cName",true,"辅助核算",table.getName()));
			}else if(VersionCode.equalsIgnoreCase("G")){
				rtnMap.put("treeXML", setXmlBasicTreeData("select * from "+dict+" where iStatus=1 and cVersion like '%G%'  order by cCode asc","cSQLTableName","cName",true,"辅助核算",table.getName()));
			}
			rtnMap.put("selString", selString);
			
			rtnMap.put("sucflag", "true");
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			e.printStackTrace();
		}
		return rtnMap;
	}
	
	/**
	 * 描述：
	 * 用来为类型保存做准备
	 */
	public Map setFreeTypeInfo(Map paramM){
		DbSvr dbsvr = DbSvr.getDbService(null); 
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		String id = paramM.get("id")+"";			//id是当前行项目的cGUID
		String cCode = paramM.get("cCode")+"";			//编码
		String cName = paramM.get("cName")+"";			//名称
		String ref = paramM.get("ref")+"";			//参照的id
		String iDefiDefault = paramM.get("iDefiDefault")+"";			//是否默认
		String sql = "";
		try {
			Table table = DictUtil.getTable("", "CM_FreeTypeDefine");
			IdictYwBus ywbus = null;
			try {
				ywbus = (IdictYwBus)Context.getBean(table.getYwclass());
			} catch (Exception e) {
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", "请检查一下你的业务类是否正确配置在xml中");
				return rtnMap;
			}
			
			String []dictItemArr = {cCode,cName,iDefiDefault,"1",id};
			HashMap ywMap = ywbus.editItem(table,dictItemArr,dbsvr);
			String rtnflag = ((String)ywMap.get("rtnflag")).toUpperCase();
			String rtnmsg = (String)ywMap.get("rtnmsg");
			if (rtnflag.equals("FALSE")){
				rtnMap.put("sucflag", "false");
				rtnMap.put("msg", rtnmsg.toString());
				return rtnMap;
			}
			
			sql = "update CM_FreeTypeDefine set cCode='"+cCode+"',cName='"+cName+"' where cGUID='"+id+"'";
			
			
			dictManager.updateSql(sql);
			
			//返回树的xml数据
			DictManager manager = dictManager;
			
			String VersionCode = manager.getVersion();
			if (VersionCode.equalsIgnoreCase("S")){
				rtnMap.put("treeXML", setXmlBasicTreeData("select cSQLTableName,cName from CM_FreeTypeDefine where cVersion like '%S%'  order by cCode asc","cSQLTableName","cName",true,"辅助项",table.getName()));
			}else if(VersionCode.equalsIgnoreCase("B")){
				rtnMap.put("treeXML", setXmlBasicTreeData("select cSQLTableName,cName from CM_FreeTypeDefine where cVersion like '%B%' ","cSQLTableName","cName",true,"辅助项",table.getName()));
			}else if(VersionCode.equalsIgnoreCase("G")){
				rtnMap.put("treeXML", setXmlBasicTreeData("select * from CM_FreeTypeDefine where cVersion like '%G%'  order by cCode asc","cSQLTableName","cName",true,"辅助项",table.getName()));
			}
			
			rtnMap.put("sucflag", "true");
		} catch (Exception e) {
			rtnMap.put("sucflag", "false");
			e.printStackTrace();
		}
		return rtnMap;
	}
	
	
	/**
	 * 描述：
	 * 从GL_AcctItemType中取客户和供应商的GUID
	 */
	public Map GL_Account_getCustomerAndSupplyer(){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		
		String sql_0 = "select cGUID from GL_AcctItemType where cSQLTableName='CM_Customer'";
		String sql_1 = "select cGUID from GL_AcctItemType where cSQLTableName='CM_Supplier'";
		List list_0 = dictManager.getList(sql_0);
		List list_1 = dictManager.getList(sql_1);
		
		if(!list_0.isEmpty()){
			rtnMap.put("customerItemIndex", ((Map)list_0.get(0)).get("cGUID")+"");
		}
		if(!list_1.isEmpty()){
			rtnMap.put("supplierItemIndex", ((Map)list_1.get(0)).get("cGUID")+"");
		}
		return rtnMap;
	}
	
	/**
	 * 描述：根据科目的cGUID取科目名称
	 */
	public Map FaGetGL_AccountName(Map paramM){
		Map<String,Object> rtnMap = new HashMap<String,Object>();
		String id = paramM.get("id")+"";			//id是科目的cGUID
		
		String sql = "select cName from GL_Account where cGUID='" + id+"'";
		List list = dictManager.getList(sql);
		
		if(list.isEmpty()){
			rtnMap.put("otherString_0", "");
		}
		else{
			Map map = (Map)list.get(0);
			rtnMap.put("otherString_0", map.get("cName") + "");
		}
		return rtnMap;
	}
	
	
	/**
	 * 描述：
	 * 把科学计数法（E-）表示的数字转换为普通小数，并去掉小数末尾多余的0
	 */
	public String getNumberChange(String value){
		String valueOld = value;
		if(value.trim().equals("") || value.trim().equals("null")){
			return "";
		}
		String[] valueTemArr = value.split("E-");
		if(valueTemArr.length > 1){
			value = "0."; 
			for(int k = 0;k < Integer.parseInt(valueTemArr[1]) -1;k++){
				value = value + "0"; 
			}
			value = value + valueTemArr[0].split("\\.")[0];
			//再处理有小数数字的问题
			String[] valueTemArrTem = valueTemArr[0].split("\\.");
			if(valueTemArrTem.length > 1){
				if(valueTemArrTem[1].matches(".*[1-9].*")){
					value = value + valueTemArrTem[1];
				} 
				
			}
		}
		
		//没有小数部分时直接返回
		if(value.split("\\.").length <= 1){
			return value;
		}
		String[] valueTemArr2 = new String[value.length()];
		for(int i = 0;i < value.length();i++){
			valueTemArr2[i] = value.charAt(i) + "";
		}
		for(int i = valueTemArr2.length - 1;i >= 0;i--){
			if(valueTemArr2[i].equals("0")){
				valueTemArr2[i] = "";
				continue;
			}
			else if(valueTemArr2[i].equals(".")){
				valueTemArr2[i] = "";
				break;
			}
			break;
		}
		value = "";
		for(int i = 0;i < valueTemArr2.length;i++){
			if(valueTemArr2[0].equals("")){
				value = "0";
				break;
			}
			if(valueTemArr2[i].equals("")){
				break;
			}
			value = value + valueTemArr2[i];
		}
		return value;
	}

	
	
	
	

	
	
	/**
	 * 读取修改方式处理
	 * @param paramM
	 * @return
	 */
	public Map getFA_CAltertabXml(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();	
	    // A missing key concatenates to the text "null", which is passed on as the id; the same
	    // holds for addeditflag.
	    String  id = paramM.get("id") +"";
	    String addeditflag   =  paramM.get("addeditflag") +"";
		
			Map textMap = FA_CAlterModeDealing.getFA_CAltertabXml(id,addeditflag);	
			String html = textMap.get("html") +"";
			String value = textMap.get("value") +"";
			rtnMap.put("html", html);
			rtnMap.put("value", value);			
		return rtnMap;
	}
	
	/**
	 * 会计期间保存时，判断当前修改的日期与本年中其他period之间冲突
	 * @param paramM
	 * @return
	 */
	public Map checkGL_PeriodBeginDate(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();	
	    String[] dictItemArr = DictUtil.listToArray(paramM.get("dictItemArr"));
	    try {
	    	// On success the returned map replaces rtnMap. On exception the still-empty map gets
	    	// rtnflag "false" and rtnmsg "1".
	    	rtnMap = PeriodDealing.checkModefy(dictItemArr);	    	
	    } catch (Exception e) {	
	    	rtnMap.put("rtnflag", "false");
	    	e.printStackTrace();
	    	rtnMap.put("rtnmsg", "1");	    	
		}
	    return rtnMap;
	}
	
	
	/**
	 * 加载可变动项目(FA_ChangeField)列表数据
	 */
	public Map loadDictCzBgx(Map paramM) {	
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		try {
			Table table = new Table();
			// The Table built on the line above is replaced; getTable supplies the column
			// definitions that shape the xml.
			table = DictUtil.getTable("", "CzBgx");
			String sql = "select cFieldCode,cFieldName,cGUID from FA_ChangeField where isChange=1";
			List list = dictManager.getList(sql);
			String xml = getListXmlCz(list,table);
			rtnMap.put("xml", xml);
			rtnMap.put("msg", "");
		} catch (Exception e) {
			// On failure no "xml" key is returned, only flag and msg.
			rtnMap.put("flag", "false");
			rtnMap.put("msg", "未知错误!");
		}
		
		return rtnMap;
	}
	
	
	
	/**
	 * 构造表格显示数据xml
	 *
	 * 注意：列表数据按行、列的隐藏情况进行显示
	 * @param datalist 显示区数据结果集
	 * @param table 构造xml所需的表，列信息
	 */
	private String getListXmlCz(List datalist, Table table) {
		StringBuffer tempSB = new StringBuffer();
		tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
		      .append("<rows>");

			tempSB.append("<head>");
			boolean initTemFlag = false;
			StringBuffer afterInitSB = new StringBuffer();

			//遍历所有列，看一下是否有要隐藏列的
			for (int i = 0; i < table.getField().size(); i++) {
				Field field = (Field) table.getField().get(i);
				if(field.getShow().equalsIgnoreCase("N")){
					afterInitSB.append("<call command=\"setColumnHidden\"><param>").append(i)
                    .append("</param><param>true</param></call>");
					initTemFlag = true;
				}
			}

			// afterInit is emitted only if at least one column is marked "N".
			if (initTemFlag) {
				tempSB.append("<afterInit>").append(afterInitSB).append("</afterInit>");
			}

			//按列遍历,生成列头(表头)信息
			for (int i = 0; i < table.getField().size(); i++) {
				Field f = (Field) table.getField().get(i);
				
				String cnname = f.getCnname() + "";
				String width =f.getWidth()+ "";
				String webtype = f.getWebtype()+"";
				StringBuffer option = new StringBuffer();

				//若是日历控件和单选、复选框，在列表中显示成单行编辑框。而co控件在列表中显示为下拉框
				if (webtype.equalsIgnoreCase("calendar") || webtype.equalsIgnoreCase("ch") 
						|| webtype.equalsIgnoreCase("cb")) {
					webtype = "ed";
				} 
				
				tempSB.append("<column width=\"").append(width + "\"").append(" type=\"").append(webtype + "\"")
				.append(" align=\"left\" sort=\"na\"> ").append(cnname);

				//若控件类型为co，需要初始化下拉框选项
				if (webtype.equalsIgnoreCase("co")) {
					String[] selTableArr = null;
					// Selpage wins over seltable. Either is split on "~", and the first token
					// picks the mode. For mode 0, "0~1:Yes#0:No" yields two options: value 1
					// labelled Yes and value 0 labelled No.
					if (f.getSelpage() != null) {
						selTableArr = f.getSelpage().split("~");
					} else {
						selTableArr = f.getSeltable().split("~");
					}
					if (selTableArr[0].equals("0")) {
						String[] options = selTableArr[1].split("#");
						for (int j = 0; j < options.length; j++) {
							String[] codevalue = options[j].split(":");
							option.append("<option value=\"").append(codevalue[0])
							.append("\">").append(codevalue[1]).append("</option>");
						}
					} else if (selTableArr[0].equals("1")) {
						List dictList = null;
						//职员的部门、客户分类和供应商分类只显示末级节点
						if (table.getName().equalsIgnoreCase("CM_Employee")) {
							String sqlTem = "select cGUID,cName from CM_Department where  iLeaf=1";
							dictList = dictManager.getList(sqlTem);
							
						} else if (table.getName().equalsIgnoreCase("CM_Customer") && f.getName().equalsIgnoreCase("cClassGUID")) {
							String sqlTem = "select cGUID,cName from CM_CustomerClass where  iLeaf=1";
							dictList = dictManager.getList(sqlTem);
							
						} else if (table.getName().equalsIgnoreCase("CM_Supplier") && f.getName().equalsIgnoreCase("cClassGUID")) {
							String sqlTem = "select cGUID,cName from CM_SupplierClass where  iLeaf=1";
							dictList = dictManager.getList(sqlTem);
						} else {
							dictList = dictManager.getList(selTableArr[3]);
						}
						// An empty result leaves the column as a dropdown with no options.
						if (!dictList.isEmpty()) {
							for (int j = 0; j < dictList.size(); j++) {
								Map codeValueMap = (Map) dictList.get(j);
								String value= codeValueMap.get(selTableArr[2])+"";
								option.append("<option value=\"").append(codeValueMap.get(selTableArr[1])).append("\">")
								.append(value).append("</option>");
							}
						}						
					} else if (selTableArr[0].equals("2")) {
						List dictList = dictManager.getList(selTableArr[3]);
						for (int j = 0; j < dictList.size(); j++) {
							Map codeValueMap = (Map) dictList.get(j);
							option.append("<option value=\"").append(codeValueMap.get(selTableArr[1]))
							.append("\">").append(selTableArr[2]).append("</option>");
						}
						List secondDictList = dictManager.getList(selTableArr[6]);
						for (int j = 0; j < secondDictList.size(); j++) {
							Map codeValueMap = (Map) secondDictList.get(j);
							option.append("<option value=\"").append(codeValueMap.get(selTableArr[4]))
							.append("\">").append(codeValueMap.get(selTableArr[5])).append("</option>");
						}
					} else if (selTableArr[0].equals("3")) {
						option.append("<option value=\"").append(selTableArr[1]).append("\">")
						.append(selTableArr[2]).append("</option>");

						List secondDictList = dictManager.getList(selTableArr[5]);
						if (!secondDictList.isEmpty()) {
							for (int j = 0; j < secondDictList.size(); j++) {
								Map codeValueMap = (Map) secondDictList.get(j);
								option.append("<option value=\"").append(codeValueMap.get(selTableArr[3]))
								.append("\">").append(codeValueMap.get(selTableArr[4])).append("</option>");
							}
						}
					}

				}
				// Options sit inside the column element, after the header text.
				tempSB.append(option.toString() + "</column>");

			}
			//重塑列头格式
			tempSB.append(" <settings><colwidth>px</colwidth></settings></head>");

			if (datalist != null) {
				//遍历结果集中行
				for (int i = 0; i < datalist.size(); i++) {
					StringBuffer guidSB = new StringBuffer();
					Map tempMap = (Map) datalist.get(i);
					String value = "";

					//guidvalue为每行记录对应的guid，主要用于xml标注
					String guidId = tempMap.get(table.getGuidfield()) + "";

					//遍历行数据中的每一列
					for (int j = 0; j < table.getField().size(); j++) {
						Field f = (Field) table.getField().get(j);

						if (tempMap.get(f.getName()) != null) {
							value = tempMap.get(f.getName()) + "";
							//特殊处理科目限制中所限定的科目，显示普通的文本，不是html
							if(table.getName().equalsIgnoreCase("GL_VoucherType") && f.getName().equalsIgnoreCase("cAcctLimit") && !value.equals("")){
								value = getAccName(value);//根据隐藏域的内容得出科目的名称
							}
							String webtype = ((Field) table.getField().get(j)).getWebtype();

							//日历类型处理,如果时间为 "2001-01-01 00:00:00"格式，将后面去掉，只剩"2001-01-01"的格式
							if (webtype.equalsIgnoreCase("calendar")) {
								// A value with no space is kept whole.
								value = value.split(" ")[0];
							}
						} else {
							value = "";
						}
						// CDATA keeps characters such as < and & in values from being read as
						// markup.
						guidSB.append("<cell><![CDATA[").append(value).append("]]></cell>");
					}
					tempSB.append("<row id=\"").append(guidId).append("\">");
					tempSB.append(guidSB);
					tempSB.append("</row>");
				}

			}
		
		tempSB.append("</rows>");
		return tempSB.toString();
	}


	
	
	/**
	 * 单位分类中的删除测试
	 * 
	 */
	private Map CM_UnitNewAfterDelClick(String id) {
		// Returns an empty map when deletion is allowed. Only a base unit whose class still holds
		// other units returns otherstring_0 "1" and the class code. If the class row itself is
		// missing, the map stays empty.
		Map<String, Object> rtnMap = new HashMap<String, Object>();

		StringBuffer sql = new StringBuffer();
		int r=0;

		// The id is embedded as a quoted literal, so quotes in it are doubled first.
		sql.append("select * from CM_Unit where cGUID='").append(escapeSqlLiteral(id)).append("'");
		List list = dictManager.getList(sql.toString());
		if (!list.isEmpty()) {
			Map map = (Map) list.get(0);
			String iBasicFlag = map.get("iBasicFlag") + "";//计量单位基础标志
			String cClass = map.get("cClassGUID")+"";//计量单位分类
			if(iBasicFlag.equals("1")){
				//当前为基准计量单位
				StringBuffer sameClassSql = new StringBuffer();
				sameClassSql.append("select cGUID from CM_Unit where cClassGUID='").append(escapeSqlLiteral(cClass)).append("' and cGUID!='").append(escapeSqlLiteral(id)).append("'");
				List sameClassList = dictManager.getList(sameClassSql.toString());
				if(!sameClassList.isEmpty()){
					//同组计量单位中还有其它计量单位
					StringBuffer classSql = new StringBuffer();
					classSql.append("select cCode from CM_UnitClass where cGUID='").append(escapeSqlLiteral(cClass)).append("'");
					List classList = dictManager.getList(classSql.toString());
					if(!classList.isEmpty()){
						Map classMap = (Map) classList.get(0);
						rtnMap.put("otherstring_0", "1");//不能删除
						rtnMap.put("otherstring_1",classMap.get("cCode") + "");//计量单位分类编码
						return rtnMap;
						
					}
				}
			}
		}

		return rtnMap;
	}

	
	
	
    /**
     * otherstring_0 is set to "1" when the class row exists. The empty-unit check runs afterwards,
     * so a class with no units ends with "0" but still reports iRateFlag in otherstring_1.
     */
    public Map CM_UnitNewChangeAddEdit(Map paramM) {      
        Map<String, Object> rtnMap = new HashMap<String, Object>();
        String id =  paramM.get("id") +"";
        StringBuffer classSql = new StringBuffer();
        classSql.append("select iRateFlag from CM_UnitClass where cGUID='").append(escapeSqlLiteral(id)).append("'");
        List classList = dictManager.getList(classSql.toString());
        
        StringBuffer unitSql = new StringBuffer();
        unitSql.append("select cGUID from CM_Unit where cClassGUID='").append(escapeSqlLiteral(id)).append("'");
        List unitList = dictManager.getList(unitSql.toString());
        
        if(!classList.isEmpty()){                	
        	Map classMap = (Map) classList.get(0);
        	rtnMap.put("otherstring_0", "1");
        	rtnMap.put("otherstring_1",classMap.get("iRateFlag") + "");
        }
        
        if(unitList.isEmpty()){
        	//当前分类下不存在计量单位
        	rtnMap.put("otherstring_0", "0");
        }
        
        
        
        return rtnMap;
}
	
	
	public Map getHform(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();

		String id =paramM.get("id")+ "";
		String dict = paramM.get("dict")+ "";
	
		Table table = null;
		String msg = "";
		
		//C、I版本的存货档案使用CM_MaterialA3定义
		if ("C".equalsIgnoreCase(DictManager.getVersion())||"I".equalsIgnoreCase(DictManager.getVersion())) {
			if (dict.equalsIgnoreCase("CM_Material")) {
				dict = "CM_MaterialA3";
			}
		}
		try {
			table = DictUtil.getTable("", dict);
		} catch (Exception e) {
			msg = "找不到基础设置定义文件或文件定义错误！";
			rtnMap.put("msg", msg);
			return rtnMap;
		}
		StringBuffer sql = new StringBuffer();
		// Table name and guid column come from the definition file; only the id value is escaped.
		sql.append("select * from ").append(table.getName()).append(" where ").append(table.getGuidfield()).append("='").append(escapeSqlLiteral(id)).append("'");
		List list = dictManager.getList(sql.toString());
		// Only the first matching row is used. With no row, msg is set and sucflag is absent.
		if (!list.isEmpty()) {
			Map map = (Map) list.get(0);
			String value = "";						

			//遍历表单中的每一项
			for (int i = 0; i < table.getField().size(); i++) {
				Field f = (Field) table.getField().get(i);
				value = "";
				// Null columns become "", so the calendar split below yields "".
				if (map.get(f.getName()) != null) {
					value = map.get(f.getName()) + "";
				}

				//如果是日历类型，单纯取日期部分 
				String webtype = f.getWebtype();
				if (webtype.equalsIgnoreCase("calendar")) {
					value = value.split(" ")[0];
				}
				if(f.getDatatype().equals("2")){
					value=getNumberChange(value);  
				}
				
				rtnMap.put(f.getName(), value);
			}
			rtnMap.put("sucflag", "true");
		} else {
			msg = "数据项冲突,请确认后重新操作!";
			rtnMap.put("msg", msg);
		}

		return rtnMap;
	}
	
	/**
	 * 存货选择计量单位时，自动生成分项计量单位XML
	 * @param paramM
	 * @return
	 */
	public Map getMaterialTabXml(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();	
	    String  id = paramM.get("id") +"";
	    String addeditflag   =  paramM.get("addeditflag") +"";
		
			String xml = MaterialDealing.getCM_MaterialTabXml(id,addeditflag);	
			rtnMap.put("xml", xml);
		return rtnMap;
	}
	
	/**
	 * 存货编辑时，单击计量单位，就生成分项计量单位
	 * @param paramM
	 * @return
	 */
	public Map getMatUnitXml(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();	
	    String  id = paramM.get("id") +"";
	    String addeditflag   =  paramM.get("addeditflag") +"";
		
			String xml = MaterialDealing.getMatUnitTabXml(id,addeditflag);	
			rtnMap.put("xml", xml);
		return rtnMap;
	}
	
	
	/**
	 * 税率选择税率组时，自动生成分项税率组XML
	 * @param paramM
	 * @return
	 */
	public Map getTaxRateTableTabXml(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();	
	    String  id = paramM.get("id") +"";
	    String addeditflag   =  paramM.get("addeditflag") +"";
		
			String xml = TaxRateTableDealing.getWA_TaxRateTableLineXml(id,addeditflag);	
			rtnMap.put("xml", xml);
		return rtnMap;
	}
	
	/**
	 * 人员任职信息行XML
	 * @param paramM
	 * @return
	 */
	public Map getCM_EmployeeWALineXml(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();	
	    String  id = paramM.get("id") +"";
	    String addeditflag   =  paramM.get("addeditflag") +"";
		
			String xml =   employeeWADealing.CM_EmployeeWALineXml(id,addeditflag);	
			rtnMap.put("xml", xml);
		return rtnMap;
	}
	
	
	/**
	 * 存货保存时校验编码、名称、规格
	 * @param paramM
	 * @return
	 */
	public Map  checkInteract(Map paramM) {		
		String cMatCode = paramM.get("cMatCode") +"";
		String cMatName = paramM.get("cMatName") +"";
		String cSpec = paramM.get("cSpec") +"";
		String addeditflag = paramM.get("addeditflag") + "";
		String id = paramM.get("id") + "";				
			return MaterialDealing.checkInteract(cMatCode, cMatName, cSpec, addeditflag, id);	
	}
	/**
	 * 检查主计量单位是否已经初始化过现存量,如果初始化过,则不能修改主计量单位
	 * @param paramM
	 * @return
	 */
	public Map checkInitUnitMaterial(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String unitMainValue=paramM.get("unitMainValue") + "";//主计量单位ID值
		int  flag= MaterialDealing.checkInitUnitMaterial(unitMainValue);
		rtnMap.put("sucflag", flag + "");
		return rtnMap;
	}
	/**
	 * @param paramM
	 * 
	 * flagPg为1时，使用getAccUnitMaterial2取分项计量单位
	 * 
	 * @return
	 */
	public Map getAccUnitMaterial(Map paramM) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String unitMainValue=paramM.get("unitMainValue") + "";//主计量单位ID值
		String flagPg=paramM.get("flagPg") + "";//flagPg,取数方式标志
		List list=null;
		// Any flagPg other than "1", including a missing key (which reads as "null"), uses
		// getAccUnitMaterial.
		if(flagPg.equals("1")){
			 list=MaterialDealing.getAccUnitMaterial2(unitMainValue);		
		}else{
			list = MaterialDealing.getAccUnitMaterial(unitMainValue);
		}
		StringBuffer name=new StringBuffer();
		StringBuffer guid=new StringBuffer();
		boolean  first=true;
     	// With no units, only sucflag "false" is returned; the init checks and the group list are
     	// skipped.
     	if (list.isEmpty()) {
     		rtnMap.put("sucflag", "false");
     		return rtnMap;
		}else{
			for (int i = 0; i < list.size(); i++) {
				Map map =(Map) list.get(i);
				// cName and cGUID are comma-joined in the same order, so their positions match.
				// Rows kg and g give cName "kg,g".
				if(first){
					name.append(map.get("cName")+"");
					guid.append(map.get("cGUID")+"");
					first=false;
				}else{
					name.append(",").append(map.get("cName")+"");
					guid.append(",").append(map.get("cGUID")+"");
				}
			}				
		} 
		int flag = MaterialDealing.checkInitUnitMaterial(unitMainValue);
		int flag2= MaterialDealing.checkInitUnitMain(unitMainValue);
		
		
		//获得所有存在的计量单位分组和其下属的计量单位
		StringBuffer unitClassSql = new StringBuffer();
        unitClassSql.append("select cGUID,cName from CM_UnitClass " + " where  iStatus=1 ");  
        List dictList = dictManager.getList(unitClassSql.toString());
		if (!dictList.isEmpty()) {
			
           StringBuffer nameArr = new StringBuffer();
           StringBuffer guidArr = new StringBuffer();
           int k=0;
           for (int j = 0; j < dictList.size(); j++) {
              Map codeValueMap = (Map) dictList.get(j);   
              // Each group adds a header entry with guid "0" and its name wrapped in "----". Its
              // active units follow, each name with a leading space. A group Weight with units kg
              // and g gives guidArr "0,<kg guid>,<g guid>" and nameArr "----Weight----, kg, g", so
              // the two strings stay aligned by position.
              if(j==0){
            	  guidArr.append("0");
              	  nameArr.append("----").append(codeValueMap.get("cName")).append("----");
              }else{
            	  guidArr.append(",0");
               	  nameArr.append(",----").append(codeValueMap.get("cName")).append("----");
              }
              k++;
              
              
              	//获得对应计量单位组的现有的计量单位
              	StringBuffer unitSql = new StringBuffer();
              	unitSql.append("select cGUID,cName from CM_Unit " + " where  iStatus=1 and ").append(" cClassGUID='").append(escapeSqlLiteral(String.valueOf(codeValueMap.get("cGUID")))).append("'");
              	List unitList = dictManager.getList(unitSql.toString());
              	if(!unitList.isEmpty()){
              		for(int u = 0;u<unitList.size();u++){
              			Map unitMap = (Map) unitList.get(u);
              			guidArr.append(",").append(unitMap.get("cGUID"));
              			nameArr.append(",").append(" ").append(unitMap.get("cName"));
              		}
              		
              	}
           }
           // nameArr and guidArr are only present when at least one active unit group exists.
           rtnMap.put("nameArr", nameArr.toString());
           rtnMap.put("guidArr", guidArr.toString());
		}               
		rtnMap.put("flag", flag+"");
		rtnMap.put("flag2", flag2+"");
		rtnMap.put("sucflag", "true");
		rtnMap.put("cName", name.toString());			
		rtnMap.put("cGUID", guid.toString());			
     	return rtnMap;
	}
	
	/**
	 * 将字符串值中的单引号转义，用于拼接SQL字符串常量
	 */
	private static String escapeSqlLiteral(String value) {
		// Quotes are doubled, so a'b becomes a''b. Null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
	
	
	
	

	public String setXmlBasicTreeData(String sql,String field,String showField,boolean showFirstFlag,String showFirstName,String table){

		StringBuffer treeXML = new StringBuffer();
		treeXML.append("<?xml version='1.0' encoding='UTF-8'?>" +
		"<tree id=\"0\">");
		
		if(showFirstFlag){
			treeXML.append("<item id='").append("100000").append("' text='").append(showFirstName).append("'").append(" im0='../../../../../../gl/GLrdBase/imgs/leaf.gif' im1='../../../../../../gl/GLrdBase/imgs/folder-open.gif' im2='../../../../../../gl/GLrdBase/imgs/folder.gif' open='1'   select='1'>");
		}
		
		List<Map> datalist = dictManager.getList(sql);
		if(!datalist.isEmpty()){
			for(int i=0;i<datalist.size();i++){
				Map map = datalist.get(i);
				String id = (map.get(field)+"");
				String name = (map.get(showField)+"");
				//收支科目类型按字段名拆分成三类
				if(id.equalsIgnoreCase("GL_ReveOutAcctType")){
					String cIDFieldName = (map.get("cIDFieldName")+"");
					String cRemark = (map.get("cRemark")+"");
					if(cIDFieldName.equalsIgnoreCase("CRevenueGUID")){
						id = "GL_ReveOutAcctType1";
					}else if(cIDFieldName.equalsIgnoreCase("CFuntionOutGUID")){
						id = "GL_ReveOutAcctType2";
					}else if(cIDFieldName.equalsIgnoreCase("CEcomomicOutGUID")){
						id = "GL_ReveOutAcctType3";
					}
				}
				
				treeXML.append("<item id='").append(id).append("' text='").append(htmlText(name)).append("'").append(" im0='../../../../../../gl/GLrdBase/imgs/leaf.gif' im1='../../../../../../gl/GLrdBase/imgs/folder-open.gif' im2='../../../../../../gl/GLrdBase/imgs/folder.gif'>");
				
				//辅助核算类型下挂对应档案的分类树
				if(table.equalsIgnoreCase("GL_AcctItemType")||"PR_AcctItemType".equalsIgnoreCase(table)){
					if(id.equalsIgnoreCase("CM_Employee")){
						String cOrg = commonDealing.getComPany();
						treeXML.append(getSeniorTreeXml(new StringBuilder().append("select cGUID,cName,iLeaf,cCode  from CM_Department where  iStatus=1 and ccompguid='").append(cOrg).append("'").append(" and cParentID").toString(), "000000", "cGUID", "cName", "iLeaf", "", "cCode"));
					}else if(id.equalsIgnoreCase("CM_Customer")){
						treeXML.append(getSeniorTreeXml("select cGUID,cName,iLeaf,cCode  from CM_CustomerClass where  iStatus=1 and cParentID", "000000", "cGUID", "cName", "iLeaf", "", "cCode"));
					}else if(id.equalsIgnoreCase("CM_Supplier")){
						treeXML.append(getSeniorTreeXml("select cGUID,cName,iLeaf,cCode  from CM_SupplierClass where  iStatus=1 and cParentID", "000000", "cGUID", "cName", "iLeaf", "", "cCode"));
					}else if(id.equalsIgnoreCase("CM_Material")){
						treeXML.append(getSeniorTreeXml("select cGUID,cName,iLeaf,cCode  from CM_MatClass where  iValid=1 and cParentID", "000000", "cGUID", "cName", "iLeaf", "", "cCode"));
					}else if(id.equalsIgnoreCase("GL_ReveOutAcctType1")){
						treeXML.append(getSeniorTreeXml("select *  from GL_ReveOutAcctType where  iRecGiveType=1 and cParentID", "000000", "cGUID", "cCode", "iLeaf", "cName", "cCode"));
					}else if(id.equalsIgnoreCase("GL_ReveOutAcctType2")){
						treeXML.append(getSeniorTreeXml("select *  from GL_ReveOutAcctType where iRecGiveType=2 and cParentID", "000000", "cGUID", "cCode", "iLeaf", "cName", "cCode"));
					}else if(id.equalsIgnoreCase("GL_ReveOutAcctType3")){
						treeXML.append(getSeniorTreeXml("select *  from GL_ReveOutAcctType where  iRecGiveType=3 and cParentID", "000000", "cGUID", "cCode", "iLeaf", "cName", "cCode"));
					}
				}
				
				treeXML.append("</item>");
			}
		}
		
		if(showFirstFlag){
			treeXML.append("</item>");
		}
		
		treeXML.append("</tree>");
		
		return treeXML.toString();
	}

	private String setXmlSeniorTreeData(String sqlDown,String field,String showField,boolean showFirstflag,String showfirstNm,String rootvalue, String iLeafField, String showField2, String orderbyflag){

		StringBuffer treeXML = new StringBuffer();
		treeXML.append("<?xml version='1.0' encoding='UTF-8'?>" +
		"<tree id=\"0\">");
		
		if(showFirstflag){
			treeXML.append("<item id='").append("100000").append("' text='").append(showfirstNm).append("'").append(" im0='../../../../../../gl/GLrdBase/imgs/leaf.gif' im1='../../../../../../gl/GLrdBase/imgs/folder-open.gif' im2='../../../../../../gl/GLrdBase/imgs/folder.gif' open='1'   select='1'>");
		}
		
		
		treeXML.append(getSeniorTreeXml(sqlDown, rootvalue, field, showField, iLeafField, showField2, orderbyflag));

		if(showFirstflag){
			treeXML.append("</item>");
		}
		 
		treeXML.append("</tree>");
		
		return treeXML.toString();
	}
 
	private String getSeniorTreeXml(String sqlDown, String id,String field,String showField, String iLeafField, String showField2, String orderbyflag){
		
		StringBuffer tempSB = new StringBuffer();
		
		List list = getSeniorTreeDownLevelList(sqlDown, id, orderbyflag);
		
		if(!list.isEmpty()){
			for(int i=0;i<list.size();i++){
				Map<String, Object> map = (Map)list.get(i);
				
				id = (map.get(field)+"");
				String name = (map.get(showField)+"");
				if(!showField2.trim().equals("")){
					name += " "+(map.get(showField2)+"");
				}
				String iLeaf = (map.get(iLeafField)+"");
				
				tempSB.append("<item id='").append(id).append("' text='").append(htmlText(name)).append("'").append(" im0='../../../../../../gl/GLrdBase/imgs/leaf.gif' im1='../../../../../../gl/GLrdBase/imgs/folder-open.gif' im2='../../../../../../gl/GLrdBase/imgs/folder.gif'>"); 
				 
				if(!iLeaf.equals("1")){
					tempSB.append(getSeniorTreeXml(sqlDown, id, field, showField, iLeafField, showField2, orderbyflag));
				}
					
				tempSB.append("</item>");
			}
		}
		
		
		return tempSB.toString();
	}
	
	public List getSeniorTreeRoot(String sqlRoot){
		
		return dictManager.getList(sqlRoot);
		
	}
	
	public List getSeniorTreeDownLevelList(String sqlDown,String rootvalue){
		
		StringBuffer sql = new StringBuffer();
		sql.append(sqlDown).append("='").append(rootvalue).append("'");
		return dictManager.getList(sql.toString());
		
	}
	
	public List getSeniorTreeDownLevelList(String sqlDown,String rootvalue, String orderbyflag){
		
		StringBuffer sql = new StringBuffer();
		sql.append(sqlDown).append("='").append(rootvalue).append("'").append(" order by ").append(orderbyflag);
		
		return dictManager.getList(sql.toString());
		
	}
	
	public List getSeniorTreeDownLevelList(String sqlDown,String rootvalue, String orderbyfield, String orderbyFlag){
		
		StringBuffer sql = new StringBuffer();
		sql.append(sqlDown).append("='").append(rootvalue).append("'").append("  order by ").append(orderbyfield).append(" ").append(orderbyFlag);
		
		return dictManager.getList(sql.toString());
		
	}
	
	/**
	 * 与addoredit结合 单位新增or修改时进行单位是否基本或者是否被引用的check
	 * 
	 */
	public int getUnitBasicFlagCheck(Table table,String dict,String[] Arr1,String addEditFlag){//0通过，可以进行add或save；1、2、3为不同的不通过情况
		StringBuffer sql = new StringBuffer();
		String classId = "";//单位类别id
		String iBasicFlag = "";//单位是否基本
		boolean check = true;
		String[] Arr = new String[Arr1.length];
		for(int i = 0;i<Arr1.length;i++){
			Arr[i]= Arr1[i];
		}
		for(int i = 0;i<table.getField().size();i++){
			Field field = (Field)table.getField().get(i);
			String name = field.getName();
			if(name.equalsIgnoreCase("iBasicFlag")){
				iBasicFlag = Arr[i];
				if(!Arr[i].equals("1")&&addEditFlag.equalsIgnoreCase("add")){
					return 0;//当为add并且非基本信息，允许
				}
			}
			if(name.equalsIgnoreCase("cClassGUID")){
				classId = Arr[i];
			}
		}

		//修改的情况
		if (!addEditFlag.equalsIgnoreCase("add")) {
			StringBuffer sqlsb = new StringBuffer();
			sqlsb.append("select * from CM_Unit where cGUID='").append(Arr[Arr.length-1]).append("'");
			List listsb = dictManager.getList(sqlsb.toString()); 
			if(listsb.isEmpty()){
				return 1;
			}else{
				String iBasicFlagsb = ((Map<String, Object>)listsb.get(0)).get("iBasicFlag")+"";
				String cClassGUIDsb = ((Map<String, Object>)listsb.get(0)).get("cClassGUID")+"";
				if(iBasicFlagsb.equals(iBasicFlag)&&cClassGUIDsb.equals(classId)){
					//不改变单位的基本性，并且类没有改变
					return 0;
				}else if(!cClassGUIDsb.equals(classId)){
					if(iBasicFlag.equals("1")){
						if(iBasicFlagsb.equals(iBasicFlag)){
							sql.append("select cGUID from CM_Unit where cClassGUID='").append(cClassGUIDsb).append("'");//原来的类
							check = useCheckByClass(dict,Arr,"cGUID",sql.toString());
							if(!check){
								return 2;//原来的类中的单位有被引用过的单位时
							}
						}
						StringBuffer sql1 = new StringBuffer();
						sql1.append("select cGUID from CM_Unit where cClassGUID='").append(classId).append("'");//新的类
						check = useCheckByClass(dict,Arr,"cGUID",sql1.toString());
						if(!check){
							return 1;//新的类中的单位有被引用过的单位时
						}
						return 0;
					}else {
						if(!iBasicFlagsb.equals(iBasicFlag)){
							sql.append("select cGUID from CM_Unit where cClassGUID='").append(cClassGUIDsb).append("'");//原来的类
							check = useCheckByClass(dict,Arr,"cGUID",sql.toString());
							if(!check){
								return 3;
							}
						return 0;
						}
						return 0;
					}
					
				}else{//类相同，只改变了单位的基本性
					sql.append("select cGUID from CM_Unit where cClassGUID='").append(classId).append("'");
					check = useCheckByClass(dict,Arr,"cGUID",sql.toString());
					if(!check){
						return 1;
					}
					return 0;
				}
			}
			
		}else{//add的情况
			sql.append("select cGUID from CM_Unit where cClassGUID='").append(classId).append("'");
			check = useCheckByClass(dict,Arr,"cGUID",sql.toString());
			if(!check){
				return 1;//类中的单位有被引用过的单位时
			}
		}
		
		
		return 0;
	}
	
	public boolean useCheckByClass(String dict,String[] Arr,String field,String sql){//对类中的每个单位进行引用check
		List list = dictManager.getList(sql);
		if(!list.isEmpty()){
			for(int i=0;i<list.size();i++){
				Map<String, Object> map = (Map<String, Object>)list.get(i);
				String id = (map.get(field)+"");
				Arr[Arr.length-1] = id;
				Map checkMap = new HashMap();
				checkMap.put("dict", dict);
				checkMap.put("dictItemArr", Arr);
				checkMap = checkAfterDelButtonClicked(checkMap);
				if((checkMap.get("sucflag")+"").equalsIgnoreCase("false")){
					
					return false;
				}
			}
		}
		
	
		return true;
	}
	
	
    /**
     * 取税率表
     * @param paramM 类别名称
     */
    public Map getTaxRateTable(Map paramM){
    	//all the return value is in this map
    	Map<String,Object> rtnMap = new HashMap<String,Object>();
    	String parameter = (paramM.get("parameter")+"");
    	
    	String value="";
    	
    	value = ClassDealing.getTaxRateTable(parameter);
    	
    	rtnMap.put("param", value);
    	
    	return rtnMap;
    }
    /**
     * 取税率表
     * @param paramM 类别GUID
     */
    public Map getTaxRateTableShow(Map paramM){
    	//all the return value is in this map
    	Map<String,Object> rtnMap = new HashMap<String,Object>();
    	String id = (paramM.get("id")+"");
    	
    	StringBuffer sql = new StringBuffer();
    	sql.append("select cGUID,cTaxRateName,iDeductionStand,iDeductionsAff from WA_TaxRateTable where cGUID=")
    	.append("(select cTaxRateTableGUID from WA_Class where cGUID='").append(id).append("')");
    	List datalist = dictManager.getList(sql.toString());
    	String xml = "";
    	String cTaxRateName = "";
    	String iDeductionStand = "";
    	String iDeductionsAff = "";
    	if(datalist.isEmpty()){
    		xml = TaxRateTableDealing.getWA_TaxRateTableLineXml(id,"add");
    	}else{
    		String guid = ((Map<String, Object>)datalist.get(0)).get("cGUID")==null?"":((Map<String, Object>)datalist.get(0)).get("cGUID")+"";
   		 
    		cTaxRateName = ((Map<String, Object>)datalist.get(0)).get("cTaxRateName")==null?"":((Map<String, Object>)datalist.get(0)).get("cTaxRateName")+"";
    		iDeductionStand = ((Map<String, Object>)datalist.get(0)).get("iDeductionStand")==null?"":getNumberChange(((Map<String, Object>)datalist.get(0)).get("iDeductionStand")+"");
    		iDeductionsAff = ((Map<String, Object>)datalist.get(0)).get("iDeductionsAff")==null?"":getNumberChange(((Map<String, Object>)datalist.get(0)).get("iDeductionsAff")+"");
    		xml = TaxRateTableDealing.getWA_TaxRateTableLineXml(guid,"edit");
    	}
    	
    	rtnMap.put("xml", xml);
    	rtnMap.put("cTaxRateName", cTaxRateName);
    	rtnMap.put("iDeductionStand", iDeductionStand);
    	rtnMap.put("iDeductionsAff", iDeductionsAff);
    	return rtnMap;
    }

    public Map checkNameInfo(Map paramM){
    	//all the return value is in this map
    	Map<String,Object> rtnMap = new HashMap<String,Object>();
    	String name = (paramM.get("name")+"");//要检查的名称
    	String table = (paramM.get("table")+"");//sql表名
    	String nameField = (paramM.get("nameField")+"");//sql name字段名
    	String guid = (paramM.get("guid")+"");
    
    	StringBuffer sql = new StringBuffer();
    	if(!guid.equalsIgnoreCase("null")&&!guid.equals(""))
    	{
    		sql.append("select * from ").append(table).append(" where ").append(nameField).append("='").append(name).append("' and cGUID!='").append(guid).append("'");
    	}
    	else
    	{
    		sql.append("select * from ").append(table).append(" where ").append(nameField).append("='").append(name).append("'");
    	}
    	
    	List list = dictManager.getList(sql.toString());
    	if(list.isEmpty()){
    		rtnMap.put("sucflag", "true");
    	}else{
    		rtnMap.put("sucflag", "false");
    	}
    	return rtnMap;
    }

    public Map getTreeNodeGridDataMatrial(Map paramM){
    	//all the return value is in this map
    	Map<String,Object> rtnMap = new HashMap<String,Object>();
    	
    	rtnMap.put("msg", "abcd");
    	
    	return rtnMap;
    }
    /**
     * 获得动态树的实际表名
     * @param paramM 类别GUID
     */
    public Map getUpdateTree(Map paramM){
    	//all the return value is in this map
    	Map<String,Object> rtnMap = new HashMap<String,Object>();
    	String id = (paramM.get("id")+"");
    	String dict = (paramM.get("dict")+"");
    	StringBuffer sql = new StringBuffer();
    	sql.append("select * from ").append(dict).append(" where cGUID='").append(id).append("'");
    	List list = dictManager.getList(sql.toString());
    	if(!list.isEmpty()){
    		Map<String,Object> map = (Map<String,Object>)list.get(0);
    		String cSQLTableName = (map.get("cSQLTableName")+"");//基础数据 表名
    		rtnMap.put("cSQLTableName", cSQLTableName);
    	}
    	
    	return rtnMap;
    }
    
    /**
     * 获得动态树的实际表名
     * @param paramM 类别GUID
     */
    public Map getFreeUpdateTree(Map paramM){
    	//all the return value is in this map
    	Map<String,Object> rtnMap = new HashMap<String,Object>();
    	String id = (paramM.get("id")+"");
    	StringBuffer sql = new StringBuffer();
    	sql.append("select * from CM_FreeTypeDefine where cGUID='").append(id).append("'");
    	List list = dictManager.getList(sql.toString());
    	if(!list.isEmpty()){
    		Map<String,Object> map = (Map<String,Object>)list.get(0);
    		String cSQLTableName = (map.get("cSQLTableName")+"");//基础数据 表名
    		rtnMap.put("cSQLTableName", cSQLTableName);
    	}
    	
    	return rtnMap;
    }

    public String getIdFieldByGuid(String id){
    	StringBuffer result = new StringBuffer();
    	
    	String sql = "select cName,cIDFieldName from CM_FreeTypeDefine where cGUID='"+id+"'";
    	List l = this.dictManager.getList(sql);
    	if(!l.isEmpty()){
    		Map m = (Map)l.get(0);
    		result.append(m.get("cName")+",").append(m.get("cIDFieldName"));
    	}
    	
    	return result.toString();
    }
    
    //根据基础档案名称来获取辅字段名称
    public Map changeDefineName(Map paramM){
    	Map<String,Object> rtnMap = new HashMap<String, Object>();
    	String[] defineNameArr = new String[20];
    	String[] defineStatusArr = new String[20];
    	String dict = (paramM.get("dict")+"");
    	StringBuffer sql = new StringBuffer();
    	if("CM_Material".equals(dict)){
    		sql.append("select cName,cIDFieldName,iStatus from CM_MaterialDefine order by cCode");
    	}
    	List list = dictManager.getList(sql.toString());
    	if(!list.isEmpty()){
    		for(int i=0;i<20;i++){
    			Map<String,Object> map = (Map<String,Object>)list.get(i);
    			String cName = (map.get("cName")+"");
    			String iStatus = (map.get("iStatus")+"");
    			defineNameArr[i] = cName;
    			defineStatusArr[i] = iStatus;
    		    rtnMap.put("defineNameArr",defineNameArr);
    		    rtnMap.put("defineStatusArr",defineStatusArr);
    		}
    	}
	    return rtnMap;
    }
    
    //核算辅字段表数据处理
    public void setRefDataForFzhs(String id, String ref){
		String sqlSel = "select cSQLTableName from GL_AcctItemType where cGUID = '"+id+"'";
		List<Map> l = this.dictManager.getList(sqlSel);
		String table = "";
		if(l != null && !l.isEmpty()){
			Map m = l.get(0);
			table = (m.get("cSQLTableName")+"");
			
		}
		//先清理原来的表数据
		this.dictManager.updateSql("delete from "+table);
		
		StringBuffer sbInsert = new StringBuffer();
		sbInsert.append("insert into ").append(table).append("(cGUID,cCode,cName,cSName,iLeaf,cParentID,iStatus,iLevel,cFullCode)");
		//然后获取目前状态的最新数据进行刷新
		if("WA_Class".equals(ref)){
			sbInsert.append(" select cGUID,cClassCode,cClassName,cClassName,1,'000000',iStatus,1,cClassCode from ").append(ref);
		}else if("CM_BankLine".equals(ref)){
			sbInsert.append(" select cGUID,cCode,cAccount,cAccount,1,'000000',1,1,cCode from ").append(ref);
		}
		
		this.dictManager.updateSql(sbInsert.toString());
	}
    
    //核算辅字段参照对象改变后对表数据的处理
    public Map getMFzhsRefrenceData(Map params){
    	Map rtnMap = new HashMap();
    	String id = params.get("dict")+"";
    	//查找旧的参照对象
    	String sqlSel = "select cGUID,cRefrenceData from GL_AcctItemType where cSQLTableName = '"+id+"'";
		List<Map> l = this.dictManager.getList(sqlSel);
		String oldRef = "";
		String cGUID = "";
		if(l != null && !l.isEmpty()){
			Map m = l.get(0);
			oldRef=(m.get("cRefrenceData")+"");
			cGUID = (m.get("cGUID")+"");
			if(!"null".equals(oldRef)&&!"".equals(oldRef)){
				//处理数据表
				this.setRefDataForFzhs(cGUID, oldRef);
			}
		}
		
		rtnMap.put("oldRef", oldRef);
    	return rtnMap;
    }
    
    //获取刷新前的参照对象
    public String getFzhsRefrenceData(String id){
    	String sqlSel = "select cRefrenceData from GL_AcctItemType where cGUID = '"+id+"'";
		List<Map> l = this.dictManager.getList(sqlSel);
		String oldRef = "";
		if(l != null && !l.isEmpty()){
			Map m = l.get(0);
			oldRef=(m.get("cRefrenceData")+"");
		}
		return oldRef;
    }

	public static void main(String[] args) {
	}
}
