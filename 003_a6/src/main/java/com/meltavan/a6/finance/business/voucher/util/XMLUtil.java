package com.meltavan.a6.finance.business.voucher.util;

/**
 * 拼装XML节点
 */
public class XMLUtil {

	/**
	 * 不带 CDATA 的节点 &lt;tag&gt;value&lt;/tag&gt;, 值中的 &amp; &lt; &gt; 转义, null 为空节点
	 */
	public static String getNoCdXML(String tag, Object value) {
		String text = value == null ? "" : value.toString();
		text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + tag + ">" + text + "</" + tag + ">";
	}
}
