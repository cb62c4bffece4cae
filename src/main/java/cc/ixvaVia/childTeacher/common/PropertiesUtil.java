/*
 * Reads key values from config.properties in the app assets, loading the file once on first use
 * and keeping it for the rest of the process.
 */
package cc.ixvaVia.childTeacher.common;

import java.io.InputStream;
import java.util.Properties;

import android.content.Context;

/**
 * 读取 assets/config.properties 中的配置项（键见 PropertiConf）
 */
public class PropertiesUtil {

	private static final String FILE_NAME = "config.properties";

	private static Properties properties;

	public static String getProperti(Context context, String key) {
		return load(context).getProperty(key);
	}

	private static synchronized Properties load(Context context) {
		if (properties == null) {
			Properties p = new Properties();
			InputStream in = null;
			try {
				in = context.getAssets().open(FILE_NAME);
				p.load(in);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
			// Cached even when opening or reading failed, so later lookups then return null
			// without trying the file again.
			properties = p;
		}
		return properties;
	}
}
