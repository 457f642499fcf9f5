package telrofen.util;

public class StringEscapeUtil {
    /**
     * Doubles single quotes so the text can stand inside an SQL string literal.
     */
    public static String escapeSql(String strText) {
        return strText == null ? null : strText.replace("'", "''");
    }
}
