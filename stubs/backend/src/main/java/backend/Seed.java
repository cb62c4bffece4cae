package backend;

/*
 * Part of the small working replacement of the app's backend (see Backend): reads the seed data
 * file (stubs/backend/seed.json) with fastjson.
 */

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

class Seed {

	static JSONObject load() throws IOException {
		File f = Backend.seedFile();
		if (!f.exists()) {
			throw new IOException("seed file not found: " + f.getAbsolutePath()
					+ " (run from the project directory or set -Dbackend.seed)");
		}
		String text = new String(Backend.readAll(new FileInputStream(f)), Backend.UTF8);
		return JSON.parseObject(text, Feature.OrderedField);
	}
}
