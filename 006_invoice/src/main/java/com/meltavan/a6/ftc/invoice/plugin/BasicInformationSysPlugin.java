/*
 * Links output VAT invoices that have no customer to a customer, then runs material
 * synchronisation and cleans up invoice line figures, all in one submit action. setValue must run
 * first, since it loads the five SQL texts that doSubmitAction executes. Invoices are matched
 * against two in-memory lookups built from CM_Customer: by name when the category is 2, and by tax
 * number otherwise. An unmatched invoice gets a newly added customer whose GUID is written back
 * into the lookups, and all links are saved in one batch update. Material work then goes through
 * MatService and MaterialService, followed by the configured duty, rebate and normalisation
 * statements.
 */
package com.meltavan.a6.ftc.invoice.plugin;

import com.meltavan.a6.finance.business.invoice.service.EncryptService;
import com.meltavan.a6.ftc.invoice.service.AutoSysnchronizationKP;
import com.meltavan.a6.ftc.invoice.service.MatService;
import com.meltavan.a6.ftc.invoice.service.MaterialService;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 开票基本信息同步插件
 *
 * 为未关联客户的销项发票关联客户（普票按客户名称，专票按纳税人识别号），关联不上时自动补充客户信息；并同步物料信息、规范发票明细数据
 *
 */
public class BasicInformationSysPlugin extends SqlPlugin implements SubmitListener {

	/**
	 * 查询没有关联客户的发票的SQL
	 */
	private String getCustNullSQL;

	/**
	 * 更新iDutiable的SQL
	 */
	private String update_iDutiableSQL;

	/**
	 * 更新iRebateLevied的SQL
	 */
	private String update_iRebateLeviedSQL;

	/**
	 * 规范发票明细表的数量、金额、合计、税率和税额数据的SQL，COLXXX为列名占位
	 */
	private String setNormalDataSQL;
	
	/**
	 * 规范发票明细表数量数据的SQL，COLXXX为列名占位
	 */
	private String setNormalDataToDecimalSQL;

	@Override
	public void setValue(String name, String value) {
		if (name.equals("sqlid_getCustNull")) {
			// Only this key is resolved through createSqlWithId; the other four values are stored
			// as the SQL text itself.
			getCustNullSQL = createSqlWithId(value).getSql();
		}
		if (name.equals("update_iDutiable")) {
			update_iDutiableSQL = value;
		}
		if (name.equals("update_iRebateLevied")) {
			update_iRebateLeviedSQL = value;
		}
		if (name.equals("setNormalData")) {
			setNormalDataSQL = value;
		}
		if(name.equals("setNormalDataToDecimal")) {
			setNormalDataToDecimalSQL = value;
		}
	}

