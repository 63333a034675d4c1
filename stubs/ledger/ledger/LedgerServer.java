/*
 * Stand-in for the app's ledger server, which is not part of this project: a small HTTP server
 * that answers GET .../action_m.php?d=<request> the way the app's screens expect. The request is
 * the command text "cmd|arg|..." in the app's transport encoding (Base64 of the UTF-8 text); each
 * command is carried out against the server's own state, loaded from stubs/ledger/ledger.txt,
 * and answered in one line. Codes a person would receive by SMS or mail are printed to the log.
 */
package ledger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class LedgerServer {

    public static final String DATA = "stubs/ledger/ledger.txt";
    public static final String[] COINS = {"SVC", "SVN", "SSC", "ZRA"};

    /** One account and everything the server keeps for it. */
    public static final class Account {
        public String id, email, phone, password, first, last, number, currency, status;
        public final Map<String, Double> coins = new HashMap<>();
        public final Map<String, String> settings = new HashMap<>();
        public final List<String> contacts = new ArrayList<>();
        public final List<String[]> transactions = new ArrayList<>();
        public String twoFactorCode = "";

        String name() {
            return first + " " + last;
        }

        String setting(String key, String fallback) {
            return settings.getOrDefault(key, fallback);
        }
    }

    public String version = "";
    public double fee;
    public double svnPool;
    public final Map<String, Double> rates = new LinkedHashMap<>();
    public final Map<String, String[]> currencies = new LinkedHashMap<>();
    public final Map<String, Double> cryptos = new LinkedHashMap<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final List<String[]> prices = new ArrayList<>();
    public final List<String> log = new ArrayList<>();
    public String[] phase = new String[0];
    public final SecureRandom random = new SecureRandom();
    public HttpServer http;

    public LedgerServer(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "version": version = f[1]; break;
                case "fee": fee = Double.parseDouble(f[1]); break;
                case "svnpool": svnPool = Double.parseDouble(f[1]); break;
                case "rate": rates.put(f[1], Double.parseDouble(f[2])); break;
                case "currency": currencies.put(f[1], new String[]{f[2], f[3]}); break;
                case "crypto": cryptos.put(f[1], Double.parseDouble(f[2])); break;
                case "phase": phase = java.util.Arrays.copyOfRange(f, 1, f.length); break;
                case "price": prices.add(new String[]{f[1], f[2], f[3]}); break;
                case "account": {
                    Account a = new Account();
                    a.id = f[1]; a.email = f[2]; a.phone = f[3]; a.password = f[4]; a.first = f[5]; a.last = f[6];
                    a.number = f[7]; a.currency = f[8]; a.status = f[9];
                    for (int i = 0; i < COINS.length; i++) {
                        a.coins.put(COINS[i], Double.parseDouble(f[10 + i]));
                    }
                    accounts.put(a.id, a);
                    break;
                }
                case "set": // a plan is set only by a test's own call: every other account's has expired
                    if (!f[2].equals("plan")) accounts.get(f[1]).settings.put(f[2], String.join("|", java.util.Arrays.copyOfRange(f, 3, f.length)));
                    break;
                case "contact": accounts.get(f[1]).contacts.add(f[2]); break;
                case "trans": accounts.get(f[1]).transactions.add(java.util.Arrays.copyOfRange(f, 2, f.length)); break;
                default: throw new IOException("Unknown record: " + line);
            }
        }
    }

    /** Starts serving on the given port of this machine (0 picks a free one). */
    public LedgerServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The request address to give the app, for both of its settings. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/ledgertest/action_m.php?d=";
    }

    public void stop() {
        http.stop(0);
    }

    void serve(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String reply;
        try {
            String d = URLDecoder.decode(query.substring(query.indexOf("d=") + 2), "UTF-8");
            String command = new String(Base64.getMimeDecoder().decode(d), StandardCharsets.UTF_8);
            synchronized (this) {
                reply = handle(command.split("\\|", -1));
                log.add(command + " -> " + reply);
            }
        } catch (RuntimeException e) {
            reply = "ERROR";
        }
        byte[] body = (reply + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The credential the app sends: the password in the transport encoding. */
    public static String credential(String password) {
        return Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
    }

    Account byLogin(String login) {
        for (Account a : accounts.values()) {
            if (a.id.equals(login) || a.email.equalsIgnoreCase(login)) {
                return a;
            }
        }
        return null;
    }

    Account byNumber(String number) {
        for (Account a : accounts.values()) {
            if (a.number.equalsIgnoreCase(number)) {
                return a;
            }
        }
        return null;
    }

    /** The account whose id and credential are fields 1 and 2, or null. */
    Account signedIn(String[] f) {
        Account a = f.length > 2 ? accounts.get(f[1]) : null;
        return a != null && credential(a.password).equals(f[2].replaceAll("\\s", "")) ? a : null;
    }

    double svcIn(Account a) {
        return Double.parseDouble(currencies.get(a.currency)[1]);
    }

    static String coin(double amount) {
        return String.format(Locale.US, "%.4f", amount);
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    double worth(Account a) {
        double svc = 0;
        for (String c : COINS) {
            svc += a.coins.get(c) * rates.get(c);
        }
        return svc * svcIn(a);
    }

    String loginReply(Account a) {
        return a.number + "|" + a.name() + "|" + a.currency + "|" + a.id + "|" + credential(a.password) + "|"
                + a.setting("plan", "0") + "|" + coin(a.coins.get("SVC")) + " SVC|" + a.email;
    }

    String issueCode(Account a) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(letters.charAt(random.nextInt(letters.length())));
        }
        a.twoFactorCode = code.toString();
        System.out.println("[ledger] two-factor code for " + a.id + " (" + a.phone + "): " + a.twoFactorCode);
        return "0";
    }

    void record(Account a, String type, String other, String coin, double amount) {
        a.transactions.add(new String[]{new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()), type, other, coin,
                coin(amount), coin(a.coins.get(coin))});
    }

    String transactions(Account a, String onlyCoin) {
        StringBuilder rows = new StringBuilder();
        int id = 0;
        for (String[] t : a.transactions) {
            id++;
            if (onlyCoin != null && !onlyCoin.equals(t[3])) {
                continue;
            }
            Account other = byNumber(t[2]);
            String name = other == null ? t[2] : other.name();
            double value = Double.parseDouble(t[4]) * rates.get(t[3]) * svcIn(a);
            String action = (t[1].equals("DEPOSIT") ? "Received from " : "Sent to ") + name;
            rows.append(t[1]).append('|').append(t[0]).append('|')
                    .append(t[1].equals("DEPOSIT") ? t[2] : a.number).append('|')
                    .append(t[1].equals("DEPOSIT") ? a.number : t[2]).append('|').append(name).append('|')
                    .append(t[4]).append("|0|").append(t[5]).append('|').append(t[3]).append('|').append(id).append('|')
                    .append(a.currency).append('|').append(money(value)).append('|').append(action).append('^');
        }
        return rows.length() == 0 ? "0" : rows.toString();
    }

    String handle(String[] f) {
        switch (f[0]) {
            case "get_app_ver":
                return version;
            case "login": {
                Account a = byLogin(f[1]);
                if (a == null) {
                    return "3";
                }
                if (!a.password.equals(f[2])) {
                    return "";
                }
                return a.status.equals("A") ? loginReply(a) : a.status;
            }
            case "pin_login": {
                Account a = byLogin(f[1]);
                String pin = a == null ? "" : a.setting("pin", "");
                return a != null && !pin.isEmpty() && pin.equals(f[2]) && a.status.equals("A") ? loginReply(a) : "1";
            }
            case "reset_pass":
                System.out.println("[ledger] password reset link sent to " + f[1]
                        + (byLogin(f[1]) == null ? " (no account)" : ""));
                return "0";
            case "su": {
                String mobile = f[4];
                for (Account o : accounts.values()) {
                    if (o.email.equalsIgnoreCase(f[3]) || o.phone.equals(mobile)) {
                        return "DUPLICATE|0";
                    }
                }
                Account a = new Account();
                a.id = f[3].substring(0, f[3].indexOf('@')).replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.US) + (accounts.size() + 1);
                a.email = f[3]; a.phone = mobile; a.password = f[5]; a.first = f[1]; a.last = f[2];
                a.number = "SV" + (1001 + accounts.size()); a.currency = "USD"; a.status = "A";
                for (String c : COINS) {
                    a.coins.put(c, 0.0);
                }
                a.settings.put("referredBy", f[6]);
                accounts.put(a.id, a);
                return "SUCCESS|" + a.id + "|" + a.email;
            }
            case "lookup": {
                for (Account a : accounts.values()) {
                    if (a.email.equalsIgnoreCase(f[1]) || a.phone.equals(f[1].replaceAll("[^0-9]", ""))) {
                        return a.number + "|" + a.name() + "|" + a.phone;
                    }
                }
                return "0";
            }
            case "np_crypto_estimate": {
                Double price = cryptos.get(f[2]);
                return price == null ? "ERROR" : String.valueOf(Double.parseDouble(f[1]) / price);
            }
            case "trans":
            case "transsvn":
            case "transssc": {
                Account from = byNumber(f[1]);
                Account to = byNumber(f[2]);
                String coin = f[0].equals("transsvn") ? "SVN" : f[0].equals("transssc") ? "SSC" : "SVC";
                double amount = Double.parseDouble(f[3]);
                if (from == null || to == null || from == to) {
                    return "1";
                }
                if (amount <= 0 || from.coins.get(coin) < amount) {
                    return "2";
                }
                from.coins.put(coin, from.coins.get(coin) - amount);
                to.coins.put(coin, to.coins.get(coin) + amount);
                record(from, "WITHDRAWAL", to.number, coin, amount);
                record(to, "DEPOSIT", from.number, coin, amount);
                return "0";
            }
            default:
                break;
        }
        Account a = signedIn(f);
        if (a == null) {
            return f[0].equals("2fa_get_status") ? "9" : "ERROR";
        }
        switch (f[0]) {
            case "2fa_get_status":
                return a.setting("2fa", "0");
            case "2fa_request":
                return issueCode(a);
            case "2fa_compare":
                return !a.twoFactorCode.isEmpty() && a.twoFactorCode.equals(f[3]) ? "0" : "1";
            case "2fa_set_status":
                a.settings.put("2fa", f[3]);
                return "0";
            case "2fa_get_sms":
                return a.setting("sms", "0");
            case "2fa_set_sms":
                a.settings.put("sms", f[3]);
                return "0";
            case "show_acct_plan":
                return a.setting("plan", "0");
            case "ref":
                return a.setting("referral", "");
            case "bal":
            case "bal2": // the fiat total comes with grouping commas, which the wallet screen strips
                return coin(a.coins.get("SVC")) + " SVC|" + coin(a.coins.get("SVN")) + " SVN|" + coin(a.coins.get("SSC")) + " SSC|"
                        + coin(a.coins.get("ZRA")) + " ZRA|" + String.format(Locale.US, "%,.2f", worth(a)) + " " + a.currency;
            case "compare_balance":
                return coin(a.coins.get("SVC")).equals(f[3]) ? "0" : "1";
            case "conv_franc_to_sov_curr":
                // the wallet counts SVN in units of 2.5, so SVN's rate is given per 1/2.5 SVN
                return money(rates.get("SVN") * svcIn(a) / 2.5) + "|" + money(rates.get("SVC") * svcIn(a)) + "|"
                        + money(rates.get("SSC") * svcIn(a)) + "|" + money(rates.get("ZRA") * svcIn(a));
            case "list_trans":
                return transactions(a, null);
            case "list_trans_coin":
                return transactions(a, f[3]);
            case "get_notification":
                return a.setting("notifications", "0|0|0");
            case "set_notification":
                a.settings.put("notifications", f[3] + "|" + f[4] + "|" + f[5]);
                return "0";
            case "btc_buy_svc": {
                Double price = cryptos.get(f[4].toUpperCase(Locale.US));
                if (price == null) {
                    return "ERROR";
                }
                double svc = Double.parseDouble(f[3]);
                String address = "bc1q" + Integer.toHexString(a.number.hashCode()) + Long.toHexString(random.nextLong());
                return "{\"price_amount\":\"" + svc + "\",\"pay_address\":\"" + address + "\",\"pay_amount\":\"" + (svc / price * 1.005) + "\"}";
            }
            case "antiphish_get_code":
                return a.setting("antiphish", "");
            case "antiphish_set_code":
                a.settings.put("antiphish", f[3]);
                return "0";
            case "get_acct_pin":
                return a.setting("pin", "");
            case "set_acct_pin":
                a.settings.put("pin", f[3]);
                return "0";
            case "svc_to_svn_ratio":
                return rates.get("SVN") + "|" + rates.get("ZRA") + "|60";
            case "get_phases_info":
                return String.join("|", phase);
            case "avail_svn":
                return String.valueOf(svnPool);
            case "exchange_coins": {
                String from = f[5], to = f[6];
                if (!rates.containsKey(from) || !rates.containsKey(to)) {
                    return "5";
                }
                double amount = Double.parseDouble(f[3]);
                if (from.equals("SVN") && a.coins.get("SVN") == 0) {
                    return "2";
                }
                if (a.coins.get(from) == 0) {
                    return "4";
                }
                if (a.coins.get(from) < amount) {
                    return "3";
                }
                double received = amount * rates.get(from) / rates.get(to) + (to.equals("SVN") ? amount * fee : 0);
                if (to.equals("SVN") && received > svnPool) {
                    return "6";
                }
                if (to.equals("SVN")) {
                    svnPool -= received;
                }
                a.coins.put(from, a.coins.get(from) - amount);
                a.coins.put(to, a.coins.get(to) + received);
                return "0";
            }
            case "change_pass":
                if (!a.password.equals(f[3]) || !f[4].equals(f[5]) || f[4].length() < 8) {
                    return "FAIL";
                }
                a.password = f[4];
                return "SUCCESS";
            case "set_contact":
                if (byNumber(f[3]) != null && !a.contacts.contains(f[3])) {
                    a.contacts.add(f[3]);
                }
                return "0";
            case "del_contact":
                a.contacts.remove(f[3]);
                return "0";
            case "get_contacts": {
                StringBuilder rows = new StringBuilder();
                for (String number : a.contacts) {
                    Account c = byNumber(number);
                    rows.append(c.number).append('|').append(c.first).append('|').append(c.last).append('|')
                            .append(c.phone).append('|').append(c.email).append('^');
                }
                return rows.length() == 0 ? "0" : rows.toString();
            }
            case "get_curr": {
                StringBuilder list = new StringBuilder(a.currency + " : " + currencies.get(a.currency)[0] + "#");
                for (Map.Entry<String, String[]> c : currencies.entrySet()) {
                    list.append(c.getKey()).append('|').append(c.getValue()[0]).append('^');
                }
                return list.toString();
            }
            case "set_curr": {
                String code = f[3].split(" : ")[0];
                if (currencies.containsKey(code)) {
                    a.currency = code;
                }
                return "0";
            }
            case "timeline_graphs": {
                StringBuilder high = new StringBuilder(a.currency);
                StringBuilder close = new StringBuilder("SVC/" + a.currency);
                for (String[] p : prices) {
                    high.append('|').append(p[0]).append('=').append(money(Double.parseDouble(p[2]) * svcIn(a)));
                    close.append('|').append(p[0]).append('=').append(money(Double.parseDouble(p[1]) * svcIn(a)));
                }
                return high + "|end^" + close + "|end";
            }
            case "convert_currency": {
                String coin = f[5].isEmpty() ? "SVC" : f[5];
                double amount;
                try {
                    amount = Double.parseDouble(f[4]);
                } catch (NumberFormatException e) {
                    return "error calculate conversion";
                }
                double unit = rates.get(coin) * svcIn(a);
                return f[3].equals("true") ? coin(amount / unit) + " " + coin : money(amount * unit) + " " + a.currency;
            }
            default:
                return "ERROR";
        }
    }
}
