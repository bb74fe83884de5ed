/*
 * Feeds a view pager one page per Exercise in the given list, building each page with
 * ActivityRowFragment.newInstance and titling it with the exercise's audio value; the list is held
 * by reference, so count and titles follow its current contents.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.activity.ui.ActivityRowFragment;
import app.model.Exercise;

import java.util.ArrayList;

public class ActivitiesPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Exercise> items;

    public ActivitiesPagerAdapter(FragmentManager manager, ArrayList<Exercise> items) {
        super(manager);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int i) {
        return ActivityRowFragment.newInstance(items.get(i));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getAudio();
    }
}
