package telrofen.util;

public class NumberUtil {
    /**
     * True when the text is a whole number that Integer.parseInt accepts.
     */
    public static boolean isNumber(String strText) {
        try {
            Integer.parseInt(strText);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
