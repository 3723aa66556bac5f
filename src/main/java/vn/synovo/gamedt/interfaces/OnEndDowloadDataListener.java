/*
 * Callback contract: one method with no arguments and no result.
 */
package vn.synovo.gamedt.interfaces;

public interface OnEndDowloadDataListener {
	public void onEndDowloadData();
}
