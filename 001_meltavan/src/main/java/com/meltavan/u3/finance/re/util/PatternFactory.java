/*
 * Shared compiled regexes and marker strings for report formula text. They cover spreadsheet-style
 * references like A1 or Sheet!B12, ranges like A1:C3, internal cell ids like _1_2_3_, numbered
 * formula names, and text wrapped between paired ~marker tokens.
 */
package com.meltavan.u3.finance.re.util;

import java.util.regex.Pattern;

public class PatternFactory {
    public static final Pattern orientcell=Pattern.compile("([\\w[\u4e00-\u9fa5]]+!)*[a-zA-Z][a-zA-Z]*[0-9]{1,}");
    public static final Pattern orientcellblock=Pattern.compile("[a-zA-Z]+[0-9]+:[a-zA-Z]+[0-9]+");
    public static final Pattern cellblock=Pattern.compile("_\\d+_\\d+_\\d+_:_\\d+_\\d+_\\d+_");
    /**
     * Matches ids such as _1_2_3_, the key form DataProviderUtil.getString builds.
     */
    public static final Pattern cellid=Pattern.compile("_\\d+_\\d+_\\d+_");

    public static final Pattern sqlformula=Pattern.compile("sqlformula_\\d+");
    public static final Pattern programeformula=Pattern.compile("programeformula_\\d+");
    public static final String dcelltext="~dcell";
    /**
     * Look-around keeps the markers out of the match, and greedy .+ spans from the first marker to
     * the last. So ~dcellA~dcell ~dcellB~dcell yields A~dcell ~dcellB.
     */
    public static final Pattern dcell=Pattern.compile("(?<=~dcell).+(?=~dcell)");
    public static final String bdcelltext="~bdcell";
    public static final Pattern bdcell=Pattern.compile("(?<=~bdcell).+(?=~bdcell)");
    public static final String formulatext="~formula";
    public static final Pattern formula=Pattern.compile("(?<=~formula).+(?=~formula)");
    public static final Pattern data=Pattern.compile("(?<=~data).+(?=~data)");
    public static final String datatext="~data";
    public static final Pattern formatdata=Pattern.compile("(?<=~formatdata).+(?=~formatdata)");
    public static final Pattern reportvar=Pattern.compile("(?<=~reportvar).+(?=~reportvar)");

    public static final String formatdatatext="~formatdata";
    public static final String cellStyle = "^[\\w\u4e00-\u9fa5]*!{0,1}[a-zA-Z]+[0-9]{1,}$";
    public static final String andTag = "and";
    public static final String orTag = "or";
}
