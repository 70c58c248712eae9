/*
 * Binds each row from a single mipmap id: the id is set as the icon, and titleOf maps the same id
 * to a fixed title.
 */
package com.ixlarel.alsfw.zhaopian.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixlarel.alsfw.zhaopian.R;

import java.util.List;

/**
 * The "mine" page rows. Each item is the row's icon, which also decides its title.
 */
public class MineAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    public MineAdapter(List<Integer> icons) {
        super(R.layout.item_mine, icons);
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer item) {
        holder.setImageResource(R.id.iv_icon, item);
        holder.setText(R.id.tv_title, titleOf(item));
    }

    /**
     * Checks five known icons in order. Any other id falls through to the
     * personalised-recommendation title, including the two notice icons and any icon not listed
     * here.
     */
    private static String titleOf(int icon) {
        if (icon == R.mipmap.login_mine_personal) {
            return "个人信息";
        } else if (icon == R.mipmap.icon_set_about_us) {
            return "关于我们";
        } else if (icon == R.mipmap.icon_set_online_server) {
            return "在线客服";
        } else if (icon == R.mipmap.icon_set_privacy_policy) {
            return "隐私政策";
        } else if (icon == R.mipmap.icon_set_user_agreement) {
            return "用户协议";
        }
        // icon_set_notice_open or icon_set_notice_close
        return "个性化推荐";
    }
}
