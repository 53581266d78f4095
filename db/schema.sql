-- Tables that the jobs read and write, in plainest form: the columns that the code uses, SQL
-- Server types. Run by the stand-in (stubs: com.meltavan.host.HostDb) on a new database.
-- Text compares without regard to case, as under SQL Server's usual collation (H2 takes this only before any table).
SET COLLATION ENGLISH STRENGTH SECONDARY;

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

-- ==== 005_gl ====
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
-- ---- end of 005_gl ----

-- ==== 001_meltavan report engine ====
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
  cReportId varchar(40), -- none for 003's reports made from templates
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
-- ---- end of 001_meltavan report engine ----

-- ==== 001_meltavan tax and custom formulas ====
-- the company (also created by the 003 base-data section further down, which then finds it made):
-- account-set name, registered capital, taxpayer number, opening date, telephone; cTradeFinCode
-- = the accounting system (07: the 2007 standard)
CREATE TABLE CO_CorporationInfo (
  cGUID varchar(40),
  cName nvarchar(100),
  cTradeFinCode varchar(20),
  cAccName nvarchar(100),
  cRegistCaptial nvarchar(100),
  cTAXNo varchar(40),
  dOpenDate datetime,
  cTelNo varchar(40)
);
-- the yearly company inspection (one row a year; the option codes as SavePlugin writes them)
CREATE TABLE CO_CorporationEXCInfo (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iYear int,
  iCreateDate datetime,
  iAssetAMT numeric(21,9),
  iLCapitalAMT numeric(21,9),
  iLiabilityAMT numeric(21,9),
  iLLiabilityAMT numeric(21,9),
  iProfitGenAMT numeric(21,9),
  iRetProfitAMT numeric(21,9),
  iYearRevAMT numeric(21,9),
  iServRevAMT numeric(21,9),
  iCapitalAMT numeric(21,9),
  iYearTAXAMT numeric(21,9),
  iEmppeopleGen int,
  iCounpeople int,
  iSTUpeople int,
  iUNemppeople int,
  iEXTpeopleGen int,
  iEXTConpeople int,
  iEnterprise int,
  iChangeREG int,
  iBackup int,
  iAudit int,
  iCapEnough int,
  iOffice int,
  iContact int
);
-- the company's tax data: industry (1 = industrial), legal representative, telephone, trade and
-- trade detail
CREATE TABLE CO_CorporationInfotaxInfo (
  cGUID varchar(40),
  iIndustryId varchar(10),
  cEnpMng nvarchar(100),
  cEnpTel varchar(40),
  cTrade varchar(40),
  cTradeDdeail varchar(40)
);
CREATE TABLE CO_TRADE (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100)
);
CREATE TABLE CO_TradeType (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cName nvarchar(100)
);
CREATE TABLE CO_TRADEDETAIL (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cTradeGUID varchar(40),
  cName nvarchar(100)
);
-- tax categories, their indicators (a report formula each), the trades' tax burden rates (in %)
-- and the small-enterprise standards
CREATE TABLE TX_TaxCategory (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100)
);
CREATE TABLE TX_TaxIndicators (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cTaxCategoryGUID varchar(40),
  cName nvarchar(100),
  cFormula nvarchar(4000)
);
CREATE TABLE TX_TradeBurdenRate (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cTaxCategoryGUID varchar(40),
  cTradeDetailGUID varchar(40),
  iTAXBurdenRate numeric(21,9)
);
CREATE TABLE TX_TaxStandardIndicator (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cTaxCategoryGUID varchar(40),
  cTradeGUID varchar(40),
  cTradeDetailGUID varchar(40),
  cIndicator nvarchar(100),
  iStandMinData numeric(21,9)
);
-- income tax: commissions of a financial-leasing company (iRelating 1 = a related party)
CREATE TABLE TX_InTAXFinanceYJInfo (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iYear int,
  iRelating int,
  nfwje numeric(21,9),
  nYjzc numeric(21,9)
);
-- income-tax items (the table holding each item's amounts) and their amounts by year
CREATE TABLE TX_InTaxItem (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  tableName varchar(100)
);
CREATE TABLE TX_InTaxItemAmount (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cItemGUID varchar(40),
  iYear int,
  nBookAmt numeric(21,9),
  nTaxAmt numeric(21,9)
);
-- interest paid to related and other parties (nTaxPaidCapital: the part the law allows)
CREATE TABLE TX_InTaxInterest (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iYear int,
  iRelation int,
  nTaxPaidCapital numeric(21,9),
  nTotalAmount numeric(21,9)
);
-- long-term equity investments: book and tax income by method (1 equity method, 2 cost method)
CREATE TABLE TX_InTaxInvest (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iYear int,
  iLenStoInvCouMethod int,
  nBookIncome numeric(21,9),
  nTaxIncome numeric(21,9)
);
-- income-tax returns saved by period and their cells
CREATE TABLE TX_INTAXPreReport (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iYear int,
  iPeriod int,
  cInquireMode varchar(1)
);
CREATE TABLE TX_InTaxHisCell (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cReportGUID varchar(40),
  cCellId varchar(40),
  cData nvarchar(200)
);
-- tax-report templates and saved tax reports (cGUID of a template: <type code>; cType gl/sb)
CREATE TABLE TX_PUBTEMPLATE (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cReportName nvarchar(100),
  cRptBuf nvarchar(max),
  cLabels nvarchar(1500),
  cType varchar(10)
);
CREATE TABLE TX_REPORT (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cTemplateGUID varchar(40),
  iYear int,
  iStartPeriod int,
  iEndPeriod int,
  cLabels nvarchar(1500)
);
CREATE TABLE TX_HISTORYCELL (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cReportGUID varchar(40),
  cCellId varchar(40),
  cData nvarchar(200)
);
-- custom formulas: their category (CO_FormulaCategory: cGUID a running number)
ALTER TABLE CO_Formula ADD COLUMN IF NOT EXISTS cCategoryGUID varchar(40);
CREATE TABLE CO_FormulaCategory (
  cGUID bigint NOT NULL PRIMARY KEY,
  cName nvarchar(100)
);
-- the rates of a tax category and their items (iRate in %, iAmount a fixed tax amount)
CREATE TABLE TX_TaxCategoryRate (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cTaxCategoryGUID varchar(40),
  cName nvarchar(100)
);
CREATE TABLE TX_TaxRateItem (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cTaxRateGUID varchar(40),
  cCode varchar(40),
  cName nvarchar(100),
  iRate numeric(21,9),
  iAmount numeric(21,9)
);
-- the filing configuration: the template file of a report and the window that files it
CREATE TABLE TX_NssbConfig (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cFileName nvarchar(200),
  cWindowName nvarchar(100),
  cReportName nvarchar(100)
);
-- ---- end of 001_meltavan tax and custom formulas ----

-- ==== 002_meltavan journals and statements ====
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
-- ---- end of 002_meltavan journals and statements ----

-- ==== 002_meltavan reconciliation, cheques ====
-- reconciliation marks: iBankContrast 0 auto-matched, 1 ticked or matched by hand; iCheckFlag 1 ticked;
-- iDefine2 2 chosen in the grid for a tick or manual match; dContrastNo the number of a manual match
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS dContrastDate datetime;
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS iCheckFlag int;
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS iDefine2 int;
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS dContrastNo int;
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS iCheckFlag int;
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS iDefine2 int;
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS dContrastNo int;
-- the auto-match parameters of a bank account: day window, same settlement mode / number / summary (1 = yes)
CREATE TABLE CA_ContrastParam (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cBankAcctGUID varchar(40),
  iDateDiffer int,
  iSettleModeSame int,
  iSettleNoSame int,
  iRemarkSame int
);
-- cash counts: one per cash account and date, numbered in order (iNumber); iAmount the book balance,
-- iCheckAmount the money counted, iDiffAmount counted minus book
CREATE TABLE CA_CashCheck (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iNumber int,
  dDate datetime,
  iYear int,
  iPeriod int,
  cAccountGUID varchar(40),
  iAmount numeric(21,9),
  iCheckAmount numeric(21,9),
  iDiffAmount numeric(21,9),
  cMemo nvarchar(200),
  cCreatorGUID varchar(40),
  cTimeStamp varchar(40)
);
-- the counted pieces of a cash count: one cell of the grid (row cRowId: a denomination, column cColId: a unit)
CREATE TABLE CA_CashCheckLine (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cHeadGUID varchar(40),
  cRowId varchar(40),
  cColId varchar(40),
  iValue numeric(21,9)
);
-- the rows of the count grid: denominations (cUnit, iConversion its value) and its columns: units of a
-- count (cColUnit, iColConversion pieces per unit)
CREATE TABLE CA_CashCheckRow (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iOrder int,
  cUnit nvarchar(40),
  iConversion numeric(21,9)
);
CREATE TABLE CA_CashCheckCol (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iOrder int,
  cColUnit nvarchar(40),
  iColConversion numeric(21,9)
);
-- cheques bought (a number range of one bank account, cNumberRule the prefix) and the cheques of the range
CREATE TABLE CA_ChequePurchase (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cBAccountGuid varchar(40),
  cChequeTypeGuid varchar(40),
  iDate datetime,
  cNumberRule varchar(40),
  cStartNumber varchar(40),
  cEndNumber varchar(40),
  cTimeStamp varchar(40)
);
ALTER TABLE CA_ChequeMgt ADD COLUMN IF NOT EXISTS cHeadGUID varchar(40);
ALTER TABLE CA_ChequeMgt ADD COLUMN IF NOT EXISTS cChequeTypeGuid varchar(40);
ALTER TABLE CA_ChequeMgt ADD COLUMN IF NOT EXISTS cAccountGUID varchar(40);
ALTER TABLE CA_ChequeMgt ADD COLUMN IF NOT EXISTS cChequePassWord varchar(100);
ALTER TABLE CA_ChequeMgt ADD COLUMN IF NOT EXISTS cUsePurpose nvarchar(200);
ALTER TABLE CA_ChequeMgt ADD COLUMN IF NOT EXISTS cWriteOff varchar(40);
ALTER TABLE CA_ChequeMgt ADD COLUMN IF NOT EXISTS dChequeDate datetime;
ALTER TABLE CA_ChequeMgt ADD COLUMN IF NOT EXISTS dUseDate datetime;
ALTER TABLE CA_ChequeMgt ADD COLUMN IF NOT EXISTS dWriteOffDate datetime;
ALTER TABLE CA_ChequeMgt ADD COLUMN IF NOT EXISTS dCheckDate datetime;
ALTER TABLE CA_ChequeMgt ADD COLUMN IF NOT EXISTS iPrintStatus int;
ALTER TABLE CA_ChequeMgt ADD COLUMN IF NOT EXISTS cTimeStamp varchar(40);
ALTER TABLE CA_ChequeMgt ADD COLUMN IF NOT EXISTS iWriteOffAmount numeric(21,9);
-- ---- end of 002_meltavan reconciliation, cheques ----

-- ==== 002_meltavan receipts, exchange, journal vouchers ====
-- other receipts (cFlag E) and payments (P): the bill's ledger account cAcctGUID and bank account cRBankAcctNub,
-- iAuditStatus 1 checked, iPandEStatus 1 received/paid, cRedGUID the bill a red one reverses
ALTER TABLE CA_OtherPayment ADD COLUMN IF NOT EXISTS dOrgDate datetime;
ALTER TABLE CA_OtherPayment ADD COLUMN IF NOT EXISTS cAcctGUID varchar(40);
ALTER TABLE CA_OtherPayment ADD COLUMN IF NOT EXISTS cRBankAcctNub varchar(40);
ALTER TABLE CA_OtherPayment ADD COLUMN IF NOT EXISTS cCurGUID varchar(40);
ALTER TABLE CA_OtherPayment ADD COLUMN IF NOT EXISTS iExchRate numeric(21,9);
ALTER TABLE CA_OtherPayment ADD COLUMN IF NOT EXISTS iPayAMT numeric(21,9);
ALTER TABLE CA_OtherPayment ADD COLUMN IF NOT EXISTS iPayAMT_F numeric(21,9);
ALTER TABLE CA_OtherPayment ADD COLUMN IF NOT EXISTS iRedFlag int;
ALTER TABLE CA_OtherPayment ADD COLUMN IF NOT EXISTS cRedGUID varchar(40);
ALTER TABLE CA_OtherPayment ADD COLUMN IF NOT EXISTS cRemark nvarchar(200);
ALTER TABLE CA_OtherPayment ADD COLUMN IF NOT EXISTS cCreatorGUID varchar(40);
ALTER TABLE CA_OtherPayment ADD COLUMN IF NOT EXISTS iAuditStatus int;
ALTER TABLE CA_OtherPayment ADD COLUMN IF NOT EXISTS cAuditGUID varchar(40);
ALTER TABLE CA_OtherPayment ADD COLUMN IF NOT EXISTS dAuditDate datetime;
ALTER TABLE CA_OtherPayment ADD COLUMN IF NOT EXISTS cAuditNotion nvarchar(200);
ALTER TABLE CA_OtherPayment ADD COLUMN IF NOT EXISTS iPandEStatus int;
ALTER TABLE CA_OtherPaymentLine ADD COLUMN IF NOT EXISTS cCreatorGUID varchar(40);
-- the receivable/payable detail ledger: cVouGUID the bill, cVoukind 104 other receipt, 105 other payment,
-- 808/909 exchange adjustment (cRelatingGUID the AP_Exchange row)
CREATE TABLE AP_DetailAccount (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cVouGUID varchar(40),
  cVoukind varchar(20),
  cFlag varchar(10),
  iYear int,
  iPeriod int,
  dDate datetime,
  cAcctGUID varchar(40),
  cCurGUID varchar(40),
  cSupGUID varchar(40),
  cCustGUID varchar(40),
  cDeptGUID varchar(40),
  cEmpGUID varchar(40),
  iExchRate numeric(21,9),
  iDebitAMT numeric(21,9),
  iDebitAMT_F numeric(21,9),
  iCreditAMT numeric(21,9),
  iCreditAMT_F numeric(21,9),
  cRelatingGUID varchar(40),
  cRemark nvarchar(200),
  cTimeStamp varchar(40)
);
ALTER TABLE AP_DetailAccount ADD COLUMN IF NOT EXISTS iNumber int IDENTITY;
-- exchange gain/loss adjustments of a foreign-currency bill (cVouGUID) balance: iBlaAMT_F at the old local value
-- iBlaAMT, revalued at iExchRate to iEndAMT, the difference iExchAMT
CREATE TABLE AP_Exchange (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cFlag varchar(10),
  cSubSysCode varchar(20),
  iYear int,
  iPeriod int,
  dDate datetime,
  cVouGUID varchar(40),
  cVouCode varchar(40),
  cAcctGUID varchar(40),
  cCurGUID varchar(40),
  iExchRate numeric(21,9),
  iBlaAMT numeric(21,9),
  iBlaAMT_F numeric(21,9),
  iEndAMT numeric(21,9),
  iExchAMT numeric(21,9),
  iAffix int,
  cRemark nvarchar(200),
  cTimeStamp varchar(40)
);
-- voucher summaries by code (iStatus 1 in use)
CREATE TABLE GL_Summary (
  cGUID varchar(40),
  cCode varchar(40),
  cName nvarchar(200),
  iStatus int
);
-- lines of a bill picked from an OA document: cType 001 loan, 002 expense, 003 repayment, cRedGUID the OA document
ALTER TABLE CA_OtherPaymentLine ADD COLUMN IF NOT EXISTS cType varchar(10);
ALTER TABLE CA_OtherPaymentLine ADD COLUMN IF NOT EXISTS cRedGUID varchar(40);
-- the OA interface setting: enabled i009, import mode i029
CREATE TABLE OA_InterfaceSet (
  cGUID varchar(40),
  cEnabledEnumGUID varchar(40),
  cImportModeEnumGUID varchar(40),
  cCreateDate datetime
);
-- OA loan, expense (iRefundAMT, below zero a refund) and repayment documents (iStatus 1 approved) and their lines
CREATE TABLE OA_LoanBill (
  cGUID varchar(40) NOT NULL PRIMARY KEY, cCode varchar(40), dDate datetime, iStatus int, cEmpGUID varchar(40),
  cDeptGUID varchar(40), cAcctGUID varchar(40), cAccItemTypeGUID varchar(40), cSettleAcctGUID varchar(40),
  cCurrencyGUID varchar(40), iExchRate numeric(21,9), iAMT_F numeric(21,9), cRemark nvarchar(200)
);
CREATE TABLE OA_LoanBillLine (
  cGUID varchar(40) NOT NULL PRIMARY KEY, cHeadGUID varchar(40), cAcctGUID varchar(40), cCurGUID varchar(40),
  iExchRate numeric(21,9), iPayAMT_F numeric(21,9), iCheckAMT_F numeric(21,9), cSummary nvarchar(200)
);
CREATE TABLE OA_ExpenseBill (
  cGUID varchar(40) NOT NULL PRIMARY KEY, cCode varchar(40), dDate datetime, iStatus int, cEmpGUID varchar(40),
  cDeptGUID varchar(40), cAcctGUID varchar(40), cAccItemTypeGUID varchar(40), cSettleAcctGUID varchar(40),
  cCurrencyGUID varchar(40), iExchRate numeric(21,9), iAMT_F numeric(21,9), iRefundAMT numeric(21,9), cRemark nvarchar(200)
);
CREATE TABLE OA_ExpenseBillLine (
  cGUID varchar(40) NOT NULL PRIMARY KEY, cHeadGUID varchar(40), cAcctGUID varchar(40), cCurGUID varchar(40),
  iExchRate numeric(21,9), iPayAMT_F numeric(21,9), iCheckAMT_F numeric(21,9), cSummary nvarchar(200)
);
CREATE TABLE OA_ReturnBill (
  cGUID varchar(40) NOT NULL PRIMARY KEY, cCode varchar(40), dDate datetime, iStatus int, cEmpGUID varchar(40),
  cDeptGUID varchar(40), cAcctGUID varchar(40), cAccItemTypeGUID varchar(40), cSettleAcctGUID varchar(40),
  cCurrencyGUID varchar(40), iExchRate numeric(21,9), iAMT_F numeric(21,9), cRemark nvarchar(200)
);
CREATE TABLE OA_ReturnBillLine (
  cGUID varchar(40) NOT NULL PRIMARY KEY, cHeadGUID varchar(40), cAcctGUID varchar(40), cCurGUID varchar(40),
  iExchRate numeric(21,9), iPayAMT_F numeric(21,9), iCheckAMT_F numeric(21,9), cSummary nvarchar(200)
);
-- ---- end of 002_meltavan receipts, exchange, journal vouchers ----

-- ==== 002_meltavan period end, openings, prints ====
-- the cash journal's balance of an account and currency in a period: iInitFlag 1 the opening row (written by the
-- opening form, iYDebitAMT/iYCreditAMT the year's totals before it); the period close writes the period's
-- amounts, the year's totals to its end and the closing balance (iBalanceAMT), and adds the next period's row
CREATE TABLE CA_CashBalance (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cAccountGUID varchar(40),
  cCurGUID varchar(40),
  iYear int,
  iPeriod int,
  iInitFlag int,
  iInitAMT numeric(21,9),
  iInitAMT_F numeric(21,9),
  iDebitAMT numeric(21,9),
  iDebitAMT_F numeric(21,9),
  iCreditAMT numeric(21,9),
  iCreditAMT_F numeric(21,9),
  iYDebitAMT numeric(21,9),
  iYDebitAMT_F numeric(21,9),
  iYCreditAMT numeric(21,9),
  iYCreditAMT_F numeric(21,9),
  iBalanceAMT numeric(21,9),
  iBalanceAMT_F numeric(21,9),
  cTimeStamp varchar(40)
);
-- the bank journal's balance of a bank account, the same shape; its opening row (iInitFlag 1, written by the bank
-- opening form) also holds the bank statement's opening (iBankInitAMT)
CREATE TABLE CA_BankBalance (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cAccountGUID varchar(40),
  cBankAcctGUID varchar(40),
  cCurGUID varchar(40),
  iYear int,
  iPeriod int,
  iInitFlag int,
  iInitAMT numeric(21,9),
  iInitAMT_F numeric(21,9),
  iBankInitAMT numeric(21,9),
  iBankInitAMT_F numeric(21,9),
  iDebitAMT numeric(21,9),
  iDebitAMT_F numeric(21,9),
  iCreditAMT numeric(21,9),
  iCreditAMT_F numeric(21,9),
  iYDebitAMT numeric(21,9),
  iYDebitAMT_F numeric(21,9),
  iYCreditAMT numeric(21,9),
  iYCreditAMT_F numeric(21,9),
  iBalanceAMT numeric(21,9),
  iBalanceAMT_F numeric(21,9),
  cTimeStamp varchar(40)
);
-- the order of the subsystems' closes: cSubSysCodePre closes before cSubSysCode (CloseValidPlugin)
CREATE TABLE CO_SysClosingRela (
  cSubSysCode varchar(20),
  cSubSysCodePre varchar(20)
);
-- the subsystems' names
CREATE TABLE CO_SystemType (
  cAbbreviate varchar(20),
  cSubName nvarchar(100)
);
-- the GL account-set form (corpAcctset): the GL row of CO_SysInit by its key,
-- a currency's state (2 disabled)
ALTER TABLE CO_SYSINIT ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS iStatus int;
-- ---- end of 002_meltavan period end, openings, prints ----

