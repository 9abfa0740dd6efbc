// Stand-in for the framework class of the same name: localised texts from UTF-8 properties files
// (/text/<name>_<language>.properties); placeholders {0}, {1}, ... are filled in order.
package hgb.lib;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;

public class HGBaseText {
	private static final Properties TEXTS = new Properties();
	private static String[] languages = {"en"};
	private static String language = "en";

	private HGBaseText() {}

	/** Loads the framework's texts and the given text files for the available languages. */
	public static void load(String[] names, String[] availableLanguages) {
		languages = availableLanguages;
		String defaultLanguage = Locale.getDefault().getLanguage();
		language = Arrays.asList(languages).contains(defaultLanguage) ? defaultLanguage : "en";
		TEXTS.clear();
		read("framework");
		for (String name : names) read(name);
	}

	private static void read(String name) {
		try (InputStream in = HGBaseText.class.getResourceAsStream("/text/" + name + "_" + language + ".properties")) {
			if (in != null) TEXTS.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (Exception ex) {
			HGBaseLog.logError("Could not read texts " + name + ": " + ex.getMessage());
		}
	}

	public static String getText(String key, Object... params) {
		String text = TEXTS.getProperty(key, key);
		if (params != null) {
			for (int i = 0; i < params.length; i++) text = text.replace("{" + i + "}", String.valueOf(params[i]));
		}
		return text;
	}

	public static String getLanguage() {
		return language;
	}

	public static String[] getAvailableLanguages() {
		return languages.clone();
	}
}
