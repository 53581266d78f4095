/*
 * Saves accounting vouchers through DbSvr: the header row, its entry lines and its cash flow rows.
 * Each voucher is written as a new voucher, an edit of a stored one, a temporary save or a
 * template. saveVoucher picks its SQL from the pair saveWhat/DbAct and binds each row as an Object
 * array with a parallel array of java.sql.Types codes. It then runs side effects: marking a
 * red-reversal source, renumbering later vouchers, flagging '102' transfer records and deleting
 * lines dropped from an edit. Entry lines are written before cash flow rows because the line GUIDs
 * gathered in the line loop tie each cash flow row to its line. getVoucherLineByGUID reads stored
 * lines with auxiliary-item codes and names joined in, and saveVoucher uses it on edits.
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.a6.finance.business.voucher.util.VouCommonTool;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.keygen.SimpleKey;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * Holds no fields; each method fetches its own DbSvr, so nothing is shared between calls except
 * the database.
 */
public class VouSaveDirectService {
	/**
	 * 批量保存凭证
	 */
	public void savePz(List<Map> vouList){
		// A null or empty list does nothing; vouchers are saved one by one in list order and their
		// result maps are discarded.
		if(vouList!=null&&vouList.size()>0){
			for(Map vouM:vouList){
				// An exception from one voucher ends the loop, so the vouchers after it are not
				// attempted.
				this.saveVoucher(vouM);
			}
		}
		
	}