-- ==== 003_a6 base data ====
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
  cAbbName nvarchar(100),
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
-- and flags, CommonDealing.nullUpdate, reads them, with CM_Storehouse.iCtrlStoreQTY)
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
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iTaxAccount int;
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
ALTER TABLE CO_CorporationInfo ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE CO_CorporationInfo ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE CO_CorporationInfo ADD COLUMN IF NOT EXISTS cTradeFinCode varchar(20);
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
  iProperty smallint,
  iDefaultField int,
  iNoTax smallint,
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
-- storehouses and their positions (CM_StoreDealing; the default position of a storehouse that keeps positions)
ALTER TABLE CM_Storehouse ADD COLUMN IF NOT EXISTS iPositionFlag int;
ALTER TABLE CM_Storehouse ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE CM_Storehouse ADD COLUMN IF NOT EXISTS iCtrlStoreQTY int;
ALTER TABLE CM_Storehouse ADD COLUMN IF NOT EXISTS iCtrlStoreWay int;
ALTER TABLE CM_Storehouse ADD COLUMN IF NOT EXISTS iMrpMark int;
CREATE TABLE CM_Position (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(60),
  cName nvarchar(100),
  cStoreGUID varchar(40),
  iLeaf int,
  cParentID varchar(40),
  cRemark nvarchar(200),
  iDefaultFlag int,
  iStatus int,
  iLevel int
);
-- units: the class's rate kind and the materials' unit rates (CM_UnitDealing)
ALTER TABLE CM_UnitClass ADD COLUMN IF NOT EXISTS iRateFlag int;
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cUnitGUID varchar(40);
CREATE TABLE CM_MatUnitRate (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cMatGUID varchar(40),
  cUnitGUID varchar(40),
  cUnitName nvarchar(100),
  iChangeRate numeric(21,9)
);
-- the company's bank accounts: the basic account (CM_BankLineDealing) and the banks of the tree
ALTER TABLE CM_BankLine ADD COLUMN IF NOT EXISTS iBasicFlag int;
-- fixed-asset change modes and the card fields each one changes (FA_CAlterModeDealing)
CREATE TABLE FA_CAlterMode (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  cParentID varchar(40),
  iLevel int,
  iLeaf int,
  iStatus int,
  cVersion varchar(10)
);
CREATE TABLE FA_CAlterModeLine (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cHeadGUID varchar(40),
  cAlterItem varchar(60)
);
CREATE TABLE FA_ChangeField (
  cGUID varchar(40),
  cFieldCode varchar(60),
  cFieldName nvarchar(100),
  cVersion varchar(20),
  isChange int
);
-- revenue and expenditure items (ItemGL_ReveOutAcctTypeDealing), and where vouchers and assist books use them
CREATE TABLE GL_ReveOutAcctType (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  iYear int,
  cSummy nvarchar(200),
  cParentID varchar(40),
  iLeaf int,
  iStatus int,
  iRecGiveType int
);
CREATE TABLE GL_AssistBook (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  iYear int,
  iMonth int,
  cAcctGUID varchar(40),
  cCurGUID varchar(40),
  cUomGUID varchar(40),
  iInitAMT numeric(21,9),
  iDebitAMT numeric(21,9),
  iCreditAMT numeric(21,9),
  iYearDebitAMT numeric(21,9),
  iYearCreditAMT numeric(21,9),
  CRevenueGUID varchar(40),
  CFuntionOutGUID varchar(40),
  CEcomomicOutGUID varchar(40)
);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS CRevenueGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS CFuntionOutGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS CEcomomicOutGUID varchar(40);
-- payroll tax-rate tables and their brackets (WA_TaxRateTableDealing), a pay class's table
CREATE TABLE WA_TaxRateTable (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cTaxRateName nvarchar(100),
  iDeductionStand numeric(21,9),
  iDeductionsAff numeric(21,9),
  cTaxRateID int
);
ALTER TABLE WA_TaxRateTableLine ADD COLUMN IF NOT EXISTS cTaxGUID varchar(40);
ALTER TABLE WA_Class ADD COLUMN IF NOT EXISTS cTaxRateTableGUID varchar(40);
-- payroll items: shown flag, the pay data of a class (WA_Data, item columns chx_<iItemID>), the screens' item captions
ALTER TABLE WA_Item ADD COLUMN IF NOT EXISTS iDisplay int;
CREATE TABLE WA_Data (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cGroupGUID varchar(40),
  cEmployeeGUID varchar(40),
  cDeptGUID varchar(40),
  iState int,
  iStopPayment int
);
CREATE TABLE CM_FormatConfig (
  cGUID varchar(40),
  cItemName nvarchar(100),
  cItemVName nvarchar(100),
  cDefine1 varchar(100)
);
-- employees' payroll flags, pay banks and accounts (CM_EmployeeWADealing), the employees of a pay class
ALTER TABLE CM_Employee ADD COLUMN IF NOT EXISTS iForeigner int;
ALTER TABLE CM_Employee ADD COLUMN IF NOT EXISTS iStopPayment int;
ALTER TABLE CM_Employee ADD COLUMN IF NOT EXISTS iDimission int;
ALTER TABLE CM_Employee ADD COLUMN IF NOT EXISTS cDimissionDate varchar(20);
CREATE TABLE WA_Bank (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cBankName nvarchar(100),
  iFixLength int,
  iLength int
);
CREATE TABLE CM_EmployeeLine (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cEmployeeGUID varchar(40),
  cBankGUID varchar(40),
  cBankAccount varchar(60)
);
ALTER TABLE BI_BusinessTargetSet ADD COLUMN IF NOT EXISTS cEmpGUID varchar(40);
CREATE TABLE WA_ClassEmployee (
  cGUID varchar(40),
  cClassGUID varchar(40),
  cEmployeeGUID varchar(40)
);
-- materials: stock limits per storehouse, free items, batches and prices (CM_MaterialDealing, the material delete)
CREATE TABLE CM_MatStkQTY (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cMatGUID varchar(40),
  cUnitGUID varchar(40),
  cStoreGUID varchar(40),
  iTopQTY numeric(21,9),
  iLowQTY numeric(21,9),
  iBestQTY numeric(21,9),
  iRopQTY numeric(21,9),
  iRoplotQTY numeric(21,9)
);
CREATE TABLE CM_MatFreeDefine (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cMatGUID varchar(40),
  cFreeTypeGUID varchar(40),
  cRelView varchar(10),
  iStatus int
);
CREATE TABLE CM_MatBatch (cGUID varchar(40), cMatGUID varchar(40));
CREATE TABLE PU_Price (cGUID varchar(40), cMatGUID varchar(40));
CREATE TABLE SA_Price (cGUID varchar(40), cMatGUID varchar(40));
-- the inventory ledger the material checks look at
CREATE TABLE IA_SubsidiaryLedger (cGUID varchar(40), cMatGUID varchar(40));
-- what the account use checks read (checkUse_GL_Account*): multi-column book settings, summaries, voucher-type account limits, cheques
CREATE TABLE GL_MulColAcctBookSet (cGUID varchar(40), cAcctGUID varchar(40));
ALTER TABLE GL_Summary ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_Summary ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE GL_Summary ADD COLUMN IF NOT EXISTS cName nvarchar(200);
ALTER TABLE GL_Summary ADD COLUMN IF NOT EXISTS cRelaAcct varchar(40);
ALTER TABLE GL_VoucherType ADD COLUMN IF NOT EXISTS cAcctLimit varchar(2000);
ALTER TABLE CA_ChequeMgt ADD COLUMN IF NOT EXISTS cAccountGUID varchar(40);
-- the opening balances of reconciled accounts (GL_AccountEditOne carries the currency and unit to them)
CREATE TABLE GL_AcctCheckInit (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cAcctGUID varchar(40),
  cCurGUID varchar(40),
  cUomGUID varchar(40)
);
-- what an account's use check and delete read (AccountBus.checkUse, DictManager.specDelGL_Account)
CREATE TABLE GL_AcctCheck (cGUID varchar(40) NOT NULL PRIMARY KEY, cAcctGUID varchar(40));
CREATE TABLE AP_APVoucher (cGUID varchar(40) NOT NULL PRIMARY KEY, cVouCode varchar(40), cFlag varchar(10), cAcctGUID varchar(40), cAcctAPGUID varchar(40));
ALTER TABLE FA_DeptAcct ADD COLUMN IF NOT EXISTS cAllotAcctGUID varchar(40);
ALTER TABLE GL_VoucherLine ADD COLUMN IF NOT EXISTS cAcctDispName nvarchar(500);
-- material classes and materials: the valid flag a disabled class sets on both
ALTER TABLE CM_MatClass ADD COLUMN IF NOT EXISTS iValid int;
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iValid int;
-- the material columns the material export lists (CM_MaterialDealing.exportCell)
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iPrecision int;
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iBatchFlag int;
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iGuaranteeFlag int;
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iGuaranteePeriod int;
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iSubUnit int;
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cStkUnitID varchar(40);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cPuUGUID varchar(40);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cSaUGUID varchar(40);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cHotCode varchar(40);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iCalWay int;
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iRefPrice numeric(21,9);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iMaxPrice numeric(21,9);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iLowPrice numeric(21,9);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iSalPrice numeric(21,9);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iSalPrice1 numeric(21,9);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iSalPrice2 numeric(21,9);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iSalPrice3 numeric(21,9);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iSalPrice4 numeric(21,9);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iSalPrice5 numeric(21,9);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iSalPrice6 numeric(21,9);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iSalPrice7 numeric(21,9);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iSalPrice8 numeric(21,9);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iSalPrice9 numeric(21,9);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iSalPrice10 numeric(21,9);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iPurPrice numeric(21,9);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iRetailPrice numeric(21,9);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iStandardHour numeric(21,9);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cWeight numeric(21,9);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cVolume numeric(21,9);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cSupGUID varchar(40);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cStoreGUID varchar(40);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cABC varchar(10);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cBarCode varchar(60);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cMRPType varchar(10);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cPLeadTime numeric(21,9);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cWLeadTime numeric(21,9);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS cMLeadTime numeric(21,9);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iProductWay int;
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS iPieceRate numeric(21,9);
ALTER TABLE CM_Material ADD COLUMN IF NOT EXISTS sRoutingmark int;
-- ---- end of 003_a6 base data ----

