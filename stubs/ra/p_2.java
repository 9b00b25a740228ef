// Stand-in for the licensing library's server response (package ra, outside code).
package ra;

public class p_2 {
    /** Response code of the server. */
    public int a;
    /** Signed data and its signature. */
    public String g;
    public String h;
    public boolean i;
    public boolean j;
    /** Status: 23038 LICENSED, 23039 NOT_LICENSED, 23040 RETRY. */
    public int k;
}
