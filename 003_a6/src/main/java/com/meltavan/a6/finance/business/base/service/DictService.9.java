package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.util.DictUtil;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Tab;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.SessUtil;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictService {
	private DictManager dictManager;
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
				    	        	String[] Value = options[j].split(":");
				    	        	addedithtmlSB.append("<option value=\"").append(Value[0]).append("\">").append(Value[1]).append("</option>");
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
			
}
