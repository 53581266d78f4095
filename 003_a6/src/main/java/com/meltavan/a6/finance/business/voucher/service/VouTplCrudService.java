/*
 * Declares an empty service class with no fields or methods.
 */
package com.meltavan.a6.finance.business.voucher.service;

public class VouTplCrudService {
}
