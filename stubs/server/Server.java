// Stand-in for the driving-school server that the app reaches at LoginActivity.SERVER_URL + "/app/...":
// one process on the JDK's HttpServer, data in memory, seeded at every start from data.json beside it.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Server implements HttpHandler {
	public static class School { public long id; public String name, address, photo; }
	public static class Student {
		public long id, schoolId;
		public String username, password, name, studentNo, certificateNo, carType, photo, phone, subjectName, token = "";
		public int totalCourse, schoolMaxUnfinishedCount, schoolMaxLendCount;
		public double consumeMoney, surplusMoney;
	}
	/** subjectLimit, placeName, strategyPrice, peopleNumLimit and remark also describe the coach's schedules. */
	public static class Coach {
		public long id, schoolId;
		public String username, password, name, photo, birthday, approveTeachCars, coachNo, certificateNo, token = "";
		public String subjectLimit, placeName, strategyPrice, remark = "";
		public int teachAge, gradeScore, gradeNum, peopleNumLimit;
	}
	public static class Admin { public String username, password; }
	public static class Schedule { public long id, coachId; public String startTime, endTime; }
	/** state: 0 booked, 1 signed in, 2 finished (signed out), 3 cancelled. */
	public static class Booking {
		public long id, studentId, scheduleId;
		public int studyType, state, gradeScore, signInPhotoSize, signOutPhotoSize;
		public boolean paid, complained;
		public String orderNo = "", signInTime = "", signOutTime = "", gradeContent = "",
				coachGradeScore = "", coachGradeContent = "", coachGradeResult = "", coachGradeTime = "";
	}
	/** start: "now" or "days HH:mm" relative to today. */
	public static class SeedBooking { public long studentId, coachId; public String start; public int hours = 2, state, studyType; public boolean paid; }
	/** type: 0 school notice, 2 system notice; readBy holds "s"+studentId and "c"+coachId. */
	public static class Notice { public long id, schoolId; public int type; public String title, content, sendTime; public Set<String> readBy = new HashSet<>(); }
	/** complainPeopleType 1 coach, 2 school; complainState 0 pending, 1 handled. */
	public static class Complaint {
		public long complainId, studentId, coachId, schoolId, complainPeopleId;
		public int bookId, complainType, complainPeopleType, complainState, satisfaction;
		public String complainContent = "", complainTime = "", disposition = "", handleTime = "";
	}
	public static class Suggestion { public long id, userId; public String role, type, title, content, createTime; }
	public static class Evaluation { public long studentId, schoolId; public int evaluationScore; public String evaluationContent = "", evaluationTime = ""; }
	/** isImitate: 0 on-car, 1 simulator, 2 theory, 3 online; hoursType: 0 complete, 1 forced out, 2 not out. */
	public static class HourRecord { public long studentId; public int subject; public String isImitate, hoursType, startDate, endDate; public double studyHours, distance; }
	public static class Version { public String versionname, desc, downloadurl; }
	public static class Store {
		public Map<String, Version> versions;
		public List<String> slotTimes;
		public Map<String, Double> requiredHours, requiredDistance;
		public List<School> schools;
		public List<Student> students;
		public List<Coach> coaches;
		public List<Admin> admins;
		public List<SeedBooking> seedBookings;
		public List<Schedule> schedules = new ArrayList<>();
		public List<Booking> bookings = new ArrayList<>();
		public List<Notice> notices;
		public List<Complaint> complaints;
		public List<Suggestion> suggestions;
		public List<Evaluation> evaluations;
		public List<HourRecord> hours;
		/** cookie JSESSIONID value -> "s"+studentId, "c"+coachId or "a"+admin name */
		public Map<String, String> sessions = new HashMap<>();
		public long nextId = 500;
	}

	static final DateTimeFormatter F = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), DMY = DateTimeFormatter.ofPattern("dd/MM/yy");
	static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final String STUDENT_ONLY = ",syncAppStudentToken,findAppBookingCoachByName,saveAppBookingCourse,findStudentBookingCourse,cancelAppBookingCourse,findStudentCompleteCourse,"
			+ "appStudentPayForBookingCourse,saveAppStudentBookingGrade,saveAppStudentComplain,saveAppStudentSuggestion,saveAppStudentSchoolComplain,"
			+ "seleteAppStudentSuggestion,findAppStudentComplainList,saveAppStudentComplainSatisfaction,findEduNoticeListByStudent,studentReadEduNoticeList,modifyAppStudentPwd,";
	static final String COACH_ONLY = ",syncAppCoachToken,findAppCoachCurDayCourseList,findWeekScheduleList,historyTeachingRecord,historyTeachingGrade,saveAppCoachBookingGrade,"
			+ "saveBookingTrainningSignIn,saveBookingTrainningSignOut,findEduNoticeListByCoach,coachReadEduNoticeList,saveAppCoachSuggestion,modifyAppCoachPwd,";

	public final Store store;
	private HttpServer http;

	Server() throws IOException {
		store = GSON.fromJson(new String(file("data.json"), UTF_8), Store.class);
		seed();
	}

	public static Server start(String host, int port) throws IOException {
		Server s = new Server();
		s.http = HttpServer.create(new InetSocketAddress(host, port), 0);
		s.http.createContext("/", s);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		Server s = start(host, args.length > 1 ? Integer.parseInt(args[1]) : 8086);
		System.out.println("driving-school server on http://" + host + ":" + s.port());
	}

	static byte[] file(String name) throws IOException {
		try (InputStream in = Server.class.getResourceAsStream("/server/" + name)) {
			if (in != null) return in.readAllBytes();
		}
		Path p = Paths.get("stubs/server", name);
		return Files.exists(p) ? Files.readAllBytes(p) : null;
	}

	/** "-3 09:00" = three days ago at 09:00:00; other values are kept. */
	static String rel(String s) {
		Matcher m = Pattern.compile("(-?\\d+) (\\d\\d:\\d\\d)").matcher(s == null ? "" : s);
		return m.matches() ? LocalDate.now().plusDays(Integer.parseInt(m.group(1))) + " " + m.group(2) + ":00" : s;
	}

	private void seed() {
		Store d = store;
		for (Notice n : d.notices) n.sendTime = rel(n.sendTime);
		for (Complaint c : d.complaints) {
			c.complainTime = rel(c.complainTime);
			c.handleTime = rel(c.handleTime);
		}
		for (Evaluation e : d.evaluations) e.evaluationTime = rel(e.evaluationTime);
		for (HourRecord h : d.hours) {
			h.startDate = rel(h.startDate);
			h.endDate = rel(h.endDate);
		}
		LocalDate today = LocalDate.now();
		for (int day = 0; day < 28; day++)
			for (Coach c : d.coaches)
				for (String t : d.slotTimes)
					addSchedule(c.id, today.plusDays(day) + " " + t.substring(0, 5) + ":00", today.plusDays(day) + " " + t.substring(6) + ":00");
		for (SeedBooking sb : d.seedBookings) {
			String start = "now".equals(sb.start) ? LocalDateTime.now().withMinute(0).withSecond(0).withNano(0).format(F) : rel(sb.start);
			String end = LocalDateTime.parse(start, F).plusHours(sb.hours).format(F);
			Schedule s = find(d.schedules, x -> x.coachId == sb.coachId && x.startTime.equals(start));
			if (s == null) {
				d.schedules.removeIf(x -> x.coachId == sb.coachId && x.startTime.compareTo(end) < 0 && start.compareTo(x.endTime) < 0 && active(x).isEmpty());
				s = addSchedule(sb.coachId, start, end);
			}
			Booking b = new Booking();
			b.id = d.nextId++;
			b.studentId = sb.studentId;
			b.scheduleId = s.id;
			b.studyType = sb.studyType;
			b.state = sb.state;
			b.paid = sb.paid;
			if (b.state > 0) b.signInTime = start;
			if (b.state > 1) b.signOutTime = end;
			d.bookings.add(b);
		}
		d.schedules.sort(Comparator.comparing(x -> x.startTime));
	}

	private Schedule addSchedule(long coachId, String start, String end) {
		Schedule s = new Schedule();
		s.id = store.nextId++;
		s.coachId = coachId;
		s.startTime = start;
		s.endTime = end;
		store.schedules.add(s);
		return s;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String type = "application/json;charset=UTF-8";
		byte[] out;
		int code = 200;
		if (path.startsWith("/app/")) {
			Map<String, String> p = params(ex);
			Object r;
			synchronized (store) {
				try {
					r = call(path.substring(5), p, ex);
				} catch (RuntimeException e) {
					r = res(0, "请求参数有误");
				}
			}
			out = GSON.toJson(r).getBytes(UTF_8);
		} else {
			String name = path.substring(path.lastIndexOf('/') + 1);
			boolean apk = store.versions.values().stream().anyMatch(v -> path.equals("/" + v.downloadurl));
			out = name.matches("[\\w-]+\\.png") || apk ? file(name) : null;
			type = apk ? "application/vnd.android.package-archive" : "image/png";
			if (apk) ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + name);
			if (out == null) {
				out = path.equals("/") ? "驾校预约服务".getBytes(UTF_8) : new byte[0];
				code = path.equals("/") ? 200 : 404;
				type = "text/plain;charset=UTF-8";
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** Query string plus urlencoded or multipart body; a file part keeps its bytes as ISO-8859-1 text. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (ct.startsWith("multipart/")) {
			String b = "--" + ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
			for (String part : new String(body, ISO_8859_1).split(Pattern.quote(b))) {
				int i = part.indexOf("\r\n\r\n");
				Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
				if (i < 0 || !m.find() || m.start() > i) continue;
				String v = part.substring(i + 4, Math.max(i + 4, part.length() - 2));
				p.put(m.group(1), part.substring(0, i).contains("filename=") ? v : new String(v.getBytes(ISO_8859_1), UTF_8));
			}
		} else {
			form(new String(body, UTF_8), p);
		}
		return p;
	}

	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	private List<String> cookies(HttpExchange ex) {
		List<String> l = new ArrayList<>();
		Matcher m = Pattern.compile("JSESSIONID=\"?([^;,\\s\"]+)").matcher(String.join(";", ex.getRequestHeaders().getOrDefault("Cookie", List.of())));
		while (m.find()) l.add(m.group(1));
		return l;
	}

	private String session(HttpExchange ex) {
		for (String c : cookies(ex)) if (store.sessions.containsKey(c)) return store.sessions.get(c);
		return "";
	}

	private void login(HttpExchange ex, String who) {
		String id = UUID.randomUUID().toString().replace("-", "");
		store.sessions.put(id, who);
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/; Max-Age=604800");
	}

	private Object call(String name, Map<String, String> p, HttpExchange ex) {
		String who = session(ex);
		Student st = who.startsWith("s") ? student(Long.parseLong(who.substring(1))) : null;
		Coach co = who.startsWith("c") ? coach(Long.parseLong(who.substring(1))) : null;
		if (STUDENT_ONLY.contains("," + name + ",") && st == null || COACH_ONLY.contains("," + name + ",") && co == null) return res(0, "请先登录");
		switch (name) {
		case "appStudentLogin": {
			Student s = find(store.students, x -> x.username.equals(p.get("username")) && x.password.equals(p.get("password")));
			if (s == null) return res(0, "用户名或密码错误");
			login(ex, "s" + s.id);
			String next = bookings(s, 2).size() + 1 + "";
			return res(1, "登录成功", "coachGradeScore", schoolGrade(s.schoolId),
					"studentInfo", m("photo", s.photo, "studentName", s.name, "studentNo", s.studentNo, "studentId", s.id + "", "schoolId", s.schoolId + "", "schoolName", school(s.schoolId).name),
					"studentFinanceStatistics", m("consumeMoney", String.format(Locale.ROOT, "%.2f", s.consumeMoney), "surplusMoney", String.format(Locale.ROOT, "%.2f", s.surplusMoney)),
					"studentTrainningStatistics", m("nowOrderNo", next, "nowCourseId", next, "subjectName", s.subjectName, "carType", s.carType, "studentId", s.id + "",
							"totalCourse", s.totalCourse + "", "schoolMaxUnfinishedCount", s.schoolMaxUnfinishedCount, "schoolMaxLendCount", s.schoolMaxLendCount,
							"studentUnfinishedCount", bookings(s, 0, 1).size(), "studentLendCount", lend(s)),
					"payInfo", m());
		}
		case "syncAppStudentToken":
			st.token = p.getOrDefault("token", "");
			return res(1, "ok");
		case "syncAppCoachToken":
			co.token = p.getOrDefault("token", "");
			return res(1, "ok");
		case "findAppBookingScheduleListByTime": {
			List<Schedule> l = filter(store.schedules, s -> bookable(s, st));
			String op = p.getOrDefault("operType", "0"), date = p.getOrDefault("startDate", "");
			if ("0".equals(op)) {
				Map<String, Object> days = new LinkedHashMap<>();
				for (Schedule s : l) {
					LocalDate d = LocalDate.parse(s.startTime.substring(0, 10));
					days.putIfAbsent(d.toString(), m("date", d.format(DMY), "week", WEEK[d.getDayOfWeek().getValue() - 1]));
				}
				return res(1, "查询成功", "dayList", new ArrayList<>(days.values()));
			}
			l = filter(l, s -> s.startTime.startsWith(date));
			if ("1".equals(op)) return res(1, "查询成功", "timeList", l.stream().map(Server::label).distinct().sorted().collect(Collectors.toList()));
			return res(1, "查询成功", "bookingScheduleList", map(filter(l, s -> label(s).equals(p.get("startTime"))), this::slot));
		}
		case "findAppBookingScheduleListByCoach": {
			// operType 0: the next 7 days, 1: all four weeks.
			String until = LocalDate.now().plusDays("1".equals(p.get("operType")) ? 28 : 7).toString();
			List<Schedule> l = filter(store.schedules, s -> bookable(s, st) && s.startTime.compareTo(until) < 0);
			String cid = p.getOrDefault("coachId", "");
			if (cid.isEmpty()) return res(1, "查询成功", "coachList", map(filter(store.coaches, c -> l.stream().anyMatch(s -> s.coachId == c.id)), this::coachJson));
			Coach c = coach(num(cid));
			if (c == null) return res(0, "没有该教练");
			Map<String, Object> j = coachJson(c);
			j.put("scheduleList", map(filter(l, s -> s.coachId == c.id), this::slot));
			return res(1, "查询成功", "coachList", List.of(j));
		}
		case "findAppBookingCoachByName": {
			String q = p.getOrDefault("coachName", "").trim();
			return res(1, "查询成功", "coachList", map(filter(store.coaches, c -> c.name.contains(q) && (st == null || c.schoolId == st.schoolId)), this::coachJson));
		}
		case "saveAppBookingCourse": {
			Schedule s = schedule(num(p.get("scheduleId")));
			if (s == null) return res(0, "该课程不可预约");
			Coach c = coach(s.coachId);
			Booking b = find(active(s), x -> x.studentId == st.id);
			if (b == null) {
				if (s.startTime.compareTo(now()) <= 0 || c.schoolId != st.schoolId) return res(0, "该课程不可预约");
				int n = bookings(st, 0, 1).size();
				if (n >= st.schoolMaxUnfinishedCount) return res(-3, "您有" + n + "节课程尚未训练完成", "studentUnfinishedCount", n);
				if (lend(st) > st.schoolMaxLendCount) return res(0, "您有" + lend(st) + "节课程尚未付款");
				if (active(s).size() >= c.peopleNumLimit) return res(0, "该时段已约满");
				b = new Booking();
				b.id = store.nextId++;
				b.studentId = st.id;
				b.scheduleId = s.id;
				b.studyType = (int) num(p.get("studyType"));
				if (b.studyType == 0 && find(active(s), x -> x.studyType == 0) != null) b.studyType = 2;
				store.bookings.add(b);
			}
			return res(1, "预约成功", "bookId", b.id, "studentUnfinishedCount", bookings(st, 0, 1).size(), "coachName", c.name, "subjectName", subjects(c.subjectLimit),
					"studyType", b.studyType, "courseDate", s.startTime.substring(0, 10), "startTime", s.startTime.substring(11, 16), "endTime", s.endTime.substring(11, 16),
					"strategyPrice", c.strategyPrice);
		}
		case "findStudentBookingCourse": {
			List<Booking> l = bookings(st, 0, 1);
			l.sort(Comparator.comparing(b -> schedule(b.scheduleId).startTime));
			return res(1, "查询成功", "list", map(page(l, p), this::lesson));
		}
		case "cancelAppBookingCourse": {
			Booking b = booking(num(p.get("bookId")));
			if (b == null || b.studentId != st.id || b.state != 0) return res(0, "该预约不能取消");
			if (schedule(b.scheduleId).startTime.compareTo(now()) <= 0) return res(0, "课程已开始，不能取消");
			b.state = 3;
			return res(1, "取消预约成功", "studentUnfinishedCount", bookings(st, 0, 1).size(), "studentLendCount", lend(st));
		}
		case "findStudentCompleteCourse":
			return res(1, "查询成功", "list", map(page(newestFirst(bookings(st, 2)), p), this::lesson));
		case "appStudentPayForBookingCourse": {
			Booking b = booking(num(p.get("bookId")));
			if (b == null || b.studentId != st.id || b.state != 2) return res(0, "没有该课程");
			if (!b.paid) {
				b.paid = true;
				b.orderNo = p.getOrDefault("orderNo", "");
				st.consumeMoney += Double.parseDouble(coach(schedule(b.scheduleId).coachId).strategyPrice);
			}
			return res(1, "支付成功");
		}
		case "saveAppStudentBookingGrade": {
			Booking b = booking(num(p.get("bookId")));
			if (b == null || b.studentId != st.id || b.state != 2) return res(0, "该课程不能评价");
			if (!b.paid) return res(0, "请先付款再评价");
			if (b.gradeScore > 0) return res(0, "您已评价过该课程");
			int g = (int) num(p.get("gradeScore"));
			if (g < 1 || g > 5) return res(0, "请选择评分");
			b.gradeScore = g;
			b.gradeContent = p.getOrDefault("gradeContent", "");
			Coach c = coach(schedule(b.scheduleId).coachId);
			c.gradeScore += g;
			c.gradeNum++;
			return res(1, "评价成功");
		}
		case "saveAppStudentComplain": {
			Booking b = booking(num(p.get("bookId")));
			String text = p.getOrDefault("content", "").trim();
			if (b == null || b.studentId != st.id || b.state != 2 || b.complained) return res(0, "该课程不能投诉");
			if (text.isEmpty()) return res(0, "请输入投诉内容");
			b.complained = true;
			long c = schedule(b.scheduleId).coachId;
			complain(st, (int) b.id, c, c, 1, (int) num(p.get("type")), text);
			return res(1, "您的投诉我们已经受理");
		}
		case "saveAppStudentSchoolComplain": {
			String text = p.getOrDefault("content", "").trim();
			if (text.isEmpty()) return res(0, "请输入投诉内容");
			complain(st, 0, 0, st.schoolId, 2, 3, text);
			return res(1, "您对驾校的投诉我们已经受理");
		}
		case "saveAppStudentSuggestion":
			return suggest("s", st.id, p);
		case "saveAppCoachSuggestion":
			return suggest("c", co.id, p);
		case "seleteAppStudentSuggestion": {
			List<Suggestion> l = filter(store.suggestions, x -> x.role.equals("s") && x.userId == st.id);
			Collections.reverse(l);
			return res(1, "查询成功", "list", map(l, x -> m("id", x.id, "type", x.type, "title", x.title, "content", x.content, "createTime", x.createTime)));
		}
		case "findAppStudentComplainList": {
			List<Complaint> l = filter(store.complaints, x -> x.studentId == st.id);
			l.sort(Comparator.comparing((Complaint x) -> x.complainId).reversed());
			return res(1, "查询成功", "list", l);
		}
		case "saveAppStudentComplainSatisfaction": {
			Complaint c = find(store.complaints, x -> x.complainId == num(p.get("complainId")) && x.studentId == st.id);
			int v = (int) num(p.get("satisfaction"));
			if (c == null || c.complainState == 0) return res(0, "该投诉尚未处理");
			if (v <= 0) return res(0, "请选择满意度");
			c.satisfaction = v;
			return res(1, "感谢您的评价");
		}
		case "findEduNoticeListByStudent":
			return notices("s" + st.id, st.schoolId, p);
		case "findEduNoticeListByCoach":
			return notices("c" + co.id, co.schoolId, p);
		case "studentReadEduNoticeList":
		case "coachReadEduNoticeList":
			for (String id : p.getOrDefault("ids", "").split(",")) {
				Notice n = id.trim().matches("\\d+") ? find(store.notices, x -> x.id == Long.parseLong(id.trim())) : null;
				if (n != null) n.readBy.add(st != null ? "s" + st.id : "c" + co.id);
			}
			return res(1, "ok");
		case "findAppStudentSchoolEvaluation": {
			Student s = p.getOrDefault("studentId", "").isEmpty() ? st : student(num(p.get("studentId")));
			if (s == null) return res(0, "请先登录");
			School sc = school(s.schoolId);
			Evaluation e = find(store.evaluations, x -> x.studentId == s.id && x.schoolId == sc.id);
			double avg = store.evaluations.stream().filter(x -> x.schoolId == sc.id).mapToInt(x -> x.evaluationScore).average().orElse(0);
			return res(1, "查询成功", "schoolInfo", m("schoolName", sc.name, "schoolImportphoto", sc.photo, "address", sc.address),
					"schoolEvaluation", e == null ? "" : List.of(m("evaluationScore", e.evaluationScore + "", "evaluationContent", e.evaluationContent, "evaluationTime", e.evaluationTime)),
					"average", String.format(Locale.ROOT, "%.1f", avg));
		}
		case "saveAppStudentSchoolEvaluation": {
			Student s = p.getOrDefault("studentId", "").isEmpty() ? st : student(num(p.get("studentId")));
			if (s == null) return res(0, "请先登录");
			int v = (int) num(p.get("evaluationScore"));
			if (find(store.evaluations, x -> x.studentId == s.id) != null) return res(0, "您已评价过该驾校");
			if (v < 1 || v > 5) return res(0, "请选择评分");
			Evaluation e = new Evaluation();
			e.studentId = s.id;
			e.schoolId = s.schoolId;
			e.evaluationScore = v;
			e.evaluationContent = p.getOrDefault("evaluationContent", "");
			e.evaluationTime = val(p, "evaluationTime");
			store.evaluations.add(e);
			return res(1, "评价成功");
		}
		case "modifyAppStudentPwd":
		case "modifyAppCoachPwd": {
			String old = p.getOrDefault("oldPwd", ""), pwd = p.getOrDefault("newPwd", "");
			if (!old.equals(st != null ? st.password : co.password)) return res(0, "原密码错误");
			if (pwd.isEmpty()) return res(0, "新密码不能为空");
			if (st != null) st.password = pwd;
			else co.password = pwd;
			return res(1, "密码修改成功");
		}
		case "studentVersionUpdate":
		case "coachVersionUpdate": {
			Version v = store.versions.get(name.startsWith("student") ? "student" : "coach");
			return res(1, "获取版本信息成功", "versionname", v.versionname, "desc", v.desc, "downloadurl", v.downloadurl);
		}
		case "appStudentLogout":
		case "appCoachLogout":
		case "appGovLogout":
			for (String c : cookies(ex)) store.sessions.remove(c);
			return res(1, "退出成功");
		case "appCoachLogin": {
			Coach c = find(store.coaches, x -> x.username.equals(p.get("username")) && x.password.equals(p.get("password")));
			if (c == null) return res(0, "用户名或密码错误");
			login(ex, "c" + c.id);
			List<Schedule> w = week(c, 0);
			return res(1, "登录成功", "coachBook", m("coachName", c.name, "teachAge", c.teachAge + "", "schoolName", school(c.schoolId).name, "subjectLimit", c.subjectLimit),
					"coach", m("coachName", c.name, "coachPhoto", c.photo, "coachBirthday", m("time", LocalDate.parse(c.birthday).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()),
							"approveTeachCars", c.approveTeachCars, "coachNo", c.coachNo, "certificateNo", c.certificateNo),
					"weekScheduleHoursCount", fmt(w.stream().mapToDouble(Server::hours).sum()), "weekBookStudentCount", w.stream().mapToInt(s -> active(s).size()).sum() + "");
		}
		case "findAppCoachCurDayCourseList": {
			Coach c = co;
			String today = LocalDate.now().toString();
			return res(1, "查询成功", "dayCourseList", map(filter(store.schedules, s -> s.coachId == c.id && s.startTime.startsWith(today)),
					s -> m("scheduleId", s.id, "startTime", s.startTime, "endTime", s.endTime, "subjectLimit", c.subjectLimit, "placeName", c.placeName,
							"bookingCourseList", map(active(s), b -> {
								Student u = student(b.studentId);
								return m("bookId", b.id + "", "studentId", u.id + "", "scheduleId", s.id + "", "studentName", u.name, "studentNo", u.studentNo, "phone", u.phone,
										"photo", u.photo, "studyType", b.studyType + "", "courseState", b.state + "");
							}))));
		}
		case "findWeekScheduleList": {
			int n = (int) num(p.get("week"));
			LocalDate mon = LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(n);
			List<String> dates = new ArrayList<>();
			for (int i = 0; i < 7; i++) dates.add(mon.plusDays(i).toString().substring(5));
			Set<String> times = new TreeSet<>();
			Map<String, Object> cells = new LinkedHashMap<>();
			for (Schedule s : week(co, n)) {
				times.add(label(s));
				cells.put(s.startTime.substring(5, 10) + "_" + label(s), co.placeName + "\n" + active(s).size() + "/" + co.peopleNumLimit + " "
						+ active(s).stream().map(b -> student(b.studentId).name).collect(Collectors.joining(",")));
			}
			return res(1, "查询成功", "dateList", dates, "timeList", new ArrayList<>(times), "scheduleMap", cells);
		}
		case "historyTeachingRecord": {
			Coach c = co;
			String now = now();
			List<Schedule> l = filter(store.schedules, s -> s.coachId == c.id && !active(s).isEmpty()
					&& (s.endTime.compareTo(now) < 0 || find(active(s), b -> b.state == 2) != null));
			Collections.reverse(l);
			return res(1, "查询成功", "total", l.size(), "rows", map(page(l, p), s -> {
				List<Booking> bs = active(s);
				Map<String, Object> photos = new LinkedHashMap<>();
				for (Booking b : bs) photos.put(student(b.studentId).name, student(b.studentId).photo);
				return m("scheduleId", s.id, "subjectName", "0".equals(code(c.subjectLimit)) ? "全部科目" : code(c.subjectLimit), "startTime", s.startTime, "endTime", s.endTime,
						"all_studentName", String.join(",", photos.keySet()), "all_qx", join(bs, b -> b.state > 0 ? "0" : "1"), "all_type", join(bs, b -> b.studyType + ""), "all_photo", photos);
			}));
		}
		case "historyTeachingGrade": {
			Coach c = co;
			List<Booking> l = newestFirst(filter(store.bookings, b -> b.state == 2 && schedule(b.scheduleId).coachId == c.id));
			return res(1, "查询成功", "total", l.size(), "rows", map(page(l, p), b -> {
				Schedule s = schedule(b.scheduleId);
				Student u = student(b.studentId);
				return m("bookId", b.id, "scheduleId", s.id, "studentName", u.name, "photo", u.photo, "courseDate", s.startTime.substring(0, 10),
						"startTime", s.startTime.substring(11, 16), "endTime", s.endTime.substring(11, 16), "subjectName", code(c.subjectLimit),
						"coachGradeScore", b.coachGradeScore, "coachGradeContent", b.coachGradeContent, "coachGradeResult", b.coachGradeResult);
			}));
		}
		case "saveAppCoachBookingGrade": {
			Booking b = booking(num(p.get("bookId")));
			String g = p.getOrDefault("gradeScore", ""), r = p.getOrDefault("gradeResult", "").trim();
			if (b == null || b.state != 2 || schedule(b.scheduleId).coachId != co.id) return res(0, "该课程不能评价");
			if (!b.coachGradeResult.isEmpty()) return res(0, "该学员本次课程已评价");
			if (!g.matches("[1-4]") || r.isEmpty()) return res(0, "请填写完整的评价");
			b.coachGradeScore = g;
			b.coachGradeContent = p.getOrDefault("gradeContent", "");
			b.coachGradeResult = r;
			b.coachGradeTime = val(p, "gradeTime");
			return res(1, "评价成功");
		}
		case "saveBookingTrainningSignIn":
		case "saveBookingTrainningSignOut":
		case "saveBookingTrainningSignInOut": {
			Booking b = booking(num(p.get("bookId")));
			if (b == null || b.state == 3 || co != null && schedule(b.scheduleId).coachId != co.id) return res(0, "没有该学员的预约");
			boolean in = !name.endsWith("SignOut"), out = !name.endsWith("SignIn");
			if (in && out && b.state == 2) return res(1, "上传成功");
			if (!out && b.state != 0) return res(0, "该学员已开始教学");
			if (!in && b.state != 1) return res(0, "该学员尚未开始教学");
			if (in) {
				b.signInTime = val(p, "signInTime");
				b.signInPhotoSize = p.getOrDefault("signInPhoto", "").length();
				b.state = 1;
			}
			if (out) {
				b.signOutTime = val(p, "signOutTime");
				b.signOutPhotoSize = p.getOrDefault("signOutPhoto", "").length();
				b.state = 2;
				HourRecord h = new HourRecord();
				h.studentId = b.studentId;
				h.subject = Integer.parseInt(code(coach(schedule(b.scheduleId).coachId).subjectLimit));
				h.isImitate = "0";
				h.hoursType = "0";
				h.startDate = b.signInTime;
				h.endDate = b.signOutTime;
				h.studyHours = hours(schedule(b.scheduleId));
				store.hours.add(h);
			}
			return res(1, out ? "完成教学" : "开始教学");
		}
		case "coachFindStudentCompleteCourse": {
			long id = num(p.get("studentId"));
			List<Booking> l = newestFirst(filter(store.bookings, b -> b.state == 2 && b.studentId == id));
			return res(1, "查询成功", "list", map(page(l, p), b -> {
				Schedule s = schedule(b.scheduleId);
				Coach c = coach(s.coachId);
				return m("bookId", b.id, "start_time", s.startTime, "end_time", s.endTime, "coachName", c.name, "subjectLimit", subjects(c.subjectLimit),
						"student_grade_score", b.coachGradeScore, "student_grade_content", b.coachGradeContent);
			}));
		}
		case "appGovLogin": {
			Admin a = find(store.admins, x -> x.username.equals(p.get("username")) && x.password.equals(p.get("password")));
			if (a == null) return res(0, "用户名或密码错误");
			login(ex, "a" + a.username);
			return res(1, "登录成功");
		}
		case "appFindStudentList": {
			String q = p.getOrDefault("certNo", "").trim();
			List<Student> l = filter(store.students, s -> !q.isEmpty() && s.certificateNo.equalsIgnoreCase(q));
			if (l.isEmpty()) return res(0, "未查询到该学员信息");
			return res(1, "查询成功", "list", map(l, s -> m("studentId", s.id + "", "certificateNo", s.certificateNo, "applyDriveCar", s.carType, "studentNo", s.studentNo)));
		}
		case "appStudentTrainningSummary": {
			Student s = student(num(p.get("studentId")));
			if (s == null) return res(0, "没有该学员");
			Map<String, Object> r = res(1, "查询成功", "studentId", s.id + "", "photo", s.photo, "studentName", s.name, "studentNo", s.studentNo, "certificateNo", s.certificateNo);
			for (int k = 1; k <= 4; k++) {
				int sub = k;
				List<HourRecord> h = filter(store.hours, x -> x.studentId == s.id && x.subject == sub);
				double used = h.stream().mapToDouble(x -> x.studyHours).sum(), dist = h.stream().mapToDouble(x -> x.distance).sum();
				r.put("sub" + k + "UsedHours", fmt(used));
				r.put("sub" + k + "SurplusHours", fmt(Math.max(0, store.requiredHours.getOrDefault(k + "", 0.0) - used)));
				r.put("sub" + k + "UsedNetedu", fmt(h.stream().filter(x -> "3".equals(x.isImitate)).mapToDouble(x -> x.studyHours).sum()));
				r.put("sub" + k + "UsedImitate", fmt(h.stream().filter(x -> "1".equals(x.isImitate)).mapToDouble(x -> x.studyHours).sum()));
				r.put("sub" + k + "UsedDistence", fmt(dist));
				r.put("sub" + k + "SurplusDistence", fmt(Math.max(0, store.requiredDistance.getOrDefault(k + "", 0.0) - dist)));
			}
			return r;
		}
		case "appFindTrainningHourList": {
			long id = num(p.get("studentId"));
			String t = p.getOrDefault("isImitate", "0");
			List<HourRecord> l = filter(store.hours, x -> x.studentId == id && x.isImitate.equals(t));
			l.sort(Comparator.comparing((HourRecord x) -> x.startDate).reversed());
			return res(1, "查询成功", "total", l.size(), "rows", map(page(l, p),
					x -> m("hoursType", x.hoursType, "studyHours", fmt(x.studyHours), "startDate", x.startDate, "endDate", x.endDate)));
		}
		default:
			return res(0, "没有该接口");
		}
	}

	private Object suggest(String role, long id, Map<String, String> p) {
		String text = p.getOrDefault("content", "").trim();
		if (text.isEmpty()) return res(0, "请输入内容");
		Suggestion s = new Suggestion();
		s.id = store.nextId++;
		s.role = role;
		s.userId = id;
		s.type = p.getOrDefault("type", "2");
		s.title = p.getOrDefault("title", "");
		s.content = text;
		s.createTime = now();
		store.suggestions.add(s);
		return res(1, "提交成功，感谢您的宝贵意见");
	}

	private void complain(Student st, int bookId, long coachId, long target, int peopleType, int type, String text) {
		Complaint c = new Complaint();
		c.complainId = store.nextId++;
		c.studentId = st.id;
		c.schoolId = st.schoolId;
		c.bookId = bookId;
		c.coachId = coachId;
		c.complainPeopleId = target;
		c.complainPeopleType = peopleType;
		c.complainType = type;
		c.complainContent = text;
		c.complainTime = now();
		store.complaints.add(c);
	}

	private Object notices(String who, long schoolId, Map<String, String> p) {
		List<Notice> school = filter(store.notices, n -> n.type == 0 && n.schoolId == schoolId), system = filter(store.notices, n -> n.type == 2);
		for (List<Notice> l : List.of(school, system)) l.sort(Comparator.comparing((Notice n) -> n.sendTime).reversed());
		Function<Notice, Object> j = n -> m("id", n.id, "notice_title", n.title, "notice_content", n.content, "send_time", n.sendTime);
		String t = p.getOrDefault("noticeType", "");
		if (!t.isEmpty()) return res(1, "查询成功", "list", map(page("0".equals(t) ? school : system, p), j));
		return res(1, "查询成功", "schoolTotal", filter(school, n -> !n.readBy.contains(who)).size(), "systemTotal", filter(system, n -> !n.readBy.contains(who)).size(),
				"schoolList", map(page(school, p), j), "systemList", map(page(system, p), j));
	}

	private boolean bookable(Schedule s, Student st) {
		Coach c = coach(s.coachId);
		return s.startTime.compareTo(now()) > 0 && active(s).size() < c.peopleNumLimit
				&& (st == null || c.schoolId == st.schoolId && find(active(s), b -> b.studentId == st.id) == null);
	}

	private Map<String, Object> coachJson(Coach c) {
		return m("coachId", c.id, "coachName", c.name, "photo", c.photo, "teachAge", c.teachAge, "gradeScore", c.gradeScore, "gradeNum", c.gradeNum);
	}

	/** A schedule as BookingScheduleList (S3) and as a scheduleList row (S4). */
	private Map<String, Object> slot(Schedule s) {
		Coach c = coach(s.coachId);
		Map<String, Object> j = coachJson(c);
		j.putAll(m("id", s.id, "schoolId", c.schoolId, "placeName", c.placeName, "subjectLimit", c.subjectLimit, "subjectName", c.subjectLimit,
				"peopleNumLimit", c.peopleNumLimit, "bookedSum", active(s).size(), "courseDate", s.startTime.substring(0, 10), "startTime", s.startTime, "endTime", s.endTime,
				"state", 1, "isDel", 0, "coursePrice", c.strategyPrice, "strategyPrice", c.strategyPrice, "remark", c.remark));
		return j;
	}

	/** A booking as AppointList (S7) and FinishList (S9). */
	private Map<String, Object> lesson(Booking b) {
		Schedule s = schedule(b.scheduleId);
		Coach c = coach(s.coachId);
		return m("book_id", b.id, "schedule_id", s.id, "coach_id", c.id, "school_id", c.schoolId + "", "coachName", c.name, "coachPhoto", c.photo, "teachAge", c.teachAge,
				"score", c.gradeNum == 0 ? 0.0 : Math.round(c.gradeScore * 10.0 / c.gradeNum) / 10.0, "subjectLimit", c.subjectLimit, "subjectType", Integer.parseInt(code(c.subjectLimit)),
				"course_date", s.startTime.substring(0, 10), "start_time", s.startTime, "end_time", s.endTime, "study_type", b.studyType, "is_pay", b.paid ? 0 : 1, "breach_flag", 0,
				"course_price", c.strategyPrice, "strategy_price", c.strategyPrice, "plan_price", c.strategyPrice, "real_price", c.strategyPrice, "course_sum", 1,
				"is_complain", b.complained ? 0 : 1, "student_grade_score", b.gradeScore, "student_grade_content", b.gradeContent, "student_grade_result", "");
	}

	private String schoolGrade(long schoolId) {
		List<Coach> l = filter(store.coaches, c -> c.schoolId == schoolId);
		int n = l.stream().mapToInt(c -> c.gradeNum).sum();
		return n == 0 ? "5.0" : String.format(Locale.ROOT, "%.1f", l.stream().mapToInt(c -> c.gradeScore).sum() / (double) n);
	}

	private List<Booking> bookings(Student s, int... states) {
		return filter(store.bookings, b -> b.studentId == s.id && Arrays.stream(states).anyMatch(x -> x == b.state));
	}

	private int lend(Student s) {
		return filter(bookings(s, 2), b -> !b.paid).size();
	}

	private List<Booking> active(Schedule s) {
		return filter(store.bookings, b -> b.scheduleId == s.id && b.state != 3);
	}

	private List<Booking> newestFirst(List<Booking> l) {
		l.sort(Comparator.comparing((Booking b) -> schedule(b.scheduleId).startTime).reversed());
		return l;
	}

	private List<Schedule> week(Coach c, int n) {
		LocalDate mon = LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(n);
		String from = mon.toString(), to = mon.plusDays(7).toString();
		return filter(store.schedules, s -> s.coachId == c.id && s.startTime.compareTo(from) >= 0 && s.startTime.compareTo(to) < 0);
	}

	private School school(long id) {
		return find(store.schools, x -> x.id == id);
	}

	private Student student(long id) {
		return find(store.students, x -> x.id == id);
	}

	private Coach coach(long id) {
		return find(store.coaches, x -> x.id == id);
	}

	private Schedule schedule(long id) {
		return find(store.schedules, x -> x.id == id);
	}

	private Booking booking(long id) {
		return find(store.bookings, x -> x.id == id);
	}

	static String now() {
		return LocalDateTime.now().format(F);
	}

	static String val(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null || v.isEmpty() ? now() : v;
	}

	static String label(Schedule s) {
		return s.startTime.substring(11, 16) + "-" + s.endTime.substring(11, 16);
	}

	static double hours(Schedule s) {
		return Duration.between(LocalDateTime.parse(s.startTime, F), LocalDateTime.parse(s.endTime, F)).toMinutes() / 60.0;
	}

	static String code(String subjects) {
		return subjects.split(",")[0].trim();
	}

	static String subjects(String codes) {
		List<String> l = new ArrayList<>();
		for (String c : codes.split(",")) l.add("0".equals(c) ? "全部科目" : "科目" + "一二三四".charAt(Integer.parseInt(c.trim()) - 1));
		return String.join(",", l);
	}

	static String fmt(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.ROOT, "%.1f", d);
	}

	static long num(String s) {
		return s == null || s.trim().isEmpty() ? 0 : (long) Double.parseDouble(s.trim());
	}

	static <T> String join(List<T> l, Function<T, String> f) {
		return l.stream().map(f).collect(Collectors.joining(","));
	}

	static <T> List<T> page(List<T> l, Map<String, String> p) {
		int rows = (int) num(p.get("rows")), page = Math.max(1, (int) num(p.get("page")));
		if (rows <= 0 || "false".equals(p.get("pageOn"))) return l;
		int from = Math.min(l.size(), (page - 1) * rows);
		return l.subList(from, Math.min(l.size(), from + rows));
	}

	static <T> T find(List<T> l, Predicate<T> f) {
		for (T x : l) if (f.test(x)) return x;
		return null;
	}

	static <T> List<T> filter(List<T> l, Predicate<T> f) {
		return l.stream().filter(f).collect(Collectors.toList());
	}

	static <T> List<Object> map(List<T> l, Function<T, Object> f) {
		return l.stream().map(f).collect(Collectors.toList());
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static Map<String, Object> res(int flg, String msg, Object... kv) {
		Map<String, Object> r = m("flg", flg, "msg", msg);
		r.putAll(m(kv));
		return r;
	}
}
