-- Tables that the jobs read and write, in plainest form: the columns that the code uses, SQL
-- Server types. Run by the stand-in (stubs: com.meltavan.host.HostDb) on a new database.

-- platform: users, preferences, data rights (004_dataRight, stubs)
CREATE TABLE PL_USER (
  cPKID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100)
);
CREATE TABLE AOS_PREF_VALUE (
  cCode varchar(100) NOT NULL PRIMARY KEY,
  cValue nvarchar(500)
);
-- data-right items: cCode = the data item, cName = the table its keys belong to
CREATE TABLE PL_DataRightItem (
  cCode varchar(100) NOT NULL PRIMARY KEY,
  cName varchar(100) NOT NULL
);
-- data-right values: the keys (comma list) of one item that a user may see
CREATE TABLE PL_DataRight (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cUserGUID varchar(40) NOT NULL,
  cTab varchar(20),
  cDataItem varchar(100) NOT NULL,
  cDataValues nvarchar(4000)
);

-- SQL Server built-ins that H2 lacks (stubs: com.meltavan.host.SqlServerFunctions); the stand-in
-- turns convert(type, x, style) into convert(type, CONVERT_STYLE(x, style)).
CREATE ALIAS CONVERT_STYLE FOR 'com.meltavan.host.SqlServerFunctions.convertStyle';

-- general ledger: account set start, periods, accounts, vouchers (001_meltavan report formulas)
CREATE TABLE CO_SYSINIT (
  cSubSysCode varchar(20) NOT NULL,
  iYear int,
  iMonth int,
  iInitYear int,
  iInitMonth int
);
CREATE TABLE GL_Period (
  iYear int NOT NULL,
  iMonth int NOT NULL,
  dBeginDate datetime,
  dEndDate datetime,
  iLeaf int
);
CREATE TABLE GL_Account (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40) NOT NULL,
  cFullCode varchar(200),
  iBalanceDir int,
  iLevel int
);
CREATE TABLE GL_Voucher (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iYear int,
  iMonth int,
  iReverse int
);
CREATE TABLE GL_VoucherLine (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cVouGUID varchar(40) NOT NULL,
  cAcctGUID varchar(40),
  iDebitAMT numeric(21,9),
  iCreditAMT numeric(21,9)
);

-- ==== issue 12: 005_gl ====
-- accounts, vouchers: the columns the cash-flow jobs read
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cFullName nvarchar(500);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iLeaf int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iCashflow int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iCashflowDir int;
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS dVouDate datetime;
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cVouTypeGUID varchar(40);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cCreatorGUID varchar(40);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cPosterGUID varchar(40);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iRows int;
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cSummary nvarchar(200);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iDebitAMT_F numeric(21,9);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iCreditAMT_F numeric(21,9);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cCurGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cDeptGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cCustGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cSupGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cEmpGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cMateGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cStorGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cAccItemGUID1 varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cAccItemGUID2 varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cAccItemGUID3 varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cAccItemGUID4 varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cAccItemGUID5 varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cAccItemGUID6 varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cAccItemGUID7 varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cAccItemGUID8 varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cAccItemGUID9 varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cAccItemGUID10 varchar(40);
CREATE TABLE GL_VoucherType (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100)
);
CREATE TABLE GL_Currency (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100)
);
-- cash-flow items; iFlowDirect 1 inflow, -1 outflow, 0 either; iAppend 1 = appendix item
CREATE TABLE GL_CashflowItem (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  iFlowDirect int,
  iAppend int,
  iLeaf int,
  iStatus int
);
-- cash-flow item <-> opposite account settings, and the assist values a setting requires
CREATE TABLE GL_CashflowOppAcctRela (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCashflowItem varchar(40),
  cOppAcct varchar(40),
  iDirection int,
  iNumber int,
  iDefault int
);
CREATE TABLE GL_CashflowOppAcctAssistRela (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cMainID varchar(40),
  cAssistTypeGUID varchar(40),
  cAssistConGUID varchar(40)
);
-- the cash flow of voucher lines; cOppAcctGUID is "<opposite irows>-<account guid>"
CREATE TABLE GL_VoucherLineCashflow (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cVouGUID varchar(40),
  cVouLineGUID varchar(40),
  iRows int,
  cAcctGUID varchar(40),
  cOppAcctGUID varchar(100),
  cCashItemGUID varchar(40),
  cCashSubItemGUID varchar(40),
  iStatus int,
  iCashflowAmt numeric(21,9),
  iSingle int,
  cTimeStamp varchar(40)
);
-- assist (item) types: cIDFieldName = the voucher-line column, cSQLTableName = the content table
CREATE TABLE GL_AcctItemType (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  cIDFieldName varchar(100),
  cSQLTableName varchar(100),
  cSearchUIName varchar(100),
  cVersion varchar(100),
  iStatus int
);
-- the item types an account keeps
CREATE TABLE GL_AccountLine (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cAcctGUID varchar(40),
  cAcctItemTypeGUID varchar(40)
);
-- assist contents
CREATE TABLE CM_Customer (cGUID varchar(40) NOT NULL PRIMARY KEY, cCode varchar(40), cName nvarchar(100));
CREATE TABLE CM_Department (cGUID varchar(40) NOT NULL PRIMARY KEY, cCode varchar(40), cName nvarchar(100), iLeaf int);
CREATE TABLE CM_Employee (cGUID varchar(40) NOT NULL PRIMARY KEY, cCode varchar(40), cName nvarchar(100));
CREATE TABLE CM_Supplier (cGUID varchar(40) NOT NULL PRIMARY KEY, cCode varchar(40), cName nvarchar(100));
CREATE TABLE CM_Material (cGUID varchar(40) NOT NULL PRIMARY KEY, cCode varchar(40), cName nvarchar(100), cSpec nvarchar(100));
CREATE TABLE CM_Storehouse (cGUID varchar(40) NOT NULL PRIMARY KEY, cCode varchar(40), cName nvarchar(100));
CREATE TABLE GL_AcctIItemType00001 (cGUID varchar(40) NOT NULL PRIMARY KEY, cCode varchar(40), cName nvarchar(100), iLeaf int);
CREATE TABLE GL_AcctIItemType00002 (cGUID varchar(40) NOT NULL PRIMARY KEY, cCode varchar(40), cName nvarchar(100), iLeaf int);
CREATE TABLE GL_AcctIItemType00003 (cGUID varchar(40) NOT NULL PRIMARY KEY, cCode varchar(40), cName nvarchar(100), iLeaf int);
CREATE TABLE GL_AcctIItemType00004 (cGUID varchar(40) NOT NULL PRIMARY KEY, cCode varchar(40), cName nvarchar(100), iLeaf int);
CREATE TABLE GL_AcctIItemType00005 (cGUID varchar(40) NOT NULL PRIMARY KEY, cCode varchar(40), cName nvarchar(100), iLeaf int);
CREATE TABLE GL_AcctIItemType00006 (cGUID varchar(40) NOT NULL PRIMARY KEY, cCode varchar(40), cName nvarchar(100), iLeaf int);
CREATE TABLE GL_AcctIItemType00007 (cGUID varchar(40) NOT NULL PRIMARY KEY, cCode varchar(40), cName nvarchar(100), iLeaf int);
CREATE TABLE GL_AcctIItemType00008 (cGUID varchar(40) NOT NULL PRIMARY KEY, cCode varchar(40), cName nvarchar(100), iLeaf int);
CREATE TABLE GL_AcctIItemType00009 (cGUID varchar(40) NOT NULL PRIMARY KEY, cCode varchar(40), cName nvarchar(100), iLeaf int);
CREATE TABLE GL_AcctIItemType00010 (cGUID varchar(40) NOT NULL PRIMARY KEY, cCode varchar(40), cName nvarchar(100), iLeaf int);
-- platform settings the refer reads (code, realvalue)
CREATE TABLE PT_CSGL (
  code varchar(100) NOT NULL PRIMARY KEY,
  realvalue nvarchar(500)
);
-- ---- end of issue 12 ----

