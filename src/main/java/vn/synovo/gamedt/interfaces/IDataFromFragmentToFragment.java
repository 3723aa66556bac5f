package vn.synovo.gamedt.interfaces;

import android.os.Bundle;

/**
 * used send param from fragment->fragment
 */
public interface IDataFromFragmentToFragment {
	/**
	 * Receives a Bundle of parameters passed from one fragment to another.
	 */
	public void onParamFromFragment(Bundle param);
}
