insert into GL_VoucherLineCashflow (cGUID, cVouGUID, cVouLineGUID, iRows, cAcctGUID, cOppAcctGUID, cCashItemGUID, iStatus, iCashflowAmt) values ('3011','1001','2011',1,'a1001','2-a6001','cf1',1,100);
