/*
 * The account part of the API stand-in: profile updates, SMS log-in (the code the SMS gateway would
 * send is kept and logged), Google and Facebook sign-in and linking (tokens in the form the README
 * states), the guest profile, the auto-login token, the forgotten-password page and the "my data"
 * page (the logged customer's data).
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

final class AccountRoutes implements ApiServer.Routes {

    @Override
    public Store.Reply route(ApiServer.Request r, Store store) {
        switch (r.method + " " + r.path) {
            case "POST /customer/sms/start": return smsStart(r, store);
            case "POST /customer/sms/validate": return smsValidate(r, store);
            case "POST /customer/google": return social(r, store, "google", Json.str(r.body, "idToken"));
            case "POST /customer/facebook": return social(r, store, "facebook", Json.str(r.body, "accessToken"));
            case "GET /customer/facebook/scope": return Store.ok().put("list", Arrays.asList("public_profile", "email"));
            case "GET /customer/guest":
                return Store.ok().put("customer", Json.obj("customerId", 0L, "marketplace", r.marketplace, "nickname", "", "token", ""));
            case "GET /forgotPassword": return forgotPasswordPage(r);
            case "POST /forgotPassword": return forgotPassword(r, store);
            default: break;
        }
        if (!r.path.startsWith("/customer/")) return null;
        Store.Account a = store.account(r);
        switch (r.method + " " + r.path) {
            case "POST /customer/update": return a == null ? Store.fail("authFail") : update(r, store, a);
            case "POST /customer/email": return a == null ? Store.fail("authFail") : updateEmail(r, store, a);
            case "POST /customer/google/associate": return a == null ? Store.fail("authFail") : associate(r, store, a, "google", Json.str(r.body, "idToken"));
            case "POST /customer/facebook/associate": return a == null ? Store.fail("authFail") : associate(r, store, a, "facebook", Json.str(r.body, "accessToken"));
            case "POST /customer/google/disassociate": return a == null ? Store.fail("authFail") : disassociate(r, store, a, "google");
            case "POST /customer/facebook/disassociate": return a == null ? Store.fail("authFail") : disassociate(r, store, a, "facebook");
            case "GET /customer/autoLoginToken":
                return a == null ? Store.fail("authFail") : Store.ok().put("autoLoginToken", store.newSession(a));
            default: return null;
        }
    }

    private static Store.Reply update(ApiServer.Request r, Store store, Store.Account a) {
        String name = (Json.str(r.body, "firstName").trim() + " " + Json.str(r.body, "lastName").trim()).trim();
        if (name.isEmpty()) return Store.fail("nameRequired", r.text("Informe seu nome.", "Ingrese su nombre."));
        a.name = name;
        a.phone = Json.str(r.body, "phone").trim();
        a.newsletter = Json.bool(r.body, "newsletter");
        a.notifications = Json.bool(r.body, "notifications");
        a.notifyUpdates = Json.bool(r.body, "notifyUpdates");
        return Store.ok().put("customer", store.customer(a, r.token));
    }

    private static Store.Reply updateEmail(ApiServer.Request r, Store store, Store.Account a) {
        String email = Json.str(r.body, "email").trim().toLowerCase(Locale.ROOT);
        if (email.isEmpty()) return Store.fail("emailNotSet");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Store.fail("invalidEmail", r.text("Informe um e-mail válido.", "Ingrese un correo válido."));
        }
        Store.Account other = store.byEmail(email);
        if (other != null && other != a) {
            return Store.fail("usedInOtherAccount", r.text("Este e-mail já está em uso em outra conta.", "Este correo ya está en uso en otra cuenta."));
        }
        store.changeEmail(a, email);
        return Store.ok().put("customer", store.customer(a, r.token));
    }

    /** The phone as the store keys it: country code, a space, the digits of the number. */
    private static String phone(ApiServer.Request r) {
        return Json.str(r.body, "phoneCountry").replaceAll("\\D", "") + " " + Json.str(r.body, "phoneNumber").replaceAll("\\D", "");
    }

    private static Store.Reply smsStart(ApiServer.Request r, Store store) {
        String phone = phone(r);
        if (phone.replaceAll("\\D", "").length() < 8) {
            return Store.fail("invalidPhone", r.text("Informe um celular válido.", "Ingrese un celular válido."));
        }
        String code = String.format("%06d", Long.parseLong(store.randomHex(4), 16) % 1000000);
        store.smsCodes.put(phone, code);
        System.err.println("api-server: SMS to " + phone + ": code " + code);
        return Store.ok();
    }

    /** The right code logs the phone's account in, opening one (without an e-mail) on first use. */
    private static Store.Reply smsValidate(ApiServer.Request r, Store store) {
        String phone = phone(r);
        String code = store.smsCodes.get(phone);
        if (code == null || !code.equals(Json.str(r.body, "code").trim())) {
            return Store.fail("invalidCode", r.text("Código inválido.", "Código inválido."));
        }
        store.smsCodes.remove(phone);
        Store.Account account = store.signIns.get("phone:" + phone);
        if (account == null) {
            account = store.createAccount(r.marketplace, phone, "", store.randomHex(16), false);
            account.phone = phone;
            store.signIns.put("phone:" + phone, account);
        }
        return store.loggedIn(r, account, Json.str(r.body, "deviceId"));
    }

    /**
     * A sign-in token as the stand-in reads it: "google:ID[:EMAIL]" or "facebook:ID[:EMAIL]";
     * null when it is not of the provider.
     */
    private static String[] token(String provider, String token) {
        String[] parts = token.trim().split(":", -1);
        if (parts.length < 2 || parts.length > 3 || !parts[0].equals(provider) || parts[1].isEmpty()) return null;
        return new String[]{parts[1], parts.length == 3 ? parts[2].trim().toLowerCase(Locale.ROOT) : ""};
    }

    /**
     * Log-in by Google or Facebook: the account linked to the id; else the account of the token's
     * e-mail, which gets linked; else a new account.
     */
    private static Store.Reply social(ApiServer.Request r, Store store, String provider, String rawToken) {
        String[] token = token(provider, rawToken);
        if (token == null) return Store.fail("accessTokenInvalid");
        Store.Account account = store.signIns.get(provider + ":" + token[0]);
        if (account == null && !token[1].isEmpty()) account = store.byEmail(token[1]);
        if (account == null) {
            String nickname = token[1].isEmpty() ? provider + " " + token[0] : token[1].replaceAll("@.*", "");
            account = store.createAccount(r.marketplace, nickname, token[1], store.randomHex(16), false);
        }
        if (!account.marketplace.equals(r.marketplace)) return Store.fail("loginNotAllowedInThisSite");
        link(store, account, provider, token[0]);
        return store.loggedIn(r, account, Json.str(r.body, "deviceId"));
    }

    private static Store.Reply associate(ApiServer.Request r, Store store, Store.Account a, String provider, String rawToken) {
        String[] token = token(provider, rawToken);
        if (token == null) return Store.fail("accessTokenInvalid");
        Store.Account other = store.signIns.get(provider + ":" + token[0]);
        if (other != null && other != a) return Store.fail("associatedToOtherUser");
        link(store, a, provider, token[0]);
        return Store.ok().put("customer", store.customer(a, r.token));
    }

    private static Store.Reply disassociate(ApiServer.Request r, Store store, Store.Account a, String provider) {
        String id = provider.equals("google") ? a.googleId : a.facebookId;
        if (id.isEmpty()) return Store.fail("noAssociation");
        store.signIns.remove(provider + ":" + id);
        if (provider.equals("google")) a.googleId = ""; else a.facebookId = "";
        return Store.ok().put("customer", store.customer(a, r.token));
    }

    private static void link(Store store, Store.Account account, String provider, String id) {
        String old = provider.equals("google") ? account.googleId : account.facebookId;
        if (!old.isEmpty()) store.signIns.remove(provider + ":" + old);
        store.signIns.put(provider + ":" + id, account);
        if (provider.equals("google")) account.googleId = id; else account.facebookId = id;
    }

    /** The page the app opens in its web view: a form that posts the e-mail back here. */
    private static Store.Reply forgotPasswordPage(ApiServer.Request r) {
        String title = r.text("Esqueci minha senha", "Olvidé mi contraseña");
        return Store.ok().html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h1>" + title + "</h1><form onsubmit=\"fetch('/forgotPassword', {method: 'POST', body: JSON.stringify({email: this.email.value})}); return false\">"
                + "<input type=\"email\" name=\"email\">"
                + "<button type=\"submit\">" + r.text("Enviar", "Enviar") + "</button></form></body></html>");
    }

    /**
     * Sends the "my data" page (/backend/viewMyData), to which the app's popup web view posts the
     * session's token (token=...): the logged customer's data, else a request to log in; false for
     * other paths.
     */
    static boolean sendMyData(HttpExchange exchange, Store store) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/backend/viewMyData")) return false;
        String token = "";
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (pair.startsWith("token=")) token = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
        }
        String mp = exchange.getRequestHeaders().getFirst("X-Marketplace");
        StringBuilder body = new StringBuilder();
        boolean br;
        synchronized (store) {
            Store.Account a = token.isEmpty() ? null : store.session(token);
            br = a != null ? a.marketplace.equals("br") : mp == null || mp.equalsIgnoreCase("br");
            if (a == null) {
                body.append("<p>").append(br ? "Entre na sua conta para ver seus dados." : "Inicie sesión para ver sus datos.").append("</p>");
            } else {
                body.append("<dl>");
                String[][] rows = {{br ? "Nome" : "Nombre", a.name.isEmpty() ? a.nickname : a.name}, {"E-mail", a.email},
                        {br ? "Telefone" : "Teléfono", a.phone}, {"Cliente desde", a.registerDate},
                        {br ? "Assinatura" : "Suscripción", a.hasSubscription ? (br ? "Sim" : "Sí") : (br ? "Não" : "No")}};
                for (String[] row : rows) body.append("<dt>").append(row[0]).append("</dt><dd>").append(escape(row[1])).append("</dd>");
                body.append("</dl>");
            }
        }
        String title = br ? "Meus dados" : "Mis datos";
        ApiServer.sendPage(exchange, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>");
        return true;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Keeps (and logs) the reset link the server would e-mail; the same answer for an unknown e-mail. */
    private static Store.Reply forgotPassword(ApiServer.Request r, Store store) {
        String email = Json.str(r.body, "email").trim().toLowerCase(Locale.ROOT);
        if (email.isEmpty()) return Store.fail("emailNotSet");
        Store.Account account = store.byEmail(email);
        if (account != null) {
            String link = r.baseUrl + "/resetPassword?token=" + store.randomHex(16);
            store.passwordResets.put(email, link);
            System.err.println("api-server: password reset for " + email + ": " + link);
        }
        return Store.ok();
    }
}
