insert into GL_CashflowOppAcctRela (cGUID, cCashflowItem, cOppAcct, iDirection, iNumber, iDefault) values ('911','cf1','a112202',-1,0,1), ('912','cf1','a112201',-1,1,0);
insert into GL_CashflowOppAcctAssistRela (cGUID, cMainID, cAssistTypeGUID, cAssistConGUID) values ('921','912','t1','c1');
