package li.mytv.mytvcommon.api;

import li.mytv.mytvcommon.model.Channel;

public class StreamSource {
    private final Channel channel;
    private String url;

    public StreamSource(Channel channel, String url) {
        this.channel = channel;
        this.url = url;
        if (this.url == null) {
            this.url = (String) channel.getVideoUrls().get(0);
        }
    }

    public String getUrl() {
        return url;
    }

    public Channel getChannel() {
        return channel;
    }
}
