package com.dorvivio.sdk.bus.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Publish/subscribe bus. register finds the subscriber's public one-argument methods named
 * onEvent (called on the posting thread), onEventMainThread (main thread), onEventBackgroundThread
 * (a background thread; the posting one if it is not the main thread) and onEventAsync (always a
 * separate thread). post hands an event to every registered method whose parameter type accepts
 * it. A subscriber that unregisters gets nothing more, not even an event already queued for it.
 * An exception thrown by a handler is logged and the other handlers still get the event.
 */
public class EventBus {

	private static final String TAG = "EventBus";
	private static final String METHOD_PREFIX = "onEvent";

	private static volatile EventBus defaultInstance;

	private final Map<Object, List<Subscription>> subscriptionsBySubscriber = new HashMap<Object, List<Subscription>>();
	private final Map<Class<?>, Object> stickyEvents = new HashMap<Class<?>, Object>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
	private final ExecutorService asyncExecutor = Executors.newCachedThreadPool();

	public static EventBus getDefault() {
		if (defaultInstance == null) {
			synchronized (EventBus.class) {
				if (defaultInstance == null) {
					defaultInstance = new EventBus();
				}
			}
		}
		return defaultInstance;
	}

	public void register(Object subscriber) {
		List<Subscription> subscriptions = new ArrayList<Subscription>();
		for (Method method : subscriber.getClass().getMethods()) {
			String name = method.getName();
			if (!name.startsWith(METHOD_PREFIX) || method.getParameterTypes().length != 1
					|| Modifier.isStatic(method.getModifiers())) {
				continue;
			}
			ThreadMode threadMode = threadModeOf(name.substring(METHOD_PREFIX.length()));
			if (threadMode != null) {
				subscriptions.add(new Subscription(subscriber, method, threadMode));
			}
		}
		synchronized (this) {
			if (subscriptionsBySubscriber.containsKey(subscriber)) {
				throw new IllegalStateException("Subscriber " + subscriber.getClass() + " already registered");
			}
			subscriptionsBySubscriber.put(subscriber, subscriptions);
		}
	}

	public synchronized void unregister(Object subscriber) {
		List<Subscription> subscriptions = subscriptionsBySubscriber.remove(subscriber);
		if (subscriptions == null) {
			Log.w(TAG, "Subscriber was not registered: " + subscriber.getClass());
			return;
		}
		for (Subscription subscription : subscriptions) {
			subscription.active = false;
		}
	}

	public void post(Object event) {
		List<Subscription> targets = new ArrayList<Subscription>();
		synchronized (this) {
			for (List<Subscription> subscriptions : subscriptionsBySubscriber.values()) {
				for (Subscription subscription : subscriptions) {
					if (subscription.eventType.isInstance(event)) {
						targets.add(subscription);
					}
				}
			}
		}
		boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
		for (Subscription subscription : targets) {
			deliver(subscription, event, mainThread);
		}
	}

	/** Posts the event and keeps it as the latest of its type. */
	public void postSticky(Object event) {
		synchronized (stickyEvents) {
			stickyEvents.put(event.getClass(), event);
		}
		post(event);
	}

	private void deliver(final Subscription subscription, final Object event, boolean mainThread) {
		Runnable invocation = new Runnable() {
			@Override
			public void run() {
				invoke(subscription, event);
			}
		};
		switch (subscription.threadMode) {
		case PostThread:
			invocation.run();
			break;
		case MainThread:
			if (mainThread) {
				invocation.run();
			} else {
				mainHandler.post(invocation);
			}
			break;
		case BackgroundThread:
			if (mainThread) {
				backgroundExecutor.execute(invocation);
			} else {
				invocation.run();
			}
			break;
		case Async:
			asyncExecutor.execute(invocation);
			break;
		}
	}

	private void invoke(Subscription subscription, Object event) {
		if (!subscription.active) {
			return;
		}
		try {
			subscription.method.invoke(subscription.subscriber, event);
		} catch (InvocationTargetException e) {
			// one failing handler does not stop the others
			Log.e(TAG, "Could not dispatch " + event.getClass().getName() + " to "
					+ subscription.subscriber.getClass().getName(), e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static ThreadMode threadModeOf(String suffix) {
		if (suffix.length() == 0) {
			return ThreadMode.PostThread;
		} else if (suffix.equals("MainThread")) {
			return ThreadMode.MainThread;
		} else if (suffix.equals("BackgroundThread")) {
			return ThreadMode.BackgroundThread;
		} else if (suffix.equals("Async")) {
			return ThreadMode.Async;
		}
		return null;
	}

	private static final class Subscription {
		final Object subscriber;
		final Method method;
		final Class<?> eventType;
		final ThreadMode threadMode;
		volatile boolean active = true;

		Subscription(Object subscriber, Method method, ThreadMode threadMode) {
			this.subscriber = subscriber;
			this.method = method;
			this.eventType = method.getParameterTypes()[0];
			this.threadMode = threadMode;
		}
	}
}