-- ==== 003_a6 vouchers ====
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
ALTER TABLE GL_VoucherType ADD COLUMN IF NOT EXISTS cTimeStamp varchar(40);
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
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iYear int;
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iMonth int;
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cAcctGUID varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cCurGUID varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cUOMGUID varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iInitAMT numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iDebitAMT numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iCreditAMT numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iYearDebitAMT numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iYearCreditAMT numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iInitAMT_F numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iDebitAMT_F numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iCreditAMT_F numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iYearDebitAMT_F numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iYearCreditAMT_F numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iInitQTY numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iDebitQTY numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iCreditQTY numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iYearDebitQTY numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iYearCreditQTY numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cTimeStamp varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iBalanceDirSel int;
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cDeptGUID varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cCustGUID varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cSupGUID varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cEmpGUID varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cMateGUID varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cStorGUID varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cProjectGUID varchar(40);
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
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cRevenueGUID varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cFuntionOutGUID varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cEcomomicOutGUID varchar(40);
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
-- input and output tax vouchers: one row a tax line of a voucher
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
ALTER TABLE GL_Voucher_Temp ADD COLUMN IF NOT EXISTS iAuditStatus int;
ALTER TABLE GL_Voucher_Temp ADD COLUMN IF NOT EXISTS cPosterGUID varchar(40);
ALTER TABLE GL_VoucherLine_Temp ADD COLUMN IF NOT EXISTS iCheckAMT_F numeric(21,9);
ALTER TABLE GL_VoucherLine_Temp ADD COLUMN IF NOT EXISTS iCheckAMT numeric(21,9);
ALTER TABLE GL_VoucherLine_Temp ADD COLUMN IF NOT EXISTS cOppAcctGUID varchar(40);
ALTER TABLE GL_VoucherLine_Temp ADD COLUMN IF NOT EXISTS cDefine1 varchar(100);
ALTER TABLE GL_VoucherLine_Temp ADD COLUMN IF NOT EXISTS iDefine2 numeric(21,9);
ALTER TABLE GL_VoucherLine_Temp ADD COLUMN IF NOT EXISTS iDefine3 numeric(21,9);
ALTER TABLE GL_VoucherLine_Temp ADD COLUMN IF NOT EXISTS cDefine4 varchar(100);
ALTER TABLE GL_VoucherLine_Temp ADD COLUMN IF NOT EXISTS cDefine5 varchar(100);
ALTER TABLE GL_VoucherLine_Temp ADD COLUMN IF NOT EXISTS iCashFlowAMT numeric(21,9);
ALTER TABLE GL_VoucherLine_Temp ADD COLUMN IF NOT EXISTS iSingle int;
ALTER TABLE GL_VoucherLine_Temp ADD COLUMN IF NOT EXISTS cCashAcctOpp varchar(40);
ALTER TABLE GL_VoucherLine_Temp ADD COLUMN IF NOT EXISTS cbilllines varchar(4000);
CREATE VIEW V_GL_Voucher_Temp AS
  select v.*, t.cCode cVouTypeCode, t.cName cVouTypeName
  from GL_Voucher_Temp v left join GL_VoucherType t on t.cGUID = v.cVouTypeGUID;
