/*
 * Base model that forwards events to the default EventBus until onDestroy marks it recycled. After
 * that, post and postSticky drop events silently, and the flag never resets.
 */
package com.dorvivio.sdk.model;

import com.dorvivio.sdk.bus.event.EventBus;
import com.dorvivio.sdk.core.LifeCycleCallback;

public abstract class AbstractModel implements LifeCycleCallback {

	private boolean isRecycled;
	
	public void onDestroy() {
		if(isRecycled == false){
			isRecycled = true;
		}
	}
	
	public boolean isRecycled(){
		return this.isRecycled;
	}
	
	public void postSticky(Object event){
		if(isRecycled == false){
			EventBus.getDefault().postSticky(event);
		}
	}
	
	public void post(Object event){
		if(isRecycled == false){
			EventBus.getDefault().post(event);
		}
	}
}
