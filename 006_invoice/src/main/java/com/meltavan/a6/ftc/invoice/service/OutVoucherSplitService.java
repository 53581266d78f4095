/*
 * Splits the tax lines of a sales voucher into one row per customer, prorating the tax amount over
 * the lines of the opposite accounts. doSplit hands vouchers whose source is "fap" to a handler
 * from VouGenInvBeforeFactory. For other vouchers it loads the voucher lines, and findNeedSplit
 * sorts them: tax lines (iTaxAccount "1") go to needSplitLines, and all other lines are grouped by
 * cAcctGUID in oppAccountLines, with amounts merged per customer. splitOne then reads those groups
 * for each tax line. The two fields hold the state between these steps and are reset at the start
 * of each non-fap doSplit call.
 */
package com.meltavan.a6.ftc.invoice.service;

import com.meltavan.a6.ftc.invoice.service.voucher.IVouGenInvBefore;
import com.meltavan.a6.ftc.invoice.service.voucher.VouGenInvBeforeFactory;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.db.DbSvr;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 销项凭证处理
 */
public class OutVoucherSplitService implements IVoucherSplitService
{
    private DbSvr dbsvr = DbSvr.getDbService(null);
    /**
     * 需要拆分的行
     */
    private List<Map> needSplitLines = new ArrayList<Map>();
    /**
     * 科目对应的对方科目行
     */
    private Map<String, List<Map>> oppAccountLines = new HashMap<String, List<Map>>();

    /**
     * 小数位数
     */
    private int dec = Integer.parseInt(Prefer.get("A6_TX_TaxRateDecLen"));

    /**
     * 拆分销项凭证
     */
    @Override
    public List<Map> doSplit(String voucherId)
    {
        //FAP系统来源的凭证单独处理
        if (Util.getVouSource(voucherId).equals("fap"))
        {
            // A fap voucher skips the split below entirely. The handler receives the voucher ID
            // and the direction "out".
            VouGenInvBeforeFactory factory =new VouGenInvBeforeFactory();
            IVouGenInvBefore handler = factory.getHandler(voucherId,"out");
            return handler.handle();
        }

        //查询凭证行
        List<Map> voucherlineList = getVoucherline(voucherId);
        // findNeedSplit only appends, so both fields are cleared here to drop lines from an
        // earlier call on the same instance.
        needSplitLines = new ArrayList<Map>();
        oppAccountLines = new HashMap<String, List<Map>>();
        //查找需要拆分的行 以及生成以会计科目ID为KEY,凭证行为值的Map
        findNeedSplit(voucherlineList);
        List<Map> resultList = new ArrayList<Map>();

        for (Map map : needSplitLines)
        {
            // splitOne always returns at least one row per tax line.
            resultList.addAll(splitOne(map));
        }
        //没有拆分结果时返回需要拆分的行
        if (resultList.isEmpty())
        {
            // Because splitOne never returns an empty list, resultList is empty only when there
            // were no tax lines, so this returns an empty list.
            return needSplitLines;
        }
        return resultList;
    }

    /**
     * 读取凭证行
     *
     * @param voucherId
     * @return
     */
    @Override
    public List<Map> getVoucherline(String voucherId)
    {

        // The voucher ID is the single positional parameter of the mapped query.
        return dbsvr.queryIdForList("deal_TXVoucher.queryVoucherline_receiving",
                new Object[]{
                        voucherId
                });
    }

    /**
     * 找出需要拆分的行
     *
     * @param voucherlineList
     */
    public void findNeedSplit(List<Map> voucherlineList)
    {
        for (Map m : voucherlineList)
        {
            String iTaxAccount = MapUtils.getString(m, "iTaxAccount");
            // Only the exact string "1" marks a tax line. Every other line, including one with a
            // null flag, is treated as a possible opposite-account line.
            if (null != iTaxAccount && "1".equals(iTaxAccount))
            {
                needSplitLines.add(m);
            }
            else
            {
                String acctid = MapUtils.getString(m, "cAcctGUID");
                List list = oppAccountLines.get(acctid);
                if (list == null)
                {
                    list = new ArrayList();
                }
                // addOppLine merges the line into an existing entry for the same customer, or
                // appends it. The list is then stored back under its account ID.
                list = addOppLine(list, m);
                oppAccountLines.put(acctid, list);
            }
        }
    }


