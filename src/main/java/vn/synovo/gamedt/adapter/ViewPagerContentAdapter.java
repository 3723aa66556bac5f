/*
 * Feeds a pager a fixed three pages taken by position from a fragment list the caller supplies.
 * Before a fragment is handed out, it receives a bundle with its page index and the game id. Page
 * titles come from string resources. Returning POSITION_NONE from getItemPosition makes the pager
 * treat every page as gone when notifyDataSetChanged is called, so it instantiates each page
 * again.
 */
package vn.synovo.gamedt.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import vn.synovo.gamedt.R;

public class ViewPagerContentAdapter extends FragmentPagerAdapter {
    /**
     * The page count is fixed here and is not read from the list's size, so the list needs at
     * least three fragments.
     */
    private final int COUNT_FRAGMENT = 3;
    private Activity activity;
    private String IDGame;
    private List<Fragment> listFragmnet;

    public ViewPagerContentAdapter(Activity activity, FragmentManager fm, List<Fragment> listFrg, String IDGame) {
        super(fm);
        this.activity = activity;
        this.IDGame = IDGame;
        this.listFragmnet = listFrg;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a fresh bundle with IndexPage set to the position and id set to the
        // game id given to the constructor.
        Bundle paramst = new Bundle();
        paramst.putInt("IndexPage", position);
        paramst.putString("id", IDGame);
        Fragment fragmentConten = listFragmnet.get(position);
        fragmentConten.setArguments(paramst);
        return fragmentConten;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return COUNT_FRAGMENT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0, 1 or 2 falls through the switch and returns null.
        String titleTab = null;
        switch (position) {
            case 0:
                titleTab = activity.getResources().getString(R.string.title_tap_one);
                break;
            case 1:
                titleTab = activity.getResources().getString(R.string.title_tab_tow);
                break;
            case 2:
                titleTab = activity.getResources().getString(R.string.title_tab_theree);
                break;
        }
        return titleTab;
    }

}