-- ==== issue 13: 001_meltavan report engine ====
-- account books: the opening amount of each month (iInitAMT, in the account's balance direction),
-- the month's debit and credit, and the debit and credit of the year to the month
CREATE TABLE GL_AccountBook (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cAcctGUID varchar(40) NOT NULL,
  iYear int,
  iMonth int,
  iInitAMT numeric(21,9),
  iDebitAMT numeric(21,9),
  iCreditAMT numeric(21,9),
  iYearDebitAMT numeric(21,9),
  iYearCreditAMT numeric(21,9)
);
-- currencies (also created by the cash-flow section, hence IF NOT EXISTS): iNative 1 = the
-- account set's own currency
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS iNative int;
-- vouchers: the poster (blank = not posted; unposted vouchers count where a report includes them)
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cPosterGUID varchar(40);
-- custom formulas that the report screen registers (ReportPlugin: FormulaRegistor)
CREATE TABLE CO_Formula (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cName nvarchar(100),
  cEnName varchar(100),
  cNote nvarchar(300),
  cSql nvarchar(4000),
  iGainDataType int,
  iStatus int,
  iregister varchar(1)
);
CREATE TABLE CO_FormulaParam (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cFormulaGUID varchar(40) NOT NULL,
  cName nvarchar(100),
  cEnName varchar(100),
  iType int,
  iOrder int,
  cReferForm varchar(100),
  cTableName varchar(100),
  comboxSql nvarchar(1000)
);
-- report templates (one a report; cRptBuf = the sheet as the spreadsheet control saves it,
-- cLabels = sheet:label pairs; iType 0 balance sheet, 1 income statement, 2 cash flow; cTradeCode
-- = the trade whose chart the template is for)
CREATE TABLE RE_PRIREPORT (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cReportName nvarchar(100),
  iType int,
  cTradeCode varchar(40),
  cRptBuf nvarchar(max),
  cLabels nvarchar(1500),
  cPath nvarchar(200),
  cCreator varchar(40),
  cMender varchar(40),
  dMendDate datetime
);
-- the cells and formulas of a template, as the report save writes them
CREATE TABLE RE_CELL (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cReportId varchar(40) NOT NULL,
  cCellId varchar(40),
  cFormula nvarchar(4000),
  cBFormula nvarchar(4000),
  cBdcells nvarchar(4000),
  cDcells nvarchar(4000),
  cData nvarchar(200)
);
CREATE TABLE RE_FORMULA (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cFormulaId varchar(100),
  cReportId varchar(40) NOT NULL,
  cText nvarchar(4000),
  iType int,
  cType varchar(100)
);
-- history reports: a template worked out for a period (bChecked 1 = checked by cChecker)
CREATE TABLE RE_REPORT (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cReportId varchar(40) NOT NULL,
  cReportName nvarchar(100),
  iRptYear int,
  iStartPeriod int,
  iEndPeriod int,
  cInquireMode varchar(1),
  dStartDate datetime,
  dEndDate datetime,
  cLabels nvarchar(1500),
  cRptBuf nvarchar(max),
  cCurrencyID varchar(40),
  bIncludeVoucher varchar(1),
  bDataConvert varchar(1),
  cOperSym varchar(1),
  iConvertRatio int,
  iDecimalDigit int,
  bDecimalDigit varchar(1),
  cUserName varchar(40),
  cData nvarchar(max),
  bChecked int,
  cChecker varchar(40)
);
-- the cells of a history report (the stand-in opens H2 with NON_KEYWORDS=ROW: SQL Server takes
-- row as a name)
CREATE TABLE RE_HISTORYCELL (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cHistoryReportId varchar(40) NOT NULL,
  cCellId varchar(40),
  cData nvarchar(200),
  col int,
  row int,
  sheet int,
  note nvarchar(4000),
  formulaFlag varchar(1),
  formula nvarchar(4000)
);
-- cash-flow items and the cash flows of voucher lines (also created by the cash-flow section, hence
-- IF NOT EXISTS; the columns the report's XJLL reads): iFlowDirect 1 inflow, -1 outflow
ALTER TABLE GL_CashflowItem ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_CashflowItem ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE GL_CashflowItem ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE GL_CashflowItem ADD COLUMN IF NOT EXISTS iFlowDirect int;
ALTER TABLE GL_VoucherLineCashflow ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_VoucherLineCashflow ADD COLUMN IF NOT EXISTS cVouGUID varchar(40);
ALTER TABLE GL_VoucherLineCashflow ADD COLUMN IF NOT EXISTS cVouLineGUID varchar(40);
ALTER TABLE GL_VoucherLineCashflow ADD COLUMN IF NOT EXISTS cCashItemGUID varchar(40);
ALTER TABLE GL_VoucherLineCashflow ADD COLUMN IF NOT EXISTS iCashflowAmt numeric(21,9);
-- voucher types, numbers, auditor (the columns VOUCHERACCT filters on; the cash-flow section adds
-- the same, hence IF NOT EXISTS)
ALTER TABLE GL_VoucherType ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_VoucherType ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE GL_VoucherType ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cVouTypeGUID varchar(40);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cAuditorGUID varchar(40);
-- the voucher date (reports by dates)
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS dVouDate datetime;
-- public report templates: cFatherId = the trade they are for, cGUID = <trade>.0<iType>
CREATE TABLE RE_PUBTEMPLATE (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cReportName nvarchar(100),
  iLevel int,
  cRptBuf nvarchar(max),
  iType int,
  cFatherId varchar(40),
  cLabels nvarchar(1500)
);
-- the decimals of a report's cell (OneFormatCellSavePlugin)
CREATE TABLE RE_FORMAT (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cReportId varchar(40) NOT NULL,
  cCellId varchar(40),
  iDecimalDigits int
);
-- opening cash flows of the items (XJQC; the shared formulas of 003 read it too, hence IF NOT EXISTS)
CREATE TABLE IF NOT EXISTS GL_CashflowInitAmt (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCashFlowItemGUID varchar(40),
  iYear int,
  iMonth int,
  iInitAMT numeric(21,9)
);
-- ---- end of issue 13 ----

-- ==== issue 14: 001_meltavan tax and custom formulas ====
-- ---- end of issue 14 ----

-- ==== issue 15: 002_meltavan journals and statements ====
-- ledger accounts as the cash functions read them: name, currency (blank = native), enabled, cash, bank
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cCurGUID varchar(40);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iCash int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iBank int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iJournal int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iAcctItem int;
-- vouchers as the journals import them: lines of a cash or bank account with their opposite accounts
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iCAImport int;
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS dVouDate datetime;
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cVouTypeGUID varchar(40);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS iAuditStatus int;
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cPosterGUID varchar(40);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cCreatorGUID varchar(40);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cSysType varchar(20);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cOppAcctGUID varchar(400);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cCurGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iExchRate numeric(21,9);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iDebitAMT_F numeric(21,9);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iCreditAMT_F numeric(21,9);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cSummary nvarchar(200);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cSettleNo varchar(100);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cSettleTypeGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cDeptGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cCustGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cSupGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cEmpGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cProjectGUID varchar(40);
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS iNative int;
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS iFix int;
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS iPrecision int;
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS cOperator varchar(2);
CREATE TABLE GL_ExchangRate (
  cGUID varchar(40),
  cCurGUID varchar(40) NOT NULL,
  iYear int,
  iMonth int,
  dCurDate datetime,
  iCurRate numeric(21,9)
);
-- closed periods of a subsystem
CREATE TABLE CO_SysClosing (
  cGUID varchar(40),
  cSubSysCode varchar(20) NOT NULL,
  iYear int,
  iMonth int
);
CREATE TABLE CM_Bank (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100)
);
-- bank accounts: cAcctGUID the ledger account, cHeadGUID the bank, iStatus 1 enabled, iCloseFlag 2 closed
CREATE TABLE CM_BankLine (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cHeadGUID varchar(40),
  cCode varchar(40),
  cAccount varchar(100),
  cAcctGUID varchar(40),
  cCurGUID varchar(40),
  iStatus int,
  iCloseFlag int
);
-- cash/bank start of an account: iFlag 0 cash account, 1 bank account (with cBankAcctGUID)
CREATE TABLE CA_InitBankBookPara (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cAccountGUID varchar(40),
  cBankAcctGUID varchar(40),
  iBalanceDir int,
  dStartDate datetime,
  iFlag int,
  iInitAMT numeric(21,9),
  iInitAMT_F numeric(21,9),
  cTimeStamp varchar(40)
);
-- bank journal; iDCDir 1 receipt, -1 payment; iStatus 1 posted; iBankContrast null = not reconciled;
-- iDataSource 1 entered by hand; cToAccountRelation: the row this one mirrors
CREATE TABLE CA_CorpStatement (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iYear int,
  iPeriod int,
  dDate datetime,
  cAccountGUID varchar(40),
  cBankAcctGUID varchar(40),
  cToAcctGUID varchar(40),
  cToBankAcctGUID varchar(40),
  cToAccountRelation varchar(40),
  cSettleModeGUID varchar(40),
  cSettleNo varchar(100),
  cSummary nvarchar(200),
  iDCDir int,
  cCurGUID varchar(40),
  iExchRate numeric(21,9),
  iAmount numeric(21,9),
  iAmount_F numeric(21,9),
  iStatus int,
  iBankContrast int,
  iInitFlag int,
  iDataSource int,
  cVoucherGUID varchar(40),
  cVouGUID varchar(40),
  cVouTypeGUID varchar(40),
  cVouTypeID varchar(40),
  cVouCode varchar(40),
  cToRelationGUID varchar(40),
  cBillType varchar(40),
  cBillCode varchar(40),
  cSupGUID varchar(40),
  cCusGUID varchar(40),
  cDeptGUID varchar(40),
  cEmpGUID varchar(40),
  cItemGUID varchar(40),
  dClosingDate datetime,
  dContrastDate datetime,
  cVouTypeCode varchar(40),
  dVouDate datetime,
  cCreatorGUID varchar(40),
  cTimeStamp varchar(40)
);
-- cash journal, the same shape
CREATE TABLE CA_CashStatement (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iYear int,
  iPeriod int,
  dDate datetime,
  cAccountGUID varchar(40),
  cBankAcctGUID varchar(40),
  cToAcctGUID varchar(40),
  cToBankAcctGUID varchar(40),
  cToAccountRelation varchar(40),
  cSettleModeGUID varchar(40),
  cSettleNo varchar(100),
  cSummary nvarchar(200),
  iDCDir int,
  cCurGUID varchar(40),
  iExchRate numeric(21,9),
  iAmount numeric(21,9),
  iAmount_F numeric(21,9),
  iStatus int,
  iBankContrast int,
  iInitFlag int,
  iDataSource int,
  cVoucherGUID varchar(40),
  cVouGUID varchar(40),
  cVouTypeGUID varchar(40),
  cVouTypeID varchar(40),
  cVouCode varchar(40),
  cToRelationGUID varchar(40),
  cBillType varchar(40),
  cBillCode varchar(40),
  cSupGUID varchar(40),
  cCusGUID varchar(40),
  cDeptGUID varchar(40),
  cEmpGUID varchar(40),
  cItemGUID varchar(40),
  cVouTypeCode varchar(40),
  dVouDate datetime,
  cCreatorGUID varchar(40),
  cTimeStamp varchar(40)
);
-- data version of the account set ("A3" / "A6")
CREATE TABLE CO_VersionInfo (
  cDataVersion varchar(40)
);
CREATE TABLE CA_SettleMode (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100)
);
-- receipts (cFlag AR) and payments (cFlag AP) of receivables and payables
CREATE TABLE AP_Payment (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cVouCode varchar(40),
  dVouDate datetime,
  cFlag varchar(10),
  cSupGUID varchar(40),
  cAcctGUID varchar(40),
  cAPBank varchar(40),
  cBankAcctNub varchar(40),
  cCurGUID varchar(40),
  cVouTypeGUID varchar(40),
  cSettleTypeGUID varchar(40),
  cOrgCode varchar(100),
  iExchRate numeric(21,9),
  iPayAMT numeric(21,9),
  iPayAMT_F numeric(21,9),
  iStatus int,
  cRemark nvarchar(200)
);
-- control accounts of receivables and payables: per supplier/customer (cCurrentGUID) or general (AcctSet00)
CREATE TABLE AP_AcctSetLine (
  cGUID varchar(40),
  cCurrentGUID varchar(40),
  cCurrentType varchar(40),
  cSettleAcctGUID varchar(40),
  cAPAcctGUID varchar(40),
  cAPAcctGUID_F varchar(40),
  cARAcctGUID varchar(40),
  cARAcctGUID_F varchar(40),
  cARAdvAcctGUID varchar(40),
  cARAdvAcctGUID_F varchar(40)
);
ALTER TABLE GL_VoucherType ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_VoucherType ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE GL_VoucherType ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE GL_VoucherType ADD COLUMN IF NOT EXISTS iNumber int;
-- kinds of business transactions that make vouchers (cTranName "<business>生成凭证")
CREATE TABLE GL_TranType (
  cGUID varchar(40),
  cCode varchar(40),
  cTranName nvarchar(100)
);
-- assisting items of an account (GL_AccountLine) and their kinds (cIdFieldName, cRefrenceData)
ALTER TABLE GL_AcctItemType ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_AcctItemType ADD COLUMN IF NOT EXISTS cIdFieldName varchar(100);
ALTER TABLE GL_AcctItemType ADD COLUMN IF NOT EXISTS cRefrenceData varchar(100);
ALTER TABLE GL_AccountLine ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_AccountLine ADD COLUMN IF NOT EXISTS cAcctGUID varchar(40);
ALTER TABLE GL_AccountLine ADD COLUMN IF NOT EXISTS cAcctItemTypeGUID varchar(40);
ALTER TABLE GL_AccountLine ADD COLUMN IF NOT EXISTS iStatus int;
-- cheques: iChequeStatus 0 not reimbursed, 1 reimbursed, 2 taken, 3 written off; iCancel 1 void; iStatus 0 normal; a journal row of source 5 comes from a cheque (cSettleNo = cChequeNo)
CREATE TABLE CA_ChequeMgt (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cChequeNo varchar(100),
  iAmount numeric(21,9),
  iChequeStatus int,
  iCancel int,
  iStatus int,
  cUseDeptGUID varchar(40),
  cUser varchar(40)
);
-- other receipts (cFlag E) and payments (P) as the journals read them; cBankGUID the bank account paid through
CREATE TABLE CA_OtherPayment (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cVouCode varchar(40),
  dVouDate datetime,
  cFlag varchar(10),
  cBankGUID varchar(40),
  cDeptGUID varchar(40),
  cEmpGUID varchar(40),
  cAccItemTypeGUID varchar(40)
);
-- bank statement rows; iDCDir 1 money in, -1 out; iBankContrast null = not reconciled; iInitFlag 1 opening item
CREATE TABLE CA_BankStatement (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iYear int,
  iPeriod int,
  dDate datetime,
  cBankAcctGUID varchar(40),
  cAccountGUID varchar(40),
  cSettleModeGUID varchar(40),
  cSettleNo varchar(100),
  cSummary nvarchar(200),
  iDCDir int,
  iAmount numeric(21,9),
  iAmount_F numeric(21,9),
  iBankContrast int,
  iInitFlag int,
  cCreatorGUID varchar(40),
  cTimeStamp varchar(40)
);
CREATE TABLE CA_OtherPaymentLine (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cHeadGUID varchar(40),
  cAcctGUID varchar(40),
  cCurGUID varchar(40),
  iExchRate numeric(21,9),
  iPayAMT numeric(21,9),
  iPayAMT_F numeric(21,9),
  cSummary nvarchar(200)
);
-- SQL Server's str(number[, length[, decimals]]) (stubs: com.meltavan.host.SqlServerFunctions.str)
CREATE ALIAS IF NOT EXISTS STR FOR 'com.meltavan.host.SqlServerFunctions.str';
-- ---- end of issue 15 ----

