// Stand-in for the SDK's account server (a sign-in service, not rebuilt): a small HTTP server on
// 127.0.0.1:9999 for the /Plat/plat/ paths the dialogs call, keeping accounts in memory. It checks
// passwords and the verify codes it issues for real; each code is printed for the tester to type in.
// Answers {"errorCode":0,"data":{"token","name","password","openId"}} or {"errorCode":N,"errorMsg":...}.
// Run alone: java -cp target/test-classes com.belbevo.stubs.AccountServer
package com.belbevo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AccountServer {

    private static final String PATH = "/Plat/plat/";

    private final Map<String, String[]> accounts = new HashMap<>(); // name -> {password, openId}
    private final Map<String, String> codes = new HashMap<>(); // telephone -> verify code
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private int nextOpenId = 1000;

    public static void main(String[] args) throws IOException {
        new AccountServer().start();
        System.out.println("account server stand-in on 127.0.0.1:9999");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 9999), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addAccount(String name, String password) {
        accounts.put(name, new String[] {password, String.valueOf(nextOpenId++)});
    }

    // the last code issued to a telephone, as the tester reads it from the printout
    public synchronized String codeFor(String telephone) {
        return codes.get(telephone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String action = exchange.getRequestURI().getPath().substring(PATH.length()).replace("/", "");
        String body;
        synchronized (this) {
            body = answer(action, q);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body.isEmpty() ? 404 : 200, body.isEmpty() ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String action, Map<String, String> q) {
        String name = q.getOrDefault("username", "");
        String password = q.getOrDefault("password", "");
        switch (action) {
            case "getidentifycode": {
                String telephone = q.getOrDefault("telephone", "");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(telephone, code);
                System.out.println("[account server] verify code for " + telephone + ": " + code);
                return "{\"errorCode\":0}";
            }
            case "login":
                if (!accounts.containsKey(name) || !accounts.get(name)[0].equals(password)) {
                    return error(1, "wrong account or password");
                }
                return loggedIn(name);
            case "register":
                if (!useCode(name, q.get("code"))) {
                    return error(2, "wrong verify code");
                }
                if (accounts.containsKey(name)) {
                    return error(3, "account already exists");
                }
                addAccount(name, password);
                return loggedIn(name);
            case "resetpassword":
                if (!accounts.containsKey(name)) {
                    return error(4, "no such account");
                }
                if (!useCode(name, q.get("code"))) {
                    return error(2, "wrong verify code");
                }
                accounts.get(name)[0] = password;
                return loggedIn(name);
            case "onekeyregister": {
                String guest = "guest" + nextOpenId;
                addAccount(guest, UUID.randomUUID().toString().substring(0, 8));
                return loggedIn(guest);
            }
            case "bindaccount": {
                String[] old = accounts.get(q.getOrDefault("oldUsername", ""));
                String newName = q.getOrDefault("newUsername", "");
                if (old == null || !old[0].equals(q.get("oldPassword"))) {
                    return error(1, "wrong account or password");
                }
                if (!useCode(newName, q.get("code"))) {
                    return error(2, "wrong verify code");
                }
                if (accounts.containsKey(newName)) {
                    return error(3, "account already exists");
                }
                accounts.remove(q.get("oldUsername"));
                accounts.put(newName, new String[] {q.getOrDefault("newPassword", ""), old[1]});
                return loggedIn(newName);
            }
            default:
                return "";
        }
    }

    private boolean useCode(String telephone, String code) {
        return code != null && code.equals(codes.get(telephone)) && codes.remove(telephone) != null;
    }

    private String loggedIn(String name) {
        String[] account = accounts.get(name);
        return "{\"errorCode\":0,\"data\":{\"token\":" + quote(UUID.randomUUID().toString())
                + ",\"name\":" + quote(name) + ",\"password\":" + quote(account[0])
                + ",\"openId\":" + quote(account[1]) + "}}";
    }

    private static String error(int code, String message) {
        return "{\"errorCode\":" + code + ",\"errorMsg\":" + quote(message) + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
