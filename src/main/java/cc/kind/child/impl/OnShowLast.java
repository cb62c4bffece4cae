/*
 * Callback that asks for more list data when the last row is shown.
 */
package cc.kind.child.impl;

public interface OnShowLast {
	public void onShowLast(int offset);
}
