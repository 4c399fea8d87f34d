// Stand-in for the back-office server that the app talks to (the real one can't be had here).
// It answers every endpoint ApiHandler calls from the data file beside it (data.json), filtered by
// the ids in each query, keeps every row that is posted to it, and checks admin logins. It listens
// on 127.0.0.1 only and logs each request on one line.
package backoffice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

public class BackOfficeServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** The data file's tables, by name; posted rows are kept under their endpoint's name. */
    public final Map<String, List<Map<String, Object>>> tables;
    private final HttpServer server;

    public BackOfficeServer(String dataFile, int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            tables = GSON.fromJson(reader, new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public BackOfficeServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18080;
        BackOfficeServer server = new BackOfficeServer(args.length > 0 ? args[0] : "stubs/server/data.json", port).start();
        System.out.println("Back-office stand-in listening on http://127.0.0.1:" + server.port());
    }

    public List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String name = path.replaceFirst("(?i)^/api/main/", "");
        String answer;
        int status = 200;
        synchronized (this) {
            if (path.equals("/")) {
                answer = "Back-office stand-in";
            } else if (exchange.getRequestMethod().equals("POST")) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                answer = post(name, parse(new String(body, StandardCharsets.UTF_8)));
            } else {
                Object result = get(name, query);
                if (result == null) {
                    status = 404;
                    answer = "unknown endpoint";
                } else {
                    answer = GSON.toJson(result);
                }
            }
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status + " " + abbreviate(answer));
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object get(String name, Map<String, String> q) {
        switch (name) {
            case "GetDrivers": return table("drivers");
            case "GetRouteType": return table("routeTypes");
            case "GetRouteCount": {
                Map<String, Object> count = new LinkedHashMap<>();
                count.put("Routecount", openRoutes(q).size());
                return count;
            }
            case "GetRoute": {
                List<Map<String, Object>> routes = openRoutes(q);
                return routes.isEmpty() ? JsonNull.INSTANCE : routes.get(0);
            }
            case "GetVisitTemplates": return where("visitTemplates", "VisitTemplateRoute", q.get("visitTemplateRoute"));
            case "GetVisits": return filter("visits", r -> same(r.get("VisitDriver"), q.get("driverID")) && same(r.get("VisitRoute"), q.get("routeID")));
            case "GetConfirmationRequest":
                return filter("confirmations", r -> same(r.get("DriverId"), q.get("driverID")) && !Boolean.TRUE.equals(r.get("Confirmed")));
            case "ChecTMRkNotificationMsg":
                return filter("notifications", r -> same(r.get("tmr_id"), q.get("driverID")) && !Boolean.TRUE.equals(r.get("is_sent")));
            case "GetSubCategories": return table("subCategories");
            case "GetClasses": return table("classes");
            case "GetSuppliers": return table("suppliers");
            case "GetPOSMaterialStatus": return table("posMaterialStatuses");
            case "GetVisitStatuses": return table("visitStatuses");
            case "GetDismissSalesReasons": return table("dismissSalesReasons");
            case "GetBarcodeReasons": return table("barcodeReasons");
            case "GetDeliverables": return table("deliverables");
            case "GetOptions": return table("options");
            case "GetVisitStart": return where("visitStarts", "VisitStartRoute", q.get("visitStartRoute"));
            case "GetOutletPOSMaterial": return filter("outletPOSMaterials", r -> inZone(r.get("OutletPOSMaterialOutlet"), q.get("zoneID")));
            case "GetPlanogram": return table("planograms");
            case "GetPlanoDesign": return table("planoDesigns");
            case "GetOutletSuppliers": {
                Object zone = first(where("drivers", "DriverId", q.get("DriverID")), "DriverZone");
                return filter("outletSuppliers", r -> inZone(r.get("OutletSupplierOutlet"), text(zone)));
            }
            case "GetContracts": return filter("contracts", r -> inZone(r.get("ContractOutlet"), q.get("zoneID")));
            case "GetOutletInfosByZoneId": return where("outlets", "OutletZone", q.get("zoneID"));
            case "GetPOSMaterials": return table("posMaterials");
            case "GetVisualByRouteID": return where("visuals", "VisualRoute", q.get("routeID"));
            case "GetVisualPOSMaterial": return where("visualPOSMaterials", "VisualPOSMaterialVisual", q.get("visualID"));
            case "GetProducts": {
                Object company = first(where("options", "OptionName", "CigarettesCompany"), "OptionValue");
                return where("products", "CigarettesCompany", text(company));
            }
            case "GetAllProducts": return table("products");
            case "GetUserLoginInfo": {
                boolean ok = !filter("admins", r -> same(r.get("username"), q.get("username")) && same(r.get("password"), q.get("password"))).isEmpty();
                Map<String, Object> login = new LinkedHashMap<>();
                login.put("Succeeded", String.valueOf(ok));
                return login;
            }
            default: return null;
        }
    }

    /** Keeps a posted row; a row without its key (the first field) is refused. */
    private String post(String name, Map<String, String> form) {
        if (form.isEmpty() || form.values().iterator().next() == null || form.values().iterator().next().isEmpty())
            return "false";
        table(name).add(new LinkedHashMap<String, Object>(form));
        if (name.equals("PostRouteWorking")) {
            for (Map<String, Object> route : where("routes", "RouteId", form.get("RouteId")))
                route.put("RouteEndingDate", form.get("RouteEndingDate"));
        } else if (name.equals("PostDriverConfirmation")) {
            for (Map<String, Object> confirmation : where("confirmations", "ConfirmationId", form.get("ConfirmationId")))
                confirmation.put("Confirmed", true);
        } else if (name.equals("postOutletVisit")) {
            table("visits").removeIf(v -> same(v.get("VisitId"), form.get("VisitId")));
            Map<String, Object> visit = new LinkedHashMap<String, Object>(form);
            visit.put("VisitBarcodeReason", form.get("VsitBarcodeReason"));
            table("visits").add(visit);
        }
        return "true";
    }

    /** The driver's open routes (no ending date), leaving out the one the device has finished. */
    private List<Map<String, Object>> openRoutes(Map<String, String> q) {
        return filter("routes", r -> same(r.get("RouteDriver"), q.get("driverID")) && r.get("RouteEndingDate") == null
                && !same(r.get("RouteId"), q.get("RouteFinished")));
    }

    private boolean inZone(Object outlet, String zone) {
        return same(first(where("outlets", "OutletId", text(outlet)), "OutletZone"), zone);
    }

    private List<Map<String, Object>> where(String table, String column, String value) {
        return filter(table, r -> same(r.get(column), value));
    }

    private List<Map<String, Object>> filter(String table, Predicate<Map<String, Object>> keep) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : table(table))
            if (keep.test(row))
                rows.add(row);
        return rows;
    }

    private static Object first(List<Map<String, Object>> rows, String column) {
        return rows.isEmpty() ? null : rows.get(0).get(column);
    }

    private static String text(Object value) {
        if (value instanceof Double && (Double) value == Math.rint((Double) value))
            return String.valueOf(((Double) value).longValue());
        return value == null ? null : String.valueOf(value);
    }

    private static boolean same(Object value, String other) {
        return other != null && Objects.equals(text(value), other);
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty())
            return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String abbreviate(String answer) {
        return answer.length() > 80 ? answer.substring(0, 77) + "..." : answer;
    }
}
