/*
 * Shows live rooms as RecyclerView items, each with a square avatar and a title. setData copies
 * rooms into the adapter's own list. Each bind starts a request for the room owner's extra profile
 * and fills in the nickname and avatar when it answers. The tag set on the item view lets a late
 * answer tell whether the holder still shows the same room. Tapping the avatar opens
 * PlayLiveActivity with the room's owner id, publish URL and room id.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.baselib.util.ScreenUtil;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveData;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;

public class LiveAdapter extends RecyclerView.Adapter<LiveAdapter.LiveHolder> {
    private Context mContext;
    /**
     * Created in the constructor and only cleared and refilled afterwards, so the caller's list
     * can change without affecting the adapter.
     */
    private List<LiveData> mList = null;

    public LiveAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<>();
    }

    /**
     * A null argument keeps the current rows but still asks for a redraw.
     */
    public void setData(List<LiveData> datas) {
        if (datas != null) {
            mList.clear();
            mList.addAll(datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public LiveHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_live_list, parent, false);
        LiveHolder holder = new LiveHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final LiveHolder holder, int position) {
        // For a null entry nothing is bound, so a recycled holder keeps the tag, title, image and
        // listener from its last binding.
        final LiveData liveData = mList.get(position);
        if (liveData != null) {
            // A late answer for a room the holder no longer shows, or for a closed screen, is dropped.
            holder.itemView.setTag(liveData);
            // A new request is sent on every bind, so fast scrolling can have several in flight
            // for one holder; the tag check keeps only the answer for the room shown now.
            LiveRequestApi.getInstance().getUserExtraInfo(LiveUtils.getKZUserName(liveData.OwnerId), new ResultCallback<UserOtherInfo>() {
                @Override
                protected void onSuccess(UserOtherInfo data) {
                    if (data == null || holder.itemView.getTag() != liveData
                            || mContext instanceof Activity && ((Activity) mContext).isDestroyed()) {
                        return;
                    }
                    holder.itemTitle.setText(data.nickyName);
                    // With no avatar the title is still set, but the image view keeps whatever it
                    // showed before.
                    if (data.avatar != null) {
                        Glide.with(mContext).load(data.avatar.large).into(holder.itemAvatar);
                    }
                }
            });

            // The listener is replaced on every bind so that it captures this row's liveData, not
            // a recycled one.
            holder.itemAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PlayLiveActivity.class);
                    intent.putExtra("ownerId", liveData.OwnerId);
                    // "path" carries the room's publish URL.
                    intent.putExtra("path", liveData.QPPublishUrl);
                    intent.putExtra("roomId", liveData.RoomId);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Not static, so it can read the adapter's mContext to size the avatar.
     */
    public class LiveHolder extends RecyclerView.ViewHolder {
        private TextView itemTitle;
        private ImageView itemAvatar;

        public LiveHolder(View itemView) {
            super(itemView);
            itemTitle = (TextView) itemView.findViewById(R.id.live_list_item_title);
            itemAvatar = (ImageView) itemView.findViewById(R.id.live_list_item_avatar);
            int width = ScreenUtil.getScreenWidth(mContext);
            // Leaves room for three 10dp gaps and splits the rest between two columns; for
            // example, a 1080 px screen with a 10dp gap of 30 px gives (1080 - 90) / 2 = 495 px.
            int itemWidth = (width - DisplayUtil.dip2px(mContext, 10.0F) * 3) / 2;
            LogUtils.e("LiveAdapter", String.valueOf(itemWidth));
            itemAvatar.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));

            // The posted task runs after layout, so it logs the size the avatar actually got.
            itemAvatar.post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.e("LiveAdapter", "width" + String.valueOf(itemAvatar.getWidth()));
                    LogUtils.e("LiveAdapter", "height" + String.valueOf(itemAvatar.getHeight()));
                }
            });
            itemView.findViewById(R.id.live_list_item_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //TODO 直播间列表的点击事件
                }
            });
        }
    }
}
