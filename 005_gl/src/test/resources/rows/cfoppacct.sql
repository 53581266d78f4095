insert into GL_Account (cGUID, cCode, cName, cFullName, iLeaf, iCashflow, iCashflowDir) values
 ('a1001','1001','Cash','Cash',1,1,1),
 ('a1122','1122','Receivables','Receivables',0,0,0),
 ('a112201','112201','Receivables-North','Receivables/North',1,0,0),
 ('a112202','112202','Receivables-South','Receivables/South',1,0,0),
 ('a6001','6001','Sales','Sales',1,0,0);
insert into GL_CashflowItem (cGUID, cCode, cName, iFlowDirect, iAppend, iLeaf, iStatus) values ('cf1','01','Sales receipts',1,0,1,1), ('cf2','02','Other receipts',1,0,1,1), ('cf3','03','Purchases paid',-1,0,1,1);
insert into GL_AcctItemType (cGUID, cCode, cName, cIDFieldName, cSQLTableName, cSearchUIName) values ('t1','01','Customer','cCustGUID','CM_Customer','refer_customer');
insert into GL_AccountLine (cGUID, cAcctGUID, cAcctItemTypeGUID) values ('l1','a112201','t1');
insert into CM_Customer (cGUID, cCode, cName) values ('c1','C01','Acme'), ('c2','C02','Bolt Co');
insert into GL_CashflowOppAcctRela (cGUID, cCashflowItem, cOppAcct, iDirection, iNumber, iDefault) values ('901','cf2','a6001',1,0,0);
