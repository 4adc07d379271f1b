/*
 * Stand-in for IronSource's error (IronSource's SDK is not served here), under the short name the
 * app calls. a() is its message.
 */
package b.e.e.o1;

public class c_2 {
    private final String message;

    public c_2(String message) {
        this.message = message;
    }

    public String a() {
        return message;
    }
}
