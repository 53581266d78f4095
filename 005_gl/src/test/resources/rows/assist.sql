-- accounts with their item types (GL_AccountLine)
insert into GL_Account (cGUID, cCode, cName, cFullName, iLeaf, iCashflow, iCashflowDir) values
 ('a112201','112201','North','Receivables/North',1,0,0), ('a6602','6602','Expenses','Admin expenses',1,0,0), ('a6001','6001','Sales','Sales',1,0,0);
insert into GL_AcctItemType (cGUID, cCode, cName, cIDFieldName, cSQLTableName, cSearchUIName, cVersion, iStatus) values
 ('t1','01','Customer','cCustGUID','CM_Customer','refer_customer','std',1),
 ('t2','02','Department','cDeptGUID','CM_Department','refer_department','std',1),
 ('t3','03','Project','cAccItemGUID1','GL_AcctIItemType00001','refer_acctItem01','std',1);
insert into GL_AccountLine (cGUID, cAcctGUID, cAcctItemTypeGUID) values ('l1','a112201','t1'), ('l2','a6602','t2'), ('l3','a6602','t3');
insert into CM_Customer (cGUID, cCode, cName) values ('c1','C01','Acme'), ('c2','C02','Bolt Co'), ('c3','D01','Acme Depot');
insert into CM_Department (cGUID, cCode, cName, iLeaf) values ('d1','01','Head office',0), ('d2','0101','Finance',1), ('d3','0102','Sales office',1);
insert into CM_Material (cGUID, cCode, cName, cSpec) values ('m1','M01','Bolt','M8'), ('m2','M02','Nut',null);
insert into GL_AcctIItemType00001 (cGUID, cCode, cName, iLeaf) values ('p1','P01','Bridge',1), ('p2','P02','Tunnel',1);
insert into AOS_PREF_VALUE (cCode, cValue) values ('REF_MatchStyle', '1'), ('REF_MaxCount', '20');
insert into PT_CSGL (code, realvalue) values ('REF_MatchStyle', '1');
