/*
 * Stand-in for the platform's update-or-insert statement builder. The plug-ins only declare a
 * variable of this type, so it has no members.
 */
package com.meltavan.platform.db;

public class Urud {
}
