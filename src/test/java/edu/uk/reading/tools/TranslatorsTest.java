/*
 * Runs NlgTranslator and the two Translator demos as programs against a local HTTP proxy started
 * from stubs/TranslatorStub.java, which tags each text with its target language. startStandIn uses
 * keytool to make a key pair whose certificate names the service hosts and puts that certificate
 * into a PKCS12 trust store. It then starts the stub on a free port and waits for its first output
 * line. Every test passes the resulting proxy and trust store settings to the programs it runs,
 * and stopStandIn kills the stub after all tests.
 */
package edu.uk.reading.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.uk.reading.Programs;
import edu.uk.reading.dm.common.LanguageCode;
import edu.uk.reading.dm.model.ModelLoader;
import edu.uk.reading.dm.nlg.NlgAnswer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the translators against the stand-in for the translation services (stubs/), as the README
 * says.
 */
public class TranslatorsTest {

	private static Process stub;

	private static String[] settings;

	/**
	 * Routes both http and https through the given port and makes the child JVM trust the
	 * certificates in the given store.
	 */
	private static String[] proxy(int port, File trustStore) {
		return new String[] { "-Dhttp.proxyHost=localhost", "-Dhttp.proxyPort=" + port, "-Dhttps.proxyHost=localhost",
				"-Dhttps.proxyPort=" + port, "-Djavax.net.ssl.trustStore=" + trustStore,
				"-Djavax.net.ssl.trustStorePassword=changeit" };
	}

	/**
	 * Builds a new array so that the shared settings stay without clientId and clientSecret, which
	 * the demos are run without.
	 */
	private static String[] withClient(String[] settings) {
		String[] options = new String[settings.length + 2];
		System.arraycopy(settings, 0, options, 0, settings.length);
		options[settings.length] = "clientId";
		options[settings.length + 1] = "clientSecret";
		return options;
	}

	/**
	 * Port 0 lets the system choose a free port. The socket is closed on return so the stub can
	 * bind that port.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Runs the keytool of the running JDK and fails the test on a nonzero exit status.
	 */
	private static void keytool(String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = System.getProperty("java.home") + "/bin/keytool";
		System.arraycopy(args, 0, command, 1, args.length);
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
	}

	@BeforeClass
	public static void startStandIn() throws Exception {
		File folder = Files.createTempDirectory("stub").toFile();
		String keyStore = new File(folder, "keystore.p12").getPath();
		String certificate = new File(folder, "stub.cer").getPath();
		File trustStore = new File(folder, "truststore.p12");
		// The certificate's SAN lists both service hosts, so TLS host name checks pass when the
		// tunnel answers for either of them.
		keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-dname", "CN=translator-stub", "-ext",
				"SAN=dns:www.googleapis.com,dns:datamarket.accesscontrol.windows.net", "-keystore", keyStore,
				"-storetype", "PKCS12", "-storepass", "changeit");
		keytool("-exportcert", "-alias", "stub", "-keystore", keyStore, "-storepass", "changeit", "-file", certificate);
		keytool("-importcert", "-noprompt", "-alias", "stub", "-file", certificate, "-keystore", trustStore.getPath(),
				"-storetype", "PKCS12", "-storepass", "changeit");
		int port = freePort();
		stub = new ProcessBuilder(Programs.JAVA, "stubs/TranslatorStub.java", String.valueOf(port), keyStore, "changeit")
				.start();
		// Blocks until the stub prints its first line, so no test runs before the server accepts
		// connections.
		String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		assertTrue(line, line.startsWith("Translator stand-in listening"));
		settings = proxy(port, trustStore);
	}

	@AfterClass
	public static void stopStandIn() {
		stub.destroy();
	}

	@Test
	public void nlgTranslatorWritesTheRoModelsThatLoadBack() throws Exception {
		File folder = Programs.modelCopy("inform-dialogue-model.xml", "request-dialogue-model.xml",
				"inform-nlg-model.en.xml", "request-nlg-model.en.xml");
		String output = Programs.run(0, folder, NlgTranslator.class, withClient(settings));
		// NlgTranslator prints each source text with its translation. The [ro] tag shows that the
		// call reached the service with ro as target.
		assertTrue(output, output.contains("Keep it up! -> [ro] Keep it up!\n"));

		ModelLoader.ParseResult result = ModelLoader.load(LanguageCode.RO,
				new File(folder, "inform-dialogue-model.xml"), new File(folder, "request-dialogue-model.xml"));
		assertEquals(result.getErrors().toString(), 0, result.getErrors().size());
		assertEquals(result.getWarnings().toString(), 0, result.getWarnings().size());
		// Patterns, answer descriptions and option titles are all translated, and $CC2 passes
		// through unchanged.
		assertEquals("[ro] Keep it up!",
				result.getNlgModel().lookup("activityPraise").get(0).getNlgPattern().get(0).getPattern());
		NlgAnswer answer = result.getNlgModel().lookup("activityLow").get(0).getAnswerList().get(0);
		assertEquals("[ro] How active do you plan to be in $CC2?", answer.getDescription());
		assertEquals("[ro] As before", answer.getOptions().get(0).getTitle());
	}

	@Test
	public void demosPrintTheirTranslations() throws Exception {
		// Run without the client values; each demo prints a translation tagged with its own target
		// language.
		String output = Programs.run(0, new File("."), com.obririo.translate.Translator.class, settings);
		assertTrue(output, output.contains("Translation: [zh-CHS] Hello from rainy land!\n"));
		output = Programs.run(0, new File("."), com.google.translate.Translator.class, settings);
		assertTrue(output, output.contains("Translation: [ja] Hello from rainy land!\n"));
		// getTranslation reads a response from any URL. A saved file shows that it takes
		// translatedText out and keeps non-ASCII characters.
		File response = File.createTempFile("translation", ".json");
		Files.writeString(response.toPath(), "{\"data\":{\"translations\":[{\"translatedText\":\"\u021aine-o\"}]}}");
		assertEquals("\u021aine-o", new com.google.translate.Translator().getTranslation(response.toURI().toURL()));
	}

	@Test
	public void withoutTheServicesTheTranslatorsFail() throws Exception {
		// Nothing listens on a fresh free port, and the trust store file does not exist, so every
		// call fails. The Google demo still exits with 0 and prints exception-IO, while
		// NlgTranslator exits with 1 and writes no ro model.
		String[] closed = proxy(freePort(), new File("none"));
		String output = Programs.run(0, new File("."), com.google.translate.Translator.class, closed);
		assertTrue(output, output.startsWith("Translation: exception-IO\n"));
		File folder = Programs.modelCopy("inform-nlg-model.en.xml", "request-nlg-model.en.xml");
		Programs.run(1, folder, NlgTranslator.class, withClient(closed));
		assertTrue(!new File(folder, "inform-nlg-model.ro.xml").exists());
	}
}
