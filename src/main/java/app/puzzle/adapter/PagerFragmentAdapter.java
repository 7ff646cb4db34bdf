/*
 * Supplies a ViewPager with fragments from a fixed list, one page per entry; a null list gives no
 * pages.
 */
package app.puzzle.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class PagerFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public PagerFragmentAdapter(@NonNull FragmentManager fm, List<Fragment> fragments) {
        // Only the visible page's fragment is resumed; the others are held at STARTED.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


}
