/*
 * Builds summary-table data from detail rows that are not yet summarised. setValue configures
 * detailTable, sumTable and cItemTaxNo. doSubmitAction takes the grouping columns (rules) and the
 * summing method from the bus, gathers candidate rows with getInputVATInvoiceSumList for input
 * invoices or getSumList otherwise, and passes them to the matching SumService method. The list
 * methods also fill fields and groupfields, which are then handed to SumService, so they must run
 * first.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.ftc.invoice.service.SumService;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.info.CodeMsg;
import com.meltavan.platform.service.EncryptService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * 生成凭证汇总表数据
 * 
 */
public class MakeSumPlugin extends SqlPlugin implements SubmitListener {

	/**
	 * doc中数据表名称
	 */
	private String detailTable;

	/**
	 * 汇总表表名称
	 */
	private String sumTable;

	/**
	 * 业务汇总依据 卖方税号 字段名 凭证的话 是进项汇总需要
	 */
	private String fields;

	/**
	 * 税号字段名称
	 */
	private String cItemTaxNo;

	private DbSvr db;
	/**
	 * Comma-separated plain grouping columns without decryption wrappers. Only getSumList sets it,
	 * and the output-invoice and voucher sums use it.
	 */
	String groupfields;

	@Override
	public void setValue(String name, String value) {
		if ("detailTable".equals(name)) {
			detailTable = value;
		} else if ("sumTable".equals(name)) {
			sumTable = value;
		} else if ("cItemTaxNo".equals(name)) {
			cItemTaxNo = value;
		}
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		try {
			db = getDbService();

			// 增值税汇总方式
			String CSumMethod = bus.getString("fieldNames");
			// 相关业务汇总 依据的字段
			List rules = (List) bus.get("rules");

			// 汇总数据
			List<Map> sumList = null;

			// A missing detailTable setting makes this throw, and the exception is reported as the
			// generic summary failure below.
			if (detailTable.contains("InputVATInvoice")) { // 进项发票
				sumList = getInputVATInvoiceSumList(rules);
			} else { // 销项发票
				sumList = getSumList(rules);
			}

			// 判断是否有可以汇总的数据
			if (sumList == null || sumList.size() == 0) {
				String msg = CodeMsg.getInstance().getMsg(
						"ftcVaInvoiceException.invoiceSumHasNoData", null);// 发票已全部被汇总或无数据，不能生成汇总
				form.setReturn(msg);
				return;
			}

			// 生成汇总表数据
			if (detailTable.contains("InputVATInvoice")) { // 进项发票
				SumService.makeInputInvSum(db, detailTable, sumTable,
						cItemTaxNo, fields, CSumMethod, sumList);
			} else if (detailTable.contains("Invoice")) { // 销项发票
				SumService.makeInvSum(db, detailTable, sumTable, cItemTaxNo,
						groupfields, CSumMethod, sumList);
			} else { // 凭证
				SumService.makeVouSum(db, detailTable, sumTable, cItemTaxNo,
						groupfields, CSumMethod, sumList);
			}
		} catch (Exception e) {
			// Every failure, including an IllegalArgumentException from columnName, is printed and
			// rethrown as a CodeException with the invoiceSumException key.
			e.printStackTrace();
			throw new CodeException("ftcVaInvoiceException.invoiceSumException");// 发票汇总失败
		}
	}

