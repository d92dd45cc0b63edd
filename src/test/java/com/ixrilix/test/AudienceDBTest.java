/*
 * Exercises the audience store end to end: byte, string and date conversions, writing and reading
 * audience blocks through AudienceDB against a running Starfish server, disabling and
 * reconnecting, the serializer's handling of an overwritten format byte, and the in-memory mock.
 * The generator methods build a fully populated AudienceDataBlock from one shared Random, so each
 * run uses different data. The round-trip tests pass only if AudienceDataBlock.equals finds the
 * block read back equal to the one written. Tests that open a connection keep it in a field so
 * tearDown can dispose it.
 */
package com.ixrilix.test;

import IxriLix.Data.Starfish.Client.GetOperationInfo;
import IxriLix.Data.Starfish.Core.OperationStatus;

import com.ixrilix.starfish.MockStarfish;
import com.ixrilix.starfish.StarfishDB;
import com.ixrilix.starfish.audience.AudienceDB;
import com.ixrilix.starfish.audience.AudienceDataBlock;
import com.ixrilix.starfish.audience.AudienceDataBlockVersion;
import com.ixrilix.starfish.audience.AudienceSerializer;
import com.ixrilix.starfish.audience.CampaignInfo;
import com.ixrilix.starfish.audience.CategoryInfo;
import com.ixrilix.starfish.audience.ConceptInfo;
import com.ixrilix.starfish.audience.FrequencyInfo;
import com.ixrilix.starfish.audience.FrequencyType;
import com.ixrilix.starfish.audience.MinisiteInfo;
import com.ixrilix.utils.ByteArrayUtil;
import com.ixrilix.utils.DateUtil;
import com.ixrilix.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import junit.framework.TestCase;

public class AudienceDBTest extends TestCase {

	/**
	 * Shared by every generator; the helpers seed a fresh Random from it, so two runs of the suite
	 * produce different data.
	 */
	private Random random = new Random();
	/**
	 * Kept in fields rather than locals so tearDown disposes whatever a test opened, even when an
	 * assertion stops the test early.
	 */
	private AudienceDB audienceDB_1 = null;
	private AudienceDB audienceDB_2 = null;

	public AudienceDBTest(String name) {
		super(name);
	}

	public void setUp() {

	}

	/**
	 * Disposes each handle that is set; a test that opened only one leaves the other null, and
	 * that one is skipped.
	 */
	public void tearDown() {
		if (null != audienceDB_1) {
			audienceDB_1.dispose();
		}
		if (null != audienceDB_2) {
			audienceDB_2.dispose();
		}
	}

	public void testConvertStringByte() throws UnsupportedEncodingException {
		String testString = getRandomString();
		byte[] testByte = StringUtil.stringToByteArray(testString);
		assertTrue(testString.equals(StringUtil.byteArrayToString(testByte)));
	}

	/**
	 * Besides a random value, both extremes are checked. Long.MAX_VALUE has every bit but the sign
	 * set and Long.MIN_VALUE only the sign bit, so a conversion that drops or misorders a byte, or
	 * mishandles the sign, cannot pass both.
	 */
	public void testConvertLongByte() throws UnsupportedEncodingException {
		long testLong = getRandomLong();
		byte[] testByte = ByteArrayUtil.longToByteArray(testLong);
		assertTrue(testLong == ByteArrayUtil.byteArrayToLong(testByte));
		testLong = Long.MAX_VALUE;
		testByte = ByteArrayUtil.longToByteArray(testLong);
		assertTrue(testLong == ByteArrayUtil.byteArrayToLong(testByte));
		testLong = Long.MIN_VALUE;
		testByte = ByteArrayUtil.longToByteArray(testLong);
		assertTrue(testLong == ByteArrayUtil.byteArrayToLong(testByte));
	}

	public void testConvertLongDate() throws UnsupportedEncodingException {
		// Calendar months are zero-based, and this constructor leaves milliseconds at zero, so the
		// Date compared after the round trip has no sub-second part.
		GregorianCalendar cal = new GregorianCalendar(2013, 7, 1, 23, 59, 59);
		Date testDate = cal.getTime();
		long testLong = DateUtil.dateToLong(testDate);
		assertTrue(testDate.equals(DateUtil.longToDate(testLong)));
	}

