/*
 * Pages through a list of Module objects, building each page with CategoryFragment.newInstance; no
 * page titles are given, so the base PagerAdapter's null title applies.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.fragments2.CategoryFragment;
import app.model.Module;

import java.util.ArrayList;

public class MasterclassPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Module> items;

    public MasterclassPagerAdapter(FragmentManager manager, ArrayList<Module> items) {
        super(manager);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int i) {
        return CategoryFragment.newInstance(items.get(i));
    }
}
