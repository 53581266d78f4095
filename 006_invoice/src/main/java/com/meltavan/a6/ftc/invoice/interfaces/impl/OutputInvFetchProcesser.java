/*
 * Turns raw output-invoice import data into header rows and line rows that are ready to save.
 * process asks the ImporterFetcher for the data and hands it to processData. processData expects
 * the header rows in the first list and the line rows in the second, and returns them under
 * "mainTable" and "detailTable". Each row is copied into a NoCaseMap. Customers and materials are
 * then matched against CM_Customer and CM_Material, each loaded once per call. Text labels are
 * turned into codes through the lookup maps, and amounts are parsed and recomputed.
 */
package com.meltavan.a6.ftc.invoice.interfaces.impl;

import com.meltavan.a6.finance.business.util.ListMapUtils;
import com.meltavan.a6.ftc.invoice.interfaces.ImportProcess;
import com.meltavan.a6.ftc.invoice.interfaces.ImporterFetcher;
import com.meltavan.a6.ftc.invoice.service.Util;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.NoCaseMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 销项发票数据接口处理类
 * {@link ImportProcess}
 */
public class OutputInvFetchProcesser implements ImportProcess {
    
    
    /**
     * Written unchanged as iDataSource on every header row built by getInvoiceData.
     */
    private String iDataSource="3"; //数据来源：数据接口获取
    
    /**
     * Supplies the raw data; it is set only by the constructor and read only in process.
     */
    ImporterFetcher imf ;
    
    public OutputInvFetchProcesser(ImporterFetcher imf){
        this.imf = imf;
    }

    @SuppressWarnings({"rawtypes" ,"unchecked" })
    public   Map<String ,List<Map>> processData(List<List<Map>> data){
        if(CollectionUtils.isEmpty(data)) return null;
        List<Map> invoiceMainList= getInvoiceData(data.get(0)) ;
        List<Map> invoiceLineList = getInvoiceLineData( data.get(1));
        Map result = new HashMap ();
        result.put("mainTable",invoiceMainList);
        result.put("detailTable",invoiceLineList);
        return result;
    }
    
    
     

    /**
     * 获取销项发票表体
     */
    private List<Map> getInvoiceLineData(List<Map> list) {
        if(CollectionUtils.isEmpty(list))return null;
        List<Map> result = new ArrayList<Map>();
        DbSvr db = DbSvr.getDbService(null) ;
        // The unit GUID is selected twice so rows also carry it as cUnitName. iTaxRate comes back
        // as text so the fallback below can test it for blank and pass it to the BigDecimal
        // constructor.
        List<Map> matList  = db.getListResult("select cGUID, cMatCode, cMatName, cSpec,cUnitGUID,cUnitGUID cUnitName,cast(iTaxRate AS varchar(max)) iTaxRate from CM_Material");
        // Built once per call so every line is matched in memory instead of by one query per row.
        Map<String, Map> matIndexMap = getMaterialIndex(matList);
        for(int i =0;i<list.size();i++){
            Map line = list.get(i);
            Map row = new NoCaseMap();
            // Copying the whole input row keeps any column that is not rewritten below.
            row.putAll(line);
            
            // Index 0 is reported as 2 because the first row of the source file is taken as
            // headings.
            row.put("lineNum", i+2);   //行号，从文件第2行开始
            
            String taxrate_str = MapUtils.getString(line, "itaxrate");
            BigDecimal taxrate = BigDecimal.ZERO;
            //处理税率，兼容含%和不含%的情况
            if(StringUtils.isNotBlank(taxrate_str) && taxrate_str.contains("%")){
                // With a percent sign the value is scaled, so "13%" becomes 0.13; without one the
                // number is used as given.
                taxrate = Util.parseAmount(taxrate_str.replace("%", "")).divide(new BigDecimal("100"));
            }else if(StringUtils.isNotBlank(taxrate_str)){
                taxrate = Util.parseAmount(taxrate_str);
            }
            // A blank rate writes nothing here, leaving the input's iTaxRate for the material
            // fallback below to test.
            if(StringUtils.isNotBlank(taxrate_str)) row.put("iTaxRate", taxrate);
            
            //名称和规格为KEY，获取存货
            String cMatName= MapUtils.getString(line, "cMatName");
            String cSpec = MapUtils.getString(line, "cSpec","");
            // The key mirrors getMaterialIndex: a missing spec defaults to empty, so a line
            // without a spec is looked up by name alone. No match leaves the input name, spec and
            // unit untouched.
            Map matMap = matIndexMap.get(cMatName+cSpec);
            if(!MapUtils.isEmpty(matMap)){
                    row.put("cMatGUID", MapUtils.getString(matMap, "cGUID"));
                    row.put("cMatCode", MapUtils.getString(matMap, "cMatCode"));
                    row.put("cMatName", MapUtils.getString(matMap, "cMatName"));
                    row.put("cSpec", MapUtils.getString(matMap, "cSpec"));
                    row.put("cUnitName", MapUtils.getString(matMap, "cUnitName"));
            }
            
            //无税率取存货中的税率
            if(StringUtils.isBlank(MapUtils.getString(row, "iTaxRate"))){
                // The material's text rate is stored as is and also parsed into taxrate, so the
                // tax-inclusive price below uses it. With no material rate, the row gets
                // BigDecimal zero.
                String matTaxRate = MapUtils.getString(matMap, "iTaxRate");
                if(StringUtils.isNotBlank(matTaxRate)) taxrate = new BigDecimal(matTaxRate);
                row.put("iTaxRate", StringUtils.isNotBlank(matTaxRate) ? (Object) matTaxRate : taxrate);
            }
            
           //单价
            BigDecimal price = Util.parseAmount( MapUtils.getString(line, "iprice"));
            // A zero price drops the copied price instead of storing 0. Otherwise the
            // tax-inclusive price is price times (1 + rate); for example, 100 at 0.13 gives
            // 113.00.
            if(price.compareTo(BigDecimal.ZERO)==0)
                row.remove("iprice");
            else {
                row.put("iPrice", price);  
              row.put("iTaxPrice", price.multiply(BigDecimal.ONE.add(taxrate)));
            }     
            
            // Quantity follows the same rule: zero removes iQTY, and any other value is stored as
            // a BigDecimal.
            BigDecimal qty = Util.parseAmount( MapUtils.getString(line, "iqty"));
            if(qty.compareTo(BigDecimal.ZERO)==0)
                row.remove("iQTY");
            else 
                row.put("iQTY", qty);  
         
           
            // Missing amount or tax defaults to "0" before parsing, so a missing part counts as
            // zero in iTotal.
            BigDecimal iamt = Util.parseAmount( MapUtils.getString(line, "iAMT","0") );  //金额（不含税）
            BigDecimal itax = Util.parseAmount( MapUtils.getString(line, "iTax","0") );  //税额
            
            row.put("iAMT", iamt);    //金额（不含税金额）
            // Amount and tax are each written under two keys so both names carry the same value.
            row.put("iNTaxAmount", iamt);    //金额（不含税金额）
            row.put("iTax", itax);    //金额（税额）
            row.put("iTaxAmount", itax);    //金额（税额）
            // The total is recomputed from the parsed parts rather than taken from the input; for
            // example, 100 + 13 = 113.
            row.put("iTotal", iamt.add(itax));    //价税合计
            
           
            result.add(row);
        }
        return result;
    }

