package lib.kuaizhan.sohu.com.livemodule.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.MediaController;
import android.widget.VideoView;

import lib.kuaizhan.sohu.com.baselib.KuaizhanBaseActivity;
import lib.kuaizhan.sohu.com.livemodule.R;

/**
 * PlayLiveActivity --> 观看直播，播放extra "path" 的直播流
 */
public class PlayLiveActivity extends KuaizhanBaseActivity {
    private VideoView mVideoView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_live);
        mVideoView = (VideoView) findViewById(R.id.live_play_video);
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setVideoPath(getIntent().getStringExtra("path"));
        mVideoView.start();
    }

    @Override
    protected void onDestroy() {
        mVideoView.stopPlayback();
        super.onDestroy();
    }
}
