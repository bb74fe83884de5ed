package it.talrilin.app.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtils {

    /**
     * "yyyy-MM-dd HH:mm:ss" becomes "dd/MM/yyyy HH:mm", so "2024-03-07 09:30:00" gives
     * "07/03/2024 09:30". Text in any other form is returned as it is.
     */
    public static String formatDate(String sDate) {
        if (sDate == null) return null;

        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
        try {
            Date date = input.parse(sDate);
            return output.format(date);
        } catch (ParseException e) {
            return sDate;
        }
    }

    /**
     * True for a whole number, optionally negative, as Integer.parseInt reads it: "55" and "-3"
     * are numeric, "55.5", "" and null are not.
     */
    public static boolean isNumeric(String text) {
        if (text == null) return false;
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
