package com.meltavan.a6.finance.business.fa.model;

import com.meltavan.a6.finance.business.base.service.PeriodInfoService;
import com.meltavan.a6.finance.business.fa.service.CardService;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * Monthly rate is 2 / life periods applied to the remaining net value. In the last two years, the
 * net value less the residual is spread evenly over 24 months.
 */
public class DiploidBalanceDegressionDepr extends BaseMethodDepr
{

    public DeprLine calMonthDepr(Card card)
    {
        DeprLine result = new DeprLine(card);
        // Returns zero amount and rate before any division by the life.
        if(card.getILifeYears().compareTo(BigDecimal.ZERO) == 0){//使用年限为零
            result.setDepr(BigDecimal.ZERO);
            result.setMonthRate(BigDecimal.ZERO);
            return result;
        }
        Map initYearMap = getInitYearMap(card);//查询折旧初始年或月相关信息
        BigDecimal iOrgAMT = new BigDecimal(MapUtils.getString(initYearMap, "iOrgAMT"));
        BigDecimal iAccudepr = new BigDecimal(MapUtils.getString(initYearMap, "iAccudepr"));//年初累计折旧
        BigDecimal iAMiuValueRead = new BigDecimal(MapUtils.getString(initYearMap, "iAMiuValueRead"));
        // intValue truncates, so 62 periods gives 5.17 and then 5, despite the ceiling rounding.
        int iLifeYear = card.getILifePeriods().divide(new BigDecimal(12),2,BigDecimal.ROUND_CEILING).intValue();//取整 使用年限
        BigDecimal oldRate = new BigDecimal("2").divide(card.getILifePeriods(),this.getMonthRatePrecision(),BigDecimal.ROUND_HALF_UP);//用年限推算出的比率
        int iPeriodsUsed = card.getIPeriodsUsed().intValue();//已用期间
        BigDecimal iInitYearAccudepr = BigDecimal.ZERO;//年初应计提的月折旧
        iAccudepr = BigDecimal.ZERO;//期初累计折旧
        // Rebuilds the declining balance year by year from start-year values. It stops at the year
        // holding the used periods, or before the last two years. E.g. life 60, used 14: years 1
        // and 2 run, so iInitYearAccudepr is year 2's monthly amount.
        for(int iUsedYear=1;iPeriodsUsed>=(iUsedYear-1)*12 &&iUsedYear<=iLifeYear-2;iUsedYear++)
        {
            iInitYearAccudepr = iOrgAMT.subtract(iAccudepr).subtract(iAMiuValueRead).multiply(oldRate);
            // The 4 is BigDecimal.ROUND_HALF_UP.
            iAccudepr = iAccudepr.add(iInitYearAccudepr.multiply(new BigDecimal(12))).setScale(this.getMonthDeprPrecision(), BigDecimal.ROUND_HALF_UP);
        }
        // Example: original 10000, accumulated 7840, no impairment, residual 5%. Then (10000 -
        // 7840 - 500) / 24 gives 69.17 a month at two decimals.
        if(isInLastTowYear(card)){
            BigDecimal iDeprRate = this.getMonthRate(card);
            result.setMonthRate(iDeprRate);
            result.setDepr(iOrgAMT.subtract(iAccudepr).subtract(iAMiuValueRead).subtract(iOrgAMT.multiply(card.getIresiDueValRate().divide(new BigDecimal(100)))).divide(new BigDecimal(24), this.getMonthDeprPrecision(), BigDecimal.ROUND_HALF_UP));
        }else{
            result.setMonthRate(this.getMonthRate(card));
            result.setDepr(iInitYearAccudepr);
        }
        return result;
    }
    /**
     * 获取折旧初始年及月或当前值（非期初建账卡片）
     * @param card 卡片
     * @return Map
     */
    private Map getInitYearMap(Card card){
        // All three keys are always put. calMonthDepr parses their string forms, so a null value
        // fails there.
        Map result = new HashMap();
        Map initYearPeriod = getInitYearPeriod(card);
        CardService cs = new CardService();
        FixAccount cardFixAccount = cs.loadCardFixAccount(card.getCcardid(),
           MapUtils.getString(initYearPeriod, "iYear"),MapUtils.getString(initYearPeriod, "iMonth")
           );//折旧开始年或月数据
        // With no ledger row for the start period, the card's own values are used. Its accumulated
        // depreciation counts only once 12 or more periods are used.
        if(MapUtils.isEmpty(cardFixAccount))
        {
            result.put("iOrgAMT", card.getIValueAMT());
            if(card.getIPeriodsUsed().intValue()>=12){ 
                result.put("iAccudepr", card.getAccudepr());
            }else{
                result.put("iAccudepr", BigDecimal.ZERO);
            }
            result.put("iAMiuValueRead", card.getIAMiuValueRead());
        }else{
            // A zero opening original value falls back to that period's debit original value,
            // together with its credit-side depreciation and impairment.
            if(cardFixAccount.getIinitOrgAMT().compareTo(BigDecimal.ZERO)==0){
                result.put("iOrgAMT", cardFixAccount.getIdebitOrgAMT());
                result.put("iAccudepr", cardFixAccount.getIcreditdepr());
                result.put("iAMiuValueRead", cardFixAccount.getIcreditAMiuVR());
            }else{
                result.put("iOrgAMT", cardFixAccount.getIinitOrgAMT());
                result.put("iAccudepr", cardFixAccount.getIinitdepr());
                result.put("iAMiuValueRead", cardFixAccount.getIinitAMiuVR());
            }
            //小于一年 期初按0进行计算
            if(card.getIPeriodsUsed().intValue()<12){
                result.put("iAccudepr",BigDecimal.ZERO);
            }
        }
        
        return result;
    }
    /**
     * 获取折旧期初期间点对应的一折旧年（折旧初始年）
     * @param card
     * @return iYear
     *            iMonth
     */
    private Map getInitYearPeriod(Card card){
        Map result = new HashMap();
        PeriodInfoService pis = new PeriodInfoService();
        Map curPeriod = pis.getCurrentPer("FA");
        int curYear = MapUtils.getIntValue(curPeriod, "iYear");
        int curMonth = MapUtils.getIntValue(curPeriod, "iMonth");
        int iPeriodsUsed = card.getIPeriodsUsed().intValue();//已用期间
        //计算初始年与当前年之间的月差
        int backPeriod = iPeriodsUsed%12; //不足一年的月数
        int iYear,iMonth;
        if(curMonth>backPeriod){//当月不跨年
            iYear = curYear;
            iMonth = curMonth-backPeriod;
        }else{//跨年
            iYear = curYear-1;
            iMonth = (curMonth-backPeriod)+12;
        }
        int initYear = 0 ,initMonth = 0;
        if(card.isInitCard()){//期初建账，从期初期间算
            Map initPeriod = pis.getInitPeriod("FA");
            initYear = MapUtils.getIntValue(initPeriod, "iYear");
            initMonth = MapUtils.getIntValue(initPeriod, "iMonth");
        }else{
            // cnewyear and cnewperiod must be numeric strings; parseInt throws otherwise, null
            // included.
            initYear = Integer.parseInt(card.getCnewyear());
            initMonth = Integer.parseInt(card.getCnewperiod());
        }
        // Clamps to the card's own start period. Equality also clamps, so isInitPeriod is 1
        // whenever the start equals it.
        if(iYear<initYear||(iYear==initYear&&iMonth<=initMonth)){
            iYear=initYear;
            iMonth= initMonth;
            result.put("isInitPeriod", 1);
        }
        result.put("iYear", iYear);
        result.put("iMonth", iMonth);
        return result;
    }

