package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.ApiClient;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.NewsChannel;
import com.brisatia.domain.NewsChannelCountUnreadNews;
import com.brisatia.domain.NewsChannelForCountUnreadNews;
import com.brisatia.domain.NewsChannelForUpdate;
import com.brisatia.repository.NewsChannelRepository;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static entry points for news channels: unread counts, the channel list and updates to followed
 * channels. The server holds which channels the customer follows; the local table mirrors it and
 * keeps when each channel was last viewed and its unread count. token is the customer's token,
 * which ApiClient already sends.
 */
public abstract class NewsChannelSystemService {
    /**
     * Takes the channels to count and returns per-channel counts along with a single total.
     */
    public static NewsChannelSystemServiceGetCountUnreadNewsData getCountUnreadNews(java.util.ArrayList<NewsChannelForCountUnreadNews> list, String token) {
        JSONArray channels = new JSONArray();
        for (NewsChannelForCountUnreadNews channel : list) channels.put(RecordJson.toJson(channel));
        ApiClient.Result result = ApiClient.post("/news/channels/unread", ApiClient.body("channels", channels));
        ArrayList<NewsChannelCountUnreadNews> counts = RecordJson.listFromJson(result.data.optJSONArray("list"), NewsChannelCountUnreadNews.class);
        if (result.response.getSuccess()) {
            for (NewsChannelCountUnreadNews count : counts) {
                NewsChannelRepository.setAmountUnreadByNewsChannelId(count.getNewsChannelId(), count.getQuantity());
            }
        }
        return new NewsChannelSystemServiceGetCountUnreadNewsData(result.response, counts, result.data.optInt("total"));
    }

    public static NewsChannelSystemServiceGetListData getList(String token) {
        ApiClient.Result result = ApiClient.get("/news/channels");
        ArrayList<NewsChannel> channels = RecordJson.listFromJson(result.data.optJSONArray("channels"), NewsChannel.class);
        if (result.response.getSuccess()) storeChannels(channels);
        return new NewsChannelSystemServiceGetListData(result.response, channels);
    }

    /**
     * The list holds the channels to follow, in their order (weight); every other channel is
     * unfollowed.
     */
    public static NewsChannelSystemServiceUpdateFollowingListData updateFollowingList(java.util.ArrayList<NewsChannelForUpdate> list, String token) {
        JSONArray channels = new JSONArray();
        for (NewsChannelForUpdate channel : list) channels.put(RecordJson.toJson(channel));
        ApiClient.Result result = ApiClient.post("/news/channels/following", ApiClient.body("channels", channels));
        if (result.response.getSuccess()) {
            storeChannels(RecordJson.listFromJson(result.data.optJSONArray("channels"), NewsChannel.class));
        }
        return new NewsChannelSystemServiceUpdateFollowingListData(result.response);
    }

    /**
     * Stores the server's channels, keeping this device's viewedAt and unread count of a known
     * channel.
     */
    private static void storeChannels(ArrayList<NewsChannel> channels) {
        for (NewsChannel channel : channels) {
            NewsChannel local = NewsChannelRepository.findByNewsChannelId(channel.getNewsChannelId());
            boolean known = local.getId() > 0;
            NewsChannelRepository.save(new NewsChannel(local.getId(), channel.getNewsChannelId(), channel.getName(), channel.getIcon(),
                    channel.getFollowing(), channel.getNotify(), channel.getWeight(),
                    known ? local.getAmountUnread() : channel.getAmountUnread(), channel.getAdsData(), channel.getFreeContent(),
                    known ? local.getViewedAt() : channel.getViewedAt(), channel.getCreatedAt(), channel.getUpdatedAt()));
        }
    }

    public static final class CppProxy extends NewsChannelSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused before it can be registered.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Release of the native handle is handed to the manager.
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