    /**
     * 拆分一行凭证行
     *
     * @param oneVoucherline
     * @return
     */
    public List<Map> splitOne(Map oneVoucherline)
    {
        // Splits one tax line over the customers on its opposite accounts. A tax line with a debit
        // amount is split by each customer's credit amount, and one with a credit amount by each
        // customer's debit amount. Example: credit 130 against customers A (debit 300) and B
        // (debit 700) gives totalLocal 1000. A gets 130×300/1000 = 39 and B, as the last row, gets
        // the remaining 91. Foreign amounts follow the same steps with total and remain.
        List<Map> resultList = new ArrayList<Map>();

        //对方科目
        String oppAccts = MapUtils.getString(oneVoucherline, "cOppAcctGUID");

        String cCode = MapUtils.getString(oneVoucherline, "cCode");
        String iRows = MapUtils.getString(oneVoucherline, "irows");
        String cVouTypeGUID = MapUtils.getString(oneVoucherline, "cVouTypeGUID");
        String cVouTypeName = MapUtils.getString(oneVoucherline, "cVouTypeName");
        String cAcctGUID = MapUtils.getString(oneVoucherline, "cAcctGUID");
        String dVouDate = MapUtils.getString(oneVoucherline, "dVouDate");
        String iYear = MapUtils.getString(oneVoucherline, "iYear");
        String iMonth = MapUtils.getString(oneVoucherline, "iMonth");
        String iStatus = MapUtils.getString(oneVoucherline, "iStatus");
        String cCustGUID = MapUtils.getString(oneVoucherline, "cCustGUID");
        //已存在客户的不用去拆分
        if (StringUtils.isNotBlank(cCustGUID))
        {
            // A tax line that already names a customer is returned unchanged.
            resultList.add(oneVoucherline);
            return resultList;
        }

        //对方科目不为空
        if (oppAccts != null)
        {
            // cOppAcctGUID holds comma-separated account IDs. An ID with no group in
            // oppAccountLines adds no rows.
            String[] arr = oppAccts.split(",");
            //对方科目对应的会计科目行
            List<Map> opplinelist = new ArrayList();
            for (String acctId : arr)
            {
                List oppLines = oppAccountLines.get(acctId);
                if (oppLines != null)
                {
                    opplinelist.addAll(oppLines);
                }
            }

            // Each total is the debit sum of the opposite lines, or the credit sum when the debit
            // sum is zero; see calcTotal and calcTotalLocal.
            BigDecimal total = calcTotal(opplinelist);
            BigDecimal totalLocal = calcTotalLocal(opplinelist);
            //剩余拆分未完结金额
            BigDecimal remain = new BigDecimal(0);
            BigDecimal remainLocal = new BigDecimal(0);
            BigDecimal iDebitAMT = Util.setNormalZero((BigDecimal) MapUtils.getNumber(oneVoucherline, "iDebitAMT"));
            BigDecimal iCreditAMT = Util.setNormalZero((BigDecimal) MapUtils.getNumber(oneVoucherline, "iCreditAMT"));
            BigDecimal iDebitAMT_F = Util.setNormalZero((BigDecimal) MapUtils.getNumber(oneVoucherline, "iDebitAMT_F"));
            BigDecimal iCreditAMT_F = Util.setNormalZero((BigDecimal) MapUtils.getNumber(oneVoucherline, "iCreditAMT_F"));
            // remainLocal takes the last non-zero of the local amounts, and remain the last
            // non-zero of the foreign-currency amounts.
            if (iDebitAMT.compareTo(BigDecimal.ZERO) != 0)
            {
                remainLocal = iDebitAMT;
            }
            if (iCreditAMT.compareTo(BigDecimal.ZERO) != 0)
            {
                remainLocal = iCreditAMT;
            }

            if (iDebitAMT_F.compareTo(BigDecimal.ZERO) != 0)
            {
                remain = iDebitAMT_F;
            }
            if (iCreditAMT_F.compareTo(BigDecimal.ZERO) != 0)
            {
                remain = iCreditAMT_F;
            }

            // The size marks which row is last, so that row can take the remainder.
            int length = opplinelist.size();


            for (Map m : opplinelist)
            {
                Map resultMap = new HashMap();
                // Each result starts as a copy of the tax line. The customer and voucher ID then
                // come from the opposite line, while the header fields stay those of the tax line.
                resultMap.putAll(oneVoucherline);

                resultMap.put("cCustGUID", m.get("cCustGUID"));


                resultMap.put("cAcctGUID", cAcctGUID);
                resultMap.put("cCode", cCode);
                resultMap.put("cVouGUID", m.get("cVouGUID"));
                resultMap.put("iRows", iRows);
                resultMap.put("cVouTypeGUID", cVouTypeGUID);
                resultMap.put("cVouTypeName", cVouTypeName);
                resultMap.put("dVouDate", dVouDate);
                resultMap.put("iYear", iYear);
                resultMap.put("iMonth", iMonth);
                resultMap.put("iStatus", iStatus);
                BigDecimal iDAMT = Util.setNormalZero((BigDecimal) MapUtils.getNumber(m, "iDebitAMT"));
                BigDecimal iCAMT = Util.setNormalZero((BigDecimal) MapUtils.getNumber(m, "iCreditAMT"));

                BigDecimal iDAMT_F = Util.setNormalZero((BigDecimal) MapUtils.getNumber(m, "iDebitAMT_F"));
                BigDecimal iCAMT_F = Util.setNormalZero((BigDecimal) MapUtils.getNumber(m, "iCreditAMT_F"));

                int i = opplinelist.indexOf(m);
                // Every row but the last gets a share rounded HALF_UP to dec places, where dec
                // comes from the preference A6_TX_TaxRateDecLen. Each share is subtracted from the
                // remainder.
                if (i != length - 1)
                {
                    if (iDebitAMT.compareTo(BigDecimal.ZERO) != 0)
                    {
                        BigDecimal iDebitAMT_temp = (iDebitAMT).multiply(iCAMT).divide(totalLocal, dec, BigDecimal.ROUND_HALF_UP);
                        resultMap.put("iDebitAMT", iDebitAMT_temp);
                        remainLocal = remainLocal.subtract(iDebitAMT_temp);
                    }

                    if (iCreditAMT.compareTo(BigDecimal.ZERO) != 0)
                    {
                        BigDecimal iCreditAMT_temp = (iCreditAMT).multiply(iDAMT).divide(totalLocal, dec, BigDecimal.ROUND_HALF_UP);
                        resultMap.put("iCreditAMT", iCreditAMT_temp);
                        remainLocal = remainLocal.subtract(iCreditAMT_temp);
                    }


                    if (iDebitAMT_F.compareTo(BigDecimal.ZERO) != 0)
                    {
                        BigDecimal iDebitAMT_F_temp = (iDebitAMT_F).multiply(iCAMT_F).divide(total, dec, BigDecimal.ROUND_HALF_UP);
                        resultMap.put("iDebitAMT_F", iDebitAMT_F_temp);
                        remain = remain.subtract(iDebitAMT_F_temp);
                    }

                    if (iCreditAMT_F.compareTo(BigDecimal.ZERO) != 0)
                    {
                        BigDecimal iCreditAMT_F_temp = (iCreditAMT_F).multiply(iDAMT_F).divide(total, dec, BigDecimal.ROUND_HALF_UP);
                        resultMap.put("iCreditAMT_F", iCreditAMT_F_temp);
                        remain = remain.subtract(iCreditAMT_F_temp);
                    }
                }
                else
                {
                    // The last row gets whatever is left after the earlier shares, so the split
                    // amounts add up exactly to the tax amount despite rounding.
                    if (iDebitAMT.compareTo(BigDecimal.ZERO) != 0)
                    {
                        resultMap.put("iDebitAMT", remainLocal);
                    }

                    if (iCreditAMT.compareTo(BigDecimal.ZERO) != 0)
                    {
                        resultMap.put("iCreditAMT", remainLocal);
                    }

                    if (iDebitAMT_F.compareTo(BigDecimal.ZERO) != 0)
                    {
                        resultMap.put("iDebitAMT_F", remain);
                    }

                    if (iCreditAMT_F.compareTo(BigDecimal.ZERO) != 0)
                    {
                        resultMap.put("iCreditAMT_F", remain);
                    }
                }
                resultList.add(resultMap);
            }

        }
        //没有对方科目行时返回原行
        if (resultList.isEmpty())
        {
            // If there are no opposite accounts, or none of them has lines, the tax line is
            // returned unchanged.
            resultList.add(oneVoucherline);
        }

        return resultList;
    }