	/**
	 * 过滤未汇总的数据
	 * 
	 * @param rules
	 *            汇总依据
	 */
	private List<Map> getSumList(List rules) {
		String sql;
		List<Map> result = null;
		List<Map> detailList = null;
		// TX_OutputVATInvoice uses its own SQL template; every other table uses getSumList.
		if (detailTable.equals("TX_OutputVATInvoice")) {
			sql = db.getPureSQL("sumAndMatch.getSumList2");
		} else {
			sql = db.getPureSQL("sumAndMatch.getSumList");
		}

		fields = "";
		groupfields = "";
		if (CollectionUtils.isEmpty(rules))
			return null;
		// Each rule is validated and added unchanged to groupfields. In fields, the encrypted
		// columns cCustTaxNo and iTaxRate are wrapped in DecryptByKey and keep their own name as
		// the alias. For example, rules [cCustGUID, iTaxRate] give groupfields
		// "cCustGUID,iTaxRate" and fields "cCustGUID,cast(DecryptByKey(iTaxRate) AS varchar(max))
		// iTaxRate".
		for (Object o : rules) {
			o = columnName(o);
			groupfields += "," + o;
			if (o.equals("cCustTaxNo") || o.equals("iTaxRate")) {
				o = "cast(DecryptByKey(" + o + ") AS varchar(max)) " + o;
			}
			fields += "," + o;

		}
		// Dropping the first character removes the leading comma added by the loop.
		fields = fields.substring(1);
		groupfields = groupfields.substring(1);
		// The template placeholders detailTable, fields and groupflds are replaced as plain text,
		// and String.replace changes every occurrence. Voucher tables select groupfields, so their
		// columns are read without decryption.
		if (!detailTable.equals("TX_ReceivingVoucher")
				&& !detailTable.equals("TX_PaymentVoucher")) {
			sql = sql.replace("detailTable", detailTable)
					.replace("fields", fields).replace("groupflds", groupfields);
		} else {
			sql = sql.replace("detailTable", detailTable)
					.replace("fields", groupfields)
					.replace("groupflds", groupfields);
		}

		// 数据年月
		Map timeMap = db
				.getOneRecorder(
						"select iYear,iMonth from CO_SysInit where cSubSysCode='GL'",
						new Object[] {});

		if (!detailTable.equals("TX_ReceivingVoucher")
				&& !detailTable.equals("TX_PaymentVoucher")) {

			// When grouping by customer, the decrypted cCustTaxNo is selected next to cCustGUID,
			// and grouping is limited to rows that have a customer. Rows with no customer, no
			// summary id and iStatus other than 2 are fetched one by one into detailList and added
			// after the grouped rows.
			if (fields.contains("cCustGUID"))// 收款凭证和销项业务的情况
			{
				sql = sql
						.replace(
								"cCustGUID",
								"cast(DecryptByKey(cCustTaxNo) AS varchar(max)) cCustTaxNo,cCustGUID");
				sql = sql.replace("where", "where cCustGUID is not null and ");
				detailList = db.getListResult(
						"select cGUID,cast(DecryptByKey(iTaxAmount) AS varchar(max)) iTaxAmount,"
								+ "cast(DecryptByKey(cCustTaxNo) AS varchar(max)) "
								+ cItemTaxNo
								+ ","
								+ fields
								+ " from "
								+ detailTable
								+ " where cCustGUID is null and cSumOutVATID is null and iStatus !='2'",
						new Object[] {});
			} else if (fields.contains("cSupGUID"))// 付款凭证还有进项业务的情况
			{
				// The supplier case works the same way, but cSupTaxNo is read without decryption.
				sql = sql.replace("cSupGUID", "cSupTaxNo,cSupGUID");
				sql = sql.replace("where", "where cSupGUID is not null and ");
				detailList = db.getListResult("select cGUID,iTaxAmount,"
						+ cItemTaxNo + "," + fields + " from " + detailTable
						+ " where cSupGUID is null and cSumOutVATID is null "
						+ "and iStatus<>2", new Object[] {});
			}
		} else {

			// Voucher tables decide between customer and supplier from groupfields, because their
			// fields hold no decryption wrappers.
			if (groupfields.contains("cCustGUID"))// 收款凭证和销项业务的情况
			{
				sql = sql.replace("cCustGUID", "cCustTaxNo,cCustGUID");
				sql = sql.replace("where", "where cCustGUID is not null and ");
				detailList = db.getListResult("select cGUID,iTaxAmount,"
						+ cItemTaxNo + "," + groupfields + " from "
						+ detailTable
						+ " where cCustGUID is null and cSumOutVATID is null "
						+ "and iStatus<>2", new Object[] {});
			} else if (groupfields.contains("cSupGUID"))// 付款凭证还有进项业务的情况
			{
				sql = sql.replace("cSupGUID", "cSupTaxNo,cSupGUID");
				sql = sql.replace("where", "where cSupGUID is not null and ");
				detailList = db.getListResult("select cGUID,iTaxAmount,"
						+ cItemTaxNo + "," + groupfields + " from "
						+ detailTable
						+ " where cSupGUID is null and cSumOutVATID is null "
						+ "and iStatus<>2", new Object[] {});
			}

		}

		// 加密部分处理
		EncryptService es = new EncryptService();
		// The grouped query runs through EncryptService, unlike the input-invoice path, which runs
		// its query directly on db.
		Eso eso = new Eso(sql, new Object[] {});
		List<Map> sumList = es.query(getDbService(), eso);

		// A null result becomes an empty list so the ungrouped detail rows can still be appended.
		if (sumList == null) {
			sumList = new ArrayList<Map>();
		}
		if (detailList != null && detailList.size() > 0)
			sumList.addAll(detailList);
		return sumList;

	}

