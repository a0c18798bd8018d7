/*
 * Connects the parameter popup to a constraint editor. showView stores the caller, position and
 * list in its CustomLayout, registers the shared instance as a mouse listener on the form and its
 * tab pane, and shows the popup; a click there, or a loss of focus, hides the popup again. The
 * editor pane, document, parameter map and label are static and must be supplied through
 * setVariables before addParamToEditor or addValueToEditor run, because both pass them to
 * ConstraintValidator and ConstraintEditorManager. Each insertion is validated first and dropped
 * without further action when validation fails.
 */
package edu.torvilio.cse.fireeye.gui.controls;

import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.gui.SystemForm;
import edu.torvilio.cse.fireeye.gui.model.ParamData;
import edu.torvilio.cse.fireeye.util.ConstraintEditorManager;
import edu.torvilio.cse.fireeye.util.ConstraintValidationException;
import edu.torvilio.cse.fireeye.util.ConstraintValidator;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AbstractDocument;

public class CustomViewImpl extends MouseAdapter implements ListSelectionListener, FocusListener {

	/**
	 * Created lazily by get(). showView and addValuesForSelectedParam pass this field as the
	 * listener rather than the receiver, so get() must have run before either is called.
	 */
	private static CustomViewImpl singleton = null;

	private final CustomLayout layout = new CustomLayout();

	private SystemForm view;

    private static JTextPane editorPane;

    private static AbstractDocument doc;

    /**
     * Passed to the validator and to the editor manager. Like the other static editor fields, it
     * stays null until setVariables runs and is shared by every instance.
     */
    private static HashMap paramMap;

    private static JLabel label;

	/**
	 * Singleton
	 */
	public static CustomViewImpl get() {
		if (singleton == null) {
			singleton = new CustomViewImpl();
		}
		return singleton;
	}

    public static void setVariables(JTextPane editor, AbstractDocument docu, HashMap data, JLabel lbl) {
        editorPane = editor;
        doc = docu;
        paramMap = data;
        label = lbl;
    }
	/**
	 * Show the parameter view for the given host component and list of
	 * items.
	 * 
	 * @param base
	 *            host component
	 * @param data
	 *            items to show
	 */
	public void showView(SystemForm disp, JComponent base, int x, int y, List data, boolean showValue) {
		this.layout.setCallerComponent(base);
        this.layout.setXPos(x);
        this.layout.setYPos(y);
        this.layout.setData(data);
        if (data != null)
            CustomLayout.DATA_SIZE = data.size();
        // -1 for a popup that shows only parameters; 0 preselects the first entry when values are
        // shown as well.
        int selIndex = -1;
        if (showValue) {
            selIndex = 0;
        }
		this.view = disp;
		// Clicks on the form or its tab pane close the popup. mouseClicked removes these listeners
		// again; those left by a popup that lost its focus are removed here, so each is added once.
		disp.removeMouseListener(CustomViewImpl.singleton);
		disp.getBaseSystemTabbPane().removeMouseListener(CustomViewImpl.singleton);
		disp.addMouseListener(CustomViewImpl.singleton);
		disp.getBaseSystemTabbPane().addMouseListener(CustomViewImpl.singleton);
		this.layout.showCustomView(data, "Parameters", CustomViewImpl.singleton, selIndex, showValue);
	}

	/**
	 * Hide the view.
	 */
	public void hideView() {
			this.layout.hideCustomView();
	}

    /**
     * Reopens the popup on the list stored by the last showView, with values shown and sel
     * selected.
     */
    public void addValuesForSelectedParam(int sel) {
        this.layout.addValuesScrollData(CustomViewImpl.singleton, true, sel);
    }

    @Override
	public void valueChanged(ListSelectionEvent e) {
	}

	// //////////////////////////FOCUS LISTENER//////////////////

    @Override
	public void focusGained(FocusEvent e) {
	}

    @Override
	public void focusLost(FocusEvent e) {
        // Any loss of focus hides the popup.
        this.hideView();
	}

	// ///////////////////////////MOUSE LISTENER////////////////

    @Override
	public void mouseClicked(MouseEvent e) {
        // Hides the popup only if it is visible, but removes the listeners in either case.
        if (this.layout.isCompletionVisible())
            this.layout.hideCustomView();
        this.view.removeMouseListener(CustomViewImpl.singleton);
        this.view.getBaseSystemTabbPane().removeMouseListener(CustomViewImpl.singleton);
	}

    @Override
	public void mouseExited(MouseEvent e) {
    }

    public void addParamToEditor(ParamData data) {
        try {
            // Validation runs before insertion, so a rejected parameter never reaches the
            // document. On success the form's buttons are reset and then toggled for the
            // parameter's type.
            ConstraintValidator.validateParameterAdded(data, doc, editorPane, label);
            ConstraintEditorManager.insertVariableByBtnClick(paramMap, data.getParamName(), doc, editorPane);
            view.resetButtons();
            view.togglebuttons(data.getParamType());
        } catch (ConstraintValidationException vex) {
            // A rejection ends the call without inserting anything or changing the buttons.
            return;
        }
    }

    public void addValueToEditor(ParamData data, String value) {
        // This new SystemForm is used only for removeHtmlData; the form stored by showView
        // receives the operator update.
        SystemForm form = new SystemForm();
        try {
            ConstraintValidator.validateVariableValueAdded(paramMap, data, value, doc, editorPane, label);
            // Null data inserts nothing, as long as validation did not throw first.
            if (data == null)
                return;
            if (data.getParamType() != Parameter.PARAM_TYPE_STRING) {
                ConstraintEditorManager.insertVarValueByBtnClick(value, doc, editorPane);
            }
            else {
                // String values are wrapped in quotes and followed by a space. If removeHtmlData
                // returns red, the inserted text is red in double quotes plus a trailing space.
                // Only this branch updates the logical operator buttons.
                String newText = "\"" + form.removeHtmlData(value) + "\" ";
                ConstraintEditorManager.insertVarValueByBtnClick(newText, doc, editorPane);
                view.enableDisableLogicalOperators();
            }
        } catch (ConstraintValidationException vex) {
            return;
        }
    }
}
