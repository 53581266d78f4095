/*
 * Saves, updates and deletes cash statement rows through named queries fetched from
 * DbSvr.getSQLInfo. batchSave validates when asked, turns each statement into a map and queues an
 * insert. When preference U3_CA_MakeAccount is "y" and a counter account is set, it also rewrites
 * the same object into a mirrored row for the counter account, bound for the cash or bank table.
 * Every queued statement runs in one executeAllEso call, after which remembered vouchers are
 * flagged as imported. Updates are delete-then-save, where delete also removes the mirrored rows.
 * The db field is replaced at the start of each entry method.
 */
package com.meltavan.a6.finance.business.ca.service;

import com.meltavan.a6.finance.business.base.inf.IAccount;
import com.meltavan.a6.finance.business.base.inf.IExchRate;
import com.meltavan.a6.finance.business.base.inf.IPrefer;
import com.meltavan.a6.finance.business.base.model.ExchRate;
import com.meltavan.a6.finance.business.base.service.AccountService;
import com.meltavan.a6.finance.business.base.service.ExchRateService;
import com.meltavan.a6.finance.business.ca.inf.ICaStartDate;
import com.meltavan.a6.finance.business.ca.inf.ICashStatement;
import com.meltavan.a6.finance.business.ca.model.CaStartDate;
import com.meltavan.a6.finance.business.ca.model.CashStatement;
import com.meltavan.a6.finance.business.ca.model.Statement;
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
 * 现金流水service
 * 
 * 
 */
public class CashStatementService implements ICashStatement {
	private static final Logger logger = Logger.getLogger(CashStatementService.class);
	
	/** 插入现金流水广义查询名称 */
	private String insertCashSQL = "finance_ca_cashstatement_singleline.save";
	
	/** 插入银行流水广义查询名称 */
	private String insertCorpSQL = "finance_ca_corpstatement_singleline.save";
	
	/** 更新现金流水广义查询名称 */
	private String updateCashSQL = "finance_ca_cashstatement_singleline.update";
	
	/** 删除现金流水广义查询名称 */
	private String deleteCashSQL = "finance_ca_cashstatement_singleline.delete";
	
	/** 按照当前现金流水的GUID删除现金至现金流水广义查询名称 */
	private String deleteToCashSQL = "finance_ca_cashstatement_singleline.CashToDelete";
	
	/** 按照当前现金流水的GUID删除现金至银行流水广义查询名称 */
	private String deleteToCorpSQL = "finance_ca_corpstatement_singleline.BankToDelete";
	
	/** 注入一个DbSvr对象 */
	private DbSvr db = null;
	
	/** 用来读取偏好对象 */
	private IPrefer prefer;

	/** 注入 ExchRateService对象 */
	private IExchRate exchRateService = new ExchRateService();
	/** 注入 CaStartDateService对象 */
	private ICaStartDate caStartDateService = new CaStartDateService();
	/** 注入 AccountService对象 */
	private IAccount accountService = new AccountService();
	/** 凭证出纳 */
	private VouCashierService vcs=new VouCashierService();
	/**
	 * 单条保存
	 * @param modelList
	 * @param validate
	 * @return
	 */
	
	public boolean save(CashStatement modelList,boolean validate){
		List<CashStatement> list = new ArrayList<CashStatement>();
		list.add(modelList);
		return this.batchSave(list,validate);
		
	}
	
	/**
	 * 由主表导入的单条保存
	 * @param modelList
	 * @return
	 */
	@Override
	public boolean save(BaseModel modelList) {
		// Always validates, and the cast requires the model to be a CashStatement.
		List<CashStatement> list = new ArrayList<CashStatement>();
		list.add((CashStatement)modelList);
		return this.batchSave(list,true);
	}

	/**
	 * 批量保存
	 * 由主表直接保存到现金流水复式时调用.
	 * @param modelList
	 * @param validate
	 * @return
	 */
	
