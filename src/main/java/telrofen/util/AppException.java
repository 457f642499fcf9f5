package telrofen.util;

/**
 * Application error identified by a reason code such as TELSOFT-00006, with the place that raised
 * it and optional parameters for the client's message.
 */
public class AppException extends Exception {
    private String mstrReason;

    public AppException(String strReason) {
        this(strReason, "", null);
    }

    public AppException(String strReason, String strSource) {
        this(strReason, strSource, null);
    }

    public AppException(String strReason, String strSource, String strParams) {
        // The message is the reason, followed by the parameters when there are any.
        super(strParams == null ? strReason : strReason + ": " + strParams);
        mstrReason = strReason;
    }

    public String getReason() {
        return mstrReason;
    }
}
