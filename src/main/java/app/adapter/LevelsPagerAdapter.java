/*
 * Builds one LevelPageFragment per Chapter and titles each page with the chapter's subtitle.
 * Chapters whose numeric title exceeds maxLevel still get a page, so the page count always equals
 * the list size.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.fragments2.LevelPageFragment;
import app.model.Chapter;

import java.util.ArrayList;

public class LevelsPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Chapter> items;
    private int maxLevel = 0;

    public LevelsPagerAdapter(FragmentManager manager, ArrayList<Chapter> items, int maxLevel) {
        super(manager);
        this.items = items;
        this.maxLevel = maxLevel;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    // Chapters above the max level get a page without a chapter
    @Override
    public Fragment getItem(int i) {
        // The title must parse as an integer or parseInt throws NumberFormatException; with
        // maxLevel 3, title "3" gets its chapter while "4" gets a page built from null.
        if(Integer.parseInt(items.get(i).getTitle()) <= maxLevel) {
            return LevelPageFragment.newInstance(items.get(i));
        }else{
            return LevelPageFragment.newInstance(null);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getSubtitle();
    }
}
