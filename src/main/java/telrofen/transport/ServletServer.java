/*
 * Handles each POST on a new ServletServer that carries the HTTP request, the session (created if
 * absent) and the session's user ID and name to the shared RequestProcessor. The response Packet,
 * which holds either a return value or an exception, is serialized back.
 */
package telrofen.transport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Reads one serialized request Packet from the body of a POST and writes one serialized response
 * Packet back.
 */
public class ServletServer extends HttpServlet {
    /**
     * This is static, so a default bean class set on it applies to every request.
     */
    public static RequestProcessor processor = new RequestProcessor();

    // What one request's bean sees of its caller
    public HttpServletRequest httpRequest;
    public HttpSession session;
    public String sessionUserID;
    public String sessionUserName;

    /**
     * Loads the StartupClass, so its static start runs at deployment.
     */
    public void init() throws ServletException {
        try {
            // If the named class is missing, the servlet fails to start.
            Class.forName(getInitParameter("StartupClass"));
        } catch (ClassNotFoundException e) {
            throw new ServletException(e);
        }
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        Packet request;
        try {
            request = (Packet) new ObjectInputStream(req.getInputStream()).readObject();
        } catch (ClassNotFoundException e) {
            throw new ServletException(e);
        }

        // A new instance for each request, so these fields are never shared between requests
        // running at the same time.
        ServletServer server = new ServletServer();
        server.httpRequest = req;
        server.session = req.getSession(true);
        // Both are null until something stores these session attributes.
        server.sessionUserID = (String) server.session.getAttribute("sessionUserID");
        server.sessionUserName = (String) server.session.getAttribute("sessionUserName");

        Packet response = processor.process(server, request);

        resp.setContentType("application/octet-stream");
        ObjectOutputStream out = new ObjectOutputStream(resp.getOutputStream());
        out.writeObject(response);
        out.flush();
    }
}
