-- petty cash keeps cash flow with direction code 2
insert into GL_Account (cGUID, cCode, cName, cFullName, iLeaf, iCashflow, iCashflowDir) values ('a1012','1012','Petty cash','Petty cash',1,1,2);
insert into GL_Voucher (cGUID, iYear, iMonth, cCode, dVouDate, cVouTypeGUID, cCreatorGUID, cPosterGUID, iStatus) values ('1006',2026,11,'6','2026-11-10','vt1','1','1',1);
insert into GL_VoucherLine (cGUID, cVouGUID, iRows, cSummary, cAcctGUID, iDebitAMT, iCreditAMT) values
 ('2061','1006',1,'petty cash','a5001',30,0), ('2062','1006',2,'petty cash','a1012',0,30);