	public void testGetAudienceBlock() {
		String connection = "server=127.0.0.1;port=7778;username=starfish_user;password=YOUR_PASSWORD;database=ixrilix;table=admanager;command timeout=10000";
		audienceDB_1 = new AudienceDB(connection, 10000);
		// The visitor id is fixed; the block for it is written first, with campaign ids above zero.
		assertTrue(audienceDB_1.setAudienceBlock(118399956334900255L, generateAudienceDataBlock(), 86400));
		AudienceDataBlock testOutput = audienceDB_1
				.getAudienceBlock(118399956334900255L);
		assertNotNull(testOutput);
		assertNotNull(testOutput.campaigns);
		// Each stored campaign is checked for a positive id; the ids were produced by getRandomInt
		// when the block was generated.
		Iterator<Map.Entry<Integer, CampaignInfo>> iterCampaign = testOutput.campaigns
				.entrySet().iterator();
		while (iterCampaign.hasNext()) {
			Map.Entry<Integer, CampaignInfo> entryCampaign = iterCampaign.next();
			CampaignInfo valueCampaign = entryCampaign.getValue();
			assertTrue(valueCampaign.id > 0);
		}
	}

	public void testGetSetAudienceBlock() {
		String connection = "server=127.0.0.1;port=7778;username=starfish_user;password=YOUR_PASSWORD;database=ixrilix;table=admanager;command timeout=10000";
		// Two separate handles on one connection string: writing through the first and reading
		// through the second shows the block came back from the server and not only from the
		// writing handle's own state.
		audienceDB_1 = new AudienceDB(connection, 10000);
		audienceDB_2 = new AudienceDB(connection, 10000);

		// Visitor ids come from a Random seeded from the shared one, so the 100 ids differ per run
		// and may be negative, unlike getRandomLong's.
		Random rd = new Random(random.nextInt());
		for (int i = 0; i < 100; ++i) {
			long visitorId = rd.nextLong();
			AudienceDataBlock testInput = generateAudienceDataBlock();
			AudienceDataBlock testOutput = null;
			assertTrue(audienceDB_1.setAudienceBlock(visitorId, testInput,
					86400));
			testOutput = audienceDB_2.getAudienceBlock(visitorId);
			assertTrue(testInput.equals(testOutput));
		}
	}

	public void testDisableDeleteAndReconnect() throws InterruptedException {
		// This connection string carries no credentials or timeout, and the second constructor
		// argument is 1000 here.
		String connection = "server=127.0.0.1;port=7778;database=ixrilix;table=admanager";
		audienceDB_1 = new AudienceDB(connection, 1000);
		AudienceDataBlock block = generateAudienceDataBlock();
		assertTrue(audienceDB_1.setAudienceBlock(1L, block, 0));

		// While disabled, reads return null and writes and deletes return false.
		audienceDB_1.enableStarfish(false);
		assertNull(audienceDB_1.getAudienceBlock(1L));
		assertFalse(audienceDB_1.setAudienceBlock(1L, new AudienceDataBlock(), 0));
		assertFalse(audienceDB_1.deleteAudienceBlock(1L));
		// Re-enabling finds the block written before disabling, so disabling blocks access but
		// leaves stored data in place; deleting it then makes the next read null.
		audienceDB_1.enableStarfish(true);
		assertEquals(block, audienceDB_1.getAudienceBlock(1L));
		assertTrue(audienceDB_1.deleteAudienceBlock(1L));
		assertNull(audienceDB_1.getAudienceBlock(1L));

		// Right after forceReconnect the handle reports unavailable; the loop polls every 100 ms
		// for up to 50 rounds, about five seconds, before the final assertion.
		audienceDB_1.forceReconnect(connection, 1000);
		assertFalse(audienceDB_1.available());
		for (int i = 0; i < 50 && !audienceDB_1.available(); i++) {
			Thread.sleep(100);
		}
		assertTrue(audienceDB_1.available());
		audienceDB_1.dispose();

		// A bare StarfishDB given an empty connection string is expected to fail initialization.
		assertFalse(new StarfishDB().initialize("", 1000));
	}

