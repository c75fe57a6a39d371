package stubs.server.routes;

import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import stubs.server.StubServer;

/**
 * The account host (https://auth.accounts.example, paths under /api/open/v2 and the SMS sign-in
 * under /api/open/v3/login-sms). Accounts are kept by phone number with the password as sent (the
 * app sends an md5), SMS codes and image captchas in memory. An SMS "sent" to a phone is only kept
 * here: tests and the console read it with {@link #lastSmsCode}. Three wrong passwords for a phone
 * make the next sign-ins answer error 30000 with an image captcha until it is solved; a wrong
 * captcha answers 20011 and draws a new one.
 */
public class AccountRoutes {

    static final String V2 = "/api/open/v2";
    static final String SMS_LOGIN = "/api/open/v3/login-sms";
    static final String HOST = "https://auth.accounts.example";
    static final long VALID_MILLIS = TimeUnit.DAYS.toMillis(30);
    static final int RESEND_SECONDS = 60;
    static final int MAX_WRONG_PASSWORDS = 3;

    public static void register(StubServer server) {
        // ---- password sign-in
        server.route(V2 + "/login/submit.htm", req -> {
            String phone = req.param("phoneNumber");
            JSONObject user = users(server).get(String.valueOf(phone));
            if (locked(server).containsKey(String.valueOf(phone))) {
                return captchaNeeded(server, phone);
            }
            if (user == null || !user.getString("password").equals(req.param("password"))) {
                int wrong = wrongPasswords(server).merge(String.valueOf(phone), 1, Integer::sum);
                if (wrong >= MAX_WRONG_PASSWORDS) {
                    locked(server).put(phone, Boolean.TRUE);
                }
                return StubServer.fail(20001, "手机号或密码错误");
            }
            wrongPasswords(server).remove(phone);
            return StubServer.ok(signIn(server, user, false, null));
        });
        server.route(V2 + "/captcha/verify.htm", req -> {
            JSONObject captcha = captchas(server).get(req.param("captchaId", ""));
            if (captcha == null) {
                return StubServer.fail(20011, "验证码已失效，请重新输入");
            }
            if (!captcha.getString("code").equalsIgnoreCase(req.param("captchaCode", ""))) {
                captcha.put("code", newCaptchaCode());
                return StubServer.fail(20011, "验证码错误，请重新输入");
            }
            captchas(server).remove(req.param("captchaId"));
            String phone = captcha.getString("phone");
            if (phone != null) {
                locked(server).remove(phone);
                wrongPasswords(server).remove(phone);
            }
            JSONObject data = new JSONObject(true);
            data.put("captchaToken", UUID.randomUUID().toString());
            return StubServer.ok(data);
        });
        server.route(V2 + "/captcha/image.htm", req -> {
            JSONObject captcha = captchas(server).get(req.param("captchaId", ""));
            if (captcha == null) {
                return StubServer.fail(404, "no such captcha");
            }
            return new StubServer.Raw(200, "image/png", drawCaptcha(captcha.getString("code")));
        });

        // ---- register: check (sends an SMS) -> resend -> submit
        server.route(V2 + "/register/check.htm", req -> {
            String phone = req.param("phoneNumber", "");
            if (users(server).containsKey(phone)) {
                return StubServer.fail(20002, "该手机号已注册");
            }
            JSONObject sms = sendSms(server, phone, "register", req.param("checkType"));
            sms.put("password", req.param("password"));
            return StubServer.ok(checkAnswer(sms));
        });
        server.route(V2 + "/register/resend-sms.htm", req -> resend(server, req.param("smsId"), "register"));
        server.route(V2 + "/register/submit.htm", req -> {
            JSONObject sms = takeSms(server, req.param("smsId"), req.param("smsCode"), "register");
            if (sms == null) {
                return wrongCode();
            }
            JSONObject user = createUser(server, sms.getString("phone"), sms.getString("password"));
            return StubServer.ok(signIn(server, user, false, null));
        });

        // ---- QQ / WeChat sign-in and binding a phone to it
        server.route(V2 + "/third/login.htm", req -> {
            String key = req.param("thirdParty", "") + ":" + req.param("openId", "");
            String phone = thirdAccounts(server).get(key);
            JSONObject user = phone == null ? null : users(server).get(phone);
            if (user == null) {
                JSONObject data = new JSONObject(true);
                data.put("bind", false);
                return StubServer.ok(data);
            }
            JSONObject data = signIn(server, user, false, null);
            data.put("bind", true);
            return StubServer.ok(data);
        });
        server.route(V2 + "/bind/check.htm", req -> {
            if (req.param("openId", "").isEmpty() || req.param("thirdParty", "").isEmpty()) {
                return StubServer.fail(20003, "非法的绑定请求");
            }
            JSONObject sms = sendSms(server, req.param("phoneNumber", ""), "bind", req.param("checkType"));
            sms.put("third", req.param("thirdParty") + ":" + req.param("openId"));
            return StubServer.ok(checkAnswer(sms));
        });
        server.route(V2 + "/bind/submit.htm", req -> {
            JSONObject sms = takeSms(server, req.param("smsId"), req.param("smsCode"), "bind");
            if (sms == null) {
                return wrongCode();
            }
            String phone = sms.getString("phone");
            JSONObject user = users(server).get(phone);
            if (user == null) {
                user = createUser(server, phone, "");
            }
            thirdAccounts(server).put(sms.getString("third"), phone);
            return StubServer.ok(signIn(server, user, false, null));
        });

        // ---- forgotten password: captcha -> check (SMS) -> verify SMS (token) -> submit
        server.route(V2 + "/forgot-password/request-captcha.htm", req -> StubServer.ok(newCaptcha(server, null)));
        server.route(V2 + "/forgot-password/check.htm", req -> {
            Object wrong = checkCaptcha(server, req);
            if (wrong != null) {
                return wrong;
            }
            String phone = req.param("phoneNumber", "");
            if (!users(server).containsKey(phone)) {
                return StubServer.fail(20004, "该手机号未注册");
            }
            return StubServer.ok(checkAnswer(sendSms(server, phone, "forgot", null)));
        });
        server.route(V2 + "/forgot-password/resend-sms.htm", req -> resend(server, req.param("smsId"), "forgot"));
        server.route(V2 + "/forgot-password/verify-sms.htm", req -> verifySms(server, req.param("smsId"), req.param("smsCode"), "forgot"));
        server.route(V2 + "/forgot-password/submit.htm", req -> {
            JSONObject sms = takeVerified(server, req.param("smsId"), req.param("smsToken"), "forgot-verified");
            if (sms == null) {
                return StubServer.fail(20005, "验证已过期，请重新获取验证码");
            }
            JSONObject user = users(server).get(sms.getString("phone"));
            user.put("password", req.param("password"));
            locked(server).remove(sms.getString("phone"));
            wrongPasswords(server).remove(sms.getString("phone"));
            return StubServer.ok(signIn(server, user, false, null));
        });

        // ---- a first password for an account that has none (SMS-created accounts)
        server.route(V2 + "/set-password/check.htm", req -> {
            String phone = req.param("phoneNumber", "");
            if (!users(server).containsKey(phone)) {
                return StubServer.fail(20004, "该手机号未注册");
            }
            return StubServer.ok(checkAnswer(sendSms(server, phone, "set-password", null)));
        });
        server.route(V2 + "/set-password/verify-sms.htm", req -> verifySms(server, req.param("smsId"), req.param("smsCode"), "set-password"));
        server.route(V2 + "/set-password/submit.htm", req -> {
            JSONObject sms = takeVerified(server, req.param("smsId"), req.param("smsToken"), "set-password-verified");
            if (sms == null) {
                return StubServer.fail(20005, "验证已过期，请重新获取验证码");
            }
            users(server).get(sms.getString("phone")).put("password", req.param("password"));
            return StubServer.ok(true);
        });

        // ---- signed-in changes
        server.route(V2 + "/change-password/submit.htm", req -> {
            JSONObject user = signedIn(server, req);
            if (user == null) {
                return notSignedIn();
            }
            if (!user.getString("password").equals(req.param("oldPassword"))) {
                return StubServer.fail(20006, "原密码错误");
            }
            user.put("password", req.param("newPassword"));
            return StubServer.ok(true);
        });
        server.route(V2 + "/change-phone/request-captcha.htm", req -> StubServer.ok(newCaptcha(server, null)));
        server.route(V2 + "/change-phone/check.htm", req -> {
            JSONObject user = signedIn(server, req);
            if (user == null) {
                return notSignedIn();
            }
            Object wrong = checkCaptcha(server, req);
            if (wrong != null) {
                return wrong;
            }
            if (!user.getString("password").equals(req.param("password"))) {
                return StubServer.fail(20006, "密码错误");
            }
            String phone = req.param("phoneNumber", "");
            if (users(server).containsKey(phone)) {
                return StubServer.fail(20002, "该手机号已注册");
            }
            JSONObject sms = sendSms(server, phone, "change-phone", req.param("checkType"));
            sms.put("oldPhone", user.getString("phone"));
            return StubServer.ok(checkAnswer(sms));
        });
        server.route(V2 + "/change-phone/resend-sms.htm", req -> resend(server, req.param("smsId"), "change-phone"));
        server.route(V2 + "/change-phone/submit.htm", req -> {
            JSONObject sms = takeSms(server, req.param("smsId"), req.param("smsCode"), "change-phone");
            if (sms == null) {
                return wrongCode();
            }
            JSONObject user = users(server).remove(sms.getString("oldPhone"));
            String phone = sms.getString("phone");
            user.put("phone", phone);
            users(server).put(phone, user);
            JSONObject data = new JSONObject(true);
            data.put("phoneNumber", phone);
            return StubServer.ok(data);
        });
        server.route(V2 + "/verify-phone/check.htm", req -> {
            JSONObject user = signedIn(server, req);
            if (user == null) {
                return notSignedIn();
            }
            return StubServer.ok(checkAnswer(sendSms(server, user.getString("phone"), "verify-phone", "FALSE")));
        });
        server.route(V2 + "/verify-phone/submit.htm", req -> {
            JSONObject sms = takeSms(server, req.param("smsId"), req.param("smsCode"), "verify-phone");
            if (sms == null) {
                return wrongCode();
            }
            users(server).get(sms.getString("phone")).put("checkType", "TRUE");
            return StubServer.ok(true);
        });
        server.route(V2 + "/callalin-user/update.htm", req -> {
            JSONObject user = signedIn(server, req);
            if (user == null) {
                return notSignedIn();
            }
            JSONObject info = new JSONObject(true);
            for (String field : new String[]{"nickname", "gender", "avatar", "birthday", "cityCode", "cityName", "description"}) {
                String value = req.param(field);
                if (value != null) {
                    user.put(field, value);
                }
                info.put(field, user.get(field));
            }
            return StubServer.ok(info);
        });
        server.route(V2 + "/user/profile.htm", req -> {
            for (JSONObject user : users(server).values()) {
                if (user.getString("callalinId").equals(req.param("callalinId"))) {
                    return StubServer.ok(profile(user));
                }
            }
            return StubServer.fail(20007, "用户不存在");
        });

        // ---- SSO (https://sso.portal.example): an account's phone and plain password, then the SMS code
        server.route("/api/open/user/login-step1.htm", req -> {
            JSONObject user = users(server).get(req.param("username", ""));
            if (user == null || !user.getString("password").equals(md5(req.param("password", "")))) {
                return StubServer.fail(20001, "用户名或密码错误");
            }
            JSONObject sms = sendSms(server, user.getString("phone"), "sso", null);
            JSONObject data = new JSONObject(true);
            data.put("sessionId", sms.getString("smsId"));
            return StubServer.ok(data);
        });
        server.route("/api/open/user/login-step2.htm", req -> {
            JSONObject sms = takeSms(server, req.param("sessionId"), req.param("sessionCode"), "sso");
            if (sms == null) {
                return wrongCode();
            }
            JSONObject data = new JSONObject(true);
            data.put("ssoToken", "sso-" + users(server).get(sms.getString("phone")).getString("callalinId"));
            return StubServer.ok(data);
        });

        // ---- SMS sign-in: captcha -> check (SMS) -> login (a new phone gets an account) -> set password
        server.route(SMS_LOGIN + "/request-captcha.htm", req -> {
            JSONObject captcha = newCaptcha(server, null);
            captcha.put("title", "请输入图片中的字符");
            captcha.put("verifyUrl", V2 + "/captcha/verify.htm");
            return StubServer.ok(captcha);
        });
        server.route(SMS_LOGIN + "/check.htm", req -> {
            if (!"true".equals(req.param("skipCaptcha"))) {
                Object wrong = checkCaptcha(server, req);
                if (wrong != null) {
                    return wrong;
                }
            }
            return StubServer.ok(checkAnswer(sendSms(server, req.param("phoneNumber", ""), "sms-login", null)));
        });
        server.route(SMS_LOGIN + "/login.htm", req -> {
            JSONObject sms = takeSms(server, req.param("smsId"), req.param("smsCode"), "sms-login");
            if (sms == null) {
                return wrongCode();
            }
            String phone = sms.getString("phone");
            JSONObject user = users(server).get(phone);
            boolean created = user == null;
            if (created) {
                user = createUser(server, phone, "");
            }
            String smsToken = null;
            if (created) {
                smsToken = UUID.randomUUID().toString();
                sms.put("token", smsToken);
                sms.put("purpose", "sms-login-password");
                sms(server).put(sms.getString("smsId"), sms);
            }
            return StubServer.ok(signIn(server, user, created, smsToken));
        });
        server.route(SMS_LOGIN + "/set-password.htm", req -> {
            JSONObject sms = takeVerified(server, req.param("smsId"), req.param("smsToken"), "sms-login-password");
            if (sms == null) {
                return StubServer.fail(20005, "验证已过期，请重新获取验证码");
            }
            users(server).get(sms.getString("phone")).put("password", req.param("password"));
            return StubServer.ok(true);
        });
    }

