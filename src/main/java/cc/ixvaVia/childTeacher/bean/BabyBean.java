/*
 * Holds one child's record: display fields, ids, a parent list and a works count. It is
 * Serializable, so a whole bean can be serialized with its list. Its natural order (compareTo)
 * ranks a higher worksCount first, while the nested BabyIdComparator orders by id instead;
 * getStringToSort gives the name to GroupedStringUtil's Sortable contract.
 */
package cc.ixvaVia.childTeacher.bean;

import cc.ixvaVia.childTeacher.util.GroupedStringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class BabyBean implements Serializable,GroupedStringUtil.Sortable,Comparable<Object>{
	private static final long serialVersionUID = 1L;
	String thumb;
	String name;
	String id;
	String userId;
	/**
	 * The no-arg constructor sets this to an empty list, but the two-argument constructor leaves
	 * it null.
	 */
	List<Parent> parents;
	private int worksCount;
	String parid;
	
	String classID;
	
	public int getWorksCount() {
		return worksCount;
	}
	public void setWorksCount(int worksCount) {
		this.worksCount = worksCount;
	}
	
	public String getClassID() {
		return classID;
	}
	public void setClassID(String classID) {
		this.classID = classID;
	}
	public String getParid() {
		return parid;
	}
	public void setParid(String parid) {
		this.parid = parid;
	}
	public BabyBean(){
		parents=new ArrayList<Parent>();
	}
	/**
	 * Sets only name and id; parents, thumb and the other String fields stay null, and worksCount
	 * stays 0.
	 */
	public BabyBean(String name,String id){
		this.name=name;
		this.id=id;
	}
	public List<Parent> getParents() {
		return parents;
	}
	public void setParents(List<Parent> parents) {
		this.parents = parents;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	@Override
	public String toString() {
		return "BabyBean [thumb=" + thumb + ", name=" + name + ", id=" + id
				+ ", userId=" + userId + ", parents=" + parents+", parid="+parid+"]";
	}
	
	@Override
	public String getStringToSort() {
		return name;
	}
	@Override
	public int compareTo(Object another) {
		BabyBean ano=(BabyBean) another;
		int ret=ano.getWorksCount()>getWorksCount()?1:(ano.getWorksCount()<getWorksCount()?-1:0);
		return ret;
	}  
	
	public static class BabyIdComparator implements Comparator<BabyBean>{
		@Override
		public int compare(BabyBean lhs, BabyBean rhs) {
			// Null ids sort before non-null ones, and two nulls compare equal. Non-null ids
			// compare first by hashCode and then by String order when the hashes tie, so the order
			// is consistent but not alphabetical.
			int res=rhs.getId()==null?0:-1;
			if(lhs.getId()!=null){
				if(rhs.getId()==null){
					res=1;
				}else if(lhs.getId().equals(rhs.getId())){
					res=0;
				}else{
					if(lhs.getId().hashCode()<rhs.getId().hashCode()||(lhs.getId().hashCode()==rhs.getId().hashCode()&&lhs.getId().compareTo(rhs.getId())<0)){
						res=-1;
					}else{
						res=1;
					}
				}
			}
			return res;
		}
	}
}