	public boolean batchSave(List<CashStatement> modelList,boolean validate) {
		// validate may set istatus to 0 on the passed objects, which the voucher-flagging step
		// below then reads.
		db = DbSvr.getDbService(null);
		if (validate) {
			validate(modelList, db);
		}
		
		// Inserts are only collected here; nothing reaches the database until the single
		// executeAllEso after the loop, so an exception thrown for a later statement discards the
		// whole batch.
		List<Eso> sqlList = new ArrayList<Eso>();
		List<String> vouGuids = new ArrayList<String>();
		for (CashStatement statement : modelList) {
			Date date=statement.getDdate();
			Date dvoudate=statement.getDvoudate();
			//现金流水对象至map，与广义查询配合使用
			Map<String, Object> param = ConvertUtil.couvertModel2Map(statement);
			// 将statement时间转化字符串插入数据库
			param.put("ddate", date2timeStr(date));
			param.put("dvoudate", DateUtil.date2Str(dvoudate));
			
			logger.error("===============SQL==============================");
			logger.error("ddate"+db.getSQLInfo(insertCashSQL).getEso(param));
			
			logger.error("===============SQL============================");
			sqlList.add(db.getSQLInfo(insertCashSQL).getEso(param));
			 //更新凭证表中CA导入信息 把ICAImport置为1
			if(statement.getIstatus()==1||statement.getIstatus()==0){
				// The voucher is remembered here and flagged after the batched inserts are executed.
				vouGuids.add(statement.getCvoucherguid());
				}
			// acctguid holds this statement's own account. Both strings become empty whenever the
			// counter account is null, which makes the mirroring condition below false.
			String acctguid = statement.getCtoacctguid() == null ? ""
					: statement.getCaccountguid();
			String toacctguid = statement.getCtoacctguid() == null ? ""
					: statement.getCtoacctguid();
			// Because of short-circuiting, idatasource is unboxed only when the preference is on
			// and a counter account exists. Rows with data source 1 are never mirrored.
			Integer idatasource=statement.getIdatasource();
			boolean flag = "y".equals(Prefer.get("U3_CA_MakeAccount"));
			// 如果参数 且对方科目有值 且现金流水是 从现金和银行那边自动生成的.
			if (flag && !("").equals(toacctguid)&&1!=idatasource) {
				// 调用方法将该账户的金额折算为本位币和外币，
				// 存入statement的iamount_f属性,iamount属性
				this.AccountToExchRate(statement);
				//验证账户是否存在
				if (!accountService.isValid(toacctguid)) {
					// Thrown before executeAllEso, so none of the batch's queued inserts run.
					throw new CodeException("finance_ca_service_exception_2",
							new String[] {});
				}
				// 将原现金流水时间戳置为当前系统纳秒时间
				statement.setCtimestamp(String.valueOf(System.nanoTime()));
				// 将原现金流水对方科目关联地
				statement.setCtoaccountrelation(statement.getCguid());
				// 生成自动生成的ID
				String newcGUID = SimpleKey.getInstance().genKey();
				// 自动生成流水的ID
				statement.setCguid(newcGUID);
				// 自动生成流水的科目为目标流水的（原）对方科目;
				statement.setCaccountguid(toacctguid);
				// 自动生成流水的对方科目为目标流水的（原）科目;
				statement.setCtoacctguid(acctguid);
				// 将自动生成的现金流水科目设置为取偏好滤过后的现金银行启用,并设置方向
				String acct = statement.getCaccountguid();
				
				//cash流水金额的开借方向跟目标科目反向
				statement.setIdcdir(-statement.getIdcdir());
				
				// From here the statement object is the mirrored row, and the caller's object has
				// been changed. For example, account A with counter B and idcdir 1 becomes a new
				// guid with account B, counter A and idcdir -1, linked to the original guid
				// through ctoaccountrelation. The original row was already queued from the earlier
				// map.
				boolean isCash = accountService.isCashAccount(acct);
				// 若目标流水对方科目是开启现金，自动插入到 现金流水表中
				if (isCash) {
					// A null message means the cash account was initialised. Any message drops the
					// mirrored row without an error.
					String msg = CashUtil.initCashAccount(db, acct);
					if (msg == null) {
						Date date2=statement.getDdate();
						Date dvoudate2=statement.getDvoudate();
						param = ConvertUtil.couvertModel2Map(statement);
						// 将statement时间转化字符串插入数据库
						param.put("ddate", date2timeStr(date2));
						param.put("dvoudate", DateUtil.date2Str(dvoudate2));
						sqlList.add(db.getSQLInfo(insertCashSQL).getEso(param));
					}
					
				} else if (accountService.isBankAccount(acct)) {
					// Text in yyyy-MM-dd form, compared below against the bank start date.
					String dDate = DateUtil.date2Str(statement.getDdate());
					// 将现金流水（原）对方账户为目标流水的（原）对方账户
					statement.setCbankacctguid(statement.getCtobankacctguid());
					// 取得现金流水（原）对方账户
					String cBankAcctGUID = statement.getCbankacctguid();
					// Only an empty string skips the bank branch.
					if (!("").equals(cBankAcctGUID)) {
						CaStartDate caStartDate = caStartDateService.getCorp(
								cBankAcctGUID, statement.getCaccountguid());
						// 取得银行启用日期
						String bankStartDate = caStartDate.getDstartdate();
						// A null start date means the bank account has not been started, so it is
						// initialised first and the mirror is inserted only if that succeeds.
						if (bankStartDate == null) {
							String msg = CashUtil.initBankAccount(db, acct,
									cBankAcctGUID);
							if (msg == null) {
								Date date2=statement.getDdate();
								Date dvoudate2=statement.getDvoudate();
								param = ConvertUtil.couvertModel2Map(statement);
								// 将statement时间转化字符串插入数据库
								param.put("ddate", date2timeStr(date2));
								param.put("dvoudate", DateUtil.date2Str(dvoudate2));
								sqlList.add(db.getSQLInfo(insertCorpSQL).getEso(param));
							}
						} else {
							// A string comparison. A business date earlier than the bank start
							// date drops the mirrored row without error.
							if (dDate.compareTo(bankStartDate) >= 0) {
								Date date2=statement.getDdate();
								Date dvoudate2=statement.getDvoudate();
								param = ConvertUtil.couvertModel2Map(statement);
								// 将statement时间转化字符串插入数据库
								param.put("ddate", date2timeStr(date2));
								param.put("dvoudate", DateUtil.date2Str(dvoudate2));
								sqlList.add(db.getSQLInfo(insertCorpSQL).getEso(param));
							}	
						}
					}
				}
			}
		}
		db.executeAllEso(sqlList);
		for (String vouGuid : vouGuids) {
			// Vouchers are flagged only after the inserts have been executed, and each flag is a
			// separate call.
			vcs.setVouCAImport(vouGuid, "1");
		}
		return true;
	}
	
