/*
 * Remove button of the failed-log dialog. Rather than deleting at once, it speaks and shows a
 * cancelable confirmation dialog. Its confirm button is a ConfirmRemoveListener that reads this
 * listener's activity and logs through package access, and its cancel button does nothing.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseArray;

import com.elvinex.attendance.ucheckplusstud_sirip.R;

public class RemoveLogListener implements DialogInterface.OnClickListener
{
    final AttendanceCheckActivity activity;
    /**
     * The SparseArray from loadFailedLogs, keyed by log database row. ConfirmRemoveListener passes
     * it back to uploadFailedLogs.
     */
    final SparseArray logs;

    public RemoveLogListener(AttendanceCheckActivity activity, SparseArray logs)
    {
        this.activity = activity;
        this.logs = logs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.speak(activity.getString(R.string.log_send_task_failed_remove_confirm));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity.getContext());
        builder.setTitle(activity.getString(R.string.dialog_tag));
        builder.setMessage(activity.getString(R.string.log_send_task_failed_remove_confirm));
        builder.setCancelable(true);

        builder.setPositiveButton(activity.getString(R.string.confirm_btn), new ConfirmRemoveListener(this));
        builder.setNegativeButton(activity.getString(R.string.cancel_btn), null);

        if(!activity.isFinishing())
        {
            builder.create().show();
        }
    }
}
