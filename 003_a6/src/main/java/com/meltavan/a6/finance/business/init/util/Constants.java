/*
 * Holds shared codes and message texts: the numeric-type selectors read by MathUtil, the GL and TX
 * system codes used by setInitState, preference names, table names, and reconciliation and balance
 * messages. Some texts act as markers. terminate searches trial-balance results for the year and
 * opening unequal prefixes, so editing those strings changes what counts as a failure.
 */
package com.meltavan.a6.finance.business.init.util;

/**
 * INT_TYPE_CUR (1) and INT_TYPE_QTY (2) are the only type values MathUtil maps to a precision or
 * maximum error. Any other value gets -1 or null.
 */
public class Constants {

    /**
     * 数值类型：金额
     */
    public static int INT_TYPE_CUR = 1;
    /**
     * 数值类型：数量
     */
    public static int INT_TYPE_QTY = 2;

    public static String STR_SYSCODE_PL = "1";

    /**
     * Bound as the second parameter of the first setInitState update.
     */
    public static String STR_SYSCODE_GL = "GL";

    /**
     * Bound as the second parameter of the second setInitState update.
     */
    public static String STR_SYSCODE_TX = "TX";

    /**
     * 系统参数名：金额保留位数
     */
    public static String STR_PARAM_MAXERROR_CURR = "GL_Param_CurrDecLen";
    /**
     * 系统参数名：数量保留位数
     */
    public static String STR_PARAM_MAXERROR_QTY = "GL_Param_QtyDecLen";
    /**
     * 系统参数名：单价保留位数
     */
    public static String STR_PARAM_MAXERROR_PRICE = "GL_Param_PriceDecLen";
    /**
     * 系统参数名：是否启用期初明细账校验
     */
    public static String STR_PARAM_IsIniCheckDetail = "GL_Param_IsIniCheckDetail";

    /**
     * 平衡性校验错误信息，总账科目期初本币金额不等于下级科目之和
     */
    public static String STR_ERROR_BALANCE_INITAMT = "总账科目cName[cCode]不等于下级科目期初本币金额之和。";
    /**
     * 平衡性校验错误信息，总账科目年累计借方本币金额不等于下级科目之和
     */
    public static String STR_ERROR_BALANCE_YEARDEBITAMT = "总账科目cName[cCode]不等于下级科目年累计借方本币金额之和。";
    /**
     * 平衡性校验错误信息，总账科目年累计贷方本币金额不等于下级科目之和
     */
    public static String STR_ERROR_BALANCE_YEARCREDITAMT = "总账科目cName[cCode]不等于下级科目年累计贷方本币金额之和。";
    /**
     * 平衡性校验错误信息，总账科目期借方发生本币金额不等于下级科目之和
     */
    public static String STR_ERROR_BALANCE_DEBITAMT = "总账科目cName[cCode]不等于下级科目期借方发生本币金额之和。";
    /**
     * 平衡性校验错误信息，总账科目期贷方发生本币金额不等于下级科目之和
     */
    public static String STR_ERROR_BALANCE_CREDITAMT = "总账科目cName[cCode]不等于下级科目期贷方发生本币金额之和。";

    /**
     * 试算平衡公式
     */
    public static String STR_BALANCE_FOMULA_EQUAL = "资产 = 负债 + 权益";
    /**
     * terminate detects an imbalance by searching for the ≠ character itself, not this whole
     * string.
     */
    public static String STR_BALANCE_FOMULA_UNEQUAL = "资产 ≠ 负债 + 权益";
    /**
     * 年发生额试算平衡
     */
    public static String STR_BALANCE_YEARDC_EQUAL = "年发生额借贷平衡";
    /**
     * terminate treats any yearly result containing this prefix as a failure. The trailing colon
     * separates the prefix from the difference that follows in the result text.
     */
    public static String STR_BALANCE_YEARDC_UNEQUAL = "年发生额借贷相差：";
    /**
     * 期初余额试算平衡
     */
    public static String STR_BALANCE_INITDC_EQUAL = "期初借贷平衡";
    /**
     * terminate treats any opening-balance result containing this prefix as a failure. Keep it
     * distinct from the balanced text at the line above.
     */
    public static String STR_BALANCE_INITDC_UNEQUAL = "期初借贷相差：";

