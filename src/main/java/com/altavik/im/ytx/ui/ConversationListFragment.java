/*
 * Each time this fragment resumes, it asks its host Activity to refresh the unread count if the
 * host implements OnUpdateMsgUnreadCountsListener; other hosts are ignored.
 */
package com.altavik.im.ytx.ui;

import android.support.v4.app.Fragment;

/**
 * 会话列表；显示时通知宿主界面刷新未读消息数
 */
public class ConversationListFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof OnUpdateMsgUnreadCountsListener) {
            ((OnUpdateMsgUnreadCountsListener) getActivity()).OnUpdateMsgUnreadCounts();
        }
    }

    /**
     * 未读消息数变化
     */
    public interface OnUpdateMsgUnreadCountsListener {
        void OnUpdateMsgUnreadCounts();
    }
}
