/*
 * Handles two submit actions on print templates. The import action copies the template types the
 * caller picked from the CS_ tables into the AOS_PRINT tables under a parent type, skipping types
 * already present. For each new type it writes the type row, its data-source entities, its custom
 * variables and its template rows. The data-source action takes a list of type ids and rebuilds
 * the data-source part of each stored template of those types. It also adds a default page-break
 * node where one is missing, then writes the templates back in one batch per type.
 */
package com.meltavan.a6.account.xprint;

import com.meltavan.aos.xprint.common.TemplatePrintUtils;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.CollectionUtil;
import com.meltavan.platform.util.StringUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ImportTemplatePlugin extends Plugin implements SubmitListener
{

	@Override
	public void setValue(String key, String value)
	{
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus)
	{
		// The two checks are independent, so a bus matching both actions runs the import first and
		// then the data-source update.
		if (bus.isAction("importTemplate"))
			importTemplate(form, bus);
		if (bus.isAction("setDataSource"))
			setDataSource(form, bus);
	}

	@SuppressWarnings("unchecked")
	private void setDataSource(AbstractForm form, DataMsgBus bus)
	{
		List<String> cguids = (List<String>) bus.get("cguids");
		if (CollectionUtil.isEmpty(cguids))
			return;
		DbSvr db = DbSvr.getDbService(null);
		for (String cType : cguids)
		{
			String sql = "select * from AOS_PRINT_TEMPLATE where cType = ?";
			List templateList = db.getListResult(sql, new Object[] { cType });
			if (CollectionUtil.isEmpty(templateList))
				continue;
			updateTemplate(cType, templateList, db);

		}
		// The success message appears even when none of the types had any templates.
		form.t("设置数据源成功！");
	}

	/**
	 * Regenerates the data source of each template and adds a page-break
	 * element where the template has none.
	 */
	@SuppressWarnings("unchecked")
	private void updateTemplate(String cType, List<Map> templateList, DbSvr db)
	{
		String sql = "update AOS_PRINT_TEMPLATE set ctemplate = ? where cguid = ?";
		List<Object[]> paramList = new ArrayList<Object[]>();

		// Head and detail fields are read once per type and reused for every template of that
		// type.
		List<Map> head = TemplatePrintUtils.getHeadFields(cType);
		Map<String, List<Map>> detail = TemplatePrintUtils.getDetailFields(cType);

		for (Map map : templateList)
		{
			String cguid = CollectionUtil.getStringFromMap(map, "cguid");
			String template = CollectionUtil.getStringFromMap(map, "ctemplate");
			// Blank templates are skipped and stay blank. Rows inserted by saveTemplate start with
			// an empty ctemplate, so they are left alone here until they get content.
			if (StringUtil.isBlank(template))
				continue;
			template = TemplatePrintUtils.getGenDataSourceTemplate(head,
					TemplatePrintUtils.setDetailFieldsShow(detail), template);

			Document document;
			try
			{
				document = DocumentHelper.parseText(template);
				Element pageBreak = (Element) document
						.selectSingleNode("/Report/WorkSheet/PrintPage/Page/Page-break");
				// A template that already has a Page-break keeps it unchanged, and its regenerated
				// text is used as is.
				if (pageBreak == null)
				{
					Element page = (Element) document
							.selectSingleNode("/Report/WorkSheet/PrintPage/Page");

					// The new node uses portrait paging, print sequence 0, and one footer row
					// under FixedRowCols.
					pageBreak = page.addElement("Page-break");
					pageBreak.addAttribute("isLandscapePaging", "false");
					pageBreak.addAttribute("printSequence", "0");
					Element fixedRowCols = pageBreak.addElement("FixedRowCols");
					fixedRowCols.addAttribute("footerRows", "1");

					template = document.asXML();
				}
			}
			catch (DocumentException e)
			{
				// If parsing fails, the regenerated text is still written, only without the added
				// page-break.
				e.printStackTrace();
			}
			paramList.add(new Object[] { template, cguid });
		}
		db.batchUpdate(sql, paramList);
	}

	@SuppressWarnings("unchecked")
	private void importTemplate(AbstractForm form, DataMsgBus bus)
	{
		List<Map> list = (List<Map>) bus.get("list");
		String cparentid = bus.getString("cparentid");
		// A missing list or parent returns silently, with no message.
		if (CollectionUtil.isEmpty(list) || StringUtil.isBlank(cparentid))
			return;
		DbSvr db = DbSvr.getDbService(null);

		list = filterList(list, db);
		if (CollectionUtil.isEmpty(list))
		{
			form.ptalert("模板类型已经导入！");
			return;
		}
		// The parent is marked as a non-leaf because it is about to receive child types.
		String sql = "update AOS_PRINT_TYPE set iLeaf = 0 where cguid = ? ";
		db.update(sql, new Object[] { cparentid });
		// Each of these steps runs an insert-select keyed by the type cguid, copying from the CS_
		// tables for every type that survived the filter.
		saveTemplateType(cparentid, list, db);
		saveTempateSourceRelation(list, db);
		saveTemplateVar(list, db);
		saveTemplate(list, db);
		form.t("导入成功！");
	}

	/**
	 * Keeps only the template types not yet present in AOS_PRINT_TYPE.
	 */
	private List<Map> filterList(List<Map> list, DbSvr db)
	{
		List<Map> result = new ArrayList<Map>();
		for (Map map : list)
		{
			if (!db.checkExists("AOS_PRINT_TYPE", "cguid",
					new Object[] { CollectionUtil.getStringFromMap(map, "cguid") }))
				result.add(map);
		}
		

		return result;
	}

	@SuppressWarnings("unchecked")
	private void saveTemplate(List<Map> list, DbSvr db)
	{
		// Copies every CS_TEMPLATE row of the type. The source cguid is reused as code and
		// timestamp, the template text is empty, rows are flagged system and non-default, and
		// ilines becomes the line count.
		String insertSql = "insert into AOS_PRINT_TEMPLATE (cguid,ccode,cname,idefault,ctype,isystem,ctemplate,cdefaulttemplate,ilinenum,imodulenum,corgnid,ctimestamp,inestedflag) "
				+ " select cguid, cguid as ccode, cname, 0 as iDefault, CTPLTYPEGUID as ctype, 1 as isystem, '' as ctemplate, '' as cDefaultTemplate, ilines as iLineNum, 1 as iModuleNum, '1' as cOrgnId, cguid as cTimeStamp,0 as  iNESTEDFLAG"
				+ " from CS_TEMPLATE where CTPLTYPEGUID = ?";

		List<Object[]> paramList = new ArrayList<Object[]>();
		for (Map map : list)
		{
			paramList.add(new Object[] { CollectionUtil.getStringFromMap(map, "cguid") });
		}
		db.batchUpdate(insertSql, paramList);
	}

	@SuppressWarnings("unchecked")
	private void saveTemplateVar(List<Map> list, DbSvr db)
	{
		// Produces one field row per custom variable. Each variable is joined to its table through
		// CTABLE, so the row's list id is that table's CTABLE value. Entity and source are fixed
		// values.
		String insertSql = "insert into AOS_PRINT_ENTITY_FIELD "
				+ "select '' as ccode, b.CTPLTYPEGUID as ctype, 'Self' as cEntity, '' as cField, a.CNAME as cFieldName, a.ccode as cKeyField, '' as iOrder, '自定义变量' as cSource, b.CTABLE as cListID, a.cguid ,a.CACCURACY cPrecision "
				+ "from CS_TEMPLATEVARS a join CS_TPLTABLE b on a.CTABLE = b.cguid "
				+ "where b.CTPLTYPEGUID = ?";

		List<Object[]> paramList = new ArrayList<Object[]>();
		for (Map map : list)
		{
			paramList.add(new Object[] { CollectionUtil.getStringFromMap(map, "cguid") });
		}
		db.batchUpdate(insertSql, paramList);
	}

	@SuppressWarnings("unchecked")
	private void saveTempateSourceRelation(List<Map> list, DbSvr db)
	{
		// Produces one entity row per CS_TPLTABLE row of the type, keeping that row's cguid and
		// mapping IFLAG to the entity type.
		String insertSql = "insert into AOS_PRINT_TYPE_ENTITY "
				+ "select cguid, CTPLTYPEGUID as cType, 'self' as cEntity, CMEMO as cEntityName, IFLAG as cEntityType, '' as orderField, ctable as cListID, '' as cLinkField from CS_TPLTABLE where CTPLTYPEGUID = ?";
		List<Object[]> paramList = new ArrayList<Object[]>();
		for (Map map : list)
		{
			paramList.add(new Object[] { CollectionUtil.getStringFromMap(map, "cguid") });
		}
		db.batchUpdate(insertSql, paramList);
	}

	@SuppressWarnings("unchecked")
	private void saveTemplateType(String cparentid, List<Map> list, DbSvr db)
	{
		// Child inner codes extend the parent's with "!". For example, parent "01" and ccode "PO"
		// give "01!PO".
		String parInnerCode = db.getStringResult(
				"select cInnerCode from AOS_PRINT_TYPE where cguid = ?", new Object[] { cparentid });
		// The positional insert depends on AOS_PRINT_TYPE column order: cguid, code, name, parent,
		// then three constants, then the inner code.
		String insertSql = "insert into AOS_PRINT_TYPE VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
		List<Object[]> paramList = new ArrayList<Object[]>();
		for (Map map : list)
		{
			paramList.add(new Object[] { CollectionUtil.getStringFromMap(map, "cguid"),
					CollectionUtil.getStringFromMap(map, "ccode"),
					CollectionUtil.getStringFromMap(map, "cname"), cparentid, 3, "", 1,
					parInnerCode + "!" + CollectionUtil.getStringFromMap(map, "ccode") });
		}
		db.batchUpdate(insertSql, paramList);

	}

}
