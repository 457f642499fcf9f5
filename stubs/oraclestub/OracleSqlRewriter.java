/*
 * Part of the stand-in for Oracle Database (see OracleStubDriver): rewrites the Oracle forms that
 * H2 lacks, and nothing else, before H2 sees the SQL.
 */
package oraclestub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleSqlRewriter {
    private static final Pattern OUTER_JOIN = Pattern.compile("(?is)^(.*?\\sFROM\\s)(.*?)\\sWHERE\\s(.*)$");
    private static final Pattern OUTER_ALIAS = Pattern.compile("(\\w+)\\.\\w+\\s*\\(\\+\\)");
    private static final Pattern CONNECT_BY = Pattern.compile("(?is)^\\s*SELECT\\s+(.*?)\\s+FROM\\s+(\\w+)"
            + "(?:\\s+WHERE\\s+(.*?))?\\s+START\\s+WITH\\s+(.*?)\\s+CONNECT\\s+BY\\s+PRIOR\\s+(\\w+)\\s*=\\s*(\\w+)"
            + "(?:\\s+ORDER\\s+SIBLINGS\\s+BY\\s+(.*?))?\\s*$");

    public static String rewrite(String strSQL) {
        strSQL = rewriteOuterJoin(strSQL);
        strSQL = rewriteConnectBy(strSQL);
        strSQL = strSQL.replaceAll("(?i)\\bROWID\\b", "_ROWID_");
        // Oracle gives the difference of two dates in days
        return strSQL.replaceAll("(?i)\\bSYSDATE\\s*-\\s*([A-Za-z_][\\w.]*)", "(DATEDIFF(SECOND, $1, SYSDATE) / 86400.0)");
    }

    /**
     * "FROM A a, B b WHERE a.x = b.y(+) AND ..." becomes "FROM A a LEFT JOIN B b ON a.x = b.y WHERE
     * ...": the tables without (+) first, in their order, then each (+) table with its conditions.
     */
    private static String rewriteOuterJoin(String strSQL) {
        Matcher m = OUTER_JOIN.matcher(strSQL);
        if (strSQL.indexOf("(+)") < 0 || !m.matches())
            return strSQL;
        Map<String, List<String>> mapJoin = new LinkedHashMap<String, List<String>>();
        List<String> lstWhere = new ArrayList<String>();
        for (String strCondition : m.group(3).split("(?i)\\s+AND\\s+")) {
            Matcher mAlias = OUTER_ALIAS.matcher(strCondition);
            if (!mAlias.find()) {
                lstWhere.add(strCondition.trim());
                continue;
            }
            String strAlias = mAlias.group(1).toUpperCase();
            if (!mapJoin.containsKey(strAlias))
                mapJoin.put(strAlias, new ArrayList<String>());
            mapJoin.get(strAlias).add(strCondition.replace("(+)", "").trim());
        }
        StringBuilder sbFrom = new StringBuilder();
        StringBuilder sbJoin = new StringBuilder();
        for (String strTable : m.group(2).split(",")) {
            String[] strWords = strTable.trim().split("\\s+");
            List<String> lstOn = mapJoin.get(strWords[strWords.length - 1].toUpperCase());
            if (lstOn != null)
                sbJoin.append(" LEFT JOIN ").append(strTable.trim()).append(" ON ").append(String.join(" AND ", lstOn));
            else
                sbFrom.append(sbFrom.length() == 0 ? "" : " CROSS JOIN ").append(strTable.trim());
        }
        return m.group(1) + sbFrom + sbJoin + (lstWhere.isEmpty() ? "" : " WHERE " + String.join(" AND ", lstWhere));
    }

    /**
     * "START WITH c CONNECT BY PRIOR a = b [ORDER SIBLINGS BY o]" becomes a recursive WITH of the
     * rows' ROWIDs whose PATH_ orders them depth-first, each parent's children by o; LEVEL becomes
     * LEVEL_. As in Oracle, the WHERE filters the rows after the hierarchy is built.
     */
    private static String rewriteConnectBy(String strSQL) {
        Matcher m = CONNECT_BY.matcher(strSQL);
        if (!m.matches())
            return strSQL;
        String strTable = m.group(2);
        String strOrder = "ROW_NUMBER() OVER (ORDER BY " + (m.group(7) == null ? "X._ROWID_" : m.group(7)) + ")";
        return "WITH RECURSIVE CB_(RID_, A_, LEVEL_, PATH_) AS (SELECT X._ROWID_, X." + m.group(5) + ", 1, CAST(LPAD("
                + strOrder + ", 10, '0') AS VARCHAR(4000)) FROM " + strTable + " X WHERE " + m.group(4)
                + " UNION ALL SELECT T.RID_, T.A_, CB_.LEVEL_ + 1, CB_.PATH_ || LPAD(T.RN_, 10, '0') FROM (SELECT X._ROWID_ RID_, X."
                + m.group(5) + " A_, X." + m.group(6) + " B_, " + strOrder + " RN_ FROM " + strTable
                + " X) T JOIN CB_ ON T.B_ = CB_.A_)"
                + " SELECT " + m.group(1).replaceAll("(?i)\\bLEVEL\\b", "CB_.LEVEL_") + " FROM " + strTable
                + " JOIN CB_ ON " + strTable + "._ROWID_ = CB_.RID_"
                + (m.group(3) == null ? "" : " WHERE " + m.group(3).replaceAll("(?i)\\bLEVEL\\b", "CB_.LEVEL_"))
                + " ORDER BY CB_.PATH_";
    }
}
