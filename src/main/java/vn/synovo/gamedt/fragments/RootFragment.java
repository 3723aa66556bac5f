package vn.synovo.gamedt.fragments;

import android.support.v4.app.Fragment;

/**
 * root fragment, class gốc
 */
public class RootFragment extends Fragment {
}
