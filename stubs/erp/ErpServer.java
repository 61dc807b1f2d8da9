/*
 * Stand-in for the ERP web service that the inventory app synchronises with (the real service
 * cannot be had). JDK only, one file. It serves /login, /inputdata, /inputdataPos, /inputdataBase,
 * /outputdata and /uploadphoto on 127.0.0.1 as the app's ChannelService calls them, and computes
 * every reply from its data and the request.
 *
 *   java stubs/erp/ErpServer.java <port> [workDir] [dataDir]
 *   java stubs/erp/ErpServer.java --write-files <dir> [user] [password]
 *
 * The data starts from dataDir/*.json (default stubs/erp/data). What the app sends changes it: the
 * state is kept in workDir/state.json (default target/erp-work), received exports go to
 * workDir/received and photos to workDir/photos. Every record has a version (_V, default 1); the
 * data version is the highest one. --write-files writes login.0.json and inputdata.0.json, the
 * files that the app's FTP and SD-card channels read, from the same state.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Keeps every table in static memory, shared by all requests. outputdata and include change the
 * tables and advance version. save writes state.json only after an export has stored something.
 */
@SuppressWarnings("unchecked")
public class ErpServer {

    /**
     * Page size for inputdataPos and inputdataBase. With seven newer records the client gets pages
     * of 3, 3 and 1, each time passing the highest id it received as maxID, until it gets an empty
     * page.
     */
    static final int PAGE = 3;
    /**
     * These tables are the only ones inputData sends incrementally, filtered by the client's
     * version; the others go out whole.
     */
    static final String[] DICTIONARIES = {"ODDZIAL", "GRUPA", "RODZAJ", "PRODUCENT", "JEDNOSTKA", "STATUS",
            "KONT", "MPK", "ZLECENIE", "LOKALIZACJA", "MIEJSCE"};
    /**
     * A regex alternation used with String.matches, so a key is skipped only when it equals one of
     * these names exactly. Device bookkeeping fields and a card's nested NARZPRZ list are
     * therefore never copied into stored rows.
     */
    static final String NOT_STORED = "NARZPRZ|NARZBASE_PK|OPER_WPR_PK|DATA_WPR|OPER_POP_PK|DATA_POP|PROBLEM|KOMUNIKAT|UUID|NOWY";
    /**
     * Maps a table name to its records. Insertion order is kept, so state.json lists tables in the
     * order they were loaded or created.
     */
    static final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    /**
     * The highest _V of any record. envelope reports it, and store and include raise it to the
     * export's next version.
     */
    static long version;
    static Path work = Path.of("target", "erp-work");

    public static void main(String[] args) throws Exception {
        boolean files = args.length > 1 && args[0].equals("--write-files");
        if (args.length < 1 || (!files && !args[0].matches("\\d+"))) {
            System.err.println("usage: java stubs/erp/ErpServer.java <port> [workDir] [dataDir]\n"
                    + "       java stubs/erp/ErpServer.java --write-files <dir> [user] [password]");
            System.exit(2);
        }
        // Only the server mode takes a workDir. In --write-files mode args[1] is the output
        // directory, so state is read from the default work directory.
        if (!files && args.length > 1) work = Path.of(args[1]);
        load(Path.of(!files && args.length > 2 ? args[2] : "stubs/erp/data"));
        if (files) {
            // With no user given, writeFiles skips authentication; a missing password becomes the
            // empty string.
            writeFiles(Path.of(args[1]), args.length > 2 ? args[2] : null, args.length > 3 ? args[3] : "");
            return;
        }
        // Binds to the loopback address only. A backlog of 0 lets the system choose its default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        // A single context on "/" sends every path to handle, which chooses the service by the
        // last path segment.
        server.createContext("/", ErpServer::handle);
        server.start();
        System.out.println("ERP stand-in on http://127.0.0.1:" + args[0] + ", data version " + version + ", work dir " + work);
    }

    // ---------------------------------------------------------------------------------------------
    // State

