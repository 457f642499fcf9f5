package telrofen.admin.server;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Vector;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import telrofen.database.Database;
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
    public String mstrUserID;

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

    public static TestClient admin() throws Exception {
        TestClient admin = new TestClient();
        admin.mstrUserID = "1";
        Packet response = admin.login("ADMIN", "admin");
        if (response.getException() != null)
            throw response.getException();
        return admin;
    }

    /**
     * Adds a user with the password "secret1" through UserBean and returns its USER_ID.
     */
    public String insertUser(String strUserName) throws Exception {
        call("UserBean", "insert", "USER_NAME", strUserName, "FULL_NAME", "Full " + strUserName, "PASSWORD", "secret1");
        return (String) ((Vector) ((Vector) call("UserBean", "query", "USER_NAME", strUserName)).elementAt(0)).elementAt(0);
    }

    /**
     * A client of a new user, logged in, after the first login's password change to "secret2".
     */
    public static TestClient newUser(String strUserName) throws Exception {
        TestClient user = new TestClient();
        user.mstrUserID = admin().insertUser(strUserName);
        user.login(strUserName, "secret1");
        user.call("PermissionBean", "changePassword", "OldPassword", "secret1", "NewPassword", "secret2", "RealPassword", "secret2");
        return user;
    }

    /**
     * Rows of a query, or null for an update, run directly on the database.
     */
    public static Vector sql(String strSQL, String... strParams) throws Exception {
        Connection cn = AppServer.getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = cn.prepareStatement(strSQL);
            for (int iIndex = 0; iIndex < strParams.length; iIndex++)
                stmt.setString(iIndex + 1, strParams[iIndex]);
            if (strSQL.startsWith("SELECT"))
                return Database.executeQuery(stmt);
            stmt.executeUpdate();
            return null;
        } finally {
            Database.closeObject(stmt);
            Database.closeObject(cn);
        }
    }

    /**
     * Waits for the next second: the configuration-change stamp has one-second resolution, so a
     * change clears the caches only in another second than the change before.
     */
    public static void nextSecond() throws Exception {
        Thread.sleep(1010 - System.currentTimeMillis() % 1000);
    }

    public static Vector row(Object... objValues) {
        Vector vtRow = new Vector();
        for (int iIndex = 0; iIndex < objValues.length; iIndex++)
            vtRow.addElement(objValues[iIndex]);
        return vtRow;
    }
}
