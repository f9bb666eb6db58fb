// Support for the SDK stand-ins (no vendor class): keeps what was shared in target/shares.txt and prints it.
package stubsdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * One line per share: "SHARE <platform> key=value ...". Line breaks inside values are written as
 * "\n" so every share stays on one line.
 */
public class Shares {

	public static final String FILE = "target/shares.txt";

	public static synchronized void record(String platform, String... keyValues){
		StringBuilder sb = new StringBuilder("SHARE ").append(platform);
		for(int i = 0; i + 1 < keyValues.length; i += 2){
			String v = keyValues[i + 1] == null ? "" : keyValues[i + 1];
			sb.append(' ').append(keyValues[i]).append('=')
				.append(v.replace("\r", "").replace("\n", "\\n"));
		}
		String line = sb.toString();
		File file = new File(FILE);
		file.getParentFile().mkdirs();
		Writer w = null;
		try {
			w = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			w.write(line + "\n");
		} catch (IOException e) {
			throw new IllegalStateException("cannot write " + FILE, e);
		} finally {
			if(w != null){
				try {
					w.close();
				} catch (IOException e) {
				}
			}
		}
		System.out.println(line);
	}
}
