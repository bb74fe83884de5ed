/*
 * Builds the request URL for each remote endpoint. Every method copies a template onto baseUrl,
 * swaps each bracketed placeholder for its URL-encoded argument, and passes the result to
 * appendDebugFlag. Templates that already hold a query string pass false, so the flag is joined
 * with an ampersand; levelsUrl has no query and passes true. baseUrl is a public mutable static
 * read on every call, so assigning it redirects every URL built afterwards. Nothing is cached, and
 * each call builds a new string.
 */
package it.talrilin.app.common;

import app.model.Chapter;
import app.model.Exercise;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApiUrls {


    /** The password goes in the request's body (see LoginTask), never in the URL. */
    public static String loginUrl(String identity) {
        String url = baseUrl + "login?identity=[identity]";
        // Encoding happens before the swap, so brackets in a value become %5B and %5D and cannot
        // be taken for a later placeholder. An identity of a b&c ends up as identity=a+b%26c.
        url = url.replace("[identity]", encodeParam(identity));
        return appendDebugFlag(url, false);
    }

    public static String resetPassUrl(String identity) {
        String url = baseUrl + "reset_pass?identity=[identity]";
        url = url.replace("[identity]", encodeParam(identity));
        return appendDebugFlag(url, false);
    }

    public static String activatePushUrl(String identity, String center) {
        // Parameter names differ between endpoints (id_studente, idstudente, identity, userid,
        // centro), so each template has to be copied exactly as it stands rather than shared.
        String url = baseUrl + "activate_push/?id_studente=[identity]&center=[center]";
        url = url.replace("[identity]", encodeParam(identity));
        // String.replace swaps every occurrence, but each placeholder appears only once per
        // template. Because values are already encoded, the order of the replace calls does not
        // change the result.
        url = url.replace("[center]", encodeParam(center));
        return appendDebugFlag(url, false);
    }

    public static String deactivatePushUrl(String identity, String center) {
        String url = baseUrl + "deactivate_push/?id_studente=[identity]&center=[center]";
        url = url.replace("[identity]", encodeParam(identity));
        url = url.replace("[center]", encodeParam(center));
        return appendDebugFlag(url, false);
    }

    public static String focusUrl(String identity, String center) {
        String url = baseUrl + "focus?center=[center]&idstudente=[identity]";
        url = url.replace("[identity]", encodeParam(identity));
        url = url.replace("[center]", encodeParam(center));
        return appendDebugFlag(url, false);
    }

    public static String progressUrl(String identity, String center) {
        String url = baseUrl + "progress?idstudente=[identity]&center=[center]";
        url = url.replace("[identity]", encodeParam(identity));
        url = url.replace("[center]", encodeParam(center));
        return appendDebugFlag(url, false);
    }

    public static String lessonsUrl(String identity, String center, Chapter chapter) {
        String url = baseUrl + "lessons?center=[center]&idstudente=[identity]&lvl=[id_level]";
        url = url.replace("[identity]", encodeParam(identity));
        url = url.replace("[center]", encodeParam(center));
        // The lvl value comes from the chapter's getTitle result, encoded like any other argument.
        // A null chapter fails on that call before any URL is returned.
        url = url.replace("[id_level]", encodeParam(chapter.getTitle()));
        return appendDebugFlag(url, false);
    }

    public static String lastUrl(String identity, String center) {
        String url = baseUrl + "last?idstudente=[identity]&center=[center]";
        url = url.replace("[identity]", encodeParam(identity));
        url = url.replace("[center]", encodeParam(center));
        return appendDebugFlag(url, false);
    }

    public static String masterclassUrl(String identity, String center) {
        String url = baseUrl + "masterclass/?center=[center]&idstudente=[identity]";
        url = url.replace("[identity]", encodeParam(identity));
        url = url.replace("[center]", encodeParam(center));
        return appendDebugFlag(url, false);
    }

    public static String podcastUrl(String identity, String center) {
        String url = baseUrl + "podcast?idstudente=[identity]&center=[center]";
        url = url.replace("[identity]", encodeParam(identity));
        url = url.replace("[center]", encodeParam(center));
        return appendDebugFlag(url, false);
    }


    public static String teensUrl(String identity, String center) {
        String url = baseUrl + "teens/?center=[center]&idstudente=[identity]";
        url = url.replace("[identity]", encodeParam(identity));
        url = url.replace("[center]", encodeParam(center));
        return appendDebugFlag(url, false);
    }


    public static String teensModuleUrl(String identity, String center, String idModule) {
        String url = baseUrl + "teens_module?center=[center]&idstudente=[identity]&module=[module_id]";
        url = url.replace("[identity]", encodeParam(identity));
        url = url.replace("[center]", encodeParam(center));
        url = url.replace("[module_id]", encodeParam(idModule));
        return appendDebugFlag(url, false);
    }


    public static String lvlRangeUrl(String identity, String center) {
        String url = baseUrl + "lvl_range?center=[center]&idstudente=[identity]";
        url = url.replace("[identity]", encodeParam(identity));
        url = url.replace("[center]", encodeParam(center));
        return appendDebugFlag(url, false);
    }


    public static String unbookUrl(String identity, String center, Exercise exercise) {
        String url = baseUrl + "unbook?idact=[idAct]&center=[center]&id_studente=[identity]";
        url = url.replace("[identity]", encodeParam(identity));
        url = url.replace("[center]", encodeParam(center));
        url = url.replace("[idAct]", encodeParam(exercise.getQuestion()));
        return appendDebugFlag(url, false);
    }

    public static String relogUrl(String identity, String center) {
        String url = baseUrl + "relog?identity=[identity]&center=[center]";
        url = url.replace("[identity]", encodeParam(identity));
        url = url.replace("[center]", encodeParam(center));
        return appendDebugFlag(url, false);
    }

    public static String extraContentsUrl(String level) {
        String url = baseUrl + "extra_contents/?lvl=[level]";
        url = url.replace("[level]", encodeParam(level));
        return appendDebugFlag(url, false);
    }

    public static String getProfileUrl(String identity, String center) {
        String url = baseUrl + "get_profile?id_studente=[identity]&center=[center]";
        url = url.replace("[identity]", encodeParam(identity));
        url = url.replace("[center]", encodeParam(center));
        return appendDebugFlag(url, false);
    }

    /**
     * This is the only template without a query string, so it passes true. In debug mode the
     * result is baseUrl + levels/?debug=true; otherwise it is just baseUrl + levels.
     */
    public static String levelsUrl() {
        String url = baseUrl + "levels";
        return appendDebugFlag(url, true);
    }

    public static String getPushUrl(String identity, String center) {
        // The message and feedback endpoints from here on name the center centro and the user
        // userid.
        String url = baseUrl + "get_push/?centro=[center]&userid=[identity]";
        url = url.replace("[identity]", encodeParam(identity));
        url = url.replace("[center]", encodeParam(center));
        return appendDebugFlag(url, false);
    }

    public static String setReadUrl(String identity, String center, String message) {
        String url = baseUrl + "set_read?centro=[center]&userid=[identity]&id_msg=[message]";
        url = url.replace("[identity]", encodeParam(identity));
        url = url.replace("[center]", encodeParam(center));
        url = url.replace("[message]", encodeParam(message));
        return appendDebugFlag(url, false);
    }

    public static String getMsgUrl(String identity, String center) {
        String url = baseUrl + "get_msg?centro=[center]&userid=[identity]";
        url = url.replace("[identity]", encodeParam(identity));
        url = url.replace("[center]", encodeParam(center));
        return appendDebugFlag(url, false);
    }

    public static String feedbackReadUrl(String identity, String center, String message) {
        String url = baseUrl + "feedback_read?centro=[center]&userid=[identity]&id_msg=[message]";
        url = url.replace("[identity]", encodeParam(identity));
        url = url.replace("[center]", encodeParam(center));
        url = url.replace("[message]", encodeParam(message));
        return appendDebugFlag(url, false);
    }

    public static String getFeedbackUrl(String identity, String center) {
        String url = baseUrl + "get_feedback/?centro=[center]&userid=[identity]";
        url = url.replace("[identity]", encodeParam(identity));
        url = url.replace("[center]", encodeParam(center));
        return appendDebugFlag(url, false);
    }

    /**
     * This field is public and non-final. Every builder concatenates it at call time, so it must
     * end with a slash for paths such as login to join correctly.
     */
    public static String baseUrl = "https://login.api-host.example/v2/api/";

    /**
     * Percent-encodes one query value as application/x-www-form-urlencoded UTF-8, so a space
     * becomes + and & becomes %26. The Java platform always supports UTF-8, so the catch only
     * turns the checked exception into an unchecked one.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * When AppConfig.DEBUG_MODE is on, appends debug=true: it starts a query with /? if isFirst is
     * true, or extends the existing one with & otherwise. For example, .../levels becomes
     * .../levels/?debug=true, and .../login?identity=x becomes .../login?identity=x&debug=true.
     * With the flag off, the URL is returned unchanged.
     */
    public static String appendDebugFlag(String url, boolean isFirst) {
        if (AppConfig.DEBUG_MODE){
            if (isFirst)
                url += "/?debug=true";
            else
                url += "&debug=true";
        }
        return url;
    }


}
