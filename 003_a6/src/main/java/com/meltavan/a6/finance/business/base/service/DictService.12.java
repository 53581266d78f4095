package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.dealing.GL_PeriodDealing;
import com.meltavan.platform.db.DbSvr;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictService {
	private DictManager dictManager;
	private GL_PeriodDealing PeriodDealing;
	private CommonDealing commonDealing;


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
					StringBuffer msg1=new StringBuffer();
					if(initList.isEmpty()){
						for (int i = 0; i < list.size(); i++) {
							 m = (Map) list.get(i);
							 msg1.append("<option value=\"").append(m.get("cCode")+"").append("\">")
							 .append(m.get("cName")+"").append("</option>");
						}
					}else{
						 mm = (Map) initList.get(0);
						for (int i = 0; i < list.size(); i++) {
							m = (Map) list.get(i);
							if((mm.get("cTradeFinCode")+"").equalsIgnoreCase(m.get("cCode")+"")){//当前制度
								msg1.append("<option value=\"").append(m.get("cCode")+"").append("\"  selected >")
								.append(m.get("cName")+"").append("</option>"); 
								tradeName=m.get("cName")+"";
							}else{
								msg1.append("<option value=\"").append(m.get("cCode")+"").append("\">")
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
					.append(msg1)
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
	
}