-- SQL Server's catalogue of views (sysobjects, syscomments) as the code reads it: name, type 'V ', text
CREATE VIEW sysobjects AS
  select TABLE_NAME id, TABLE_NAME name, 'V ' type from INFORMATION_SCHEMA.VIEWS;
CREATE VIEW syscomments AS
  select TABLE_NAME id, 'create view ' + TABLE_NAME + ' as ' + replace(replace(VIEW_DEFINITION, '"', ''), 'PUBLIC.', '') text
  from INFORMATION_SCHEMA.VIEWS;
-- ---- end of 003_a6 vouchers ----

-- ==== 003_a6 voucher tools ====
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
-- an account's book of a month with its directions and closing balances (the opening and the balances in the
-- account's direction, the month's amounts turned by it)
CREATE VIEW V_GL_AB_AcctBook AS
  select b.*, a.iBalanceDir,
    case when a.iBalanceDir > 0 and b.iInitAMT <> 0 then '借' when a.iBalanceDir < 0 and b.iInitAMT <> 0 then '贷' else '平' end initDir,
    case when b.iInitAMT * a.iBalanceDir + b.iDebitAMT - b.iCreditAMT > 0 then '借'
      when b.iInitAMT * a.iBalanceDir + b.iDebitAMT - b.iCreditAMT < 0 then '贷' else '平' end balDir,
    b.iInitAMT + a.iBalanceDir * (b.iDebitAMT - b.iCreditAMT) balance,
    isnull(b.iInitAMT_F, 0) + a.iBalanceDir * (isnull(b.iDebitAMT_F, 0) - isnull(b.iCreditAMT_F, 0)) balance_F,
    isnull(b.iInitQTY, 0) + a.iBalanceDir * (isnull(b.iDebitQTY, 0) - isnull(b.iCreditQTY, 0)) balanceQTY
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
-- ---- end of 003_a6 voucher tools ----

