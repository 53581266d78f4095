/*
 * Holds one changed field of a change record, with its before and after values, in the BaseModel
 * store under keys from defaultFields, which getDbFields hands back as the column list.
 */
package com.meltavan.a6.finance.business.fa.model;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ChangeLine extends BaseModel
{
    /**
     * Shared by every instance and fixed in size as returned by Arrays.asList; every getter and
     * setter key below comes from this list, while cGUID, cDefine1 and cDefine2 have no accessor
     * here.
     */
    public static List<String>  defaultFields = Arrays.asList("cGUID", "cHeadGUID", "cChangeField", "cFBefore", "cFAfter","cDefine1","cDefine2");

    public List<String> getDbFields()
    {
        return defaultFields;
    }

    /**
     * Starts the line from the given map through BaseModel, so fields not set later keep the map's
     * values.
     */
    public ChangeLine(Map changLine)
    {
        super(changLine);
    }

    public ChangeLine()
    {
    }

    public void setCChangeField(String cChangeField)
    {
        this.set("cChangeField", cChangeField);
    }

    public String getCChangeField()
    {
        return this.getString("cChangeField");
    }


    public void setCFAfter(String cfafter)
    {
        this.set("cFAfter", cfafter);
    }

    public String getCFAfter()
    {
        return this.getString("cFAfter");
    }

    public void setCHeadGUID(String cHeadGUID)
    {
        this.set("cHeadGUID", cHeadGUID);
    }

    public void setCFBefore(String cfbefore)
    {
        this.set("cFBefore", cfbefore);
    }

    public String getCFBefore()
    {
        return this.getString("cFBefore");
    }
}
