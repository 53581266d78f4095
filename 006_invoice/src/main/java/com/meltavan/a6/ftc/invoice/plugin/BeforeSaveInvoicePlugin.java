/*
 * Splits an output VAT invoice save into two passes around the platform's own save. beforeSave
 * first calls getRow to copy the header and line values from the bus into a "row" map. It then
 * replaces the bus tax fields with byte arrays and the line list with blank maps, so the platform
 * save only writes those. afterSave reads "row" back and writes the real values into
 * TX_OutputVATInvoice and TX_OutputVATInvoiceLine, partly through EncryptService.updateInContion
 * and partly through parameterized updates. The hooks share state only through the bus keys "row",
 * "cGUID" and "list", so afterSave depends on beforeSave having run on the same bus.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.platform.core.Guid;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.template.bill.plugin.HI;
import com.meltavan.platform.util.NoCaseMap;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Of the plugin hooks, only beforeSave and afterSave do any work; beforeDo always returns true and
 * the rest are empty.
 */
public class BeforeSaveInvoicePlugin extends Plugin implements  HI {
    @Override
    public void beforeSave(AbstractForm form, DataMsgBus bus) {
        // getRow must run first because it reads the real values from the bus and also clears each
        // incoming line map, so everything after this sees only the copies in row.
        Map row = getRow(form, bus);
        bus.put("row",row);
        if (null == bus.get("cGUID")) {
            bus.put("cGUID", row.get("cGUID"));
        }
        // iTaxAmount, iTaxRate and iNTaxAmount must be on the bus, since calling getBytes on a
        // null string throws NullPointerException; only cCustTaxNo below falls back to an empty
        // byte array.
        bus.put("iTaxAmount",bus.getString("iTaxAmount").getBytes());
        bus.put("iTaxRate",bus.getString("iTaxRate").getBytes());
        if(null != bus.getString("cCustTaxNo")){
            bus.put("cCustTaxNo",bus.getString("cCustTaxNo").getBytes());
        }else {
            bus.put("cCustTaxNo","".getBytes());
        }
        bus.put("iNTaxAmount",bus.getString("iNTaxAmount").getBytes());
        List<NoCaseMap> lineList = new ArrayList<>();

        //避免存值加密的bug,清空list的map中存储的真实值,为以后svc操作做准备
        for(int i=0; i<bus.getList("list").size(); i++){
            Map map=(Map)bus.getList("list").get(i);
            Map lineMap = new NoCaseMap();
            List<Map> rowLines = ( List<Map>)row.get("list");
            // Every line field is blanked as an empty string or empty byte array; only cTimeStamp
            // keeps a real value, taken from the snapshot because getRow already emptied the
            // incoming map.
            lineMap.put("cMatGUID", "");
            lineMap.put("cMatCode","".getBytes());
            lineMap.put("cMatName","".getBytes());
            lineMap.put("cUnitName", "");
            lineMap.put("iTaxPrice","".getBytes());
            lineMap.put("iTax","".getBytes());
            lineMap.put("iTaxRate","".getBytes());
            lineMap.put("itotal","".getBytes());
            lineMap.put("cSpec","".getBytes());
            lineMap.put("iAMT","".getBytes());
            lineMap.put("iPrice","".getBytes());
            lineMap.put("cTimeStamp", rowLines.get(i).get("cTimeStamp"));
            map.clear();
            lineList.add((NoCaseMap) lineMap);
        }
        // From here the platform save sees only blank lines; the real line values survive only in
        // row's list for afterSave.
        bus.put("list", lineList);

        // Blanked for the platform save and written later from the snapshot by afterSave's
        // parameterized header update.
        bus.put("cChecker","");
        bus.put("cPayee","");

    }


    @Override
    public void afterBatchDelete(AbstractForm form, DataMsgBus bus) {

    }

    @Override
    public void afterDelete(AbstractForm form, DataMsgBus bus) {

    }

    @Override
    public void afterDo(AbstractForm form, DataMsgBus bus) {

    }

    @Override
    public void afterLoad(AbstractForm form, DataMsgBus bus) {

    }

