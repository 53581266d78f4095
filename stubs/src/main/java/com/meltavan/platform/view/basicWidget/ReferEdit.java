/*
 * Stand-in for the platform's reference widget: an input whose value is picked from the form
 * given (referForm), how it pops up (popbit), and whether the code rather than the name is
 * submitted.
 */
package com.meltavan.platform.view.basicWidget;

import com.meltavan.platform.view.basicHelp.BasicWidget;

public class ReferEdit extends BasicWidget {

    private String referForm;
    private int popbit;
    private boolean submitCode;

    public void setReferForm(String referForm) {
        this.referForm = referForm;
    }

    public void setPopbit(int popbit) {
        this.popbit = popbit;
    }

    public void setSubmitCode(boolean submitCode) {
        this.submitCode = submitCode;
    }
}