    /** The code of the last SMS sent to this phone, or null. */
    public static String lastSmsCode(StubServer server, String phone) {
        JSONObject last = null;
        for (JSONObject sms : sms(server).values()) {
            if (phone.equals(sms.getString("phone")) && (last == null || sms.getLongValue("sentAt") >= last.getLongValue("sentAt"))) {
                last = sms;
            }
        }
        return last == null ? null : last.getString("code");
    }

    /** The code of the image captcha with this id, or null. */
    public static String captchaCode(StubServer server, String captchaId) {
        JSONObject captcha = captchas(server).get(String.valueOf(captchaId));
        return captcha == null ? null : captcha.getString("code");
    }

    /** The id of the captcha drawn last, or null. */
    public static String lastCaptchaId(StubServer server) {
        String last = null;
        long lastAt = -1;
        for (Map.Entry<String, JSONObject> e : captchas(server).entrySet()) {
            if (e.getValue().getLongValue("drawnAt") >= lastAt) {
                lastAt = e.getValue().getLongValue("drawnAt");
                last = e.getKey();
            }
        }
        return last;
    }

    /** The account of this phone as kept here (password as sent), or null. */
    public static JSONObject account(StubServer server, String phone) {
        return users(server).get(phone);
    }

    // ------------------------------------------------------------------ state

