insert into CO_FormulaCategory (cGUID, cName) values (7, 'Ledger');
insert into CO_Formula (cGUID, cName, cEnName, cNote, cSql, iGainDataType, iStatus, iregister, cCategoryGUID) values ('f1', '科目借方', 'FZJE', 'debit of an account in a month', 'select sum(b.iDebitAMT) from GL_AccountBook b inner join GL_Account a on a.cGUID = b.cAcctGUID where a.cCode = {acct} and b.iMonth = {month}', 1, 1, '1', '7');
insert into CO_FormulaParam (cGUID, cFormulaGUID, cName, cEnName, iType, iOrder, cReferForm, cTableName, comboxSql) values ('fp1', 'f1', '科目', 'acct', 3, 1, 'account', 'GL_Account', null), ('fp2', 'f1', '月份', 'month', 5, 2, null, null, null);
insert into GL_Account (cGUID, cCode, cFullCode, iBalanceDir, iLevel) values ('a1', '1001', '1001', 1, 1), ('a2', '1002', '1002', 1, 1);
insert into GL_AccountBook (cGUID, cAcctGUID, iYear, iMonth, iInitAMT, iDebitAMT, iCreditAMT) values ('b1', 'a1', 2024, 2, 0, 120, 0), ('b2', 'a1', 2024, 3, 0, 30, 0), ('b3', 'a2', 2024, 2, 0, 5, 0);
insert into TX_TaxCategory (cGUID, cCode, cName) values ('cat1', '01', '增值税'), ('cat2', '02', '消费税');
insert into TX_TaxCategoryRate (cGUID, cTaxCategoryGUID, cName) values ('r1', 'cat1', 'VAT rates');
insert into TX_TaxRateItem (cGUID, cTaxRateGUID, cCode, cName, iRate, iAmount) values ('i1', 'r1', '0101', '软件服务', 6, null), ('i2', 'r1', '0102', '货物', 13, null), ('i3', 'r1', '0103', '成品油', null, 1.52);
insert into TX_InputVATInvoice (cGUID, iYear, iMonth, cInvoiceCode, iTaxInvoCat, iTaxRate, iNTaxAmount, iTaxAmount, FixedAssets) values ('v1', 2023, 12, '0001', 1, 13, 100, 13, 0), ('v2', 2024, 1, '0002', 1, 13, 200, 26, 0), ('v3', 2024, 2, '0003', 1, 6, 50, 3, 1), ('v4', 2023, 10, '0004', 1, 13, 10, 1.3, 0);