    /**
     * 把相同的客户合并
     *
     * @param hasExistList
     * @param newOppLine
     */
    public List addOppLine(List<Map> hasExistList, Map newOppLine)
    {
        // Matches lines by cCustGUID. A line whose customer is null never matches and is appended
        // on its own. On a match, the four amounts are added into the existing map in place, and
        // the new line is dropped.
        String newOppCustId = MapUtils.getString(newOppLine, "cCustGUID");
        for (Map m : hasExistList)
        {
            String custId = MapUtils.getString(m, "cCustGUID");
            if (custId != null && custId.equals(newOppCustId))
            {
                BigDecimal iDebitAMT = Util.setNormalZero((BigDecimal) MapUtils.getNumber(m, "iDebitAMT"));
                BigDecimal iCreditAMT = Util.setNormalZero((BigDecimal) MapUtils.getNumber(m, "iCreditAMT"));
                BigDecimal iDebitAMT_F = Util.setNormalZero((BigDecimal) MapUtils.getNumber(m, "iDebitAMT_F"));
                BigDecimal iCreditAMT_F = Util.setNormalZero((BigDecimal) MapUtils.getNumber(m, "iCreditAMT_F"));

                BigDecimal oppiDebitAMT = Util.setNormalZero((BigDecimal) MapUtils.getNumber(newOppLine, "iDebitAMT"));
                BigDecimal oppiCreditAMT = Util.setNormalZero((BigDecimal) MapUtils.getNumber(newOppLine, "iCreditAMT"));
                BigDecimal oppiDebitAMT_F = Util.setNormalZero((BigDecimal) MapUtils.getNumber(newOppLine, "iDebitAMT_F"));
                BigDecimal oppiCreditAMT_F = Util.setNormalZero((BigDecimal) MapUtils.getNumber(newOppLine, "iCreditAMT_F"));

                m.put("iDebitAMT", iDebitAMT.add(oppiDebitAMT));
                m.put("iCreditAMT", iCreditAMT.add(oppiCreditAMT));
                m.put("iDebitAMT_F", iDebitAMT_F.add(oppiDebitAMT_F));
                m.put("iCreditAMT_F", iCreditAMT_F.add(oppiCreditAMT_F));

                return hasExistList;
            }
        }
        hasExistList.add(newOppLine);
        return hasExistList;
    }

