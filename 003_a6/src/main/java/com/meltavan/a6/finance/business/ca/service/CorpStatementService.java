/*
 * Maintains bank journal entries. batchSave can validate first, then turns each CorpStatement into
 * an insert Eso. When the U3_CA_MakeAccount preference is "y" and a related account is set, it
 * rewrites the same model into a mirror entry for that account and queues it for the cash or bank
 * journal. All Esos gathered in one call go to executeAllEso together at the end. An update is
 * done as validate, then delete (which also queues deletes of linked cash and bank rows), then
 * save without rechecking. Rates, account checks and start dates come from services whose defaults
 * are built in the field initializers and can be replaced by the setters.
 */
package com.meltavan.a6.finance.business.ca.service;

import com.meltavan.a6.finance.business.base.inf.IAccount;
import com.meltavan.a6.finance.business.base.inf.IExchRate;
import com.meltavan.a6.finance.business.base.inf.IPrefer;
import com.meltavan.a6.finance.business.base.model.ExchRate;
import com.meltavan.a6.finance.business.base.service.ExchRateService;
import com.meltavan.a6.finance.business.ca.inf.ICaStartDate;
import com.meltavan.a6.finance.business.ca.inf.ICorpStatement;
import com.meltavan.a6.finance.business.ca.model.CaStartDate;
import com.meltavan.a6.finance.business.ca.model.CorpStatement;
import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.a6.finance.business.ca.util.ConvertUtil;
import com.meltavan.a6.finance.business.model.BaseModel;
import com.meltavan.a6.finance.business.voucher.service.VouCashierService;
import com.meltavan.aos.preference.common.Prefer;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.DateUtil;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 银行现金日记账管理服务
 */
public class CorpStatementService implements ICorpStatement {

    private static final Logger logger = Logger.getLogger(CashStatementService.class);
    // 单行关联插入银行账SQL
    private String insertCorpSQL = "finance_ca_corpstatement_singleline.save";

    // 单行关联插入对应的现金账SQL
    private String insertCashSQL = "finance_ca_cashstatement_singleline.save";

    // 更新银行账SQL（单行关联更新银行日记账）
    private String updateCorpSQL = "finance_ca_corpstatement_singleline.update";

    /**
     * Bound by cguid, which batchSave fills from the entry's cvouguid when idatasource is 5.
     */
    private String updateChequeSql = "finance_ca_management_fetchUpdate.updateStatus";

    // 删除银行账SQL
    private String deleteCorpSQL = "finance_ca_corpstatement_singleline.delete";

    // 单行关联删除对应的现金日记账SQL
    private String deleteToCashSQL = "finance_ca_cashstatement_singleline.CashToDelete";

    // 单行关联删除对应的银行日记账SQL
    private String deleteToCorpSQL = "finance_ca_corpstatement_singleline.BankToDelete";

    // 银行现金日记账 清单取消勾对
    private String canelContrast = "finance_ca_bankcontrast_cancel.cancelcorp";

    /**
     * Reassigned on every batchSave call and kept on the instance, so concurrent saves on one
     * instance share it; the other methods fetch their own DbSvr instead.
     */
    private DbSvr db = null;

    private IPrefer prefer;

    /**
     * Defaults created with the instance; the setters below replace them.
     */
    private IExchRate exchRateService = new ExchRateService();

    private ICaStartDate caStartDateService = new CaStartDateService();

    private IAccount accountService = new com.meltavan.a6.finance.business.base.service.AccountService();

    /**
     * Used only to mark the source voucher of manually made entries (idatasource 0 or 1).
     */
    private VouCashierService vcs = new VouCashierService();

    /**
     * Wraps the single entry in a list so it takes the same validation and insert path as
     * batchSave.
     */
    @Override
    public boolean save(CorpStatement statement, boolean check) {
        List<CorpStatement> modelList = new ArrayList<CorpStatement>();
        modelList.add(statement);
        return this.batchSave(modelList, check);
    }


    /**
     * Casts to CorpStatement, so any other BaseModel subtype fails with ClassCastException;
     * validation is always on.
     */
    @Override
    public boolean save(BaseModel statement) {
        List<CorpStatement> modelList = new ArrayList<CorpStatement>();
        modelList.add((CorpStatement) statement);
        return this.batchSave(modelList, true);
    }


