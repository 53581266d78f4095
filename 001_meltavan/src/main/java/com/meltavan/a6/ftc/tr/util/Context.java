/*
 * Forwards bean lookups by id to the platform's own Context class.
 */
package com.meltavan.a6.ftc.tr.util;

/**
 * 获得资源上下文
 */
public class Context {
	public static Object getBean(String beanId) {
		return com.meltavan.platform.util.Context.getBean(beanId);
	}
}