	/*
     * 验证数据合法性
     */
	public void validate(List<CashStatement> modelList, DbSvr db) {
		// Checks run per statement in a fixed order, and the first failure throws, which stops the
		// whole batch before anything is saved.
		for (CashStatement cashStatement : modelList) {
			// 获取现金系统日期并以现金系统日期跟业务日期比较
			Map dateMap = CashUtil.getCurDateMap(db);
			String dBeginDate = ObjectUtils.toString(dateMap.get("dBeginDate"));// 现金系统日期
			String dDate = DateUtil.date2Str(cashStatement.getDdate());// 业务日期
			// A business date before the cash system date does not reject the row. It sets istatus
			// to 0, which later makes batchSave flag the voucher.
			if (dDate.compareTo(dBeginDate) < 0) {
				cashStatement.setIstatus(0);
			}
			// 如若业务日期小于凭证日期 提示
			String dVouDate=DateUtil.date2Str(cashStatement.getDvoudate());
			if(null!=dVouDate){
				// The business date may not be earlier than the voucher date. Both are yyyy-MM-dd
				// strings compared as text.
				if(dDate.compareTo(dVouDate)<0){
					throw new CodeException("finance_ca_service_exception_38",
							new String[] {});
				}
			}
			// The rate is looked up for the statement's currency on its business date. Only a rate
			// of exactly zero is rejected.
			ExchRate exchRate = exchRateService.getRate(
					cashStatement.getCurrency(), dDate);// 获取科目汇率&启用日期
			CaStartDate caStartDate = caStartDateService.getCash(cashStatement
					.getCaccountguid());
			// 如果汇率为0，提示“汇率不能为0”
			if (exchRate.getRate().compareTo(BigDecimal.ZERO) == 0) {
				throw new CodeException("finance_ca_service_exception_3",
						new String[] {});
			}
			// 如果业务日期已结账，提示
			if (CashUtil.isSysClosing(db, dDate)) {
				throw new CodeException("finance_ca_service_exception_4",
						new String[] {});
			}
			String dStartDate = caStartDate.getDstartdate();
			// A blank start date triggers initialisation of the cash account. A returned message
			// becomes the exception parameter.
			if (StringUtils.isBlank(dStartDate)) {// 若为空将初始化
				String msg = CashUtil.initCashAccount(db, cashStatement
						.getCaccountguid());
				if (msg != null) {
					throw new CodeException(
							"finance_ca_service_exception",
							new String[] { msg });
				}
			} else {
				// Only the yyyy-MM-dd prefix is kept, so the comparison ignores any time part of
				// the stored start date.
				dStartDate = dStartDate.substring(0, 10);
				// 如果业务日期在启用日前，提示
				if (dDate.compareTo(dStartDate) < 0) {
					throw new CodeException(
							"finance_ca_service_exception_5",
							new String[] {});
				}
			}

			// 如果科目无效，提示“科目无效”
			if (!accountService.isValid(cashStatement.getCaccountguid())) {
				throw new CodeException("finance_ca_service_exception_6",
						new String[] {});
			}
		}

	}
	
	
	/**
	 * 批量保存（校验）
	 * @param modelList
	 * @return
	 */
	
