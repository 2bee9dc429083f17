/*
 * Checks CppCom's helpers for reading the app's own archive and its language-aware case changes.
 */
package com.dalmelia.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalmelia.tilee.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class ArchiveAndCasingTest {

	@Test
	public void theEngineReadsTheAppsArchive() throws Exception {
		new Host(Intent.CATEGORY_LAUNCHER);
		// The archive path is the second argument of the first deviceData call made at launch.
		String archive = (String) Engine.calls("deviceData").get(0).get(1);
		String info = "assets/app/tilee/resources/app.info";

		assertTrue(CppCom.isFileInZip(archive, info));
		// A directory path is not a file, and isDirInZip expects the directory with its trailing
		// slash.
		assertFalse(CppCom.isFileInZip(archive, "assets/app/tilee/resources"));
		assertTrue(CppCom.isDirInZip(archive, "assets/app/tilee/"));
		assertFalse(CppCom.isDirInZip(archive, "assets/other/"));
		// The listing separates entries with newlines and ends with one; prefixing a newline lets
		// the first entry match the same pattern.
		assertTrue(("\n" + CppCom.getAllFilesFromZip(archive)).contains("\n" + info + "\n"));
		assertTrue(CppCom.getAllFilesFromZip(archive).endsWith("\n"));
		assertTrue(CppCom.getStringFileFromZip(archive, info).contains("company=YOUR_COMPANY\n"));
		// The string form must equal the UTF-8 decoding of the bytes.
		assertArrayEquals(CppCom.getStringFileFromZip(archive, info).getBytes("UTF-8"), CppCom.getByteFileFromZip(archive, info));

		// A missing entry gives an empty string or an empty array, not an error.
		assertEquals("", CppCom.getStringFileFromZip(archive, "assets/missing"));
		assertEquals(0, CppCom.getByteFileFromZip(archive, "assets/missing").length);
	}

	@Test
	public void casingFollowsTheGivenLanguage() {
		assertEquals("İSTANBUL", CppCom.toUppercase("istanbul", "tr"));
		assertEquals("ISTANBUL", CppCom.toUppercase("istanbul", "en"));
		assertEquals("ıi", CppCom.toLowercase("Iİ", "tr"));
		assertEquals("İ", CppCom.toUpperFirstChar("i", "tr"));
		assertEquals("Hello world", CppCom.toUpperFirstChar("hello world", "en"));
		assertEquals("hELLO", CppCom.toLowerFirstChar("HELLO", "en"));
		assertEquals("", CppCom.toLowerFirstChar("", "en"));
	}
}
