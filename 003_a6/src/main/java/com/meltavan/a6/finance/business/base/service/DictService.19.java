package com.meltavan.a6.finance.business.base.service;
import com.meltavan.a6.finance.business.base.dealing.CM_EmployeeWADealing;
import com.meltavan.a6.finance.business.base.dealing.CM_MaterialDealing;
import com.meltavan.a6.finance.business.base.dealing.FA_CAlterModeDealing;
import com.meltavan.a6.finance.business.base.dealing.GL_PeriodDealing;
import com.meltavan.a6.finance.business.base.dealing.WA_TaxRateTableDealing;
import com.meltavan.a6.finance.business.base.util.DictUtil;
import com.meltavan.a6.finance.business.base.util.Field;
import com.meltavan.a6.finance.business.base.util.Table;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictService {

	//基础档案数据访问对象
	private DictManager dictManager;
	
	private FA_CAlterModeDealing FA_CAlterModeDealing;
	
	
	private GL_PeriodDealing PeriodDealing;
	
	///个税税率表处理对象
	private WA_TaxRateTableDealing TaxRateTableDealing;

	//存货处理对象
	private CM_MaterialDealing MaterialDealing;
	
	//单位任职信息处理对象
	private CM_EmployeeWADealing employeeWADealing;
	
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
			Map map  = MaterialDealing.checkInteract(cMatCode, cMatName, cSpec, addeditflag, id);	
		  return map;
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
	
	
	
	
	
}
