/*
 * Callback contract: one method that is passed a game id String.
 */
package vn.synovo.gamedt.interfaces;

public interface OnGameCurrentSelectListener {
	public void onGameCurrentSelect(String idGame);
}
