/*
 * Callback contract: one method that is passed an Android Bundle.
 */
package vn.synovo.gamedt.interfaces;

import android.os.Bundle;

public interface OnDialogDimissListener {
	public void onDialogDimiss(Bundle bundle);
}
