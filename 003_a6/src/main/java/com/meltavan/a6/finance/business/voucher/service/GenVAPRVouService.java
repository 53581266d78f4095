/*
 * Imports rows held as maps into the voucher table named at construction. TX_ReceivingVoucher is
 * keyed by customer, and any other table by supplier. importData checks each row with
 * checkData(Map) and builds a key from year, month, voucher type, code, row and customer or
 * supplier. It compares that key with the keys getVouKeyMap reads from the table, then inserts,
 * updates or rejects the row according to cover. All inserts and updates run only after every row
 * has been handled. delVAPRVou deletes payment and receiving voucher rows linked to a voucher, but
 * only when none of them is summarised.
 */
package com.meltavan.a6.finance.business.voucher.service;

import com.meltavan.a6.finance.business.voucher.util.Util;
import com.meltavan.a6.finance.business.voucher.util.VAPRVouUtil;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.StringUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class GenVAPRVouService {

    protected String tableName;// 数据库中的表名

    /**
     * Used by importData, both checkData methods, getVouKeyMap and hasSum; only the three-argument
     * getInstance sets it.
     */
    protected DbSvr db;

    /**
     * Compared case-insensitively in importData: "false" rejects rows whose key already exists,
     * "true" turns them into updates, and any other value makes every row an insert.
     */
    protected String cover;

	private GenVAPRVouService(String tableName,String cover, DbSvr db){
        this.tableName = tableName;
        this.cover = cover;
        this.db = db;
    }
    private GenVAPRVouService(){

    }
    
    public static GenVAPRVouService getInstance(String tableName, String cover, DbSvr db){
        return new GenVAPRVouService(tableName,cover,db);
    }

    /**
     * Leaves tableName, cover and db null. It suits delVAPRVou, which reaches the database only
     * through VAPRVouUtil and DbSvr.getDbService, but not the import or check methods.
     */
    public static GenVAPRVouService getInstance(){
        return new GenVAPRVouService();
    }

    /**
     * Returns null when datas is null or empty, otherwise the list of messages for rows that were
     * skipped. Invalid rows and, with cover "false", rows whose key exists are reported and
     * skipped without stopping the import.
     */
    public List<String> importData(List<Map> datas){
		int rowNum = 1;// 用来记录数据行数
        List<String> errors = new ArrayList<String>();
        String sqlFields = "";// 要插入的字段
        String updateFields = "";//更新的字段
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// 获取系统所有凭证类型（都将GUID做为key值，name为value值）
        Map allVouTypesM = Util.getAllVouTypeM();
        // Holds the customer or supplier names, used only to name the party in duplicate messages.
        String tn = "";
        if("TX_ReceivingVoucher".equalsIgnoreCase(tableName)){//销项凭证
            tn = "cm_customer";
        }else{//进项凭证
            tn = "cm_supplier";
        }
        Map allAssistsOfOneKind = Util.getOneAssistInfo(tn);
        try {
			if (datas != null && datas.size() != 0) {
				Map<String,String> vouKeyMap = this.getVouKeyMap();
				List<Eso> updateEsos =  new ArrayList<Eso>();
                List<Eso> insertEsos =  new ArrayList<Eso>();
				// Column names come from the first row's key order, and every row's values are
				// read by those names in that order, so each row must carry the same keys as the
				// first.
				Map firstRow = datas.get(0);
				int colSize = firstRow.size();
				String[] fieldArray = new String[colSize];
				int i = 0;
				for(Object key:firstRow.keySet()){
					fieldArray[i] = key.toString();
                    i++;
                }

                sqlFields = StringUtil.join(fieldArray, ';');
                // Gives the update column list without cGUID, e.g. "cGUID;cCode;iRows" becomes
                // "cCode;iRows" and "cCode;cGUID" becomes "cCode".
                if(sqlFields.contains("cGUID;")){
                    updateFields = sqlFields.replace("cGUID;","");
                } else if(sqlFields.contains(";cGUID")){
                    updateFields = sqlFields.replace(";cGUID","");
                } else if(sqlFields.contains("cGUID")){
                    updateFields = sqlFields.replace("cGUID","");
                }
                String cCustSup = "";
                String cCustSupName = "";
                if("TX_ReceivingVoucher".equalsIgnoreCase(tableName)){
                    cCustSup = "cCustGUID";
                    cCustSupName = "客户";
                }else{
                    cCustSup = "cSupGUID";
                    cCustSupName = "供应商";
                }
          // The finally block advances rowNum even for skipped rows, so message numbers match each
          // row's position in datas.
          for (Map row : datas) {
              try {
                  List<String> rowErrors = checkData(row);
                  if(rowErrors != null && rowErrors.size() > 0){
                      errors.add("第"+rowNum+"条数据被过滤掉，原因如下：");
                      errors.addAll(rowErrors);
                      continue;
                  }
                  // Same format as getVouKeyMap: year Y, month 5, type T, code 12, row 3 and
                  // customer C give "Y,5,T,12,3,C". A missing customer or supplier becomes an
                  // empty last part.
                  String voukey = new StringBuffer(100).append(row.get("iYear")).append(",").append(row.get("iMonth")).append(",")
                          .append(row.get("cVouTypeGUID")).append(",").append(row.get("cCode")).append(",").append(row.get("iRows")).append(",").append(MapUtils.getString(row,cCustSup,"")).toString();
                  if(cover.equalsIgnoreCase("false") && vouKeyMap.containsKey(voukey)){
                      errors.add("凭证"+row.get("iYear")+"年"+row.get("iMonth")+"期间"+MapUtils.getString(allVouTypesM,row.get("cVouTypeGUID"))+"-"+row.get("cCode")+"凭证行"+row.get("iRows") + cCustSupName
                              + MapUtils.getString(allAssistsOfOneKind,MapUtils.getString(row,cCustSup,""),"") +"的【年】+【期间】+【凭证类型】+【凭证号】+【凭证行】 +【"+cCustSupName+"】重复");
                      continue;
                  }else if(cover.equalsIgnoreCase("true") && vouKeyMap.containsKey(voukey)){
                      // Sized colSize-1 on the basis that the field list holds exactly one cGUID
                      // column. The update targets the cGUID stored for the key, not the row's own
                      // cGUID.
                      Object[] values = new Object[colSize-1];
                      int colNum = 0;
                      for(String col:fieldArray){
                          if(!col.equalsIgnoreCase("cGUID")){
                              // dVouDate text is parsed as yyyy-MM-dd into a Date; other values
                              // pass through as read.
                              if(col.equalsIgnoreCase("dVouDate")){
                                  values[colNum] = sdf.parse(row.get(col).toString());
                              }else{
                                  values[colNum] = row.get(col);
                              }
                              colNum++;
                          }
                      }
                      Crud crud = new Crud(tableName);
                      crud.define(updateFields,values);
                      //cGUID作为条件来更新数据,
                      crud.defineCondition("cGUID", new Object[]{vouKeyMap.get(voukey)});// 以table主键为更新条件
                      updateEsos.add(crud.getUpdateEso());
                  }else{
                      Object[] values = new Object[colSize];
                      int colNum = 0;
                      for(String col:fieldArray){
                          if(col.equalsIgnoreCase("dVouDate")){
                              values[colNum] = sdf.parse(row.get(col).toString());
                          }else{
                              values[colNum] = row.get(col);
                          }
                          colNum++;
                      }

                      Crud crud = new Crud(tableName);
                      crud.define(sqlFields, values);
                      insertEsos.add(crud.getInsertEso());
                      // Recording the new key makes a later row with the same key in this batch
                      // count as existing, so it is rejected or becomes an update of this row.
                      vouKeyMap.put(voukey,row.get("cGUID").toString());
                  }

              }catch (Exception e) {
                  e.printStackTrace();
                  // Any failure in one row, such as an unparseable date or a missing cGUID, aborts
                  // the whole import before any statement runs, because execution happens only
                  // after the loop.
                  throw new CodeException("finance_gl_voucher.import.fromexcel",new String[] { rowNum + "" });
              }
              finally {
                  rowNum++;
              }
          }
          // Inserts run before updates, so an update aimed at a row inserted earlier in the same
          // batch finds that row.
          db.executeAllEso(insertEsos);
          db.executeAllEso(updateEsos);
            } else {
                return null;
            }
        } catch (Exception e) {
            // Every exception from the block, including the per-row CodeException, is rethrown
            // under this code without the row number.
            throw new CodeException("finance_gl_voucher.import.fromexcel2", new String[0]);
        }
        return errors;
	
	}

    /**
     * Returns true at the first row whose key already exists in the table. It returns false for
     * null or empty input, or when no row matches.
     */
    public boolean checkData(List<Map> datas){
        int rowNum = 1;// 用来记录数据行数
        List<String> errors = new ArrayList<String>();
        String sqlFields = "";// 要插入的字段
        String updateFields = "";//更新的字段
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // 获取系统所有凭证类型（都将GUID做为key值，name为value值）
        Map allVouTypesM = Util.getAllVouTypeM();
        String tn = "";
        if("TX_ReceivingVoucher".equalsIgnoreCase(tableName)){//销项凭证
            tn = "cm_customer";
        }else{//进项凭证
            tn = "cm_supplier";
        }
        Map allAssistsOfOneKind = Util.getOneAssistInfo(tn);
        try {
            if (datas != null && datas.size() != 0) {
                Map<String,String> vouKeyMap = this.getVouKeyMap();
                List<Eso> updateEsos =  new ArrayList<Eso>();
                List<Eso> insertEsos =  new ArrayList<Eso>();
                Map firstRow = datas.get(0);
                int colSize = firstRow.size();
                String[] fieldArray = new String[colSize];
                int i = 0;
                for(Object key:firstRow.keySet()){
                    fieldArray[i] = key.toString();
                    i++;
                }

                sqlFields = StringUtil.join(fieldArray, ';');
                if(sqlFields.contains("cGUID;")){
                    updateFields = sqlFields.replace("cGUID;","");
                } else if(sqlFields.contains(";cGUID")){
                    updateFields = sqlFields.replace(";cGUID","");
                } else if(sqlFields.contains("cGUID")){
                    updateFields = sqlFields.replace("cGUID","");
                }
                String cCustSup = "";
                String cCustSupName = "";
                if("TX_ReceivingVoucher".equalsIgnoreCase(tableName)){
                    cCustSup = "cCustGUID";
                    cCustSupName = "客户";
                }else{
                    cCustSup = "cSupGUID";
                    cCustSupName = "供应商";
                }
                for (Map row : datas) {
                    // Built exactly as in importData, so the answer matches which rows importData
                    // would find already stored before its own batch additions.
                    String voukey = new StringBuffer(100).append(row.get("iYear")).append(",").append(row.get("iMonth")).append(",")
                            .append(row.get("cVouTypeGUID")).append(",").append(row.get("cCode")).append(",").append(row.get("iRows")).append(",").append(MapUtils.getString(row,cCustSup,"")).toString();
                    if(vouKeyMap.containsKey(voukey)){
                       return true;
                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            throw new CodeException("finance_gl_voucher.import.fromexcel2", new String[0]);
        }
        return false;

    }

    /**
     * Reads every row of the table and maps each composite key to its cGUID. If two stored rows
     * share a key, the one read last wins.
     */
    private Map<String,String> getVouKeyMap() {
        Map<String,String> keyMap = new HashMap<String,String>();
        String cCustSup = "";
        if("TX_ReceivingVoucher".equalsIgnoreCase(tableName)){
            cCustSup = "cCustGUID";
        }else{
            cCustSup = "cSupGUID";
        }
        // Aliasing the customer or supplier column as cCustSup lets the same lookup build the key
        // for either table.
        List<Map> l = db.getListResult("select cGUID,iYear,iMonth,cVouTypeGUID,cCode,iRows,"+cCustSup+" as cCustSup from "+tableName, new Object[0]);
        if(l!=null){
            for(Map m:l){
                keyMap.put(new StringBuffer(100).append(m.get("iYear")).append(",").append(m.get("iMonth")).append(",")
                        .append(m.get("cVouTypeGUID")).append(",").append(m.get("cCode")).append(",").append(m.get("iRows")).append(",").append(MapUtils.getString(m,"cCustSup","")).toString(),m.get("cGUID").toString());
            }
        }

        return keyMap;
    }

    /**
     * Returns the validation messages for one row; an empty list means the row passed.
     */
    public List<String> checkData(Map m){
        List<String> errors = new ArrayList<String>();
        //期间汇总不能有值
        if(this.hasSum(m.get("iYear"),m.get("iMonth"))){
            errors.add("凭证所在期间已经存在汇总记录，请在凭证管理中取消汇总后，重新导入或修改对应凭证。");
            return errors;
        }
        // Labels used in the generic error messages.
        Map<String,String> titleNameMap = new HashMap<String,String>();
        titleNameMap.put("dVouDate","凭证日期");
        titleNameMap.put("cCode","凭证号码");
        titleNameMap.put("iRows","凭证行");
        titleNameMap.put("iYear","年");
        titleNameMap.put("iMonth","期间");
        titleNameMap.put("iTaxAmount","发票税额");
        titleNameMap.put("cSupTaxNo","供应商纳税人登记号");
		titleNameMap.put("cCustTaxNo","客户纳税人登记号");
        List<String> nnCols = new ArrayList<String>();
        nnCols.add("dVouDate");
        nnCols.add("cCode");
        nnCols.add("iRows");
        nnCols.add("iYear");
        nnCols.add("iMonth");
        nnCols.add("iTaxAmount");
        List<String> numCols = new ArrayList<String>();
        numCols.add("iTaxAmount");
        numCols.add("cCode");
        numCols.add("iRows");
        //非空校验
        for(String key:nnCols){
            // Null or whitespace-only values fail. Code, row, year and month get their own
            // messages, and other columns use their label.
            if(m.get(key) == null || m.get(key).toString().trim().length() == 0){
                if(key.equalsIgnoreCase("cCode")){
                    errors.add("凭证号码不能为空");
                    continue;
                }else if(key.equalsIgnoreCase("iRows")){
                    errors.add("凭证行不能为空");
                    continue;
                }else if(key.equalsIgnoreCase("iYear")){
                    errors.add("会计年不能为空且必须在预置会计年中");
                    continue;
                }else if(key.equalsIgnoreCase("iMonth")){
                    errors.add("会计期间不能为空且必须在预置会计期间中");
                    continue;
                }else if(key.equalsIgnoreCase("cCustTaxNo")){
					if(tableName.equalsIgnoreCase("TX_ReceivingVoucher")){
						errors.add("客户纳税人登记号列不能为空");
					}
                    continue;
                }else if(key.equalsIgnoreCase("cSupTaxNo")){
					if(tableName.equalsIgnoreCase("TX_PaymentVoucher")){
						errors.add("供应商纳税人登记号列不能为空");
					}
                    continue;
                }
                errors.add(titleNameMap.get(key.toString())+"列不能为空");
            }
        }
        //数字校验
        for(Object key:m.keySet()){
            if(numCols.contains(key)){
                try{
                    BigDecimal bd = new BigDecimal(m.get(key).toString());
                }catch (Exception e){
                    errors.add(titleNameMap.get(key.toString())+"列必须为数值");
                }
            }
            //如果是凭证日期列，则需要校验凭证日期是否在对应期间内。
            if("dVouDate".equalsIgnoreCase(key.toString()) && m.get(key) != null){
                String dVouDate = m.get(key).toString();
                // The date passes only if some leaf period in GL_Period has a begin date no later
                // and an end date no earlier than it; the value is passed as text.
                Map periodM = db.getOneRecorder("select * from GL_Period where iLeaf=1 and dBeginDate <= ? and dEndDate >= ?", new Object[]{dVouDate, dVouDate});
                if(periodM == null){
                    errors.add("该凭证的日期不在凭证表的会计年会计期间内");
                }
            }

        }

        return errors;
    }

    /**
     * True when any row of the table in the given year and month has a non-empty cSumOutVATID.
     */
    protected boolean hasSum(Object iYear,Object iMonth){

        return this.db.getNumberResult("select count(1) from "+this.tableName+" " +
                "where iYear = ? and iMonth = ? and cSumOutVATID !='' and cSumOutVATID is not null",new Object[]{iYear,iMonth}).intValue()>0;
    }


    /**
     * Returns null for a null or empty id. Otherwise it returns a map that is empty after
     * deletion, or holds msg when summarised rows block deletion.
     */
    public Map delVAPRVou(String cvouguid){
        if(cvouguid != null && !"".equals(cvouguid)) {
            Map rtnM = new HashMap();
            StringBuffer cguidssb = new StringBuffer("");
            List<Map> vapVouList = VAPRVouUtil.getVAPVouListByVouId(cvouguid);
            List<Map> varVouList = VAPRVouUtil.getVARVouListByVouId(cvouguid);
            boolean hasVAPSumFlag = false;
            boolean hasVARSumFlag = false;
            // A single row with a cSumOutVATID is enough to block deletion.
            if(vapVouList != null && vapVouList.size() > 0){
                for(Map m : vapVouList){
                    if(!"".equals(MapUtils.getString(m, "cSumOutVATID", ""))){
                        hasVAPSumFlag = true;
                        break;
                    }
                }
            }
            if(varVouList != null && varVouList.size() > 0){
                for(Map m : varVouList){
                    if(!"".equals(MapUtils.getString(m, "cSumOutVATID", ""))){
                        hasVARSumFlag = true;
                        break;
                    }
                }
            }
            if(hasVAPSumFlag){
                rtnM.put("msg","进项凭证所在期间已经存在汇总记录，请在进项凭证管理中取消汇总后，手工处理相关凭证。");
            }
            // When both lists are summarised, this receiving message replaces the payment one.
            if(hasVARSumFlag){
                rtnM.put("msg","销项凭证所在期间已经存在汇总记录，请在销项凭证管理中取消汇总后，手工处理相关凭证。");
            }
            // Deletion runs only when neither list has a summarised row, so rows are deleted from
            // both tables or from neither.
            if(!hasVAPSumFlag && !hasVARSumFlag){
                if(vapVouList != null && vapVouList.size() > 0){
                    this.delVAPVouList(vapVouList);
                }
                if(varVouList != null && varVouList.size() > 0){
                    this.delVARVouList(varVouList);
                }
            }

            return rtnM;
        }

        return null;
    }

    /**
     * Deletes the listed payment voucher rows by cguid with one statement that has one placeholder
     * per row, e.g. three rows give "in(?,?,?)". Rows without a cguid are left out.
     */
    private void delVAPVouList(List<Map> vapVouList){
        StringBuffer cguidssb = new StringBuffer("");
        List<Object> params = new ArrayList<Object>();
            if(vapVouList != null && vapVouList.size() > 0){
                for(Map m : vapVouList){
                    if(!"".equals(MapUtils.getString(m, "cguid", ""))){
                        cguidssb.append("?").append(",");
                        params.add(MapUtils.getString(m, "cguid"));
                    }
                }
            }

        String cguids = cguidssb.toString();
        if(!"".equals(cguids)){
            // Drops the trailing comma left by the loop.
            if (cguids.endsWith(",")) {
                cguids = cguids.substring(0, cguids.length() - 1);
            }
            // Uses the service from DbSvr.getDbService(null) rather than the db field, so the
            // no-argument instance can delete.
            DbSvr db = DbSvr.getDbService(null);
            //删除进项凭证
            db.update("delete tx_paymentvoucher where cguid in("+cguids+")", params.toArray());

        }
    }

    /**
     * Same placeholder approach as delVAPVouList, applied to receiving voucher rows.
     */
    private void delVARVouList(List<Map> varVouList){
        StringBuffer cguidssb = new StringBuffer("");
        List<Object> params = new ArrayList<Object>();
            if(varVouList != null && varVouList.size() > 0){
                for(Map m : varVouList){
                    if(!"".equals(MapUtils.getString(m, "cguid", ""))){
                        cguidssb.append("?").append(",");
                        params.add(MapUtils.getString(m, "cguid"));
                    }
                }
            }

        String cguids = cguidssb.toString();
        if(!"".equals(cguids)){
            if (cguids.endsWith(",")) {
                cguids = cguids.substring(0, cguids.length() - 1);
            }
            DbSvr db = DbSvr.getDbService(null);
            //删除销项凭证
            db.update("delete tx_receivingvoucher where cguid in("+cguids+")", params.toArray());

        }
    }

}
