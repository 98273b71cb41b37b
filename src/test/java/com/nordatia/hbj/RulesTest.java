/*
 * Checks helper rules directly, with no screen involved: pollutant levels against breakpoint
 * tables, the day flag worked out from server timestamps, conversion from GCJ-02 back to WGS-84,
 * password acceptance, and the size text for files and folder trees. Each test calls the static
 * helper and compares the result with hand-worked values.
 */
package com.nordatia.hbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordatia.hbj.model.Gps;
import com.nordatia.hbj.util.FileSizeUtil;
import com.nordatia.hbj.util.LevelUtil;
import com.nordatia.hbj.util.PositionUtil;
import com.nordatia.hbj.util.Utils;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules the screens rest on: levels, dates, coordinates, password strength, sizes. */
public class RulesTest extends AppTest {

	/**
	 * TemporaryFolder makes a fresh directory before each test and deletes it afterwards, so the
	 * size test always starts from an empty folder.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void levelsFollowTheIaqiBreakpoints() {
		// HJ 633-2012 concentrations at IAQI 50, 100, 150, 200, 300 for types 0..7
		int[][] bp = { { 35, 75, 115, 150, 250 }, { 50, 150, 250, 350, 420 }, { 160, 200, 300, 400, 800 },
				{ 100, 160, 215, 265, 800 }, { 100, 200, 700, 1200, 2340 }, { 150, 500, 650, 800, 1600 },
				{ 5, 10, 35, 60, 90 }, { 50, 100, 150, 200, 300 } };
		// For every type, 0 is level 1. Each breakpoint value stays in the lower level (i+1), and
		// one unit above it moves up (i+2). For type 0, 35 gives 1 and 36 gives 2; 250 gives 5 and
		// 251 gives 6. getKey only labels the failure message.
		for (int type = 0; type < bp.length; type++) {
			assertEquals(LevelUtil.getKey(type), 1, LevelUtil.getLevel(type, 0));
			for (int i = 0; i < 5; i++) {
				assertEquals(LevelUtil.getKey(type) + "=" + bp[type][i], i + 1, LevelUtil.getLevel(type, bp[type][i]));
				assertEquals(LevelUtil.getKey(type) + "=" + (bp[type][i] + 1), i + 2,
						LevelUtil.getLevel(type, bp[type][i] + 1));
			}
		}
	}

	@Test
	public void serverTimesGiveTheDayFlag() {
		// Each check formats the calendar as server text. The inner parseDate reads that text, and
		// the outer parseDate turns the result into a flag. The flags checked are 0 for today, 1
		// for yesterday, 2 for the day before and 3 for anything older.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		assertEquals(0, Utils.parseDate(Utils.parseDate(f.format(c.getTime()))));
		// Stepping back one second from today's midnight lands on the last second of yesterday,
		// the closest case to the boundary.
		c.add(Calendar.SECOND, -1); // yesterday 23:59:59
		assertEquals(1, Utils.parseDate(Utils.parseDate(f.format(c.getTime()))));
		c.add(Calendar.HOUR_OF_DAY, -23); // yesterday 00:59:59
		assertEquals(1, Utils.parseDate(Utils.parseDate(f.format(c.getTime()))));
		// One more hour back gives 23:59:59 two days ago, the first time that yields 2.
		c.add(Calendar.HOUR_OF_DAY, -1);
		assertEquals(2, Utils.parseDate(Utils.parseDate(f.format(c.getTime()))));
		c.add(Calendar.DATE, -1);
		assertEquals(3, Utils.parseDate(Utils.parseDate(f.format(c.getTime()))));
		// A whole year back still gives 3, so 3 is the cap and not a count of days.
		c.add(Calendar.YEAR, -1);
		assertEquals(3, Utils.parseDate(Utils.parseDate(f.format(c.getTime()))));
	}

	@Test
	public void gcj02IsTurnedBackIntoWgs84() {
		// a WGS-84 point in Beijing and its GCJ-02 form
		Gps gps = PositionUtil.gcj_To_Gps84(39.91012550007891, 116.4037425752605);
		// The tolerance of 1e-5 degrees is about a metre of latitude.
		assertEquals(39.908722, gps.getWgLat(), 1e-5);
		assertEquals(116.397499, gps.getWgLon(), 1e-5);
	}

	@Test
	public void passwordStrength() {
		// Together these cases require at least six characters with both letters and digits.
		// Digits alone or letters alone are refused.
		assertTrue(Utils.isSafePsd("abc123"));
		assertFalse(Utils.isSafePsd("ab123")); // too short
		assertFalse(Utils.isSafePsd("123456"));
		assertFalse(Utils.isSafePsd("abcdef"));
	}

	@Test
	public void sizesAreShownInTheirUnit() throws Exception {
		File dir = tmp.newFolder("hbj");
		// A folder with nothing in it and a path that does not exist both give "0B".
		assertEquals("0B", FileSizeUtil.getAutoFileOrFilesSize(dir.getPath()));
		assertEquals("0B", FileSizeUtil.getAutoFileOrFilesSize(new File(dir, "none").getPath()));
		// 1023 bytes, one short of 1024, is still shown in bytes.
		sized(new File(dir, "a"), 1023);
		assertEquals("1023B", FileSizeUtil.getAutoFileOrFilesSize(dir.getPath()));
		File sub = new File(dir, "sub");
		sub.mkdir();
		// The file in the nested folder is counted, so the size adds up the whole tree: 1023 +
		// 11777 = 12800 bytes = 12.5 × 1024. Unit code 2 returns the same total as a number.
		sized(new File(sub, "b"), 12800 - 1023); // the folder now holds 12.5 KB
		assertEquals("12.5KB", FileSizeUtil.getAutoFileOrFilesSize(dir.getPath()));
		assertEquals(12.5, FileSizeUtil.getFileOrFilesSize(dir.getPath(), 2), 1e-9);
		// setLength resizes the existing file, so the tree now totals 1.5 × 1048576 = 1572864
		// bytes.
		sized(new File(sub, "b"), 3 * 1048576 / 2 - 1023);
		assertEquals("1.5MB", FileSizeUtil.getAutoFileOrFilesSize(dir.getPath()));
	}

	/**
	 * Creates or resizes a file to exactly length bytes without writing any content.
	 */
	private static void sized(File f, long length) throws Exception {
		RandomAccessFile r = new RandomAccessFile(f, "rw");
		r.setLength(length);
		r.close();
	}
}
