/*
 * Keeps one auth id in the private "cu_auth" preferences under key "auth02". getAuthId reads it
 * through readPreference and, when none is stored, builds a new one and saves it with
 * writePreference, so later calls return that same id.
 */
package com.unicom.xiaowo.account.shield.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class AuthIdStore
{
    public static void saveAuthId(Context context, String authid)
    {
        writePreference(context, "auth02", authid);
    }

    public static String getAuthId(Context context)
    {
        String authid = readPreference(context, "auth02");
        // An empty value counts as missing, and a failed read also yields "", so either case leads
        // to a new id.
        if(TextUtils.isEmpty(authid))
        {
            // No stored id yet: derive one from a random UUID and the current time
            authid = HashUtil.hash(UUID.randomUUID().toString().replace("-", "") + System.currentTimeMillis());
            saveAuthId(context, authid);
        }
        return authid;
    }

    public static String readPreference(Context context, String key)
    {
        try
        {
            return context.getSharedPreferences("cu_auth", Context.MODE_PRIVATE).getString(key, "");
        }
        catch (Exception e)
        {
            // After a read error the key is reset to "" and "" is returned, which makes getAuthId
            // create and save a fresh id.
            writePreference(context, key, "");
            return "";
        }
    }

    public static void writePreference(Context context, String key, String value)
    {
        try
        {
            SharedPreferences.Editor editor = context.getSharedPreferences("cu_auth", Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            // commit writes before returning, and any exception is only printed, so callers never
            // see a save error.
            editor.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
