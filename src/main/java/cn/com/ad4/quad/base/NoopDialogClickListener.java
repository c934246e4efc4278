/*
 * Dialog click listener whose onClick does nothing, so a button given it gets only the dialog's
 * default behaviour.
 */
package cn.com.ad4.quad.base;

import android.content.DialogInterface;

final class NoopDialogClickListener
        implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }

}