    /**
     * 获取销项发票表头
     */
    private List<Map> getInvoiceData(List<Map> list) {
        if(CollectionUtils.isEmpty(list))return null;
        List<Map> result = new ArrayList<Map>();
        
        DbSvr db = DbSvr.getDbService(null) ;
        String custSql = "select cRegCode,cGUID,cName from CM_Customer";
        List<Map> custList = db.getListResult(custSql);
        // Both indexes come from one query, so each header row is matched in memory.
        Map<String,Map> custNoIndexMap = ListMapUtils.indexListMap(custList, "cRegCode");
        Map<String,Map> custNameIndexMap = ListMapUtils.indexListMap(custList, "cName");
        
        for(int i = 0;i<list.size();i++){
            Map line = list.get(i);
            Map row = new NoCaseMap() ;  
            row.putAll(line);
            
            // Like lineNum on the line rows, the first header row is reported as file row 2.
            row.put("invoiceNum",i+2); //发票所在行号，从文件第2行开始
            // A tax number, when present, is the only key tried, and the name is used only when
            // the tax number is blank. No match stores a null cCustGUID.
            if(StringUtils.isNotBlank(MapUtils.getString(line, "cCustTaxNo"))){  //按税号检索
                row.put("cCustGUID",MapUtils.getString(custNoIndexMap.get(MapUtils.getString(line, "cCustTaxNo")), "cGUID"));
            }else {                                                                   //按名称检索
                row.put("cCustGUID",MapUtils.getString(custNameIndexMap.get(MapUtils.getString(line, "cCustName")), "cGUID"));
            }
            // Each label is looked up in its code map, and an unknown label is kept as written.
            // For the rebate, dutiable and red-invoice fields, a missing value defaults to "1",
            // "1" and "0".
            row.put("iTaxInvoCat",   MapUtils.getString(getOutputInvCatMap(), MapUtils.getString(line, "iTaxInvoCat"), MapUtils.getString(line, "iTaxInvoCat") ));                     
            row.put("iStatus",   MapUtils.getString(getOutputInvStatusMap(), MapUtils.getString(line, "iStatus"), MapUtils.getString(line, "iStatus") ));    
            row.put("iRebateLevied",   MapUtils.getString(getOutputInvRebateLeviedMap(), MapUtils.getString(line, "iRebateLevied"), MapUtils.getString(line, "iRebateLevied","1") ));    
            row.put("iDutiable",   MapUtils.getString(getOutputInvDutiableMap(), MapUtils.getString(line, "iDutiable"), MapUtils.getString(line, "iDutiable","1") ));    
            row.put("iRedInvo",   MapUtils.getString(getOutputInvRedInvoMap(), MapUtils.getString(line, "iRedInvo"), MapUtils.getString(line, "iRedInvo","0") ));       
            //长度过长截取
             
            row.put("cCreator", Util.leftSubString(MapUtils.getString(line, "cCreator"),25));
            // Creator, checker and payee all pass through Util.leftSubString with the same limit
            // of 25.
            row.put("cChecker", Util.leftSubString(MapUtils.getString(line, "cChecker"),25));
            row.put("cPayee", Util.leftSubString(MapUtils.getString(line, "cPayee"),25));
             
            
            // Slashes and dots become dashes before Util.transferTimeFormat, so all three
            // separator styles reach it in one form.
            row.put("dInvoiceDate",Util.transferTimeFormat(MapUtils.getString(line, "dInvoiceDate", "")
                                    .replace("/","-").replace(".", "-")));
            // Must run after the date is normalized, since it reads dInvoiceDate back from row.
            // Its entries overwrite any input columns with the same names.
            row.putAll(Util.getTimeMap(db,MapUtils.getString(row, "dInvoiceDate")));
            
                // Header amounts are only parsed; unlike line rows, nothing is recomputed from
                // them.
                row.put("iNTaxAmount",Util.parseAmount( MapUtils.getString(line, "iNTaxAmount")));
                row.put("iTaxAmount", Util.parseAmount( MapUtils.getString(line, "iTaxAmount")));
            row.put("iDataSource", iDataSource);    // 数据接口导入数据
            // A new bill code is requested for each row with the argument "TO".
            row.put("cBillCode", Util.getBillCode("TO")); //单据编号
            result.add(row);
             
        }
        return result;
    }


    
    @Override
    public Object process(Map context) {
        // The fetched object is cast to a list of sheets without a check; processData does the
        // emptiness check.
        Object data = imf.getImportData(context);
        return processData ((List<List<Map>>)data);
    }

