/*
 * Holds fixed strings for reconciliation settings as public static final String constants, with no
 * methods. Each group pairs a parameter key, such as statementAllCheck, with the literal values
 * that key can hold: "y"/"n" for on/off switches, "sys"/"vou"/"new" for date modes and
 * "short"/"full" for mode choices. Code that reads a setting compares its stored value with these
 * literals, so a constant's value, not its name, is what has to match the stored data.
 */
package com.meltavan.a6.finance.business.ca.model;

public class ParamConstant {
	
	/**
	 * 
	 * 银行对账
	 */
	 //生成对账单时全部对账 
    public static final String statementAllCheck = "U3_CA_AllTally";
    
    /**
     * On and off values for statementAllCheck. The same "y"/"n" pair recurs for every switch
     * below, so a value alone does not tell which key it came from.
     */
    public static final String statementAllCheckSelected = "y";
    
    public static final String statementAllCheckUnSelected = "n";
    
    //生成对账单时生成凭证
    public static final String statementAllBuildVoucher = "U3_CA_AllVoucher";
    
    public static final String statementAllBuildVoucherSelected = "y";
    
    public static final String statementAllBuildVoucherUnSelected = "n";
  
    //银行账显示对方科目
    public static final String bankDirection = "U3_CA_BankDirection";
    
    /**
     * Values for bankDirection. "short" and "full" are also the values of the check-mode keys
     * below, so editing a literal here changes only this constant, not the others that share its
     * text.
     */
    public static final String bankDirection_debit = "short";
    
    public static final String bankDirection_credit = "full";
    
    //生成对账单时自动审核
    public static final String corpstatementSaveAutoNew = "U3_CA_BankAutoNew";
    
    public static final String corpstatementSaveAutoNewSelected = "y";
    
    public static final String corpstatementSaveAutoNewUnSelected = "n";
    
    //生成凭证时自动对账
    public static final String corpstatementSaveAutoCheck = "U3_CA_BankAutoTally";
    
    public static final String corpstatementSaveAutoCheckSelected = "y";
    
    public static final String corpstatementSaveAutoCheckUnSelected = "n";
    
    //对账时默认对账凭证日期
    public static final String checkDateMode = "U3_CA_BankTallyDate";
    
    /**
     * Three date modes read under checkDateMode. The cash group below uses the same three literals
     * under cashCheckDateMode.
     */
    public static final String sysCheckDate = "sys";
    
    public static final String vouCheckDate = "vou";
    
    public static final String newCheckDate = "new";
    
    //对账凭证方式
    public static final String corpstatementCheckMode = "U3_CA_BankTallyType";
    
    /**
     * Values for corpstatementCheckMode. As strings they equal bankDirection_debit and
     * bankDirection_credit.
     */
    public static final String corpCheckByBankAccount = "short";
    
    public static final String corpCheckByToAccount = "full";
    
    /**
     * 现金对账
     */
    	//生成对账单时自动对账
    public static final String cashstatementSaveAutoNew = "U3_CA_CashAutoNew";
    
    public static final String cashstatementSaveAutoNewSelected = "y";
    
    public static final String cashstatementSaveAutoNewUnSelected = "n";
    
    //生成对账单时自动审核
    public static final String cashstatementSaveAutoCheck = "U3_CA_CashAutoTally";
    
    public static final String cashstatementSaveAutoCheckSelected = "y";
    
    public static final String cashstatementSaveAutoCheckUnSelected = "n";
    
    //对账凭证日期方式
    public static final String cashCheckDateMode = "U3_CA_CashTallyDate";
    
    public static final String cashCheckDateBySys = "sys";
    
    public static final String cashCheckDateByVou= "vou";
    
    public static final String cashCheckDateByNew = "new";
    
    //对账凭证方式
    public static final String cashstatementCheckMode = "U3_CA_CashTallyType";
    
    public static final String cashCheckByBankAccount = "short";
    
    public static final String cashCheckByToAccount = "full";
    
    /**
     * 导入
     */
    public static final String importCorpstatementAutoCheck = "U3_CA_CheckINBankAutoTally";
    
    /**
     * Import switches come as separate bank and cash keys, each with its own "y"/"n" pair.
     */
    public static final String importCorpstatementAutoCheckSelected = "y";
    
    public static final String importCorpstatementAutoCheckUnSelected = "n";
    
    public static final String importCashstatementAutoCheck = "U3_CA_CheckINCashAutoTally";
    
    public static final String importCashstatementAutoCheckSelected = "y";
    
    public static final String importCashstatementAutoCheckUnSelected = "n";
        
    public static final String allowImportAllVoucher = "U3_CA_CheckINVoucher";
    
    public static final String allowImportAllVoucherSelected = "y";
    
    public static final String allowImportAllVoucherUnSelected = "n";

    
	/**
	 * 未达账参数
	 */
    //核销支票时生成未达账
    public static final String buildStatementWhenChequeWriteOff = "U3_CA_ChequCheckTally";

    
    /**
     * Switch values for buildStatementWhenChequeWriteOff. Cheque use has a separate key below.
     */
    public static final String buildStatementWhenChequeWriteOffSelected = "y";
    
    public static final String buildStatementWhenChequeWriteOffUnSelected = "n";
    
    //领用支票时生成未达账
    public static final String buildStatementWhenChequeUse = "U3_CA_ChequeUseTally";
    
    public static final String buildStatementWhenChequeUseSelected = "y";
    
    public static final String buildStatementWhenChequeUseUnSelected = "n";
    
    /**
     * 账务对账
     */
    //账务对账凭证方式
    public static final String checkMode = "U3_CA_TallyType";
    
    /**
     * Values for checkMode: checkByVoucher is "short" and checkByMan is "full".
     */
    public static final String checkByVoucher = "short";
    
    public static final String checkByMan = "full";
    
    /**
     * 通过凭证生成的对账单可修改和删除
     */
    public static final String allow_StatementBuildedByVou_BuildVoucher = "U3_CA_BillVoucher";
    
    /**
     * On and off values for allow_StatementBuildedByVou_BuildVoucher, following the same "y"/"n"
     * convention.
     */
    public static final String allow_StatementBuildedByVou_BuildVoucher_Selected = "y";
    
    
    public static final String allow_StatementBuildedByVou_BuildVoucher_UnSelected = "n";
}
