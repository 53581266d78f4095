package com.meltavan.a6.finance.business.voucher.util;

import com.meltavan.a6.finance.business.invoice.service.EncryptService;
import com.meltavan.a6.finance.business.voucher.write.service.BeforeWriteAccountService;
import com.meltavan.a6.finance.business.voucher.write.service.CancelWriteAccountService;
import com.meltavan.a6.finance.business.voucher.write.service.GlVoucherWriteUtils;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class Util {
	private static DbSvr dbSvr = null;

	/**
	 * 根据 凭证类型编码  查出 凭证类型详细信息
	 * @param cCode
	 * @return map
	 */
	public static Map getVouTypeByCode(String cCode){
		dbSvr = DbSvr.getDbService(null);
		String sql = "select * from gl_voucherType where cCode='"+ cCode+ "'";
		return dbSvr.getOneRecorder(sql);
	}
	
	/**
	 *根据 员工姓名 查出 员工详细信息
	 *
	 */
	public static Map getUserByCode(String cName){
		dbSvr = DbSvr.getDbService(null);
		String sql = "select * from aos_rms_user where cRealName='"+ cName + "'";
		return dbSvr.getOneRecorder(sql);
	}
	
	/**
	 *根据 科目编码 查出 账户信息
	 * 
	 * @param cCode 科目编码
	 * @return
	 */
	public static Map getAcctByCode(String cCode){
		dbSvr = DbSvr.getDbService(null);
		String sql = getPureSQLOfView("v_gl_account",dbSvr);
		sql += " where A.cCode='"+cCode+"'";
		sql += " @filter[GL_Account]";
		Eso e = new SqlInfo(sql).getEso(null);
		List<Map> lm = dbSvr.executeQuery(e);
		if(lm != null && lm.size()>0){
			return lm.get(0);
		}
		
		return null;
	}
	
	
	/**
	 * 根据科目guid获取一级科目Guid
	 * @param cAcctGUID
	 * @return 科目的一级科目的cGUID
	 */
	public static String getParentAcctBycGUID(String cAcctGUID){
		dbSvr = DbSvr.getDbService(null);
		
		StringBuffer sqlBuffer = new StringBuffer("select a.cParentID from gl_account a where a.cGUID='");
		sqlBuffer = sqlBuffer.append(cAcctGUID).append("' @filter[gl_account]");
		String sql = sqlBuffer.toString();
		Eso e = new SqlInfo(sql).getEso(null);
		String cParentAcctGUID = dbSvr.exeEsoForString(e);
		
		return cParentAcctGUID;
	}
	
	
	/**
	 * 注意:不带任何过滤条件，谨慎使用
	 * 根据科目guid获取一级科目Guid
	 * @param cAcctGUID
	 * @return 科目的一级科目的cGUID
	 */
	public static String getParentAcctBycGUIDWithNoR(String cAcctGUID){
		return DbSvr.getDbService(null).getStringResult("select a.cParentID from gl_account a where a.cGUID='"+cAcctGUID+"'");
	}
	
	
	
	/**
	 * 根据科目编码 或往来单位编码获取GUID
	 * @param table   表名，例如
				    CU_Dept 部门
				    CU_Project 项目 
				    CU_PersonalFilesType 个人
				    CA_Customer 客户 
				    CA_PST  供应商 
				    cm_Inventory 存货 
	 * @param cCode   编码
	 * @return GUID 
	 */
	public static String getGUIDfromCode(String table,String cCode){
		dbSvr = DbSvr.getDbService(null);
		String rtn = null;
		String sql = "select a.cGUID from "+table+" a where a.cCode='"+cCode+"'";
		sql = sql + " @filter[" + table +"]";
		Eso e = new SqlInfo(sql).getEso(null);
		List<Map> lm = dbSvr.executeQuery(e);
		if(lm != null && lm.size() > 0 && lm.get(0) != null && MapUtils.getString(lm.get(0), "cGUID") != null){
			rtn =  MapUtils.getString(lm.get(0), "cGUID");
		}
		return rtn;
	}
	
	/**
	 *根据 结算方式编码 查找结算方式详细信息
	 * @param cCode 结算方式编码 
	 * @return 结算方式详细信息
	 */
	public static Map getJsfsByCode(String cCode){
		dbSvr = DbSvr.getDbService(null);
		String sql = "select * from CA_SettleMode where cCode='"+ cCode+ "'";
		return dbSvr.getOneRecorder(sql);
	}
	
	/**
	 * 根据 凭证GUID 查询 存在对照关系的 业务单据 信息
	 * @param pzGUID
	 * @return List 含有  单据GUID 、formid 、formname 、单据号所在列 信息 的 List<Map>
	 */
	public static List getPzRelation(String pzGUID){
		dbSvr = DbSvr.getDbService(null);
		if(pzGUID == null){
			pzGUID="";
		}
		String sql =  "select distinct gvb.billGUID,gvb.formid,gvb.formname,gvb.guidField,gvb.cCode,gvb.otherItem,gv.cSysType,gv.itrantype from v_voucher_billquery gvb,gl_voucher gv "
		+ "where gvb.relaGUID in (select cbillguid from fap_bill_vou_rel where cvouguid='"
		+ pzGUID + "') and gv.cGUID='"
		+ pzGUID + "'";
		
		List<Map> rtnLM = new ArrayList<Map>();
		EncryptService es = new EncryptService();
		es.beforeQuery(dbSvr);
		rtnLM =dbSvr.getListResult(sql);
		try{
			es.afterQuery(dbSvr);
			
		}catch(Exception e){
			
		}

		
		return rtnLM;
	}

	/**
	 * 获得凭证类型对应的所有已使用的凭证号
	 * @param iYear
	 * @param iMonth
	 * @param cVouTypeGUID
	 * @return
	 */
	public static List<Map> getAllVouCode(String iYear,String iMonth,String cVouTypeGUID){
		dbSvr = DbSvr.getDbService(null);
		StringBuffer sql = new StringBuffer();
		// 凭证号转型为integer后排序
		sql.append("select t1.cCode as cCode from (select cast(cCode as integer) as cCode from gl_voucher where cvoutypeguid='").append(cVouTypeGUID)
		

		
		.append("' and iyear=").append(iYear).append(" and imonth=").append(iMonth).append(" and iStatus!=0) t1 order by cCode asc");
		
		return dbSvr.getListResult(sql.toString());
	}
	
	/**
	 * 根据传入的凭证判断后续的凭证都有哪些
	 */
	public static List<Map> getAfterThisVou(String vouGUID, String iYear, String iMonth, String cVouTypeGUID, String cCode){
		dbSvr = DbSvr.getDbService(null);
		String sql = "select cGUID,cCode from gl_voucher where cGUID!='"+vouGUID+"' and iYear="+iYear+" and iMonth="+iMonth+" and cVouTypeGUID='"+cVouTypeGUID+"' and cast(cCode as integer)>="+cCode+" order by cast(cCode as integer)";
		return dbSvr.getListResult(sql);
	}
	public static List<Map> getAfterThisVou(DbSvr dbSvr,String vouGUID, String iYear, String iMonth, String cVouTypeGUID, String cCode){
		String sql = "select cGUID,cCode from gl_voucher where cGUID!='"+vouGUID+"' and iYear="+iYear+" and iMonth="+iMonth+" and cVouTypeGUID='"+cVouTypeGUID+"' and cast(cCode as integer)>="+cCode+" order by cast(cCode as integer)";
		return dbSvr.getListResult(sql);
	}
	
	/**
	 * 获取一次录入多级科目
	 * @return String 
	 */
	public static String getNestFlag(){
		dbSvr = DbSvr.getDbService(null);
		String sql = "select * from CS_MODULE where cGUID=10";
		return dbSvr.getOneRecorder(sql).get("iflag").toString();
	}
	
	/**
	 * 获取模板信息
	 * @param templateGUID
	 * @return
	 */
	public static Map getPrintTemplate(String templateGUID){
		dbSvr = DbSvr.getDbService(null);
		String sql = "select * from CS_TEMPLATE where cGUID='"+templateGUID+"'";
		return dbSvr.getOneRecorder(sql);
	}
	
	/**
	 * 根据分类查询所有模板
	 * @param typeGUID
	 * @return
	 */
	public static List getTplTypeList(String typeGUID){
		dbSvr = DbSvr.getDbService(null);
		String sql = "select * from CS_TPLTABLE where CTPLTYPEGUID='"+typeGUID+"'";
		return dbSvr.getListResult(sql);
	}
	
	/**
	 * 根据key值从List<Map> 中获得对应的值
	 * @param list
	 * @param key
	 * @return
	 */
	public static List getListStrFromListMap(List list,String key){
		List result = new ArrayList();
		if(list!= null && list.size()>0){
			for(int i = 0 ; i < list.size();i++){
				Object obj = ((Map)list.get(i)).get(key);
				result.add(obj != null ? obj.toString() : null );
			}
		}
		return result;
	}
	
	/**
	 * 获得账套名称
	 * @return
	 */
	public static String getCorporationInfo(){
		dbSvr = DbSvr.getDbService(null);
		String sql = "select top 1 caccname from co_corporationinfo";
		return dbSvr.getStringResult(sql);
	}
	
	
	/**
	 * 根据凭证GUID获取打印所需的凭证明细凭证行数据
	 * @param vouGUID
	 * @param isCache
	 * @return
	 */
	public static List getVoucherLineByGUIDForPrint(String vouGUID,boolean isCache){
		dbSvr = DbSvr.getDbService(null);
		StringBuffer sql = new StringBuffer();
		sql.append("select a.*,b.cguid as cacctguid,b.cfullname as acctfullname ,b.cFullCode as acctfullcode,b.cName as accountname,b.ccode as accountcode,c.cName as cuomname ,d.cname as ccurname,b.iacctitem from gl_voucherline a ")
		.append("left join gl_account b on a.cacctguid=b.cguid")
		.append(" left join cm_unit c on a.cUOMGUID=c.cGUID")
		.append(" left join gl_currency d on a.cCurGUID=d.cGUID")
		.append(" where a.cVouGUID='").append(vouGUID).append("'");
		
		List result = dbSvr.getListResult(sql.toString());
		
		
		return result;
	}
	
	/**
	 * 根据凭证GUID获取打印所需的凭证明细凭证头数据
	 * @param guidList
	 * @return
	 */
	public static List<Map> getVouList(List<String> guidList){
		if(guidList == null || guidList.size() == 0) return null;
		dbSvr = DbSvr.getDbService(null);
		StringBuffer sql = new StringBuffer();
		sql.append("select * from v_gl_voucher where ");
		
		for(String guid : guidList){
			sql.append(" or cguid = '").append(guid).append("'");
		}
		sql.append("order by iYear*12+iMonth,cVouTypeGUID,cast(cCode as integer)");
		
		List<Map> vouList = dbSvr.getListResult(sql.toString().replaceFirst("or", ""));
		
		return vouList;
	}
	
	
	/**
	 *  根据凭证GUID获取打印所需的凭证明细行数据
	 * @param guidList
	 * @return
	 */
	public static List<Map> getVouLineList(List<String> guidList){
		dbSvr = DbSvr.getDbService(null);		
		if(guidList == null || guidList.size() == 0) return null;
		
		StringBuffer sql = new StringBuffer();
		sql.append("select * from v_gl_voucherline where ");
		
		for(String guid : guidList){
			sql.append(" or cVouGUID='").append(guid).append("'");
		}
		List<Map> vouLineList = dbSvr.getListResult(sql.toString().replaceFirst("or", ""));
		
		if(vouLineList != null && vouLineList.size() > 0){
			Map<String, List<Map>> xjllOfAllVL = new HashMap<String, List<Map>>();
			List<Map> allXjllLM = Util.getXjllOfAllVL();
			if(allXjllLM != null){
				for(Map m : allXjllLM){
					List<Map> oneVLXjllLM = new ArrayList<Map>();
					String cvlguid = MapUtils.getString(m, "cvoulineguid", "");
					Object o = xjllOfAllVL.get("a"+cvlguid);
					if(o != null){
						oneVLXjllLM = (List<Map>)o;
					}else{
						xjllOfAllVL.put("a"+cvlguid, oneVLXjllLM);
					}
					
					oneVLXjllLM.add(m);
				}
			}
			
			for(Map m : vouLineList){
				String cvlguid = MapUtils.getString(m, "cGUID", "");
				
				List<Map> XJLL = new ArrayList<Map>();
				Object o = xjllOfAllVL.get("a"+cvlguid);
				if(o != null) XJLL = (List<Map>)o; 				
				if(XJLL != null && XJLL.size()>0){
					m.put("XJLL", XJLL);
				}
			}
		}
						
		return vouLineList;
	}
	
	/**
	 * 得到所有的凭证类型
	 * @return
	 */
	public static List getAllPzlx(){
		dbSvr = DbSvr.getDbService(null);
		String sql = "select * from gl_vouchertype";
		return dbSvr.getListResult(sql);
	}
	
	/**
	 * 得到所有有效的凭证类型
	 * @return
	 */
	public static List getAllValidPzlx(){
		dbSvr = DbSvr.getDbService(null);
		String sql = "select * from gl_vouchertype where istatus=1";
		return dbSvr.getListResult(sql);
	}
	
	/**
	 * 批量取消记账
	 */
	public static void batchUnPostVoucher(List cGUIDList) {
		new CancelWriteAccountService();
		CancelWriteAccountService.addGlAccountAndAssitBook(cGUIDList,"A6");
		GlVoucherWriteUtils.exeExpnedCancel(cGUIDList);
		BeforeWriteAccountService.beforeCancelWrite(DbSvr.getDbService(null));
	}
	
	/**
	 * 根据凭证类型显示所有的凭证用于打印，过滤凭证（即打印数量更改）
	 * @param paramM
	 * @return
	 */
	public static List getPzPrintList(Map paramM){
		dbSvr = DbSvr.getDbService(null);
		
		
		String GL_CanPrintDisabledVou = Util.getCS("GL_CanPrintDisabledVou");
		
		StringBuffer sql = new StringBuffer();
		sql.append("select gl_voucher.cGUID from gl_voucher gl_voucher inner join GL_VoucherType gvt on gl_voucher.cVouTypeGUID=gvt.cGUID ")
		   .append(" inner join aos_rms_user on gl_voucher.cCreatorGUID=aos_rms_user.cGUID");
		sql.append(" where 1=1 ");
		
		if (GL_CanPrintDisabledVou != null && !"".equals(GL_CanPrintDisabledVou)) {	
			if("y".equalsIgnoreCase(GL_CanPrintDisabledVou)){
				sql.append(" and (gl_voucher.iStatus=1 or gl_voucher.iStatus=2) ");
			}else if("n".equalsIgnoreCase(GL_CanPrintDisabledVou)){
				sql.append(" and gl_voucher.iStatus=1 ");
			}
		}else{
			sql.append(" and gl_voucher.iStatus=1 ");
		}
		if (paramM.get("pzlx") != null && !paramM.get("pzlx").equals("")) {
			sql.append(" and cVouTypeGUID='").append(
					escapeLiteral(paramM.get("pzlx"))).append("'");
		}
		
		String minCode = MapUtils.getString(paramM,"mincode","");
		if(!"".equals(minCode)){
			sql.append(" and cast(gl_voucher.cCode as integer)>=").append(Long.parseLong(minCode.trim()));
		}
		
		String maxCode = MapUtils.getString(paramM,"maxcode","");
		if(!"".equals(maxCode)){
			sql.append(" and cast(gl_voucher.cCode as integer)<=").append(Long.parseLong(maxCode.trim()));
		}
	
		if (paramM.get("year_q") != null && !paramM.get("year_q").equals("")
				&& !paramM.get("month_q").equals("")) {
			int year_q = Integer.parseInt(paramM.get("year_q").toString());
			int month_q = Integer.parseInt(paramM.get("month_q").toString());
			sql.append(" and iYear*12+iMonth>=").append(year_q * 12 + month_q);
		}
		if (paramM.get("year_z") != null && !paramM.get("year_z").equals("")
				&& !paramM.get("month_z").equals("")) {
			int year_z = Integer.parseInt(paramM.get("year_z").toString());
			int month_z = Integer.parseInt(paramM.get("month_z").toString());
			sql.append(" and iYear*12+iMonth<=")	.append(year_z * 12 + month_z);
		}
		if (paramM.get("postStatus") != null && !paramM.get("postStatus").equals("")) {
			String postStatus = paramM.get("postStatus").toString();
			if(postStatus.equals("1")){
				sql.append(" and cPosterGUID is not null");
			}else if(postStatus.equals("2")){
				sql.append(" and cPosterGUID is null");
			}
		}
		if(paramM.get("Creator") != null && !paramM.get("Creator").equals("")){
			sql.append(" and cCreatorGUID='").append(escapeLiteral(paramM.get("Creator"))).append("'");
		}
		
		//凭证打印，凭证套打和凭证打印过滤含外币凭证以及非外币凭证		
		String templateType = (paramM.get("templateType") == null ? "" : paramM.get("templateType").toString());
		int fanwei = Integer.parseInt(paramM.get("fanwei").toString());	
		if(fanwei == 0){
			if(templateType.equals("pz_je")){ //凭证打印只包含包含非外币亦非数量金额式的凭证
				sql.append(" and iForeignCur=0 and gl_voucher.cGUID not in (select Distinct cVouGUID from gl_voucherline where cUOMGUID!='')");
			}else if(templateType.equals("pz_slwb")){ //凭证套打只包含外币或数量金额式的凭证
				sql.append(" and (iForeignCur=1 or gl_voucher.cGUID in (select Distinct cVouGUID from gl_voucherline where cUOMGUID!=''))");
			}
		}
		
		//凭证打印，以及凭证套打，剔除辅助核算项不存在的凭证
		String pzGUIDSWithR = QueryUtil.getAllPzGUIDSbyUserGUID(null);
		sql.append(" and gl_voucher.cguid not in(").append(pzGUIDSWithR).append(")");
		
		sql.append(" order by iYear*12+iMonth asc,cVouTypeGUID asc,cast(gl_voucher.cCode as integer) asc");
		
		String sql_s = sql.toString();
		Eso e = new SqlInfo(sql_s).getEso(null);
		
		//执行查询
		List rtn_List= dbSvr.executeQuery(e);
		return rtn_List;
	}
	
	private static String escapeLiteral(Object value){
		return String.valueOf(value).replace("'", "''");
	}
	
	/** 讲折旧、分摊、预提生成凭证与生成该批凭证的业务单据的关系取出（销售业务除外）
	 * @param billList
	 * @return
	 */
	public static List inRelationMainExceptSaleA3(List<Map> billList) {
		dbSvr = DbSvr.getDbService(null);
		StringBuffer guidStr = new StringBuffer();
		
		if(billList != null && billList.size() >0){
			for(int i = 0 ; i < billList.size();i++){
				if(isSaleBillA3(billList.get(i).get("realBillTypeCode"))){
					continue;
				}
				
				if(billList.get(i).get("billGUID") == null) continue;

				String[] billGUIDArray = MapUtils.getString(billList.get(i), "billGUID").split(",");
				if(billGUIDArray != null && billGUIDArray.length > 0){
					for(String s : billGUIDArray){
						guidStr.append("cbillguid=").append("'").append(s.split("_")[0]).append("' or ");
					}
				}
			}
		}
		if(guidStr.length() == 0) return null;
		String sql_temp = guidStr.toString();
		sql_temp = sql_temp.substring(0,sql_temp.length()-4);
		String sql = "select * from fap_bill_vou_rel where (cbilltype!='sacost' and cbilltype!='wrappage') and ("+ sql_temp+")";
		return dbSvr.getListResult(sql);
	}
		
	/** 讲折旧、分摊、预提生成凭证与生成该批凭证的业务单据的关系取出（销售业务除外）
	 * @param billList
	 * @return
	 */
	public static List inRelationMainExceptSaleA3(DbSvr db,List<Map> billList) {
		StringBuffer guidStr = new StringBuffer();
		
		if(billList != null && billList.size() >0){
			for(int i = 0 ; i < billList.size();i++){
				if(isSaleBillA3(billList.get(i).get("realBillTypeCode"))){
					continue;
				}
				guidStr.append(guidStr.length()==0?"":",").append("'").append(billList.get(i).get("billGUID").toString()	).append("'");
			}
		}
		if(guidStr.length() == 0) return null;
		String sql = "select * from fap_bill_vou_rel where (cbilltype!='sacost' and cbilltype!='wrappage') and cbillguid in (" + guidStr.toString() +")";
		return db.getListResult(sql);
	}	

	
	
	
	/** 判断是否是A3中的销售类型的单据
	 * @param obj
	 * @return
	 */
	public static boolean isSaleBillA3(Object obj){
		if(obj == null ) return false;
		if(!"020".equals(obj.toString())  //销售订单
				&& !"022".equals(obj.toString()) //退货单
				&& !"025".equals(obj.toString()) //发货单
				&& !"026".equals(obj.toString()) //销售召回单
				&& !"027".equals(obj.toString()) //销售受托代销单
				&& !"350".equals(obj.toString()) //寄售结算单
				){
			return false;
		}
		return true;
	}	
	
	/** 将销售业务与生成该批凭证的业务单据的关系取出 
	 * @param billList
	 * @return
	 */
	public static List inRelationMainSaleA3(List<Map> billList) {
		dbSvr = DbSvr.getDbService(null);
		String sql = "select * from fap_bill_vou_rel ";
		StringBuffer condiStr = new  StringBuffer();
		if(billList != null && billList.size() >0){
			for(int i = 0 ; i < billList.size();i++){
				System.out.println(billList.get(i));
				if(!isSaleBillA3(billList.get(i).get("realBillTypeCode"))){
					continue;
				}				
				String cBillGUID = "";
				String[] billGUIDArray = MapUtils.getString(billList.get(i), "billGUID").split(",");
				if(billGUIDArray != null && billGUIDArray.length > 0){
					for(String s : billGUIDArray){
						cBillGUID += s.split("_")[0]+",";
					}
				}
				if(cBillGUID.length() > 1 && cBillGUID.endsWith(",")){
					cBillGUID = cBillGUID.substring(0, cBillGUID.length()-1);
					condiStr.append(condiStr.length()==0 ? "" : " or ").append("(cbillguid='").append(cBillGUID).append("' and cbilltype='").append(billList.get(i).get("billTypeCode") == null ? "" : billList.get(i).get("billTypeCode").toString()).append("') ");
				}
			}
		}
		
		if(condiStr.length() == 0) return null;
		sql += " where "+condiStr;
		return dbSvr.getListResult(sql);
	}
	
	/** 将销售业务与生成该批凭证的业务单据的关系取出 
	 * @param billList
	 * @return
	 */
	public static List inRelationMainSaleA3(DbSvr db,List<Map> billList) {
		String sql = "select * from fap_bill_vou_rel ";
		StringBuffer condiStr = new  StringBuffer();
		
		if(billList != null && billList.size() >0){
			for(int i = 0 ; i < billList.size();i++){
				System.out.println(billList.get(i));
				if(!isSaleBillA3(billList.get(i).get("realBillTypeCode"))){
					continue;
				}
				condiStr.append(condiStr.length()==0 ? "" : " or ").append("(cbillguid='").append(billList.get(i).get("billGUID").toString()).append("' and cbilltype='").append(billList.get(i).get("billTypeCode") == null ? "" : billList.get(i).get("billTypeCode").toString()).append("') ");
				
			}
		}
		
		if(condiStr.length() == 0) return null;
		sql += " where "+condiStr;
		return db.getListResult(sql);
	}		
	
	/** 讲折旧、分摊、预提生成凭证与生成该批凭证的业务单据的关系取出
	 * @param billList
	 * @return
	 */
	public static List inRelationMain(List<Map> billList) {
		if(billList== null || billList.size()==0) return null;
		dbSvr = DbSvr.getDbService(null);
		StringBuffer guidStr = new StringBuffer();
		
		if(billList != null && billList.size() >0){
			for(int i = 0 ; i < billList.size();i++){
				String[] billGUIDArray = MapUtils.getString(billList.get(i), "billGUID").split(",");
				if(billGUIDArray != null && billGUIDArray.length > 0){
					for(String s : billGUIDArray){
						guidStr.append("cbillguid=").append("'").append(s.split("_")[0]).append("' or ");
					}
				}
			}
		}
		
		String sql = "select * from fap_bill_vou_rel where (cbilltype!='sacost' and cbilltype!='wrappage')";
		if(!"".equals(guidStr.toString())){
			String sql_temp = guidStr.toString();
			sql_temp = sql_temp.substring(0,sql_temp.length()-4);
			sql += " and ("+ sql_temp+")";
		}
		return dbSvr.getListResult(sql);
	}	
	
	/** 讲折旧、分摊、预提生成凭证与生成该批凭证的业务单据的关系取出
	 * @param dbSvr
	 * @param billList
	 * @return
	 */
	public static List inRelationMain(DbSvr dbSvr,List<Map> billList) {
		StringBuffer guidStr = new StringBuffer();
		
		if(billList != null && billList.size() >0){
			for(int i = 0 ; i < billList.size();i++){
				guidStr.append("cbillguid='").append(billList.get(i).get("billGUID").toString()	).append("' or ");
			}
		}
		String sql_temp = guidStr.toString();
		if("".equals(sql_temp)) return null;
		sql_temp = sql_temp.substring(0,sql_temp.length()-4);
		
		
		String sql = "select * from fap_bill_vou_rel where (cbilltype!='sacost' and cbilltype!='wrappage') and ("+ sql_temp+")";
		return dbSvr.getListResult(sql);
	}	
}