	/**
	 * 保存凭证主体、分录等
	 */
    public Map saveVoucher(Map bus) {
    	// Result map returned to the caller: the voucher key, type and code, a null msg, and the
    	// auto-open-new-voucher setting.
    	Map rtnM=new HashMap();
		Map voucher = bus;	// 凭证数据

		// A null voucher returns null before any database access.
		if (voucher == null) {
			return null;
		}

		// Only the text "update" (any case) keeps the existing key; every other value generates a
		// new one. The SQL choice below, however, also needs "insert" for a plain save, so a save
		// with any other DbAct finds no statement.
		String dbAct = MapUtils.getString(voucher, "DbAct", "insert");	// insert, or update (the caller's DbAct)
		List<Map> voucherLine = (List<Map>) voucher.get("voucherLine");	// 凭证分录数据
		// saveWhat is required; a missing value throws NullPointerException here.
		String saveWhat = voucher.get("saveWhat").toString();	// save/saveTpl
		String tpl_name = null;
		Map tpl_choice = null;
		// These flags come from tpl_choice and are used only when saving a template, where a false
		// flag writes null in place of the matching columns.
		boolean summary = false;	// 摘要
		boolean acctitem = false; // 辅助
		boolean currate = false; // 外币
		boolean bwbje = false;   // 本位币金额
		boolean wbje = false;    // 外币金额
		boolean voutype = false; // 凭证字
		boolean affix = false;   // 附单据
		boolean jsh = false;     // 结算号
		boolean qty = false;     // 数量
		boolean jsfs = false;    // 结算方式

		// An insert makes a new key, an update keeps the voucher's own cGUID; it is returned as
		// cVouGUID, and inserted lines and cash flow rows point to it as their parent.
		String cvouguid = "update".equalsIgnoreCase(dbAct) ? voucher.get("cGUID").toString() : SimpleKey.getInstance().genKey();	// 主表GUID
		rtnM.put("cVouGUID", cvouguid);
		
		DbSvr db = DbSvr.getDbService(null);	// 数据库

		SqlInfo sqlInfo = null;
		
		// && binds tighter than ||, so tempSave always uses the insert statement whatever DbAct
		// says, and a plain save needs DbAct insert or update. For example, saveWhat "tempSave"
		// with DbAct "update" still runs saveVou.saveVouMain, but with the existing cGUID as key.
		if ("save".equalsIgnoreCase(saveWhat) && "insert".equalsIgnoreCase(dbAct) || "tempSave".equalsIgnoreCase(saveWhat)) {
			sqlInfo = db.getSQLInfo("saveVou.saveVouMain");
		}
		else if ("save".equalsIgnoreCase(saveWhat) && "update".equalsIgnoreCase(dbAct)) {
			sqlInfo = db.getSQLInfo("updateVou.updateVouMain");
		}
		else if ("saveTpl".equalsIgnoreCase(saveWhat)) {
			sqlInfo = db.getSQLInfo("saveVouTpl.saveVouTplMain");
		}

		// When saveWhat is none of save, tempSave or saveTpl (or is save with an unmatched DbAct),
		// sqlInfo is still null and this throws before anything is written.
		String sqlS = sqlInfo.getPureSql();
		// 校验凭证日期格式
		Timestamp.valueOf(voucher.get("dVouDate").toString());
		// One timestamp string is shared by the header, every entry line, every cash flow row and
		// the reversal source updates of this call.
		String timeStamp = String.valueOf(System.nanoTime());
		
		// obj and fieldType must match one-to-one in length and order, since each value is bound
		// with the type code at the same index.
		Object[] obj = null;
		int[] fieldType = null;

		if ("save".equalsIgnoreCase(saveWhat) && "insert".equalsIgnoreCase(dbAct) || "tempSave".equalsIgnoreCase(saveWhat)) {
			// On insert the creator GUID is read from cCreatorGUID, with "" when absent; the
			// update branch reads cCreator instead.
			String ccreatorguid=MapUtils.getString(voucher,"cCreatorGUID","");
			String ccreatorname=db.getStringResult("select cname from aos_rms_user where cguid=?",ccreatorguid);
			
			//创建人为wbxtyh时，尝试获取admin的guid，保存凭证时创建人改为admin
			if( "wbxtyh".equals(ccreatorname)){
				String cadminguid=db.getStringResult("select cguid from aos_rms_user where cname='admin'");
				if(cadminguid!=null&&!"".equals(cadminguid)){
					ccreatorguid=cadminguid;
				}
			}
			
			// Values for the insert statement, in the order of its placeholders; cCode falls back
			// to "" when absent.
			Object[] obj_temp = { cvouguid, // 1 主键
									voucher.get("cVouTypeGUID"), // 2 凭证类型
									voucher.get("cCode") == null ? "" : voucher.get("cCode"), // 3 凭证号
									Timestamp.valueOf(voucher.get("dVouDate").toString()), // 4 凭证日期
									voucher.get("iYear"), // 5 会计年
									voucher.get("iMonth"), // 6 会计月
									voucher.get("dTranDate"), // 7 制单日期
									voucher.get("iAffix"), // 8 附单据数
									voucher.get("iDebitTotal"), // 9 借方金额合计
									voucher.get("iCreditTotal"), // 10 贷方金额合计
									voucher.get("cSysType"), // 11 业务系统
									voucher.get("iForeignCur"), // 12 外币标志
									voucher.get("iReverse"), // 13 红字标志
									voucher.get("cOrignalVouGUID"), // 14红字冲销源凭证
									voucher.get("iTranType"), // 15凭证生成方式
									ccreatorguid, // 16 制单人
									voucher.get("iAuditStatus"), // 17 审核状态
									voucher.get("dAuditDate"), // 18审核时间
									voucher.get("cAuditMemo"), // 19审核未通过理由
									voucher.get("cAuditorGUID"), // 20 审核人
									voucher.get("cPosterGUID"), // 21 过账人
									voucher.get("dPostDate"), // 22 过账时间
									voucher.get("cCashierGUID"), // 23 出纳
									voucher.get("iStatus"), // 24 保存状态
									timeStamp, // 25 时间戳
									voucher.get("iTaxSign") // 26
															// 保存标志是否由税控保存了凭证
			};

			// 26 codes, one per value above, for example 93 (TIMESTAMP) for the voucher date and 3
			// (DECIMAL) for the two totals.
			int[] fieldType_temp = { 12, 12, 12, 93, 5, 5, 91, 5, 3, 3, 1,
									5, 5, 12, 5, 12, 5, 91, 12, 12, 12, 91, 12, 5, 12, 5 };// 数字参考java.sql.Types类里定义
			
			obj = obj_temp;
			fieldType = fieldType_temp;
		}
		else if ("save".equalsIgnoreCase(saveWhat) && "update".equalsIgnoreCase(dbAct)) {
			// The update binds the voucher type from vouType and the code from vouCode, not
			// cVouTypeGUID and cCode as the insert does; the key comes last for the WHERE clause.
			Object[] obj_temp = { voucher.get("vouType"), // 1 凭证类型
									voucher.get("vouCode"), // 2 凭证号
									Timestamp.valueOf(voucher.get("dVouDate").toString()), // 3 凭证日期
									voucher.get("iYear"), // 4 会计年
									voucher.get("iMonth"), // 5 会计月
									voucher.get("dTranDate"), // 6 制单日期
									voucher.get("iAffix"), // 7 附单据数
									voucher.get("iDebitTotal"), // 8 借方金额合计
									voucher.get("iCreditTotal"), // 9 贷方金额合计
									voucher.get("cSysType"), // 10 业务系统
									voucher.get("iForeignCur"), // 11 外币标志
									voucher.get("iReverse"), // 12 红字标志
									voucher.get("cOrignalVouGUID"), // 13 红字冲销源凭证
									voucher.get("iTranType"), // 14 凭证生成方式
									voucher.get("cCreator"), // 15 制单人GUID
									voucher.get("iAuditStatus"), // 16 审核状态
									voucher.get("dAuditDate"), // 17 审核时间
									voucher.get("cAuditMemo"), // 18审核未通过理由
									voucher.get("cAuditorGUID"), // 19 审核人
									voucher.get("cPosterGUID"), // 20 过账人
									voucher.get("dPostDate"), // 21 过账时间
									voucher.get("cCashierGUID"), // 22 出纳
									voucher.get("iStatus"), // 23 保存状态
									timeStamp, // 24 时间戳
									voucher.get("iTaxSign"), // 25
																// 保存标志是否由税控保存了凭证
									cvouguid // 26
			};

			// 26 codes matching the 26 update values, with the trailing 12 for the key.
			int[] fieldType_temp = { 12, 12, 93, 5, 5, 91, 5, 3, 3, 1, 5, 5, 12,
									5, 12, 5, 91, 12, 12, 12, 91, 12, 5, 12, 5,
									12 };// 数字参考java.sql.Types类里定义
			
			obj = obj_temp;
			fieldType = fieldType_temp;
		}
		else if ("saveTpl".equalsIgnoreCase(saveWhat)) {
			// A template needs tpl_name and a tpl_choice map holding all ten flag keys; any
			// missing key throws NullPointerException.
			tpl_name = voucher.get("tpl_name").toString();	// 模板名称
			tpl_choice = (Map) voucher.get("tpl_choice");
			tpl_choice.get("summary").toString();
			// Boolean.parseBoolean gives true only for the text "true" in any case; every other
			// value, such as "1" or "yes", gives false.
			summary = Boolean.parseBoolean(tpl_choice.get("summary").toString());
			acctitem = Boolean.parseBoolean(tpl_choice.get("acctitem").toString());
			currate = Boolean.parseBoolean(tpl_choice.get("currate").toString());
			bwbje = Boolean.parseBoolean(tpl_choice.get("bwbje").toString());
			wbje = Boolean.parseBoolean(tpl_choice.get("wbje").toString());
			voutype = Boolean.parseBoolean(tpl_choice.get("voutype").toString());
			affix = Boolean.parseBoolean(tpl_choice.get("affix").toString());
			jsh = Boolean.parseBoolean(tpl_choice.get("jsh").toString());
			qty = Boolean.parseBoolean(tpl_choice.get("qty").toString());
			jsfs = Boolean.parseBoolean(tpl_choice.get("jsfs").toString());
			
			// Only five columns go into a template header; type and attachment count are null
			// unless their flags are set.
			Object[] obj_temp = { cvouguid, // 1 主键
									tpl_name,	// 模板名称
									voutype?voucher.get("vouType"):null, // 2 凭证类型
									affix?voucher.get("iAffix"):null, // 3 附件张数
									voucher.get("iStatus")	// 4 启用状态
			};

			int[] fieldType_temp = { 12, 12, 12, 5, 5};// 数字参考java.sql.Types类里定义

			obj = obj_temp;
			fieldType = fieldType_temp;
		}

		// Writes the header row; nothing below runs if this statement fails.
		db.update(sqlS, obj, fieldType);
		
		//对源凭证进行有变化的操作
		if ("save".equalsIgnoreCase(saveWhat) && "insert".equalsIgnoreCase(dbAct)) {
			// A non-empty cOrignalVouGUID means this voucher reverses another; the source header
			// gets iReverse=1 and the new timestamp, and its lines get the same timestamp.
			if(voucher.get("cOrignalVouGUID")!=null&&voucher.get("cOrignalVouGUID").toString().length()>0){
				String cOrignalVouGUID=voucher.get("cOrignalVouGUID").toString();
				//1创建红字冲销凭证的时候，红字冲销源更新“iReverse”(创建红字冲销凭证或是标志),
				String sql_u="update GL_Voucher set iReverse=1,cTimeStamp=? where cGUID=?";
				db.update(sql_u,timeStamp,cOrignalVouGUID);
				//2创建红字冲销凭证的时候，红字冲销源更新“cTimeStamp”
				sql_u="update GL_Voucherline set cTimeStamp=? where cVouGUID=?";
				db.update(sql_u,timeStamp,cOrignalVouGUID);
				//3生成结转凭证时，对于结转的业务类型的“逻辑删除原凭证”  
				String iTranType=MapUtils.getString(voucher,"iTranType","");
				Map tranM=db.getOneRecorder("select * from GL_TranType where cCode=?",iTranType);
				// delVoucher becomes -1 when GL_TranType has no row for the code or the column is
				// null, so only an explicit 1 triggers Util.deleteCoRelation.
				int delVoucher=tranM!=null&&tranM.get("delVoucher")!=null?Integer.parseInt(tranM.get("delVoucher").toString()):-1;
				if(delVoucher==1){
					Util.deleteCoRelation(cOrignalVouGUID,iTranType);
				}
			}
			//插入凭证时，后续的凭证号加一，并同步当前凭证号
			if(voucher.get("insertVouFlag")!=null&&voucher.get("insertVouFlag").toString().equals("true")&&voucher.get("vouCode")!=null&&voucher.get("vouCode").toString().length()>0){
				String iYear=voucher.get("iYear").toString();
				String iMonth=voucher.get("iMonth").toString();
				String cVouTypeGUID=voucher.get("vouType").toString();
				String cCode=voucher.get("vouCode").toString();
				// Util.getAfterThisVou returns the vouchers that follow this code in the same
				// year, month and type; they are renumbered in list order.
				List<Map> modifyVouList=Util.getAfterThisVou(cvouguid,iYear,iMonth,cVouTypeGUID,cCode);
				// vouCode must parse as an int, or NumberFormatException is thrown after the
				// header is already written.
				int codeInt=Integer.parseInt(cCode);
				if(modifyVouList!=null&&modifyVouList.size()>0){
					for(int i=0;i<modifyVouList.size();i++){
						// With cCode "5" and three later vouchers, they become 6, 7 and 8 in list
						// order.
						String sql_insert="update gl_voucher set cCode="+(codeInt+i+1)+" where cGUID='"+modifyVouList.get(i).get("cGUID").toString()+"'";
						db.update(sql_insert);
					}
				}
				Map pzcodeM=Util.getNowVouCode(iYear,iMonth,cVouTypeGUID);
				int nowpzcode=0;
				if(pzcodeM!=null&&pzcodeM.get("currvalue")!=null){
					nowpzcode=Integer.parseInt(pzcodeM.get("currvalue").toString());
				}
				// Continuing the example, the type's current-number counter is set to 5+3=8 unless
				// it already reads 8; a missing counter counts as 0.
				if(nowpzcode!=codeInt+modifyVouList.size()){
					Util.setVouCode(iYear,iMonth,cVouTypeGUID,String.valueOf(codeInt+modifyVouList.size()));
				}
			}
		}
		//凭证生成方式为102时，标记相关凭证及分录的cGenTranfVoucher
		if(voucher.get("iTranType")!=null&&voucher.get("iTranType").toString().equals("102")){
			// Util.getOneBwb supplies a currency row whose cGUID is compared with each submitted
			// line's currency; a line without cCurGUID throws NullPointerException here.
			Map bwbM=Util.getOneBwb();
			String bwbGUID=bwbM.get("cGUID").toString();
			if(((List<Map>)voucher.get("voucherLine"))!=null&&((List<Map>)voucher.get("voucherLine")).size()>0){
				for(Map vl:(List<Map>)voucher.get("voucherLine")){
					if(!vl.get("cCurGUID").toString().equals(bwbGUID)){
						// For a line in another currency, this flags with '102' every stored line
						// in that currency whose voucher meets the poster condition in the
						// subquery, not just this voucher's lines.
						String sql_3="update gl_voucherline set cGenTranfVoucher='102' where gl_voucherline.cCurGUID=? and cvouguid in (select gl_voucher.cguid from gl_voucher where gl_voucherline.cvouguid=gl_voucher.cguid and (gl_voucher.cPosterGUID is not null or gl_voucher.cposterGUID=''))";
						db.update(sql_3,vl.get("cCurGUID").toString());
					}
				}
			}
			// GenTranfVoucher lists vouchers and their lines as vouGUID:lineGUID^lineGUID entries
			// separated by commas. For example, "A:a1^a2,B:b1" flags voucher A with lines a1 and
			// a2, and voucher B with line b1.
			if(voucher.get("GenTranfVoucher")!=null&&voucher.get("GenTranfVoucher").toString().length()>0){
				String[]  vouGUIDArr=voucher.get("GenTranfVoucher").toString().split(",");
				if(vouGUIDArr!=null&&vouGUIDArr.length>0){
					for(int i=0;i<vouGUIDArr.length;i++){
						String[]  oneVArr=vouGUIDArr[i].split(":");
						String vouGUID=oneVArr[0];
						// An entry without a colon has no second part and throws
						// ArrayIndexOutOfBoundsException here.
						String[]  vouLGUIDArr=oneVArr[1].split("\\^");
						
						String sql_1="update GL_Voucher set cGenTranfVoucher='102' where cGUID=?";
						db.update(sql_1,vouGUID);
						
						if(vouLGUIDArr!=null&&vouLGUIDArr.length>0){
							for(int j=0;j<vouLGUIDArr.length;j++){
								String sql_2="update GL_VoucherLine set cGenTranfVoucher='102' where cGUID=?";
								db.update(sql_2,vouLGUIDArr[j]);
							}
						}
					}
				}
			}
		}
		
		//处理修改情况下，被删除的凭证分录
		if("update".equalsIgnoreCase(dbAct)){
			// Passing false skips the per-line cash flow lookups, since only the stored line keys
			// are needed here.
			List existVlList=getVoucherLineByGUID(voucher.get("cGUID").toString(),false);
			if(existVlList!=null&&existVlList.size()>0){
				for(int i=0;i<existVlList.size();i++){
					Map exitVl=(Map)existVlList.get(i);
					String exitVlcGUID=exitVl.get("cGUID").toString();
					boolean existFlag=false;
					if(((List<Map>)voucher.get("voucherLine"))!=null&&((List<Map>)voucher.get("voucherLine")).size()>0){
						for(Map vl:(List<Map>)voucher.get("voucherLine")){
							// Submitted lines are matched on the key cGUID. A submitted
							// line without that key counts as removed, and its stored row is
							// deleted.
							if(exitVlcGUID.equals(vl.get("cGUID"))){
								existFlag=true;
								break;
							}
						}
					}
					if(!existFlag){
						//本次没有提交的凭证分录，删掉
						String delsql="delete from gl_voucherline where cguid='"+exitVlcGUID+"'";
						db.update(delsql);
					}
				}
			}
		}
		
		//清除“现金流量表-凭证行表”中的cVouGUID为当前凭证的GUID
		String sql_xjll_del="delete from GL_VoucherLineCashflow where cVouGUID=?";
		db.update(sql_xjll_del,String.valueOf(voucher.get("cGUID")));

		// Maps each line's iRows value to the GUID it was saved under; the cash flow loop reads it
		// to link rows to lines.
		Map vouLineInfo = new HashMap(); // 放条目内容用于插入现金流量
		SqlInfo subSqlInfo = null;
		if ("save".equalsIgnoreCase(saveWhat) && "insert".equalsIgnoreCase(dbAct) || "tempSave".equalsIgnoreCase(saveWhat)) {
			subSqlInfo = db.getSQLInfo("saveVou.saveVouLine");
		}
		else if ("save".equalsIgnoreCase(saveWhat) && "update".equalsIgnoreCase(dbAct)) {
			subSqlInfo = db.getSQLInfo("updateVou.updateVouLine");
		}
		else if ("saveTpl".equalsIgnoreCase(saveWhat)) {
			subSqlInfo = db.getSQLInfo("saveVouTpl.saveVouTplLine");
		}
		// As with the header, an unmatched saveWhat leaves subSqlInfo null and this throws, but by
		// then the header is already written.
		String subSqlS = subSqlInfo.getPureSql();
		
		if (voucherLine != null && voucherLine.size() > 0) {
			for (int i = 0; i < voucherLine.size(); i++) {
				Map vouLine = new HashMap();
				vouLine = voucherLine.get(i);

				// A fresh key is generated for every line but used only by insert, tempSave and
				// template rows; updated lines keep their own cGUID.
				String cvoulineguid = SimpleKey.getInstance().genKey();
				
				Object[] subObj = null;
				int[] subFieldType = null;

				if ("save".equalsIgnoreCase(saveWhat) && "insert".equalsIgnoreCase(dbAct) || "tempSave".equalsIgnoreCase(saveWhat)) {
					// Each amount, rate, quantity and price turns null or blank text into 0, so
					// these columns are never null; non-numeric text throws NumberFormatException.
					// Dates must be yyyy-[m]m-[d]d for Date.valueOf.
					Object[] subObj_temp = { cvoulineguid, // 1 主键
											cvouguid, // 2 主表主键
											vouLine.get("iRows"), // 3 分录号
											vouLine.get("cAcctGUID"), // 4 科目
											vouLine.get("cAcctDispName"), // 5
																			// 科目名称
											vouLine.get("cSummary"), // 6 摘要
											vouLine.get("cSummDispName"), // 7
																			// 摘要名称
											vouLine.get("cCurGUID"), // 8 币种
											new BigDecimal((vouLine.get("iCurRate") == null||vouLine.get("iCurRate").toString().trim().length()==0) ? "0"
													: vouLine.get("iCurRate").toString()), // 9
																							// 汇率
											new BigDecimal((vouLine.get("iCheckAMT_F") == null||vouLine.get("iCheckAMT_F").toString().trim().length()==0) ? "0"
													: vouLine.get("iCheckAMT_F").toString()), // 10
																								// 企业对账外币金额
											new BigDecimal((vouLine.get("iCheckAMT") == null||vouLine.get("iCheckAMT").toString().trim().length()==0) ? "0"
													: vouLine.get("iCheckAMT").toString()), // 11
																							// 企业对账本位币金额
											new BigDecimal((vouLine.get("iDebitQTY") == null||vouLine.get("iDebitQTY").toString().trim().length()==0) ? "0"
													: vouLine.get("iDebitQTY").toString()), // 12
																							// 借方数量
											new BigDecimal((vouLine.get("iCreditQTY") == null||vouLine.get("iCreditQTY").toString().trim().length()==0) ? "0"
													: vouLine.get("iCreditQTY").toString()), // 13
																							// 贷方数量
											new BigDecimal((vouLine.get("iDebitAMT_F") == null||vouLine.get("iDebitAMT_F").toString().trim().length()==0) ? "0"
													: vouLine.get("iDebitAMT_F").toString()), // 14
																								// 借方外币金额
											new BigDecimal((vouLine.get("iDebitAMT") == null||vouLine.get("iDebitAMT").toString().trim().length()==0) ? "0"
													: vouLine.get("iDebitAMT").toString()), // 15
																							// 借方本位币金额
											new BigDecimal((vouLine.get("iCreditAMT_F") == null||vouLine.get("iCreditAMT_F").toString().trim().length()==0) ? "0"
													: vouLine.get("iCreditAMT_F").toString()), // 16
																								// 贷方外币金额
											new BigDecimal((vouLine.get("iCreditAMT") == null||vouLine.get("iCreditAMT").toString().trim().length()==0) ? "0"
													: vouLine.get("iCreditAMT").toString()), // 17
																							// 贷方本位币金额
											vouLine.get("cUOMGUID"), // 18 计量单位
											new BigDecimal((vouLine.get("iUnitPrice") == null||vouLine.get("iUnitPrice").toString().trim().length()==0) ? "0"
													: vouLine.get("iUnitPrice").toString()), // 19
																							// 单价
											vouLine.get("cSysType"), // 20 系统来源
											vouLine.get("cOppAcctGUID"), // 21
																			// 对方科目
											vouLine.get("cSettleTypeGUID"), // 22
																			// 结算方式
											vouLine.get("cSettleNo"), // 23 结算号
											vouLine.get("cTranNo"), // 24 交易号
											// 25 提交日期
											(vouLine.get("dTranDate") != null&&vouLine.get("dTranDate").toString().trim().length()>0) ? Date.valueOf(vouLine.get("dTranDate")
													.toString()) : null,
											// 26 到期日
											(vouLine.get("dExpDate") != null&&vouLine.get("dExpDate").toString().trim().length()>0) ? Date.valueOf(vouLine.get("dExpDate")
													.toString()) : null,
											vouLine.get("cDeptGUID"), // 27 部门
											vouLine.get("cCustGUID"), // 28 客户
											vouLine.get("cSupGUID"), // 29 供应商
											vouLine.get("cEmpGUID"), // 30 人员
											vouLine.get("cAccItemGUID1"), // 31
																			// 辅助核算1
																			// GUID
											vouLine.get("cAccItemGUID2"), // 32
																			// 辅助核算2
																			// GUID
											vouLine.get("cAccItemGUID3"), // 33
																			// 辅助核算3
																			// GUID
											vouLine.get("cAccItemGUID4"), // 34
																			// 辅助核算4
																			// GUID
											vouLine.get("cAccItemGUID5"), // 35
																			// 辅助核算5
																			// GUID
											vouLine.get("cAccItemGUID6"), // 36
																			// 辅助核算6
																			// GUID
											vouLine.get("cAccItemGUID7"), // 37
																			// 辅助核算7
																			// GUID
											vouLine.get("cAccItemGUID8"), // 38
																			// 辅助核算8
																			// GUID
											vouLine.get("cAccItemGUID9"), // 39
																			// 辅助核算9
																			// GUID
											vouLine.get("cAccItemGUID10"), // 40 辅助核算10
																			// GUID
											vouLine.get("cCashItemGUID"), // 41
																			// 现金流量项目
											vouLine.get("cCashSubItemGUID"), // 42
																			// 现金流量子项目
											vouLine.get("iStatus"), // 43 保存状态
											// 44 现金流量金额
											new BigDecimal((vouLine.get("iCashFlowAMT") == null||vouLine.get("iCashFlowAMT").toString().trim().length()==0) ? "0"
													: vouLine.get("iCashFlowAMT").toString()),
											vouLine.get("iSingle"), // 45 序时
											vouLine.get("cCashAcctOpp"), // 46 现金流量对方科目
											timeStamp, // 47 时间戳
											vouLine.get("iOppSign"), // 48 对方科目数量
											vouLine.get("cMateGUID"), // 49 物料
											vouLine.get("cStorGUID"), // 50 仓库
											vouLine.get("CRevenueGUID"), // 51 收入
											vouLine.get("CFuntionOutGUID"), // 52 分工出
											vouLine.get("CEcomomicOutGUID"), // 53 经济分类
											vouLine.get("cProjectGUID") }; // 54 项目
											

					// 54 codes; the amount block is 3 (DECIMAL), the two dates 91 (DATE), and
					// cSysType is bound as 1 (CHAR).
					int[] subFieldType_temp = { 12, 12, 5, 12, 12, 12, 12, 12,
												3, 3, 3, 3, 3, 3, 3, 3, 3, 12, 3,
												1, 12, 12, 12, 12, 91, 91, 12,
												12, 12, 12, 12, 12, 12, 12, 12,
												12, 12, 12, 12, 12, 12, 12, 5,
												3, 5, 12, 12, 5, 12, 12, 12, 12,
												12, 12 };// 数字参考java.sql.Types类里定义
					subObj = subObj_temp;
					subFieldType = subFieldType_temp;
				}
				else if ("save".equalsIgnoreCase(saveWhat) && "update".equalsIgnoreCase(dbAct)) {
					// The line's own cGUID comes last because it binds the WHERE clause of
					// updateVou.updateVouLine.
					Object[] subObj_temp = { 
											vouLine.get("iRows"), // 1 分录号
											vouLine.get("cAcctGUID"), // 2 科目
											vouLine.get("cAcctDispName"), // 3
																			// 科目名称
											vouLine.get("cSummary"), // 4 摘要
											vouLine.get("cSummDispName"), // 5
																			// 摘要名称
											vouLine.get("cCurGUID"), // 6 币种
											new BigDecimal((vouLine.get("iCurRate") == null||vouLine.get("iCurRate").toString().trim().length()==0) ? "0"
													: vouLine.get("iCurRate").toString()), // 7
																							// 汇率
											new BigDecimal((vouLine.get("iCheckAMT_F") == null||vouLine.get("iCheckAMT_F").toString().trim().length()==0) ? "0"
													: vouLine.get("iCheckAMT_F").toString()), // 8
																								// 企业对账外币金额
											new BigDecimal((vouLine.get("iCheckAMT") == null||vouLine.get("iCheckAMT").toString().trim().length()==0) ? "0"
													: vouLine.get("iCheckAMT").toString()), // 9
																							// 企业对账本位币金额
											new BigDecimal((vouLine.get("iDebitQTY") == null||vouLine.get("iDebitQTY").toString().trim().length()==0) ? "0"
													: vouLine.get("iDebitQTY").toString()), // 10
																							// 借方数量
											new BigDecimal((vouLine.get("iCreditQTY") == null||vouLine.get("iCreditQTY").toString().trim().length()==0) ? "0"
													: vouLine.get("iCreditQTY").toString()), // 11
																							// 贷方数量
											new BigDecimal((vouLine.get("iDebitAMT_F") == null||vouLine.get("iDebitAMT_F").toString().trim().length()==0) ? "0"
													: vouLine.get("iDebitAMT_F").toString()), // 12
																								// 借方外币金额
											new BigDecimal((vouLine.get("iDebitAMT") == null||vouLine.get("iDebitAMT").toString().trim().length()==0) ? "0"
													: vouLine.get("iDebitAMT").toString()), // 13
																							// 借方本位币金额
											new BigDecimal((vouLine.get("iCreditAMT_F") == null||vouLine.get("iCreditAMT_F").toString().trim().length()==0) ? "0"
													: vouLine.get("iCreditAMT_F").toString()), // 14
																								// 贷方外币金额
											new BigDecimal((vouLine.get("iCreditAMT") == null||vouLine.get("iCreditAMT").toString().trim().length()==0) ? "0"
													: vouLine.get("iCreditAMT").toString()), // 15
																							// 贷方本位币金额
											vouLine.get("cUOMGUID"), // 16 计量单位
											new BigDecimal((vouLine.get("iUnitPrice") == null||vouLine.get("iUnitPrice").toString().trim().length()==0) ? "0"
													: vouLine.get("iUnitPrice").toString()), // 17
																							// 单价
											vouLine.get("cSysType"), // 18 系统来源
											vouLine.get("cOppAcctGUID"), // 19
																			// 对方科目
											vouLine.get("cSettleTypeGUID"), // 20
																			// 结算方式
											vouLine.get("cSettleNo"), // 21 结算号
											vouLine.get("cTranNo"), // 22 交易号
											// 23 提交日期
											(vouLine.get("dTranDate") != null&&vouLine.get("dTranDate").toString().trim().length()>0) ? Date.valueOf(vouLine.get("dTranDate")
													.toString()) : null,
											// 24 到期日
											(vouLine.get("dExpDate") != null&&vouLine.get("dExpDate").toString().trim().length()>0) ? Date.valueOf(vouLine.get("dExpDate")
													.toString()) : null,
											vouLine.get("cDeptGUID"), // 25 部门
											vouLine.get("cCustGUID"), // 26 客户
											vouLine.get("cSupGUID"), // 27 供应商
											vouLine.get("cEmpGUID"), // 28 人员
											vouLine.get("cAccItemGUID1"), // 29
																			// 辅助核算1
																			// GUID
											vouLine.get("cAccItemGUID2"), // 30
																			// 辅助核算2
																			// GUID
											vouLine.get("cAccItemGUID3"), // 31
																			// 辅助核算3
																			// GUID
											vouLine.get("cAccItemGUID4"), // 32
																			// 辅助核算4
																			// GUID
											vouLine.get("cAccItemGUID5"), // 33
																			// 辅助核算5
																			// GUID
											vouLine.get("cAccItemGUID6"), // 34
																			// 辅助核算6
																			// GUID
											vouLine.get("cAccItemGUID7"), // 35
																			// 辅助核算7
																			// GUID
											vouLine.get("cAccItemGUID8"), // 36
																			// 辅助核算8
																			// GUID
											vouLine.get("cAccItemGUID9"), // 37
																			// 辅助核算9
																			// GUID
											vouLine.get("cAccItemGUID10"), // 38 辅助核算10
																			// GUID
											vouLine.get("cCashItemGUID"), // 39
																			// 现金流量项目
											vouLine.get("cCashSubItemGUID"), // 40
																			// 现金流量子项目
											vouLine.get("iStatus"), // 41 保存状态
											// 42 现金流量金额
											new BigDecimal((vouLine.get("iCashFlowAMT") == null||vouLine.get("iCashFlowAMT").toString().trim().length()==0) ? "0"
													: vouLine.get("iCashFlowAMT").toString()),
											vouLine.get("iSingle"), // 43 序时
											vouLine.get("cCashAcctOpp"), // 44 现金流量对方科目
											timeStamp, // 45 时间戳
											vouLine.get("iOppSign"), // 46 对方科目数量
											vouLine.get("cMateGUID"), // 47 物料
											vouLine.get("cStorGUID"), // 48 仓库
											vouLine.get("CRevenueGUID"), // 49 收入
											vouLine.get("CFuntionOutGUID"), // 50 分工出
											vouLine.get("CEcomomicOutGUID"), // 51 经济分类
											vouLine.get("cProjectGUID"), // 52 项目
											vouLine.get("cGUID") }; // 53 主键，用于在WHERE条件中
					// 53 codes for the update: the insert's list without the two leading keys,
					// plus a trailing 12 for the WHERE key.
					int[] subFieldType_temp = { 5, 12, 12, 12, 12, 12,
												3, 3, 3, 3, 3, 3, 3, 3, 3, 12, 3,
												1, 12, 12, 12, 12, 91, 91, 12,
												12, 12, 12, 12, 12, 12, 12, 12,
												12, 12, 12, 12, 12, 12, 12, 5,
												3, 5, 12, 12, 5, 12, 12, 12, 12,
												12, 12, 12 };// 数字参考java.sql.Types类里定义
					subObj = subObj_temp;
					subFieldType = subFieldType_temp;
				}
				else if ("saveTpl".equalsIgnoreCase(saveWhat)) {
					// Template amounts stay null when absent instead of becoming 0, and a blank
					// string throws NumberFormatException; columns switched off in tpl_choice are
					// written as null. Dates go through VouCommonTool.getSqlDate.
					Object[] subObj_temp = { cvoulineguid, // 1 主键
											cvouguid, // 2 主表主键
											vouLine.get("iRows"), // 3 分录号
											vouLine.get("cAcctGUID"), // 4 科目
											summary?vouLine.get("cSummary"):null, // 6 摘要
											vouLine.get("cCurGUID"), // 8 币种
											currate?(vouLine.get("iCurRate") == null ? null :
													new BigDecimal(vouLine.get("iCurRate").toString())):null, // 9
																							// 汇率
											wbje?(vouLine.get("iDebitAMT_F") == null ? null :
													new BigDecimal(vouLine.get("iDebitAMT_F").toString())):null, // 14
																								// 借方外币金额
											bwbje?(vouLine.get("iDebitAMT") == null ? null : 
													new BigDecimal(vouLine.get("iDebitAMT").toString())):null, // 15
																							// 借方本位币金额
											wbje?(vouLine.get("iCreditAMT_F") == null ? null : 
													new BigDecimal(vouLine.get("iCreditAMT_F").toString())):null, // 16
																								// 贷方外币金额
											bwbje?(vouLine.get("iCreditAMT") == null ? null : 
													new BigDecimal(vouLine.get("iCreditAMT").toString())):null, // 17
																							// 贷方本位币金额
											qty?(vouLine.get("iDebitQTY") == null ? null : 
													new BigDecimal(vouLine.get("iDebitQTY").toString())):null, // 12
																							// 借方数量
											qty?(vouLine.get("iCreditQTY") == null ? null : 
													new BigDecimal(vouLine.get("iCreditQTY").toString())):null, // 13
																							// 贷方数量
											vouLine.get("cUOMGUID"), // 18 计量单位
											vouLine.get("iUnitPrice") == null ? null : 
													new BigDecimal(vouLine.get("iUnitPrice").toString()), // 19
																							// 单价
											vouLine.get("cSysType"), // 20 系统来源
											jsfs?vouLine.get("cSettleTypeGUID"):null, // 22
																			// 结算方式
											jsh?vouLine.get("cSettleNo"):null, // 23 结算号
											vouLine.get("cTranNo"), // 24 交易号
											// 25 提交日期
											(vouLine.get("dTranDate") == null||vouLine.get("dTranDate").equals("")) ? null : VouCommonTool.getSqlDate(vouLine.get("dTranDate").toString()),
											// 26 到期日
											(vouLine.get("dExpDate") == null||vouLine.get("dExpDate").equals("")) ? null : VouCommonTool.getSqlDate(vouLine.get("dExpDate").toString()),
											acctitem?vouLine.get("cDeptGUID"):null, // 27 部门
											acctitem?vouLine.get("cCustGUID"):null, // 28 客户
											acctitem?vouLine.get("cSupGUID"):null, // 29 供应商
											acctitem?vouLine.get("cEmpGUID"):null, // 30 人员
											acctitem?vouLine.get("cAccItemGUID1"):null, // 31 辅助核算1 GUID
											acctitem?vouLine.get("cAccItemGUID2"):null, // 32 辅助核算2 GUID
											acctitem?vouLine.get("cAccItemGUID3"):null, // 33 辅助核算3 GUID
											acctitem?vouLine.get("cAccItemGUID4"):null, // 34 辅助核算4 GUID
											acctitem?vouLine.get("cAccItemGUID5"):null, // 35 辅助核算5 GUID
											acctitem?vouLine.get("cAccItemGUID6"):null, // 36 辅助核算6 GUID
											acctitem?vouLine.get("cAccItemGUID7"):null, // 37 辅助核算7 GUID
											acctitem?vouLine.get("cAccItemGUID8"):null, // 38 辅助核算8 GUID
											acctitem?vouLine.get("cAccItemGUID9"):null, // 39 辅助核算9 GUID
											acctitem?vouLine.get("cAccItemGUID10"):null, // 40 辅助核算10 GUID
											acctitem?vouLine.get("cMateGUID"):null, // 49 物料
											acctitem?vouLine.get("cStorGUID"):null, // 50 仓库
											vouLine.get("cCashItemGUID"), // 41 现金流量项目
											vouLine.get("cCashSubItemGUID"), // 42 现金流量子项目
											vouLine.get("iStatus"), // 43 保存状态
											vouLine.get("cDefine1"), // 37 自定义项目1
											vouLine.get("iDefine2"), // 38自定义项目2
											vouLine.get("iDefine3"), // 39自定义项目3
											vouLine.get("cDefine4"), // 40自定义项目4
											vouLine.get("cDefine5"), // 41自定义项目5
											acctitem?vouLine.get("cProjectGUID"):null }; // 54 项目
											

					// 46 codes for 46 template values; iStatus is bound as 4 (INTEGER) and the two
					// numeric custom fields as 5 (SMALLINT).
					int[] subFieldType_temp = { 12, 12, 5, 12, 12, 12, 3,
												3, 3, 3, 3, 3, 3, 12, 3,
												12, 12, 12, 12, 91, 91, 12,
												12, 12, 12, 12, 12, 12, 12,
												12, 12, 12, 12, 12, 12, 12,
												12, 12, 12, 4, 12,
												5, 5, 12, 12, 12 };// 数字参考java.sql.Types类里定义
					subObj = subObj_temp;
					subFieldType = subFieldType_temp;
				}
				
				// One statement per line; a failure stops the loop after the header and earlier
				// lines are written.
				db.update(subSqlS, subObj, subFieldType);
				
				// An updated line is recorded under its existing cGUID, any other line under the
				// key generated above.
				vouLineInfo.put(vouLine.get("iRows"), ("save".equalsIgnoreCase(saveWhat) && "update".equalsIgnoreCase(dbAct)) ? vouLine.get("cGUID") : cvoulineguid);
			}
		}
		
		//无模板时保存现金流量表
		if ("save".equalsIgnoreCase(saveWhat)) {
			List<Map> cashFlow = (List<Map>) voucher.get("cashFlow");

			SqlInfo cfSqlInfo = db.getSQLInfo("saveVou.saveCashflow");
			String cfSqlS = cfSqlInfo.getPureSql();

			// 将现金流量表中的每个要素都取出来，做成多行
			List<Map> cashFlowL = new ArrayList<Map>();

			if (cashFlow != null && cashFlow.size() > 0) {

				for (Map m : cashFlow) {
					if (m == null) {
						continue;
					}
					List<Map> cfList = new ArrayList<Map>();
					cfList = (List<Map>) m.get("cflist");
					// rowIndex is zero-based while iRows is one-based: rowIndex 2 links to the
					// line with iRows 3.
					int iRows = Integer
							.parseInt(m.get("rowIndex").toString()) + 1;
					if (cfList != null && cfList.size() > 0) {
						for (Map n : cfList) {
							Map mn = new HashMap();

							mn.put("iRows", iRows);
							// The lookup key is an Integer, so a line's GUID is found only when
							// its iRows was an Integer of the same value; otherwise cVouLineGUID
							// is null.
							mn.put("cVouLineGUID", vouLineInfo.get(iRows));
							mn.put("cAcctGUID", n.get("cAcctGUID"));
							mn.put("cOppAcctGUID", n.get("cOppAcctGUID"));
							mn.put("cCashItemGUID", n.get("cCashItemGUID"));
							mn.put("cCashSubItemGUID",
									n.get("cCashSubItemGUID"));
							// Every row built here is stored with status 1.
							mn.put("iStatus", 1);// 保存状态 0=未集中保存
													// 1=已集中保存，可以修改

							mn.put("iCashFlowAMT", n.get("iCashFlowAMT"));

							cashFlowL.add(mn);
						}
					}
				}
				
				//保存现金流量表
				if (cashFlowL != null && cashFlowL.size() > 0) {

					for (Map m : cashFlowL) {

						// Each cash flow row gets its own key and points to cvouguid, so on an
						// update it hangs from the existing voucher.
						String cGUID = SimpleKey.getInstance().genKey();
						
						Object[] cfObj = { cGUID, // 1 主键
								cvouguid, // 2 主表
								m.get("cVouLineGUID"), // 3分录主键
								m.get("iRows"), // 4 分录号
								m.get("cAcctGUID"), // 5 科目
								m.get("cOppAcctGUID"), // 6 对方科目
								m.get("cCashItemGUID"), // 7 现金流量项目
								m.get("cCashSubItemGUID"), // 8现金流量子项目
								m.get("iStatus"), // 9保存状态 0=未集中保存 1=已集中保存，可以修改
								m.get("iCashFlowAMT"), // 10金额
								timeStamp // 11 时间戳
						};

						// 11 codes for the 11 values; the amount is bound as 3 (DECIMAL).
						int[] cfFieldType = { 12, 12, 12, 5, 12, 12, 12, 12, 5,
											3, 12 };// 数字参考java.sql.Types类里定义
						
						db.update(cfSqlS, cfObj, cfFieldType);
					}
				}
			}
		}
		
		// vouType is echoed back unchanged from the submission.
		rtnM.put("vouType", voucher.get("vouType"));
		String sql = db.getPureSQL("vouInit.getVouType");
		Eso eso = new SqlInfo(sql).getEso(null);
		List<Map> vouTypeL = db.executeQuery(eso);
		if(vouTypeL!=null&&vouTypeL.size()>0){
			for(Map m:vouTypeL){
				// vouTypeCode is the ccode of the first vouInit.getVouType row whose code equals
				// cVouTypeGUID; if none matches, the key is not set. A null cVouTypeGUID throws
				// once a row has a non-null code.
				if(m.get("code")!=null&&voucher.get("cVouTypeGUID").equals(m.get("code"))){
					rtnM.put("vouTypeCode", m.get("ccode"));
					break;
				}
			}
		}
		rtnM.put("vouCode", voucher.get("vouCode"));
		rtnM.put("msg", null);
		//【保存后新开一张凭证（GL_AutoOpenNewPzAfterSave）】参数
		String GL_AutoOpenNewPzAfterSave=Util.getCS("GL_AutoOpenNewPzAfterSave");
		rtnM.put("GL_AutoOpenNewPzAfterSave", GL_AutoOpenNewPzAfterSave);//开关值
		
		return rtnM;
	}
	