    static Map<String, JSONObject> users(StubServer server) {
        return server.state("account-users", ConcurrentHashMap::new);
    }

    static Map<String, String> tokens(StubServer server) {
        return server.state("account-tokens", ConcurrentHashMap::new);
    }

    static Map<String, JSONObject> sms(StubServer server) {
        return server.state("account-sms", ConcurrentHashMap::new);
    }

    static Map<String, JSONObject> captchas(StubServer server) {
        return server.state("account-captchas", ConcurrentHashMap::new);
    }

    static Map<String, String> thirdAccounts(StubServer server) {
        return server.state("account-third", ConcurrentHashMap::new);
    }

    static Map<String, Integer> wrongPasswords(StubServer server) {
        return server.state("account-wrong-passwords", ConcurrentHashMap::new);
    }

    static Map<String, Boolean> locked(StubServer server) {
        return server.state("account-locked", ConcurrentHashMap::new);
    }

    // ------------------------------------------------------------------ helpers

    /** The account of the authToken the request carries, or null. */
    static JSONObject signedIn(StubServer server, StubServer.Request req) {
        String phone = tokens(server).get(req.param("authToken", ""));
        return phone == null ? null : users(server).get(phone);
    }

    private static JSONObject createUser(StubServer server, String phone, String password) {
        JSONObject user = new JSONObject(true);
        user.put("callalinId", "u" + (users(server).size() + 1000));
        user.put("phone", phone);
        user.put("password", password == null ? "" : password);
        user.put("nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        user.put("gender", "Male");
        user.put("avatar", "");
        user.put("createTime", System.currentTimeMillis());
        user.put("checkType", "TRUE");
        users(server).put(phone, user);
        return user;
    }

    private static JSONObject profile(JSONObject user) {
        JSONObject data = new JSONObject(true);
        for (String field : new String[]{"callalinId", "nickname", "gender", "avatar", "birthday", "cityCode",
                "cityName", "description", "homePage", "createTime", "checkType"}) {
            data.put(field, user.get(field));
        }
        return data;
    }

    /** A new auth token for the user, answered as a UserInfoResponse. */
    private static JSONObject signIn(StubServer server, JSONObject user, boolean newAccount, String smsToken) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens(server).put(token, user.getString("phone"));
        JSONObject data = profile(user);
        data.put("authToken", token);
        data.put("validDuration", VALID_MILLIS);
        data.put("phone", user.getString("phone"));
        data.put("passwordSet", !user.getString("password").isEmpty());
        data.put("newAccount", newAccount);
        data.put("smsToken", smsToken);
        return data;
    }

