/*
 * Stand-in for the platform's settings of the encrypted invoice columns: the same as the part
 * 003_a6 class com.meltavan.a6.finance.business.invoice.service.EncryptContext, whose key name it
 * hands on, read by name at run time (stubs does not depend on 003_a6).
 */
package com.meltavan.platform.service;

public class EncryptContext {

    static final String IMPL = "com.meltavan.a6.finance.business.invoice.service.EncryptContext";

    /** The name of the symmetric key of the invoice columns. */
    public static String invoiceKey = field("invoiceKey");

    private static String field(String name) {
        try {
            return (String) Class.forName(IMPL).getField(name).get(null);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + IMPL + "." + name + ": " + e, e);
        }
    }
}
