/* Stand-in for the platform's page-script command: sentences of browser script that the form sends to the page. */
package com.meltavan.platform.view.command;

public class JsCommand {

    private final StringBuilder script = new StringBuilder();

    public void addCommandSentence(String sentence) {
        script.append(sentence).append('\n');
    }

    public String getScriptContent() {
        return script.toString();
    }
}
