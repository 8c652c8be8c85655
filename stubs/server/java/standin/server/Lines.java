/*
 * Stand-in for the app's server, used for running and testing the app here.
 * Trip lines (Tripline, sections "line" and "lineday"), the share texts (RecoMsg, section
 * "recomsg") and the call log (PhoneCall, section "phonecall", which calls are added to).
 */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Lines {

	static void register(Methods methods, SeedData data) {
		methods.add("Tripline&viewSugTripline", p -> {
			synchronized (data) {
				List<Map<String, String>> rows = new ArrayList<>();
				for (Map<String, String> line : data.section("line")) {
					rows.add(row(line, "stsignpath1", "image", "sttravalline", "name", "smlinedays", "days",
							"smlimeprice", "price", "idtravalline", "id"));
				}
				return Replies.page(rows, p);
			}
		});
		methods.add("Tripline&viewProIntro", p -> line(data, p, "stlinefeatury", "features", "stfeeinclude",
				"feeinclude", "phonenum", "phone", "stsignpath1", "image", "sttravalline", "name", "smlinedays",
				"days", "idtravalline", "id"));
		methods.add("Tripline&viewBookInfo", p -> line(data, p, "stsign", "sign", "stimportantnotice", "notice",
				"idtravalline", "id"));
		methods.add("Tripline&viewTripDay", p -> {
			synchronized (data) {
				List<Map<String, String>> rows = new ArrayList<>();
				for (Map<String, String> day : data.section("lineday")) {
					if (day.get("idtravalline").equals(p.get("idtravalline")) && day.get("day").equals(p.get("iddays"))) {
						rows.add(row(day, "starranintroduce", "text", "iddays", "day", "idtravalline", "idtravalline"));
					}
				}
				return rows;
			}
		});
		methods.add("RecoMsg&viewRecommendationMsg", p -> {
			synchronized (data) {
				Map<String, String> msg = data.find("recomsg", "recommendationtype", p.get("recommendationtype"));
				return msg == null ? new ArrayList<>() : Replies.fields(List.of(msg), "recommendationmsg");
			}
		});
		methods.add("PhoneCall&addPhoneCallHistory", p -> {
			synchronized (data) {
				data.section("phonecall").add(row(p, "iduser", "iduser", "idobjtype", "idobjtype", "idobject",
						"idobject", "telnum", "telNum"));
				return new ArrayList<>();
			}
		});
	}

	/** The line named by idtravalline, as one row; none when there is no such line. */
	private static List<Map<String, String>> line(SeedData data, Map<String, String> p, String... names) {
		synchronized (data) {
			Map<String, String> line = data.find("line", "id", p.get("idtravalline"));
			return line == null ? new ArrayList<>() : List.of(row(line, names));
		}
	}

	/** A row of reply fields taken from a record: pairs of reply name, record field. */
	private static Map<String, String> row(Map<String, String> record, String... pairs) {
		Map<String, String> row = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put(pairs[i], record.getOrDefault(pairs[i + 1], ""));
		}
		return row;
	}
}
