/*
 * Loads tab-split rows once from the data file, skipping blank lines and lines starting with #,
 * then serves every path through answer. answer handles /js or /zz with list or job, and /zph, by
 * the id and other query parameters. A missing parameter, a bad page number or an unknown id gets
 * status 404 and a fixed page instead of a body.
 */
package jobsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the job site that the app's handlers (com.valvoro.htmlhandler) read: a small HTTP
 * server on 127.0.0.1 that serves the job lists, job details and job-fair contents from a data file
 * (jobs.tsv beside it), computing every page from its request. A request it can't answer gets a 404
 * page without the parts the handlers look for.
 *
 * By hand: java stubs/jobsite/JobSite.java [data file] [port], then run the app with
 * -Dxjh.site=http://127.0.0.1:PORT
 */
public class JobSite {
	static final int PER_PAGE = 20;
	// columns of a job row; a fair row is: zph, id, content
	static final int LIST = 0, ID = 1, TYPE = 2, CITY = 3, DATE = 4, NAME = 5, COM = 6, JOBTYPE = 7,
			REMOTEURL = 8, BUMEN = 9, HANGYE = 10, XINGZHI = 11, EMAIL = 12, RENSHU = 13, JOBINTRO = 14,
			COMINTRO = 15;

	public static HttpServer start(String dataFile, int port) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\t", -1));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> answer(exchange, rows));
		server.start();
		return server;
	}

	static void answer(HttpExchange exchange, List<String[]> rows) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String body = null;
		boolean jobs = path.length == 3 && (path[1].equals("js") || path[1].equals("zz"));
		try {
			if (jobs && path[2].equals("list")) {
				body = list(rows, path[1], query.get("city"), query.get("jobtype"),
						Integer.parseInt(query.get("page")));
			} else if (jobs && path[2].equals("job")) {
				body = job(find(rows, path[1], query.get("id")));
			} else if (path.length == 2 && path[1].equals("zph")) {
				String[] fair = find(rows, "zph", query.get("id"));
				body = fair == null ? null : "<div class=\"content\">" + fair[2] + "</div>";
			}
		} catch (NumberFormatException e) {
			body = null;
		}
		int status = body == null ? 404 : 200;
		byte[] page = ("<html><head><meta charset=\"utf-8\"></head><body>\n"
				+ (body == null ? "<p>无法回答这个请求</p>" : body) + "\n</body></html>\n")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, page.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(page);
		}
	}

	/** one page of a list (js or zz), filtered by city (全国 = every city) and jobtype */
	static String list(List<String[]> rows, String list, String city, String jobtype, int page) {
		if (city == null || !("full".equals(jobtype) || "part".equals(jobtype)) || page < 1) {
			return null;
		}
		List<String[]> found = new ArrayList<>();
		for (String[] row : rows) {
			if (row[LIST].equals(list) && row[TYPE].equals(jobtype)
					&& (city.equals("全国") || row[CITY].equals(city))) {
				found.add(row);
			}
		}
		StringBuilder html = new StringBuilder("<p>共<span class=\"total\">" + found.size() + "</span>个职位</p>\n<ul>\n");
		for (int i = (page - 1) * PER_PAGE; i < Math.min(page * PER_PAGE, found.size()); i++) {
			String[] row = found.get(i);
			html.append("<li><span class=\"id\">").append(row[ID])
					.append("</span> <a class=\"jobname\" href=\"/").append(list).append("/job?id=").append(row[ID]).append("\">")
					.append(escape(row[NAME])).append("</a> <span class=\"jobcom\">").append(escape(row[COM]))
					.append("</span> <span class=\"jobcity\">").append(escape(row[CITY]))
					.append("</span> <span class=\"jobdate\">").append(escape(row[DATE]))
					.append("</span> <span class=\"jobtype\">").append(escape(row[JOBTYPE])).append("</span></li>\n");
		}
		return html.append("</ul>").toString();
	}

	/** a job's detail; the descriptions are HTML in the data file */
	static String job(String[] row) {
		if (row == null) {
			return null;
		}
		return "<h1 class=\"jobname\">" + escape(row[NAME]) + "</h1>\n"
				+ "<p>部门：<span class=\"bumen\">" + escape(row[BUMEN]) + "</span></p>\n"
				+ "<p>行业：<span class=\"hangye\">" + escape(row[HANGYE]) + "</span></p>\n"
				+ "<p>性质：<span class=\"xingzhi\">" + escape(row[XINGZHI]) + "</span></p>\n"
				+ "<p>邮箱：<span class=\"email\">" + escape(row[EMAIL]) + "</span></p>\n"
				+ "<p>人数：<span class=\"renshu\">" + escape(row[RENSHU]) + "</span></p>\n"
				+ "<p>申请：<span class=\"remoteurl\">" + escape(row[REMOTEURL]) + "</span></p>\n"
				+ "<div class=\"jobintro\">" + row[JOBINTRO] + "</div>\n"
				+ "<div class=\"comintro\">" + row[COMINTRO] + "</div>";
	}

	static String[] find(List<String[]> rows, String list, String id) {
		for (String[] row : rows) {
			if (row[LIST].equals(list) && row[ID].equals(id)) {
				return row;
			}
		}
		return null;
	}

	static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? args[0] : "stubs/jobsite/jobs.tsv",
				args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("job site: http://127.0.0.1:" + server.getAddress().getPort());
	}
}
