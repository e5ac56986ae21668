/*
 * Tests Main end to end by starting it as a separate JVM against a throwaway pom.xml and reading
 * the result back with the Maven model reader. Each call to run makes a fresh folder and
 * overwrites the shared pom field, so later reads see only the latest pom. upgrade then requires
 * exit code 0 and an intact non-ASCII name before it returns the version.
 */
package com.sylaro.upgrader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File pom;

	// Runs Main as a child java process, in the C locale, in a new folder whose pom.xml holds version, when given.
	private int run(String version, String... args) throws Exception {
		File dir = temp.newFolder();
		pom = new File(dir, "pom.xml");
		if (version != null){
			Files.writeString(pom.toPath(), "<project><name>Caf\u00e9</name><version>" + version + "</version></project>");
		}
		List<String> command = new ArrayList<>(Arrays.asList("java", "-cp", System.getProperty("java.class.path"), Main.class.getName()));
		command.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(command).directory(dir).inheritIO();
		builder.environment().put("LC_ALL", "C");
		return builder.start().waitFor();
	}

	private String upgrade(String version, String... args) throws Exception {
		assertEquals(0, run(version, args));
		Model model = new MavenXpp3Reader().read(new FileInputStream(pom));
		assertEquals("Caf\u00e9", model.getName());
		return model.getVersion();
	}

	@Test
	public void minorIsTheDefault() throws Exception {
		// No argument, an empty one or an unknown one all behave like minor, which bumps the last
		// part: 1.2.3 becomes 1.2.4.
		for (String[] args : new String[][] { {"minor"}, {}, {""}, {"bogus"} }){
			assertEquals("1.2.4", upgrade("1.2.3", args));
		}
	}

	@Test
	public void majorAndUniverseResetTheLowerParts() throws Exception {
		// Here major bumps the middle part and keeps the suffix, and universe bumps the first
		// part.
		assertEquals("1.3.0-SNAPSHOT", upgrade("1.2.3-SNAPSHOT", "major"));
		assertEquals("2.0.0", upgrade("1.2.3", "universe"));
	}

	@Test
	public void releaseAndSnapshotToggleTheSuffix() throws Exception {
		assertEquals("1.2.3", upgrade("1.2.3-SNAPSHOT", "release"));
		assertEquals("1.2.3-SNAPSHOT", upgrade("1.2.3", "snapshot"));
	}

	@Test
	public void unparseableVersionLeavesThePomUntouched() throws Exception {
		for (String version : new String[] { "1.2", "1.2.3-RC1" }){
			assertEquals(1, run(version, "minor"));
			// The raw text is read rather than parsed, so the check still works when the file
			// fails to parse.
			assertTrue(Files.readString(pom.toPath()).contains("<version>" + version + "</version>"));
		}
	}

	@Test
	public void missingPomExits1() throws Exception {
		// A null version writes no pom.xml at all.
		assertEquals(1, run(null));
	}
}
