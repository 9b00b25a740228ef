// Stand-in for the licensing library's result callback (package ra, outside code).
package ra;

public interface c_2 {
    /** The check refused the licence (or failed); reason names the status. */
    void a(String licenseKey, p_2 response, String reason);

    /** The check allowed the licence; returns the status code to keep. */
    int b(String licenseKey, p_2 response);
}