    /**
     * Returns true once executeAllEso returns. A CodeException from validate or from the
     * closed-account check stops the method before any queued Eso runs, though vcs.setVouCAImport
     * may already have been called for earlier statements.
     */
    @Override
    public boolean batchSave(List<CorpStatement> modelList, boolean check) {

        // Stored in the field so validate and the CashUtil helpers below work with the same
        // service.
        db = DbSvr.getDbService(null);

        if (check) {
            // Must run before conversion because validate can change the models, for example
            // setting istatus to 0 before the system begin date.
            this.validate(modelList, db);
        }

        List<Eso> sqlList = new ArrayList<Eso>();
        for (CorpStatement statement : modelList) {
            Date date = statement.getDdate();
            Date dvoudate = statement.getDvoudate();
            // The map is built here, before the mirror logic below rewrites this same object, so
            // the first insert keeps the original guid, accounts and direction.
            Map<String, Object> param = ConvertUtil.couvertModel2Map(statement);
            //处理时分秒
            param.put("ddate", this.date2timeStr(date));
            param.put("dvoudate", DateUtil.date2Str(dvoudate));
            sqlList.add(db.getSQLInfo(insertCorpSQL).getEso(param));
            Integer idatasource = statement.getIdatasource();
            // A missing source defaults to 6, which matches neither special case below (5, or 0/1)
            // and passes the != 1 test for a mirror entry.
            if (null == idatasource) {
                idatasource = Integer.parseInt("6");
            }
            // 支票自动导银行日记账更新业务状态
            if (5 == idatasource) {
                Map<String, Object> voucguid = new HashMap<String, Object>();
                voucguid.put("cguid", param.get("cvouguid"));
                sqlList.add(db.getSQLInfo(updateChequeSql).getEso(voucguid));
            }
            // 如果是手工生成单据自动产生日记账,签单
            if (idatasource.intValue() == 1 || idatasource.intValue() == 0) {
                // This call is not queued in sqlList, so it does not wait for executeAllEso.
                vcs.setVouCAImport(
                        statement.getCvoucherguid(), "1");
            }
            //  构建出关联账户的日记账数据
            String acct = statement.getCaccountguid();//取与银行账的主账户
            String toacctguid = statement.getCtoacctguid() == null ? "" : statement.getCtoacctguid();//取与银行账的关联账户
            // A mirror entry is made only when the preference is exactly "y", the related account
            // is non-empty (null became "" above) and the source is not 1.
            if ("y".equals(Prefer.get("U3_CA_MakeAccount"))
                    //如果关联账号GUID 为空那么不生成第二条数据
                    && (!"".equals(toacctguid)) && 1 != idatasource) {
                // Must run before the swap below: it reads ctoacctguid as the target account and
                // may rewrite currency, iexchrate and iamount_f on the shared model.
                this.accountToExchRate(statement);
                //      验证账户是否关闭
                if (!accountService.isValid(toacctguid)) {
                    throw new CodeException("finance_ca_service_exception_2", new String[0]);
                }
                //设置关联GUID
                statement.setCtimestamp(String.valueOf(System.nanoTime()));
                // The mirror records the original entry's guid as its relation.
                statement.setCtoaccountrelation(statement.getCguid());
                //重新生成主键
                String newcGUID = SimpleKey.getInstance().genKey();
                statement.setCguid(newcGUID);

                statement.setCaccountguid(toacctguid);
                statement.setCtoacctguid(acct);
                //交换银行账户
                String bank = statement.getCbankacctguid();
                statement.setCbankacctguid(statement.getCtobankacctguid());
                statement.setCtobankacctguid(bank);
                //借贷方向取反
                statement.setIdcdir(-statement.getIdcdir());
                //判断toacctguid是否为现金账户
                if (accountService.isCashAccount(toacctguid)) {
                    // A cheque import (5) is written as source 3 in the cash journal row.
                    if (idatasource.equals(Integer.parseInt("5"))) {
                        statement.setIdatasource(3);
                    }
                    //补齐现金账户数据
                    String msg = CashUtil.initCashAccount(db, toacctguid);
                    //如果消息为null插入数据
                    if (msg == null) {
                        Date date2 = statement.getDdate();
                        Date dvoudate2 = statement.getDvoudate();
                        param = ConvertUtil.couvertModel2Map(statement);
                        //处理时分秒
                        param.put("ddate", this.date2timeStr(date2));
                        param.put("dvoudate", DateUtil.date2Str(dvoudate2));
                        sqlList.add(db.getSQLInfo(insertCashSQL).getEso(param));
                    }
                } else {
                    //判断是否为银行账户
                    if (accountService.isBankAccount(toacctguid)) {
                        //获取业务日期
                        String dDate = DateUtil.date2Str(statement.getDdate());
                        // After the swap this is the original ctobankacctguid. Both null and ""
                        // are filtered here.
                        String cBankAcctGUID = statement.getCbankacctguid();
                        //根据银行账户guid 构建 银行现金日记账
                        if (StringUtils.isNotEmpty(cBankAcctGUID)) {
                            //封装银行账户启用日期
                            CaStartDate caStartDate = caStartDateService.getCorp(cBankAcctGUID, toacctguid);
                            // Start date is looked up for the swapped bank account together with
                            // the related account.
                            String startDate = caStartDate.getDstartdate();
                            if (startDate != null) {
                                // Compares formatted date strings, so both sides must use the same
                                // format; a mirror dated before the start date is dropped without
                                // error, while an equal date compares as 0 and is inserted.
                                if (dDate.compareTo(startDate) >= 0) {
                                    Date date3 = statement.getDdate();
                                    Date dvoudate3 = statement.getDvoudate();
                                    param = ConvertUtil.couvertModel2Map(statement);
                                    //处理时分秒
                                    param.put("ddate", this.date2timeStr(date3));
                                    param.put("dvoudate", DateUtil.date2Str(dvoudate3));
                                    sqlList.add(db.getSQLInfo(insertCorpSQL).getEso(param));
                                }
                            } else {
                                //补齐银行账户数据
                                String msg = CashUtil.initBankAccount(db, toacctguid, cBankAcctGUID);
                                //如果消息为null插入数据
                                if (msg == null) {
                                    Date date4 = statement.getDdate();
                                    Date dvoudate4 = statement.getDvoudate();
                                    param = ConvertUtil.couvertModel2Map(statement);
                                    //处理时分秒
                                    param.put("ddate", this.date2timeStr(date4));
                                    param.put("dvoudate", DateUtil.date2Str(dvoudate4));
                                    sqlList.add(db.getSQLInfo(insertCorpSQL).getEso(param));
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every Eso queued for all statements is executed here in a single call.
        db.executeAllEso(sqlList);
        return true;
    }

    /**
     * 对新增的银行日记账进行业务校验
     * istatus判断取决于系统共用参数"系统启用日期"
     * 期间日期控制:业务日期  -->>  银行账户启用日期
     *
     * @param modelList -
     * @param db        -
     */
    public void validate(List<CorpStatement> modelList, DbSvr db) {

        // Checks run per statement in this order, and the first failure throws, leaving later
        // statements unchecked; earlier ones may already have had istatus changed or
        // initBankAccount called.
        for (CorpStatement statement : modelList) {
            // 业务日期
            String dDate = DateUtil.date2Str(statement.getDdate());
            // 签单日期
            String dVouDate = DateUtil.date2Str(statement.getDvoudate());
            //业务日期不允许小于签单日期--requires
            if (null != dVouDate) {
                // A null voucher date skips this check. Example: a business date earlier than the
                // voucher date raises exception_38.
                if (dDate.compareTo(dVouDate) < 0) {
                    throw new CodeException("finance_ca_service_exception_38", new String[0]);
                }
            }
            // 获取启用日期
            Map dateMap = CashUtil.getCurDateMap(db);
            String dBeginDate = ObjectUtils.toString(dateMap.get("dBeginDate"));
            // 设置日记账状态为未记账
            if (dDate.compareTo(dBeginDate) < 0) {
                // Entries dated before the system begin date are stored as 0 (not posted); others
                // keep the istatus the caller set.
                statement.setIstatus(0);
            }
            // 获取汇率数据
            ExchRate exchRate = exchRateService.getRate(statement.getCurrency(), dDate);
            // 获取银行账户数据
            CaStartDate caStartDate = caStartDateService.getCorp(statement.getCbankacctguid(), statement.getCaccountguid());

            // 期间不允许为结账期--requires
            if (CashUtil.isSysClosing(db, dDate)) {
                throw new CodeException("finance_ca_service_exception_4", new String[0]);
            }
            //汇率不允许为0.000000--requires
            if (exchRate.getRate().compareTo(BigDecimal.ZERO) == 0) {
                throw new CodeException("finance_ca_service_exception_3", new String[0]);
            }
            //银行账户是否有效--requires
            if (!CashUtil.isBankAccountValid(db, statement.getCbankacctguid())) {
                throw new CodeException("finance_ca_service_exception_10", new String[0]);
            }
            //判断账户是否关闭--requires
            if (!(accountService.isValid(statement.getCaccountguid()))) {
                throw new CodeException("finance_ca_service_exception_6", new String[0]);
            }
            String dStartDate = caStartDate.getDstartdate();
            //构建银行账户
            if (StringUtils.isBlank(dStartDate)) {
                String msg = CashUtil.initBankAccount(db, statement.getCaccountguid(), statement.getCbankacctguid());
                if (msg != null) {
                    throw new CodeException("finance_ca_service_exception", new String[]{msg});
                }
            } else {
                //业务日期不能小于银行账户启用日期
                if (dDate.compareTo(dStartDate) < 0) {
                    throw new CodeException("finance_ca_service_exception_24", new String[0]);
                }
            }
        }
    }

    /**
     * Saves with validation on.
     */
    @Override
    public boolean batchSave(List<CorpStatement> modelList) {

        return this.batchSave(modelList, true);
    }

    /**
     * Routes one model through batchUpdate, so it is validated, deleted and saved again.
     */
    @Override
    public boolean update(CorpStatement statement) {

        List<CorpStatement> modelList = new ArrayList<CorpStatement>();
        modelList.add(statement);
        return this.batchUpdate(modelList);
    }

    /**
     * Wraps one guid so the same params are applied through batchUpdate.
     */
    @Override
    public boolean update(String cGUID, Map<String, Object> params) {

        List<String> cguids = new ArrayList<String>();

        cguids.add(cGUID);

        return this.batchUpdate(cguids, params);
    }

    /**
     * Applies the same params to every guid: each pass puts the current guid into the caller's map
     * under "cguid" before building that guid's update Eso.
     */
    @Override
    public boolean batchUpdate(List<String> cguids, Map<String, Object> params) {

        DbSvr db = DbSvr.getDbService(null);

        List<Eso> esoList = new ArrayList<Eso>();

        for (String cGUID : cguids) {
            Map<String, Object> param = params;
            param.put("cguid", cGUID);
            esoList.add(db.getSQLInfo(updateCorpSQL).getEso(param));
        }
        db.executeAllEso(esoList);

        return true;
    }

    /**
     * Done as delete-then-insert: validation runs first, the old rows and their linked rows are
     * removed, then the models are saved with check false so validation is not repeated. The
     * delete and the insert run through separate executeAllEso calls.
     */
    @Override
    public boolean batchUpdate(List<CorpStatement> statements) {
        List<String> cguid = new ArrayList<String>();
        for (CorpStatement statement : statements) {
            cguid.add(statement.getCguid());
        }
        this.validate(statements, DbSvr.getDbService(null));
        // 批量删除银行账,银行现金账和关联单据
        boolean bFlag = this.delete(cguid);
        if (bFlag) {
            bFlag = this.batchSave(statements, false);
        }
        return bFlag;
    }

    @Override
    public boolean delete(List<String> statementGUIDs) {

        DbSvr db = DbSvr.getDbService(null);

        List<Eso> esoList = new ArrayList<Eso>();

        // Each guid queues three deletes bound to the same cguid value, and none runs until
        // executeAllEso; an empty list queues nothing.
        for (String guid : statementGUIDs) {

            Map<String, String> param = new HashMap<String, String>();

            param.put("cguid", guid);

            esoList.add(db.getSQLInfo(deleteCorpSQL).getEso(param));
            // 删除相关双行现金日记账
            esoList.add(db.getSQLInfo(deleteToCashSQL).getEso(param));
            // 删除相关双行银行日记账
            esoList.add(db.getSQLInfo(deleteToCorpSQL).getEso(param));
        }
        // 批量删除银行日记账
        db.executeAllEso(esoList);
        return true;
    }

    /**
     * Moves the model to the currency of the related account ctoacctguid, with the rate for that
     * currency on ddate. A zero foreign amount stays zero whatever the rate. Otherwise, if the
     * related account's currency equals that of caccountguid, iamount_f is kept and the method
     * returns early. Only when the currencies differ is iamount_f recomputed by CashUtil.getAMT_F.
     */
    @Override
    public void accountToExchRate(CorpStatement statement) {

        DbSvr db = DbSvr.getDbService(null);

        // 与母单的子单币别保持一致
        String cAccountGUID = statement.getCtoacctguid();
        String cCurGUID = CashUtil.getCurrency(db, cAccountGUID);
        statement.setCurrency(cCurGUID);

        String dDate = DateUtil.date2Str(statement.getDdate());
        ExchRate exchRate = exchRateService.getRate(cCurGUID, dDate);
        statement.setIexchrate(exchRate.getRate());

        BigDecimal iAmount = statement.getIamount();
        BigDecimal iAmount_f = statement.getIamount_f();

        // 外币金额为0时保持为0
        if (iAmount_f.compareTo(BigDecimal.ZERO) == 0) {
            statement.setIamount_f(BigDecimal.ZERO);
        } else {
            // 与母单的主账户的币别保持一致
            String cAccountGUID1 = statement.getCaccountguid();
            String cCurGUID1 = accountService.currencyByAcct(cAccountGUID1);
            // 如果一致，则保持原数据
            if (cCurGUID.equals(cCurGUID1)) {
                statement.setIamount_f(statement.getIamount_f());
                return;
            }
            statement.setIexchrate(exchRate.getRate());
            // Recomputed from the local amount iamount and the new rate, not from the original
            // foreign amount.
            BigDecimal toiAmount_f = CashUtil.getAMT_F(db, iAmount, exchRate.getRate(), cCurGUID);
            statement.setIamount_f(toiAmount_f);
        }
    }

    /**
     * Runs the given query on the caller's DbSvr and copies each row map into a new CorpStatement;
     * no rows gives an empty list.
     */
    @Override
    public List<CorpStatement> loadCorpStatement(Eso corpEso, DbSvr db) {
        List<Map> list = db.executeQuery(corpEso);
        List<CorpStatement> result = new ArrayList<CorpStatement>();
        for (Map bank : list) {
            CorpStatement statement = new CorpStatement();
            ConvertUtil.convertMap2Model(bank, statement);
            result.add(statement);
        }
        return result;
    }

    /**
     * Runs the cancel-contrast statement at once with the caller's map as parameters, outside any
     * batch.
     */
    @Override
    public void canelContrast(Map<String, String> param) {
        DbSvr db = DbSvr.getDbService(null);
        db.execute(db.getSQLInfo(canelContrast).getEso(param));
    }

    /**
     * Looks up by bank account guid through CashUtil on a default DbSvr.
     */
    @Override
    public String getAccount(String bankacct) {
        return CashUtil.getAccount(DbSvr.getDbService(null), bankacct);
    }

    /**
     * 注入共用参数服务
     *
     * @param prefer
     */
    public void setPrefer(IPrefer prefer) {
        this.prefer = prefer;
    }

    /**
     * 注入汇率服务
     *
     * @param exchRateService
     */
    public void setExchRateService(IExchRate exchRateService) {
        this.exchRateService = exchRateService;
    }

    /**
     * 注入银行账户启用服务
     *
     * @param caStartDateService
     */
    public void setCaStartDateService(ICaStartDate caStartDateService) {
        this.caStartDateService = caStartDateService;
    }

    /**
     * Replaces the default AccountService used for the validity, account-type and currency checks.
     */
    public void setAccountService(IAccount accountService) {
        this.accountService = accountService;
    }

    /**
     * Builds the ddate string for inserts. A date whose time is exactly 00:00:00 keeps its day but
     * takes the current clock time. Any other time is returned as yyyy-MM-dd HH:mm:ss, and null
     * yields "".
     */
    public String date2timeStr(Date date) {
        if (null != date) {
            Date curDate = Calendar.getInstance().getTime();
            String tempTime = DateUtil.date2Str(curDate, "yyyy-MM-dd HH:mm:ss");
            String datetime = DateUtil.date2Str(date, "yyyy-MM-dd HH:mm:ss");
            //如果为null
            if (datetime != null) {
                //截取的时间
                if (datetime.substring(10, datetime.length()).trim().equals("00:00:00")) {
                    return DateUtil.date2Str(date) + tempTime.substring(10, tempTime.length());
                } else {
                    return datetime;
                }
            }
        }
        //手工录入的为空
        return "";
    }

    /**
     * Reformats Date.toString-style text with the literal zone CST and US day and month names into
     * yyyy-MM-dd HH:mm:ss. An empty string is returned as is, and text that fails to parse is
     * returned unchanged after its stack trace is printed.
     */
    public String strdate2str1(String date) {
        if (!"".equals(date)) {
            DateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'CST' yyyy", Locale.US);

            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                date = sdf.format(df.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }
}
