/*
 * Stand-in for the platform's business-key manager: it hands out the definition of a key (a fixed
 * prefix and a running number of the given length) for a BusinessKey to generate codes from.
 */
package com.meltavan.platform.keygen;

public class BusinessKeyMgr {

    public BusinessKey createSimpleKey(String prefix, int length) {
        return BusinessKey.initAsStaticPrefixKey(prefix, length);
    }
}