	public void testUnknownFormatByteGivesEmptyBlock() throws IOException {
		// The first byte of the serialized form is replaced with the value of version V0;
		// deserializing must then give a block with version 0 and empty campaigns, ad spaces and
		// activity times.
		byte[] bytes = AudienceSerializer.serialize(generateAudienceDataBlock());
		bytes[0] = (byte) AudienceDataBlockVersion.V0.getValue();
		AudienceDataBlock block = AudienceSerializer.deSerialize(bytes);
		assertEquals(0, block.version);
		assertTrue(block.campaigns.isEmpty() && block.adSpaces.isEmpty() && block.activityTimes.isEmpty());
	}

	public void testMockStarfish() {
		MockStarfish mock = new MockStarfish();
		// The mock is opened before any set or get.
		mock.open();
		assertEquals(OperationStatus.SUCCESS, mock.set(StringUtil.stringToByteArray("key"), new byte[] { 1, 2 }));
		assertTrue(Arrays.equals(new byte[] { 1, 2 }, mock.get(StringUtil.stringToByteArray("key")).value));
		// A missing key comes back with a null value but status SUCCESS, so a miss is told by the
		// value, not by the status.
		GetOperationInfo missing = mock.get(StringUtil.stringToByteArray("missing"));
		assertNull(missing.value);
		assertEquals(OperationStatus.SUCCESS, missing.status);
	}

	/**
	 * Builds one block with every collection filled at random: campaigns and concepts with
	 * frequencies, minisites, categories, the demographic maps, extension bytes, sets and lists.
	 */
	public AudienceDataBlock generateAudienceDataBlock() {
		AudienceDataBlock ret = new AudienceDataBlock();
		ret.version = 1;
		ret.lastViewTime = getRandomDate();

		// Here and in the loops below, the bound is drawn again at every check, so the loop stops
		// at the first draw not greater than i; zero entries is possible, and a repeated random
		// key replaces the earlier entry.
		for (int i = 0; i < random.nextInt(10); i++) {
			ret.visitorMapping.put(getRandomString(), getRandomString());
		}

		for (int i = 0; i < random.nextInt(10); i++) {
			CampaignInfo campaignInfo = new CampaignInfo();
			campaignInfo.id = getRandomInt();
			campaignInfo.viewTimes = getRandomInt();
			campaignInfo.clickTimes = getRandomInt();
			campaignInfo.sequence = getRandomInt();
			campaignInfo.conceptId = getRandomInt();

			// Indexes FrequencyType.values() from 0 to 3, so the enum needs at least four
			// constants; the map is keyed by type, giving each campaign one entry per type.
			for (int j = 0; j < 4; ++j) {
				FrequencyInfo frequencyInfo = new FrequencyInfo();
				frequencyInfo.frequencyType = FrequencyType.values()[j];
				frequencyInfo.count = getRandomInt();
				frequencyInfo.startTime = getRandomDate();
				campaignInfo.frequencies.put(frequencyInfo.frequencyType,
						frequencyInfo);
			}

			ret.campaigns.put(campaignInfo.id, campaignInfo);

		}

		for (int i = 0; i < random.nextInt(10); i++) {
			MinisiteInfo minisiteInfo = new MinisiteInfo();
			minisiteInfo.id = getRandomInt();
			minisiteInfo.isExistJump = true;
			minisiteInfo.lastClickTime = getRandomDate();
			minisiteInfo.sessionId = getRandomInt();
			minisiteInfo.messages = getRandomHashSetSting();
			minisiteInfo.dealTypes = getRandomHashSetInt();

			// Runs exactly once, so each minisite holds a single deal.
			for (int j = 0; j < 1; ++j) {
				minisiteInfo.deals.put(getRandomInt(), getRandomString());
			}

			ret.miniSites.put(minisiteInfo.id, minisiteInfo);
		}

		for (int i = 0; i < random.nextInt(10); i++) {
			CategoryInfo categoryInfo = new CategoryInfo();
			categoryInfo.id = getRandomString();
			categoryInfo.lastAccessWeek = getRandomDate();
			categoryInfo.totalAccess = getRandomInt();
			categoryInfo.weekAccess = getRandomArrayListInt();
			ret.categories.put(categoryInfo.id, categoryInfo);

		}

		for (int i = 0; i < random.nextInt(10); i++) {
			ret.genders.put(getRandomInt(), getRandomInt());
		}

		for (int i = 0; i < random.nextInt(10); i++) {
			ret.ages.put(getRandomInt(), getRandomInt());
		}

		for (int i = 0; i < random.nextInt(10); i++) {
			ret.educations.put(getRandomInt(), getRandomInt());
		}
		
		for (int i = 0; i < random.nextInt(10); i++) {
			ret.incomes.put(getRandomInt(), getRandomInt());
		}

		for (int i = 0; i < random.nextInt(10); i++) {
			ret.extendInfoes.put(getRandomString(), getRandomByteArray());
		}

		// Each set is built from ten random values, so it holds at most ten once duplicates
		// collapse.
		ret.adSpaces = getRandomHashSetInt();
		ret.cities = getRandomHashSetInt();
		ret.activityTimes = getRandomArrayListInt();

		ret.clusterId = getRandomInt();
		ret.location = getRandomInt();

		for (int i = 0; i < random.nextInt(10); i++) {
			ConceptInfo conceptInfo = new ConceptInfo();
			conceptInfo.campaignId = getRandomInt();
			conceptInfo.conceptId = getRandomInt();
			for (int j = 0; j < 4; ++j) {
				FrequencyInfo frequencyInfo = new FrequencyInfo();
				frequencyInfo.frequencyType = FrequencyType.values()[j];
				frequencyInfo.count = getRandomInt();
				frequencyInfo.startTime = getRandomDate();
				conceptInfo.frequencies.put(frequencyInfo.frequencyType,
						frequencyInfo);
			}

			// Concept keys join campaign and concept id, e.g. campaign 12 and concept 7 give
			// "12+7"; a repeated pair replaces the earlier concept.
			String key = String.format("%d+%d", conceptInfo.campaignId,
					conceptInfo.conceptId);
			ret.concepts.put(key, conceptInfo);
		}

		return ret;
	}

