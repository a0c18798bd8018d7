/*
 * Lazily built single instance that copies the item chosen in a SystemForm's parameter-type combo
 * box into its display field.
 */
package edu.torvilio.cse.fireeye.action;

import edu.torvilio.cse.fireeye.gui.SystemForm;

import javax.swing.JDialog;

public class SystemFormAction extends BaseFormAction {
	private static SystemFormAction instance;
	private static SystemForm form;
	
	private SystemFormAction(){
	}
	
	public static SystemFormAction getInstance(JDialog baseForm){
		if (instance == null){
			instance = new SystemFormAction();
			// The form is stored only on the first call; later calls ignore their argument, and
			// the cast throws ClassCastException if the dialog is not a SystemForm.
			form = (SystemForm)baseForm;
		}
		return instance;
	}
	
	public void updateSelectedDataTypeField(){
		// Relies on getInstance having run, since form is set only there.
		String select = (String)form.getParamTypeCombo().getSelectedItem();
        form.getSelectParamDisplay().setText(select);
	}
	
}