-- ==== issue 16: 002_meltavan reconciliation, cheques ====
-- ---- end of issue 16 ----

-- ==== issue 17: 002_meltavan receipts, exchange, journal vouchers ====
-- ---- end of issue 17 ----

-- ==== issue 18: 002_meltavan period end, openings, prints ====
-- ---- end of issue 18 ----

-- ==== issue 19: 003_a6 base data ====
-- users' organisation and companies (CommonDealing.getComPany)
CREATE TABLE AOS_RMS_USER (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cName nvarchar(100),
  cORGNID varchar(40)
);
CREATE TABLE CM_Company (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  cParentID varchar(40)
);
-- coding schemes: the dictionary (cCode: Department, Account, ...) and the length of each level
CREATE TABLE CO_ClassData (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  iMaxLevel int,
  iMaxLength int
);
CREATE TABLE CO_ClassDataCodeLength (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cClassDataGUID varchar(40),
  iLevel int,
  iLength int,
  iStatus int,
  ccompguid varchar(40)
);
-- departments and employees
ALTER TABLE CM_Department ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE CM_Department ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE CM_Department ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE CM_Department ADD COLUMN IF NOT EXISTS cParentID varchar(40);
ALTER TABLE CM_Department ADD COLUMN IF NOT EXISTS iLevel int;
ALTER TABLE CM_Department ADD COLUMN IF NOT EXISTS iLeaf int;
ALTER TABLE CM_Department ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE CM_Department ADD COLUMN IF NOT EXISTS cPathCode varchar(200);
ALTER TABLE CM_Department ADD COLUMN IF NOT EXISTS ccompguid varchar(40);
ALTER TABLE CM_Employee ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE CM_Employee ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE CM_Employee ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE CM_Employee ADD COLUMN IF NOT EXISTS cDeptGUID varchar(40);
ALTER TABLE CM_Employee ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE CM_Employee ADD COLUMN IF NOT EXISTS ccompguid varchar(40);
CREATE TABLE BI_BusinessTargetSet (
  cGUID varchar(40),
  cDeptGUID varchar(40)
);
CREATE TABLE FA_DeptAcct (
  cGUID varchar(40),
  cDeptGUID varchar(40)
);
-- accounting periods: a year row (iLeaf 0) and its months (iLeaf 1, cParentID = the year row)
ALTER TABLE GL_Period ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_Period ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE GL_Period ADD COLUMN IF NOT EXISTS cParentID varchar(40);
-- chart of accounts: accounts (GL_Account above), their assist items, books, currencies
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cParentID varchar(40);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iLeaf int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cAcctTypeGUID varchar(40);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cCurGUID varchar(40);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cUOMGUID varchar(40);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cTimeStamp varchar(40);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cVersion varchar(20);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cFullName nvarchar(400);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iContact int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iAcctItem int;
ALTER TABLE GL_AccountLine ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_AccountLine ADD COLUMN IF NOT EXISTS cAcctGUID varchar(40);
ALTER TABLE GL_AccountLine ADD COLUMN IF NOT EXISTS cAcctItemTypeGUID varchar(40);
ALTER TABLE GL_AccountLine ADD COLUMN IF NOT EXISTS cRelView varchar(40);
ALTER TABLE GL_AccountLine ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS cAcctGUID varchar(40);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS cCurGUID varchar(40);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS cUomGUID varchar(40);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iYear int;
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iMonth int;
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS cTimeStamp varchar(40);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iInitAMT numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iYearDebitAMT numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iYearCreditAMT numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iDebitAMT numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iCreditAMT numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iInitAMT_F numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iYearDebitAMT_F numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iYearCreditAMT_F numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iDebitAMT_F numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iCreditAMT_F numeric(21,9);
CREATE TABLE BI_FlowAccountSet (
  cGUID varchar(40),
  cAcctGUID varchar(40)
);
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS iNative int;
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS iPrecision int;
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS iStatus int;
-- materials, customers, suppliers and their classes (the dictionary grid's upkeep of full codes
-- and flags, CommonDealing.nullUpdate, reads them; CM_Storehouse is left to the rows a run brings,
-- as 004's example and test create it themselves)
CREATE TABLE CM_MatClass (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  cParentID varchar(40),
  iLevel int,
  iLeaf int,
  iStatus int,
  cFullCode varchar(200)
);
CREATE TABLE CM_CustomerClass (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  cParentID varchar(40),
  iLevel int,
  iLeaf int,
  iStatus int,
  cFullCode varchar(200)
);
CREATE TABLE CM_SupplierClass (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  cParentID varchar(40),
  iLevel int,
  iLeaf int,
  iStatus int,
  cFullCode varchar(200)
);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cMatCode varchar(40);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cMatName nvarchar(100);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cMatCGUID varchar(40);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cUnitGUID varchar(40);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cFullCode varchar(200);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iPurchase int;
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iSelf int;
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iAssembly int;
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iOutsource int;
ALTER TABLE CM_Customer ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE CM_Customer ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE CM_Customer ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE CM_Customer ADD COLUMN IF NOT EXISTS cClassGUID varchar(40);
ALTER TABLE CM_Customer ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE CM_Customer ADD COLUMN IF NOT EXISTS cFullCode varchar(200);
ALTER TABLE CM_Customer ADD COLUMN IF NOT EXISTS cCreatTime varchar(20);
ALTER TABLE CM_Supplier ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE CM_Supplier ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE CM_Supplier ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE CM_Supplier ADD COLUMN IF NOT EXISTS cClassGUID varchar(40);
ALTER TABLE CM_Supplier ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE CM_Supplier ADD COLUMN IF NOT EXISTS cFullCode varchar(200);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cHelpCode varchar(40);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iAdjustRate int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iCash int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iBank int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iJournal int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iBookType int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cCtrlAcct varchar(40);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iCashFlow int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iCashFlowDir int;
CREATE TABLE GL_AccountType (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  cNameEn varchar(100),
  iLeaf int,
  cParentID varchar(40),
  iStatus int,
  iRight int,
  iProLo int
);
-- units of measure (a group, CM_UnitClass, holds units with a rate to its basic unit)
CREATE TABLE CM_UnitClass (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  iStatus int
);
CREATE TABLE CM_Unit (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  cClassGUID varchar(40),
  iBasicFlag int,
  iChangeRate numeric(21,9),
  iStatus int
);
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS cSymbol nvarchar(10);
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS iFix int;
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS iOperator int;
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS cCurCode varchar(20);
CREATE TABLE GL_CurrencyCode (
  cCode varchar(20),
  cCuCode varchar(20)
);
ALTER TABLE GL_ExchangRate ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_ExchangRate ADD COLUMN IF NOT EXISTS cCurGUID varchar(40);
ALTER TABLE GL_ExchangRate ADD COLUMN IF NOT EXISTS iYear int;
ALTER TABLE GL_ExchangRate ADD COLUMN IF NOT EXISTS iMonth int;
ALTER TABLE GL_ExchangRate ADD COLUMN IF NOT EXISTS iCurRate numeric(21,9);
ALTER TABLE GL_ExchangRate ADD COLUMN IF NOT EXISTS iAdjRate numeric(21,9);
ALTER TABLE GL_ExchangRate ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE GL_ExchangRate ADD COLUMN IF NOT EXISTS iFix int;
ALTER TABLE GL_ExchangRate ADD COLUMN IF NOT EXISTS dCurDate datetime;
-- regulation templates: account types and accounts of each regulation (cTradeFinCode), the
-- company's chosen regulation
CREATE TABLE CO_AccountTypeInit (
  cGUID varchar(40),
  cTradeFinCode varchar(20),
  cCode varchar(40),
  cName nvarchar(100),
  cNameEn varchar(100),
  iLeaf int,
  iRight int,
  iProLo int
);
CREATE TABLE CO_AccountInit (
  cGUID varchar(40),
  cTradeFinCode varchar(20),
  cAcctTypeCode varchar(40),
  cCode varchar(40),
  cName nvarchar(100),
  cParentCode varchar(40),
  iLevel int,
  iLeaf int,
  iBalanceDir int,
  iBank int,
  iCash int,
  iJournal int,
  cVersion varchar(20)
);
CREATE TABLE CO_CorporationInfo (
  cGUID varchar(40),
  cName nvarchar(100),
  cTradeFinCode varchar(20)
);
-- transfer voucher templates and tax voucher templates, cleared by the preset account import
CREATE TABLE GL_TransferVoucher (
  cGUID varchar(40),
  iTranfType varchar(10)
);
CREATE TABLE GL_TransferVoucherLine (
  cGUID varchar(40),
  iTranfType varchar(10),
  cAcctGUID varchar(40)
);
CREATE TABLE TX_TaxVoucherTpl (
  cGUID varchar(40)
);
CREATE TABLE TX_TaxVoucherTplLine (
  cGUID varchar(40)
);
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS cOperator varchar(10);
-- payroll: classes (pay sets), items, the items of a class, data groups, allocation types, tax rates
CREATE TABLE WA_Class (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  cCurrency varchar(40),
  iCurYear int,
  iCurMonth int,
  iTaxSetting int,
  iOddSetting int,
  iStatus int,
  cTimeStamp varchar(40),
  iIsSumClass int
);
CREATE TABLE WA_Item (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iItemID int,
  cItemName nvarchar(100),
  iDataType int,
  iLength int,
  iPrecision int,
  iProperty int,
  iDefaultField int,
  iNoTax int,
  cFormula nvarchar(2000),
  iClearZero int,
  iIsdeleted int,
  iOnlyRefer int
);
CREATE TABLE WA_ClassItem (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cClassGUID varchar(40),
  cItemGUID varchar(40),
  cClassItemName nvarchar(100),
  iItemID int,
  iDataType int,
  iLength int,
  iPrecision int,
  iProperty int,
  iDefaultField int,
  iNoTax int,
  cFormula nvarchar(2000),
  iClearZero int,
  iIsdeleted int,
  iStatus int
);
CREATE TABLE WA_DataGroup (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cClassGUID varchar(40),
  iYear int,
  iMonth int,
  cCurrencyGUID varchar(40),
  iCurRate numeric(21,9),
  cCurOperator varchar(10),
  iTaxSetting int,
  iOddSetting int,
  iStatus int
);
CREATE TABLE WA_AllocationType (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cClassGUID varchar(40),
  cName nvarchar(100),
  iProvisionRatio numeric(21,9),
  iParameters int,
  cAllocationFormula nvarchar(200)
);
CREATE TABLE WA_AllocationTypeBase (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cAllocationTypeGUID varchar(40),
  iPlus int,
  iItemID int
);
CREATE TABLE WA_TaxRateTableLine (
  cGUID varchar(40),
  cTaxRateTableGUID varchar(40),
  iTaxType int,
  iLevel int,
  iMin numeric(21,9),
  iMax numeric(21,9),
  iTaxRate numeric(21,9),
  iQuickDebuct numeric(21,9)
);
-- base-data import: the extra (flex) fields of each table, the import log of each table
CREATE TABLE META_FLEX (
  cGUID varchar(40),
  cEntity varchar(100),
  cCode varchar(100),
  cEntityID varchar(100)
);
-- the system procedure sp_columns (UploadService reads a table's column types and scales)
CREATE ALIAS SP_COLUMNS FOR 'com.meltavan.host.SqlServerFunctions.spColumns';
ALTER TABLE CO_SYSINIT ADD COLUMN IF NOT EXISTS iInitState int;
-- assist item types (GL_AcctItemType: the customer and supplier types name their tables)
ALTER TABLE GL_AcctItemType ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_AcctItemType ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE GL_AcctItemType ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE GL_AcctItemType ADD COLUMN IF NOT EXISTS cSQLTableName varchar(100);
ALTER TABLE GL_AcctItemType ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE GL_AcctItemType ADD COLUMN IF NOT EXISTS cVersion varchar(20);
-- cash-flow items and their regulation templates
CREATE TABLE CO_CashflowItemInit (
  cGUID varchar(40),
  cTradeFinCode varchar(20),
  cCode varchar(40),
  cName nvarchar(100),
  cParentCode varchar(40),
  iAppend int,
  iLeaf int,
  iCashFlow int,
  iflowDirect int
);
ALTER TABLE GL_CashflowItem ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_CashflowItem ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE GL_CashflowItem ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE GL_CashflowItem ADD COLUMN IF NOT EXISTS iAppend int;
ALTER TABLE GL_CashflowItem ADD COLUMN IF NOT EXISTS iLeaf int;
ALTER TABLE GL_CashflowItem ADD COLUMN IF NOT EXISTS cParentID varchar(40);
ALTER TABLE GL_CashflowItem ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE GL_CashflowItem ADD COLUMN IF NOT EXISTS iLevel int;
ALTER TABLE GL_CashflowItem ADD COLUMN IF NOT EXISTS cFullName nvarchar(400);
ALTER TABLE GL_CashflowItem ADD COLUMN IF NOT EXISTS iCashFlow int;
ALTER TABLE GL_CashflowItem ADD COLUMN IF NOT EXISTS iflowDirect int;
ALTER TABLE GL_CashflowItem ADD COLUMN IF NOT EXISTS cInnerCode varchar(40);
-- ---- end of issue 19 ----

-- ==== issue 20: 003_a6 vouchers ====
ALTER TABLE CO_SysInit ADD COLUMN IF NOT EXISTS iInitState int;
CREATE ALIAS DATEPART FOR 'com.meltavan.host.SqlServerFunctions.datePart';
-- the project's stored procedure: automatic write-off of contact accounts (003_a6; FORCE: parts without 003 still load the script)
CREATE FORCE ALIAS p_GL_AcctCheck_AutoCheck FOR 'com.meltavan.a6.finance.business.voucher.write.service.AcctCheckProcedure.autoCheck';
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cVouTypeGUID varchar(40);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS dVouDate datetime;
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS dTranDate datetime;
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS iAffix int;
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS iDebitTotal numeric(21,9);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS iCreditTotal numeric(21,9);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS iDebitTotal_F numeric(21,9);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS iCreditTotal_F numeric(21,9);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cSysType varchar(20);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS iForeignCur int;
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cOrignalVouGUID varchar(40);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS iTranType varchar(10);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cCreatorGUID varchar(40);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS iAuditStatus int;
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS dAuditDate datetime;
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cAuditMemo nvarchar(200);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cAuditorGUID varchar(40);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cPosterGUID varchar(40);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS dPostDate datetime;
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cCashierGUID varchar(40);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS dCashierDate datetime;
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cTimeStamp varchar(40);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS iTaxSign int;
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cRemark nvarchar(200);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cGenTranfVoucher varchar(20);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iRows int;
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cAcctDispName nvarchar(200);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cSummary nvarchar(200);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cSummDispName nvarchar(200);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cCurGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iCurRate numeric(21,9);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iCheckAMT_F numeric(21,9);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iCheckAMT numeric(21,9);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iDebitQTY numeric(21,9);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iCreditQTY numeric(21,9);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iDebitAMT_F numeric(21,9);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iCreditAMT_F numeric(21,9);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cUOMGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iUnitPrice numeric(21,9);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cSysType varchar(20);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cOppAcctGUID varchar(2000);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cSettleTypeGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cSettleNo varchar(60);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cTranNo varchar(60);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS dTranDate datetime;
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS dExpDate datetime;
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cDeptGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cCustGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cSupGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cEmpGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cAccItemGUID1 varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cAccItemGUID2 varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cAccItemGUID3 varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cAccItemGUID4 varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cAccItemGUID5 varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cAccItemGUID6 varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cAccItemGUID7 varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cAccItemGUID8 varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cAccItemGUID9 varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cAccItemGUID10 varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cCashItemGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cCashSubItemGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iCashFlowAMT numeric(21,9);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iSingle int;
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cCashAcctOpp varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cTimeStamp varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iOppSign int;
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cMateGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cStorGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cRevenueGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cFuntionOutGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cEcomomicOutGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cProjectGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cGenTranfVoucher varchar(20);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iCAImport int;
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cDefine1 nvarchar(100);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iDefine2 numeric(21,9);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iDefine3 numeric(21,9);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cDefine4 nvarchar(100);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cDefine5 nvarchar(100);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cFullName nvarchar(400);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iLeaf int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iBank int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iCash int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iCashFlow int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iContact int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iQuantity int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iForeignCur int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cCurGUID varchar(40);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cUOMGUID varchar(40);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iAcctItem int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cParentID varchar(40);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cCtrlAcct varchar(20);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iCashFlowDir int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cPrintGatherGUID varchar(40);
ALTER TABLE GL_VoucherType ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_VoucherType ADD COLUMN IF NOT EXISTS cCode varchar(20);
ALTER TABLE GL_VoucherType ADD COLUMN IF NOT EXISTS cName nvarchar(60);
ALTER TABLE GL_VoucherType ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE GL_VoucherType ADD COLUMN IF NOT EXISTS iVoucherLimit int;
ALTER TABLE GL_VoucherType ADD COLUMN IF NOT EXISTS cAcctLimit varchar(4000);
ALTER TABLE GL_VoucherType ADD COLUMN IF NOT EXISTS iDefault int;
ALTER TABLE GL_VoucherType ADD COLUMN IF NOT EXISTS iNumber int;
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS cCode varchar(20);
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS cName nvarchar(60);
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS iNative int;
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS cOperator varchar(10);
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS iFix int;
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS iPrecision int;
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS iRatePrecision int;
ALTER TABLE CM_Unit ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE CM_Unit ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE CM_Unit ADD COLUMN IF NOT EXISTS cName nvarchar(60);
ALTER TABLE CM_Unit ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE CA_SettleMode ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE CA_SettleMode ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE CA_SettleMode ADD COLUMN IF NOT EXISTS cName nvarchar(60);
ALTER TABLE GL_CashflowItem ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_CashflowItem ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE GL_CashflowItem ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE GL_CashflowItem ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE CO_SysClosing ADD COLUMN IF NOT EXISTS cSubSysCode varchar(20);
ALTER TABLE CO_SysClosing ADD COLUMN IF NOT EXISTS iYear int;
ALTER TABLE CO_SysClosing ADD COLUMN IF NOT EXISTS iMonth int;
ALTER TABLE GL_TranType ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_TranType ADD COLUMN IF NOT EXISTS cCode varchar(20);
ALTER TABLE GL_TranType ADD COLUMN IF NOT EXISTS delVoucher int;
ALTER TABLE GL_TranType ADD COLUMN IF NOT EXISTS cSubSysCode varchar(20);
ALTER TABLE GL_TranType ADD COLUMN IF NOT EXISTS cTranName nvarchar(60);
ALTER TABLE GL_TranType ADD COLUMN IF NOT EXISTS AMTCONTROL int;
CREATE TABLE AOS_PREF_DEFINE (
  cCode varchar(100) NOT NULL PRIMARY KEY,
  defaultValue nvarchar(500)
);
ALTER TABLE AOS_RMS_USER ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE AOS_RMS_USER ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE AOS_RMS_USER ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE AOS_RMS_USER ADD COLUMN IF NOT EXISTS cRealName nvarchar(100);
ALTER TABLE AOS_RMS_USER ADD COLUMN IF NOT EXISTS iENABLE varchar(1);
CREATE TABLE PT_SequenceKeyTable (
  cName varchar(200) NOT NULL PRIMARY KEY,
  currValue int
);
ALTER TABLE GL_VoucherLineCashflow ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_VoucherLineCashflow ADD COLUMN IF NOT EXISTS cVouGUID varchar(40);
ALTER TABLE GL_VoucherLineCashflow ADD COLUMN IF NOT EXISTS cVouLineGUID varchar(40);
ALTER TABLE GL_VoucherLineCashflow ADD COLUMN IF NOT EXISTS cAcctGUID varchar(40);
ALTER TABLE GL_VoucherLineCashflow ADD COLUMN IF NOT EXISTS cOppAcctGUID varchar(40);
ALTER TABLE GL_VoucherLineCashflow ADD COLUMN IF NOT EXISTS cCashItemGUID varchar(40);
ALTER TABLE GL_VoucherLineCashflow ADD COLUMN IF NOT EXISTS cCashSubItemGUID varchar(40);
ALTER TABLE GL_VoucherLineCashflow ADD COLUMN IF NOT EXISTS iCashFlowAMT numeric(21,9);
ALTER TABLE GL_VoucherLineCashflow ADD COLUMN IF NOT EXISTS iCashFlowAMT_F numeric(21,9);
ALTER TABLE GL_VoucherLineCashflow ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE GL_VoucherLineCashflow ADD COLUMN IF NOT EXISTS cTimeStamp varchar(40);
ALTER TABLE GL_VoucherLineCashflow ADD COLUMN IF NOT EXISTS iRows int;
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iYear int;
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iMonth int;
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS cAcctGUID varchar(40);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS cCurGUID varchar(40);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS cUOMGUID varchar(40);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iInitAMT numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iDebitAMT numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iCreditAMT numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iYearDebitAMT numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iYearCreditAMT numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iInitAMT_F numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iDebitAMT_F numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iCreditAMT_F numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iYearDebitAMT_F numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iYearCreditAMT_F numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iInitQTY numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iDebitQTY numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iCreditQTY numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iYearDebitQTY numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iYearCreditQTY numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS cTimeStamp varchar(40);
CREATE TABLE GL_AssistBook (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iYear int,
  iMonth int,
  cAcctGUID varchar(40),
  cCurGUID varchar(40),
  cUOMGUID varchar(40),
  iInitAMT numeric(21,9),
  iDebitAMT numeric(21,9),
  iCreditAMT numeric(21,9),
  iYearDebitAMT numeric(21,9),
  iYearCreditAMT numeric(21,9),
  iInitAMT_F numeric(21,9),
  iDebitAMT_F numeric(21,9),
  iCreditAMT_F numeric(21,9),
  iYearDebitAMT_F numeric(21,9),
  iYearCreditAMT_F numeric(21,9),
  iInitQTY numeric(21,9),
  iDebitQTY numeric(21,9),
  iCreditQTY numeric(21,9),
  iYearDebitQTY numeric(21,9),
  iYearCreditQTY numeric(21,9),
  cTimeStamp varchar(40),
  iBalanceDirSel int,
  cDeptGUID varchar(40),
  cCustGUID varchar(40),
  cSupGUID varchar(40),
  cEmpGUID varchar(40),
  cMateGUID varchar(40),
  cStorGUID varchar(40),
  cProjectGUID varchar(40),
  cAccItemGUID1 varchar(40),
  cAccItemGUID2 varchar(40),
  cAccItemGUID3 varchar(40),
  cAccItemGUID4 varchar(40),
  cAccItemGUID5 varchar(40),
  cAccItemGUID6 varchar(40),
  cAccItemGUID7 varchar(40),
  cAccItemGUID8 varchar(40),
  cAccItemGUID9 varchar(40),
  cAccItemGUID10 varchar(40),
  cRevenueGUID varchar(40),
  cFuntionOutGUID varchar(40),
  cEcomomicOutGUID varchar(40)
);
ALTER TABLE GL_ExchangRate ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_ExchangRate ADD COLUMN IF NOT EXISTS cCurGUID varchar(40);
ALTER TABLE GL_ExchangRate ADD COLUMN IF NOT EXISTS iYear int;
ALTER TABLE GL_ExchangRate ADD COLUMN IF NOT EXISTS iMonth int;
ALTER TABLE GL_ExchangRate ADD COLUMN IF NOT EXISTS dCurDate datetime;
ALTER TABLE GL_ExchangRate ADD COLUMN IF NOT EXISTS iCurRate numeric(21,9);
CREATE VIEW V_GL_Voucher AS
  select v.*, t.cCode cVouTypeCode, t.cName cVouTypeName
  from GL_Voucher v left join GL_VoucherType t on t.cGUID = v.cVouTypeGUID;
CREATE VIEW V_GL_VoucherLine AS
  select l.*, a.cCode cAcctCode, a.cName cAcctName, v.iYear, v.iMonth, v.dVouDate, v.cVouTypeGUID,
    v.cCode cVouCode, v.cPosterGUID, v.cAuditorGUID, v.cCreatorGUID
  from GL_VoucherLine l join GL_Voucher v on v.cGUID = l.cVouGUID left join GL_Account a on a.cGUID = l.cAcctGUID;
CREATE VIEW V_GL_Account AS
  select A.* from GL_Account A;
ALTER TABLE GL_AcctItemType ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_AcctItemType ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE GL_AcctItemType ADD COLUMN IF NOT EXISTS cName nvarchar(60);
ALTER TABLE GL_AcctItemType ADD COLUMN IF NOT EXISTS cSQLTableName varchar(60);
ALTER TABLE GL_AcctItemType ADD COLUMN IF NOT EXISTS cIDFieldName varchar(60);
ALTER TABLE GL_AcctItemType ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE GL_AccountLine ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_AccountLine ADD COLUMN IF NOT EXISTS cAcctGUID varchar(40);
ALTER TABLE GL_AccountLine ADD COLUMN IF NOT EXISTS cAcctItemTypeGUID varchar(40);
ALTER TABLE GL_AccountLine ADD COLUMN IF NOT EXISTS iStatus int;
CREATE VIEW V_GL_AccountLine AS
  select AL.cGUID, AL.cAcctGUID, AL.cAcctItemTypeGUID, AL.iStatus, AIT.iStatus iAcctItemTypeStatus,
    AIT.cCode cAcctItemTypeCode, AIT.cName cAcctItemTypeName, AIT.cSQLTableName, AIT.cIDFieldName
  from GL_AccountLine AL left join GL_AcctItemType AIT on AIT.cGUID = AL.cAcctItemTypeGUID;
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cSpec nvarchar(100);
-- the platform's business systems and bill types (V_AOS_FAP_SYSTEM is its view of the systems)
CREATE TABLE V_AOS_FAP_SYSTEM (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(20),
  cName nvarchar(60)
);
CREATE TABLE BILL_BILLS (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cBillName nvarchar(60),
  cClass varchar(40)
);
CREATE TABLE FAP_BILL_VOU_REL (
  cGUID varchar(40),
  cVouGUID varchar(40),
  cBillGUID varchar(40),
  cBillType varchar(40),
  cSysCode varchar(20)
);
-- the business bills that vouchers are made from, with their time stamps (a view over the bill tables of the business systems)
CREATE TABLE V_VouRelation (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cTimeStamp varchar(40)
);
ALTER TABLE CO_VersionInfo ADD COLUMN IF NOT EXISTS cDataVersion varchar(60);
-- input and output tax vouchers (J2): one row a tax line of a voucher
CREATE TABLE TX_PaymentVoucher (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iYear int,
  iMonth int,
  cVouGUID varchar(40),
  cVouTypeGUID varchar(40),
  cCode varchar(40),
  iRows int,
  cAcctGUID varchar(40),
  dVouDate datetime,
  iStatus int,
  cSupGUID varchar(40),
  cSupTaxNo varchar(60),
  iTaxAmount numeric(21,9),
  iredvoucher int,
  iDataSource int,
  cSumOutVATID varchar(40)
);
CREATE TABLE TX_ReceivingVoucher (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iYear int,
  iMonth int,
  cVouGUID varchar(40),
  cVouTypeGUID varchar(40),
  cCode varchar(40),
  iRows int,
  cAcctGUID varchar(40),
  dVouDate datetime,
  iStatus int,
  cCustGUID varchar(40),
  cCustTaxNo varchar(60),
  iTaxAmount numeric(21,9),
  iredvoucher int,
  iDataSource int,
  cSumOutVATID varchar(40)
);
ALTER TABLE CM_Customer ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE CM_Customer ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE CM_Customer ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE CM_Customer ADD COLUMN IF NOT EXISTS cSName nvarchar(60);
ALTER TABLE CM_Customer ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE CM_Customer ADD COLUMN IF NOT EXISTS cRegCode varchar(60);
ALTER TABLE CM_Supplier ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE CM_Supplier ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE CM_Supplier ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE CM_Supplier ADD COLUMN IF NOT EXISTS cSName nvarchar(60);
ALTER TABLE CM_Supplier ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE CM_Supplier ADD COLUMN IF NOT EXISTS cRegCode varchar(60);
CREATE TABLE AOS_DR_ITEM (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cEntityGUID varchar(100)
);
CREATE TABLE AOS_DR_RULE (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cItemGUID varchar(40),
  cFormula nvarchar(4000),
  iEnable int,
  iGlobal int,
  iPrior int
);
CREATE TABLE AOS_DR_RULE_USER (
  cRuleGUID varchar(40),
  cUserGUID varchar(40)
);
-- vouchers generated as drafts (TempSaveVouService without autosave)
CREATE TABLE GL_Voucher_Temp (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cVouTypeGUID varchar(40),
  cCode varchar(40),
  dVouDate datetime,
  iYear int,
  iMonth int,
  cRemark nvarchar(200),
  iAffix int,
  iDebitTotal numeric(21,9),
  iCreditTotal numeric(21,9),
  iDebitTotal_F numeric(21,9),
  iCreditTotal_F numeric(21,9),
  cSysType varchar(20),
  iForeignCur int,
  iReverse int,
  cOrignalVouGUID varchar(40),
  iTranType varchar(10),
  dTranDate datetime,
  cCreatorGUID varchar(40),
  iStatus int,
  cBills nvarchar(4000),
  dAddDate datetime,
  cTimeStamp varchar(40)
);
CREATE TABLE GL_VoucherLine_Temp (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cVouGUID varchar(40),
  iRows int,
  cAcctGUID varchar(40),
  cAcctDispName nvarchar(200),
  cSummary nvarchar(200),
  cSummDispName nvarchar(200),
  cCurGUID varchar(40),
  iCurRate numeric(21,9),
  iDebitAMT_F numeric(21,9),
  iDebitAMT numeric(21,9),
  iCreditAMT_F numeric(21,9),
  iCreditAMT numeric(21,9),
  iDebitQTY numeric(21,9),
  iCreditQTY numeric(21,9),
  cUOMGUID varchar(40),
  iUnitPrice numeric(21,9),
  cSysType varchar(20),
  cSettleTypeGUID varchar(40),
  cSettleNo varchar(60),
  cTranNo varchar(60),
  dTranDate datetime,
  dExpDate datetime,
  cDeptGUID varchar(40),
  cCustGUID varchar(40),
  cSupGUID varchar(40),
  cEmpGUID varchar(40),
  cProjectGUID varchar(40),
  cAccItemGUID1 varchar(40),
  cAccItemGUID2 varchar(40),
  cAccItemGUID3 varchar(40),
  cAccItemGUID4 varchar(40),
  cAccItemGUID5 varchar(40),
  cAccItemGUID6 varchar(40),
  cAccItemGUID7 varchar(40),
  cAccItemGUID8 varchar(40),
  cAccItemGUID9 varchar(40),
  cAccItemGUID10 varchar(40),
  cCashItemGUID varchar(40),
  cCashSubItemGUID varchar(40),
  cMateGUID varchar(40),
  cStorGUID varchar(40),
  iStatus int,
  cTimeStamp varchar(40)
);
CREATE VIEW V_GL_Voucher_Temp AS
  select v.*, t.cCode cVouTypeCode, t.cName cVouTypeName
  from GL_Voucher_Temp v left join GL_VoucherType t on t.cGUID = v.cVouTypeGUID;
-- SQL Server's catalogue of views (sysobjects, syscomments) as the code reads it: name, type 'V ', text
CREATE VIEW sysobjects AS
  select TABLE_NAME id, TABLE_NAME name, 'V ' type from INFORMATION_SCHEMA.VIEWS;
CREATE VIEW syscomments AS
  select TABLE_NAME id, 'create view ' + TABLE_NAME + ' as ' + replace(replace(VIEW_DEFINITION, '"', ''), 'PUBLIC.', '') text
  from INFORMATION_SCHEMA.VIEWS;
-- ---- end of issue 20 ----

-- ==== issue 21: 003_a6 voucher tools ====
-- renumbering a period's vouchers of one type (by code, by date)
CREATE FORCE ALIAS P_GL_VoucherCodeTidy FOR 'com.meltavan.a6.finance.business.voucher.util.VouCodeTidyProcedure.tidyByCode';
CREATE FORCE ALIAS P_GL_VoucherCodeTidy_d FOR 'com.meltavan.a6.finance.business.voucher.util.VouCodeTidyProcedure.tidyByDate';
-- the voucher binding register: one row a binding of a range of voucher codes of one type and period
CREATE TABLE GL_VoucherBookIn (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iYear int,
  iMonth int,
  cVouTypeGUID varchar(40),
  iCurrentCount int,
  cCodeFrom varchar(30),
  cCodeTo varchar(30),
  iVoucherCount int,
  iAffix int,
  dBeginDate datetime,
  dEndDate datetime,
  dDate datetime
);
-- voucher attachments: one row an attachment (cVouGUID 'upgraded' marks the one-off copy of old files as done)
CREATE TABLE GL_VoucherAffix (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cVouGUID varchar(40)
);
-- the platform's attachment store: one row a stored file, cGroupGuid the owning bill (the voucher)
CREATE TABLE AOS_FILE_FILES (
  cGuid varchar(40) NOT NULL PRIMARY KEY,
  cFileName nvarchar(300),
  cFileUrl nvarchar(300),
  cFileType varchar(40),
  cUploadDay varchar(20),
  cTempFlag varchar(10),
  cGroupGuid varchar(40),
  cTimestamp varchar(40),
  cFileRealName nvarchar(300),
  cUserID varchar(40),
  cFileSource nvarchar(60)
);
-- an account's book of a month with its directions and closing balances (balances in the account's direction;
-- the book's amounts are debit-positive)
CREATE VIEW V_GL_AB_AcctBook AS
  select b.*, a.iBalanceDir,
    case when b.iInitAMT > 0 then '借' when b.iInitAMT < 0 then '贷' else '平' end initDir,
    case when b.iInitAMT + b.iDebitAMT - b.iCreditAMT > 0 then '借'
      when b.iInitAMT + b.iDebitAMT - b.iCreditAMT < 0 then '贷' else '平' end balDir,
    a.iBalanceDir * (b.iInitAMT + b.iDebitAMT - b.iCreditAMT) balance,
    a.iBalanceDir * (isnull(b.iInitAMT_F, 0) + isnull(b.iDebitAMT_F, 0) - isnull(b.iCreditAMT_F, 0)) balance_F,
    a.iBalanceDir * (isnull(b.iInitQTY, 0) + isnull(b.iDebitQTY, 0) - isnull(b.iCreditQTY, 0)) balanceQTY
  from GL_AccountBook b join GL_Account a on a.cGUID = b.cAcctGUID;
-- voucher templates and their lines, and the lines with their accounts' codes and names
CREATE TABLE GL_VoucherTpl (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cName nvarchar(100),
  cVouTypeGUID varchar(40),
  iAffix int,
  iStatus int
);
CREATE TABLE GL_VoucherTplLine (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cFVoucherTplGUID varchar(40),
  iRowNumber int,
  cAcctGUID varchar(40),
  cSummary nvarchar(200),
  cCurGUID varchar(40),
  iCurRate numeric(21,9),
  iDebitAMT_F numeric(21,9),
  iDebitAMT numeric(21,9),
  iCreditAMT_F numeric(21,9),
  iCreditAMT numeric(21,9),
  iDebitQTY numeric(21,9),
  iCreditQTY numeric(21,9),
  cUOMGUID varchar(40),
  iUnitPrice numeric(21,9),
  cSysType varchar(20),
  cSettleTypeGUID varchar(40),
  cSettleNo varchar(60),
  cTranNo varchar(60),
  dTranDate datetime,
  dExpDate datetime,
  cDeptGUID varchar(40),
  cCustGUID varchar(40),
  cSupGUID varchar(40),
  cEmpGUID varchar(40),
  cAccItemGUID1 varchar(40),
  cAccItemGUID2 varchar(40),
  cAccItemGUID3 varchar(40),
  cAccItemGUID4 varchar(40),
  cAccItemGUID5 varchar(40),
  cAccItemGUID6 varchar(40),
  cAccItemGUID7 varchar(40),
  cAccItemGUID8 varchar(40),
  cAccItemGUID9 varchar(40),
  cAccItemGUID10 varchar(40),
  cMateGUID varchar(40),
  cStorGUID varchar(40),
  cCashItemGUID varchar(40),
  cCashSubItemGUID varchar(40),
  iStatus int,
  cDefine1 nvarchar(100),
  iDefine2 numeric(21,9),
  iDefine3 numeric(21,9),
  cDefine4 nvarchar(100),
  cDefine5 nvarchar(100),
  cProjectGUID varchar(40)
);
CREATE VIEW V_GL_VoucherTplLine AS
  select l.*, a.cCode cAcctCode, a.cName cAcctName, a.cFullName cAcctFullName
  from GL_VoucherTplLine l left join GL_Account a on a.cGUID = l.cAcctGUID;
-- the business bills a voucher drills down to, with the form that opens each (a view over the bill tables of the
-- business systems); relaGUID is the bill's key in FAP_BILL_VOU_REL
CREATE TABLE V_Voucher_BillQuery (
  billGUID varchar(40),
  relaGUID varchar(40),
  formid varchar(100),
  formname nvarchar(100),
  guidField varchar(60),
  cCode varchar(60),
  otherItem nvarchar(200)
);
-- every voucher line with its account's code and name (display names rewritten after an assist item changes)
CREATE VIEW V_GL_VoucherLine_AcctItem_allvoucher AS
  select l.*, a.cCode acctCode, a.cName acctName
  from GL_VoucherLine l join GL_Account a on a.cGUID = l.cAcctGUID;
-- budgets (budget control in the voucher editor): the budget of an account, or of an account and its assist
-- items, per year (iBugYear the whole year) and per half year, quarter and month, their control settings
-- (iAcctype 0 account, 1 account and items; iBudgetType i001 year .. i004 month; iBudgetCtlType, iBudgetCtlAmt how
-- a voucher over the budget is treated), the item types an item budget uses, and the audited adjustments per month
CREATE TABLE BM_AccountBudget (
  cGUID varchar(40),
  cAccountGUID varchar(40),
  iYear int,
  iAuditStatus varchar(10),
  iBugYear numeric(21,9),
  iFirstHYear numeric(21,9),
  iNextHYear numeric(21,9),
  iSeasonOne numeric(21,9),
  iSeasonTwo numeric(21,9),
  iSeasonThr numeric(21,9),
  iSeasonFou numeric(21,9),
  iMnothOne numeric(21,9),
  iMnothTwo numeric(21,9),
  iMnothThr numeric(21,9),
  iMnothFou numeric(21,9),
  iMnothFiv numeric(21,9),
  iMnothSix numeric(21,9),
  iMnothSev numeric(21,9),
  iMnothAug numeric(21,9),
  iMnothSep numeric(21,9),
  iMnothOct numeric(21,9),
  iMnothNov numeric(21,9),
  iMnothDec numeric(21,9)
);
CREATE TABLE BM_AcctBudgetControl (
  cGUID varchar(40),
  cAccountGUID varchar(40),
  iBugYear int,
  iAcctype varchar(10),
  iBudgetType varchar(10),
  iBudgetCtlType varchar(10),
  iBudgetCtlAmt varchar(10)
);
CREATE TABLE BM_AcctItemBudget (
  cGUID varchar(40),
  cAccountGUID varchar(40),
  iYear int,
  iAuditStatus varchar(10),
  iBugYear numeric(21,9),
  iFirstHYear numeric(21,9),
  iNextHYear numeric(21,9),
  iSeasonOne numeric(21,9),
  iSeasonTwo numeric(21,9),
  iSeasonThr numeric(21,9),
  iSeasonFou numeric(21,9),
  iMnothOne numeric(21,9),
  iMnothTwo numeric(21,9),
  iMnothThr numeric(21,9),
  iMnothFou numeric(21,9),
  iMnothFiv numeric(21,9),
  iMnothSix numeric(21,9),
  iMnothSev numeric(21,9),
  iMnothAug numeric(21,9),
  iMnothSep numeric(21,9),
  iMnothOct numeric(21,9),
  iMnothNov numeric(21,9),
  iMnothDec numeric(21,9),
  cDeptGUID varchar(40),
  cCustGUID varchar(40),
  cSupGUID varchar(40),
  cEmpGUID varchar(40),
  cMateGUID varchar(40),
  cStorGUID varchar(40),
  cProjectGUID varchar(40),
  cAccItemGUID1 varchar(40),
  cAccItemGUID2 varchar(40),
  cAccItemGUID3 varchar(40),
  cAccItemGUID4 varchar(40),
  cAccItemGUID5 varchar(40),
  cAccItemGUID6 varchar(40),
  cAccItemGUID7 varchar(40),
  cAccItemGUID8 varchar(40),
  cAccItemGUID9 varchar(40),
  cAccItemGUID10 varchar(40)
);
CREATE TABLE BM_AcctItemBudgetControl (
  cGUID varchar(40),
  cAccountGUID varchar(40),
  iBugYear int,
  iBudgetCtlType varchar(10),
  iBudgetCtlAmt varchar(10),
  cDeptGUID varchar(40),
  cCustGUID varchar(40),
  cSupGUID varchar(40),
  cEmpGUID varchar(40),
  cMateGUID varchar(40),
  cStorGUID varchar(40),
  cProjectGUID varchar(40),
  cAccItemGUID1 varchar(40),
  cAccItemGUID2 varchar(40),
  cAccItemGUID3 varchar(40),
  cAccItemGUID4 varchar(40),
  cAccItemGUID5 varchar(40),
  cAccItemGUID6 varchar(40),
  cAccItemGUID7 varchar(40),
  cAccItemGUID8 varchar(40),
  cAccItemGUID9 varchar(40),
  cAccItemGUID10 varchar(40)
);
CREATE TABLE BM_AcctItemBudgetLine (
  cGUID varchar(40),
  cAcctGUID varchar(40),
  iBugYear int,
  cAcctItemTypeGUID varchar(40)
);
CREATE TABLE BM_AdjBudget (
  cGUID varchar(40),
  cAccountGUID varchar(40),
  iBugYear int,
  iBugMonth varchar(4),
  iBudgetAmt numeric(21,9),
  iAuditStatus varchar(10),
  cDeptGUID varchar(40),
  cCustGUID varchar(40),
  cSupGUID varchar(40),
  cEmpGUID varchar(40),
  cMateGUID varchar(40),
  cStorGUID varchar(40),
  cProjectGUID varchar(40),
  cAccItemGUID1 varchar(40),
  cAccItemGUID2 varchar(40),
  cAccItemGUID3 varchar(40),
  cAccItemGUID4 varchar(40),
  cAccItemGUID5 varchar(40),
  cAccItemGUID6 varchar(40),
  cAccItemGUID7 varchar(40),
  cAccItemGUID8 varchar(40),
  cAccItemGUID9 varchar(40),
  cAccItemGUID10 varchar(40)
);
-- what the voucher web service hands external systems: account sets (the platform's acc_sys data source),
-- administrative areas, suppliers' areas, and the status columns its code lookups filter on
CREATE TABLE ACCINFO (
  ACCID varchar(40) NOT NULL PRIMARY KEY,
  ACCNAME nvarchar(100)
);
CREATE TABLE CM_AreaClass (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  cParentID varchar(40),
  iLeaf int
);
ALTER TABLE CM_Supplier ADD COLUMN IF NOT EXISTS cAreaGUID varchar(40);
ALTER TABLE CM_Supplier ADD COLUMN IF NOT EXISTS iLeaf int;
ALTER TABLE CM_Storehouse ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iValid int;
-- tax voucher templates (opened in the voucher editor) and their lines with the accounts' codes and names
ALTER TABLE TX_TaxVoucherTpl ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE TX_TaxVoucherTpl ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE TX_TaxVoucherTpl ADD COLUMN IF NOT EXISTS cTaxCategoryGUID varchar(40);
ALTER TABLE TX_TaxVoucherTpl ADD COLUMN IF NOT EXISTS cVouTypeGUID varchar(40);
ALTER TABLE TX_TaxVoucherTpl ADD COLUMN IF NOT EXISTS iAffix int;
ALTER TABLE TX_TaxVoucherTplLine ADD COLUMN IF NOT EXISTS cTAXVTplGUID varchar(40);
ALTER TABLE TX_TaxVoucherTplLine ADD COLUMN IF NOT EXISTS iRowNumber int;
ALTER TABLE TX_TaxVoucherTplLine ADD COLUMN IF NOT EXISTS cAcctGUID varchar(40);
ALTER TABLE TX_TaxVoucherTplLine ADD COLUMN IF NOT EXISTS cSummary nvarchar(200);
ALTER TABLE TX_TaxVoucherTplLine ADD COLUMN IF NOT EXISTS iDCDir int;
ALTER TABLE TX_TaxVoucherTplLine ADD COLUMN IF NOT EXISTS cCurGUID varchar(40);
ALTER TABLE TX_TaxVoucherTplLine ADD COLUMN IF NOT EXISTS iStatus int;
CREATE VIEW V_GL_TX_VoucherTplLine AS
  select l.*, a.cCode cAcctCode, a.cName cAcctName, a.cFullName cAcctFullName
  from TX_TaxVoucherTplLine l left join GL_Account a on a.cGUID = l.cAcctGUID;
-- ---- end of issue 21 ----

-- ==== issue 22: 003_a6 print, close, cash, assets, openings ====
-- ---- end of issue 22 ----

-- ==== issue 23: 003_a6 reports, formulas, encrypted invoices ====
-- ---- end of issue 23 ----

-- ==== issue 24: 006_invoice imports ====
-- input VAT invoices (imports: template, certification XML, auth system, system documents)
CREATE TABLE TX_InputVATInvoice (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  dInvoiceDate datetime,
  iYear int,
  iMonth int,
  cCode varchar(40),
  cInvoiceCode varchar(40),
  cSupGUID varchar(40),
  cSupTaxNo varchar(40),
  iNTaxAmount numeric(21,9),
  iTaxAmount numeric(21,9),
  iTaxRate numeric(21,9),
  iCheckTime datetime,
  iTaxInvoCat int,
  iRedInvo int,
  iCheckResult int,
  cSumOutVATID varchar(40),
  iStatus int,
  cBillCode varchar(40),
  iDataSource int,
  vPassWord varchar(200),
  FixedAssets int,
  iDeduction int
);
ALTER TABLE CM_Supplier ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE CM_Supplier ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE CM_Supplier ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE CM_Supplier ADD COLUMN IF NOT EXISTS cRegCode varchar(40);
-- bills linked to vouchers, and bill relations
ALTER TABLE FAP_BILL_VOU_REL ADD COLUMN IF NOT EXISTS cBillGuid varchar(40);
ALTER TABLE FAP_BILL_VOU_REL ADD COLUMN IF NOT EXISTS cVouGuid varchar(40);
ALTER TABLE FAP_BILL_VOU_REL ADD COLUMN IF NOT EXISTS cSysCode varchar(20);
CREATE TABLE CO_RelationMain (
  cSMainID varchar(40),
  cDMainID varchar(40)
);
-- output VAT invoices: the columns written with EncryptByKey are varbinary
CREATE TABLE TX_OutputVATInvoice (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  dInvoiceDate datetime,
  iYear int,
  iMonth int,
  cCode varchar(40),
  cInvoiceCode varchar(40),
  cCustGUID varchar(40),
  cCustTaxNo varbinary(8000),
  cCustName varbinary(8000),
  iNTaxAmount varbinary(8000),
  iTaxRate varbinary(8000),
  iTaxAmount varbinary(8000),
  iTaxInvoCat int,
  iRedInvo int,
  iStatus int,
  cBillCode varchar(40),
  iDataSource int,
  iTaxMonth int,
  cCreator nvarchar(100),
  cChecker nvarchar(100),
  cPayee nvarchar(100),
  dCreatorTime datetime,
  cTimeStamp varchar(40),
  iDutiable int,
  iRebateLevied int,
  cSumOutVATID varchar(40)
);
CREATE TABLE TX_OutputVATInvoiceLine (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cHeadGUID varchar(40),
  iNumber int,
  iLineType int,
  iAMT varbinary(8000),
  iAMT_discount varbinary(8000),
  iTaxRate varbinary(8000),
  iTax varbinary(8000),
  iTax_discount varbinary(8000),
  iTotal varbinary(8000),
  iTotal_discount varbinary(8000),
  cMatGUID varchar(40),
  cMatCode varbinary(8000),
  cMatName varbinary(8000),
  cSpec varbinary(8000),
  cUnitName nvarchar(100),
  iQTY varbinary(8000),
  iPrice varbinary(8000),
  iTaxPrice varbinary(8000),
  iTaxFlag int,
  iDisGUID varchar(40),
  iDataSource int,
  iQTYPrcs int,
  iPricePrcs int,
  iTaxPricePrcs int,
  cTimeStamp varchar(40)
);
ALTER TABLE CM_Customer ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE CM_Customer ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE CM_Customer ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE CM_Customer ADD COLUMN IF NOT EXISTS cRegCode varchar(40);
ALTER TABLE CM_Customer ADD COLUMN IF NOT EXISTS ckpFreightAddress nvarchar(200);
ALTER TABLE CM_Customer ADD COLUMN IF NOT EXISTS cAccount nvarchar(100);
ALTER TABLE CM_Customer ADD COLUMN IF NOT EXISTS cClassGUID varchar(40);
ALTER TABLE CM_Customer ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE CM_CustomerClass ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE CM_CustomerClass ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE CM_CustomerClass ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE CM_CustomerClass ADD COLUMN IF NOT EXISTS iLeaf int;
ALTER TABLE CM_CustomerClass ADD COLUMN IF NOT EXISTS cParentID varchar(40);
ALTER TABLE CM_CustomerClass ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE CM_CustomerClass ADD COLUMN IF NOT EXISTS iLevel int;
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cMatCode varchar(40);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cMatName nvarchar(100);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cSpec nvarchar(100);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cUnitGUID varchar(40);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iTaxRate numeric(21,9);
-- invoice-authentication system settings and the company's own data
CREATE TABLE TX_InputAuthInfo (
  cSystemType int,
  cSubSysType varchar(20),
  cPath nvarchar(500)
);
ALTER TABLE co_corporationinfo ADD COLUMN IF NOT EXISTS cAccName nvarchar(200);
ALTER TABLE co_corporationinfo ADD COLUMN IF NOT EXISTS cTAXNo varchar(40);
-- GL vouchers as the VAT voucher lists read them
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cVouTypeGUID varchar(40);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS dVouDate datetime;
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iRows int;
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cSupGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cCustGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iDebitAMT_F numeric(21,9);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iCreditAMT_F numeric(21,9);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cOppAcctGUID varchar(2000);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE GL_VoucherType ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_VoucherType ADD COLUMN IF NOT EXISTS cName nvarchar(100);
-- tax accounts: iVatTaxSign 2 input VAT, 6 output VAT
CREATE TABLE TX_TXAccount (
  cAcctGUID varchar(40) NOT NULL,
  cCode varchar(40),
  iVatTaxSign int
);
-- VAT vouchers taken from the ledger
ALTER TABLE TX_PaymentVoucher ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE TX_PaymentVoucher ADD COLUMN IF NOT EXISTS dVouDate datetime;
ALTER TABLE TX_PaymentVoucher ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE TX_PaymentVoucher ADD COLUMN IF NOT EXISTS cVouTypeGUID varchar(40);
ALTER TABLE TX_PaymentVoucher ADD COLUMN IF NOT EXISTS iYear int;
ALTER TABLE TX_PaymentVoucher ADD COLUMN IF NOT EXISTS iMonth int;
ALTER TABLE TX_PaymentVoucher ADD COLUMN IF NOT EXISTS iRows int;
ALTER TABLE TX_PaymentVoucher ADD COLUMN IF NOT EXISTS cSupGUID varchar(40);
ALTER TABLE TX_PaymentVoucher ADD COLUMN IF NOT EXISTS cSupTaxNo varchar(40);
ALTER TABLE TX_PaymentVoucher ADD COLUMN IF NOT EXISTS iTaxAmount numeric(21,9);
ALTER TABLE TX_PaymentVoucher ADD COLUMN IF NOT EXISTS cAcctGUID varchar(40);
ALTER TABLE TX_PaymentVoucher ADD COLUMN IF NOT EXISTS iRedVoucher int;
ALTER TABLE TX_PaymentVoucher ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE TX_PaymentVoucher ADD COLUMN IF NOT EXISTS cVouGUID varchar(40);
ALTER TABLE TX_PaymentVoucher ADD COLUMN IF NOT EXISTS iDataSource int;
ALTER TABLE TX_PaymentVoucher ADD COLUMN IF NOT EXISTS cSumOutVATID varchar(40);
ALTER TABLE TX_ReceivingVoucher ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE TX_ReceivingVoucher ADD COLUMN IF NOT EXISTS dVouDate datetime;
ALTER TABLE TX_ReceivingVoucher ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE TX_ReceivingVoucher ADD COLUMN IF NOT EXISTS cVouTypeGUID varchar(40);
ALTER TABLE TX_ReceivingVoucher ADD COLUMN IF NOT EXISTS iYear int;
ALTER TABLE TX_ReceivingVoucher ADD COLUMN IF NOT EXISTS iMonth int;
ALTER TABLE TX_ReceivingVoucher ADD COLUMN IF NOT EXISTS iRows int;
ALTER TABLE TX_ReceivingVoucher ADD COLUMN IF NOT EXISTS cCustGUID varchar(40);
ALTER TABLE TX_ReceivingVoucher ADD COLUMN IF NOT EXISTS cCustTaxNo varchar(40);
ALTER TABLE TX_ReceivingVoucher ADD COLUMN IF NOT EXISTS iTaxAmount numeric(21,9);
ALTER TABLE TX_ReceivingVoucher ADD COLUMN IF NOT EXISTS cAcctGUID varchar(40);
ALTER TABLE TX_ReceivingVoucher ADD COLUMN IF NOT EXISTS iRedVoucher int;
ALTER TABLE TX_ReceivingVoucher ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE TX_ReceivingVoucher ADD COLUMN IF NOT EXISTS cVouGUID varchar(40);
ALTER TABLE TX_ReceivingVoucher ADD COLUMN IF NOT EXISTS iDataSource int;
ALTER TABLE TX_ReceivingVoucher ADD COLUMN IF NOT EXISTS cSumOutVATID varchar(40);
-- the platform's users (invoice drawer names) and units of measure
ALTER TABLE AOS_RMS_USER ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE AOS_RMS_USER ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE AOS_RMS_USER ADD COLUMN IF NOT EXISTS cRealName nvarchar(100);
ALTER TABLE AOS_RMS_USER ADD COLUMN IF NOT EXISTS iENABLE int;
ALTER TABLE CM_Unit ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE CM_Unit ADD COLUMN IF NOT EXISTS cName nvarchar(100);
-- ---- end of issue 24 ----

-- ==== issue 25: 006_invoice screens and services ====
-- ---- end of issue 25 ----
