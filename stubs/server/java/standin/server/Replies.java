/*
 * Stand-in for the app's server, used for running and testing the app here.
 * Reply helpers: the XML list form the client parses, and paging.
 */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Replies {

	/**
	 * Renders records as {@code <TAGlist><TAG><field>text</field>...</TAG>...</TAGlist>} (wrapper
	 * "squareinfolist" for tag "square"); no rows gives {@code <TAGlist><TAG/></TAGlist>}.
	 * No attributes, no declaration; only '<' in text is escaped (the client escapes & ' " itself).
	 * A {@link Loose} row gives its fields with no record element around them.
	 */
	public static String list(String tag, List<Map<String, String>> rows) {
		String wrapper = "square".equals(tag) ? "squareinfolist" : tag + "list";
		StringBuilder sb = new StringBuilder("<").append(wrapper).append('>');
		if (rows.isEmpty()) {
			sb.append('<').append(tag).append("/>");
		}
		for (Map<String, String> row : rows) {
			boolean record = !(row instanceof Loose);
			if (record) {
				sb.append('<').append(tag).append('>');
			}
			for (Map.Entry<String, String> field : row.entrySet()) {
				String text = field.getValue() == null ? "" : field.getValue().replace("<", "&lt;");
				sb.append('<').append(field.getKey()).append('>').append(text);
				sb.append("</").append(field.getKey()).append('>');
			}
			if (record) {
				sb.append("</").append(tag).append('>');
			}
		}
		sb.append("</").append(wrapper).append('>');
		return sb.toString();
	}

	/** Fields outside the records: single values the client reads by name, not as a list row. */
	public static class Loose extends LinkedHashMap<String, String> {
	}

	/** Page "pageno" (1-based) of "pagesize" rows; all rows without pagesize, none past the end. */
	public static List<Map<String, String>> page(List<Map<String, String>> rows, Map<String, String> params) {
		long size = number(params.get("pagesize"), 0);
		if (size <= 0) {
			return rows;
		}
		long from = (Math.max(number(params.get("pageno"), 1), 1) - 1) * size;
		if (from >= rows.size()) {
			return new ArrayList<>();
		}
		return new ArrayList<>(rows.subList((int) from, (int) Math.min(from + size, rows.size())));
	}

	/** Copies of the records holding only the given fields, in that order ("" when missing). */
	public static List<Map<String, String>> fields(List<Map<String, String>> records, String... names) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> record : records) {
			Map<String, String> row = new LinkedHashMap<>();
			for (String name : names) {
				row.put(name, record.getOrDefault(name, ""));
			}
			rows.add(row);
		}
		return rows;
	}

	private static long number(String text, long fallback) {
		try {
			return Long.parseLong(text.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}
}
