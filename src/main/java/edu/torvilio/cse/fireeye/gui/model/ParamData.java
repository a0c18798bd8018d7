package edu.torvilio.cse.fireeye.gui.model;

import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.gui.controls.CustomDisplayItem;
import edu.torvilio.cse.fireeye.gui.controls.CustomViewImpl;

import java.util.List;

/**
 * A parameter as the constraint editor's popup shows it. Picks in the popup are handed on to
 * CustomViewImpl, which inserts them into the editor.
 */
public class ParamData implements CustomDisplayItem {

	private final Parameter param;

	public ParamData(Parameter param) {
		this.param = param;
	}

	public String getParamName() {
		return param.getName();
	}

	/** 1 = a type whose values are inserted quoted. */
	public int getParamType() {
		return param.getParamType();
	}

	@Override
	public List getValues() {
		return param.getValues();
	}

	@Override
	public String getDisplayText() {
		return param.getName();
	}

	/**
	 * With valAdd the popup shows the values of the item at selectedIndex; otherwise this
	 * parameter's name is inserted into the editor.
	 */
	@Override
	public void paramAddAction(boolean valAdd, int selectedIndex) {
		if (valAdd)
			CustomViewImpl.get().addValuesForSelectedParam(selectedIndex);
		else
			CustomViewImpl.get().addParamToEditor(this);
	}

	@Override
	public void valueAddAction(String value) {
		CustomViewImpl.get().addValueToEditor(this, value);
	}

	@Override
	public String getLeftDisplayText() {
		return param.getName();
	}

	@Override
	public String getRightDisplayText() {
		return param.getDomainSize() + " values";
	}

	/** All parameters rank alike, so the popup lists them by name. */
	@Override
	public int getSortPriority() {
		return 0;
	}
}
