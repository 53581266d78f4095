/*
 * Backs the item (material) maintenance screen: it renders grid and tree data as XML strings from
 * the CM_ tables, runs the checks the form needs before saving, and writes item rows together with
 * their stock settings, free-item definitions and unit rates. Saves take the path addItem or
 * editItem, which pack their arguments into a DataMsgBus under an action tag, then doSubmitAction
 * and doSubmitInTransaction, which unpack them and call ExecAddItem or ExecEditItem. Those build
 * SQL from a Table's field list and a parallel String array, where entry i belongs to field i and
 * the last entry is the item cGUID. They then replace CM_MatStkQTY rows through specAddBGX and
 * rewrite cFullCode through dealFullCode. All database work goes through the getList and updateSql
 * overloads, and the injected CommonDealing is the only instance state.
 */
package com.meltavan.a6.finance.business.base.dealing;

import com.meltavan.a6.finance.business.base.service.DictManager;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.system.log.LogService;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.util.MathUtil;
import com.meltavan.platform.util.SessUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CM_MaterialDealing {
	/**
	 * Set through setCommonDealing and used by dealFullCode for its length check, so it must be
	 * injected before any add or edit runs; exportCell fetches its own CommonDealing bean from
	 * Context instead.
	 */
	private CommonDealing commonDealing;

	public void setCommonDealing(CommonDealing commonDealing) {
		this.commonDealing = commonDealing;
	}

	//查询库存设置列表
	public String getCM_MaterialTabXml(String id,String addeditflag) {
		StringBuffer tempSB = new StringBuffer();		
		String sql="select * from CM_MatStkQTY where cMatGUID=?";
		String sqlOption="select * from CM_Storehouse ";
		List list=null;
		// In add mode there is no saved item yet, so list stays null and the grid gets only its
		// header; otherwise the stock rows stored for item id are loaded.
		if(!addeditflag.equalsIgnoreCase("add"))	list=getList(sql, new Object[]{id});
		// Every warehouse becomes an option of the warehouse combo column, whatever the mode.
		List optionlist=getList(sqlOption);
		tempSB.append(getFA_CAltertabText(list,optionlist));
		return tempSB.toString();
	}
	//查询自由项定义xml数据
	public Map CM_MatFreeXml(Map paramM) {
		// paramM is not read; the caller finds the grid XML under the key "xml".
		Map rtnMap=new HashMap();
		StringBuffer tempSB = new StringBuffer();
		List list=getCM_FreeType();
		tempSB.append(getCM_FreeTypeText(list));
		rtnMap.put("xml", tempSB.toString());
		return rtnMap;
	}
	//查询自由项定义
	public List getCM_FreeType() {
		String sql;
		// The version code picks a LIKE filter on cVersion: S and G also sort by cCode, B is left
		// unsorted, and any other code returns every active type with no version filter.
		String VersionCode = DictManager.getVersion(); 
		if(VersionCode.equalsIgnoreCase("S")){
			sql="select cGUID,cCode,cName from CM_FreeTypeDefine where iStatus=1 and cVersion like '%S%'   order by cCode asc ";
		}else if(VersionCode.equalsIgnoreCase("B")){
			sql="select cGUID,cCode,cName from CM_FreeTypeDefine where iStatus=1 and cVersion like '%B%' ";
		}else if(VersionCode.equalsIgnoreCase("G")){
			sql="select cGUID,cCode,cName from CM_FreeTypeDefine where iStatus=1 and cVersion like '%G%'   order by cCode asc ";
		}else{//其它版本
			sql="select cGUID,cCode,cName from CM_FreeTypeDefine where iStatus=1";
		}
		return getList(sql);
	}
	//生成xml
	private String getCM_FreeTypeText(List datalist){
		StringBuffer tempSB = new StringBuffer();
		// The four arrays run in parallel, one entry per column: header text, source key in the
		// row map, pixel width and the cell type code handed to the client grid.
		String[] title={"选择","类别代码","类别名称"};
		String[] name={"cSelect","cCode","cName"};
		String[] width={"49","84","290"};
		String[] type={"ch","ro","ro"};
		tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows><head>");
		for(int i=0;i<title.length;i++){
			String typeTem=type[i];
			// Only the first, selection column is centred; the others are left-aligned.
			if(i==0){
			tempSB.append("<column width=\"").append(width[i]).append("\" type=\"").append(typeTem).append("\" align=\"center\" sort=\"na\"> ")
					.append(title[i]);	
			}else{			
			tempSB.append("<column width=\"").append(width[i]).append("\" type=\"").append(typeTem).append("\" align=\"left\" sort=\"na\"> ")
					.append(title[i]);
			}
			// optionSB is never filled here, so each column closes right after its title.
			StringBuffer optionSB = new StringBuffer();
			tempSB.append(optionSB.toString()).append("</column>");	
		}
		tempSB.append(" <settings><colwidth>px</colwidth></settings></head>");	
		//循环填充每行的数据
		if(datalist!=null && !datalist.isEmpty()){
			for(int i=0;i<datalist.size();i++){
				Map mapData=(Map)datalist.get(i);	
				StringBuffer guidSB=new StringBuffer();			
				for(int j=0;j<name.length;j++){
					// Concatenating with "" turns a missing or null value into the text "null",
					// which the check two lines down blanks out.
					String value=(mapData.get(name[j]))+"";
					// The selection cell always starts as 0, whatever the row holds under cSelect,
					// so every type begins unticked.
					if(j==0){value="0";}
					if(value.equalsIgnoreCase("null")){value="";}
					guidSB.append("<cell><![CDATA[").append(value).append("]]></cell>");
				}
				// The row id is the type's cGUID, which the query selects but no cell displays.
				String guidId=(mapData.get("cGUID"))+"";
				tempSB.append("<row id=\"").append(guidId).append("\">");
				tempSB.append(guidSB);
				tempSB.append("</row>");
			}
		}
		tempSB.append("</rows>");
		return tempSB.toString();
	}


	//查询计量单位列表
	public String getMatUnitTabXml(String id,String addeditflag) {
		StringBuffer tempSB = new StringBuffer();		
		String sql="select * from CM_MatUnitRate where cMatGUID=?";
		String sqlUnitGuid="select cUnitGUID from CM_Material where cGUID=?";
		String sqlBasic="select * from CM_Unit where cGUID=?";
		// sqlBasic returns only the given unit, while sqlOption returns every unit that shares
		// that unit's class.
		String sqlOption="select * from CM_Unit where cClassGUID=(select cClassGUID from CM_Unit where cGUID=?)";
		String sqlBr="select iChangeRate from CM_Unit where cGUID=?";
		// The class's iRateFlag decides between the two queries below: 0 yields only the main
		// unit, any other value, or no class at all, yields the whole class.
		String sqlFlag="select iRateFlag from CM_UnitClass where cGUID=(select cClassGUID from CM_Unit where cGUID=?)";
		List<Map> list=new ArrayList<Map>();
		List listTemp=null;
		// Default divisor for when the main unit has no iChangeRate, so class rates then pass
		// through unchanged.
		String bRate="1";
		String cUnitGUID="";
		// In edit mode id is the item cGUID: its saved CM_MatUnitRate rows are shown and the main
		// unit comes from the item row. In add mode id is already the chosen main unit's cGUID.
		if(!addeditflag.equalsIgnoreCase("add")) {
			list=getList(sql, new Object[]{id});
			cUnitGUID=DbSvr.getDbService(null).getStringResult(sqlUnitGuid, new Object[]{id});
		}else {
			cUnitGUID=id;
			String iRateFlag=DbSvr.getDbService(null).getStringResult(sqlFlag, new Object[]{id});
			String basicRate=DbSvr.getDbService(null).getStringResult(sqlBr, new Object[]{id});
			if(basicRate!=null&&!"".equals(basicRate))bRate=basicRate;
			if("0".equals(iRateFlag))
				listTemp=getList(sqlBasic, new Object[]{id});
			else
				listTemp=getList(sqlOption, new Object[]{id});	
			if(listTemp!=null&&!listTemp.isEmpty()){
				for(int i=0;i<listTemp.size();i++){
					Map m=(Map)listTemp.get(i);
					// Rates are rebased on the main unit: a class unit with iChangeRate 12 and a
					// main unit rate of 4 gives 12 / 4 = 3.000000 at scale 6, rounded half up,
					// then written back as a plain string through MathUtil. A main unit rate of 0
					// makes divide throw ArithmeticException.
					BigDecimal bdChangeRate=new BigDecimal((String)m.get("iChangeRate"));
					BigDecimal bdBasicRate=new BigDecimal(bRate);
					BigDecimal bdResult=bdChangeRate.divide(bdBasicRate,6,BigDecimal.ROUND_HALF_UP);
					m.put("iChangeRate", MathUtil.toPlainString(bdResult));
					// Each candidate is reshaped into the keys a saved CM_MatUnitRate row uses,
					// minus cGUID and cMatGUID, so getMatUnitRateText gives such rows their
					// position number as row id.
					Map unitMap=new HashMap();
					unitMap.put("cUnitGUID", m.get("cGUID"));
					unitMap.put("cUnitName", m.get("cName"));
					unitMap.put("iChangeRate", m.get("iChangeRate"));
					list.add(unitMap);
				}
			}
		}
		tempSB.append(getMatUnitRateText(list,cUnitGUID));
		return tempSB.toString();
	}
	
	/**
	 * 检验物品是否被使用,被使用不能修改 
	 * @param table
	 * @param dictItemArr
	 * @return
	 */
	public Map getMaterialCheckUse(Table table,String[] dictItemArr,String[][] myWarehouseArr){
		Map rtnMap=new HashMap();
		StringBuffer sql=new StringBuffer();
		sql.append("select * from ").append(table.getName()).append(" where cGUID =?");
		// The last element of dictItemArr is the item's cGUID, used to reread the stored row and
		// compare it with the submitted values.
		List list=getList(sql.toString(), new Object[]{dictItemArr[dictItemArr.length-1]});
		// No stored row means the record was removed or changed since the form loaded, so the
		// check fails at once with that message.
		if(list.isEmpty()){
			rtnMap.put("sucflag", "false");
			rtnMap.put("rtnmsg", "该记录不存在或已被修改，请刷新后再试!");
			return rtnMap;
		}
		//逐个比较物品已使用后不能修改的字段
		Map map=(Map)list.get(0);
		String value="";
		// dictItemArr[i] must line up with table.getField() index by index. Only cUnitGUID,
		// iBatchFlag, iAccessary, iGuaranteeFlag and iEntrust are compared, and the first one that
		// differs returns its own message.
		for(int i=0;i<table.getField().size();i++){
			Field field=(Field) table.getField().get(i);
			if(field.getName().equalsIgnoreCase("cUnitGUID")){
				value=(map.get(field.getName()))+"";
				if(value.equalsIgnoreCase("null")){value="";}
				// Stored null becomes "" and the submitted value is trimmed, so a stored null and
				// a submitted " " count as equal, while a stored 1 against a submitted 0 fails.
				if(!value.equals(dictItemArr[i].trim())){
					rtnMap.put("sucflag", "false");
					rtnMap.put("rtnmsg", "该物品已经使用，主计量单位不能修改!");
					return rtnMap;
				}
			}
			if(field.getName().equalsIgnoreCase("iBatchFlag")){
				value=(map.get(field.getName()))+"";
				if(value.equalsIgnoreCase("null")){value="";}
				if(!value.equals(dictItemArr[i].trim())){
					rtnMap.put("sucflag", "false");
					rtnMap.put("rtnmsg", "该物品已经使用，是否批次管理不能修改!");
					return rtnMap;
				}
			}
			if(field.getName().equalsIgnoreCase("iAccessary")){
				value=(map.get(field.getName()))+"";
				if(value.equalsIgnoreCase("null")){value="";}
				if(!value.equals(dictItemArr[i].trim())){
					rtnMap.put("sucflag", "false");
					rtnMap.put("rtnmsg", "该物品已经使用，是否成套件不能修改!");
					return rtnMap;
				}
			}
			if(field.getName().equalsIgnoreCase("iGuaranteeFlag")){
				value=(map.get(field.getName()))+"";
				if(value.equalsIgnoreCase("null")){value="";}
				if(!value.equals(dictItemArr[i].trim())){
					rtnMap.put("sucflag", "false");
					rtnMap.put("rtnmsg", "该物品已经使用，是否保质期管理不能修改!");
					return rtnMap;
				}
			}
			if(field.getName().equalsIgnoreCase("iEntrust")){
				value=(map.get(field.getName()))+"";
				if(value.equalsIgnoreCase("null")){value="";}
				if(!value.equals(dictItemArr[i].trim())){
					rtnMap.put("sucflag", "false");
					rtnMap.put("rtnmsg", "该物品已经使用，是否受托代销不能修改!");
					return rtnMap;
				}
			}
		}
		
		//以上字段均未修改，再检验仓库信息
		return myWarehouseCheck(myWarehouseArr);
	}
	
	//判断仓库信息是否存在
	public Map myWarehouseCheck(String[][] myWarehouseArr){
		Map rtnMap=new HashMap();
		// Null or empty warehouse input passes with sucflag true.
		if(myWarehouseArr==null || myWarehouseArr.length==0){
			rtnMap.put("sucflag", "true");
			return rtnMap;
		}
		// Column 0 of each row holds a warehouse cGUID. The first one missing from CM_Storehouse
		// fails with its 1-based row number, so a bad third row is reported as row 3; later rows
		// are not checked.
		for(int i=0;i<myWarehouseArr.length;i++){
			StringBuffer sql=new StringBuffer();
			StringBuffer msg=new StringBuffer();
			sql.append("select cGUID from CM_Storehouse where cGUID =?");
			List list=getList(sql.toString(), new Object[]{myWarehouseArr[i][0]});
			if(list.isEmpty()){
				rtnMap.put("sucflag", "false");
				msg.append("最高，最低库存设置中第").append(i+1).append("行[仓库]不存在");
				rtnMap.put("rtnmsg", msg.toString());
				return rtnMap;
			}
		}
		rtnMap.put("sucflag", "true");
		return rtnMap;
	}
	/**
	 * Builds the stock-settings grid: a sequence column, a warehouse combo, then top, low, safety,
	 * reorder-point and reorder-lot quantity columns, in the same order as the cells each row
	 * appends.
	 */
	private String getFA_CAltertabText(List datalist,List optionlist){
		StringBuffer tempSB = new StringBuffer();
		StringBuffer option = new StringBuffer();
		tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows><head>");
		tempSB.append("<column width=\"40\" type=\"ro\" align=\"center\" name=\"GRID_COLUMNNUM\" sort=\"na\"> ")
			.append("序号").append("</column>");
		tempSB.append("<column width=\"120\" type=\"coro\" align=\"left\" sort=\"na\"> ") .append("仓库");
		// Each warehouse gives an option with its cGUID as value and cName as label; with no
		// warehouses a single empty option is written instead.
		if(!optionlist.isEmpty()){
			for(int i=0;i<optionlist.size();i++){
				Map mapOption=(Map)optionlist.get(i);
				option.append("<option value=\"").append((mapOption.get("cGUID"))+"").append("\">")
				.append((mapOption.get("cName"))+"").append("</option>");
			}
		}else{
			option.append("<option value=\"").append("").append("\">")
			.append("").append("</option>");
		}
		tempSB.append(option.toString());
		tempSB.append("</column>");
		tempSB.append("<column width=\"100\" type=\"ed\" align=\"left\" sort=\"na\"> ").append("最高库存").append("</column>");				
		tempSB.append("<column width=\"150\" type=\"ed\" align=\"left\" sort=\"na\"> ").append("最低库存").append("</column>");
		tempSB.append("<column width=\"150\" type=\"ed\" align=\"left\" sort=\"na\"> ").append("安全库存").append("</column>");
		tempSB.append("<column width=\"150\" type=\"ed\" align=\"left\" sort=\"na\"> ").append("再订货点数量").append("</column>");
		tempSB.append("<column width=\"150\" type=\"ed\" align=\"left\" sort=\"na\"> ").append("再订货点批量").append("</column>");
		tempSB.append(" <settings><colwidth>px</colwidth></settings></head>");	
		//循环填充每行的数据
		if(datalist!=null && !datalist.isEmpty()){
			for(int i=0;i<datalist.size();i++){
				Map mapData=(Map)datalist.get(i);
				// The first cell is a 1-based sequence number, not a stored value.
				int index=i+1;	
				String cStore=(mapData.get("cStoreGUID"))+"";			
				String iTopQTY=(mapData.get("iTopQTY"))+"";
				String iLowQTY=(mapData.get("iLowQTY"))+"";
				String iBestQTY=(mapData.get("iBestQTY"))+"";
				String iRopQTY=(mapData.get("iRopQTY"))+"";
				String iRoplotQTY=(mapData.get("iRoplotQTY"))+"";
				
				
				String guidId=(mapData.get("cGUID"))+"";
				if(cStore.equalsIgnoreCase("null")){cStore="";}
				// Quantities go through getNumberChange to drop trailing zeros, so 100.000000
				// shows as 100 and 2.500 as 2.5.
				if(iTopQTY.equalsIgnoreCase("null")){iTopQTY="";}else{iTopQTY=getNumberChange(iTopQTY);}
				if(iLowQTY.equalsIgnoreCase("null")){iLowQTY="";}else{iLowQTY=getNumberChange(iLowQTY);}
				if(iBestQTY.equalsIgnoreCase("null")){iBestQTY="";}else{iBestQTY=getNumberChange(iBestQTY);}
				if(iRopQTY.equalsIgnoreCase("null")){iRopQTY="";}else{iRopQTY=getNumberChange(iRopQTY);}
				if(iRoplotQTY.equalsIgnoreCase("null")){iRoplotQTY="";}else{iRoplotQTY=getNumberChange(iRoplotQTY);}
				
				StringBuffer guidSB=new StringBuffer();
				guidSB.append("<cell><![CDATA[").append(index).append("]]></cell>");
				guidSB.append("<cell><![CDATA[").append(cStore).append("]]></cell>");
				guidSB.append("<cell><![CDATA[").append(iTopQTY).append("]]></cell>");
				guidSB.append("<cell><![CDATA[").append(iLowQTY).append("]]></cell>");
				guidSB.append("<cell><![CDATA[").append(iBestQTY).append("]]></cell>");
				guidSB.append("<cell><![CDATA[").append(iRopQTY).append("]]></cell>");
				guidSB.append("<cell><![CDATA[").append(iRoplotQTY).append("]]></cell>");

				tempSB.append("<row id=\"").append(guidId).append("\">");
				tempSB.append(guidSB);
				tempSB.append("</row>");
			}
		}
		tempSB.append("</rows>");
		return tempSB.toString();
	}
	
	/**
	 * Builds the auxiliary-unit grid: sequence, item cGUID, unit cGUID, unit name, editable
	 * conversion rate and main unit name.
	 */
	private String getMatUnitRateText(List datalist,String unitID){
		String cMainName = null;
		StringBuffer tempSB = new StringBuffer();
		StringBuffer option = new StringBuffer();
		tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows><head>");
		// The afterInit calls ask the client grid to hide columns 1 and 2, the two cGUID columns,
		// once it is built.
		tempSB.append("<afterInit>").append("<call command=\"setColumnHidden\"><param>1</param><param>true</param></call>")
		.append("<call command=\"setColumnHidden\"><param>2</param><param>true</param></call>").append("</afterInit>");
		tempSB.append("<column width=\"40\" type=\"ro\" align=\"center\" name=\"GRID_COLUMNNUM\" sort=\"na\"> ")
			.append("序号").append("</column>");
		tempSB.append("<column width=\"140\" type=\"ro\" align=\"left\" sort=\"na\"> ")
		.append("物品cGUID").append("</column>");
		tempSB.append("<column width=\"140\" type=\"ro\" align=\"left\" sort=\"na\"> ")
		.append("辅助计量单位cGUID").append("</column>");
		tempSB.append("<column width=\"110\" type=\"ro\" align=\"left\" sort=\"na\"> ") .append("辅计量单位");
		tempSB.append("</column>");
		tempSB.append("<column width=\"140\" type=\"edn\" align=\"left\" sort=\"na\"> ")
		.append("与主计量换算率").append("</column>");
		tempSB.append("<column width=\"140\" type=\"ro\" align=\"left\" sort=\"na\"> ")
		.append("主计量单位").append("</column>");
		tempSB.append(" <settings><colwidth>px</colwidth></settings></head>");	
		//循环填充每行的数据
		if(datalist!=null && !datalist.isEmpty()){
			// A first pass finds the name of the row whose cUnitGUID equals unitID, and every
			// row's last cell repeats it. A later match overwrites an earlier one, and with no
			// match it stays null.
			for(int i=0;i<datalist.size();i++){
				Map mapData=(Map)datalist.get(i);
				String cUnitID=(mapData.get("cUnitGUID"))+"";
				String cUnitName=(mapData.get("cUnitName"))+"";
				if(unitID.equals(cUnitID)) cMainName =cUnitName;
			}
			for(int i=0;i<datalist.size();i++){
				Map mapData=(Map)datalist.get(i);
				int index=i+1;	
				String guidId=(mapData.get("cGUID"))+"";			
				String cMatGUID=(mapData.get("cMatGUID"))+"";
				String cUnitGUID=(mapData.get("cUnitGUID"))+"";
				String cUnitName=(mapData.get("cUnitName"))+"";
				String iChangRate=(mapData.get("iChangeRate"))+"";
				// Rows built in add mode carry no cGUID, so their 1-based position serves as the
				// row id.
				if("null".equalsIgnoreCase(guidId)){guidId=index+"";}
				if(cMatGUID.equalsIgnoreCase("null")){cMatGUID="";}
				if(cUnitGUID.equalsIgnoreCase("null")){cUnitGUID="";}
				if(cUnitName.equalsIgnoreCase("null")){cUnitName="";}
				
				StringBuffer guidSB=new StringBuffer();
				guidSB.append("<cell><![CDATA[").append(index).append("]]></cell>");
				guidSB.append("<cell><![CDATA[").append(cMatGUID).append("]]></cell>");
				guidSB.append("<cell><![CDATA[").append(cUnitGUID).append("]]></cell>");
				guidSB.append("<cell><![CDATA[").append(cUnitName).append("]]></cell>");
				guidSB.append("<cell><![CDATA[").append(iChangRate).append("]]></cell>");
				guidSB.append("<cell><![CDATA[").append(cMainName).append("]]></cell>");

				tempSB.append("<row id=\"").append(guidId).append("\">");
				tempSB.append(guidSB);
				tempSB.append("</row>");
			}
		}
		tempSB.append("</rows>");
		return tempSB.toString();
	}
	
	/**
	 * 数字类型返回数据时候处理
	 * 参数：数字型字符串
	 * 功能：返回成原来的数，去除小数点后的0
	 */
	private String getNumberChange(String value){
		// Blank input or the text null returns an empty string.
		if(value.trim().equals("") || value.trim().equals("null")){
			return "";
		}
		// Splitting on "E-" detects small values in scientific notation. For 1.5E-4 the parts are
		// 1.5 and 4, giving 0. plus three zeros, then 1, then 5, which is 0.00015. Values with a
		// positive exponent pass through this block untouched.
		String[] valueTemArr=value.split("E-");
		//判断是否科学计数法；valueTemArr.length>1,科学计数法返回；
		if(valueTemArr.length>1){
			value="0.";
			//拼接小数点后的零
			for(int k=0;k<Integer.parseInt(valueTemArr[1])-1;k++){
				value+="0";
			}
			//拼接小数点前数字
			value+=valueTemArr[0].split("\\.")[0];
			//判断该数字小数点后面是否存在数字
			String[] valueTemArrTem=valueTemArr[0].split("\\.");
			// The fraction digits are appended only if they hold something besides zeros, so
			// 2.0E-3 becomes 0.002 rather than 0.0020.
			if(valueTemArrTem.length>1&&valueTemArrTem[1].replace("0","").length()>0){
				//拼接小数点后面数字
				value+=valueTemArrTem[1];
			}
		}
		//处理0.000000这样的数
		if(value.split("\\.").length>1){
			String[] valueTemArr2=new String[value.length()];
			for(int i=0;i<value.length();i++){
				valueTemArr2[i]=value.charAt(i)+"";
			}
			// Scanning stops at the first non-zero character, or just after blanking the dot, so
			// zeros in the integer part, like the 0 in 10, are kept.
			for(int i=valueTemArr2.length-1;i>=0;i--){
				if(valueTemArr2[i].equals("0")){
					valueTemArr2[i]="";
				}else{
					if(valueTemArr2[i].equals(".")){
						valueTemArr2[i]="";
					}
					break;
				}
			}
			value="";
			// Rebuilding stops at the first blanked character, which is where the stripped tail
			// begins.
			for(int c=0;c<valueTemArr2.length;c++){
				// A blank first character means everything was stripped, as for .000, and the
				// result is then 0.
				if(valueTemArr2[0].equals("")){
					value="0";
					break;
				}
				if(valueTemArr2[c].equals("")){
					break;
				}
				value+=valueTemArr2[c];
			}
		}
		return value;
	}
	/**
	 * 1.检验物品编码是否重复，重复返回sucflag为0
	 * 2.编码不重复，检验名称规格都相同的物品是否存在，存在返回sucflag为1及相应编码
	 * 3.无对应信息，返回sucflag为2
	 * @return
	 */
	public Map checkInteract(
			String cMatCode,String cMatName,String cSpec,String addeditflag,String id){
		Map rtnMap=new HashMap();
		String sql="";
		String sql_0="";
		String[] arr=null;
		String[] arr_0=null;
		// A blank spec is matched with cSpec is null and a given one with cSpec=?. Edit mode adds
		// cGUID!=? to both queries so the item never matches itself.
		if(cSpec.trim().equals("")){
			if(addeditflag.equalsIgnoreCase("add")){
				sql_0="select * from CM_Material where cMatCode=?";
				arr_0=new String[]{cMatCode};
				sql="select * from CM_Material" +
					" where cMatName=? and cSpec is null";
				arr=new String[1];
				arr[0]=cMatName;
			}else{
				sql_0="select * from CM_Material where cMatCode=? and cGUID!=?";
				arr_0=new String[]{cMatCode,id};
				sql="select * from CM_Material" +
					" where cMatName=? and cGUID!=? and cSpec is null";
				arr=new String[2];
				arr[0]=cMatName;arr[1]=id;
			}
		}else{
			if(addeditflag.equalsIgnoreCase("add")){
				sql_0="select * from CM_Material where cMatCode=?";
				arr_0=new String[]{cMatCode};
				sql="select * from CM_Material" +
					" where cMatName=? and cSpec=?";
				arr=new String[2];
				arr[0]=cMatName;arr[1]=cSpec;
			}else{
				sql_0="select * from CM_Material where cMatCode=? and cGUID!=?";
				arr_0=new String[]{cMatCode,id};
				sql="select * from CM_Material" +
					" where cMatName=? and cSpec=? and cGUID!=?";
				arr=new String[3];
				arr[0]=cMatName;arr[1]=cSpec;arr[2]=id;
			}
		}
		List list=getList(sql, arr);
		List list_0=getList(sql_0, arr_0);
		// A duplicate code wins: sucflag 0 is returned before the name and spec result is looked
		// at, although both queries have already run.
		if(!list_0.isEmpty()){
			rtnMap.put("sucflag", "0");
			return rtnMap;
		}
		// Otherwise the first item with the same name and spec is reported with sucflag 1 and its
		// cMatCode; sucflag 2 means neither query matched.
		if(!list.isEmpty()){
			Map map=(Map)list.get(0);
			rtnMap.put("sucflag", "1");
			rtnMap.put("code", (map.get("cMatCode"))+"");
			return rtnMap;
		}
		rtnMap.put("sucflag", "2");
		return rtnMap;
	}
	
	//新增
	public int addItem(Table table,String[] dictItemArr,String[][] myWarehouseArr) throws Exception{
		// The arguments travel on a DataMsgBus tagged ExecAddItem, and doSubmitInTransaction
		// dispatches on that exact tag. The method returns 1 in every case that does not throw;
		// failures surface as RuntimeException.
		DataMsgBus dataMsgBus = new DataMsgBus();		
		dataMsgBus.setNewAction("ExecAddItem");
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictItemArr);
		dataMsgBus.send("myWarehouseArr", myWarehouseArr);
		doSubmitAction(null,dataMsgBus);
		return 1;
	}
	public int ExecAddItem(Table table,String[] dictItemArr,String[][] myWarehouseArr) throws Exception{
		int num = 0;
		String sql="";
		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("insert into ").append(table.getName()).append(" (");
		StringBuffer sql_temp = new StringBuffer();		
		boolean first=true;
		String cCode = "";//编码取自物品编码
		String cName = "";//名称取自物品名称
		// The new item's cGUID is read from the last element of dictItemArr.
		String cGUID=dictItemArr[dictItemArr.length - 1];//物品的cGUID为数组最后一项
		String cMatCGUID="";
		// Fields whose submitted value is empty are left out of the column list and counted in
		// num, so the database applies its own value for them. The first flag only decides whether
		// a comma is needed.
		for(int i=0;i<table.getField().size();i++){
			Field field=(Field) table.getField().get(i);

			if(first){
				if(dictItemArr[i].equals("")){
					num++;
					continue;
				}
				sqlsb.append(field.getName());
				sql_temp.append("?");
				first=false;
			}else {
				if(dictItemArr[i].equals("")){
					num++;
					continue;
				}
				sqlsb.append(",").append(field.getName());
				sql_temp.append(",?");
			}
			
			// Code, name and class cGUID are captured during the scan, and only from non-empty
			// values, since empty ones are skipped above.
			if(field.getName().equalsIgnoreCase("cMatCode"))
			{
				cCode = dictItemArr[i];
			}
			if(field.getName().equalsIgnoreCase("cMatName"))
			{
				cName = dictItemArr[i];
			}
			if(field.getName().equalsIgnoreCase("cMatCGUID"))
			{
				cMatCGUID = dictItemArr[i];
			}
		}
		// iStatus, cCode and cName are always appended after the chosen columns, with three
		// matching placeholders; cCode and cName copy cMatCode and cMatName.
		sqlsb.append(",iStatus,cCode,cName) values (").append(sql_temp).append(",?,?,?)");
		sql=sqlsb.toString();
		String parentid="";
		String cUnitGUID="";
		boolean ileaf=false;
		String cCodeLog="";//日志记录使用
		// The parameter array has room for the non-empty values plus three trailing slots: a
		// dictItemArr of length 10 with 2 empty values gives 8 + 3 = 11 slots.
		String[] dictArr=new String[dictItemArr.length-num+3];
		int j=0;
		// j walks the packed array. An empty value steps j back before the shared increment, so
		// the next value lands in the same slot and the order is kept with the gaps closed.
		for(int i=0;i<table.getField().size();i++){			
			if(dictItemArr[i].equals("")){					
				j--;
			}else dictArr[j]=dictItemArr[i];
			j++;
		}
		// 1 is bound to iStatus, followed by cCode and cName, in the order of the three extra
		// placeholders.
		dictArr[dictArr.length-3]="1";
		dictArr[dictArr.length-2]=cCode;
		dictArr[dictArr.length-1]=cName;
		
		// r is the update count of the main insert and becomes the return value.
		int r=updateSql(sql,dictArr);
		// After the insert, a second pass picks up the parent id, the main unit, and whether the
		// table has an iLeaf column at all.
		for(int i=0;i<table.getField().size();i++){	
			Field f=(Field) table.getField().get(i);
			if(f.getName().equalsIgnoreCase("iLeaf")){				
				ileaf=true;	
			}
			if(f.getName().equalsIgnoreCase("cParentID")){				
				parentid=dictItemArr[i];				
			}
			if(f.getName().equalsIgnoreCase("cUnitGUID")){				
				cUnitGUID=dictItemArr[i];
			}
		}
		// The first field's value is what the log records for this item.
		cCodeLog = dictItemArr[0];
		// For a tree table with iLeaf, the parent row is marked as no longer a leaf unless the
		// parent id is 000000.
		if(ileaf&&!parentid.equals("000000")){
			String sql_0="update "+table.getName()+" set iLeaf='0'  where cGUID=?";
			updateSql(sql_0, new Object[]{parentid});
		}
		
		// Stock settings for the new item are written next, then cFullCode is derived from its
		// class, so the item row must already exist for that update to hit.
		specAddBGX(cGUID,myWarehouseArr,cUnitGUID);
		//dealFullCode查找CM_Material类物品表中物品类别对应的cFullCode（cMatCGUID），拼接上物品代码（cMatCode）
		//更新cFullCode字段
		dealFullCode(cCodeLog,cMatCGUID,cGUID);//最后列参数cGUID指新增物品记录的cGUID
		LogService.log(table.getCnname(),"新增", "操作:新增 "+((Field) table.getField().get(0)).getCnname()+":"+cCodeLog);
		return r;	
	}
	
	//更新物品的cFullCode，cFullCode过长时进行截取处理
	private void dealFullCode(String cCode,String cClassGUID,String cGUID){
		//查询物品类别编码
		StringBuffer sql = new StringBuffer();
		sql.append("select cFullCode from CM_MatClass where cGUID=?");
		// If the class row is missing, cFullCode is left as it is.
		List list=getList(sql.toString(), new Object[]{cClassGUID});
		if(!list.isEmpty()){
			Map map = (Map)list.get(0);
			String cFullCodeTem = (map.get("cFullCode"))+"";
			StringBuffer cFullCode = new StringBuffer();
			// Class cFullCode 01.02 and item code 0005 give 01.02.0005.
			cFullCode.append(cFullCodeTem).append(".").append(cCode);
			String matFullCode = cFullCode.toString();
			// When CommonDealing.length2 of the joined code exceeds 255, length2Str cuts it to
			// that limit before it is written.
			if(commonDealing.length2(cFullCode.toString())>255){
				matFullCode=commonDealing.length2Str(cFullCode.toString(), 255);//用于数据库字段长度截取
			}
			//修改物品的cFullCode
			StringBuffer sqlUp = new StringBuffer();
			sqlUp.append("update CM_Material set cFullCode=? where cGUID=?");
			updateSql(sqlUp.toString(), new Object[]{matFullCode, cGUID});
		}
	}
	//修改
	public int editItem(Table table,String[] dictItemArr,String[][] myWarehouseArr) throws Exception{
		// Same route as addItem, but tagged ExecEditItem so that the dispatcher runs the edit.
		DataMsgBus dataMsgBus = new DataMsgBus();	
		dataMsgBus.setNewAction("ExecEditItem");
		dataMsgBus.send("table", table);
		dataMsgBus.send("dictItemArr", dictItemArr);
		dataMsgBus.send("myWarehouseArr", myWarehouseArr);
		doSubmitAction(null,dataMsgBus);
		
		return 1;
	}
	public int ExecEditItem(Table table,String[] dictItemArr,String[][] myWarehouseArr) throws Exception{
		List<Object> params=new ArrayList<Object>();
		// buildEditSql fills params in placeholder order, so the SQL and the list must be used
		// together.
		String sql=buildEditSql(table,dictItemArr,params);
		String cUnitGUID="";
		String cMatCGUID="";
		// The main unit and class are taken from the submitted values by field name, for the stock
		// rows and cFullCode below.
		for(int i=0;i<table.getField().size();i++){	
			Field f=(Field) table.getField().get(i);
			if(f.getName().equalsIgnoreCase("cUnitGUID")){				
				cUnitGUID=dictItemArr[i];
			}
			if(f.getName().equalsIgnoreCase("cMatCGUID")){				
				cMatCGUID=dictItemArr[i];
			}
		}
		// After the item row is updated, its stock rows are deleted and reinserted and cFullCode
		// is recomputed, all keyed by the last element of dictItemArr.
		updateSql(sql, params.toArray());
		specAddBGX(dictItemArr[dictItemArr.length-1],myWarehouseArr,cUnitGUID);
		String cCodeLog = dictItemArr[0];//日志记录使用
		dealFullCode(cCodeLog,cMatCGUID,dictItemArr[dictItemArr.length-1]);
		LogService.log(table.getCnname(),"修改", "操作:修改 "+((Field) table.getField().get(0)).getCnname()+":"+cCodeLog);
		return 1;		
	}
	
	//拼接编辑update的参数化sql，参数按顺序放入params
	private String buildEditSql(Table table,String[] dictItemArr,List<Object> params){
		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("update ").append(table.getName()).append(" set ");
		boolean first=true;
		boolean keyfirst=true;
		StringBuffer keysb=new StringBuffer();
		List<Object> keyParams=new ArrayList<Object>();
		String cCode = "";
		String cName = "";
		for(int i=0;i<table.getField().size();i++){
			Field field=(Field) table.getField().get(i);
			// Fields whose key flag is Y, in any case, form the where clause. Their values are
			// collected separately and appended to params last, which matches the placeholders
			// sitting after the SET list.
			if(field.getKey()!=null&&field.getKey().toUpperCase().equals("Y")){
				if(!keyfirst){
					keysb.append(" and ");
				}
				keysb.append(field.getName()).append("=?");
				keyParams.add(dictItemArr[i]);
				keyfirst=false;
			}
			if(!first){
				sqlsb.append(",");
			}
			first=false;
			// An empty value becomes a literal =null with no parameter, so params grows only for
			// non-empty values; a key field still gets its own SET entry.
			if(dictItemArr[i].equals("")){
				sqlsb.append(field.getName()).append("=null");
				continue;
			}
			sqlsb.append(field.getName()).append("=?");
			params.add(dictItemArr[i]);
			if(field.getName().equalsIgnoreCase("cMatCode"))
			{
				cCode = dictItemArr[i];
			}
			if(field.getName().equalsIgnoreCase("cMatName"))
			{
				cName = dictItemArr[i];
			}
		}
		// With fields cGUID (key) = g, cMatCode = A1 and an empty cSpec, this yields set
		// cGUID=?,cMatCode=?,cSpec=null,cCode=?,cName=? where cGUID=?, with params g, A1, A1, "",
		// g; cName is "" because no cMatName field exists.
		sqlsb.append(",cCode=?,cName=? where ").append(keysb);
		params.add(cCode);
		params.add(cName);
		params.addAll(keyParams);
		return sqlsb.toString();
	}
	
	private String sqlLiteral(String value){
		// Doubles single quotes so that a value can be placed inside a single-quoted SQL literal;
		// null is returned as null.
		return value==null?null:value.replace("'", "''");
	}
	
	//拼接编辑update的sql函数
	public String getEditSql(Table table,String[] dictItemArr){
		// Builds the same UPDATE shape as buildEditSql, but with values inlined as quoted literals
		// through sqlLiteral rather than placeholders, so O'Neil is written as 'O''Neil'.
		StringBuffer sqlsb = new StringBuffer();
		sqlsb.append("update ").append(table.getName()).append(" set ");
		boolean first=true;
		boolean keyfirst=true;
		StringBuffer keysb=new StringBuffer();
		String cCode = "";//编码取自物品编码
		String cName = "";//名称取自物品名称
		for(int i=0;i<table.getField().size();i++){
			Field field=(Field) table.getField().get(i);

			if(field.getKey()!=null&&field.getKey().toUpperCase().equals("Y")){
				if(keyfirst){
					keysb.append(field.getName()).append("='").append(sqlLiteral(dictItemArr[i])).append("'");
					keyfirst=false;
				}else {
					keysb.append(" and ").append(field.getName()).append("='").append(sqlLiteral(dictItemArr[i])).append("'");					
				}
			}
			// An empty value is written as =null without quotes; the first flag only controls the
			// leading comma.
			if(first){
				if(dictItemArr[i].equals("")){
					sqlsb.append(field.getName()).append("=").append("null");
					first=false;
					continue;
				}
				sqlsb.append(field.getName()).append("='").append(sqlLiteral(dictItemArr[i])).append("'");
				first=false;
			}else {
				if(dictItemArr[i].equals("")){
					sqlsb.append(",").append(field.getName()).append("=").append("null");
					continue;
				}
				sqlsb.append(",").append(field.getName()).append("='").append(sqlLiteral(dictItemArr[i])).append("'");
			}
			if(field.getName().equalsIgnoreCase("cMatCode"))
			{
				cCode = dictItemArr[i];
			}
			if(field.getName().equalsIgnoreCase("cMatName"))
			{
				cName = dictItemArr[i];
			}
		}
		// cCode and cName again mirror cMatCode and cMatName, and the where clause joins the key
		// fields with and.
		sqlsb.append(",cCode='").append(sqlLiteral(cCode)).append("'").append(",cName='").append(sqlLiteral(cName)).append("'")
		.append(" where ").append(keysb);
		return sqlsb.toString();
	}
	
	/**
	 * 物品保存时对库存设置的处理:修改情况先删除原有库存记录，再添加传过来的库存记录。
	 */
	private void specAddBGX(String id,String[][] myWarehouseArr,String cUnitGUID){
		// Existing stock rows are deleted first in every case, so a null or empty array simply
		// clears them.
		delBGX(id);
		if(myWarehouseArr==null || myWarehouseArr.length==0){
			return;
		}
		for(int i=0;i<myWarehouseArr.length;i++){
			String[] ItemArr=null;
			StringBuffer sql=new StringBuffer();
			// Each inserted row gets a fresh key from SimpleKey.
			String GUID=SimpleKey.getInstance().genKey();
			// Row layout: 0 warehouse, 1 top, 2 low, 3 safety, 4 reorder point, 5 reorder lot. If
			// top or low is blank, only the other of the two is stored and elements 3 to 5 are
			// ignored; with both blank, the empty low value is bound to iLowQTY.
			if(myWarehouseArr[i][1].trim().equals("") || myWarehouseArr[i][2].trim().equals("")){
				ItemArr=new String[5];
				ItemArr[0]=GUID;
				ItemArr[1]=id;
				ItemArr[2]=cUnitGUID;
				ItemArr[3]=myWarehouseArr[i][0];
				if(!myWarehouseArr[i][1].trim().equals("")){
					ItemArr[4]=myWarehouseArr[i][1];
					sql.append("insert into CM_MatStkQTY(cGUID,cMatGUID,cUnitGUID,cStoreGUID,iTopQTY) values(?,?,?,?,?)");
				}else{
					ItemArr[4]=myWarehouseArr[i][2];
					sql.append("insert into CM_MatStkQTY(cGUID,cMatGUID,cUnitGUID,cStoreGUID,iLowQTY) values(?,?,?,?,?)");
				}
			}else{
				// With both top and low set, each optional column is added only when non-empty,
				// keeping column names, placeholders and values in step, so a row with only safety
				// set gives 7 of each. Rows reaching this branch need all six elements.
				sql.append("insert into CM_MatStkQTY(cGUID,cMatGUID,cUnitGUID,cStoreGUID,iTopQTY,iLowQTY");
				StringBuffer sb=new StringBuffer();
				List<String> l=new ArrayList<String>();
				l.add(GUID);l.add(id);l.add(cUnitGUID);l.add(myWarehouseArr[i][0]);l.add(myWarehouseArr[i][1]);l.add(myWarehouseArr[i][2]);
				if(!"".equals(myWarehouseArr[i][3].trim())){sql.append(",iBestQTY");sb.append(",?");l.add(myWarehouseArr[i][3]);}
				if(!"".equals(myWarehouseArr[i][4].trim())){sql.append(",iRopQTY");sb.append(",?");l.add(myWarehouseArr[i][4]);}
				if(!"".equals(myWarehouseArr[i][5].trim())){sql.append(",iRoplotQTY");sb.append(",?");l.add(myWarehouseArr[i][5]);}
				sql.append(") values(?,?,?,?,?,?").append(sb).append(")");
				ItemArr=l.toArray(new String[l.size()]);
			}
			updateSql(sql.toString(),ItemArr);
		}
	}
	//自由项保存过程
	public void addMatFreeType(String id,String freeTypeLine){
		// One array is reused for every insert, and each updateSql call receives its contents as
		// they are at that moment.
		String[] ItemArr=new String[5];
		String[] freeTypeLineArr=freeTypeLine.split(",");
		// Old definitions are deleted before the blank check, so an empty freeTypeLine clears them
		// all.
		delFreeTypeLine(id);
		if(freeTypeLine.trim().equals("")){return;}
		// freeTypeLine is a comma-separated list of free-type cGUIDs, and each entry becomes one
		// CM_MatFreeDefine row, so a,b gives two rows.
		for(int i=0;i<freeTypeLineArr.length;i++){
			String GUID=SimpleKey.getInstance().genKey();
			ItemArr[0]=GUID;
			ItemArr[1]=id;
			ItemArr[2]=freeTypeLineArr[i];
			ItemArr[3]="0";
			ItemArr[4]="1";
			String sql="insert into CM_MatFreeDefine (cGUID,cMatGUID,cFreeTypeGUID,cRelView,iStatus)values(?,?,?,?,?)";
			updateSql(sql,ItemArr);
		}		
	}
	
	//辅助计量单位列表添加保存数据
	public void addMatUnitRate(String matGuid,String[][] myMatUnitArr) {
		// Old rates are always deleted first; a null array then returns, leaving the item with
		// none.
		delMatUnitRate(matGuid);
		// Appending "" to a non-null array yields its type-and-hash text, so this string only
		// equals null when the reference itself is null.
		if(("null").equalsIgnoreCase(myMatUnitArr+"")){
			return;
		}
		// Element 0 of each row is not stored; elements 1 to 3 give the unit cGUID, unit name and
		// rate.
		for(int i=0;i<myMatUnitArr.length;i++){
			StringBuffer sql=new StringBuffer();
			String cGUID=SimpleKey.getInstance().genKey();
			String[] tempData= new String[5];
			tempData[0]=cGUID;
			tempData[1]=matGuid;						//物品
			tempData[2]=myMatUnitArr[i][1];				//辅助计量单位GUID
			tempData[3]=myMatUnitArr[i][2];				//辅助计量单位名称	
			tempData[4]=myMatUnitArr[i][3];				//与主计量换算率
			sql.append("insert into CM_MatUnitRate(cGUID,cMatGUID,cUnitGUID,cUnitName,iChangeRate) values(?,?,?,?,?)");	
			updateSql(sql.toString(), tempData);;
		}
	}
	
	/**
	 * 按编码和名称查询物品，生成查询结果的xml
	 */
	public String getSearchXml(Table table,String cCode,String cName,String cSupCode,Map paramM) {
		StringBuffer tempSB = new StringBuffer();		
		tempSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows>");
		// cSupCode and paramM are passed on, but getSearchCell filters only by code and name.
		List list=getSearchCell(table,cCode,cName,cSupCode,paramM);
		if(!list.isEmpty()){
			for(int i=0;i<list.size();i++){
				Map map=(Map)list.get(i);				
				StringBuffer guidSB=new StringBuffer();
				String guidId="";			
				for(int j=0;j<table.getField().size();j++){
					Field f=(Field)table.getField().get(j);
					// Fields whose show flag is H are queried but produce no cell, so the cell
					// order follows the visible fields.
					if(!f.getShow().equalsIgnoreCase("H")){
						String value="";
						if(map.get(f.getName())!=null){
							value=(map.get(f.getName()))+"";
							String webtype=(f.getWebtype());
							// For calendar fields only the text before the first space is kept, so
							// a date-time value keeps just its date part.
							if(webtype.equalsIgnoreCase("calendar")){
								value=value.split(" ")[0];
							}
						}
						// The row id comes from the visible field that is the table's guid field;
						// if that field is hidden, the id stays empty.
						if((f.getName()+"").equalsIgnoreCase(table.getGuidfield()+"")){
							guidId=value;
						}
						// Fields with datatype 2 go through getNumberChange for trailing-zero
						// trimming.
						if(f.getDatatype().equals("2")){
							value=getNumberChange(value);	
						}
						value = value.replaceAll("&", "&amp;");
						guidSB.append("<cell><![CDATA[").append(value).append("]]></cell>");
					}
				}			
				tempSB.append("<row id=\"").append(guidId).append("\">");
				tempSB.append(guidSB.toString());
				tempSB.append("</row>");
			}
		}
		tempSB.append("</rows>");
		return tempSB.toString();
	}
	public List getSearchCell(Table table,String cCode,String cName,String cSupCode,Map paramM){	
		StringBuffer fieldList=new StringBuffer();
		boolean first=true;
		for(int i=0;i<table.getField().size();i++){
			Field field=(Field) table.getField().get(i);
			if(first){
				fieldList.append(field.getName());
				first=false;
			}else fieldList.append(",").append(field.getName());	
		}
		StringBuffer sql=new StringBuffer();
		// Both filters are substring matches, so code A1 becomes %A1% on cMatCode. An empty input
		// gives % and matches any non-null value.
		sql.append("select ").append(fieldList.toString())
		    .append(" from ").append(table.getName())
		    .append(" where cMatCode like ?")
		    .append(" and cMatName like ?");		   
		return getList(sql.toString(), new Object[]{"%"+cCode+"%", "%"+cName+"%"});
	}

	
	/**
	 * Removes every stock row of the item; specAddBGX calls it before reinserting.
	 */
	private void delBGX(String id) {
		StringBuffer sql=new StringBuffer();
		sql.append("delete from CM_MatStkQTY where cMatGUID=?");
		updateSql(sql.toString(), new Object[]{id});
	}
	//物品保存时，若存在自由项的保存设置，则先删除
	private void delFreeTypeLine(String id) {
		String sql="delete from CM_MatFreeDefine where cMatGUID=?";
		updateSql(sql.toString(), new Object[]{id});
	}
	//物品保存时，若存在辅助计量单位换算率的保存设置，则先删除
	private void delMatUnitRate(String matGuid) {
		StringBuffer sql = new StringBuffer();
		sql.append("delete from CM_MatUnitRate where cMatGUID=?");
		updateSql(sql.toString(), new Object[]{matGuid});
	}
	
	/**
	 * Every query and update in this class goes through these four overloads; the forms without
	 * parameters pass an empty array.
	 */
	public List getList(String sql) {

		return DbSvr.getDbService(null).getListResult(sql, new Object[0]);

	}
	
	public List getList(String sql,Object[] obj) {

		return DbSvr.getDbService(null).getListResult(sql, obj);

	}
	
	public int updateSql(String sql){

		return DbSvr.getDbService(null).update(sql,new Object[0]);
		
	}
	
	public int updateSql(String sql,Object[] obj){

		return DbSvr.getDbService(null).update(sql, obj);
		
	}
	/**
	 * 判断辅助单位是否允许初始化
	 * @param unitMainValue
	 * @return
	 */
	public int checkInitUnitMaterial(String unitMainValue) {
		StringBuffer sql= new StringBuffer();
		sql.append("select * from CM_UnitClass where cGUID=(select cClassGUID from CM_Unit where cGUID=?)");
		List list=getList(sql.toString(), new Object[]{unitMainValue});
		if(!list.isEmpty()){
			Map map=(Map)list.get(0);
			// Only iRateFlag 0 on the unit's class returns 0; a missing class or any other flag
			// value returns 1.
			String flag=(map.get("iRateFlag"))+"";
			if(flag.equals("0")){//换算固定，不允许进行初始化
				return 0;
			}else {
				return 1;
			}	
		}else {
			return 1;
		}
	}
	
	/**
	 * 检验主计量是否存在
	 * @param unitMainValue
	 * @return
	 */
	public int checkInitUnitMain(String unitMainValue) {
		StringBuffer sql=new StringBuffer();
		// Only an active unit, with iStatus 1, counts as existing.
		sql.append("select * from CM_Unit where cGUID=? and iStatus=1 ");
		List list=getList(sql.toString(), new Object[]{unitMainValue});
		if(!list.isEmpty()){//主计量存在
			return 1;
		}else return 0;//主计量不存在
	}
	
	/**
	 * 根据主计量，返回辅助计量单位
	 * @param unitMainValue
	 * @return
	 */
	public List getAccUnitMaterial(String unitMainValue) {
		StringBuffer sql=new StringBuffer();
		// Lists the active units that share the main unit's class, sorted by name, including the
		// main unit itself.
		sql.append("select * from CM_Unit where (cClassGUID =(select cClassGUID from CM_Unit where cGUID=?")
			.append(")) and iStatus=1  order by cName");
		return getList(sql.toString(), new Object[]{unitMainValue});
	}
	public List getAccUnitMaterial2(String unitMainValue) {
		StringBuffer sql=new StringBuffer();
		// Same as getAccUnitMaterial but without the iStatus filter, so inactive units are listed
		// too.
		sql.append("select * from CM_Unit where (cClassGUID =(select cClassGUID from CM_Unit where cGUID=?")
			.append("))   order by cName");
		return getList(sql.toString(), new Object[]{unitMainValue});
	}
	/**
	 * 获得树xml
	 */
	public String setXmlTreeData() {
		StringBuffer treeXML = new StringBuffer();
		treeXML
				.append("<?xml version='1.0' encoding='UTF-8'?><tree id=\"0\">");
		// Each root class is rendered with all of its descendants by the recursive getTreeXml.
		List<Map> datalist =getTreeRoot();
		if (!datalist.isEmpty()) {
			for (int i = 0; i < datalist.size(); i++) {
				Map map = datalist.get(i);
				String id = (map.get("cGUID")) + "";
				String name = (map.get("cName")) + "";
				treeXML.append(getTreeXml(id, name));
			}
		}
		treeXML.append("</tree>");
		return treeXML.toString();
	}
	public List getTreeRoot() {
		// Roots are the classes whose cParentID names no existing class, ordered by cCode.
		String sql = "select cGUID,cName,iLeaf from CM_MatClass where cParentID not in (select cGUID from  CM_MatClass)  order by cCode";
		return getList(sql.toString());
	}
	
	public List getDownLevelList(String rootvalue) {
		StringBuffer sql = new StringBuffer();
		sql.append(
				"select cGUID,cName ,iLeaf from CM_MatClass where cParentID=?");
		return getList(sql.toString(), new Object[]{rootvalue});
	}
	
	private String getTreeXml(String id,  String name) {
		StringBuffer tempSB = new StringBuffer();
		// Each node runs one query for its children and renders each child by a recursive call, so
		// the XML nests as deep as the class tree; a cycle in cParentID would recurse without end.
		List list = getDownLevelList(id);
		// The name is escaped by xmlAttr because the attribute value is delimited by single
		// quotes.
		tempSB.append("<item id='").append(id).append("' text='")
				.append(xmlAttr(name)).append("'").append(
						" im0='folderClosed.gif' im1='folderOpen.gif' im2='folderClosed.gif'>");		
		if (!list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				Map map = (Map) list.get(i);
				id = (map.get("cGUID")) + "";
				name = (map.get("cName")) + "";
					tempSB.append(getTreeXml(id, name));
				
			}
		}		
		tempSB.append("</item>");
		return tempSB.toString();
	}
	
	private String xmlAttr(String value){
		// & is replaced first so the entities added by the later replacements are not escaped
		// again, so A&'B becomes A&amp;&#39;B.
		return value.replace("&", "&amp;").replace("'", "&#39;").replace("<", "&lt;").replace("\"", "&quot;");
	}
	
	/**
	 * 检验系统是否启动存货
	 */
	public Map checkSTStartup(Map paramM) {
		Map rtnMap=new HashMap();
		StringBuffer sql = new StringBuffer();
		// Any CO_SysInit row for subsystem ST, in upper or lower case, counts as started; the
		// value of iInitState is not examined.
		sql.append("select iInitState from CO_SysInit where cSubSysCode='ST' or cSubSysCode='st'");
		List list=getList(sql.toString());
		if(list.isEmpty()){
			rtnMap.put("sucflag", "false");//该系统未启动
		}else{
			rtnMap.put("sucflag", "true");//该系统已启动
		}
		return rtnMap;
	}
	
	/**
	 * Same check as the map form, returned as a boolean.
	 */
	public boolean checkSTStartup(){
		StringBuffer sql = new StringBuffer();
		sql.append("select iInitState from CO_SysInit where cSubSysCode='ST' or cSubSysCode='st'");
		List list=getList(sql.toString());
		if(list.isEmpty()){
			return false;//存货系统未启动
		}else{
			return true;//存货系统已启动
		}
	}
	
	/**
	 * 检验系统是否启动生产
	 */
	public Map checkSCStartup(Map paramM) {
		Map rtnMap=new HashMap();
		StringBuffer sql = new StringBuffer();
		// Same test as checkSTStartup, for subsystem SC.
		sql.append("select iInitState from CO_SysInit where cSubSysCode='SC' or cSubSysCode='sc'");
		List list=getList(sql.toString());
		if(list.isEmpty()){
			rtnMap.put("sucflag", "false");//该系统未启动
		}else{
			rtnMap.put("sucflag", "true");//该系统已启动
		}
		return rtnMap;
	}
	
	public String getRate() {
		StringBuffer sql = new StringBuffer();
		String value="";
		// Returns realvalue of the U3_ST_TaxPrecision parameter; the result is empty when no row
		// exists and the text null when the column is null.
		sql.append("select realvalue from  pt_csgl where code='U3_ST_TaxPrecision'");
		List list=getList(sql.toString());
		if(!list.isEmpty()) {
			value=((Map)list.get(0)).get("realvalue")+"";
		}
		
		return value;
	}
	
	public Map exportCell(Map paramM){
		Map rtnMap = new HashMap();
		String xml="";
		String sucflag="true";
		CommonDealing ywbus=null;
		try {
			// Uses a CommonDealing looked up from Context rather than the injected field.
			ywbus = (CommonDealing)Context.getBean("CommonDealing");
			StringBuffer sql = new StringBuffer();//数据库sql查询语句
			// titleEn, title, align, widthArr and color are read in parallel, one entry per export
			// column, so they must keep the same order; titleEn holds the column aliases of the
			// select below.
			String[] titleEn={"cMatCode","cMatName","cUnitGUID","cSpec","cClassCode","cClassName","iPrecision","iBatchFlag","iGuaranteeFlag","iGuaranteePeriod",
								"iSubUnit","cStkUnitID","cPuUGUID","cSaUGUID","iTaxRate","cHotCode","iCalWay","iPurchase","iSelf","iOutsource",
								"iAssembly","iRefPrice","iMaxPrice","iLowPrice","iSalPrice","iSalPrice1","iSalPrice2","iSalPrice3","iSalPrice4","iSalPrice5",
								"iSalPrice6","iSalPrice7","iSalPrice8","iSalPrice9","iSalPrice10","iPurPrice","iRetailPrice","iStandardHour","cWeight","cVolume",
								"cSupGUID","cStoreGUID","cABC","cBarCode","cMRPType","cPLeadTime","cWLeadTime","cMLeadTime","iProductWay","iPieceRate",
								"sRoutingmark","iValid"};//导出的字段名称
			String[] title={"编码","名称","主计量单位","规格型号","物品分类编码","物品分类名称","数量精度","批次管理","保质期管理","保质期天数","启用辅计量","库存计量单位","采购计量单位","销售计量单位",
					"税率(%)","助记码","计价方式","采购件","自制件","委外件","组装件","参考成本","最高进价","最低售价","销售报价","一级价格","二级价格","三级价格",
					"四级价格","五级价格","六级价格","七级价格","八级价格","九级价格","十级价格","采购参考价","零售参考价","标准工时","单位重量","单位体积",
					"主供货单位","仓库","ABC分类","条码","MRP属性","采购提前期","委外提前期","生产提前期","生产方式","计件费率","可建工艺路线","状态"};//导出的中文名称
			String[] align={"left","left","left","left","left","left","center","center","center","left",
					"center","left","left","left","left","left","center","center","center","center",
					"center","left","left","left","left","left","left","left","left","left",
					"left","left","left","left","left","left","left","left","left","left",
					"left","left","center","left","left","left","left","left","left","left",
					"center","center"};//对齐方式 
			int[] widthArr={150, 150, 100, 100, 100, 100, 80, 80, 100, 100, 100, 120, 120, 120, 60, 100, 80, 60, 60,
					60, 60, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 100, 100, 80, 80, 80, 100, 100, 70,
					80, 80, 100, 100, 100, 80, 60, 80, 50};
			String[] color = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
					"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
					"", "", "", "", "", "", ""};
			List list=null;							
			// Flags and codes are turned into display text in the SQL. Unit, class, supplier and
			// warehouse GUIDs are replaced by names through left outer joins, so a missing
			// reference yields null instead of dropping the item.
			sql.append("select cm.cMatCode cMatCode,").append("cm.cMatName cMatName,").append("cm.cSpec cSpec,");
			sql.append("cu.cName cUnitGUID,").append("cmc.cCode cClassCode,").append("cmc.cName cClassName,").append("cm.iPrecision iPrecision,");
			sql.append("CASE WHEN cm.iBatchFlag = 1 then '是' ELSE '否' END iBatchFlag,");
			sql.append("CASE WHEN cm.iGuaranteeFlag = 1 then '是' ELSE '否' END iGuaranteeFlag,").append("cm.iGuaranteePeriod iGuaranteePeriod,");
			sql.append("CASE WHEN iSubUnit = 1 then '是' ELSE '否' END iSubUnit,").append("cu1.cName cStkUnitID,").append("cu2.cName cPuUGUID,").append("cu3.cName cSaUGUID,");
			sql.append("cm.iTaxRate iTaxRate,").append("cm.cHotCode cHotCode,");
			sql.append("CASE WHEN cm.iCalWay = 1 then '全月平均' WHEN cm.iCalWay = 2 then '移动平均'  WHEN cm.iCalWay = 3 then '先进先出'  WHEN cm.iCalWay = 4 then '个别计价' ELSE '' END iCalWay,");
			sql.append("CASE WHEN cm.iPurchase = 1 then '是' ELSE '否' END iPurchase,").append("CASE WHEN cm.iSelf = 1 then '是' ELSE '否' END iSelf,");
			sql.append("CASE WHEN cm.iOutsource = 1 then '是' ELSE '否' END iOutsource,").append("CASE WHEN cm.iAssembly = 1 then '是' ELSE '否' END iAssembly,");
			sql.append("cm.iRefPrice iRefPrice,").append("cm.iMaxPrice iMaxPrice,");
			sql.append("cm.iLowPrice iLowPrice,").append("cm.iSalPrice iSalPrice,").append("cm.iSalPrice1 iSalPrice1,");
			sql.append("cm.iSalPrice2 iSalPrice2,").append("cm.iSalPrice3 iSalPrice3,").append("cm.iSalPrice4 iSalPrice4,").append("cm.iSalPrice5 iSalPrice5,").append("cm.iSalPrice6 iSalPrice6,").append("cm.iSalPrice7 iSalPrice7,");
			sql.append("cm.iSalPrice8 iSalPrice8,").append("cm.iSalPrice9 iSalPrice9,").append("cm.iSalPrice10 iSalPrice10,").append("cm.iPurPrice iPurPrice,");
			sql.append("cm.iRetailPrice iRetailPrice,").append("cm.iStandardHour iStandardHour,");
			sql.append("cm.cWeight cWeight,").append("cm.cVolume cVolume,").append("cs.cName cSupGUID,");
			sql.append("cst.cName cStoreGUID,").append("cm.cABC cABC,").append("cm.cBarCode cBarCode,");
			sql.append("CASE WHEN cm.cMRPType = '01' then '自制' WHEN cm.cMRPType = '02' then '采购'  WHEN cm.cMRPType = '03' then '委外'  ELSE '' END cMRPType,");
			sql.append("cm.cPLeadTime cPLeadTime,").append("cm.cWLeadTime cWLeadTime,").append("cm.cMLeadTime cMLeadTime,");
			sql.append("CASE WHEN cm.iProductWay = 0 then '简单生产' WHEN cm.iProductWay = 1 then '订单派工'  WHEN cm.iProductWay = 2 then '工序派工'  ELSE '' END iProductWay,");
			sql.append("cm.iPieceRate iPieceRate,").append("CASE WHEN cm.sRoutingmark = 1 then '是' ELSE '否' END sRoutingmark,");
			sql.append("CASE WHEN cm.iValid = 1 then '有效' ELSE '禁用' END iValid").append(" FROM CM_Material cm ");
			sql.append(" left outer JOIN CM_Unit cu ON cm.cUnitGUID=cu.cGUID ").append(" left outer JOIN CM_Unit cu1 ON cm.cStkUnitID=cu1.cGUID ");
			sql.append(" left outer JOIN CM_Unit cu2 ON cm.cPuUGUID=cu2.cGUID ").append(" left outer JOIN CM_Unit cu3 ON cm.cSaUGUID=cu3.cGUID ");
			sql.append(" left outer JOIN CM_MatClass cmc on cm.cMatCGUID=cmc.cGUID ").append(" left outer JOIN CM_Supplier cs on cm.cSupGUID=cs.cGUID ");
			sql.append(" left outer JOIN CM_Storehouse cst on cm.cStoreGUID=cst.cGUID ").append(" order by cm.iValid,cmc.cCode,cm.cMatCode ");
			// These numeric columns are reformatted with CommonDealing.getNumberChange before
			// export, with null mapped to "" first.
			String[] numberDealArr={"iTaxRate","iRefPrice","iMaxPrice","iLowPrice","iSalPrice","iSalPrice1","iSalPrice2","iSalPrice3","iSalPrice4","iSalPrice5",
					"iSalPrice6","iSalPrice7","iSalPrice8","iSalPrice9","iSalPrice10","iPurPrice","iRetailPrice","iStandardHour","cWeight","cVolume","iGuaranteePeriod","cPLeadTime","cWLeadTime","cMLeadTime","iPieceRate"};//格式化数字数据
			list = getList(sql.toString());
			if(list!=null&&!list.isEmpty()){
				Map map=null;
				String value="";
				for(int i =0;i<list.size();i++){
					map=(Map)list.get(i);
					for(int j = 0;j<numberDealArr.length;j++){
						value=ywbus.getNumberChange(map.get(numberDealArr[j])==null?"":map.get(numberDealArr[j])+"");
						map.put(numberDealArr[j], value);
					}
				}
			}
			xml=ywbus.getXmlExport(widthArr, title,titleEn, align, color,list);//生成导出的xml
		} catch (Exception e) {
			e.printStackTrace();
			sucflag="false";
		}
		rtnMap.put("sucflag", sucflag);
		rtnMap.put("msg", "");
		rtnMap.put("otherString_0", xml);
		return rtnMap;
	}
	/**
	 * 根据物品类别编码获得cCode
	 * @param paramM
	 * @return
	 */
	public Map getCodeByCMatCGUID(Map paramM){
		Map rtnMap=new HashMap();
		String cMatCGUID=(paramM.get("cMatCGUID"))+"";
		// A missing key becomes the text null through concatenation, so a missing and a blank
		// class both return an empty cCode.
		if("null".equalsIgnoreCase(cMatCGUID)|| "".equals(cMatCGUID)){
			rtnMap.put("cCode", "");
			return rtnMap;
		}
		String sql="select cCode from CM_MatClass where cGUID = ?";
		String cCode="";
		try {
			cCode = DbSvr.getDbService(null).getStringResult(sql, new Object[]{cMatCGUID});
			rtnMap.put("cCode", cCode);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("根据物品分类得到物品代码出错!");
		}
		
		return rtnMap;
	}
	
	/**
	 * 保存图片
	 */
	public Map moveFileAndRename(Map paramM){
		Map rtnMap=new HashMap();
		String path = SessUtil.getSession().getServletContext().getRealPath("/") ;
		// getName keeps only the last path element of the supplied name, so the upload is looked
		// up directly under uploads/ in the web root.
		String fileName=new File((paramM.get("fileName"))+"").getName();
		String cMatCode=(paramM.get("cMatCode"))+"";//图片名称设置为物品cGUID
		String sql="select cGUID from CM_Material where cMatCode =?";
		// The picture is renamed after the cGUID of the item found by its code.
		String picName = DbSvr.getDbService(null).getStringResult(sql, new Object[]{cMatCode});
		File fPicture = new File(path+"uploads/"+fileName);
		String[] nameArr = fileName.split("\\.");
		// The extension is the text after the last dot, lower-cased; a name with no dot uses the
		// whole name.
		String formatName = nameArr[nameArr.length-1].toLowerCase();
		// Without the uploaded file or a matching item, upFlag is false and nothing is moved.
		if(fPicture.isFile() && picName!=null && !"".equals(picName)){
			File fnewpath = new File(path +"/imgUploads/");
			if(!fnewpath.exists()){
				fnewpath.mkdirs();
			}
			File fnew = new File(fnewpath,picName+"."+formatName);
			// An existing picture with the target name is deleted first so that renameTo can move
			// the upload into its place; upFlag reports what renameTo returned.
			if(fnew.isFile()){
				fnew.delete();
			}
			rtnMap.put("upFlag", String.valueOf(fPicture.renameTo(fnew)));
		}else {
			rtnMap.put("upFlag", "false");
		}
		return rtnMap;
	}
	
	/**
	 * form plays no part in the dispatch; addItem and editItem pass null.
	 */
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		doSubmitInTransaction(form, bus);	
	}

	public void doSubmitInTransaction(AbstractForm form, DataMsgBus dataMsgBus) {
		// Unpacks the values under the keys addItem and editItem used and runs the matching Exec
		// method. Checked exceptions are rethrown as RuntimeException, and any other action tag
		// does nothing.
		if (dataMsgBus.isAction("ExecAddItem")) {
			Table table=(Table)dataMsgBus.getValue("table");
			String[] dictItemArr=(String[])dataMsgBus.getValue("dictItemArr");
			String[][] myWarehouseArr=(String[][])(dataMsgBus.getValue("myWarehouseArr"));
			try {
				ExecAddItem(table,dictItemArr,myWarehouseArr);
			} catch (Exception e) {
				throw new RuntimeException(e);
			} 
			
		} else if(dataMsgBus.isAction("ExecEditItem")){
			Table table=(Table)dataMsgBus.getValue("table");
			String[] dictItemArr=(String[])dataMsgBus.getValue("dictItemArr");
			String[][] myWarehouseArr=(String[][])(dataMsgBus.getValue("myWarehouseArr"));
			try {
				ExecEditItem(table,dictItemArr,myWarehouseArr);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} 
			
		}
	}
}