    /**
     * 按会计期间算折旧率
     */
    public BigDecimal getMonthRate(Card card)
    {
        BigDecimal iLifePeriods = card.getILifePeriods();
        // Example with 60 life periods and 5% residual: 2/60 ≈ 0.0333 before the last two years,
        // and 0.95/60 ≈ 0.0158 after.
        if(!isInLastTowYear(card)){
            return new BigDecimal("2").divide(iLifePeriods,this.getMonthRatePrecision(),BigDecimal.ROUND_HALF_UP);
        }else{
            BigDecimal iResiDueValRate = card.getIresiDueValRate();
            return (BigDecimal.ONE.subtract(iResiDueValRate.divide(new BigDecimal(100)))).divide(iLifePeriods, this.getMonthRatePrecision(), BigDecimal.ROUND_HALF_UP);
        }
    }
    /**
    *判断是否为年限的后两年
    */
    public boolean isInLastTowYear(Card card){
    	//算出底差月
    	BigDecimal iLifePeriods = card.getILifePeriods();//使用年限
    	BigDecimal iPeriodsUsed = card.getIPeriodsUsed();//已用期间
    	// Remaining periods / 12 of at most 2 counts as the last two years. Life 60 with 36 used
    	// gives exactly 2, so true; 35 used gives 2.083, so false. A negative remainder is also
    	// true.
    	if(iLifePeriods.subtract(iPeriodsUsed).divide(new BigDecimal("12"), 9, BigDecimal.ROUND_HALF_UP).compareTo(new BigDecimal("2"))>0){
    		return false;
    	}
    	return true;
    }
}
