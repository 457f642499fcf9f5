/*
 * Makes new Packets; RequestProcessor uses it to build error responses.
 */
package telrofen.transport;

public class TransportFactory {
    public static Packet createPacket() {
        return new Packet();
    }
}
