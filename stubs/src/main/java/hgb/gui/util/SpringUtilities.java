// Stand-in for the framework class of the same name: lays out a SpringLayout container as a grid.
package hgb.gui.util;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

public class SpringUtilities {
	private SpringUtilities() {}

	/**
	 * Puts the container's components (added row by row) into a grid whose columns are as wide as
	 * their widest cell and whose rows are as high as their highest cell.
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad) {
		SpringLayout layout = (SpringLayout) parent.getLayout();
		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; c++) {
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++) width = Spring.max(width, cell(parent, layout, r, c, cols).getWidth());
			for (int r = 0; r < rows; r++) {
				SpringLayout.Constraints constraints = cell(parent, layout, r, c, cols);
				constraints.setX(x);
				constraints.setWidth(width);
			}
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}
		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++) {
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++) height = Spring.max(height, cell(parent, layout, r, c, cols).getHeight());
			for (int c = 0; c < cols; c++) {
				SpringLayout.Constraints constraints = cell(parent, layout, r, c, cols);
				constraints.setY(y);
				constraints.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}
		SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
		parentConstraints.setConstraint(SpringLayout.SOUTH, y);
		parentConstraints.setConstraint(SpringLayout.EAST, x);
	}

	private static SpringLayout.Constraints cell(Container parent, SpringLayout layout, int row, int col, int cols) {
		Component component = parent.getComponent(row * cols + col);
		return layout.getConstraints(component);
	}
}