	public Date getRandomDate() {
		// Month and day are drawn without regard to the month's length; the calendar is lenient by
		// default, so day 0 or a day past the end rolls into a neighbouring month.
		GregorianCalendar cal = new GregorianCalendar(2013,
				random.nextInt(12), random.nextInt(32), random.nextInt(24),
				random.nextInt(60), random.nextInt(60));
		return cal.getTime();
	}

	public int getRandomInt() {
		// Each call seeds a fresh Random from the shared one and returns the absolute value of its
		// first int.
		Random rd = new Random(random.nextInt());
		return Math.abs(rd.nextInt());
	}

	public long getRandomLong() {
		Random rd = new Random(random.nextInt());
		return Math.abs(rd.nextLong());
	}

	public String getRandomString() {
		Random rd = new Random(random.nextInt());
		return String.valueOf(rd.nextInt());
	}

	public ArrayList<Integer> getRandomArrayListInt() {
		ArrayList<Integer> ret = new ArrayList<Integer>();

		for (int i = 0; i < 10; i++) {
			ret.add(getRandomInt());
		}

		return ret;
	}

	public HashSet<Integer> getRandomHashSetInt() {
		HashSet<Integer> ret = new HashSet<Integer>(getRandomArrayListInt());
		return ret;
	}

	public HashSet<String> getRandomHashSetSting() {
		HashSet<String> ret = new HashSet<String>();

		for (int i = 0; i < 10; i++) {
			ret.add(String.valueOf(getRandomInt()));
		}

		return ret;
	}

	public byte[] getRandomByteArray() {
		ByteArrayOutputStream ret = new ByteArrayOutputStream();

		for (int i = 0; i < 10; i++) {
			// ByteArrayOutputStream.write keeps only the low eight bits of the int, so the result
			// is always ten bytes.
			ret.write(getRandomInt());
		}

		return ret.toByteArray();
	}
}
