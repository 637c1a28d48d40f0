// Stand-in for the operator's servers, which can't be had here: the billing API (voucher, transfer,
// in-app recharge, history page and history lines), the sign-up endpoint and the SIP registrar.
// HTTP on 127.0.0.1:18080, SIP REGISTER with MD5 digest on UDP 127.0.0.1:15060. Accounts, balances,
// vouchers, offers and history come from stubs/operator/operator-data.txt (relative to the working
// directory) and are kept in memory; every answer is computed from the request and that state.
package operator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OperatorServer {

    static final Path DATA_FILE = Path.of("stubs/operator/operator-data.txt");
    static final String REALM = "operator";
    static final int PAGE_SIZE = 10;

    private static OperatorServer instance;

    static final class Account {
        final String password;
        BigDecimal balance;
        final List<String[]> history = new ArrayList<>(); // {date, amount, description}, newest first

        Account(String password, BigDecimal balance) { this.password = password; this.balance = balance; }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, BigDecimal> vouchers = new HashMap<>();
    private final Set<String> usedVouchers = new HashSet<>();
    private final Map<String, String> offers = new LinkedHashMap<>();
    private final Set<String> creditedTokens = new HashSet<>();
    private final Map<String, Long> registeredUntil = new HashMap<>();
    private final Set<String> nonces = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final DatagramSocket sip;

    private OperatorServer() throws IOException {
        load();
        InetAddress local = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(local, 18080), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> daemon(r, "operator-http")));
        sip = new DatagramSocket(new InetSocketAddress(local, 15060));
        http.start();
        daemon(this::sipLoop, "operator-sip").start();
    }

    private static Thread daemon(Runnable body, String name) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        return t;
    }

    // ---- public API ----

    public static synchronized OperatorServer start() {
        if (instance == null) {
            try {
                instance = new OperatorServer();
            } catch (IOException e) {
                throw new IllegalStateException("operator stand-in could not start", e);
            }
        }
        return instance;
    }

    public static synchronized void reset() {
        OperatorServer server = start();
        synchronized (server) { server.load(); }
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance.sip.close();
            instance = null;
        }
    }

    public static double balance(String username) {
        OperatorServer server = start();
        synchronized (server) { return server.accounts.get(username).balance.doubleValue(); }
    }

    public static boolean isRegistered(String username) {
        OperatorServer server = start();
        synchronized (server) {
            Long until = server.registeredUntil.get(username);
            return until != null && until > System.currentTimeMillis();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Operator stand-in: HTTP 127.0.0.1:18080, SIP UDP 127.0.0.1:15060");
        new CountDownLatch(1).await();
    }

    // ---- data ----

    private void load() {
        accounts.clear(); vouchers.clear(); usedVouchers.clear(); offers.clear();
        creditedTokens.clear(); registeredUntil.clear(); nonces.clear();
        List<String> lines;
        try {
            lines = Files.readAllLines(DATA_FILE, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA_FILE.toAbsolutePath(), e);
        }
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\s+", 5);
            switch (f[0]) {
                case "account": accounts.put(f[1], new Account(f[2], money(f[3]))); break;
                case "voucher": vouchers.put(f[1], money(f[2])); break;
                case "offer": offers.put(f[1], f[2]); break;
                case "history": accounts.get(f[1]).history.add(new String[] {f[2], f[3], f[4]}); break;
                default: throw new IllegalStateException("bad line in data file: " + line);
            }
        }
    }

    private static BigDecimal money(String text) {
        return new BigDecimal(text).setScale(2, RoundingMode.HALF_UP);
    }

    private Account login(Map<String, String> p) {
        Account account = accounts.get(p.getOrDefault("username", ""));
        return account != null && account.password.equals(p.get("password")) ? account : null;
    }

    private static void credit(Account account, BigDecimal amount, String description) {
        account.balance = account.balance.add(amount);
        account.history.add(0, new String[] {LocalDate.now().toString(), amount.toPlainString(), description});
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), p);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "text/plain";
        String body;
        synchronized (this) {
            switch (path) {
                case "/api/addFundAPI.jsp": body = addFund(p); break;
                case "/api/rechargeByAPI.jsp": body = rechargeBy(p); break;
                case "/api/signup.jsp": body = signup(p); break;
                case "/api/rechargeHistory.jsp": body = history(p); break;
                case "/payment/paymentView.jsp": type = "text/html"; body = paymentView(p); break;
                default: status = 404; body = "Not found: " + path;
            }
        }
        if (body == null) { // history asked with bad credentials
            status = 403;
            body = type.equals("text/html") ? "<html><body><h1>Access denied</h1><p>Invalid username or password.</p></body></html>"
                    : "Failed: invalid username or password";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private String addFund(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        if (!type.equals("transfer") && !type.equals("voucher")) {
            return "Failed: unknown type";
        }
        Account account = login(p);
        if (account == null) {
            return "Failed: invalid username or password";
        }
        if (type.equals("voucher")) {
            String card = p.getOrDefault("cardNumber", "").trim();
            BigDecimal value = vouchers.get(card);
            if (value == null) {
                return "Failed: invalid card number";
            }
            if (!usedVouchers.add(card)) {
                return "Failed: card already used";
            }
            credit(account, value, "Voucher recharge " + card);
            return "Success: voucher of " + value + " recharged. New balance " + account.balance;
        }
        String recipientName = p.getOrDefault("recipient", "").trim();
        Account recipient = accounts.get(recipientName);
        if (recipient == null) {
            return "Failed: unknown recipient";
        }
        BigDecimal amount;
        try {
            amount = money(p.getOrDefault("amount", "").trim());
        } catch (NumberFormatException e) {
            return "Failed: invalid amount";
        }
        if (amount.signum() <= 0) {
            return "Failed: invalid amount";
        }
        if (account.balance.compareTo(amount) < 0) {
            return "Failed: insufficient balance";
        }
        credit(account, amount.negate(), "Transfer to " + recipientName);
        credit(recipient, amount, "Transfer from " + p.get("username"));
        return "Success: " + amount + " transferred to " + recipientName + ". New balance " + account.balance;
    }

    private String rechargeBy(Map<String, String> p) {
        String paymentType = p.getOrDefault("paymentType", "");
        if (paymentType.equals("getPossibleAmount")) {
            StringBuilder out = new StringBuilder("sku,amount<br/>");
            offers.forEach((sku, amount) -> out.append(sku).append(',').append(amount).append("<br/>"));
            return out.toString();
        }
        if (!paymentType.equals("inapp")) {
            return "Failed: unknown payment type";
        }
        Account account = login(p);
        if (account == null) {
            return "Failed: invalid username or password";
        }
        String sku = p.getOrDefault("sku", "");
        String amount = offers.get(sku);
        if (amount == null) {
            return "Failed: unknown sku";
        }
        String token = p.getOrDefault("token", "").trim();
        if (token.isEmpty()) {
            return "Failed: missing purchase token";
        }
        if (!creditedTokens.add(token)) {
            return "Failed: purchase already credited";
        }
        BigDecimal value = money(amount);
        credit(account, value, "In-app purchase " + sku);
        return "Success: " + value + " added. New balance " + account.balance;
    }

    private String history(Map<String, String> p) {
        Account account = login(p);
        if (account == null) {
            return null;
        }
        String pageText = p.getOrDefault("page", "0").trim();
        long page = pageText.matches("\\d+") ? Long.parseLong(pageText.length() > 9 ? "999999999" : pageText) : 0;
        int size = account.history.size();
        StringBuilder out = new StringBuilder();
        for (String[] row : account.history.subList((int) Math.min(page * PAGE_SIZE, size), (int) Math.min((page + 1) * PAGE_SIZE, size))) {
            out.append(row[0]).append(',').append(row[1]).append(',').append(row[2]).append("<br/>\n");
        }
        return out.toString();
    }

    private String paymentView(Map<String, String> p) {
        Account account = login(p);
        if (account == null) {
            return null;
        }
        StringBuilder out = new StringBuilder("<html><head><title>Recharge history</title></head><body>\n")
                .append("<h2>Account ").append(escape(p.get("username"))).append("</h2>\n")
                .append("<p>Balance: ").append(account.balance).append("</p>\n")
                .append("<table border=\"1\">\n<tr><th>Date</th><th>Amount</th><th>Description</th></tr>\n");
        for (String[] row : account.history) {
            out.append("<tr><td>").append(escape(row[0])).append("</td><td>").append(escape(row[1]))
                    .append("</td><td>").append(escape(row[2])).append("</td></tr>\n");
        }
        if (account.history.isEmpty()) {
            out.append("<tr><td colspan=\"3\">No recharges yet</td></tr>\n");
        }
        return out.append("</table>\n</body></html>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String signup(Map<String, String> p) {
        String token = p.containsKey("idToken") ? p.get("idToken")
                : p.containsKey("facebook_access_token") ? p.get("facebook_access_token")
                : p.get("facebook_authorization_code");
        if (token == null) {
            return "failed,no token or code";
        }
        if (token.isBlank()) {
            return "failed,blank token or code";
        }
        String username = p.getOrDefault("phone", "").replaceAll("\\D", "");
        if (username.isEmpty()) {
            long number = 8801799000000L;
            while (accounts.containsKey(String.valueOf(++number))) { }
            username = String.valueOf(number);
        }
        Account account = accounts.get(username);
        if (account == null) {
            account = new Account(String.format("%08d", random.nextInt(100_000_000)), money("0"));
            accounts.put(username, account);
        }
        return "success," + username + "," + account.password;
    }

    // ---- SIP registrar ----

    private void sipLoop() {
        byte[] buffer = new byte[8192];
        while (!sip.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                sip.receive(packet);
                String answer;
                synchronized (this) {
                    answer = sipAnswer(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                }
                if (answer != null) {
                    byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                    sip.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
                }
            } catch (IOException | RuntimeException e) {
                // socket closed by stop(), or a malformed packet that gets no answer
            }
        }
    }

    private String sipAnswer(String message) {
        String[] lines = message.split("\r?\n");
        String[] requestLine = lines[0].split(" ");
        if (requestLine.length < 3 || requestLine[0].startsWith("SIP/")) {
            return null; // not a request
        }
        List<String> vias = new ArrayList<>();
        Map<String, String> headers = new HashMap<>();
        for (int i = 1; i < lines.length && !lines[i].isEmpty(); i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                String name = lines[i].substring(0, colon).trim().toLowerCase();
                String value = lines[i].substring(colon + 1).trim();
                if (name.equals("via")) {
                    vias.add(value);
                }
                headers.put(name, value);
            }
        }
        StringBuilder head = new StringBuilder();
        for (String via : vias) {
            head.append("Via: ").append(via).append("\r\n");
        }
        String to = headers.getOrDefault("to", "");
        head.append("From: ").append(headers.getOrDefault("from", "")).append("\r\n")
                .append("To: ").append(to.contains(";tag=") ? to : to + ";tag=" + hex(4)).append("\r\n")
                .append("Call-ID: ").append(headers.getOrDefault("call-id", "")).append("\r\n")
                .append("CSeq: ").append(headers.getOrDefault("cseq", "")).append("\r\n");
        // Every method other than REGISTER gets 405 here, ACK included, whereas RFC 3261 never
        // answers an ACK.
        if (!requestLine[0].equals("REGISTER")) {
            return response("405 Method Not Allowed", head.append("Allow: REGISTER\r\n"));
        }
        String authorization = headers.get("authorization");
        Map<String, String> auth = new HashMap<>();
        if (authorization != null && authorization.regionMatches(true, 0, "Digest ", 0, 7)) {
            Matcher m = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^,\\s]+))").matcher(authorization.substring(7));
            while (m.find()) {
                auth.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
            }
        }
        if (!nonces.contains(auth.get("nonce"))) {
            String nonce = hex(16);
            nonces.add(nonce);
            return response("401 Unauthorized", head.append("WWW-Authenticate: Digest realm=\"").append(REALM)
                    .append("\", nonce=\"").append(nonce).append("\", algorithm=MD5\r\n"));
        }
        String username = auth.getOrDefault("username", "");
        Account account = accounts.get(username);
        String expected = account == null ? null : md5(md5(username + ":" + REALM + ":" + account.password)
                + ":" + auth.get("nonce") + ":" + md5("REGISTER:" + auth.get("uri")));
        if (expected == null || !expected.equals(auth.get("response"))) {
            return response("403 Forbidden", head);
        }
        String contact = headers.getOrDefault("contact", "");
        Matcher contactExpires = Pattern.compile(";\\s*expires=(\\d+)").matcher(contact);
        // An Expires value that is not a number throws here, and sipLoop then drops the request
        // without an answer, where RFC 3261 has a server reply 400 Bad Request to malformed
        // syntax.
        int expires = headers.containsKey("expires") ? Integer.parseInt(headers.get("expires").trim())
                : contactExpires.find() ? Integer.parseInt(contactExpires.group(1)) : 3600;
        if (expires == 0) {
            registeredUntil.remove(username);
        } else {
            registeredUntil.put(username, System.currentTimeMillis() + expires * 1000L);
            // The 200 OK lists only the contact sent in this request, while RFC 3261 has a
            // registrar's 200 OK list every current binding of the address.
            head.append("Contact: ").append(contact.replaceAll(";\\s*expires=\\d+", "")).append(";expires=")
                    .append(expires).append("\r\n").append("Expires: ").append(expires).append("\r\n");
        }
        return response("200 OK", head);
    }

    private static String response(String status, StringBuilder head) {
        return "SIP/2.0 " + status + "\r\n" + head + "Content-Length: 0\r\n\r\n";
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, b));
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
