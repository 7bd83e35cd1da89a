package edu.uk.reading;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;

/**
 * Starts a program as its users do: a new JVM on this classpath, in a given folder.
 */
public class Programs {

	public static final String JAVA = System.getProperty("java.home") + File.separator + "bin" + File.separator
			+ "java";

	public static final String CLASSPATH = System.getProperty("java.class.path");

	/**
	 * Runs the main class with the options ("-D..." for the JVM, the rest as arguments), checks
	 * its exit status and returns what it printed on standard output.
	 */
	public static String run(int exitStatus, File folder, Class<?> mainClass, String... options) throws Exception {
		List<String> command = new LinkedList<String>();
		command.add(JAVA);
		for (String option : options) {
			if (option.startsWith("-D"))
				command.add(option);
		}
		command.add("-cp");
		command.add(CLASSPATH);
		command.add(mainClass.getName());
		for (String option : options) {
			if (!option.startsWith("-D"))
				command.add(option);
		}
		Process process = new ProcessBuilder(command).directory(folder).redirectError(Redirect.INHERIT).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(output, exitStatus, process.waitFor());
		return output;
	}

	/**
	 * A new folder holding copies of the given shipped model files.
	 */
	public static File modelCopy(String... modelFiles) throws IOException {
		File folder = Files.createTempDirectory("models").toFile();
		for (String modelFile : modelFiles) {
			Files.copy(new File("models", modelFile).toPath(), new File(folder, modelFile).toPath());
		}
		return folder;
	}

	public static String read(File folder, String file) throws IOException {
		return new String(Files.readAllBytes(new File(folder, file).toPath()), StandardCharsets.UTF_8);
	}
}
