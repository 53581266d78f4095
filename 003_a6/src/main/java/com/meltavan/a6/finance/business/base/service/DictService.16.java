package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.util.DictUtil;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictService {
	private DictManager dictManager;
	private CommonDealing commonDealing;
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
}