    private static JSONObject sendSms(StubServer server, String phone, String purpose, String checkType) {
        JSONObject sms = new JSONObject(true);
        sms.put("smsId", UUID.randomUUID().toString().replace("-", ""));
        sms.put("phone", phone);
        sms.put("purpose", purpose);
        sms.put("code", String.format("%06d", new Random().nextInt(1000000)));
        sms.put("checkType", checkType == null ? "FALSE" : checkType);
        sms.put("sentAt", System.nanoTime());
        sms(server).put(sms.getString("smsId"), sms);
        return sms;
    }

    private static JSONObject checkAnswer(JSONObject sms) {
        JSONObject data = new JSONObject(true);
        data.put("smsId", sms.getString("smsId"));
        data.put("checkType", sms.getString("checkType"));
        data.put("restSeconds", RESEND_SECONDS);
        return data;
    }

    private static Object resend(StubServer server, String smsId, String purpose) {
        JSONObject sms = sms(server).get(String.valueOf(smsId));
        if (sms == null || !purpose.equals(sms.getString("purpose"))) {
            return StubServer.fail(20008, "请先获取验证码");
        }
        sms.put("code", String.format("%06d", new Random().nextInt(1000000)));
        sms.put("sentAt", System.nanoTime());
        return StubServer.ok(checkAnswer(sms));
    }

