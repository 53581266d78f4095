/* Stand-in for the platform's place of a widget in its line: last ends the line. */
package com.meltavan.platform.view.basicHelp;

public enum Inline {
    last
}
