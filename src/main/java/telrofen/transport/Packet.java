package telrofen.transport;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * What client and server exchange: named strings and vectors, the bean class and function that a
 * request calls, and in the response what the call returned or threw.
 */
public class Packet implements Serializable {
    private Hashtable mhtValue = new Hashtable();
    private String mstrClassName;
    private String mstrFunctionName;
    private Object mobjReturnValue;
    private Exception mexException;

    public String getString(String strName) {
        return (String) mhtValue.get(strName);
    }

    /**
     * A null value removes the name, since a Hashtable holds no nulls.
     */
    public void setString(String strName, String strValue) {
        setValue(strName, strValue);
    }

    public Vector getVector(String strName) {
        return (Vector) mhtValue.get(strName);
    }

    public void setVector(String strName, Vector vtValue) {
        setValue(strName, vtValue);
    }

    private void setValue(String strName, Object objValue) {
        if (objValue == null)
            mhtValue.remove(strName);
        else
            mhtValue.put(strName, objValue);
    }

    public String getClassName() {
        return mstrClassName;
    }

    public void setClassName(String strClassName) {
        mstrClassName = strClassName;
    }

    public String getFunctionName() {
        return mstrFunctionName;
    }

    public void setFunctionName(String strFunctionName) {
        mstrFunctionName = strFunctionName;
    }

    public Object getReturnValue() {
        return mobjReturnValue;
    }

    public void setReturnValue(Object objReturnValue) {
        mobjReturnValue = objReturnValue;
    }

    public Exception getException() {
        return mexException;
    }

    public void setException(Exception exException) {
        mexException = exException;
    }
}
