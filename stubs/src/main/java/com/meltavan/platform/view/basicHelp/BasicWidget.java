/*
 * Stand-in for the platform's base class of a form widget: its name, caption, widths, change
 * and key scripts, value source and place in the line. A form hands out copies of its widgets (clone).
 */
package com.meltavan.platform.view.basicHelp;

public class BasicWidget implements Cloneable {

    private String name;
    private String caption;
    private String labelWidth;
    private String width;
    private String onchange;
    private Inline inline;
    private String onkeyup;
    private String topSpaceWidth;
    private Object valueFetcher;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setLabelWidth(String labelWidth) {
        this.labelWidth = labelWidth;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setOnchange(String onchange) {
        this.onchange = onchange;
    }

    public void setInline(Inline inline) {
        this.inline = inline;
    }

    public void setOnkeyup(String onkeyup) {
        this.onkeyup = onkeyup;
    }

    /** The space above the widget (e.g. 10px). */
    public void setTopSpaceWidth(String topSpaceWidth) {
        this.topSpaceWidth = topSpaceWidth;
    }

    /** The source of the widget's values (a fetcher configured with its settings), under name. */
    public void setPersistValueFetcher(String name, Object fetcher) {
        this.valueFetcher = fetcher;
    }

    public BasicWidget clone() {
        try {
            return (BasicWidget) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