-- ==== 003_a6 print, close, cash, assets, openings ====
-- general ledger: subsystem state and closings, account books, assist books (acctclose, check)
ALTER TABLE CO_SYSINIT ADD COLUMN IF NOT EXISTS iInitState int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cName nvarchar(200);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cParentID varchar(40);
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iLeaf int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iAcctItem int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS iContact int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cUOMGUID varchar(40);
ALTER TABLE GL_Voucher ADD COLUMN IF NOT EXISTS dPostDate datetime;
ALTER TABLE CO_SysClosing ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE CO_SysClosing ADD COLUMN IF NOT EXISTS cSubSysCode varchar(20);
ALTER TABLE CO_SysClosing ADD COLUMN IF NOT EXISTS iYear int;
ALTER TABLE CO_SysClosing ADD COLUMN IF NOT EXISTS iMonth int;
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS cAcctGUID varchar(40);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iYear int;
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iMonth int;
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iInitAMT numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iDebitAMT numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iCreditAMT numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iYearDebitAMT numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iYearCreditAMT numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iInitQTY numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iDebitQTY numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS iCreditQTY numeric(21,9);
ALTER TABLE GL_AccountBook ADD COLUMN IF NOT EXISTS cTimeStamp varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cAcctGUID varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iYear int;
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iMonth int;
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cDeptGUID varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cEmpGUID varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cCustGUID varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cSupGUID varchar(40);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iInitAMT numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iDebitAMT numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iCreditAMT numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iYearDebitAMT numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iYearCreditAMT numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iInitQTY numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iDebitQTY numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS iCreditQTY numeric(21,9);
ALTER TABLE GL_AssistBook ADD COLUMN IF NOT EXISTS cTimeStamp varchar(40);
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
ALTER TABLE ACCINFO ADD COLUMN IF NOT EXISTS ACCID varchar(40);
ALTER TABLE ACCINFO ADD COLUMN IF NOT EXISTS ACCNAME nvarchar(200);
ALTER TABLE ACCINFO ADD COLUMN IF NOT EXISTS DBNAME varchar(100);
ALTER TABLE ACCINFO ADD COLUMN IF NOT EXISTS DBTYPE varchar(20);
ALTER TABLE ACCINFO ADD COLUMN IF NOT EXISTS cDbVersion varchar(40);
ALTER TABLE ACCINFO ADD COLUMN IF NOT EXISTS CONNUSER varchar(100);
ALTER TABLE ACCINFO ADD COLUMN IF NOT EXISTS CONNPSW varchar(100);
ALTER TABLE ACCINFO ADD COLUMN IF NOT EXISTS DBPATH varchar(200);
ALTER TABLE ACCINFO ADD COLUMN IF NOT EXISTS PORT varchar(20);
ALTER TABLE ACCINFO ADD COLUMN IF NOT EXISTS cCreateUser varchar(40);
ALTER TABLE ACCINFO ADD COLUMN IF NOT EXISTS ISJOBBACKUP int;
ALTER TABLE ACCINFO ADD COLUMN IF NOT EXISTS ISHIDDEN int;
ALTER TABLE ACCINFO ADD COLUMN IF NOT EXISTS CRDATE datetime;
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
ALTER TABLE GL_AcctItemType ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_AcctItemType ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE GL_AcctItemType ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE GL_AcctItemType ADD COLUMN IF NOT EXISTS cIDFieldName varchar(100);
ALTER TABLE GL_AcctItemType ADD COLUMN IF NOT EXISTS cSQLTableName varchar(100);
ALTER TABLE GL_AcctItemType ADD COLUMN IF NOT EXISTS cSearchUIName varchar(100);
ALTER TABLE GL_AcctItemType ADD COLUMN IF NOT EXISTS cRemark nvarchar(200);
ALTER TABLE GL_AcctItemType ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE GL_AcctItemType ADD COLUMN IF NOT EXISTS cVersion varchar(40);
-- departments and employees (ca GetDepartInfoPlugin)
ALTER TABLE CM_Department ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE CM_Department ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE CM_Department ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE CM_Employee ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE CM_Employee ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE CM_Employee ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE CM_Employee ADD COLUMN IF NOT EXISTS cDeptGUID varchar(40);
-- tax voucher templates and their presets (ftctax TaxUtil)
ALTER TABLE GL_VoucherType ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_VoucherType ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE GL_VoucherType ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE TX_TaxCategory ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE TX_TaxCategory ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE TX_TaxCategory ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE TX_TaxVoucherTpl ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE TX_TaxVoucherTpl ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE TX_TaxVoucherTpl ADD COLUMN IF NOT EXISTS cName nvarchar(100);
ALTER TABLE TX_TaxVoucherTpl ADD COLUMN IF NOT EXISTS cTaxCategoryGUID varchar(40);
ALTER TABLE TX_TaxVoucherTpl ADD COLUMN IF NOT EXISTS cVouTypeGUID varchar(40);
ALTER TABLE TX_TaxVoucherTpl ADD COLUMN IF NOT EXISTS iAffix int;
ALTER TABLE TX_TaxVoucherTplLine ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE TX_TaxVoucherTplLine ADD COLUMN IF NOT EXISTS cTAXVTplGUID varchar(40);
ALTER TABLE TX_TaxVoucherTplLine ADD COLUMN IF NOT EXISTS iRowNumber int;
ALTER TABLE TX_TaxVoucherTplLine ADD COLUMN IF NOT EXISTS cAcctGUID varchar(40);
ALTER TABLE TX_TaxVoucherTplLine ADD COLUMN IF NOT EXISTS cSummary nvarchar(200);
ALTER TABLE TX_TaxVoucherTplLine ADD COLUMN IF NOT EXISTS iDCDir int;
ALTER TABLE TX_TaxVoucherTplLine ADD COLUMN IF NOT EXISTS cCurGUID varchar(40);
ALTER TABLE TX_TaxVoucherTplLine ADD COLUMN IF NOT EXISTS iStatus int;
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
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS iYear varchar(10);
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS iPeriod int;
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS dDate datetime;
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS cAccountGUID varchar(40);
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS cBankAcctGUID varchar(40);
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS iDCDir int;
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS iExchRate numeric(21,9);
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS iAmount_F numeric(21,9);
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS iAmount numeric(21,9);
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS iInitFlag int;
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS iDataSource int;
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS cCreatorGUID varchar(40);
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS cTimeStamp varchar(40);
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS cSettleModeGUID varchar(40);
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS cSettleNo varchar(40);
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS cRemark nvarchar(200);
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS iBankContrast int;
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS dContrastDate datetime;
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS dClosingDate datetime;
ALTER TABLE CA_BankStatement ADD COLUMN IF NOT EXISTS iCheckFlag int;
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS iYear varchar(10);
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS iPeriod int;
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS dDate datetime;
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS dTranDate datetime;
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS cAccountGUID varchar(40);
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS cBankAcctGUID varchar(40);
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS cCurGUID varchar(40);
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS iDCDir int;
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS iExchRate numeric(21,9);
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS iAmount_F numeric(21,9);
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS iAmount numeric(21,9);
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS iInitFlag int;
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS iDataSource int;
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS cCreatorGUID varchar(40);
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS cTimeStamp varchar(40);
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS cSettleModeGUID varchar(40);
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS cSettleNo varchar(40);
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS cSummary nvarchar(200);
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS cBillType varchar(40);
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS cBillCode varchar(40);
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS cVoucherGUID varchar(40);
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS cVouGuid varchar(40);
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS cToAccountRelation varchar(40);
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS iBankContrast int;
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS dContrastDate datetime;
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS dClosingDate datetime;
ALTER TABLE CA_CorpStatement ADD COLUMN IF NOT EXISTS iCheckFlag int;
ALTER TABLE CA_CashStatement ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE CA_CashStatement ADD COLUMN IF NOT EXISTS cAccountGUID varchar(40);
ALTER TABLE CA_CashStatement ADD COLUMN IF NOT EXISTS dDate datetime;
ALTER TABLE CA_CashStatement ADD COLUMN IF NOT EXISTS iDCDir int;
ALTER TABLE CA_CashStatement ADD COLUMN IF NOT EXISTS iAmount numeric(21,9);
ALTER TABLE CA_CashStatement ADD COLUMN IF NOT EXISTS cSummary nvarchar(200);
ALTER TABLE CA_CashStatement ADD COLUMN IF NOT EXISTS cVoucherGUID varchar(40);
ALTER TABLE CA_CashStatement ADD COLUMN IF NOT EXISTS cVouGuid varchar(40);
ALTER TABLE CA_CashStatement ADD COLUMN IF NOT EXISTS iDataSource int;
ALTER TABLE CA_CashStatement ADD COLUMN IF NOT EXISTS cToAccountRelation varchar(40);
-- payables and receivables bills, miscellaneous payments, bill-to-voucher links (ca VoucherValidModuleService)
ALTER TABLE AP_Payment ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE AP_Payment ADD COLUMN IF NOT EXISTS cInvGUID varchar(40);
CREATE TABLE AP_MiscPay (
  cGUID varchar(40) NOT NULL PRIMARY KEY
);
ALTER TABLE FAP_BILL_VOU_REL ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE FAP_BILL_VOU_REL ADD COLUMN IF NOT EXISTS cBillGuid varchar(40);
ALTER TABLE FAP_BILL_VOU_REL ADD COLUMN IF NOT EXISTS cVouGuid varchar(40);
-- cash and bank start dates, currencies, other payments (ca services)
ALTER TABLE CA_InitBankBookPara ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE CA_InitBankBookPara ADD COLUMN IF NOT EXISTS cAccountGUID varchar(40);
ALTER TABLE CA_InitBankBookPara ADD COLUMN IF NOT EXISTS cBankAcctGUID varchar(40);
ALTER TABLE CA_InitBankBookPara ADD COLUMN IF NOT EXISTS iBalanceDir int;
ALTER TABLE CA_InitBankBookPara ADD COLUMN IF NOT EXISTS dStartDate datetime;
ALTER TABLE CA_InitBankBookPara ADD COLUMN IF NOT EXISTS iFlag int;
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS cCode varchar(20);
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS cName nvarchar(50);
ALTER TABLE GL_Currency ADD COLUMN IF NOT EXISTS iNative int;
ALTER TABLE GL_Account ADD COLUMN IF NOT EXISTS cCurGUID varchar(40);
ALTER TABLE CA_OtherPayment ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE CA_OtherPayment ADD COLUMN IF NOT EXISTS cCode varchar(40);
ALTER TABLE CA_OtherPayment ADD COLUMN IF NOT EXISTS iAmount numeric(21,9);
-- the data version of the account set (ca Abbreviate)
ALTER TABLE CO_VersionInfo ADD COLUMN IF NOT EXISTS cDataVersion varchar(40);
-- financial indicator report cells and their formulas (fi FiFormulaUpdateService)
CREATE TABLE FI_REPORT (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cFormula nvarchar(2000)
);
-- contact (write-off) opening items of the ledger (init U3AcctCheckService)
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS cAcctGUID varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS iYear int;
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS iMonth int;
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS cDeptGUID varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS cEmpGUID varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS cCustGUID varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS cSupGUID varchar(40);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS iInitAMT numeric(21,9);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS iInitAMT_F numeric(21,9);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS iInitQTY numeric(21,9);
ALTER TABLE GL_AcctCheckInit ADD COLUMN IF NOT EXISTS cAssistBookGUID varchar(40);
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
ALTER TABLE GL_VoucherLineCashflow ADD COLUMN IF NOT EXISTS cGUID varchar(40);
ALTER TABLE GL_VoucherLineCashflow ADD COLUMN IF NOT EXISTS cVouGUID varchar(40);
ALTER TABLE GL_VoucherLineCashflow ADD COLUMN IF NOT EXISTS cVouLineGUID varchar(40);
ALTER TABLE GL_VoucherLineCashflow ADD COLUMN IF NOT EXISTS cCashItemGUID varchar(40);
ALTER TABLE GL_VoucherLineCashflow ADD COLUMN IF NOT EXISTS iAMT numeric(21,9);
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
-- projects, named on voucher lines (cf VouUtils)
CREATE TABLE CM_Project (cGUID varchar(40) NOT NULL PRIMARY KEY, cCode varchar(40), cName nvarchar(100));
-- full codes of departments, projects and custom items (the top's cCode, below it the parent's cFullCode!cCode,
-- as the base-data import fills them): budget control matches an item and the items under it by them (bm BMUtil)
ALTER TABLE CM_Department ADD COLUMN IF NOT EXISTS cFullCode varchar(200);
ALTER TABLE CM_Project ADD COLUMN IF NOT EXISTS cFullCode varchar(200);
ALTER TABLE CM_Project ADD COLUMN IF NOT EXISTS cSName nvarchar(100);
ALTER TABLE CM_Project ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE GL_AcctIItemType00001 ADD COLUMN IF NOT EXISTS cFullCode varchar(200);
ALTER TABLE GL_AcctIItemType00002 ADD COLUMN IF NOT EXISTS cFullCode varchar(200);
ALTER TABLE GL_AcctIItemType00003 ADD COLUMN IF NOT EXISTS cFullCode varchar(200);
ALTER TABLE GL_AcctIItemType00004 ADD COLUMN IF NOT EXISTS cFullCode varchar(200);
ALTER TABLE GL_AcctIItemType00005 ADD COLUMN IF NOT EXISTS cFullCode varchar(200);
ALTER TABLE GL_AcctIItemType00006 ADD COLUMN IF NOT EXISTS cFullCode varchar(200);
ALTER TABLE GL_AcctIItemType00007 ADD COLUMN IF NOT EXISTS cFullCode varchar(200);
ALTER TABLE GL_AcctIItemType00008 ADD COLUMN IF NOT EXISTS cFullCode varchar(200);
ALTER TABLE GL_AcctIItemType00009 ADD COLUMN IF NOT EXISTS cFullCode varchar(200);
ALTER TABLE GL_AcctIItemType00010 ADD COLUMN IF NOT EXISTS cFullCode varchar(200);
-- what the base-data import's closing steps write (UploadService.endDeling): inner codes like the full codes,
-- employees' and positions' tree columns, storehouses with positions below the top; under an A6 edition the classes'
-- inner codes and material classes' grade, and the customers' null-value upkeep
ALTER TABLE CM_Department ADD COLUMN IF NOT EXISTS cInnerCode varchar(200);
ALTER TABLE CM_Employee ADD COLUMN IF NOT EXISTS iLeaf int;
ALTER TABLE CM_Employee ADD COLUMN IF NOT EXISTS cParentID varchar(40);
ALTER TABLE CM_Position ADD COLUMN IF NOT EXISTS cFullCode varchar(200);
ALTER TABLE CM_Position ADD COLUMN IF NOT EXISTS cTimeStamp varchar(40);
ALTER TABLE CM_Storehouse ADD COLUMN IF NOT EXISTS iLeaf int;
ALTER TABLE CM_MatClass ADD COLUMN IF NOT EXISTS cInnerCode varchar(200);
ALTER TABLE CM_MatClass ADD COLUMN IF NOT EXISTS iCodeGrade int;
ALTER TABLE CM_CustomerClass ADD COLUMN IF NOT EXISTS cInnerCode varchar(200);
ALTER TABLE CM_Customer ADD COLUMN IF NOT EXISTS cUpEmployeeGUID varchar(40);
ALTER TABLE CM_Customer ADD COLUMN IF NOT EXISTS dChangeDate datetime;
ALTER TABLE CM_Customer ADD COLUMN IF NOT EXISTS iBargain int;
-- a copied card's bar and card codes (fa CardService.copyCard)
ALTER TABLE FA_Cards ADD COLUMN IF NOT EXISTS cBarCode varchar(100);
ALTER TABLE FA_Cards ADD COLUMN IF NOT EXISTS cCardCode varchar(40);
ALTER TABLE FA_FixAccount ADD COLUMN IF NOT EXISTS cAssetCode varchar(40);
-- currencies with the rate of the GL's initial period, native 1 (init AcctBookService.updateParent, ImportOtherModule)
CREATE VIEW V_GL_AC_Currency AS
  select c.cGUID, c.iNative, c.cOperator, c.iPrecision,
    case when c.iNative = 1 then 1 else r.iCurRate end iCurRate
  from GL_Currency c left join GL_ExchangRate r on r.cCurGUID = c.cGUID
    and r.iYear = (select iInitYear from CO_SysInit where cSubSysCode = 'GL')
    and r.iMonth = (select iInitMonth from CO_SysInit where cSubSysCode = 'GL');
