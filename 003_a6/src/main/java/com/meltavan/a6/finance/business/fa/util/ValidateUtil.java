package com.meltavan.a6.finance.business.fa.util;

/**
 * 校验公共类
 */
public class ValidateUtil {
}
