/*
 * Lets the user choose which of a channel's video URLs it should use. onCreate looks up the
 * channel named by the CHANNEL_NAME argument. It then builds one label per URL after a leading
 * unspecified entry and preselects the saved source. onCreateDialog shows those labels as a
 * single-choice list, and GroupPickerClickListener reads channel and videoUrls back from this
 * fragment.
 */
package li.mytv.android.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import li.mytv.android.R;
import li.mytv.mytvcommon.data.PlaylistManager;
import li.mytv.mytvcommon.model.Channel;

public class GroupPickerDialogFragment extends DialogFragment {

    private static final String TAG = GroupPickerDialogFragment.class.getName();
    /**
     * Package-private, like videoUrls, so the click listener can read it.
     */
    Channel channel;
    ArrayList videoUrls;
    private CharSequence[] urlLabels;
    /**
     * Stays 0, which selects the unspecified row, when no saved source matches any URL.
     */
    private int selectedIndex;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments or a known channel, urlLabels stays null and the dialog lists no
        // choices.
        if (args != null) {
            String channelName = args.getString("CHANNEL_NAME");
            if (channelName != null) {
                channel = PlaylistManager.getChannelByName(channelName);

            }
            if (channel != null) {
                videoUrls = channel.getVideoUrls();
                List<CharSequence> items = new ArrayList<>();
                items.add(getActivity().getString(R.string.group_unspecified));
                // Labels are numbered from 1, so label n stands for videoUrls index n - 1. For
                // example, with three URLs where the saved one is the second, the rows are
                // unspecified, 1, 2, 3 and selectedIndex is 2.
                int counter = 1;
                String currentSource = channel.getSelectedSource(getActivity());
                if (currentSource == null)
                    selectedIndex = 0;
                for (String url : (ArrayList<String>) videoUrls) {
                    items.add(getActivity().getString(R.string.group_label) + " " + counter);
                    if (currentSource != null && url.equals(currentSource))
                        selectedIndex = counter;
                    counter++;
                }
                urlLabels = items.toArray(new CharSequence[items.size()]);

            }
        }

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.edit_channel_choose_group)
                .setSingleChoiceItems(urlLabels, selectedIndex, new GroupPickerClickListener(this))
                .setNegativeButton(android.R.string.cancel, null);
        // Create the AlertDialog object and return it
        return builder.create();

    }
}
