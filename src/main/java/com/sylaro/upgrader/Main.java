/*
 * Reads pom.xml from the working directory, changes its three-part version according to the first
 * command-line argument, and writes the model back to the same file. Nothing is written unless the
 * version fits the pattern exactly; in that case, or on any exception, the process exits with
 * status 1.
 */
package com.sylaro.upgrader;

import java.io.FileReader;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.maven.model.io.xpp3.MavenXpp3Writer;

public class Main {
	/**
	 * The first argument is acted on only when it equals one of these exactly; anything else falls
	 * back to a minor bump.
	 */
	private static final List<String> modes = Arrays.asList("minor", "major", "universe", "release", "snapshot");
	private static final String snapshotLiteral = "SNAPSHOT";

	public static void main(String[] args){

		try {
			String dir = System.getProperty("user.dir");
			System.out.println(dir);
			dir += "/pom.xml";

			MavenXpp3Reader reader = new MavenXpp3Reader();
			Model model;
			// The file is fully read into the model, and the reader closed, before the same path
			// is reopened for writing.
			try (FileReader fileReader = new FileReader(dir, StandardCharsets.UTF_8)) {
				model = reader.read(fileReader);
			}
			
			System.out.println(model.getVersion());
			
			// group(1): complete version
			// group(2): universe
			// group(3): major
			// group(4): minor
			// group(5): snapshot
			Pattern pattern = Pattern.compile("(([0-9]{1,3})\\.([0-9]{1,3})\\.([0-9]{1,3})(-SNAPSHOT)?)");
			Matcher matcher = pattern.matcher(model.getVersion());

			// matches() needs the whole version to fit, so "1.2" or "1.2.3-RC1" is rejected, and
			// each part allows at most three digits.
			if (matcher.matches()) {
				System.out.println("universe: " + matcher.group(2));
				System.out.println("major:    " + matcher.group(3));
				System.out.println("minor:    " + matcher.group(4));
				System.out.println("snapshot: " + matcher.group(5));
				
				int minor = Integer.parseInt(matcher.group(4));
				int major = Integer.parseInt(matcher.group(3));
				int universe = Integer.parseInt(matcher.group(2));

                // group(5) is null when the version has no snapshot suffix
                boolean isSnapshot = matcher.group(5) != null && matcher.group(5).contains(snapshotLiteral);
				
				// With no argument, an empty one or an unknown one such as "patch", 1.2.3 becomes
				// 1.2.4.
				if (args == null || args.length <= 0 || args[0].length() <= 0 || !modes.contains(args[0])){
					minor++;
				} else {
					// "release" and "snapshot" only toggle the suffix: 1.2.3-SNAPSHOT becomes
					// 1.2.3.
					switch (args[0]) {
					case "minor":
						minor++;
						break;
					// Bumps keep the snapshot flag, so 1.4.9-SNAPSHOT with "major" becomes
					// 1.5.0-SNAPSHOT.
					case "major":
						major++;
						minor = 0;
						break;
					case "universe":
						universe++;
						major = minor = 0;
						break;
					case "release":
						isSnapshot = false;
						break;
					case "snapshot":
						isSnapshot = true;
						break;
					default:
						break;
					}
				}
				
				String newVersion = universe + "." + major + "." + minor + (isSnapshot ? "-" + snapshotLiteral : "");
				
				String oldVersion = model.getVersion();
				model.setVersion(newVersion);
				
				MavenXpp3Writer writer = new MavenXpp3Writer();
				// The whole model is serialised, replacing the file's previous contents.
				try (FileWriter fileWriter = new FileWriter(dir, StandardCharsets.UTF_8)) {
					writer.write(fileWriter, model);
				}
				
				System.out.println("Maven version successfully upgraded from \""+oldVersion+"\" to \""+newVersion+"\"");
			} else {
				System.err.println("Maven pom version upgrade failed, pom version not parseable");
				System.exit(1);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			System.err.println("Maven pom version upgrade failed");
			System.exit(1);
		}
	}
}
