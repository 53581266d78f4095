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
CREATE TABLE GL_VoucherType (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(20),
  cName nvarchar(60),
  iStatus int,
  iVoucherLimit int,
  cAcctLimit varchar(4000),
  iDefault int,
  iNumber int
);
CREATE TABLE GL_Currency (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(20),
  cName nvarchar(60),
  iNative int,
  cOperator varchar(10),
  iFix int,
  iPrecision int,
  iRatePrecision int
);
CREATE TABLE CM_Unit (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(60),
  iStatus int
);
CREATE TABLE CA_SettleMode (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(60)
);
CREATE TABLE GL_CashflowItem (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  iStatus int
);
CREATE TABLE CO_SysClosing (
  cSubSysCode varchar(20) NOT NULL,
  iYear int,
  iMonth int
);
CREATE TABLE GL_TranType (
  cGUID varchar(40),
  cCode varchar(20),
  delVoucher int,
  cSubSysCode varchar(20),
  cTranName nvarchar(60),
  AMTCONTROL int
);
CREATE TABLE AOS_PREF_DEFINE (
  cCode varchar(100) NOT NULL PRIMARY KEY,
  defaultValue nvarchar(500)
);
CREATE TABLE AOS_RMS_USER (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  cRealName nvarchar(100),
  iENABLE varchar(1)
);
CREATE TABLE PT_SequenceKeyTable (
  cName varchar(200) NOT NULL PRIMARY KEY,
  currValue int
);
CREATE TABLE GL_VoucherLineCashflow (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cVouGUID varchar(40),
  cVouLineGUID varchar(40),
  cAcctGUID varchar(40),
  cOppAcctGUID varchar(40),
  cCashItemGUID varchar(40),
  cCashSubItemGUID varchar(40),
  iCashFlowAMT numeric(21,9),
  iCashFlowAMT_F numeric(21,9),
  iStatus int,
  cTimeStamp varchar(40),
  iRows int
);
CREATE TABLE GL_AccountBook (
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
  iStatus int,
  iInitQTY numeric(21,9),
  iDebitQTY numeric(21,9),
  iCreditQTY numeric(21,9),
  iYearDebitQTY numeric(21,9),
  iYearCreditQTY numeric(21,9),
  cTimeStamp varchar(40)
);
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
CREATE TABLE GL_ExchangRate (
  cGUID varchar(40),
  cCurGUID varchar(40),
  iYear int,
  iMonth int,
  dCurDate datetime,
  iCurRate numeric(21,9)
);
CREATE VIEW V_GL_Voucher AS
  select v.*, t.cCode cVouTypeCode, t.cName cVouTypeName
  from GL_Voucher v left join GL_VoucherType t on t.cGUID = v.cVouTypeGUID;
CREATE VIEW V_GL_VoucherLine AS
  select l.*, a.cCode cAcctCode, a.cName cAcctName, v.iYear, v.iMonth, v.dVouDate, v.cVouTypeGUID,
    v.cCode cVouCode, v.cPosterGUID, v.cAuditorGUID, v.cCreatorGUID
  from GL_VoucherLine l join GL_Voucher v on v.cGUID = l.cVouGUID left join GL_Account a on a.cGUID = l.cAcctGUID;
CREATE VIEW V_GL_Account AS
  select A.* from GL_Account A;
CREATE TABLE GL_AcctItemType (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(60),
  cSQLTableName varchar(60),
  cIDFieldName varchar(60),
  iStatus int
);
CREATE TABLE GL_AccountLine (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cAcctGUID varchar(40),
  cAcctItemTypeGUID varchar(40),
  iStatus int
);
CREATE VIEW V_GL_AccountLine AS
  select AL.cGUID, AL.cAcctGUID, AL.cAcctItemTypeGUID, AL.iStatus, AIT.iStatus iAcctItemTypeStatus,
    AIT.cCode cAcctItemTypeCode, AIT.cName cAcctItemTypeName, AIT.cSQLTableName, AIT.cIDFieldName
  from GL_AccountLine AL left join GL_AcctItemType AIT on AIT.cGUID = AL.cAcctItemTypeGUID;
CREATE TABLE CM_Material (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  cSpec nvarchar(100)
);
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
  cGUID varchar(40) NOT NULL PRIMARY KEY,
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
CREATE TABLE CO_VersionInfo (
  cDataVersion varchar(60)
);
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
CREATE TABLE CM_Customer (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  cSName nvarchar(60),
  iStatus int,
  cRegCode varchar(60)
);
CREATE TABLE CM_Supplier (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  cSName nvarchar(60),
  iStatus int,
  cRegCode varchar(60)
);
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
-- ---- end of issue 21 ----

-- ==== issue 22: 003_a6 print, close, cash, assets, openings ====
-- ---- end of issue 22 ----

-- ==== issue 23: 003_a6 reports, formulas, encrypted invoices ====
-- ---- end of issue 23 ----

-- ==== issue 24: 006_invoice imports ====
-- ---- end of issue 24 ----

-- ==== issue 25: 006_invoice screens and services ====
-- ---- end of issue 25 ----
