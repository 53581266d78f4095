/* Stand-in for the platform's form hook: called when the form is created and when it submits an action. */
package com.meltavan.platform.view.listener;

public interface FormListener extends FormCreateListener, SubmitListener {
}
