/*
 * Applies a choice from the group picker dialog to its channel, notifies the activity, and closes
 * the dialog.
 */
package li.mytv.android.fragments;

import android.content.DialogInterface;

import li.mytv.android.activities.ChannelListActivity;

class GroupPickerClickListener implements DialogInterface.OnClickListener {

    final GroupPickerDialogFragment dialog;

    GroupPickerClickListener(GroupPickerDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Row 0 is the unspecified entry and clears the saved source. Row n maps to videoUrls
        // index n - 1, so row 2 saves the second URL.
        if (which == 0)
            dialog.channel.clearSelectedSource(dialog.getActivity());
        else {
            dialog.channel.saveSelectedSource(dialog.getActivity(), (String) dialog.videoUrls.get(which - 1));
        }
        if (dialog.getActivity() instanceof ChannelListActivity) {
            ((ChannelListActivity) dialog.getActivity()).onItemMenuRequested(dialog.channel);
        }
        dialog.dismiss();
    }
}
