package vn.synovo.gamedt.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;

import vn.synovo.gamedt.activity.LoginActivity;

@SuppressLint("NewApi") 
public class ChangeFragment {
	/**Thay đổi Fragment
	 * @param activity Activity cha
	 * @param fragment Fragemnt cần thay thế
	 * @param idFramelayout ID Framelayout thành phần holder fragemnt
	 * @param tagFragment tag đặt tên  cho presentContainer vừa thay vào 
	 * @param animationes Animation ẩn hiện
	 */
	public static void changeFragment(ActionBarActivity activity, Fragment fragment, int idFramelayout, String tagFragment,
			int... animationes) {	
		
		FragmentManager fragmentManager = activity
				.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
			// Custom animations apply only when at least four resources are given (enter, exit,
			// pop enter, pop exit); fewer are ignored. The replace and commit below always run,
			// whatever this check decides.
			if(animationes != null)
				if (animationes.length > 3)
					transaction.setCustomAnimations(animationes[0],
						animationes[1], animationes[2], animationes[3]);
					transaction.replace(idFramelayout, fragment, tagFragment);
					transaction.commit();		
	}

	public static void changeFragmentByTag(ActionBarActivity activity , int idFragmentLayout ,Bundle paramstFragment){
		
	}
	
	/**
	 * Opens LoginActivity with the given intent_type and optional extras, then finishes the
	 * calling activity so it leaves the back stack.
	 */
	public static void moveLoginActivity(Activity activty,String intentType,Bundle bundle){
		Intent intent = new Intent();
		intent.setClass(activty, LoginActivity.class);
		intent.putExtra("intent_type", intentType);
		if(bundle!=null)
		intent.putExtras(bundle);
		activty.startActivity(intent);
		activty.finish();
		
	}
	
}
