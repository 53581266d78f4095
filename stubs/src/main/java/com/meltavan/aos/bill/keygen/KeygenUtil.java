/*
 * Stand-in for the platform's bill-code sequences: each sequence code (e.g. FA001) gives running
 * numbers of four digits, counted from 1 within a run (com.meltavan.platform.keygen.BusinessKey);
 * the stand-in has no sequence rules, so the bill's data on the bus does not change the code.
 */
package com.meltavan.aos.bill.keygen;

import com.meltavan.platform.keygen.BusinessKey;
import com.meltavan.platform.view.DataMsgBus;

public class KeygenUtil {

    private static BusinessKey key(String sequenceCode) {
        return BusinessKey.initAsNamedKey("sequence " + sequenceCode, 4);
    }

    /** The code the sequence gives next, without using it up. */
    public static String getNextKeyBySequenceCode(String sequenceCode, DataMsgBus bus) {
        return key(sequenceCode).readNextKey(bus);
    }

    /** The next code of the sequence. */
    public static String getKeyBySequenceCode(String sequenceCode, DataMsgBus bus) {
        return key(sequenceCode).genKey(bus);
    }
}
