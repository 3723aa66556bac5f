/*
 * Callback contract: a single method taking one untyped Object argument.
 */
package vn.synovo.gamedt.interfaces;

public interface OnDataSearchSelectRelustLinstener {
   public void onDataSearchSelectRelust(Object data);
}
