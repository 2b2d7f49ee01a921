/*
 * Keeps final references to a RecyclerTabLayout and an InfiniteViewPager supplied by the subclass
 * constructor. Nothing here connects the tabs to the pager, so callers do that.
 */
package app.chat.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import cc.cuichanghao.library.InfiniteViewPager;
import cc.cuichanghao.library.RecyclerTabLayout;

public abstract class TabPagerBindingBase extends ViewDataBinding  {

    public final RecyclerTabLayout tabLayout;

    public final InfiniteViewPager viewPager;

    protected TabPagerBindingBase(final Object extraMessages, final View root, final int rotateId, final RecyclerTabLayout tabLayout, final InfiniteViewPager viewPager) {

        super(extraMessages, root, rotateId);

        this.tabLayout = tabLayout;

        this.viewPager = viewPager;

    }

}
