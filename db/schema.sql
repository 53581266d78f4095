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
CREATE TABLE IF NOT EXISTS GL_Currency (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40)
);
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
CREATE TABLE IF NOT EXISTS GL_CashflowItem (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  iFlowDirect int
);
CREATE TABLE IF NOT EXISTS GL_VoucherLineCashflow (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cVouGUID varchar(40),
  cVouLineGUID varchar(40),
  cCashItemGUID varchar(40),
  iCashflowAmt numeric(21,9)
);
-- voucher types, numbers, auditor (the columns VOUCHERACCT filters on; the cash-flow section adds
-- the same, hence IF NOT EXISTS)
CREATE TABLE IF NOT EXISTS GL_VoucherType (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100)
);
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
