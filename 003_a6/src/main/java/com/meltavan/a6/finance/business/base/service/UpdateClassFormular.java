/*
 * Generates formula text for a wage class's summary items and stores it in WA_ClassItem.cFormula.
 * updateClassFormular takes the class's item rows and builds sum expressions from each row's
 * iProperty and iNoTax. It also builds case expressions over [A] from the tax-rate table lines of
 * the class's tax setting. Each result is written through updateFormula, keyed by item name.
 * updateTaxAndQuickDebuct rebuilds just the two case expressions for every class that shares one
 * tax type. The builder methods only produce strings; the database writes happen in updateFormula
 * and updateTaxAndQuickDebuct.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.platform.db.DbSvr;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class UpdateClassFormular{
    private DbSvr db;
    /**
     * A null dbsvr falls back to the default database service.
     */
    public UpdateClassFormular(DbSvr dbsvr){
    	
    	if(dbsvr==null){
        	this.db = DbSvr.getDbService(null);
    	}else{
    		this.db=dbsvr;
    	}
    }
    public void updateClassFormular(List Allresult,String cClassGUID){
        //应发总计
        String yingfa = getYingfa(Allresult);
        updateFormula(cClassGUID,yingfa,"应发合计");
        //应扣总计子项 如果是超额累进则去掉本次税额
        String yingkou = getKoukuan(Allresult);
        // The class must have a row here, since a null result would fail on intValue.
        Number iTaxSetting = db.getNumberResult("select iTaxSetting from wa_class where cGUID=?",
                new Object[]{cClassGUID});
        // For any iTaxSetting other than 1, the deduction total uses 0 in place of [本次税额].
        if(iTaxSetting.intValue()!=1){
            yingkou=yingkou.replace("[本次税额]","0");
        }
        updateFormula(cClassGUID,yingkou,"扣款合计");
        //获取计算纳税基数
        String TaxBasic = getNaShui(Allresult);
        updateFormula(cClassGUID,TaxBasic,"本次纳税基数");
        //得到税率公式
        List<Map> cessList = db.getListResult("select ilevel,imin,imax,iTaxRate,iQuickDebuct from wa_taxratetableline t join"+
                "  WA_ClASS c on t.iTaxType = c.iTaxSetting where c.cGUID=? order by ilevel",new Object[]{cClassGUID});
        String cess = getCess(cessList);
        updateFormula(cClassGUID,cess,"税率");
        //速算扣除数
        String iQuickDebuct = getiQuickDebuct(cessList);
        updateFormula(cClassGUID,iQuickDebuct,"速算扣除数");
    }

    public String getYingfa(List<Map> list) {
        //应发合计
        StringBuffer sb = new StringBuffer("0");
        // Example: rows A(iProperty 1), B(2), C(1) give "0 + [A] + [C]". The leading "0" keeps the
        // expression valid when no row matches, and iProperty must come back as Short for the
        // cast.
        for (Map map : list) {
            int iProper = ((Short) map.get("iProperty")).shortValue();
            //应发为1
            if (iProper == 1) {
                sb.append(" + [").append((String) map.get("cClassItemName"))
                    .append("]");
            }
        }
        String yinfa = sb.toString();
        //应发合计

        return yinfa;
    }

    public String getKoukuan(List<Map> list) {
        //应扣总计子项
        StringBuffer sb = new StringBuffer("0");
        // Same scheme as getYingfa but for iProperty 2: rows B(2) and D(2) give "0 + [B] + [D]".
        for (Map map : list) {
            int iProper = ((Short) map.get("iProperty")).shortValue();
            //扣款为2
            if (iProper == 2) {
                sb.append(" + [").append((String) map.get("cClassItemName"))
                    .append("]");
            }
        }
        String yinkou = sb.toString();
        //应扣总计子项

        return yinkou;
    }

    public String getNaShui(List<Map> list) {
        //获取计算纳税基数
        StringBuffer sb = new StringBuffer("0");
        for (Map map : list) {
            int iProper = ((Short) map.get("iProperty")).shortValue();
            int iNoTax = ((Short) map.get("iNoTax")).shortValue();
            //应发为1免税为0
            if (iProper == 1 && iNoTax == 0) {
                sb.append(" + [").append((String) map.get("cClassItemName"))
                    .append("]");
                //扣款为2且iNoTax为1
            } else if (iProper == 2 && iNoTax == 1) {
                sb.append(" - [").append((String) map.get("cClassItemName"))
                    .append("]");
            }
        }
        String TaxBasic = sb.toString();
        //到此获取计算纳税基数
        return TaxBasic;
    }

    public String getCess(List<Map> list) {
        StringBuffer sb = new StringBuffer();
        String str = "case ";
        // Each row with imax adds " when [A]<=imax then rate/100", and a row with null imax adds
        // the else branch and "end". The expression therefore closes only if such a row exists and
        // comes last. Example: (1500, 3) and (null, 45) give "case  when [A]<=1500 then 0.03 else
        // 0.45 end", with the rate divided as a float.
        for (Map map : list) {
            String str1 = " when [A]<=";
            if (map.get("imax") != null) {
                //如果有最大值
                sb.append(str1).append(map.get("imax")).
                    //直接转换为百分比
                    append(" then ").append(((BigDecimal) map.get("iTaxRate")).
                                            floatValue() / 100);
            } else {
                sb.append(" else ").append(((BigDecimal) map.get("iTaxRate")).
                                           floatValue() / 100).append(" end");
            }
        }
        return str + sb.toString();
    }

    public String getiQuickDebuct(List<Map> list) {
        StringBuffer sb = new StringBuffer();
        String str = "case ";
        // Same case layout as getCess, but each branch yields the quick deduction. A null value or
        // the text "null" becomes 0, and other values go through BigDecimal.toPlainString to avoid
        // exponent notation. Example: (1500, 0) and (null, 105) give "case  when [A]<=1500 then 0
        // else 105 end".
        for (Map map : list) {
            String str1 = " when [A]<=";
            if (map.get("imax") != null) {
                //如果有最大值
                sb.append(str1).append(map.get("imax")).
                    append(" then ").append((map.get("iQuickDebuct") != null
                                             && !map.get("iQuickDebuct").
                                             equals("null")) ?
                                            new BigDecimal(map.get(
                    "iQuickDebuct").toString()).toPlainString() : 0);
            } else {
                sb.append(" else ").append((map.get("iQuickDebuct") != null
                                            && !map.get("iQuickDebuct").equals(
                        "null")) ?
                                           new BigDecimal(map.get(
                                               "iQuickDebuct").toString()).
                                           toPlainString() : 0).append(" end");
            }
        }
        return str + sb.toString();
    }

    public String getKoukuan2(List<Map> list) {
        //应扣总计子项 去掉本次税额
        StringBuffer sb = new StringBuffer("0");
        for (Map map : list) {
            int iProper = ((Short) map.get("iProperty")).shortValue();
            //扣款为2
            if (iProper == 2) {
                sb.append(" + [").append((String) map.get("cClassItemName"))
                    .append("]");
            }
        }
        // Unlike getKoukuan, [本次税额] is always replaced with 0, whatever the class's tax setting.
        String yingkou = sb.toString().replace("[本次税额]", "0");
        //应扣总计子项 去掉本次税额

        return yingkou;
    }


    //如果修改某一种税率方式 需要修改所有引用该税率方式的工资类别中的税率公式
    public void updateTaxAndQuickDebuct(String iTaxType) {
        // Tax type "3" leaves all formulas unchanged.
        if ("3".equals(iTaxType)) {
            return;
        }
        List<Map> cessList = db.getListResult("select ilevel,imin,imax,iTaxRate,iQuickDebuct from wa_taxratetableline where iTaxType=? order by ilevel",new Object[]{iTaxType});
        String cess = getCess(cessList);
        // Items are matched by iItemID 13 here and 14 below, not by item name as in updateFormula.
        db.update("update WA_ClassItem set cFormula=? where cClassGUID in (select cGUID from wa_class where iTaxSetting=?) and iItemID=13",
                  new Object[]{cess,iTaxType});
        //修改税率之后 速算扣除数也要修改一遍
        String iQuickDebuct = getiQuickDebuct(cessList);
        db.update("update WA_ClassItem set cFormula=? where cClassGUID in (select cGUID from wa_class where iTaxSetting=?) and iItemID=14",
                  new Object[]{iQuickDebuct,iTaxType});
    }
    
    public void updateFormula(String cClassGUID, String value, String ItemName){
        // Overwrites the formula of the item whose class GUID and name match exactly; if nothing
        // matches, nothing changes. The arguments are also printed to standard output.
        System.out.println(cClassGUID+" "+value+" "+ItemName);
        db.update("update WA_ClassItem set cFormula=? where cClassGUID=? and cClassItemName=?",
                new Object[] { value , cClassGUID , ItemName });
    }
}
