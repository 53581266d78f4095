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
CREATE TABLE FAP_BILL_VOU_REL (
  cBillGuid varchar(40),
  cVouGuid varchar(40),
  cSysCode varchar(20)
);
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
CREATE TABLE CM_CustomerClass (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  iLeaf int,
  cParentID varchar(40),
  iStatus int,
  iLevel int
);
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
CREATE TABLE co_corporationinfo (
  cAccName nvarchar(200),
  cTAXNo varchar(40)
);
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
CREATE TABLE TX_PaymentVoucher (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  dVouDate datetime,
  cCode varchar(40),
  cVouTypeGUID varchar(40),
  iYear int,
  iMonth int,
  iRows int,
  cSupGUID varchar(40),
  cSupTaxNo varchar(40),
  iTaxAmount numeric(21,9),
  cAcctGUID varchar(40),
  iRedVoucher int,
  iStatus int,
  cVouGUID varchar(40),
  iDataSource int,
  cSumOutVATID varchar(40)
);
CREATE TABLE TX_ReceivingVoucher (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  dVouDate datetime,
  cCode varchar(40),
  cVouTypeGUID varchar(40),
  iYear int,
  iMonth int,
  iRows int,
  cCustGUID varchar(40),
  cCustTaxNo varchar(40),
  iTaxAmount numeric(21,9),
  cAcctGUID varchar(40),
  iRedVoucher int,
  iStatus int,
  cVouGUID varchar(40),
  iDataSource int,
  cSumOutVATID varchar(40)
);
-- the platform's users (invoice drawer names) and units of measure
CREATE TABLE AOS_RMS_USER (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cName nvarchar(100),
  cRealName nvarchar(100),
  iENABLE int
);
CREATE TABLE CM_Unit (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cName nvarchar(100)
);
-- ---- end of issue 24 ----

-- ==== issue 25: 006_invoice screens and services ====
-- VAT summaries (make / undo / view summary) and their matches; iMatchNumber marks matched rows
CREATE TABLE TX_InputSumVATInvoice (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iYear int,
  iMonth int,
  CSumMethod nvarchar(200),
  cSupTaxNo varchar(40),
  iTaxAmount numeric(21,9),
  iStatus int,
  iMatchNumber int
);
CREATE TABLE TX_OutputSumVATInvoice (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iYear int,
  iMonth int,
  CSumMethod nvarchar(200),
  cCustTaxNo varchar(40),
  iTaxAmount numeric(21,9),
  iStatus int,
  iMatchNumber int
);
CREATE TABLE TX_InputSumVATVou (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iYear int,
  iMonth int,
  CSumMethod nvarchar(200),
  cSupTaxNo varchar(40),
  cSupGUID varchar(40),
  iTaxAmount numeric(21,9),
  iStatus int,
  iMatchNumber int
);
CREATE TABLE TX_OutputSumVATVou (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iYear int,
  iMonth int,
  CSumMethod nvarchar(200),
  cCustTaxNo varchar(40),
  cCustGUID varchar(40),
  iTaxAmount numeric(21,9),
  iStatus int,
  iMatchNumber int
);
CREATE TABLE TX_TAXAMTMatch (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iMatchNumber int,
  cInvSumGUID varchar(40),
  cVouSumGUID varchar(40),
  iInvTaxAmount numeric(21,9),
  iVouTaxAmount numeric(21,9),
  iDir int,
  iStatus int
);
-- SQL Server's replicate (UnSumCreatePlugin)
CREATE ALIAS IF NOT EXISTS REPLICATE FOR 'com.meltavan.host.SqlServerFunctions.replicate';
-- the invoice month recompute procedures (006: service.InvoiceMonthProcedures)
CREATE FORCE ALIAS IF NOT EXISTS p_ftc_bi_invoice_updateMonth_output FOR 'com.meltavan.a6.ftc.invoice.service.InvoiceMonthProcedures.updateMonthOutput';
CREATE FORCE ALIAS IF NOT EXISTS p_ftc_bi_invoice_updateMonth_input FOR 'com.meltavan.a6.ftc.invoice.service.InvoiceMonthProcedures.updateMonthInput';
ALTER TABLE CM_Supplier ADD COLUMN IF NOT EXISTS cClassGUID varchar(40);
-- the platform's users as the invoice web service lists them (key and description)
ALTER TABLE AOS_RMS_USER ADD COLUMN IF NOT EXISTS cPKID varchar(40);
ALTER TABLE AOS_RMS_USER ADD COLUMN IF NOT EXISTS cDESCP nvarchar(200);
-- material class of a material (FilterOutBillInvoiceService)
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cMatCGUID varchar(40);
-- ---- end of issue 25 ----
