/*
 * Reads a value saved in an earlier pre-filled report. The formula gives a quoted cell location
 * and a period flag. getPeriod turns the flag into a period, "0" meaning none. The cell is then
 * read from TX_INTAXPreReportCell for the report matching year, period, inquire mode and type
 * 'yj'. Year, period and inquire mode come from the report parameters' defined-parameter map.
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.cal.ParseException;
import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.util.NumberUtil;
import com.meltavan.a6.finance.business.util.ReportUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public class PreValue extends SqlFormula {

    @Override
    public boolean validate() {
        return false;
    }

    @Override
    public String compiler(String formula, ReportParams params)
            throws ParseException {
        return null;
    }

    //公式调用的方法，返回的值根据所查项目来决定
    @Override
    public Object evaluate(String formula, ReportParams params) throws Exception {
        formula = formula.replaceAll("\\s", "");
        // Drops a 9-character function prefix plus the opening bracket, and the trailing bracket.
        formula = formula.substring(9, formula.length() - 1);//取中间值
        String[] array = formula.split(",");
        Map<String, String> map = new HashMap<String, String>();
        // Quotes are stripped and the location upper-cased before it is converted to a cell id.
        String location = dropContainMark(array[0]).toUpperCase();   //存储该项目在报表中的位置（规定为对应的cellID）
        String formulaPeriod = array[1];               //查算的期间,为0表示当期,否则取之前最近的预提期间
        // An empty label map is passed, so the conversion works from the location text alone.
        String bFormula = ReportUtil.transferCelltoId("_0_0_0_", new HashMap<String, String>(), location);
        map.put("cellId", bFormula);
        Map defineMap = new HashMap();
        defineMap = params.getDefinedParam();    //年份以及期间
        map.put("iYear", ObjectUtils.toString(defineMap.get("iYear")));
        String period = getPeriod(params, formulaPeriod);      //获取该公式得到的查算期间,如果是0，则这个公式返回的就是0
        String type = ObjectUtils.toString(defineMap.get("cInquireMode"));        //查账模式
        // A resolved period of "0" means there is no earlier period, so 0 comes back without
        // querying.
        if ("0".equals(period)) {
            return 0;
        }
        map.put("iPeriod", period);
        map.put("cInquireMode", type);
        String sql = "select cData from " +
                "TX_INTAXPreReportCell t where t.cReportID = (select cGUID from TX_INTAXPreReport where iYear = {iYear} and iPeriod = {iPeriod} and cInquireMode={cInquireMode}  and itype='yj' ) " +
                " and t.cCellId = {cellId}";
        DbSvr dbSvr = DbSvr.getDbService(null);
        Eso eso = new SqlInfo(sql).getEso(map);
        String i = "";
        try {
            i = dbSvr.getStringResult(eso.getSql(), eso.getParams());
        } catch (Exception e) {
            throw new CodeException("finance_re_formula.checkData", new String[]{params.getIrptyear(), period});
        }
        return NumberUtil.toBigDecimal(i);
    }

    /**
     * 得到查算的期间，但如果是年初期则直接返回0
     *
     * @param params
     * @param formulaPeriod 公式输入的期间
     * @return
     * @throws NumberFormatException
     */
    private String getPeriod(ReportParams params, String formulaPeriod) {
        Map defineMap = new HashMap();
        defineMap = params.getDefinedParam();         //返回填报界面的年份及期间
        String period = ObjectUtils.toString(defineMap.get("iPeriod"));
        // Only the exact flag "0" selects the current period; any other flag looks for the latest
        // earlier period.
        if (formulaPeriod.equals("0"))          //查算期间为0  表示当期
        {
            return period;
        }
        // January has no earlier period in the same year, so "0" tells evaluate to return 0.
        if ("1".equals(period))      //当前为1月，本年没有之前的期间
        {
            return "0";    //模拟年初期
        }

        Map<String, String> map = new HashMap<String, String>();     //查询当年本期之前最大的预提期间

        map.put("iYear", ObjectUtils.toString(defineMap.get("iYear")));
        map.put("iPeriod", period);
        map.put("cInquireMode", ObjectUtils.toString(defineMap.get("cInquireMode")));
        // Example: current period 5 with saved reports for periods 2 and 4 gives 4.
        String sql = "select Max(iperiod) from TX_INTAXPreReport where iYear = {iYear} and cInquireMode = {cInquireMode} and iPeriod <{iPeriod}";
        DbSvr dbSvr = DbSvr.getDbService(null);
        Eso eso = new SqlInfo(sql).getEso(map);
        Number i = 0;
        i = dbSvr.getNumberResult(eso.getSql(), eso.getParams());
        // No earlier saved report makes MAX return null, which maps to "0".
        if (i == null) {
            return "0";
        } else {
            return String.valueOf(i.intValue());
        }

    }

    /**
     * Drops the first and last characters; input shorter than two characters makes substring
     * throw.
     */
    public String dropContainMark(String str) {
        int length = str.length();
        return str.substring(1, length - 1);

    }
}
