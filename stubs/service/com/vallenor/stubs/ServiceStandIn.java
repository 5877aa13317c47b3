/*
 * Routes each request by path in serve(): registry and Evernote calls go to their handlers,
 * ClientLogin checks the form against the added users, Docs feeds answer 401 and cloud print calls
 * answer a failure without a GoogleLogin header, and other paths get 404, with any exception
 * turned into a 500 that carries its text.
 */
package com.vallenor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the services the app talks to and that can't be had here: the cloud print service,
 * the printer registry, Evernote's stores (EvernoteStandIn), the Google Docs list feeds and
 * exports (DocsStandIn), and the ClientLogin sign-in (a plain stand-in for its users). One HTTP server on 127.0.0.1 at a free port; it holds the printers a
 * run gives it and the jobs the app sends it, and computes every answer from them. start() points
 * the app's settings at it.
 */
public class ServiceStandIn {

	public static class Printer {
		public String id;
		public String name;
		public String description;
		public String capabilities = "[]";
		public boolean registered = true;
	}

	public static class Job {
		public String id;
		public String printerId;
		public String title;
		public String contentType;
		public String capabilities;
		public List<String> tags = new ArrayList<String>();
		public byte[] content;
		public String status;
	}

	public final Map<String, Printer> printers = new LinkedHashMap<String, Printer>();
	public final Map<String, Job> jobs = new LinkedHashMap<String, Job>();
	private final EvernoteStandIn evernote = new EvernoteStandIn();
	private final DocsStandIn docs = new DocsStandIn();
	private String base;
	private final Map<String, String> googleUsers = new LinkedHashMap<String, String>();
	/** The Auth token last issued to each Google user by ClientLogin. */
	public final Map<String, String> clientLoginTokens = new LinkedHashMap<String, String>();
	private HttpServer server;
	private int nextJob = 1;

	/** The port stays the same for the life of the process, as a service's address does. */
	private static int port;
	private static ServiceStandIn running;

	/** Starts an empty stand-in in place of the one running before. */
	public static ServiceStandIn start() throws IOException {
		if (running != null) {
			running.server.stop(0);
		}
		ServiceStandIn standIn = running = new ServiceStandIn();
		standIn.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		port = standIn.server.getAddress().getPort();
		standIn.server.createContext("/", exchange -> standIn.serve(exchange));
		standIn.server.start();
		String base = standIn.base = "http://127.0.0.1:" + port;
		System.setProperty("cloudprint.url", base + "/cloudprint");
		System.setProperty("registry.url", base + "/isregistered");
		System.setProperty("evernote.url", base);
		System.setProperty("clientlogin.url", base);
		System.setProperty("googledocs.url", base + "/feeds/default/private/full/");
		return standIn;
	}

	public Printer addPrinter(String id, String name, String capabilities, boolean registered) {
		Printer printer = new Printer();
		printer.id = id;
		printer.name = name;
		printer.description = name + " printer";
		printer.capabilities = capabilities;
		printer.registered = registered;
		printers.put(id, printer);
		return printer;
	}

	/** Evernote's notes: each subfolder of the folder a notebook, each file in it a note's ENML. */
	public void setNotes(java.io.File folder) {
		evernote.notes = folder;
	}

	/** Google Docs' documents: see DocsStandIn for how files and folders become entries. */
	public void setDocs(java.io.File folder) {
		docs.docs = folder;
	}

	public void addGoogleUser(String name, String password) {
		googleUsers.put(name, password);
	}

