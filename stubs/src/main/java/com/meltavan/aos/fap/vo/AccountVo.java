/*
 * Stand-in for the platform's account value object handed to other modules: the account, its unit,
 * bank, contact and foreign-currency flags, its currencies and its assist-item types.
 */
package com.meltavan.aos.fap.vo;

import java.util.List;

public class AccountVo {

    private String cGuid;
    private String cUomGuid;
    private String cUomName;
    private boolean iBank;
    private boolean iContact;
    private boolean iFcurCheck;
    private List<String> cCurGuidList;
    private List<String> cAssistItemGuidList;

    public void setcGuid(String cGuid) {
        this.cGuid = cGuid;
    }

    public void setcUomGuid(String cUomGuid) {
        this.cUomGuid = cUomGuid;
    }

    public void setcUomName(String cUomName) {
        this.cUomName = cUomName;
    }

    public void setiBank(boolean iBank) {
        this.iBank = iBank;
    }

    public void setiContact(boolean iContact) {
        this.iContact = iContact;
    }

    public void setiFcurCheck(boolean iFcurCheck) {
        this.iFcurCheck = iFcurCheck;
    }

    public void setcCurGuidList(List<String> cCurGuidList) {
        this.cCurGuidList = cCurGuidList;
    }

    public void setcAssistItemGuidList(List<String> cAssistItemGuidList) {
        this.cAssistItemGuidList = cAssistItemGuidList;
    }
}
