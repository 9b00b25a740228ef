// Stand-in for the licensing library's screen callback (package ra, outside code): told the
// status code (p_2.k) once the result callback has run.
package ra;

public interface d_2 {
    void a(int status);
}
