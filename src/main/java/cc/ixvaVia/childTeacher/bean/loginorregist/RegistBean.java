package cc.ixvaVia.childTeacher.bean.loginorregist;

/**
 * Reply to the mobile-number check, filled by Gson: {"data":{"status":"..."}}. Status "absence"
 * means the number is not registered.
 */
public class RegistBean {
	private Data data;

	public Data getData() {
		return data;
	}
	public void setData(Data data) {
		this.data = data;
	}
	@Override
	public String toString() {
		return "RegistBean [data=" + data + "]";
	}

	public static class Data {
		private String status;

		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		@Override
		public String toString() {
			return "Data [status=" + status + "]";
		}
	}
}
