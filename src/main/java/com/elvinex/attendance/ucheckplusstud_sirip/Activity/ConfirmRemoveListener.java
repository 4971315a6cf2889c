/*
 * Confirm button of the removal dialog: it calls uploadFailedLogs with deletion on, for the
 * activity and logs held by the RemoveLogListener that created it, and then shows a removed toast.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusstud_sirip.R;

public class ConfirmRemoveListener implements DialogInterface.OnClickListener
{
    private final RemoveLogListener listener;

    public ConfirmRemoveListener(RemoveLogListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        listener.activity.uploadFailedLogs(listener.logs, true);
        Toast.makeText(listener.activity.getContext(), listener.activity.getString(R.string.log_send_task_failed_removed), Toast.LENGTH_SHORT).show();
    }
}
