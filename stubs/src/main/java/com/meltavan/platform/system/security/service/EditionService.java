/*
 * Stand-in for the platform's edition service, an edition check that stays in force: the stand-in
 * has no licensed edition, so getCode gives none (null).
 */
package com.meltavan.platform.system.security.service;

public class EditionService {

    public static String getCode() {
        return null;
    }
}
