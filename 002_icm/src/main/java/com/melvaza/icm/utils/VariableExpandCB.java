/*
 * Callback asked for a variable's value at expansion time, given its name.
 */
package com.melvaza.icm.utils;

public interface VariableExpandCB
{
    public String deriveVariable(String str);
}