	@Override
	public void doSubmitAction(AbstractForm form,
			DataMsgBus bus) {

		DbSvr db = DbSvr.getDbService(null);

		// The invoice query runs between beforeQuery and afterQuery, and the same pair later wraps
		// the line normalisation updates.
		EncryptService es = new EncryptService();
		es.beforeQuery(db);
		List<Map> list = db.getListResult(getCustNullSQL);
		es.afterQuery(db);
		List<Object[]> listParam = new ArrayList<Object[]>();
		Object[] one = null;
		if (list != null && list.size() > 0) {

			// Both lookups are loaded once per submit and reused for every invoice in the list.
			Map cust_NameMap = getCustMapForName(db);
			Map cust_TaxNoMap = getCustMapForTaxNo(db);
			String cGUID = null;
			Object cCustGUID = null;
			for (Map m : list) {
				// Reset for each invoice so a GUID found for the previous invoice is never carried
				// over.
				cCustGUID = null;
				Object cust_Name = m.get("cCustName");
				Object cust_TaxNo = m.get("cCustTaxNo");
				// Category "2" selects matching by name; any other value selects matching by tax
				// number.
				Boolean normalFlag = (m.get("iTaxInvoCat").toString()
						.equals("2"));
				cGUID = m.get("cGUID").toString();
				// 先判断是否普票，普票使用单位名称关联，专票使用纳税人识别号关联
				if (normalFlag) {
					if ((null != cust_Name)
							&& (null != cust_NameMap && cust_NameMap.size() > 0)) {
						cCustGUID = cust_NameMap.get(cust_Name);
					}
				} else {
					if ((null != cust_TaxNo)
							&& (null != cust_TaxNoMap && cust_TaxNoMap.size() > 0)) {
						cCustGUID = cust_TaxNoMap.get(cust_TaxNo);
					}
				}
				// An empty-string GUID from a lookup is handled the same as no match.
				if (null == cCustGUID || "".equals(cCustGUID)) {
					// 如果关联上的客户信息为空，则自动补充客户信息
					AutoSysnchronizationKP s = new AutoSysnchronizationKP();
					cCustGUID = s.addCustomer(normalFlag,
							ObjectUtils.toString(cust_Name, null), ObjectUtils.toString(cust_TaxNo, null));

					// The new customer is cached under its name in both branches, and under its
					// tax number only when one is present, so later invoices in this batch with
					// the same name or tax number reuse it instead of adding another customer.
					if (!StringUtils.isBlank(ObjectUtils.toString(cust_TaxNo))) {
						cust_NameMap.put(cust_Name, cCustGUID);
						cust_TaxNoMap.put(cust_TaxNo, cCustGUID);
					} else {
						cust_NameMap.put(cust_Name, cCustGUID);
					}

				}
				// The GUID to set comes first and the invoice key second, matching the two
				// placeholders of the update below.
				one = new Object[2];
				one[0] = cCustGUID;
				one[1] = cGUID;
				listParam.add(one);
			}
			db.batchUpdate(
					"update TX_OutputVATInvoice set cCustGUID = ? where cGUID = ?",
					listParam);
		}
		
		MatService service = new MatService();
		service.decrypt();
		
		List listMat =	service.getNeedCreate();


		// When materials still need creating, only doCreate runs; the return-to-invoice and field
		// cleanup steps run only when nothing needs creating.
		if(null != listMat && listMat.size() > 0)
		{
			service.doCreate(listMat);
		}else
		{
			service.doReturnToInvoice();
			
			service.cleanVarMatField();
		}
		
		// 同步物料基础
		MaterialService materialService = new MaterialService();
		materialService.process();
		
		db.execute(update_iDutiableSQL);
		db.execute(update_iRebateLeviedSQL);

		es.beforeQuery(db);
		// COLXXX is swapped for each column name in turn, so one template handles iAMT, iQTY,
		// iTotal, iTaxRate and iTax; only iQTY also gets the to-decimal template.
		db.update(setNormalDataSQL.replaceAll("COLXXX", "iAMT"),
				new Object[] {});
		db.update(setNormalDataSQL.replaceAll("COLXXX", "iQTY"),
				new Object[] {});
		db.update(setNormalDataToDecimalSQL
				.replace("COLXXX", "iQTY"), new Object[] {});
		db.update(setNormalDataSQL.replaceAll("COLXXX", "iTotal"),
				new Object[] {});
		db.update(setNormalDataSQL.replaceAll("COLXXX", "iTaxRate"),
				new Object[] {});
		db.update(setNormalDataSQL.replaceAll("COLXXX", "iTax"),
				new Object[] {});
		es.afterQuery(db);
	}

	/**
	 * 取出现存的所有客户信息，客户纳税人识别号与客户GUID，用于关联专票对应客户GUID
	 *
	 * @param db
	 * @return
	 */
	private Map<String, String> getCustMapForTaxNo(DbSvr db) {
		Map<String, String> custMap = new HashMap<String, String>();
		List<Map> list = db
				.getListResult("select cGUID,cRegCode as cCustTaxNo from CM_Customer");
		if (null != list && list.size() > 0) {
			for (Map m : list) {
				// Customers with a null or empty tax number are skipped; when two customers share
				// a tax number, the row read last wins.
				if (m.get("cCustTaxNo") != null
						&& !m.get("cCustTaxNo").equals("")) {
					custMap.put(m.get("cCustTaxNo").toString(), m.get("cGUID")
							.toString());
				}
			}
		}
		return custMap;
	}

	/**
	 * 取出现存的所有客户信息，客户名称与客户GUID，用于关联普票对应客户GUID
	 *
	 * @param db
	 * @return
	 */
	private Map<String, String> getCustMapForName(DbSvr db) {
		Map<String, String> custMap = new HashMap<String, String>();
		List<Map> list = db.getListResult("select cGUID,cName as cName from CM_Customer");
		if (null != list && list.size() > 0) {
			for (Map m : list) {
				// Customers with a null or empty name are skipped; when two customers share a
				// name, the row read last wins.
				if (m.get("cName") != null && !m.get("cName").equals("")) {
					custMap.put(m.get("cName").toString(), m.get("cGUID")
							.toString());
				}
			}
		}
		return custMap;
	}

	/**
	 * Prints the normalisation template once for each of four columns with the placeholder
	 * replaced; it takes no part in the submit flow.
	 */
	public static void main(String[] args) {
		String zeroFixSql = "update TX_OutputVATInvoiceLine tl set tl.COLXXX=(EncryptByKey(Key_GUID('meltavan_invoice_key_0414'),'0')) where (DecryptByKey(tl.COLXXX) AS varchar(max))='0E-8' or (DecryptByKey(tl.COLXXX) AS varchar(max))=''";
		System.out.println(zeroFixSql.replaceAll("COLXXX", "iAMT"));
		System.out.println(zeroFixSql.replaceAll("COLXXX", "iQTY"));
		System.out.println(zeroFixSql.replaceAll("COLXXX", "iTotal"));
		System.out.println(zeroFixSql.replaceAll("COLXXX", "iTaxRate"));
	}

}
