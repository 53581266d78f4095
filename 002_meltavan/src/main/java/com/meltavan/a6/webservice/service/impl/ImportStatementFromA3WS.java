/*
 * Parses an XML export of bank journal rows, checks every row's names against the columns of
 * CA_CorpStatement, and inserts all rows in a single transaction. Parsing and the column lookup
 * both finish before any insert, so an unreadable document or a failed metadata read returns a
 * failure message with nothing written. An unknown name or a runtime failure during the inserts
 * rolls back all earlier rows of the call.
 */
package com.meltavan.a6.webservice.service.impl;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.keygen.SimpleKey;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Imports the bank journal exported by A3 into the bank journal (CA_CorpStatement). The export is
 * XML: under the root, one element per journal row, whose attributes and child elements are the
 * row's columns by name (a row without cGUID gets a new key). All rows are written or none. The
 * reply is the message to show.
 */
public class ImportStatementFromA3WS {

	private static final String TABLE = "CA_CorpStatement";

	public String importFromA3(String text, String locale) {
		DbSvr db = DbSvr.getDbService(null);
		List<Element> rows = new ArrayList<Element>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// These three features stop the parser from fetching external entities or a DTD named
			// in the text, so the parse works only from the given string.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = factory.newDocumentBuilder()
					.parse(new InputSource(new StringReader(text)));
			// Only element children of the root become rows; text and comments between them are
			// skipped. A root with no elements gives zero rows, commits nothing, and still reports
			// success with a count of 0.
			NodeList nodes = doc.getDocumentElement().getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				if (nodes.item(i) instanceof Element) {
					rows.add((Element) nodes.item(i));
				}
			}
		} catch (Exception e) {
			return "导入失败：文件不是有效的XML（" + e.getMessage() + "）";
		}
		// The journal's columns, to refuse names that are not columns of the table.
		List<String> names = new ArrayList<String>();
		try {
			// The condition 1 = 0 matches no row, so the statement yields only the column
			// metadata. Labels are lower-cased so that the check below ignores case.
			PreparedStatement ps = db.getConnection().prepareStatement("select * from " + TABLE + " where 1 = 0");
			try {
				ResultSetMetaData md = ps.getMetaData();
				for (int c = 1; c <= md.getColumnCount(); c++) {
					names.add(md.getColumnLabel(c).toLowerCase());
				}
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			return "导入失败：" + e.getMessage();
		}
		// Auto-commit is turned off so that every insert of this call commits or rolls back
		// together; the finally block turns it back on on every path.
		db.setAutoCommit(false);
		try {
			for (Element row : rows) {
				List<String> cols = new ArrayList<String>();
				List<Object> values = new ArrayList<Object>();
				NamedNodeMap attrs = row.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++) {
					cols.add(attrs.item(i).getNodeName());
					values.add(attrs.item(i).getNodeValue());
				}
				NodeList children = row.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					Node child = children.item(i);
					if (child instanceof Element) {
						cols.add(child.getNodeName());
						values.add(child.getTextContent());
					}
				}
				boolean hasKey = false;
				for (String col : cols) {
					if (!names.contains(col.toLowerCase())) {
						throw new IllegalArgumentException("银行日记账没有字段 " + col);
					}
					// A cGUID given in any case counts as the key, so no second key is added.
					hasKey |= "cGUID".equalsIgnoreCase(col);
				}
				if (!hasKey) {
					cols.add("cGUID");
					values.add(SimpleKey.getInstance().genKey());
				}
				// For example, <row iAmount="5"><dDate>2026-12-01</dDate></row> has no cGUID and
				// becomes insert into CA_CorpStatement (iAmount, dDate, cGUID) values (?, ?, ?).
				StringBuilder sql = new StringBuilder("insert into ").append(TABLE).append(" (");
				StringBuilder marks = new StringBuilder();
				for (int i = 0; i < cols.size(); i++) {
					sql.append(i == 0 ? "" : ", ").append(cols.get(i));
					marks.append(i == 0 ? "?" : ", ?");
				}
				sql.append(") values (").append(marks).append(")");
				db.update(sql.toString(), values.toArray());
			}
			db.commit();
		} catch (RuntimeException e) {
			db.rollback();
			return "导入失败：" + e.getMessage();
		} finally {
			db.setAutoCommit(true);
		}
		return "导入成功，共导入" + rows.size() + "条银行日记账。";
	}
}
