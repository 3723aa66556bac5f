/*
 * Callback contract: a single method taking no arguments and returning nothing.
 */
package vn.synovo.gamedt.interfaces;

public interface UIDoing {
	public void doSomeThing();
}