	public void addEvernoteUser(String name, String password) {
		evernote.users.put(name, password);
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			byte[] body = read(exchange.getRequestBody());
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			// Any header of this form counts as signed in. Google's services reject tokens they
			// did not issue, but here the token is never compared with clientLoginTokens.
			boolean signedIn = auth != null && auth.startsWith("GoogleLogin auth=")
					&& !auth.endsWith("=") && !auth.endsWith("=null");
			if (path.equals("/isregistered")) {
				reply(exchange, 200, registry(form(new String(body, StandardCharsets.UTF_8))));
			} else if (path.equals("/edam/user") || path.equals("/edam/note/" + EvernoteStandIn.SHARD)) {
				reply(exchange, 200, evernote.call(body), "application/x-thrift");
			} else if (path.equals("/accounts/ClientLogin")) {
				Map<String, String> fields = form(new String(body, StandardCharsets.UTF_8));
				String user = fields.get("Email");
				if (user == null || !fields.get("Passwd").equals(googleUsers.get(user))) {
					reply(exchange, 403, "Error=BadAuthentication\n".getBytes(StandardCharsets.UTF_8), "text/plain");
				} else {
					String token = "Auth-" + md5(user + clientLoginTokens.size() + System.nanoTime());
					clientLoginTokens.put(user, token);
					reply(exchange, 200, ("SID=sid-" + user + "\nLSID=lsid-" + user + "\nAuth=" + token + "\n")
							.getBytes(StandardCharsets.UTF_8), "text/plain");
				}
			} else if (path.startsWith("/feeds/") && !signedIn) {
				reply(exchange, 401, "missing token");
			} else if (path.equals("/feeds/download/Export")) {
				reply(exchange, 200, docs.export(query), "application/octet-stream");
			} else if (path.startsWith("/feeds/default/private/full/folder:") && path.endsWith("/contents/")) {
				String folder = path.substring(35, path.length() - 10);
				reply(exchange, 200, docs.feed(base, folder, query).getBytes(StandardCharsets.UTF_8),
						"application/atom+xml; charset=UTF-8");
			} else if (path.startsWith("/cloudprint/")) {
				reply(exchange, 200, signedIn ? cloudPrint(path.substring(12), query, exchange, body) : failure("not signed in"));
			} else {
				reply(exchange, 404, "not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, String.valueOf(e));
		}
	}

	private synchronized String cloudPrint(String call, Map<String, String> query, HttpExchange exchange, byte[] body)
			throws Exception {
		if (call.equals("search")) {
			JSONArray list = new JSONArray();
			for (Printer printer : printers.values()) {
				list.put(new JSONObject().put("id", printer.id).put("name", printer.name)
						.put("description", printer.description));
			}
			return success("printers", list);
		} else if (call.equals("printer")) {
			Printer printer = printers.get(query.get("printerid"));
			if (printer == null) {
				return failure("unknown printer");
			}
			return success("printers", new JSONArray().put(new JSONObject().put("id", printer.id)
					.put("name", printer.name).put("capabilities", new JSONArray(printer.capabilities))));
		} else if (call.equals("delete")) {
			return printers.remove(query.get("printerid")) == null ? failure("unknown printer") : success(null, null);
		} else if (call.equals("deletejob")) {
			return jobs.remove(query.get("jobid")) == null ? failure("unknown job") : success(null, null);
		} else if (call.equals("jobs")) {
			JSONArray list = new JSONArray();
			for (Job job : jobs.values()) {
				list.put(new JSONObject().put("id", job.id).put("status", job.status).put("title", job.title)
						.put("contentType", job.contentType).put("printerid", job.printerId)
						.put("tags", new JSONArray(job.tags)));
			}
			return success("jobs", list);
		} else if (call.equals("submit")) {
			Job job = submit(exchange.getRequestHeaders().getFirst("Content-Type"), body);
			if (!printers.containsKey(job.printerId)) {
				return failure("unknown printer");
			}
			jobs.put(job.id, job);
			return success("job", new JSONObject().put("id", job.id).put("status", job.status));
		}
		return failure("unknown call " + call);
	}

	/** Reads the multipart form of a submit: the fields by name, the content from the part with a file name. */
	private Job submit(String contentType, byte[] body) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Job job = new Job();
		job.id = "job" + nextJob++;
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String value = part.substring(headerEnd + 4, part.length() - 2);
			String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=")) {
				job.content = value.getBytes(StandardCharsets.ISO_8859_1);
			} else if (name.equals("printerid")) {
				job.printerId = value;
			} else if (name.equals("title")) {
				job.title = value;
			} else if (name.equals("contentType")) {
				job.contentType = value;
			} else if (name.equals("capabilities")) {
				job.capabilities = value;
			} else if (name.equals("tag")) {
				job.tags.add(value);
			}
		}
		job.tags.add("^own");
		// A job is finished as soon as it is submitted, DONE or ERROR according to whether content
		// arrived. Cloud Print reports states such as QUEUED and IN_PROGRESS first.
		job.status = job.content == null || job.content.length == 0 ? "ERROR" : "DONE";
		return job;
	}

	private synchronized String registry(Map<String, String> form) throws Exception {
		String ids = form.get("printerIds");
		if (ids == null || !md5(ids.split(";")[0] + "Kodak Email Print Service").equals(form.get("queryKey"))) {
			return failure("bad query key");
		}
		JSONArray results = new JSONArray();
		for (String id : ids.split(";")) {
			Printer printer = printers.get(id);
			results.put(new JSONObject().put("printerid", id)
					.put("isregistered", String.valueOf(printer != null && printer.registered)));
		}
		return success("results", results);
	}

	static String success(String key, Object value) throws Exception {
		return "{\"success\": true" + (key == null ? "" : ", \"" + key + "\": " + value) + "}";
	}

	static String failure(String message) {
		return "{\"success\": false, \"message\": " + JSONObject.quote(message) + "}";
	}

	static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	static Map<String, String> form(String encoded) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (encoded != null && encoded.length() > 0) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void reply(HttpExchange exchange, int status, String text) throws IOException {
		reply(exchange, status, text.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	static void reply(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
