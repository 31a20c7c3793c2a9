/*
 * Shows one message's title, time and content on a detail screen. The views are filled only when a
 * Message event reaches onEventMainThread, and MessageActivity supplies that event by posting the
 * tapped Message sticky before opening this screen.
 */
package com.zenlelin.opp.youjie.activity.mine;

import android.view.View;
import android.widget.TextView;

import com.zenlelin.opp.frame.utils.ViewInject;
import com.zenlelin.opp.frame.widgets.view.TitleView;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.activity.base.FrameActivity;
import com.zenlelin.opp.youjie.bean.Message;

@SuppressWarnings("ResourceType")
public class MessageContentActivity extends FrameActivity {
    @ViewInject(id = R.id.title_view)
    private TitleView mTitleView;
    @ViewInject(id = R.id.title)
    private TextView mTitle;
    @ViewInject(id = R.id.time)
    private TextView mTime;
    @ViewInject(id = R.id.content)
    private TextView mContent;



    @Override
    protected void receiveDataFromPreActivity() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initComponent() {
        setContentView(R.layout.activity_message_content);
    }

    public void onEventMainThread(Message message){
        mTitle.setText(message.getTitle());
        // The time is shown as String.valueOf of the message's time value, the same text the list
        // row shows.
        mTime.setText(String.valueOf(message.getTime()));
        mContent.setText(message.getContent());
    }

    @Override
    protected void initListener() {
        mTitleView.setLeftBtn(new TitleView.OnViewClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
