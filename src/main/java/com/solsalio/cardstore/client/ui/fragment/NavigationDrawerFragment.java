package com.solsalio.cardstore.client.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsalio.cardstore.R;

/**
 * 侧滑菜单：每一项的 tag 指明要打开的页面
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position, View view);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ViewGroup mMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMenu = (ViewGroup) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        for (int i = 0; i < mMenu.getChildCount(); i++) {
            mMenu.getChildAt(i).setOnClickListener(this);
        }
        return mMenu;
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();
    }

    @Override
    public void onClick(View v) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(mMenu.indexOfChild(v), v);
        }
    }
}
