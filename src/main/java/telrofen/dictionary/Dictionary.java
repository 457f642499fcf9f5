/*
 * Parses the file line by line into a tree of DictionaryNode. A stack keeps the enclosing parents:
 * "{" makes the last item read the new parent, and "}" brings back the one before it.
 */
package telrofen.dictionary;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Stack;

/**
 * The configuration file: one item a line, "Name=Value" or "Name" followed by its children between
 * lines "{" and "}". Blank lines are ignored.
 */
public class Dictionary extends DictionaryNode {
    public Dictionary(String strFileName) throws Exception {
        BufferedReader in = new BufferedReader(new FileReader(strFileName));
        try {
            Stack stkParent = new Stack();
            DictionaryNode ndParent = this;
            DictionaryNode ndLast = null;
            String strLine;
            while ((strLine = in.readLine()) != null) {
                strLine = strLine.trim();
                if (strLine.equals(""))
                    continue;
                if (strLine.equals("{")) {
                    stkParent.push(ndParent);
                    // The brace opens the children of the item just above it. Example: the lines
                    // "Connection", "{", "Main=x", "}" put Main under Connection, which
                    // getChild("Connection.Main") then finds.
                    ndParent = ndLast;
                } else if (strLine.equals("}")) {
                    ndParent = (DictionaryNode) stkParent.pop();
                } else {
                    ndLast = new DictionaryNode();
                    int iIndex = strLine.indexOf('=');
                    // Only the first "=" splits the line, so a value may itself contain "="; an
                    // item with no "=" keeps a null value.
                    ndLast.mstrName = (iIndex < 0 ? strLine : strLine.substring(0, iIndex)).trim();
                    if (iIndex >= 0)
                        ndLast.mstrValue = strLine.substring(iIndex + 1).trim();
                    ndParent.mvtChild.addElement(ndLast);
                }
            }
        } finally {
            in.close();
        }
    }
}
