package cc.ixvaVia.childTeacher.upyun;

/**
 * 又拍云表单上传的参数错误
 */
public class UpYunException extends Exception {

	private static final long serialVersionUID = 1L;

	public int code;

	public UpYunException(int code, String message) {
		super(message);
		this.code = code;
	}
}
