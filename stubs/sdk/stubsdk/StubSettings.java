// Support for the SDK stand-ins (no vendor class): reads the settings files stubs/signin.properties and stubs/location.properties.
package stubsdk;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * The files are read from the working directory (tests and the start run from the project root)
 * and read again on every call, so a run can change the account or the position between steps.
 */
public class StubSettings {

	public static final String SIGNIN_FILE = "stubs/signin.properties";
	public static final String LOCATION_FILE = "stubs/location.properties";

	public static Properties signIn(){
		return load(SIGNIN_FILE);
	}

	public static Properties location(){
		return load(LOCATION_FILE);
	}

	static Properties load(String path){
		Properties p = new Properties();
		Reader r = null;
		try {
			r = new InputStreamReader(new FileInputStream(path), "UTF-8");
			p.load(r);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + path, e);
		} finally {
			if(r != null){
				try {
					r.close();
				} catch (IOException e) {
				}
			}
		}
		return p;
	}
}
