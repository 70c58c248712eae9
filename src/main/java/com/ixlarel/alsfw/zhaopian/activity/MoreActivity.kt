/*
 * Builds a screen of photo-list tabs with a search box and an ad slot. init turns each type into a
 * PhotoListFragment page on the ViewPager through TabPagerAdapter. setupWithViewPager then creates
 * one tab per page, and setupTab gives each tab a custom title-and-icon view. A tab listener
 * restyles tabs through updateTab as the selection changes. A non-empty search submission opens
 * SearchResultActivity with the keyword.
 */
package com.ixlarel.alsfw.zhaopian.activity

import android.text.TextUtils
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.ixlarel.alsfw.zhaopian.R
import com.ixlarel.alsfw.zhaopian.adapter.TabPagerAdapter
import com.ixlarel.alsfw.zhaopian.base.BaseActivity
import com.ixlarel.alsfw.zhaopian.base.BaseFragment
import com.ixlarel.alsfw.zhaopian.fragment.PhotoListFragment
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import kotlinx.android.synthetic.main.activity_more.*
import org.jetbrains.anko.startActivity

class MoreActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_more
    }

    override fun init() {
        val titleList = arrayListOf("签证", "寸照", "考试", "采集", "证件")
        // Paired by index with titleList: tab i shows titleList[i] and holds the fragment for type
        // typeList[i], so the "签证" tab loads type 5. Reorder both lists together.
        val typeList = arrayListOf(5, 1, 2, 4, 3)
        val fragmentList = mutableListOf<BaseFragment>()
        // Each page gets its own fragment instance, so the pager holds five pages in typeList
        // order.
        typeList.forEach { type ->
            val fragment = PhotoListFragment.newInstance(type)
            fragmentList.add(fragment)
        }


        val tabAdapter =
            TabPagerAdapter(
                supportFragmentManager,
                fragmentList
            )
        vp.adapter =tabAdapter

        // This must run before setupTab, because setupWithViewPager creates the tabs that getTabAt
        // reads. If titleList were longer than fragmentList, getTabAt would return null and the !!
        // would throw.
        tl_more.setupWithViewPager(vp)

        titleList.forEachIndexed { i, s ->
            setupTab(i, s)
        }
        // The listener is attached only after setupTab, so the first tab's selected look comes
        // from setupTab's position-0 branch, not from onTabSelected.
        tl_more.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                tab.updateTab(true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.updateTab(false)
            }
        })
        // Returning false leaves the editor action unhandled. An empty keyword therefore does
        // nothing, and only a non-empty search hides the keyboard and consumes the action.
        edtSearch.setOnEditorActionListener{v, actionId, event->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val keyword = edtSearch.text.toString()
                if (TextUtils.isEmpty(keyword)) {
                    return@setOnEditorActionListener false
                }
                QMUIKeyboardHelper.hideKeyboard(edtSearch)
                openSearchResult(keyword)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false}
        loadAd(flAd)
    }

    /**
     * The custom view replaces the tab's default text. updateTab later looks up tv_item and
     * tab_img inside this view, so both ids must exist in item_more_tab.
     */
    private fun setupTab(position: Int, title: String) {
        val tabItem = tl_more.getTabAt(position)!!
        tabItem.setCustomView(R.layout.item_more_tab)
        val tvTitle = tabItem.customView!!.findViewById<TextView>(R.id.tv_item)
        val imgTab = tabItem.customView!!.findViewById<ImageView>(R.id.tab_img)
        tvTitle.text = title
        if (position == 0) {
            tvTitle.isSelected = true
            imgTab.setImageResource(R.mipmap.icon_type_sel)
        } else {
            imgTab.setImageResource(R.mipmap.icon_bg_nor)
        }
    }

    private fun TabLayout.Tab.updateTab(isSelected: Boolean) {
        val tvTitle = customView!!.findViewById<TextView>(R.id.tv_item)
        val imgTab = customView!!.findViewById<ImageView>(R.id.tab_img)
        if (isSelected) {
            tvTitle.isSelected = true
            imgTab.setImageResource(R.mipmap.icon_type_sel)
        } else {
            imgTab.setImageResource(R.mipmap.icon_bg_nor)
            tvTitle.isSelected = false
        }
    }

    private fun openSearchResult(content: String) {
        // The keyword is passed as the extra "words".
        startActivity<SearchResultActivity>("words" to content)
    }
}
