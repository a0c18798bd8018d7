/*
 * Contract for items that the popup returns as its selection and that DisplayItemComparator orders
 * by priority and display text.
 */
package edu.torvilio.cse.fireeye.gui.controls;

import java.util.List;

public interface CustomDisplayItem {
    List getValues();
    String getDisplayText();
    void paramAddAction(boolean valAdd, int selectedIndex);
    void valueAddAction(String value);
    String getLeftDisplayText();
    String getRightDisplayText();
    int getSortPriority();
}
