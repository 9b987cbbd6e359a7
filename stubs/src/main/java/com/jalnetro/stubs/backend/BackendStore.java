/*
 * Local replacement for the ordering back end (not the real service): the data and the rules
 * behind every NetworkAPI endpoint, kept in memory and seeded from stubs/backend/seed.json.
 * BackendServer puts it on HTTP. "Sent" e-mails (password reset codes, account deletion
 * passwords) go to an outbox that tests read with mails(email); payments are only checked, never
 * charged; card numbers are used for the check and dropped, only a masked form is kept.
 */
package com.jalnetro.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class BackendStore {

    // Error codes the app switches on (PasswordRecoveryFragment, CvvNumberFragment)
    static final int PASSWORDS_DIFFER = 1000;
    static final int NO_CODE = 1001;
    static final int WRONG_CODE = 1002;
    static final int CODE_EXPIRED = 1003;
    static final int TOO_MANY_TRIES = 1004;
    static final int THREE_DS_REQUIRED = 4010;
    // Other business failures
    static final int WRONG_LOGIN = 2001;
    static final int EMAIL_REGISTERED = 2002;
    static final int INVALID_INPUT = 2003;
    static final int NOT_REGISTERED = 2004;
    static final int NO_DELIVERY = 3001;
    static final int ORDER_ITEMS = 4001;
    static final int ORDER_TOTAL = 4002;
    static final int RESTAURANT_CLOSED = 4003;
    static final int ORDER_DELIVERY = 4004;
    static final int ORDER_PROMO = 4005;
    static final int PAYMENT = 4006;
    static final int CARD = 5001;
    static final int PROMO = 6001;

    private static final int MAX_RESET_TRIES = 3;
    private static final DateTimeFormatter ORDER_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");

    /** An HTTP-level failure (no token, unknown id, malformed request), not a business one. */
    public static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class User {
        long id;
        boolean guest;
        String email = "", name = "", firstName = "", lastName = "", phone = "", address = "", address2 = "", zipCode = "";
        boolean optIn, sms, marketingPush, emailOptIn;
        byte[] salt, hash;
        Card card;
        String bundleId;
        String resetCode;
        Instant resetExpires;
        int resetFailures;
        String deletionPassword;
        Instant deletionExpires;
    }

    static final class Card {
        String maskedNumber, expDate, token, cardType;
        boolean needsThreeDs;
    }

    static final class StoredOrder {
        long userId, restaurantId;
        JsonObject json;
    }

    private final JsonObject seed;
    private final Map<Long, JsonObject> families = new LinkedHashMap<>();
    private final Map<Long, JsonObject> restaurants = new LinkedHashMap<>();
    private final Map<Long, JsonObject> countries = new HashMap<>();
    private final Map<String, JsonObject> places = new LinkedHashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, Long> deviceFamilies = new HashMap<>();
    private final Map<String, User> deviceUsers = new HashMap<>();
    private final List<StoredOrder> orders = new ArrayList<>();
    private final Map<String, List<String>> outbox = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private Clock clock = Clock.systemDefaultZone();
    private long nextUserId = 1;
    private long nextOrderId = 1001;

    public BackendStore(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("families")) {
            families.put(e.getAsJsonObject().get("familyId").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("restaurants")) {
            restaurants.put(e.getAsJsonObject().get("restaurantId").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("countries")) {
            countries.put(e.getAsJsonObject().get("countryId").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("places")) {
            places.put(str(e.getAsJsonObject(), "placeId"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = newUser(str(u, "email"), str(u, "password"), str(u, "name"), false);
            user.phone = str(u, "phone", "");
            user.address = str(u, "address", "");
            user.address2 = str(u, "address2", "");
            user.zipCode = str(u, "zipCode", "");
        }
    }

    /** The seed file: the system property jalnetro.seed, else stubs/backend/seed.json. */
    public static JsonObject readSeed() throws IOException {
        String path = System.getProperty("jalnetro.seed", "stubs/backend/seed.json");
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // Access for tests and the operator ///////////////////////////////////////////////////////////

    /** Messages "e-mailed" to this address, oldest first. */
    public synchronized List<String> mails(String email) {
        return new ArrayList<>(outbox.getOrDefault(email.toLowerCase(Locale.ROOT), new ArrayList<>()));
    }

    /** Time source for opening hours, code expiry and promo dates. */
    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    /** The restaurant cancels an order, refunding the given amount. */
    public synchronized void cancelOrder(long orderId, double refund) {
        for (StoredOrder order : orders) {
            if (order.json.get("orderId").getAsLong() == orderId) {
                order.json.addProperty("isCancel", true);
                order.json.addProperty("refund", refund);
                return;
            }
        }
        throw new IllegalArgumentException("No order " + orderId);
    }

    /** Registered push tokens, each with the family it came for. */
    public synchronized Map<String, Long> deviceTokens() {
        return new HashMap<>(deviceFamilies);
    }

    /** The orders stored for this user, as the history answers them. */
    public synchronized JsonArray ordersOf(String email) {
        User user = findUser(email);
        return user == null ? new JsonArray() : history(user, 0);
    }

    // JSON helpers ///////////////////////////////////////////////////////////////////////////////

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String str(JsonObject o, String key, String fallback) {
        String value = str(o, key);
        return value == null ? fallback : value;
    }

    static double num(JsonObject o, String key) {
        String value = str(o, key);
        try {
            return value == null || value.isEmpty() ? 0 : Double.parseDouble(value.replace(',', '.'));
        } catch (NumberFormatException e) {
            throw new HttpError(400, key + " is not a number");
        }
    }

    static boolean bool(JsonObject o, String key) {
        return "true".equalsIgnoreCase(str(o, key));
    }

    static JsonObject envelope(String error, int errorCode) {
        JsonObject o = new JsonObject();
        o.addProperty("result", error == null);
        o.addProperty("error", error);
        JsonArray errors = new JsonArray();
        if (error != null) {
            errors.add(error);
        }
        o.add("errors", errors);
        o.addProperty("errorCode", error == null ? 0 : errorCode);
        return o;
    }

    static double round(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    private String randomDigits(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private String randomToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    private void mail(String email, String text) {
        outbox.computeIfAbsent(email.toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(text);
        System.out.println("[backend] mail to " + email + ": " + text);
    }

    private JsonObject restaurant(long id) {
        JsonObject r = restaurants.get(id);
        if (r == null) {
            throw new HttpError(404, "No restaurant " + id);
        }
        return r;
    }

    private JsonObject family(long id) {
        JsonObject f = families.get(id);
        if (f == null) {
            throw new HttpError(404, "No family " + id);
        }
        return f;
    }

    private List<JsonObject> restaurantsOf(long familyId) {
        family(familyId);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : restaurants.values()) {
            if (r.get("familyId").getAsLong() == familyId) {
                list.add(r);
            }
        }
        return list;
    }

    // Users ///////////////////////////////////////////////////////////////////////////////////////

    private static byte[] hash(String password, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void setPassword(User user, String password) {
        user.salt = new byte[16];
        random.nextBytes(user.salt);
        user.hash = hash(password, user.salt);
    }

    private static boolean checkPassword(User user, String password) {
        return user.hash != null && password != null && MessageDigest.isEqual(user.hash, hash(password, user.salt));
    }

    private User newUser(String email, String password, String name, boolean guest) {
        User user = new User();
        user.id = nextUserId++;
        user.guest = guest;
        user.email = email == null ? "" : email;
        user.name = name == null ? "" : name;
        int space = user.name.indexOf(' ');
        user.firstName = space < 0 ? user.name : user.name.substring(0, space);
        user.lastName = space < 0 ? "" : user.name.substring(space + 1);
        if (password != null) {
            setPassword(user, password);
        }
        users.add(user);
        return user;
    }

    /** A registered (not guest) user with this e-mail, case ignored. */
    private User findUser(String email) {
        for (User user : users) {
            if (!user.guest && email != null && user.email.equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    public synchronized User userForToken(String token) {
        return token == null ? null : sessions.get(token);
    }

    private String newSession(User user) {
        String token = randomToken();
        sessions.put(token, user);
        return token;
    }

    private static JsonObject userInfo(User user, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("Token", token);
        o.addProperty("name", user == null ? "" : user.name);
        o.addProperty("email", user == null ? "" : user.email);
        o.addProperty("firstName", user == null ? "" : user.firstName);
        o.addProperty("lastName", user == null ? "" : user.lastName);
        o.addProperty("zipCode", user == null ? "" : user.zipCode);
        o.addProperty("address", user == null ? "" : user.address);
        o.addProperty("address2", user == null ? "" : user.address2);
        o.addProperty("phone", user == null ? "" : user.phone);
        o.addProperty("visitorId", user == null ? 0 : user.id);
        o.addProperty("optIn", user != null && user.optIn);
        JsonObject options = new JsonObject();
        options.addProperty("sms", user != null && user.sms);
        options.addProperty("marketingPush", user != null && user.marketingPush);
        options.addProperty("email", user != null && user.emailOptIn);
        o.add("optInOptions", options);
        o.addProperty("result", true);
        o.addProperty("error", "");
        o.add("errors", new JsonArray());
        o.addProperty("errorCode", 0);
        return o;
    }

    private static JsonObject userFailure(String error, int errorCode) {
        JsonObject o = userInfo(null, "");
        for (Map.Entry<String, JsonElement> e : envelope(error, errorCode).entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    private JsonObject login(String email, String password) {
        User user = findUser(email);
        if (user == null || !checkPassword(user, password)) {
            return userFailure("Wrong e-mail or password", WRONG_LOGIN);
        }
        return userInfo(user, newSession(user));
    }

    /** User/Login: lower-case keys. */
    public JsonElement loginUser(JsonObject body) {
        return login(str(body, "email"), str(body, "password"));
    }

    /** User/LoginV2: capitalised keys. */
    public JsonElement loginV2(JsonObject body) {
        return login(str(body, "Email"), str(body, "Password"));
    }

    public JsonElement createUser(JsonObject body) {
        String email = str(body, "Email", "").trim();
        String password = str(body, "Password", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password.isEmpty()) {
            return userFailure("A valid e-mail and a password are needed", INVALID_INPUT);
        }
        if (findUser(email) != null) {
            return userFailure("This e-mail is already registered", EMAIL_REGISTERED);
        }
        User user = newUser(email, password, str(body, "name", ""), false);
        user.optIn = bool(body, "OptIn");
        user.sms = user.marketingPush = user.emailOptIn = user.optIn;
        return userInfo(user, newSession(user));
    }

    public JsonElement isEmailRegistered(String email) {
        JsonObject o = new JsonObject();
        o.addProperty("alreadyRegistrered", findUser(email) != null);
        return o;
    }

    public JsonElement createGuestUser(JsonObject body) {
        if (str(body, "name", "").trim().isEmpty() || str(body, "phone", "").trim().isEmpty()) {
            return userFailure("Name and phone are needed", INVALID_INPUT);
        }
        User user = newUser(str(body, "email", ""), null, str(body, "name"), true);
        user.phone = str(body, "phone");
        user.address = str(body, "address", "");
        user.address2 = str(body, "address2", "");
        user.zipCode = str(body, "zipCode", "");
        user.optIn = bool(body, "OptIn");
        return userInfo(user, newSession(user));
    }

    /**
     * The provider's ID token cannot be checked against the provider here, so its payload (the
     * middle part of a JWT) is read as is for the e-mail and name.
     */
    public JsonElement externalLogin(JsonObject body, boolean create) {
        String[] parts = str(body, "IdToken", "").split("\\.");
        JsonObject claims;
        try {
            claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return userFailure("The sign-in token could not be read", INVALID_INPUT);
        }
        String email = str(claims, "email");
        if (email == null) {
            return userFailure("The sign-in token carries no e-mail", INVALID_INPUT);
        }
        User user = findUser(email);
        if (user == null && !create) {
            return userFailure("No account for " + email, NOT_REGISTERED);
        }
        if (user == null) {
            user = newUser(email, null, str(claims, "name", ""), false);
            user.optIn = bool(body, "OptIn");
            user.sms = user.marketingPush = user.emailOptIn = user.optIn;
        }
        return userInfo(user, newSession(user));
    }

    public JsonElement getUserInfo(User user, String token) {
        return userInfo(user, token == null ? "" : token);
    }

    /** POST changes the profile; PATCH only the marketing opt-ins. */
    public JsonElement updateUserInfo(User user, JsonObject body, boolean patch) {
        if (!patch) {
            user.name = str(body, "name", user.name);
            user.phone = str(body, "phone", user.phone);
            user.address = str(body, "address", user.address);
            user.address2 = str(body, "address2", user.address2);
            user.zipCode = str(body, "zipCode", user.zipCode);
        }
        if (body.has("optIn")) {
            user.optIn = bool(body, "optIn");
        }
        if (body.has("optInOptions") && body.get("optInOptions").isJsonObject()) {
            JsonObject options = body.getAsJsonObject("optInOptions");
            user.sms = bool(options, "sms");
            user.marketingPush = bool(options, "marketingPush");
            user.emailOptIn = bool(options, "email");
        }
        String logoutToken = str(body, "logoutDeviceToken");
        if (logoutToken != null) {
            if (!deviceFamilies.containsKey(logoutToken)) {
                return envelope("Unknown device", INVALID_INPUT);
            }
            deviceUsers.remove(logoutToken);
        }
        return envelope(null, 0);
    }

    public JsonElement requestPasswordReset(JsonObject body) {
        String email = str(body, "Email");
        User user = findUser(email);
        if (user == null) {
            return envelope("No account for this e-mail", NOT_REGISTERED);
        }
        user.resetCode = randomDigits(6);
        user.resetExpires = clock.instant().plus(15, ChronoUnit.MINUTES);
        user.resetFailures = 0;
        mail(user.email, "Your password reset code is " + user.resetCode + " (valid for 15 minutes).");
        return envelope(null, 0);
    }

    public JsonElement verifyPasswordReset(JsonObject body) {
        User user = findUser(str(body, "Email"));
        String code = str(body, "ConfirmationToken", "").trim();
        String password = str(body, "NewPassword", "");
        String error = null;
        int errorCode = 0;
        if (password.isEmpty() || !password.equals(str(body, "VerifyPassword"))) {
            error = "The passwords do not match";
            errorCode = PASSWORDS_DIFFER;
        } else if (user == null || user.resetCode == null || code.isEmpty()) {
            error = "No reset code";
            errorCode = NO_CODE;
        } else if (user.resetFailures >= MAX_RESET_TRIES) {
            error = "Too many tries";
            errorCode = TOO_MANY_TRIES;
        } else if (clock.instant().isAfter(user.resetExpires)) {
            error = "The code has expired";
            errorCode = CODE_EXPIRED;
        } else if (!user.resetCode.equals(code)) {
            user.resetFailures++;
            error = "Wrong code";
            errorCode = WRONG_CODE;
        }
        JsonObject o = envelope(error, errorCode);
        if (error == null) {
            setPassword(user, password);
            user.resetCode = null;
            o.addProperty("Token", newSession(user));
            o.addProperty("error", "");
        } else {
            o.addProperty("Token", "");
        }
        return o;
    }

    public JsonElement requestDeletionPassword(User user) {
        user.deletionPassword = randomToken().substring(0, 8);
        user.deletionExpires = clock.instant().plus(1, ChronoUnit.HOURS);
        mail(user.email, "Your temporary password to delete your account is " + user.deletionPassword + " (valid for one hour).");
        return envelope(null, 0);
    }

    /** Takes the account password or the temporary one; removes the user with all that is theirs. */
    public JsonElement deleteAccount(User user, JsonObject body) {
        String password = str(body, "Password", "");
        boolean temporary = user.deletionPassword != null && user.deletionPassword.equals(password)
                && clock.instant().isBefore(user.deletionExpires);
        if (!temporary && !checkPassword(user, password)) {
            return envelope("Wrong password", WRONG_LOGIN);
        }
        users.remove(user);
        sessions.values().removeIf(u -> u == user);
        deviceUsers.values().removeIf(u -> u == user);
        orders.removeIf(o -> o.userId == user.id);
        return envelope(null, 0);
    }

    /** A device token for the family's push messages; tied to the user when one is logged in. */
    public void registerDevice(User user, JsonObject body) {
        String token = str(body, "DeviceToken", "");
        if (token.isEmpty()) {
            throw new HttpError(400, "DeviceToken missing");
        }
        deviceFamilies.put(token, (long) num(body, "FamilyId"));
        if (user != null) {
            deviceUsers.put(token, user);
        }
    }

    /** Key BundleId (the app's package); answers the stored bundle id as plain text. */
    public String updateBundleId(User user, JsonObject body) {
        String bundleId = str(body, "BundleId", "");
        if (bundleId.isEmpty()) {
            throw new HttpError(400, "BundleId missing");
        }
        if (user != null) {
            user.bundleId = bundleId;
        }
        return bundleId;
    }

    /** Keys appVersion (the app's version name), platform and familyId. */
    public JsonElement checkVersion(Map<String, String> query) {
        String version = query.get("appVersion");
        if (version == null) {
            throw new HttpError(400, "appVersion missing");
        }
        JsonObject o = new JsonObject();
        o.addProperty("needUpdate", compareVersions(version, str(seed, "latestAppVersion")) < 0);
        o.addProperty("forceUpdate", compareVersions(version, str(seed, "minAppVersion")) < 0);
        o.addProperty("appLink", str(seed, "appLink"));
        return o;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    // Family, restaurants, menus ////////////////////////////////////////////////////////////////

    public JsonElement customization(long familyId) {
        return family(familyId).get("customization");
    }

    /** Restaurants without the server-side fields. */
    private static JsonObject publicRestaurant(JsonObject r) {
        JsonObject copy = r.deepCopy();
        copy.remove("familyId");
        copy.remove("deliveryZones");
        return copy;
    }

    public JsonElement familyById(long familyId) {
        JsonObject f = family(familyId);
        JsonObject o = new JsonObject();
        o.addProperty("name", str(f, "name"));
        o.add("deliveryPriceModeId", f.get("deliveryPriceModeId"));
        JsonArray list = new JsonArray();
        for (JsonObject r : restaurantsOf(familyId)) {
            list.add(publicRestaurant(r));
        }
        o.add("restaurants", list);
        return o;
    }

    private JsonArray menuOf(long restaurantId) {
        restaurant(restaurantId);
        JsonElement menu = seed.getAsJsonObject("menus").get(String.valueOf(restaurantId));
        return menu == null ? new JsonArray() : menu.getAsJsonArray();
    }

    /** The category discounts count only with includeDiscount. */
    public JsonElement menu(long restaurantId, boolean includeDiscount) {
        JsonArray menu = menuOf(restaurantId).deepCopy();
        if (!includeDiscount) {
            for (JsonElement category : menu) {
                category.getAsJsonObject().addProperty("discount", 0);
            }
        }
        return menu;
    }

    public JsonElement specialOffers(long restaurantId) {
        return restaurant(restaurantId).get("specialOffers");
    }

    /** Every delivery price the restaurant can charge: its fee, its postcode prices, its zones. */
    private static List<Double> deliveryPrices(JsonObject r) {
        List<Double> prices = new ArrayList<>();
        if (!bool(r, "canDelivery")) {
            return prices;
        }
        prices.add(num(r, "deliveryFee"));
        for (JsonElement e : r.getAsJsonArray("deliveryPrices")) {
            if (bool(e.getAsJsonObject(), "isActive")) {
                prices.add(num(e.getAsJsonObject(), "price"));
            }
        }
        for (JsonElement e : r.getAsJsonArray("deliveryZones")) {
            prices.add(num(e.getAsJsonObject(), "price"));
        }
        return prices;
    }

    public JsonElement deliveryInfo(long restaurantId) {
        JsonObject r = restaurant(restaurantId);
        List<Double> prices = deliveryPrices(r);
        JsonObject o = new JsonObject();
        o.addProperty("MinimumDeliveryFee", prices.isEmpty() ? null : prices.stream().min(Double::compare).get());
        o.addProperty("MinimumDeliveryAmount", num(r, "deliveryMinAmount"));
        o.addProperty("FreeDeliveryFrom", num(r, "freeDeliveryAmount") > 0 ? num(r, "freeDeliveryAmount") : null);
        return o;
    }

    // Postcodes, zones and addresses ////////////////////////////////////////////////////////////

    private Set<String> postcodesOf(long countryId) {
        Set<String> codes = new TreeSet<>();
        JsonObject country = countries.get(countryId);
        if (country != null) {
            for (JsonElement e : country.getAsJsonArray("postcodes")) {
                codes.add(e.getAsString());
            }
        }
        return codes;
    }

    /** Known postcodes of the country that start with what was typed. */
    public JsonElement zipCodes(String zipCode, long countryId) {
        JsonArray list = new JsonArray();
        String prefix = zipCode == null ? "" : zipCode.trim();
        for (String code : postcodesOf(countryId)) {
            if (code.startsWith(prefix)) {
                list.add(code);
            }
        }
        return list;
    }

    public JsonElement familyDeliveryZipCodes(long familyId, String zipCode) {
        Set<String> codes = new TreeSet<>();
        String prefix = zipCode == null ? "" : zipCode.trim();
        for (JsonObject r : restaurantsOf(familyId)) {
            for (JsonElement e : r.getAsJsonArray("deliveryPrices")) {
                String code = str(e.getAsJsonObject(), "zipCode");
                if (bool(r, "canDelivery") && bool(e.getAsJsonObject(), "isActive") && code.startsWith(prefix)) {
                    codes.add(code);
                }
            }
        }
        JsonArray list = new JsonArray();
        codes.forEach(list::add);
        return list;
    }

    /** isExistingInDB: the restaurant delivers there; isValid: a known postcode of its country. */
    private JsonObject zipResponse(JsonObject r, String zipCode) {
        JsonObject price = null;
        for (JsonElement e : r.getAsJsonArray("deliveryPrices")) {
            if (bool(e.getAsJsonObject(), "isActive") && zipCode.equals(str(e.getAsJsonObject(), "zipCode"))) {
                price = e.getAsJsonObject();
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("isExistingInDB", bool(r, "canDelivery") && price != null);
        o.addProperty("isValid", postcodesOf(r.getAsJsonObject("country").get("countryId").getAsLong()).contains(zipCode));
        o.addProperty("price", price == null ? 0 : num(price, "price"));
        return o;
    }

    public JsonElement checkZipCode(String zipCode, long restaurantId) {
        return zipResponse(restaurant(restaurantId), zipCode == null ? "" : zipCode.trim());
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The price of the nearest zone that reaches the address, else an error with the distances. */
    private JsonObject zoneResponse(JsonObject r, double lat, double lng) {
        double distance = distanceKm(num(r, "latitude"), num(r, "longitude"), lat, lng);
        double maximum = 0;
        JsonObject zone = null;
        for (JsonElement e : r.getAsJsonArray("deliveryZones")) {
            double reach = num(e.getAsJsonObject(), "maxDistance");
            maximum = Math.max(maximum, reach);
            if (distance <= reach && (zone == null || reach < num(zone, "maxDistance"))) {
                zone = e.getAsJsonObject();
            }
        }
        String error = !bool(r, "canDelivery") ? "This restaurant does not deliver"
                : zone == null ? "The address is too far away for delivery" : null;
        JsonObject o = envelope(error, NO_DELIVERY);
        o.addProperty("price", zone == null ? 0 : num(zone, "price"));
        JsonObject address = new JsonObject();
        address.addProperty("maximumDistance", maximum);
        address.addProperty("displayDistance", String.format(Locale.US, "%.1f km", distance));
        o.add("AddressResponse", address);
        return o;
    }

    /** Query keys restaurantId, lat, lng. */
    public JsonElement zoneDeliveryPrice(Map<String, String> query) {
        JsonObject q = toJson(query);
        return zoneResponse(restaurant((long) num(q, "restaurantId")), num(q, "lat"), num(q, "lng"));
    }

    /**
     * One entry per restaurant of the family. With a zip code: postcode mode, each entry holding a
     * ZipCodeResponse. Otherwise lat and lng: zone mode, each entry holding an AddressResponse.
     */
    public JsonElement familyDeliveryPrices(Map<String, String> query) {
        JsonObject q = toJson(query);
        String zipCode = str(q, "zipCode", "").trim();
        double lat = num(q, "lat"), lng = num(q, "lng");
        if (zipCode.isEmpty() && lat == 0 && lng == 0) {
            throw new HttpError(400, "zipCode or lat and lng needed");
        }
        JsonArray list = new JsonArray();
        for (JsonObject r : restaurantsOf((long) num(q, "familyId"))) {
            JsonObject response;
            if (!zipCode.isEmpty()) {
                JsonObject zip = zipResponse(r, zipCode);
                boolean ok = bool(zip, "isExistingInDB") && bool(zip, "isValid");
                response = envelope(ok ? null : "No delivery to " + zipCode, NO_DELIVERY);
                response.add("ZipCodeResponse", zip);
            } else {
                response = zoneResponse(r, lat, lng);
            }
            JsonObject entry = envelope(str(response, "error"), NO_DELIVERY);
            entry.addProperty("RestaurantId", r.get("restaurantId").getAsLong());
            entry.add("DeliveryPriceReponse", response);
            list.add(entry);
        }
        return list;
    }

    private static String describe(JsonObject place) {
        String street = str(place, "route") + (place.has("streetNumber") ? " " + str(place, "streetNumber") : "");
        return street + ", " + str(place, "postalCode") + " " + str(place, "locality");
    }

    /** Places whose description holds every word typed, at most five. */
    public JsonElement addressAutocomplete(long familyId, String term) {
        family(familyId);
        JsonArray list = new JsonArray();
        String[] words = (term == null ? "" : term.toLowerCase(Locale.ROOT)).split("[\\s,]+");
        for (JsonObject place : places.values()) {
            String description = describe(place);
            boolean match = term != null && !term.trim().isEmpty();
            for (String word : words) {
                match &= description.toLowerCase(Locale.ROOT).contains(word);
            }
            if (match && list.size() < 5) {
                JsonObject o = new JsonObject();
                o.addProperty("description", description);
                o.addProperty("placeId", str(place, "placeId"));
                list.add(o);
            }
        }
        return list;
    }

    private static void component(JsonArray components, JsonObject place, String key, String type) {
        if (place.has(key)) {
            JsonObject c = new JsonObject();
            // The same seed value fills long_name and short_name, whereas in the Geocoding API
            // format that this result follows, short_name can be an abbreviated form of long_name.
            c.addProperty("long_name", str(place, key));
            c.addProperty("short_name", str(place, key));
            JsonArray types = new JsonArray();
            types.add(type);
            c.add("types", types);
            components.add(c);
        }
    }

    public JsonElement geocode(String placeId) {
        JsonObject place = placeId == null ? null : places.get(placeId);
        if (place == null) {
            throw new HttpError(404, "No place " + placeId);
        }
        JsonArray components = new JsonArray();
        component(components, place, "streetNumber", "street_number");
        component(components, place, "route", "route");
        component(components, place, "sublocality", "sublocality");
        component(components, place, "locality", "locality");
        component(components, place, "postalCode", "postal_code");
        JsonObject location = new JsonObject();
        location.add("lat", place.get("lat"));
        location.add("lng", place.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject o = new JsonObject();
        o.add("address_components", components);
        o.add("geometry", geometry);
        return o;
    }

    // Cards, promo codes, fees /////////////////////////////////////////////////////////////////

    public JsonElement clientToken(long restaurantId) {
        restaurant(restaurantId);
        JsonObject o = new JsonObject();
        // The client token is a random local string that no payment gateway issued, so a payment
        // SDK that expects a real gateway's client token has nothing it can initialise with; only
        // the restaurant id is checked.
        o.addProperty("clientToken", "local_" + restaurantId + "_" + randomToken());
        return o;
    }

    static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    static String brand(String digits) {
        int two = Integer.parseInt(digits.substring(0, 2));
        int four = Integer.parseInt(digits.substring(0, 4));
        if (digits.startsWith("4")) {
            return "Visa";
        } else if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return "MasterCard";
        } else if (two == 50 || (two >= 56 && two <= 69)) {
            return "Maestro";
        }
        return null;
    }

    private static JsonObject cardJson(Card card) {
        JsonObject o = envelope(null, 0);
        o.addProperty("error", "");
        if (card != null) {
            o.addProperty("maskedNumber", card.maskedNumber);
            o.addProperty("expDate", card.expDate);
            o.addProperty("token", card.token);
            o.addProperty("cardType", card.cardType);
        }
        return o;
    }

    /** Body keys number, expDate ("MM/YY") and paymentMethodNonce. The full number is not kept. */
    public JsonElement updateCreditCard(User user, JsonObject body) {
        String number = str(body, "number", "").replaceAll("\\D", "");
        String expDate = str(body, "expDate", "");
        String error = null;
        // Only the presence of paymentMethodNonce is tested here: the nonce is never redeemed with
        // a payment gateway or vaulted, so any non-empty value passes. A gateway would reject a
        // nonce it did not issue or one already used.
        if (str(body, "paymentMethodNonce", "").isEmpty()) {
            error = "The card could not be verified";
        } else if (number.length() < 12 || number.length() > 19 || !luhn(number)) {
            error = "Invalid card number";
        } else if (brand(number) == null) {
            error = "This card type is not accepted";
        } else if (!expDate.matches("\\d{2}/\\d{2}(\\d{2})?") || Integer.parseInt(expDate.substring(0, 2)) < 1
                || Integer.parseInt(expDate.substring(0, 2)) > 12) {
            error = "Invalid expiry date";
        } else {
            String year = expDate.substring(3);
            YearMonth expiry = YearMonth.of(Integer.parseInt(year.length() == 2 ? "20" + year : year), Integer.parseInt(expDate.substring(0, 2)));
            if (expiry.isBefore(YearMonth.now(clock))) {
                error = "The card has expired";
            }
        }
        if (error != null) {
            return envelope(error, CARD);
        }
        Card card = new Card();
        // First six and last four digits, as card vaults mask a number; the app reads the card type
        // from the leading digits (AddCreditCardFragment.showRemoveCardDialog).
        card.maskedNumber = number.substring(0, 6) + "******" + number.substring(number.length() - 4);
        card.expDate = expDate;
        card.token = "card_" + randomToken();
        card.cardType = brand(number);
        for (JsonElement prefix : seed.getAsJsonArray("threeDsCardPrefixes")) {
            card.needsThreeDs |= number.startsWith(prefix.getAsString());
        }
        user.card = card;
        return cardJson(card);
    }

    public JsonElement creditCard(User user) {
        return cardJson(user.card);
    }

    public JsonElement removeCreditCard(User user) {
        if (user.card == null) {
            return envelope("No card is stored", CARD);
        }
        user.card = null;
        return envelope(null, 0);
    }

    private JsonObject promoCode(String code, long id) {
        for (JsonElement e : seed.getAsJsonArray("promoCodes")) {
            JsonObject p = e.getAsJsonObject();
            if ((code != null && code.trim().equalsIgnoreCase(str(p, "Code"))) || (code == null && p.get("Id").getAsLong() == id)) {
                return p;
            }
        }
        return null;
    }

    private String promoError(JsonObject promo, long restaurantId) {
        if (promo == null) {
            return "Unknown promo code";
        }
        long promoRestaurant = promo.get("RestaurantId").getAsLong();
        if (promoRestaurant != 0 && promoRestaurant != restaurantId) {
            return "This promo code is not valid at this restaurant";
        }
        if (now().isBefore(LocalDateTime.parse(str(promo, "ActiveFrom")))) {
            return "This promo code is not active yet";
        }
        if (now().isAfter(LocalDateTime.parse(str(promo, "ActiveTo")))) {
            return "This promo code has expired";
        }
        return null;
    }

    public JsonElement checkPromoCode(String code, long restaurantId) {
        restaurant(restaurantId);
        JsonObject promo = promoCode(code == null ? "" : code, 0);
        String error = promoError(promo, restaurantId);
        JsonObject o = envelope(error, PROMO);
        o.add("promoCode", error == null ? promo : JsonNull.INSTANCE);
        return o;
    }

    private static boolean accepts(JsonObject restaurant, JsonObject method) {
        return bool(method, "card") ? bool(restaurant, "canCardPayment") : bool(restaurant, "canCashPayment");
    }

    private static double fee(JsonObject method, double amount) {
        return round(num(method, "feeFixed") + amount * num(method, "feePercent") / 100, 2);
    }

    /** Body keys restaurantId and amount (items after discounts, in currency units). */
    public JsonElement paymentFees(JsonObject body) {
        JsonObject r = restaurant((long) num(body, "restaurantId"));
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("paymentMethods")) {
            JsonObject method = e.getAsJsonObject();
            if (accepts(r, method)) {
                JsonObject o = new JsonObject();
                o.add("paymentTypeId", method.get("paymentTypeId"));
                o.add("subtype", method.get("subtype"));
                o.addProperty("fee", fee(method, num(body, "amount")));
                list.add(o);
            }
        }
        return list;
    }

    // Orders ///////////////////////////////////////////////////////////////////////////////////

    private static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** Today's hours, or yesterday's when they run past midnight, and no temporary closing. */
    private boolean isOpenNow(JsonObject r) {
        LocalDateTime now = now();
        for (JsonElement e : r.getAsJsonArray("temporaryClosing")) {
            JsonObject closing = e.getAsJsonObject();
            if (!now.isBefore(LocalDateTime.parse(str(closing, "closedFrom"))) && now.isBefore(LocalDateTime.parse(str(closing, "closedTo")))) {
                return false;
            }
        }
        int day = now.getDayOfWeek().getValue() - 1;
        int time = now.getHour() * 60 + now.getMinute();
        JsonObject today = r.getAsJsonArray("openTime").get(day).getAsJsonObject();
        JsonObject yesterday = r.getAsJsonArray("openTime").get((day + 6) % 7).getAsJsonObject();
        int from = minutes(str(today, "openHourFrom")), to = minutes(str(today, "openHourTo"));
        boolean openToday = !bool(today, "isClosed") && time >= from && (to <= from || time < to);
        int yesterdayFrom = minutes(str(yesterday, "openHourFrom")), yesterdayTo = minutes(str(yesterday, "openHourTo"));
        return openToday || (!bool(yesterday, "isClosed") && yesterdayTo <= yesterdayFrom && time < yesterdayTo);
    }

    private static List<JsonObject> addonGroups(JsonObject category, JsonObject item) {
        List<JsonObject> groups = new ArrayList<>();
        for (JsonElement e : category.getAsJsonArray("restaurantMenuAddons")) {
            groups.add(e.getAsJsonObject());
        }
        for (JsonElement e : item.getAsJsonArray("addons")) {
            groups.add(e.getAsJsonObject());
        }
        return groups;
    }

    private static JsonObject[] findItem(JsonArray menu, long itemId) {
        for (JsonElement c : menu) {
            for (JsonElement i : c.getAsJsonObject().getAsJsonArray("restaurantMenuItems")) {
                if (i.getAsJsonObject().get("restaurantMenuItemId").getAsLong() == itemId) {
                    return new JsonObject[]{c.getAsJsonObject(), i.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    /**
     * Unit price in cents, as the app prices a basket line (MenuItemBean.getPriceWithAddon*, with
     * the addons as AddonsRecycleViewAdapter hands them on). In a dish with a price-level group the
     * level is orderBy - 1 of that group's chosen item (of its first item until one is chosen); the
     * chosen item of a price-level select-one group replaces the dish price with its own price,
     * and every other addon adds its price, at that level outside price-level groups (the app adds
     * a select-one addon's price too: the copies it hands on are never their group's first item).
     * The category discount comes off the rounded cents. Null if an addon does not belong to the
     * item.
     */
    private static Double unitCents(JsonObject category, JsonObject item, Set<Integer> addonIds, List<String> titles) {
        List<JsonObject> groups = addonGroups(category, item);
        int level = -1;
        for (JsonObject group : groups) {
            JsonArray addons = group.getAsJsonArray("restaurantMenuAddonItems");
            for (JsonElement a : addons) {
                if (bool(group, "isPriceLevelOne") && (level == -1 && a == addons.get(0)
                        || addonIds.contains(a.getAsJsonObject().get("restaurantMenuAddonItemId").getAsInt()))) {
                    level = a.getAsJsonObject().get("orderBy").getAsInt() - 1;
                }
            }
        }
        double price = num(item, "price");
        int found = 0;
        for (JsonObject group : groups) {
            for (JsonElement e : group.getAsJsonArray("restaurantMenuAddonItems")) {
                JsonObject addon = e.getAsJsonObject();
                if (!addonIds.contains(addon.get("restaurantMenuAddonItemId").getAsInt())) {
                    continue;
                }
                found++;
                titles.add(str(addon, "title"));
                boolean priceLevelOne = bool(group, "isPriceLevelOne");
                if (priceLevelOne && bool(group, "isSelectOne") && level != -1) {
                    price -= num(item, "price");
                }
                price += level >= 0 && level < 5 && !priceLevelOne ? num(addon, "priceLevel" + (level + 1)) : num(addon, "price");
            }
        }
        if (found != addonIds.size()) {
            return null;
        }
        double cents = Math.round(price * 100);
        return round(cents - category.get("discount").getAsInt() * cents / 100, 0);
    }

    /**
     * Checks the order against the menu, the special offer, the promo code and the fees, checks
     * the payment (a card's nonce and CVV, 3-D Secure for a stored card that needs it) and stores
     * the order.
     */
    public JsonElement createOrder(User user, JsonObject body) {
        long restaurantId = (long) num(body, "restaurantId");
        JsonObject r = restaurant(restaurantId);
        boolean delivery = bool(body, "isDelivery");
        if (delivery ? !bool(r, "canDelivery") : !bool(r, "canTakeaway")) {
            return envelope(delivery ? "This restaurant does not deliver" : "This restaurant has no collection", ORDER_DELIVERY);
        }
        if (!isOpenNow(r) && (bool(body, "asap") || str(body, "pickupTime") == null)) {
            return envelope("The restaurant is closed now", RESTAURANT_CLOSED);
        }
        JsonArray menu = menuOf(restaurantId);
        JsonArray lines = new JsonArray();
        double itemsCents = 0;
        JsonArray items = body.has("items") && body.get("items").isJsonArray() ? body.getAsJsonArray("items") : new JsonArray();
        if (items.size() == 0) {
            return envelope("The order is empty", ORDER_ITEMS);
        }
        for (JsonElement e : items) {
            JsonObject line = e.getAsJsonObject();
            int quantity = (int) num(line, "quantity");
            JsonObject[] found = findItem(menu, (long) num(line, "restaurantMenuItemId"));
            Set<Integer> addonIds = new LinkedHashSet<>();
            if (line.has("addons") && line.get("addons").isJsonArray()) {
                line.getAsJsonArray("addons").forEach(a -> addonIds.add(a.getAsInt()));
            }
            List<String> titles = new ArrayList<>();
            Double unit = found == null ? null : unitCents(found[0], found[1], addonIds, titles);
            if (unit == null || quantity < 1) {
                return envelope("A dish of the order is not on the menu", ORDER_ITEMS);
            }
            itemsCents += quantity * unit;
            JsonObject stored = new JsonObject();
            stored.add("restaurantMenuItemId", found[1].get("restaurantMenuItemId"));
            stored.add("restaurantMenuCategoryId", found[0].get("restaurantMenuCategoryId"));
            stored.addProperty("quantity", quantity);
            stored.addProperty("price", unit / 100);
            JsonArray ids = new JsonArray();
            addonIds.forEach(ids::add);
            stored.add("addons", ids);
            stored.add("title", found[1].get("title"));
            JsonArray addonTitles = new JsonArray();
            titles.forEach(addonTitles::add);
            stored.add("addonTitles", addonTitles);
            lines.add(stored);
        }
        // The first special offer, as the app applies it: 2 takes a percentage off, 1 frees delivery
        JsonObject offer = r.getAsJsonArray("specialOffers").size() > 0 ? r.getAsJsonArray("specialOffers").get(0).getAsJsonObject() : null;
        boolean offerReached = offer != null && itemsCents >= num(offer, "minimumAmount") * 100;
        double cents = itemsCents;
        if (offerReached && num(offer, "offerTypeId") == 2) {
            cents = round(cents - num(offer, "discountPercent") * cents / 100, 0);
        }
        double offerDiscount = itemsCents - cents;
        JsonObject promo = null;
        if (str(body, "promoCodeId") != null) {
            promo = promoCode(null, (long) num(body, "promoCodeId"));
            String error = promoError(promo, restaurantId);
            if (error != null) {
                return envelope(error, ORDER_PROMO);
            }
            double percent = num(promo, "DiscountPercent");
            cents = round(round(cents / 100, 2) - round(cents * percent / 100 / 100, 2), 2) * 100;
        }
        double deliveryAmount = delivery ? num(body, "deliveryAmount") : 0;
        if (delivery) {
            if (itemsCents < num(r, "deliveryMinAmount") * 100) {
                return envelope(String.format(Locale.US, "The minimum order for delivery is %.2f", num(r, "deliveryMinAmount")), ORDER_DELIVERY);
            }
            // A free-delivery offer replaces the restaurant's free-delivery amount, as in the app
            boolean free = offer != null && num(offer, "offerTypeId") == 1 ? offerReached
                    : num(r, "freeDeliveryAmount") > 0 && itemsCents >= num(r, "freeDeliveryAmount") * 100;
            if (free ? deliveryAmount != 0 : deliveryPrices(r).stream().noneMatch(p -> Math.abs(p - deliveryAmount) < 0.005)) {
                return envelope("The delivery price does not match", ORDER_TOTAL);
            }
        }
        JsonObject method = null;
        for (JsonElement e : seed.getAsJsonArray("paymentMethods")) {
            JsonObject m = e.getAsJsonObject();
            if (num(m, "paymentTypeId") == num(body, "paymentTypeId")
                    && (str(body, "paymentSubType") == null || str(m, "subtype").equalsIgnoreCase(str(body, "paymentSubType")))) {
                method = method == null ? m : method;
            }
        }
        if (method == null || !accepts(r, method)) {
            return envelope("This payment method is not accepted", PAYMENT);
        }
        double paymentFee = num(body, "paymentFee");
        if (Math.abs(paymentFee - fee(method, cents / 100)) > 0.015) {
            return envelope("The payment fee does not match", ORDER_TOTAL);
        }
        double total = round(cents / 100 + deliveryAmount + paymentFee, 2);
        if (Math.abs(num(body, "amount") - total) > 0.015) {
            return envelope(String.format(Locale.US, "The order total does not match (%.2f)", total), ORDER_TOTAL);
        }
        if (bool(method, "card")) {
            String token = str(body, "paymentMethodToken");
            // The nonce and the CVV are only tested for being non-empty; neither is sent anywhere
            // or matched against the card, and no amount is authorised. A payment gateway would
            // decline an unknown nonce or a wrong CVV.
            if (str(body, "paymentMethodNonce", "").isEmpty() || str(body, "cvv", "").isEmpty()) {
                return envelope("The payment was declined", PAYMENT);
            }
            if (token != null && (user.card == null || !token.equals(user.card.token))) {
                return envelope("Unknown card", PAYMENT);
            }
            // A stored card that needs 3-D Secure passes as soon as the request sets isThreeDs to
            // true; no challenge result is checked against the nonce handed out below.
            if (user.card != null && user.card.needsThreeDs && !bool(body, "isThreeDs")) {
                JsonObject o = envelope("3-D Secure verification is needed", THREE_DS_REQUIRED);
                // The nonce is a random local token and is not stored, so it is never compared on
                // the retry. A 3-D Secure lookup at a payment gateway would tie it to this card
                // and amount.
                o.addProperty("nonceFor3Ds", "tds_" + randomToken());
                return o;
            }
        }
        long orderId = nextOrderId++;
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("creationDate", LocalDateTime.now(clock.withZone(ZoneOffset.UTC)).format(ORDER_DATE) + "Z");
        order.addProperty("restaurantId", restaurantId);
        order.add("restaurantName", r.get("name"));
        order.addProperty("isDelivery", delivery);
        order.addProperty("isTakeaway", bool(body, "isTakeaway"));
        order.addProperty("isCancel", false);
        order.addProperty("refund", 0);
        order.addProperty("pickupTime", str(body, "pickupTime"));
        order.addProperty("asap", bool(body, "asap"));
        order.addProperty("customizeOrder", str(body, "customizeOrder"));
        order.addProperty("orderTotal", total);
        order.addProperty("deliveryAmount", deliveryAmount);
        order.addProperty("paymentFee", paymentFee);
        order.add("paymentTypeId", method.get("paymentTypeId"));
        order.add("paymentSubType", method.get("subtype"));
        order.addProperty("promoCode", promo == null ? null : str(promo, "Code"));
        order.addProperty("promoCodeDiscountPercent", promo == null ? null : str(promo, "DiscountPercent"));
        order.addProperty("specialOfferTypeId", offerReached ? (int) num(offer, "offerTypeId") : 0);
        order.addProperty("specialOfferDiscountPercent", offerReached ? (int) num(offer, "discountPercent") : 0);
        order.addProperty("specialOfferDiscountAmount", offerDiscount / 100);
        order.add("items", lines);
        StoredOrder stored = new StoredOrder();
        stored.userId = user.id;
        stored.restaurantId = restaurantId;
        stored.json = order;
        orders.add(stored);
        JsonObject o = envelope(null, 0);
        o.addProperty("error", "");
        o.addProperty("orderRequestId", orderId);
        o.addProperty("orderId", orderId);
        o.addProperty("transactionId", "txn_" + randomToken().substring(0, 12));
        return o;
    }

    /** The user's orders, newest first: at one restaurant, or at every restaurant of a family. */
    public JsonArray history(User user, long id) {
        JsonArray list = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            StoredOrder order = orders.get(i);
            long familyId = restaurants.get(order.restaurantId).get("familyId").getAsLong();
            if (order.userId == user.id && (id == 0 || id == order.restaurantId || (id == familyId && !restaurants.containsKey(id)))) {
                list.add(order.json);
            }
        }
        return list;
    }

    public JsonElement ordersHistory(User user, long id) {
        if (!restaurants.containsKey(id) && !families.containsKey(id)) {
            throw new HttpError(404, "No restaurant or family " + id);
        }
        return history(user, id);
    }

    public JsonElement reorderRestaurantIds(User user, long familyId) {
        family(familyId);
        Set<Long> ids = new LinkedHashSet<>();
        for (JsonElement e : history(user, familyId)) {
            ids.add(e.getAsJsonObject().get("restaurantId").getAsLong());
        }
        JsonArray list = new JsonArray();
        for (long id : ids) {
            JsonObject o = new JsonObject();
            o.addProperty("restaurantId", id);
            list.add(o);
        }
        return list;
    }

    /**
     * Dishes the user has ordered at the restaurant, newest first, once per choice of addons, each
     * with only the addons chosen; dishes no longer on the menu are left out. All of them in one
     * category (a copy of the first dish's), as MyFavouritesListAdapter shows only the first.
     */
    public JsonElement favouriteItems(User user, long restaurantId) {
        JsonArray menu = menuOf(restaurantId);
        Map<Long, JsonObject> categories = new LinkedHashMap<>();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonElement o : history(user, restaurantId)) {
            for (JsonElement e : o.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject line = e.getAsJsonObject();
                JsonObject[] found = findItem(menu, line.get("restaurantMenuItemId").getAsLong());
                Set<Integer> addonIds = new TreeSet<>();
                line.getAsJsonArray("addons").forEach(a -> addonIds.add(a.getAsInt()));
                if (found == null || !seen.add(line.get("restaurantMenuItemId") + ":" + addonIds)) {
                    continue;
                }
                JsonObject category = categories.computeIfAbsent(0L, k -> {
                    JsonObject copy = found[0].deepCopy();
                    copy.add("restaurantMenuItems", new JsonArray());
                    return copy;
                });
                JsonArray chosen = new JsonArray();
                for (JsonObject group : addonGroups(found[0], found[1])) {
                    JsonArray kept = new JsonArray();
                    for (JsonElement a : group.getAsJsonArray("restaurantMenuAddonItems")) {
                        if (addonIds.contains(a.getAsJsonObject().get("restaurantMenuAddonItemId").getAsInt())) {
                            kept.add(a.deepCopy());
                        }
                    }
                    if (kept.size() > 0) {
                        JsonObject copy = group.deepCopy();
                        copy.add("restaurantMenuAddonItems", kept);
                        chosen.add(copy);
                    }
                }
                JsonObject item = found[1].deepCopy();
                item.add("addons", chosen);
                category.getAsJsonArray("restaurantMenuItems").add(item);
            }
        }
        JsonArray list = new JsonArray();
        categories.values().forEach(list::add);
        return list;
    }

    private static JsonObject toJson(Map<String, String> query) {
        JsonObject o = new JsonObject();
        query.forEach(o::addProperty);
        return o;
    }
}