    @Override
    public void afterSave(AbstractForm form, DataMsgBus bus) {

        /*
         * 发票保存后，用保存前取出的行数据回写表头和表体
         */
        EncryptService es = new EncryptService();
        DbSvr db = DbSvr.getDbService(null);

        // Reads back the snapshot stored by beforeSave; if it is absent, row.get below throws
        // NullPointerException.
        Map row = bus.getMapObject("row");
        String cguid = bus.getString("cGUID");

        // linelist is the blank list that beforeSave put on the bus and is used only for its cGUID
        // values; list holds the real line values built by getRow.
        List<Map> linelist = bus.getList("list");
        // Both lists are taken before the escaping loop, which turns every non-null value of row,
        // the "list" entry included, into a String.
        List<Map> list = (List<Map>) row.get("list");
        /*
         * 对单引号进行转义。
         */
        Map rawRow = new HashMap(row);
        Iterator ite = row.entrySet().iterator();
        Entry<String,String> enrty;
        Object value;
        while(ite.hasNext()){
            enrty = (Entry<String, String>) ite.next();
            value = enrty.getValue();
            if(value!=null){
                // For example a remark of O'Neil becomes O''Neil.
                row.put(enrty.getKey(),value.toString().replace("'","''"));
            }
        }
        bus.putAll(row);
        // The customer name is looked up by cCustGUID and read under the lower-case key; a missing
        // customer or name leaves cCustName empty.
        Map <String,Object> custmap = db.getOneRecorder("select top 1 cName from CM_Customer c where c.cGUID=?", new Object[]{bus.getString("cCustGUID")});
        if(custmap!=null && custmap.get("cname")!=null){
            bus.put("cCustName",custmap.get("cname").toString().replace("'","''"));
        }else{
            bus.put("cCustName","");
        }
        // These five fields are written by updateInContion from the escaped values now on the bus;
        // the condition doubles quotes in cguid the same way, and String.valueOf turns a null
        // cguid into the text null.
        String[] updateFields = {"iTaxAmount", "iTaxRate", "cCustTaxNo", "iNTaxAmount", "cCustName"};
        es.updateInContion(db, bus, "TX_OutputVATInvoice", "cGUID='" + String.valueOf(cguid).replace("'","''") + "'", updateFields);
        // Restores the raw values, including the "list" entry, before the parameterized update of
        // the remaining header columns.
        bus.putAll(rawRow);
        db.update("update TX_OutputVATInvoice set cCode=?,iRedInvo=?,dInvoiceDate=?,iYear=?,cAddTel=?,iTaxInvoCat=?,cCustGUID=?,cCreator=?,iMonth=?,iDataSource=?,iStatus=?,cInvoiceCode=?,cRemark=?,cAccount=?,iRebateLevied=?,iDutiable=?,iPrint=?,cChecker=?,cPayee=? where cguid=?",
                new Object[]{bus.getString("cCode"),bus.getString("iRedInvo"), bus.getString("dInvoiceDate"), bus.getString("iYear")
                        , bus.getString("cAddTel"), bus.getString("iTaxInvoCat"),bus.getString("cCustGUID"),
                        bus.getString("cCreator"),bus.getString("iMonth"),bus.getString("iDataSource"),
                        bus.getString("iStatus"),bus.getString("cInvoiceCode"),bus.getString("cRemark"),bus.getString("cAccount"),
                        bus.getString("iRebateLevied"),bus.getString("iDutiable"),bus.getString("iPrint"),bus.getString("cChecker"),
                        bus.getString("cPayee"),cguid});

        // Lines are written after the header because bus.putAll(m) overwrites header keys such as
        // iTaxRate with line values; after the loop the bus holds the last line's values.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Map m = list.get(i);
                bus.putAll(m);
                // iQTY is in the field list only when the line has a non-empty quantity, so a
                // blank quantity leaves that column out of the update.
                if(m.get("iQTY") != null && !m.get("iQTY").toString().equals("")){
                    String[] updateSubFields = {"cMatCode", "cMatName", "iTaxPrice", "iTax", "iTaxRate", "itotal", "iQTY", "cSpec", "iAMT", "iPrice"};
                    // Line i of the real list takes its cGUID from line i of the bus list, so both
                    // lists must keep the same order and length.
                    es.updateInContion(db, bus, "TX_OutputVATInvoiceLine", "cGUID='" + linelist.get(i).get("cGUID") + "'", updateSubFields);
                }else {
                    String[] updateSubFields = {"cMatCode", "cMatName", "iTaxPrice", "iTax", "iTaxRate", "itotal", "cSpec", "iAMT", "iPrice"};
                    es.updateInContion(db, bus, "TX_OutputVATInvoiceLine", "cGUID='" + linelist.get(i).get("cGUID") + "'", updateSubFields);
                }

                db.update("update TX_OutputVATInvoiceLine set cMatGUID=?,cUnitName=? where cguid=?",new Object[]{bus.getString("cMatGUID"),bus.getString("cUnitName"),linelist.get(i).get("cGUID")});
            }
        }
    }

    @Override
    public void beforeDelete(AbstractForm form, DataMsgBus bus) {

    }

    @Override
    public boolean beforeDo(AbstractForm form, DataMsgBus bus) {
        return true;
    }

    @Override
    public void onNew(AbstractForm form, DataMsgBus bus) {

    }

    @Override
    public void setValue(String name, String value) {

    }

    /**
     * Returns a new map of header fields read as strings from the bus, with "list" holding one new
     * map per bus line. As a side effect, each incoming line map is first rewritten with
     * quote-escaped values and then cleared.
     */
    public Map getRow(AbstractForm form, DataMsgBus bus ){
        Map row = new HashMap();
        row.put("cGUID", bus.getString("cGUID"));
        row.put("cCode", bus.getString("cCode"));
        row.put("iRedInvo",bus.getString("iRedInvo"));
        row.put("dInvoiceDate",bus.getString("dInvoiceDate"));
        row.put("iYear",bus.getString("iYear"));
        row.put("cAddTel", bus.getString("cAddTel"));
        row.put("iTaxAmount", bus.getString("iTaxAmount"));
        row.put("iTaxInvoCat", bus.getString("iTaxInvoCat"));
        row.put("cCustGUID", bus.getString("cCustGUID"));
        row.put("iTaxRate", bus.getString("iTaxRate"));
        row.put("cCreator", bus.getString("cCreator"));
        row.put("cCustTaxNo", bus.getString("cCustTaxNo"));
        row.put("iMonth", bus.getString("iMonth"));
        row.put("iDataSource", bus.getString("iDataSource"));
        row.put("iStatus", bus.getString("iStatus"));
        row.put("iNTaxAmount", bus.getString("iNTaxAmount"));
        row.put("cInvoiceCode", bus.getString("cInvoiceCode"));
        row.put("cTimeStamp", bus.getString("cTimeStamp"));
        row.put("cRemark",bus.getString("cRemark"));
        row.put("cBillCode",bus.getString("cBillCode"));
        row.put("cAccount",bus.getString("cAccount"));
        row.put("iRebateLevied",bus.getString("iRebateLevied"));
        row.put("iDutiable",bus.getString("iDutiable"));
        row.put("iPrint",bus.getString("iPrint"));
        row.put("cChecker",bus.getString("cChecker"));
        row.put("cPayee",bus.getString("cPayee"));

       List<Map> lineList = new ArrayList<>();
       //避免存值加密的bug,清空list的map中存储的真实值,为以后svc操作做准备
       for(int i=0; i<bus.getList("list").size(); i++){
           Map map=(Map)bus.getList("list").get(i);

           /*
            * 对单引号进行转义。
            */
           Iterator ite = map.entrySet().iterator();
           while(ite.hasNext()){
               Entry<String,String> enrty = (Entry<String, String>) ite.next();
               Object value = enrty.getValue();
               if(value!=null){
                   map.put(enrty.getKey(),value.toString().replace("'","''"));
               }
           }
           // Each line is rebuilt under mixed-case keys from the incoming lower-case keys.
           // cmatguid, cmatcode, itax, itaxrate, itotal and iamt have no null fallback, so a line
           // missing any of them throws NullPointerException.
           Map lineMap = new HashMap();
           // A fresh Guid is assigned only when the incoming line has no cGUID; otherwise no cGUID
           // key is set here.
           if (map.get("cGUID") == null) {
               lineMap.put("cGUID", Guid.g());
           }
           lineMap.put("cMatGUID", map.get("cmatguid").toString());
           lineMap.put("cMatCode",map.get("cmatcode").toString());
           if(null != map.get("cmatname")){
               lineMap.put("cMatName", map.get("cmatname").toString());
           }else {
               lineMap.put("cMatName","");
           }
           lineMap.put("cTimeStamp", map.get("cTimeStamp"));
           if(null != map.get("cunitname")){
               lineMap.put("cUnitName", map.get("cunitname").toString());
           }else {
               lineMap.put("cUnitName","");
           }
           // Links each line to its header through the header cGUID.
           lineMap.put("cHeadGUID", row.get("cGUID"));
           if(map.get("itaxprice") != null){
               lineMap.put("iTaxPrice",map.get("itaxprice").toString());
           }else {
               lineMap.put("iTaxPrice","");
           }
           lineMap.put("iTax",map.get("itax").toString());
           lineMap.put("iTaxRate",map.get("itaxrate").toString());
           lineMap.put("itotal",map.get("itotal").toString());
           if(null != map.get("iqty")){
               lineMap.put("iQTY", map.get("iqty").toString());
           }else {
               // iQTY alone stays null when absent rather than becoming an empty string; afterSave
               // relies on this to leave the quantity out of its update.
               lineMap.put("iQTY",null);
           }
           if(null != map.get("cspec")){
               lineMap.put("cSpec", map.get("cspec").toString());
           }else {
               lineMap.put("cSpec","");
           }
           lineMap.put("iAMT", map.get("iamt").toString());
           if(null != map.get("iprice")){
               lineMap.put("iPrice",map.get("iprice").toString());
           }else {
               lineMap.put("iPrice","");
           }
           map.clear();
           lineList.add(lineMap);
       }
       row.put("list", lineList);
       return row;
   }
}
