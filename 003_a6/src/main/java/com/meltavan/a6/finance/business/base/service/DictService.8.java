package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.util.DictUtil;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictService {
	private DictManager DictManager_2;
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
		List firstNode = DictManager_2.getGLAccountTreeRoot();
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
			if (DictManager_2.checkHasGLAccountSubTreeRoot(rootvalue)) {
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
			List l = DictManager_2.getGLAccountSortDownLevelListSql(rootvalue);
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
		List l = DictManager_2.getDownLevelListSql(table, 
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
								value = DictManager_2.getIContactString(id,0);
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
								value = DictManager_2.getIContactString(id,1);
								if (value.equals("否")) {
									value = "是";
								}
							} else if (value.toString().equals("0")) {
								value = DictManager_2.getIContactString(id,1);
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
							List cUOMGUid=DictManager_2.getcUOMGUID();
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
								List list = DictManager_2.getGLAccountCCurGUID(value);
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
		totalrow = DictManager_2.getDropList(cGUID,iYear,iMonth,iFix);
		String dictXmlStr = "";
		List listRa = null;
		StringBuffer select_hl=new StringBuffer();//汇率日期拼接的HTML
		String sqlGetYear="select iYear from GL_period group by iYear order by iYear";
		List listGetYear= DictManager_2.getList(sqlGetYear);
		current = dealCurrent(totalrow, current, pagesize);
		
		if (totalrow == 0) {
			listRa = null;
		} else {
			try {
				listRa = DictManager_2.getRate(table, current,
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
}
