package com.meltavan.a6.finance.business.base.dealing;

import com.meltavan.a6.finance.business.base.service.DictManager;
import com.meltavan.a6.finance.business.report.service.ReportService;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.system.log.LogService;
import com.meltavan.platform.util.SessUtil;
import com.meltavan.platform.view.DataMsgBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

public class GL_AccountDealing {

	private String classLengGuid = "";
	
	private CommonDealing commonDealing;



	
	private DictManager DictManager_2;



	/**
	 * 处理科目编码长度参数
	 * 
	 * @param dbsvr
	 * @return
	 */
	public Map dealParameter(DbSvr dbsvr) {
		Map rtnM = new HashMap();
		String sucflag = "";
		new StringBuffer();
		StringBuffer sql = new StringBuffer();
		sql.append("select max(len(cCode)) maxlength ,min(len(cCode))  minlength ,iLevel from GL_Account group by iLevel order by iLevel asc");
		List list = this.getList(sql.toString(), dbsvr);
		if (list != null && !list.isEmpty()) {
			if ((((Map) list.get(0)).get("maxlength") + "").equalsIgnoreCase("null")) {
				sucflag = "true";
				rtnM.put("sucflag", sucflag);
				return rtnM;
			}
			if (this.getCodeLength(1, dbsvr) == -1) {
				classLengGuid = this.getClassGuid(dbsvr);
				int maxOldLen = 0;
				sucflag = "true";
				rtnM.put("sucflag", sucflag);
				return rtnM;
			}
			sucflag = "true";
			rtnM.put("sucflag", sucflag);
			return rtnM;
		}
		sucflag = "true";
		rtnM.put("sucflag", sucflag);
		return rtnM;
	}

	/**
	 * 取得下级科目的下一个编码
	 * 
	 * @param paramM
	 * @return
	 */
	public Map autoNextCode(Map paramM) {
		Map rtnM = new HashMap();
		if (this.getCodeLength(1) == -1) {
			rtnM.put("sucflag", "false");
		}
		String tableCname = paramM.get("tableCname") + "";
		String id = paramM.get("id") + "";
		StringBuffer sqlGet = new StringBuffer();
		String msg = "";
		sqlGet.append("select cCode,iLevel from GL_Account where cGUID=?");
		List list = this.getList(sqlGet.toString(), new Object[] { id });
		if (list != null && !list.isEmpty()) {
			String code = ((Map) list.get(0)).get("cCode") + "";
			int iLevel = Integer.parseInt(((Map) list.get(0)).get("iLevel") + "");
			int iLevellen = this.getCodeLength(iLevel + 1);
			if (iLevellen == -1) {
				msg = code + "01";
				rtnM.put("sucflag", "true");
				rtnM.put("msg", msg);
				return rtnM;
			}
			// 取当前下级科目中最大的编码
			StringBuffer sqlGetAccLa = new StringBuffer();
			sqlGetAccLa.append("select cCode from GL_Account where  cParentID=? order by cCode desc");
			List listAccLa = this.getList(sqlGetAccLa.toString(), new Object[] { id });
			if (listAccLa != null && !listAccLa.isEmpty()) {
				String codeTem = ((Map) listAccLa.get(0)).get("cCode") + "";
				String codeTes = codeTem.substring(codeTem.length() - iLevellen, codeTem.length());
				String codeTet = "";
				if (!codeTes.matches("([0-9])*")) {
					codeTet = CommonDealing.inc(codeTes);
				} else {
					codeTet = Integer.parseInt(codeTes) + 1 + "";
				}
				// 超出本级编码长度时返回上级编码
				if ((codeTet + "").length() > iLevellen) {
					msg = code;
					rtnM.put("sucflag", "true");
					rtnM.put("msg", msg);
					return rtnM;
				}
				StringBuffer temcode = new StringBuffer();
				for (int i = 0; i < iLevellen - (codeTet + "").length(); i++) {
					temcode.append("0");
				}
				temcode.append(codeTet);
				msg = code + temcode;
				rtnM.put("sucflag", "true");
				rtnM.put("msg", msg);
				return rtnM;
			}
			StringBuffer temcode = new StringBuffer();
			for (int i = 0; i < iLevellen - 1; i++) {
				temcode.append("0");
			}
			temcode.append("1");
			msg = code + temcode;
			rtnM.put("sucflag", "true");
			rtnM.put("msg", msg);
			return rtnM;
		}
		rtnM.put("sucflag", "false");
		return rtnM;
	}

