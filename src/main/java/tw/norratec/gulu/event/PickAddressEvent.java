/*
 * Holds an address string fixed at construction; nothing here rejects null.
 */
package tw.norratec.gulu.event;

public class PickAddressEvent {

    private String address;

    public PickAddressEvent(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
