package telrofen.admin.server;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Vector;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import telrofen.transport.Packet;
import telrofen.transport.TransportFactory;
import telrofen.util.AppException;

/**
 * One client of the web application, which the first instance starts in an embedded Jetty. Each
 * client keeps its own session cookie.
 */
public class TestClient {
    private static int miPort;
    private String mstrCookie;

    public TestClient() throws Exception {
        synchronized (TestClient.class) {
            if (miPort == 0) {
                Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
                WebAppContext context = new WebAppContext("src/main/webapp", "/");
                context.setParentLoaderPriority(true);
                server.setHandler(context);
                server.start();
                miPort = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            }
        }
    }

    /**
     * Posts a request naming the bean and function, with name/value pairs (Strings or Vectors).
     */
    public Packet post(String strBean, String strFunction, Object... objValues) throws Exception {
        Packet request = TransportFactory.createPacket();
        request.setClassName(strBean.indexOf('.') < 0 ? "telrofen.admin.server." + strBean : strBean);
        request.setFunctionName(strFunction);
        for (int iIndex = 0; iIndex < objValues.length; iIndex += 2) {
            if (objValues[iIndex + 1] instanceof Vector)
                request.setVector((String) objValues[iIndex], (Vector) objValues[iIndex + 1]);
            else
                request.setString((String) objValues[iIndex], (String) objValues[iIndex + 1]);
        }
        HttpURLConnection cn = (HttpURLConnection) new URL("http://127.0.0.1:" + miPort + "/ServletServer").openConnection();
        cn.setDoOutput(true);
        if (mstrCookie != null)
            cn.setRequestProperty("Cookie", mstrCookie);
        ObjectOutputStream out = new ObjectOutputStream(cn.getOutputStream());
        out.writeObject(request);
        out.close();
        if (cn.getHeaderField("Set-Cookie") != null)
            mstrCookie = cn.getHeaderField("Set-Cookie").split(";")[0];
        ObjectInputStream in = new ObjectInputStream(cn.getInputStream());
        try {
            return (Packet) in.readObject();
        } finally {
            in.close();
        }
    }

    /**
     * The function's return value; a failure is thrown.
     */
    public Object call(String strBean, String strFunction, Object... objValues) throws Exception {
        Packet response = post(strBean, strFunction, objValues);
        if (response.getException() != null)
            throw response.getException();
        return response.getReturnValue();
    }

    /**
     * The reason of the AppException that the call answers with, or the message of another error.
     */
    public String error(String strBean, String strFunction, Object... objValues) throws Exception {
        Exception ex = post(strBean, strFunction, objValues).getException();
        if (ex == null)
            return null;
        return ex instanceof AppException ? ((AppException) ex).getReason() : ex.getMessage();
    }

    public Packet login(String strUserName, String strPassword) throws Exception {
        return post("PermissionBean", "login", "strUserName", strUserName, "strPassword", strPassword);
    }

    public static Vector row(Object... objValues) {
        Vector vtRow = new Vector();
        for (int iIndex = 0; iIndex < objValues.length; iIndex++)
            vtRow.addElement(objValues[iIndex]);
        return vtRow;
    }
}