	/**
	 * 判断科目是否存在
	 * 
	 * @return
	 */
	public boolean checkHasAccFun() {
		StringBuffer getAccHas = new StringBuffer();
		getAccHas.append("select count (*) count from  GL_Account where iLevel=1");
		List listAccHas = getList(getAccHas.toString());
		if (listAccHas != null && !listAccHas.isEmpty()) {
			Map listAccMap = (Map) listAccHas.get(0);
			int numAcc = (listAccMap.get("count")+"").equalsIgnoreCase("null")?0:Integer.parseInt(listAccMap
					.get("count")+"");
			if (numAcc != 0)
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * 设置会计准则
	 * 
	 * @param id
	 */
	private void execsetEnterprise(String id){
		DbSvr dbsvr = DbSvr.getDbService(null);
		String id_11 = id;
		String sqlBeforeImport="delete from gl_accountBook";
		StringBuffer sqlTypeSel=null;
		this.updateSql(sqlBeforeImport);
		DataMsgBus bus = null;
		sqlTypeSel=new StringBuffer();
		sqlTypeSel.append("select cCode from CO_AccountInit where cTradeFinCode=? order by cCode");
	try {
		List listType=this.getList(sqlTypeSel.toString(), new Object[] { id });
		if(listType!=null&&!listType.isEmpty()){
		}else{
			id = "00";// 默认使用一般企业的科目类别
		}
		//获取父级的SQL并执行
		DictManager_2.clearGL_AccountType();
		boolean typeFlag =  DictManager_2.setInit_GL_AccountType(id);
		if(!typeFlag){
			return ;
		}
	} catch (Exception e) {
		e.printStackTrace();
		return ;
	}
	String sql_11 = "update CO_CorporationInfo set cTradeFinCode=?";
	this.updateSql(sql_11, new Object[] { id_11 });
	String oldTradeCode = dbsvr.getStringResult("select cTradeFinCode from CO_CorporationInfo", new Object[0]);
	//调用业务框架中的导入会计准则报表
	bus = new DataMsgBus();
	bus.send("cTradeCode", id_11);
	bus.send("oldCTradeCode", oldTradeCode);
	new ReportService().importTradeCodeReport(DbSvr.getDbService(null), bus);
	}

	public Map setEnterprise(Map paramM) {

		Map rtnMap = new HashMap();

		if (this.checkHasAccFun()) {

			return rtnMap;
		}

		String id = paramM.get("id") + "";

		this.execsetEnterprise(id);

		return rtnMap;
	}

	public Map setEnterpriseExit(Map paramM) {

		Map rtnMap = new HashMap();

		String id = paramM.get("id") + "";

		StringBuffer sql = new StringBuffer();

		sql.append("select cGUID from GL_Account");

		List list = this.getList(sql.toString());

		if (list != null && !list.isEmpty()) {

			rtnMap.put("sucflag", "false");

			return rtnMap;
		}

		this.execsetEnterprise(id);

		rtnMap.put("sucflag", "true");

		return rtnMap;
	}

	/**
	 * 判断是否可以设置会计准则（不存在一级科目时可以）
	 * 
	 * @param paramM
	 * @return
	 */
	public Map getEnterprise(Map paramM) {

		Map rtnMap = new HashMap();

		if (this.checkHasAccFun()) {

			rtnMap.put("otherString_0", "false");
			return rtnMap;
		}

		rtnMap.put("otherString_0", "true");

		return rtnMap;
	}

	/**
	 * 获取当前企业的信息
	 * 
	 * @return
	 */
	public List getTradeInit_0() {
		String sql = "select * from  CO_CorporationInfo";
		List list = getList(sql);
		return list;
	}

	/**
	 * 获取所有的类别信息
	 * 
	 * @return
	 */
	public List getTradeInit() {
		String sql = "select * from  CO_TradeFinanceReglate";
		List list = getList(sql);
		return list;
	}
	
	
	/**
	 * 导入EXCEL
	 * 
	 * @param paramM
	 * @return
	 */

	public Map importExcel(Map paramM) {
		Map rtnM = new HashMap();

		String fileName = paramM.get("fileName").toString();
		Workbook workbook = null;

		// 上传文件的路径
		String url = SessUtil.getSession().getServletContext()
				.getRealPath("/");

		String uploadPrefix = url + "uploads\\";
		url = uploadPrefix + fileName;


		try {
			File file = new File(url);
			String uploadDir = new File(uploadPrefix + ".").getParentFile().getCanonicalPath();
			if (!uploadDir.endsWith(File.separator)) {
				uploadDir = uploadDir + File.separator;
			}
			if (file == null || !file.isFile() || !file.getCanonicalPath().startsWith(uploadDir)) {

				
				rtnM.put("sucflag", "false");

				rtnM.put("msg", "没有找到上传文件");

				return rtnM;
			}
			workbook = Workbook.getWorkbook(file);
		} catch (Exception e) {
			e.printStackTrace();
			rtnM.put("sucflag", "false");
			rtnM.put("msg", "解析EXCEL出错，请确认传入的是EXCEL，并且能正确打开");
			return rtnM;
		}

		// 取得科目和科目子表页签
		Sheet sheet = workbook.getSheet("GL_Account");
		
		Sheet sheetLine = workbook.getSheet("GL_AccountLine");
		
		if(sheetLine ==null){
			rtnM.put("sucflag", "false");
			rtnM.put("msg", "找不到GL_AccountLine页签，请确认传入的EXCEL中含有该页签！");
			return rtnM;
		}
		
		if (sheet == null) {
			rtnM.put("sucflag", "false");

			rtnM.put("msg", "找不到GL_Account页签，请确认传入的EXCEL中含有该页签");
			return rtnM;
		}
		String id = paramM.get("id") + "";

		// 需要取出的字段
		String useArr[] = new String[] { "cCode", "cName", "iBalanceDir",
				"iBank", "iCash", "iJournal", "cAcctTypeGUID", "iLevel",
				"cVersion", "cParentID", "cHelpCode","cCurGUID", "iAdjustRate","cUOMGUID","iContact","iCashFlow","iAcctItem","iBookType" };

		// 统计所需要取出字段的下标
		int[] indexArr = new int[18];
		Cell[] cell00Arr = sheet.getRow(0);

		for (int j = 0; j < useArr.length; j++) {
			boolean has = false;
			for (int i = 0; i < cell00Arr.length; i++) {
				if (cell00Arr[i].getContents().equalsIgnoreCase(useArr[j])) {
					has = true;
					indexArr[j] = i;
					break;
				}
			}
			if (!has) {
				rtnM.put("sucflag", "false");
				rtnM.put("msg", "找不到标题为" + useArr[j] + "的列，请将该列的标题正确写在第一行。");
				return rtnM;
			}
		}

			// 循环遍历 判断是否有不符合规则数据
			Map chacmap = this.checkExcel(sheet, id);
			String chacSucFlag = chacmap.get("sucflag")+"";
			if(!chacSucFlag.equalsIgnoreCase("true")) return chacmap;
			 String[][] rtnArr =(String[][])chacmap.get("rtnArr");
			 
			// 判断科目体系子表导入数据的格式
			 Map chacLinemap = this.checkExcelLine(sheetLine, rtnArr, indexArr);
				String chacLineSucFlag = chacLinemap.get("sucflag")+"";
				if(!chacLineSucFlag.equalsIgnoreCase("true")) return chacLinemap;
				 String[][] rtnArrLine =(String[][])chacLinemap.get("rtnArrLine");
				 
				 int[] indexArrLine =(int[])chacLinemap.get("indexArrLine");
				 
			
			ExecGL_Account_setInit( id,  useArr,  indexArr, rtnArr,rtnArrLine,indexArrLine);
			rtnM.put("sucflag", "true");		
			return rtnM;
	}
	
	
	// 插入EXCEL数据执行的方法
	 public String ExecGL_Account_setInit(String id,String useArr[],int[] indexArr,String[][] rtnArr,String[][] rtnArrLine,int[] indexArrLine ){
			DbSvr dbsvr = DbSvr.getDbService(null);
			String id_11 = id;
			String sqlBeforeImport="delete from gl_accountBook";
			String sqlBeforeImport2="delete from GL_AccountLine";
			this.updateSql(sqlBeforeImport);
			this.updateSql(sqlBeforeImport2);
			DataMsgBus bus = null;
			String sql_0 = "select * from GL_AccountType where iLeaf=1 ";
			String sql_3="";
			String typeGUID="";
		try {
			
			//获取父级的SQL并执行
			DictManager_2.clearGL_AccountType();
			boolean typeFlag =  DictManager_2.setInit_GL_AccountType(id);
			if(!typeFlag){
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		List list_0=this.getList(sql_0);
		try {	
				
				if(list_0!=null&&!list_0.isEmpty()){
					for(int i=0;i<list_0.size();i++){
						Map m_0=(Map)list_0.get(i);
						//科目类别信息
						String[] AccountTypeArr = new String[8];
						AccountTypeArr[0]=m_0.get("cGUID")+"";
						typeGUID=AccountTypeArr[0];
						AccountTypeArr[1]=m_0.get("cCode")+"";
						AccountTypeArr[2]=m_0.get("cName")+"";
						AccountTypeArr[3]=m_0.get("cNameEn")+"";
						AccountTypeArr[4]=m_0.get("iLeaf")+"";
						AccountTypeArr[5]="000000";
						AccountTypeArr[6]="1";
						AccountTypeArr[7]="1";
							try {
								//循环遍历rtnArr中的数据 保存所有的自级对象
								 for (int j = 0; j < rtnArr.length; j++) {
								
									 for (int k = 0; k < useArr.length; k++) {
//										 判断父类ID是否为空
										 String checkTem_1=rtnArr[j][9];
//										 判断数据中的类别信息是否正确
										 String checkTem_2=rtnArr[j][6];
										 if (useArr[k].equalsIgnoreCase("cAcctTypeGUID")&&checkTem_1.equals("")&&checkTem_2.equals(AccountTypeArr[1])) {
										 //设置初始化科目的时候(包括树型结构和级别)
										 String[] AccountArr=null;	
										 AccountArr=new String[23];
										 sql_3="insert into GL_Account (cGUID,cCode,cName,cFullName,iLevel,iBalanceDir,iLeaf,cAcctTypeGUID,iBank,iCash,iJournal,cVersion,cParentID,iStatus,iAdjustRate,iCashFlowDir,iBookType,cHelpCode,cCurGUID,cUOMGUID,iContact,iAcctItem,iCashFlow) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
										 AccountArr[0]=rtnArr[j][rtnArr[j].length-1];//科目GUID
										 AccountArr[1]=rtnArr[j][0].toUpperCase();
										 AccountArr[2]=rtnArr[j][1];
										 AccountArr[3]="";
										 AccountArr[4]="1";//层级
										 AccountArr[5]=rtnArr[j][2];
										 AccountArr[6]="1";
										 AccountArr[7]=typeGUID;
										 AccountArr[8]=rtnArr[j][3];
										 AccountArr[9]=rtnArr[j][4];
										 AccountArr[10]=rtnArr[j][5];
										 AccountArr[11]="1.0";
										 AccountArr[12]="000000";//父id
										 AccountArr[13]="1";
										 AccountArr[14]=rtnArr[j][12];
										 AccountArr[15]="0";
										 AccountArr[16]=rtnArr[j][17];
										 AccountArr[17]=rtnArr[j][10];
										 AccountArr[18]=rtnArr[j][11];
										 AccountArr[19]=rtnArr[j][13];
										 AccountArr[20]=rtnArr[j][14];
										 AccountArr[21]=rtnArr[j][16];
										 AccountArr[22]=rtnArr[j][15];
										
										 
										 this.updateSql(sql_3,AccountArr);										 
										 //递归算法 保存子对象
										 setAcctInit(typeGUID,AccountArr[0],id_11,AccountArr[1],useArr,indexArr,2,AccountTypeArr[1],rtnArr,rtnArrLine,sql_3);
										}
									}
							 }
								} catch (Exception e) {
									e.printStackTrace();
									return null;
								}		
						}
					
					setAcctInitLine(rtnArrLine,indexArrLine);//插入子表信息
					
					}
			this.testFresh_cHelpCodeAndcUOMAndcCUR() ; //将空字符串置为null
			this.testFresh();
			this.testFresh_1("GL_Account");
			
				String sql_11=	"update CO_CorporationInfo set cTradeFinCode=?";
				this.updateSql(sql_11, new Object[] { id_11 });
				//将原有的级次笔录删除
				delParameter(dbsvr);
				//获取科目代码长度
				dealParameter(dbsvr);
			String oldTradeCode = dbsvr.getStringResult("select cTradeFinCode from CO_CorporationInfo", new Object[0]);
			bus = new DataMsgBus();
			bus.send("cTradeCode", id_11);
			bus.send("oldCTradeCode", oldTradeCode);
		
			//重新汇总科目到科目账簿
			this.specAddGL_AccountSetGL_AccountBook();
			//生成现金流量表的项目
			if(id_11.equals("12"))
				 DictManager_2. setInit_GL_CashFlowItem(id_11,dbsvr);
			else
				DictManager_2.setInit_GL_CashFlowItem("00",dbsvr);
			//准则代码为010时生成转账凭证
			if("010".equalsIgnoreCase(id_11)){
				 DictManager_2.setTransferVoucherInit(dbsvr);
			}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			LogService.log("科目管理", "导入", "导入");
			return "true";
		}
	 
	 //将空字符串置为null
		private void testFresh_cHelpCodeAndcUOMAndcCUR() {
				String sql="update GL_Account set cHelpCode=null where cHelpCode =''" ;
				updateSql(sql);
				String sql1 = "update GL_Account set cUOMGUID=null where cUOMGUID =''";
				updateSql(sql1);
				String sql2 = "update GL_Account set cCurGUID=null where cCurGUID =''";
				updateSql(sql2);
		}
	 
	 //插入科目子表信息
	 
	 private void setAcctInitLine(String[][] rtnArrLine,int[] indexArrLine) {
			String[] ItemArr = null;
			String sql = "insert into GL_AccountLine (cGUID,cAcctGUID,cAcctItemTypeGUID,cRelView,iStatus)values(?,?,?,?,?)";
			for(int i=0;i<rtnArrLine.length;i++){
				  ItemArr = new String[5];
				  ItemArr[0] = SimpleKey.getInstance().genKey();
				  ItemArr[1] = rtnArrLine[i][0];
				  ItemArr[2] = rtnArrLine[i][1];
				  ItemArr[3] = "0";
				  ItemArr[4] = "1";
				  this.updateSql(sql,ItemArr);
			  }
				  
		}

	 /**
	  * 不存在一级科目时读取企业的准则代码
	  */
	 public void setAccount(){
		    DbSvr dbsvr = DbSvr.getDbService(null);
			if(!checkHasAccFun()){
				 StringBuffer sql = new StringBuffer(); 
				 sql.append("select cTradeFinCode from CO_CorporationInfo");
				 List list = this.getList(sql.toString());
				 if(list!=null&&!list.isEmpty()){
					 String id_11 = ((Map)list.get(0)).get("cTradeFinCode")+"";
					 if(id_11.equalsIgnoreCase("null"))return ;
					 String oldTradeCode = dbsvr.getStringResult("select cTradeFinCode from CO_CorporationInfo", new Object[0]);
						DataMsgBus bus = new DataMsgBus();
						bus.send("cTradeCode", id_11);
						bus.send("oldCTradeCode", oldTradeCode);
				}
				
			}
		}
	 
	 /**
		 * 递归保存下级科目
		 */

	 public void  setAcctInit(String typeGUID,String GUID,String cTradeFinCode,String cCode,String useArr[],int[] indexArr,int nowLevel,String typeCode,String[][] rtnArr,String[][] rtnArrLine,String sql_3){
		 try {
			 //和rtnArr中的数据进行比较
			 for (int j = 1; j < rtnArr.length; j++) {
			
				 for (int k = 0; k < useArr.length; k++) {
					 //获取父类ID
					 String checkTem_1=rtnArr[j][9];
					 //获取类别代码
					 String checkTem_2=rtnArr[j][6];
					  //判断父类ID和下级科目是否相同
					 if (useArr[k].equalsIgnoreCase("cAcctTypeGUID")&&checkTem_1.equalsIgnoreCase(cCode)&&checkTem_2.equals(typeCode)) {
						//设置初始化科目的时候(包括树型结构和级别)
						 String[] AccountArr=null;	
						 AccountArr=new String[23];
						 AccountArr[0]=rtnArr[j][rtnArr[j].length-1];
						 AccountArr[1]=rtnArr[j][0].toUpperCase();
						 AccountArr[2]=rtnArr[j][1];
						 AccountArr[3]="";
						 AccountArr[4]=nowLevel+"";
						 AccountArr[5]=rtnArr[j][2];
						 AccountArr[6]="1";
						 AccountArr[7]=typeGUID;
						 AccountArr[8]=rtnArr[j][3];
						 AccountArr[9]=rtnArr[j][4];
						 AccountArr[10]=rtnArr[j][5];
						 AccountArr[11]="1.0";
						 AccountArr[12]=GUID;
						 AccountArr[13]="1";
						 AccountArr[14]=rtnArr[j][12];
						 AccountArr[15]="0";
						 AccountArr[16]=rtnArr[j][17];	
						 AccountArr[17]=rtnArr[j][10];
						 AccountArr[18]=rtnArr[j][11];
						 AccountArr[19]=rtnArr[j][13];
						 AccountArr[20]=rtnArr[j][14];
						 AccountArr[21]=rtnArr[j][16];
						 AccountArr[22]=rtnArr[j][15];
						 this.updateSql(sql_3,AccountArr);
						
						 //将父节点更新为非叶子节点
						 
						 StringBuffer sqlUpLeaf = new StringBuffer();
						 sqlUpLeaf.append("update GL_Account set iLeaf=0 where cGUID='").append(GUID).append("'");
						 this.updateSql(sqlUpLeaf.toString()); 
						 
						 setAcctInit(typeGUID,AccountArr[0],cTradeFinCode,AccountArr[1],useArr,indexArr,nowLevel+1,typeCode,rtnArr,rtnArrLine,sql_3);
					 }
				 }
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
		

}
