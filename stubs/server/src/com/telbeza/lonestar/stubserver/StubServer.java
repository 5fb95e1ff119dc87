/*
 * A stand-in for the vendor's servers, which cannot be reached from here. It listens on 127.0.0.1
 * and gets the app's request for https://HOST/rest as /HOST/rest when the system property
 * lonestar.vendor.url names it (api.VendorHosts). In memory it keeps the accounts made through its
 * registration page (a plain sign-in service), backups and what tests set. The store answers unpaid
 * unless a test's own call (grantEntitlement, addVoucher, addSerialNumber) set an entitlement. The
 * download host serves the files under a folder (default stubs/title), X.zip zipped from folder X.
 */
package com.telbeza.lonestar.stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

    private static final Gson GSON = new Gson();

    private static final String DOWNLOADS = "/downloads.example/download/ota/lonestar/";
    private static final String VOUCHER = "VOUCHER_BASED";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private record Account(String id, String email, String password, Map<String, Object> profile) {
    }

    private record Code(String code, String type, String productId, int days) {
    }

    private record Grant(Code code, long start, long expiry) {
    }

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final File mDownloads;
    private final Map<String, Account> mAccounts = new LinkedHashMap<>(); // by customer id
    private final Set<String> mDeactivated = new HashSet<>();
    private final Map<String, Grant> mPurchases = new HashMap<>(); // by customer id + "/" + product id
    private final Map<String, Code> mCodes = new HashMap<>();
    private final Map<String, Grant> mRedeemed = new HashMap<>(); // by customer id
    private final Map<String, Object> mBackups = new HashMap<>(); // by customer id + "/" + product key
    private final Map<String, String> mEmbedIds = new LinkedHashMap<>(); // by product key

    private StubServer(int port, File downloads) throws IOException {
        mDownloads = downloads;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    /** Downloads from stubs/title in the working directory; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        return start(port, new File("stubs/title"));
    }

    public static StubServer start(int port, File downloads) throws IOException {
        return new StubServer(port, downloads);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** The customer's store purchase of productId holds for days from now (expired when negative). */
    public synchronized void grantEntitlement(String customerId, String productId, int days) {
        long now = System.currentTimeMillis();
        mPurchases.put(customerId + "/" + productId, new Grant(null, now, now + days * DAY));
    }

    /** A voucher for productId, good for days from its redemption; days are also its voucher days. */
    public synchronized void addVoucher(String code, String productId, int days) {
        mCodes.put(code, new Code(code, VOUCHER, productId, days));
    }

    public synchronized void addSerialNumber(String code, String productId, int days) {
        mCodes.put(code, new Code(code, "SERIAL_NUMBER_BASED", productId, days));
    }

    /** Deletes the account: its status turns "Deactivated" and it no longer signs in. */
    public synchronized void deactivate(String customerId) {
        mDeactivated.add(customerId);
    }

    public synchronized void setEmbedId(String productKey, String embedId) {
        mEmbedIds.put(productKey, embedId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] data;
        try {
            Object answer;
            if (path.startsWith(DOWNLOADS)) {
                String file = path.substring(DOWNLOADS.length());
                byte[] found = file(file);
                answer = found != null || file.indexOf('/') < 0 ? found : file(file.substring(file.indexOf('/') + 1));
                String guess = URLConnection.guessContentTypeFromName(file);
                type = guess != null ? guess : "text/plain; charset=utf-8";
            } else {
                synchronized (this) {
                    answer = answer(exchange.getRequestMethod() + " " + path.replaceAll("/+$", ""), query, body);
                }
            }
            if (answer == null) {
                status = 404;
                answer = Map.of("message", "Not found");
            }
            if (answer instanceof String) {
                type = "text/html; charset=utf-8";
            }
            data = answer instanceof byte[] ? (byte[]) answer
                    : (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            data = GSON.toJson(Map.of("message", "Bad request: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? type : "application/json");
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        exchange.getResponseBody().write(data);
        exchange.close();
    }

    /** JSON for a Map or List, HTML for a String, 404 for null. */
    private Object answer(String route, Map<String, String> query, String body) {
        Map<?, ?> json = body.startsWith("{") ? GSON.fromJson(body, Map.class) : Map.of();
        Map<String, String> fields = body.startsWith("{") ? Map.of() : form(body);
        String customerId = query.getOrDefault("customerId", fields.get("customerId"));
        Account account = mAccounts.get(customerId);
        switch (route) {
            case "GET /groupapi.vendor.example/api/customerdata":
                return account == null ? null : account.profile();
            case "POST /groupapi.vendor.example/api/login": {
                account = signIn(json.get("Email"), json.get("password"));
                return account != null ? map("status", "success", "message", "", "customerId", account.id(), "profession", account.profile().get("profession"))
                        : map("status", "failure", "message", "The email or password is incorrect.");
            }
            case "POST /api.vendor.example/api/resetpasswordlink":
                return map("message", byEmail(json.get("Email")) != null
                        ? "A link to reset your password was sent to " + json.get("Email") + "." : "No account uses " + json.get("Email") + ".");
            case "GET /api.vendor.example/api/voucherdays": {
                Code code = mCodes.get(query.get("voucherCode"));
                return code == null || !code.type().equals(VOUCHER) ? map("status", "failure", "voucherDays", 0)
                        : map("status", "success", "voucherDays", code.days());
            }
            case "GET /api.vendor.example/api/accountstatus":
                return account == null ? null : map("accountStatus", map("status", mDeactivated.contains(customerId) ? "Deactivated" : "Active"));
            case "POST /storeapi.vendor.example/api/groupdetails": {
                Map<String, Object> details = map("status", "success", "customerId", account == null ? null : account.id());
                details.putAll(account == null ? map("status", "failure") : account.profile());
                return details;
            }
            case "POST /storeapi.vendor.example/api/receipt": {
                List<Object> receipts = new ArrayList<>();
                for (Object item : (List<?>) json.get("PurchaseInfo")) {
                    Map<?, ?> purchase = (Map<?, ?>) item;
                    Grant grant = mPurchases.get(json.get("CustomerID") + "/" + purchase.get("ProductId"));
                    if (grant != null) {
                        receipts.add(map("ProductId", purchase.get("ProductId"), "OrderId", purchase.get("OrderId"), "PurchaseDate",
                                date(grant.start()), "ExpiryDate", date(grant.expiry()), "IsExpired", grant.expiry() < System.currentTimeMillis()));
                    }
                }
                return map("Status", receipts.isEmpty() ? "failure" : "success",
                        "Message", receipts.isEmpty() ? "No valid purchase was found." : "", "Data", receipts);
            }
            case "POST /storeapi.vendor.example/api/snorvoucher":
                return serialNumberOrVoucher(String.valueOf(json.get("CustomerID")), json.get("VoucherCode"));
            case "POST /syncapi.vendor.example/api/v1/backup":
                if (empty(json.get("customerid")) || empty(json.get("productKey"))) {
                    return map("status", "failure");
                }
                mBackups.put(json.get("customerid") + "/" + json.get("productKey"),
                        map("topicsHistory", json.get("topicsHistory"), "topics", json.get("topics")));
                return map("status", "success");
            case "GET /syncapi.vendor.example/api/v1/restore": {
                Object data = mBackups.get(query.get("customerId") + "/" + query.get("productKey"));
                return data == null ? map("status", "failure") : map("status", "success", "data", data);
            }
            case "GET /community.vendor.example/api/embedids": {
                List<Object> ids = new ArrayList<>();
                mEmbedIds.forEach((key, id) -> ids.add(map("productKey", key, "embedId", id)));
                return ids;
            }
            case "GET /myaccount.registration.example/welcome":
            case "GET /myaccount.registration.example/registration":
                return page("");
            case "POST /myaccount.registration.example/register": {
                String email = lower(fields.get("email"));
                if (!email.contains("@") || empty(fields.get("password"))) {
                    return page("Enter an email address and a password.");
                }
                if (byEmail(email) != null) {
                    return page("An account with this email already exists.");
                }
                account = new Account(String.valueOf(100001 + mAccounts.size()), email, fields.get("password"), map("firstName",
                        fields.get("firstName"), "lastName", fields.get("lastName"), "profession", fields.get("profession")));
                mAccounts.put(account.id(), account);
                return signedIn(account, true);
            }
            case "POST /myaccount.registration.example/login":
                account = signIn(fields.get("email"), fields.get("password"));
                return account == null ? page("The email or password is incorrect.") : signedIn(account, false);
            default:
                return null;
        }
    }

    /** Redeems a code sent; ErrorCode 0 the customer's code, 1 none, 3 not redeemable (Message says why). */
    private Object serialNumberOrVoucher(String customerId, Object sent) {
        if (!empty(sent)) {
            Code code = mCodes.get(sent);
            if (code == null || !mAccounts.containsKey(customerId)) {
                return map("ErrorCode", 3, "Message", code == null ? "The code " + sent + " is not valid." : "Sign in to redeem a code.",
                        "RequestType", "", "Data", null);
            }
            Grant held = mRedeemed.get(customerId);
            if (held == null || held.code() != code) {
                long now = System.currentTimeMillis();
                mRedeemed.put(customerId, new Grant(code, now, now + code.days() * DAY));
            }
        }
        Grant grant = mRedeemed.get(customerId);
        if (grant == null) {
            return map("ErrorCode", 1, "Message", "No serial number or voucher is assigned to this account.", "RequestType", "", "Data", null);
        }
        Code code = grant.code();
        if (!code.type().equals(VOUCHER)) {
            return map("ErrorCode", 0, "Message", "", "RequestType", code.type(), "Data",
                    List.of(map("SerialNumber", code.code(), "InAppPurchaseId", code.productId(), "SNExpireDate", date(grant.expiry()))));
        }
        Map<String, Object> voucher = map("VoucherCode", code.code(), "AppProductId", code.productId(), "VoucherStatus",
                grant.expiry() < System.currentTimeMillis() ? "INACTIVE" : "ACTIVE", "FullContentExpirationDate", date(grant.expiry()));
        if (new File(mDownloads, "splash/" + code.code()).isDirectory()) {
            voucher.put("VoucherManifestFilePath", "splash/" + code.code() + ".manifest");
            voucher.put("VoucherZipFilePath", "splash/" + code.code() + ".zip");
        }
        return map("ErrorCode", 0, "Message", "", "RequestType", code.type(), "Data", voucher);
    }

    private Account byEmail(Object email) {
        return mAccounts.values().stream().filter(each -> each.email().equals(lower(email))).findFirst().orElse(null);
    }

    private Account signIn(Object email, Object password) {
        Account account = byEmail(email);
        return account != null && account.password().equals(password) && !mDeactivated.contains(account.id()) ? account : null;
    }

    /** The registration form, and a sign-in form. */
    private static String page(String message) {
        String form = "<h2>%s</h2><form method='post' action='%s'><input name='email' type='email' placeholder='email'>"
                + "<input name='password' type='password' placeholder='password'>%s"
                + "<button onclick='window.nativeBridge && nativeBridge.%sButtonTapped()'>%1$s</button></form>";
        return "<!DOCTYPE html><html><body><p>" + message + "</p>" + String.format(form, "Create account", "register",
                "<input name='firstName'><input name='lastName'><input name='profession'>", "register")
                + String.format(form, "Sign in", "login", "", "login") + "</body></html>";
    }

    /** Hands the account to the app by its page bridge, else by opening telbeza://account#c=<id>&u=<email>. */
    private static String signedIn(Account account, boolean created) {
        String id = GSON.toJson(account.id()), email = GSON.toJson(account.email()).replace("<", "\\u003c");
        return "<!DOCTYPE html><html><body><script>var bridge = window.nativeBridge; if (bridge) {"
                + (created ? " bridge.accountCreated(" + email + ");" : "") + " bridge.loggedIn(" + id + ", " + email + "); }"
                + " else { location.href = 'telbeza://account#c=' + " + id + " + '&u=' + " + email + "; }</script></body></html>";
    }

    /** The file, or for X.zip the folder X zipped under "X/" (splash files without it: the app adds it). */
    private byte[] file(String path) {
        if (path.contains("..")) {
            return null;
        }
        File file = new File(mDownloads, path);
        File folder = new File(mDownloads, path.replaceAll("\\.zip$", ""));
        try {
            if (file.isFile() || !path.endsWith(".zip") || !folder.isDirectory()) {
                return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            }
            String prefix = path.startsWith("splash/") ? "" : folder.getName() + "/";
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder.toPath())) {
                for (Path each : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                    ZipEntry entry = new ZipEntry(prefix + folder.toPath().relativize(each).toString().replace(File.separatorChar, '/'));
                    entry.setTime(each.toFile().lastModified());
                    zip.putNextEntry(entry);
                    Files.copy(each, zip);
                }
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length < 2 ? "" : URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Local time, as the app reads it back. */
    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ROOT).format(new Date(millis));
    }

    private static boolean empty(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    private static String lower(Object email) {
        return email == null ? "" : email.toString().trim().toLowerCase(Locale.ROOT);
    }

    /** Arguments: [port, default 8080] [download folder, default stubs/title]. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File(args.length > 1 ? args[1] : "stubs/title"));
        System.out.println("Vendor stand-in on http://127.0.0.1:" + server.getPort()
                + "; start the app with -Dlonestar.vendor.url=http://127.0.0.1:" + server.getPort());
    }
}
