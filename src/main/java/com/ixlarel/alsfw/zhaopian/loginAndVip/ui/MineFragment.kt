/*
 * Shows the "mine" tab: the user name header, a VIP entry and a settings list. initViews registers
 * for EventBus first, so a later UserEvent re-runs refreshLoginState and updates the name. Each
 * list row is a mipmap id that serves both as its icon and as the key the click handler matches
 * on. The notice row is added only when AppConfig.opNoticeState() is true. Clicking it flips
 * AppConfig.isNoticeOpen and swaps the row's icon in place.
 */
package com.ixlarel.alsfw.zhaopian.loginAndVip.ui

import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.ixlarel.alsfw.zhaopian.R
import com.ixlarel.alsfw.zhaopian.activity.AboutUsActivity
import com.ixlarel.alsfw.zhaopian.activity.PrivacyActivity
import com.ixlarel.alsfw.zhaopian.adapter.MineAdapter
import com.ixlarel.alsfw.zhaopian.ad.AppConfig
import com.ixlarel.alsfw.zhaopian.base.BaseFragment
import com.ixlarel.alsfw.zhaopian.helper.ServiceHelper
import com.ixlarel.alsfw.zhaopian.loginAndVip.model.UserEvent
import com.ixlarel.alsfw.zhaopian.manager.UserManager
import kotlinx.android.synthetic.main.login_mine.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class MineFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.login_mine
    }

    override fun initViews() {
        registerEventBus()
        refreshLoginState()
        // Logged-in users go to UserActivity. Others go to RegisterActivity with false here, while
        // the VIP icon passes true.
        tvName.setOnClickListener{
            if (UserManager.getInstance().isLogin()){
                requireActivity().startActivity<UserActivity>()
            }else{
                RegisterActivity.start(context,false)
            }
        }
        ivVip.setOnClickListener {
            if (UserManager.getInstance().isLogin()){
                requireActivity().startActivity<VipActivity>()
            }else{
                RegisterActivity.start(context,true)
            }
        }

        // Rows are matched by icon id, not by index. Adding or reordering rows keeps the clicks
        // correct, but two rows with the same id would run the same branch.
        val itemList = arrayListOf(
            R.mipmap.login_mine_personal,
            R.mipmap.icon_set_about_us,
            R.mipmap.icon_set_online_server,
            R.mipmap.icon_set_privacy_policy,
            R.mipmap.icon_set_user_agreement)
        // The notice row is always appended last. Its starting icon reflects the stored
        // isNoticeOpen value, so it can be either the open or the close id.
        val isNotice = AppConfig.opNoticeState()
        if (isNotice) {
            if (AppConfig.isNoticeOpen()) {
                itemList.add(R.mipmap.icon_set_notice_open)
            } else {
                itemList.add(R.mipmap.icon_set_notice_close)
            }
        }
        val mineAdapter = MineAdapter(itemList)
        mineAdapter.setOnItemClickListener{ _, _, position ->
            when (mineAdapter.getItem(position)) {
                R.mipmap.login_mine_personal ->{
                    if (UserManager.getInstance().isLogin()){
                        requireActivity().startActivity<UserActivity>()
                    }else{
                        RegisterActivity.start(context,false)}
                }
                R.mipmap.icon_set_about_us ->{
                    requireActivity().startActivity<AboutUsActivity>()}
                R.mipmap.icon_set_online_server-> ServiceHelper.openOnlineService(mContext)
                R.mipmap.icon_set_privacy_policy->{
                    PrivacyActivity.launch(activity,0)
                }
                R.mipmap.icon_set_user_agreement->{
                    PrivacyActivity.launch(activity,1)
                }
                R.mipmap.icon_set_notice_open, R.mipmap.icon_set_notice_close->{
                    // 按当前设置切换个性化推荐
                    if (AppConfig.isNoticeOpen()) {
                        // The icon is swapped at the same position so the next click still reaches
                        // this branch. The on/off state is read from AppConfig on each click, not
                        // from the icon.
                        mineAdapter.setData(position,R.mipmap.icon_set_notice_close)
                        AppConfig.setNoticeOpen(false)
                        Toast.makeText(requireActivity(), "个性化推荐已关闭", Toast.LENGTH_SHORT).show()
                    } else {
                        mineAdapter.setData(position,R.mipmap.icon_set_notice_open)
                        AppConfig.setNoticeOpen(true)
                        Toast.makeText(requireActivity(), "个性化推荐已开启", Toast.LENGTH_SHORT).show()
                    }
                }
                else ->{}
            }

        }

        rvList.layoutManager = LinearLayoutManager(context)
        (rvList.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        rvList.adapter = mineAdapter
    }

    /**
     * A loginType of "1" shows username, and any other value shows nickName. When logged out, the
     * name field shows the login/register prompt.
     */
    private fun refreshLoginState() {
        if (UserManager.getInstance().isLogin()) {
            val userInfo = UserManager.getInstance().getUser()
            if ("1" == userInfo.loginType) {
                tvName.text = userInfo.username
            } else {
                tvName.text = userInfo.nickName
            }
        } else {
            tvName.text = "登录/注册"
        }
    }

    /**
     * Runs on the main thread because it writes to tvName. It only receives events after
     * registerEventBus in initViews has run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        refreshLoginState()
    }
}
