/*
 * Prints translations of one sentence into several language pairs through the static Translate
 * client. The client ID and secret are stored once as static state and must be set before the
 * first execute call.
 */
package com.obririo.translate;

import com.memetix.mst.language.Language;
import com.memetix.mst.translate.Translate;

public class Translator {

	public static void main(String[] args) {
		try {
			Translate.setClientId("YOUR_CLIENT_ID");
			Translate.setClientSecret("YOUR_CLIENT_SECRET");

			String text = "Hello from rainy land!";
			
			Translate.execute(text, Language.ENGLISH, Language.FRENCH);

			System.out.println("Translation: " + Translate.execute(text, Language.ENGLISH, Language.FRENCH));
			System.out.println("Translation: " + Translate.execute(text, Language.ENGLISH, Language.GERMAN));
			System.out.println("Translation: " + Translate.execute(text, Language.ENGLISH, Language.JAPANESE));
			System.out.println("Translation: " + Translate.execute(text, Language.ENGLISH, Language.CHINESE_SIMPLIFIED));
			System.out.println("Translation: " + Translate.execute(text, Language.ENGLISH, Language.ROMANIAN));
			System.out.println("Translation: " + Translate.execute(text, Language.ENGLISH, Language.SPANISH));
			System.out.println("Translation: " + Translate.execute(text, Language.ENGLISH, Language.PORTUGUESE));
			System.out.println("Translation: " + Translate.execute(text, Language.GERMAN, Language.ENGLISH));
			System.out.println("Translation: " + Translate.execute(text, Language.FRENCH, Language.ENGLISH));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
