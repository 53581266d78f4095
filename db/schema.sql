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
-- general ledger: subsystem state and closings, account books, assist books (acctclose, check)
ALTER TABLE CO_SYSINIT ADD COLUMN IF NOT EXISTS iInitState int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cName nvarchar(200);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cParentID varchar(40);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iLeaf int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iAcctItem int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iContact int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cUOMGUID varchar(40);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS dPostDate datetime;
CREATE TABLE CO_SysClosing (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cSubSysCode varchar(20),
  iYear int,
  iMonth int
);
CREATE TABLE GL_AccountBook (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cAcctGUID varchar(40),
  iYear int,
  iMonth int,
  iInitAMT numeric(21,9),
  iDebitAMT numeric(21,9),
  iCreditAMT numeric(21,9),
  iYearDebitAMT numeric(21,9),
  iYearCreditAMT numeric(21,9),
  iInitQTY numeric(21,9),
  iDebitQTY numeric(21,9),
  iCreditQTY numeric(21,9),
  cTimeStamp varchar(40)
);
CREATE TABLE GL_AssistBook (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cAcctGUID varchar(40),
  iYear int,
  iMonth int,
  cDeptGUID varchar(40),
  cEmpGUID varchar(40),
  cCustGUID varchar(40),
  cSupGUID varchar(40),
  iInitAMT numeric(21,9),
  iDebitAMT numeric(21,9),
  iCreditAMT numeric(21,9),
  iYearDebitAMT numeric(21,9),
  iYearCreditAMT numeric(21,9),
  iInitQTY numeric(21,9),
  iDebitQTY numeric(21,9),
  iCreditQTY numeric(21,9),
  cTimeStamp varchar(40)
);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cDeptGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cEmpGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cCustGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cSupGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iDebitQTY numeric(21,9);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS iCreditQTY numeric(21,9);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iBank int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iCash int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iJournal int;
-- fixed assets: cards, period accounts, departments, depreciation (fa)
CREATE TABLE FA_Cards (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCardID varchar(40),
  cAssetCode varchar(40),
  cAssetName nvarchar(200),
  iNumber int IDENTITY,
  iIsCurrently int,
  iClearStatus int,
  iAlterStatus int,
  cRelatingGUID varchar(40),
  iAssetQTY numeric(21,9),
  iValueAMT numeric(21,9),
  iAccudepr numeric(21,9),
  iAMiuValueRead numeric(21,9),
  iYAccudeprAMT numeric(21,9),
  iResiDueVal numeric(21,9),
  iPeriodsUsed int,
  iInitFlag int,
  cNewYear int,
  cNewPeriod int,
  cDeprMethodGUID varchar(40),
  cTimeStamp varchar(40)
);
CREATE TABLE FA_FixAccount (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCardID varchar(40),
  iRelNumber int,
  iYear int,
  iPeriod int,
  cDeprRule varchar(10),
  iFundRate numeric(21,9),
  iValueAmt numeric(21,9),
  iYAccudeprAmt numeric(21,9),
  iLifeYears int,
  iLifePeriods int,
  iPeriodsUsed int,
  iAccudepr numeric(21,9),
  iResiDueVal numeric(21,9),
  iResiDueValRate numeric(21,9),
  iAMiuValueRead numeric(21,9),
  cDeprMethodGUID varchar(40),
  iInitOrgAmt numeric(21,9),
  iInitdepr numeric(21,9),
  iDepr numeric(21,9),
  iInitAMiuVR numeric(21,9),
  iInitLifePeriods int,
  cInitStatusGUID varchar(40),
  cStatusGUID varchar(40),
  iInitResiDueVal numeric(21,9),
  iCreditdepr numeric(21,9),
  iIsUseModifyDepr int,
  iCreditOrgAmt numeric(21,9),
  iDebitDepr numeric(21,9),
  iDebitAMiuVR numeric(21,9)
);
CREATE TABLE FA_UseStatus (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cName nvarchar(100),
  iIfDepr int
);
CREATE TABLE FA_CardDept (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cHeadGUID varchar(40),
  cDeptGUID varchar(40),
  cAllotAcctGUID varchar(40),
  iAllotRate numeric(21,9),
  cRemark nvarchar(200),
  cDefine1 varchar(100),
  cDefine2 varchar(100),
  iStatus int,
  cTimeStamp varchar(40)
);
CREATE TABLE FA_CardDevice (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cHeadGUID varchar(40),
  cDeviceCode varchar(40),
  cDeviceName nvarchar(100),
  cSpec nvarchar(100),
  dUseDate datetime,
  cLocation nvarchar(100),
  cUnit nvarchar(20),
  iQTY numeric(21,9),
  iAMT numeric(21,9),
  cKeepMen nvarchar(50),
  cRemark nvarchar(200),
  cDefine1 varchar(100),
  cDefine2 varchar(100),
  iStatus int,
  cTimeStamp varchar(40)
);
CREATE TABLE FA_Depreciation (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iYear int,
  iPeriod int,
  dOperateDate datetime,
  cOperateGUID varchar(40),
  cCreatorGUID varchar(40),
  dCreatorDate datetime,
  cAuditGUID varchar(40),
  dAuditDate datetime,
  iAuditStatus int,
  iStatus int,
  cTimeStamp varchar(40)
);
CREATE TABLE FA_DeprLine (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cHeadGUID varchar(40),
  cAssetCode varchar(40),
  cCardGUID varchar(40),
  cCardID varchar(40),
  iOrgVDepr numeric(21,9),
  iBehoveDepr numeric(21,9),
  iDeprAMT numeric(21,9),
  iAccudepr numeric(21,9),
  cDefine1 varchar(100),
  cDefine2 varchar(100)
);
CREATE TABLE FA_DeprLineDept (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cHeadGUID varchar(40),
  cDeptGUID varchar(40),
  cAcctGUID varchar(40),
  iDeptVDepr numeric(21,9),
  cDefine1 varchar(100),
  cDefine2 varchar(100),
  iSrcType int
);
CREATE TABLE FA_WorkLoad (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iYear int,
  iPeriod int,
  iStatus int
);
CREATE TABLE FA_WorkLoadLine (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cHeadGUID varchar(40),
  cCardID varchar(40),
  iWLoadQty numeric(21,9)
);
CREATE TABLE FA_CardChange (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cFBeforeGUID varchar(40),
  iYear int,
  iPeriod int
);
CREATE TABLE FA_CardClear (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cClearCode varchar(40),
  iYear int,
  iPeriod int,
  dClearDate datetime,
  cCreatorGUID varchar(40)
);
CREATE TABLE FA_ClearLine (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cHeadGUID varchar(40),
  cBeforeGUID varchar(40),
  cAfterGUID varchar(40),
  cAfterPartGUID varchar(40),
  iClearQTY numeric(21,9),
  iClearOrgAMT numeric(21,9),
  iClearDeprAMT numeric(21,9),
  iCMReadAMT numeric(21,9)
);
-- print templates: types, their data parts and fields, templates (xprint; stubs TemplatePrintUtils)
CREATE TABLE AOS_PRINT_TYPE (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(100),
  cName nvarchar(200),
  cParentID varchar(40),
  iLevel int,
  cRemark nvarchar(200),
  iLeaf int,
  cInnerCode varchar(400)
);
CREATE TABLE AOS_PRINT_TYPE_ENTITY (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cType varchar(40),
  cEntity varchar(100),
  cEntityName nvarchar(200),
  cEntityType varchar(10),
  orderField varchar(100),
  cListID varchar(100),
  cLinkField varchar(100)
);
CREATE TABLE AOS_PRINT_ENTITY_FIELD (
  cCode varchar(100),
  cType varchar(40),
  cEntity varchar(100),
  cField varchar(100),
  cFieldName nvarchar(200),
  cKeyField varchar(100),
  iOrder varchar(10),
  cSource nvarchar(100),
  cListID varchar(100),
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cPrecision varchar(20)
);
CREATE TABLE AOS_PRINT_TEMPLATE (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(100),
  cName nvarchar(200),
  iDefault varchar(10),
  cType varchar(40),
  iSystem varchar(10),
  cTemplate nvarchar(max),
  cDefaultTemplate nvarchar(max),
  iLineNum int,
  iModuleNum int,
  cOrgnId varchar(40),
  cTimeStamp varchar(40),
  iNestedFlag int
);
-- the old print-template store that import copies from (xprint ImportTemplatePlugin)
CREATE TABLE CS_TEMPLATE (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cName nvarchar(200),
  CTPLTYPEGUID varchar(40),
  iLines int
);
CREATE TABLE CS_TPLTABLE (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  CTPLTYPEGUID varchar(40),
  CMEMO nvarchar(200),
  IFLAG varchar(10),
  CTABLE varchar(100)
);
CREATE TABLE CS_TEMPLATEVARS (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(100),
  cName nvarchar(200),
  CTABLE varchar(40),
  CACCURACY varchar(20)
);
CREATE ALIAS DATALENGTH FOR 'com.meltavan.host.SqlServerFunctions.datalength';
-- account sets, their users and backups (platform account administration; acctclose AccountDbService)
CREATE TABLE ACCINFO (
  ACCID varchar(40) NOT NULL PRIMARY KEY,
  ACCNAME nvarchar(200),
  DBNAME varchar(100),
  DBTYPE varchar(20),
  cDbVersion varchar(40),
  CONNUSER varchar(100),
  CONNPSW varchar(100),
  DBPATH varchar(200),
  PORT varchar(20),
  cCreateUser varchar(40),
  ISJOBBACKUP int,
  ISHIDDEN int,
  CRDATE datetime
);
CREATE TABLE Acct_UserAccts (
  cAcctID varchar(40),
  cUserID varchar(40)
);
CREATE TABLE Acct_backups (
  cAcctID varchar(40),
  cFileName varchar(200),
  cFileDir varchar(400)
);
-- saved query projects of a form (service ProjectUpdatePlugin)
CREATE TABLE PT_PROJECT_SAVE (
  cGuid varchar(40) NOT NULL PRIMARY KEY,
  username varchar(100),
  name nvarchar(200),
  formid varchar(100),
  thevalue nvarchar(max)
);
-- assist-item types of the ledger (accountbook HxsmFilterParamService)
CREATE TABLE GL_AcctItemType (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  cIDFieldName varchar(100),
  cSQLTableName varchar(100),
  cSearchUIName varchar(100),
  cRemark nvarchar(200),
  iStatus int,
  cVersion varchar(40)
);
-- departments and employees (ca GetDepartInfoPlugin)
CREATE TABLE CM_Department (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100)
);
CREATE TABLE CM_Employee (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  cDeptGUID varchar(40)
);
-- the code names columns "value" (select cguid value ...): a word H2 keeps for itself
SET NON_KEYWORDS VALUE;
-- tax voucher templates and their presets (ftctax TaxUtil)
CREATE TABLE GL_VoucherType (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100)
);
CREATE TABLE TX_TaxCategory (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100)
);
CREATE TABLE TX_TaxVoucherTpl (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  cTaxCategoryGUID varchar(40),
  cVouTypeGUID varchar(40),
  iAffix int
);
CREATE TABLE TX_TaxVoucherTplLine (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cTAXVTplGUID varchar(40),
  iRowNumber int,
  cAcctGUID varchar(40),
  cSummary nvarchar(200),
  iDCDir int,
  cCurGUID varchar(40),
  iStatus int
);
-- the preset lines of the tax voucher templates of a taxpayer kind (cTaxCode), by codes
CREATE TABLE TX_TaxVoucherTplPreset (
  cTaxCode varchar(10),
  cCode varchar(40),
  cName nvarchar(100),
  cTaxCategoryCode varchar(40),
  cVouTypeCode varchar(40),
  iRowNumber int,
  cAcctCode varchar(40),
  cSummary nvarchar(200),
  iDCDir int
);
-- cash and bank: bank statements and the company's bank journal (ca BankContrastService)
CREATE TABLE CA_BankStatement (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iYear varchar(10),
  iPeriod int,
  dDate datetime,
  cAccountGUID varchar(40),
  cBankAcctGUID varchar(40),
  iDCDir int,
  iExchRate numeric(21,9),
  iAmount_F numeric(21,9),
  iAmount numeric(21,9),
  iInitFlag int,
  iDataSource int,
  iStatus int,
  cCreatorGUID varchar(40),
  cTimeStamp varchar(40),
  cSettleModeGUID varchar(40),
  cSettleNo varchar(40),
  cRemark nvarchar(200),
  iBankContrast int,
  dContrastDate datetime,
  dClosingDate datetime,
  iCheckFlag int
);
CREATE TABLE CA_CorpStatement (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iYear varchar(10),
  iPeriod int,
  dDate datetime,
  dTranDate datetime,
  cAccountGUID varchar(40),
  cBankAcctGUID varchar(40),
  cCurGUID varchar(40),
  iDCDir int,
  iExchRate numeric(21,9),
  iAmount_F numeric(21,9),
  iAmount numeric(21,9),
  iInitFlag int,
  iDataSource int,
  iStatus int,
  cCreatorGUID varchar(40),
  cTimeStamp varchar(40),
  cSettleModeGUID varchar(40),
  cSettleNo varchar(40),
  cSummary nvarchar(200),
  cBillType varchar(40),
  cBillCode varchar(40),
  cVoucherGUID varchar(40),
  cVouGuid varchar(40),
  cToAccountRelation varchar(40),
  iBankContrast int,
  dContrastDate datetime,
  dClosingDate datetime,
  iCheckFlag int
);
CREATE TABLE CA_CashStatement (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cAccountGUID varchar(40),
  dDate datetime,
  iDCDir int,
  iAmount numeric(21,9),
  cSummary nvarchar(200),
  cVoucherGUID varchar(40),
  cVouGuid varchar(40),
  iDataSource int,
  cToAccountRelation varchar(40)
);
-- payables and receivables bills, miscellaneous payments, bill-to-voucher links (ca VoucherValidModuleService)
CREATE TABLE AP_Payment (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cInvGUID varchar(40)
);
CREATE TABLE AP_MiscPay (
  cGUID varchar(40) NOT NULL PRIMARY KEY
);
CREATE TABLE FAP_BILL_VOU_REL (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cBillGuid varchar(40),
  cVouGuid varchar(40)
);
-- cash and bank start dates, currencies, other payments (ca services)
CREATE TABLE CA_InitBankBookPara (
  cGUID varchar(40),
  cAccountGUID varchar(40),
  cBankAcctGUID varchar(40),
  iBalanceDir int,
  dStartDate datetime,
  iFlag int
);
CREATE TABLE GL_Currency (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(20),
  cName nvarchar(50),
  iNative int
);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cCurGUID varchar(40);
CREATE TABLE CA_OtherPayment (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  iAmount numeric(21,9)
);
-- the data version of the account set (ca Abbreviate)
CREATE TABLE CO_VersionInfo (
  cDataVersion varchar(40)
);
-- financial indicator report cells and their formulas (fi FiFormulaUpdateService)
CREATE TABLE FI_REPORT (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cFormula nvarchar(2000)
);
-- contact (write-off) opening items of the ledger (init U3AcctCheckService)
CREATE TABLE GL_AcctCheckInit (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cAcctGUID varchar(40),
  iYear int,
  iMonth int,
  cDeptGUID varchar(40),
  cEmpGUID varchar(40),
  cCustGUID varchar(40),
  cSupGUID varchar(40),
  iInitAMT numeric(21,9),
  iInitAMT_F numeric(21,9),
  iInitQTY numeric(21,9),
  cAssistBookGUID varchar(40)
);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iInitAMT_F numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iInitAMT_F numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS cCurGUID varchar(40);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS cUOMGUID varchar(40);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iYearDebitAMT_F numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iYearCreditAMT_F numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iDebitAMT_F numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iCreditAMT_F numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iYearDebitQTY numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iYearCreditQTY numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iYearDebitAMT_F numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iYearCreditAMT_F numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iYearDebitQTY numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iYearCreditQTY numeric(21,9);
-- cash-flow items of voucher lines (cf AutoAddCashflowService)
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS dVouDate datetime;
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS cVouTypeGUID varchar(40);
CREATE TABLE GL_VoucherLineCashflow (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cVouGUID varchar(40),
  cVouLineGUID varchar(40),
  cCashItemGUID varchar(40),
  iAMT numeric(21,9)
);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cCurGUID varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cUOMGUID varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cMateGUID varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cStorGUID varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS CRevenueGUID varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS CFuntionOutGUID varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS CEcomomicOutGUID varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cAccItemGUID1 varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cAccItemGUID2 varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cAccItemGUID3 varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cAccItemGUID4 varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cAccItemGUID5 varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cAccItemGUID6 varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cAccItemGUID7 varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cAccItemGUID8 varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cAccItemGUID9 varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cAccItemGUID10 varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iDebitAMT_F numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iCreditAMT_F numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cTranNo varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS dTranDate datetime;
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iBalanceDirSel varchar(10);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cProjectGUID varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS cTimeStamp varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS cCurGUID varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS cVouGUID varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS dVouDate datetime;
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS cTranNo varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS dTranDate datetime;
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS cMateGUID varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS cStorGUID varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS CRevenueGUID varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS CFuntionOutGUID varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS CEcomomicOutGUID varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS cAccItemGUID1 varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS cAccItemGUID2 varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS cAccItemGUID3 varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS cAccItemGUID4 varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS cAccItemGUID5 varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS cAccItemGUID6 varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS cAccItemGUID7 varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS cAccItemGUID8 varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS cAccItemGUID9 varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS cAccItemGUID10 varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS iBalanceDirSel varchar(10);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS cProjectGUID varchar(40);
-- budget book: the budget each bill line uses (bm BMUtil)
CREATE TABLE BM_BudgetBook (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cBillGUID varchar(40),
  cBillLineGUID varchar(40),
  cDataSource varchar(40),
  iAMT numeric(21,9)
);
-- ---- end of issue 22 ----

-- ==== issue 23: 003_a6 reports, formulas, encrypted invoices ====
-- ---- end of issue 23 ----

-- ==== issue 24: 006_invoice imports ====
-- ---- end of issue 24 ----

-- ==== issue 25: 006_invoice screens and services ====
-- ---- end of issue 25 ----