	public boolean batchSave(List<CashStatement> modelList) {
		// Convenience overload that always validates.
		boolean validate=true;;
		return this.batchSave(modelList,validate);
	}

	/**
	 * 单条修改
	 */
	@Override
	public boolean update(CashStatement statement) {
		List<CashStatement> list = new ArrayList<CashStatement>();
		list.add(statement);
		return batchUpdate(list);
	}

	@Override
	public boolean update(String cGUID, Map<String, Object> params) {
		List<String> cguids = new ArrayList<String>();
		cguids.add(cGUID);
		return batchUpdate(cguids, params);
	}
	/*
	 * 修改现金流水
	 */
	public boolean  batchUpdate(List<String> cguids, Map<String, Object> params){
		// The caller's params map is changed: cguid is overwritten for each id before the Eso is
		// built, and it holds the last id afterwards.
		db=DbSvr.getDbService(null);
		List<Eso> esoList=new ArrayList<Eso>();
		for(String cGUID:cguids){
			params.put("cguid", cGUID);
			esoList.add(db.getSQLInfo(updateCashSQL).getEso(params));
		}
		db.executeAllEso(esoList);
		return true;
	} 
	

	/**
	 * 批量修改
	 */
	
	public boolean batchUpdate(List<CashStatement> statements) {
		
		// The new statements are validated before the old rows are removed in their own batch.
		// Saving also regenerates the mirrored counter rows.
		List<String> cguid=new ArrayList<String>();
		for(CashStatement statement:statements){
			cguid.add(statement.getCguid());
		}

		// Validation runs once here, so the later batchSave call turns it off. istatus changes
		// made by validate carry over into that save.
		validate(statements, DbSvr.getDbService(null));
		//删除原有
		if(delete(cguid)){
			
			//添加新的
			return this.batchSave(statements,false);
		}else{
			return false;
		}
	}

	/**
	 * 批量删除
	 */
	
	public boolean delete(List<String> statementGUIDs) {
		db = DbSvr.getDbService(null);
		List<Eso> esoList = new ArrayList<Eso>();
		// Each id queues three deletes in order: the main cash row, then mirrored cash rows and
		// mirrored bank rows that point back to it. For example, two ids produce six statements in
		// one executeAllEso.
		for (String guid : statementGUIDs) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("cguid", guid);

			// 删除该主现金流水
			esoList.add(db.getSQLInfo(deleteCashSQL).getEso(param));
			// 当对方科目subcashguid,如果其ctorelation为自动导出，且等于当前现金流水的guid时,删除此条
			esoList.add(db.getSQLInfo(deleteToCashSQL).getEso(param));
			// 当对方科目subconpguid,如果其ctorelation为自动导出，且等于当前现金流水的guid时,删除此条
			esoList.add(db.getSQLInfo(deleteToCorpSQL).getEso(param));
		}

