-- the ledger started in 2025-10 and stands in 2026-11; periods of 2025 and 2026
insert into CO_SYSINIT (cSubSysCode, iYear, iMonth, iInitYear, iInitMonth) values ('GL', 2026, 11, 2025, 10);
insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values
 (2025,10,'2025-10-01','2025-10-31',1), (2025,11,'2025-11-01','2025-11-30',1), (2025,12,'2025-12-01','2025-12-31',1),
 (2026,1,'2026-01-01','2026-01-31',1), (2026,2,'2026-02-01','2026-02-28',1), (2026,3,'2026-03-01','2026-03-31',1),
 (2026,4,'2026-04-01','2026-04-30',1), (2026,5,'2026-05-01','2026-05-31',1), (2026,6,'2026-06-01','2026-06-30',1),
 (2026,7,'2026-07-01','2026-07-31',1), (2026,8,'2026-08-01','2026-08-31',1), (2026,9,'2026-09-01','2026-09-30',1),
 (2026,10,'2026-10-01','2026-10-31',1), (2026,11,'2026-11-01','2026-11-30',1), (2026,12,'2026-12-01','2026-12-31',1),
 (2027,1,'2027-01-01','2027-01-31',1), (2027,2,'2027-02-01','2027-02-28',1);
insert into GL_Voucher (cGUID, iYear, iMonth) values ('1001', 2027, 1);
insert into GL_AcctItemType (cGUID, cCode, cName, cIDFieldName, cSQLTableName, cSearchUIName, cVersion, iStatus) values
 ('t1','01','Customer','cCustGUID','CM_Customer','refer_customer','std,pro',1),
 ('t2','02','Department','cDeptGUID','CM_Department','refer_department','pro',1);
insert into AOS_PREF_VALUE (cCode, cValue) values ('GL_Param_Nested', '1');
