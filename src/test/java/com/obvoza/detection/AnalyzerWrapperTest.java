package com.obvoza.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvoza.common.util.ODDUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Runs in Robolectric's class loader, the one that loads the app's native libraries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnalyzerWrapperTest {

	@Test
	public void flagsMatchingFileAndPassesOther() throws Exception {
		new ODDUtils(); // loads libjdetect, as the program does
		Path dir = Files.createTempDirectory("odd");
		Path rules = Files.write(dir.resolve("manifest.yara"),
				"rule SuspiciousMarker { strings: $a = \"EVIL_MARKER\" condition: $a }".getBytes());
		Path bad = Files.write(dir.resolve("bad.apk"), "xx EVIL_MARKER yy".getBytes());
		Path good = Files.write(dir.resolve("good.apk"), "nothing here".getBytes());
		AnalyzerWrapper wrapper = new AnalyzerWrapper();
		wrapper.setWorkDir(dir + "/");

		assertTrue(wrapper.updateRules(0, new String(Files.readAllBytes(rules))));
		Set<String> badFactors = new HashSet<>();
		StringBuilder badReport = new StringBuilder();
		Analyzer analyzer = wrapper.createAnalyzer(bad.toString());
		assertTrue(analyzer.scan(badFactors, badReport));
		analyzer.release();
		Set<String> goodFactors = new HashSet<>();
		StringBuilder goodReport = new StringBuilder();
		analyzer = wrapper.createAnalyzer(good.toString());
		assertTrue(analyzer.scan(goodFactors, goodReport));
		analyzer.release();

		assertEquals(Set.of("SuspiciousMarker"), badFactors);
		assertEquals("SuspiciousMarker", badReport.toString());
		assertTrue(goodFactors.isEmpty());
		assertEquals("", goodReport.toString());
	}
}