-- asset changes: the cards before and after, the lines of changed fields (fa CardModifyService)
ALTER TABLE FA_CardChange ADD COLUMN IF NOT EXISTS cFAfterGUID varchar(40);
ALTER TABLE FA_CardChange ADD COLUMN IF NOT EXISTS cCreatorGUID varchar(40);
ALTER TABLE FA_CardChange ADD COLUMN IF NOT EXISTS cAlterModeGUID varchar(40);
ALTER TABLE FA_CardChange ADD COLUMN IF NOT EXISTS dChangDate datetime;
ALTER TABLE FA_CardChange ADD COLUMN IF NOT EXISTS cTimeStamp varchar(40);
ALTER TABLE FA_Cards ADD COLUMN IF NOT EXISTS iStatus int;
CREATE TABLE FA_CChangeLine (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cHeadGUID varchar(40),
  cChangeField varchar(100),
  cFBefore nvarchar(200),
  cFAfter nvarchar(200)
);
-- budget control (bm BMUtil, ControlPlugin): the budget book's amounts, budget methods, their items and
-- controls, the bill types each control watches, the item kinds (column of an item, table it names)
ALTER TABLE BM_BudgetBook ADD COLUMN IF NOT EXISTS cMethodGUID varchar(40);
ALTER TABLE BM_BudgetBook ADD COLUMN IF NOT EXISTS cBudgetGUID varchar(40);
ALTER TABLE BM_BudgetBook ADD COLUMN IF NOT EXISTS cGLDataSource varchar(40);
ALTER TABLE BM_BudgetBook ADD COLUMN IF NOT EXISTS iYear varchar(4);
ALTER TABLE BM_BudgetBook ADD COLUMN IF NOT EXISTS iMonth varchar(2);
ALTER TABLE BM_BudgetBook ADD COLUMN IF NOT EXISTS iStatus int;
ALTER TABLE BM_BudgetBook ADD COLUMN IF NOT EXISTS iDebit numeric(21,9);
ALTER TABLE BM_BudgetBook ADD COLUMN IF NOT EXISTS iCredit numeric(21,9);
ALTER TABLE BM_BudgetBook ADD COLUMN IF NOT EXISTS iBalanceDir int;
ALTER TABLE BM_AcctItemBudget ADD COLUMN IF NOT EXISTS cHeadGUID varchar(40);
ALTER TABLE BM_AcctItemBudget ADD COLUMN IF NOT EXISTS iHasGotExeFlag int;
CREATE TABLE BM_BudgetMethod (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cCode varchar(40),
  cName nvarchar(100),
  cBudgetType varchar(40),
  iNewYear int
);
CREATE TABLE BM_BudgetItem (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cMethodGUID varchar(40),
  cAcctGUID varchar(40),
  cDeptGUID varchar(40),
  cEmpGUID varchar(40),
  cCustGUID varchar(40),
  cSupGUID varchar(40),
  cMateGUID varchar(40),
  cStorGUID varchar(40),
  cProjectGUID varchar(40),
  cExpenseClassGUID varchar(40)
);
CREATE TABLE BM_BudgetControl (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cBudgetGUID varchar(40),
  iYear int,
  iControlPeriod varchar(10),
  iControlType varchar(10)
);
CREATE TABLE BM_ControlBill (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cControlGUID varchar(40),
  cControlBill varchar(40),
  cControlField varchar(10)
);
-- budget adjustments by item budget line, opening budget amounts of an item (bm GetBudData)
ALTER TABLE BM_AdjBudget ADD COLUMN IF NOT EXISTS itemGUID varchar(40);
CREATE TABLE BM_PeriodBegin (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cHeadGUID varchar(40),
  iBudgetAmt numeric(21,9)
);
CREATE TABLE BM_BudgetItemCnt (
  cCode varchar(40),
  cTableName varchar(100),
  cName nvarchar(100)
);
-- the audited budget of each budget item by year, under the period column names the checks read (bm BMUtil)
CREATE VIEW V_BM_GetRealBudData AS
  select cHeadGUID, iYear, iBugYear, iFirstHYear, iNextHYear, iSeasonOne, iSeasonTwo, iSeasonThr, iSeasonFou,
    iMnothOne iMonthOne, iMnothTwo iMonthTwo, iMnothThr iMonthThr, iMnothFou iMonthFou, iMnothFiv iMonthFiv,
    iMnothSix iMonthSix, iMnothSev iMonthSev, iMnothAug iMonthAug, iMnothSep iMonthSep, iMnothOct iMonthOct,
    iMnothNov iMonthNov, iMnothDec iMonthDec
  from BM_AcctItemBudget where iAuditStatus = '1';
