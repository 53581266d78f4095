-- accounts: 1001 cash and 1002 bank keep cash flow (iCashflow 1, inflow side 1)
insert into GL_Account (cGUID, cCode, cName, cFullName, iLeaf, iCashflow, iCashflowDir) values
 ('a1001','1001','Cash','Cash',1,1,1),
 ('a1002','1002','Bank','Bank',1,1,1),
 ('a112201','112201','Receivables-North','Receivables/North',1,0,0),
 ('a2202','2202','Payables','Payables',1,0,0),
 ('a5001','5001','Expenses','Expenses',1,0,0),
 ('a6001','6001','Sales','Sales',1,0,0);
insert into GL_CashflowItem (cGUID, cCode, cName, iFlowDirect, iAppend, iLeaf, iStatus) values ('cf1','01','Sales receipts',1,0,1,1), ('cf2','02','Other receipts',1,0,1,1),
 ('cf3','03','Purchases paid',-1,0,1,1), ('cf9','09','Appendix item',0,1,1,1);
insert into GL_AcctItemType (cGUID, cCode, cName, cIDFieldName, cSQLTableName, cSearchUIName) values ('t1','01','Customer','cCustGUID','CM_Customer','refer_customer');
insert into GL_AccountLine (cGUID, cAcctGUID, cAcctItemTypeGUID) values ('l1','a112201','t1');
insert into CM_Customer (cGUID, cCode, cName) values ('c1','C01','Acme'), ('c2','C02','Bolt Co');
-- settings: sales credited -> cf1; receivables of Acme credited -> cf2; payables debited -> cf3
insert into GL_CashflowOppAcctRela (cGUID, cCashflowItem, cOppAcct, iDirection, iNumber, iDefault) values ('901','cf1','a6001',-1,0,1), ('902','cf2','a112201',-1,0,1), ('904','cf3','a2202',1,0,1);
insert into GL_CashflowOppAcctAssistRela (cGUID, cMainID, cAssistTypeGUID, cAssistConGUID) values ('903','902','t1','c1');
insert into GL_VoucherType (cGUID, cCode, cName) values ('vt1','PZ','General');
insert into GL_Voucher (cGUID, iYear, iMonth, cCode, dVouDate, cVouTypeGUID, cCreatorGUID, cPosterGUID, iStatus) values
 ('1001',2026,11,'1','2026-11-05','vt1','1','1',1),
 ('1002',2026,11,'2','2026-11-20','vt1','1','1',1),
 ('1003',2026,11,'3','2026-11-30','vt1','1',null,1),
 ('1004',2026,12,'4','2026-12-01','vt1','1','1',1),
 ('1005',2026,12,'5','2026-12-02','vt1','1','1',1);
insert into GL_VoucherLine (cGUID, cVouGUID, iRows, cSummary, cAcctGUID, iDebitAMT, iCreditAMT, cCustGUID) values
 ('2011','1001',1,'cash sale','a1001',100,0,null),
 ('2012','1001',2,'cash sale','a6001',0,100,null),
 ('2021','1002',1,'receipts','a1002',150,0,null),
 ('2022','1002',2,'receipts','a6001',0,100,null),
 ('2023','1002',3,'receipts','a112201',0,50,'c1'),
 ('2031','1003',1,'paid supplier','a2202',80,0,null),
 ('2032','1003',2,'paid supplier','a1001',0,80,null),
 ('2041','1004',1,'mixed','a1001',100,0,null),
 ('2042','1004',2,'mixed','a6001',0,60,null),
 ('2043','1004',3,'mixed','a5001',0,40,null),
 ('2051','1005',1,'accrual','a6001',10,0,null),
 ('2052','1005',2,'accrual','a5001',0,10,null);
insert into AOS_PREF_VALUE (cCode, cValue) values ('GL_Param_CurrDecLen', '2');
