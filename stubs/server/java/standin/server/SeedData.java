/*
 * Stand-in for the app's server, used for running and testing the app here.
 * The seed data (stubs/server/seed.txt), loaded once and kept in memory.
 */
package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Sections of records; a record is a LinkedHashMap of field name to text, in field order. */
public class SeedData {
	private final Map<String, List<Map<String, String>>> sections = new LinkedHashMap<>();

	/** Reads the data file (format described at its top). */
	public static SeedData load(Path file) throws IOException {
		SeedData data = new SeedData();
		List<Map<String, String>> records = null;
		String[] fields = null;
		int lineNo = 0;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			lineNo++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[")) {
				int close = line.indexOf(']');
				String name = line.substring(1, close).trim();
				fields = line.substring(close + 1).trim().split("\\|");
				records = data.sections.computeIfAbsent(name, k -> new ArrayList<>());
				continue;
			}
			String[] values = line.split("\\|", -1);
			if (records == null || values.length > fields.length) {
				throw new IOException(file + ":" + lineNo + ": no section or too many values");
			}
			Map<String, String> record = new LinkedHashMap<>();
			for (int i = 0; i < fields.length; i++) {
				record.put(fields[i].trim(), i < values.length ? values[i].trim() : "");
			}
			records.add(record);
		}
		return data;
	}

	/** The records of a section (the live list; empty when there is no such section). */
	public List<Map<String, String>> section(String name) {
		return sections.getOrDefault(name, new ArrayList<>());
	}

	/** The first record of a section whose field equals value, or null. */
	public Map<String, String> find(String section, String field, String value) {
		for (Map<String, String> record : section(section)) {
			if (value != null && value.equals(record.get(field))) {
				return record;
			}
		}
		return null;
	}

	/** The number after the largest in a section's id field: the id of a record about to be added. */
	public String nextId(String section, String field) {
		long max = 0;
		for (Map<String, String> record : section(section)) {
			max = Math.max(max, Long.parseLong(record.get(field)));
		}
		return String.valueOf(max + 1);
	}

	/** The client version reported for this app (the first "client" record). */
	public synchronized String getClientVersion() {
		return section("client").get(0).get("clientversion");
	}

	/** Changes the client version reported for this app, e.g. "2.0" to offer an update. */
	public synchronized void setClientVersion(String version) {
		section("client").get(0).put("clientversion", version);
	}
}
