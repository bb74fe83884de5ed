// The /v2/api/ endpoints of the stub server (see it.talrilin.app.common.ApiUrls): each answer is computed from the
// request parameters and the live data loaded from data.json. A student is named by id (idstudente, id_studente or
// userid) plus centre (center or centro); an unknown student, module or endpoint gives null (HTTP 404).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

final class StubApi {

    private StubApi() {
    }

    /** The reply body (JSONObject, JSONArray or plain String), or null for "not found". */
    static Object answer(JSONObject data, String endpoint, Map<String, String> p) throws JSONException {
        switch (endpoint) {
            case "login":
                return login(data, p.get("identity"), p.get("password"));
            case "relog":
                return relog(data, p.get("identity"), p.get("password"), p.get("center"));
            case "reset_pass":
                return new JSONObject().put("forgotten", byCode(data, p.get("identity")) != null);
            case "levels":
                return data.getJSONArray("levels");
            case "extra_contents":
                return extras(data, p.get("lvl"));
            case "legals":
                return new JSONObject().put("privacy_it", data.getString("privacy_it"));
            default:
                break;
        }
        JSONObject s = byId(data, first(p, "idstudente", "id_studente", "userid"), first(p, "center", "centro"));
        if (s == null) {
            return null;
        }
        switch (endpoint) {
            case "activate_push":
            case "deactivate_push":
                s.put("push", endpoint.equals("activate_push"));
                return new JSONObject().put("result", true);
            case "save_device":
                s.put("device", new JSONObject().put("os", p.get("os")).put("brand", p.get("brand"))
                        .put("model", p.get("model")).put("appbuild", p.get("appbuild")));
                return new JSONObject().put("result", 1);
            case "get_profile":
                return new JSONObject().put("nometipocorso", s.getString("nometipocorso"))
                        .put("nomestudente", s.getString("name")).put("enddate", s.getString("enddate"))
                        .put("country", s.getString("country"));
            case "progress":
                return s.getJSONObject("progress");
            case "last":
                return s.getJSONArray("last");
            case "focus":
                return new JSONObject().put("focus", s.getJSONArray("focus"));
            case "unbook":
                return new JSONObject().put("unbooked", unbook(s, p.get("idact")));
            case "lvl_range":
                return levelRange(data, s.getJSONArray("range"));
            case "lessons":
                return lessons(s, p.get("lvl"));
            case "teens":
                return teens(s);
            case "teens_module":
                JSONObject module = find(s.optJSONArray("modules"), "tm_id", p.get("module"));
                return module == null ? null : new JSONObject().put("route", module.getJSONArray("route"));
            case "masterclass":
                return s.has("masterclasses") ? s.getJSONArray("masterclasses") : new JSONArray();
            case "podcast":
                return podcasts(data, s.getJSONArray("podcasts"));
            case "get_msg":
                return s.getJSONArray("messages");
            case "set_read":
                JSONObject message = find(s.getJSONArray("messages"), "id", p.get("id_msg"));
                if (message != null) {
                    message.put("is_read", 1);
                }
                return String.valueOf(message != null);
            case "get_push":
                return s.getJSONArray("notifications");
            case "get_feedback":
                return s.getJSONArray("feedback");
            case "feedback_read":
                JSONObject feedback = find(s.getJSONArray("feedback"), "id_msg", p.get("id_msg"));
                if (feedback != null && feedback.isNull("when_read")) {
                    feedback.put("when_read", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                }
                return new JSONObject().put("result", feedback != null);
            default:
                return null;
        }
    }

    static JSONObject byCode(JSONObject data, String code) throws JSONException {
        return find(data.getJSONArray("students"), "code", code);
    }

    static JSONObject podcast(JSONObject data, String id) throws JSONException {
        return find(data.getJSONArray("podcasts"), "pc_id", id);
    }

    private static JSONObject byId(JSONObject data, String id, String centre) throws JSONException {
        JSONObject student = find(data.getJSONArray("students"), "idstudente", id);
        return student != null && student.getString("centro").equals(centre) ? student : null;
    }

    /** The first item of the array whose key, as text, equals value; null if none (or no array). */
    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static String first(Map<String, String> p, String... names) {
        for (String name : names) {
            if (p.containsKey(name)) {
                return p.get(name);
            }
        }
        return null;
    }

    private static JSONObject login(JSONObject data, String code, String password) throws JSONException {
        JSONObject s = byCode(data, code);
        if (s == null || !s.getString("password").equals(password)) {
            return new JSONObject().put("result", "false");
        }
        s.put("token", UUID.randomUUID().toString());
        JSONObject reply = new JSONObject().put("result", s.getString("token"));
        for (String key : new String[] {"idstudente", "name", "centro", "stato", "push", "email", "country", "course_type"}) {
            reply.put(key, s.get(key));
        }
        return reply;
    }

    private static JSONObject relog(JSONObject data, String code, String token, String centre) throws JSONException {
        JSONObject s = byCode(data, code);
        boolean valid = s != null && s.optString("token").equals(token) && !token.isEmpty() && s.getString("centro").equals(centre);
        JSONObject reply = new JSONObject().put("result", valid);
        return valid ? reply.put("course_type", s.getInt("course_type")) : reply;
    }

    /** Extra materials whose [first, last] level range holds lvl; lvl 0 (no level known yet) gives them all. */
    private static JSONArray extras(JSONObject data, String lvl) throws JSONException {
        if (lvl == null || !lvl.matches("\\d+")) {
            return null;
        }
        int level = Integer.parseInt(lvl);
        JSONArray reply = new JSONArray();
        JSONArray extras = data.getJSONArray("extras");
        for (int i = 0; i < extras.length(); i++) {
            JSONObject extra = new JSONObject(extras.getJSONObject(i).toString());
            JSONArray range = (JSONArray) extra.remove("lvl");
            if (level == 0 || (range.getInt(0) <= level && level <= range.getInt(1))) {
                reply.put(extra);
            }
        }
        return reply;
    }

    /** Cancels a booking that can be cancelled: it leaves the student's "last" list. */
    private static boolean unbook(JSONObject s, String idAct) throws JSONException {
        JSONArray bookings = s.getJSONArray("last");
        for (int i = 0; i < bookings.length(); i++) {
            JSONObject booking = bookings.getJSONObject(i);
            if (booking.getString("idattivita").equals(idAct) && booking.getBoolean("unbookable")) {
                bookings.remove(i);
                return true;
            }
        }
        return false;
    }

    /** range = [first, current, last] level ids; names come from the level list. */
    private static JSONArray levelRange(JSONObject data, JSONArray range) throws JSONException {
        JSONArray levels = data.getJSONArray("levels");
        String[] names = {"livello_minimo", "livello_attuale", "livello_massimo"};
        String[] ids = {"id_minimo", "id_attuale", "id_finale"};
        JSONObject entry = new JSONObject();
        for (int i = 0; i < 3; i++) {
            String id = range.getString(i);
            entry.put(names[i], find(levels, "idlivello", id).getString("level_name")).put(ids[i], id);
        }
        return new JSONArray().put(entry);
    }

    /** The student's units, reviews and check-ins of one level; a level with none has empty units. */
    private static JSONObject lessons(JSONObject s, String lvl) throws JSONException {
        JSONObject level = s.getJSONObject("lessons").optJSONObject(String.valueOf(lvl));
        return level != null ? level : new JSONObject().put("levels", new JSONArray()).put("rev", "NULL").put("cp", "NULL");
    }

    private static JSONObject teens(JSONObject s) throws JSONException {
        if (!s.has("year")) {
            return null;
        }
        JSONArray modules = new JSONArray();
        for (int i = 0; i < s.getJSONArray("modules").length(); i++) {
            JSONObject module = s.getJSONArray("modules").getJSONObject(i);
            modules.put(new JSONObject().put("tm_id", module.getString("tm_id")).put("tm_name", module.getString("tm_name")));
        }
        return new JSONObject().put("year", s.getJSONObject("year")).put("modules", modules)
                .put("activetab", s.getInt("activetab"));
    }

    /** The student's podcasts with a generated cover (base64 JPEG of pc_color) and a link to the generated audio. */
    private static JSONArray podcasts(JSONObject data, JSONArray ids) throws JSONException {
        JSONArray reply = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject podcast = new JSONObject(podcast(data, ids.getString(i)).toString());
            podcast.remove("hz");
            podcast.remove("seconds");
            String id = podcast.getString("pc_id");
            podcast.put("pc_audio", "https://" + StubServer.CONTENT_HOST + "/audio/" + id + ".wav");
            try {
                byte[] cover = StubServer.jpeg(podcast.getString("pc_color"), 96, 96);
                podcast.put("pc_crop", Base64.getEncoder().encodeToString(cover));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            reply.put(podcast);
        }
        return reply;
    }
}
