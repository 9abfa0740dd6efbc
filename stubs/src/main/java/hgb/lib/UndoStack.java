// Stand-in for the framework class of the same name: an undo/redo history of copies.
package hgb.lib;

import java.util.ArrayList;

public class UndoStack<T extends UndoStack.Undoable<T>> {

	public interface Undoable<T> {
		T getClone();
	}

	private final ArrayList<T> states = new ArrayList<>();
	/** Number of entries before the current state; the entries from here on are for redo. */
	private int position = 0;

	public void addState(T state) {
		while (states.size() > position) states.remove(states.size() - 1);
		states.add(state.getClone());
		position = states.size();
	}

	public T performUndo(T current) {
		if (position == states.size()) states.add(current.getClone());
		position--;
		return states.get(position).getClone();
	}

	public T performRedo() {
		position++;
		return states.get(position).getClone();
	}

	public boolean isUndoAvailable() {
		return position > 0;
	}

	public boolean isRedoAvailable() {
		return position < states.size() - 1;
	}
}