    static void load(Path dataDir) throws IOException {
        // A saved state replaces the seed data entirely: once state.json exists, nothing in
        // dataDir is read.
        Path state = work.resolve("state.json");
        List<Path> sources;
        if (Files.exists(state)) sources = List.of(state);
        else try (Stream<Path> s = Files.list(dataDir)) {
            // Sorting by path fixes the load order. A table that appears in two files ends up with
            // the contents of the later file, because put replaces it whole.
            sources = s.filter(p -> p.toString().endsWith(".json")).sorted().collect(Collectors.toList());
        }
        for (Path source : sources)
            for (Map.Entry<String, Object> e : object(new Json(Files.readString(source)).value()).entrySet())
                tables.put(e.getKey(), (List<Map<String, Object>>) e.getValue());
        // Records without _V count as 1, so any non-empty data gives version at least 1; an empty
        // data set leaves it at 0.
        for (List<Map<String, Object>> table : tables.values())
            for (Map<String, Object> record : table) version = Math.max(version, version(record));
    }

    static void save() throws IOException {
        Files.createDirectories(work);
        // Writes the records with their _V keys, so a restart recomputes the same data version
        // from the state file.
        Files.writeString(work.resolve("state.json"), json(tables));
    }

    static List<Map<String, Object>> table(String name) {
        // Asking for a table that does not exist adds an empty one to tables, and it is included
        // in the next save.
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    static long version(Map<String, Object> record) {
        // A missing _V means version 1, so a client asking with version 0 receives every such
        // record.
        return record.containsKey("_V") ? number(record.get("_V")) : 1L;
    }

    static long pk(String table, Map<String, Object> record) {
        // A missing key gives 0 through number.
        return number(record.get(table + "_PK"));
    }

    static Map<String, Object> find(String table, long id) {
        // Id 0 never matches, so 0 acts as "no reference" everywhere find is used.
        for (Map<String, Object> record : table(table)) if (id != 0 && pk(table, record) == id) return record;
        return null;
    }

    /** One past the highest id the table ever had, deleted records included. */
    static long nextId(String table) {
        // For example, NARZPRZ rows with ids 1 and 4 plus a USUNIETE entry for NARZPRZ with PK 7
        // give 8, so a deleted id is not handed out again.
        long max = 0;
        for (Map<String, Object> record : table(table)) max = Math.max(max, pk(table, record));
        for (Map<String, Object> deleted : table("USUNIETE"))
            if (table.equals(text(deleted.get("TABELA")))) max = Math.max(max, number(deleted.get("PK")));
        return max + 1;
    }

    static List<Map<String, Object>> newer(String table, long since) {
        List<Map<String, Object>> result = new ArrayList<>();
        // The comparison is strictly greater, so records at exactly the client's version are not
        // sent again.
        for (Map<String, Object> record : table(table)) if (version(record) > since) result.add(record);
        return result;
    }

    /** Copies of the records without the server's own keys (_V). */
    static List<Object> out(List<Map<String, Object>> records) {
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> record : records) {
            Map<String, Object> copy = new LinkedHashMap<>(record);
            // Removes every key that starts with an underscore, not only _V. Nested lists inside
            // the copy are still the stored ones.
            copy.keySet().removeIf(k -> k.startsWith("_"));
            result.add(copy);
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------------
    // Requests

    static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        Map<String, String> query = new HashMap<>();
        // Pairs without '=' or with an empty name are dropped, and a repeated name keeps its last
        // value.
        if (uri.getRawQuery() != null)
            for (String pair : uri.getRawQuery().split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) query.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
            }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> reply;
        try {
            // Only the last path segment counts, so /x/login is handled the same way as /login.
            reply = reply(path.substring(path.lastIndexOf('/') + 1), query, body, true);
        } catch (Exception e) {
            // Any failure, such as malformed JSON or a write error, still gets a JSON reply with
            // REZULTAT 9 and the exception text.
            reply = envelope(9, "Request failed: " + e, null);
        }
        byte[] bytes = json(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The HTTP status is 200 for every reply; success or failure travels only in REZULTAT.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
        System.out.println(exchange.getRequestMethod() + " " + path + " user=" + query.get("user")
                + " -> REZULTAT " + reply.get("REZULTAT") + " " + reply.get("KOMUNIKAT"));
    }

    static Map<String, Object> reply(String service, Map<String, String> query, String body, boolean check) throws IOException {
        // writeFiles passes false to build the same replies without an api version or credentials.
        if (check) {
            // The api parameter must be the exact text "6"; a missing one fails as well.
            if (!"6".equals(query.get("api")))
                return envelope(1, "Unsupported api version " + query.get("api") + ", expected 6", null);
            String failure = authenticate(query.get("user"), query.get("password"));
            if (failure != null) return envelope(1, failure, null);
        }
        // Missing or unparsable parameters become 0, which means the full data and the first page.
        long since = number(query.get("version")), maxId = number(query.get("maxID"));
        switch (service) {
            // Sends the whole OPER table, without the underscore keys.
            case "login": return envelope(0, "", map("OPER", out(table("OPER"))));
            case "inputdata": return inputData(since);
            case "inputdataPos": return page("NARZPRZ", since, maxId);
            case "inputdataBase": return page("NARZBASE", since, maxId);
            // A body that is not a JSON object makes object throw, which handle turns into
            // REZULTAT 9.
            case "outputdata": return outputData(object(new Json(body).value()), body);
            case "uploadphoto": return uploadPhoto(object(new Json(body).value()));
            default: return envelope(1, "Unknown service /" + service, null);
        }
    }

    static Map<String, Object> envelope(int result, String message, Map<String, Object> content) {
        // WERSJA is read when the envelope is built, so an export reply already carries the
        // version it raised.
        return map("REZULTAT", result, "WERSJA", version, "KOMUNIKAT", message,
                "ZAWARTOSC", content == null ? new LinkedHashMap<>() : content);
    }

    /**
     * A user is known by login or barcode together with the password (MD5 text), or by the RFID
     * badge alone (the app sends no password with a badge). Returns null when accepted.
     */
    static String authenticate(String user, String passwordMd5) {
        // OPER records are checked in table order. A matching RFID_UHF accepts at once. The first
        // login or barcode match decides by the password alone, so a later record is never
        // reached. The comparisons ignore case, but the MD5 text must match exactly.
        String id = user == null ? "" : user.trim();
        if (id.isEmpty()) return "No user given";
        for (Map<String, Object> oper : table("OPER")) {
            if (id.equalsIgnoreCase(text(oper.get("RFID_UHF")))) return null;
            if (id.equalsIgnoreCase(text(oper.get("LOGIN"))) || id.equalsIgnoreCase(text(oper.get("BARCODE"))))
                return text(oper.get("HASLO")).equals(passwordMd5 == null ? "" : passwordMd5) ? null : "Wrong password for user " + id;
        }
        return "Unknown user " + id;
    }

    /** Dictionaries changed after the client's version; inventories, users and settings whole. */
    static Map<String, Object> inputData(long since) {
        // The data version is also put inside the content, next to the dictionaries.
        Map<String, Object> content = map("WERSJA", version);
        for (String name : DICTIONARIES) content.put(name, out(newer(name, since)));
        // Inventories, users and settings are sent in full, whatever the client's version.
        content.put("INWENTARYZACJA", out(table("INWENTARYZACJA")));
        content.put("OPER", out(table("OPER")));
        content.put("USTAWIENIA", out(table("USTAWIENIA")));
        // Deletions are sent only to a client that already has data. They are grouped by table
        // name, for example {"NARZPRZ": [7, 9]}, listing the entries recorded after the client's
        // version.
        if (since > 0) {
            Map<String, Object> deleted = new LinkedHashMap<>();
            for (Map<String, Object> d : newer("USUNIETE", since))
                ((List<Object>) deleted.computeIfAbsent(text(d.get("TABELA")), k -> new ArrayList<>())).add(number(d.get("PK")));
            content.put("USUNIETE", deleted);
        }
        return envelope(0, "", content);
    }

    /** Records changed after the client's version with ids above maxID, a small page in id order. */
    static Map<String, Object> page(String table, long since, long maxId) {
        // newer builds a fresh list, so the removal and sort below leave the stored table
        // untouched.
        List<Map<String, Object>> records = newer(table, since);
        records.removeIf(r -> pk(table, r) <= maxId);
        records.sort(Comparator.comparingLong(r -> pk(table, r)));
        // For example, newer ids 2, 5, 9 and 12 with maxID 5 give ids 9 and 12. The next call with
        // maxID 12 gets an empty list.
        return envelope(0, "", map(table, out(records.subList(0, Math.min(PAGE, records.size())))));
    }

    // ---------------------------------------------------------------------------------------------
    // Export from the device

    static Map<String, Object> outputData(Map<String, Object> body, String raw) throws IOException {
        // The raw body is written before any checks, so every export that parsed as a JSON object
        // is kept together with its reply.
        Path received = Files.createDirectories(work.resolve("received"));
        String name = "outputdata." + System.currentTimeMillis();
        // While a file with that name exists, a numbered suffix is put at the end of the name.
        for (int i = 1; Files.exists(received.resolve(name + ".json")); i++) name = name.replaceAll("(-\\d+)?$", "-" + i);
        Files.writeString(received.resolve(name + ".json"), raw);

        // Everything this export stores shares a single new version. A client synced at the old
        // version then receives all of it in its next incremental request.
        long next = version + 1;
        // Each map goes from a device-side id to the server id, with 0 for a rejected record.
        // documents uses them to resolve references to records created in the same export.
        Map<Long, Long> places = new HashMap<>(), locations = new HashMap<>(), details = new HashMap<>();
        // The arguments are evaluated left to right, so places, locations and cards are stored
        // before the documents below look them up.
        Map<String, Object> content = map(
                "MIEJSCE", newPlaces("MIEJSCE", list(body.get("MIEJSCE")), places, next),
                "LOKALIZACJA", newPlaces("LOKALIZACJA", list(body.get("LOKALIZACJA")), locations, next),
                "NARZBASE", cards(list(body.get("NARZBASE")), details, next));
        content.put("INW", documents(list(body.get("INW")), locations, places, details, next));
        // version reaches next only when store or include changed something. An export whose
        // records were all rejected leaves state.json as it was.
        if (version == next) save();
        Map<String, Object> reply = envelope(0, "", content);
        Files.writeString(received.resolve(name + ".reply.json"), json(reply));
        return reply;
    }

    /** Places and locations created on the device get server ids (the reply says LOKALIZACJA_PK for both). */
    static List<Object> newPlaces(String table, List<Object> records, Map<Long, Long> ids, long next) {
        List<Object> result = new ArrayList<>();
        for (Object o : records) {
            Map<String, Object> record = object(o);
            long local = number(record.get(table + "_PK")), id = local;
            boolean created = "T".equalsIgnoreCase(text(record.get("NOWY")));
            String error = text(record.get("NAZWA")).isBlank() ? "Name is empty"
                    : !created ? (find(table, local) == null ? "Unknown " + table + "_PK " + local : null)
                    : first(unknownRefs(record, "ODDZIAL"), duplicate(table, "BARCODE", record, 0),
                            duplicate(table, table.equals("MIEJSCE") ? "NAZWA" : "KOD", record, 0));
            if (error == null && created) {
                id = nextId(table);
                Map<String, Object> row = new LinkedHashMap<>();
                store(row, record, table, id, next);
                if (table.equals("MIEJSCE")) row.put("DOMYSLNE", "N");
                table(table).add(row);
            }
            // An existing record maps to itself. A rejected one maps to 0, so a document referring
            // to it sees no location or place.
            ids.put(local, error == null ? id : 0L);
            result.add(map("LOKALIZACJA_PK", local, "LOKALIZACJA_PWSK_PK", error == null ? id : 0L,
                    "REZULTAT", error == null ? 0 : 1, "KOMUNIKAT", error == null ? "" : error));
        }
        return result;
    }

    /** Cards created (OPER_WPR_PK set) or edited on the device; created ones get server ids. */
    static List<Object> cards(List<Object> records, Map<Long, Long> detailIds, long next) {
        List<Object> result = new ArrayList<>();
        for (Object o : records) {
            Map<String, Object> header = object(o);
            long local = number(header.get("NARZBASE_PK")), id = local;
            boolean created = number(header.get("OPER_WPR_PK")) > 0;
            Map<String, Object> row = created ? null : find("NARZBASE", local);
            String error = text(header.get("NAZWA")).isBlank() ? "Card name is empty"
                    : !created && row == null ? "Unknown card NARZBASE_PK " + local
                    : unknownRefs(header, "JEDNOSTKA", "GRUPA", "RODZAJ", "PRODUCENT");
            if (error == null) {
                // A new row is appended first and filled by store, so it gets the next free id.
                if (created) table("NARZBASE").add(row = new LinkedHashMap<>());
                store(row, header, "NARZBASE", id = created ? nextId("NARZBASE") : local, next);
                // units are kept by reference: the name comes from the unit dictionary
                Map<String, Object> unit = find("JEDNOSTKA", number(header.get("JEDNOSTKA_PK")));
                // Without a known unit, JEDNOSTKA_MIARY keeps the value copied from the device, or
                // the stored one.
                if (unit != null) row.put("JEDNOSTKA_MIARY", unit.get("NAZWA"));
            }
            List<Object> items = new ArrayList<>();
            for (Object p : list(header.get("NARZPRZ"))) {
                Map<String, Object> detail = object(p);
                long dLocal = number(detail.get("NARZPRZ_PK")), dId = dLocal;
                boolean dCreated = number(detail.get("OPER_WPR_PK")) > 0;
                // An edited item skips itself in the duplicate checks. A new item uses 0, so it is
                // compared with every stored item.
                long self = dCreated ? 0 : dLocal;
                Map<String, Object> dRow = dCreated ? null : find("NARZPRZ", dLocal);
                // A rejected card rejects each of its items with the card's message.
                String dError = error != null ? "Card rejected: " + error
                        : !dCreated && dRow == null ? "Unknown card item NARZPRZ_PK " + dLocal
                        : !dCreated && number(dRow.get("NARZBASE_PK")) != id ? "Card item " + dLocal + " belongs to another card"
                        : first(unknownRefs(detail, "STATUS", "ODDZIAL"), duplicate("NARZPRZ", "BARCODE", detail, self),
                                duplicate("NARZPRZ", "RFID_UHF", detail, self), duplicate("NARZPRZ", "NR_INWENTARZ", detail, self));
                if (dError == null) {
                    if (dCreated) table("NARZPRZ").add(dRow = new LinkedHashMap<>());
                    store(dRow, detail, "NARZPRZ", dId = dCreated ? nextId("NARZPRZ") : dLocal, next);
                    // Set after store so the item points to the server id of its card, even when
                    // the device sent the card's local id.
                    dRow.put("NARZBASE_PK", id);
                    dRow.putIfAbsent("LOKALIZACJE", new ArrayList<>());
                }
                // Only new items need translating. Existing ones resolve to their own ids through
                // mapped's default.
                if (dCreated) detailIds.put(dLocal, dError == null ? dId : 0L);
                items.add(map("NARZPRZ_PK", dLocal, "NARZPRZ_PWSK_PK", dError == null ? dId : 0L,
                        "REZULTAT", dError == null ? 0 : 1, "KOMUNIKAT", dError == null ? "" : dError));
            }
            // A card failure is reported as 2 and an item failure as 1.
            result.add(map("NARZBASE_PK", local, "NARZBASE_PWSK_PK", error == null ? id : 0L,
                    "REZULTAT", error == null ? 0 : 2, "KOMUNIKAT", error == null ? "" : error, "NARZPRZ", items));
        }
        return result;
    }

    /**
     * Checks each stock-taking document and its found items. REZULTAT 0 accepts it, 1 accepts only
     * the items marked 0, 2 rejects the document.
     */
    static List<Object> documents(List<Object> records, Map<Long, Long> locations, Map<Long, Long> places,
                                  Map<Long, Long> details, long next) {
        List<Object> result = new ArrayList<>();
        for (Object o : records) {
            Map<String, Object> document = object(o);
            Map<String, Object> inventory = find("INWENTARYZACJA", number(document.get("INWENTARYZACJA_PK")));
            // A location or place created in this export resolves to its new server id, and a
            // rejected one to 0.
            long location = mapped(locations, document.get("LOKALIZACJA_PK")), place = mapped(places, document.get("MIEJSCE_PK"));
            long costCentre = number(document.get("MPK_PK"));
            // An inventory without TYP is treated as "I", which needs a location; type "U" needs a
            // contractor instead.
            String variant = inventory == null ? "" : text(inventory.getOrDefault("TYP", "I"));
            String error = inventory == null ? "Unknown inventory INWENTARYZACJA_PK " + number(document.get("INWENTARYZACJA_PK"))
                    : find("OPER", number(document.get("OPER_WPR_PK"))) == null ? "Unknown user OPER_WPR_PK " + number(document.get("OPER_WPR_PK"))
                    : variant.equals("I") && location <= 0 ? "The document has no location"
                    : variant.equals("U") && number(document.get("KONT_PK")) <= 0 ? "The document has no contractor"
                    : location > 0 && find("LOKALIZACJA", location) == null ? "Unknown location LOKALIZACJA_PK " + location
                    : place > 0 && find("MIEJSCE", place) == null ? "Unknown place MIEJSCE_PK " + place
                    : location > 0 && !locations.containsValue(location) && !listed(inventory, "LOKALIZACJA_PK", location)
                            ? "Location " + location + " is outside the inventory"
                    : costCentre > 0 && !listed(inventory, "MPK_PK", costCentre) ? "Cost centre " + costCentre + " is outside the inventory"
                    : unknownRefs(document, "KONT", "MPK", "ZLECENIE");
            List<Object> items = new ArrayList<>();
            int rejected = 0;
            for (Object p : list(document.get("INWP"))) {
                Map<String, Object> item = object(p);
                // A kit of 0 means the item is not part of a kit.
                long article = mapped(details, item.get("NARZPRZ_PK")), kit = mapped(details, item.get("KOMPLET_NARZPRZ_PK"));
                long branch = number(item.get("ODDZIAL_PK"));
                String itemError = find("NARZPRZ", article) == null ? "Unknown card item NARZPRZ_PK " + number(item.get("NARZPRZ_PK"))
                        : kit != 0 && find("NARZPRZ", kit) == null ? "Unknown kit KOMPLET_NARZPRZ_PK " + kit
                        : decimal(item.get("ILOSC")) < 0 ? "Negative quantity"
                        : branch > 0 && inventory != null && !listed(inventory, "ODDZIAL_PK", branch) ? "Branch " + branch + " is outside the inventory"
                        : unknownRefs(item, "STATUS", "KONT");
                if (itemError != null) rejected++;
                items.add(map("INWP_PK", number(item.get("INWP_PK")), "REZULTAT", itemError == null ? 0 : 1,
                        "KOMUNIKAT", itemError == null ? "" : itemError));
            }
            // A document error gives 2 whatever the items say. Otherwise any rejected item gives
            // 1.
            int code = error != null ? 2 : rejected > 0 ? 1 : 0;
            // For example, with 2 rejected out of 5 the message is "2 of 5 items rejected".
            if (code == 1) error = rejected + " of " + items.size() + " items rejected";
            // Documents and their items are only checked, never stored. Only the inventory's
            // location and place lists can change here.
            if (code < 2) {
                // a location or place created with this document joins the inventory's list when it has one
                if (locations.containsValue(location)) include(inventory, "LOKALIZACJA_PK", location, next);
                if (places.containsValue(place)) include(inventory, "MIEJSCE_PK", place, next);
            }
            result.add(map("INW_PK", number(document.get("INW_PK")), "REZULTAT", code,
                    "KOMUNIKAT", error == null ? "" : error, "INWP", items));
        }
        return result;
    }

    /**
     * Falls back to the reference itself. With {-2: 15}, reference -2 gives 15, 7 stays 7, and a
     * rejected id gives 0.
     */
    static long mapped(Map<Long, Long> ids, Object ref) {
        return ids.getOrDefault(number(ref), number(ref));
    }

    /** Whether id is in the inventory's list of that key; an empty list allows all. */
    static boolean listed(Map<String, Object> inventory, String key, long id) {
        // A missing key gives an empty list, which allows every id.
        List<Object> ids = list(inventory.get(key));
        return ids.isEmpty() || ids.stream().anyMatch(x -> number(x) == id);
    }

    static void include(Map<String, Object> inventory, String key, long id, long next) {
        // Nothing is added to an empty list, since an empty list already allows all. The check
        // also makes sure the list exists in the map before the cast below appends to it.
        if (id > 0 && !list(inventory.get(key)).isEmpty() && !listed(inventory, key, id)) {
            ((List<Object>) inventory.get(key)).add(id);
            // Marks the inventory as changed in this export, so version reaches next and
            // outputData saves.
            inventory.put("_V", next);
            version = next;
        }
    }

    static void store(Map<String, Object> row, Map<String, Object> source, String table, long id, long next) {
        // Putting the key first makes it the first field of a new row. Putting it again after the
        // copy replaces the device's id with the server id.
        row.put(table + "_PK", id);
        for (Map.Entry<String, Object> e : source.entrySet())
            if (!e.getKey().matches(NOT_STORED)) row.put(e.getKey(), e.getValue());
        row.put(table + "_PK", id);
        row.put("_V", next);
        version = next;
    }

    static String unknownRefs(Map<String, Object> record, String... tables) {
        for (String table : tables) {
            // A reference of 0 or a missing one is allowed. Only the first unknown reference is
            // reported.
            long id = number(record.get(table + "_PK"));
            if (id != 0 && find(table, id) == null) return "Unknown " + table + "_PK " + id;
        }
        return null;
    }

    static String duplicate(String table, String key, Map<String, Object> record, long self) {
        // Blank values are never duplicates. The sent value is trimmed and compared without case
        // against the stored ones.
        String value = text(record.get(key)).trim();
        if (!value.isEmpty())
            for (Map<String, Object> other : table(table))
                if (pk(table, other) != self && value.equalsIgnoreCase(text(other.get(key))))
                    return key + " " + value + " is already used by " + table + "_PK " + pk(table, other);
        return null;
    }

    static String first(String... messages) {
        // The argument order sets which error is reported when several apply.
        for (String m : messages) if (m != null) return m;
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // Photos

    static Map<String, Object> uploadPhoto(Map<String, Object> body) throws IOException {
        Path photos = Files.createDirectories(work.resolve("photos"));
        List<Object> result = new ArrayList<>();
        // Each photo gets its own result, while the envelope reports 0 even when every photo
        // fails.
        for (Object o : list(body.get("NARZPRZFOTO"))) {
            Map<String, Object> photo = object(o);
            long id = number(photo.get("NARZPRZFOTO_PK")), article = number(photo.get("NARZPRZ_PK"));
            String error = find("NARZPRZ", article) == null ? "Unknown card item NARZPRZ_PK " + article : null;
            byte[] image = new byte[0];
            try {
                // Whitespace is stripped first so base64 text with line breaks decodes. Nothing is
                // decoded for an unknown item.
                if (error == null) image = Base64.getDecoder().decode(text(photo.get("PHOTO_BASE_64")).replaceAll("\\s", ""));
            } catch (IllegalArgumentException e) {
                error = "Bad base64: " + e.getMessage();
            }
            // The leading bytes decide the file extension. An empty or too short image matches
            // nothing and is rejected below.
            String type = image.length > 3 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8 ? ".jpg"
                    : image.length > 3 && image[0] == (byte) 0x89 && image[1] == 'P' && image[2] == 'N' ? ".png"
                    : image.length > 11 && new String(image, 8, 4, StandardCharsets.ISO_8859_1).equals("WEBP") ? ".webp" : null;
            if (error == null && type == null) error = "Not a JPEG, PNG or WEBP image";
            if (error == null)
                Files.write(photos.resolve("NARZPRZ_" + article + "." + id + "." + System.currentTimeMillis() + type), image);
            result.add(map("NARZPRZFOTO_PK", id, "REZULTAT", error == null ? 0 : 1, "KOMUNIKAT", error == null ? "" : error));
        }
        return envelope(0, "", map("NARZPRZFOTO", result));
    }

    // ---------------------------------------------------------------------------------------------
    // Files for the FTP and SD-card channels

    static void writeFiles(Path dir, String user, String password) throws Exception {
        Map<String, String> query = new HashMap<>();
        // Version 0 makes inputdata return the full data, as for a first sync.
        query.put("version", "0");
        if (user != null) {
            String md5 = "";
            if (!password.isEmpty()) {
                StringBuilder hex = new StringBuilder();
                // Lowercase hex matches the password text that authenticate compares with HASLO.
                // An empty password stays empty and matches only a user whose HASLO is missing or
                // empty.
                for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8)))
                    hex.append(String.format("%02x", b));
                md5 = hex.toString();
            }
            String failure = authenticate(user.toLowerCase(), md5);
            if (failure != null) {
                System.err.println(failure);
                System.exit(1);
            }
        }
        Files.createDirectories(dir);
        // Builds the same replies the HTTP services give, with checking off because the user was
        // verified above.
        Files.writeString(dir.resolve("login.0.json"), json(reply("login", query, "", false)));
        Files.writeString(dir.resolve("inputdata.0.json"), json(reply("inputdata", query, "", false)));
        System.out.println("Wrote login.0.json and inputdata.0.json (data version " + version + ") to " + dir);
    }

    // ---------------------------------------------------------------------------------------------
    // Values and JSON

    static String decode(String s) {
        try {
            // A malformed percent escape leaves the text undecoded instead of failing the request.
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Arguments alternate key, value, key, value; keys must be strings.
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static Map<String, Object> object(Object o) {
        if (o instanceof Map) return (Map<String, Object>) o;
        throw new IllegalArgumentException("a JSON object was expected");
    }

    static List<Object> list(Object o) {
        // Anything that is not a list, including null, gives a fresh empty list that is not stored
        // anywhere.
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    static String text(Object o) {
        return o == null ? "" : o.toString();
    }

    static long number(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            // Text is parsed as a double and truncated toward zero: "12.7" gives 12 and "-3.9"
            // gives -3. null and unparsable text such as "true" give 0.
            return o == null ? 0L : (long) Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    static double decimal(Object o) {
        try {
            // A missing value gives the empty text, which fails to parse and yields 0, so a
            // missing ILOSC passes the negative check.
            return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(text(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String json(Object value) {
        StringBuilder b = new StringBuilder();
        write(b, value);
        return b.toString();
    }

    static void write(StringBuilder b, Object value) {
        if (value instanceof Map || value instanceof List) {
            boolean isMap = value instanceof Map;
            b.append(isMap ? '{' : '[');
            String separator = "";
            // Maps and lists are written recursively with their entries in iteration order; keys
            // go through the string branch.
            for (Object e : isMap ? ((Map<String, Object>) value).entrySet() : (List<Object>) value) {
                b.append(separator);
                separator = ",";
                if (isMap) {
                    write(b, ((Map.Entry<String, Object>) e).getKey());
                    b.append(':');
                    write(b, ((Map.Entry<String, Object>) e).getValue());
                } else write(b, e);
            }
            b.append(isMap ? '}' : ']');
        } else if (value instanceof String) {
            b.append('"');
            for (char c : ((String) value).toCharArray())
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            b.append('"');
        } else b.append(value);
    }

    /** A small JSON reader: objects become LinkedHashMap, arrays ArrayList, numbers Long or Double. */
    static final class Json {
        final String s;
        /**
         * Cursor into s; each read advances it past what it consumed.
         */
        int p;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            space();
            if (p >= s.length()) throw error();
            char c = s.charAt(p);
            if (c == '{' || c == '[') {
                p++;
                boolean isMap = c == '{';
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                // Handles an empty object or array at once.
                if (!skip(isMap ? '}' : ']')) {
                    do {
                        if (isMap) {
                            Object key = value();
                            // Object keys must be strings followed by a colon.
                            if (!(key instanceof String) || !skip(':')) throw error();
                            m.put((String) key, value());
                        } else l.add(value());
                    } while (skip(','));
                    if (!skip(isMap ? '}' : ']')) throw error();
                }
                return isMap ? m : l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (p++; (c = s.charAt(p++)) != '"'; )
                    if (c != '\\') b.append(c);
                    else if ((c = s.charAt(p++)) == 'u') {
                        b.append((char) Integer.parseInt(s.substring(p, p + 4), 16));
                        p += 4;
                    } else b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
                return b.toString();
            }
            for (String word : new String[]{"true", "false", "null"})
                if (s.startsWith(word, p)) {
                    p += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            int start = p;
            while (p < s.length() && "+-0123456789.eE".indexOf(s.charAt(p)) >= 0) p++;
            String n = s.substring(start, p);
            if (n.isEmpty()) throw error();
            // Up to 18 digits always fit in a long: "42" gives a Long, while "1.5" and "1e3" give
            // a Double.
            return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : Double.valueOf(n);
        }

        void space() {
            while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
        }

        boolean skip(char c) {
            space();
            if (p < s.length() && s.charAt(p) == c) {
                p++;
                return true;
            }
            return false;
        }

        IllegalArgumentException error() {
            // The message reports the cursor position where reading stopped.
            return new IllegalArgumentException("invalid JSON at character " + p);
        }
    }
}
