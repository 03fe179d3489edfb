/*
 * STAND-IN, not the real server: a small working replacement of Jira Server with the Xray test
 * plug-in, for this library's tests and example. It serves only the REST endpoints that the library
 * calls, on port 8080 (where the library's proxy setting points), computes every answer from a JSON
 * data file and what was posted, and keeps each change in memory while it runs.
 * Start it with: mvn -q test-compile exec:java [-Dexec.args=path/to/data.json]
 */
package jirastub;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JiraXrayStub
{
	public static final int PORT = 8080;
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final Pattern CLAUSE = Pattern.compile("(\"[^\"]*\"|'[^']*'|[^\\s=\"']+)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s\"']+)");

	private final JsonNode data;
	private final Map<String, ObjectNode> issues = new LinkedHashMap<>();
	private final Map<String, byte[]> attachmentContent = new HashMap<>();
	private final Map<String, ObjectNode> testRuns = new HashMap<>();
	private int nextIssueId = 10000;
	private int nextAttachmentId = 20000;
	private int nextTestRunId = 1;
	private HttpServer server;

	/** A failure that Jira answers with 400. */
	static class BadRequest extends Exception
	{
		BadRequest(String message)
		{
			super(message);
		}
	}

	record Reply(int status, String contentType, byte[] body) {}

	public JiraXrayStub(String dataFile) throws IOException
	{
		data = MAPPER.readTree(new File(dataFile));
		for (JsonNode issue : data.path("issues"))
		{
			ObjectNode stored = issue.deepCopy();
			stored.put("id", String.valueOf(nextIssueId++));
			ArrayNode attachments = MAPPER.createArrayNode();
			for (JsonNode attachment : issue.path("attachments"))
			{
				attachments.add(storeAttachment(attachment.path("filename").asText(), attachment.path("text").asText().getBytes(UTF_8)));
			}
			stored.set("attachments", attachments);
			issues.put(stored.path("key").asText(), stored);
		}
	}

	public static void main(String[] args) throws IOException
	{
		String dataFile = args.length > 0 ? args[0] : "stubs/jira-data.json";
		new JiraXrayStub(dataFile).start();
		System.out.println("Jira + Xray stand-in on port " + PORT + " with " + dataFile + "; stop it with Ctrl+C");
	}

	public void start() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	/** The issue as the stand-in holds it now, with its attachments, test plan lists and so on. */
	public synchronized ObjectNode issue(String key)
	{
		return issues.get(key);
	}

	public synchronized byte[] attachmentContent(String id)
	{
		return attachmentContent.get(id);
	}

	public synchronized ObjectNode testRun(String testExecKey, String testKey)
	{
		return testRuns.get(testExecKey + "/" + testKey);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		Reply reply;
		try
		{
			// Every path here needs Basic credentials that match the data file's users, or it gets
			// 401. Jira Server also accepts a session cookie and, where permissions allow,
			// anonymous reads.
			reply = isAuthorized(exchange) ? route(exchange) : error(401, "You are not authenticated. Authentication required to perform this operation.");
		}
		catch (BadRequest | JsonProcessingException e)
		{
			reply = error(400, e.getMessage());
		}
		catch (RuntimeException e)
		{
			reply = error(500, String.valueOf(e));
		}
		if (reply.body() == null)
		{
			exchange.sendResponseHeaders(reply.status(), -1);
		}
		else
		{
			exchange.getResponseHeaders().set("Content-Type", reply.contentType());
			exchange.sendResponseHeaders(reply.status(), reply.body().length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(reply.body());
			}
		}
		exchange.close();
	}

	private boolean isAuthorized(HttpExchange exchange)
	{
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic "))
		{
			return false;
		}
		String[] user = new String(Base64.getDecoder().decode(header.substring(6).trim()), UTF_8).split(":", 2);
		return user.length == 2 && user[1].equals(data.path("users").path(user[0]).asText(null));
	}

	private synchronized Reply route(HttpExchange exchange) throws IOException, BadRequest
	{
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		String[] groups;
		if (method.equals("GET") && path.equals("/rest/api/2/field"))
		{
			return json(200, data.path("fields"));
		}
		if (method.equals("GET") && path.matches("/rest/api/(2|latest)/issue/createmeta"))
		{
			// Lists only each project's key, name and issue type names. Jira's create metadata
			// also carries ids, self links and icons, and it honors filters such as projectKeys,
			// which this stub ignores.
			return json(200, createMeta());
		}
		if (method.equals("POST") && path.matches("/rest/api/(2|latest)/issue/?"))
		{
			return createIssue(MAPPER.readTree(exchange.getRequestBody()), host);
		}
		if (method.equals("GET") && (groups = match("/rest/api/(?:2|latest)/issue/([^/]+)", path)) != null)
		{
			ObjectNode issue = find(groups[0]);
			// The fields and expand query parameters are ignored, and only a few system fields are
			// rendered. Jira uses these parameters to trim or enrich the issue and returns further
			// fields such as created, reporter and priority.
			return issue == null ? notFound("Issue Does Not Exist") : json(200, render(issue, host));
		}
		if (method.equals("POST") && (groups = match("/rest/api/2/issue/([^/]+)/attachments", path)) != null)
		{
			return addAttachment(exchange, groups[0], host);
		}
		if (method.equals("GET") && (groups = match("/secure/attachment/(\\d+)/.*", path)) != null)
		{
			byte[] content = attachmentContent.get(groups[0]);
			return content == null ? notFound("The attachment does not exist") : new Reply(200, "application/octet-stream", content);
		}
		if (method.equals("DELETE") && (groups = match("/rest/api/2/attachment/(\\d+)", path)) != null)
		{
			return deleteAttachment(groups[0]);
		}
		if (method.equals("GET") && path.equals("/rest/api/2/search"))
		{
			return search(query.get("jql"), host);
		}
		if (method.equals("GET") && path.matches("/rest/raven/1.0/api/test/?"))
		{
			ArrayNode tests = MAPPER.createArrayNode();
			for (ObjectNode issue : matching(query.get("jql"), host))
			{
				if (issue.has("testType"))
				{
					ObjectNode test = tests.addObject();
					test.put("id", issue.path("id").asInt());
					test.put("key", issue.path("key").asText());
					test.put("type", issue.path("testType").asText());
					test.put("definition", issue.path("definition").asText(""));
					test.set("precondition", issue.has("precondition") ? issue.get("precondition") : MAPPER.createArrayNode());
				}
			}
			return json(200, tests);
		}
		if (method.equals("GET") && (groups = match("/rest/raven/1.0/api/test/([^/]+)/testplans", path)) != null)
		{
			ObjectNode test = find(groups[0]);
			if (test == null || !test.has("testType"))
			{
				return notFound("Test with key " + groups[0] + " not found");
			}
			ArrayNode plans = MAPPER.createArrayNode();
			for (ObjectNode plan : issues.values())
			{
				if (contains(plan.path("tests"), test.path("key").asText()))
				{
					plans.add(reference(plan));
				}
			}
			return json(200, plans);
		}
		if (method.equals("POST") && (groups = match("/rest/raven/1.0/api/testplan/([^/]+)/testexecution", path)) != null)
		{
			return addTestExecutionsToPlan(groups[0], MAPPER.readTree(exchange.getRequestBody()));
		}
		if (method.equals("POST") && path.equals("/rest/raven/1.0/import/execution"))
		{
			return importExecution(MAPPER.readTree(exchange.getRequestBody()), host);
		}
		if (method.equals("GET") && path.matches("/rest/raven/1.0/api/testrun/?"))
		{
			// A run here has only what the import set, while Xray's test run also carries items
			// such as defects, evidences and steps.
			ObjectNode run = testRun(query.get("testExecIssueKey"), query.get("testIssueKey"));
			return run == null ? notFound("Test run not found") : json(200, run);
		}
		return notFound("No resource " + method + " " + path);
	}

	private ObjectNode createMeta()
	{
		ObjectNode meta = MAPPER.createObjectNode();
		meta.put("expand", "projects");
		ArrayNode projects = meta.putArray("projects");
		for (JsonNode project : data.path("projects"))
		{
			ObjectNode entry = projects.addObject();
			entry.put("key", project.path("key").asText());
			entry.put("name", project.path("name").asText());
			ArrayNode types = entry.putArray("issuetypes");
			for (JsonNode type : project.path("issuetypes"))
			{
				types.addObject().put("name", type.asText());
			}
		}
		return meta;
	}

	private Reply createIssue(JsonNode body, String host)
	{
		JsonNode fields = body.path("fields");
		String projectKey = fields.path("project").path("key").asText();
		JsonNode project = project(projectKey);
		String summary = fields.path("summary").asText("").trim();
		String type = fields.path("issuetype").path("name").asText();
		ObjectNode errors = MAPPER.createObjectNode();
		if (project == null)
		{
			errors.put("project", "valid project is required");
		}
		else if (!contains(project.path("issuetypes"), type))
		{
			errors.put("issuetype", "valid issue type is required");
		}
		if (summary.isEmpty())
		{
			errors.put("summary", "You must specify a summary of the issue.");
		}
		if (errors.size() > 0)
		{
			ObjectNode answer = MAPPER.createObjectNode();
			answer.putArray("errorMessages");
			answer.set("errors", errors);
			return json(400, answer);
		}
		int number = 0;
		for (String key : issues.keySet())
		{
			if (key.startsWith(projectKey + "-"))
			{
				number = Math.max(number, Integer.parseInt(key.substring(projectKey.length() + 1)));
			}
		}
		ObjectNode issue = MAPPER.createObjectNode();
		issue.put("key", projectKey + "-" + (number + 1));
		issue.put("id", String.valueOf(nextIssueId++));
		issue.put("issuetype", type);
		issue.put("status", "Open");
		issue.put("summary", summary);
		issue.put("description", fields.path("description").asText(""));
		issue.putArray("attachments");
		issues.put(issue.path("key").asText(), issue);
		ObjectNode answer = reference(issue);
		answer.put("self", host + "/rest/api/2/issue/" + issue.path("id").asText());
		return json(201, answer);
	}

	private Reply search(String jql, String host) throws BadRequest
	{
		ObjectNode answer = MAPPER.createObjectNode();
		answer.put("expand", "schema,names");
		answer.put("startAt", 0);
		ArrayNode found = MAPPER.createArrayNode();
		for (ObjectNode issue : matching(jql, host))
		{
			found.add(render(issue, host));
		}
		// The startAt and maxResults parameters are ignored and every match comes back at once,
		// whereas Jira pages search results, 50 per page unless maxResults says otherwise.
		answer.put("maxResults", found.size());
		answer.put("total", found.size());
		answer.set("issues", found);
		return json(200, answer);
	}

	/** The issues that every "field = value" clause of the JQL (joined by AND) holds for. */
	private List<ObjectNode> matching(String jql, String host) throws BadRequest
	{
		// Other JQL forms that Jira accepts, such as OR, !=, IN, ~, functions, parentheses and
		// ORDER BY, fail to match CLAUSE and get a 400 here.
		List<String[]> clauses = new ArrayList<>();
		if (jql != null && !jql.isBlank())
		{
			for (String clause : jql.trim().split("(?i)\\s+AND\\s+"))
			{
				Matcher m = CLAUSE.matcher(clause.trim());
				if (!m.matches())
				{
					throw new BadRequest("Error in the JQL Query: cannot read the clause '" + clause.trim() + "'.");
				}
				clauses.add(new String[] { fieldId(unquote(m.group(1))), unquote(m.group(2)) });
			}
		}
		List<ObjectNode> result = new ArrayList<>();
		for (ObjectNode issue : issues.values())
		{
			JsonNode fields = render(issue, host).path("fields");
			if (clauses.stream().allMatch(c -> valueMatches(fields.path(c[0]), c[1])))
			{
				result.add(issue);
			}
		}
		return result;
	}

	private String fieldId(String clauseName) throws BadRequest
	{
		if (Arrays.asList("project", "issuetype", "labels", "status", "summary").contains(clauseName.toLowerCase()))
		{
			return clauseName.toLowerCase();
		}
		for (JsonNode field : data.path("fields"))
		{
			if (field.path("name").asText().equalsIgnoreCase(clauseName) || field.path("id").asText().equalsIgnoreCase(clauseName))
			{
				return field.path("id").asText();
			}
		}
		throw new BadRequest("Field '" + clauseName + "' does not exist or you do not have permission to view it.");
	}

	private static String unquote(String text)
	{
		boolean quoted = text.length() > 1 && (text.charAt(0) == '"' || text.charAt(0) == '\'') && text.charAt(text.length() - 1) == text.charAt(0);
		return quoted ? text.substring(1, text.length() - 1) : text;
	}

	/** Compares without case: an option by its "value", a project by its "key", others by "name", a list by any item. */
	private static boolean valueMatches(JsonNode node, String value)
	{
		if (node.isArray())
		{
			for (JsonNode item : node)
			{
				if (valueMatches(item, value))
				{
					return true;
				}
			}
			return false;
		}
		if (node.isObject())
		{
			return valueMatches(node.has("value") ? node.get("value") : node.has("key") ? node.get("key") : node.path("name"), value);
		}
		return node.isValueNode() && node.asText().equalsIgnoreCase(value);
	}

	private ObjectNode render(ObjectNode issue, String host)
	{
		String key = issue.path("key").asText();
		String projectKey = key.substring(0, key.lastIndexOf('-'));
		ObjectNode result = MAPPER.createObjectNode();
		result.put("expand", "renderedFields,names,schema,operations,editmeta,changelog,versionedRepresentations");
		result.put("id", issue.path("id").asText());
		result.put("self", host + "/rest/api/2/issue/" + issue.path("id").asText());
		result.put("key", key);
		ObjectNode fields = result.putObject("fields");
		fields.put("summary", issue.path("summary").asText());
		fields.put("description", issue.path("description").asText(null));
		ObjectNode project = fields.putObject("project");
		project.put("key", projectKey);
		JsonNode projectData = project(projectKey);
		project.put("name", projectData == null ? projectKey : projectData.path("name").asText());
		fields.putObject("issuetype").put("name", issue.path("issuetype").asText());
		fields.putObject("status").put("name", issue.path("status").asText("Open"));
		fields.set("labels", issue.has("labels") ? issue.get("labels") : MAPPER.createArrayNode());
		if (issue.has("fields"))
		{
			fields.setAll((ObjectNode) issue.get("fields"));
		}
		ArrayNode attachments = fields.putArray("attachment");
		for (JsonNode stored : issue.path("attachments"))
		{
			attachments.add(renderAttachment(stored, host));
		}
		ArrayNode links = fields.putArray("issuelinks");
		for (JsonNode linkedKey : issue.path("links"))
		{
			ObjectNode linked = issues.get(linkedKey.asText());
			if (linked != null)
			{
				ObjectNode link = links.addObject();
				link.put("id", issue.path("id").asText() + linked.path("id").asText());
				// Every link comes out as an inward link of type "Tests", whereas Jira reports
				// each link with its own type and as inward or outward.
				link.putObject("type").put("name", "Tests");
				ObjectNode inward = link.putObject("inwardIssue");
				inward.put("id", linked.path("id").asText());
				inward.put("key", linked.path("key").asText());
				ObjectNode inwardFields = inward.putObject("fields");
				inwardFields.put("summary", linked.path("summary").asText());
				inwardFields.putObject("status").put("name", linked.path("status").asText("Open"));
				inwardFields.putObject("issuetype").put("name", linked.path("issuetype").asText());
			}
		}
		return result;
	}

	private Reply addAttachment(HttpExchange exchange, String issueKey, String host) throws IOException, BadRequest
	{
		if (!"no-check".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("X-Atlassian-Token")))
		{
			return new Reply(403, "text/plain", "XSRF check failed".getBytes(UTF_8));
		}
		ObjectNode issue = find(issueKey);
		if (issue == null)
		{
			return notFound("Issue Does Not Exist");
		}
		String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!boundary.find())
		{
			throw new BadRequest("The request is not multipart/form-data");
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		ArrayNode added = MAPPER.createArrayNode();
		byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(ISO_8859_1);
		// a leading CRLF lets the first delimiter be found like the others
		byte[] text = concat("\r\n".getBytes(ISO_8859_1), body);
		int at = indexOf(text, delimiter, 0);
		// "--" right after a delimiter closes the body
		while (at >= 0 && at + delimiter.length + 1 < text.length && !(text[at + delimiter.length] == '-' && text[at + delimiter.length + 1] == '-'))
		{
			int headersEnd = indexOf(text, "\r\n\r\n".getBytes(ISO_8859_1), at + delimiter.length);
			int next = headersEnd < 0 ? -1 : indexOf(text, delimiter, headersEnd + 4);
			if (next < 0)
			{
				throw new BadRequest("Malformed multipart body");
			}
			String headers = new String(text, at + delimiter.length, headersEnd - at - delimiter.length, ISO_8859_1);
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
			Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (name.find() && name.group(1).equals("file") && filename.find())
			{
				ObjectNode attachment = storeAttachment(filename.group(1), Arrays.copyOfRange(text, headersEnd + 4, next));
				((ArrayNode) issue.get("attachments")).add(attachment);
				added.add(renderAttachment(attachment, host));
			}
			at = next;
		}
		if (added.isEmpty())
		{
			throw new BadRequest("No part named 'file'");
		}
		return json(200, added);
	}

	private static ObjectNode renderAttachment(JsonNode stored, String host)
	{
		ObjectNode attachment = MAPPER.createObjectNode();
		attachment.put("self", host + "/rest/api/2/attachment/" + stored.path("id").asText());
		attachment.setAll((ObjectNode) stored);
		attachment.put("content", host + "/secure/attachment/" + stored.path("id").asText() + "/" + stored.path("filename").asText());
		return attachment;
	}

	private ObjectNode storeAttachment(String filename, byte[] content)
	{
		ObjectNode attachment = MAPPER.createObjectNode();
		String id = String.valueOf(nextAttachmentId++);
		attachment.put("id", id);
		attachment.put("filename", filename);
		attachment.put("size", content.length);
		attachmentContent.put(id, content);
		return attachment;
	}

	private Reply deleteAttachment(String id)
	{
		for (ObjectNode issue : issues.values())
		{
			ArrayNode attachments = (ArrayNode) issue.get("attachments");
			for (int i = 0; i < attachments.size(); i++)
			{
				if (attachments.get(i).path("id").asText().equals(id))
				{
					attachments.remove(i);
					attachmentContent.remove(id);
					return new Reply(204, null, null);
				}
			}
		}
		return notFound("The attachment with id '" + id + "' does not exist");
	}

	private Reply addTestExecutionsToPlan(String planKey, JsonNode body) throws BadRequest
	{
		ObjectNode plan = find(planKey);
		if (plan == null || !plan.path("issuetype").asText().equals("Test Plan"))
		{
			return notFound("Test Plan " + planKey + " not found");
		}
		List<String> keys = new ArrayList<>();
		for (JsonNode added : body.path("add"))
		{
			ObjectNode execution = find(added.asText());
			if (execution == null || !execution.path("issuetype").asText().equals("Test Execution"))
			{
				throw new BadRequest("Issue " + added.asText() + " is not a Test Execution");
			}
			keys.add(execution.path("key").asText());
		}
		ArrayNode executions = plan.has("testExecutions") ? (ArrayNode) plan.get("testExecutions") : plan.putArray("testExecutions");
		ArrayNode answer = MAPPER.createArrayNode();
		for (String key : keys)
		{
			if (!contains(executions, key))
			{
				executions.add(key);
			}
		}
		for (JsonNode key : executions)
		{
			answer.add(reference(issues.get(key.asText())));
		}
		return json(200, answer);
	}

	private Reply importExecution(JsonNode body, String host) throws BadRequest
	{
		String execKey = body.path("testExecutionKey").asText();
		ObjectNode execution = issues.get(execKey);
		if (execution == null || !execution.path("issuetype").asText().equals("Test Execution"))
		{
			// An import without testExecutionKey is refused here, whereas Xray then creates a new
			// Test Execution for the results.
			throw new BadRequest("Test Execution with key " + execKey + " not found");
		}
		for (JsonNode test : body.path("tests"))
		{
			ObjectNode issue = issues.get(test.path("testKey").asText());
			if (issue == null || !issue.has("testType"))
			{
				throw new BadRequest("Test with key " + test.path("testKey").asText() + " not found");
			}
		}
		for (JsonNode test : body.path("tests"))
		{
			String testKey = test.path("testKey").asText();
			ObjectNode run = testRun(execKey, testKey);
			if (run == null)
			{
				run = MAPPER.createObjectNode();
				run.put("id", nextTestRunId++);
				testRuns.put(execKey + "/" + testKey, run);
			}
			run.put("status", test.path("status").asText("TODO"));
			run.put("testKey", testKey);
			run.put("testExecKey", execKey);
			run.put("startedOn", test.path("start").asText(null));
			run.put("finishedOn", test.path("finish").asText(null));
			run.put("comment", test.path("comment").asText(""));
		}
		ObjectNode answer = MAPPER.createObjectNode();
		ObjectNode issue = answer.putObject("testExecIssue");
		issue.setAll(reference(execution));
		issue.put("self", host + "/rest/api/2/issue/" + execution.path("id").asText());
		return json(200, answer);
	}

	private JsonNode project(String key)
	{
		for (JsonNode project : data.path("projects"))
		{
			if (project.path("key").asText().equals(key))
			{
				return project;
			}
		}
		return null;
	}

	private ObjectNode find(String keyOrId)
	{
		for (ObjectNode issue : issues.values())
		{
			if (issue.path("key").asText().equals(keyOrId) || issue.path("id").asText().equals(keyOrId))
			{
				return issue;
			}
		}
		return null;
	}

	private static ObjectNode reference(ObjectNode issue)
	{
		ObjectNode reference = MAPPER.createObjectNode();
		reference.put("id", issue.path("id").asText());
		reference.put("key", issue.path("key").asText());
		return reference;
	}

	private static boolean contains(JsonNode list, String text)
	{
		for (JsonNode item : list)
		{
			if (item.asText().equals(text))
			{
				return true;
			}
		}
		return false;
	}

	private static String[] match(String regex, String path)
	{
		Matcher m = Pattern.compile(regex).matcher(path);
		if (!m.matches())
		{
			return null;
		}
		String[] groups = new String[m.groupCount()];
		for (int i = 0; i < groups.length; i++)
		{
			groups[i] = m.group(i + 1);
		}
		return groups;
	}

	private static Map<String, String> query(String rawQuery)
	{
		Map<String, String> result = new HashMap<>();
		if (rawQuery != null)
		{
			for (String pair : rawQuery.split("&"))
			{
				String[] parts = pair.split("=", 2);
				result.put(URLDecoder.decode(parts[0], UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], UTF_8) : "");
			}
		}
		return result;
	}

	private static int indexOf(byte[] source, byte[] target, int from)
	{
		for (int i = Math.max(from, 0); i <= source.length - target.length; i++)
		{
			if (Arrays.equals(source, i, i + target.length, target, 0, target.length))
			{
				return i;
			}
		}
		return -1;
	}

	private static byte[] concat(byte[] first, byte[] second)
	{
		byte[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	private static Reply json(int status, JsonNode body)
	{
		try
		{
			return new Reply(status, "application/json;charset=UTF-8", MAPPER.writeValueAsBytes(body));
		}
		catch (JsonProcessingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static Reply notFound(String message)
	{
		return error(404, message);
	}

	private static Reply error(int status, String message)
	{
		ObjectNode answer = MAPPER.createObjectNode();
		answer.putArray("errorMessages").add(message);
		answer.putObject("errors");
		return json(status, answer);
	}
}
