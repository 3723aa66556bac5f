/*
 * Callback contract: one method that is passed a single boolean.
 */
package vn.synovo.gamedt.interfaces;

public interface OnSoundChangeListener {
   public void onSoundChange(boolean isChecker);
}
