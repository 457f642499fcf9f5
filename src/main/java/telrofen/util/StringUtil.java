package telrofen.util;

public class StringUtil {
    /**
     * The object's string, or strDefault when the object is null.
     */
    public static String nvl(Object obj, String strDefault) {
        return obj == null ? strDefault : obj.toString();
    }

    /**
     * Replaces every occurrence of strFind literally, not as a regular expression.
     */
    public static String replaceAll(String strText, String strFind, String strReplacement) {
        return strText.replace(strFind, strReplacement);
    }
}
