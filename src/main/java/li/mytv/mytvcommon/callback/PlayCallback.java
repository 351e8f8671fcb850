package li.mytv.mytvcommon.callback;

import li.mytv.mytvcommon.api.StreamSource;

public interface PlayCallback {
    void onPlayUrl(String httpAddress, StreamSource source);
    void onPlayFailed(StreamSource source);
}
