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
-- ---- end of issue 12 ----

-- ==== issue 13: 001_meltavan report engine ====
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
CREATE TABLE GL_Currency (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  iNative int,
  iFix int,
  iPrecision int,
  cOperator varchar(2)
);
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
CREATE TABLE GL_VoucherType (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  iNumber int
);
-- kinds of business transactions that make vouchers (cTranName "<business>生成凭证")
CREATE TABLE GL_TranType (
  cGUID varchar(40),
  cCode varchar(40),
  cTranName nvarchar(100)
);
-- assisting items of an account (GL_AccountLine) and their kinds (cIdFieldName, cRefrenceData)
CREATE TABLE GL_AcctItemType (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cIdFieldName varchar(100),
  cRefrenceData varchar(100)
);
CREATE TABLE GL_AccountLine (
  cGUID varchar(40),
  cAcctGUID varchar(40),
  cAcctItemTypeGUID varchar(40),
  iStatus int
);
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
-- ---- end of issue 19 ----

-- ==== issue 20: 003_a6 vouchers ====
-- ---- end of issue 20 ----

-- ==== issue 21: 003_a6 voucher tools ====
-- ---- end of issue 21 ----

-- ==== issue 22: 003_a6 print, close, cash, assets, openings ====
-- ---- end of issue 22 ----

-- ==== issue 23: 003_a6 reports, formulas, encrypted invoices ====
-- ---- end of issue 23 ----

-- ==== issue 24: 006_invoice imports ====
-- ---- end of issue 24 ----

-- ==== issue 25: 006_invoice screens and services ====
-- ---- end of issue 25 ----
