/*
 * Parses an XML stream into a dom4j Document with a new SAXReader for each call.
 */
package com.meltavan.a6.finance.business.base.util;

import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

/**
 * Reads XML into a dom4j Document.
 */
public class Dom4jUtil {

	public static Document load(InputStream in) {
		try {
			return new SAXReader().read(in);
		} catch (DocumentException e) {
			// The checked DocumentException becomes an unchecked one that carries the parser
			// message and cause.
			throw new IllegalArgumentException("cannot read XML: " + e.getMessage(), e);
		}
	}
}
