/*
 * Drives the singleton popup of the constraint editor in a visible SystemForm, acting as a user
 * who clicks its entries. setUp binds the popup, through setVariables, to the editor, its
 * document, the parameters by name and the message label; this binding must happen before any
 * showView. Each test fills the editor and shows the popup, then clicks list rows with dispatched
 * mouse events. It then checks the editor text, which operator buttons are enabled and the message
 * label. All Swing work goes through edt, so each assertion sees finished updates. tearDown hides
 * the popup and disposes the form.
 */
package edu.torvilio.cse.fireeye.gui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.gui.SystemForm;
import edu.torvilio.cse.fireeye.gui.model.ParamData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Picks in the constraint editor's popup, as a user clicks them (needs a display). */
public class CustomViewImplTest {

	private SystemForm form;
	private JTextPane editor;
	// shown sorted: Memory (type 0), OS (type 1)
	private final List<ParamData> params = new ArrayList<ParamData>();

	@Before
	public void setUp() throws Exception {
		HashMap<String, ParamData> map = new HashMap<String, ParamData>();
		// Both ParamData objects go in the list and in the map keyed by name; the popup orders
		// them by name, putting Memory in row 0.
		for (ParamData p : Arrays.asList(param("OS", 1, "Linux", "Windows"), param("Memory", 0, "4", "8"))) {
			params.add(p);
			map.put(p.getParamName(), p);
		}
		edt(() -> {
			form = new SystemForm();
			editor = form.getConstraintEditor();
			CustomViewImpl.setVariables(editor, (AbstractDocument) editor.getDocument(), map,
					form.getConstraintMsgLabel());
			form.setVisible(true);
		});
	}

	@After
	public void tearDown() throws Exception {
		edt(() -> {
			CustomViewImpl.get().hideView();
			form.dispose();
		});
	}

	@Test
	public void pickedParameterIsInsertedAndSetsOperatorsForItsType() throws Exception {
		show("", false);
		// Row 0 is Memory. It is inserted with a trailing space and closes the popup, and being
		// type 0, it enables ordering operators such as < besides =.
		click(0, 0);
		assertEquals("Memory ", editor.getText());
		assertTrue(button("<").isEnabled() && button("=").isEnabled());
		assertFalse(popupVisible());

		show("Memory = 4 && ", false);
		// After "&&", row 1 inserts OS. Being type 1, it enables != but not <.
		click(0, 1);
		assertEquals("Memory = 4 && OS ", editor.getText());
		assertTrue(button("!=").isEnabled());
		assertFalse(button("<").isEnabled());
	}

	@Test
	public void pickedValueIsQuotedOnlyForType1() throws Exception {
		show("OS = ", true);
		// Clicking OS in the parameter list fills the value list with Linux and Windows.
		click(0, 1); // OS: its values are listed
		// Row 1 is Windows, which is quoted because OS is type 1. After a value, && becomes
		// enabled and = does not.
		click(1, 1);
		assertEquals("OS = \"Windows\" ", editor.getText());
		assertTrue(button("&&").isEnabled());
		assertFalse(button("=").isEnabled());

		show("Memory = ", true); // Memory preselected
		click(1, 1);
		// The numeric value is inserted bare, with no quotes and no trailing space.
		assertEquals("Memory = 8", editor.getText());
	}

	@Test
	public void refusedInsertionLeavesEditorAndSaysWhy() throws Exception {
		show("OS ", false);
		// A second parameter right after "OS " is refused. The editor is unchanged and the label
		// gives the reason.
		click(0, 0);
		assertEquals("OS ", editor.getText());
		assertTrue(form.getConstraintMsgLabel().getText().startsWith("Parameter Memory can only"));

		show("Memory = ", true);
		click(0, 1);
		// The value list now shows OS values while the editor text is about Memory, so picking
		// Linux is refused by name.
		click(1, 0);
		assertEquals("Memory = ", editor.getText());
		assertEquals("Linux is not a value of Memory", form.getConstraintMsgLabel().getText());
	}

	@Test
	public void typeComboUpdatesDisplayField() throws Exception {
		edt(() -> form.getParamTypeCombo().setSelectedIndex(1));
		assertEquals("String", form.getSelectParamDisplay().getText());
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownSortTypeIsRejected() {
		// DisplayItemComparator.get throws IllegalArgumentException for sort type 2.
		DisplayItemComparator.get(2);
	}

	private static ParamData param(String name, int type, String... values) {
		Parameter p = new Parameter(name);
		p.setParamType(type);
		for (String v : values)
			p.addValue(v);
		return new ParamData(p);
	}

	/** Puts the text into the editor, caret at its end, and shows the popup. */
	private void show(String text, boolean showValue) throws Exception {
		edt(() -> {
			editor.setText(text);
			editor.setCaretPosition(text.length());
			// The popup is placed at offset (0, 20), with the given parameters, and shows the
			// value list only when showValue is true.
			CustomViewImpl.get().showView(form, editor, 0, 20, params, showValue);
		});
	}

	/** Clicks row of the popup's parameter list (0) or value list (1). */
	private void click(int list, int row) throws Exception {
		edt(() -> {
			// find walks components depth first in child order, which puts the parameter list
			// before the value list.
			JList l = find(popup(), JList.class).get(list);
			Rectangle r = l.getCellBounds(row, row);
			// The click lands 2 pixels inside the cell's bounds; a row with no cell makes
			// getCellBounds null and the click fail.
			l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false));
		});
	}

	/**
	 * Takes the first visible JWindow as the popup, so another visible JWindow would be mistaken
	 * for it.
	 */
	private static Window popup() {
		for (Window w : Window.getWindows())
			if (w instanceof JWindow && w.isVisible())
				return w;
		throw new AssertionError("no popup shown");
	}

	private boolean popupVisible() {
		return Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JWindow && w.isVisible());
	}

	private AbstractButton button(String text) {
		// get() throws if no button in the form carries the text.
		return find(form, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	/**
	 * Collects matches in the whole subtree, not counting c itself, in depth-first child order.
	 */
	private static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}

	private static void edt(Runnable r) throws Exception {
		// invokeAndWait blocks until r has run on the event thread and rethrows its failure
		// wrapped; it must be called from the test thread.
		SwingUtilities.invokeAndWait(r);
	}
}
