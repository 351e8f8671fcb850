package li.mytv.mytvcommon.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.common.hash.Hashing;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;
import li.mytv.mytvcommon.R;
import li.mytv.mytvcommon.api.ApiClient;
import li.mytv.mytvcommon.model.Channel;

import org.json.JSONArray;

/**
 * Playlist manager and data provider class.
 *
 * Downloads a playlist and parses it into a list of channels.
 * Broadcasts to notify download results.
 */

@SuppressWarnings("unused")
public class PlaylistManager {

    static String playlist;                         // Current M3U playlist as received, with empty lines removed
    private static LinkedHashMap groups;            // Current groups listed in the current M3U playlist
    private static String currentGroup;             // Current selected group
    private static ArrayList channels = new ArrayList<Channel>();  // Current list of all channels
    private static ArrayList favorites = new ArrayList<Channel>(); // Current list of favorites

    static void parsePlaylist(String rawPlaylist, Context context) {

        // this is where we'll store the channels once we finished parsing
        ArrayList result = new ArrayList<Channel>();

        // the playlist is split by the system line separator
        String lineEnding = System.getProperty("line.separator");

        // split our playlist into lines
        String[] rows = rawPlaylist.split(lineEnding);

        // iterate over lines of M3U file
        String lastExtInf = "";
        ArrayList groups = new ArrayList<String>();
        for (String line : rows) {
            line = line.trim();
            if (line.startsWith("#EXTINF")) {

                // this line holds the channel title and the group(s)
                lastExtInf = line.substring(line.indexOf(",") + 1).trim();

                // extract all groups from line; a line without groups puts the channel in none
                String rawGroups = "";
                groups = new ArrayList<String>();
                Pattern p = Pattern.compile("group-title=\"(.*?)\"");
                Matcher m = p.matcher(line);
                while (m.find()) {
                    rawGroups = m.group(1);
                }
                if (!rawGroups.equals("")) {
                    rawGroups = rawGroups.trim();
                    String[] groupsArr = rawGroups.split(";");
                    for (int j = 0; j < groupsArr.length; j++) {
                        groupsArr[j] = groupsArr[j].trim();
                    }
                    groups = new ArrayList(Arrays.asList(groupsArr));
                }
            } else if (line.contains("://") && !line.startsWith("#")) {

                // this is definitely a stream
                String mediaUrl = line.trim();
                boolean added = false;

                // a channel with the same name may already be in the result list; add this stream to it
                for (Object anItem : result) {
                    Channel channel = (Channel) anItem;
                    if (channel.getName().equals(lastExtInf)) {
                        channel.addVideoUrl(mediaUrl);
                        channel.addGroups(groups);
                        added = true;
                        break;
                    }
                }

                if (!added) {
                    // don't know this channel yet, make a new channel object
                    Channel newChannel = new Channel(lastExtInf, mediaUrl, groups);
                    // add it to the result list
                    result.add(newChannel);
                }
            }
        }

        // done
        Timber.d("DONE: " + result);

        // build list of channels
        channels.clear();
        channels.addAll(result);

        // reload favorites
        // has to be done after channels are loaded
        loadFavorites(context);

        // build map of group names to their channels
        buildGroups(context);
        Timber.d("DONE: " + PlaylistManager.groups);

        // broadcast playlist updated
        context.sendBroadcast(new Intent("li.mytv.Broadcast.PlaylistProvider.PlaylistUpdated"));
    }

    ///////////////////
    // Data Handling //
    ///////////////////
    private static void buildGroups(Context context) {

        // new groups object
        groups = new LinkedHashMap();


        // add "all" group
        String allName = context.getString(R.string.all_cahnnels_group_name);
        groups.put(allName, new ArrayList<>(channels));

        // add "favorites" group
        String favName = context.getString(R.string.fav_channels_group_name);
        groups.put(favName, favorites);

        // go over channels, add them to their groups
        // if a group does not exists, create it
        ArrayList<String> cgroups;
        for (Object anItem : channels) {
            Channel channel = (Channel) anItem;
            cgroups = channel.getGroups();
            for (String currentGroup : cgroups) {
                if (groups.keySet().contains(currentGroup)) {
                    ((ArrayList) groups.get(currentGroup)).add(channel);
                } else {
                    ArrayList temp = new ArrayList();
                    temp.add(channel);
                    groups.put(currentGroup, temp);
                }
            }
        }

        // remember group across sessions; if user selected a group, prefer that
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String saveGroupKey = "settings_key_save_group";
        boolean saveGroup = prefs.getBoolean(saveGroupKey, true);
        String stored = loadLastGroup(context);
        if (saveGroup && groups.keySet().contains(stored))
            currentGroup = stored;
        else
            currentGroup = allName;
    }

    ////////////////////
    // Helper Methods //
    ////////////////////
    public static ArrayList searchChannels(String query) {
        query = query.toLowerCase();
        ArrayList result = new ArrayList();       // create new empty result list
        for (Object anItem : channels) {    // add matched channels to result list
            Channel channel = (Channel) anItem;
            String channelName = channel.getName().toLowerCase();
            if (channelName.contains(query))
                result.add(channel);               // if channel name contains query, add to result
        }
        return result;                          // return filtered result
    }