    /** The SMS if the code is right (it is then used up), else null. */
    private static JSONObject takeSms(StubServer server, String smsId, String code, String purpose) {
        JSONObject sms = sms(server).get(String.valueOf(smsId));
        if (sms == null || !purpose.equals(sms.getString("purpose")) || !sms.getString("code").equals(code)) {
            return null;
        }
        sms(server).remove(smsId);
        return sms;
    }

    private static Object verifySms(StubServer server, String smsId, String code, String purpose) {
        JSONObject sms = takeSms(server, smsId, code, purpose);
        if (sms == null) {
            return wrongCode();
        }
        String token = UUID.randomUUID().toString();
        sms.put("token", token);
        sms.put("purpose", purpose + "-verified");
        sms(server).put(smsId, sms);
        JSONObject data = new JSONObject(true);
        data.put("smsToken", token);
        return StubServer.ok(data);
    }

    private static JSONObject takeVerified(StubServer server, String smsId, String token, String purpose) {
        JSONObject sms = sms(server).get(String.valueOf(smsId));
        if (sms == null || !purpose.equals(sms.getString("purpose")) || !sms.getString("token").equals(token)) {
            return null;
        }
        sms(server).remove(smsId);
        return sms;
    }

    private static String newCaptchaCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        Random random = new Random();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(letters.charAt(random.nextInt(letters.length())));
        }
        return code.toString();
    }

    private static JSONObject newCaptcha(StubServer server, String phone) {
        String id = UUID.randomUUID().toString().replace("-", "");
        JSONObject captcha = new JSONObject(true);
        captcha.put("code", newCaptchaCode());
        captcha.put("phone", phone);
        captcha.put("drawnAt", System.nanoTime());
        captchas(server).put(id, captcha);
        JSONObject data = new JSONObject(true);
        data.put("captchaId", id);
        data.put("captchaUrl", HOST + V2 + "/captcha/image.htm?captchaId=" + id);
        return data;
    }

    /** Error 30000 with a captcha for this phone (the sign-in waits until it is solved). */
    private static Object captchaNeeded(StubServer server, String phone) {
        JSONObject captcha = newCaptcha(server, phone);
        captcha.put("title", "请输入图片中的字符");
        captcha.put("verifyUrl", V2 + "/captcha/verify.htm");
        JSONObject answer = StubServer.fail(30000, "请输入验证码");
        answer.put("data", captcha);
        return answer;
    }

    /** Null if the request's captchaId/captchaCode are right (the captcha is then used up). */
    private static Object checkCaptcha(StubServer server, StubServer.Request req) {
        JSONObject captcha = captchas(server).get(req.param("captchaId", ""));
        if (captcha == null || !captcha.getString("code").equalsIgnoreCase(req.param("captchaCode", ""))) {
            if (captcha != null) {
                captcha.put("code", newCaptchaCode());
            }
            return StubServer.fail(20011, "图片验证码错误");
        }
        captchas(server).remove(req.param("captchaId"));
        return null;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static Object wrongCode() {
        return StubServer.fail(20009, "验证码错误");
    }

    private static Object notSignedIn() {
        return StubServer.fail(403, "请先登录");
    }

    private static byte[] drawCaptcha(String code) throws Exception {
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        g.drawString(code, 14, 28);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