	/**
	 * 根据凭证GUID获取凭证分录信息
	 */
	public List getVoucherLineByGUID(String cGUID,boolean xjllFlag){
		// Reads a voucher's lines with display data; when xjllFlag is true, each line also carries
		// its cash flow rows under XJLL.
		DbSvr db = DbSvr.getDbService(null);
		
		//获取凭证分录所有辅助项对应的表
		StringBuffer acctItemTableSql=new StringBuffer()
			.append("select distinct cSQLTableName,cIDFieldName from gl_voucher v inner join gl_voucherline vl on v.cGUID=vl.cVouGUID ")
			.append("inner join gl_accountline al on vl.cAcctGUID=al.cAcctGUID ")
			.append("inner join gl_acctitemtype ait on al.cAcctItemTypeGUID=ait.cGUID")
			.append(" where vl.cVouGUID=?");
		
		// First query: the distinct auxiliary-item tables and the line columns that reference
		// them, over the accounts used by this voucher's lines.
		List<Map> tables=db.getListResult(acctItemTableSql.toString(),String.valueOf(cGUID));
		
		//将凭证分录辅助项对应的表连接进来
		StringBuffer selectitems=new StringBuffer(" v.iAuditStatus,  VL.cGUID,  VL.cVouGUID,  VL.iRows,  VL.cAcctGUID,"+
				" VL.cAcctGUID as assist,"+
				"  VL.cAcctDispName,  DATEPART([day],"+
				"  V.dVouDate) AS iDay,  t4.cCode + '-' + V.cCode AS"+
				" VoucherCode,  V.cPosterGUID,  VL.cSummary,  VL.cSummDispName,  VL.cCurGUID,"+
				"  VL.iCurRate,"+
				"  VL.iCheckAMT_F,"+
				"  VL.iCheckAMT,  VL.iDebitQTY,  VL.iCreditQTY,"+
				"  VL.iDebitAMT_F,"+
				"  VL.iDebitAMT,  VL.iCreditAMT,"+
				"  VL.iCreditAMT_F,"+
				"  VL.cUOMGUID,"+
				"  VL.iUnitPrice,  VL.cSysType,  VL.cOppAcctGUID,"+
				"  VL.cSettleTypeGUID,  VL.cSettleNo,  VL.cTranNo,"+
				"  CONVERT(varchar(10),"+
				"  VL.dTranDate,"+
				"  120) AS dTranDate,"+
				"  CONVERT(varchar(10),"+
				"  VL.dExpDate,"+
				"  120) AS dExpDate,  VL.cCashItemGUID,"+
				"  VL.cCashSubItemGUID,  VL.iStatus,  VL.cDefine1,"+
				"  VL.iDefine2,  VL.iDefine3,  VL.cDefine5,  VL.cDefine4,"+
				"  VL.iCashFlowAMT,"+
				"  VL.iSingle,  VL.cCashAcctOpp,"+
				"  V.cCode AS cVouCode,  V.dVouDate,  V.iYear,  V.iMonth,  A.cCode AS cAcctCode,"+
				"  A.cName AS cAcctName,  A.iLevel AS iAcctLevel,  A.iStatus AS iCurStatus,"+
				"  A.iBalanceDir,  A.iCash,  A.iBank,  A.iContact,  A.iCashFlow,"+
				"  A.cPrintGatherGUID, S.cName AS cSettleTypeName,  U.cName AS cUomName,"+
				"  C.cCode AS cCurCode,  C.cName AS cCurName,"+
				"  C.iNative");
				
		// Base query: lines joined to their voucher and voucher type, with left joins so a line
		// without account, currency, unit or settlement mode is still returned.
		StringBuffer sql=new StringBuffer(
			"SELECT * FROM  GL_VoucherLine VL INNER "+
			" JOIN GL_Voucher V  ON VL.cVouGUID = V.cGUID"+
			"  INNER "+
			" JOIN GL_VoucherType t4  ON V.cVouTypeGUID = t4.cGUID"+
			" LEFT "+
			" JOIN dbo.GL_Account A  ON VL.cAcctGUID = A.cGUID"+
			" LEFT "+
			" JOIN dbo.GL_Currency C  ON VL.cCurGUID = C.cGUID"+
			" LEFT "+
			" JOIN dbo.CM_Unit U  ON VL.cUOMGUID = U.cGUID"+
			" LEFT "+
			" JOIN dbo.CA_SettleMode S  ON VL.cSettleTypeGUID = S.cGUID"+
			" LEFT "+
			" JOIN(select DISTINCT(cAcctGUID) as cAcctGUID from GL_AccountLine group by cAcctGUID) al  ON VL.cAcctGUID = al.cAcctGUID");
		
		System.currentTimeMillis();
		// Counts only tables that have a name, so each auxiliary join gets a distinct alias even
		// when two tables share an abbreviation.
		int abbLabel=0;
		if(tables!=null&&tables.size()>0){
			for(Map m:tables){
				// Rows with a null table name are skipped, and the counter does not advance for
				// them.
				if(m.get("cSQLTableName")==null){
					continue;
				}
				abbLabel++;
				String tablename=m.get("cSQLTableName").toString().toUpperCase();
				// Joins the table on the line column named by cIDFieldName, using alias
				// Util.getAbbreviation(table) plus the counter; with a field cDeptGUID and counter
				// 1, the join condition is vl.cDeptGUID = <abbrev>1.cGUID.
				sql.append(" LEFT JOIN ")
				   .append(tablename)
				   .append(" ")
				   .append(Util.getAbbreviation(tablename))
				   .append((abbLabel+" on vl."))
				   .append(m.get("cIDFieldName"))
				   .append("=")
				   .append(Util.getAbbreviation(tablename))
				   .append(abbLabel+".cGUID");
				// Adds the joined cGUID, cCode and cName under names built from the field: for
				// cDeptGUID these are cDeptGUID, cDeptCode and cDeptName.
				selectitems.append(",")
						   .append(Util.getAbbreviation(tablename))
						   .append(abbLabel+".cGUID as ")
						   .append(m.get("cIDFieldName"))
						   .append(",")
						   .append(Util.getAbbreviation(tablename))
						   .append(abbLabel+".cCode as ")
						   .append(m.get("cIDFieldName").toString().replace("GUID", "Code"))
						   .append(",")
						   .append(Util.getAbbreviation(tablename))
						   .append(abbLabel+".cName as ")
						   .append(m.get("cIDFieldName").toString().replace("GUID", "Name"));
			}
		}
		
		sql.append(" where vl.cVouGUID=?");//获取凭证分录
		sql.append(" order by vl.iRows");
		// String.replace swaps every * in the text; the base query has just the one after SELECT.
		// Lines come back ordered by iRows.
		List<Map> vlList=db.getListResult(sql.toString().replace("*", selectitems.toString()),String.valueOf(cGUID));
		
		// Util.getXjllOfVouLine runs once per line, and XJLL is set only when it returns rows, so
		// lines without cash flow have no XJLL key.
		if(xjllFlag&&vlList!=null&&vlList.size()>0){
			for(Map m:vlList){
				if(xjllFlag){//现金流量表数据
					List<Map> XJLL=Util.getXjllOfVouLine(m.get("cGUID").toString());
					if(XJLL!=null&&XJLL.size()>0){
						m.put("XJLL", XJLL);
					}
				}
			}
		}
		// Returns the query result as is; no lines means whatever getListResult returns for an
		// empty result.
		return vlList;
	}
}
