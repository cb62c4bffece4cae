/*
 * Gives swipe-enabled list rows the same list-backed data handling as the plain adapter base: a
 * lazily created List<T> feeds count, item and id. The add, remove and get helpers ignore a null
 * list or bad positions. Only the reset and clear-and-notify methods call notifyDataSetChanged, so
 * callers must notify after the other helpers change the data. onDestroy empties and drops the
 * list.
 */
package cc.kind.child.adapter;

import android.view.View;
import android.widget.AbsListView;

import cc.ixvaVia.childTeacher.view.swipelayout.adapters.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CYBaseSwipeAdapter<T> extends BaseSwipeAdapter implements ICYLifeCycleListener{
	
	/**
	 * Stays null until data arrives; every reader checks for that first.
	 */
	protected List<T> list;
	
	public View getItemViewAtPosition(AbsListView listview,int position){
		View view = null;
		if (position >= 0) {
            final int index = position - listview.getFirstVisiblePosition();
            // Unlike a bare getChildAt, the index is bounded here, so rows scrolled off screen
            // give null. For example, position 3 with first visible 5 gives index -2 and so null.
            view = index >= 0 && index < listview.getChildCount() ?
                        listview.getChildAt(index) : null;
		}
		return view;
	}
	
	public List<T> getListData(){
		return list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null && list.size()>0 ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an item's id is not stable across inserts and removals.
		return position;
	}
	
	/**
	 * 移除指定位置的数据
	 */
	public void removeDataAtPosition(int position){
		if(list != null && position >= 0 && position < list.size()){
			list.remove(position);
		}
	}
	
	/**
	 * 移除指定数据
	 * @param t
	 */
	public void removeData(T t){
		if(list != null && list.size()>0){
			// Only the first matching element goes; duplicates stay.
			list.remove(t);
		}
	}
	
	/**
	 * 添加一条数据
	 * @param t
	 */
	public void addData(T t){
		if(t != null){
			if(list == null){
				list = new ArrayList<T>();
			}
			list.add(t);
		}
	}
	
	/**
	 * 添加一条数据到指定位置
	 * @param t
	 */
	public void addData(int position,T t){
		if(t != null){
			if(list == null){
				list = new ArrayList<T>();
			}
			// Position may equal size to append at the end; other out-of-range values are dropped
			// silently.
			if(position>=0 && position <= list.size()){
				list.add(position, t);
			}
		}
	}
	
	/**
	 * 追加列表数据到list在
	 * @param newDataList
	 */
	public void addAllData(List<T> newDataList){
		if (newDataList != null) {
			if (list == null) {
				// Holds the caller's list by reference, so a later clear here empties it for the
				// caller too.
				list = newDataList;
			} else {
				list.addAll(newDataList);
			}
		}
	}
	
	/**
	 * 追加列表数据到指定位置
	 * @param newDataList
	 */
	public void addAllData(int position,List<T> newDataList){
		if (newDataList != null) {
			if (list == null) {
				// The position only matters once a list exists.
				list = newDataList;
			} else if(position >= 0 && position <= list.size()){
				list.addAll(position, newDataList);
			}
		}
	}

	/**
	 * 获取第一条数据
	 * @return
	 */
	public T getFirstData(){
		return getDataAtPosition(0);
	}
	
	/**
	 * 获取最后一条数据
	 * @return
	 */
	public T getLastData(){
		return list != null && list.size()>0 ? list.get(list.size()-1) : null;
	}
	
	/**
	 * 获取指定位置的数据
	 * @param position
	 * @return
	 */
	public T getDataAtPosition(int position){
		return  list != null && position>=0 && position<list.size() ? list.get(position) : null;
	}
	
	/**
	 * 重置数据
	 * @param newDataList
	 * @param isClearData true先清除数据，再重置数据，flase直接重置数据
	 */
	public void resetData(List<T> newDataList,boolean isClearData){
		if(isClearData){
			resetData(newDataList);
		}else{
			// The old list is left intact; only the reference changes.
			list = newDataList;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 重置数据
	 * @param newDataList
	 */
	public void resetData(List<T> newDataList){
		// Unless it is the new list, the old list is emptied in place before the swap, so anyone
		// else holding it sees it empty.
		if(newDataList != list){
			clearAndNotifyDataSetChanged();
		}
		list = newDataList;
		// A null newDataList is allowed and shows as an empty list.
		notifyDataSetChanged();
	}
	
	/**
	 * 清除所有数据
	 */
	public void clearAllData(){
		if(list != null){
			// Empties in place without notifying; the view updates only when something notifies.
			list.clear();
		}
		
	}

	/**
	 * 清除所有数据并通知数据发生变化，若需要重置数据最好用这个
	 */
	public void clearAndNotifyDataSetChanged(){
		if(list != null){
			list.clear();
			// Nulling the field means the next addData creates a new ArrayList.
			list = null;
			notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		clearAndNotifyDataSetChanged();
	}

}
