// Stands in for the app's web service (.../vtmobileservice/api/): a JDK HTTP server on loopback that
// answers the 19 POST endpoints from /data.json (test class path) and the requests it gets.
// Logins: captain / sea123 (user 7), officer / port456 (user 12).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Answers the service's POST calls from /data.json and reports and sign-ins kept in static fields.
 * start() parses the file, rebuilds the report list from it and binds a loopback HttpServer;
 * handle() reads each POST body with the Json reader, routes the path below the API prefix through
 * answer() and writes the returned map back as JSON, with 404 for an unknown path or non-POST call
 * and 400 on a runtime error. Vessels, crew and reports reach a user only when the vessel's owner
 * is among the user's owners. Times made by time() are the start minute plus hours.
 */
public class StubServer {
    private static final String PATH = "/vtmobileservice/api/";
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<Report> reports = new ArrayList<>();
    private static final Map<String, String> pngs = new HashMap<>();
    private static final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<>());
    /** The owner whose positions each device (DeviceId) last asked for: HomeRequest names none. Sign-in forgets it. */
    private static final Map<String, Object> deviceOwners = Collections.synchronizedMap(new HashMap<>());
    private static HttpServer http;
    private static int port;
    private static Map<String, Object> data;
    private static LocalDateTime now;
    private static int nextReport, nextRow;

    private static class Report {
        String key;
        Map<String, Object> hd;
        final List<Map<String, Object>> dt = new ArrayList<>(), gm = new ArrayList<>();
    }

    /**
     * Starts the server with the data as in data.json, on the port of the last run if it is free, sets the
     * property vt.server.url (read by AppConfig) and returns the base URL. Does nothing while it runs.
     */
    public static synchronized String start() throws IOException {
        if (http == null) {
            try (InputStream in = StubServer.class.getResourceAsStream("/data.json")) {
                data = map(new Json(new String(in.readAllBytes(), StandardCharsets.UTF_8)).value());
            }
            now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
            reports.clear();
            nextReport = 0;
            nextRow = 0;
            for (Map<String, Object> d : list(data, "reports")) {
                Report r = new Report();
                double lat = num(d.get("lat")), lon = num(d.get("lon"));
                r.hd = header(d.get("id"), d.get("vessel"), time(num(d.get("h"))), d.get("type"), dms(lat, lon),
                        d.get("status"), byId("users", d.get("by")));
                reports.add(r);
                nextReport = Math.max(nextReport, (int) num(d.get("id")));
                for (Map.Entry<String, Object> a : map(d.get("answers")).entrySet()) answer(r, a.getKey(), a.getValue());
                for (Map<String, Object> n : list(d, "notify")) notify(r, n.get("mapping"), n.get("sms"), n.get("mail"));
            }
            try {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException e) {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            }
            port = http.getAddress().getPort();
            http.createContext(PATH, StubServer::handle);
            http.start();
            System.setProperty("vt.server.url", "http://127.0.0.1:" + port + PATH);
        }
        return "http://127.0.0.1:" + port + PATH;
    }

    /** The TokenId that the user's last sign in sent. */
    public static String token(Object userId) {
        return tokens.get(str(userId));
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String body = "{}";
        try {
            Map<String, Object> res = null;
            if ("POST".equals(ex.getRequestMethod())) {
                String json = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                res = answer(ex.getRequestURI().getPath().substring(PATH.length()), map(new Json(json).value()));
            }
            if (res == null) code = 404;
            else body = write(new StringBuilder(), res).toString();
        } catch (RuntimeException e) {
            code = 400;
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static Map<String, Object> answer(String path, Map<String, Object> q) {
        Map<String, Object> u = byId("users", q.get("UserId"));
        Map<String, Object> v = vessel(u, q.get("VslObjId"));
        Map<String, Object> r = res(u != null, u != null, u != null ? "" : "Unknown user");
        List<Object> rows = new ArrayList<>();
        switch (path) {
            case "HomeBridge/LoginRequest":
                return login(q);
            case "HomeBridge/HomeRequest":
                return home(u, deviceOwners.get(str(q.get("DeviceId"))), r);
            case "HomeBridge/LogoutVesselTracker":
                return res(u != null, u != null, u != null ? "You're logged out" : "Unknown user");
            case "VesselBridge/GetVesselPositions":
                deviceOwners.put(str(q.get("DeviceId")), q.get("CompanyId"));
                r.put("VesselPositionsEntity", positions(u, q.get("CompanyId")));
                r.put("MenuRightsEntity", menus(u));
                return r;
            case "VesselBridge/GetVesselTrack":
                if (v != null) for (Object p : (List<?>) v.get("track"))
                    rows.add(row("Latitude", ((List<?>) p).get(0), "Longitude", ((List<?>) p).get(1)));
                r.put("VesselTrackListEntity", rows);
                r.put("PortVessels", calls(v, false));
                return r;
            case "VesselBridge/VesselDetails":
                if (v != null) for (Map.Entry<String, Object> e : map(data.get("vesselDetailLabels")).entrySet())
                    rows.add(row("Code", e.getKey(), "Label", e.getValue(), "Value", map(v.get("details")).get(e.getKey())));
                r.put("VesselDetailsEntity", rows);
                r.put("PortVessels", calls(v, true));
                return r;
            case "HomeBridge/FetchImage":
                boolean ok = v != null && "VSL".equals(q.get("OperationType"));
                r = res(u != null, ok, ok ? "" : "No image for this vessel");
                r.put("ImageListEntity", ok ? image("vessel_" + v.get("id"), v) : rows);
                return r;
            case "VesselBridge/FetchPorts":
                List<Object> countries = new ArrayList<>();
                if (u != null) {
                    for (Map<String, Object> c : list(data, "countries"))
                        countries.add(row("Id", c.get("id"), "Code", c.get("code"), "Name", c.get("name")));
                    for (Map<String, Object> p : list(data, "ports"))
                        rows.add(row("Id", p.get("id"), "Code", p.get("code"), "Name", p.get("name"),
                                "CountryId", p.get("country"), "Latitude", p.get("lat"), "Longitude", p.get("lon")));
                }
                r.put("CountryList", countries);
                r.put("PortsList", rows);
                return r;
            case "VesselBridge/FetchPortVesselsList":
                if ("PORT_VSL".equals(q.get("Operation"))) for (Map<String, Object> w : vessels(u)) {
                    List<Map<String, Object>> past = past(w);
                    Map<String, Object> last = past.isEmpty() ? null : past.get(past.size() - 1), next = next(w);
                    if (last != null && same(last.get("port"), q.get("Id"))) rows.add(call(w, last, inPort(w) ? "PORT" : "OUT"));
                    if (next != null && same(next.get("port"), q.get("Id"))) rows.add(call(w, next, "IN"));
                }
                r.put("PortVessels", rows);
                return r;
            case "HomeBridge/GetCrewList":
                for (Map<String, Object> c : list(data, "crew")) if (v != null && same(c.get("vessel"), v.get("id")))
                    rows.add(row("Id", c.get("id"), "Name", c.get("name"), "Rank", c.get("rank"), "Nationality",
                            c.get("nationality"), "ImageName", "crew_" + c.get("id") + ".png", "ImageUrl", ""));
                r.put("CrewListEntity", rows);
                return r;
            case "CrewBridge/CrewDetails":
                return service(crew(u, q.get("EmpId")), r);
            case "CrewBridge/FetchCrewImage":
                Map<String, Object> c = crew(u, q.get("EmpId"));
                r.put("ImageListEntity", c == null ? rows : image("crew_" + c.get("id"), c));
                return r;
            case "Incident/FetchQuestionarie":
                List<Object> chapters = new ArrayList<>();
                int n = 0;
                if (u != null) for (Map<String, Object> ch : list(data, "chapters")) {
                    chapters.add(row("CHAPTER_ID", ch.get("id"), "QUESTION_SET_ID", data.get("questionSet"),
                            "CODE", ch.get("code"), "DESCRIPTION", ch.get("name"), "SORT_ORDER", ++n));
                    int k = 0;
                    for (Map<String, Object> x : list(ch, "questions")) {
                        k++;
                        rows.add(row("QUESTION_ID", x.get("id"), "QUESTION_SET_ID", data.get("questionSet"),
                                "QUESTION_CHAPTER_ID", ch.get("id"), "SERIAL_NUMBER", k, "QUESTION_STATEMENT", x.get("text"),
                                "QUESTION_ANSWER_TYPE_ID", 1, "SORT_ORDER", k));
                    }
                }
                r.put("ChaptersList", chapters);
                r.put("QuestionsList", rows);
                // Every answer is free text, so no answer is mapped to a type.
                r.put("AnswerTypeMapping", new ArrayList<>());
                r.put("ReportHD", headers(u));
                return r;
            case "Incident/FetchIncidentHistory":
                r.put("ReportHD", headers(u));
                return r;
            case "Incident/FetchIncidentDetails":
                Report rep = report(u, q.get("IncidentId"));
                r.put("ReportDT", rep == null ? rows : rep.dt);
                r.put("ReportGroupMapping", rep == null ? rows : rep.gm);
                return r;
            case "Incident/SubmitReport":
                return submit(q, true);
            case "Incident/SendReportNotification":
                return submit(q, false);
            case "Incident/FetchContacts":
                return contacts(u, r);
            case "Incident/DownloadImage":
                Map<String, Object> p = null;
                for (Map<String, Object> x : list(data, "contacts"))
                    if (same(x.get("id"), q.get("Id")) && same(x.get("type"), q.get("Type")) && shown(u, x)) p = x;
                r.put("ImageListEntity", p == null ? rows : image("contact_" + p.get("type") + "_" + p.get("id"), p));
                return r;
            default:
                return null;
        }
    }

    private static Map<String, Object> login(Map<String, Object> q) {
        Map<String, Object> u = null;
        for (Map<String, Object> m : list(data, "users"))
            if (str(q.get("UserName")).trim().equalsIgnoreCase(str(m.get("login"))) && str(q.get("Password")).equals(m.get("password"))) u = m;
        deviceOwners.remove(str(q.get("DeviceId")));
        Map<String, Object> r = home(u, null, res(u != null, u != null, u != null ? "Welcome " + u.get("name") : "Invalid username/password"));
        List<Object> admin = new ArrayList<>();
        if (u != null) {
            tokens.put(str(u.get("id")), str(q.get("TokenId")));
            for (Object id : (List<?>) u.get("owners")) {
                Map<String, Object> o = byId("owners", id);
                admin.add(row("ID", id, "CODE", o.get("code"), "NAME", o.get("name"), "RECORD_TYPE", "OFFICE",
                        "SORT_ORDER", admin.size() + 1, "APPLICABLE_OFFICE_VESSEL", "O"));
            }
            for (Map<String, Object> v : vessels(u))
                admin.add(row("ID", v.get("id"), "CODE", map(v.get("details")).get("IMO"), "NAME", v.get("name"),
                        "RECORD_TYPE", "VESSEL", "SORT_ORDER", admin.size() + 1, "APPLICABLE_OFFICE_VESSEL", "V"));
        }
        r.put("AdminStructure", admin);
        return r;
    }

    private static Map<String, Object> home(Map<String, Object> u, Object owner, Map<String, Object> r) {
        List<Object> owners = new ArrayList<>(), vessels = new ArrayList<>(), profile = new ArrayList<>();
        if (u != null) {
            for (Object id : (List<?>) u.get("owners")) {
                Map<String, Object> o = byId("owners", id);
                owners.add(row("Id", id, "Code", o.get("code"), "Name", o.get("name")));
            }
            for (Map<String, Object> v : vessels(u))
                vessels.add(row("ObjectId", v.get("id"), "Name", v.get("name"), "OwnerId", v.get("owner")));
            profile.add(row("Id", u.get("id"), "Name", u.get("name"), "Image_Url", png(u.get("photo")),
                    "OwnerId", ((List<?>) u.get("owners")).get(0)));
        }
        r.put("OwnersListEntity", owners);
        r.put("VesselsListEntity", vessels);
        r.put("MenuRightsEntity", menus(u));
        r.put("VesselPositionsEntity", positions(u, owner));
        r.put("ProfileEntity", profile);
        return r;
    }

    private static List<Object> menus(Map<String, Object> u) {
        List<Object> rows = new ArrayList<>();
        if (u != null) for (Map.Entry<String, Object> e : map(u.get("menus")).entrySet())
            rows.add(row("MenuCode", e.getKey(), "MenuVisible", e.getValue()));
        return rows;
    }

    /** Positions of the owner's vessels; the user's first owner when the owner is not one of theirs. */
    private static List<Object> positions(Map<String, Object> u, Object owner) {
        List<Object> rows = new ArrayList<>();
        if (u == null) return rows;
        List<?> owners = (List<?>) u.get("owners");
        boolean mine = false;
        for (Object o : owners) mine |= same(o, owner);
        if (!mine) owner = owners.get(0);
        for (Map<String, Object> v : vessels(u)) {
            if (!same(v.get("owner"), owner)) continue;
            List<?> t = (List<?>) v.get("track");
            List<?> p = (List<?>) t.get(t.size() - 1), o = (List<?>) t.get(Math.max(0, t.size() - 2));
            double lat = num(p.get(0)), lon = num(p.get(1));
            double heading = Math.toDegrees(Math.atan2((lon - num(o.get(1))) * Math.cos(Math.toRadians(lat)), lat - num(o.get(0))));
            String[] d = dms(lat, lon);
            Map<String, Object> next = next(v);
            int incident = 0;
            for (Report r : reports)
                if (same(r.hd.get("VESSEL_OBJECT_ID"), v.get("id")) && !"C".equals(r.hd.get("INCIDENT_STATUS")))
                    incident = Math.max(incident, (int) num(r.hd.get("ID")));
            rows.add(row("VesselObjectId", v.get("id"), "PositionDateTime", time(-num(v.get("reportedMin")) / 60),
                    "Latitude", lat, "Longitude", lon, "Lat_Deg", d[0], "Lat_Min", d[1], "Lat_Dir", d[2],
                    "Long_Deg", d[3], "Long_Min", d[4], "Long_Dir", d[5], "Speed", v.get("speed"),
                    "AverageSpeed", v.get("avgSpeed"), "Heading", Math.round((heading + 360) % 360),
                    "ETA", next == null ? "" : time(num(next.get("h"))),
                    "NextPort", next == null ? "" : byId("ports", next.get("port")).get("name"),
                    "IsPort", inPort(v) ? "Y" : "N", "IsException", "N", "IncidentId", incident));
        }
        return rows;
    }

    /** The vessel's coming ports (FUR) and, if asked, the port it came from (PRE). */
    private static List<Object> calls(Map<String, Object> v, boolean previous) {
        List<Object> rows = new ArrayList<>();
        if (v == null) return rows;
        List<Map<String, Object>> past = past(v);
        int i = past.size() - (inPort(v) ? 2 : 1);
        if (previous && i >= 0) rows.add(call(v, past.get(i), "PRE"));
        for (Map<String, Object> c : list(v, "calls")) if (num(c.get("h")) > 0) rows.add(call(v, c, "FUR"));
        return rows;
    }

    private static Map<String, Object> call(Map<String, Object> v, Map<String, Object> c, String flag) {
        boolean ahead = num(c.get("h")) > 0;
        List<Map<String, Object>> past = past(v);
        Map<String, Object> next = next(v);
        return row("PortId", c.get("port"), "ObjectId", v.get("id"), "OwnerId", v.get("owner"),
                "CountryId", byId("ports", c.get("port")).get("country"),
                "Next_Port_ETA", ahead ? time(num(c.get("h"))) : next == null ? "" : time(num(next.get("h"))),
                "ATS", !ahead ? time(num(c.get("h"))) : past.isEmpty() ? "" : time(num(past.get(past.size() - 1).get("h"))),
                "FLAG", flag);
    }

    private static List<Map<String, Object>> past(Map<String, Object> v) {
        List<Map<String, Object>> past = new ArrayList<>();
        for (Map<String, Object> c : list(v, "calls")) if (num(c.get("h")) <= 0) past.add(c);
        return past;
    }

    private static Map<String, Object> next(Map<String, Object> v) {
        for (Map<String, Object> c : list(v, "calls")) if (num(c.get("h")) > 0) return c;
        return null;
    }

    private static boolean inPort(Map<String, Object> v) {
        return Boolean.TRUE.equals(v.get("inPort"));
    }

    private static Map<String, Object> crew(Map<String, Object> u, Object id) {
        Map<String, Object> c = byId("crew", id);
        return c != null && vessel(u, c.get("vessel")) != null ? c : null;
    }

    /** Service history: totals per rank (RNK) and vessel sub type (VSL), and sea service in the owner's company or others. */
    private static Map<String, Object> service(Map<String, Object> c, Map<String, Object> r) {
        Map<String, long[]> ranks = new LinkedHashMap<>(), subs = new LinkedHashMap<>();
        Map<String, Object> types = new HashMap<>();
        List<Object> own = new ArrayList<>(), other = new ArrayList<>(), rnk = new ArrayList<>(), vsl = new ArrayList<>();
        String company = c == null ? "" : str(byId("owners", byId("vessels", c.get("vessel")).get("owner")).get("name"));
        for (Map<String, Object> s : list(c, "service")) {
            String to = str(s.get("to"));
            long days = ChronoUnit.DAYS.between(LocalDate.parse(str(s.get("from"))), to.isEmpty() ? now.toLocalDate() : LocalDate.parse(to));
            ranks.computeIfAbsent(str(s.get("rank")), k -> new long[1])[0] += days;
            subs.computeIfAbsent(str(s.get("sub")), k -> new long[1])[0] += days;
            types.put(str(s.get("sub")), s.get("type"));
            boolean mine = company.equals(s.get("company"));
            List<Object> rows = mine ? own : other;
            String cat = mine ? "SSC" : "SSOC", title = mine ? "Service with " + company : "Service with other companies";
            if (rows.isEmpty()) rows.add(experience(c, cat, "Y", title, "", "", "", "", "", ""));
            rows.add(experience(c, cat, "N", title, s.get("rank"), duration(days), s.get("company"), s.get("vessel"), s.get("sub"), s.get("type")));
        }
        for (Map.Entry<String, long[]> e : ranks.entrySet())
            rnk.add(experience(c, "RNK", "N", "Rank wise experience", e.getKey(), duration(e.getValue()[0]), "", "", "", ""));
        List<Map.Entry<String, long[]>> bySub = new ArrayList<>(subs.entrySet());
        bySub.sort(Comparator.comparingLong(e -> e.getValue()[0]));
        for (Map.Entry<String, long[]> e : bySub)
            vsl.add(experience(c, "VSL", "N", "Vessel wise experience", "", duration(e.getValue()[0]), "", "", e.getKey(), types.get(e.getKey())));
        r.put("RankWiseEntity", rnk);
        r.put("VesselWiseEntity", vsl);
        r.put("SeaServiceCompanyEntity", own);
        r.put("SeaServiceOtherCompanyEntity", other);
        return r;
    }

    private static Map<String, Object> experience(Map<String, Object> c, String cat, String isTitle, String title, Object rank,
                                                  String duration, Object company, Object vessel, Object sub, Object type) {
        return row("ID", c.get("id"), "Rank_Name", rank, "Duration", duration, "Company", company, "Vessel_Name", vessel,
                "Vessel_Sub_Type", sub, "Vessel_Type", type, "IsTitle", isTitle, "Category", cat, "Title", title);
    }

    private static String duration(long days) {
        long months = Math.round(days / 30.44);
        return (months >= 12 ? months / 12 + " Y " : "") + months % 12 + " M";
    }

    private static List<Object> headers(Map<String, Object> u) {
        List<Object> rows = new ArrayList<>();
        for (Report r : reports) if (vessel(u, r.hd.get("VESSEL_OBJECT_ID")) != null) rows.add(r.hd);
        return rows;
    }

    private static Report report(Map<String, Object> u, Object id) {
        for (Report r : reports) if (same(r.hd.get("ID"), id) && vessel(u, r.hd.get("VESSEL_OBJECT_ID")) != null) return r;
        return null;
    }

    /**
     * Keeps a report. A draft (status A) becomes a new server report, once per user, device and draft id,
     * so a repeated request gets the same report; any other status names a kept report.
     */
    private static Map<String, Object> submit(Map<String, Object> q, boolean full) {
        Map<String, Object> who = first(q, "UserIdentify"), h = first(q, "ReportHD");
        Map<String, Object> u = byId("users", who.get("UserId"));
        Report rep = null;
        String msg = null;
        if (u == null) {
            msg = "Unknown user";
        } else if ("A".equals(h.get("INCIDENT_STATUS"))) {
            if (vessel(u, h.get("VESSEL_OBJECT_ID")) == null) {
                msg = "Select a vessel";
            } else if (byId("chapters", h.get("INCIDENT_TYPE_ID")) == null) {
                msg = "Select the type of incident";
            } else {
                String key = who.get("UserId") + "/" + who.get("DeviceId") + "/" + h.get("ID");
                for (Report r : reports) if (key.equals(r.key)) rep = r;
                if (rep == null) {
                    rep = new Report();
                    rep.key = key;
                    reports.add(rep);
                }
                String date = str(h.get("INCIDENT_DATE"));
                rep.hd = header(rep.hd == null ? ++nextReport : rep.hd.get("ID"), h.get("VESSEL_OBJECT_ID"),
                        date.isEmpty() ? time(0) : date, h.get("INCIDENT_TYPE_ID"),
                        new String[]{str(h.get("Lat_Deg")), str(h.get("Lat_Min")), str(h.get("Lat_Dir")),
                                str(h.get("Long_Deg")), str(h.get("Long_Min")), str(h.get("Long_Dir"))}, "S", u);
            }
        } else if ((rep = report(u, h.get("ID"))) == null) {
            msg = "Report not found";
        }
        Map<String, Object> r = res(u != null, rep != null, msg != null ? msg : full ? "Incident report submitted" : "Notifications sent");
        List<Object> hd = new ArrayList<>();
        if (rep != null) {
            if (full) {
                rep.dt.clear();
                for (Map<String, Object> a : list(q, "ReportDT")) answer(rep, a.get("QUESTION_ID"), a.get("QUESTION_ANSWER"));
            }
            for (Map<String, Object> g : list(q, "ReportGroupMapping")) notify(rep, g.get("GROUP_MAPPING_ID"), g.get("IS_SMS"), g.get("IS_EMAIL"));
            hd.add(rep.hd);
        }
        r.put("ReportHD", hd);
        return r;
    }

    private static Map<String, Object> header(Object id, Object vessel, String date, Object type, String[] p, Object status, Map<String, Object> u) {
        return row("ID", id, "VESSEL_OBJECT_ID", vessel, "INCIDENT_DATE", date, "INCIDENT_TYPE_ID", type,
                "LATITUDE", coord(p[0], p[1], p[2]), "LONGITUDE", coord(p[3], p[4], p[5]),
                "Lat_Deg", p[0], "Lat_Min", p[1], "Lat_Dir", p[2], "Long_Deg", p[3], "Long_Min", p[4], "Long_Dir", p[5],
                "INCIDENT_STATUS", status, "INC_CREATED_BY", u.get("name"), "INC_CREATED_BY_ID", u.get("id"));
    }

    private static void answer(Report rep, Object question, Object text) {
        for (Map<String, Object> ch : list(data, "chapters"))
            for (Map<String, Object> x : list(ch, "questions"))
                if (same(x.get("id"), question))
                    rep.dt.add(row("ID", ++nextRow, "INCIDENT_REPORT_ID", rep.hd.get("ID"), "QUESTION_ID", x.get("id"), "QUESTION_ANSWER", text));
    }

    /** Adds a group to notify, or sets more flags on one already notified (flags once sent stay Y). */
    private static void notify(Report rep, Object mapping, Object sms, Object mail) {
        Map<String, Object> m = byId("contactMappings", mapping);
        if (m == null) return;
        String s = "Y".equals(sms) ? "Y" : "N", e = "Y".equals(mail) ? "Y" : "N";
        for (Map<String, Object> g : rep.gm) {
            if (same(g.get("GROUP_MAPPING_ID"), mapping)) {
                if (s.equals("Y")) g.put("IS_SMS", s);
                if (e.equals("Y")) g.put("IS_EMAIL", e);
                return;
            }
        }
        rep.gm.add(row("ID", ++nextRow, "INCIDENT_REPORT_ID", rep.hd.get("ID"), "REF_ROW_ID", m.get("contact"),
                "GROUP_MAPPING_ID", m.get("id"), "IS_SMS", s, "IS_EMAIL", e));
    }

    /** Office mappings and those of the user's vessels. */
    private static List<Map<String, Object>> mappings(Map<String, Object> u) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : list(data, "contactMappings"))
            if (u != null && (num(m.get("vessel")) == 0 || vessel(u, m.get("vessel")) != null)) rows.add(m);
        return rows;
    }

    private static boolean shown(Map<String, Object> u, Map<String, Object> contact) {
        for (Map<String, Object> m : mappings(u))
            if (same(m.get("contact"), contact.get("id")) && same(m.get("type"), contact.get("type"))) return true;
        return false;
    }

    private static Map<String, Object> contacts(Map<String, Object> u, Map<String, Object> r) {
        List<Object> groups = new ArrayList<>(), people = new ArrayList<>(), fields = new ArrayList<>(),
                details = new ArrayList<>(), maps = new ArrayList<>();
        Map<Object, Set<String>> members = new HashMap<>();
        for (Map<String, Object> m : mappings(u)) {
            members.computeIfAbsent(str(m.get("group")), k -> new HashSet<>()).add(m.get("type") + "/" + m.get("contact"));
            maps.add(row("ID", m.get("id"), "PARENT_GROUP_ID", m.get("group"), "CONTACT_GROUP_ID", m.get("group"),
                    "CONTACT_TYPE_CODE", m.get("type"), "STRUCTURE", num(m.get("vessel")) > 0 ? "VESSEL" : "OFFICE",
                    "VESSEL_OBJECT_ID", m.get("vessel"), "REF_ROW_ID", m.get("contact")));
        }
        if (u != null) {
            for (Map<String, Object> g : list(data, "contactGroups"))
                groups.add(row("ID", g.get("id"), "PARENT_ID", 0, "CODE", g.get("code"), "NAME", g.get("name"),
                        "COUNT", members.getOrDefault(str(g.get("id")), Collections.emptySet()).size()));
            for (Map<String, Object> f : list(data, "contactFields"))
                fields.add(row("ID", f.get("id"), "CODE", f.get("code"), "NAME", f.get("name"),
                        "FIELD_GROUP_ID", f.get("group"), "GROUP_CODE", f.get("code")));
        }
        int n = 0;
        for (Map<String, Object> c : list(data, "contacts")) {
            boolean shown = shown(u, c);
            if (shown) people.add(row("ID", c.get("id"), "NAME", c.get("name"), "SUB_TITLE", c.get("title"), "TYPE_CODE", c.get("type")));
            Set<Object> codes = new HashSet<>();
            for (Map<String, Object> f : list(data, "contactFields")) {
                if (!c.containsKey(str(f.get("key")))) continue;
                n++;
                if (shown) details.add(row("ID", n, "CONTACT_ID", c.get("id"), "FIELD_ID", f.get("id"),
                        "IS_DEFAULT", codes.add(f.get("code")) ? "Y" : "N", "VALUE", c.get(str(f.get("key"))), "TYPE_CODE", c.get("type")));
            }
        }
        r.put("ContactsGroup", groups);
        r.put("ContactsList", people);
        r.put("FieldsList", fields);
        r.put("ContactDetails", details);
        r.put("ContactsGroupMapping", maps);
        return r;
    }

    private static List<Object> image(String name, Map<String, Object> m) {
        return Collections.singletonList(row("ImageName", name + ".png", "ImageUrl", png(m.get("photo"))));
    }

    /** Base64 of a 32x32 PNG of one colour ("#RRGGBB"), or "" for no colour. */
    private static String png(Object color) {
        String c = str(color);
        if (c.isEmpty()) return "";
        return pngs.computeIfAbsent(c, k -> {
            int rgb = Integer.parseInt(k.substring(1), 16), size = 32;
            ByteArrayOutputStream pixels = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
            for (int y = 0; y < size; y++) {
                pixels.write(0);
                for (int x = 0; x < size; x++) {
                    pixels.write(rgb >> 16);
                    pixels.write(rgb >> 8);
                    pixels.write(rgb);
                }
            }
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                pixels.writeTo(d);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            out.writeBytes(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        });
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt(body.length).array());
        out.writeBytes(t);
        out.writeBytes(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static Map<String, Object> res(boolean auth, boolean ok, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("CommonEntity", Collections.singletonList(row("IsAuthenticated", auth ? "Y" : "N", "TransactionStatus", ok ? "Y" : "N", "Message", msg)));
        return r;
    }

    private static List<Map<String, Object>> vessels(Map<String, Object> u) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (u != null) for (Map<String, Object> v : list(data, "vessels"))
            for (Object o : (List<?>) u.get("owners")) if (same(o, v.get("owner"))) rows.add(v);
        return rows;
    }

    private static Map<String, Object> vessel(Map<String, Object> u, Object id) {
        for (Map<String, Object> v : vessels(u)) if (same(v.get("id"), id)) return v;
        return null;
    }

    private static Map<String, Object> byId(String key, Object id) {
        for (Map<String, Object> m : list(data, key)) if (same(m.get("id"), id)) return m;
        return null;
    }

    private static String time(double hours) {
        return now.plusMinutes(Math.round(hours * 60)).format(FMT);
    }

    /** Degrees, whole minutes and direction of a latitude and a longitude. */
    private static String[] dms(double lat, double lon) {
        double a = Math.abs(lat) + 1e-9, b = Math.abs(lon) + 1e-9;
        return new String[]{str((int) a), str((int) ((a - (int) a) * 60)), lat < 0 ? "S" : "N",
                str((int) b), str((int) ((b - (int) b) * 60)), lon < 0 ? "W" : "E"};
    }

    private static double coord(String deg, String min, String dir) {
        double v = Math.round((num(deg) + num(min) / 60) * 10000) / 10000.0;
        return "S".equals(dir) || "W".equals(dir) ? -v : v;
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], str(kv[i + 1]));
        return m;
    }

    private static Map<String, Object> first(Map<String, Object> m, String key) {
        List<Map<String, Object>> l = list(m, key);
        return l.isEmpty() ? new HashMap<>() : map(l.get(0));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        Object o = m == null ? null : m.get(key);
        return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
    }

    private static boolean same(Object a, Object b) {
        return str(a).equals(str(b));
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return Double.parseDouble(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static StringBuilder write(StringBuilder b, Object v) {
        if (v instanceof Map || v instanceof List) {
            boolean isMap = v instanceof Map;
            b.append(isMap ? '{' : '[');
            String sep = "";
            for (Object e : isMap ? ((Map<?, ?>) v).entrySet() : (List<?>) v) {
                b.append(sep);
                sep = ",";
                if (isMap) write(b, ((Map.Entry<?, ?>) e).getKey()).append(':');
                write(b, isMap ? ((Map.Entry<?, ?>) e).getValue() : e);
            }
            return b.append(isMap ? '}' : ']');
        }
        if (!(v instanceof String)) return b.append(v);
        b.append('"');
        for (char c : ((String) v).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < ' ') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"');
    }

    /** A small JSON reader: objects become LinkedHashMaps, arrays Lists, numbers Long or Double. */
    private static class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                boolean isMap = c == '{';
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == (isMap ? '}' : ']')) {
                    i++;
                    return isMap ? m : l;
                }
                do {
                    if (isMap) {
                        space();
                        String k = string();
                        space();
                        if (s.charAt(i++) != ':') throw new IllegalArgumentException("':' expected at " + i);
                        m.put(k, value());
                    } else {
                        l.add(value());
                    }
                    space();
                    c = s.charAt(i++);
                } while (c == ',');
                if (c != (isMap ? '}' : ']')) throw new IllegalArgumentException("Bad JSON at " + i);
                return isMap ? m : l;
            }
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int j = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(j, i);
            if (n.isEmpty()) throw new IllegalArgumentException("Bad JSON at " + j);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
        }

        private String string() {
            if (s.charAt(i++) != '"') throw new IllegalArgumentException("'\"' expected at " + i);
            StringBuilder b = new StringBuilder();
            char c;
            while ((c = s.charAt(i++)) != '"') {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else if ("bfnrt".indexOf(c) >= 0) {
                        c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                    }
                }
                b.append(c);
            }
            return b.toString();
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }
}
