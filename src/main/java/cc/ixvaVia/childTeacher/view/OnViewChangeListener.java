/*
 * Callback interface with one method that receives a single int value.
 */
package cc.ixvaVia.childTeacher.view;

public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
