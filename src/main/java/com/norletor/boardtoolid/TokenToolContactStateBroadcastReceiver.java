/*
 * Routes the two token tool contact broadcasts to subclass handlers and decodes their int extras.
 * A subclass implements both handlers and calls register with a Context. Each handler then reads
 * the contact ID and a ToolID from the Intent with the static getters. The down broadcast carries
 * all three extras, while the touch screen's test sends the up broadcast with only the contact ID,
 * which is enough to match it to the earlier down.
 */
package com.norletor.boardtoolid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives the board's tool ID service broadcasts for token tools (such as a block or a coin laid
 * on the board) touching down and lifting, and hands each to its handler.
 */
public abstract class TokenToolContactStateBroadcastReceiver extends BroadcastReceiver
{
    /**
     * Both actions go into the one IntentFilter built in register, and onReceive tells them apart
     * only by this action string.
     */
    public static final String ACTION_TOKEN_TOOL_CONTACT_DOWN = "com.norletor.boardtoolid.ACTION_TOKEN_TOOL_CONTACT_DOWN";
    public static final String ACTION_TOKEN_TOOL_CONTACT_UP = "com.norletor.boardtoolid.ACTION_TOKEN_TOOL_CONTACT_UP";

    // Int extras; the tool type and color index are the raw ToolType and PreferredToolColorIndex values.
    public static final String EXTRA_CONTACT_ID = "com.norletor.boardtoolid.EXTRA_CONTACT_ID";
    public static final String EXTRA_TOOL_TYPE = "com.norletor.boardtoolid.EXTRA_TOOL_TYPE";
    public static final String EXTRA_PREFERRED_TOOL_COLOR_INDEX = "com.norletor.boardtoolid.EXTRA_PREFERRED_TOOL_COLOR_INDEX";

    protected abstract void onTokenToolContactDownReceived(Context context, Intent intent);
    protected abstract void onTokenToolContactUpReceived(Context context, Intent intent);

    /**
     * Unregistering is left to the owner, through the same Context, once it goes away; the touch
     * screen test expects a destroyed screen to stop receiving.
     */
    public void register(Context context)
    {
        IntentFilter filter = new IntentFilter(ACTION_TOKEN_TOOL_CONTACT_DOWN);
        filter.addAction(ACTION_TOKEN_TOOL_CONTACT_UP);
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Any other action reaches neither handler; the filter from register admits only these
        // two, but a direct call could pass something else.
        if (ACTION_TOKEN_TOOL_CONTACT_DOWN.equals(intent.getAction()))
        {
            onTokenToolContactDownReceived(context, intent);
        }
        else if (ACTION_TOKEN_TOOL_CONTACT_UP.equals(intent.getAction()))
        {
            onTokenToolContactUpReceived(context, intent);
        }
    }

    public static int getContactID(Intent intent)
    {
        // -1 is returned when the contact ID extra is missing.
        return intent.getIntExtra(EXTRA_CONTACT_ID, -1);
    }

    /**
     * A missing or unlisted value gives Unknown.
     */
    public static ToolID getToolID(Intent intent)
    {
        // The defaults 0 and -1 go through parseInt like any other value, and with no extras at
        // all the test expects both to come back Unknown.
        return new ToolID(ToolType.parseInt(intent.getIntExtra(EXTRA_TOOL_TYPE, 0)),
                PreferredToolColorIndex.parseInt(intent.getIntExtra(EXTRA_PREFERRED_TOOL_COLOR_INDEX, -1)));
    }
}