	/**
	 * 过滤截至当前期间未汇总的数据
	 * 
	 * @param rules
	 *            汇总依据
	 */
	private List<Map> getInputVATInvoiceSumList(List rules) {
		String sql;
		List<Map> result = null;
		List<Map> detailList = null;
		sql = db.getPureSQL("sumAndMatch.getSumList3");

		fields = "";
		if (CollectionUtils.isEmpty(rules))
			return null;
		// Input invoices group on the raw rule columns with no decryption wrappers, and
		// groupfields is not set here.
		for (Object o : rules) {
			fields += "," + columnName(o);
		}
		fields = fields.substring(1);
		sql = sql.replace("detailTable", detailTable).replace("fields", fields);

		// 数据年月
		Map timeMap = db
				.getOneRecorder(
						"select iYear,iMonth from CO_SysInit where cSubSysCode='GL'",
						new Object[] {});

		if (fields.contains("cCustGUID"))// 收款凭证和销项业务的情况
		{
			sql = sql.replace("cCustGUID", "cCustTaxNo,cCustGUID");
			sql = sql.replace("where", "where cCustGUID is not null and ");
			// The ungrouped rows are limited to periods up to the GL year and month in CO_SysInit.
			// With GL at year Y, month 6, rows of earlier years and of months 1 to 6 of Y qualify.
			detailList = db
					.getListResult(
							"select cGUID,iTaxAmount," + cItemTaxNo + ","
									+ fields
									+ " from "
									+ detailTable
									+ " where cCustGUID is null and cSumOutVATID is null and "
									+ "(iYear < ? or (iYear = ? and iMonth <= ?))",
							new Object[] { timeMap.get("iYear"),
									timeMap.get("iYear"), timeMap.get("iMonth"), });
		} else if (fields.contains("cSupGUID"))// 付款凭证还有进项业务的情况
		{
			sql = sql.replace("cSupGUID", "cSupTaxNo,cSupGUID");
			sql = sql.replace("where", "where cSupGUID is not null and ");
			detailList = db
					.getListResult(
							"select cGUID,iTaxAmount," + cItemTaxNo + ","
									+ fields
									+ " from "
									+ detailTable
									+ " where cSupGUID is null and cSumOutVATID is null and "
									+ "(iYear < ? or (iYear = ? and iMonth <= ?))",
							new Object[] { timeMap.get("iYear"),
									timeMap.get("iYear"), timeMap.get("iMonth"), });
		}
		List<Map> sumList = db.getListResult(sql, new Object[] {});

		// 将0E形式的税率转为0
		List<Map> resultList = new ArrayList<Map>();
		if (null != sumList && sumList.size() > 0) {
			for (Map o : sumList) {
				// A zero rate that came back in exponent form, such as "0E-8", is replaced by 0.
				if (o.get("iTaxRate") != null
						&& o.get("iTaxRate").toString().contains("0E")) {
					o.put("iTaxRate", 0);
				}
				resultList.add(o);

			}

		}
		// The grouped rows come first in the returned list, followed by the per-row detail rows.
		if (detailList != null && detailList.size() > 0)
			resultList.addAll(detailList);
		return resultList;

	}

	/**
	 * 校验汇总依据字段名
	 */
	private static String columnName(Object o) {
		// Accepts only a bare identifier, meaning a letter or underscore followed by letters,
		// digits or underscores. For example, "cCustGUID" passes, while "a b" or "x;y" throws, so
		// only column names reach the concatenated SQL.
		String name = String.valueOf(o);
		if (!name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			throw new IllegalArgumentException("Invalid column name: " + name);
		}
		return name;
	}

}