     /**
      * Each lookup map is rebuilt on every call, and getInvoiceData calls them once per field per
      * row. Keys are the source's Chinese labels and values are the stored codes.
      */
     public Map getOutputInvCatMap() {
         Map m = new HashMap();
         m.put("专用发票","0");
         m.put("废旧物资发票","1");
         m.put("普通发票","2");
         return m;
     }
     
     /**
      * Both status words and yes/no answers are accepted: normal or no give "1", and voided or yes
      * give "2".
      */
     public Map getOutputInvStatusMap(){
         Map m = new HashMap();
         m.put("正常", "1");
         m.put("否", "1");
         m.put("作废", "2");
         m.put("是", "2");
         return m;
     }
     
     public Map getOutputInvRebateLeviedMap(){
         Map m = new HashMap();
         m.put("一般货物加工修理修配劳务及应税服务", "1");
         m.put("即征即退", "2");
         return m;
     }
     
     public Map getOutputInvDutiableMap(){
         Map m = new HashMap();
         m.put("货物加工修理修配劳务", "1");
         m.put("有形动产租赁", "2");
         m.put("应税服务", "3");
         return m;
     }
     
     /**
      * Yes or red give "1"; no or blue give "0".
      */
     public Map getOutputInvRedInvoMap(){
         Map m = new HashMap();
         m.put("是", "1");
         m.put("红字", "1");
         m.put("否", "0");
         m.put("蓝字", "0");
         return m;
     }

     
     /**
      * map保存所有存货信息
      * 
      * @param list 所有存货信息
      */
     protected Map<String, Map> getMaterialIndex(List<Map> list) {
       // Returns an empty map for null or empty input, so callers can call get without a null
       // check.
       Map<String, Map> materMap = new HashMap<String, Map>();
       if (list == null || list.size() <= 0) {
         return materMap;
       }
      
       for (Iterator iterator = list.iterator(); iterator.hasNext();) {
             Map o = (Map)iterator.next();
             String cSpec = MapUtils.getString(o, "cSpec");
             String cMatName = MapUtils.getString(o, "cMatName");
             // 名称加规格为key，区分同名不同规格的存货
             if (StringUtils.isNotBlank(cSpec)) {
                  // A later material with the same name and spec replaces an earlier one, so only
                  // the last is matched.
                  materMap.put(cMatName + cSpec, o);  
             }else{
                 materMap.put(cMatName, o);
             }
           
       }
      return materMap;
  }
     
     
}
