package cc.ixvaVia.childTeacher.bean;

/**
 * An update offered through the Umeng online parameters: version code, update notes and the
 * download URL.
 */
public class UmengVersion {
	private int version_code;
	private String version_log;
	private String version_url;

	public UmengVersion(int version_code, String version_log, String version_url) {
		this.version_code = version_code;
		this.version_log = version_log;
		this.version_url = version_url;
	}
	public int getVersion_code() {
		return version_code;
	}
	public String getVersion_log() {
		return version_log;
	}
	public String getVersion_url() {
		return version_url;
	}
	@Override
	public String toString() {
		return "UmengVersion [version_code=" + version_code + ", version_log="
				+ version_log + ", version_url=" + version_url + "]";
	}
}