		db.executeAllEso(esoList);
		return true;
	}

	/**
	 * 根据cguid删除
	 * 
	 * @param cGUID
	 *            现金流水ID
	 * @return
	 */
	@Override
	public boolean delete(String cGUID) {
		List list = new ArrayList();
		list.add(cGUID);
		return delete(list);
	}

	

	// 若手工录入与导入现金流水，将账户折算成本位币，外币
	public void AccountToExchRate(CashStatement statement) {
		// 将现金流水中的cToAccountGUID属性（科目的ＩＤ）给cAccountGUID
		String cAccountGUID = statement.getCtoacctguid();

		// 根据手工录入现金流水科目的id得出科目的币种
		String cCurGUID = accountService.currencyByAcct(cAccountGUID);
		// 是科目用本位币折算的金额，方便手工录入现金流水，到导出自动生成的分录一致
		statement.setCurrency(cCurGUID);
		// 将日期转为yyyy-mm-dd 字符串
		String dDate = DateUtil.date2Str(statement.getDdate());

		// 现金流水的Iamount属性
		BigDecimal iAmount = statement.getIamount();
		// 现金流水的Iamount_f属性
		BigDecimal iAmount_f = statement.getIamount_f();
		// batchSave calls this before swapping the accounts, so ctoacctguid is still the counter
		// account and the statement currency becomes that account's currency. A zero foreign
		// amount stays zero. If both accounts share a currency, the foreign amount is kept.
		// Otherwise the counter currency's rate on the business date is stored in iexchrate, and
		// the foreign amount is derived from the unchanged local iamount through
		// CashUtil.getAMT_F.
		if (iAmount_f.compareTo(BigDecimal.ZERO) == 0) {
			statement.setIamount_f(BigDecimal.ZERO);
		} else {
			String cAccountGUID1 = statement.getCaccountguid();
			String cCurGUID1 = accountService.currencyByAcct(cAccountGUID1);
			if (cCurGUID.equals(cCurGUID1)) {
				statement.setIamount_f(statement.getIamount_f());
				
			} else {
				// 根据币种，日期
				ExchRate exchRate = exchRateService.getRate(cCurGUID, dDate);
				// 设置除本位币外的汇率
				statement.setIexchrate(exchRate.getRate());
				BigDecimal toiAmount_f = CashUtil.getAMT_F(DbSvr
						.getDbService(null), iAmount, exchRate.getRate(),
						cCurGUID);

				statement.setIamount_f(toiAmount_f);
				

			}
		}

	}

	public void setDb(DbSvr db) {
		this.db = db;
	}
	
	/**
	 * 根据关联的资金流水的GUID，数据源，得出记录
	 * 
	 * @param cguid
	 *            整理数据源为二的cavouguid
	 * @param dataSource
	 *            数据源
	 * @return
	 */
	@Override
	public List<Statement> findCashStatement(String cguid, String dataSource) {
		// Only rows with a null cToAccountRelation, meaning non-mirrored rows, are returned. The
		// left join adds, as ctobankacctguid, the bank account of a bank row mirrored from each
		// cash row.
		db = DbSvr.getDbService(null);
		//数据源为二时取同一个凭证下的主表记录
		StringBuffer sql = new StringBuffer(
				"select ca.*,co.cbankacctguid ctobankacctguid from CA_CashStatement ca left join CA_CorpStatement co on ca.cguid = co.cToAccountRelation " +
				"where ca.cToAccountRelation is null and ");
		
		// Data source "2" returns every original row sharing the voucher of the given guid. Any
		// other value returns just that one row.
		if("2".equals(dataSource)){
			sql.append("ca.cVouGUID = (select cVouGUID from CA_CashStatement where cGUID = ?)");
		}else{
			sql.append("ca.cGUID = ?");
		}
		 
		List<Statement> returnResult = new ArrayList<Statement>();
		List<Map> result = db.getListResult(sql.toString(), new Object[] { cguid });

		for (Map map : result) {
			CashStatement cash = new CashStatement();
			ConvertUtil.convertMap2Model(map, cash);
			returnResult.add(cash);
		}

		return returnResult;
	}

	public void setPrefer(IPrefer prefer) {
		this.prefer = prefer;
	}

	public void setExchRateService(IExchRate exchRateService) {
		this.exchRateService = exchRateService;
	}

	public void setCaStartDateService(ICaStartDate caStartDateService) {
		this.caStartDateService = caStartDateService;
	}
	
	
	
	
	// 日期无时间部分时补上当前系统时间
	public String date2timeStr(Date date){
		
		// A null date gives "". A time of exactly 00:00:00 is treated as "no time" and replaced by
		// the current time. For example, 2013-09-28 00:00:00 saved at 14:05:09 becomes "2013-09-28
		// 14:05:09", and any other time is kept as is.
		if (null != date) {
			
			Date curDate = Calendar.getInstance().getTime();
			String tempTime = DateUtil.date2Str(curDate,"yyyy-MM-dd HH:mm:ss");
			String datetime = DateUtil.date2Str(date,"yyyy-MM-dd HH:mm:ss");
			if (datetime != null) {
				if (datetime.substring(10, datetime.length()).trim().equals("00:00:00")) {
					return DateUtil.date2Str(date)
							+ tempTime.substring(10, tempTime.length());
				}
				return datetime;
			}
	  	}
	  	return "";
	}
	/**
	 * @Description 将一个 Sat Sep 28 00:00:00 CST 2013格式时间字符串转换为
	 * yyyy-MM-dd HH:mm:ss 格式时间字符串
	 * 
	 * @param date 例如： Sat Sep 28 00:00:00 CST 2013格式时间字符串
	 * @return str 例如：2013-09-28 00:00:00
	 */
	public String strdate2str1(String date) {
		if(!"".equals(date)){
			// Accepts only the literal zone text CST and English day and month names.
			DateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'CST' yyyy",
				        Locale.US);
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				date=sdf.format(df.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}			
		return date;
	}

	public Boolean saveToaccoutstatement(CashStatement statement, Boolean flag) {
		return true;
	}

	public Boolean saveToaccoutstatement(CashStatement statement) {
		return true;
	}

	 
}
