/*
 * Pairs two ints, viewposition and mesageint, both 0 until set; toString prints both.
 */
package cc.ixvaVia.childTeacher.bean;

public class IndexData {
	private int viewposition;
	private int mesageint;
	public int getMesageint() {
		return mesageint;
	}
	public void setMesageint(int mesageint) {
		this.mesageint = mesageint;
	}
	public int getViewposition() {
		return viewposition;
	}
	public void setViewposition(int viewposition) {
		this.viewposition = viewposition;
	}
	@Override
	public String toString() {
		return "IndexData [viewposition=" + viewposition + ", mesageint="
				+ mesageint + "]";
	}
	
	
}
