package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.dealing.CM_MaterialDealing;
import com.meltavan.a6.finance.business.base.dealing.CommonDealing;
import com.meltavan.a6.finance.business.base.util.DictUtil;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.system.log.LogService;
import com.meltavan.platform.util.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictService {

	private DictManager DictManager_2;

	private String dictVersionChange = "";

	private CommonDealing commonDealing;

	private CM_MaterialDealing MaterialDealing;
	/**
	 * Joins the cName of every returned row with commas. For example, rows A and B give "A,B". No
	 * rows give "", and a null cName appears as "null".
	 */
	public String getAccName(String cGUIDString){
		 List list = DictManager_2.getAccName(cGUIDString);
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
		List list = DictManager_2.getList(sql);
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
				r = DictManager_2.setGL_VoucherTypeInit(AccArr);
				
			}else if(iType.equals("2")){
				AccArr[0] = SimpleKey.getInstance().genKey();
				AccArr[1] = "收";
				AccArr[2] = "收款凭证";
				AccArr[3] = "1";
				AccArr[4] = "1";
				AccArr[5] = "0";
				r = DictManager_2.setGL_VoucherTypeInit(AccArr);
				AccArr_1[0] = SimpleKey.getInstance().genKey();
				AccArr_1[1] = "付";
				AccArr_1[2] = "付款凭证";
				AccArr_1[3] = "1";
				AccArr_1[4] = "1";
				AccArr_1[5] = "0";
				r = DictManager_2.setGL_VoucherTypeInit(AccArr_1);
				AccArr_2[0] = SimpleKey.getInstance().genKey();
				AccArr_2[1] = "转";
				AccArr_2[2] = "转账凭证";
				AccArr_2[3] = "1";
				AccArr_2[4] = "1";
				AccArr_2[5] = "0";
				r = DictManager_2.setGL_VoucherTypeInit(AccArr_2);
			}else if(iType.equals("3")){
				AccArr[0] = SimpleKey.getInstance().genKey();
				AccArr[1] = "现";
				AccArr[2] = "现金凭证";
				AccArr[3] = "1";
				AccArr[4] = "1";
				AccArr[5] = "0";
				r = DictManager_2.setGL_VoucherTypeInit(AccArr);
				AccArr_1[0] = SimpleKey.getInstance().genKey();
				AccArr_1[1] = "银";
				AccArr_1[2] = "银行凭证";
				AccArr_1[3] = "1";
				AccArr_1[4] = "1";
				AccArr_1[5] = "0";
				r = DictManager_2.setGL_VoucherTypeInit(AccArr_1);
				AccArr_2[0] = SimpleKey.getInstance().genKey();
				AccArr_2[1] = "转";
				AccArr_2[2] = "转账凭证";
				AccArr_2[3] = "1";
				AccArr_2[4] = "1";
				AccArr_2[5] = "0";
				r = DictManager_2.setGL_VoucherTypeInit(AccArr_2);
			}else if(iType.equals("4")){
				AccArr[0] = SimpleKey.getInstance().genKey();
				AccArr[1] = "现收";
				AccArr[2] = "现金收款";
				AccArr[3] = "1";
				AccArr[4] = "1";
				AccArr[5] = "0";
				r = DictManager_2.setGL_VoucherTypeInit(AccArr);
				AccArr_1[0] = SimpleKey.getInstance().genKey();
				AccArr_1[1] = "现付";
				AccArr_1[2] = "现金付款";
				AccArr_1[3] = "1";
				AccArr_1[4] = "1";
				AccArr_1[5] = "0";
				r = DictManager_2.setGL_VoucherTypeInit(AccArr_1);
				AccArr_2[0] = SimpleKey.getInstance().genKey();
				AccArr_2[1] = "银收";
				AccArr_2[2] = "银行收款";
				AccArr_2[3] = "1";
				AccArr_2[4] = "1";
				AccArr_2[5] = "0";
				r = DictManager_2.setGL_VoucherTypeInit(AccArr_2);
				AccArr_3[0] = SimpleKey.getInstance().genKey();
				AccArr_3[1] = "银付";
				AccArr_3[2] = "银行付款";
				AccArr_3[3] = "1";
				AccArr_3[4] = "1";
				AccArr_3[5] = "0";
				r = DictManager_2.setGL_VoucherTypeInit(AccArr_3);
				AccArr_4[0] = SimpleKey.getInstance().genKey();
				AccArr_4[1] = "转账";
				AccArr_4[2] = "转账凭证";
				AccArr_4[3] = "1";
				AccArr_4[4] = "1";
				AccArr_4[5] = "0";
				r = DictManager_2.setGL_VoucherTypeInit(AccArr_4);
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
			List list = DictManager_2.searchCell(table,cCode,cName,cCodeField,cNameField);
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
			list=DictManager_2.searchCell(table, cCode , cName,cCodeField,cNameField);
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
		List list=DictManager_2.searchCell(table, cCode , cName,cCodeField,cNameField);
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
							value=DictManager_2.getIContactString(guidId,0);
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
							value=DictManager_2.getIContactString(guidId,1);
						}else if(value.toString().equals("0")){
							value = DictManager_2.getIContactString(guidId,1);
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
						List cUOMGUid = DictManager_2.getcUOMGUID();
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
							List li = DictManager_2.getGLAccountCCurGUID(value);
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
	
}