    ////////////
    // Getter //
    ////////////
    public static ArrayList getChannels() {
        return channels;
    }

    public static ArrayList getCurrentChannels() {
        return currentGroup != null ? getChannelsInGroup(currentGroup) : getChannels();
    }

    public static LinkedHashMap getGroups() {
        return groups;
    }

    public static ArrayList getChannelsInGroup(String groupName) {
        ArrayList result;
        if (groups != null && groups.keySet().contains(groupName)) {
            result = new ArrayList();
            result.addAll(((ArrayList) groups.get(groupName)));
        } else
            result = getChannels();
        return result;
    }

    public static Channel getChannelByName(String name) {
        Channel result = null;
        for (Object channel1 : channels) {
            Channel channel = (Channel) channel1;
            if (channel.getName().equals(name)) {
                result = channel;
                break;
            }
        }
        return result;
    }

    /////////////////////
    // Network Methods //
    /////////////////////
    public static void downloadPlaylist(String playlistUrl, Context context) {
        // get playlist
        ApiClient.getInstance().executeGet(playlistUrl, null, new PlaylistHandler(context));
    }

    //////////////////////////
    // Current Group Helper //
    //////////////////////////
    public static String getCurrentGroup() {
        return currentGroup;
    }

    public static void setCurrentGroup(String newGroup, Context context) {
        currentGroup = newGroup;
        saveLastGroup(context);
        context.sendBroadcast(new Intent("li.mytv.Broadcast.PlaylistProvider.CurrentGroupChanged"));
    }

    private static void saveLastGroup(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
        editor.putString(context.getString(R.string.saved_last_group_key), currentGroup);
        editor.apply();
    }

    private static String loadLastGroup(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String savedGroupName = context.getString(R.string.saved_last_group_key);
        String allName = context.getString(R.string.all_cahnnels_group_name);
        return prefs.getString(savedGroupName, allName);
    }

    //////////////////////////
    // Favorites Management //
    //////////////////////////
    public static void addFavorite(Channel channel, Context context) {
        String channelName = channel.getName();
        if (channelName != null) {
            // save to preferences
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            Set<String> favNames = new TreeSet<String>(prefs.getStringSet(context.getString(R.string.saved_favorites_key), new TreeSet<String>()));
            if (!favNames.contains(channelName)) {
                favNames.add(channelName);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putStringSet(context.getString(R.string.saved_favorites_key), favNames);
                editor.apply();
            }

            // add to favorites, send broadcast
            if (!favorites.contains(channel)) {
                favorites.add(channel);
                Intent intent = new Intent("li.mytv.Broadcast.PlaylistProvider.FavoritesListChanged").putExtra("CHANNEL_NAME", channel.getName());
                context.sendBroadcast(intent);
            }
        }
    }

    public static void removeFavorite(Channel channel, Context context, boolean notifyChange) {
        String channelName = channel.getName();
        if (channelName != null) {

            // load from preferences
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            Set<String> favNames = new TreeSet<String>(prefs.getStringSet(context.getString(R.string.saved_favorites_key), new TreeSet<String>()));

            // if it is in favorites, save to preferences
            if (favNames.contains(channelName)) {
                favNames.remove(channelName);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putStringSet(context.getString(R.string.saved_favorites_key), favNames);
                editor.apply();
            }

            // remove, send broadcast
            if (favorites.contains(channel)) {
                favorites.remove(channel);
                if (notifyChange) {
                    Intent intent = new Intent("li.mytv.Broadcast.PlaylistProvider.FavoritesListChanged").putExtra("CHANNEL_NAME", channel.getName());
                    context.sendBroadcast(intent);
                }
            }
        }
    }

    public static boolean isFavorite(Channel channel) {
        return favorites.contains(channel);
    }

    private static void loadFavorites(Context context) {

        // load from preferences
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        Set<String> favNames = prefs.getStringSet(context.getString(R.string.saved_favorites_key), null);

        // find matching channel objects for our favorite channel names
        ArrayList newFavorites = new ArrayList();
        for (Object anItem : channels) {
            Channel channel = (Channel) anItem;
            String currentName = channel.getName();
            if (currentName != null && favNames != null && favNames.contains(currentName))
                newFavorites.add(channel);
        }

        // add new favorites list to list held in memory, send broadcast
        favorites.clear();
        favorites.addAll(newFavorites);
        Intent intent = new Intent("li.mytv.Broadcast.PlaylistProvider.FavoritesListChanged");
        context.sendBroadcast(intent);
    }

    ////////////////////
    // Helper Methods //
    ////////////////////

    public static String getChannelNamesJson() {
        ArrayList channelNames = new ArrayList();
        for (Object anItem : channels) {
            channelNames.add(((Channel) anItem).getName());
        }
        return new JSONArray(channelNames).toString();
    }

    public static String getEncodedPlaylist() {
        return Hashing.md5().hashString(playlist, Charset.forName("UTF-8")).toString();
    }
}
