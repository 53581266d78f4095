/* Stand-in for the platform's data types of an editable widget. */
package com.meltavan.platform.template.vo;

public enum EditType {
    Float
}
