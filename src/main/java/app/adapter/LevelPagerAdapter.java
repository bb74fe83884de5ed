/*
 * Supplies a view pager with one ModulePageFragment per Question, passing each the same language
 * string. Page titles come from AppUtils2.getTextAfterSpace applied to the question's answer.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.fragments2.ModulePageFragment;
import app.model.Question;

import it.talrilin.app.common.AppUtils2;

import java.util.ArrayList;

public class LevelPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Question> items;
    /**
     * Handed unchanged to every page; it is fixed for the adapter's lifetime.
     */
    private String language;

    public LevelPagerAdapter(FragmentManager manager, ArrayList<Question> items, String language) {
        super(manager);
        this.items = items;
        this.language = language;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int i) {
        return ModulePageFragment.newInstance(items.get(i), language);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return AppUtils2.getTextAfterSpace(items.get(position).getAnswer());
    }
}
