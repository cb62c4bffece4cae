/*
 * Declares only public static final string constants. Nothing here reads or stores values under
 * them, so their meaning rests with the code that uses them.
 */
package cc.ixvaVia.childTeacher.common;

public class PropertiConf {

	public static final String DATAPATH = "datapath"; 
	public static final String APKPATH = "apkpath"; 
	public static final String LOG_RECORD_PATH = "logpath";
	public static final String PTREETIME = "ptreetime";
	public static final String MYSHOP_BACK_WIDTH = "myshop_back_width";
	public static final String MYSHOP_BACK_HEIGHT = "myshop_back_height";
	public static final String MYSHOP_BACK_HEIGHT_BLUR_Y="myshop_back_height_blur_y";
	
	
	
}
