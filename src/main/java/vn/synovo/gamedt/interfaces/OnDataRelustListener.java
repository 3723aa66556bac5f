/*
 * Callback contract: a single method taking one untyped Object argument.
 */
package vn.synovo.gamedt.interfaces;

public interface OnDataRelustListener {
	void onDataRelust(Object data);
}
