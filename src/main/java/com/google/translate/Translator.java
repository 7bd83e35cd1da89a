/*
 * Builds a request URL for a web translation API from a key, two locales and a text, fetches the
 * response over HTTP and extracts the first translated text from the returned JSON. The
 * four-argument getTranslation formats and encodes the URL and hands it to the URL overload, which
 * does the reading and parsing. main calls it for several language pairs.
 */
package com.google.translate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

@Deprecated
public class Translator {

	/**
	 * The four %s slots are filled in order with the API key, the source language, the target
	 * language and the already URL-encoded query.
	 */
	private static final String translationURL = "https://www.googleapis.com/language/translate/v2?key=%s&source=%s&target=%s&q=%s";
	
	public static void main(String[] args) {
		try {
			
			Translator t = new Translator();
			
			String text = "Hello from rainy land!";
			
			
			System.out.println("Translation: " + t.getTranslation("YOUR_API_KEY", Locale.ENGLISH, Locale.FRENCH,text));
			System.out.println("Translation: " + t.getTranslation("YOUR_API_KEY", Locale.ENGLISH, Locale.GERMAN,text));
			System.out.println("Translation: " + t.getTranslation("YOUR_API_KEY", Locale.ENGLISH, Locale.JAPANESE,text));
			System.out.println("Translation: " + t.getTranslation("YOUR_API_KEY", Locale.ENGLISH, Locale.CHINESE,text));
			System.out.println("Translation: " + t.getTranslation("YOUR_API_KEY", Locale.ENGLISH, new Locale("ro"),text));
			System.out.println("Translation: " + t.getTranslation("YOUR_API_KEY", Locale.ENGLISH, new Locale("es"),text));
			System.out.println("Translation: " + t.getTranslation("YOUR_API_KEY", Locale.ENGLISH, new Locale("pt"),text));
			System.out.println("Translation: " + t.getTranslation("YOUR_API_KEY", Locale.GERMAN, Locale.ENGLISH,text));
			System.out.println("Translation: " + t.getTranslation("YOUR_API_KEY", Locale.FRENCH, Locale.ENGLISH,text));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public String getTranslation(URL url) throws IOException {
		try {
			StringBuilder jsonString = new StringBuilder();
			
			// Lines are trimmed and joined with no separator, and the result stays valid JSON
			// because a JSON string cannot hold a raw line break.
			try (BufferedReader in = new BufferedReader(
			        new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
				String nLine;
				while ((nLine = in.readLine()) != null)
					jsonString.append(nLine.trim());
			}

			JSONParser parser = new JSONParser();
			JSONObject js = (JSONObject) parser.parse(jsonString.toString());
			// Expects {"data":{"translations":[{"translatedText":...}]}}. A missing key or an
			// empty array throws an unchecked exception, which the catches below do not handle.
			return ((JSONObject)((JSONArray) ((JSONObject)js.get("data")).get("translations")).get(0)).get("translatedText").toString();
		} catch (IOException e) {
			e.printStackTrace();
			// Read and parse failures are printed and turned into marker strings, so callers get
			// text back instead of an exception.
			return "exception-IO";
		} catch (ParseException e) {
			e.printStackTrace();
			return "exception-JSON";
		}
		
	}

	public String getTranslation(String key, Locale sourceLanguage, Locale targetLanguage, String query) throws IOException {
		// getLanguage gives only the language code, so Locale.FRENCH becomes "fr" and any country
		// part is dropped.
		String source = sourceLanguage.getLanguage();
		String target = targetLanguage.getLanguage();
		// Only the query is encoded, so "Hello from rainy land!" becomes
		// "Hello+from+rainy+land%21".
		query = URLEncoder.encode(query, "UTF-8");

		return getTranslation(new URL(String.format(translationURL,key,source,target,query)));
	}

}
