package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CM_EmployeeWADealing;
import com.meltavan.a6.finance.business.base.dealing.CM_MaterialDealing;
import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.dealing.GL_CurrencyDealing;
import com.meltavan.a6.finance.business.base.dealing.WA_ClassDealing;
import com.meltavan.a6.finance.business.base.util.DictUtil;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.SessUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictService {
	private DictManager dictManager;// 字典管理接口
	private CM_MaterialDealing MaterialDealing;
	private WA_ClassDealing ClassDealing;
	private CommonDealing commonDealing;
	private CM_EmployeeWADealing employeeWADealing;
	private GL_CurrencyDealing currencyDealing;

	private String dictVersionChange = "";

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

}
