package li.mytv.mytvcommon.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import li.mytv.mytvcommon.R;

public class Channel implements Serializable {
    private final String name;
    private ArrayList videoUrls;
    private boolean enabled = false;
    private final Random random;
    private ArrayList groups = new ArrayList();

    public Channel(String name, String videoUrl, ArrayList groups) {
        this.name = name;
        this.videoUrls = new ArrayList();
        this.videoUrls.add(videoUrl);
        this.addGroups(groups);
        this.random = new Random();
    }

    private String getSelectedSourceKey() {
        return "CH_SELECTED_SOURCE_" + this.name;
    }

    public String getName() {
        return name;
    }

    public String getSelectedSource(Context context) {
        final SharedPreferences sharedPref = context.getSharedPreferences(
            context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        return sharedPref.getString(getSelectedSourceKey(), null);
    }

    public void saveSelectedSource(Context context, String source) {
        final SharedPreferences sharedPref = context.getSharedPreferences(
            context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(getSelectedSourceKey(), source);
        editor.apply();
    }

    public void addVideoUrl(String videoUrl) {
        if (videoUrls == null) {
            this.videoUrls = new ArrayList();
        }
        if(!this.videoUrls.contains(videoUrl)) {
            videoUrls.add(videoUrl);
        }
    }

    public void addGroups(List groups) {
        if(null != groups) {
            for (Object group : groups) {
                this.addGroup((String) group);
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getLogoUrl() {
        return String.format(System.getProperty("mytv.logos", "http://inextapi.com/stb/1/iptv/img/%s/1/"), Uri.encode(this.getName()));
    }

    public String getSelectedOrRandomUrl(Context context) {
        final String selectedSource = getSelectedSource(context);
        if(null != selectedSource) {
            if(this.videoUrls.contains(selectedSource)) {
                return selectedSource;
            }
        }
        return pickRandomUrl();
    }

    public void addGroup(String name) {
        if (this.groups == null) {
            this.groups = new ArrayList();
        }
        if (!this.groups.contains(name)) {
            this.groups.add(name);
        }
    }

    public ArrayList getVideoUrls() {
        return videoUrls;
    }

    public void clearSelectedSource(Context context) {
        final SharedPreferences sharedPref = context.getSharedPreferences(
            context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(getSelectedSourceKey());
        editor.apply();
    }

    public String pickRandomUrl() {
        final int i = random.nextInt(videoUrls.size());
        return (String)videoUrls.get(i);
    }

    public boolean hasMultipleUrls() {
        return videoUrls.size() > 1;
    }

    public ArrayList getGroups() {
        return groups;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return "Channel{" +
               ", name='" + this.name + "'" +
               ", videoUrls='" + this.videoUrls.toString() + "'" +
               ", groups='" + this.groups.toString() + "'}";
    }
}