    /**
     * 账簿中文名称
     */
    public static String STR_ACCTBOOKNAME_ZZ = "总账";
    public static String STR_ACCTBOOKNAME_MINGXI = "明细账";
    public static String STR_ACCTBOOKNAME_FUZHU = "辅助账";
    public static String STR_ACCTBOOKNAME_WANGLAI = "往来账";

    /**
     * 账簿期初对账错误信息，
     */
    public static String STR_ERROR_CHECK_INITAMT = "acctBookNameiYear年iMonth期间cName[cCode]科目期初本币金额与accountBookName上该科目的本币金额不等，相差：";
    /**
     * Like the amount message, this holds the literal tokens acctBookName, iYear, iMonth, cName,
     * cCode and accountBookName verbatim. They are plain words, not String.format specifiers.
     */
    public static String STR_ERROR_CHECK_INITQTY = "acctBookNameiYear年iMonth期间cName[cCode]科目期初数量与accountBookName上该科目的数量不等，相差：";
    /**
     * Unlike the two messages above, this one has no trailing colon, because no difference follows
     * it.
     */
    public static String STR_ERROR_CHECK_NOTEXSIT = "acctBookNameiYear年iMonth期间cName[cCode]科目没有对应的accountBookName";

    /**
     * 税务会计启用期间与总账管理启用期间不一致提示
     */
    public static String STR_ERROR_CHECK_TXINITANDGLINIT = "税务会计启用期间和总账管理启用期间不一致，\n请在总账管理中做反初始化操作。";
    /**
     * 对账状态
     */
    public static String STR_CHECK_EQUAL = "对账平衡";
    public static String STR_CHECK_UNEQUAL = "对账不平衡";

    /**
     * 不能由他人修改结束初始化记录提醒文字
     */
    public static String STR_ALERT_NO_BY_ONESELF = "您不能修改他人的结束初始化记录";
    /**
     * 不能修改当前期间，仅仅允许建账期间做修改提醒文字
     */
    public static String STR_ALERT_NOT_INIT = "当前期间非建账期间，不允许反结束初始化";
    /**
     * 已经存在记账凭证，请先反记账，再反结束初始化
     */
    public static String STR_ALERT_VOUCHER_EXIST = "已经存在记账凭证，请先反记账数据，再反结束初始化！";
    /**
     * 已经存在核销过的往来数据，请先反核销，再反结束初始化
     */
    public static String STR_ALERT_INIT_CHECKED = "已经存在核销过的往来初始数据，请先反核销，再反结束初始化！";
    /**
     * 成功结束初始化
     */
    public static String STR_SUCCESSFUL_TERMINATED = "结束初始化成功";
    /**
     * 成功反初始化
     */
    public static String STR_SUCCESSFUL_REINIT = "反初始化成功";
    
    /**
     * 结束初始化、反初始化，操作失败
     */
    public static String STR_FAILED_OPERATION = "操作失败";

    /**
     * 科目自由项档案表名称
     */
    public static String STR_TABLE_DEPT = "CM_Department";
    public static String STR_TABLE_CUST = "CM_Customer";
    public static String STR_TABLE_SUP = "CM_Supplier";
    public static String STR_TABLE_EMP = "CM_Employee";
    /**
     * Ten item-type table names numbered 00001 to 00010, each in zero-padded five-digit form.
     */
    public static String STR_TABLE_ACCTITEMTYPE1 = "GL_AcctIItemType00001";
    public static String STR_TABLE_ACCTITEMTYPE2 = "GL_AcctIItemType00002";
    public static String STR_TABLE_ACCTITEMTYPE3 = "GL_AcctIItemType00003";
    public static String STR_TABLE_ACCTITEMTYPE4 = "GL_AcctIItemType00004";
    public static String STR_TABLE_ACCTITEMTYPE5 = "GL_AcctIItemType00005";
    public static String STR_TABLE_ACCTITEMTYPE6 = "GL_AcctIItemType00006";
    public static String STR_TABLE_ACCTITEMTYPE7 = "GL_AcctIItemType00007";
    public static String STR_TABLE_ACCTITEMTYPE8 = "GL_AcctIItemType00008";
    public static String STR_TABLE_ACCTITEMTYPE9 = "GL_AcctIItemType00009";
    public static String STR_TABLE_ACCTITEMTYPE10 = "GL_AcctIItemType00010";

    /**
     * The private constructor prevents instantiation; every member is static.
     */
    private Constants() {
    }

}
