package edu.torvilio.cse.fireeye.gui.controls;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

/**
 * The window CustomLayout shows under its caller component at (xPos, yPos + POPUP_VERTICAL_GAP):
 * a titled list of the items, ordered with DisplayItemComparator, and, when values are shown, the
 * values of the selected item beside it. A click on an item calls its paramAddAction, a click on a
 * value closes the popup and calls the item's valueAddAction.
 */
public class CustomPopup {

	private static final int MAX_VISIBLE_ROWS = 10;

	private CustomLayout layout;

	private JWindow window;

	private final JLabel titleLabel = new JLabel();

	private final JList paramList = new JList();

	private final JList valueList = new JList();

	private final JScrollPane paramScrollPane = new JScrollPane(paramList);

	private final JScrollPane valueScrollPane = new JScrollPane(valueList);

	private List<CustomDisplayItem> items = new ArrayList<CustomDisplayItem>();

	private boolean showValue;

	private ListSelectionListener listener;

	public CustomPopup() {
		paramList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		valueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		paramList.setFixedCellHeight(CustomLayout.COMPLETION_ITEM_HEIGHT);
		valueList.setFixedCellHeight(CustomLayout.COMPLETION_ITEM_HEIGHT);
		paramList.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				CustomDisplayItem item = (CustomDisplayItem) value;
				super.getListCellRendererComponent(list, item.getLeftDisplayText(), index, isSelected,
						cellHasFocus);
				JPanel cell = new JPanel(new BorderLayout(12, 0));
				cell.setBackground(getBackground());
				JLabel right = new JLabel(item.getRightDisplayText());
				right.setForeground(isSelected ? getForeground() : java.awt.Color.GRAY);
				cell.add(this, BorderLayout.CENTER);
				cell.add(right, BorderLayout.EAST);
				return cell;
			}
		});
		paramList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int index = paramList.locationToIndex(e.getPoint());
				if (index >= 0)
					pickParam(index);
			}
		});
		valueList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int index = valueList.locationToIndex(e.getPoint());
				if (index >= 0)
					pickValue(index);
			}
		});
	}

	public void setLayout(CustomLayout layout) {
		this.layout = layout;
	}

	/**
	 * Shows the items of data (null shows none) under title. selIndex selects an item, -1 none;
	 * with showVal the values of the selected item are listed beside.
	 */
	public void show(List data, String title, ListSelectionListener listSelListener, int selIndex,
			boolean showVal) {
		this.items = new ArrayList<CustomDisplayItem>();
		if (data != null)
			this.items.addAll(data);
		Collections.sort(this.items, DisplayItemComparator.get(DisplayItemComparator.PRIORITY_SORT_TYPE));
		this.showValue = showVal;

		if (this.listener != null) {
			paramList.removeListSelectionListener(this.listener);
			valueList.removeListSelectionListener(this.listener);
		}
		titleLabel.setText(title);
		paramList.setListData(this.items.toArray());
		paramList.setVisibleRowCount(Math.max(1, Math.min(CustomLayout.DATA_SIZE, MAX_VISIBLE_ROWS)));
		if (selIndex >= 0 && selIndex < this.items.size())
			paramList.setSelectedIndex(selIndex);
		if (showVal && paramList.getSelectedIndex() >= 0) {
			List values = this.items.get(paramList.getSelectedIndex()).getValues();
			valueList.setListData(values.toArray());
			valueList.setVisibleRowCount(Math.max(1, Math.min(values.size(), MAX_VISIBLE_ROWS)));
			valueScrollPane.setVisible(true);
		} else {
			resetValueScrollPane();
		}
		this.listener = listSelListener;
		if (listSelListener != null) {
			paramList.addListSelectionListener(listSelListener);
			valueList.addListSelectionListener(listSelListener);
		}

		JComponent caller = layout.getCallerComponent();
		if (window == null) {
			window = new JWindow(caller == null ? null : SwingUtilities.getWindowAncestor(caller));
			// clicks in the popup leave the focus in the editor
			window.setFocusableWindowState(false);
			JPanel content = new JPanel(new BorderLayout());
			content.setBorder(BorderFactory.createLineBorder(java.awt.Color.GRAY));
			titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
			content.add(titleLabel, BorderLayout.NORTH);
			content.add(paramScrollPane, BorderLayout.CENTER);
			content.add(valueScrollPane, BorderLayout.EAST);
			window.setContentPane(content);
		}
		Point pos = new Point(layout.getXPos(), layout.getYPos() + CustomLayout.POPUP_VERTICAL_GAP);
		if (caller != null && caller.isShowing())
			SwingUtilities.convertPointToScreen(pos, caller);
		window.pack();
		window.setLocation(pos);
		window.setVisible(true);
	}

	public boolean isVisible() {
		return window != null && window.isVisible();
	}

	public void hide() {
		if (window != null)
			window.setVisible(false);
	}

	public void resetParamScrollPane() {
		paramList.clearSelection();
		paramScrollPane.getVerticalScrollBar().setValue(0);
	}

	public void resetValueScrollPane() {
		valueList.setListData(new Object[0]);
		valueScrollPane.setVisible(false);
	}

	public CustomDisplayItem getSelectedCompletionItem() {
		int index = paramList.getSelectedIndex();
		return index < 0 ? null : this.items.get(index);
	}

	public int getSelectedIndex() {
		return paramList.getSelectedIndex();
	}

	/**
	 * The index is the item's place in the ordered list, which show orders the same way again.
	 */
	private void pickParam(int index) {
		CustomDisplayItem item = this.items.get(index);
		if (!this.showValue)
			layout.hideCustomView();
		item.paramAddAction(this.showValue, index);
	}

	private void pickValue(int index) {
		CustomDisplayItem item = getSelectedCompletionItem();
		if (item == null)
			return;
		String value = (String) item.getValues().get(index);
		layout.hideCustomView();
		item.valueAddAction(value);
	}
}
