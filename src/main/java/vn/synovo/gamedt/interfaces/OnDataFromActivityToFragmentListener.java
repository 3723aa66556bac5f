/*
 * Callback contract: a single method taking one untyped Object argument.
 */
package vn.synovo.gamedt.interfaces;

public interface OnDataFromActivityToFragmentListener {
	void onDataFromActivity(Object data);
}