-- a budget item's names for the check's message (procedure p_bm_getitemname)
CREATE FORCE ALIAS IF NOT EXISTS p_bm_getitemname FOR 'com.meltavan.a6.finance.business.bm.BudgetItemNameProcedure.itemName';
-- the budget of a half-year, quarter or month control period under the column names the budget queries read
-- (bm GetBudData, BMUtil): the item budget's months as stored (iMnoth*), the audited adjustments' period amounts
ALTER TABLE BM_AcctItemBudget ADD COLUMN IF NOT EXISTS iMonthOne numeric(21,9) GENERATED ALWAYS AS (iMnothOne);
ALTER TABLE BM_AcctItemBudget ADD COLUMN IF NOT EXISTS iMonthTwo numeric(21,9) GENERATED ALWAYS AS (iMnothTwo);
ALTER TABLE BM_AcctItemBudget ADD COLUMN IF NOT EXISTS iMonthThr numeric(21,9) GENERATED ALWAYS AS (iMnothThr);
ALTER TABLE BM_AcctItemBudget ADD COLUMN IF NOT EXISTS iMonthFou numeric(21,9) GENERATED ALWAYS AS (iMnothFou);
ALTER TABLE BM_AcctItemBudget ADD COLUMN IF NOT EXISTS iMonthFiv numeric(21,9) GENERATED ALWAYS AS (iMnothFiv);
ALTER TABLE BM_AcctItemBudget ADD COLUMN IF NOT EXISTS iMonthSix numeric(21,9) GENERATED ALWAYS AS (iMnothSix);
ALTER TABLE BM_AcctItemBudget ADD COLUMN IF NOT EXISTS iMonthSev numeric(21,9) GENERATED ALWAYS AS (iMnothSev);
ALTER TABLE BM_AcctItemBudget ADD COLUMN IF NOT EXISTS iMonthAug numeric(21,9) GENERATED ALWAYS AS (iMnothAug);
ALTER TABLE BM_AcctItemBudget ADD COLUMN IF NOT EXISTS iMonthSep numeric(21,9) GENERATED ALWAYS AS (iMnothSep);
ALTER TABLE BM_AcctItemBudget ADD COLUMN IF NOT EXISTS iMonthOct numeric(21,9) GENERATED ALWAYS AS (iMnothOct);
ALTER TABLE BM_AcctItemBudget ADD COLUMN IF NOT EXISTS iMonthNov numeric(21,9) GENERATED ALWAYS AS (iMnothNov);
ALTER TABLE BM_AcctItemBudget ADD COLUMN IF NOT EXISTS iMonthDec numeric(21,9) GENERATED ALWAYS AS (iMnothDec);
ALTER TABLE BM_AdjBudget ADD COLUMN IF NOT EXISTS iFirstHYear numeric(21,9);
ALTER TABLE BM_AdjBudget ADD COLUMN IF NOT EXISTS iNextHYear numeric(21,9);
ALTER TABLE BM_AdjBudget ADD COLUMN IF NOT EXISTS iSeasonOne numeric(21,9);
ALTER TABLE BM_AdjBudget ADD COLUMN IF NOT EXISTS iSeasonTwo numeric(21,9);
ALTER TABLE BM_AdjBudget ADD COLUMN IF NOT EXISTS iSeasonThr numeric(21,9);
ALTER TABLE BM_AdjBudget ADD COLUMN IF NOT EXISTS iSeasonFou numeric(21,9);
ALTER TABLE BM_AdjBudget ADD COLUMN IF NOT EXISTS iMonthOne numeric(21,9);
ALTER TABLE BM_AdjBudget ADD COLUMN IF NOT EXISTS iMonthTwo numeric(21,9);
ALTER TABLE BM_AdjBudget ADD COLUMN IF NOT EXISTS iMonthThr numeric(21,9);
ALTER TABLE BM_AdjBudget ADD COLUMN IF NOT EXISTS iMonthFou numeric(21,9);
ALTER TABLE BM_AdjBudget ADD COLUMN IF NOT EXISTS iMonthFiv numeric(21,9);
ALTER TABLE BM_AdjBudget ADD COLUMN IF NOT EXISTS iMonthSix numeric(21,9);
ALTER TABLE BM_AdjBudget ADD COLUMN IF NOT EXISTS iMonthSev numeric(21,9);
ALTER TABLE BM_AdjBudget ADD COLUMN IF NOT EXISTS iMonthAug numeric(21,9);
ALTER TABLE BM_AdjBudget ADD COLUMN IF NOT EXISTS iMonthSep numeric(21,9);
ALTER TABLE BM_AdjBudget ADD COLUMN IF NOT EXISTS iMonthOct numeric(21,9);
ALTER TABLE BM_AdjBudget ADD COLUMN IF NOT EXISTS iMonthNov numeric(21,9);
ALTER TABLE BM_AdjBudget ADD COLUMN IF NOT EXISTS iMonthDec numeric(21,9);
-- the account items of a budget item, matched against the GL assist book's opening (bm CommonMethod.setGlInitTable)
ALTER TABLE BM_BudgetItem ADD COLUMN IF NOT EXISTS cAccItemGUID1 varchar(40);
ALTER TABLE BM_BudgetItem ADD COLUMN IF NOT EXISTS cAccItemGUID2 varchar(40);
ALTER TABLE BM_BudgetItem ADD COLUMN IF NOT EXISTS cAccItemGUID3 varchar(40);
ALTER TABLE BM_BudgetItem ADD COLUMN IF NOT EXISTS cAccItemGUID4 varchar(40);
ALTER TABLE BM_BudgetItem ADD COLUMN IF NOT EXISTS cAccItemGUID5 varchar(40);
ALTER TABLE BM_BudgetItem ADD COLUMN IF NOT EXISTS cAccItemGUID6 varchar(40);
ALTER TABLE BM_BudgetItem ADD COLUMN IF NOT EXISTS cAccItemGUID7 varchar(40);
ALTER TABLE BM_BudgetItem ADD COLUMN IF NOT EXISTS cAccItemGUID8 varchar(40);
ALTER TABLE BM_BudgetItem ADD COLUMN IF NOT EXISTS cAccItemGUID9 varchar(40);
ALTER TABLE BM_BudgetItem ADD COLUMN IF NOT EXISTS cAccItemGUID10 varchar(40);
-- ---- end of 003_a6 print, close, cash, assets, openings ----

