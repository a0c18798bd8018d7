/*
 * Holds the state of one parameter popup: the caller component, a position, the item list and a
 * showValue flag. Show and hide requests are passed to a CustomPopup that the constructor creates
 * and links back to this layout. addValuesScrollData reopens the popup on the list stored by
 * setData under the title "Parameters", so setData must be called before it.
 */
package edu.torvilio.cse.fireeye.gui.controls;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ListSelectionListener;

public class CustomLayout {

    public static final int COMPLETION_ITEM_HEIGHT = 16;

    static final int POPUP_VERTICAL_GAP = 1;

	private final CustomPopup customPopup;

	private JComponent callerComponent;

    private List data;

    private int xPos;

    private int yPos;

    private boolean showValue = false;

    /**
     * Shared by every instance. CustomViewImpl.showView writes the size of a non-null list here,
     * and a null list leaves the previous value in place.
     */
    public static int DATA_SIZE = 0;

	public CustomLayout() {
		this.customPopup = new CustomPopup();
		// The popup gets its back reference to this layout before any show call can reach it.
		this.customPopup.setLayout(this);
	}

	public void showCustomView(List data, String title, ListSelectionListener listSelectionListener,
			int selectedIndex, boolean showVal) {
		this.customPopup.show(data, title, listSelectionListener, selectedIndex, showVal);
	}

	public void addValuesScrollData(ListSelectionListener listSelListener, boolean showVal, int selIndex) {
		this.customPopup.show(this.data, "Parameters", listSelListener, selIndex, showVal);
	}

	/**
	 * Returns true only when the popup was visible and has now been hidden. The value scroll pane
	 * is reset only when the field set through setShowValue is true; the showVal flag passed to
	 * the show methods does not affect this.
	 */
	public boolean hideCustomView() {
		if (this.customPopup.isVisible()) {
			this.customPopup.hide();
			this.customPopup.resetParamScrollPane();
			if (this.showValue)
				this.customPopup.resetValueScrollPane();
			return true;
		} else {
			return false;
		}
	}

	public boolean isCompletionVisible() {
		return this.customPopup.isVisible();
	}

	public CustomDisplayItem getSelectedCompletionItem() {
		return this.customPopup.getSelectedCompletionItem();
	}

	public int getSelectedIndex() {
		return this.customPopup.getSelectedIndex();
	}

	public JComponent getCallerComponent() {
		return this.callerComponent;
	}

	public void setCallerComponent(JComponent callerComponent) {
		this.callerComponent = callerComponent;
	}

    public int getXPos() {
        return xPos;
    }

    public void setXPos(int xPos) {
        this.xPos = xPos;
    }

    public int getYPos() {
        return yPos;
    }

    public void setYPos(int yPos) {
        this.yPos = yPos;
    }

    public boolean isShowValue() {
        return showValue;
    }

    public void setShowValue(boolean showValue) {
        this.showValue = showValue;
    }

    public void setData(List data) {
        this.data = data;
    }

    public List getData() {
        return this.data;
    }
}
