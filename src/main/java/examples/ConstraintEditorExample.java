package examples;

import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.gui.SystemForm;
import edu.torvilio.cse.fireeye.gui.controls.CustomViewImpl;
import edu.torvilio.cse.fireeye.gui.model.ParamData;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;

/**
 * Opens a SystemForm on its constraint editor with three parameters and shows the parameter
 * popup. Pick a parameter to insert its name, click an operator button, then click the editor:
 * after a relational operator the popup lists values (click a parameter to see its values, then a
 * value to insert it); elsewhere it lists the parameters. Closing the form ends the program.
 */
public class ConstraintEditorExample {

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ConstraintEditorExample.run();
			}
		});
	}

	private static void run() {
		List<ParamData> params = new ArrayList<ParamData>();
		HashMap<String, ParamData> paramMap = new HashMap<String, ParamData>();
		params.add(param("OS", Parameter.PARAM_TYPE_STRING, "Linux", "Windows", "macOS"));
		params.add(param("Memory", 0, "4", "8", "16"));
		params.add(param("Browser", Parameter.PARAM_TYPE_STRING, "Firefox", "Chrome"));
		for (ParamData p : params)
			paramMap.put(p.getParamName(), p);

		SystemForm form = new SystemForm();
		form.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		JTextPane editor = form.getConstraintEditor();
		CustomViewImpl.setVariables(editor, (AbstractDocument) editor.getDocument(), paramMap,
				form.getConstraintMsgLabel());
		form.getBaseSystemTabbPane().setSelectedIndex(1);
		form.setVisible(true);

		editor.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				String before = editor.getText().substring(0, editor.getCaretPosition()).trim();
				boolean afterOperator = before.matches(".*(=|<|>)$");
				showPopup(form, editor, params, afterOperator);
			}
		});
		showPopup(form, editor, params, false);
	}

	/** Shows the popup under the editor's caret. */
	private static void showPopup(SystemForm form, JTextPane editor, List<ParamData> params, boolean values) {
		Rectangle caret;
		try {
			caret = editor.modelToView2D(editor.getCaretPosition()).getBounds();
		} catch (BadLocationException e) {
			caret = new Rectangle();
		}
		CustomViewImpl.get().showView(form, editor, caret.x, caret.y + caret.height, params, values);
	}

	private static ParamData param(String name, int type, String... values) {
		Parameter p = new Parameter(name);
		p.setParamType(type);
		for (String v : values)
			p.addValue(v);
		return new ParamData(p);
	}
}
