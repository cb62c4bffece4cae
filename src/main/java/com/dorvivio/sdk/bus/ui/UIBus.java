/*
 * Opens screens by turning a URI string into an ACTION_VIEW intent and starting it from a Context,
 * Activity or support Fragment, returning whether the start went through. One instance is built on
 * first use via double-checked locking on a volatile field. containsHookKey, and hookUrl which
 * defers to it, test whether a URI carries a given query parameter value.
 */
package com.dorvivio.sdk.bus.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

public class UIBus {

    /**
     * volatile makes the fully built instance visible to threads that read it outside the lock.
     */
    private static volatile UIBus defaultInstance;

    public static UIBus getDefault() {
        // Double check locking pattern
        if (defaultInstance == null) { // Check for the first time
            synchronized (UIBus.class) {   // Check for the second time.
                if (defaultInstance == null) {
                    defaultInstance = new UIBus();
                }
            }
        }
        return defaultInstance;
    }

    private UIBus() {}

    public boolean post(Context context, String target){
        boolean result=false;
        // A null target returns false without parsing or starting anything.
        if(target==null)
            return result;
        Uri uri=Uri.parse(target);
        Intent schemeIntent=new Intent(Intent.ACTION_VIEW, uri);
        // Any exception from starting the activity, such as no activity matching the URI, is
        // printed and becomes a false return instead of propagating.
        try {
            context.startActivity(schemeIntent);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean postForResult(Activity context, String target, int requestCode){
        boolean result=false;
        if(target==null)
            return result;
        Uri uri=Uri.parse(target);
        Intent schemeIntent=new Intent(Intent.ACTION_VIEW, uri);
        try {
            // The requestCode comes back to this activity's onActivityResult together with the
            // result.
            context.startActivityForResult(schemeIntent, requestCode);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean postForResult(Fragment fragment, String target, int requestCode){
        boolean result=false;
        if(target==null)
            return result;
        Uri uri=Uri.parse(target);
        Intent schemeIntent=new Intent(Intent.ACTION_VIEW, uri);
        try {
            // Starting through the fragment delivers the result to the fragment's onActivityResult
            // rather than only to its host activity.
            fragment.startActivityForResult(schemeIntent,requestCode);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean hookUrl(Context context, Class<?> pClazz, String targetUrl, String key, String value){
        boolean result = false;
        // The answer is exactly what containsHookKey gives for the URL, key and value.
        result = containsHookKey(targetUrl, key, value);
        return result;
    }

    /**
     * Returns true only when targetUrl, key and value are all non-null and the URL's query
     * parameter named key equals value exactly, case included. Example: for a URL whose query is
     * src=push, key src with value push gives true, value Push gives false, and a key absent from
     * the query gives false.
     */
    public boolean containsHookKey(String targetUrl, String key, String value){
        boolean result = false;
        if (targetUrl != null) {
            if (key != null && value != null) {
                Uri uri = Uri.parse(targetUrl);
                String queryValue = uri.getQueryParameter(key);
                if(queryValue != null){
                    result = value.equals(queryValue);
                }
            }
        }
        return result;
    }

}
