/*
 * Starts a service inside this app by its intent action, through a lazily created singleton. The
 * caller's callback hears back only when the start fails. getDefault uses double-checked locking
 * so only one instance is built.
 */
package com.dorvivio.sdk.bus.service;

import android.content.Context;
import android.content.Intent;

public class ServiceBus {
    private ServiceBus(){}

    private static ServiceBus defaultInstance;
    public static ServiceBus getDefault() {
        if (defaultInstance == null) {
            synchronized (ServiceBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new ServiceBus();
                }
            }
        }
        return defaultInstance;
    }

    public <T> void startService(Context context, String serviceIntentAction, IServiceCallback<T> serviceCallback){
        Intent schemeIntent=new Intent(serviceIntentAction);
        // A service intent must name its package; the action is looked up within this app.
        schemeIntent.setPackage(context.getPackageName());
        // Context.startService returns null when no service matches the action, so only then is
        // onServiceFail called. A null callback skips the report, and a successful start invokes
        // no callback here.
        if (context.startService(schemeIntent) == null && serviceCallback != null) {
            serviceCallback.onServiceFail();
        }
    }

}
