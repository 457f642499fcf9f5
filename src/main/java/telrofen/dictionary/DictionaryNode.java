package telrofen.dictionary;

import java.util.Vector;

/**
 * One item of the configuration: a name with a value, or a name with child items.
 */
public class DictionaryNode {
    public String mstrName;
    public String mstrValue;
    public Vector mvtChild = new Vector();

    /**
     * Follows a dotted path such as "Connection.Main"; null where a node is missing.
     */
    public DictionaryNode getChild(String strPath) {
        DictionaryNode nd = this;
        String[] strNames = strPath.split("\\.");
        for (int iIndex = 0; nd != null && iIndex < strNames.length; iIndex++) {
            DictionaryNode ndParent = nd;
            nd = null;
            for (int iChild = 0; iChild < ndParent.mvtChild.size(); iChild++) {
                DictionaryNode ndChild = (DictionaryNode) ndParent.mvtChild.elementAt(iChild);
                if (ndChild.mstrName.equals(strNames[iIndex])) {
                    nd = ndChild;
                    break;
                }
            }
        }
        return nd;
    }

    public String getString(String strPath) {
        DictionaryNode nd = getChild(strPath);
        return nd == null ? null : nd.mstrValue;
    }
}
