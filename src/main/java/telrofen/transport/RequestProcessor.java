package telrofen.transport;

import java.lang.reflect.InvocationTargetException;

/**
 * Runs the bean function that a request names.
 */
public class RequestProcessor {
    private Class mclsDefaultBean;

    /**
     * The class built, with the requested class name as its key, when no class of that name exists.
     */
    public void setDefaultBeanClass(Class clsDefaultBean) {
        mclsDefaultBean = clsDefaultBean;
    }

    /**
     * Returns the bean's response with the return value, or a response holding the exception. The
     * session is not touched after the call, since login and logout may invalidate it.
     */
    public Packet process(ServletServer server, Packet request) {
        try {
            DBServletProcessor bean = createBean(request.getClassName());
            bean.server = server;
            bean.request = request;

            bean.loadParameter();
            Object objReturn = bean.getClass().getMethod(request.getFunctionName()).invoke(bean);
            bean.storeParameter();

            bean.response.setReturnValue(objReturn);
            return bean.response;
        } catch (Throwable e) {
            if (e instanceof InvocationTargetException)
                e = e.getCause();
            Packet response = TransportFactory.createPacket();
            response.setException(e instanceof Exception ? (Exception) e : new Exception(e.toString()));
            return response;
        }
    }

    private DBServletProcessor createBean(String strClassName) throws Exception {
        Class clsBean;
        try {
            clsBean = Class.forName(strClassName);
        } catch (ClassNotFoundException e) {
            if (mclsDefaultBean == null)
                throw e;
            return (DBServletProcessor) mclsDefaultBean.getConstructor(String.class).newInstance(strClassName);
        }
        return (DBServletProcessor) clsBean.asSubclass(DBServletProcessor.class).getConstructor().newInstance();
    }
}