-- ==== 003_a6 reports, formulas, encrypted invoices ====
-- report audit rules (left/right formula, comparison 0..4: = > < >= <=, step 1 blocks, 0 prompts)
-- and the rule lines a calculation leaves; the saved (history) reports they delete
CREATE TABLE RE_Report_Rule (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cReportGUID varchar(40),
  cReportName nvarchar(100),
  cLeftRule nvarchar(1000),
  cRightRule nvarchar(1000),
  iCompileFlag int,
  iCheckStep int,
  cNote nvarchar(500)
);
CREATE TABLE RE_Report_Rule_Line (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cReportGUID varchar(40),
  cReportName nvarchar(100),
  cPrompt nvarchar(1000),
  iCheckStep int,
  iRptYear int,
  iStartPeriod int,
  iEndPeriod int,
  dStartDate datetime,
  dEndDate datetime
);
CREATE TABLE RE_ReportHistory (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cReportName nvarchar(100),
  iRptYear int,
  iStartPeriod int,
  iEndPeriod int
);
-- industry templates (003 ReportService.importTradeCodeReport): the reports and cells of a trade
-- code's templates, for the edition named in the platform's acc_sys database (versionInfo)
CREATE TABLE RE_ReportTemplate (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cReportName nvarchar(100),
  cRptBuf nvarchar(max),
  cCreator varchar(40),
  bUseState int,
  iType int,
  cFatherID varchar(40),
  cLabels nvarchar(1500),
  cNote nvarchar(200)
);
CREATE TABLE RE_CellTemplate (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cReportId varchar(40),
  cCellId varchar(40),
  oFormula nvarchar(4000),
  row int,
  col int,
  sheet int
);
ALTER TABLE RE_REPORT ADD COLUMN IF NOT EXISTS cCreator varchar(40);
ALTER TABLE RE_REPORT ADD COLUMN IF NOT EXISTS dMendDate datetime;
ALTER TABLE RE_REPORT ADD COLUMN IF NOT EXISTS bUseState int;
ALTER TABLE RE_REPORT ADD COLUMN IF NOT EXISTS iType int;
ALTER TABLE RE_REPORT ADD COLUMN IF NOT EXISTS cTradeCode varchar(40);
ALTER TABLE RE_CELL ADD COLUMN IF NOT EXISTS oFormula nvarchar(4000);
ALTER TABLE RE_CELL ADD COLUMN IF NOT EXISTS row int;
ALTER TABLE RE_CELL ADD COLUMN IF NOT EXISTS col int;
ALTER TABLE RE_CELL ADD COLUMN IF NOT EXISTS sheet int;
ALTER TABLE RE_CELL ADD COLUMN IF NOT EXISTS formulaFlag varchar(1);
CREATE SCHEMA IF NOT EXISTS acc_sys;
CREATE TABLE acc_sys.versionInfo (
  cAbbreviate varchar(20)
);
-- the default database's own versionInfo (003 CommonDealing.getVersion reads its edition letter;
-- empty: the code takes "B")
CREATE TABLE versionInfo (
  cAbbreviate varchar(20)
);
-- the statement reports (003 LrbReport/ZcfzbReport) read a saved report's data with its layout
ALTER TABLE RE_REPORT ADD COLUMN IF NOT EXISTS cData nvarchar(max);
-- SQL Server's symmetric keys on the stand-in database (stubs SqlServerFunctions: the key
-- statements are rewritten into calls of the first three)
CREATE ALIAS IF NOT EXISTS CREATE_SYMMETRIC_KEY FOR 'com.meltavan.host.SqlServerFunctions.createSymmetricKey';
CREATE ALIAS IF NOT EXISTS OPEN_SYMMETRIC_KEY FOR 'com.meltavan.host.SqlServerFunctions.openSymmetricKey';
CREATE ALIAS IF NOT EXISTS CLOSE_SYMMETRIC_KEY FOR 'com.meltavan.host.SqlServerFunctions.closeSymmetricKey';
CREATE ALIAS IF NOT EXISTS KEY_GUID FOR 'com.meltavan.host.SqlServerFunctions.keyGuid';
CREATE ALIAS IF NOT EXISTS ENCRYPTBYKEY FOR 'com.meltavan.host.SqlServerFunctions.encryptByKey';
CREATE ALIAS IF NOT EXISTS DECRYPTBYKEY FOR 'com.meltavan.host.SqlServerFunctions.decryptByKey';
-- ---- end of 003_a6 reports, formulas, encrypted invoices ----

-- ==== 006_invoice imports ====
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
-- the sales system's tax invoices and their lines (the sources of output invoices)
CREATE TABLE SA_TaxInv (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cTaxCode varchar(40),
  cTaxNo varchar(40),
  cTaxDate datetime,
  cCustGUID varchar(40),
  iTaxInvoCat int,
  iAMT numeric(21,9),
  iTax numeric(21,9)
);
CREATE TABLE SA_TaxInvLine (
  cGUID varchar(40) NOT NULL PRIMARY KEY,
  cHeadGUID varchar(40),
  iRows int,
  cMatGUID varchar(40),
  cUnitGUID varchar(40),
  iQTY numeric(21,9),
  iPrice numeric(21,9),
  iTaxRate numeric(21,9),
  iAMT numeric(21,9),
  iTax numeric(21,9),
  iTotal numeric(21,9)
);
-- suppliers and their class added by the OracleERP pay-voucher import (AutoSysnchronizationTemplete)
ALTER TABLE CM_SupplierClass ADD COLUMN IF NOT EXISTS cTimeStamp varchar(40);
ALTER TABLE CM_SupplierClass ADD COLUMN IF NOT EXISTS cInnerCode varchar(200);
ALTER TABLE CM_Supplier ADD COLUMN IF NOT EXISTS iLeaf int;
ALTER TABLE CM_Supplier ADD COLUMN IF NOT EXISTS cParentID varchar(40);
-- ---- end of 006_invoice imports ----

-- ==== 006_invoice screens and services ====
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
-- ---- end of 006_invoice screens and services ----