    /**
     * 计算对方科目行的总额
     * 取借方金额合计，借方为零时取贷方金额合计
     *
     * @param list
     * @return
     */
    public BigDecimal calcTotal(List<Map> list)
    {
        // Sums the foreign debit and credit over all lines. The debit total is returned unless it
        // is zero, in which case the credit total is returned.
        BigDecimal iDebitAMT_F = new BigDecimal(0);
        BigDecimal iCreditAMT_F = new BigDecimal(0);
        for (Map m : list)
        {
            iDebitAMT_F = iDebitAMT_F.add(Util.setNormalZero((BigDecimal) MapUtils.getNumber(m, "iDebitAMT_F")));
            iCreditAMT_F = iCreditAMT_F.add(Util.setNormalZero((BigDecimal) MapUtils.getNumber(m, "iCreditAMT_F")));
        }
        if (iDebitAMT_F.compareTo(BigDecimal.ZERO) == 0)
        {
            return iCreditAMT_F;
        }
        return iDebitAMT_F;
    }

    private BigDecimal calcTotalLocal(List<Map> list)
    {
        // Local-currency counterpart of calcTotal, working on iDebitAMT and iCreditAMT.
        BigDecimal iDebitAMT = new BigDecimal(0);
        BigDecimal iCreditAMT = new BigDecimal(0);
        for (Map m : list)
        {
            iDebitAMT = iDebitAMT.add(Util.setNormalZero((BigDecimal) MapUtils.getNumber(m, "iDebitAMT")));
            iCreditAMT = iCreditAMT.add(Util.setNormalZero((BigDecimal) MapUtils.getNumber(m, "iCreditAMT")));
        }
        if (iDebitAMT.compareTo(BigDecimal.ZERO) == 0)
        {
            return iCreditAMT;
        }
        return iDebitAMT;
    }


    public static void main(String[] args)
    {
        // Runs doSplit on two voucher IDs and prints every row's four amounts. It needs a working
        // DbSvr connection and the A6_TX_TaxRateDecLen preference to be set.
        IVoucherSplitService service = new OutVoucherSplitService();
        List<Map> list = service.doSplit("292656887029991354");
        System.out.println(list);
        for (Map m : list)
        {
            System.out.println("iDebitAMT=" + m.get("iDebitAMT"));
            System.out.println("iCreditAMT=" + m.get("iCreditAMT"));
            System.out.println("iDebitAMT_F=" + m.get("iDebitAMT_F"));
            System.out.println("iCreditAMT_F=" + m.get("iCreditAMT_F"));
            System.out.println("------------");
        }

        list = service.doSplit("292656887029991206");
        System.out.println(list);
        for (Map m : list)
        {
            System.out.println("iDebitAMT=" + m.get("iDebitAMT"));
            System.out.println("iCreditAMT=" + m.get("iCreditAMT"));
            System.out.println("iDebitAMT_F=" + m.get("iDebitAMT_F"));
            System.out.println("iCreditAMT_F=" + m.get("iCreditAMT_F"));
            System.out.println("------------");
        }
    }
}
