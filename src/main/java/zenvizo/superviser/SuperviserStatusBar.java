/*
 * Status bar laid out left to right in three etched-border sections: a read-only status text
 * field, a right-aligned filter text field and a connection icon. initialize builds these
 * sections. setFilter, getFilter and setConnected then change their content, so they need
 * initialize to have run first.
 */
package zenvizo.superviser;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import zenvizo.ui.JBStatusBar;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

class SuperviserStatusBar extends JBStatusBar {

	protected JTextField  commFld;
	protected JLabel connectedLabel;
	protected JTextField  filterFld;
	protected ImageIcon connectedIcon;
	protected ImageIcon disconnectedIcon;

	SuperviserStatusBar() {
		super(true);
	}

	/**
	 * Returning false keeps the status bar from ever taking keyboard focus.
	 */
	public boolean isFocusable() {
		return false;
	}

	protected void initialize() {

		connectedIcon    = UIConstant.JWTResLoader.getImageIcon("connectedIcon");
		disconnectedIcon = UIConstant.JWTResLoader.getImageIcon("disconnectedIcon");

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.setBorder(new CompoundBorder(UIConstant.loweredEtchedBorder, UIConstant.emptyBorder3));
		statusFld = createStatusFld(len);
		p.add(statusFld);
		p.add(Box.createHorizontalGlue());
		add(p);

		p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.setBorder(new CompoundBorder(UIConstant.loweredEtchedBorder, UIConstant.emptyBorder3));
		// The filter field is built by StatusField with this bar and 200 as arguments; its text is
		// right-aligned, with the glue pushing it to the right edge.
		filterFld = new StatusField(this, 200);
		filterFld.setBorder(new EmptyBorder(2, 2, 2, 2));
		filterFld.setHorizontalAlignment(SwingConstants.RIGHT);
		p.add(Box.createHorizontalGlue());
		p.add(filterFld);
		add(p);

		JComponent connectedIconComponent = new JPanel();
		connectedIconComponent.setLayout(new BoxLayout(connectedIconComponent, BoxLayout.X_AXIS));
		connectedIconComponent.setBorder(new CompoundBorder(UIConstant.loweredEtchedBorder, UIConstant.emptyBorder3));
		// Shows the disconnected icon until setConnected(true) is called.
		connectedLabel = new JLabel(disconnectedIcon);
		connectedIconComponent.add(connectedLabel);
		add(connectedIconComponent);
	}

	void setFilter(String s) {
		filterFld.setText(s);
	}

	String getFilter() {
		return filterFld.getText();
	}

	/**
	 * Only the icon is swapped; the validate and repaint make the change show at once.
	 */
	void setConnected(boolean b) {
		if (b) {
			connectedLabel.setIcon(connectedIcon);
		}
		else {
			connectedLabel.setIcon(disconnectedIcon);
		}
		validate();
		repaint();
	}

	protected JTextField createStatusFld(int len) {
		// Read-only, transparent and borderless, so the field looks like a plain label while its
		// text can still be selected.
		JTextField tf = UIFactory.CreateTextField("", len);
		tf.setEditable(false);
		tf.setOpaque(false);
		tf.setBorder(new EmptyBorder(0,0,0,0));
		tf.setAlignmentX(LEFT_ALIGNMENT);
		return tf;
	}

}
